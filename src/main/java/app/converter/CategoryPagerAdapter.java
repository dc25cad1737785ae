/*
 * Supplies the three category tabs' pages: position 0 holds the converter tabs, 1 a TabsFragment
 * and 2 the category tabs. Each fragment is created new when the pager asks for that position.
 */
package app.converter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pages under CategoryFragment's BASIC / LIVING / SCIENCE tabs, each a tab host of its own.
 */
public class CategoryPagerAdapter extends FragmentPagerAdapter {
    Context context;
    int count;

    public CategoryPagerAdapter(Context context, FragmentManager fm, int count) {
        super(fm);
        this.context = context;
        this.count = count;
    }

    @Override
    public int getCount(){
        return count;
    }

    @Override
    public Fragment getItem(int position){

        // Only positions 0–2 have a page and any other yields null, so the count given to the
        // constructor must not exceed 3.
        switch (position){

            case 0: return new ConverterTabsFragment();
            case 1: return new TabsFragment();
            case 2: return new CategoryTabsFragment();
            default:
                return null;
        }
    }

}
