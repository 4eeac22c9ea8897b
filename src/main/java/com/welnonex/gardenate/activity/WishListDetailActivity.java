/*
 * Hosts WishListDetailFragment in the details container once the application is ready and turns
 * the fragment's callbacks into activity results: 100 after an edit or addition, 102 on finish.
 * The edit and add intents are not forwarded, only the result code.
 */
package com.welnonex.gardenate.activity;

import android.content.Intent;
import android.util.Log;

import com.welnonex.gardenatefree.R;

import app.garden.ui.GardenDetailActivityBase;

public class WishListDetailActivity extends GardenDetailActivityBase implements
		BaseDetailFragment.DetailCallbacks
{
	private final String logTag = getClass().getSimpleName();


	//======[ BaseDetailFragment.DetailCallbacks ]========================================
	@Override
	public void onFinished() {
		// Result 102 tells the caller the item is finished with, as after a delete or a
		// plant-in-garden.
		setResult(102);
		finish();
	}

	@Override
	public void showMessage(CharSequence text) {
		getSupportActionBar().setTitle(text);
	}

	@Override
	public void onItemEdited(Intent intent) {
		// Only records result 100 for the caller; the data is not passed on.
		setResult(100);
	}

	@Override
	public void onItemAdded(Intent intent) {
		setResult(100);
	}

	@Override
	protected void onAppReady() {
		Log.d(logTag, "startUI");
		// A fragment already in the container, for example after a configuration change, is kept,
		// so the item is not added twice.
		WishListDetailFragment fragment = (WishListDetailFragment) getSupportFragmentManager().findFragmentById(R.id.details);
		if (fragment != null)
			return;

		fragment = new WishListDetailFragment();
		fragment.setArguments(getIntent().getExtras());
		getSupportFragmentManager().beginTransaction().add(R.id.details, fragment).commit();
	}
}
