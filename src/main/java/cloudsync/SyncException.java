package cloudsync;

import com.android.volley.VolleyError;

/**
 * A failed sync step; the cause is the underlying (usually Volley) error.
 */
public class SyncException extends Exception {
  public SyncException(String message, Throwable cause) {
    super(message, cause);
  }

  public static SyncException wrap(String message, Throwable cause) {
    return new SyncException(message, cause);
  }

  /**
   * True when cause is a Volley error whose HTTP status is one of statusCodes.
   */
  public static boolean isIgnored(Throwable cause, int[] statusCodes) {
    if (!(cause instanceof VolleyError) || ((VolleyError) cause).networkResponse == null) {
      return false;
    }
    int status = ((VolleyError) cause).networkResponse.statusCode;
    for (int code : statusCodes) {
      if (code == status) {
        return true;
      }
    }
    return false;
  }
}
