/*
 * Builds one equal-width TextView tab for each adapter page inside an inner TabStrip and keeps it
 * in step with the pager through its own PagerListener. Swipe progress goes to
 * TabStrip.onPageMoved, which recolours the tabs and stores the position and fraction that onDraw
 * uses to slide the bar. It also goes to scrollToTab, which scrolls this view so the moving tab
 * stays in sight. Every pager event is then passed to the listener set by setOnPageChangeListener;
 * that listener is read on each event, so it can be set before or after setViewPager.
 */
package com.dranevia.tamilcalendar.parallax.slidingTab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one for each page of a ViewPager, titled by the adapter's page titles. Tapping a
 * tab shows its page; a bar under the tabs follows the pager as it is swiped. The pager's page
 * changes are passed on to the listener given in setOnPageChangeListener.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Sizes are in dp or sp and are turned into pixels with the display density where they are
     * used.
     */
    private static final int TAB_PADDING_DIPS = 16;
    private static final int TAB_TEXT_SIZE_SP = 12;
    private static final int INDICATOR_HEIGHT_DIPS = 3;
    /**
     * An opaque ARGB colour used for both the bar and the selected tab's text.
     */
    private static final int INDICATOR_COLOR = 0xFFF57C00;

    private final TabStrip tabStrip;
    /**
     * 24 dp in pixels: the amount of the tab before the selected one that stays in view after
     * scrolling.
     */
    private final int titleOffset;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport lets the equal-weight tabs stretch across the full width when their
        // content would be narrower.
        setFillViewport(true);
        titleOffset = (int) (24 * getResources().getDisplayMetrics().density);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first, so calling this again rebuilds the row; a null pager leaves
        // the row empty.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new PagerListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        // The pager must already have its adapter. The count and titles are read only here, so a
        // later change in pages shows only after setViewPager is called again.
        PagerAdapter adapter = viewPager.getAdapter();
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (TAB_PADDING_DIPS * density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setPadding(padding, padding, padding, padding);
            tab.setText(adapter.getPageTitle(i));
            // Copied into a final local so that each click listener keeps its own page index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Tabs share the row evenly.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // Marks the pager's current page so the first draw puts the bar under it.
        tabStrip.onPageMoved(viewPager.getCurrentItem(), 0f);
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        // Positions without a tab are ignored, for example before the strip is filled.
        if (tabIndex < 0 || tabIndex >= tabStrip.getChildCount()) {
            return;
        }
        View selectedChild = tabStrip.getChildAt(tabIndex);
        // positionOffset is in pixels here: the swiped fraction times the tab's width.
        int targetScrollX = selectedChild.getLeft() + positionOffset;
        // The first tab at rest scrolls to 0. Example: tab 2 with left 400 px, offset 0 and
        // titleOffset 72 px scrolls to 328.
        if (tabIndex > 0 || positionOffset > 0) {
            // Keep part of the previous tab in view.
            targetScrollX -= titleOffset;
        }
        scrollTo(targetScrollX, 0);
    }

    private class PagerListener implements ViewPager.OnPageChangeListener {
        /**
         * The last scroll state, used to tell a selection that arrives while the pager is at rest
         * from one made during a swipe.
         */
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.onPageMoved(position, positionOffset);
            View selectedTitle = tabStrip.getChildAt(position);
            // Example: halfway from tab 0 to tab 1, with tab 0 200 px wide, this gives 100 px of
            // extra scroll.
            int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The bar and scroll are set here only at rest; while the pager moves, onPageScrolled
            // keeps them in step.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onPageMoved(position, 0f);
                scrollToTab(position, 0);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }

    /**
     * The tabs' row; it draws the bar under the selected tab.
     */
    private static class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default; this turns drawing on so the bar is painted.
            setWillNotDraw(false);
            indicatorHeight = (int) (INDICATOR_HEIGHT_DIPS * getResources().getDisplayMetrics().density);
            indicatorPaint.setColor(INDICATOR_COLOR);
            setBackgroundColor(Color.WHITE);
        }

        void onPageMoved(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // The page's tab gets the selected state and the bar colour, and every other tab
                // goes dark grey.
                child.setSelected(i == position);
                if (child instanceof TextView) {
                    ((TextView) child).setTextColor(i == position ? INDICATOR_COLOR : Color.DKGRAY);
                }
            }
            // Forces a redraw so that onDraw paints the bar in its new place.
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (getChildCount() == 0) {
                return;
            }
            View selectedTitle = getChildAt(selectedPosition);
            // A position beyond the tabs has no child, and then no bar is drawn.
            if (selectedTitle == null) {
                return;
            }
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            // The last tab has no next tab, so its bar does not slide.
            if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
                // Slide the bar towards the next tab as the pager moves.
                View nextTitle = getChildAt(selectedPosition + 1);
                // A linear blend: at offset 0.25, with left edges of 0 and 200, the left edge
                // becomes 0.25 * 200 + 0.75 * 0 = 50.
                left = (int) (selectionOffset * nextTitle.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * nextTitle.getRight() + (1f - selectionOffset) * right);
            }
            int height = getHeight();
            // The bar runs along the bottom edge and is indicatorHeight pixels tall.
            canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
        }
    }
}
