/*
 * Base class for full-screen dialog fragments whose layout carries its own toolbar with save,
 * delete and close actions. onCreateDialog builds a transparent dialog with no title that fills
 * the window. onCreateView inflates the subclass's layout, puts the title on its toolbar and
 * installs that toolbar as the host activity's action bar, and onDestroyView hands the bar back.
 * The menu built in onCreateOptionsMenu sends save and delete to the subclass's onSave and
 * onDelete, and the up button dismisses the dialog. Subclasses call showDeleteOption before the
 * menu is built, and report outcomes to the target fragment through sendResult.
 */
package com.welnonex.gardenate.activity;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenatefree.R;

import cloudsync.SyncLock;

public abstract class BaseDialogFragment extends DialogFragment
{
    private final String logTag = getClass().getSimpleName();
    /**
     * This is the same menu resource BaseDialogActivity uses, so the btn_save and btn_delete ids
     * match in both classes.
     */
    private final int menuResId = R.menu.hsw_dialog;
    private final int layoutId;
    private final String title;
    /**
     * Read only in onCreateOptionsMenu, as in BaseDialogActivity.
     */
    private boolean deleteVisible = false;

    /**
     * The layout must contain a view with id toolbar, because onCreateView sets the title on it
     * without a null check.
     */
    public BaseDialogFragment(int layoutId, String title)
    {
        this.layoutId = layoutId;
        this.title = title;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        // This empty layout is only a placeholder; DialogFragment replaces it with the view
        // returned by onCreateView.
        RelativeLayout view = new RelativeLayout(getActivity());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        Dialog noTitleDialog = new Dialog(getActivity());
        noTitleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noTitleDialog.setContentView(view);

        // This gives us a dialog that's translucent
        noTitleDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Matching the parent in both directions makes the dialog cover the whole host window
        // instead of wrapping its content.
        noTitleDialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return noTitleDialog;
    }

    /**
     * Enable the delete button, for an item that is already stored.
     */
    protected void showDeleteOption()
    {
        deleteVisible = true;
    }

    protected abstract void onDelete();

    protected abstract void onSave();

    /**
     * Passes resultCode and the target request code to the target fragment's onActivityResult with
     * no data. If no target fragment was set, nothing happens.
     */
    protected void sendResult(int resultCode)
    {
        Fragment target = getTargetFragment();
        if (target != null)
        {
            target.onActivityResult(getTargetRequestCode(), resultCode, null);
        }
    }

    /**
     * Open the database.
     */
    protected SQLiteDatabase openDatabase()
    {
        return GardenateApplication.getDatabase();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        menu.clear();
        // The menu is cleared first so that only the save and delete items inflated here remain.
        getActivity().getMenuInflater().inflate(menuResId, menu);
        // The delete item stays hidden until showDeleteOption has set the flag.
        menu.findItem(R.id.btn_delete).setVisible(deleteVisible);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(title);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // From here on, the activity's options menu and up button belong to this toolbar. That is
        // why setHasOptionsMenu is called below, so this fragment's menu callbacks run.
        activity.setSupportActionBar(toolbar);

        ActionBar bar = activity.getSupportActionBar();
        if (bar != null)
        {
            // Show the cancel 'X' at the left side
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeButtonEnabled(true);
            // Uses the platform close icon as the up indicator.
            bar.setHomeAsUpIndicator(android.R.drawable.ic_menu_close_clear_cancel);
        }
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Gives the action bar back to the host's own toolbar, which onCreateView took it from.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar((Toolbar) activity.findViewById(R.id.toolbar));
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        final int itemId = item.getItemId();
        if (itemId == R.id.btn_save)
        {
            onSave();
        }
        else if (itemId == R.id.btn_delete)
        {
            onDelete();
        }
        else if (itemId == android.R.id.home)
        {
            // The up button closes the dialog without calling onSave or onDelete.
            dismiss();
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Held while the dialog is visible, as BaseDialogActivity does, so sync backs off.
        SyncLock.acquire();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Releases the lock taken in onStart, so every acquire is paired with a release.
        SyncLock.release();
    }
}
