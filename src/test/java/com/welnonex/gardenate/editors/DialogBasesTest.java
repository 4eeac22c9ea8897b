/*
 * Checks the full-screen editing bases hosted by an activity and by a dialog fragment: while
 * either is open SyncLock reports locked, and closing it frees the lock and leaves
 * RESULT_CANCELED. The activity case opens a new-note editor from the notes tab. The dialog case
 * shows WishListEditFragment over a wish-list detail screen whose row is inserted by SQL, and
 * checks its toolbar title and menu.
 */
package com.welnonex.gardenate.editors;

import static com.welnonex.gardenate.editors.Editors.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import app.garden.ui.NotesFragment;

import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenate.activity.GardenateActivity;
import com.welnonex.gardenate.activity.NoteEditActivity;
import com.welnonex.gardenate.activity.WishListDetailActivity;
import com.welnonex.gardenate.activity.WishListEditFragment;
import com.welnonex.gardenatefree.R;

import cloudsync.SyncLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** The full-screen dialog bases: hsw_dialog actions, cancel results, and the SyncLock held while open. */
@RunWith(RobolectricTestRunner.class)
public class DialogBasesTest {
    @Test
    public void editorActivityHoldsSyncLockWhileVisible() {
        GardenateActivity main = main();
        // The lock must start free so that the locked state seen next comes from the editor.
        assertFalse(SyncLock.isLocked());
        NoteEditActivity.startForNew(tab(main, NotesFragment.class), 1);
        ActivityController<NoteEditActivity> c = opened(main, NoteEditActivity.class);
        assertTrue(SyncLock.isLocked());
        // Taking the editor through pause and stop is enough to free the lock.
        c.pause().stop();
        assertFalse(SyncLock.isLocked());
    }

    @Test
    public void toolbarCloseFinishesWithoutResult() {
        GardenateActivity main = main();
        NoteEditActivity.startForNew(tab(main, NotesFragment.class), 1);
        NoteEditActivity e = opened(main, NoteEditActivity.class).get();
        shadowOf(e).clickMenuItem(android.R.id.home);
        assertTrue(e.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(e).getResultCode());
    }

    @Test
    public void dialogFragmentShowsDialogMenuAndHoldsSyncLockUntilClosed() {
        main();
        // Row 7 is inserted straight into the user table so the detail screen can be opened for a
        // known id.
        GardenateApplication.getDatabase().execSQL("INSERT INTO user.my_wishlist(id, plant_id, how_many, plant_mode) VALUES(7, 3, 2, 1)");
        WishListDetailActivity d = detail(WishListDetailActivity.class, 7);
        WishListEditFragment f = new WishListEditFragment();
        f.setArguments(new Bundle());
        f.setTargetFragment(d.getSupportFragmentManager().findFragmentById(R.id.details), 2);
        f.show(d.getSupportFragmentManager(), "wish");
        idle();
        Toolbar toolbar = f.getView().findViewById(R.id.toolbar);
        assertEquals("Wishlist", toolbar.getTitle().toString());
        Menu menu = toolbar.getMenu();
        assertTrue(menu.findItem(R.id.btn_save).isVisible());
        // The toolbar carries the dialog's own menu: save is visible and the detail screen's edit
        // item is absent.
        assertNull(menu.findItem(R.id.menu_edit));
        assertTrue(SyncLock.isLocked());

        // The home item is handed to the fragment directly, and after it the dialog is gone.
        f.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idle();
        assertNull(f.getDialog());
        assertFalse(SyncLock.isLocked());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(d).getResultCode());
    }
}
