/*
 * Exercises the wish list tab: month headers and row titles, reloading on broadcasts, the done
 * tick, moving a wish into the garden, undoable delete, and the add and open actions. wishes
 * writes three rows to user.my_wishlist, two this month and one next, using the two lowest plant
 * ids, then broadcasts WishListChanged so the tab reloads. sheet opens a row's bottom sheet by
 * adapter position, headers included. snackbarAction settles first and then finds the undo button
 * in the window. The plant ids stay in static fields so the garden query can match them.
 */
package com.welnonex.gardenate.tabs;

import static com.welnonex.gardenate.tabs.Tabs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welnonex.gardenate.activity.GardenateActivity;
import com.welnonex.gardenate.activity.WishListDetailActivity;
import com.welnonex.gardenate.activity.WishListItemEditActivity;
import com.welnonex.gardenatefree.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.adapter.HarvestAdapter;
import app.adapter.WishListAdapter;
import app.garden.ui.GardenListFragment;
import app.garden.ui.WishListFragment;

@RunWith(RobolectricTestRunner.class)
public class WishListTabTest {
    /**
     * Filled by wishes from the two lowest catalogue plant ids.
     */
    private static long tomato, bean;

    /** Three wishes: two this month (tomato seedlings, beans), one next month; returns the tab. */
    private static WishListFragment wishes(GardenateActivity main) {
        WishListFragment tab = page(main, 1);
        assertTrue(emptyShown(tab));
        tomato = queryLong("SELECT id FROM plants ORDER BY id LIMIT 1");
        bean = queryLong("SELECT id FROM plants ORDER BY id LIMIT 1 OFFSET 1");
        Calendar day = Calendar.getInstance();
        // Days 1 and 2 keep 11 and 12 together in the current month.
        day.set(Calendar.DAY_OF_MONTH, 1);
        // 11 alone has its own name, bed North, 3 plants and plant_mode 2; these show in its title
        // and are copied when it moves to the garden.
        sql("INSERT INTO user.my_wishlist(id, plant_id, plant_name, bed, how_many, plant_mode, item_date) VALUES(11, ?, 'Roma', 'North', 3, 2, ?)", tomato, day.getTimeInMillis());
        day.set(Calendar.DAY_OF_MONTH, 2);
        sql("INSERT INTO user.my_wishlist(id, plant_id, how_many, plant_mode, item_date) VALUES(12, ?, 5, 1, ?)", bean, day.getTimeInMillis());
        // A month on from day 2 puts 13 in the next month, under its own header.
        day.add(Calendar.MONTH, 1);
        sql("INSERT INTO user.my_wishlist(id, plant_id, how_many, plant_mode, item_date) VALUES(13, ?, 1, 1, ?)", bean, day.getTimeInMillis());
        broadcast(main, "WishListChanged");
        return tab;
    }

    private static WishListAdapter adapter(WishListFragment tab) {
        return (WishListAdapter) list(tab).getAdapter();
    }

    private static View sheet(WishListFragment tab, int pos) {
        row(list(tab), pos).findViewById(R.id.item_menu).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.plant_name).getRootView();
    }

    private static View snackbarAction(GardenateActivity main) {
        settle();
        return main.getWindow().getDecorView().findViewById(R.id.snackbar_action);
    }

    @Test
    public void listsWishesUnderMonthHeadersAndReloadsOnBroadcasts() {
        GardenateActivity main = start();
        WishListFragment tab = wishes(main);
        assertFalse(emptyShown(tab));
        // Five rows: a header, 11, 12, a second header, then 13.
        assertEquals(5, adapter(tab).getItemCount());
        // The headers carry ids 0 and -3 here; -0 is the same as 0.
        long[] ids = {-0, 11, 12, -3, 13};
        for (int pos = 0; pos < ids.length; pos++)
            assertEquals(ids[pos], adapter(tab).getItemId(pos));
        Calendar month = Calendar.getInstance();
        // The header shows this month's standalone name and year.
        assertEquals(new java.text.SimpleDateFormat("LLLL yyyy").format(month.getTime()),
                ((TextView) row(list(tab), 0).findViewById(R.id.section_title)).getText().toString());
        String title = ((TextView) row(list(tab), 1).findViewById(R.id.common_name)).getText().toString();
        // 11's title starts with its count and name, "3 x Roma", and ends in " seedlings".
        assertTrue(title, title.startsWith("3 x Roma ") && title.endsWith(" seedlings"));

        sql("DELETE FROM user.my_wishlist WHERE id=13");
        // SyncChanged reloads too: with 13 gone its header goes as well, leaving 3 rows.
        broadcast(main, "SyncChanged");
        assertEquals(3, adapter(tab).getItemCount());
    }

    @Test
    public void tickMarksDoneAndUndone() {
        GardenateActivity main = start();
        WishListFragment tab = wishes(main);
        // Position 1 is wish 11; the tick entry's label follows is_complete, offering mark
        // complete while it is 0.
        View sheet = sheet(tab, 1);
        assertEquals(string(R.string.menu_mark_complete), ((TextView) sheet.findViewById(R.id.menu_tick)).getText().toString());
        sheet.findViewById(R.id.menu_tick).performClick();
        settle();
        assertEquals(1, queryLong("SELECT is_complete FROM user.my_wishlist WHERE id=11"));
        assertEquals(View.VISIBLE, row(list(tab), 1).findViewById(R.id.tick).getVisibility());

        sheet = sheet(tab, 1);
        assertEquals(string(R.string.menu_mark_incomplete), ((TextView) sheet.findViewById(R.id.menu_tick)).getText().toString());
        sheet.findViewById(R.id.menu_tick).performClick();
        settle();
        assertEquals(0, queryLong("SELECT is_complete FROM user.my_wishlist WHERE id=11"));
        // When the wish is undone the tick becomes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, row(list(tab), 1).findViewById(R.id.tick).getVisibility());
    }

    @Test
    public void plantInGardenMovesTheWishToMyGarden() {
        GardenateActivity main = start();
        WishListFragment tab = wishes(main);
        // The garden page is opened first so that its list exists and is seen empty; page(main, 1)
        // then returns to the wish list.
        GardenListFragment garden = page(main, 2);
        assertTrue(emptyShown(garden));
        page(main, 1);
        // Plant in garden deletes wish 11 and adds a garden row with its plant id, name, bed and
        // mode, which the garden list selects.
        sheet(tab, 1).findViewById(R.id.menu_plant_in_garden).performClick();
        settle();
        assertEquals(-1, queryLong("SELECT id FROM user.my_wishlist WHERE id=11"));
        long planting = queryLong("SELECT id FROM user.my_garden WHERE plant_id=? AND plant_name='Roma' AND bed='North' AND plant_mode=2", "" + tomato);
        assertTrue(planting > 0);
        assertFalse(adapter(tab).containsId(11));
        assertTrue(((HarvestAdapter) list(garden).getAdapter()).isSelectedId(planting));
        assertFalse(emptyShown(garden));
    }

    @Test
    public void deleteCanBeUndoneElseRemovesTheWish() {
        GardenateActivity main = start();
        WishListFragment tab = wishes(main);
        // Position 2 is wish 12; it leaves the adapter at once.
        sheet(tab, 2).findViewById(R.id.menu_delete).performClick();
        assertFalse(adapter(tab).containsId(12));
        snackbarAction(main).performClick();
        settle();
        assertTrue(adapter(tab).containsId(12));
        // Undo puts 12 back at position 2, and its table row was never removed.
        assertEquals(12, adapter(tab).getItemId(2));
        assertEquals(12, queryLong("SELECT id FROM user.my_wishlist WHERE id=12"));

        sheet(tab, 2).findViewById(R.id.menu_delete).performClick();
        snackbarAction(main);
        // Without undo, 5 seconds on the main looper's clock let the snackbar time out, and the
        // row is then deleted.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        settle();
        assertFalse(adapter(tab).containsId(12));
        assertEquals(-1, queryLong("SELECT id FROM user.my_wishlist WHERE id=12"));
    }

    @Test
    public void addButtonAndRowOpenTheirScreensAndAnAddedWishIsSelected() {
        GardenateActivity main = start();
        WishListFragment tab = wishes(main);
        tab.getView().findViewById(R.id.fab).performClick();
        Intent add = started(main, WishListItemEditActivity.class);
        // The add button sends month -1 and no plant id.
        assertEquals(-1, add.getIntExtra("month", 0));
        assertFalse(add.hasExtra("pid"));
        // A result naming item 13 makes the tab select wish 13.
        shadowOf(main).receiveResult(add, 100, new Intent().putExtra("item_id", 13L));
        settle();
        assertEquals(13, tab.getSelectedId());

        // Row 2 is wish 12, whose id is passed to the detail screen as _id.
        row(list(tab), 2).performClick();
        assertEquals(12, started(main, WishListDetailActivity.class).getLongExtra("_id", 0));
    }
}
