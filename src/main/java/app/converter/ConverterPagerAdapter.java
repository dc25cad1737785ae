/*
 * Maps ConverterTabsFragment's four tab positions to newly created converter pages.
 * FragmentPagerAdapter calls getItem only for a position it has no fragment for yet, and the page
 * count comes from the host.
 */
package app.converter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pages of ConverterTabsFragment, in the order of its tabs: length, area, weight, volume.
 */
public class ConverterPagerAdapter extends FragmentPagerAdapter {
    int count;

    public ConverterPagerAdapter(FragmentManager fm, int count) {
        super(fm);
        this.count = count;
    }

    @Override
    public int getCount(){
        return count;
    }

    @Override
    public Fragment getItem(int position){

        // Only positions 0–3 have a page and any other returns null, so the count must be at most
        // 4.
        switch (position){

            case 0: return new ConverterFragment2();
            case 1: return new UnitConverterFragment();
            case 2: return new WeightFragment();
            case 3: return new VolumeConverterFragment();
            default:
                return null;
        }
    }

}
