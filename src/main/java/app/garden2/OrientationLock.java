/*
 * Locks an activity to the screen orientation it is showing at construction time, and unlock hands
 * control back to the sensor and user settings. The constructor combines the configuration's
 * portrait or landscape value with the display rotation to choose between the normal and reversed
 * form of that orientation.
 */
package app.garden2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

public class OrientationLock {

    private final Activity activity;

    public OrientationLock(Activity activity) {
        this.activity = activity;

        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        int tempOrientation = activity.getResources().getConfiguration().orientation;
        // This stays as the result when the configuration reports neither portrait nor landscape.
        int orientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
        switch (tempOrientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                // Landscape at ROTATION_0 covers devices whose natural orientation is landscape.
                // Landscape at ROTATION_270 maps to reverse landscape.
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90)
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                else
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                // Portrait at ROTATION_180 is an upside-down phone, so it maps to reverse
                // portrait.
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270)
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                else
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
        }
        activity.setRequestedOrientation(orientation);
    }

    public void unlock() {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
