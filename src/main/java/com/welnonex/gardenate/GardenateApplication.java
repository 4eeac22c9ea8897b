/*
 * Sets up process-wide state when the app process starts: the notification channel, printer,
 * decryptor, network singleton, startup helper and database helper, all reachable through static
 * getters. When the database is already usable, startup finishes at once; otherwise a background
 * setup task calls finishStartup when it completes. finishStartup loads the zone table, decrypting
 * each description with the cipher, then resumes sync, marks the app ready and broadcasts
 * "AppReady". The cipher and database helper must therefore exist before zones are read, and zone
 * lookups only work after finishStartup has run.
 */
package com.welnonex.gardenate;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseIntArray;

import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welnonex.gardenate.activity.GardenItemEditActivity;
import com.welnonex.gardenate.sync.SyncAccount;

import java.lang.ref.WeakReference;

import startup.StartupHelper;

import app.garden2.AesDecryptor;
import app.garden2.CameraUtil;
import app.garden2.DatabaseFileHelperFactory;
import app.garden2.DatabaseSetupTask;
import app.garden2.GardenDatabase;
import app.garden2.Zone;
import app.garden2.NotificationHelper;
import app.garden2.PrintHelper;
import app.garden2.VolleySingleton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class GardenateApplication extends Application {

    /**
     * Set in onCreate; before that it is null, so getInstance and getAppContext would throw a
     * NullPointerException.
     */
    private static WeakReference<GardenateApplication> instance;
    /**
     * Created in onCreate; getDatabase called earlier throws a NullPointerException.
     */
    private static GardenDatabase dbHelper;
    private static StartupHelper startupHelper;
    private static boolean syncing;
    private static boolean appReady;
    private SparseIntArray zoneIndexById;
    private Zone[] zones;
    private PrintHelper.Printer printer;
    private boolean unrestricted;
    private AesDecryptor cipher = null;

    public static StartupHelper getStartupHelper() {
        return startupHelper;
    }

    public static GardenateApplication getInstance() {
        return instance.get();
    }

    public static Context getAppContext() {
        return instance.get();
    }

    /**
     * Synchronized so concurrent callers open the database through the helper one at a time.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        return dbHelper.openWritableDatabase();
    }

    public static boolean isSyncing() {
        return syncing;
    }

    public static synchronized boolean isAppReady() {
        return appReady;
    }

    // Populate Zones map and array
    private void loadZones() {
        // The ORDER BY fixes array order; zoneIndexById maps each zone id to its
        // position in that array.
        Cursor cursor = getDatabase().rawQuery("SELECT id,description_q,name,region_name FROM zones ORDER BY region_name,order_by,name", null);
        zoneIndexById = new SparseIntArray();
        zones = new Zone[cursor.getCount()];
        int i = 0;
        while (cursor.moveToNext()) {
            // Column indexes follow the SELECT: 0 is id, 2 is name, 3 is region_name, and 1 is the
            // encrypted description, decrypted here through the cipher.
            Zone zone = new Zone(cursor.getInt(0), cursor.getString(2), cursor.getString(3), decryptString(cursor.getString(1)));
            zoneIndexById.put(zone.id, i);
            zones[i] = zone;
            i++;
        }
        cursor.close();
    }

    public static void setSyncing(boolean syncing) {
        GardenateApplication.syncing = syncing;
    }

    public void startItemEdit (Fragment calling, long plantId) {
        GardenItemEditActivity.launchForPlantId(calling, plantId, 1);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public String decryptString(String encrypted) {
        return cipher.decrypt(encrypted);
    }

    public final PrintHelper.Printer getPrinter() {
        return printer;
    }

    public int getUnits() {
        // The preference is stored as a string with default "0"; a non-numeric value makes
        // parseInt throw a NumberFormatException.
        String sUnits = PreferenceManager.getDefaultSharedPreferences(this).getString("Units", "0");
        return Integer.parseInt(sUnits);
    }

    public Zone getCurrentZone() {
        return getZone(getZoneId());
    }

    public int getZoneId() {
        // The zone id is kept as a string preference and defaults to "2" when unset.
        String sZone = PreferenceManager.getDefaultSharedPreferences(this).getString("Zone", "2");
        return Integer.parseInt(sZone);
    }

    public final AesDecryptor getCipher() {
        return cipher;
    }

    public Zone getZone(int zoneIdentifier) {
        // SparseIntArray.get returns 0 for an unmapped id, so an unknown id resolves to zones[0].
        // For example, with ids mapped {5→0, 9→1}, getZone(9) returns zones[1] and getZone(7)
        // returns zones[0].
        return zoneIndexById.get(zoneIdentifier) > zones.length ? zones[0] : zones[zoneIndexById.get(zoneIdentifier)];
    }

    public String getZoneName(int zoneIdentifier) {
        String result = "";
        // Any exception from the lookup, such as zones not being loaded yet, is logged, and the
        // empty string is returned.
        try { result = getZone(zoneIdentifier).name; } catch (Exception e) { Log.d("GardenateApplication", "Failed to get zone_name", e); }
        return result;
    }

    public Zone[] getZones() {
        return zones;
    }

    public final boolean isUnrestricted() {
        return !unrestricted;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("GardenateApplication", "OnCreate");
        instance = new WeakReference<>(this);
        NotificationHelper.createChannel(this);
        syncing = false;
        unrestricted = CameraUtil.hasCamera(getPackageManager());
        // Setup the printer configuration
        printer = PrintHelper.createPrinter();
        // If building the decryptor fails, the error is only logged and cipher stays null, so
        // decryptString would then throw when loadZones runs.
        try {
            cipher = new AesDecryptor("ENCRYPTION_KEY_PLACEHOLDER");
        } catch (Exception decryptionError) {
            FirebaseCrashlytics.getInstance().log(decryptionError.getMessage());
        }
        VolleySingleton.initialize(getApplicationContext());
        startupHelper = new StartupHelper(this);
        startupHelper.start();
        dbHelper = new GardenDatabase(this, new DatabaseFileHelperFactory());
        // The fast path finishes synchronously; otherwise database setup runs as a task that calls
        // finishStartup when it is done.
        if (dbHelper.isReady()) {
            dbHelper.openWritableDatabase();
            finishStartup();
        } else {
            (new DatabaseSetupTask(this, dbHelper, new DatabaseSetupTask.SetupCallback() {
                @Override
                public void onFinished(Exception exception) {
                    // The exception argument is ignored, so startup completes whether or not setup
                    // succeeded.
                    finishStartup();
                }
            })).execute();
        }
    }

    public void finishStartup() {
        // Zones load before the ready flag and broadcast, so listeners reacting to "AppReady" can
        // already look up zones.
        loadZones();
        SyncAccount.resumeSync(getDatabase(), getApplicationContext());
        appReady = true;
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("AppReady"));
    }
}
