/*
 * Shows the user's notes in a recycler list filled from a cursor loader with id 1. The loader's
 * query comes from PlantQueries.listNotes, using a sort order kept in shared preferences under
 * "SortNotes". Choosing a sort, confirming a delete from the long-press context menu, most editor
 * and detail activity results, and "SyncChanged" local broadcasts all go through restartLoader to
 * reload the cursor. onLoadFinished then hands the cursor to NotesAdapter, picks a selected id
 * that is still in the list and reports it through the contract. onCreate must install the adapter
 * and register the receiver before onActivityCreated starts the loader whose callbacks cast and
 * fill that adapter; onDestroy unregisters the receiver.
 */
package app.garden.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenate.activity.NoteDetailActivity;
import com.welnonex.gardenate.activity.NoteDetailsFragment;
import com.welnonex.gardenate.activity.NoteEditActivity;
import com.welnonex.gardenatefree.R;

import app.adapter.NotesAdapter;

import app.garden2.Note;
import app.garden2.PlantQueries;

import app.util.EmptyViewHelper;

@SuppressWarnings("Convert2Lambda")
public class NotesFragment extends GardenListBaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    // reloads the list when the sync state changes
    private BroadcastReceiver receiver;

    /**
     * Sort value read by the most recent onCreateLoader; restartLoader compares it with the stored
     * preference to tell whether the sort changed.
     */
    private int sortOrder;

    /**
     * Simple class name, used only as the log tag in onResume.
     */
    private final String tag = this.getClass().getSimpleName();

    /**
     * Open the note editor in a new activity. This is called when the add button is clicked.
     */
    private void openNewNoteEditor() {
        NoteEditActivity.startForNew(NotesFragment.this, 1);
    }

    private void onAddClicked(@NonNull View v) {
        openNewNoteEditor();
    }

    /**
     * Maps the dialog's choice index to the stored sort value: index 1 stores 0 and any other
     * index stores 1, so index 0 stores 1, which is also the default when nothing is stored.
     */
    private void onSortChosen(DialogInterface dialog, int which) {
        int sort = which == 1 ? 0 : 1;
        Log.d("onClick", "which " + which + " sort " + sort);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // the read in restartLoader already sees the new value.
        sp.edit().putInt("SortNotes", sort).apply();
        this.restartLoader();
    }

    /**
     * Reload the notes. If the sort option has changed, the loader is recreated.
     */
    private void restartLoader() {
        this.clearSelection();

        // check if the sort setting has changed
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The default of 1 must stay equal to the default in onCreateLoader, or a fresh install
        // would look like a sort change on every reload.
        if (this.sortOrder != sp.getInt("SortNotes", 1)) {
            // recreate the loader with the new sort order
            LoaderManager.getInstance(this).destroyLoader(1);
            LoaderManager.getInstance(this).initLoader(1, null, this);
        }else {
            LoaderManager.getInstance(this).restartLoader(1, null, NotesFragment.this);
        }
    }

    /**
     * This is called from onCreate(). The main purpose is to register for
     * broadcast.
     */
    private void registerSyncReceiver() {
        // A new receiver object is created here and kept in the field, because onDestroy must
        // unregister this exact instance.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                restartLoader();
            }
        };

        IntentFilter filter = new IntentFilter();
        // Only sync changes trigger a reload; deletions and edits reload through their own
        // callbacks.
        filter.addAction("SyncChanged");

        LocalBroadcastManager m = LocalBroadcastManager.getInstance(getActivity());
        m.registerReceiver(receiver, filter);
    }

    private void showSortDialog() {
        // The order of this array fixes the indices that onSortChosen maps to stored sort values.
        String choices[] = getResources().getStringArray(R.array.notes_sort_options);

        AlertDialog.Builder bld = new AlertDialog.Builder(getActivity());
        bld.setTitle(R.string.sort_notes);
        bld.setItems(choices, (dialog, which) -> onSortChosen(dialog, which));
        AlertDialog dlg = bld.create();
        dlg.show();
    }

    /**
     * Asks for confirmation before deleting; the "no" button has no listener, so it only closes
     * the dialog.
     */
    private void confirmDelete(final long id) {
        new AlertDialog.Builder(getActivity()).setIconAttribute(android.R.attr.alertDialogIcon).setTitle(
                R.string.delete).setMessage(R.string.delete_note).setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Builds a Note for the row id and deletes it through the shared
                        // application database, then reloads so the row disappears and the
                        // selection is resolved again.
                        new Note(GardenateApplication.getDatabase(), id).delete(GardenateApplication.getDatabase());
                        restartLoader();
                    }

                }).setNegativeButton(R.string.no, null).show();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getStateKey() {
        return "notes";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getEmptyImageResId() {
        return R.drawable.empty_diary;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<?> getDetailActivityClass() {
        return NoteDetailsFragment.class;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> cursorLoader) {
        ((NotesAdapter) this.getAdapter()).setCursor(null);
    }

    /**
     * Get the current note.
     *
     * @return Current note if the list still contains it, else the first note. If the list is empty, return -1.
     */
    protected long resolveSelectedId() {

        // Example: with selected id 42 and rows 7 and 42, it returns 42; after 42 is deleted it
        // returns the first id, 7; with no rows it returns -1.
        long id = getSelectedId();
        NotesAdapter adapter = (NotesAdapter) this.getAdapter();

        if (adapter.getItemCount() == 0)
            return -1;

        if (adapter.containsId(id)) {
            return id;
        }
        return adapter.getFirstId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> cursorLoader, Cursor cursor) {
        ((NotesAdapter) this.getAdapter()).setCursor(cursor);
        // The cursor has to be in the adapter before this call, because resolveSelectedId checks
        // ids against the adapter.
        this.setSelectedId(resolveSelectedId());
        // The contract is told which item is open even when the list is empty, in which case the
        // id is -1.
        this.getContract().onItemOpened(this, this.getSelectedId());

        this.restoreListPosition();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so onCreateOptionsMenu adds the sort menu.
        this.setHasOptionsMenu(true);
        // Loader id 1 is used throughout this class; initLoader reuses an existing loader after a
        // configuration change instead of querying again.
        LoaderManager.getInstance(this).initLoader(1, null, NotesFragment.this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 comes from openItemDetail; result 100 means the note was edited and 102
        // means it was deleted. Any other combination is ignored.
        switch (requestCode) {
            case 1:
                if (resultCode == 100) {
                    // This path reloads directly, skipping the selection clearing and sort check
                    // done in restartLoader.
                    LoaderManager.getInstance(this).restartLoader(1, null, NotesFragment.this);
                }
                break;
            case 2:
                switch (resultCode) {
                    case 100:
                        // onItemEdited here does not read its Intent, so passing null is harmless.
                        this.onItemEdited(null);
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
    public Loader<Cursor> onCreateLoader(int arg0, @SuppressWarnings("unused") Bundle arg1) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Stores the sort used for this loader so restartLoader can later detect a changed
        // preference.
        this.sortOrder = sp.getInt("SortNotes", 1);
        return PlantQueries.listNotes(getActivity(), GardenateApplication.getDatabase(), this.sortOrder);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        // info.id is the adapter's row id for the long-pressed note.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();

        switch (item.getItemId()) {
            // 102 is the id given to the delete item in onCreateContextMenu; both values must stay
            // equal.
            case 102:
                confirmDelete(info.id);
                return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here, before the loader starts in onActivityCreated, because the
        // loader callbacks cast and fill it.
        this.setAdapter(new NotesAdapter(getActivity(), GardenateApplication.getDatabase(), this));

        // register the sync receiver
        this.registerSyncReceiver();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemDeleted() {
        this.restartLoader();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemEdited(Intent data) {
        this.restartLoader();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.notes_menu, menu);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onItemAdded(@SuppressWarnings("unused") Intent data) {
        this.restartLoader();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The recycler view is stored in the base class before the adapter is attached, because
        // later base calls such as restoreListPosition work on it.
        View v = inflater.inflate(R.layout.notes_list, container, false);
        this.setRecyclerView(v.findViewById(R.id.recycler_view));
        this.getRecyclerView().setAdapter(this.getAdapter());

        // Sets up the list layout, then binds the view with id android.R.id.empty to show while
        // the list has no rows.
        EmptyViewHelper.setupLayout(this.getActivity().getApplicationContext(), v, this.getRecyclerView());
        EmptyViewHelper.bindEmptyView(this.getActivity(), this.getRecyclerView(), v.findViewById(android.R.id.empty));

        // The floating button always opens the editor for a new note.
        v.findViewById(R.id.fab).setOnClickListener(this::onAddClicked);
        // Long press on a note opens the context menu (onCreateContextMenu)
        registerForContextMenu(this.getRecyclerView());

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
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.menu_sort_notes) {
            this.showSortDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        @SuppressWarnings("unused") AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Adds only the delete item, with group 0, order 0 and id 102.
        menu.add(0, 102, 0, R.string.delete);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Bundle getExtraState() {
        // Notes keep no extra state beyond what the base class saves.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        Log.d(tag, "onResume");
        super.onResume();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void openItemDetail(long itemId) {
        Intent intent = new Intent().setClass(this.getActivity(), NoteDetailActivity.class);
        // The note id travels as the _ID extra, and request code 2 routes the detail activity's
        // result to the second case in onActivityResult.
        intent.putExtra(BaseColumns._ID, itemId);
        this.startActivityForResult(intent, 2);
    }
}
