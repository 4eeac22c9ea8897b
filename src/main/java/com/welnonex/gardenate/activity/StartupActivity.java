/*
 * Shows a startup screen with a visible progress bar until the application reports it is ready; if
 * it is already ready when the activity is created, the activity finishes at once without a
 * layout.
 */
package com.welnonex.gardenate.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenatefree.R;

public class StartupActivity extends AppCompatActivity {
	private final String TAG = getClass().getSimpleName();
	private final String version = "2.4";
	private final String whatsNewPrefix = "whats_new_";

	private static StartupActivity instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");

		if (GardenateApplication.isAppReady())
			finish();
		else {
			// The static instance is set only on this not-ready path and cleared in onDestroy, so
			// it never outlives the screen.
			instance = this;
			setContentView(R.layout.screen_startup);

			ProgressBar p = (ProgressBar) findViewById(R.id.startup_progress);
			p.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}
}
