/*
 * Drives the garden tab of the main screen under Robolectric and checks how its plantings are
 * grouped, sorted, filtered and acted on. The garden helper writes three plantings of known state
 * straight into user.my_garden, then broadcasts SyncChanged so the tab reloads. rows reduces the
 * adapter to a list of planting ids, with H in place of each header, so a test can compare a whole
 * layout in one assertion. sheet finds a planting's position in that list and opens its bottom
 * sheet, and sortBy drives the sort dialog. Each test starts a new main screen and calls garden
 * itself, so plants is refilled for every test.
 */
package com.welnonex.gardenate.tabs;

import static com.welnonex.gardenate.tabs.Tabs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welnonex.gardenate.activity.GardenDetailActivity;
import com.welnonex.gardenate.activity.GardenItemEditActivity;
import com.welnonex.gardenate.activity.GardenateActivity;
import com.welnonex.gardenate.activity.WishListItemEditActivity;
import com.welnonex.gardenatefree.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.adapter.HarvestAdapter;
import app.garden.ui.GardenListFragment;

@RunWith(RobolectricTestRunner.class)
public class GardenTabTest {
    /**
     * Header rows carry no planting, so rows records them as this marker; 0 is none of the
     * planting ids 21 to 23 the tests insert.
     */
    private static final long H = 0;  // stands for a header row
    /**
     * Ids of the first three catalogue plants by common name, filled by garden and read back to
     * check the plant id handed to the editors.
     */
    private static long[] plants;

    /**
     * Shifts the current time by whole calendar months, negative for the past; Calendar rolls the
     * year, so -10 from March lands in May of the previous year.
     */
    private static long monthsFromNow(int months) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, months);
        return c.getTimeInMillis();
    }

    /** Plantings: 21 growing in bed North, 22 harvesting without a bed, 23 ended in bed Back, planted long ago. */
    private static GardenListFragment garden(GardenateActivity main) {
        // Pager position 2 is the garden tab, and it must be empty so that the expected row lists
        // hold only the three plantings below.
        GardenListFragment tab = page(main, 2);
        assertTrue(emptyShown(tab));
        // The plants come from a query rather than fixed ids, so the catalogue needs at least
        // three rows; each planting gets a different plant.
        plants = queryIds("SELECT id FROM plants ORDER BY common_name LIMIT 3").stream().mapToLong(Long::longValue).toArray();
        // 21 has a due date but no harvested time, so it is still growing.
        sql("INSERT INTO user.my_garden(id, plant_id, planted, harvest_due, bed) VALUES(21, ?, ?, ?, 'North')", plants[0], monthsFromNow(-3), monthsFromNow(1));
        // 22 was harvested now and has no bed.
        sql("INSERT INTO user.my_garden(id, plant_id, planted, harvest_due, harvested) VALUES(22, ?, ?, ?, ?)", plants[1], monthsFromNow(-1), monthsFromNow(2), monthsFromNow(0));
        // 23 has both harvested and harvest_end in the past, so its harvest is over.
        sql("INSERT INTO user.my_garden(id, plant_id, planted, harvest_due, harvested, harvest_end, bed) VALUES(23, ?, ?, ?, ?, ?, 'Back')",
                plants[2], monthsFromNow(-10), monthsFromNow(-6), monthsFromNow(-6), monthsFromNow(-5));
        // The inserts go around the app, so only this broadcast makes the tab reload.
        broadcast(main, "SyncChanged");
        return tab;
    }

    private static HarvestAdapter adapter(GardenListFragment tab) {
        return (HarvestAdapter) list(tab).getAdapter();
    }

    /**
     * View type -2 marks a header and is recorded as H; every other position adds its item id.
     */
    private static List<Long> rows(GardenListFragment tab) {
        List<Long> rows = new ArrayList<>();
        for (int pos = 0; pos < adapter(tab).getItemCount(); pos++)
            rows.add(adapter(tab).getItemViewType(pos) == -2 ? H : adapter(tab).getItemId(pos));
        return rows;
    }

    /**
     * Reads section_title, which only header rows have, so pos must point at a header.
     */
    private static String label(GardenListFragment tab, int pos) {
        return ((TextView) row(list(tab), pos).findViewById(R.id.section_title)).getText().toString();
    }

    /**
     * Returns the newest dialog's root view, found through its plant_name view, so the sheet's
     * entries can be clicked by id.
     */
    private static View sheet(GardenListFragment tab, long planting) {
        int pos = rows(tab).indexOf(planting);
        row(list(tab), pos).findViewById(R.id.item_menu).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.plant_name).getRootView();
    }

    private static void sortBy(GardenateActivity main, int choice) {
        shadowOf(main).clickMenuItem(R.id.menu_sort_garden);
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(((AlertDialog) dialog).getListView()).performItemClick(choice);
        settle();
    }

    @Test
    public void theFourSortOrders() {
        GardenateActivity main = start();
        GardenListFragment tab = garden(main);
        // default: planted, newest first, under month headers
        assertEquals(List.of(H, 22L, H, 21L, H, 23L), rows(tab));
        assertTrue(label(tab, 0).startsWith("Planted "));
        // Choice 0 is saved as SortGarden 0 and orders by harvest date: 23 was due six months ago,
        // 21 is due in one month and 22 in two.
        sortBy(main, 0);
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(main).getInt("SortGarden", -1));
        assertEquals(List.of(H, 23L, H, 21L, H, 22L), rows(tab));
        assertTrue(label(tab, 0).startsWith("Harvest "));
        // Choice 2 gives 21, 22, 23, the order of their plants' common names, which is how garden
        // assigned them.
        sortBy(main, 2);
        assertEquals(List.of(H, 21L, H, 22L, H, 23L), rows(tab));
        // Choice 3 groups by bed: 22 has none and comes first under "My Garden", then 23 under
        // Back, then 21 under North.
        sortBy(main, 3);
        assertEquals(List.of(H, 22L, H, 23L, H, 21L), rows(tab));
        assertEquals("My Garden", label(tab, 0));
        assertEquals("Back", label(tab, 2));
    }

    @Test
    public void hideHarvestedAndHideOlderThanPreferences() {
        GardenateActivity main = start();
        GardenListFragment tab = garden(main);
        // HideHarvested drops only 23, whose harvest ended; 22, harvested but not ended, stays.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("HideHarvested", true).commit();
        settle();
        assertEquals(List.of(H, 22L, H, 21L), rows(tab));
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("HideHarvested", false)
                .putString(string(R.string.pref_hide_older_than), "2").commit();
        settle();
        assertEquals(List.of(H, 22L), rows(tab));
    }

    @Test
    public void setHarvestedTogglesTheHarvest() {
        GardenateActivity main = start();
        GardenListFragment tab = garden(main);
        // Marking 21 harvested stores a positive time, shows the harvest_set toast and changes the
        // row's status text.
        sheet(tab, 21).findViewById(R.id.menu_set_harvested).performClick();
        settle();
        assertTrue(queryLong("SELECT harvested FROM user.my_garden WHERE id=21") > 0);
        assertEquals(string(R.string.harvest_set), ShadowToast.getTextOfLatestToast());
        String status = ((TextView) row(list(tab), rows(tab).indexOf(21L)).findViewById(R.id.planted_date)).getText().toString();
        assertTrue(status, status.contains("Harvest started"));
        // For 23, whose harvest already ended, the same entry turns it back, leaving the sum of
        // harvested and harvest_end at 0.
        sheet(tab, 23).findViewById(R.id.menu_set_harvested).performClick();
        settle();
        assertEquals(0, queryLong("SELECT harvested + harvest_end FROM user.my_garden WHERE id=23"));
    }

    @Test
    public void deleteCanBeUndoneElseRemovesThePlanting() {
        GardenateActivity main = start();
        GardenListFragment tab = garden(main);
        // The row disappears at once, before any timeout has passed.
        sheet(tab, 21).findViewById(R.id.menu_delete).performClick();
        settle();
        assertFalse(rows(tab).contains(21L));
        // The snackbar's action brings 21 back in its original place.
        main.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        settle();
        assertEquals(List.of(H, 22L, H, 21L, H, 23L), rows(tab));

        // Deleting all three plantings in turn leaves the empty view.
        for (long planting : new long[] {21, 22, 23}) {
            sheet(tab, planting).findViewById(R.id.menu_delete).performClick();
            settle();
        }
        assertTrue(emptyShown(tab));
        // Moving the main looper's clock 5 seconds lets the snackbars time out, after which the
        // table holds no rows.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        settle();
        assertEquals(0, queryLong("SELECT COUNT(*) FROM user.my_garden"));
    }

    @Test
    public void sheetAddsToWishListAndPlantsAgain() {
        GardenateActivity main = start();
        GardenListFragment tab = garden(main);
        // The wish editor gets 22's plant id and the current 0-based Calendar month; -2 is the
        // default, so a missing extra fails the check.
        sheet(tab, 22).findViewById(R.id.menu_wishlist).performClick();
        Intent wish = started(main, WishListItemEditActivity.class);
        assertEquals(plants[1], wish.getLongExtra("pid", 0));
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), wish.getIntExtra("month", -2));
        // Plant in garden opens the garden editor for the same plant.
        sheet(tab, 22).findViewById(R.id.menu_plant_in_garden).performClick();
        assertEquals(plants[1], started(main, GardenItemEditActivity.class).getLongExtra("pid", 0));
    }

    @Test
    public void addButtonMenuAndRowOpenTheirScreens() {
        GardenateActivity main = start();
        GardenListFragment tab = garden(main);
        // The add button opens the editor with no extras at all.
        tab.getView().findViewById(R.id.fab).performClick();
        Intent add = started(main, GardenItemEditActivity.class);
        assertTrue(add.getExtras() == null || add.getExtras().isEmpty());
        // the editor saved planting 23: the list selects it and explains harvest dates once
        shadowOf(main).receiveResult(add, 100, new Intent().putExtra("item_id", 23L));
        settle();
        assertEquals(23, tab.getSelectedId());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The options menu opens the same editor.
        shadowOf(main).clickMenuItem(R.id.menu_plant_in_garden);
        started(main, GardenItemEditActivity.class);

        // In the default order position 1 is 22, the first planting under the first header;
        // tapping it passes its id as _id.
        row(list(tab), 1).performClick();
        assertEquals(22, started(main, GardenDetailActivity.class).getLongExtra("_id", 0));
    }
}
