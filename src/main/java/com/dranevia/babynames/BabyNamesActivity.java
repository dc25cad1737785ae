/*
 * Opens the baby names section: a two-page pager of boy and girl names in a Tamil or English
 * layout, with a favourites button and a language toggle. On a fresh start, onCreate seeds the
 * NAMES_LANG preference from ENGLISH_VIEW; after recreation it reuses the stored value.
 * applyLanguage then builds the whole screen for that language. Tamil pages get name entries from
 * the babynames.json asset, and English pages get the letters A to Z. toggleLanguage flips the
 * preference and calls applyLanguage again, which replaces the content view and the pager.
 */
package com.dranevia.babynames;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dranevia.utils.OpenAssetFile;
import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.AdsDisplay;
import com.dranevia.tamilcalendar.babynames.R;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.splitcompat.SplitCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import names.GenderNameFragment;

public class BabyNamesActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    String language;
    boolean englishView;
    String[] tabTitles;

    boolean isSubscribed;

    String[] bannerNames;
    View bannerHolder;
    private AdsDisplay bannerAds;

    private ArrayList<String> names;

    private AnalyticsTracker dbHelper;

    /**
     * Application context kept in a static field so the static PreloadNamesTask can reach a
     * context without holding this activity.
     */
    private static Context appContext;

    private class GenderPagerAdapter extends FragmentStatePagerAdapter {
        private int pageCount = 2;

        public GenderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public @NonNull Fragment getItem(int position) {
            Bundle args = new Bundle();
            // Page 0 gets gender M and page 1 gets F, matching the order of the two tabTitles
            // entries.
            args.putString("gender", position==0?"M":"F");
            args.putInt("position", position);
            // Both pages receive the same list, and only the gender and position arguments tell
            // them apart. ArrayList is Serializable, so the Bundle can hold it.
            args.putSerializable("list",names);
            return GenderNameFragment.newInstance(args);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    private void onBackButtonClicked(View view) {
        onBackPressed();
    }

    private void onFavouriteClicked(View view) {
        openFavourites();
    }

    private void onLanguageClicked(View view) {
        toggleLanguage();
    }

    private void setupPager(ViewPager mViewPager) {
        GenderPagerAdapter adapter = new GenderPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public void openFavourites() {
        Intent intent = new Intent(BabyNamesActivity.this, BabyNamesFavourites.class);
        // Request code 0; onActivityResult ignores the code and the result and only rebuilds the
        // banner.
        startActivityForResult(intent, 0);
    }


    public void applyLanguage() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing preference reads as an empty string. That falls to the English branch, since
        // only tm in any case selects Tamil.
        String lang = sharedPrefs.getString("NAMES_LANG", "");
        // The logged event becomes BNAMES_TM or BNAMES_EN.
        String eventLang = (lang.equalsIgnoreCase("tm"))?"TM":"EN";
        dbHelper.logUnused("BNAMES_" + eventLang);
        if(lang.equalsIgnoreCase("tm")) {
            // setContentView replaces the whole view tree, so every view and listener below is
            // looked up and wired again on each call, including after a toggle.
            setContentView(R.layout.baby_activity_main);
            tabTitles = new String[]{getString(R.string.babynames_boy), getString(R.string.babynames_girl)};
        } else {
            setContentView(R.layout.baby_activity_main_en);
            tabTitles = new String[]{getString(R.string.babynames_boy_en), getString(R.string.babynames_girl_en)};
        }

        if(lang.equalsIgnoreCase("tm")) {
            names = null;
            String jsonString = "";
            jsonString = OpenAssetFile.readJsonData(BabyNamesActivity.this, "babynames.json");
            try {
                JSONObject jsonObj = new JSONObject(jsonString);
                // The array key is the stored preference text as it is, so a stored value of TM
                // would look up the key TM, not tm.
                JSONArray list = jsonObj.getJSONArray(lang);
                int listLength = list.length();
                // An empty array leaves names null. Otherwise each element is kept as its JSON
                // text, one string per entry.
                if(listLength!=0) {
                    names = new ArrayList<String>();
                    for(int i=0;i<listLength;i++) {
                        JSONObject jObj = list.getJSONObject(i);
                        String mapItemStr = jObj.toString();
                        names.add(mapItemStr);
                    }
                }
            } catch (final Exception e) {
                // A read or parse failure is only printed. names then stays null, or keeps the
                // entries added before the failure.
                e.printStackTrace();
            }
        } else {
            // English names are browsed by their first letter
            names = null;
            String[] style = {"A", "B", "C", "D", "E", "F","G", "H", "I", "J", "K", "L","M", "N", "O", "P", "Q", "R","S", "T", "U", "V", "W", "X","Y","Z"};
            // With 26 letters, subLen is 26, so copyOfRange and subList both keep the whole
            // alphabet; the cap holds the list at 26 if more letters are added.
            int subLen = style.length <= 26 ? style.length:26;
            String[] rangeStyle = Arrays.copyOfRange(style, 0, subLen);
            names = new ArrayList<String>();
            names.addAll(Arrays.asList(rangeStyle).subList(0,subLen));
        }

        // Must follow setContentView, because it looks up the banner slot in the newly inflated
        // layout.
        setupBanner();

        (findViewById(R.id.finish_button)).setOnClickListener(this::onBackButtonClicked);

        ViewPager mViewPager = findViewById(R.id.viewpager);
        setupPager(mViewPager);
        // Kept in the field so the tab listener can switch pages after this method returns.
        viewPager = mViewPager;

        tabLayout = findViewById(R.id.tabs);
        // Creates two tabs from getPageTitle and replaces any earlier ones, so setupTabViews must
        // come after this.
        tabLayout.setupWithViewPager(mViewPager);

        (findViewById(R.id.favourite_page)).setOnClickListener(this::onFavouriteClicked);
        (findViewById(R.id.lang_settings)).setOnClickListener(this::onLanguageClicked);

        setupTabViews();

        TabLayout.Tab firstTab = tabLayout.getTabAt(0);
        setTabSelected(firstTab);

        // Each call adds this listener to the freshly inflated TabLayout, so every layout gets
        // exactly one.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTabSelected(tab);
                // Moves the pager when a tab is tapped.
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

    public void setupBanner() {
        ArrayList<HashMap<String, String>> extrasList = CalendarApp.getExplicitFSAdsPages();
        bannerHolder = findViewById(R.id.bannerholder);

        bannerAds  = new AdsDisplay(this);

        if(!isSubscribed&&extrasList!=null) {
            bannerNames = extrasList.get(0).get("BNAMES").split("-");
            bannerAds.showBannerIfEnabled(bannerHolder, bannerNames);
            bannerAds.loadInterstitialIfEnabled(bannerNames);
        } else {
            bannerHolder.setVisibility(View.GONE);
        }
    }

    public View createTabView(final int position) {
        View tabView = LayoutInflater.from(BabyNamesActivity.this).inflate(com.dranevia.tamilcalendar.R.layout.otc_custom_tab_view, null);
        TextView tv = tabView.findViewById(com.dranevia.tamilcalendar.R.id.tab_textview);
        tv.setText(tabTitles[position]);
        return tabView;
    }

    public void setupTabViews() {
        // Iterate over all tabs and set the custom view
        int tabCount = tabTitles.length;
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView = createTabView(i);
            if (tabView != null && tab !=null) {
                tab.setCustomView(tabView);
            }
        }
    }

    public void toggleLanguage() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String lang = sharedPrefs.getString("NAMES_LANG", "");
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // Both checks test the value read before editing, so tm becomes en and en becomes tm
        // without the second check undoing the first. Any other value, such as an empty string, is
        // left unchanged.
        if(lang.equalsIgnoreCase("tm")) {
            editor.putString("NAMES_LANG", "en");
        }
        if(lang.equalsIgnoreCase("en")) {
            editor.putString("NAMES_LANG", "tm");
        }
        editor.apply();
        // apply updates the in-memory preferences at once, so applyLanguage already reads the new
        // value while the disk write is still pending.
        applyLanguage();
    }

    public void setTabSelected(TabLayout.Tab tab) {
        View view = tab.getCustomView();
        if (view != null) {
            TextView tv = view.findViewById(com.dranevia.tamilcalendar.R.id.tab_textview);
            tv.setTextColor(getResources().getColor(com.dranevia.tamilcalendar.R.color.textColorPrimary));
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        SplitCompat.install(this);
    }

    public void finishActivity(View v) {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs on return from the favourites screen and rebuilds the banner with a new AdsDisplay.
        setupBanner();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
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
        // ENGLISH_VIEW only sets the starting language; applyLanguage reads NAMES_LANG, which is
        // written just below.
        englishView = sharedPrefs.getBoolean("ENGLISH_VIEW", false);

        SharedPreferences preferences = getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        isSubscribed = preferences.getBoolean("YEARLY_SUBSCRIPTION",false);
        if(!isSubscribed) {
            isSubscribed = preferences.getBoolean("IS_DONATED",false);
        }

        if(!englishView) {
            language = "tm";
        } else {
            language = "en";
        }

        if(savedInstanceState != null) {
            // After recreation the stored NAMES_LANG wins, so a language chosen with the toggle
            // survives a rotation instead of reverting to ENGLISH_VIEW.
            language = sharedPrefs.getString("NAMES_LANG", "");
        } else {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("NAMES_LANG", language);
            editor.apply();
        }

        // Must exist before applyLanguage, which logs its event through it.
        dbHelper = new AnalyticsTracker(this);

        applyLanguage();

        setupBanner();

        appContext = getApplicationContext();
        // appContext is assigned just above, before the task starts, so doInBackground finds it
        // non-null.
        new PreloadNamesTask().execute();
    }

    // Opens and closes the names database once in the background
    private static final class PreloadNamesTask extends AsyncTask<Void, Void, String> {
        /**
         * Being static, the task holds no reference to the activity. The returned Executed string
         * goes to an empty onPostExecute.
         */
        @Override
        protected String doInBackground(Void... voids) {
            if (BabyNamesActivity.getAppContext() != null) {
                BabyNamesDatabase dbHelper = new BabyNamesDatabase(BabyNamesActivity.getAppContext());
                dbHelper.open();
                dbHelper.close();
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Returns null until the first onCreate has stored the context.
     */
    private static Context getAppContext() {
        return BabyNamesActivity.appContext;
    }
}
