/*
 * Full-screen editor for one note's text and date, opened from a fragment either for a new note or
 * for an existing one passed under the "item" extra. Picking a date updates the note and the date
 * button at once; the text is copied into the note only on save. Saving a changed note writes it
 * to the database and returns result 100 with the note under "result", while an unchanged note
 * cancels. Deleting after confirmation returns 102, and NoteDetailsFragment reacts to both codes.
 */
package com.welnonex.gardenate.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.welnonex.gardenatefree.R;

import java.text.DateFormat;
import java.util.Calendar;

import app.garden2.Note;
import dialogs.DatePickerFragment;

public class NoteEditActivity
        extends BaseDialogActivity
        implements DatePickerFragment.OnDateSetListener, View.OnClickListener {

    private Button dateButton;
    private EditText notesEditor;
    private Note note;

    /**
     * With no extras, loadNoteFromBundle falls back to a blank Note and offers no delete option.
     */
    public static void startForNew(Fragment source, int reqCode) {
        source.startActivityForResult(new Intent().setClass(source.getActivity(), NoteEditActivity.class), reqCode);
    }

    /**
     * The result reaches source's onActivityResult under reqCode.
     */
    public static void startForEdit(Fragment source, Note note, int reqCode) {
        Intent intent = new Intent().setClass(source.getActivity(), NoteEditActivity.class);
        intent.putExtra("item", note);
        source.startActivityForResult(intent, reqCode);
    }

    /**
     * Result 102 tells the caller the note no longer exists.
     */
    private void onDeleteConfirmed(DialogInterface dialogInterface, int i) {
        note.delete(getDatabase());
        setResult(102);
        finish();
    }

    /**
     * An existing note fills the editor and enables delete. The date button is set in both cases,
     * so both views must already be found.
     */
    private void loadNoteFromBundle(Bundle bundle) {
        if (bundle != null && bundle.containsKey("item")) {
            note = bundle.getParcelable("item");
            notesEditor.setText(note.getNotes());
            showDeleteOption();
        } else {
            note = new Note();
        }
        updateDateButton();
    }

    private void showDatePicker(int id, Calendar cal) {
        DatePickerFragment picker = DatePickerFragment.newInstance(id, cal);
        picker.show(getSupportFragmentManager(), "date picker");
    }

    @Override
    public void onDateSet(int id, int year, int month, int day) {
        note.setNotesDate(year, month, day);
        updateDateButton();
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void onDeleteRequested() {
        new AlertDialog.Builder(this)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(R.string.delete)
                .setMessage(R.string.delete_note)
                .setPositiveButton(R.string.yes, (dialogInterface, i) -> onDeleteConfirmed(dialogInterface, i))
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * The text is copied first so that edits to it count toward isDirty.
     */
    @Override
    protected void onSaveRequested() {
        note.setNotes(notesEditor.getText().toString());
        if (note.isDirty()) {
            note.save(getDatabase());
            setResult(100, new Intent().putExtra("result", note));
            finish();
        } else {
            cancelAndFinish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_date) {
            showDatePicker(0, note.getNotesDateCalendar());
        }
    }

    /**
     * Views are looked up before loadNoteFromBundle, which writes to both of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.note_edit);
        dateButton = findViewById(R.id.btn_date);
        dateButton.setOnClickListener(this);
        notesEditor = findViewById(R.id.notes_editor);
        notesEditor.requestFocus();
        Bundle args = getIntent().getExtras();
        loadNoteFromBundle(args);
    }

    /**
     * Shows the note's date in the device's long date format.
     */
    void updateDateButton() {
        DateFormat dateFormat = android.text.format.DateFormat.getLongDateFormat(this);
        Calendar calendar = note.getNotesDateCalendar();
        String dateString = dateFormat.format(calendar.getTime());
        dateButton.setText(dateString);
    }
}
