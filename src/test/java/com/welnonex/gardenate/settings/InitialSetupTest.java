/*
 * Tests the first-run screen that picks a climate zone and units. openSetup sets the network
 * country on the Robolectric telephony shadow before setup() runs the lifecycle, because the
 * screen's default zone depends on that country, and then waits for the zone spinner to fill. The
 * first test follows the main activity to the setup intent it starts, changes zone and units, and
 * saves. It then checks the default preferences, the application's getters, the toast and that the
 * screen closes. The second test compares the defaults chosen for two countries.
 */
package com.welnonex.gardenate.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.welnonex.gardenate.AppTest;
import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenate.activity.GardenateActivity;
import com.welnonex.gardenate.activity.InitialSetupActivity;
import com.welnonex.gardenatefree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InitialSetupTest {
    /** The setup screen, started with the given intent, on a phone in the given network country. */
    private static InitialSetupActivity openSetup(Intent intent, String country) {
        ActivityController<InitialSetupActivity> setup = Robolectric.buildActivity(InitialSetupActivity.class, intent);
        // The shadow must hold the country before setup() runs onCreate, or the default zone would
        // not reflect it.
        shadowOf(setup.get().getSystemService(TelephonyManager.class)).setNetworkCountryIso(country);
        Spinner zones = setup.setup().get().findViewById(R.id.spin_zone_name);
        // The zone spinner fills asynchronously, so its count stays 0 at first.
        AppTest.waitFor(() -> zones.getCount() > 0);
        return setup.get();
    }

    @Test
    public void firstStartSavesZoneAndUnitsAndCloses() {
        GardenateActivity main = AppTest.startMain().get();
        Intent[] started = new Intent[1];
        // This drains started intents until one targets the setup screen, discarding any started
        // before it. The one-element array lets the lambda hand the matching intent out.
        AppTest.waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(InitialSetupActivity.class.getName()));
        InitialSetupActivity setup = openSetup(started[0], "gb");
        Spinner zones = setup.findViewById(R.id.spin_zone_name);
        Spinner units = setup.findViewById(R.id.spin_units);
        GardenateApplication app = (GardenateApplication) setup.getApplication();
        assertEquals(app.getZones().length, zones.getCount());
        // getSelectedItemId is the zone id, not the spinner position. A "gb" network country
        // preselects zone id 6.
        assertEquals(6, zones.getSelectedItemId()); // the United Kingdom zone
        TextView description = setup.findViewById(R.id.txt_description);
        // The description follows the selected zone and updates asynchronously.
        AppTest.waitFor(() -> description.getText().toString().equals(app.getZone(6).description));

        // Positions and zone ids differ, so the loop looks up the position whose item id is 7.
        for (int i = 0; i < zones.getCount(); i++)
            if (zones.getItemIdAtPosition(i) == 7)  // USA Zone 7
                zones.setSelection(i);
        // Units position 1 is saved below as the string "1".
        units.setSelection(1);
        AppTest.waitFor(() -> description.getText().toString().equals(app.getZone(7).description));
        setup.findViewById(R.id.btn_save).performClick();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(setup);
        // Both choices are stored as strings in the default preferences, while the application
        // returns them as ints.
        assertEquals("7", prefs.getString("Zone", null));
        assertEquals("1", prefs.getString("Units", null));
        assertEquals(7, app.getZoneId());
        assertEquals(1, app.getUnits());
        assertEquals(setup.getString(R.string.msg_change_zone_settings), ShadowToast.getTextOfLatestToast());
        // Saving finishes the screen.
        assertTrue(setup.isFinishing());
    }

    @Test
    public void usGetsItsZoneAndUsUnitsOthersTheAustralianTemperateZone() {
        // The same intent serves both countries. Each openSetup call builds a separate activity.
        Intent intent = new Intent(AppTest.startMain().get(), InitialSetupActivity.class);
        InitialSetupActivity us = openSetup(intent, "us");
        assertEquals(7, ((Spinner) us.findViewById(R.id.spin_zone_name)).getSelectedItemId());
        assertEquals(1, ((Spinner) us.findViewById(R.id.spin_units)).getSelectedItemPosition());

        InitialSetupActivity fr = openSetup(intent, "fr");
        // A "fr" network country gets zone id 2 and units position 0.
        assertEquals(2, ((Spinner) fr.findViewById(R.id.spin_zone_name)).getSelectedItemId());
        assertEquals(0, ((Spinner) fr.findViewById(R.id.spin_units)).getSelectedItemPosition());
    }
}
