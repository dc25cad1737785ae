/*
 * Extends ViewPager with a swipe lock. While setSwipeLocked(true) is in force, touch interception
 * and handling return false and canScrollHorizontally reports no scroll, so swiping moves no
 * pages. Page changes made from code are not blocked here.
 */
package com.dranevia.tools.unitconverter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class LockableViewPager extends ViewPager {

    private boolean swipeLocked;

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return !swipeLocked && super.canScrollHorizontally(direction);
    }

    public boolean getSwipeLocked() {
        return swipeLocked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !swipeLocked && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !swipeLocked && super.onTouchEvent(event);
    }

    public void setSwipeLocked(boolean locked) {
        this.swipeLocked = locked;
    }

}
