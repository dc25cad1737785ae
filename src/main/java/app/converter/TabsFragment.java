/*
 * Hosts three pages in a pager under a tab strip, with custom tab views that each show a title and
 * an icon. onCreateView links the pager and the tabs through ConverterPagerAdapter2, sized from
 * tabTitles. It then swaps each generated tab for a custom view and styles the selected one. A tab
 * listener moves the pager without animation and restyles tabs as the selection changes.
 * tabTitles, tabIcons and tabIconsSelected are indexed by the same tab position.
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

public class TabsFragment extends Fragment {

    LockableViewPager viewPager;
    TabLayout tabLayout;
    View root;

    String logTag = "MainActivity";

    /**
     * Parallel arrays indexed by tab position; their order must follow the page order in
     * ConverterPagerAdapter2.getItem.
     */
    String[] tabTitles = new String[] { "Temperature", "Speed", "Time"};
    int[] tabIcons = new int[] {R.drawable.ic_temperautre, R.drawable.ic_speed_icon, R.drawable.ic_time};
    int[] tabIconsSelected = new int[] {R.drawable.ic_temperautre_selected, R.drawable.ic_speed_icon_selected, R.drawable.ic_time_selected  };

    /**
     * Empty public constructor, which the fragment framework needs to recreate the fragment.
     */
    public TabsFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        root = inflater.inflate(R.layout.fragment_tabs_converter, container, false);

        tabLayout = root. findViewById(R.id.tabs);
        viewPager = root. findViewById(R.id.viewpager);

        // The TabLayout's first child is cast to the LinearLayout that holds the tab views.
        // SHOW_DIVIDER_MIDDLE draws dividers only between tabs, not at the ends.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        // A 1 by 1 gray shape used as the divider; LinearLayout sizes the divider from the
        // drawable's intrinsic size.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.GRAY);
        drawable.setSize(1, 1);

        linearLayout.setDividerPadding(10);
        linearLayout.setDividerDrawable(drawable);

        // The page count comes from tabTitles.length, which is 3, matching the positions getItem
        // handles.
        ConverterPagerAdapter2 adapter = new ConverterPagerAdapter2(getChildFragmentManager(), tabTitles.length);
        viewPager.setAdapter(adapter);
        // Creates one tab per adapter page, so the custom views below can only be set after this
        // call.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.setSwipeLocked(true);

        final int tabPosition = tabLayout.getSelectedTabPosition();
        viewPager.setCurrentItem(tabPosition, true);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(createTabView(i));
        }
        // The listener is added only afterwards, so the initially selected tab gets its active
        // style here by hand.
        TabLayout.Tab tab = tabLayout.getTabAt(tabPosition);
        updateTabStyle(tab, tabPosition, true);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Jumps to the page without a scroll animation.
                viewPager.setCurrentItem(tab.getPosition(), false);
                int position = tab.getPosition();
                updateTabStyle(tab, position, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                updateTabStyle(tab, position, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        return root;
    }

    /**
     * Inflated with no parent; the tab places the view once it is set as the custom view. position
     * indexes tabTitles and tabIcons, so it must be below their length.
     */
    public View createTabView(int position) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.tab_icon, null);
        TextView tabTextView = v.findViewById(R.id.tabLabel);
        tabTextView.setText(tabTitles[position]);
        ImageView icon = v.findViewById(R.id.icon);
        icon.setImageResource(tabIcons[position]);
        return v;
    }

    /**
     * Active tabs get black text and the selected icon, inactive ones gray text and the plain
     * icon. A tab with no custom view is left unchanged.
     */
    public void updateTabStyle(TabLayout.Tab tab, int position, boolean isActive){
        View customView = tab.getCustomView();
        if(customView != null) {
            TextView tabTextView = customView.findViewById(R.id.tabLabel);
            ImageView iconView = customView.findViewById(R.id.icon);
            tabTextView.setTextColor(ContextCompat.getColor(requireActivity(), isActive ? R.color.black : R.color.gray));
            iconView.setImageResource(isActive ? tabIconsSelected[position] : tabIcons[position]);
        }
    }
}
