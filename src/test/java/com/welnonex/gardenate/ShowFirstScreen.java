/*
 * Starts the app in Robolectric, lets it run for three more seconds, then lays its window out on a
 * fixed 1080 by 8000 screen. It then prints every non-empty text in the toolbar, the current pager
 * page and the bottom navigation, indented by view depth. The printer descends only into views
 * that are shown, so a hidden branch is skipped with all its children.
 */
package com.welnonex.gardenate;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welnonex.gardenate.activity.GardenateActivity;
import com.welnonex.gardenatefree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Not a test: the README's command to start the app; prints the texts the first screen shows. */
@RunWith(RobolectricTestRunner.class)
public class ShowFirstScreen {
    /**
     * Depth-first walk that adds one space of indent per level. isShown also requires every
     * ancestor to be visible, so returning here drops the whole subtree.
     */
    private static void print(View v, String indent) {
        if (!v.isShown())
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(indent + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                print(((ViewGroup) v).getChildAt(i), indent + " ");
    }

    @Test
    public void show() {
        GardenateActivity main = AppTest.startMain().get();
        long end = System.currentTimeMillis() + 3000;
        // waitFor returns only when its condition holds, so this keeps idling the main looper for
        // about three seconds. That lets posted loads finish before the layout below.
        AppTest.waitFor(() -> System.currentTimeMillis() > end);
        // a tall screen, so every row of the first tab is laid out
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 8000);
        ViewPager pager = main.findViewById(R.id.master);
        System.out.println("=== " + main.getClass().getSimpleName() + " ===");
        print(main.findViewById(R.id.toolbar), "");
        // Uses the view of the fragment the adapter returns for the page now selected. A null view
        // there would fail inside print.
        print(((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView(), "");
        print(main.findViewById(R.id.bottom_navigation), "");
    }
}
