/*
 * Covers the all-plants tab: the catalogue plus the user's own plants ordered by name, plants
 * marked hidden in user.my_plant_notes, the HidePlants preference, the context menu, the row's
 * sheet and the add button. Adapter position 0 is a help card, so listed leaves it out and
 * position adds 1 back to turn a listed index into an adapter position. Tests that pass a raw
 * position to row use the same offset, so listed index 2 is row 3. When HidePlants is true, hidden
 * plants come back into the list.
 */
package com.welnonex.gardenate.tabs;

import static com.welnonex.gardenate.tabs.Tabs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import com.welnonex.gardenate.activity.AllPlantsFragment;
import com.welnonex.gardenate.activity.GardenItemEditActivity;
import com.welnonex.gardenate.activity.GardenateActivity;
import com.welnonex.gardenate.activity.PlantDetailsActivity;
import com.welnonex.gardenate.activity.PlantEditActivity;
import com.welnonex.gardenate.activity.WishListItemEditActivity;
import com.welnonex.gardenatefree.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlantsTabTest {
    /** Listed plant ids (the help card, at position 0, left out). */
    private static List<Long> listed(AllPlantsFragment tab) {
        RecyclerView.Adapter<?> adapter = list(tab).getAdapter();
        List<Long> ids = new ArrayList<>();
        // Starts at 1 to leave out the help card.
        for (int pos = 1; pos < adapter.getItemCount(); pos++) ids.add(adapter.getItemId(pos));
        return ids;
    }

    private static int position(AllPlantsFragment tab, long plant) {
        // A plant that is not listed gives indexOf -1 and so position 0, the help card.
        return listed(tab).indexOf(plant) + 1;
    }

    @Test
    public void listsEveryPlantAndOwnPlantWithHiddenOnesFiltered() {
        GardenateActivity main = start();
        AllPlantsFragment tab = page(main, 3);
        // Pager position 3 starts with every catalogue plant ordered by common name, ignoring
        // case.
        assertEquals(queryIds("SELECT id FROM plants ORDER BY common_name COLLATE NOCASE"), listed(tab));

        // "Aaa own plant" sorts before the catalogue, and the fourth catalogue plant is then
        // marked hidden.
        sql("INSERT INTO user.my_plants(id, common_name) VALUES(9999, 'Aaa own plant')");
        long hidden = listed(tab).get(3);
        sql("INSERT INTO user.my_plant_notes(plant_id, notes, is_hidden) VALUES(?, 'too big', 1)", hidden);
        // After DataRefresh the count still equals the catalogue size, since one own plant was
        // added and one plant was hidden.
        broadcast(main, "DataRefresh");
        assertEquals(9999, (long) listed(tab).get(0));
        assertFalse(listed(tab).contains(hidden));
        assertEquals(queryLong("SELECT COUNT(*) FROM plants"), listed(tab).size());

        // With HidePlants true the hidden plant is listed again, and its context menu can unhide
        // it.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("HidePlants", true).commit();
        settle();
        assertTrue(listed(tab).contains(hidden));
        contextMenu(row(list(tab), position(tab, hidden)), string(R.string.mnu_unhide_plant));
        // queryLong binds only strings, so the id is turned into one.
        assertEquals(0, queryLong("SELECT is_hidden FROM user.my_plant_notes WHERE plant_id=?", "" + hidden));
        // After unhiding, the plant's menu no longer offers unhide.
        row(list(tab), position(tab, hidden)).performLongClick();
        assertFalse(Tabs.contextMenuTitles(ShadowDialog.getLatestDialog()).contains(string(R.string.mnu_unhide_plant)));

        // every plant hidden: the empty view
        sql("INSERT OR REPLACE INTO user.my_plant_notes(plant_id, notes, is_hidden) SELECT id, '', 1 FROM plants UNION SELECT id, '', 1 FROM user.my_plants");
        // Turning HidePlants off leaves nothing to show, because the statement above marked every
        // catalogue and own plant hidden.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("HidePlants", false).commit();
        settle();
        assertTrue(emptyShown(tab));
    }

    @Test
    public void contextMenuPlantsOrWishes() {
        GardenateActivity main = start();
        AllPlantsFragment tab = page(main, 3);
        // Listed index 2 sits at adapter position 3 because of the help card.
        long plant = listed(tab).get(2);
        contextMenu(row(list(tab), 3), string(R.string.plant_in_garden));
        assertEquals(plant, started(main, GardenItemEditActivity.class).getLongExtra("pid", 0));
        // The context menu's wish entry sends month -1, unlike the sheet, which sends the current
        // month.
        contextMenu(row(list(tab), 3), string(R.string.add_to_wish_list));
        Intent wish = started(main, WishListItemEditActivity.class);
        assertEquals(plant, wish.getLongExtra("pid", 0));
        assertEquals(-1, wish.getIntExtra("month", 0));
    }

    @Test
    public void rowOpensDetailsAndItsSheetPlantsOrWishes() {
        GardenateActivity main = start();
        AllPlantsFragment tab = page(main, 3);
        // Listed index 1 is adapter row 2.
        long plant = listed(tab).get(1);
        row(list(tab), 2).findViewById(R.id.item_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_plant_in_garden).performClick();
        assertEquals(plant, started(main, GardenItemEditActivity.class).getLongExtra("pid", 0));
        row(list(tab), 2).findViewById(R.id.item_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.menu_wishlist).performClick();
        Intent wish = started(main, WishListItemEditActivity.class);
        assertEquals(plant, wish.getLongExtra("pid", 0));
        // The sheet sends the current 0-based Calendar month; the default -2 makes a missing extra
        // fail.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH), wish.getIntExtra("month", -2));

        // Tapping the row itself opens the plant details, with the plant id as _id.
        row(list(tab), 2).performClick();
        assertEquals(plant, started(main, PlantDetailsActivity.class).getLongExtra("_id", 0));
    }

    @Test
    public void addButtonOpensThePlantEditorAndTheNewPlantIsListed() {
        GardenateActivity main = start();
        AllPlantsFragment tab = page(main, 3);
        tab.getView().findViewById(R.id.fab).performClick();
        Intent add = started(main, PlantEditActivity.class);
        // Inserted while the editor is open; after the result, "Zzz own plant" sorts last by name.
        sql("INSERT INTO user.my_plants(id, common_name) VALUES(9999, 'Zzz own plant')");
        shadowOf(main).receiveResult(add, 100, new Intent());
        settle();
        List<Long> ids = listed(tab);
        assertEquals(9999, (long) ids.get(ids.size() - 1));
    }
}
