/*
 * Performs one sync pass when the system sync framework calls it. Unless the UI holds SyncLock, it
 * first sends queued local changes and then fetches server changes. When any server changes were
 * applied, it sends a local SyncChanged broadcast.
 */
package com.welnonex.gardenate.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;

import app.garden2.NotificationHelper;

import cloudsync.SyncLock;

class SyncAdapter extends AbstractThreadedSyncAdapter {
  private Context context;

  public SyncAdapter(Context context, boolean autoInitialize) {
    super(context, autoInitialize);
    this.context = context;
  }

  @Override
  public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
    Log.i("SyncAdapter", "start");
    // While the lock is held, the pass does nothing and records no error in syncResult.
    if (SyncLock.isLocked()) {
      Log.i("SyncAdapter", "No sync - locked by UI");
    } else {
      String message = null;
      try {
        try {
          SyncManager manager = new SyncManager(context);
          manager.sendChanges();
          if (manager.fetchChanges()) {
            Intent intent = new Intent("SyncChanged");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
          }
        } catch (AuthFailureError authError) {
          // An auth failure counts as a hard error in SyncResult. Every other exception, including
          // a database that is not ready, counts as an IO error, which the framework treats as
          // soft and retries.
          message = "Sync is not ready (AuthFailure)";
          syncResult.stats.numAuthExceptions++;
        } catch (Exception ex) {
          message = "Sync failed: " + ex.getMessage();
          syncResult.stats.numIoExceptions++;
        }
        // only failures are logged here
        if (message != null) {
          Log.i("SyncAdapter", message);
        }
      } finally {
        // Always removes the progress notification SyncManager may have shown, even after a
        // failure.
        NotificationHelper.cancelNotification(context);
      }
    }
    Log.i("SyncAdapter", "finished");
  }
}
