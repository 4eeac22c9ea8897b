// Stand-in for the image picker library behind CameraUtil.showImagePicker (not served): starts the system's image chooser.
package picker;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Builder that starts the system's image chooser for a result from the fragment, under the
 * picker's own request code (read back by PickerResults).
 */
public class ImagePicker {
    static final int REQUEST_CODE = 553;

    private final Fragment fragment;
    private String folderTitle;

    private ImagePicker(Fragment fragment) {
        this.fragment = fragment;
    }

    public static ImagePicker create(Fragment fragment) {
        return new ImagePicker(fragment);
    }

    /** Title handed to the chooser. */
    public ImagePicker folderTitle(String title) {
        folderTitle = title;
        return this;
    }

    /** The system chooser draws with its own theme, so the style is not applied. */
    public ImagePicker theme(int styleResId) {
        return this;
    }

    public void start() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.putExtra(Intent.EXTRA_TITLE, folderTitle);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }
}
