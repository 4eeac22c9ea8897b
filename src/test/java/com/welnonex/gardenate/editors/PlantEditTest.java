/*
 * Tests of the user-plant editor and of the plant notes editor. They cover a new plant typed in
 * Fahrenheit, the order of validation messages, editing and deleting a user plant opened from its
 * detail screen, saving after its row was removed, and notes saved or deleted through the plant
 * detail screen. The month_N columns hold sums of the per-month checkboxes; from these tests,
 * planting is 1, trays 2 and transplant 4, so trays plus transplant gives 6. Each test reads back
 * user.my_plants, sync_queue with tbl 'myplants', and user.my_plant_notes.
 */
package com.welnonex.gardenate.editors;

import static com.welnonex.gardenate.editors.Editors.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.garden2.UserPlant;

import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenate.activity.AllPlantsFragment;
import com.welnonex.gardenate.activity.GardenateActivity;
import com.welnonex.gardenate.activity.PlantDetailsActivity;
import com.welnonex.gardenate.activity.PlantEditActivity;
import com.welnonex.gardenate.activity.PlantNotesActivity;
import com.welnonex.gardenatefree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlantEditTest {
    /**
     * Types a value into the EditText with this id.
     */
    private static void set(PlantEditActivity e, int id, String value) {
        ((EditText) e.findViewById(id)).setText(value);
    }

    private static String text(android.app.Activity e, int id) {
        return ((TextView) e.findViewById(id)).getText().toString();
    }

    /**
     * Opens an empty editor from the plants tab with request code 3.
     */
    private static PlantEditActivity openNew() {
        GardenateActivity main = main();
        PlantEditActivity.launchNew(tab(main, AllPlantsFragment.class), 3);
        return opened(main, PlantEditActivity.class).get();
    }

    private static void insertOwnPlant() {
        // Seeds user plant 9999 with month_2=6 (trays 2 plus transplant 4), rotation_group 0 and
        // sync_id 'sync-9999'.
        GardenateApplication.getDatabase().execSQL("INSERT INTO user.my_plants(id, common_name, spacing, details, hints, harvest_days_min, harvest_days_max,"
                + " sow_temp_min, sow_temp_max, rotation_group, month_2, sync_id) VALUES(9999, 'Yacon', '50 cm', 'Tubers', 'Frost tender', 150, 200, 10, 25, 0, 6, 'sync-9999')");
        // A wish-list row for plant 9999, so the delete test can check that deleting the plant
        // also removes it.
        GardenateApplication.getDatabase().execSQL("INSERT INTO user.my_wishlist(plant_id, how_many) VALUES(9999, 1)");
    }

    /** The editor opened from the detail screen of the user's plant, as its edit menu does. */
    private static PlantEditActivity openFromDetail() {
        main();
        insertOwnPlant();
        PlantDetailsActivity d = detail(PlantDetailsActivity.class, 9999);
        shadowOf(d).clickMenuItem(R.id.menu_edit_plant);
        return opened(d, PlantEditActivity.class).get();
    }

    @Test
    public void newPlantInFahrenheitIsStoredInCelsiusAndReopensAsTyped() {
        // Units "1" makes the editor show and accept °F, as the deg_f label checked below
        // confirms.
        PreferenceManager.getDefaultSharedPreferences(GardenateApplication.getAppContext()).edit().putString("Units", "1").commit();
        PlantEditActivity e = openNew();
        assertEquals(e.getString(R.string.deg_f), text(e, R.id.sow_temp_scale));
        assertFalse(offered(e, R.id.btn_delete));
        set(e, R.id.common_name, "Oca");
        set(e, R.id.plant_spacing, "30 cm");
        set(e, R.id.details, "Andean tuber");
        set(e, R.id.hints, "Harvest after frost");
        set(e, R.id.harvest_days_min, "180");
        set(e, R.id.harvest_days_max, "240");
        set(e, R.id.sow_min, "70");
        set(e, R.id.sow_max, "86");
        ((Spinner) e.findViewById(R.id.rotation)).setSelection(2);
        ((CompoundButton) e.findViewById(R.id.trays_3)).setChecked(true);
        ((CompoundButton) e.findViewById(R.id.transplant_4)).setChecked(true);
        ((CompoundButton) e.findViewById(R.id.planting_4)).setChecked(true);
        tap(e, R.id.btn_save);

        assertEquals(100, shadowOf(e).getResultCode());
        long id = ((UserPlant) shadowOf(e).getResultIntent().getParcelableExtra("result")).getPlantId();
        // The test expects new user plants to get ids of 9999 or more.
        assertTrue(id >= 9999);
        assertEquals(1, queryLong("SELECT COUNT(*) FROM user.my_plants WHERE id=? AND common_name='Oca' AND spacing='30 cm' AND details='Andean tuber'"
                + " AND hints='Harvest after frost' AND harvest_days_min=180 AND harvest_days_max=240 AND sow_temp_min=21 AND sow_temp_max=30"
                + " AND rotation_group=2 AND month_3=2 AND month_4=5 AND month_5=0", id));
        assertEquals(1, queryLong("SELECT COUNT(*) FROM sync_queue WHERE tbl='myplants' AND action='I' AND record_id=?", id));
        // reopened, the typed temperatures come back as typed
        PlantDetailsActivity d = detail(PlantDetailsActivity.class, id);
        // Reopens the new plant the same way a user would, through its detail screen's edit menu.
        shadowOf(d).clickMenuItem(R.id.menu_edit_plant);
        PlantEditActivity reopened = opened(d, PlantEditActivity.class).get();
        assertEquals("70", text(reopened, R.id.sow_min));
        assertEquals("86", text(reopened, R.id.sow_max));
    }

    /**
     * Taps save, returns the text of the dialog that appears, and dismisses it so that the next
     * save shows a new dialog.
     */
    private static String errorAfterSave(PlantEditActivity e) {
        tap(e, R.id.btn_save);
        Dialog d = ShadowDialog.getLatestDialog();
        String msg = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        d.dismiss();
        return msg;
    }

    @Test
    public void validationMessagesKeepTheEditorOpen() {
        PlantEditActivity e = openNew();
        // The checks run in order: a missing name is reported first, before the day and
        // temperature fields are looked at.
        assertEquals(e.getString(R.string.please_enter_a_plant_name), errorAfterSave(e));
        set(e, R.id.common_name, "Oca");
        set(e, R.id.harvest_days_min, "");
        assertEquals(e.getString(R.string.please_correct_the_days_to_harvest_values), errorAfterSave(e));
        set(e, R.id.harvest_days_min, "10");
        set(e, R.id.harvest_days_max, "0");
        // A maximum of 0 below a minimum of 10 gets the same days-to-harvest message as an empty
        // minimum.
        assertEquals(e.getString(R.string.please_correct_the_days_to_harvest_values), errorAfterSave(e));
        set(e, R.id.harvest_days_max, "20");
        set(e, R.id.sow_min, "x");
        // A temperature that does not parse as a number gets the growing-temperature message.
        assertEquals(e.getString(R.string.please_correct_the_growing_temperatures), errorAfterSave(e));

        assertFalse(e.isFinishing());
        // No failed save writes a row, and the editor stays open throughout.
        assertEquals(0, queryLong("SELECT COUNT(*) FROM user.my_plants"));
    }

    @Test
    public void editOwnPlantFromDetail() {
        PlantEditActivity e = openFromDetail();
        assertEquals("Yacon", text(e, R.id.common_name));
        assertEquals("50 cm", text(e, R.id.plant_spacing));
        assertEquals("10", text(e, R.id.sow_min));
        // The seeded rotation_group 0 appears at spinner position 6, and saving it again stores 0,
        // as checked below.
        assertEquals(6, ((Spinner) e.findViewById(R.id.rotation)).getSelectedItemPosition());
        assertTrue(((CompoundButton) e.findViewById(R.id.transplant_2)).isChecked());
        assertTrue(((CompoundButton) e.findViewById(R.id.trays_2)).isChecked());
        assertTrue(offered(e, R.id.btn_delete));
        set(e, R.id.common_name, "Yacon (red)");
        ((CompoundButton) e.findViewById(R.id.trays_2)).setChecked(false);
        tap(e, R.id.btn_save);

        assertEquals(100, shadowOf(e).getResultCode());
        // Unchecking trays_2 takes 2 off month_2, so 6 becomes 4; fields left alone, such as
        // harvest_days_max, keep their values.
        assertEquals(1, queryLong("SELECT COUNT(*) FROM user.my_plants WHERE id=9999 AND common_name='Yacon (red)' AND month_2=4 AND harvest_days_max=200 AND rotation_group=0"));
        assertEquals(1, queryLong("SELECT COUNT(*) FROM sync_queue WHERE tbl='myplants' AND action='U' AND record_id=9999"));
    }

    @Test
    public void ownPlantDeletedWhileEditedIsStoredAgain() {
        PlantEditActivity e = openFromDetail();
        // Removes the row while the editor is still open.
        GardenateApplication.getDatabase().execSQL("DELETE FROM user.my_plants WHERE id=9999"); // as a sync from another device does
        tap(e, R.id.btn_save);

        // The save writes the plant again; the query matches by name because the stored id may
        // differ.
        assertEquals(1, queryLong("SELECT COUNT(*) FROM user.my_plants WHERE common_name='Yacon'"));
    }

    @Test
    public void deleteOwnPlant() {
        PlantEditActivity e = openFromDetail();
        tap(e, R.id.btn_delete);
        confirm();

        // Deleting the plant also removes its wish-list row, and the queue entry is found by
        // sync_id.
        assertEquals(102, shadowOf(e).getResultCode());
        assertEquals(0, queryLong("SELECT COUNT(*) FROM user.my_plants WHERE id=9999"));
        assertEquals(0, queryLong("SELECT COUNT(*) FROM user.my_wishlist WHERE plant_id=9999"));
        assertEquals(1, queryLong("SELECT COUNT(*) FROM sync_queue WHERE tbl='myplants' AND action='D' AND sync_id='sync-9999'"));
    }

    /** The notes editor opened from a plant's detail screen; its result goes back there, which stores it. */
    private static String notesRoundTrip(int action, String typed) {
        // Plant 2 is the built-in "Beans (dwarf)", whose name the notes editor shows as its title.
        PlantDetailsActivity d = detail(PlantDetailsActivity.class, 2);
        shadowOf(d).clickMenuItem(R.id.menu_edit_notes);
        ActivityController<PlantNotesActivity> c = opened(d, PlantNotesActivity.class);
        PlantNotesActivity e = c.get();
        assertEquals("Beans (dwarf)", toolbar(e).getTitle().toString());
        // Delete is offered only when notes already exist; the delete test seeds them and passes
        // null instead of typed text.
        assertEquals(typed == null, offered(e, R.id.btn_delete));
        if (typed != null) ((EditText) e.findViewById(R.id.notes_editor)).setText(typed);
        tap(e, action);
        assertEquals(100, shadowOf(e).getResultCode());
        // Robolectric does not deliver the result on its own, so it is fed to the detail screen,
        // which writes my_plant_notes.
        shadowOf(d).receiveResult(c.getIntent(), 100, shadowOf(e).getResultIntent());
        idle();
        // After a delete the row still exists with empty notes, because queryString asserts that a
        // row is found.
        return queryString("SELECT notes FROM user.my_plant_notes WHERE plant_id=2");
    }

    @Test
    public void plantNotesSaved() {
        // The main screen must be running before the plant detail screen is built.
        main();
        assertEquals("Pick often", notesRoundTrip(R.id.btn_save, "Pick often"));
    }

    @Test
    public void plantNotesDeleted() {
        main();
        // Seeds notes for plant 2, so the editor offers delete.
        GardenateApplication.getDatabase().execSQL("INSERT INTO user.my_plant_notes(plant_id, notes) VALUES(2, 'Old notes')");
        assertEquals("", notesRoundTrip(R.id.btn_delete, null));
    }
}
