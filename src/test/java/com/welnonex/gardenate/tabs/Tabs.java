package com.welnonex.gardenate.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welnonex.gardenate.AppTest;
import com.welnonex.gardenate.GardenateApplication;
import com.welnonex.gardenate.activity.GardenateActivity;
import com.welnonex.gardenatefree.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/** What the tab tests share: the running main screen, its pages, rows, menus and the database. */
final class Tabs {
    private Tabs() {}

    /** The main screen, started as Android does, with the list of every tab loaded (first-run setup set aside). */
    static GardenateActivity start() {
        GardenateActivity main = AppTest.startMain().get();
        settle();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        return main;
    }

    /**
     * Lets loaders (background threads) deliver and the screen lay out; the main looper's clock moves
     * 500 ms each time, well inside a snackbar's time.
     */
    static void settle() {
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(GardenateActivity main, int position) {
        ViewPager pager = main.findViewById(R.id.master);
        pager.setCurrentItem(position);
        settle();
        return (T) ((FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    static RecyclerView list(Fragment page) {
        return page.getView().findViewById(R.id.recycler_view);
    }

    /** The laid-out row of an adapter position (scrolled into view first). */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row at " + position, holder);
        return holder.itemView;
    }

    static boolean emptyShown(Fragment page) {
        return page.getView().findViewById(android.R.id.empty).getVisibility() == View.VISIBLE
                && list(page).getVisibility() != View.VISIBLE;
    }

    /** Long-presses a row and picks the context menu entry with this title. */
    static void contextMenu(View row, String title) {
        row.performLongClick();
        settle();
        Dialog menu = ShadowDialog.getLatestDialog();
        List<String> titles = contextMenuTitles(menu);
        if (!titles.contains(title)) throw new AssertionError(title + " not in " + titles);
        shadowOf(((android.app.AlertDialog) menu).getListView()).performItemClick(titles.indexOf(title));
        settle();
    }

    /** The entries of a context menu (the framework shows it as an AlertDialog list). */
    static List<String> contextMenuTitles(Dialog menu) {
        ListView items = ((android.app.AlertDialog) menu).getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            titles.add(String.valueOf(items.getAdapter().getItem(i)));
        return titles;
    }

    /** The next activity the screen started, checked by class. */
    static Intent started(Activity main, Class<?> cls) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static void broadcast(Activity main, String action) {
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(action));
        settle();
    }

    static void sql(String sql, Object... args) {
        GardenateApplication.getDatabase().execSQL(sql, args);
    }

    static long queryLong(String sql, String... args) {
        try (Cursor c = GardenateApplication.getDatabase().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    static List<Long> queryIds(String sql, String... args) {
        List<Long> ids = new ArrayList<>();
        try (Cursor c = GardenateApplication.getDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) ids.add(c.getLong(0));
        }
        return ids;
    }

    static String string(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }
}
