/*
 * Tests the settings screen and holds helpers that the other settings tests call: prefs, startMain
 * (stores a zone before the main activity starts), openSettings (goes through the calendar menu)
 * and choose (picks a list entry in its dialog). The tests cover four things. The zone list is
 * built from the application's zones and the version appears as a summary. Choosing zone and units
 * updates the application. HideHarvested and the hide-older-than list filter My Garden. Turning
 * the sharing switch off logs out, while turning it on asks for a subscription.
 */
package com.welnonex.gardenate.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.welnonex.gardenate.AppTest;
import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenate.activity.GardenateActivity;
import com.welnonex.gardenate.activity.SettingsActivity;
import com.welnonex.gardenate.activity.SyncSubscribeActivity;
import com.welnonex.gardenate.sync.SyncAccount;
import com.welnonex.gardenatefree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The main screen after the first-run setup was saved once. */
    static GardenateActivity startMain() {
        // commit writes synchronously, so the zone is stored before the activity reads it.
        prefs().edit().putString("Zone", "2").commit();
        return AppTest.startMain().get();
    }

    /** Settings, opened from the calendar tab's menu. */
    static PreferenceFragmentCompat openSettings(GardenateActivity main) {
        // The menu click only records the intent, which is checked before the settings activity is
        // built from it.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // The preference fragment is hosted in R.id.content.
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Taps a list setting and picks the entry with the given value in its dialog. */
    static void choose(PreferenceFragmentCompat settings, String key, String value) {
        ListPreference list = settings.findPreference(key);
        list.performClick();
        // The list dialog appears asynchronously after the tap.
        AppTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // findIndexOfValue maps the stored value to its entry position, which serves as both
        // position and id for the click.
        int pos = list.findIndexOfValue(value);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, pos, pos);
        // The dialog closes once an entry is picked, and the preference has changed by then.
        AppTest.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void zoneListFromZonesTableUnitsAndVersion() {
        GardenateActivity main = startMain();
        GardenateApplication app = (GardenateApplication) main.getApplication();
        PreferenceFragmentCompat settings = openSettings(main);
        ListPreference zones = settings.findPreference("Zone");
        assertEquals(app.getZones().length, zones.getEntries().length);
        // The entry for zone value "5" is its display name.
        assertEquals("New Zealand Temperate", zones.getEntries()[zones.findIndexOfValue("5")].toString());
        // The version preference shows "1.0" as its summary.
        assertEquals("1.0", settings.findPreference(settings.getString(R.string.pref_version)).getSummary().toString());

        choose(settings, "Zone", "5");
        choose(settings, "Units", "1");
        assertEquals(5, app.getZoneId());
        assertEquals(1, app.getUnits());
        // The zone summary follows the chosen entry.
        assertEquals("New Zealand Temperate", zones.getSummary().toString());
    }

    /** The plantings My Garden lists (their ids). */
    private static Set<Long> gardenIds(GardenateActivity main) {
        ViewPager pager = main.findViewById(R.id.master);
        // Page 2 of the pager is My Garden. Its fragment's view must exist.
        RecyclerView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.recycler_view);
        Set<Long> ids = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            ids.add(list.getAdapter().getItemId(i));
        return ids;
    }

    @Test
    public void hideHarvestedAndHideOlderThanFilterMyGarden() {
        GardenateActivity main = startMain();
        SQLiteDatabase db = GardenateApplication.getDatabase();
        // The long literal keeps the product out of int range: 31 × 24 × 3600 × 1000 =
        // 2,678,400,000, which is above Integer.MAX_VALUE.
        long now = System.currentTimeMillis(), month = 31L * 24 * 3600 * 1000;
        db.execSQL("INSERT INTO user.my_garden(id,plant_id,planted,harvested,harvest_end) VALUES(501,9,?,?,?)",
                new Object[]{now - month, now - 1000, now});        // harvested
        // Planting 502 is five months old and 503 is one month old. The age filter below separates
        // them.
        db.execSQL("INSERT INTO user.my_garden(id,plant_id,planted) VALUES(502,13,?)", new Object[]{now - 5 * month});
        db.execSQL("INSERT INTO user.my_garden(id,plant_id,planted) VALUES(503,13,?)", new Object[]{now - month});
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("GardenRefresh"));
        // containsAll tolerates any other plantings already in the list.
        AppTest.waitFor(() -> gardenIds(main).containsAll(Set.of(501L, 502L, 503L)));

        PreferenceFragmentCompat settings = openSettings(main);
        settings.findPreference("HideHarvested").performClick();
        // performClick toggles the switch and persists the value.
        assertTrue(prefs().getBoolean("HideHarvested", false));
        AppTest.waitFor(() -> !gardenIds(main).contains(501L));
        // Value "3" removes the five-month planting 502 but keeps the one-month planting 503.
        choose(settings, settings.getString(R.string.pref_hide_older_than), "3");
        AppTest.waitFor(() -> !gardenIds(main).contains(502L));
        assertTrue(gardenIds(main).contains(503L));
    }

    @Test
    public void sharingSwitchOffLogsOutOnOpensSubscription() {
        GardenateActivity main = startMain();
        // Subscribed, as SyncSubscribeActivity leaves it when the server accepts.
        SyncAccount.enableSync(main, GardenateApplication.getDatabase(), "device-1", "me@example.com");
        PreferenceFragmentCompat settings = openSettings(main);
        Activity activity = settings.getActivity();
        SwitchPreference sharing = settings.findPreference(settings.getString(R.string.pref_syncactive));
        assertTrue(sharing.isChecked());
        // The summary names the account's email.
        assertEquals("Sharing with me@example.com", sharing.getSummary().toString());

        while (shadowOf(activity).getNextStartedActivityForResult() != null);
        // The loop above drained earlier started activities, so the null check after switching off
        // shows that turning off starts nothing.
        sharing.performClick();
        assertFalse(SyncAccount.isSyncActive(activity));
        assertNull(SyncAccount.getSyncEmail(activity));
        // Switching off also removes the app's account from the AccountManager.
        assertEquals(0, AccountManager.get(activity).getAccountsByType("com.welnonex.gardenatefree.account").length);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        sharing.performClick();
        // Switching on again starts the subscription screen for a result.
        Intent subscribe = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SyncSubscribeActivity.class.getName(), subscribe.getComponent().getClassName());
        // A cancelled result leaves the switch off.
        shadowOf(activity).receiveResult(subscribe, Activity.RESULT_CANCELED, null);
        assertFalse(sharing.isChecked());
    }
}
