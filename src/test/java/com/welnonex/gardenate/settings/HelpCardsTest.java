/*
 * Robolectric test that help cards on the calendar list and on a planting's detail screen show
 * until their button is tapped, and come back after the reset-hints switch in settings. The
 * helpers locate a tab's RecyclerView through the ViewPager's FragmentPagerAdapter and wait for a
 * row's view holder to exist. They also render an HTML string resource to plain text for
 * comparison, and open a planting's detail by clicking its My Garden row and building the activity
 * from the intent that click recorded. The test inserts its planting straight into the user
 * database and broadcasts GardenRefresh so the lists reload before it inspects them.
 */
package com.welnonex.gardenate.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welnonex.gardenate.AppTest;
import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenate.activity.GardenDetailActivity;
import com.welnonex.gardenate.activity.GardenateActivity;
import com.welnonex.gardenatefree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HelpCardsTest {
    /**
     * The tab is a ViewPager page index: this file uses 0 for the calendar and 2 for My Garden.
     * The page's fragment must already have a view, or getView() returns null.
     */
    private static RecyclerView tabList(GardenateActivity main, int tab) {
        ViewPager pager = main.findViewById(R.id.master);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.recycler_view);
    }

    /** The row the list shows at this position (the calendar's help card takes position 0). */
    private static View row(RecyclerView list, int pos) {
        // A RecyclerView creates holders only for positions it has laid out, so
        // findViewHolderForAdapterPosition returns null until the row is bound.
        AppTest.waitFor(() -> list.findViewHolderForAdapterPosition(pos) != null);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static String html(int id) {
        // Html.fromHtml turns the resource's markup into styled text, and toString drops the
        // styling, so the result matches what a TextView holding that text reports from
        // getText().toString().
        return Html.fromHtml(GardenateApplication.getAppContext().getString(id)).toString();
    }

    /** Taps the planting in My Garden and opens the detail screen that tap starts. */
    private static GardenDetailActivity openPlanting(GardenateActivity main, long id) {
        RecyclerView garden = tabList(main, 2);
        // The lookup below only starts once the adapter reports more than one item.
        AppTest.waitFor(() -> garden.getAdapter().getItemCount() > 1);
        int pos = 0;
        // This finds the position by stable item id, not by index, so the inserted planting (id
        // 601) is found wherever the list sorts it.
        while (garden.getAdapter().getItemId(pos) != id)
            pos++;
        row(garden, pos).performClick();
        // Under Robolectric the click only records the intent, so the detail activity is built by
        // hand from it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        GardenDetailActivity detail = Robolectric.buildActivity(GardenDetailActivity.class, intent).setup().get();
        // The quote banner is filled after the detail loads. An empty quote means the screen is
        // not ready yet.
        AppTest.waitFor(() -> ((TextView) detail.findViewById(R.id.quote_text)).length() > 0);
        return detail;
    }

    @Test
    public void cardsShowUntilDismissedAndResetInSettingsBringsThemBack() {
        GardenateActivity main = SettingsTest.startMain();
        // This adds planting 601 of plant 1, planted now, to the user schema's my_garden table.
        GardenateApplication.getDatabase().execSQL("INSERT INTO user.my_garden(id,plant_id,planted) VALUES(601,1,?)",
                new Object[]{System.currentTimeMillis()});
        // GardenRefresh makes the lists reload, so the new planting and the calendar's card are
        // bound afresh.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("GardenRefresh"));

        View card = row(tabList(main, 0), 0);
        assertEquals(html(R.string.ohelp_calendar_list), ((TextView) card.findViewById(R.id.text)).getText().toString());
        card.findViewById(R.id.button).performClick();
        // Dismissing the card is asynchronous. The test waits until position 0 no longer has view
        // type -4.
        AppTest.waitFor(() -> tabList(main, 0).getAdapter().getItemViewType(0) != -4);

        // The planting's detail: its help card, and the quote banner as neither it nor Asparagus has photos.
        GardenDetailActivity detail = openPlanting(main, 601);
        View help = detail.findViewById(R.id.help);
        // The help container is filled asynchronously. Its text view exists only while a card is
        // shown in it.
        AppTest.waitFor(() -> help.findViewById(R.id.text) != null);
        assertEquals(View.VISIBLE, help.getVisibility());
        assertEquals(html(R.string.ohelp_garden_detail), ((TextView) help.findViewById(R.id.text)).getText().toString());
        String quote = ((TextView) detail.findViewById(R.id.quote_text)).getText().toString();
        // The quote is one entry of the quotes array, so the check is membership rather than an
        // exact value.
        assertTrue(Arrays.asList(detail.getResources().getStringArray(R.array.quotes)).contains(quote));
        help.findViewById(R.id.button).performClick();
        // Once the card is dismissed, its text view is removed from the help container.
        AppTest.waitFor(() -> help.findViewById(R.id.text) == null);
        // A second detail screen for the same planting keeps the card hidden, so the dismissal
        // outlives the screen that received it.
        assertFalse(openPlanting(main, 601).findViewById(R.id.help).isShown());

        PreferenceFragmentCompat settings = SettingsTest.openSettings(main);
        SwitchPreference reset = settings.findPreference(settings.getString(R.string.pref_reset_hints));
        // The reset switch starts unchecked. The tap below turns it on and shows the confirming
        // toast.
        assertFalse(reset.isChecked());
        reset.performClick();
        assertEquals("All startup hints will be displayed", ShadowToast.getTextOfLatestToast());

        // A new main activity builds its calendar list from scratch, so it reads the reset hint
        // state.
        GardenateActivity next = Robolectric.buildActivity(GardenateActivity.class).setup().get();
        assertEquals(html(R.string.ohelp_calendar_list), ((TextView) row(tabList(next, 0), 0).findViewById(R.id.text)).getText().toString());
        View helpAgain = openPlanting(next, 601).findViewById(R.id.help);
        // The detail screen's card returns as well.
        AppTest.waitFor(() -> helpAgain.findViewById(R.id.text) != null);
    }
}
