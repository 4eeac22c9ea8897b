/*
 * Bound service that creates a cloudsync Authenticator in onCreate and returns that
 * authenticator's binder to the account framework on each bind.
 */
package com.welnonex.gardenate.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cloudsync.Authenticator;

public class AuthenticatorService extends Service {
  private Authenticator authenticator;

  @Override
  public IBinder onBind(Intent intent) {
    return authenticator.getIBinder();
  }

  @Override
  public void onCreate() {
    authenticator = new Authenticator(this);
  }
}
