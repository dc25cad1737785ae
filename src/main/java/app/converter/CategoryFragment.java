/*
 * Builds the category screen: a title picked by the ENGLISH_VIEW preference, a three-tab strip,
 * and a ViewPager whose pages come from CategoryPagerAdapter. Tabs and pager are linked both ways.
 * Swiping the pager moves the selected tab through TabLayoutOnPageChangeListener, and picking a
 * tab sets the pager's current item. The tabs must be added before the adapter is built, because
 * the adapter is sized from getTabCount().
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dranevia.tools.unitconverter.R;

public class CategoryFragment extends Fragment {
    // Basic UI
    View rootView;
    ImageView logoView;

    TextView titleView;
    boolean englishView;

    // Category tab view
    TabLayout tabLayout;

    // Page view
    ViewPager pager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_categories, container, false);
        // Setup logo view
        logoView = rootView.findViewById(R.id.logo_view);
        logoView.setImageResource(R.drawable.combined_icon_v1);

        // The preference defaults to false, so the normal title is shown until ENGLISH_VIEW has
        // been stored as true.
        englishView = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("ENGLISH_VIEW", false);

        // Setup title view
        titleView = rootView.findViewById(R.id.title_bar);
        if (englishView){
            titleView.setText(getResources().getString(R.string.english_view_name));
        }
        else{
            titleView.setText(getResources().getString(R.string.normal_view_name));
        }

        // Sub category tab UI
        tabLayout = rootView.findViewById(R.id.tab);
        pager = rootView.findViewById(R.id.pager);

        // The TabLayout's first child is taken to be the LinearLayout strip that holds the tab
        // views, and the cast throws ClassCastException if it is anything else. Dividers are drawn
        // only between tabs, so three tabs get two gray lines of 1 pixel, inset by 10 pixels.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.GRAY);
        drawable.setSize(1, 1);
        linearLayout.setDividerPadding(10);
        linearLayout.setDividerDrawable(drawable);

        tabLayout.addTab(tabLayout.newTab().setText("BASIC"));
        tabLayout.addTab(tabLayout.newTab().setText("LIVING"));
        tabLayout.addTab(tabLayout.newTab().setText("SCIENCE"));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The first color is for unselected tabs and the second for the selected tab, so the
        // current category shows in black and the others in white.
        tabLayout.setTabTextColors(getResources().getColor(R.color.white), getResources().getColor(R.color.black));
        final TabLayout.TabLayoutOnPageChangeListener changePageListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        pager.addOnPageChangeListener(changePageListener);

        tabLayout.addOnTabSelectedListener((new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab){
                // Tab positions 0 to 2 are used directly as pager page indexes, so tab order and
                // page order must match.
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab){
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab){
            }
        }));

        // getTabCount() is 3 at this point, so the adapter is told to provide three pages, one per
        // tab.
        CategoryPagerAdapter pageAdapter = new CategoryPagerAdapter(requireActivity(), getChildFragmentManager(), tabLayout.getTabCount());
        pager.setAdapter(pageAdapter);

        return rootView;
    }

}
