package com.welnonex.gardenate.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.core.content.FileProvider;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenate.sync.SyncAccount;
import com.welnonex.gardenate.util.EmptyRecyclerView;
import com.welnonex.gardenatefree.R;

import app.adapter.CalendarAdapter;
import app.garden.PlantListLoader;
import app.garden.ui.GardenListBaseFragment;
import app.garden.ui.WishListPlantDetailsFragment;
import app.garden2.DateUtils;
import app.garden2.FileWriteCheck;
import app.garden2.PlantStore;

import app.util.EmptyViewHelper;

import java.io.File;

/**
 * List fragment for the calendar view.
 * If you tap on a plant, it presents you with options to add the plant to the wish list or to put it in your garden.
 */
public class CalendarListFragment extends GardenListBaseFragment implements View.OnClickListener, SharedPreferences.OnSharedPreferenceChangeListener,
        LoaderManager.LoaderCallbacks<PlantListLoader.PlantListResult> {
  /**
   * Tag for debug logging, taken from the runtime class name.
   */
  private final String logTag = getClass().getSimpleName();
  /**
   * Zero-based month shown in the list, always kept in 0..11 by onClick. It is saved under "month"
   * and restored in onCreate.
   */
  private int monthIndex;
  /**
   * Set by refreshPlantList and the refresh receiver. It is read once and cleared in
   * onLoadFinished, which then chooses between jumping to the top and restoring the saved
   * position.
   */
  private boolean scrollToTopPending = false;

  private void exportGardenCsv () {
    final File csvFil = new File(Environment.getDownloadCacheDirectory().getAbsolutePath(), "garden.csv");
    if (FileWriteCheck.canWriteFile(csvFil)) {
      FileProvider.getUriForFile(getContext(), "com.welnonex.gardenate", csvFil);
    } else {
      new AlertDialog.Builder(getActivity())
              .setIcon(android.R.drawable.ic_dialog_alert).setTitle("Export Your Garden").setMessage("You have nothing to export yet")
              .setPositiveButton("OK", (dialog, which) -> cancelDialog(dialog, which)).show();
    }
  }

  private static void cancelDialog (final DialogInterface dialog, final int which) {
    dialog.cancel();
  }

  /**
   * Request code 6 is handled in onActivityResult, which broadcasts "WishListChanged" when the
   * result is 100.
   */
  private void openWishListEditor (PlantListLoader.PlantListResult.PlantItem item, final BottomSheetDialog sheet, final View v) {
    WishListItemEditActivity.startForPlant(this, item.id, monthIndex, 6);
    sheet.dismiss();
  }

  private void openGardenItemEditor (PlantListLoader.PlantListResult.PlantItem item, final BottomSheetDialog sheet, final View v) {
    GardenItemEditActivity.launchForPlantId(this, item.id, 1);
    sheet.dismiss();
  }

  /**
   * Shown when a plant row is tapped. Each action launches its editor and then dismisses the
   * sheet, so the sheet is gone on return.
   */
  private void showPlantActionSheet(int pos, final PlantListLoader.PlantListResult.PlantItem item) {
    Activity activity = requireActivity();
    final BottomSheetDialog sheet = new BottomSheetDialog(activity);
    View sheetView = activity.getLayoutInflater().inflate(R.layout.calendar_list_bottom_sheet, null);
    ((TextView) sheetView.findViewById(R.id.plant_name)).setText(item.commonName);

    sheetView.findViewById(R.id.menu_wishlist).setOnClickListener(v -> openWishListEditor(item, sheet, v));
    sheetView.findViewById(R.id.menu_plant_in_garden).setOnClickListener(v -> openGardenItemEditor(item, sheet, v));
    sheet.setContentView(sheetView);
    sheet.show();
  }

  // Stops the refresh indicator three seconds after the sync callback
  private void stopRefreshAfterDelay (final SwipeRefreshLayout refreshLayout, int status) {
    Handler handler = new Handler(Looper.getMainLooper());
    handler.postDelayed(new Runnable() {
      @Override public void run () {
        refreshLayout.setRefreshing(false);
        syncInProgress = false;
      }
    }, 3000);
  }

  private void openSyncSetup (DialogInterface dialog, int which) {
    SyncSubscribeActivity.launchForResult(this);
  }

  private static void dismissNeutralDialog (final DialogInterface dialog, int which) {
    dialog.cancel();
  }

  /**
   * Broadcast receiver for data, sync and garden refresh
   */
  private final BroadcastReceiver dataRefreshReceiver = new BroadcastReceiver() {
    @Override public void onReceive (Context context, Intent intent) {
      requestScrollToTop();
      restartLoader();
    }
  };

  private void registerRefreshReceiver () {
    IntentFilter filter = new IntentFilter();
    filter.addAction("DataRefresh");
    filter.addAction("SyncChanged");
    filter.addAction("GardenRefresh");
    // Registered in onCreate and unregistered in onDestroy; both must use the same receiver
    // instance.
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dataRefreshReceiver, filter);
  }

  /**
   * Requests that the loaded list be scrolled to the top once it finishes loading.
   */
  private void requestScrollToTop () {
    scrollToTopPending = true;
  }

  private void updateMonthTitle () {
    final String monName = DateUtils.monthName(monthIndex);
    TextView tv = getView().findViewById(R.id.month_name);
    tv.setText(monName);
  }

  /**
   * Starts the plant list loader for the current month.
   */
  private void restartLoader () {
    // initLoader reuses loader 0 if it still exists. onLoadFinished destroys it after each load,
    // so a later call builds a fresh loader for the current month.
    LoaderManager.getInstance(this).initLoader(0, null, this);
  }

  @Override protected String getStateKey () {
    return "calendar_pos";
  }

  @Override
  public int getEmptyImageResId() {
    return R.drawable.empty_calendar;
  }

  /**
   * @return The class to open for item details
   */
  @Override public Class<?> getDetailActivityClass () {
    return WishListPlantDetailsFragment.class;
  }

  @Override public void onLoaderReset (final Loader<PlantListLoader.PlantListResult> loader) {
    Log.d(logTag, "onLoaderReset");
  }

  void broadcastDataRefresh () {
    Intent msg = new Intent("DataRefresh");
    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(msg);
  }

  @Override public void onActivityCreated (Bundle savedInstanceState) {
    Log.d(logTag, "onActivityCreated");
    super.onActivityCreated(savedInstanceState);
    updateMonthTitle();
    restartLoader();
  }

  void broadcastWishListChanged () {
    Intent itmChgBcast = new Intent("WishListChanged");
    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(itmChgBcast);
  }

  /**
   * Request 1 with result 107 and request 6 with result 100 announce a wish list change. Request 2
   * comes from the plant detail screen opened by openItemDetail. Whatever the request, the list is
   * reloaded afterwards without forcing a scroll to the top.
   */
  @Override public void onActivityResult (int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
      case 1:
        if (resultCode == 107) broadcastWishListChanged();
        break;

      case 2:
        // Result from the plant detail screen
        if (resultCode == 100) {
          onItemAdded(null);
        } else if (resultCode == 102) {
          onItemDeleted();
        }
        break;

      case 6:
        FragmentActivity activity = getActivity();
        // The fragment may no longer be attached to an activity when the result arrives.
        if (resultCode == 100 && activity != null) {
          // Tell listeners that the wish list changed
          Intent itmChgBcast = new Intent("WishListChanged");
          LocalBroadcastManager.getInstance(activity).sendBroadcast(itmChgBcast);
        }
        break;
    }

    // Reload plant list
    LoaderManager.getInstance(this).restartLoader(0, null, this);
  }

  /**
   * Returns -1 for an empty list. Otherwise it keeps the current selection if that id is still
   * listed, and falls back to the first item.
   */
  protected long resolveSelectedId () {
    CalendarAdapter adpt = (CalendarAdapter) getAdapter();
    if (adpt.getItemCount() == 0) return -1L;
    long selId = getSelectedId();
    return adpt.hasId(selId) ? selId : adpt.firstId();
  }

  @Override public Loader<PlantListLoader.PlantListResult> onCreateLoader (int id, Bundle args) {
    Log.d(logTag, "onCreateLoader");
    // Zone and HidePlants are read every time a loader is created. onSharedPreferenceChanged
    // restarts the loader when either of them changes.
    int zoneId = getGardenateApplication().getZoneId();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    boolean bHidePlants = prefs.getBoolean("HidePlants", false);

    // The loader receives monthIndex + 1, so index 0 becomes 1 and index 11 becomes 12.
    return new PlantListLoader(getActivity(), GardenateApplication.getDatabase(), zoneId, monthIndex + 1, bHidePlants);
  }

  @Override public boolean onContextItemSelected (MenuItem item) {
    // Every tab gets the item in turn and the plants tab handles the same ids; the pager resumes
    // only the tab on show
    if (!isResumed()) return false;
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

    int itemId = item.getItemId();
    if (itemId == R.id.menu_hide_show) {
      PlantStore.setNoteHidden(GardenateApplication.getDatabase(), info.id, false);
      broadcastDataRefresh();
      return true;
    } else if (itemId == R.id.menu_wishlist) {
      WishListItemEditActivity.startForPlant(CalendarListFragment.this, info.id, monthIndex, 6);
      return true;
    } else if (itemId == R.id.menu_plant_in_garden) {
      GardenateApplication gapp = (GardenateApplication) getActivity().getApplication();
      gapp.startItemEdit(this, info.id);
      return true;
    }

    return super.onContextItemSelected(item);
  }

  boolean syncInProgress = false;

  /**
   * Must run before onCreateView, which attaches the adapter created here.
   */
  @Override public void onCreate (Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Show the onboarding help card when it is due
    OnboardingHelpFragment.OnboardingHelpArgs ohelp = null;
    if (OnboardingHelpFragment.shouldShowHelp(getContext(), !shouldRestoreSelection(), R.string.ohelp_calendar_list)) {
      ohelp = new OnboardingHelpFragment.OnboardingHelpArgs(R.string.ohelp_calendar_list, R.drawable.dark_ic_action_grow, true);
    }

    // Set up the plant adapter that displays the plants and handles selection
    setAdapter(new CalendarAdapter(getActivity(), GardenateApplication.getDatabase(), ohelp, (pos, item) -> showPlantActionSheet(pos, item), this));
    // Uses the current month on a fresh start, and the month saved by onSaveInstanceState
    // otherwise.
    monthIndex = (savedInstanceState == null) ? DateUtils.currentMonth() : savedInstanceState.getInt("month");

    // Register ourselves to listen for preference changes and for data refresh broadcast messages
    PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
    registerRefreshReceiver();
  }

  /**
   * Performs notifications for items that were deleted and refreshes the data.
   */
  @Override public void onItemDeleted () {
    refreshPlantList();
    broadcastDataRefresh();
  }

  /**
   * Performs notifications for items that were added and refreshes the data.
   *
   * @param data added item intent data, unused in this implementation
   */
  @Override public void onItemAdded (Intent data) {
    refreshPlantList();
    broadcastDataRefresh();
  }

  @Override public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.calendar, menu);
  }

  @Override public void onLoadFinished (final Loader<PlantListLoader.PlantListResult> loader, final PlantListLoader.PlantListResult result) {
    Log.d(logTag, "onLoadFinished");
    ((CalendarAdapter) getAdapter()).setData(result);
    // Runs after setData because resolveSelectedId reads the new item count.
    setSelectedId(resolveSelectedId());
    getContract().onItemOpened(this, getSelectedId());

    // Destroy the loader because a new one will be created each time we want to reload the list
    LoaderManager.getInstance(this).destroyLoader(loader.getId());

    // A pending scroll request takes priority over the remembered list position.
    if (scrollToTopPending) {
      getRecyclerView().scrollToPosition(0);
      scrollToTopPending = false;
    } else {
      restoreListPosition();
    }
  }

  /**
   * Performs notifications for items that were edited and refreshes the data.
   *
   * @param data edited item intent data, unused in this implementation
   */
  @Override public void onItemEdited (Intent data) {
    refreshPlantList();
    broadcastDataRefresh();
  }

  /**
   * Create the list fragment View object
   */
  @Override public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Log.d(logTag, "onCreateView");

    // Inflate the list view for this fragment
    View vw = inflater.inflate(R.layout.calendar_list, container, false);

    // Connect the recycler adapter and empty view to the recycler view
    setRecyclerView((EmptyRecyclerView) vw.findViewById(R.id.recycler_view));
    // The adapter already exists here, created in onCreate.
    getRecyclerView().setAdapter(getAdapter());
    EmptyViewHelper.bindEmptyView(getActivity(), getRecyclerView(), vw.findViewById(android.R.id.empty));
    EmptyViewHelper.setupLayout(getActivity().getApplicationContext(), vw, getRecyclerView());

    // Month navigation
    vw.findViewById(R.id.btn_prev).setOnClickListener(this);
    vw.findViewById(R.id.btn_next).setOnClickListener(this);
    vw.findViewById(R.id.month_name).setOnClickListener(this);
    vw.findViewById(R.id.btn_sow).setOnClickListener(this);
    // Long press on a plant row opens the context menu (onCreateContextMenu)
    registerForContextMenu(getRecyclerView());
    return vw;
  }

  /**
   * Refreshes the plant list and requests that it scrolls to the top upon completion.
   */
  void refreshPlantList () {
    Log.d(logTag, "refreshPlantList");
    requestScrollToTop();
    LoaderManager.getInstance(this).restartLoader(0, null, this);
  }

  @Override public void onDestroy () {
    Log.d(logTag, "onDestroy");
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dataRefreshReceiver);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
    if (null != prefs) {
      prefs.unregisterOnSharedPreferenceChangeListener(this);
    }
    super.onDestroy();
  }

  /**
   * Clears the selection first, so resolveSelectedId falls back to the first plant of the new
   * month.
   */
  void reloadMonth () {
    clearSelection();
    updateMonthTitle();
    refreshPlantList();
  }

  @Override public boolean onOptionsItemSelected (MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == R.id.menu_export) {
      exportGardenCsv();
      return true;
    } else if (itemId == R.id.action_settings) {
      startActivity(new Intent().setClass(getActivity(), SettingsActivity.class));
      return true;
    } else if (itemId == R.id.menu_sync) {
      // request a sync (if sync is active)
      if (SyncAccount.isSyncActive(getActivity())) {
        // Ignores repeated taps while a sync is still showing the refresh indicator.
        if (!syncInProgress) {
          final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe);
          refreshLayout.setRefreshing(true);
          this.syncInProgress = true;
          SyncAccount.requestSyncWithObserver(getActivity(), status -> stopRefreshAfterDelay(refreshLayout, status));
        }
      } else {
        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_info).setTitle("Sync Your Garden").setMessage(
                "Enable 'Garden Sync' to backup and to share your garden to your other devices")
                .setPositiveButton("Setup Sync", (dialog, which) -> openSyncSetup(dialog, which))
                .setNeutralButton("Cancel", (dialog, which) -> dismissNeutralDialog(dialog, which))
                .show();
      }
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Handles a click on a navigation/plant button.
   * If the navigation button is previous, the month is decremented;
   * if it is next, the month is incremented.
   */
  @Override public void onClick (View v) {
    int btnId = v.getId();
    if (btnId == R.id.btn_prev) {
      // Wraps around, so January's previous is index 11 and December's next is index 0.
      if (--monthIndex < 0) {
        monthIndex = 11;
      }
    } else if (btnId == R.id.btn_next) {
      if (++monthIndex > 11) {
        monthIndex = 0;
      }
    } else if (btnId == R.id.month_name) {
      int current = DateUtils.currentMonth();
      // Tapping the title in the current month does nothing, avoiding a needless reload.
      if (current == monthIndex) return;
      monthIndex = current;
    } else if (btnId == R.id.btn_sow) {
      GardenItemEditActivity.launchNew(this, 1);
    } else return;

    reloadMonth();
  }

  @Override public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    menu.add(0, R.id.menu_plant_in_garden, 0, R.string.plant_in_garden);
    menu.add(0, R.id.menu_wishlist, 0, R.string.add_to_wish_list);

    CalendarAdapter adpt = (CalendarAdapter) getAdapter();
    PlantListLoader.PlantListResult.PlantItem item = (PlantListLoader.PlantListResult.PlantItem) adpt.getEntry(info.position);
    // The unhide entry is offered only for hidden plants, and its handler clears the hidden flag.
    if (item.hidden) {
      menu.add(0, R.id.menu_hide_show, 0, R.string.mnu_unhide_plant);
    }
  }

  @Override public void onSharedPreferenceChanged (final SharedPreferences sharedPreferences, final String key) {
    if (key.equals("Zone")) {
      refreshPlantList();
    } else if (key.equals("HidePlants")) {
      refreshPlantList();
    }
  }

  /**
   * Stores the month under "MONTH_NUM", a different key from the one onSaveInstanceState uses.
   */
  @Override public Bundle getExtraState () {
    Bundle state = new Bundle();
    state.putInt("MONTH_NUM", monthIndex);
    return state;
  }

  @Override public void onResume () {
    super.onResume();
    setHasOptionsMenu(true);
  }

  @Override public void openItemDetail (long itemId) {
    final Intent plantDetailActivity = new Intent().setClass(getActivity(), PlantDetailsActivity.class);
    plantDetailActivity.putExtra("_id", itemId);
    // Request code 2 routes results 100 and 102 to onItemAdded and onItemDeleted.
    startActivityForResult(plantDetailActivity, 2);
  }

  @Override public void onSaveInstanceState (final Bundle outBundle) {
    // Save the current month
    outBundle.putInt("month", monthIndex);

    super.onSaveInstanceState(outBundle);
  }
}
