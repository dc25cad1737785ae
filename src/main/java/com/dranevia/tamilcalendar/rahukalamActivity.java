/*
 * Shows a seven-page pager with one WeekFragment2 per weekday, using custom tab views in Tamil or
 * English according to ENGLISH_VIEW. onCreate reads the language and subscription flags, sets the
 * layout and tab titles, shows or hides the banner ad, then links the pager to the tab layout,
 * replaces each tab's view and opens on today's weekday. A tab listener colors the selected tab's
 * text with colorAccent and resets the unselected tab to colorTabText. The back path hides the
 * banner and requests an interstitial for users who are not subscribed.
 */
package com.dranevia.tamilcalendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.dranevia.utils.FontScaleHelper;
import com.google.android.material.tabs.TabLayout;

import java.util.Calendar;
import java.util.Objects;

public class rahukalamActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    String[] tabTitles;
    /**
     * Read from ENGLISH_VIEW, it picks the layout, the tab view layout and the day-name array.
     */
    boolean englishView;
    private AdsDisplay adsDisplay;
    /**
     * True when YEARLY_SUBSCRIPTION or IS_DONATED is set in the app prefs. When true, no ads are
     * set up and adsDisplay stays null.
     */
    private boolean subscribed;

    DayPagerAdapter pagerAdapter;

    private void setupPager(ViewPager viewPager) {
        this.pagerAdapter = new DayPagerAdapter(this.getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        this.pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Applies the font scale before inflating and sets tabTitles, which getTabView and
     * getPageTitle index. It must run before any view lookup.
     */
    public void LoadPageContentView() {
        FontScaleHelper fontScaleHelper = new FontScaleHelper(this);
        fontScaleHelper.applyFontScale(getResources().getConfiguration());
        if (!englishView) {
            setContentView(R.layout.activity_rahukalam);
            tabTitles = getResources().getStringArray(R.array.days_tamil);
        } else {
            setContentView(R.layout.activity_rahukalam_engilsh);
            tabTitles = getResources().getStringArray(R.array.days_array);
        }
    }


    public void finishRahukalam(View v) {
        onBackPressed();
    }

    public int getContextCompactColor(int color_id) {
        return ContextCompat.getColor(this, color_id);
    }

    public View getTabView(int position) {
        View view = null;
        if (!englishView) {
            view = LayoutInflater.from(this).inflate(R.layout.custom_tab_rahukalam_new, null);
        } else {
            view = LayoutInflater.from(this).inflate(R.layout.custom_tab_rahukalam_new_en, null);
        }
        TextView tv = view.findViewById(R.id.tab);
        // position must lie within tabTitles, or an ArrayIndexOutOfBoundsException is thrown.
        tv.setText(tabTitles[position]);

        return view;
    }

    /**
     * Must run after setupWithViewPager has created one tab per page. If tabTitles has more
     * entries than there are tabs, getTabAt returns null and requireNonNull throws.
     */
    public void initTab() {
        int tabCount = this.tabTitles.length;
        for (int i = 0; i < tabCount; i=i+1) {
            TabLayout.Tab tab = this.tabLayout.getTabAt(i);
            Objects.requireNonNull(tab).setCustomView(getTabView(i));
        }
    }

    @Override
    public void onBackPressed() {
        // adsDisplay is assigned only when not subscribed, so this guard keeps the banner call off
        // a null reference.
        if(!subscribed) {
            adsDisplay.hideBannerAd();
            // Any exception from the interstitial request is printed and ignored, so finish()
            // still runs.
            try {
                BaseActivity baseActivity = new BaseActivity() {};
                baseActivity.LoadModuleInterstitialAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences defaultPreferences = PreferenceManager
                .getDefaultSharedPreferences(this);
        this.englishView = defaultPreferences.getBoolean("ENGLISH_VIEW", false);
        SharedPreferences appPreferences = this.getSharedPreferences("com.dranevia.tamilcalendar.prefs",
                Context.MODE_PRIVATE);
        this.subscribed = appPreferences.getBoolean("YEARLY_SUBSCRIPTION", false);
        // The donation flag is consulted only when there is no yearly subscription. Either flag
        // suppresses ads.
        if (!this.subscribed) {
            this.subscribed = appPreferences.getBoolean("IS_DONATED", false);
        }
        // Must come before findViewById, since it sets the content view and tabTitles.
        LoadPageContentView();
        ActivityHelper.applyWindowInsets(this);
        new AnalyticsTracker(this).logUnused("RAHU_YAMANGANDAM");
        View adView = findViewById(R.id.adLayout);
        if (!this.subscribed) {
            adsDisplay = new AdsDisplay(this);
            adsDisplay.showBannerAd(adView);
        } else
            adView.setVisibility(View.GONE);

        this.viewPager = findViewById(R.id.vpViewPager);
        setupPager(this.viewPager);
        this.tabLayout = findViewById(R.id.tlMainTab);
        // setupWithViewPager creates one tab per adapter page with getPageTitle text. initTab then
        // swaps in the custom views.
        this.tabLayout.setupWithViewPager(this.viewPager);
        initTab();
        final Calendar c = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so thisday is 0–6 and tab 0
        // corresponds to Sunday. For example, Wednesday (4) opens tab 3.
        int thisday = c.get(Calendar.DAY_OF_WEEK) - 1;
        TabLayout.Tab tab = this.tabLayout.getTabAt(thisday);
        Objects.requireNonNull(tab);
        // Colored here directly because the tab listener is added only afterwards, so selecting
        // today's tab triggers no callback.
        selectedTabColor(tab);
        viewPager.setCurrentItem(thisday);
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTabColor(tab);
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    TextView tv = view.findViewById(R.id.tab);
                    tv.setTextColor(getContextCompactColor(R.color.colorTabText));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void selectedTabColor(TabLayout.Tab tab) {
        View currentView = tab.getCustomView();
        if (currentView != null) {
            TextView tv = currentView.findViewById(R.id.tab);
            tv.setTextColor(getContextCompactColor(R.color.colorAccent));
        }
    }

    /**
     * Positions 0–6 each get WeekFragment2.newInstance with that index, and any other position
     * returns null. Because getItemPosition returns POSITION_NONE, every existing page is treated
     * as removed on notifyDataSetChanged and is rebuilt.
     */
    class DayPagerAdapter extends FragmentStatePagerAdapter {

        public DayPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return WeekFragment2.newInstance(0);
                case 1:
                    return WeekFragment2.newInstance(1);
                case 2:
                    return WeekFragment2.newInstance(2);
                case 3:
                    return WeekFragment2.newInstance(3);
                case 4:
                    return WeekFragment2.newInstance(4);
                case 5:
                    return WeekFragment2.newInstance(5);
                case 6:
                    return WeekFragment2.newInstance(6);
                default:
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes tabTitles directly, so the day array needs at least seven entries to match
            // getCount.
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            return 7;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }


}
