/*
 * Static camera helpers: checking that a photo can be taken, announcing a saved photo to the media
 * scanner, and opening an image picker styled with the app's theme.
 */
package app.garden2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.welnonex.gardenatefree.R;

public final class CameraUtil {
    /**
     * Permissions the camera flow asks for: storage write and camera.
     */
    public static String[] PERMISSIONS = {
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    };

    public static boolean hasCamera(PackageManager pm) {
        // Without a back or front camera the result is false; with either, it also needs an
        // activity that handles ACTION_IMAGE_CAPTURE.
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                && !pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) return false;
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(pm) != null;
    }

    public static void scanMediaFile(Activity ctx, Uri photoUri) {
        // Broadcasts a scan request so the media store picks up the file at photoUri.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(photoUri);
        ctx.sendBroadcast(scanIntent);
    }

    public static void showImagePicker(Fragment parent) {
        picker.ImagePicker.create(parent)
                .folderTitle("Garden")
                .theme(R.style.Theme_Picker)
                .start();
    }
}
