/*
 * Shows the baby names for one star as four swipeable pages under a tab strip, with one page per
 * letter code. onCreate reads the star, the letter row and the gender from the launching intent or
 * from saved state. initLayout then picks the tab titles and letter codes for that row.
 * setupBanner shows ads unless a subscription or donation flag is set, and setupTabs wires the
 * pager, the tabs and the tab colours. Each page is a BabyNamesListingFragment built from the
 * star, the gender and that tab's letter code.
 */
package com.dranevia.babynames;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.AdsDisplay;
import com.dranevia.tamilcalendar.babynames.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.splitcompat.SplitCompat;

import java.util.ArrayList;
import java.util.HashMap;


public class BabyNameListActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    int starIndex;
    boolean isEnglish;
    String[] tabTitles;
    String gender;
    BabyNamesDatabase dbHelper;

    /**
     * Row index used in both the dashboard_letter_tm and letter_index string arrays, so the two
     * rows must line up tab for tab.
     */
    int letterIndex = 0;

    ProgressBar progressBar;
    LinearLayout namesContainer;

    boolean isSubscribed;

    String[] bannerNames;
    View bannerHolder;
    private AdsDisplay bannerAds;

    String[] letterIndices;

    private class BabyNamePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Fixed at four, so getItem and getPageTitle read positions 0 to 3 of letterIndices and
         * tabTitles. Each comma list in the chosen row therefore needs at least four entries, or
         * an ArrayIndexOutOfBoundsException follows.
         */
        private int pageCount = 4;

        public BabyNamePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public @NonNull
        Fragment getItem(int position) {
            Bundle args = new Bundle();
            args.putInt("starIndex", starIndex);
            // Letter codes are stored as text, so each entry must be a plain decimal integer. For
            // example, a row of 3,4,5,6 gives page 2 the value 5.
            args.putInt("letterIndexPos", Integer.parseInt(letterIndices[position]));
            args.putString("gender", gender);
            return BabyNamesListingFragment.newInstance(args);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager treat every cached fragment as stale on
            // notifyDataSetChanged, so pages are rebuilt from the current fields instead of
            // reused.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    private void onFinishButtonClicked(View view) {
        onBackPressed();
    }

    private void showContent() {
        progressBar.setVisibility(View.GONE);
        namesContainer.setVisibility(View.VISIBLE);
    }

    private void setupPager(ViewPager mViewPager) {
        BabyNamePagerAdapter adapter = new BabyNamePagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        // Runs right after setAdapter so that pages restored by the fragment manager are dropped
        // and rebuilt through getItem.
        adapter.notifyDataSetChanged();
    }

    public void initLayout() {
        // Must run before setupBanner, setupTabs and every findViewById, since they look up views
        // in this layout. It must also run before the pager reads tabTitles and letterIndices.
        setContentView(R.layout.baby_names_listing);
        String dashes = getResources().getStringArray(R.array.dashboard_letter_tm)[letterIndex];
        // Titles and codes are matched by position: the n-th title labels the page built from the
        // n-th code.
        tabTitles = dashes.split(",");
        String indices = getResources().getStringArray(R.array.letter_index)[letterIndex];
        letterIndices = indices.split(",");
    }

    public void setupBanner() {
        ArrayList<HashMap<String, String>> extrasList = CalendarApp.getExplicitFSAdsPages();
        bannerHolder = findViewById(R.id.bannerholder);

        bannerAds = new AdsDisplay(this);

        // Ads are shown only when no subscription or donation flag is set and the app has an ads
        // page list. Otherwise the banner slot is hidden.
        if(!isSubscribed&&extrasList!=null) {
            // Only the first map's BNAMES entry is used, split on hyphens; a value of x-y gives
            // the two names x and y.
            bannerNames = extrasList.get(0).get("BNAMES").split("-");
            bannerAds.showBannerIfEnabled(bannerHolder, bannerNames);
            bannerAds.loadInterstitialIfEnabled(bannerNames);
        } else {
            bannerHolder.setVisibility(View.GONE);
        }
    }

    public View createTabView(final int position) {
        View tabView = LayoutInflater.from(BabyNameListActivity.this).inflate(com.dranevia.tamilcalendar.R.layout.otc_custom_tab_view, null);
        TextView tv = tabView.findViewById(com.dranevia.tamilcalendar.R.id.tab_textview);
        tv.setText(tabTitles[position]);
        return tabView;
    }

    public void setupTabViews() {
        // Iterate over all tabs and set the custom view
        int tabCount = tabTitles.length;
        // getTabAt returns null for an index past the tab count, so the null check skips surplus
        // titles instead of failing.
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView = createTabView(i);
            if (tabView != null && tab !=null) {
                tab.setCustomView(tabView);
            }
        }
    }

    public void setupTabs() {
        ViewPager mViewPager = findViewById(R.id.viewpager);
        setupPager(mViewPager);
        viewPager = mViewPager;

        tabLayout = findViewById(R.id.tabs);
        // setupWithViewPager creates one tab per page from getPageTitle and replaces any earlier
        // tabs, so custom tab views can only be attached after this call.
        tabLayout.setupWithViewPager(mViewPager);

        setupTabViews();

        TabLayout.Tab firstTab = tabLayout.getTabAt(0);
        // The listener is added only after this call, so the first tab's primary colour has to be
        // set here by hand.
        setTabSelected(firstTab);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTabSelected(tab);
                // Moves the pager when a tab is tapped; swipes already move the tab through
                // setupWithViewPager.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    TextView tv = view.findViewById(com.dranevia.tamilcalendar.R.id.tab_textview);
                    tv.setTextColor(getResources().getColor(com.dranevia.tamilcalendar.R.color.textColorSecondary));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // SplitCompat.install after attachBaseContext gives this activity access to the code and
        // resources of installed split modules.
        SplitCompat.install(this);
    }


    public void setTabSelected(TabLayout.Tab tab) {
        View view = tab.getCustomView();
        if (view != null) {
            TextView tv = view.findViewById(com.dranevia.tamilcalendar.R.id.tab_textview);
            tv.setTextColor(getResources().getColor(com.dranevia.tamilcalendar.R.color.textColorPrimary));
        }
    }

    public void finishActivity(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Banner cleanup runs only for non-subscribers, matching setupBanner. finish then closes
        // the screen directly.
        if(!isSubscribed) {
            bannerAds.hideBannerIfFlagged(bannerNames);
            bannerAds.hideBannerIfFlagged(bannerNames);
        }

        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences preferences = getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        // Either flag counts: IS_DONATED is read only when YEARLY_SUBSCRIPTION is false.
        isSubscribed = preferences.getBoolean("YEARLY_SUBSCRIPTION",false);
        if(!isSubscribed) {
            isSubscribed = preferences.getBoolean("IS_DONATED",false);
        }

        String babyNamesLang = sharedPrefs.getString("NAMES_LANG", null);
        // Any stored value other than "en", in any letter case, counts as Tamil. Both languages
        // share the layout and the star's letter tabs; the pages list the names in that language.
        isEnglish = "en".equalsIgnoreCase(babyNamesLang)?true:false;

        if(savedInstanceState != null) {
            // onSaveInstanceState saves these values as strings and they are parsed back here. A
            // missing key gives null, and parseInt then throws NumberFormatException.
            starIndex = Integer.parseInt(savedInstanceState.getString("starIndex"));
            letterIndex = Integer.parseInt(savedInstanceState.getString("letterIndex"));
            gender = savedInstanceState.getString("gender");
        } else {
            // The caller must pass starIndex and letterIndex as string extras holding decimal
            // integers; int extras would read as null here.
            starIndex = Integer.parseInt(getIntent().getStringExtra("starIndex"));
            letterIndex = Integer.parseInt(getIntent().getStringExtra("letterIndex"));
            gender = getIntent().getStringExtra("gender");
        }

        initLayout();

        dbHelper = new BabyNamesDatabase(this, this);

        progressBar = findViewById(R.id.progress_async);
        // The spinner shows and the names container hides while setup runs, and showContent at the
        // end of this method swaps them back.
        progressBar.setVisibility(View.VISIBLE);

        namesContainer = findViewById(R.id.names_container);
        namesContainer.setVisibility(View.GONE);

        (findViewById(R.id.finish_button)).setOnClickListener(this::onFinishButtonClicked);

        setupBanner();

        setupTabs();

        showContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("starIndex", String.valueOf(starIndex));
        outState.putString("letterIndex", String.valueOf(letterIndex));
        outState.putString("gender", gender);
    }
}
