/*
 * Tests the plant detail screen reached in four ways: from the plants tab, from the calendar tab,
 * through PlantDetailsActivity.start, and for a plant the user created. The checks cover the HTML
 * page sections and photos, the units preference, notes edited in PlantNotesActivity, hiding from
 * the menu, and planting or wish-list actions with their results and a local broadcast. The rest
 * cover editing and deleting a user plant, print jobs and the photo viewer. Each test opens its
 * own screen through Screens helpers.
 */
package com.welnonex.gardenate.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.welnonex.gardenate.AppTest;
import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenate.activity.GardenItemEditActivity;
import com.welnonex.gardenate.activity.GardenateActivity;
import com.welnonex.gardenate.activity.ImageViewActivity;
import com.welnonex.gardenate.activity.PlantDetailsActivity;
import com.welnonex.gardenate.activity.PlantEditActivity;
import com.welnonex.gardenate.activity.PlantNotesActivity;
import com.welnonex.gardenate.activity.WishListItemEditActivity;
import com.welnonex.gardenatefree.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.garden2.UserPlant;
import app.garden2.PlantStore;
import app.garden2.Planting;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Screens.PrintableWebView.class)
public class PlantDetailTest {
    /**
     * Plant ids whose names the page checks confirm.
     */
    private static final long TOMATO = 9, RADISH = 17, BASIL = 25;

    private static PlantDetailsActivity openFromPlants(long id) {
        return Screens.open(PlantDetailsActivity.class, Screens.tapRow(Screens.main(), R.id.action_plants, id).intent);
    }

    @Test
    public void plantsTabOpensPageWithEverySectionAndPhotos() {
        GardenateActivity main = Screens.main();
        // A current tomato planting gives the page a My plantings link showing 1.
        Planting p = new Planting();
        p.loadPlant(GardenateApplication.getDatabase(), TOMATO);
        p.planted = System.currentTimeMillis();
        p.harvestDays = 60;
        p.save(GardenateApplication.getDatabase());
        ShadowActivity.IntentForResult opened = Screens.tapRow(main, R.id.action_plants, TOMATO);
        // The row's intent carries the plant id under _id.
        assertEquals(TOMATO, opened.intent.getLongExtra("_id", 0));
        PlantDetailsActivity a = Screens.open(PlantDetailsActivity.class, opened.intent);
        String page = Screens.page(Screens.details(a));
        assertEquals("Tomato", a.getSupportActionBar().getTitle());
        assertTrue(page, page.contains("<h1>Tomato</h1>") && page.contains("(<i>Solanum lycopersicum</i>)"));
        // Sowing and transplant cells of the calendar row, the last transplant cell marked end.
        assertTrue(page.contains("<td class='seed '>S</td>") && page.contains("<td class='transplant end'>T</td>"));
        assertTrue(page.contains("<a href='/click-plantings'>1</a>"));
        assertTrue(page.contains("<span class='seed'>S</span> = " + a.getString(R.string.pz_plant_trays))
                && page.contains(a.getString(R.string.my_plantings)));
        assertTrue(page.contains("<li>Sow seed 0.5 cm deep in a warm spot</li>"));
        assertTrue(page.contains("<li>Seeds germinate in 6-14 days</li>"));
        assertTrue(page.contains("Best soil temperature for sowing: 16&deg;C to 35&deg;C"));
        assertTrue(page.contains("<li>Harvest in 8-12 weeks. Pick when fully coloured"));
        assertTrue(page.contains("<li>Grow plants 40-60 cm apart</li>"));
        assertTrue(page.contains("<h2>Crop rotation</h2><p>Plant Tomato in the " + a.getString(R.string.rotate_3)));
        assertTrue(page.contains("Compatible with...</h2><p>Asparagus, basil") && page.contains("Avoid growing with...</h2><p>Potatoes"));
        assertTrue(page.contains("<div class='section'>Water deeply at the base"));
        assertTrue(page.contains("<h2>Cooking & Eating</h2>Best eaten sun-warm"));
        Fragment f = Screens.details(a);
        ViewPager pager = f.getView().findViewById(R.id.pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(2, pager.getAdapter().getCount());
        // With photos the pager is shown and the quote hidden; the radish case below shows the
        // reverse.
        assertEquals(View.GONE, f.getView().findViewById(R.id.quote).getVisibility());
    }

    @Test
    public void calendarTabOpensPlantWithRotationQuoteAndUnits() {
        // Units set to 1 makes the page use degrees Fahrenheit and inches. commit writes the value
        // before the screen is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("Units", "1").commit();
        PlantDetailsActivity a = Screens.open(PlantDetailsActivity.class, Screens.tapRow(Screens.main(), R.id.action_calendar, RADISH).intent);
        Fragment f = Screens.details(a);
        String page = Screens.page(f);
        assertTrue(page, page.contains("Lime and fertilize soil before planting Radish in the " + a.getString(R.string.rotate_1)
                + ".<br><br>Plant after Beans (dwarf), Broad beans, Peas.<br><br>Follow with any of Beetroot, Carrot."));
        // (?s) lets .* cross line breaks. Only the units are checked, not the numbers.
        assertTrue(page.matches("(?s).*Best soil temperature for sowing: \\d+&deg;F to \\d+&deg;F</li>.*<li>Grow plants [0-9-]+ inch(es)? apart</li>.*"));
        assertEquals(View.GONE, f.getView().findViewById(R.id.pager).getVisibility());
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.quote).getVisibility());
    }

    @Test
    public void myNotesAreEditedFromMenuAndPageLinks() {
        PlantDetailsActivity a = openFromPlants(TOMATO);
        Fragment f = Screens.details(a);
        Screens.pick(a, R.id.menu_edit_notes);
        ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
        // The notes editor is built from the intent this screen started, and its save result is
        // returned to this screen.
        PlantNotesActivity notes = Robolectric.buildActivity(PlantNotesActivity.class, edit.intent).setup().get();
        assertEquals("Tomato", notes.getTitle().toString());
        ((EditText) notes.findViewById(R.id.notes_editor)).setText("Stake *early*");
        shadowOf(notes).clickMenuItem(R.id.btn_save);
        String page = Screens.nextPage(f, () -> shadowOf(a).receiveResult(edit.intent, shadowOf(notes).getResultCode(), shadowOf(notes).getResultIntent()));
        // The notes are stored as raw Markdown in my_plant_notes but rendered to HTML on the page.
        assertEquals(1, Screens.count("SELECT COUNT(*) FROM user.my_plant_notes WHERE plant_id=? AND notes='Stake *early*'", TOMATO));
        assertTrue(page, page.contains("<a href='/click-notes' class='info'><p>Stake <em>early</em></p>\n</a>"));
        assertEquals(100, shadowOf(a).getResultCode());

        WebView wv = f.getView().findViewById(R.id.webview);
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "file:///click-notes");
        // The click-notes link passes the current notes text as the notes extra. On this screen
        // the click-plantings link also opens PlantNotesActivity.
        assertEquals("Stake *early*", shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("notes"));
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "file:///click-plantings");
        assertEquals(PlantNotesActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void readOnlyPageFromTheGardenItemEditor() {
        GardenateActivity main = Screens.main();
        PlantStore.setNoteText(GardenateApplication.getDatabase(), TOMATO, "Stake early");
        // Opened through start rather than a row, the page is read-only: no floating button and no
        // visible menu items, though the plant note is still shown.
        PlantDetailsActivity.start(main, TOMATO);
        PlantDetailsActivity a = Screens.open(PlantDetailsActivity.class, shadowOf(main).getNextStartedActivity());
        assertTrue(Screens.page(Screens.details(a)).contains("<div class='info'><p>Stake early</p>\n</div>"));
        assertEquals(View.GONE, Screens.details(a).getView().findViewById(R.id.fab).getVisibility());
        assertFalse(shadowOf(a).getOptionsMenu().hasVisibleItems());
    }

    @Test
    public void hideAndUnhideFromMenu() {
        PlantDetailsActivity a = openFromPlants(RADISH);
        // A built-in plant offers no delete item.
        assertFalse(shadowOf(a).getOptionsMenu().findItem(R.id.menu_delete).isVisible());
        Screens.pick(a, R.id.menu_hide_show);
        // Each pick flips is_hidden between 1 and 0 and shows the matching toast.
        assertEquals(1, Screens.count("SELECT is_hidden FROM user.my_plant_notes WHERE plant_id=?", RADISH));
        assertEquals(a.getString(R.string.msg_plant_hidden), ShadowToast.getTextOfLatestToast());
        a.invalidateOptionsMenu();
        // The looper must run after invalidating the menu before its new title can be read.
        AppTest.waitFor(() -> true);
        assertEquals(a.getString(R.string.mnu_unhide_plant), shadowOf(a).getOptionsMenu().findItem(R.id.menu_hide_show).getTitle().toString());
        Screens.pick(a, R.id.menu_hide_show);
        assertEquals(0, Screens.count("SELECT is_hidden FROM user.my_plant_notes WHERE plant_id=?", RADISH));
        assertEquals(a.getString(R.string.msg_plant_unhidden), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void plantInGardenAndAddToWishList() {
        PlantDetailsActivity a = openFromPlants(RADISH);
        Fragment f = Screens.details(a);
        // Planting in the garden goes through the floating button, which opens the garden item
        // editor with the plant as pid; the menu item stays hidden.
        assertFalse(shadowOf(a).getOptionsMenu().findItem(R.id.menu_plant_this_in_garden).isVisible());
        f.getView().findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult plant = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(GardenItemEditActivity.class.getName(), plant.intent.getComponent().getClassName());
        assertEquals(RADISH, plant.intent.getLongExtra("pid", 0));
        Screens.nextPage(f, () -> shadowOf(a).receiveResult(plant.intent, 100, new Intent()));
        assertEquals(100, shadowOf(a).getResultCode());

        Screens.pick(a, R.id.menu_wishlist);
        ShadowActivity.IntentForResult wish = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(WishListItemEditActivity.class.getName(), wish.intent.getComponent().getClassName());
        assertEquals(RADISH, wish.intent.getLongExtra("pid", 0));
        List<String> heard = new ArrayList<>();
        // The receiver is registered before the result arrives. LocalBroadcastManager delivers on
        // the main looper, so the test waits until exactly one WishListChanged has been heard.
        LocalBroadcastManager.getInstance(a).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("WishListChanged"));
        shadowOf(a).receiveResult(wish.intent, 100, new Intent());
        AppTest.waitFor(() -> heard.equals(Collections.singletonList("WishListChanged")));
    }

    @Test
    public void ownPlantIsEditedAndDeleted() {
        AppTest.waitFor(GardenateApplication::isAppReady);
        UserPlant own = UserPlant.create();
        own.setCommonName("Yacon");
        // Harvest from 150 to 200 days.
        own.setHarvestDays(150, 200);
        own.save(GardenateApplication.getDatabase());
        GardenateActivity main = Screens.main();
        // The new plant's id is read back by its name.
        long id = Screens.count("SELECT id FROM user.my_plants WHERE common_name='Yacon'");
        PlantDetailsActivity a = Screens.open(PlantDetailsActivity.class, Screens.tapRow(main, R.id.action_plants, id).intent);
        Fragment f = Screens.details(a);
        assertTrue(Screens.page(f).contains("<h1>Yacon</h1>"));
        // A user plant's page carries the not-recommended message naming the Temperate zone, and
        // the hide item is not offered.
        assertTrue(Screens.page(f).contains(a.getString(R.string.not_recommended_for_your_climate_zone, "Temperate")));
        assertFalse(shadowOf(a).getOptionsMenu().findItem(R.id.menu_hide_show).isVisible());
        Screens.pick(a, R.id.menu_edit_plant);
        ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PlantEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        // changed is loaded but never saved, so the new name on the page can only come from the
        // object returned under result.
        UserPlant changed = UserPlant.load(GardenateApplication.getDatabase(), id);
        changed.setCommonName("Yacon root");
        String page = Screens.nextPage(f, () -> shadowOf(a).receiveResult(edit.intent, 100, new Intent().putExtra("result", changed)));
        assertTrue(page, page.contains("<h1>Yacon root</h1>"));

        // Unlike built-in plants, a user plant can be deleted. That sets result 102 and closes the
        // screen.
        Screens.pick(a, R.id.menu_delete);
        Screens.answerYes();
        assertEquals(0, Screens.count("SELECT COUNT(*) FROM user.my_plants WHERE id=?", id));
        assertEquals(102, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void printAndOpenPhoto() {
        PlantDetailsActivity a = openFromPlants(BASIL);
        // The page shows the other common name after the botanical name.
        assertTrue(Screens.page(Screens.details(a)).contains("(<i>Ocimum basilicum</i>) also Sweet basil</p>"));
        List<String> jobs = Screens.printJobs(a);
        Screens.pick(a, R.id.menu_print);
        // Printing starts exactly one job named after the plant.
        assertEquals(Arrays.asList("Basil"), jobs);

        ViewPager pager = Screens.details(a).getView().findViewById(R.id.pager);
        Screens.layout(a);
        pager.getChildAt(0).findViewById(R.id.picture).performClick();
        // The photo opens the viewer with a plain start, not for a result, and the viewer must
        // load a drawable.
        Intent photo = shadowOf(a).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), photo.getComponent().getClassName());
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, photo).setup().get();
        AppTest.waitFor(() -> ((android.widget.ImageView) viewer.findViewById(R.id.image)).getDrawable() != null);
    }
}
