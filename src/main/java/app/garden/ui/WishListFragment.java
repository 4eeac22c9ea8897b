/*
 * Shows the wish list in a recycler list filled by a WishlistItemsLoader with loader id 0, which
 * yields an ItemList of rows rather than a cursor. WishListAdapter calls showItemMenu with a row
 * and its position, which opens a bottom sheet. Its actions toggle completion, move the item into
 * the garden, or delete it with a snackbar undo, and they change the adapter in place instead of
 * reloading. Reloads come from "WishListChanged" and "SyncChanged" broadcasts and from editor and
 * detail activity results. onLoadFinished then recomputes the selection from the new rows.
 * onCreate sets the adapter, registers the receiver and starts the loader in that order, and
 * onDestroy unregisters the receiver.
 */
package app.garden.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenate.activity.WishListDetailActivity;
import com.welnonex.gardenate.activity.WishListDetailFragment;
import com.welnonex.gardenate.activity.WishListItemEditActivity;
import com.welnonex.gardenatefree.R;

import app.adapter.WishListAdapter;

import app.garden.WishlistItemsLoader;

import app.garden2.WishlistItem;

import app.util.EmptyViewHelper;

public final class WishListFragment extends GardenListBaseFragment implements
        LoaderManager.LoaderCallbacks<WishlistItemsLoader.ItemList> {

    // our tag
    private final String tag = WishListFragment.class.getSimpleName();

    // reloads the list when the wish list or sync state changes
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            restartLoader();
        }
    };

    /**
     * Open the item editor in a new activity - this method is called when the
     * "new" button is clicked.
     */
    private void openNewItemEditor() {
        WishListItemEditActivity.startForMonth(WishListFragment.this,
                -1, 1);
    }

    /**
     * Flips the row's in-memory flag first and then saves that same value, so the displayed row
     * and the database agree. Example: a row with complete false becomes true, is stored as true,
     * and the sheet later offers "mark incomplete". Only the one position is redrawn.
     */
    private static void toggleCompleted(@NonNull WishlistItemsLoader.ItemList.ItemRow itemRow,
                                        @NonNull WishListAdapter adapter,
                                        int position,
                                        @NonNull BottomSheetDialog dialog,
                                        @SuppressWarnings("unused") View v) {
        WishlistItem item = WishlistItem.load(GardenateApplication.getDatabase(), itemRow.rowId);
        itemRow.complete = !itemRow.complete;
        item.setComplete(GardenateApplication.getDatabase(), itemRow.complete);
        adapter.refreshItem(position);
        dialog.dismiss();
    }

    /**
     * Plants the stored item using the application's cipher and zone id, then broadcasts
     * "GardenRefresh" so garden views can reload. It removes the row from the adapter without
     * reloading the list, and the snackbar needs the activity's R.id.master view to exist.
     */
    private void plantInGarden(@NonNull WishlistItemsLoader.ItemList.ItemRow itemRow,
                               @NonNull WishListAdapter adapter,
                               int position,
                               @NonNull BottomSheetDialog dialog,
                               @SuppressWarnings("unused") View v) {
        WishlistItem.load(GardenateApplication.getDatabase(), itemRow.rowId)
                .plantInGarden(GardenateApplication.getDatabase(), getGardenateApplication().getCipher(), getGardenateApplication().getZoneId());
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("GardenRefresh"));
        adapter.removeItem(position);

        Snackbar.make(getActivity().findViewById(R.id.master), R.string.msg_planted_in_garden,
                Snackbar.LENGTH_LONG).show();
        dialog.dismiss();
    }

    /**
     * Puts the row back at its old position; the database record is still there because deleteItem
     * delays the actual delete.
     */
    private static void undoDelete(@NonNull WishListAdapter adapter,
                                   int position,
                                   @NonNull WishlistItemsLoader.ItemList.ItemRow itemRow,
                                   @SuppressWarnings("unused") View v) {
        adapter.restoreItem(position, itemRow);
    }

    /**
     * Loads the record before removing the row, so the snackbar callback still holds it for the
     * delayed delete. The row vanishes at once, but the record is deleted only when the snackbar
     * closes for any reason other than its undo action, such as a timeout or a swipe. Example:
     * tapping undo closes it with DISMISS_EVENT_ACTION, which restores the row and keeps the
     * record.
     */
    private void deleteItem(@NonNull WishlistItemsLoader.ItemList.ItemRow itemRow,
                            @NonNull WishListAdapter adapter,
                            int position,
                            @NonNull BottomSheetDialog dialog,
                            @SuppressWarnings("unused") View v) {
        final WishlistItem item = WishlistItem.load(GardenateApplication.getDatabase(), itemRow.rowId);
        adapter.removeItem(position);

        String msg = String.format(getString(R.string.deleted_thing), itemRow.commonName);
        Snackbar.make(getActivity().findViewById(R.id.master), msg, Snackbar.LENGTH_LONG)
                .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int dismissEvent) {
                        if(dismissEvent != DISMISS_EVENT_ACTION) {
                            // Not undone, so delete the record in the database.
                            item.deleteRecord(GardenateApplication.getDatabase());
                        }
                    }

                })
                .setAction(R.string.undo, view -> undoDelete(adapter, position, itemRow, view)).show();
        dialog.dismiss();
    }

    /**
     * Builds a new bottom sheet on each call, so every listener captures this row and position.
     * Every action closes the sheet when it finishes.
     */
    private void showItemMenu(int position, @NonNull WishlistItemsLoader.ItemList.ItemRow itemRow) {
        Activity activity = this.getActivity();
        WishListAdapter adapter = (WishListAdapter) this.getAdapter();
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        // Inflated with no parent because the dialog supplies the container when setContentView is
        // called.
        @SuppressLint("InflateParams") View sheetView = activity.getLayoutInflater().inflate(R.layout.wishlist_bottom_sheet, null);
        ((TextView)sheetView.findViewById(R.id.plant_name)).setText(itemRow.commonName);
        ((TextView)sheetView.findViewById(R.id.menu_tick)).setText(itemRow.complete ? R.string.menu_mark_incomplete : R.string.menu_mark_complete);
        sheetView.findViewById(R.id.menu_tick).setOnClickListener(view -> toggleCompleted(itemRow, adapter, position, dialog, view));
        sheetView.findViewById(R.id.menu_plant_in_garden).setOnClickListener(view -> plantInGarden(itemRow, adapter, position, dialog, view));
        sheetView.findViewById(R.id.menu_delete).setOnClickListener(view -> deleteItem(itemRow, adapter, position, dialog, view));
        dialog.setContentView(sheetView);
        dialog.show();

    }

    private void onAddClicked(@NonNull View v) {
        openNewItemEditor();
    }

    /**
     * Reloads the items while keeping the current selected id; onLoadFinished decides whether it
     * is still valid.
     */
    private void restartLoader() {
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    /**
     * This is called from onCreate(). The main purpose is to register for
     * broadcast.
     */
    private void registerSyncReceiver() {
        IntentFilter filter = new IntentFilter();
        // Both actions go to the same receiver, and both simply reload the list.
        filter.addAction("WishListChanged");
        filter.addAction("SyncChanged");

        LocalBroadcastManager m = LocalBroadcastManager.getInstance(getActivity());
        m.registerReceiver(receiver, filter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getStateKey() {
        return tag;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getEmptyImageResId() {
        return R.drawable.empty_wishlist;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<?> getDetailActivityClass() {
        return WishListDetailFragment.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoaderReset(@NonNull Loader<WishlistItemsLoader.ItemList> cursorLoader) {
        ((WishListAdapter) this.getAdapter()).setItems(null);
    }

    /**
     * Get the id to select.
     *
     * @return The selected id if the list still contains it, else the first id. If the list is empty, return -1.
     */
    public long resolveSelectedId() {

        // The count is checked first, so an empty list returns -1 without asking the adapter for
        // ids. Example: selected 9 with rows 3 and 9 gives 9; if 9 is gone it gives 3.
        if (this.getAdapter().getItemCount() == 0)
            return -1;

        long id = getSelectedId();
        WishListAdapter adapter = (WishListAdapter) this.getAdapter();
        if (adapter.containsId(id)) {
            return id;
        }
        return adapter.getFirstId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // A new item saved with result 100 is passed on with its data, so onItemAdded can
                // select it.
                if(resultCode == 100)
                    this.onItemAdded(data);
                break;
            // Request code 2 comes from openItemDetail; result 100 means the item was edited and
            // 102 means it was deleted.
            case 2:
                switch (resultCode) {
                    case 100:
                        this.onItemEdited(data);
                        break;
                    case 102:
                        this.onItemDeleted();
                        break;
                }
                break;
        }
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public Loader<WishlistItemsLoader.ItemList> onCreateLoader(int arg0, @SuppressWarnings("unused") Bundle arg1) {
        return new WishlistItemsLoader(this.getActivity(), GardenateApplication.getDatabase(), 0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadFinished(@NonNull Loader<WishlistItemsLoader.ItemList> cursorLoader, WishlistItemsLoader.ItemList items) {
        ((WishListAdapter) this.getAdapter()).setItems(items);
        // The adapter must hold the new items before the selection is recomputed, because
        // resolveSelectedId looks up ids in the adapter.
        this.setSelectedId(resolveSelectedId());
        // Reports -1 when the loaded list is empty.
        this.getContract().onItemOpened(this, this.getSelectedId());

        this.restoreListPosition();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(tag, "onCreate");
        // showItemMenu is passed as the callback the adapter uses to open the per-row sheet.
        this.setAdapter(new WishListAdapter(getActivity(), GardenateApplication.getDatabase(), this::showItemMenu, this));

        // register the sync receiver
        this.registerSyncReceiver();

        // start loading the items
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    /**
     * Select the given item and reload the list.
     *
     * @param itemId The item id to select.
     */
    void reloadSelection(long itemId) {
        // The id is set before the reload, so onLoadFinished keeps it if the new rows contain it
        // and otherwise falls back to the first row.
        this.setSelectedId(itemId);
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemDeleted() {
        // The deleted item's id is replaced by -1 before reloading, so the new selection comes
        // from resolveSelectedId over the remaining rows.
        this.reloadSelection(-1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemEdited(Intent data) {
        // An edit leaves the selection unchanged; only the rows are reloaded.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemAdded(Intent data) {
        // Selects the new item by the "item_id" extra from the editor's result, using -1 when the
        // extra is missing.
        this.reloadSelection(data.getLongExtra("item_id", -1));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(tag, "onCreateView");

        View v = inflater.inflate(R.layout.wishlist_fragment, container, false);
        this.setRecyclerView(v.findViewById(R.id.recycler_view));
        this.getRecyclerView().setAdapter(this.getAdapter());

        EmptyViewHelper.bindEmptyView(this.getActivity(), this.getRecyclerView(), v.findViewById(android.R.id.empty));
        EmptyViewHelper.setupLayout(this.getActivity().getApplicationContext(), v, this.getRecyclerView());

        v.findViewById(R.id.fab).setOnClickListener(this::onAddClicked);

        return v;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onCreate, so broadcasts no longer reach this
        // destroyed fragment.
        LocalBroadcastManager m = LocalBroadcastManager.getInstance(getActivity());
        m.unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle getExtraState() {
        // The wish list keeps no extra state beyond what the base class saves.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void openItemDetail(long itemId) {
        Intent intent = new Intent().setClass(WishListFragment.this.getActivity(),
                WishListDetailActivity.class);
        // The item id travels as the _ID extra, and request code 2 routes the detail activity's
        // result to the second case in onActivityResult.
        intent.putExtra(BaseColumns._ID, itemId);
        this.startActivityForResult(intent, 2);
    }
}
