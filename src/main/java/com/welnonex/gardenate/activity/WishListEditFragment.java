/*
 * Creates or edits one wish-list planting entry: plant, variety, bed, quantity, seed or seedling
 * mode, planned date and an optional reminder. onCreateView binds the views, fills them from the
 * fragment arguments through loadItem, and only then starts two loaders. One loader fills the
 * plant spinner and settles plantId and plantName; the other supplies bed-name suggestions. The
 * user then changes values through the date picker, quantity picker and spinner. onSave inserts or
 * updates the record depending on itemId, may schedule a reminder and sends result 100, while the
 * delete path sends 102.
 */
package com.welnonex.gardenate.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenatefree.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

import dialogs.DatePickerFragment;
import dialogs.NumberPickerDialog;
import app.garden.QueryListLoader;
import app.util.EmptyViewHelper;
import app.garden2.DateUtils;
import app.garden2.PlantQueries;
import app.garden2.WishlistItem;

public class WishListEditFragment extends BaseDialogFragment implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, DatePickerFragment.OnDateSetListener{

    /**
     * Stays -1 for a new entry, and onSave inserts in that case instead of updating; loadItem sets
     * it only from a parcelled "item" argument.
     */
    private long itemId = -1;
    
    /**
     * Stays -1 until an argument or the spinner supplies a plant; the plant loader then picks the
     * first row.
     */
    private long plantId;
    /**
     * Used only in the reminder title; it is set by the plant loader callback or by a spinner
     * selection.
     */
    private String plantName;

    Calendar plantedCalendar;
    /**
     * Lets onItemSelected skip the spinner's first report, so that report cannot replace the
     * plantId set by loadItem or the loader.
     */
    private boolean ignoreFirstSelection = true;
    private final DateFormat dateFormat = DateUtils.mediumDateFormat(GardenateApplication.getAppContext());

    @BindView(R.id.variety)
	EditText m_variety;
    @BindView(R.id.how_many)
	Button m_how_many;
    @BindView(R.id.bed)
	AutoCompleteTextView m_bed;
    @BindView(R.id.spin_plant_name)
	Spinner m_plant_spinner;
    @BindView(R.id.seedling)
	RadioButton m_rb_seedling;
    @BindView(R.id.seed)
	RadioButton m_rb_seed;
    @BindView(R.id.btn_planted)
	Button m_planted;
    @BindView(R.id.cb_reminder)
	CheckBox m_set_reminder;

	private	androidx.cursoradapter.widget.SimpleCursorAdapter	plantAdapter;

    public WishListEditFragment() {
        super(R.layout.wishlist_item_edit, "Wishlist");
    }


    /**
     * Has the DialogInterface.OnClickListener shape so it can serve as the Yes button handler; it
     * reloads the record by itemId before deleting it.
     */
    private void deleteItem(DialogInterface dialog, int which) {
        WishlistItem.load(openDatabase(), itemId).deleteRecord(openDatabase());
		sendResult(102);
		dismiss();
	}

    /**
     * Starts from defaults: empty text, seed mode, quantity 1, date tomorrow. A "month" other than
     * -1 moves the date to that month's first day. Of the "item", "item_id" and "pid" keys, only
     * the first one present is used. Only "item" switches to edit mode, and its own date replaces
     * the month date.
     */
    private void loadItem(Bundle args) {

    	String variety = "";
    	String bed = "";
    	int plantMode = 1;
    	int howMany = 1;
    	boolean newItem = true;

    	plantedCalendar = DateUtils.tomorrow();

    	itemId = -1;
    	plantId = -1;
    	
    	if (args != null) {
    		if (args.containsKey("month")) {
    			int month = args.getInt("month");
    			if (month != -1) {
    				plantedCalendar = DateUtils.firstDayOfMonth(month);
    			}
    		} 

    		if (args.containsKey("item")) {
    			WishlistItem item = args.getParcelable("item");

    			variety = item.plantName;
    			bed = item.bed;
    			plantMode = item.plantMode;
    			howMany = item.howMany;
    			itemId = item.getId();
    			plantId = item.plantId;

    			plantedCalendar = item.getDate();
    			newItem = false;
    			showDeleteOption();

            } else if(args.containsKey("item_id")) {
                // Copies the fields but leaves itemId at -1 and keeps the default date.
                WishlistItem  item = WishlistItem.load(openDatabase(), args.getLong("item_id"));

                plantId = item.plantId;
                variety = item.plantName;
                bed = item.bed;
                plantMode = item.plantMode;
                howMany = item.howMany;

    		} else if(args.containsKey("pid")) {
    			plantId = args.getLong("pid");
    		}
    	}

    	m_variety.setText(variety);
    	m_bed.setText(bed);

    	// Any mode other than 1 or 2 leaves the radio buttons as the layout set them.
    	switch (plantMode) {
    		case 1:m_rb_seed.setChecked(true);		break;
    		case 2:m_rb_seedling.setChecked(true);	break;
    	}

    	m_how_many.setText(String.valueOf(howMany));

    	if (newItem) {
    		// check default for reminder on new items.
    		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
    		// Defaults to true when the preference is unset; onSave writes the user's last choice
    		// back for new items.
    		boolean reminder = settings.getBoolean("calendar", true);
    		m_set_reminder.setChecked(reminder);
    	}
    }

    /**
     * Returns the common name for id and moves the spinner to that row. This works only when the
     * cursor starts on the first row: with ids 5, 9, 12 and id 9, entryIndex ends at 1. If no row
     * matches, the name stays "" and entryIndex ends at the row count.
     */
    private String findCommonName(Cursor data, long id) {
        String name = "";
        int entryIndex = 0;

        int mIdIndex = data.getColumnIndex("_id");
        int mCommonNameIndex = data.getColumnIndex("common_name");

        // scans forward from the cursor's current position
        while (!data.isAfterLast()) {
            if (data.getInt(mIdIndex) == id) {
                name = data.getString(mCommonNameIndex);
                break;
            }
            data.moveToNext();
            entryIndex++;
        }
        m_plant_spinner.setSelection(entryIndex);
        return name;
    }


    /**
     * The code is passed both as the request code and to the picker, and setTargetFragment routes
     * the chosen date back to onDateSet with the same code.
     */
    private void showDatePicker(int code, Calendar cal) {
		DatePickerFragment picker = DatePickerFragment.newInstance(code,  cal);
		picker.setTargetFragment(this, code);
		picker.show(getFragmentManager(), "date picker");

    }


    private void showQuantityPicker() {
    	// The button text is always a number, because only loadItem and the picker callback set
    	// it.
    	int howMany = Integer.valueOf(m_how_many.getText().toString());
		NumberPickerDialog numPicker = new NumberPickerDialog(
            getContext(),
				(id, number) -> m_how_many.setText(String.valueOf(number)),
				1, howMany, 1, 99, 0);
		numPicker.show();
	}    	

    private void updatePlantedText() {
    	m_planted.setText(dateFormat.format(plantedCalendar.getTime()));
    }
    
    @Override
    protected void onDelete() {
        new androidx.appcompat.app.AlertDialog.Builder(getActivity()).setIconAttribute(android.R.attr.alertDialogIcon).setTitle(R.string.delete).setMessage("Delete from wish list?")
            .setPositiveButton(R.string.yes, this::deleteItem)
            .setNegativeButton(R.string.no, null).show();
    }

	@Override
	public void onDateSet(int code, int year, int monthOfYear, int dayOfMonth) {
		// Code 1 is the only request, sent by the planted-date button.
		if (code == 1) {
	    	// planted date
			plantedCalendar.set(year, monthOfYear, dayOfMonth);
			updatePlantedText();
		}
		
	}

	@Override
	protected void onSave() {
        // Decides between insert and update from itemId alone.
        boolean newItem = itemId == -1;

        String variety = m_variety.getText().toString();
        String bed = m_bed.getText().toString();
        int howMany = Integer.valueOf(m_how_many.getText().toString());
        long plantedDate = plantedCalendar.getTimeInMillis();

        int plantMode = 1;
        // Seedling mode (2) is stored whenever the seed button is not checked.
        if (!m_rb_seed.isChecked()) {
            plantMode = 2;
        }

        if (newItem) {
            WishlistItem item = new WishlistItem(plantId, variety, bed, howMany, plantMode, plantedDate, false);
            item.save(openDatabase());
        } else {
            WishlistItem item = WishlistItem.load(openDatabase(), itemId);
            item.plantId = plantId;
            item.plantName = variety;
            item.bed = bed;
            item.howMany = howMany;
            item.itemDate = plantedDate;
            item.plantMode = plantMode;
            item.save(openDatabase());
        }

        boolean reminder = m_set_reminder.isChecked();
        if (reminder) {
            // The reminder is titled with the spinner's plant name, not the typed variety.
            EmptyViewHelper.scheduleReminder(getActivity(), "Wishlist - " + plantName, plantedDate);
        }

        // For new entries only, the reminder choice becomes the default that loadItem reads next
        // time.
        if (newItem) {
            Toast.makeText(getActivity(), "Added to wish list", Toast.LENGTH_SHORT).show();

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
            settings.edit().putBoolean("calendar", reminder).apply();
        }

        // 100 reports a save, and deleteItem reports 102.
        sendResult(100);
		dismiss();

	}
    /**
     * The plant adapter starts without a cursor and receives one through swapCursor. The loader
     * ids 0 and 1 keep the two loaders apart, so initLoader can reconnect each one after
     * re-creation instead of querying again.
     */
    void setupLoaders() {
    	// Create an empty adapter we will use to display the loaded data.
    	plantAdapter = new androidx.cursoradapter.widget.SimpleCursorAdapter(getContext(), android.R.layout.simple_spinner_item,
                null, new String[] { "common_name" },
                new int[] { android.R.id.text1 }, 0);
    	plantAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	m_plant_spinner.setAdapter(plantAdapter);

    	// Prepare the loader.  Either re-connect with an existing one,
    	// or start a new one.
    	androidx.loader.app.LoaderManager.getInstance(this).initLoader(0, null, new androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor>() {

			@Override
			public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
				// Drops the adapter's cursor so it no longer points at data the loader is
				// releasing.
				plantAdapter.swapCursor(null);
			}

			@Override
			public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
				return PlantQueries.listVisiblePlants(getContext(), openDatabase(),
                        ((GardenateApplication)getActivity().getApplication()).getZoneId());
			}

			@Override
			public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
		    	plantAdapter.swapCursor(data);

                int mIdIndex = data.getColumnIndex("_id");
                int mCommonNameIndex = data.getColumnIndex("common_name");

                // findCommonName scans from the current row, so the cursor must be moved to the
                // first row for its index to match the spinner position.
                data.moveToFirst();

                // With no plant given, the first row is used, which is the spinner's default
                // position.
                if (plantId == -1) {
                    plantId = data.getInt(mIdIndex);
                    plantName = data.getString(mCommonNameIndex);
                } else {
                    plantName = findCommonName(data, plantId);
                }
				// The date text is first written here, after loading, rather than in loadItem.
				updatePlantedText();
			}
    	});
    	
    	androidx.loader.app.LoaderManager.getInstance(this).initLoader(1, null, new androidx.loader.app.LoaderManager.LoaderCallbacks<List<String>>() {

			@Override
			public void onLoaderReset(androidx.loader.content.Loader<List<String>> loader) {
			}

			@Override
			public androidx.loader.content.Loader<List<String>> onCreateLoader(int id, Bundle args) {
                return new QueryListLoader(getContext(), openDatabase(), PlantQueries.listBedNames());
            }

			@Override
			public void onLoadFinished(androidx.loader.content.Loader<List<String>> loader, List<String> data) {
                // Bed names only feed the autocomplete suggestions; the bed field still accepts
                // any text.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, data);
                m_bed.setAdapter(adapter);
			}
    	});
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedState) {
        // The parent inflates the layout passed to the constructor.
        View view = super.onCreateView(inflater, container, savedState);

		ButterKnife.bind(this, view);
		m_planted.setOnClickListener(this);
		m_how_many.setOnClickListener(this);
		m_plant_spinner.setOnItemSelectedListener(this);

    	// Arguments come from the fragment arguments (the same keys as the activity's extras).
    	loadItem(getArguments());
    	// Must follow loadItem, because onLoadFinished reads the plantId that loadItem sets.
    	setupLoaders();

        return view;
    }

	@Override
	public void onClick(View v) {

		int iId = v.getId();
		if (iId == R.id.btn_planted) {
        	showDatePicker(1, plantedCalendar);
		} else if (iId == R.id.how_many) {
			showQuantityPicker();
		}
		
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		if (ignoreFirstSelection) {
			ignoreFirstSelection = false;
			return;
		}
		// Each spinner item is a row of the adapter's cursor, and id is that row's _id.
		Cursor c = (Cursor)parent.getItemAtPosition(pos);
        plantName = c.getString(c.getColumnIndex("common_name"));
        plantId = id;
	}

	@Override public void onNothingSelected(AdapterView<?> parent) {
	}
}
