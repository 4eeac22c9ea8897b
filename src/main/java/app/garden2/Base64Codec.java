package app.garden2;

import android.util.Base64;

import java.io.IOException;

/**
 * Base64 text to bytes, over android.util.Base64. Malformed input is reported as an IOException.
 */
public final class Base64Codec {

    public static byte[] decode(String text) throws IOException {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
