/*
 * Lets the user edit one plant's notes text and hands the text back to the calling fragment
 * instead of storing it. The two launch methods put the notes id and common name into the intent,
 * and launchWithNotes also adds the current text. onCreate reads these to set the title and
 * prefill the editor. Save and delete both finish with result code 100 and a "notes" extra, and
 * delete sends an empty string, so the caller can only tell them apart by whether the text is
 * empty.
 */
package com.welnonex.gardenate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.welnonex.gardenatefree.R;

/**
 * Editor activity for the notes of a plant.
 */
public class PlantNotesActivity extends BaseDialogActivity
{
  EditText notesEditor;

  /**
   * Launches an activity for editing notes for a specified plant name.
   */
  public static void launchWithName(final Fragment caller, long notesId, final String commonName, final int requestCode)
  {
    final Intent intent = new Intent().setClass(caller.getActivity(), PlantNotesActivity.class);
    intent.putExtra("_id", notesId);
    intent.putExtra("common_name", commonName);
    caller.startActivityForResult(intent, requestCode);
  }

  /**
   * Launches an activity for editing notes for a specified plant name, starting with the given text.
   */
  public static void launchWithNotes(final Fragment caller, final long notesId, final String commonName, final String currentText, final int requestCode)
  {
    final Intent intent = new Intent().setClass(caller.getActivity(), PlantNotesActivity.class);
    intent.putExtra("_id", notesId);
    intent.putExtra("common_name", commonName);
    intent.putExtra("notes", currentText);
    caller.startActivityForResult(intent, requestCode);
  }

  @Override
  protected void onDeleteRequested()
  {
    final Bundle bundle = new Bundle();
    final Intent intent = new Intent();
    bundle.putString("notes", "");
    intent.putExtras(bundle);
    setResult(100, intent);
    finish();
  }

  @Override
  protected void onSaveRequested()
  {
    final Bundle bundle = new Bundle();
    final Intent intent = new Intent();
    bundle.putString("notes", notesEditor.getText().toString());
    intent.putExtras(bundle);
    setResult(100, intent);
    finish();
  }

  @Override
  protected boolean isFullScreen()
  {
    return true;
  }

  @Override
  public void onCreate(final Bundle bundle)
  {
    super.onCreate(bundle);
    initLayout(R.layout.plant_notes_edit);

    notesEditor = (EditText)findViewById(R.id.notes_editor);

    final Bundle extras = getIntent().getExtras();
    setTitle(extras.getString("common_name"));
    final String notes = extras.getString("notes");
    if (notes != null)
    {
      notesEditor.setText(notes);
      // The delete option is offered only for existing non-empty notes; launchWithName passes no
      // notes, so notes is null here and the editor starts blank.
      if (notes.length() > 0)
        showDeleteOption();
    }
  }
}
