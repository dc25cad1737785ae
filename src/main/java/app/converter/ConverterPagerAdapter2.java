/*
 * Supplies the pages of the tabbed pager: one fixed page for each of positions 0 to 2, and a page
 * count set by the caller.
 */
package app.converter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class ConverterPagerAdapter2 extends FragmentPagerAdapter {
    int count;

    public ConverterPagerAdapter2(FragmentManager fm, int count) {
        super(fm);
        this.count = count;
    }

    @Override
    public int getCount(){
        return count;
    }

    @Override
    public Fragment getItem(int position){

        switch (position){

            case 0: return new TemperatureFragment();
            case 1: return new ConverterFragment4();
            case 2: return new ConverterFragment5();
            // Positions beyond 2 have no page, so the caller keeps count at 3.
            default:
                return null;
        }
    }

}
