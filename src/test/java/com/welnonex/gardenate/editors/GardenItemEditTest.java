/*
 * Robolectric tests that drive the planting editor through each way the app opens it: a new
 * planting from the garden tab, a new planting for one plant from the plants tab, an edit from the
 * detail screen, a "plant again" copy, and a delete. Each test starts the main screen, seeds rows
 * with raw SQL, fills the screen through its views and the helpers in Editors, then reads back
 * user.my_garden, the sync_queue entry and any calendar insert the editor started. The tests
 * expect result code 100 after a save and 102 after a delete, with the row id in the "item_id"
 * extra.
 */
package com.welnonex.gardenate.editors;

import static com.welnonex.gardenate.editors.Editors.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import app.garden.ui.GardenListFragment;

import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenate.activity.AllPlantsFragment;
import com.welnonex.gardenate.activity.GardenDetailActivity;
import com.welnonex.gardenate.activity.GardenItemEditActivity;
import com.welnonex.gardenate.activity.GardenateActivity;
import com.welnonex.gardenatefree.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GardenItemEditTest {
    /**
     * Reads a TextView's shown text as a String, so the tests can compare it with plain strings or
     * parse it as a number.
     */
    private static String text(GardenItemEditActivity e, int id) {
        return ((TextView) e.findViewById(id)).getText().toString();
    }

    /**
     * Seeds planting 5 for plant 2 with 60 harvest days, plant_mode 3 and bed 'North bed'. Its
     * plant_name column holds the variety ('Purple', shown in the variety field by the plant-again
     * test), and the delete test finds its queue entry by 'sync-5'.
     */
    private static void insertPlanting() {
        GardenateApplication.getDatabase().execSQL("INSERT INTO user.my_garden(id, plant_id, planted, harvest_days, plant_mode, bed, plant_name, notes, sync_id)"
                + " VALUES(5, 2, 1700000000000, 60, 3, 'North bed', 'Purple', 'old note', 'sync-5')");
    }

    /** The editor for planting 5, from its detail screen's edit menu. */
    private static GardenItemEditActivity openFromDetail() {
        // The order matters: the main screen starts, then row 5 goes in, then the detail screen is
        // built and loads that row.
        main();
        insertPlanting();
        GardenDetailActivity d = detail(GardenDetailActivity.class, 5);
        // The detail screen starts the editor for a result; opened() finds that intent on the
        // detail activity and builds the editor from it.
        shadowOf(d).clickMenuItem(R.id.menu_edit);
        return opened(d, GardenItemEditActivity.class).get();
    }

    @Test
    public void newItemFromGardenTab() {
        GardenateActivity main = main();
        insertPlanting();
        // The garden tab fragment is the caller with request code 1, so the started intent is
        // recorded on its host activity, which is why opened() looks on main.
        GardenItemEditActivity.launchNew(tab(main, GardenListFragment.class), 1);
        GardenItemEditActivity e = opened(main, GardenItemEditActivity.class).get();

        Spinner plants = e.findViewById(R.id.spin_plant_name);
        int pos = 0;
        while (plants.getAdapter().getItemId(pos) != 3) pos++;
        plants.setSelection(pos);
        idle();
        // The month argument is 0-based, so Calendar.SEPTEMBER stores planting_month=9 in the
        // 1-based column checked below.
        pickDate(e, e.findViewById(R.id.btn_planted), 2024, Calendar.SEPTEMBER, 15);
        e.findViewById(R.id.garden).performClick();
        int gardenDays = Integer.parseInt(text(e, R.id.harvest_days));
        e.findViewById(R.id.seedling).performClick();
        // The seedling figure is the garden figure minus plant 3's seedling_days; for example, 120
        // garden days with 30 seedling days gives 90. The garden value is read from the field, not
        // hard-coded.
        assertEquals(gardenDays - queryLong("SELECT seedling_days FROM plants WHERE id=3"), Integer.parseInt(text(e, R.id.harvest_days)));

        AutoCompleteTextView bed = e.findViewById(R.id.bed);
        // The bed box suggests beds already used by plantings, so seeded row 5's 'North bed' is
        // its first entry.
        assertEquals("North bed", bed.getAdapter().getItem(0));
        bed.setText("North bed");
        ((EditText) e.findViewById(R.id.variety)).setText("Aquadulce");
        ((EditText) e.findViewById(R.id.harvest_days)).setText("100");
        tap(e, R.id.btn_save);

        assertEquals(100, shadowOf(e).getResultCode());
        long id = shadowOf(e).getResultIntent().getLongExtra("item_id", -1);
        // A single query checks every saved field together; plant_mode=2 is what the seedling
        // choice stores.
        assertEquals(3, queryLong("SELECT plant_id FROM user.my_garden WHERE id=? AND plant_mode=2 AND bed='North bed' AND plant_name='Aquadulce' AND harvest_days=100 AND planting_month=9", id));
        Calendar planted = Calendar.getInstance();
        planted.setTimeInMillis(queryLong("SELECT planted FROM user.my_garden WHERE id=?", id));
        assertEquals(15, planted.get(Calendar.DAY_OF_MONTH));
        // A new planting queues exactly one 'I' entry under tbl 'plantings', keyed by the new row
        // id.
        assertEquals(1, queryLong("SELECT COUNT(*) FROM sync_queue WHERE tbl='plantings' AND action='I' AND record_id=?", id));
        // cb_reminder is left alone here, so a calendar insert follows the save. Its title joins
        // plant 3's name and the variety, and it begins at the stored harvest_due.
        Intent reminder = reminder(e);
        assertEquals(CalendarContract.Events.CONTENT_URI, reminder.getData());
        assertEquals("Harvest Broad beans (Aquadulce)", reminder.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(queryLong("SELECT harvest_due FROM user.my_garden WHERE id=?", id),
                reminder.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    @Test
    public void newItemForPlantFromPlantsTab() {
        GardenateActivity main = main();
        // Opening for plant 2 preselects that plant in the spinner, and a new item never offers
        // delete.
        GardenItemEditActivity.launchForPlantId(tab(main, AllPlantsFragment.class), 2, 1);
        GardenItemEditActivity e = opened(main, GardenItemEditActivity.class).get();
        assertEquals(2, ((Spinner) e.findViewById(R.id.spin_plant_name)).getSelectedItemId());
        assertFalse(offered(e, R.id.btn_delete));
        // This click turns the reminder off, so no ACTION_INSERT intent follows the save.
        e.findViewById(R.id.cb_reminder).performClick();
        tap(e, R.id.btn_save);

        assertEquals(100, shadowOf(e).getResultCode());
        long id = shadowOf(e).getResultIntent().getLongExtra("item_id", -1);
        assertEquals(2, queryLong("SELECT plant_id FROM user.my_garden WHERE id=?", id));
        // The default days-to-harvest shown in the field is the value that gets stored.
        assertEquals(Integer.parseInt(text(e, R.id.harvest_days)), queryLong("SELECT harvest_days FROM user.my_garden WHERE id=?", id));
        assertNull(reminder(e));
    }

    @Test
    public void editItemSetsHarvestDate() {
        GardenItemEditActivity e = openFromDetail();
        // When the editor opens on an existing planting, the plant spinner is hidden and the
        // plant's common name appears as text instead.
        assertEquals(View.GONE, e.findViewById(R.id.spin_plant_name).getVisibility());
        assertEquals("Beans (dwarf)", text(e, R.id.plant_name));
        assertEquals("North bed", text(e, R.id.bed));
        assertEquals("60", text(e, R.id.harvest_days));
        assertTrue(offered(e, R.id.btn_delete));

        ((EditText) e.findViewById(R.id.garden_item_notes)).setText("new note");
        // Picking 3 February (month 1 when 0-based) stores harvest_month=2.
        pickDate(e, e.findViewById(R.id.btn_harvested), 2024, Calendar.FEBRUARY, 3);
        tap(e, R.id.btn_save);

        assertEquals(100, shadowOf(e).getResultCode());
        assertEquals(5, shadowOf(e).getResultIntent().getLongExtra("item_id", -1));
        // The update keeps plant_mode 3 and stores the new note.
        assertEquals(2, queryLong("SELECT harvest_month FROM user.my_garden WHERE id=5 AND notes='new note' AND plant_mode=3"));
        // Edits queue a 'U' entry for record 5.
        assertEquals(1, queryLong("SELECT COUNT(*) FROM sync_queue WHERE tbl='plantings' AND action='U' AND record_id=5"));
    }

    @Test
    public void plantAgainCopiesItemIntoNewRow() {
        GardenateActivity main = main();
        insertPlanting();
        // Opening with the id of existing item 5 starts the plant-again mode: the plant-again
        // title, the variety copied over, the notes emptied and no delete.
        GardenItemEditActivity.launchForItemId(tab(main, GardenListFragment.class), 5, 1);
        GardenItemEditActivity e = opened(main, GardenItemEditActivity.class).get();
        assertEquals(e.getString(R.string.dlg_plant_again), toolbar(e).getTitle().toString());
        assertEquals("Purple", text(e, R.id.variety));
        assertEquals("", text(e, R.id.garden_item_notes));
        assertFalse(offered(e, R.id.btn_delete));
        tap(e, R.id.btn_save);

        long id = shadowOf(e).getResultIntent().getLongExtra("item_id", -1);
        // The save inserts a new row and leaves row 5, with its old note, unchanged.
        assertTrue(id != 5);
        assertEquals(2, queryLong("SELECT plant_id FROM user.my_garden WHERE id=? AND bed='North bed' AND plant_mode=3", id));
        assertEquals("old note", queryString("SELECT notes FROM user.my_garden WHERE id=5"));
    }

    @Test
    public void deleteItem() {
        GardenItemEditActivity e = openFromDetail();
        tap(e, R.id.btn_delete);
        // Delete asks first; only the positive button of the alert removes the row and finishes
        // the editor.
        confirm();

        assertEquals(102, shadowOf(e).getResultCode());
        assertTrue(e.isFinishing());
        assertEquals(0, queryLong("SELECT COUNT(*) FROM user.my_garden WHERE id=5"));
        // Once the row is gone, the queue entry is matched by sync_id instead of record_id.
        assertEquals(1, queryLong("SELECT COUNT(*) FROM sync_queue WHERE tbl='plantings' AND action='D' AND sync_id='sync-5'"));
    }
}
