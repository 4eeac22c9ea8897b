package com.welnonex.gardenate.activity;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenatefree.R;

import cloudsync.SyncLock;

/**
 * This facility provides a simple way to create toolbar menu dialogs within
 * an activity.
 */

public abstract class BaseDialogActivity extends AppCompatActivity
{
    private final String logTag = getClass().getSimpleName();
    private final int menuResId = R.menu.hsw_dialog;
    /**
     * Read only in onCreateOptionsMenu, so showDeleteOption must run before the menu is created,
     * or the menu must be rebuilt.
     */
    private boolean deleteVisible = false;


    /**
     * Scrolling to the view's bottom edge brings all of it into sight before it takes focus.
     */
    private static void scrollAndFocus(ScrollView scroll, View view)
    {
        scroll.scrollTo(0, view.getBottom());
        view.requestFocus();
    }

    /**
     * Handler for the save button.
     */
    private void onSaveClicked(final View view)
    {
        onSaveRequested();
    }

    /**
     * Handler for the delete button.
     */
    private void onDeleteClicked(final View view)
    {
        onDeleteRequested();
    }

    /**
     * Enable the delete button (if there is one).
     */
    protected void showDeleteOption()
    {
        deleteVisible = true;
    }

    /**
     * Handler for the cancel button.
     */
    private void onCancelClicked(final View view)
    {
        cancelAndFinish();
    }

    /**
     * Set the dialog layout.
     */
    private void setDialogLayout(boolean fullScreen)
    {
        if (fullScreen)
            getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Result 101 means cancel. Subclasses use 100 for save and 102 for delete.
     */
    protected void cancelAndFinish()
    {
        setResult(101);
        finish();
    }

    protected abstract void onDeleteRequested();

    protected abstract void onSaveRequested();

    protected boolean isFullScreen()
    {
        return false;
    }

    /**
     * Post a scroll to the bottom of the target view, followed by a focus request.
     * @param target view to target the scroll at
     * @param container view that contains the target and whose scroll we change
     */
    protected void scrollToView(View target, ScrollView container)
    {
        // Posted so that it runs after layout, when getBottom holds the laid-out position.
        new Handler().post(() -> scrollAndFocus(container, target));
    }

    /**
     * Open the database.
     */
    protected SQLiteDatabase getDatabase()
    {
        return GardenateApplication.getDatabase();
    }


    /**
     * requestWindowFeature must precede setContentView, or Android throws. Layouts without a
     * toolbar must contain btn_save, btn_delete and btn_cancel. Toolbar layouts get these actions
     * from the menu instead.
     */
    protected void initLayout(int layout)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar == null)
        {
            setTheme(R.style.Theme_Dialog);
            setContentView(layout);
            setDialogLayout(isFullScreen());
            findViewById(R.id.btn_save).setOnClickListener(this::onSaveClicked);
            findViewById(R.id.btn_delete).setOnClickListener(this::onDeleteClicked);
            findViewById(R.id.btn_cancel).setOnClickListener(this::onCancelClicked);
        }
        else
        {
            setDialogLayout(true);
            setSupportActionBar(toolbar);
            ActionBar bar = getSupportActionBar();
            if (bar != null)
            {
                // Show the cancel 'X' at the left side
                bar.setDisplayHomeAsUpEnabled(true);
                bar.setHomeButtonEnabled(true);

                Drawable cancel = getResources().getDrawable(R.drawable.ic_action_cancel);
                bar.setHomeAsUpIndicator(DrawableCompat.wrap(cancel));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Clearing first keeps repeated menu creation from duplicating items.
        menu.clear();
        getMenuInflater().inflate(menuResId, menu);
        if (deleteVisible)
        {
            MenuItem deleteItem = menu.findItem(R.id.btn_delete);
            Drawable icon = getResources().getDrawable(R.drawable.ic_action_trash);
            deleteItem.setIcon(DrawableCompat.wrap(icon));
            deleteItem.setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        final int itemId = item.getItemId();
        if (itemId == R.id.btn_save)
        {
            onSaveRequested();
        }
        else if (itemId == R.id.btn_delete)
        {
            onDeleteRequested();
        }
        else if (itemId == android.R.id.home)
        {
            // The toolbar X finishes without setting a result, unlike the cancel button, which
            // sets 101.
            finish();
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Acquired on start and released on stop, so the lock is held only while the activity is
        // visible.
        SyncLock.acquire();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        SyncLock.release();
    }

    @Override
    public void setTitle(int titleId)
    {
        // Update the toolbar if it exists
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            toolbar.setTitle(titleId);
        }

        // Always call super to make the window title change
        super.setTitle(titleId);
    }
}
