package encoding;

/**
 * Byte helpers for the sync key.
 */
public final class ByteUtils {
  private static final char[] DIGITS = "0123456789abcdef".toCharArray();

  private ByteUtils() {
  }

  /** Lowercase hex, two characters per byte. */
  public static char[] toHex(byte[] data) {
    char[] out = new char[data.length * 2];
    for (int i = 0; i < data.length; i++) {
      out[2 * i] = DIGITS[(data[i] >> 4) & 0x0f];
      out[2 * i + 1] = DIGITS[data[i] & 0x0f];
    }
    return out;
  }
}
