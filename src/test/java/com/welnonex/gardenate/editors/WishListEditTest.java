/*
 * Tests of the wish-list item editor in both of its forms: as an activity opened from the plants
 * tab, the wish-list tab, the detail screen or an "item_id" extra, and, on large screens, as a
 * dialog fragment over the detail pane beside the list. The tests fill the fields through the
 * helpers here and in Editors, then check user.my_wishlist, sync_queue with tbl 'wishlist', the
 * calendar insert intent and the result code. The fragment tests also check that the detail pane
 * reloads after a save or is replaced after a delete, and that the main toolbar follows the tabs
 * again.
 */
package com.welnonex.gardenate.editors;

import static com.welnonex.gardenate.editors.Editors.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.welnonex.gardenate.AppTest;
import com.welnonex.gardenate.activity.SummaryFragment;
import com.welnonex.gardenate.activity.WishListDetailFragment;

import app.garden.ui.WishListFragment;
import app.garden2.DateUtils;
import app.garden2.WishlistItem;

import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenate.activity.AllPlantsFragment;
import com.welnonex.gardenate.activity.GardenateActivity;
import com.welnonex.gardenate.activity.WishListDetailActivity;
import com.welnonex.gardenate.activity.WishListEditFragment;
import com.welnonex.gardenate.activity.WishListItemEditActivity;
import com.welnonex.gardenatefree.R;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WishListEditTest {
    private static void insertItem() {
        // Seeds item 7 for plant 3 with variety 'Early', bed 'North', a count of 2 and plant_mode
        // 1; its sync_id 'sync-7' is what the delete test matches.
        GardenateApplication.getDatabase().execSQL("INSERT INTO user.my_wishlist(id, plant_id, plant_name, bed, how_many, plant_mode, item_date, sync_id)"
                + " VALUES(7, 3, 'Early', 'North', 2, 1, 1700000000000, 'sync-7')");
    }

    /**
     * Takes a View root rather than an activity, so the same helper reads fragment views and
     * dialog decor views.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the tree depth-first and returns the first NumberPicker found, or null if there is
     * none.
     */
    private static NumberPicker picker(View v) {
        if (v instanceof NumberPicker) return (NumberPicker) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                NumberPicker p = picker(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

    /** Taps "how many" and picks the number in the NumberPickerDialog. */
    private static void pickHowMany(View button, int n) {
        button.performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        // The picker sits somewhere inside the dialog's layout, so the search starts from its
        // decor view.
        picker(d.getWindow().getDecorView()).setValue(n);
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The editor for item 7, from its detail screen's edit menu. */
    private static WishListItemEditActivity openFromDetail() {
        main();
        insertItem();
        WishListDetailActivity d = detail(WishListDetailActivity.class, 7);
        shadowOf(d).clickMenuItem(R.id.menu_edit);
        return opened(d, WishListItemEditActivity.class).get();
    }

    @Test
    public void addPlantForMonthFromPlantsTab() {
        GardenateActivity main = main();
        // Opens for plant 3 in May with the plants tab as caller and request code 6; the date
        // button starts at the first day of May.
        WishListItemEditActivity.startForPlant(tab(main, AllPlantsFragment.class), 3, Calendar.MAY, 6);
        WishListItemEditActivity e = opened(main, WishListItemEditActivity.class).get();
        assertEquals(3, ((Spinner) e.findViewById(R.id.spin_plant_name)).getSelectedItemId());
        assertEquals(DateUtils.mediumDateFormat(e).format(DateUtils.firstDayOfMonth(Calendar.MAY).getTime()), text(e.getWindow().getDecorView(), R.id.btn_planted));
        assertFalse(offered(e, R.id.btn_delete));
        pickHowMany(e.findViewById(R.id.how_many), 7);
        ((CompoundButton) e.findViewById(R.id.seedling)).setChecked(true);
        ((EditText) e.findViewById(R.id.bed)).setText("South");
        ((EditText) e.findViewById(R.id.variety)).setText("Aquadulce");
        tap(e, R.id.btn_save);

        assertEquals(100, shadowOf(e).getResultCode());
        // This path returns -1 as the item id, so the test finds the new row by its values
        // instead.
        assertEquals(-1, shadowOf(e).getResultIntent().getLongExtra("item_id", 0));
        long id = queryLong("SELECT id FROM user.my_wishlist WHERE plant_id=3 AND plant_name='Aquadulce' AND bed='South' AND how_many=7 AND plant_mode=2");
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(queryLong("SELECT item_date FROM user.my_wishlist WHERE id=?", id));
        assertEquals(Calendar.MAY, date.get(Calendar.MONTH));
        // The preset month is stored as the first day of that month.
        assertEquals(1, date.get(Calendar.DAY_OF_MONTH));
        assertEquals(1, queryLong("SELECT COUNT(*) FROM sync_queue WHERE tbl='wishlist' AND action='I' AND record_id=?", id));
        Intent reminder = reminder(e);
        // The reminder title adds the bed, "(for South)", and the event begins at the stored
        // item_date.
        assertEquals("Wishlist - Broad beans (for South)", reminder.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(date.getTimeInMillis(), reminder.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    @Test
    public void newItemFromWishListTabPicksPlantAndDate() {
        GardenateActivity main = main();
        // Opens with the wish-list tab as caller, passing -1 and request code 1; the test then
        // picks the plant and the date itself.
        WishListItemEditActivity.startForMonth(tab(main, WishListFragment.class), -1, 1);
        WishListItemEditActivity e = opened(main, WishListItemEditActivity.class).get();
        Spinner plants = e.findViewById(R.id.spin_plant_name);
        int pos = 0;
        while (plants.getAdapter().getItemId(pos) != 2) pos++;
        plants.setSelection(pos);
        idle();
        pickDate(e, e.findViewById(R.id.btn_planted), 2026, Calendar.MARCH, 9);
        // Clicking the reminder box turns it off, so no calendar insert follows the save.
        e.findViewById(R.id.cb_reminder).performClick();
        tap(e, R.id.btn_save);

        assertEquals(100, shadowOf(e).getResultCode());
        Calendar date = Calendar.getInstance();
        // A count of 1 and plant_mode 1 are the values a new item keeps when those fields are left
        // alone.
        date.setTimeInMillis(queryLong("SELECT item_date FROM user.my_wishlist WHERE plant_id=2 AND how_many=1 AND plant_mode=1"));
        assertEquals(2026, date.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, date.get(Calendar.MONTH));
        assertEquals(9, date.get(Calendar.DAY_OF_MONTH));
        assertNull(reminder(e));
    }

    @Test
    public void editItemFromDetail() {
        WishListItemEditActivity e = openFromDetail();
        assertEquals("Early", text(e.getWindow().getDecorView(), R.id.variety));
        assertEquals("2", text(e.getWindow().getDecorView(), R.id.how_many));
        // An existing item opens with the reminder unchecked.
        assertFalse(((CompoundButton) e.findViewById(R.id.cb_reminder)).isChecked());
        assertTrue(offered(e, R.id.btn_delete));
        pickHowMany(e.findViewById(R.id.how_many), 12);
        tap(e, R.id.btn_save);

        assertEquals(100, shadowOf(e).getResultCode());
        assertEquals(7, shadowOf(e).getResultIntent().getLongExtra("item_id", 0));
        // Only the count changes; the bed and the date keep their seeded values.
        assertEquals(12, queryLong("SELECT how_many FROM user.my_wishlist WHERE id=7 AND bed='North' AND item_date=1700000000000"));
        assertEquals(1, queryLong("SELECT COUNT(*) FROM sync_queue WHERE tbl='wishlist' AND action='U' AND record_id=7"));
    }

    @Test
    public void itemIdSavesCopyAsNewItem() {
        main();
        insertItem();
        // Built directly with an "item_id" extra instead of "_id", so the editor loads item 7 as a
        // copy and offers no delete.
        WishListItemEditActivity e = Robolectric.buildActivity(WishListItemEditActivity.class,
                new Intent(GardenateApplication.getAppContext(), WishListItemEditActivity.class).putExtra("item_id", 7L)).setup().get();
        idle();
        assertEquals("North", text(e.getWindow().getDecorView(), R.id.bed));
        assertFalse(offered(e, R.id.btn_delete));
        tap(e, R.id.btn_save);

        // The save adds a second row with the same values as item 7, which makes two rows in all.
        assertEquals(2, queryLong("SELECT COUNT(*) FROM user.my_wishlist WHERE plant_id=3 AND plant_name='Early' AND bed='North' AND how_many=2"));
    }

    @Test
    public void deleteItem() {
        WishListItemEditActivity e = openFromDetail();
        tap(e, R.id.btn_delete);
        confirm();

        assertEquals(102, shadowOf(e).getResultCode());
        assertEquals(0, queryLong("SELECT COUNT(*) FROM user.my_wishlist WHERE id=7"));
        assertEquals(1, queryLong("SELECT COUNT(*) FROM sync_queue WHERE tbl='wishlist' AND action='D' AND sync_id='sync-7'"));
    }

    @Test
    public void newItemSavedTwiceIsOneRow() {
        main();
        WishlistItem item = new WishlistItem(3, "Early", "North", 2, 1, 1700000000000L, false);
        // The first save gives the item its id, so the second save updates that same row instead
        // of inserting a new one.
        item.save(GardenateApplication.getDatabase());
        item.howMany = 4;
        item.save(GardenateApplication.getDatabase());

        assertEquals(1, queryLong("SELECT COUNT(*) FROM user.my_wishlist"));
        assertEquals(4, queryLong("SELECT how_many FROM user.my_wishlist WHERE id=?", item.getId()));
    }

    private static Fragment pane(GardenateActivity main) {
        // The detail pane beside the list is the fragment in the R.id.details container.
        return main.getSupportFragmentManager().findFragmentById(R.id.details);
    }

    /**
     * Item 7's dialog editor, as the wish-list detail beside the list (two panes) opens it from its edit menu; it
     * reports to that detail fragment.
     */
    private static WishListEditFragment showFragmentOverDetail(GardenateActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_wishlist);
        // Waits until the detail pane shows item 7 before the edit menu is used.
        AppTest.waitFor(() -> pane(main) instanceof WishListDetailFragment && ((WishListDetailFragment) pane(main)).getItemId() == 7);
        idle();
        // In two panes, the edit item sits in the main toolbar and shows the dialog fragment
        // tagged "wishlist edit".
        shadowOf(main).clickMenuItem(R.id.menu_edit);
        idle();
        return (WishListEditFragment) main.getSupportFragmentManager().findFragmentByTag("wishlist edit");
    }

    private static GardenateActivity twoPaneMainWithItem() {
        // Waits until the app is ready, then seeds item 7 before the main screen starts, so the
        // list and its detail pane can show it.
        AppTest.waitFor(GardenateApplication::isAppReady);
        insertItem();
        return main();
    }

    @Test
    @Config(qualifiers = "large")
    public void editFragmentSavesItemAndReportsToTarget() {
        GardenateActivity d = twoPaneMainWithItem();
        // The title is saved before editing so the test can later check that the main toolbar
        // shows it again.
        CharSequence title = d.getSupportActionBar().getTitle();
        WishListEditFragment f = showFragmentOverDetail(d);
        View v = f.getView();
        assertEquals("Early", text(v, R.id.variety));
        assertEquals(3, ((Spinner) v.findViewById(R.id.spin_plant_name)).getSelectedItemId());
        ((EditText) v.findViewById(R.id.bed)).setText("West");
        pickHowMany(v.findViewById(R.id.how_many), 5);
        pickDate(d, v.findViewById(R.id.btn_planted), 2025, Calendar.JULY, 9);
        ((CompoundButton) v.findViewById(R.id.cb_reminder)).setChecked(true);
        WebView page = pane(d).getView().findViewById(R.id.webview);
        // Keeps the last loaded page object; a reload is detected when that reference changes.
        Object before = shadowOf(page).getLastLoadDataWithBaseURL();
        tap((Toolbar) v.findViewById(R.id.toolbar), R.id.btn_save);

        assertEquals(5, queryLong("SELECT how_many FROM user.my_wishlist WHERE id=7 AND bed='West' AND plant_id=3"));
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(queryLong("SELECT item_date FROM user.my_wishlist WHERE id=7"));
        assertEquals(Calendar.JULY, date.get(Calendar.MONTH));
        // In two panes the reminder insert is started from the main activity, and its title has no
        // bed part.
        assertEquals("Wishlist - Broad beans", reminder(d).getStringExtra(CalendarContract.Events.TITLE));
        // After a save the fragment has no dialog left.
        assertNull(f.getDialog());
        // 100 reached the detail beside the list, which shows the saved item again
        AppTest.waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != before);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("West"));
        // the main toolbar is the action bar again and follows the tabs
        ((BottomNavigationView) d.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_garden);
        idle();
        // After switching to the garden tab, the main toolbar again shows the saved title and that
        // tab's sort item.
        assertEquals(title, d.getSupportActionBar().getTitle());
        assertNotNull(toolbar(d).getMenu().findItem(R.id.menu_sort_garden));
    }

    @Test
    @Config(qualifiers = "large")
    public void editFragmentDeletesItemAndReportsToTarget() {
        GardenateActivity d = twoPaneMainWithItem();
        WishListEditFragment f = showFragmentOverDetail(d);
        Toolbar bar = f.getView().findViewById(R.id.toolbar);
        // In the fragment, delete is offered in the dialog's own toolbar, not the main one.
        assertTrue(bar.getMenu().findItem(R.id.btn_delete).isVisible());
        tap(bar, R.id.btn_delete);
        confirm();

        // After the confirm dialog, row 7 is gone, and the list, now empty, puts the summary
        // beside it.
        assertEquals(0, queryLong("SELECT COUNT(*) FROM user.my_wishlist WHERE id=7"));
        // 102 reached the detail, and the emptied list shows the summary beside it
        AppTest.waitFor(() -> pane(d) instanceof SummaryFragment);
    }
}
