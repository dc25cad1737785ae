/*
 * Builds a tabbed screen with one page per entry in categoryNames. The pager gets an adapter sized
 * to that array, the TabLayout is bound to the pager, and each tab's default view is replaced by
 * an inflated icon-and-name view. The three arrays are indexed by tab position, so their lengths
 * and order must match. When selection changes, the listener moves the pager and calls
 * updateTabView to swap the tab between its deselect and select icon and text color.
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dranevia.tools.unitconverter.LockableViewPager;
import com.dranevia.tools.unitconverter.R;
import com.google.android.material.tabs.TabLayout;

public class ConverterTabsFragment extends Fragment {
    String logTag = "MainActivity";

    TabLayout tabLayout;
    View rootView;
    LockableViewPager viewPager;

    /**
     * Index i of this array, tabIcons and selectedTabIcons all describe tab i; the pager's page
     * count is taken from this array's length.
     */
    String categoryNames[] = {"Length", "Area", "Weight", "Volume"};
    int[] tabIcons = {R.drawable.ruler_deselect, R.drawable.square_deselect,
            R.drawable.weight_deselect, R.drawable.volume_deselect};
    int[] selectedTabIcons = {R.drawable.ruler_select, R.drawable.square_select,
            R.drawable.weight_select,R.drawable.volume_select};

    @Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container,
                             Bundle savedInstanceState) {

        super.onViewCreated(rootView, savedInstanceState);
        rootView = inflater.inflate(R.layout.converter_tabs, container, false);

        tabLayout =  rootView.findViewById(R.id.tabs);
        viewPager = rootView.findViewById(R.id.viewpager);

        // Thin gray divider between the tabs
        LinearLayout tabStrip = ((LinearLayout)tabLayout.getChildAt(0));
        tabStrip.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.GRAY);
        // A 1x1 drawable gives a one-pixel-wide divider, and the padding of 10 trims it at top and
        // bottom so it does not span the full tab height.
        drawable.setSize(1, 1);
        tabStrip.setDividerPadding(10);
        tabStrip.setDividerDrawable(drawable);

        ConverterPagerAdapter adapter = new ConverterPagerAdapter(getChildFragmentManager(), categoryNames.length);
        viewPager.setAdapter(adapter);
        // setupWithViewPager rebuilds the tabs from the adapter, so custom tab views must be set
        // after this call, as the loop below does.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setSwipeLocked(true);
        int selectedTabIndex = tabLayout.getSelectedTabPosition();
        viewPager.setCurrentItem(selectedTabIndex,true);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(createTabView(i));
        }

        // The loop gave every tab its deselected icon, so the selected tab is refreshed here once;
        // the listener added next reacts only to later selection changes.
        updateTabView(tabLayout.getTabAt(selectedTabIndex),selectedTabIndex, true );

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Jumps to the page without a scroll animation.
                viewPager.setCurrentItem(tab.getPosition(), false);
                int tabPosition = tab.getPosition();
                updateTabView(tab,tabPosition,true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int tabPosition = tab.getPosition();
                updateTabView(tab,tabPosition,false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        return rootView;
    }

    /**
     * Inflates with a null parent, so the layout's root parameters are not applied; each tab
     * starts with its name and its deselected icon.
     */
    public View createTabView(int i) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.tabs_category_icon, null);
        TextView nameText = view.findViewById(R.id.txt_name);
        nameText.setText(categoryNames[i]);
        ImageView icon =  view.findViewById(R.id.img_icon);
        icon.setImageResource(tabIcons[i]);
        return view;
    }

    /**
     * Does nothing when the tab has no custom view. Otherwise position picks the icon from
     * selectedTabIcons or tabIcons, and the name turns black when selected or black_400 when not.
     */
    public void updateTabView(TabLayout.Tab tab, int position, boolean selected){
        View view = tab.getCustomView();
        if (view != null) {
            TextView nameText = view.findViewById(R.id.txt_name);
            ImageView icon =  view.findViewById(R.id.img_icon);
            nameText.setTextColor(ContextCompat.getColor(requireActivity(), selected?R.color.black:R.color.black_400));
            icon.setImageResource(selected?selectedTabIcons[position]:tabIcons[position]);
        }
    }
}
