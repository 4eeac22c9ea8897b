package com.welnonex.gardenate.editors;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welnonex.gardenate.AppTest;
import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenate.activity.GardenateActivity;
import com.welnonex.gardenatefree.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** What a user does on the edit screens: open them from the running app, fill, pick, save. */
final class Editors {
    private Editors() {}

    /** The launcher activity after startup. */
    static GardenateActivity main() {
        return AppTest.startMain().get();
    }

    /** The tab fragment of this class in the running main screen. */
    static <T extends Fragment> T tab(GardenateActivity main, Class<T> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError("no tab " + cls);
    }

    /** The activity the caller started for a result, built from the started intent. */
    static <T extends Activity> ActivityController<T> opened(Activity caller, Class<T> cls) {
        Intent started;
        do {
            started = shadowOf(caller).getNextStartedActivity();
            assertNotNull("nothing started " + cls.getSimpleName(), started);
        } while (started.getComponent() == null || !cls.getName().equals(started.getComponent().getClassName()));
        shadowOf(caller).clearNextStartedActivities();
        ActivityController<T> c = Robolectric.buildActivity(cls, started).setup();
        idle();
        return c;
    }

    /** A detail screen for the row with this id, as the lists open it. */
    static <T extends Activity> T detail(Class<T> cls, long id) {
        T d = Robolectric.buildActivity(cls, new Intent(GardenateApplication.getAppContext(), cls).putExtra("_id", id)).setup().get();
        idle();
        return d;
    }

    /** Lets loaders finish and layout run. */
    static void idle() {
        long end = System.currentTimeMillis() + 300;
        AppTest.waitFor(() -> System.currentTimeMillis() > end);
    }

    static Toolbar toolbar(Activity a) {
        return a.findViewById(R.id.toolbar);
    }

    /** Taps a hsw_dialog action in the screen's toolbar. */
    static void tap(Activity a, int itemId) {
        tap(toolbar(a), itemId);
    }

    static void tap(Toolbar toolbar, int itemId) {
        assertTrue(toolbar.getMenu().performIdentifierAction(itemId, 0));
        idle();
    }

    static boolean offered(Activity a, int itemId) {
        return toolbar(a).getMenu().findItem(itemId).isVisible();
    }

    /** Answers the latest alert dialog with its positive button. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the date button and sets the date in the picker it opens (month 0-based). */
    static void pickDate(FragmentActivity host, View button, int year, int month, int day) {
        button.performClick();
        idle();
        DialogFragment f = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("date picker");
        DatePickerDialog d = (DatePickerDialog) f.getDialog();
        d.updateDate(year, month, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static long queryLong(String sql, Object... args) {
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
        try (Cursor c = GardenateApplication.getDatabase().rawQuery(sql, a)) {
            assertTrue(sql, c.moveToFirst());
            return c.getLong(0);
        }
    }

    static String queryString(String sql, Object... args) {
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
        try (Cursor c = GardenateApplication.getDatabase().rawQuery(sql, a)) {
            assertTrue(sql, c.moveToFirst());
            return c.getString(0);
        }
    }

    /** The calendar insert the editor started for its reminder, or null. */
    static Intent reminder(Activity editor) {
        Intent i;
        do {
            i = shadowOf(editor).getNextStartedActivity();
        } while (i != null && !Intent.ACTION_INSERT.equals(i.getAction()));
        return i;
    }
}
