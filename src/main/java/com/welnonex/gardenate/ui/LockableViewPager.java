/*
 * A ViewPager whose swiping can be switched off: while disabled it neither intercepts nor handles
 * touch events, so the user cannot drag between pages.
 */
package com.welnonex.gardenate.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class LockableViewPager extends ViewPager {

    private boolean swipeEnabled = true;

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (swipeEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipeEnabled) {
            return super.onTouchEvent(ev);
        }
        return false;
    }

    /**
     * Only toggles swiping; super.setEnabled is not called, so the view's own enabled state is
     * left as it was.
     */
    @Override
    public void setEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }
}
