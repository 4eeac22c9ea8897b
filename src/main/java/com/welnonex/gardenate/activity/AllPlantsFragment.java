/*
 * Shows every plant from PlantQueries.listAllPlants in a recycler view and lets the user add a
 * plant, open its details, add it to the wish list, plant it in the garden or unhide it. onCreate
 * installs the adapter and registers the listeners, onCreateView attaches that adapter to the
 * list, and onActivityCreated starts the load. onLoadFinished hands the cursor to the adapter,
 * settles the selection and reports the open item to the contract. After a change, the list is
 * reloaded and a local "DataRefresh" broadcast is sent, which this fragment's own receiver also
 * catches.
 */
package com.welnonex.gardenate.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenate.util.EmptyRecyclerView;
import com.welnonex.gardenatefree.R;

import java.util.Calendar;

import app.adapter.PlantAdapter;
import app.garden2.PlantQueries;
import app.garden2.PlantStore;
import app.garden.ui.GardenListBaseFragment;
import app.garden.ui.GardenPlantDetailsFragment;
import app.util.EmptyViewHelper;

/**
 * Lists every plant through loader id 0. It reloads on preference changes, local broadcasts and
 * results from the screens it launches. Every cast of getAdapter() relies on onCreate having installed a
 * PlantAdapter.
 */
public final class AllPlantsFragment extends GardenListBaseFragment
		implements SharedPreferences.OnSharedPreferenceChangeListener,
		LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Serves both as the base class state key and as the log tag.
	 */
	private final String tag = AllPlantsFragment.class.getSimpleName();

	@Override
	protected String getStateKey() { return tag; }

	@Override
	public int getEmptyImageResId() { return R.drawable.empty_garden; }

	@Override
	public Class<?> getDetailActivityClass() { return GardenPlantDetailsFragment.class; }

	/**
	 * Asks the adapter whether the row at this position is hidden. onCreateContextMenu uses the
	 * answer to decide whether to offer the unhide entry.
	 */
	protected boolean isHidden(int position) {
		return ((PlantAdapter) getAdapter()).isHidden(position); }

	/**
	 * Clears the adapter's cursor so it stops reading rows from a cursor the loader is releasing.
	 */
	@Override
	public void onLoaderReset(@NonNull Loader<Cursor> loader) {
		((PlantAdapter) getAdapter()).setCursor(null); }

	/**
	 * Returns -1 for an empty list. It keeps the current selection if that id is still among the
	 * rows, and otherwise falls back to adapter.getFirstId(). For example, with rows 5 and 8, a
	 * selected id of 8 stays 8, while a selected id of 3 becomes the adapter's first id.
	 */
	protected long resolveSelectedId() {
		PlantAdapter adapter = (PlantAdapter) getAdapter();

		if (adapter.getItemCount() == 0) {
			return -1;
		}

		long selectedId = getSelectedId();
		if (adapter.containsId(selectedId)) {
			return selectedId;
		}

		return adapter.getFirstId();
	}

	/**
	 * Reloads on "DataRefresh" or "SyncChanged". It is registered in onCreate and removed in onDestroy.
	 */
	private final BroadcastReceiver dataRefreshReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			restartLoader();
		}
	};

	/**
	 * The broadcast is local to the app, and the DataRefresh action also matches this fragment's
	 * own dataRefreshReceiver.
	 */
	private void sendDataRefreshBroadcast() {
		Intent intent = new Intent("DataRefresh");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	private void onWishListClicked(PlantAdapter.PlantItem item, BottomSheetDialog bottomSheetDialog, View view) {
		// Passes the current month from Calendar, which is zero-based (January is 0), and request
		// code 6, whose result onActivityResult handles.
		WishListItemEditActivity.startForPlant(this, item.id, Calendar.getInstance().get(Calendar.MONTH), 6);
		bottomSheetDialog.dismiss();
	}

	private void onPlantInGardenClicked(PlantAdapter.PlantItem item, BottomSheetDialog bottomSheetDialog, View view) {
		GardenItemEditActivity.launchForPlantId(this, item.id, 1);
		bottomSheetDialog.dismiss();
	}

	/**
	 * The adapter calls this as its row click callback. A new bottom sheet is built for each
	 * click, and both of its actions dismiss it after launching their screen.
	 */
	private void showItemSheet(int adapterPosition, PlantAdapter.PlantItem item) {
		Activity activity = requireActivity();
		BottomSheetDialog bottomDialog = new BottomSheetDialog(activity);
		View bottomSheetView = activity.getLayoutInflater().inflate(R.layout.calendar_list_bottom_sheet, null);

		TextView plantName = bottomSheetView.findViewById(R.id.plant_name);
		plantName.setText(item.name);

		bottomSheetView.findViewById(R.id.menu_wishlist).setOnClickListener(view -> onWishListClicked(item, bottomDialog, view));

		bottomSheetView.findViewById(R.id.menu_plant_in_garden).setOnClickListener(view -> onPlantInGardenClicked(item, bottomDialog, view));

		bottomDialog.setContentView(bottomSheetView);
		bottomDialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 3 comes from onFabClicked and reloads whatever the result. Code 2 comes
		// from openItemDetail, where result 100 counts as an add and 102 as a delete. Code 6 comes
		// from the wish list screens, where 100 announces "WishListChanged". Any other code is
		// ignored here.
		switch (requestCode) {
			case 3:
				restartLoader();
				break;
			case 2:
				if (resultCode == 100) {
					onItemAdded(null);
				} else if (resultCode == 102) {
					onItemDeleted();
				}
				break;
			case 6:
				if (resultCode == 100) {
					LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("WishListChanged"));
				}
				break;
		}
	}

	private void onFabClicked(View view) {
		// Request code 3 is matched in onActivityResult, which reloads the list when the screen
		// returns.
		PlantEditActivity.launchNew(this, 3);
	}

	private void restartLoader() {
		// Uses the same loader id 0 as onActivityCreated. Another id would start a second loader instead of
		// reloading this list.
		LoaderManager.getInstance(this).restartLoader(0, null, this); }

	@Override
	public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
		((PlantAdapter) getAdapter()).setCursor(cursor);
		// The cursor has to be in the adapter first, because resolveSelectedId reads the adapter. The
		// selection is then published, and the scroll position is restored against the new rows.
		setSelectedId(resolveSelectedId());
		// Runs after every load, so the contract is told about the selection even when it has not
		// changed. The id is -1 when the list is empty.
		getContract().onItemOpened(this, getSelectedId());

		restoreListPosition();
	}

	@NonNull
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Read again on every load, with false as the default. onSharedPreferenceChanged restarts
		// the loader when this key changes, so the next query uses the new value.
		boolean hidePlants = preferences.getBoolean("HidePlants", false);
		return PlantQueries.listAllPlants(
				getActivity(), GardenateApplication.getDatabase(), hidePlants
		);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// info.id is the row id of the long-pressed item, and each case below uses it as the plant
		// id.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int itemId = item.getItemId();

        switch (itemId) {
            case R.id.menu_plant_in_garden:
                ((GardenateApplication) getActivity().getApplication())
                        .startItemEdit(this, info.id);
                return true;
            case R.id.menu_wishlist:
                // Passes -1 as the month, whereas the bottom sheet path passes the current month.
                WishListItemEditActivity.startForPlant(this, info.id, -1, 6);
                return true;
            case R.id.menu_hide_show:
                // This entry is only added for hidden rows, so false here unhides the plant. The
                // broadcast that follows makes this and other receivers reload.
                PlantStore.setNoteHidden(GardenateApplication.getDatabase(), info.id, false);
                sendDataRefreshBroadcast();
                return true;
            default:
                return super.onContextItemSelected(item);
        }
	}

	@Override
	public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int groupId = 0;
		int order = 0;
		// All entries share group 0 and order 0, so they appear in the order they are added.
		menu.add(groupId, R.id.menu_plant_in_garden, order, R.string.plant_in_garden);
		menu.add(groupId, R.id.menu_wishlist, order, R.string.add_to_wish_list);

		if (isHidden(info.position)) {
			menu.add(groupId, R.id.menu_hide_show, order, R.string.mnu_unhide_plant);
		}
	}

	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences,
			String s
	) {
		// Only these two keys trigger a reload, and changes to any other preference are ignored.
		if ("Zone".equals(s) || "HidePlants".equals(s)) {
			restartLoader();
		}
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		// The help card is offered only when shouldShowHelp agrees, and !shouldRestoreSelection()
		// is passed as its first condition. In every other case the adapter receives null.
		OnboardingHelpFragment.OnboardingHelpArgs helpArgs = OnboardingHelpFragment.shouldShowHelp(getContext(), !shouldRestoreSelection(), R.string.ohelp_allplants_list) ? new OnboardingHelpFragment.OnboardingHelpArgs(R.string.ohelp_allplants_list, R.drawable.dark_ic_action_emo_basic, true) : null;
		// This must happen before onCreateView, which attaches getAdapter() to the recycler view,
		// and before any PlantAdapter cast in this class.
		setAdapter(new PlantAdapter(getActivity(), GardenateApplication.getDatabase(), helpArgs, this::showItemSheet, this));

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		sharedPreferences.registerOnSharedPreferenceChangeListener(this);

		registerDataReceiver();
	}

	private void registerDataReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("DataRefresh");
		filter.addAction("SyncChanged");

		LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(getActivity());
		localBroadcaster.registerReceiver(dataRefreshReceiver, filter);
	}

	@Override
	public void onDestroy() {
		// Undoes both registrations made in onCreate, the receiver and the preference listener. These
		// must stay paired, or callbacks would keep reaching this destroyed fragment.
		Log.d(tag, "onDestroy");

		LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(getActivity());
		localBroadcaster.unregisterReceiver(dataRefreshReceiver);

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		if(sharedPreferences != null) {
			sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
		}

		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(tag, "onActivityCreated");

		// initLoader reuses a loader that already exists for id 0, for example after a
		// configuration change, and delivers its last cursor again instead of querying again.
		LoaderManager.getInstance(this).initLoader(0, null, this);
	}

	@Override
	public void openItemDetail(long id) {
		Intent intent = new Intent()
			.setClass(getActivity(), PlantDetailsActivity.class);
		intent.putExtra("_id", id);
		// Request code 2 is what onActivityResult checks to map results 100 and 102 to an add or a
		// delete.
		startActivityForResult(intent, 2);
	}

	@Nullable
	@Override
	public Bundle getExtraState() {
		// Adds nothing to the state that the base class saves.
		return null; }

	@Override
	public void onItemDeleted() {
		// Reloads this list right away. The broadcast also lets other screens listening for
		// "DataRefresh" refresh themselves.
		restartLoader();
		sendDataRefreshBroadcast();
	}

	@Override
	public void onItemAdded(Intent data) {
		restartLoader();
		sendDataRefreshBroadcast();
	}

	@Override
	public void onItemEdited(Intent data) {
		restartLoader();
		sendDataRefreshBroadcast();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.all_plants_list, container, false);

		setRecyclerView((EmptyRecyclerView) rootView.findViewById(R.id.recycler_view));
		getRecyclerView().setAdapter(getAdapter());

		// Shows the layout's android.R.id.empty view in place of the list while the adapter has no
		// rows.
		EmptyViewHelper.bindEmptyView(getActivity(), getRecyclerView(), rootView.findViewById(android.R.id.empty));

		ImageButton fabButton = (FloatingActionButton) rootView.findViewById(R.id.fab);
		// The null check lets a layout without a fab still inflate without error.
		if (fabButton != null) {
			fabButton.setOnClickListener(view -> onFabClicked(view));
		}
		// Long press on a plant row opens the context menu (onCreateContextMenu)
		registerForContextMenu(getRecyclerView());

		return rootView;
	}

}
