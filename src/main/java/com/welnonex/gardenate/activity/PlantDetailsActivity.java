/*
 * Hosts a PlantDetailsFragment in R.id.details and answers its callbacks by setting this
 * activity's result: 102 when the item is finished with, 100 when it is edited or added. start
 * passes the id under BaseColumns._ID and a true "No Edit" flag, and these extras become the
 * fragment's arguments.
 */
package com.welnonex.gardenate.activity;

import android.app.Activity;
import android.content.Intent;
import android.provider.BaseColumns;

import androidx.fragment.app.Fragment;

import com.welnonex.gardenatefree.R;

import app.garden.ui.GardenDetailActivityBase;

public final class PlantDetailsActivity
        extends GardenDetailActivityBase implements BaseDetailFragment.DetailCallbacks {
    public static void start(Activity parent, long id) {
        Intent intent = new Intent(parent, PlantDetailsActivity.class);
        intent.putExtra(BaseColumns._ID, id);
        intent.putExtra("No Edit", true);
        parent.startActivity(intent);
    }

    @Override
    protected void onAppReady() {
        // A fragment restored after recreation is kept; one is added only when none exists, so no
        // second copy is stacked.
        PlantDetailsFragment details = (PlantDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.details);
        if (details == null) {
            Fragment fragment = new PlantDetailsFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                .add(R.id.details, fragment)
                .commit();
        }
    }

    @Override
    public void onFinished() {
        setResult(102);
        finish();
    }

    @Override
    public void onItemEdited(Intent intent) {
        // The data is not passed on. Only result code 100 is recorded.
        setResult(100);
    }

    @Override
    public void onItemAdded(Intent intent) {
        setResult(100);
    }

    @Override
    public void showMessage(CharSequence message) {
        // The message is shown as the action bar title.
        getSupportActionBar().setTitle(message);
    }
}
