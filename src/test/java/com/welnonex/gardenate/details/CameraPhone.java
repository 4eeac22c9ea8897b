/*
 * Before the app starts, declares a camera feature in Robolectric's package manager and registers
 * one activity that answers image-capture intents. App code that checks for a camera, or that
 * resolves a capture intent, then finds one.
 */
package com.welnonex.gardenate.details;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import com.welnonex.gardenate.FreshProcessApplication;

/** The app started on a device with a camera and a camera app (Robolectric's device has neither). */
public class CameraPhone extends FreshProcessApplication {
    @Override
    public void onCreate() {
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // Implicit intents only resolve to activities whose filter includes the default category,
        // so the filter needs it to match.
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(getPackageManager()).addIntentFilterForActivity(camera, capture);
        super.onCreate();
    }
}
