package startup;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenate.activity.StartupActivity;

/**
 * Covers the main activity with StartupActivity, the splash with a progress spinner, while the
 * database is being set up, and closes it on the "AppReady" broadcast. The main activity listens
 * for "AppReady" only while resumed, so a broadcast that came while it was not resumed (covered by
 * the splash, or not yet created) is sent again once it resumes.
 */
public class StartupHelper implements Application.ActivityLifecycleCallbacks {
    private final GardenateApplication app;
    private Activity mainActivity;
    private Activity splash;
    private boolean mainResumed;
    private boolean readyMissed;

    private final BroadcastReceiver readyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            readyMissed = mainActivity != null && !mainResumed;
            if (splash != null)
                splash.finish();
        }
    };

    public StartupHelper(GardenateApplication app) {
        this.app = app;
    }

    public void start() {
        app.registerActivityLifecycleCallbacks(this);
        LocalBroadcastManager.getInstance(app).registerReceiver(readyReceiver, new IntentFilter("AppReady"));
    }

    public void attach(Activity activity) {
        mainActivity = activity;
        mainResumed = false;
        // Ready before the main activity came (AppReady went to nobody): it gets it once resumed.
        readyMissed = GardenateApplication.isAppReady();
        if (!readyMissed)
            activity.startActivity(new Intent(activity, StartupActivity.class));
    }

    public void detach() {
        mainActivity = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof StartupActivity && !activity.isFinishing())
            splash = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == mainActivity) {
            mainResumed = true;
            if (readyMissed) {
                readyMissed = false;
                // Sent after onResume, which is still running here, has registered the receiver.
                new Handler(Looper.getMainLooper()).post(() ->
                        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("AppReady")));
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == splash)
            splash = null;
    }

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == mainActivity)
            mainResumed = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
}
