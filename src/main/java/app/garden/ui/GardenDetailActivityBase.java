/*
 * Base activity for detail screens: it installs the detail layout with an up-enabled toolbar and
 * holds back subclass work until the application reports it is ready. On each resume it calls
 * onAppReady at once if the application is ready. Otherwise it registers a local receiver for the
 * "AppReady" action, which unregisters itself and then calls onAppReady when the action arrives.
 * onStop unregisters that receiver, so a pending wait does not outlive the visible activity.
 */
package app.garden.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenatefree.R;

public abstract class GardenDetailActivityBase extends androidx.appcompat.app.AppCompatActivity {
	private final String tag = this.getClass().getSimpleName();

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Unregisters before calling onAppReady, so a repeated broadcast cannot call it twice
			// for one wait.
			androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(GardenDetailActivityBase.this).unregisterReceiver(refreshReceiver);
			onAppReady();
		}
	};

	protected abstract void onAppReady();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);

		// toolbar
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// getSupportActionBar returns the toolbar installed just above, so it is non-null here.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case android.R.id.home: {
				finish();
				return true;
			}

			default: {
				return super.onOptionsItemSelected(item);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(tag, "onResume");
		if (GardenateApplication.isAppReady()){
			onAppReady();
		}  else {
			IntentFilter filter = new IntentFilter();
			filter.addAction("AppReady");
			androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this)
					.registerReceiver(refreshReceiver, filter);
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		Log.d(tag, "onStop");
		androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
	}
}
