// Stand-in for the image picker library's picked-image model (not served): one chosen image, by its uri.
package media;

import android.net.Uri;

public class PickedImage {
    private final Uri path;

    public PickedImage(Uri path) {
        this.path = path;
    }

    public Uri getPath() {
        return path;
    }
}
