/*
 * Holds one process-wide Volley RequestQueue behind a static instance. initialize must be called
 * before getInstance, which otherwise throws IllegalStateException.
 */
package app.garden2;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleySingleton {
    private static VolleySingleton instance;
    private RequestQueue requestQueue;
    private VolleySingleton(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    static public VolleySingleton getInstance() {
        if ( instance == null)
            throw new IllegalStateException("Did not call VolleySingleton.initialize()?");
        return instance;
    }

    static public void initialize(Context context) {
        // Only the first call creates the queue; later calls with another Context are ignored.
        if ( instance == null) {
            instance = new VolleySingleton(context);
        }
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
