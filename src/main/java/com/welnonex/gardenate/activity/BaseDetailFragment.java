package com.welnonex.gardenate.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenatefree.R;

import app.garden2.ContractFragment;

/**
 * Base fragment for detail views that start their UI once the application is ready.
 */

public abstract class BaseDetailFragment extends ContractFragment<BaseDetailFragment
        .DetailCallbacks>
{
    private final String logTag = getClass().getSimpleName();

    /**
     * Start the UI after the application becomes ready.
     */
    protected abstract void startUi();

    /**
     * Use the ID of the item to show it to the user.
     */
    public abstract void showItem(long id);

    /**
     * Get the ID of the item currently presented to the user.
     */
    public abstract long getItemId();

    /**
     * Unregisters itself before calling startUi, so one registration starts the UI at most once.
     */
    private BroadcastReceiver appReadyReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            Log.d(logTag, "DetailFragment onReceive for APP_READY");
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
            lbm.unregisterReceiver(appReadyReceiver);
            startUi();
        }
    };

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Log.d(logTag, "onActivityCreated");

        // If the application isn't ready, we wait for it to be ready.
        // When the application is ready it issues a broadcast message.
        // When we get the APP_READY message, we are safe to take action
        GardenateApplication app = getGardenateApplication();
        if (app.isAppReady())
        {
            Log.d(logTag, "onActivityCreated calling startUI");
            startUi();
        }
        else
        {
            Log.d(logTag, "onActivityCreated listening for broadcast");
            IntentFilter filter = new IntentFilter();
            // This action must match the one the application broadcasts when it becomes ready.
            filter.addAction("AppReady");
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
            lbm.registerReceiver(appReadyReceiver, filter);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        GardenateApplication app = getGardenateApplication();
        // The null check is needed because not every fragment's menu contains the camera item.
        if (app.isUnrestricted())
        {
            MenuItem camMenu = menu.findItem(R.id.menu_camera);
            if (camMenu != null)
            {
                camMenu.setVisible(false);
            }
        }
        app.getPrinter().isSupported();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d(logTag, "onDestroy");
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
        // Also runs when the receiver was never registered or has already been removed, in which
        // case LocalBroadcastManager does nothing. A ready broadcast arriving after this point
        // will not start the UI.
        lbm.unregisterReceiver(appReadyReceiver);
    }

    /**
     * Open the database.
     */
    protected SQLiteDatabase openDatabase()
    {
        return GardenateApplication.getDatabase();
    }

    public boolean isPurchased()
    {
        return GardenateApplication.isSyncing();
    }

    /**
     * A callback interface that all activities containing this fragment must
     * implement.
     */
    public static interface DetailCallbacks
    {
        /**
         * Activity has finished
         */
        void onFinished();

        /**
         * Show a message to the user.
         * @param message the message text
         */
        void showMessage(CharSequence message);

        /**
         * The shown item was changed; data is the editor's result data, or null.
         */
        void onItemEdited(Intent data);

        /**
         * A new item was added from the shown one; data is the editor's result data.
         */
        void onItemAdded(Intent data);
    }

    protected GardenateApplication getGardenateApplication()
    {
        return (GardenateApplication) getActivity().getApplication();
    }

    protected void loadHtml(android.webkit.WebView web_view, String htmlContent)
    {
        final android.webkit.WebSettings settings = web_view.getSettings();
        // Follows the system font scale. For example, fontScale 1.3 gives a text zoom of 130.
        int fontSize = (int)(100 * getResources().getConfiguration().fontScale);
        settings.setTextZoom(fontSize);
        settings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // display the content in an HTML WebView
        web_view.loadDataWithBaseURL("file:///android_asset/", htmlContent, "text/html", "utf-8",
                null);
    }
}
