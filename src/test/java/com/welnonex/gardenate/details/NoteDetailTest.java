/*
 * Tests the diary note detail screen. openNote stores a note written in Markdown with a little
 * HTML, keeps its id in the id field and opens it from the diary tab. It then waits until the text
 * view is filled, because the text is set after the screen opens. The checks cover Markdown
 * rendered into spans, the date fields, a screen restored while the database is not ready, photos
 * added and deleted through activity results, and editing and deletion with their result codes.
 */
package com.welnonex.gardenate.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.QuoteSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.welnonex.gardenate.AppTest;
import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenate.activity.ImageViewActivity;
import com.welnonex.gardenate.activity.NoteDetailActivity;
import com.welnonex.gardenate.activity.NoteEditActivity;
import com.welnonex.gardenatefree.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import app.garden2.Note;

@RunWith(RobolectricTestRunner.class)
@Config(application = CameraPhone.class)
public class NoteDetailTest {
    /**
     * Set by openNote, which every test calls before using it.
     */
    private long id;

    /** A note of 7 March 2024 with a heading, emphasis, a quote and a list, opened from the Diary tab. */
    private NoteDetailActivity openNote() {
        AppTest.waitFor(GardenateApplication::isAppReady);
        Note note = new Note();
        // A heading, italic text, a quote, a blank line and a two-item list, one item holding an
        // HTML tag.
        note.setNotes("# Sowing day\nPeas in *bed two*\n> water well\n\n- carrots\n- <b>beet</b>");
        // The later check shows March for the month argument 2, so the month counts from zero.
        note.setNotesDate(2024, 2, 7);
        note.save(GardenateApplication.getDatabase());
        // Takes the highest note id as the one just saved. Screens.count serves here as a
        // single-value query.
        id = Screens.count("SELECT MAX(id) FROM user.my_notes");
        NoteDetailActivity a = Screens.open(NoteDetailActivity.class, Screens.tapRow(Screens.main(), R.id.action_diary, id).intent);
        AppTest.waitFor(() -> text(a).length() > 0);
        return a;
    }

    private static TextView view(Activity a, int id) {
        return Screens.details((NoteDetailActivity) a).getView().findViewById(id);
    }

    private static String text(Activity a) {
        return view(a, R.id.text).getText().toString();
    }

    @Test
    public void diaryTabOpensNoteRenderedFromMarkdown() {
        NoteDetailActivity a = openNote();
        // Trimming and turning each run of newlines into one blank line leaves only the block
        // texts and their order. The b tag stays as literal text rather than becoming bold.
        assertEquals("Sowing day\n\nPeas in bed two\n\nwater well\n\ncarrots\n\n<b>beet</b>", text(a).trim().replaceAll("\n+", "\n\n"));
        Spanned shown = (Spanned) view(a, R.id.text).getText();
        // The first quote span must cover exactly the quoted line, apart from surrounding
        // whitespace.
        QuoteSpan quote = shown.getSpans(0, shown.length(), QuoteSpan.class)[0];
        assertEquals("water well", shown.subSequence(shown.getSpanStart(quote), shown.getSpanEnd(quote)).toString().trim());
        StyleSpan[] styles = shown.getSpans(0, shown.length(), StyleSpan.class);
        boolean italic = false;
        // Passes if any italic span covers exactly the words bed two.
        for (StyleSpan s : styles) italic |= s.getStyle() == Typeface.ITALIC && shown.subSequence(shown.getSpanStart(s), shown.getSpanEnd(s)).toString().equals("bed two");
        assertTrue(italic);
        // The day is shown with two digits.
        assertEquals("07", view(a, R.id.day_number).getText().toString());
        assertEquals(a.getString(R.string.month_year, "March", "2024"), view(a, R.id.month).getText().toString());
        // With no photos the app bar is hidden. Adding one shows it, and deleting it hides it
        // again.
        assertEquals(View.GONE, Screens.details(a).getView().findViewById(R.id.appbar).getVisibility());
    }

    @Test
    public void noteRestoredBeforeReadyShowsWhenUserComesBack() {
        NoteDetailActivity a = openNote();
        Bundle saved = new Bundle();
        // Saves the state as the system would before killing the process.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(a, saved);
        // A new process restores the screen while its database is still being set up; the user leaves it
        // and comes back once the app is ready.
        ReflectionHelpers.setStaticField(GardenateApplication.class, "appReady", false);
        // setup(saved) creates and resumes the screen from the saved state while the app is still
        // not ready. The screen is then stopped, startup is finished and the screen is brought
        // back, and the note text must appear after that.
        ActivityController<NoteDetailActivity> again = Robolectric.buildActivity(NoteDetailActivity.class, a.getIntent()).setup(saved);
        again.pause().stop();
        ((GardenateApplication) a.getApplication()).finishStartup();
        again.restart().resume();
        AppTest.waitFor(() -> text(again.get()).trim().startsWith("Sowing day"));
    }

    @Test
    public void photosAreAddedViewedAndRemoved() throws Exception {
        NoteDetailActivity a = openNote();
        Fragment f = Screens.details(a);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Screens.pick(a, R.id.menu_camera);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.jpg");
        // The file only needs to exist. Its three bytes are not an image, and the checks use only
        // its URI as the stored path.
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        // A single picked photo comes back as the intent's data URI, not as clip data.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ViewPager pager = f.getView().findViewById(R.id.pager);
        AppTest.waitFor(() -> pager.getAdapter().getCount() == 1);
        // The stored path must equal the picked file's URI.
        assertEquals(1, Screens.count("SELECT COUNT(*) FROM user.my_note_images WHERE note_id=? AND path=?", id, Uri.fromFile(file)));
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.appbar).getVisibility());
        // Adding a photo sets result code 100.
        assertEquals(100, shadowOf(a).getResultCode());

        Screens.layout(a);
        pager.getChildAt(0).findViewById(R.id.picture).performClick();
        ShadowActivity.IntentForResult view = shadowOf(a).getNextStartedActivityForResult();
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, view.intent).setup().get();
        shadowOf(viewer).clickMenuItem(R.id.menu_delete);
        Screens.answerYes();
        // The viewer's result after its delete is handed back as is, and the note screen must then
        // drop the photo.
        shadowOf(a).receiveResult(view.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        AppTest.waitFor(() -> pager.getAdapter().getCount() == 0);
        assertEquals(0, Screens.count("SELECT COUNT(*) FROM user.my_note_images WHERE note_id=?", id));
        assertEquals(View.GONE, f.getView().findViewById(R.id.appbar).getVisibility());
    }

    @Test
    public void editAndDelete() {
        NoteDetailActivity a = openNote();
        Screens.pick(a, R.id.menu_edit);
        ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(NoteEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The editor receives the note under item and returns it under result. The test saves the
        // new text itself before handing it back.
        Note note = edit.intent.getParcelableExtra("item");
        note.setNotes("Peas **up**");
        note.save(GardenateApplication.getDatabase());
        shadowOf(a).receiveResult(edit.intent, 100, new Intent().putExtra("result", note));
        // The bold markers are not shown, only their text.
        AppTest.waitFor(() -> text(a).trim().equals("Peas up"));
        assertEquals(100, shadowOf(a).getResultCode());

        Screens.pick(a, R.id.menu_delete);
        Screens.answerYes();
        // Deleting after confirmation removes the note row, sets result 102 and closes the screen.
        assertEquals(0, Screens.count("SELECT COUNT(*) FROM user.my_notes WHERE id=?", id));
        assertEquals(102, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}
