package com.welnonex.gardenate.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.print.IPrintManager;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.welnonex.gardenate.AppTest;
import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenate.activity.GardenateActivity;
import com.welnonex.gardenatefree.R;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** What the detail-screen tests share: open a screen as its list does, read its page, answer its dialogs. */
final class Screens {
    private Screens() {}

    /**
     * The launcher of a user who has saved the initial setup (zone 2), started once the app is ready: on a first
     * run the tabs read the database while it is still being copied (reported to the tabs' owner).
     */
    static GardenateActivity main() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("Zone", "2").commit();
        AppTest.waitFor(GardenateApplication::isAppReady);
        return AppTest.startMain().get();
    }

    /** Puts a recording print service behind the activity's PrintManager; returns the names of the jobs it is given. */
    static List<String> printJobs(Activity a) {
        List<String> jobs = new ArrayList<>();
        IPrintManager service = (IPrintManager) Proxy.newProxyInstance(IPrintManager.class.getClassLoader(), new Class<?>[] {IPrintManager.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("print")) jobs.add((String) args[0]);
                    return null;
                });
        PrintManager manager = ReflectionHelpers.callConstructor(PrintManager.class, ClassParameter.from(Context.class, a),
                ClassParameter.from(IPrintManager.class, service), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0));
        ((ShadowContextImpl) Shadow.extract(a.getBaseContext())).setSystemService(Context.PRINT_SERVICE, manager);
        return jobs;
    }

    /** Robolectric's WebView gives no print adapter; this gives the one a WebView hands the print framework for its page. */
    @Implements(WebView.class)
    public static class PrintableWebView extends ShadowWebView {
        @Implementation
        protected PrintDocumentAdapter createPrintDocumentAdapter(String documentName) {
            return new PrintDocumentAdapter() {
                @Override
                public void onLayout(PrintAttributes old, PrintAttributes attrs, CancellationSignal cancel, LayoutResultCallback callback, Bundle extras) {
                    callback.onLayoutFinished(new PrintDocumentInfo.Builder(documentName).build(), true);
                }

                @Override
                public void onWrite(PageRange[] pages, ParcelFileDescriptor out, CancellationSignal cancel, WriteResultCallback callback) {
                    callback.onWriteFinished(pages);
                }
            };
        }
    }

    /** Taps the row of item id on the tab's list (the tab as the bottom navigation shows it) and returns the intent the list started. */
    static ShadowActivity.IntentForResult tapRow(Activity main, int navItem, long id) {
        clickRow(main, navItem, id);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** Shows the tab and taps the row of item id on its list. */
    static void clickRow(Activity main, int navItem, long id) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(navItem);
        View[] row = new View[1];
        AppTest.waitFor(() -> {
            layout(main);
            ViewPager pager = main.findViewById(R.id.master);
            RecyclerView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView().findViewById(R.id.recycler_view);
            if (list == null || list.getAdapter() == null) return false;
            for (int pos = 0; pos < list.getAdapter().getItemCount(); pos++)
                if (list.getAdapter().getItemId(pos) == id) {
                    list.scrollToPosition(pos);
                    layout(main);
                    for (int i = 0; i < list.getChildCount(); i++)
                        if (list.getChildAdapterPosition(list.getChildAt(i)) == pos) row[0] = list.getChildAt(i);
                }
            return row[0] != null;
        });
        row[0].performClick();
    }

    /** Starts the activity the intent names, as Android does, and waits until its detail fragment has a page (a note has none). */
    static <T extends FragmentActivity> T open(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        AppTest.waitFor(() -> details(a) != null && details(a).getView() != null
                && (details(a).getView().findViewById(R.id.webview) == null || page(details(a)) != null));
        return a;
    }

    /** Lays the activity out on a phone-sized screen (pagers and lists make their pages then). */
    static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    static Fragment details(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.details);
    }

    /** The HTML last loaded into the fragment's WebView (null before the loader delivered it). */
    static String page(Fragment f) {
        WebView wv = f.getView().findViewById(R.id.webview);
        return shadowOf(wv).getLastLoadDataWithBaseURL() == null ? null : shadowOf(wv).getLastLoadDataWithBaseURL().data;
    }

    /** Waits for the next page load after an action and returns it. */
    static String nextPage(Fragment f, Runnable action) {
        WebView wv = f.getView().findViewById(R.id.webview);
        Object before = shadowOf(wv).getLastLoadDataWithBaseURL();
        action.run();
        AppTest.waitFor(() -> shadowOf(wv).getLastLoadDataWithBaseURL() != before);
        return page(f);
    }

    /**
     * The screen's last started activity returns as when the user backs out of it: fragment 1.3.6 matches results
     * to launches in launch order, so every launch gets its result. Returns the intent that was started.
     */
    static Intent backOut(Activity a) {
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(started, Activity.RESULT_CANCELED, null);
        return started;
    }

    /** Picks an options-menu item as a user can: one the screen shows. */
    static void pick(Activity a, int item) {
        assertTrue(shadowOf(a).getOptionsMenu().findItem(item).isVisible());
        shadowOf(a).clickMenuItem(item);
    }

    static void answerYes() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(d);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTest.waitFor(() -> true);
    }

    static long count(String sql, Object... args) {
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
        try (Cursor c = GardenateApplication.getDatabase().rawQuery(sql, a)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }
}
