// Stand-in for the image picker library's result API (not served): reads the images chosen in the system's chooser.
package picker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import media.PickedImage;

public class PickerResults {
    /** True for a successful result of the chooser started by ImagePicker.start. */
    public static boolean isPickerResult(int requestCode, int resultCode, Intent data) {
        return requestCode == ImagePicker.REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null;
    }

    /** The chosen images: every item of the clip data (several chosen), else the data uri. */
    public static List<PickedImage> getImages(Intent data) {
        List<PickedImage> images = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) images.add(new PickedImage(clip.getItemAt(i).getUri()));
            }
        } else if (data.getData() != null) {
            images.add(new PickedImage(data.getData()));
        }
        return images;
    }
}
