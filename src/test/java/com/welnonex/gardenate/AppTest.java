package com.welnonex.gardenate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welnonex.gardenate.activity.GardenateActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as Android does and waits for work that the app hands to background threads. */
public final class AppTest {
    private AppTest() {}

    /** Runs the main looper (its clock too) until the condition holds (background loaders and tasks post there). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /**
     * The launcher activity, resumed, after the database setup has finished. As on a device, it is
     * created under the splash (StartupActivity, which it starts) and only shown, laying out its
     * tabs, once the splash has closed on AppReady.
     */
    public static ActivityController<GardenateActivity> startMain() {
        ActivityController<GardenateActivity> main = Robolectric.buildActivity(GardenateActivity.class).create();
        waitFor(GardenateApplication::isAppReady);
        main.start().postCreate(null).resume().visible();
        waitFor(() -> true);
        return main;
    }
}
