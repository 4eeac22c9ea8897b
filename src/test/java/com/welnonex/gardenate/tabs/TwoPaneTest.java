/*
 * Runs the main screen with the large qualifier, where a list and a details pane show side by
 * side, and checks which fragment fills R.id.details. A selection in the calendar or plants tab
 * shows its details in that pane without starting an activity. The empty wish list has no
 * selection, so the pane shows a summary image instead.
 */
package com.welnonex.gardenate.tabs;

import static com.welnonex.gardenate.tabs.Tabs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.welnonex.gardenate.activity.BaseDetailFragment;
import com.welnonex.gardenate.activity.GardenateActivity;
import com.welnonex.gardenate.activity.SummaryFragment;
import com.welnonex.gardenatefree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.garden.ui.GardenPlantDetailsFragment;
import app.garden.ui.WishListPlantDetailsFragment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class TwoPaneTest {
    /**
     * Whatever fragment currently fills the details container.
     */
    private static Fragment details(GardenateActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.details);
    }

    @Test
    public void selectionFillsTheDetailsPaneAndNoSelectionShowsTheSummary() {
        GardenateActivity main = start();
        RecyclerView calendar = list(page(main, 0));
        // the calendar selects its first plant (no help card in two panes); a tap shows another plant in place
        assertEquals(WishListPlantDetailsFragment.class, details(main).getClass());
        // The selected plant's id reaches the fragment as its _id argument.
        assertEquals(calendar.getAdapter().getItemId(1), details(main).getArguments().getLong("_id"));
        row(calendar, 2).performClick();
        settle();
        assertEquals(calendar.getAdapter().getItemId(2), ((BaseDetailFragment) details(main)).getItemId());
        // Nothing was started, because the tap stayed inside this screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        // the empty wish list has nothing selected
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_wishlist);
        settle();
        assertEquals(SummaryFragment.class, details(main).getClass());
        ImageView summary = (ImageView) details(main).getView();
        // The summary's ImageView was created from the empty_wishlist drawable.
        assertEquals(R.drawable.empty_wishlist, shadowOf(summary.getDrawable()).getCreatedFromResId());

        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_plants);
        settle();
        // The plants tab also selects an item on its own, so its details fragment gets a positive
        // _id.
        assertEquals(GardenPlantDetailsFragment.class, details(main).getClass());
        assertTrue(details(main).getArguments().getLong("_id") > 0);
    }
}
