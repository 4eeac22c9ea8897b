/*
 * Checks the notes tab: how notes are grouped by month, the preview text and first photo, the sort
 * order, deleting through the context menu, and the add and open actions. notes writes three notes
 * straight into user.my_notes, plus one image row for note 32 backed by a small file in the app's
 * files directory, then broadcasts SyncChanged so the tab reloads. listed reduces the adapter to
 * item ids, and as the expected lists show, these are note ids from position 0 with no separate
 * header rows; the month label is part of a note's row.
 */
package com.welnonex.gardenate.tabs;

import static com.welnonex.gardenate.tabs.Tabs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.welnonex.gardenate.activity.GardenateActivity;
import com.welnonex.gardenate.activity.NoteDetailActivity;
import com.welnonex.gardenate.activity.NoteEditActivity;
import com.welnonex.gardenatefree.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.garden.ui.NotesFragment;

@RunWith(RobolectricTestRunner.class)
public class NotesTabTest {
    /** Notes 31 and 32 this month (32 newer, with a photo), 33 a month earlier. */
    private static NotesFragment notes(GardenateActivity main) throws IOException {
        // Pager position 4 is the notes tab, and it must start empty.
        NotesFragment tab = page(main, 4);
        assertTrue(emptyShown(tab));
        // Days 2 and 3 put 31 and 32 in the same month, with 32 the newer.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 2);
        sql("INSERT INTO user.my_notes(id, notes, notes_date) VALUES(31, 'Sowed **peas** today', ?)", day.getTimeInMillis());
        day.set(Calendar.DAY_OF_MONTH, 3);
        sql("INSERT INTO user.my_notes(id, notes, notes_date) VALUES(32, 'Rain', ?)", day.getTimeInMillis());
        // Going back a month from day 3 puts 33 in the previous month, so 3 March becomes 3
        // February.
        day.add(Calendar.MONTH, -1);
        sql("INSERT INTO user.my_notes(id, notes, notes_date) VALUES(33, 'Dug the bed', ?)", day.getTimeInMillis());
        File photo = new File(main.getFilesDir(), "rain.jpg");
        // Three bytes give a file that exists; the test only checks whether the picture view is
        // shown.
        try (FileOutputStream out = new FileOutputStream(photo)) { out.write(new byte[] {1, 2, 3}); }
        // The image row is linked by note_id, so 32 is the only note with a photo.
        sql("INSERT INTO user.my_note_images(note_id, path, image_date) VALUES(32, ?, 1)", Uri.fromFile(photo).toString());
        broadcast(main, "SyncChanged");
        return tab;
    }

    private static List<Long> listed(NotesFragment tab) {
        RecyclerView.Adapter<?> adapter = list(tab).getAdapter();
        List<Long> ids = new ArrayList<>();
        for (int pos = 0; pos < adapter.getItemCount(); pos++) ids.add(adapter.getItemId(pos));
        return ids;
    }

    @Test
    public void listsNotesUnderMonthHeadersWithPreviewAndFirstPhoto() throws IOException {
        GardenateActivity main = start();
        NotesFragment tab = notes(main);
        assertFalse(emptyShown(tab));
        // The default is newest first: 32 on day 3, 31 on day 2, then 33 from last month.
        assertEquals(List.of(32L, 31L, 33L), listed(tab));
        View newest = row(list(tab), 0), second = row(list(tab), 1), older = row(list(tab), 2);
        // The month label shows only on the first note of each month: 32 and 33 each start a
        // month, while 31 follows 32 in the same month.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.month).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.month).getVisibility());
        assertEquals(View.VISIBLE, older.findViewById(R.id.month).getVisibility());
        // The day number is zero-padded, so day 3 shows as "03".
        assertEquals("03", ((TextView) newest.findViewById(R.id.day_number)).getText().toString());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.picture).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.picture).getVisibility());
        // The double asterisks around peas are gone from the preview, and the word carries exactly
        // one StyleSpan.
        CharSequence preview = ((TextView) second.findViewById(R.id.notes)).getText();
        assertEquals("Sowed peas today", preview.toString().trim());
        assertEquals(1, ((Spanned) preview).getSpans(0, preview.length(), StyleSpan.class).length);
    }

    @Test
    public void sortNewestOrOldestFirst() throws IOException {
        GardenateActivity main = start();
        NotesFragment tab = notes(main);
        shadowOf(main).clickMenuItem(R.id.menu_sort_notes);
        // Item 1 stores SortNotes 0 and lists oldest first: 33, 31, 32.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        settle();
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(main).getInt("SortNotes", -1));
        assertEquals(List.of(33L, 31L, 32L), listed(tab));
        shadowOf(main).clickMenuItem(R.id.menu_sort_notes);
        // Item 0 restores the newest-first order.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        settle();
        assertEquals(List.of(32L, 31L, 33L), listed(tab));
    }

    @Test
    public void deleteFromTheContextMenuAfterConfirming() throws IOException {
        GardenateActivity main = start();
        NotesFragment tab = notes(main);
        // Row 0 is note 32; delete asks for confirmation first, and the positive button removes
        // the note and its image row.
        contextMenu(row(list(tab), 0), string(R.string.delete));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // queryLong returns -1 when no row matches, so this shows the note is gone.
        assertEquals(-1, queryLong("SELECT id FROM user.my_notes WHERE id=32"));
        assertEquals(0, queryLong("SELECT COUNT(*) FROM user.my_note_images"));
        assertEquals(List.of(31L, 33L), listed(tab));
    }

    @Test
    public void addButtonAndRowOpenTheirScreens() throws IOException {
        GardenateActivity main = start();
        NotesFragment tab = notes(main);
        tab.getView().findViewById(R.id.fab).performClick();
        Intent add = started(main, NoteEditActivity.class);
        // Inserted while the editor is open, as if it had been saved, and dated a day ahead so it
        // sorts first among the newest-first notes.
        sql("INSERT INTO user.my_notes(id, notes, notes_date) VALUES(34, 'New', ?)", System.currentTimeMillis() + 86400000L);
        // The result carries no extras, yet the tab reloads on it.
        shadowOf(main).receiveResult(add, 100, new Intent());
        settle();
        assertEquals(34, (long) listed(tab).get(0));

        // With 34 at position 0, row 1 is note 32.
        row(list(tab), 1).performClick();
        assertEquals(32, started(main, NoteDetailActivity.class).getLongExtra("_id", 0));
    }
}
