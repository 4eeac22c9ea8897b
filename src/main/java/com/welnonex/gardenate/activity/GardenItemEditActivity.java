/*
 * Edits one garden planting: a blank new one, a new one for a given plant, a planting again from a
 * stored item, or an item passed in directly. The launch helpers put at most one extra into the
 * intent. onCreate binds the views, initFromBundle fills the form from the chosen Planting, and
 * two loaders then fill the plant-name spinner and the bed suggestions. Harvest days flow from
 * computeHarvestDays into defaultHarvestDays, then through applyHarvestDays into the text field,
 * where seedling mode shortens them. Saving copies the form back into the Planting, writes it and
 * returns result 100 with the item id; deleting returns 102.
 */
package com.welnonex.gardenate.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.garden.QueryListLoader;
import app.garden2.DateUtils;
import app.garden2.PlantFactory;
import app.garden2.PlantQueries;
import app.garden2.Planting;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenatefree.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import dialogs.DatePickerFragment;

import app.util.EmptyViewHelper;

/**
 * Activity for adding/editing/planting AGAIN from a specified plant
 */
public class GardenItemEditActivity extends BaseDialogActivity
    implements View.OnClickListener, AdapterView.OnItemSelectedListener,
    DatePickerFragment.OnDateSetListener {

  /**
   * The planting on screen: replaced in initFromBundle, changed by spinner picks and saveItem, and
   * its plantId decides which query the name loader runs.
   */
  private Planting gardenItem;
  private DateFormat dateFormat;

  // Selection
  private Spinner plantNameSpinner;
  private AutoCompleteTextView bedInput;
  /**
   * Holds gardenItem.plantName, the user's own variety text; the common name is shown by the
   * spinner or the fixed label instead.
   */
  private EditText varietyInput;

  // Plant Date
  private CheckBox reminderCheckBox;
  private Button plantedButton;
  private Button harvestedButton;
  private Button harvestedEndButton;
  /**
   * User-editable; a blank or non-numeric value makes saveItem fall back to the computed harvest
   * days.
   */
  private EditText harvestDaysInput;

  // Planting mode & notes
  private RadioButton seedtraysRadio;
  private RadioButton seedlingRadio;
  private RadioButton gardenRadio;
  private EditText notesInput;

  /**
   * plantedDate is always taken from the planting; a null harvestedDate or harvestedEndDate means
   * not recorded and is saved as 0.
   */
  private Calendar plantedDate;
  private Calendar harvestedDate;
  private Calendar harvestedEndDate;
  /**
   * Base harvest days before the seedling offset; kept apart so switching modes can restore it.
   */
  private int defaultHarvestDays;

  /**
   * Backs the name spinner with the cursor from loader 0; it starts with no cursor.
   */
  private SimpleCursorAdapter plantNameAdapter;
  // The spinner fires once when first populated; that selection is skipped.
  private boolean ignoreInitialSelection = true;
  /**
   * Index of "_id" in the loaded cursor, set in onLoadFinished before selectPlantById reads it.
   */
  private int plantIdColumn;
  /**
   * Zone from the application, passed to PlantFactory and every plant query.
   */
  private int zoneId;

  /**
   * The "pid" extra starts a new planting filled from that plant, titled as an add.
   */
  public static void launchForPlantId(Fragment fragment, long plantId, int request) {
    Intent intent = new Intent().setClass(fragment.getActivity(), GardenItemEditActivity.class);
    intent.putExtra("pid", plantId);
    fragment.startActivityForResult(intent, request);
  }

  /**
   * The "item_id" extra loads that stored planting and titles the screen for planting again.
   */
  public static void launchForItemId(Fragment fragment, long itemId, int request) {
    Intent intent = new Intent().setClass(fragment.getActivity(), GardenItemEditActivity.class);
    intent.putExtra("item_id", itemId);
    fragment.startActivityForResult(intent, request);
  }

  /**
   * With no extras the planting is blank, and the name loader then picks the first plant in its
   * list.
   */
  public static void launchNew(Fragment fragment, int request) {
    Intent intent = new Intent().setClass(fragment.getActivity(), GardenItemEditActivity.class);
    fragment.startActivityForResult(intent, request);
  }

  /**
   * The Planting travels as a Parcelable; this is the only path whose notes are copied into the
   * notes field.
   */
  public static void launchForItem(Fragment fragment, Planting item, int request) {
    Intent intent = new Intent().setClass(fragment.getActivity(), GardenItemEditActivity.class);
    intent.putExtra("item", item);
    fragment.startActivityForResult(intent, request);
  }

  /**
   * A typed value wins: "45" gives 45, while "" or "4x" falls through to the computed value.
   */
  private int getHarvestDays() {
    if (harvestDaysInput.getText().length() > 0) {
      try {
        return Integer.parseInt(harvestDaysInput.getText().toString());
      } catch (NumberFormatException ignore) {
        // Use the calculation below.
      }
    }
    return computeHarvestDays();
  }

  /**
   * Builds the plant model for the current zone and plant and asks for its harvest days in the
   * planting month (Calendar.MONTH, 0-based), so plantedDate and gardenItem must already be set.
   */
  private int computeHarvestDays() {
    return PlantFactory.create(
        ((GardenateApplication) getApplication()).getCipher(), getDatabase(), zoneId,
        gardenItem.plantId).getHarvestDays(plantedDate.get(Calendar.MONTH));
  }

  /**
   * Deletes at once and finishes with 102 without running saveItem.
   */
  private void deleteItem(DialogInterface dialog, int which) {
    gardenItem.delete(getDatabase());
    setResult(102);
    finish();
  }

  /**
   * Each mode click reapplies harvest days so the seedling offset is added or removed.
   */
  private void onSeedtraysClicked(View rb) {
    applyHarvestDays();
  }

  private void onSeedlingClicked(View rb) {
    applyHarvestDays();
  }

  private void onGardenClicked(View rb) {
    applyHarvestDays();
  }

  /**
   * Reads the launch extras; the keys are checked in the order item, item_id, pid, so the first
   * present wins. zoneId is set first because the loaders and computeHarvestDays read it.
   */
  private void initFromBundle(Bundle extras) {
    zoneId = ((GardenateApplication) getApplication()).getZoneId();
    if (extras != null
        && extras.containsKey("item")) {
      gardenItem = extras.getParcelable("item");
      notesInput.setText(gardenItem.notes);
      setTitle(R.string.dlg_edit_my_garden);
    } else if (extras != null
        && extras.containsKey("item_id")) {
      gardenItem = new Planting();
      gardenItem.load(getDatabase(), extras.getLong("item_id"));
      setTitle(R.string.dlg_plant_again);
    } else if (extras != null
        && extras.containsKey("pid")) {
      gardenItem = new Planting();
      gardenItem.loadPlant(getDatabase(),
          extras.getLong("pid"));
      setTitle(R.string.dlg_add_to_my_garden);
    } else {
      gardenItem = new Planting();
      setTitle(R.string.dlg_add_to_my_garden);
    }
    // Id 0 means the planting is not stored yet, so the plant can still be chosen and the reminder
    // default comes from preferences.
    boolean launchedForNew = gardenItem.getId() == 0;
    varietyInput.setText(gardenItem.plantName != null ? gardenItem.plantName : "");
    bedInput.setText(gardenItem.bed != null ? gardenItem.bed : "");
    // Plant modes: 1 garden, 2 seedling, 3 seed trays
    switch (gardenItem.plantMode) {
      case 3:
        seedtraysRadio.setChecked(true);
        break;
      case 1:
        gardenRadio.setChecked(true);
        break;
      case 2:
        seedlingRadio.setChecked(true);
        break;
    }

    plantedDate = gardenItem.getPlantedCalendar();
    if (gardenItem.isHarvested()) {
      harvestedDate = gardenItem.getHarvestedCalendar();
    } else {
      harvestedDate = null;
    }

    if (gardenItem.isHarvestEnded()) {
      harvestedEndDate = gardenItem.getHarvestEndCalendar();
    } else {
      harvestedEndDate = null;
    }

    if (launchedForNew) {
      reminderCheckBox
          .setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("calendar", true));
    } else {
      // A stored item keeps its plant: the spinner is hidden, a label shows the common name and
      // delete is offered.
      plantNameSpinner.setVisibility(View.GONE);
      TextView fixedNameLabel = (TextView) findViewById(R.id.plant_name);
      fixedNameLabel.setVisibility(View.VISIBLE);
      fixedNameLabel.setText(gardenItem.commonName);
      showDeleteOption();
    }
  }

  private void saveItem() {
    // Taken before save so it reflects whether the item was unsaved on entry.
    boolean isNew = gardenItem.getId() == 0;
    gardenItem.plantName = varietyInput.getText().toString();
    gardenItem.bed = bedInput.getText().toString();
    gardenItem.planted = plantedDate.getTimeInMillis();
    gardenItem.harvested = (harvestedDate == null) ? 0 : harvestedDate.getTimeInMillis();
    gardenItem.harvestEnd = (harvestedEndDate == null) ? 0 : harvestedEndDate.getTimeInMillis();
    // Uses the typed field or, failing that, the computed days for the current plant and month.
    gardenItem.harvestDays = getHarvestDays();
    gardenItem.notes = notesInput.getText().toString();
    if (seedtraysRadio.isChecked()) {
      gardenItem.plantMode = 3;
    } else if (gardenRadio.isChecked()) {
      gardenItem.plantMode = 1;
    } else {
      gardenItem.plantMode = 2;
    }
    gardenItem.save(getDatabase());
    // With the box ticked a reminder is scheduled at the harvest due time, titled "Harvest " plus
    // the display name.
    boolean useCalendar = reminderCheckBox.isChecked();
    if (useCalendar) {
      EmptyViewHelper.scheduleReminder(this, "Harvest " + gardenItem.getDisplayName(), gardenItem.getHarvestDueCalendar().getTimeInMillis());
    }
    // Only new items get the toast, have the checkbox choice stored as the next default, and
    // trigger the GardenRefresh local broadcast.
    if (isNew) {
      Toast.makeText(this, R.string.msg_planted_in_garden, Toast.LENGTH_SHORT).show();
      PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("calendar", useCalendar).apply();
      LocalBroadcastManager.getInstance(GardenItemEditActivity.this).sendBroadcast(new Intent("GardenRefresh"));
    }
  }

  /**
   * Walks the cursor from its current row, which onLoadFinished sets to the first, counting rows
   * to match adapter positions; a plant in the third row gives setSelection(2), and no match
   * selects 0.
   */
  private void selectPlantById(Cursor c, long plantId) {
    int idx = 0;
    while (!c.isAfterLast()) {
      if (c.getLong(plantIdColumn) == plantId) {
        plantNameSpinner.setSelection(idx);
        return;
      }
      c.moveToNext();
      idx++;
    }
    plantNameSpinner.setSelection(0);
  }

  /**
   * The id comes back in onDateSet to choose which date to set.
   */
  private void showDatePicker(int id, Calendar initialDate) {
    DialogFragment newFragment = DatePickerFragment.newInstance(id, initialDate);
    newFragment.show(getSupportFragmentManager(), "date picker");
  }

  private void openPlantDetails() {
    PlantDetailsActivity.start(this, gardenItem.plantId);
  }

  /**
   * The end button stays disabled and half transparent until a harvest date exists, because an end
   * needs a start.
   */
  private void refreshHarvestDates() {
    if (harvestedDate == null) {
      harvestedButton.setText(R.string.not_harvested_yet);
      harvestedEndButton.setEnabled(false);
      harvestedEndButton.setAlpha(0.5f);
    } else {
      harvestedButton.setText(dateFormat.format(harvestedDate.getTime()));
      harvestedEndButton.setEnabled(true);
      harvestedEndButton.setAlpha(1.0f);
    }
    if (harvestedEndDate == null) {
      harvestedEndButton.setText(getString(R.string.harvest_finish_date));
    } else {
      harvestedEndButton.setText(dateFormat.format(harvestedEndDate.getTime()));
    }
  }

  /**
   * Example: default 60 with 21 seedling days gives 39; default 20 with 18 seedling days gives 2,
   * below 5, so 20 is kept. defaultHarvestDays itself never changes here.
   */
  private void applyHarvestDays() {
    int numDays = defaultHarvestDays;
    if (seedlingRadio.isChecked()) {
      numDays -= gardenItem.seedlingDays;
      if (numDays < 5) {
        numDays = defaultHarvestDays;
      }
    }
    harvestDaysInput.setText(String.valueOf(numDays));
  }

  private void showPlantedDate() {
    plantedButton.setText(dateFormat.format(plantedDate.getTime()));
  }

  /**
   * Clears both dates, since the end date is only usable once a harvest date exists.
   */
  private void confirmResetHarvested() {
    new AlertDialog.Builder(GardenItemEditActivity.this)
        .setIcon(android.R.drawable.ic_dialog_info)
        .setTitle(R.string.reset_harvested_title)
        .setMessage(R.string.reset_harvested)
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            harvestedDate = null;
            harvestedEndDate = null;
            refreshHarvestDates();
          }
        })
        .setNegativeButton(R.string.no, null)
        .show();
  }

  /**
   * Clears only the end date and keeps the harvest date.
   */
  private void confirmResetHarvestedEnd() {
    new AlertDialog.Builder(GardenItemEditActivity.this)
        .setIcon(android.R.drawable.ic_dialog_info)
        .setTitle(R.string.reset_harvested_title)
        .setMessage(R.string.reset_harvested)
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            harvestedEndDate = null;
            refreshHarvestDates();
          }
        })
        .setNegativeButton(R.string.no, null)
        .show();
  }

  // Picker ids: 1 planted, 2 harvested, 3 harvest end.
  @Override
  public void onDateSet(int id, int year, int month, int day) {
    // A missing harvest Calendar is created from now, so set() changes only year, month and day
    // and keeps the current time of day.
    switch (id) {
      case 3:
        if (harvestedEndDate == null) {
          harvestedEndDate = Calendar.getInstance();
        }
        harvestedEndDate.set(year, month, day);
        refreshHarvestDates();
        break;
      case 2:
        if (harvestedDate == null) {
          harvestedDate = Calendar.getInstance();
        }
        harvestedDate.set(year, month, day);
        refreshHarvestDates();
        break;
      case 1:
        plantedDate.set(year, month, day);
        showPlantedDate();
        // The planted month feeds computeHarvestDays, so a new date can change the default.
        recalculateHarvestDays();
        break;
    }
  }

  /**
   * Overwrites any value the user typed in the harvest days field.
   */
  void recalculateHarvestDays() {
    defaultHarvestDays = computeHarvestDays();
    applyHarvestDays();
  }

  @Override
  protected void onDeleteRequested() {
    new AlertDialog.Builder(GardenItemEditActivity.this)
        .setIconAttribute(android.R.attr.alertDialogIcon)
        .setTitle(R.string.delete)
        .setMessage(R.string.delete_from_garden)
        .setPositiveButton(R.string.yes, (dlg, which) -> deleteItem(dlg, which))
        .setNegativeButton(R.string.no, null)
        .show();
  }

  @Override
  protected void onSaveRequested() {
    saveItem();
    // Runs after saveItem so the returned id belongs to the stored item.
    setResult(100, new Intent().putExtra("item_id", gardenItem.getId()));
    finish();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btn_details:
        openPlantDetails();
        break;
      case R.id.btn_planted:
        // The planted picker opens on the current planted date; the harvest pickers open on today.
        showDatePicker(1, plantedDate);
        break;
      case R.id.btn_harvested:
        if (harvestedDate == null) {
          showDatePicker(2, Calendar.getInstance());
        } else {
          // A set harvest date is not re-picked; tapping again offers to clear it.
          confirmResetHarvested();
        }
        break;
      case R.id.btn_harvested_end:
        if (harvestedEndDate == null) {
          showDatePicker(3, Calendar.getInstance());
        } else {
          confirmResetHarvestedEnd();
        }
        break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initLayout(R.layout.garden_item_edit);
    dateFormat = DateUtils.mediumDateFormat(this);
    findViewById(R.id.btn_details).setOnClickListener(this);
    reminderCheckBox = (CheckBox) findViewById(R.id.cb_reminder);
    seedtraysRadio = (RadioButton) findViewById(R.id.seedtrays);
    seedlingRadio = (RadioButton) findViewById(R.id.seedling);
    gardenRadio = (RadioButton) findViewById(R.id.garden);
    // Each mode radio gets its own listener; all three end in applyHarvestDays.
    seedtraysRadio.setOnClickListener(view -> GardenItemEditActivity.this.onSeedtraysClicked(view));
    seedlingRadio.setOnClickListener(view -> onSeedlingClicked(view));
    gardenRadio.setOnClickListener(view -> onGardenClicked(view));
    plantedButton = (Button) findViewById(R.id.btn_planted);
    plantedButton.setOnClickListener(this);
    harvestedButton = (Button) findViewById(R.id.btn_harvested);
    harvestedButton.setOnClickListener(this);
    harvestedEndButton = (Button) findViewById(R.id.btn_harvested_end);
    harvestedEndButton.setOnClickListener(this);
    plantNameSpinner = (Spinner) findViewById(R.id.spin_plant_name);
    varietyInput = (EditText) findViewById(R.id.variety);
    bedInput = (AutoCompleteTextView) findViewById(R.id.bed);
    harvestDaysInput = (EditText) findViewById(R.id.harvest_days);
    notesInput = (EditText) findViewById(R.id.garden_item_notes);
    plantNameSpinner.setOnItemSelectedListener(this);
    // Must run before setupLoaders, whose callbacks read gardenItem and zoneId.
    initFromBundle(getIntent().getExtras());
    setupLoaders();
  }

  void setupLoaders() {
    // No cursor yet; loader 0 supplies it through swapCursor.
    plantNameAdapter =
        new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, null,
            new String[]{"common_name"}, new int[]{android.R.id.text1}, 0);
    plantNameAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    plantNameSpinner.setAdapter(plantNameAdapter);

    // Init the Plant name list.
    LoaderManager.getInstance(this).initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {

      @Override
      public void onLoaderReset(Loader<Cursor> dataLoader) {
        plantNameAdapter.swapCursor(null);
      }

      @Override
      public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A planting with no plant lists the visible plants; otherwise the current plant id is
        // passed to the query.
        if (gardenItem.plantId == 0) {
          return PlantQueries.listVisiblePlants(GardenItemEditActivity.this, getDatabase(), zoneId);
        } else {
          return PlantQueries.listPlantsWithCurrent(GardenItemEditActivity.this, getDatabase(), zoneId, gardenItem.plantId);
        }
      }

      @Override
      public void onLoadFinished(Loader<Cursor> results, Cursor cursor) {
        plantNameAdapter.swapCursor(cursor);
        // The column index is looked up per cursor before any row is read.
        plantIdColumn = cursor.getColumnIndex("_id");
        cursor.moveToFirst();
        // A new item takes the first row's plant and its computed days; a stored one selects its
        // plant and computes only when days are -1.
        if (gardenItem.plantId == 0) {
          gardenItem.loadPlant(getDatabase(), cursor.getInt(plantIdColumn));
          gardenItem.harvestDays = computeHarvestDays();
        } else {
          selectPlantById(cursor, gardenItem.plantId);
          if (gardenItem.harvestDays == -1) {
            gardenItem.harvestDays = computeHarvestDays();
          }
        }
        // The loaded days become the base, then the planted date, the mode-adjusted days and the
        // harvest buttons are shown.
        defaultHarvestDays = gardenItem.harvestDays;
        showPlantedDate();
        applyHarvestDays();
        refreshHarvestDates();
      }
    });

    // Init the Beds list.
    LoaderManager.getInstance(this).initLoader(1, null, new LoaderManager.LoaderCallbacks<List<String>>() {

      @Override
      public void onLoaderReset(Loader<List<String>> dataLoader) { }

      @Override
      public Loader<List<String>> onCreateLoader(int id, Bundle args) {
        // Loader 1 runs the bed-name query as a list of strings.
        return new QueryListLoader(GardenItemEditActivity.this, getDatabase(), PlantQueries.listBedNames());
      }

      @Override
      public void onLoadFinished(Loader<List<String>> results, List<String> where) {
        // Each load replaces the bed suggestion adapter with the new list.
        ArrayAdapter<String> completionAdapter = new ArrayAdapter<String>(GardenItemEditActivity.this, android.R.layout.simple_dropdown_item_1line, where);
        bedInput.setAdapter(completionAdapter);
      }
    });
  }

  @Override
  public void onItemSelected(AdapterView<?> adapter, View view, int selected, long id) {
    // The first callback comes from populating the spinner; skipping it keeps the planting's own
    // plant and harvest days.
    if (ignoreInitialSelection) {
      ignoreInitialSelection = false;
      return;
    }
    // The id is the row's _id from the cursor adapter, so later picks load that plant and
    // recompute harvest days.
    gardenItem.loadPlant(getDatabase(), id);
    recalculateHarvestDays();
  }

  @Override
  public void onNothingSelected(AdapterView<?> adapter) {
  }
}
