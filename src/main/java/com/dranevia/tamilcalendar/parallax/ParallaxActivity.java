package com.dranevia.tamilcalendar.parallax;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

/**
 * A screen with a banner header above tabbed lists. The header moves up with the scroll of the
 * list on screen until only the tab strip is left, and each page is lined up with the header when
 * it is selected.
 *
 * A subclass reads its sizes in setupDimensions, sets headerView and viewPager from its layout,
 * builds pagerAdapter in setupViewPager and moves its header views in updateHeaderOffset.
 */
public abstract class ParallaxActivity extends AppCompatActivity {

    protected View headerView;
    protected ViewPager viewPager;
    protected ParallaxPagerAdapter pagerAdapter;

    protected int minHeaderHeight;
    protected int headerHeight;
    /** The furthest the header may move up; negative. */
    protected int minHeaderTranslation;
    protected int numFragments;

    protected abstract void setupDimensions();

    protected abstract void setupViewPager();

    /**
     * Moves the header for a list scrolled scrollY pixels from its top.
     */
    protected abstract void updateHeaderOffset(int scrollY);

    /**
     * Called by a page as its list scrolls. Only the page on screen moves the header.
     */
    public void onPageScrolled(int scrollY, int pagePosition) {
        if (viewPager != null && viewPager.getCurrentItem() == pagePosition) {
            updateHeaderOffset(scrollY);
        }
    }

    /**
     * The tab strip passes the pager's page changes here: a newly selected page is scrolled to
     * where the header now stands.
     */
    protected ViewPager.OnPageChangeListener getPageChangeListener() {
        return new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (pagerAdapter == null || headerView == null) {
                    return;
                }
                ScrollTabHolder holder = pagerAdapter.getScrollTabHolder(position);
                if (holder != null) {
                    holder.adjustScroll((int) -headerView.getTranslationY());
                }
            }
        };
    }
}
