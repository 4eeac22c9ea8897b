/*
 * Edits one wish-list entry: a plant picked from a spinner, a variety, a bed, a count, a seed or
 * seedling mode, a planting date and an optional calendar reminder. The static start methods put
 * extras on the intent. onCreate binds the views, loadItem fills them from the extras, and
 * initLoaders fills the plant spinner and the bed suggestions. The plant loader then matches the
 * loaded plantId to a spinner row. plantId and plantedDate are state shared by the spinner, the
 * date picker and the save path. Saving inserts or updates the record and finishes with result
 * 100; a confirmed delete finishes with 102.
 */
package com.welnonex.gardenate.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenatefree.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

import dialogs.DatePickerFragment;
import dialogs.DatePickerFragment.OnDateSetListener;
import dialogs.NumberPickerDialog;

import app.garden.QueryListLoader;

import app.garden2.Plant;
import app.garden2.DateUtils;
import app.garden2.WishlistItem;
import app.garden2.PlantQueries;

import app.util.EmptyViewHelper;

public class WishListItemEditActivity extends BaseDialogActivity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, OnDateSetListener
{
    private EditText varietyInput;
    private CheckBox reminderBox;
    private RadioButton seedButton;
    private RadioButton seedlingButton;
    private Button plantedButton;
    private DateFormat dateFormat;
    private AutoCompleteTextView bedInput;
    private Button howManyButton;
    private Calendar plantedDate;
    private long itemId;
    private long plantId;
    private String plantName;
    private SimpleCursorAdapter plantAdapter;
    private Spinner plantSpinner;
    /**
     * The first onItemSelected call clears this flag and is ignored, so the spinner's initial
     * selection does not overwrite a plantId taken from the extras.
     */
    private boolean skipFirstSelection = true;

    /**
     * Walks forward from the cursor's current row, counting rows, until _id equals target. It then
     * selects that row in the spinner and returns its common name, or an empty string if no row
     * matched. The caller moves the cursor to the first row, so the count is the spinner position;
     * a match on the third row gives position 2.
     */
    private String findCommonNameById(Cursor cursor, long target)
    {
        String plantName = "";
        int searchIndex = 0;
        int idCol = cursor.getColumnIndex("_id");
        int nameCol = cursor.getColumnIndex("common_name");
        while (!cursor.isAfterLast())
        {
            if (cursor.getInt(idCol) == target)
            {
                plantName = cursor.getString(nameCol);
                break;
            }
            cursor.moveToNext();
            searchIndex++;
        }
        plantSpinner.setSelection(searchIndex);
        return plantName;
    }

    /**
     * The tag comes back in onDateSet, which uses it to decide which Calendar receives the picked
     * date.
     */
    private void showDatePicker(int tag, Calendar date)
    {
        DatePickerFragment.newInstance(tag, date).show(getSupportFragmentManager(), "date picker");
    }

    private void showHowManyPicker()
    {
        // The label holds the count. It is set by loadItem and replaced by the picker, and
        // saveItem parses the same label.
        int initialValue = Integer.valueOf(howManyButton.getText().toString());
        NumberPickerDialog picker = new NumberPickerDialog(this,
                new NumberPickerDialog.NumberPickerListener()
                {
                    @Override
                    public void onNumberSet(final int id, final int number)
                    {
                        howManyButton.setText(Integer.toString(number));
                    }
                }, 1, initialValue, 1, 99, 0);
        picker.show();
    }

    private void updateDateLabel()
    {
        // Called after a date is picked and once the plant list has loaded, so the label follows
        // plantedDate.
        plantedButton.setText(dateFormat.format(plantedDate.getTime()));
    }

    /**
     * Plant id and month are both passed. loadItem presets the plant from "pid" and sets the
     * date to the first day of "month", or to tomorrow when the month is -1.
     */
    public static void startForPlant(Fragment caller, long plantId, int month, int requestCode)
    {
        Intent intent = new Intent().setClass(caller.getActivity(), WishListItemEditActivity.class);
        intent.putExtra("month", month);
        intent.putExtra("pid", plantId);
        caller.startActivityForResult(intent, requestCode);
    }

    public static void startForMonth(Fragment caller, int month, int requestCode)
    {
        Intent intent = new Intent().setClass(caller.getActivity(), WishListItemEditActivity.class);
        intent.putExtra("month", month);
        // If a request code is provided, use the result callback.
        // If not, hand the Intent to the calling fragment without a result.
        if (requestCode > 0)
        {
            caller.startActivityForResult(intent, requestCode);
        }
        else
        {
            caller.startActivity(intent);
        }
    }

    public static void startForItem(Fragment caller, WishlistItem item, int requestCode)
    {
        Intent intent = new Intent().setClass(caller.getActivity(), WishListItemEditActivity.class);
        // The item travels as a Parcelable. loadItem copies its fields and keeps its id, so saving
        // updates that record and the delete option is shown.
        intent.putExtra("item", item);
        caller.startActivityForResult(intent, requestCode);
    }

    /**
     * Reloads the record by itemId, deletes it, and finishes with result 102. This keeps it apart
     * from 100 for save and 101 for cancel.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which)
    {
        WishlistItem item = WishlistItem.load(getDatabase(), itemId);
        item.deleteRecord(getDatabase());
        setResult(102);
        finish();
    }

    private void loadItem(Bundle extras)
    {
        // These defaults describe a new entry: no stored id, no plant chosen, planting tomorrow,
        // seed mode, a count of 1, and a reminder box taken from preferences.
        itemId = -1;
        plantId = -1;
        plantedDate = DateUtils.tomorrow();
        String varietyName = "";
        String bedName = "";
        int plantMode = 1;
        int quantity = 1;
        boolean prefillReminder = true;
        if (extras != null)
        {
            // The month date is applied first, so an item in the extras replaces it with the
            // item's own date.
            if (extras.containsKey("month") && extras.getInt("month") != -1)
            {
                int month = extras.getInt("month");
                plantedDate = DateUtils.firstDayOfMonth(month);
            }

            // The branches exclude each other and are checked in this order, so item wins over
            // item_id, which wins over pid.
            if (extras.containsKey("item"))
            {
                prefillReminder = false;
                WishlistItem item = extras.getParcelable("item");
                varietyName = item.plantName;
                bedName = item.bed;
                plantMode = item.plantMode;
                quantity = item.howMany;
                itemId = item.getId();
                plantId = item.plantId;
                plantedDate = item.getDate();
            }
            else if (extras.containsKey("item_id"))
            {
                // If we receive an item id, just reload that item from the database
                long itemId = extras.getLong("item_id");
                // Only the plant and the displayed fields are copied in this branch. The date
                // stays as set above, and the reminder box is still prefilled from preferences.
                WishlistItem item = WishlistItem.load(getDatabase(), itemId);
                plantId = item.plantId;
                varietyName = item.plantName;
                bedName = item.bed;
                plantMode = item.plantMode;
                quantity = item.howMany;

            }
            else if (extras.containsKey("pid"))
            {
                plantId = extras.getLong("pid");
            }
        }

        varietyInput.setText(varietyName);
        bedInput.setText(bedName);
        // Any mode other than 1 or 2 leaves both radio buttons as the layout set them.
        switch (plantMode)
        {
            case 1:
                seedButton.setChecked(true);
                break;

            case 2:
                seedlingButton.setChecked(true);
                break;
        }
        howManyButton.setText(String.valueOf(quantity));
        if (prefillReminder)
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // The default is the last choice stored by saveItem for a new entry, or true if none
            // has been stored yet.
            boolean addCalendar = prefs.getBoolean("calendar", true);
            reminderBox.setChecked(addCalendar);
        }
        else
        {
            // Only show the delete option if we are editing an existing item
            showDeleteOption();
        }
    }

    private void saveItem()
    {
        // An itemId of -1, the default set in loadItem, means a new record.
        boolean insert = itemId == -1;
        String variety = varietyInput.getText().toString();
        String bed = bedInput.getText().toString();
        int quantity = Integer.valueOf(howManyButton.getText().toString());
        long date = plantedDate.getTimeInMillis();
        int plantMode = 1;
        // Mode is 2 whenever the seed button is unchecked, matching the two cases in loadItem.
        if (!seedButton.isChecked())
        {
            plantMode = 2;
        }

        if (insert)
        {
            WishlistItem item = new WishlistItem(plantId, variety, bed, quantity, plantMode, date,
                    false);
            item.save(getDatabase());
        }
        else
        {
            // Loads the stored record and overwrites only the fields this screen edits before
            // saving it back, so other stored fields are kept.
            WishlistItem updatedItem = WishlistItem.load(getDatabase(), itemId);
            updatedItem.plantId = plantId;
            updatedItem.plantName = variety;
            updatedItem.bed = bed;
            updatedItem.howMany = quantity;
            updatedItem.itemDate = date;
            updatedItem.plantMode = plantMode;
            updatedItem.save(getDatabase());
        }

        boolean addCalendar = reminderBox.isChecked();
        if (addCalendar)
        {
            // The title uses the plant's common name looked up by plantId, not the typed variety.
            // For plant Tomato and bed North it reads "Wishlist - Tomato (for North)"; an empty
            // bed drops the part in brackets.
            String plantName =
                    Plant.queryCommonName(GardenateApplication.getDatabase(), plantId);
            String eventTitle = "Wishlist - " + plantName;
            if (bed.length() > 0)
            {
                eventTitle += " (for " + bed + ")";
            }
            // The reminder is scheduled at the planting date, in milliseconds.
            EmptyViewHelper.scheduleReminder(this, eventTitle, date);
        }


        if (insert)
        {
            Toast.makeText(this, "Added to wish list", Toast.LENGTH_SHORT).show();
            // Only a new entry stores the reminder choice, so the next new entry starts with the
            // same setting. Edits leave the preference unchanged.
            SharedPreferences.Editor prefsEditor =
                    PreferenceManager.getDefaultSharedPreferences(this).edit();
            prefsEditor.putBoolean("calendar", addCalendar);
            prefsEditor.apply();

            // Receivers of WishListChanged hear only about inserts. Both inserts and updates also
            // reach the caller through the result set in onSaveRequested.
            Intent intent = new Intent("WishListChanged");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }


    @Override
    public void onDateSet(final int tag, final int year, final int month, final int day)
    {
        // Only tag 1 is handled, which onClick passes for the planting date; any other tag returns
        // without changes.
        Calendar target = null;
        if (tag == 1)
        {
            target = plantedDate;
        } else {
            return;
        }

        // Changes plantedDate in place, so saveItem later reads the picked day.
        target.set(year, month, day);
        updateDateLabel();
    }


    @Override
    protected void onDeleteRequested()
    {
        // The delete runs only after the user presses yes; no just closes the dialog.
        new AlertDialog.Builder(this).setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(R.string.delete)
                .setMessage("Delete from wish list?")
                .setPositiveButton(R.string.yes, this::onDeleteConfirmed)
                .setNegativeButton(R.string.no, null)
                .show();
    }

    @Override
    protected void onSaveRequested()
    {
        saveItem();

        // The result carries itemId as it was loaded, which is -1 for a new entry.
        Intent intent = new Intent().putExtra("item_id", itemId);
        setResult(100, intent);
        finish();
    }


    @Override
    public void onClick(final View v)
    {
        switch (v.getId())
        {
            case R.id.btn_planted:
                showDatePicker(1, plantedDate);
                break;

            case R.id.how_many:
                showHowManyPicker();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.wishlist_item_edit);

        dateFormat = DateUtils.mediumDateFormat(this);
        reminderBox = (CheckBox) findViewById(R.id.cb_reminder);
        seedButton = (RadioButton) findViewById(R.id.seed);
        seedlingButton = (RadioButton) findViewById(R.id.seedling);
        plantedButton = (Button) findViewById(R.id.btn_planted);
        plantedButton.setOnClickListener(this);

        // Associate views with the variables that hold their data
        plantSpinner = (Spinner) findViewById(R.id.spin_plant_name);
        varietyInput = (EditText) findViewById(R.id.variety);
        bedInput = (AutoCompleteTextView) findViewById(R.id.bed);
        howManyButton = (Button) findViewById(R.id.how_many);
        howManyButton.setOnClickListener(this);
        plantSpinner.setOnItemSelectedListener(this);

        // loadItem needs the views bound first. initLoaders runs after it so that
        // onLoadFinished sees the plantId taken from the extras.
        loadItem(getIntent().getExtras());
        initLoaders();

        setTitle(R.string.title_activity_wish_list);
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position,
                               final long id)
    {
        if (skipFirstSelection)
        {
            // For some reason the first item selects itself, so just keep track if that
            // happened
            skipFirstSelection = false;
            return;
        }
        // The adapter's rows are cursor rows: the item is the Cursor moved to this position, and
        // id is its _id, which becomes the plant to save.
        Cursor cur = (Cursor) parent.getItemAtPosition(position);
        plantName = cur.getString(cur.getColumnIndex("common_name"));
        plantId = id;
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent)
    {
    }

    void initLoaders()
    {
        // Set up the adapter for the spinner of plant names
        String[] fields = {"common_name"};
        int[] views = {android.R.id.text1};
        // Starts with no cursor and the loader swaps one in. CursorAdapter takes item ids from the
        // cursor's _id column.
        plantAdapter = new SimpleCursorAdapter(this,
                android.R.layout.simple_spinner_item,
                null,
                fields,
                views,
                0);
        plantAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        plantSpinner.setAdapter(plantAdapter);
        // Loader 0 lists the visible plants for the application's zone, and loader 1 lists bed
        // names. initLoader reuses an existing loader with the same id and delivers its last
        // result again.
        LoaderManager.getInstance(this).initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>()
                {
                    @Override
                    public void onLoaderReset(Loader<Cursor> loader)
                    {
                        plantAdapter.swapCursor(null);
                    }

                    @Override
                    public Loader<Cursor> onCreateLoader(int id, Bundle args)
                    {
                        return PlantQueries.listVisiblePlants(
                                WishListItemEditActivity.this, GardenateApplication.getDatabase(),
                                ((GardenateApplication) getApplication()).getZoneId());
                    }

                    @Override
                    public void onLoadFinished(Loader<Cursor> loader,
                                  Cursor data)
                    {
                        plantAdapter.swapCursor(data);
                        int idCol = data.getColumnIndex("_id");
                        int nameCol = data.getColumnIndex("common_name");
                        // Moves to the first row, so a new entry defaults to the first plant and
                        // findCommonNameById counts positions from zero.
                        data.moveToFirst();
                        // -1 means loadItem found no plant in the extras.
                        if (plantId == -1)
                        {
                            plantId = data.getInt(idCol);
                            plantName = data.getString(nameCol);
                        }
                        else
                        {
                            plantName = findCommonNameById(data, plantId);
                        }

                        // This is the first place the date label is drawn, after the plant list
                        // has arrived.
                        updateDateLabel();
                    }

                }
        );

        // Set up the auto complete adapter for the bed names
        LoaderManager.getInstance(this).initLoader(1, null,
                new LoaderManager.LoaderCallbacks<List<String>>()
                {
                    @Override
                    public void onLoaderReset(
                            Loader<List<String>> loader)
                    {

                    }

                    @Override
                    public Loader<List<String>> onCreateLoader(
                            int id, Bundle args)
                    {
                        // Runs the bed-name query and returns it as a list of strings for the bed
                        // field's suggestions.
                        return new QueryListLoader(
                                WishListItemEditActivity.this, GardenateApplication.getDatabase(),
                                PlantQueries.listBedNames());
                    }

                    @Override
                    public void onLoadFinished(
                            Loader<List<String>> loader,
                            List<String> data)
                    {
                        // Each result gets a new adapter that replaces the previous suggestions;
                        // onLoaderReset leaves the last adapter in place.
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                                WishListItemEditActivity.this,
                                android.R.layout.simple_dropdown_item_1line, data);
                        bedInput.setAdapter(adapter);
                    }
                });
    }
}
