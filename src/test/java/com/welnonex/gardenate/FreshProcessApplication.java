package com.welnonex.gardenate;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app's own Application, started as in a new process: Robolectric runs every test in one JVM,
 * so the static state a previous test's process left behind is cleared before onCreate runs.
 */
public class FreshProcessApplication extends GardenateApplication {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(GardenateApplication.class, "appReady", false);
        ReflectionHelpers.setStaticField(app.garden2.VolleySingleton.class, "instance", null);
        ReflectionHelpers.setStaticField(com.welnonex.gardenate.sync.SyncService.class, "syncAdapter", null);
        ReflectionHelpers.setStaticField(com.welnonex.gardenate.sync.SyncAccount.class, "refreshReceiver", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.<java.util.concurrent.atomic.AtomicInteger>getStaticField(cloudsync.SyncLock.class, "holds").set(0);
        ReflectionHelpers.<ThreadLocal<?>>getStaticField(cloudsync.SyncLock.class, "ownHolds").remove();
        super.onCreate();
    }
}
