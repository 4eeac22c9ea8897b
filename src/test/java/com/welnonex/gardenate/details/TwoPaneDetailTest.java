/*
 * Runs each bottom-navigation tab under the large-screen qualifier and checks that tapping a row
 * shows the item in the launcher's own details pane rather than starting an activity. showInPane
 * is the shared step: it taps through Screens.clickRow, then polls until the pane holds the
 * expected fragment class for that id with its content loaded. One test seeds a planting, a
 * wish-list item and a note and checks each tab's heading or text. The other checks that pane
 * actions picked from the launcher's menu change the database and that a delete clears the pane.
 */
package com.welnonex.gardenate.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welnonex.gardenate.AppTest;
import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenate.activity.BaseDetailFragment;
import com.welnonex.gardenate.activity.GardenDetailsFragment;
import com.welnonex.gardenate.activity.GardenateActivity;
import com.welnonex.gardenate.activity.NoteDetailsFragment;
import com.welnonex.gardenate.activity.WishListDetailFragment;
import com.welnonex.gardenatefree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.garden.ui.GardenPlantDetailsFragment;
import app.garden.ui.WishListPlantDetailsFragment;
import app.garden2.Note;
import app.garden2.Planting;
import app.garden2.WishlistItem;

/** On a large screen the lists show the tapped item in the details pane beside them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class TwoPaneDetailTest {
    private static Fragment showInPane(GardenateActivity main, int navItem, long id, Class<?> detailClass) {
        Screens.clickRow(main, navItem, id);
        // A started activity would mean the tap left the launcher, so none may be pending.
        assertNull(shadowOf(main).peekNextStartedActivity());
        AppTest.waitFor(() -> {
            Fragment f = Screens.details(main);
            // Content counts as ready when the WebView has had a page loaded, or, for a layout
            // without one such as a note, when its text view is non-empty.
            return detailClass.isInstance(f) && ((BaseDetailFragment) f).getItemId() == id && f.getView() != null
                    && (f.getView().findViewById(R.id.webview) == null ? ((TextView) f.getView().findViewById(R.id.text)).length() > 0 : Screens.page(f) != null);
        });
        return Screens.details(main);
    }

    @Test
    public void everyListShowsItsItemInThePane() {
        // The rows below are written once the database is ready and before the launcher starts, so
        // its lists read them.
        AppTest.waitFor(GardenateApplication::isAppReady);
        Planting p = new Planting();
        p.loadPlant(GardenateApplication.getDatabase(), 14);
        p.save(GardenateApplication.getDatabase());
        new WishlistItem(20, "Jarrahdale", "", 2, 1, System.currentTimeMillis(), false).save(GardenateApplication.getDatabase());
        Note note = new Note();
        note.setNotes("Mulched the *beds*");
        note.save(GardenateApplication.getDatabase());
        GardenateActivity main = Screens.main();
        assertTrue(GardenateApplication.isSyncing());

        assertTrue(Screens.page(showInPane(main, R.id.action_plants, 9, GardenPlantDetailsFragment.class)).contains("<h1>Tomato</h1>"));
        assertTrue(Screens.page(showInPane(main, R.id.action_calendar, 17, WishListPlantDetailsFragment.class)).contains("<h1>Radish</h1>"));
        assertTrue(Screens.page(showInPane(main, R.id.action_garden, p.getId(), GardenDetailsFragment.class)).contains("<h1>Beetroot</h1>"));
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.menu_camera).isVisible()); // a device without a camera
        // The largest id is taken as the item just saved, and the same holds for the note below.
        long wish = Screens.count("SELECT MAX(id) FROM user.my_wishlist");
        assertTrue(Screens.page(showInPane(main, R.id.action_wishlist, wish, WishListDetailFragment.class)).contains("<h1>2 x Jarrahdale Pumpkin seed"));
        long noteId = Screens.count("SELECT MAX(id) FROM user.my_notes");
        Fragment shown = showInPane(main, R.id.action_diary, noteId, NoteDetailsFragment.class);
        // The note was saved with asterisks around one word, and the pane's text shows the word
        // without them.
        assertEquals("Mulched the beds", ((TextView) shown.getView().findViewById(R.id.text)).getText().toString().trim());
    }

    @Test
    public void actionsInThePaneReachTheList() {
        AppTest.waitFor(GardenateApplication::isAppReady);
        new WishlistItem(20, "", "", 1, 1, System.currentTimeMillis(), false).save(GardenateApplication.getDatabase());
        long wish = Screens.count("SELECT MAX(id) FROM user.my_wishlist");
        GardenateActivity main = Screens.main();
        showInPane(main, R.id.action_wishlist, wish, WishListDetailFragment.class);
        Screens.pick(main, R.id.menu_delete);
        Screens.answerYes();
        // A count of zero over the whole table holds only if the row saved above was the only
        // wish-list row.
        assertEquals(0, Screens.count("SELECT COUNT(*) FROM user.my_wishlist"));
        AppTest.waitFor(() -> !(Screens.details(main) instanceof WishListDetailFragment));

        showInPane(main, R.id.action_plants, 9, GardenPlantDetailsFragment.class);
        Screens.pick(main, R.id.menu_hide_show);
        // The pane fragment's menu items are picked from the launcher's menu, and hiding plant 9
        // sets its is_hidden flag to 1.
        assertEquals(1, Screens.count("SELECT is_hidden FROM user.my_plant_notes WHERE plant_id=9"));
    }
}
