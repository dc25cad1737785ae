/*
 * Builds a three-tab category screen: a TabLayout drives a swipe-locked LockableViewPager whose
 * pages come from a UnitPagerAdapter. After the adapter is attached, each tab gets a custom view
 * with a label and an icon from index-aligned arrays. Selecting a tab moves the pager to that page
 * and swaps in the highlighted icon and text colour, and unselecting restores the normal ones.
 * Tabs are separated by thin grey dividers drawn by the TabLayout's inner LinearLayout.
 */
package app.converter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dranevia.tools.unitconverter.LockableViewPager;
import com.google.android.material.tabs.TabLayout;
import com.dranevia.tools.unitconverter.R;

public class CategoryTabsFragment extends Fragment {
     String TAG = "MainActivity";
     View rootView;
     TabLayout tabLayout;
     LockableViewPager viewPager;
     /**
      * categoryNames, categoryIcons and selectedCategoryIcons are read by tab position, so all
      * three must keep the same length and order; index 1, for example, is the Force label with
      * its two icons.
      */
     String[] categoryNames  = {"Pressure","Force","Work"};
     int[] categoryIcons={R.drawable.ic_pressure,R.drawable.ic_force,R.drawable.ic_work};
     int [] selectedCategoryIcons={R.drawable.ic_pressure_selected,R.drawable.ic_force_selected,R.drawable.ic_work_selected};


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        rootView=inflater.inflate(R.layout.fragment_categories_tab,container,false);

        tabLayout = rootView.findViewById(R.id.tabLayout);
        viewPager = rootView.findViewById(R.id.viewPager);

        //customizing tabLayout separator
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        // The first child of the TabLayout holds the tab views. SHOW_DIVIDER_MIDDLE draws the
        // divider only between tabs, not at either end, and the 1x1 grey drawable stretches to a
        // one-pixel line inset by 10 px of divider padding.
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.GRAY);
        drawable.setSize(1,1);
        linearLayout.setDividerPadding(10);
        linearLayout.setDividerDrawable(drawable);

        // The page count is taken from categoryNames.length, so the adapter's count stays equal to
        // the array sizes that createTabView and updateTabView index into.
        UnitPagerAdapter unitPagerAdapter = new UnitPagerAdapter(getChildFragmentManager(), categoryNames.length);

        viewPager.setAdapter(unitPagerAdapter);
        // setupWithViewPager creates the tabs from the adapter, so the custom views below can only
        // be set after this call.
        tabLayout.setupWithViewPager(viewPager);

        //to lock view pager so that it doesn't swipe, by default swipes
        viewPager.setSwipeLocked(true);

        int selectedPosition = tabLayout.getSelectedTabPosition();
        // Keeps the pager on the same page as whichever tab setup left selected.
        viewPager.setCurrentItem(selectedPosition, true);

       //setting a custom view on every tab
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabCurent = tabLayout.getTabAt(i);
            // The custom view replaces the tab's default content, and updateTabView later finds
            // its label and icon by id.
            tabCurent.setCustomView(createTabView(i));
        }

        //setting up tab view
        TabLayout.Tab currentSelected = tabLayout.getTabAt(selectedPosition);
        // The listener is registered only after this, so the initially selected tab would
        // otherwise keep the unselected colour and icon.
        updateTabView(currentSelected, selectedPosition, true);


        //listener for any tab selected from tablayout
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Passing false jumps straight to the page without a smooth-scroll animation.
                viewPager.setCurrentItem(tab.getPosition(), false);
                int position = tab.getPosition();
                updateTabView(tab, position, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                updateTabView(tab, position, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        return rootView;
    }

    public View createTabView(int position) {
        // Inflating with a null parent leaves the view unattached, so that the tab can take it
        // through setCustomView.
        View tabView = LayoutInflater.from(getActivity()).inflate(R.layout.tab_layout_view, null);
        TextView tabName = tabView.findViewById(R.id.tab_layout_name);
        tabName.setText(categoryNames[position]);
        ImageView iconImageView=tabView.findViewById(R.id.tab_layout_icon);
        iconImageView.setImageResource(categoryIcons[position]);
        return tabView;
    }

    public void updateTabView(TabLayout.Tab tabPosition, int position, boolean isSelected) {
        // Tabs without a custom view are skipped rather than restyled.
        View tabView = tabPosition.getCustomView();
        if (tabView != null) {
            TextView centerTextView = tabView.findViewById(R.id.tab_layout_name);
            ImageView iconImageView=tabView.findViewById(R.id.tab_layout_icon);
            if (isSelected) {
                centerTextView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.bigger_text_selected));
                iconImageView.setImageResource(selectedCategoryIcons[position]);//setting selected icons
            } else {
                centerTextView.setTextColor(ContextCompat.getColor(requireActivity(), R.color.bigger_text_notselected));
                iconImageView.setImageResource(categoryIcons[position]); //setting notselected icons
            }
        }
    }
}
