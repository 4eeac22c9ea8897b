package com.welnonex.gardenate.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.welnonex.gardenate.AppTest;
import com.welnonex.gardenate.FreshProcessApplication;
import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenate.activity.GardenateActivity;
import com.welnonex.gardenate.activity.InitialSetupActivity;
import com.welnonex.gardenate.activity.StartupActivity;
import com.welnonex.gardenatefree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartupSplashTest {
    /** The app, with its background tasks (the database setup) held until the test lets them run. */
    public static class HeldStartApplication extends FreshProcessApplication {
        static List<Runnable> held;

        @Override
        public void onCreate() {
            held = new ArrayList<>();
            ShadowPausedAsyncTask.overrideExecutor(r -> {
                if (held != null) held.add(r); else AsyncTask.THREAD_POOL_EXECUTOR.execute(r);
            });
            super.onCreate();
        }

        static void release() {
            held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
            held = null;
        }
    }

    /** Takes the activities started so far; true once one of them was the initial setup. */
    private static boolean startedSetup(Activity activity) {
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; )
            if (InitialSetupActivity.class.getName().equals(i.getComponent().getClassName()))
                return true;
        return false;
    }

    @Test
    @Config(application = HeldStartApplication.class)
    public void splashCoversMainUntilReadyThenSetupStarts() {
        // Not made visible: on a device an activity that starts another from onCreate is not shown, so
        // its tabs (they open the database when laid out) wait for the splash to close.
        ActivityController<GardenateActivity> main = Robolectric.buildActivity(GardenateActivity.class).create().start().resume();
        GardenateActivity activity = main.get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartupActivity.class.getName(), started.getComponent().getClassName());
        main.pause();
        StartupActivity splash = Robolectric.buildActivity(StartupActivity.class, started).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.startup_progress).getVisibility());

        HeldStartApplication.release();
        AppTest.waitFor(splash::isFinishing);
        assertTrue(GardenateApplication.isAppReady());
        main.resume().visible();
        AppTest.waitFor(() -> startedSetup(activity));
        // The sync notifications' channel exists from the start.
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel("GardenateSync"));
    }

    @Test
    public void laterStartWithoutZoneShowsSetupAgainAndNoSplash() {
        ActivityController<GardenateActivity> first = AppTest.startMain();
        AppTest.waitFor(() -> startedSetup(first.get()));
        first.pause().stop().destroy();
        // The database is ready before this main activity comes; the zone was never saved.
        GardenateActivity again = Robolectric.buildActivity(GardenateActivity.class).setup().get();
        AppTest.waitFor(() -> startedSetup(again));
        StartupActivity splash = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertTrue(splash.isFinishing());
    }
}
