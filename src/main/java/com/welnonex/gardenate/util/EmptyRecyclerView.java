/*
 * A RecyclerView that swaps visibility with a separate empty view according to its adapter's item
 * count, and hands ListView-style menu info to long-pressed rows. setAdapter moves the data
 * observer from the old adapter to the new one and refreshes the state at once. updateEmptyState
 * does nothing while emptyView is null and setEmptyView does not refresh, so an empty view set
 * after setAdapter stays as it was until the next data change.
 */
package com.welnonex.gardenate.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows emptyView in place of the list whenever the adapter's getItemCount() returns 0.
 */
public class EmptyRecyclerView extends RecyclerView
{
    private View emptyView;
    /**
     * Built in showContextMenuForChild and handed out by getContextMenuInfo.
     */
    private AdapterView.AdapterContextMenuInfo contextMenuInfo;

    /**
     * Each onChanged(), onItemRangeInserted() or onItemRangeRemoved() callback on this observer
     * re-runs updateEmptyState.
     */
    private AdapterDataObserver adapterObserver = new AdapterDataObserver()
    {
        @Override
        public void onChanged()
        {
            super.onChanged();
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount)
        {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount)
        {
            updateEmptyState();
        }
    };

    public EmptyRecyclerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    private void updateEmptyState()
    {
        if ((emptyView != null) && (getAdapter() != null))
        {
            boolean showEmptyView = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(showEmptyView ? View.VISIBLE : View.GONE);
            // Example: 0 items shows the empty view and hides the list; 3 items does the reverse.
            setVisibility(showEmptyView ? GONE : VISIBLE);
        }
    }

    /**
     * Forces the state regardless of the count, until the next observer callback recomputes it;
     * emptyView must already be set.
     */
    public void showEmptyView()
    {
        emptyView.setVisibility(View.VISIBLE);
        setVisibility(GONE);
    }

    public void showRecyclerView()
    {
        emptyView.setVisibility(View.GONE);
        setVisibility(VISIBLE);
    }

    @Override
    public void setAdapter(Adapter adapter)
    {
        // Unregistering first stops the old adapter's changes from toggling this view after it is
        // replaced.
        if (getAdapter() != null)
        {
            getAdapter().unregisterAdapterDataObserver(adapterObserver);
        }

        if (adapter != null)
        {
            adapter.registerAdapterDataObserver(adapterObserver);
        }

        super.setAdapter(adapter);
        // Runs after super.setAdapter so getAdapter() already returns the new adapter.
        updateEmptyState();
    }

    public void setEmptyView(View emptyView)
    {
        this.emptyView = emptyView;
    }

    /**
     * Gives a long-pressed row's context menu the row's adapter position and item id, as a
     * ListView does.
     */
    @Override
    public boolean showContextMenuForChild(View originalView)
    {
        int pos = getChildAdapterPosition(originalView);
        contextMenuInfo = new AdapterView.AdapterContextMenuInfo(originalView, pos, getAdapter().getItemId(pos));
        return super.showContextMenuForChild(originalView);
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo()
    {
        return contextMenuInfo;
    }

}
