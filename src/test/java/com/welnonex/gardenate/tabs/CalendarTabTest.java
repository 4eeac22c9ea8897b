/*
 * Robolectric tests of the calendar tab: each test starts the main activity, takes the calendar
 * fragment on page 0 and compares what its adapter lists with rows worked out straight from the
 * database. The helpers expected, listed and position turn both sides into plain lists of section
 * types and plant ids, or find one plant's row. Tests change database rows or shared preferences
 * and then broadcast or settle so the fragment reloads before the adapter is read again. The other
 * helpers used here, such as start, page, sql and started, are imported statically from Tabs.
 */
package com.welnonex.gardenate.tabs;

import static com.welnonex.gardenate.tabs.Tabs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncStatusObserver;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnonex.gardenate.activity.CalendarListFragment;
import com.welnonex.gardenate.activity.GardenItemEditActivity;
import com.welnonex.gardenate.activity.GardenateActivity;
import com.welnonex.gardenate.activity.PlantDetailsActivity;
import com.welnonex.gardenate.activity.SettingsActivity;
import com.welnonex.gardenate.activity.SyncSubscribeActivity;
import com.welnonex.gardenate.activity.WishListItemEditActivity;
import com.welnonex.gardenatefree.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import app.adapter.CalendarAdapter;
import app.garden.PlantListLoader.PlantListResult.PlantItem;
import app.garden2.DateUtils;
import app.garden2.TipPreferences;

@RunWith(RobolectricTestRunner.class)
public class CalendarTabTest {
    /**
     * Section bit flags in the order their sections appear; each is ANDed with a plant's month
     * column, so a month value of 6 (4|2) puts the plant under both section 2 and section 4.
     */
    private static final int[] SECTIONS = {2, 4, 1};

    /** Section types and plant ids as the calendar should list them for zone 2 and a 0-based month. */
    private static List<Object> expected(int month0) {
        List<Object> rows = new ArrayList<>();
        for (int type : SECTIONS) {
            // The month column is 1-based, so month0 0 reads month_1; ordering by common_name
            // gives the order the adapter is expected to use inside a section.
            List<Long> ids = queryIds("SELECT p.id FROM plants p JOIN plant_zones pz ON pz.plant_id=p.id WHERE pz.zone_id=2 AND (month_"
                    + (month0 + 1) + " & " + type + ") > 0 ORDER BY common_name");
            // A section with no plants adds no header row, so every type in the result is followed
            // by at least one id.
            if (ids.isEmpty()) continue;
            rows.add(type);
            rows.addAll(ids);
        }
        return rows;
    }

    /** The listed section types and plant ids, after the help card when it is shown. */
    private static List<Object> listed(CalendarListFragment cal) {
        CalendarAdapter adapter = (CalendarAdapter) list(cal).getAdapter();
        List<Object> rows = new ArrayList<>();
        // Start at 1 when the help card is shown, since it takes position 0 and is not part of the
        // expected rows.
        for (int pos = TipPreferences.shouldShow(cal.getContext(), R.string.ohelp_calendar_list) ? 1 : 0; pos < adapter.getItemCount(); pos++) {
            Object entry = adapter.getEntry(pos);
            // Plant rows become their id (a Long) to match queryIds; other entries are kept as
            // they are and must equal the Integer section types for the lists to compare equal.
            rows.add(entry instanceof PlantItem ? (Object) ((PlantItem) entry).id : entry);
        }
        return rows;
    }

    /**
     * Returns the first position whose view type is 0 and whose item id is plantId, or -1 when the
     * plant is not listed.
     */
    private static int position(CalendarListFragment cal, long plantId) {
        CalendarAdapter adapter = (CalendarAdapter) list(cal).getAdapter();
        for (int pos = 0; pos < adapter.getItemCount(); pos++)
            if (adapter.getItemViewType(pos) == 0 && adapter.getItemId(pos) == plantId) return pos;
        return -1;
    }

    @Test
    public void listsThisMonthsPlantsInSectionsWithWhatWasPlanted() {
        GardenateActivity main = start();
        CalendarListFragment cal = page(main, 0);
        int month0 = DateUtils.currentMonth();
        assertEquals(DateUtils.monthName(month0), ((TextView) cal.getView().findViewById(R.id.month_name)).getText().toString());
        List<Object> rows = expected(month0);
        // More than three entries means the current month has real data to compare, not just an
        // empty list or one short section.
        assertTrue(rows.size() > 3);
        assertEquals(rows, listed(cal));
        assertFalse(emptyShown(cal));

        // a planting this month of a plant not sown now joins the seed-tray section (plant_mode 3), ticked
        long other = queryLong("SELECT p.id FROM plants p JOIN plant_zones pz ON pz.plant_id=p.id WHERE pz.zone_id=2 AND month_"
                + (month0 + 1) + "=0");
        sql("INSERT INTO user.my_garden(plant_id, planted, plant_mode, planting_month) VALUES(?, ?, 3, ?)", other, System.currentTimeMillis(), month0 + 1);
        broadcast(main, "GardenRefresh");
        int pos = position(cal, other);
        // Position 0 holds a header or the help card, so a plant row must be further down.
        assertTrue(pos > 0);
        PlantItem item = (PlantItem) ((CalendarAdapter) list(cal).getAdapter()).getEntry(pos);
        assertTrue(item.checked);
        // A planting stored with plant_mode 3 is expected to show with sowingType 2.
        assertEquals(2, item.sowingType);
        assertEquals(android.view.View.VISIBLE, row(list(cal), pos).findViewById(R.id.tick).getVisibility());
    }

    @Test
    @Config(qualifiers = "fa")
    public void listsThisMonthsPlantsUnderAPersianLocale() {
        // The same SQL expectation must hold when the fa resource qualifier is active.
        CalendarListFragment cal = page(start(), 0);
        assertEquals(expected(DateUtils.currentMonth()), listed(cal));
    }

    @Test
    public void monthPickerAndZoneChangeReload() {
        GardenateActivity main = start();
        CalendarListFragment cal = page(main, 0);
        int month0 = DateUtils.currentMonth();
        // Wraps December (11) around to January (0).
        int next = (month0 + 1) % 12;
        cal.getView().findViewById(R.id.btn_next).performClick();
        settle();
        assertEquals(DateUtils.monthName(next), ((TextView) cal.getView().findViewById(R.id.month_name)).getText().toString());
        assertEquals(expected(next), listed(cal));
        cal.getView().findViewById(R.id.btn_prev).performClick();
        cal.getView().findViewById(R.id.btn_prev).performClick();
        settle();
        // Two prev clicks from the next month land one month before the current one; adding 11
        // avoids a negative result, so month0 0 gives 11.
        assertEquals(expected((month0 + 11) % 12), listed(cal));
        // Clicking the month name is expected to return to the current month.
        cal.getView().findViewById(R.id.month_name).performClick();
        settle();
        assertEquals(expected(month0), listed(cal));

        // a zone without plants shows the empty view
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("Zone", "99").commit();
        settle();
        assertTrue(emptyShown(cal));
    }

    @Test
    public void hiddenPlantsFollowHidePlantsAndUnhideFromTheContextMenu() {
        GardenateActivity main = start();
        CalendarListFragment cal = page(main, 0);
        // Index 0 is the first section type, so index 1 is the first plant id of the first
        // non-empty section.
        long plant = (Long) expected(DateUtils.currentMonth()).get(1);
        sql("INSERT INTO user.my_plant_notes(plant_id, notes, is_hidden) VALUES(?, '', 1)", plant);
        broadcast(main, "DataRefresh");
        // With HidePlants off, a plant marked hidden is left out of the list.
        assertEquals(-1, position(cal, plant));

        // Turning HidePlants on makes hidden plants listed again, each flagged hidden.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("HidePlants", true).commit();
        settle();
        int pos = position(cal, plant);
        assertTrue(((PlantItem) ((CalendarAdapter) list(cal).getAdapter()).getEntry(pos)).hidden);
        contextMenu(row(list(cal), pos), string(R.string.mnu_unhide_plant));
        // The id is passed as a string argument; unhiding must reset is_hidden to 0.
        assertEquals(0, queryLong("SELECT is_hidden FROM user.my_plant_notes WHERE plant_id=?", "" + plant));

        // the other entries of the menu, on a plant that is not hidden
        contextMenu(row(list(cal), pos), string(R.string.plant_in_garden));
        assertEquals(plant, started(main, GardenItemEditActivity.class).getLongExtra("pid", 0));
        contextMenu(row(list(cal), pos), string(R.string.add_to_wish_list));
        Intent wish = started(main, WishListItemEditActivity.class);
        assertEquals(plant, wish.getLongExtra("pid", 0));
        // The month extra is the current 0-based month; the -2 default tells a missing extra apart
        // from any real month.
        assertEquals(DateUtils.currentMonth(), wish.getIntExtra("month", -2));
        // The plant is no longer hidden, so its long-press menu must not offer unhide.
        row(list(cal), pos).performLongClick();
        assertFalse(contextMenuTitles(ShadowDialog.getLatestDialog()).contains(string(R.string.mnu_unhide_plant)));
    }

    @Test
    public void rowOpensDetailsAndItsSheetPlantsOrWishes() {
        GardenateActivity main = start();
        CalendarListFragment cal = page(main, 0);
        int pos = position(cal, (Long) expected(DateUtils.currentMonth()).get(1));
        long plant = list(cal).getAdapter().getItemId(pos);

        row(list(cal), pos).findViewById(R.id.item_menu).performClick();
        // The sheet opened from the row's menu button starts the wish-list editor and closes
        // itself.
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_wishlist).performClick();
        Intent wish = started(main, WishListItemEditActivity.class);
        assertEquals(plant, wish.getLongExtra("pid", 0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // a saved wish is announced to the wish list
        List<String> heard = new ArrayList<>();
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(main).registerReceiver(new android.content.BroadcastReceiver() {
            @Override public void onReceive(android.content.Context c, Intent i) { heard.add(i.getAction()); }
        }, new android.content.IntentFilter("WishListChanged"));
        // Feeding result code 100 back for the wish intent is expected to make the app broadcast
        // WishListChanged exactly once.
        shadowOf(main).receiveResult(wish, 100, new Intent());
        settle();
        assertEquals(List.of("WishListChanged"), heard);

        row(list(cal), pos).findViewById(R.id.item_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_plant_in_garden).performClick();
        assertEquals(plant, started(main, GardenItemEditActivity.class).getLongExtra("pid", 0));

        row(list(cal), pos).performClick();
        assertEquals(plant, started(main, PlantDetailsActivity.class).getLongExtra("_id", 0));
    }

    /** Robolectric has no sync-status listeners: this keeps the one the app adds, so the test can call it, and lets the app remove it. */
    @Implements(ContentResolver.class)
    public static class ShadowSyncStatus extends ShadowContentResolver {
        /**
         * Static, so it holds the last listener added by any activity under this shadow.
         */
        static SyncStatusObserver observer;

        @Implementation
        protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
            observer = callback;
            // Any non-null object serves as the handle the app later passes to
            // removeStatusChangeListener.
            return new Object();
        }

        /**
         * Does nothing, so the kept observer stays callable after the app removes it.
         */
        @Implementation
        protected static void removeStatusChangeListener(Object handle) {
        }
    }

    @Test
    @Config(shadows = ShadowSyncStatus.class)
    public void menuOpensSettingsSyncAndExportAndTheSowButtonAPlanting() {
        GardenateActivity main = start();
        CalendarListFragment cal = page(main, 0);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        started(main, SettingsActivity.class);

        shadowOf(main).clickMenuItem(R.id.menu_export);
        AlertDialog export = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You have nothing to export yet", shadowOf(export).getMessage().toString());

        shadowOf(main).clickMenuItem(R.id.menu_sync);
        AlertDialog setup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sync Your Garden", shadowOf(setup).getTitle().toString());
        setup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        started(main, SyncSubscribeActivity.class);

        // With an email saved and sync active, the sync menu item requests a sync instead of
        // showing the setup dialog.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("sync_email", "me@example.com")
                .putBoolean(string(R.string.pref_syncactive), true).commit();
        shadowOf(main).clickMenuItem(R.id.menu_sync);
        SwipeRefreshLayout swipe = cal.getView().findViewById(R.id.swipe);
        assertTrue(swipe.isRefreshing());
        // Exactly one sync request must be recorded for this account and authority.
        assertEquals(1, ShadowContentResolver.getStatus(new Account("me@example.com", "com.welnonex.gardenatefree.account"),
                "com.welnonex.gardenatefree.sync").syncRequests);
        // Calls the app's own listener as a status change would, then lets the main looper run
        // three seconds of delayed work so the refresh indicator is cleared.
        ShadowSyncStatus.observer.onStatusChanged(4);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertFalse(swipe.isRefreshing());

        cal.getView().findViewById(R.id.btn_sow).performClick();
        // The sow button starts the planting editor with no plant chosen.
        assertFalse(started(main, GardenItemEditActivity.class).hasExtra("pid"));
    }

    @Test
    public void helpCardLeadsTheListUntilDismissed() {
        GardenateActivity main = start();
        CalendarListFragment cal = page(main, 0);
        // The help card sits at position 0 and must carry text.
        TextView text = row(list(cal), 0).findViewById(R.id.text);
        assertTrue(text.getText().length() > 0);
        row(list(cal), 0).findViewById(R.id.button).performClick();
        settle();
        assertFalse(TipPreferences.shouldShow(main, R.string.ohelp_calendar_list));
        // After dismissal the adapter holds exactly the expected rows, so no card row remains.
        assertEquals(expected(DateUtils.currentMonth()).size(), list(cal).getAdapter().getItemCount());
    }
}
