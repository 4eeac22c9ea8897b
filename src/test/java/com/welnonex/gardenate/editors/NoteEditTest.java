/*
 * Tests of the note editor: a new note from the notes tab, saving an unchanged note, saving an
 * edited note, and deleting one. Note 4 is seeded with SQL and opened through its detail screen's
 * edit menu. Each test then checks the result code, the Note parcel the editor returns under
 * "result", the my_notes row and its sync_queue entry.
 */
package com.welnonex.gardenate.editors;

import static com.welnonex.gardenate.editors.Editors.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import app.garden.ui.NotesFragment;
import app.garden2.Note;

import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenate.activity.GardenateActivity;
import com.welnonex.gardenate.activity.NoteDetailActivity;
import com.welnonex.gardenate.activity.NoteEditActivity;
import com.welnonex.gardenatefree.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoteEditTest {
    /** The editor for note 4, from its detail screen's edit menu. */
    private static NoteEditActivity editExisting() {
        // Starting the main screen comes first, so the database is ready before note 4 is inserted
        // and the detail screen loads it.
        main();
        // The delete test finds note 4's queue entry by the seeded sync_id 'sync-4'.
        GardenateApplication.getDatabase().execSQL("INSERT INTO user.my_notes(id, notes, notes_date, sync_id) VALUES(4, 'Mulched the beds', 1700000000000, 'sync-4')");
        NoteDetailActivity d = detail(NoteDetailActivity.class, 4);
        shadowOf(d).clickMenuItem(R.id.menu_edit);
        return opened(d, NoteEditActivity.class).get();
    }

    @Test
    public void newNoteFromNotesTab() {
        GardenateActivity main = main();
        // Opens a new note with the notes tab as the caller and request code 1; new notes offer no
        // delete.
        NoteEditActivity.startForNew(tab(main, NotesFragment.class), 1);
        NoteEditActivity e = opened(main, NoteEditActivity.class).get();
        assertFalse(offered(e, R.id.btn_delete));
        ((EditText) e.findViewById(R.id.notes_editor)).setText("Sowed *carrots*");
        // The month is 0-based, so APRIL is 3; the stored millis are read back in the default time
        // zone.
        pickDate(e, e.findViewById(R.id.btn_date), 2025, Calendar.APRIL, 20);
        tap(e, R.id.btn_save);

        assertEquals(100, shadowOf(e).getResultCode());
        // The returned Note carries the typed text and, checked below, the id of the new row.
        assertEquals("Sowed *carrots*", ((Note) shadowOf(e).getResultIntent().getParcelableExtra("result")).getNotes());
        // Finds the new row by its text, so that text must match only one row.
        long id = queryLong("SELECT id FROM user.my_notes WHERE notes='Sowed *carrots*'");
        assertEquals(id, ((Note) shadowOf(e).getResultIntent().getParcelableExtra("result")).getId());
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(queryLong("SELECT notes_date FROM user.my_notes WHERE id=?", id));
        assertEquals(2025, date.get(Calendar.YEAR));
        assertEquals(20, date.get(Calendar.DAY_OF_MONTH));
        assertEquals(1, queryLong("SELECT COUNT(*) FROM sync_queue WHERE tbl='notes' AND action='I' AND record_id=?", id));
    }

    @Test
    public void unchangedNoteIsNotSaved() {
        NoteEditActivity e = editExisting();
        assertEquals("Mulched the beds", ((EditText) e.findViewById(R.id.notes_editor)).getText().toString());
        tap(e, R.id.btn_save);

        // Saving an unchanged note returns 101, not 100, and nothing at all is queued under
        // 'notes', which also shows that the seeding insert queued nothing.
        assertEquals(101, shadowOf(e).getResultCode());
        assertEquals(0, queryLong("SELECT COUNT(*) FROM sync_queue WHERE tbl='notes'"));
    }

    @Test
    public void changedNoteIsUpdated() {
        NoteEditActivity e = editExisting();
        ((EditText) e.findViewById(R.id.notes_editor)).setText("Mulched the beds twice");
        tap(e, R.id.btn_save);

        assertEquals(100, shadowOf(e).getResultCode());
        // The edit changes only the text; notes_date keeps its seeded value.
        assertEquals("Mulched the beds twice", queryString("SELECT notes FROM user.my_notes WHERE id=4 AND notes_date=1700000000000"));
        assertEquals(1, queryLong("SELECT COUNT(*) FROM sync_queue WHERE tbl='notes' AND action='U' AND record_id=4"));
    }

    @Test
    public void deleteNote() {
        NoteEditActivity e = editExisting();
        // An existing note offers delete; it takes effect only after the confirm dialog.
        assertTrue(offered(e, R.id.btn_delete));
        tap(e, R.id.btn_delete);
        confirm();

        assertEquals(102, shadowOf(e).getResultCode());
        assertEquals(0, queryLong("SELECT COUNT(*) FROM user.my_notes WHERE id=4"));
        assertEquals(1, queryLong("SELECT COUNT(*) FROM sync_queue WHERE tbl='notes' AND action='D' AND sync_id='sync-4'"));
    }
}
