/*
 * Maps CategoryTabsFragment's three tab positions to new converter pages. The page count is set by
 * the host, not by the switch.
 */
package app.converter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pages of CategoryTabsFragment, in the order of its tabs: pressure, force, work (energy).
 */
public class UnitPagerAdapter extends FragmentPagerAdapter {
    int count;

    public UnitPagerAdapter(FragmentManager fm, int count) {
        super(fm);
        this.count = count;
    }

    @Override
    public int getCount(){
        return count;
    }

    @Override
    public Fragment getItem(int position){

        // Positions 0–2 only; beyond them getItem returns null, so the count given must not exceed
        // 3.
        switch (position){

            case 0: return new ConverterFragment3();
            case 1: return new ConverterFragment();
            case 2: return new EnergyFragment();
            default:
                return null;
        }
    }

}
