package com.dranevia.tamilcalendar.parallax;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pager adapter of a ParallaxActivity. It holds a fixed number of pages and keeps each page that
 * can follow the header, so the activity can line it up when that page is selected.
 */
public abstract class ParallaxPagerAdapter extends FragmentPagerAdapter {

    private final int pageCount;
    private final SparseArray<ScrollTabHolder> scrollTabHolders = new SparseArray<ScrollTabHolder>();

    public ParallaxPagerAdapter(FragmentManager fm, int pageCount) {
        super(fm);
        this.pageCount = pageCount;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object page = super.instantiateItem(container, position);
        if (page instanceof ScrollTabHolder) {
            scrollTabHolders.put(position, (ScrollTabHolder) page);
        }
        return page;
    }

    public ScrollTabHolder getScrollTabHolder(int position) {
        return scrollTabHolders.get(position);
    }
}
