/*
 * Shared list-fragment logic that keeps the selected item id and the list's scroll state across
 * recreation and reports selections to the contract. Subclasses supply the recycler view, the
 * adapter and a state key. The id is saved under that key and the layout manager state under
 * "list_position". onCreate restores both; the scroll state waits in listPosition until a subclass
 * calls restoreListPosition after its items load. onResume replays the selection to the contract
 * when the contract allows restoring. A selected id of -1 means no selection.
 */
package app.garden.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ItemClickListener;
import app.garden2.ContractFragment;

import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenate.util.EmptyRecyclerView;

public abstract class GardenListBaseFragment extends ContractFragment<GardenListContract>
											 implements ItemChangeListener, GardenListHost, ItemClickListener {
    private final String tag = getClass().getSimpleName();

    private EmptyRecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private Parcelable listPosition = null;
    /**
     * -1 means nothing is selected; it is also the fallback when the saved bundle lacks the state
     * key.
     */
    private long selectedId = -1;

    protected abstract String getStateKey();

    protected EmptyRecyclerView getRecyclerView() {
        return recyclerView;
    }

    protected boolean shouldRestoreSelection() {
        return getContract().isSelectionRestorable();
    }

    protected void restoreListPosition() {
        final EmptyRecyclerView list = getRecyclerView();
        // Applies the saved state once and then drops it, so later reloads keep the user's own
        // scroll position; the recycler view and its layout manager must already be set.
        if(listPosition != null) {
            list.getLayoutManager().onRestoreInstanceState(listPosition);
            listPosition = null;
        }
    }

    protected void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    protected void clearSelection() {
        selectedId = -1;
    }

    protected void setSelectedId(long id) {
        selectedId = id;
    }

    protected void setRecyclerView(EmptyRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Read before super.onActivityCreated, so a subclass that calls super first already sees the restored id.
        if(savedInstanceState != null) {
            selectedId = savedInstanceState.getLong(getStateKey(), -1);
        }
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
            // Restore state
            listPosition = savedInstanceState.getParcelable("list_position");
            selectedId = savedInstanceState.getLong(getStateKey(), -1);
        }
    }

    @Override
    public void onItemClick(View view, int position, long id) {
        // Clicks that report id -2 neither change the selection nor reach the contract.
        if(id != -2) {
            setSelectedId(id);
            getContract().onItemSelected(this, id);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(tag, "onResume contract=" + getContract());
        if(shouldRestoreSelection()) {
            // Replays even a -1 selection, so the contract also hears when nothing is selected.
            getContract().onItemSelected(this, selectedId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Same key as the readers in onActivityCreated and onCreate.
        savedInstanceState.putLong(getStateKey(), selectedId);
        // Before onCreateView sets the recycler view there is no layout state to save.
        if (recyclerView != null) savedInstanceState.putParcelable("list_position", recyclerView.getLayoutManager().onSaveInstanceState());
        super.onSaveInstanceState(savedInstanceState);
    }

    protected RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    protected GardenateApplication getGardenateApplication() {
        return (GardenateApplication)getActivity().getApplication();
    }

    public long getSelectedId() {
        return selectedId;
    }
}
