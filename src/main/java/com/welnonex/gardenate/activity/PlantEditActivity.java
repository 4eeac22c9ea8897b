package com.welnonex.gardenate.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenatefree.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.garden2.DateUtils;
import app.garden2.UserPlant;
import app.garden2.StringUtils;

/**
 * Editor activity for a plant.
 */
public class PlantEditActivity extends BaseDialogActivity implements View.OnClickListener
{
  private ScrollView scrollView;
  private EditText commonNameField;
  private EditText detailsField;
  private EditText spacingField;
  private EditText harvestMinField;
  private EditText harvestMaxField;
  private EditText sowMinField;
  private EditText sowMaxField;
  private EditText hintsField;
  private Spinner rotationSpinner;

  private UserPlant plant;
  private ArrayList<RotationOption> rotationOptions;

  /**
   * Each row is one month: index 0 is the month label, and indexes 1 to 3 are the check boxes that
   * seasonMasks keys point at.
   */
  private View[][] monthRows;
  
  private static class RotationOption
  {
    public final String label;
    public final int value;
    public RotationOption(String label, int value)
    {
      this.label = label;
      this.value = value;
    }
  }
  
  /**
   * Maps a column of monthRows to the bit it sets in a plant's month mask. It is filled only in
   * populateMonthGrid, so saveFields depends on the grid having been populated first.
   */
  @SuppressLint("UseSparseArrays")
  HashMap<Integer, Integer> seasonMasks = new HashMap<>();
  
  /**
   * Launches an activity for creating a new plant.
   */
  public static void launchNew(final Fragment caller, final int requestCode)
  {
    caller.startActivityForResult(new Intent().setClass(caller.getActivity(), PlantEditActivity.class), requestCode);
  }

  /**
   * Launches an activity for editing an existing plant, which is passed in the intent.
   */
  public static void launchEdit(final Fragment caller, UserPlant plant, final int requestCode)
  {
    final Intent intent = new Intent().setClass(caller.getActivity(), PlantEditActivity.class);
    intent.putExtra("item", plant);
    caller.startActivityForResult(intent, requestCode);
  }
  
  /**
   * A spinner position is the list index, and value is what gets stored as the rotation group.
   * Positions and values differ: position 0 stores 6 and position 6 stores 0. Keep the labels and
   * values paired when reordering.
   */
  private ArrayList<RotationOption> createRotationOptions()
  {
    final ArrayList<RotationOption> list = new ArrayList<>();
    list.add(new RotationOption(getString(R.string.rotate_0), 6));
    list.add(new RotationOption(getString(R.string.rotate_1), 1));
    list.add(new RotationOption(getString(R.string.rotate_2), 2));
    list.add(new RotationOption(getString(R.string.rotate_3), 3));
    list.add(new RotationOption(getString(R.string.rotate_4), 4));
    list.add(new RotationOption(getString(R.string.rotate_5), 5));
    list.add(new RotationOption(getString(R.string.rotate_6), 0));
    return list;
  }
  
  /**
   * Labels keep the list order, so the spinner position can index rotationOptions directly, both
   * when loading and when saving.
   */
  private SpinnerAdapter createRotationAdapter(final ArrayList<RotationOption> list)
  {
    final String[] labels = new String[list.size()];
    for (int i = 0; i < list.size(); i++)
      labels[i] = list.get(i).label;
    final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, labels);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    return adapter;
  }
  
  private void populateMonthGrid()
  {
    // maps a checkbox column of the grid to the month flag bit it stands for.
    seasonMasks.put(1, 2);
    seasonMasks.put(2, 4);
    seasonMasks.put(3, 1);

    // this 2d array structure maps the table layout so we can efficiently populate it. each row corresponds to a month.
    monthRows =
      new View[][]
      {
        { findViewById(R.id.month_1), findViewById(R.id.trays_1), findViewById(R.id.transplant_1), findViewById(R.id.planting_1) },
        { findViewById(R.id.month_2), findViewById(R.id.trays_2), findViewById(R.id.transplant_2), findViewById(R.id.planting_2) },
        { findViewById(R.id.month_3), findViewById(R.id.trays_3), findViewById(R.id.transplant_3), findViewById(R.id.planting_3) },
        { findViewById(R.id.month_4), findViewById(R.id.trays_4), findViewById(R.id.transplant_4), findViewById(R.id.planting_4) },
        { findViewById(R.id.month_5), findViewById(R.id.trays_5), findViewById(R.id.transplant_5), findViewById(R.id.planting_5) },
        { findViewById(R.id.month_6), findViewById(R.id.trays_6), findViewById(R.id.transplant_6), findViewById(R.id.planting_6) },
        { findViewById(R.id.month_7), findViewById(R.id.trays_7), findViewById(R.id.transplant_7), findViewById(R.id.planting_7) },
        { findViewById(R.id.month_8), findViewById(R.id.trays_8), findViewById(R.id.transplant_8), findViewById(R.id.planting_8) },
        { findViewById(R.id.month_9), findViewById(R.id.trays_9), findViewById(R.id.transplant_9), findViewById(R.id.planting_9) },
        { findViewById(R.id.month_10), findViewById(R.id.trays_10), findViewById(R.id.transplant_10), findViewById(R.id.planting_10) },
        { findViewById(R.id.month_11), findViewById(R.id.trays_11), findViewById(R.id.transplant_11), findViewById(R.id.planting_11) },
        { findViewById(R.id.month_12), findViewById(R.id.trays_12), findViewById(R.id.transplant_12), findViewById(R.id.planting_12) },
      };
    
    // populate the grid by iterating over the rows and columns.
    final String[] names = DateUtils.shortMonths();
    // DateUtils.shortMonths must return at least 12 names, or this loop throws.
    for (int month = 0; month < 12; month++)
    {
      final View[] row = monthRows[month];
      ((TextView)row[0]).setText(names[month]);
      // plant must already be set here, which is why onCreate calls populateFields first.
      final int mask = plant.getSowMonths()[month];
      // Boxes are only ever checked here, never cleared. For example, mask 6 (2 | 4) checks
      // columns 1 and 2 and leaves column 3 as it is.
      for (int col : seasonMasks.keySet())
        if ((seasonMasks.get(col) & mask) > 0)
          ((CompoundButton)row[col]).setChecked(true);
    }
  }
  
  /**
   * Checks all field values for errors. On an error, shows a message and scrolls to the offending control.
   * @return true if all values are valid
   */
  private boolean validateInput()
  {
    // Checks run in this order and stop at the first failure, so only one field is reported and
    // scrolled to per save attempt.
    EditText control;
    if (commonNameField.getText().length() == 0)
    {
      showErrorDialog(getString(R.string.please_enter_a_plant_name));
      control = commonNameField;
    }
    else if (parseIntOr(harvestMinField.getText().toString(), -1) < 1)
    {
      showErrorDialog(getString(R.string.please_correct_the_days_to_harvest_values));
      control = harvestMinField;
    }
    else if (parseIntOr(harvestMaxField.getText().toString(), -1) < 1)
    {
      showErrorDialog(getString(R.string.please_correct_the_days_to_harvest_values));
      control = harvestMaxField;
    }
    else if (parseIntOr(sowMinField.getText().toString(), -1) < 1)
    {
      showErrorDialog(getString(R.string.please_correct_the_growing_temperatures));
      control = sowMinField;
    }         
    else if (parseIntOr(sowMaxField.getText().toString(), -1) < 1)
    {
      showErrorDialog(getString(R.string.please_correct_the_growing_temperatures));
      control = sowMaxField;
    }
    else
      return true;
    
    // if an error was detected, scroll to it.
    scrollToView(control, scrollView);
    return false;
  }

  /**
   * Deletes the plant, then finishes the activity with a 'delete' result code. Called once the user confirmed the deletion.
   */
  private void onDeleteConfirmed(DialogInterface dialog, int which)
  {
    // Result code 102 reports a deletion; onSaveRequested reports a save with 100.
    plant.delete(getDatabase());
    setResult(102);
    finish();
  }

  private void populateFields(final Bundle bundle)
  {
    String title;
    // Stays at the first option when the plant's rotation group matches none of the option values.
    int rotOption=0;
    // The "item" extra decides between editing and creating; only the edit path offers delete.
    if (bundle != null && bundle.containsKey("item"))
    {
      // if an existing plant was passed, populate the fields with its data.
      plant = bundle.getParcelable("item");
      commonNameField.setText(plant.getCommonName());
      spacingField.setText(plant.getSpacing());
      detailsField.setText(plant.getDetails());
      hintsField.setText(plant.getHints());
      for (int r = 0; r < rotationOptions.size(); r++)
        if (plant.getRotationGroup() == rotationOptions.get(r).value)
        {
          rotOption = r;
          break;
        }
      title = getString(R.string.edit_your_plant);
      showDeleteOption();
    }
    else
    {
      plant = UserPlant.create();
      title = getString(R.string.add_your_plant);
    }
    
    // harvest days and sowing temperatures are set for both an edited and a new plant.
    harvestMinField.setText(Integer.toString(plant.getHarvestDaysMin()));
    harvestMaxField.setText(Integer.toString(plant.getHarvestDaysMax()));
    // Units 1 is the Fahrenheit setting (onCreate shows the deg_f label for it). The plant holds
    // Celsius, so values are converted for display here and back in saveFields.
    if (((GardenateApplication)getApplication()).getUnits() == 1)
    {
      sowMinField.setText(Integer.toString(StringUtils.celsiusToFahrenheit(plant.getSowTempMin())));
      sowMaxField.setText(Integer.toString(StringUtils.celsiusToFahrenheit(plant.getSowTempMax())));
    }
    else
    {
      sowMinField.setText(Integer.toString(plant.getSowTempMin()));
      sowMaxField.setText(Integer.toString(plant.getSowTempMax()));
    }

    rotationSpinner.setSelection(rotOption);
    setTitle(title);
  }

  /**
   * Integer.parseInt throws NumberFormatException for null and empty strings as well, so both of
   * those also return defaultValue.
   */
  private int parseIntOr(final String s, final int defaultValue)
  {
    try
    {
      return Integer.parseInt(s);
    }
    catch (NumberFormatException e)
    {
      // just go with the default value if the input isn't an integer.
      return defaultValue;
    }
  }
  
  /**
   * Saves the user's input to the database. This method assumes there is already an instance in the .plant property.
   */
  @SuppressLint("UseSparseArrays")
  private void saveFields()
  {
    // read out the field values.
    plant.setCommonName(commonNameField.getText().toString());
    plant.setSpacing(spacingField.getText().toString());
    plant.setDetails(detailsField.getText().toString());
    plant.setHints(hintsField.getText().toString());
    // parseInt cannot fail here only because validateInput accepted these fields first. Any
    // exception is caught in onSaveRequested.
    plant.setHarvestDays(Integer.parseInt(harvestMinField.getText().toString()), Integer.parseInt(harvestMaxField.getText().toString()));

    int sowMin = Integer.parseInt(sowMinField.getText().toString()), sowMax = Integer.parseInt(sowMaxField.getText().toString());
    final int units = ((GardenateApplication)getApplication()).getUnits();
    if (units == 1)
    {
      sowMin = StringUtils.fahrenheitToCelsius(sowMin);
      sowMax = StringUtils.fahrenheitToCelsius(sowMax);
    }
    plant.setSowTemperature(sowMin, sowMax);
    int rotPos = rotationSpinner.getSelectedItemPosition();
    // Converts the spinner position back to the stored rotation value, for example position 0 to
    // 6.
    plant.setRotationGroup(rotationOptions.get(rotPos).value);
    
    // gather up the month flag data from the tick boxes and call the plant object to store them in its array.
    for (int month = 0; month < 12; month++)
    {
      final View[] row = monthRows[month];
      // Starts from 0 so that unticked boxes clear their bits rather than keeping the old ones.
      int mask = 0;
      for (int col : seasonMasks.keySet())
        if (((CompoundButton)row[col]).isChecked())
          mask |= seasonMasks.get(col);
      plant.getSowMonths()[month] = mask;
    }
    
    // persist
    plant.save(getDatabase());
  }

  /**
   * Shows an error dialog with the specified message.
   */
  private void showErrorDialog(String message)
  {
    new AlertDialog.Builder(this)
      .setIconAttribute(android.R.attr.alertDialogIcon)
      .setTitle(R.string.cannot_save)
      .setMessage(message)
      .setPositiveButton(android.R.string.ok, (dialog, which) -> { })
      .show();
  }

  @Override
  protected void onDeleteRequested()
  {
    // ask the user if they want to delete the open record. pressing yes will invoke onDeleteConfirmed.
    new AlertDialog.Builder(this)
      .setIconAttribute(android.R.attr.alertDialogIcon)
      .setTitle(R.string.delete)
      .setMessage(R.string.delete_your_plant)
      .setPositiveButton(R.string.yes, (dialog, which) -> onDeleteConfirmed(dialog, which))
      .setNegativeButton(R.string.no, null)
      .show();
  }

  @Override
  protected void onSaveRequested()
  {
    // mainline 'save' processes. validate the content, and if it is clean, set up the dialog result and pop the activity.
    if (validateInput())
    {
      try
      {
        saveFields();
        // Result code 100 carries the saved plant under the "result" extra.
        setResult(100, new Intent().putExtra("result", plant));
        finish();
      }
      catch (Exception e)
      {
        showErrorDialog(getString(R.string.sorry_could_not_save_your_plant));
      }
    }
  }

  @Override
  public void onClick(View v)
  {
    if (v.getId() == R.id.info_image)
      DialogHelper.showInfoDialog(this, R.string.calendar_info_title, R.string.calendar_info, null);
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    initLayout(R.layout.plant_edit);

    // retrieve control references
    scrollView = (ScrollView)findViewById(R.id.scroller);
    commonNameField = (EditText)findViewById(R.id.common_name);
    spacingField = (EditText)findViewById(R.id.plant_spacing);
    harvestMinField = (EditText)findViewById(R.id.harvest_days_min);
    harvestMaxField = (EditText)findViewById(R.id.harvest_days_max);
    sowMinField = (EditText)findViewById(R.id.sow_min);
    sowMaxField = (EditText)findViewById(R.id.sow_max);
    hintsField = (EditText)findViewById(R.id.hints);
    rotationSpinner = (Spinner)findViewById(R.id.rotation);
    // Must be built before populateFields, which searches it to choose the spinner position.
    rotationOptions = createRotationOptions();
    rotationSpinner.setAdapter(createRotationAdapter(rotationOptions));
    
    detailsField = (EditText)findViewById(R.id.details);
    if (((GardenateApplication)getApplication()).getUnits() == 1)
      ((TextView)findViewById(R.id.sow_temp_scale)).setText(R.string.deg_f);
    
    findViewById(R.id.info_image).setOnClickListener(this);

    // Must run before populateMonthGrid, because the grid reads the months of the plant set here.
    populateFields(this.getIntent().getExtras());
    populateMonthGrid();
  }
}
