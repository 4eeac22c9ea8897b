/*
 * Runs database initialization on a background thread and delivers the outcome on the UI thread.
 * An exception from initialize is returned rather than thrown. onPostExecute then logs its
 * message, updates the database state with it (null on success) and calls the listener last.
 */
package app.garden2;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class DatabaseSetupTask extends AsyncTask<Void, Integer, Exception> {
    private final String tag = getClass().getSimpleName();
    private final Context context;
    private final GardenDatabase opener;
    private final SetupCallback listener;

    public interface SetupCallback {
        void onFinished(Exception e);
    }

    public DatabaseSetupTask(Context context, GardenDatabase di, SetupCallback listener) {
        this.context = context;
        this.opener = di;
        this.listener = listener;
    }

    @Override
    protected Exception doInBackground(Void... params) {
        try {
            synchronized(this) {
                opener.initialize();
                // wait needs this object's monitor, hence the synchronized block; unless notified,
                // it pauses up to one second after initialize before the task finishes.
                wait(1000);
            }
        } catch (Exception e) {
            Log.d(tag, "establishDatabase failed", e);
            return e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Exception e) {
        if (e != null) FirebaseCrashlytics.getInstance().log(e.getMessage());
        opener.setStateFromError(e);
        listener.onFinished(e);
    }
}
