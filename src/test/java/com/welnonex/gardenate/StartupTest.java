/*
 * Checks the app's startup. A normal fresh launch must end with both databases at their expected
 * versions, a zone list with a named current zone, and the splash dialog closed. It must also have
 * started the setup screen and have a five-page pager that stays in step with the bottom
 * navigation. A second case puts older database files in place before the application starts and
 * expects startup to bring the plant database to the current version. queryLong reads the first
 * column of the first row and fails the test on an empty result.
 */
package com.welnonex.gardenate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.welnonex.gardenate.activity.GardenateActivity;
import com.welnonex.gardenate.activity.InitialSetupActivity;
import com.welnonex.gardenatefree.R;

import app.garden2.DatabaseFileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    private static long queryLong(SQLiteDatabase db, String sql) {
        // try-with-resources closes the cursor even when the assertion inside fails.
        try (Cursor c = db.rawQuery(sql, null)) {
            assertTrue(c.moveToFirst());
            return c.getLong(0);
        }
    }

    /** An update from an older release: its plant database and its user data (version 14; no patch ships for 15) are on the phone. */
    public static class OlderInstall extends FreshProcessApplication {
        @Override
        public void onCreate() {
            try {
                // Copies the bundled database files into the app's files directory before
                // super.onCreate runs, so the app's own startup finds them as an existing install.
                new DatabaseFileHelper(R.raw.global_app_q, "global_app_q.db", this, getPackageName()).copyFromResources();
                new DatabaseFileHelper(R.raw.user, "user.db", this, getPackageName()).copyFromResources();
            } catch (java.io.IOException e) { throw new AssertionError(e); }
            SQLiteDatabase db = SQLiteDatabase.openDatabase(getFilesDir() + "/global_app_q.db", null, SQLiteDatabase.OPEN_READWRITE);
            // ver=1 is below the version expected at the end, so the final check can pass only if
            // startup replaces the plant database.
            db.execSQL("UPDATE db_version SET ver=1");
            // Attaching the user file under the alias user lets this one connection update both
            // files. The launcher test reads the same alias through the app's database as
            // user.db_version.
            db.execSQL("ATTACH DATABASE '" + getFilesDir() + "/user.db' AS user");
            db.execSQL("UPDATE user.db_version SET ver=14");
            // Closes the test's connection before the app's onCreate opens the same files.
            db.close();
            super.onCreate();
        }
    }

    @Test
    @Config(application = OlderInstall.class)
    public void updateFromAnOlderReleaseInstallsTheNewPlantDatabase() {
        AppTest.startMain();
        // Same value the fresh launch reports, so an updated install must end at the same plant
        // database version as a new one.
        assertEquals(1675382795L, queryLong(GardenateApplication.getDatabase(), "SELECT ver FROM db_version"));
    }

    @Test
    public void launcherStartsWithDatabasesZonesAndTabs() {
        GardenateActivity main = AppTest.startMain().get();
        GardenateApplication app = (GardenateApplication) main.getApplication();

        SQLiteDatabase db = GardenateApplication.getDatabase();
        assertEquals(1675382795L, queryLong(db, "SELECT ver FROM db_version"));
        assertEquals(15L, queryLong(db, "SELECT ver FROM user.db_version"));
        assertTrue(app.getZones().length > 1);
        assertFalse(app.getZoneName(app.getZoneId()).isEmpty());
        assertFalse(app.getCurrentZone().description.isEmpty());

        // The most recent dialog is the splash. It must exist but no longer be showing once
        // startMain has returned.
        AlertDialog splash = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(splash);
        assertFalse(splash.isShowing());
        // Waits because the setup screen can be started later than resume. The peek only checks;
        // getNextStartedActivity then takes the intent off the queue.
        AppTest.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null
                && InitialSetupActivity.class.getName().equals(shadowOf(main).getNextStartedActivity().getComponent().getClassName()));

        ViewPager pager = main.findViewById(R.id.master);
        // Five pages. Choosing the plants item must move the pager to page 3, and moving to page 1
        // must select the wishlist item, so both directions are kept in sync.
        assertEquals(5, pager.getAdapter().getCount());
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);
        nav.setSelectedItemId(R.id.action_plants);
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(R.id.action_wishlist, nav.getSelectedItemId());
    }
}
