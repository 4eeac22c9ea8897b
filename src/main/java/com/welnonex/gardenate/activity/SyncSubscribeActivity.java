/*
 * Collects an email, a name and an optional postcode, and registers this device for garden sharing
 * through SyncManager. A successful registration enables sync in SyncAccount, shows a
 * check-your-mailbox dialog and then finishes with RESULT_OK. Every failure shows an error dialog
 * and keeps the activity open. Requests are tagged "SyncSubscribe" so that onStop can cancel any
 * registration still in flight.
 */
package com.welnonex.gardenate.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenate.sync.SyncManager;
import com.welnonex.gardenate.sync.SyncAccount;
import com.welnonex.gardenatefree.R;

import org.json.JSONException;

public class SyncSubscribeActivity extends AppCompatActivity implements View.OnClickListener {
	private EditText emailField;
	private EditText nameField;
	private EditText postcodeField;



	/**
	 * Finishing with RESULT_OK is reached only after registration succeeded and the user confirmed
	 * the mailbox hint, so the caller can treat OK as sync being enabled.
	 */
	private void onMailboxDialogOk(DialogInterface dialog, int which) {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * On screens wider than 550 px the window takes 90% of the width, for example 1080 px gives
	 * 972 px; height fills the screen when enabled and wraps the content otherwise. Narrower
	 * screens get a full-screen window.
	 */
	private void setDialogLayout(boolean enabled) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int width = displayMetrics.widthPixels;

		if (width > 550)
			getWindow().setLayout((int) (width * .9), enabled ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT);
		else
			getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
	}

	private void showErrorDialog(String errorMessage) {
		new AlertDialog.Builder(this).setIconAttribute(android.R.attr.alertDialogIcon)
				.setTitle("Cannot start sync")
				.setMessage(errorMessage)
				.setPositiveButton("OK", null)
				.show();
	}

	private void showCheckMailboxDialog() {
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.pref_header_share_garden)
				.setMessage(getString(R.string.check_mailbox_for_sync))
				.setPositiveButton("OK", (dialog, which) -> SyncSubscribeActivity.this.onMailboxDialogOk(dialog, which))
				.show();
	}


	/**
	 * Request code 105 is what the fragment's onActivityResult receives for this activity.
	 */
	public static void launchForResult(Fragment fragment) {
		fragment.startActivityForResult(new Intent().setClass(fragment.getActivity(), SyncSubscribeActivity.class), 105);
	}


	public void onClick(View view) {
		// Stays 0 unless an offline network or a thrown registration error sets a string resource;
		// every path that leaves it 0 returns before reaching the dialog below.
		int messageCode = 0;
		switch (view.getId()) {
			case R.id.btn_subscribe:
				final String email = emailField.getText().toString();
				final String name = nameField.getText().toString();
				String postcode = postcodeField.getText().toString();

				if (email == null || email.length() == 0) {
					showErrorDialog("Please enter an email address");
					return;
				} else if (name == null || name.length() == 0) {
					showErrorDialog("Please enter your name");
					return;
				}
				// The postcode is optional, so a missing value is sent as an empty string rather
				// than rejected like email and name.
				if (postcode == null) postcode = "";

				// With no network the request is never attempted and the message falls through to
				// the shared error dialog at the end.
				if (!SyncManager.isNetworkAvailable(getApplicationContext())) {
					messageCode = R.string.network_unavailable;
				} else {
					final ProgressDialog progressDialog = ProgressDialog.show(this, "Registering To Share Garden", "Please wait...", true);
					GardenateApplication gardenateApp = (GardenateApplication) getApplication();

					try {
						SyncManager syncManager = new SyncManager(gardenateApp);
						// The tag "SyncSubscribe" links this request to the cancellation in
						// onStop; the callbacks run later and each one dismisses the progress
						// dialog itself.
						syncManager.register("SyncSubscribe", name, email, gardenateApp.getZoneId(), postcode, new SyncManager.SyncCallback() {
							@Override
							public void onSuccess(String deviceId) {
								Log.d("SyncSubscribe", "Sharing succeeded: device_id: " + deviceId);

								try {
									// Sync is enabled only once the server has returned a device
									// id; if storing it throws, the user sees the registration
									// failure instead of the mailbox dialog.
									SyncAccount.enableSync(getApplicationContext(), GardenateApplication.getDatabase(), deviceId, email);
									progressDialog.dismiss();
									showCheckMailboxDialog();
									return;
								} catch (Exception e) {
									progressDialog.dismiss();
									showErrorDialog(getString(R.string.failed_to_register_sync));
									return;
								}
							}

							@Override
							public void onParseError(JSONException e) {
								Log.d("SyncSubscribe", "Sharing onJsonError", e);
								progressDialog.dismiss();
								showErrorDialog(getString(R.string.failed_to_register_sync));
							}

							@Override
							public void onError(String error) {
								progressDialog.dismiss();
								showErrorDialog(getString(R.string.failed_to_start_sharing) + '\n' + error);
							}
						});
						// Returning here leaves the result to the callbacks, so the fall-through
						// error dialog is skipped while the request is pending.
						return;
					} catch (Exception e) {
						Log.d("SyncSubscribe", "Sharing failed", e);
						progressDialog.dismiss();
						// A registration that throws before any callback clears the sync-active
						// preference, so a half-started sync does not look active.
						PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(getString(R.string.pref_syncactive), false).apply();
						messageCode = R.string.failed_to_register_sync;
					}
				}

				showErrorDialog(getString(messageCode));
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme must be set before the content view is created, or it never applies.
		if (GardenateApplication.isSyncing()) setTheme(R.style.Theme_Dialog);
		setContentView(R.layout.sync_subscribe);

		// The dialog layout is applied only with the dialog theme set above; otherwise the
		// activity keeps its normal full-screen window.
		if (GardenateApplication.isSyncing()) {
			setDialogLayout(false);
		}

		findViewById(R.id.btn_subscribe).setOnClickListener(this);
		emailField = (EditText) findViewById(R.id.email);
		nameField = (EditText) findViewById(R.id.name);
		postcodeField = (EditText) findViewById(R.id.postcode);

		// Sync active but not ready means an earlier registration is waiting for email
		// confirmation, so the stored email and name are filled in and the waiting message shows
		// that email.
		if (SyncAccount.isSyncActive(this) && !SyncAccount.isSyncReady(this)) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

			String latestEmail = sp.getString("SYNC_EMAIL", "");
			emailField.setText(latestEmail);
			nameField.setText(sp.getString("SYNC_NAME", ""));

			TextView messageView = (TextView) findViewById(R.id.sync_register_message);
			messageView.setText(String.format(getString(R.string.sync_register_message_waiting), latestEmail));
		}
	}

  public void onStop() {
    super.onStop();
    // Cancels requests tagged "SyncSubscribe", the tag used by register.
    SyncManager.cancelRequests("SyncSubscribe");
	}

}
