package com.welnonex.gardenate.activity;

import android.content.Intent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.welnonex.gardenatefree.R;

import app.garden.ui.GardenDetailActivityBase;

/**
 * Activity for the garden detail view
 * This shows full details for a garden item
 */
public final class GardenDetailActivity extends GardenDetailActivityBase implements BaseDetailFragment.DetailCallbacks {
  private final String simpleClassName = GardenDetailActivity.class.getSimpleName();

  /**
   * Adds the details fragment if it is not already present.
   */
  @Override protected void onAppReady () {
    FragmentManager fragMgr = getSupportFragmentManager();

    // If not restoring the activity, create the details fragment
    GardenDetailsFragment details = (GardenDetailsFragment) fragMgr.findFragmentById(R.id.details);
    if (details == null) {
      details = new GardenDetailsFragment();
      // The fragment reads the same extras the activity was launched with.
      details.setArguments(getIntent().getExtras());

      // Add the fragment to the details container
      FragmentTransaction fragXtn = fragMgr.beginTransaction();
      fragXtn.add(R.id.details, details).commit();
    }
  }

  @Override public void onFinished () {
    // Result 102 marks the item as deleted for the caller.
    setResult(102);
    finish();
  }

  @Override public void onItemEdited (Intent data) {
    // Records result 100 with the data but keeps the activity open.
    setResult(100, data);
  }

  @Override public void onItemAdded (Intent data) {
    setResult(100, data);
  }

  @Override public void showMessage (CharSequence what) {
    getSupportActionBar().setTitle(what);
  }
}
