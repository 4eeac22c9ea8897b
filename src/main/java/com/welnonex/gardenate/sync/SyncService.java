/*
 * Hosts the sync adapter for the system sync framework. A single SyncAdapter is kept in a static
 * field, created once under a lock on the first onCreate and reused by later service instances.
 * onBind hands that adapter's binder to the framework.
 */
package com.welnonex.gardenate.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class SyncService extends Service {
  private static final String TAG = "SyncService";
  private static final Object lock = new Object();
  private static SyncAdapter syncAdapter;

  public SyncService() {
  }

  @Override
  public IBinder onBind(Intent intent) {
    return syncAdapter.getSyncAdapterBinder();
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Log.i(TAG, "Service created");
    synchronized (lock) {
      if (syncAdapter == null) {
        syncAdapter = new SyncAdapter(getApplicationContext(), true);
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.i(TAG, "Service destroyed");

  }
}
