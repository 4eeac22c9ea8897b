/*
 * Opens a wish-list item as a phone does, by tapping its row on the launcher's Wish List tab and
 * starting the detail activity from the intent that tap produced, then drives the detail screen.
 * Each test begins with openItem, which saves the item, keeps its id in a field for later queries
 * and returns the opened activity. The tests check the rendered page and its pager; ticking,
 * printing through the recording print service and the PrintableWebView shadow, deleting and
 * planting into the garden; and how the editor's results reach the activity's own result code.
 */
package com.welnonex.gardenate.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.welnonex.gardenate.AppTest;
import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenate.activity.WishListDetailActivity;
import com.welnonex.gardenate.activity.WishListItemEditActivity;
import com.welnonex.gardenatefree.R;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.garden2.WishlistItem;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screens.PrintableWebView.class)
public class WishListDetailTest {
    /**
     * Id of the row saved by the latest openItem call, used in the queries of the test that made
     * it.
     */
    private long id;

    /** "3 x Roma Tomato seedlings" for bed North, opened from the Wish List tab. */
    private WishListDetailActivity openItem() {
        AppTest.waitFor(GardenateApplication::isAppReady);
        WishlistItem item = new WishlistItem(9, "Roma", "North", 3, 2, System.currentTimeMillis(), false);
        item.save(GardenateApplication.getDatabase());
        // The largest id is taken as the row just saved.
        id = Screens.count("SELECT MAX(id) FROM user.my_wishlist");
        return Screens.open(WishListDetailActivity.class, Screens.tapRow(Screens.main(), R.id.action_wishlist, id).intent);
    }

    @Test
    public void wishListTabOpensItemPage() {
        WishListDetailActivity a = openItem();
        Fragment f = Screens.details(a);
        String page = Screens.page(f);
        // The tick span is present but hidden while the item is not complete.
        assertTrue(page, page.contains("<h1>3 x Roma Tomato seedlings <span class=\"tick\" style=\"display: none;\">"));
        assertTrue(page.contains("<h4>North</h4>"));
        // The climate named in the caption follows the zone that Screens.main saved in
        // preferences.
        assertTrue(page.contains("<p class=\"caption\">" + a.getString(R.string.recommended_growing_months, "Temperate") + "</p>"));
        assertTrue(page.contains("<td class='seed '>S</td>") && page.contains("<span class='seed'>S</span> = " + a.getString(R.string.pz_plant_trays)));
        assertTrue(page.contains("<p>The most popular home garden crop."));
        ViewPager pager = f.getView().findViewById(R.id.pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void tickPrintAndDelete() {
        WishListDetailActivity a = openItem();
        Fragment f = Screens.details(a);
        // Tapping the floating button ticks the item, and nextPage waits for the reload so the
        // page read is the one after the tick.
        String page = Screens.nextPage(f, () -> f.getView().findViewById(R.id.fab).performClick());
        assertEquals(1, Screens.count("SELECT is_complete FROM user.my_wishlist WHERE id=?", id));
        assertTrue(page.contains("<span class=\"tick\" style=\"\">"));
        // Ticking sets the activity's result to 100, while deleting and planting below set 102.
        assertEquals(100, shadowOf(a).getResultCode());

        // The recorder must be installed before the print item is picked so that the job reaches
        // it.
        List<String> jobs = Screens.printJobs(a);
        Screens.pick(a, R.id.menu_print);
        assertEquals(Collections.singletonList("Wish List"), jobs);

        Screens.pick(a, R.id.menu_delete);
        Screens.answerYes();
        assertEquals(0, Screens.count("SELECT COUNT(*) FROM user.my_wishlist WHERE id=?", id));
        assertEquals(102, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void plantInGarden() {
        WishListDetailActivity a = openItem();
        Screens.pick(a, R.id.menu_plant_this_in_garden);
        // The garden row takes the plant id, name, bed and plant mode of the wish-list item, which
        // is then removed.
        assertEquals(1, Screens.count("SELECT COUNT(*) FROM user.my_garden WHERE plant_id=9 AND plant_name='Roma' AND bed='North' AND plant_mode=2"));
        assertEquals(0, Screens.count("SELECT COUNT(*) FROM user.my_wishlist WHERE id=?", id));
        assertEquals(a.getString(R.string.msg_planted_in_garden), ShadowToast.getTextOfLatestToast());
        assertEquals(102, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void editorIsLaunchedAndItsResultsHandled() {
        WishListDetailActivity a = openItem();
        Fragment f = Screens.details(a);
        Screens.pick(a, R.id.menu_edit);
        ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(WishListItemEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        WishlistItem item = edit.intent.getParcelableExtra("item");
        assertEquals(id, item.getId());
        // The row is changed before the result arrives, so the page reloaded after result 100 must
        // show the new bed.
        item.bed = "South";
        item.save(GardenateApplication.getDatabase());
        String page = Screens.nextPage(f, () -> shadowOf(a).receiveResult(edit.intent, 100, new Intent()));
        assertTrue(page.contains("<h4>South</h4>"));
        assertEquals(100, shadowOf(a).getResultCode());
        // A second edit ending with 102 finishes the activity and passes 102 on as its own result.
        Screens.pick(a, R.id.menu_edit);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 102, null);
        assertEquals(102, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}
