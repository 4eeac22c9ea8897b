/*
 * Tests the search screen, which is fed ACTION_SEARCH intents carrying SearchManager.QUERY. For a
 * new query, results records the adapter's current cursor, delivers the intent through newIntent
 * and waits until the CursorAdapter holds a different cursor object. It then reads each row's name
 * by asking the adapter for its view. The tests cover name matches and the click that opens plant
 * details, a match on note text, and an alias match that appears only after the HidePlants switch
 * is tapped.
 */
package com.welnonex.gardenate.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.preference.PreferenceFragmentCompat;

import com.welnonex.gardenate.AppTest;
import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenate.activity.GardenateActivity;
import com.welnonex.gardenate.activity.PlantDetailsActivity;
import com.welnonex.gardenate.activity.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.garden2.PlantStore;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private static Intent search(String query) {
        return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
    }

    /** The plant names the result list shows, after the search shown now or, if given, a new one. */
    private static List<String> results(ActivityController<SearchActivity> controller, String newQuery) {
        ListView list = controller.get().findViewById(android.R.id.list);
        // With no new query the old cursor is null, so the wait below ends as soon as any cursor
        // is loaded.
        Cursor before = newQuery == null ? null : ((CursorAdapter) list.getAdapter()).getCursor();
        if (newQuery != null)
            controller.newIntent(search(newQuery));
        // The cursors are compared by reference, so a reload that swaps in a new cursor counts
        // even if it has the same rows.
        AppTest.waitFor(() -> ((CursorAdapter) list.getAdapter()).getCursor() != before);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++)
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1)).getText().toString());
        return names;
    }

    @Test
    public void queryListsMatchingPlantsAndClickOpensThePlant() {
        AppTest.startMain();
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, search("Beans")).setup();
        // Names come in the order the cursor returns them.
        assertEquals(List.of("Beans (dwarf)", "Broad beans"), results(controller, null));
        SearchActivity activity = controller.get();
        ListView list = activity.findViewById(android.R.id.list);
        // text2 is the second line of the first result.
        assertEquals("French beans, bush beans",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text2)).getText().toString());

        // The row id passed here becomes the _id extra of the details intent. It is 3 for the
        // second result, "Broad beans".
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlantDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(3L, details.getLongExtra("_id", -1));
    }

    @Test
    public void matchesAliasAndMyNotesHiddenOnlyWithShowHiddenSetting() {
        GardenateActivity main = SettingsTest.startMain();
        // This writes a note on plant 13 containing "fence" and hides plant 11.
        PlantStore.setNoteText(GardenateApplication.getDatabase(), 13, "sown along the fence");
        PlantStore.setNoteHidden(GardenateApplication.getDatabase(), 11, true);
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, search("fence")).setup();
        // The query matches note text, so plant 13 is listed as "Carrot".
        assertEquals(List.of("Carrot"), results(controller, null));
        // While plant 11 is hidden, "aubergine" finds nothing.
        assertEquals(List.of(), results(controller, "aubergine"));

        PreferenceFragmentCompat settings = SettingsTest.openSettings(main);
        // Tapping the switch toggles HidePlants. The same query now lists the hidden plant under
        // its name "Eggplant".
        settings.findPreference("HidePlants").performClick();
        assertEquals(List.of("Eggplant"), results(controller, "aubergine"));
    }
}
