/*
 * Shows the garden's plantings in a recycler list fed by a loader with id 1, and lets the user
 * add, sort, edit, harvest or delete them. Each load ends in onLoadFinished, which pushes the list
 * into the HarvestAdapter, resolves which id stays selected, tells the contract that id was
 * opened, destroys the loader and restores the saved scroll position. Reloads are triggered by
 * local broadcasts, preference changes, the sort dialog, results from the edit and detail
 * activities, and the per-item bottom sheet. Receivers and the preference listener are registered
 * in onCreate and removed in onDestroy.
 */
package app.garden.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.adapter.HarvestAdapter;
import app.garden.PlantingListLoader;
import app.garden2.Planting;
import app.help.HelpDialog;
import app.util.EmptyViewHelper;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenate.activity.GardenDetailActivity;
import com.welnonex.gardenate.activity.GardenDetailsFragment;
import com.welnonex.gardenate.activity.GardenItemEditActivity;
import com.welnonex.gardenate.activity.WishListItemEditActivity;
import com.welnonex.gardenate.util.EmptyRecyclerView;
import com.welnonex.gardenatefree.R;

import java.util.Calendar;

/**
 * Lists the plantings in the garden.
 */
public final class GardenListFragment extends GardenListBaseFragment
								implements
									SharedPreferences.OnSharedPreferenceChangeListener,
									LoaderManager.LoaderCallbacks<PlantingListLoader.PlantingList> {

	/**
	 * Logging tag
	 */
	private final String tag = GardenListFragment.class.getSimpleName();

	/**
	 * The broadcast receiver for the refresh intent
	 */
	private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra gives -1, which clears the selection so the reload falls back to
			// resolveSelectedId; a real id asks the reload to select that item.
			long id = intent.getLongExtra("item_id", -1L);
			reloadItems(id);
		}
	};

	/**
	 * Opens the wish-list editor for this item's plant, seeded with the current month, then closes
	 * the sheet.
	 */
	private void addToWishList(PlantingListLoader.PlantingList.PlantingItem item, BottomSheetDialog dialog, View view) {
		// add the plant to the wishlist, copying properties
		// user will select state
		Calendar now = Calendar.getInstance();
		// Calendar.MONTH counts from 0, as startForPlant expects; March yields 2.
		int currentMonth = now.get(Calendar.MONTH);
		WishListItemEditActivity.startForPlant(this, item.plantId, currentMonth, 6);
		dialog.dismiss();
	}

	private void plantInGarden(PlantingListLoader.PlantingList.PlantingItem item, BottomSheetDialog dialog, View view) {
		GardenItemEditActivity.launchForPlantId(this, item.plantId, 1);
		dialog.dismiss();
	}

	/**
	 * Builds the Planting for this item's id from the database, resets its harvest and saves it
	 * before reloading, so the loader reads the saved state. The toast appears only when the
	 * planting then reports itself harvested.
	 */
	private void markHarvested(PlantingListLoader.PlantingList.PlantingItem item, BottomSheetDialog dialog, View view) {
		// mark it as harvested
		Planting planting = new Planting(GardenateApplication.getDatabase(),item.id);
		planting.resetHarvest();
		planting.save(GardenateApplication.getDatabase());
		if(planting.isHarvested()) {
			Toast
			.makeText(getActivity(),getString(R.string.harvest_set), Toast.LENGTH_LONG)
			.show();
		}
		// reload items
		reloadItems(planting.getId());
		dialog.dismiss();
	}

	/**
	 * Puts the item back at its old adapter position and shows the list again; the database needs
	 * no restoring, because the snackbar callback skips the delete when dismissed through this
	 * action.
	 */
	private void undoDelete(HarvestAdapter adapter,
							int position,
							PlantingListLoader.PlantingList.PlantingItem item,
							View unused) {
		// reinsert the plant, update UI
		adapter.setHarvest(position, item);
		getRecyclerView().showRecyclerView();
	}

	/**
	 * Deletes optimistically: the row leaves the adapter at once, while the database delete waits
	 * until the snackbar is dismissed by something other than undo.
	 */
	private void confirmDelete(BottomSheetDialog dialog,
							   PlantingListLoader.PlantingList.PlantingItem item,
							   HarvestAdapter adapter,
							   int position,
							   View view) {
		dialog.dismiss();
		// note the deleted item so it can be undelete if requested
		final Planting planting = new Planting(GardenateApplication.getDatabase(), item.id);
		// remove immediately, update UI
		adapter.removeItem(position);
		// When the removed row was the last planting, the empty view replaces the list.
		if(!adapter.hasPlantingItem()) {
			getRecyclerView().showEmptyView();
		}
		// schedule delete / show undo
		String message = String.format(getString(R.string.deleted_thing), item.commonName);
		final GardenListFragment listFragment = this;
		// The snackbar is anchored to the activity's master view, so the hosting activity must
		// contain R.id.master.
		Snackbar.make(getActivity().findViewById(R.id.master), message, Snackbar.LENGTH_LONG)
				.addCallback(new Snackbar.Callback() {
					@Override
					public void onDismissed(Snackbar transientBottomBar, int event) {
						// event 1: dismissed through the undo action
						if(event != DISMISS_EVENT_ACTION) {
							// Any other dismissal, such as timeout, swipe or a following snackbar,
							// commits the delete to the database.
							planting.delete(GardenateApplication.getDatabase());
						}
					}
				})
				.setAction(R.string.undo, view1 -> listFragment.undoDelete(adapter, position, item, view1))
				.show();
	}

	/**
	 * Builds a new bottom sheet for each tap; the lambdas capture this position and item, so
	 * delete and undo act on the row as it was when the sheet opened.
	 */
	private void showItemMenu(int position, PlantingListLoader.PlantingList.PlantingItem item) {
		final Activity activity = getActivity();
		final HarvestAdapter adapter = (HarvestAdapter)getAdapter();
		BottomSheetDialog dialog = new BottomSheetDialog(activity);
		// setup the view
		View content = activity.getLayoutInflater().inflate(R.layout.garden_list_bottom_sheet, null);
		((TextView)content.findViewById(R.id.plant_name)).setText(item.commonName);
		GardenListFragment fragment = this;
		// hook up the taps
		content.findViewById(R.id.menu_wishlist).setOnClickListener(view -> fragment.addToWishList(item, dialog, view));

		content.findViewById(R.id.menu_plant_in_garden).setOnClickListener(view -> fragment.plantInGarden(item, dialog, view));

		if(item.isHarvested()) {
			item.isHarvestEnded();
		}
		content.findViewById(R.id.menu_set_harvested).setOnClickListener(view -> fragment.markHarvested(item, dialog, view));

		content.findViewById(R.id.menu_delete).setOnClickListener(view -> fragment.confirmDelete(dialog, item, adapter, position, view));

		dialog.setContentView(content);
		dialog.show();
	}

	private void onAddClicked(View unused) {
		addItem();
	}

	/**
	 * witch is the tapped index: 0, 1 and 2 are stored unchanged and any higher index is stored as
	 * 3, so index 5 saves 3. The reload with -1 also clears the selection.
	 * onSharedPreferenceChanged ignores SortGarden, so this is the only reload for a sort change.
	 */
	private void onSortOptionSelected(DialogInterface dialog, int witch) {
		// Save the selected sort value in shared preferences
		int value;
		switch(witch) {
			case 0: value = 0; break;
			case 1: value = 1; break;
			case 2: value = 2; break;
			default: value = 3; break;
		}
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		pref.edit().putInt("SortGarden", value).apply();
		// refresh the list
		reloadItems(-1);
	}

	/**
	 * Both actions route to refreshReceiver, which stays registered from onCreate to onDestroy, so
	 * refreshes arrive even while the fragment is stopped.
	 */
	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("GardenRefresh");
		filter.addAction("SyncChanged");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver,filter);
	}

	private void showSortDialog() {
		// Sort dialog
		String[] choices = getResources().getStringArray(R.array.garden_sort_options);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.title_sort_garden);
		builder.setItems(choices, (dialog, witch) -> onSortOptionSelected(dialog, witch));
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Loader id 1 is shared with every restartLoader and destroyLoader call here; initLoader
	 * reuses an existing loader with that id instead of building a new one.
	 */
	private void initLoader() {
		// load the list
		LoaderManager.getInstance(this).initLoader(1, null, this);
	}

	@Override
	protected String getStateKey() {
		return "garden";
	}

	@Override
	public int getEmptyImageResId() {
		return R.drawable.empty_garden;
	}

	@Override
	public Class<?> getDetailActivityClass() {
		return GardenDetailsFragment.class;
	}

	/**
	 * onLoadFinished destroys the loader after each load, which resets it; the adapter keeps the list.
	 */
	@Override
	public void onLoaderReset(Loader<PlantingListLoader.PlantingList> loader) {
	}

	void editItem(long itemId) {
		GardenItemEditActivity.launchForItemId(this, itemId, 1);

	}

	void addItem() {
		GardenItemEditActivity.launchNew(this, 1);
	}

	/**
	 * The empty check comes first, so an empty list clears the selection even when an old id is
	 * still remembered.
	 */
	protected long resolveSelectedId() {
		// if empty, no selection
		HarvestAdapter adapter = (HarvestAdapter)getAdapter();
		if (adapter.getItemCount() == 0) {
			return -1;
		}
		// if have previous selection and it appears in list, keep it
		long oldSelected = getSelectedId();
		if (adapter.isSelectedId(oldSelected)) {
			return oldSelected;
		}
		// select the first planted item
        return adapter.getPlantedId();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		// A saved "_id" reopens the item editor on recreation, before the loader starts.
		if(savedInstanceState != null && savedInstanceState.containsKey("_id")) {
			long itemId = savedInstanceState.getLong("_id");
			editItem(itemId);
		}
		// Runs after super, so the base class has already restored the selected id that the first
		// load resolves against.
		initLoader();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 with result 100 reloads to select the added item and then shows the
		// harvest-dates help. Request code 2, from openItemDetail, maps result 102 to a deletion
		// and result 100 to an edit. Any other code or result is ignored.
		switch(requestCode) {
			case 1: {
				if(resultCode == 100) {
					onItemAdded(data);
					// Show the harvest dates help
					HelpDialog.show(getActivity(), R.string.ohelp_harvest_dates);
				}
				break;
			}

			case 2: {
				switch(resultCode) {
					case 102: {
						onItemDeleted();
						break;
					}
					case 100: {
						onItemEdited(data);
						break;
					}
				}
			}
		}
	}

	@Override
	public Loader<PlantingListLoader.PlantingList> onCreateLoader(int id, Bundle args) {
		return new PlantingListLoader(getActivity(), GardenateApplication.getDatabase());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(tag, "onCreate");
		GardenListFragment fragment = this;
		// The adapter is created here, before any view exists, so onCreateView can attach it; its
		// item callback opens showItemMenu for the tapped row.
		HarvestAdapter adapter = new HarvestAdapter(getActivity(),GardenateApplication.getDatabase(),
				(position, item) -> fragment.showItemMenu(position, item), this);
		setAdapter(adapter);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		pref.registerOnSharedPreferenceChangeListener(this);

		registerReceivers();
	}

	@Override
	public void onItemDeleted() {
		Log.d(tag, "notifyItemDeleted");
		reloadItems(-1);
	}

	/**
	 * Unlike reloadItems, this keeps the current selection when the result carries no id, so an
	 * edit does not reset what is selected.
	 */
	@Override
	public void onItemEdited(Intent data) {
		Log.d(tag, "notifyItemEdited");
		if(data != null) {
			long id = data.getLongExtra("item_id", -1);
			if(id != -1) {
				setSelectedId(id);
			}
		}
		LoaderManager.getInstance(this).restartLoader(1, null, this);
	}

	@Override
	public void onLoadFinished(Loader<PlantingListLoader.PlantingList> loader, PlantingListLoader.PlantingList data) {
		((HarvestAdapter)getAdapter()).setHarvests(data);
		// The selection is resolved only after the adapter holds the new list, because
		// resolveSelectedId checks ids against it.
		setSelectedId(resolveSelectedId());
		getContract().onItemOpened(this, getSelectedId());
		// Destroying the loader after each delivery means the next restartLoader or initLoader
		// with id 1 builds a fresh loader.
		LoaderManager.getInstance(this).destroyLoader(loader.getId());
		// Scroll state is restored last, once the items exist to scroll to; the base class applies
		// it only once.
		restoreListPosition();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.garden_menu, menu);
	}

	/**
	 * Overwrites the selection before reloading; -1 lets resolveSelectedId pick the first planted
	 * item, as onItemDeleted and a sort change both do.
	 */
	void reloadItems(long selectId) {
		Log.d(tag, "reloadGardenItems");
		setSelectedId(selectId);
		LoaderManager.getInstance(this).restartLoader(1, null, this);
	}

	@Override
	public void onItemAdded(Intent data) {
		Log.d(tag, "notifyItemAdded");
		// data must be non-null here, because getLongExtra is called on it directly.
		reloadItems(data.getLongExtra("item_id",-1));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(tag, "onCreateView");
		View view = inflater.inflate(R.layout.garden_list, container, false);
		// Stored in the base class so restoreListPosition and state saving can reach its layout
		// manager.
		setRecyclerView(view.findViewById(R.id.recycler_view));
		getRecyclerView().setAdapter(getAdapter());
		EmptyViewHelper.bindEmptyView(getActivity(), getRecyclerView(), view.findViewById(android.R.id.empty));
		EmptyViewHelper.setupLayout(getActivity().getApplicationContext(), view, getRecyclerView());
		view.findViewById(R.id.fab).setOnClickListener(view1 -> onAddClicked(view1));
		return view;
	}

	@Override
	public void onDestroy() {
		Log.d(tag, "onDestroy");
		// Undoes the registrations made in onCreate, so neither the receiver nor the listener
		// keeps calling a destroyed fragment.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		if(pref != null) {
			pref.unregisterOnSharedPreferenceChangeListener(this);
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case com.welnonex.gardenatefree.R.id.menu_plant_in_garden: {
				addItem();
				return true;
			}

			case com.welnonex.gardenatefree.R.id.menu_sort_garden: {
				showSortDialog();
				return true;
			}

			default: {
				return super.onOptionsItemSelected(item);
			}
		}
	}

	/**
	 * Shared preference listener, to update list when shared preferences change
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// HideHarvested and hide-older-than trigger a reload; SortGarden changes are ignored here because
		// onSortOptionSelected reloads by itself.
		if("HideHarvested".equals(key) || getString(R.string.pref_hide_older_than).equals(key)) {
			reloadItems(-1);
		}
	}

	/**
	 * Provide extra state for the list; this list has none.
	 *
	 * @return null
	 */
	@Override
	public Bundle getExtraState() {
		return null;
	}

	@Override
	public void openItemDetail(long itemId) {
		// Started with request code 2, whose results onActivityResult maps to a deletion or an edit.
		Intent intent = new Intent().setClass(getActivity(), GardenDetailActivity.class);
		intent.putExtra("_id", itemId);
		startActivityForResult(intent, 2);
	}
}
