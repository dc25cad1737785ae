/*
 * Shows a seven-page pager of WeekFragment3 pages, one per weekday, for either the current year or
 * the other year picked in a spinner. onCreate runs only in 2025 or 2026; otherwise it finishes
 * and opens ForceUpdateActivity as an update prompt. Each year change swaps in a new pager adapter
 * and returns to today's weekday tab. Tabs carry custom views whose text colour marks the selected
 * tab. Leaving by the back arrow or the back key hides the banner ad, tries an interstitial ad and
 * finishes.
 */
package com.dranevia.tamilcalendar;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class GowriActivity extends AppCompatActivity {

    Spinner yearSpinner;

    /**
     * In 2025 otherYear is 2026, and in 2026 it is 2025; these are the only years the spinner
     * offers.
     */
    int currentYear = 0;
    int otherYear = 0;
    /**
     * Counts spinner callbacks so the one fired by the initial selection can be skipped.
     */
    int selectionCount = 0;
    /**
     * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so dayOfWeek - 1 gives tab indexes 0 to 6,
     * with Sunday at index 0.
     */
    int dayOfWeek = 0;
    AnalyticsTracker tracker;
    AdsDisplay ads;
    boolean englishView;
    String[] tabTitles;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    GowriActivity.CurrentYearPagerAdapter currentYearPagerAdapter;


    private void setupAds() {
        View mAdView = findViewById(R.id.gowriAdView);
        ads = new AdsDisplay(this);
        ads.showBannerAd(mAdView);

    }

    private void setupTitle() {
        TextView titleText = findViewById(R.id.gowriTitle);
        if (englishView)
            titleText.setText(getResources().getString(R.string.gowri_panchangam_title_english));
        else
            titleText.setText(getResources().getString(R.string.gowri_panchangam_title_tamil));
    }

    /**
     * Matching is by string equality; if no entry matches, the spinner keeps its default
     * selection.
     */
    private void selectYear(List list, String year) {
        int count = list.size();
        for (int i = 0; i < count; i++) {
            if (year.equals(list.get(i))) {
                yearSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Each call builds a fresh adapter. Because getItemPosition returns POSITION_NONE, the pager
     * drops its old pages and creates new ones for the year.
     */
    private void setCurrentYearAdapter(ViewPager viewPager) {
        currentYearPagerAdapter = new CurrentYearPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(currentYearPagerAdapter);
        currentYearPagerAdapter.notifyDataSetChanged();

    }

    private void setOtherYearAdapter(ViewPager viewPager) {
        OtherYearPagerAdapter otherYearPagerAdapter = new OtherYearPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(otherYearPagerAdapter);
        otherYearPagerAdapter.notifyDataSetChanged();

    }

    /**
     * Performs the same steps as onBackPressed. Any exception from the interstitial call is
     * caught, so finish still runs.
     */
    public void FinishSection(View v) {

        ads.hideBannerAd();


        try {
            new BaseActivity() {
            }.LoadModuleInterstitialAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();


    }

    public void setupViews() {
        ArrayList<String> yearValues = new ArrayList<>();
        // The list matches the two years onCreate accepts, so selectYear always finds the current
        // year.
        yearValues.add("2025");
        yearValues.add("2026");
        TextArrayAdapter tam = new TextArrayAdapter(getApplicationContext(), yearValues);

        yearSpinner.setAdapter(tam);
        selectYear(yearValues, String.valueOf(currentYear));
        viewPager = findViewById(R.id.viewpager);

        setCurrentYearAdapter(viewPager);
        tabLayout = findViewById(R.id.tabs);
        // setupWithViewPager builds the tabs from the adapter's page titles, so initTab must run
        // after it to give every tab its custom view.
        tabLayout.setupWithViewPager(viewPager);
        initTab();
        // requireNonNull throws if the tab for today's index does not exist, for example when a
        // title array has fewer than seven entries.
        selectedTabColor(Objects.requireNonNull(tabLayout.getTabAt(dayOfWeek - 1)));

        viewPager.setCurrentItem(dayOfWeek - 1);


        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // The first callback comes from the initial selection and is skipped
                if (selectionCount > 0) {
                    // Any item other than the current year loads otherYear's pages. Afterward the
                    // same weekday tab is selected again and its indicator scrolled into place.
                    if (adapterView.getItemAtPosition(position).toString().equalsIgnoreCase(String.valueOf(currentYear)))
                        setCurrentYearAdapter(viewPager);

                    else
                        setOtherYearAdapter(viewPager);
                    selectedTabColor(Objects.requireNonNull(tabLayout.getTabAt(dayOfWeek - 1)));

                    tabLayout.setScrollPosition(dayOfWeek - 1, 0, true);
                    viewPager.setCurrentItem(dayOfWeek - 1);

                }
                selectionCount++;

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTabColor(tab);
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                if (tabView != null) {
                    TextView text = tabView.findViewById(R.id.day_text);
                    // Unselected tabs go back to the light colour; tabs without a custom view are
                    // left as they are.
                    text.setTextColor(getContextCompactColor(R.color.gowri_tab_text_color_light));
                }

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    public int getContextCompactColor(int colorId) {
        return ContextCompat.getColor(this, colorId);
    }

    /**
     * Inflates the Tamil or English heading with no parent, so the tab layout supplies its layout
     * params when setCustomView attaches it.
     */
    public View getTabView(int position) {
        View v;
        if (!englishView)
            v = LayoutInflater.from(this).inflate(R.layout.part_day_heading_tamil, null);
        else
            v = LayoutInflater.from(this).inflate(R.layout.part_day_heading, null);
        TextView tv = v.findViewById(R.id.day_text);
        tv.setText(tabTitles[position]);
        return v;
    }

    public void initTab() {
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            Objects.requireNonNull(tab).setCustomView(getTabView(i));
        }
    }

    /**
     * If the tab has no custom view yet, initTab sets one on every tab before the colour change.
     */
    public void selectedTabColor(TabLayout.Tab tab) {
        View tabSelected = tab.getCustomView();
        if (tabSelected == null) {
            initTab();
            tabSelected = tab.getCustomView();
        }

        TextView text = tabSelected.findViewById(R.id.day_text);
        text.setTextColor(getContextCompactColor(R.color.gowri_tab_text_color_dark));
    }


    @Override
    public void onBackPressed() {


        ads.hideBannerAd();
        try {
            new BaseActivity() {
            }.LoadModuleInterstitialAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new FontScaleHelper(this).applyFontScale(getResources().getConfiguration());
        // The same preference selects the layout and the tab title array.
        englishView = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ENGLISH_VIEW", false);
        if (!englishView) {
            setContentView(R.layout.activity_gowri_fragment);
            tabTitles = getResources().getStringArray(R.array.tabTitles);
        } else {
            setContentView(R.layout.activity_gowri_eng_fragment);
            tabTitles = getResources().getStringArray(R.array.tabTitlesEnglish);
        }
        tracker = new AnalyticsTracker(this);
        tracker.logUnused("GOWRI");
        ImageView imv = findViewById(R.id.backButton);
        imv.setImageResource(R.drawable.baseline_arrow_back_24);
        imv.setOnClickListener(this::FinishSection);
        setupTitle();
        setupAds();
        yearSpinner = findViewById(R.id.yearSpinner);
        final Calendar calendar = Calendar.getInstance();
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        currentYear = calendar.get(Calendar.YEAR);
        // Only 2025 and 2026 build the views. Any other year closes this screen and opens
        // ForceUpdateActivity with IS_UPDATE set to true.
        if (currentYear == 2025 || currentYear == 2026) {
            if (currentYear == 2025)
                otherYear = 2026;

            if (currentYear == 2026)
                otherYear = 2025;

            setupViews();

        } else {
            this.finish();
            Intent update = new Intent(this, ForceUpdateActivity.class);
            update.putExtra("IS_UPDATE", true);
            startActivityForResult(update, 1);
        }
    }

    public void onPause() {
        super.onPause();

    }

    public void onResume() {
        super.onResume();

    }

    /**
     * Seven pages; page i is WeekFragment3.newInstance(i, currentYear) and takes its title from
     * tabTitles, which must have at least seven entries.
     */
    class CurrentYearPagerAdapter extends FragmentStatePagerAdapter {

        public CurrentYearPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return WeekFragment3.newInstance(i, currentYear);
        }

        @Override
        public CharSequence getPageTitle(int position) {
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

    /**
     * Matches CurrentYearPagerAdapter except that each page is built with otherYear.
     */
    class OtherYearPagerAdapter extends FragmentStatePagerAdapter {

        public OtherYearPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return WeekFragment3.newInstance(i, otherYear);
        }

        @Override
        public CharSequence getPageTitle(int position) {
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

    /**
     * Each time the window gains focus, the title width is set to the screen width minus the
     * spinner and back-button widths minus 5 px. Its left padding is the spinner width minus the
     * button width. For example, 1080, 200 and 100 px give a width of 775 and a padding of 100.
     * The button and spinner are then fixed at their current widths.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            ImageView imv = findViewById(R.id.backButton);
            Spinner spinner = findViewById(R.id.yearSpinner);
            TextView titleText = findViewById(R.id.gowriTitle);
            int width = displayMetrics.widthPixels;
            titleText.setWidth(width - (spinner.getWidth() + imv.getWidth()) - 5);
            titleText.setGravity(Gravity.CENTER);
            titleText.setPadding(spinner.getWidth() - imv.getWidth(), 0, 0, 0);
            titleText.requestLayout();
            imv.getLayoutParams().width = imv.getWidth();
            imv.requestLayout();
            spinner.getLayoutParams().width = spinner.getWidth();
            spinner.requestLayout();


        }

    }
}
