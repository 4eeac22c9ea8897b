/*
 * Tests the planting detail screen on a device set up with a camera, using the printable web view
 * shadow. plant saves a planting of plant 9 on the 5th of a given month and returns its id.
 * openPlanting waits for the app to be ready, saves one such planting in bed North and opens its
 * row from the garden tab. Each test then drives the screen through its menu, page links, floating
 * button or activity results. It checks the rendered HTML page, the activity result code and the
 * rows in user.my_garden and user.my_garden_images. image copies a bundled asset into the cache,
 * so picked photos are real files.
 */
package com.welnonex.gardenate.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.welnonex.gardenate.AppTest;
import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenate.activity.GardenDetailActivity;
import com.welnonex.gardenate.activity.GardenItemEditActivity;
import com.welnonex.gardenate.activity.ImageViewActivity;
import com.welnonex.gardenatefree.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.garden2.PlantStore;
import app.garden2.Planting;

@RunWith(RobolectricTestRunner.class)
@Config(application = CameraPhone.class, shadows = Screens.PrintableWebView.class)
public class GardenDetailTest {
    /**
     * Only the date is set on a Calendar holding the current time, so the time of day varies
     * between runs. The month is the zero-based Calendar constant. A harvested value of 0 leaves
     * the planting unharvested; harvestDays 60 from 5 March 2024 lands on 4 May, matching the
     * Estimated Harvest May label checked later.
     */
    private static long plant(int year, int month, long harvested, String bed, String notes) {
        Planting p = new Planting();
        p.loadPlant(GardenateApplication.getDatabase(), 9);
        Calendar c = Calendar.getInstance();
        c.set(year, month, 5);
        p.planted = c.getTimeInMillis();
        p.harvested = harvested;
        p.harvestDays = 60;
        p.bed = bed;
        p.notes = notes;
        p.save(GardenateApplication.getDatabase());
        return p.getId();
    }

    /** A tomato planted on 5 March 2024 in bed North, with notes, opened from the Garden tab. */
    private static GardenDetailActivity openPlanting() {
        AppTest.waitFor(GardenateApplication::isAppReady);
        long id = plant(2024, Calendar.MARCH, 0, "North", "Water *daily*");
        // tapRow finds and taps the planting's row, and the intent it started is used to build the
        // detail activity.
        return Screens.open(GardenDetailActivity.class, Screens.tapRow(Screens.main(), R.id.action_garden, id).intent);
    }

    private static Uri image(String name) throws Exception {
        // Files.copy without a replace option throws if the file already exists, so each name must
        // be used only once per test.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (java.io.InputStream photo = RuntimeEnvironment.getApplication().getAssets().open("plants/carrot.png")) {
            Files.copy(photo, f.toPath());
        }
        return Uri.fromFile(f);
    }

    @Test
    public void gardenTabOpensPlantingPage() {
        AppTest.waitFor(GardenateApplication::isAppReady);
        Calendar june = Calendar.getInstance();
        june.set(2023, Calendar.JUNE, 20);
        // Stores an earlier planting of the same plant, harvested on 20 June 2023, and a note on
        // the plant itself before the page is opened. The page then has data beyond the opened
        // planting: the plant note shows as a plain info div, while the planting's own notes are a
        // click-notes link.
        plant(2023, Calendar.APRIL, june.getTimeInMillis(), "", "");
        PlantStore.setNoteText(GardenateApplication.getDatabase(), 9, "Tomato *note*");
        GardenDetailActivity a = openPlanting();
        Fragment f = Screens.details(a);
        String page = Screens.page(f);
        // The plant name comes first as h1, directly followed by the bed as h2.
        assertTrue(page, page.contains("<h1>Tomato</h1>\n<h2>North</h2>"));
        assertTrue(page, page.contains("<td colspan='12' class='label'>Planted Mar 5, 2024</td>"));
        assertTrue(page.contains("<td class='planted '>P</td>"));
        // The harvest column and the Estimated Harvest May label come from the 60 harvest days set
        // in plant.
        assertTrue(page.contains("<td class='harvest '>H</td>") && page.contains("<td colspan='12' class='label'>Estimated Harvest May</td>"));
        assertTrue(page.contains(a.getString(R.string.my_plantings)) && page.contains("<a href='/click-plantings'>1</a>")
                && page.contains(a.getString(R.string.my_harvests)));
        assertTrue(page.contains("<div class='info'><p>Tomato <em>note</em></p>\n</div>"));
        assertTrue(page.contains("<a href='/click-notes' class='info'><p>Water <em>daily</em></p>\n</a>"));
        ViewPager pager = f.getView().findViewById(R.id.pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void photosAreAddedViewedAndRemoved() throws Exception {
        GardenDetailActivity a = openPlanting();
        Fragment f = Screens.details(a);
        // With both permissions already granted, the camera menu item goes straight to an image
        // picker started for result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Screens.pick(a, R.id.menu_camera);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Uri one = image("one.jpg"), two = image("two.jpg");
        Intent chosen = new Intent();
        // Two photos are returned as clip data items, the form a multi-select picker uses, so both
        // must be stored.
        chosen.setClipData(new ClipData("photos", new String[] {"image/jpeg"}, new ClipData.Item(one)));
        chosen.getClipData().addItem(new ClipData.Item(two));
        // The result is delivered through Screens.nextPage; the page text it returns is not needed
        // here.
        Screens.nextPage(f, () -> shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, chosen));
        long id = ((com.welnonex.gardenate.activity.BaseDetailFragment) f).getItemId();
        assertEquals(2, Screens.count("SELECT COUNT(*) FROM user.my_garden_images WHERE my_garden_id=?", id));
        ViewPager pager = f.getView().findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // After two photos the pager sits on the second page.
        assertEquals(1, pager.getCurrentItem());

        // Layout is needed so the pager has child views to click.
        Screens.layout(a);
        pager.getChildAt(0).findViewById(R.id.picture).performClick();
        ShadowActivity.IntentForResult view = shadowOf(a).getNextStartedActivityForResult();
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, view.intent).setup().get();
        AppTest.waitFor(() -> ((ImageView) viewer.findViewById(R.id.image)).getDrawable() != null);
        shadowOf(viewer).clickMenuItem(R.id.menu_delete);
        Screens.answerYes();
        // The viewer's delete ends with result code -99, which is passed back to the detail screen
        // unchanged.
        assertEquals(-99, shadowOf(viewer).getResultCode());
        Screens.nextPage(f, () -> shadowOf(a).receiveResult(view.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent()));
        // Only one image row is left for the planting, and the pager shrinks to match.
        assertEquals(1, Screens.count("SELECT COUNT(*) FROM user.my_garden_images WHERE my_garden_id=?", id));
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void cameraAsksForEveryListedPermission() {
        GardenDetailActivity a = openPlanting();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Two rounds, first with the camera denied and then granted. Storage is already granted,
        // yet each round must still request storage and then camera, in that order.
        for (int camera : new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            Screens.pick(a, R.id.menu_camera);
            ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
            assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA), Arrays.asList(asked.requestedPermissions));
            // A permission request runs as an activity started for result. The answer is therefore
            // delivered through receiveResult with the framework's permission names and results
            // extras; storage is always granted here and camera follows the round.
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_GRANTED, camera}));
        }
        // After both rounds the latest toast must be the camera error, and an image picker must
        // have been started.
        assertEquals(a.getString(R.string.error_cannot_start_camera), ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void editorOpensFromMenuAndLinksAndItsResultsAreHandled() {
        GardenDetailActivity a = openPlanting();
        Fragment f = Screens.details(a);
        WebView wv = f.getView().findViewById(R.id.webview);
        // Page links reach the app through the web view client. Both click-notes and
        // click-plantings must open the planting editor.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "file:///click-notes");
        assertEquals(GardenItemEditActivity.class.getName(), Screens.backOut(a).getComponent().getClassName());
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "file:///click-plantings");
        assertEquals(GardenItemEditActivity.class.getName(), Screens.backOut(a).getComponent().getClassName());
        // The image link carries the photo URI encoded as one path segment, so its own slashes do
        // not split it, followed by a time. Both must arrive as the uri and when extras.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "file:///click-image/" + Uri.encode("file:///x.jpg") + "/1234");
        Intent photo = Screens.backOut(a);
        assertEquals("file:///x.jpg", photo.getStringExtra("uri"));
        assertEquals(1234, photo.getLongExtra("when", 0));

        Screens.pick(a, R.id.menu_plant_again);
        ShadowActivity.IntentForResult again = shadowOf(a).getNextStartedActivityForResult();
        // Plant again passes the current planting's id as item_id.
        assertEquals(((com.welnonex.gardenate.activity.BaseDetailFragment) f).getItemId(), again.intent.getLongExtra("item_id", 0));
        Screens.nextPage(f, () -> shadowOf(a).receiveResult(again.intent, 100, new Intent()));
        // A result of 100 from that screen becomes this activity's own result code.
        assertEquals(100, shadowOf(a).getResultCode());

        Screens.pick(a, R.id.menu_edit);
        ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
        // The editor receives the planting as a parcel under item. The test saves the changed bed
        // itself, and the result of 100 must make the page show the new bed.
        Planting item = edit.intent.getParcelableExtra("item");
        item.bed = "South";
        item.save(GardenateApplication.getDatabase());
        String page = Screens.nextPage(f, () -> shadowOf(a).receiveResult(edit.intent, 100, new Intent()));
        assertTrue(page.contains("<h2>South</h2>"));
        Screens.pick(a, R.id.menu_edit);
        // A result of 102 with no data must be passed on and must close this screen.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 102, null);
        assertEquals(102, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void harvestIsSetEndedAndCleared() {
        GardenDetailActivity a = openPlanting();
        Fragment f = Screens.details(a);
        long id = ((com.welnonex.gardenate.activity.BaseDetailFragment) f).getItemId();
        // Three taps on the floating button go through harvest started, harvest ended and cleared.
        // Each tap shows its own toast and updates the page.
        String page = Screens.nextPage(f, () -> f.getView().findViewById(R.id.fab).performClick());
        assertEquals(a.getString(R.string.harvest_set), ShadowToast.getTextOfLatestToast());
        assertTrue(Screens.count("SELECT harvested FROM user.my_garden WHERE id=?", id) > 0);
        assertTrue(page.contains("Harvest Started "));
        Screens.answerYes();
        page = Screens.nextPage(f, () -> f.getView().findViewById(R.id.fab).performClick());
        assertEquals(a.getString(R.string.harvest_set_end), ShadowToast.getTextOfLatestToast());
        assertTrue(Screens.count("SELECT harvest_end FROM user.my_garden WHERE id=?", id) > 0);
        assertTrue(page.contains("Harvested "));
        page = Screens.nextPage(f, () -> f.getView().findViewById(R.id.fab).performClick());
        assertEquals(a.getString(R.string.harvest_unset), ShadowToast.getTextOfLatestToast());
        // A sum of 0 shows that both harvested and harvest_end were reset to 0.
        assertEquals(0, Screens.count("SELECT harvested + harvest_end FROM user.my_garden WHERE id=?", id));
        // Once cleared, the page falls back to the estimate from harvest days.
        assertTrue(page.contains("Estimated Harvest May"));
        // The harvest changes leave result code 100 on the activity.
        assertEquals(100, shadowOf(a).getResultCode());
    }

    @Test
    public void printAndDelete() {
        GardenDetailActivity a = openPlanting();
        long id = ((com.welnonex.gardenate.activity.BaseDetailFragment) Screens.details(a)).getItemId();
        // The job list is taken before printing and checked after it, so it must collect jobs
        // started later.
        java.util.List<String> jobs = Screens.printJobs(a);
        Screens.pick(a, R.id.menu_print);
        assertEquals(Collections.singletonList("My Garden"), jobs);
        Screens.pick(a, R.id.menu_delete);
        Screens.answerYes();
        // Deleting needs the confirmation dialog. It removes the row, sets result 102 and finishes
        // the screen.
        assertEquals(0, Screens.count("SELECT COUNT(*) FROM user.my_garden WHERE id=?", id));
        assertEquals(102, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}
