/*
 * Shows the plants that match a search query as a two-line list and opens a plant's details when a
 * row is tapped. A search intent, arriving in onCreate or onNewIntent, stores the query and
 * restarts loader 0. onCreateLoader builds the cursor from that query and the HidePlants
 * preference, and onLoadFinished swaps the cursor into the adapter. onResume calls initLoader,
 * which reuses an existing loader, so returning to the screen keeps the last results.
 */
package com.welnonex.gardenate.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenatefree.R;

import app.garden2.PlantQueries;

public final class SearchActivity extends AppCompatActivity
    implements LoaderManager.LoaderCallbacks<Cursor>
{
  private SimpleCursorAdapter resultsAdapter;
  /**
   * Starts empty, so a loader created when the activity was opened without ACTION_SEARCH queries
   * with an empty string.
   */
  private String query = "";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.screen_search);

    handleSearchIntent(getIntent());

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(R.string.gardenate_search);

    // One row per plant: its name and its alias
    resultsAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
        new String[]{"common_name", "alias"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
    getResultList().setAdapter(resultsAdapter);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // Stores the new intent so later getIntent calls return it rather than the intent that first
    // started the activity.
    setIntent(intent);
    handleSearchIntent(intent);
  }

  @Override
  protected void onResume() {
    super.onResume();

    LoaderManager.getInstance(this).initLoader(0, null, this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    // The preference is read each time a loader is created, so a changed setting takes effect on
    // the next restartLoader.
    final boolean hidePlants = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("HidePlants", false);

    return PlantQueries.searchPlants(this, GardenateApplication.getDatabase(), hidePlants, query);
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    resultsAdapter.swapCursor(data);
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // Dropping the cursor on reset releases the adapter's hold on it before the loader closes it.
    resultsAdapter.swapCursor(null);
  }

  private void handleSearchIntent(Intent intent) {
    // Intents with any other action are ignored, leaving the current query and results unchanged.
    if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
      final String query = intent.getStringExtra(SearchManager.QUERY);
      runSearch(query);
    }
  }

  private void runSearch(final String query) {
    // The click listener is set only once a search runs; the id it gets is the row's _id from the
    // cursor, passed on as the _id extra.
    getResultList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        openPlantDetails(id);
      }
    });

    this.query = query;
    LoaderManager.getInstance(this).restartLoader(0, null, this);
  }

  private void openPlantDetails(long plantId) {
    final Intent intent = new Intent().setClass(this, PlantDetailsActivity.class);
    intent.putExtra("_id", plantId);
    startActivity(intent);
  }


  private ListView getResultList() {
    return (ListView) findViewById(android.R.id.list);
  }
}
