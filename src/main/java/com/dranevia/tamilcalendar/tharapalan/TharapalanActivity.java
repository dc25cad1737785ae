/*
 * Shows tharapalan tables as swipeable tabs built from the bundled tharapalan.json. Tab labels
 * come in English or Tamil depending on the ENGLISH_VIEW preference. Each tab's TharapalanFragment
 * receives the matching entry of "list" as a JSON string. Custom tab views replace the default
 * labels, and a tab listener recolours them and moves the ViewPager. A banner ad appears unless a
 * subscription or donation flag is set, and back press hides it and requests an interstitial
 * before finishing.
 */
package com.dranevia.tamilcalendar.tharapalan;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.dranevia.tamilcalendar.AdsDisplay;
import com.dranevia.tamilcalendar.BaseActivity;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.FontScaleHelper;
import com.dranevia.utils.OpenAssetFile;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TharapalanActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Entry i of this array feeds tab i, so it needs at least as many entries as tabNames.
     */
    private JSONArray tharapalanList;
    /**
     * Its length sets the page count and the number of tabs initTab customises.
     */
    private String[] tabNames;
    AdsDisplay adsDisplay;
    /**
     * adFree decides whether adsDisplay is ever created. onBackPressed touches adsDisplay only
     * under the same !adFree condition.
     */
    boolean adFree, englishView;

    private void setupAds() {
        View adLayout = findViewById(R.id.adBannerLayout);
        if (!adFree) {
            adsDisplay = new AdsDisplay(this);
            adsDisplay.showBannerAd(adLayout);
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    private void updateTitle() {
        TextView title = findViewById(R.id.tharapalan_title);
        if (englishView) {
            title.setText(getResources().getString(R.string.english_title_tharapalan));
        } else {
            title.setText(getResources().getString(R.string.tamil_title_tharapalan));
        }
    }

    /**
     * setupWithViewPager creates one tab per page title. It must run before initTab, which looks
     * those tabs up with getTabAt.
     */
    private void setupViewPager(ViewPager viewPager) {
        TharapalanPagerAdapter adapter = new TharapalanPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    public void finishSection(View view) {
        onBackPressed();
    }

    public int getContextCompactColor(int resId){
        return ContextCompat.getColor(this, resId);
    }
    /**
     * Picks the Tamil or English tab layout. Both layouts must contain txt_tabItemName.
     */
    public View getTabView(int position) {

        View v = null;
        if(!englishView){
            v = LayoutInflater.from(this).inflate(R.layout.tab_item_tamil, null);
        }else {
            v = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        }
        TextView tabName = v.findViewById(R.id.txt_tabItemName);
        tabName.setText(tabNames[position]);
        return v;
    }

    public void initTab(){
        int count = tabNames.length;
        for (int i = 0; i < count; i++) {
            tabLayout.getTabAt(i).setCustomView(getTabView(i));
        }
    }
    /**
     * FragmentPagerAdapter keeps the fragments it creates and calls getItem only for pages that do
     * not have one yet.
     */
    class TharapalanPagerAdapter extends FragmentPagerAdapter {

        public TharapalanPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return tabNames.length;
        }

        @Override
        public Fragment getItem(int position) {
            // If list has no entry at this position, the exception is logged and the fragment
            // receives an empty string. TharapalanFragment then shows only its headers.
            JSONObject jsonObject = null;
            String jsonListData = "";
            try {
                jsonObject = tharapalanList.getJSONObject(position);
                jsonListData = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return TharapalanFragment.newInstance(position, jsonListData);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabNames[position];
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FontScaleHelper fontScaleHelper = new FontScaleHelper(this);
        fontScaleHelper.applyFontScale(this.getResources().getConfiguration());

        setContentView(R.layout.activity_tharapalan);

        viewPager = findViewById(R.id.viewpager_tharapalan);
        tabLayout = findViewById(R.id.tabLayout_tharapalan);

        ImageView header = findViewById(R.id.layout_header_image);
        header.setImageResource(R.drawable.header_tharapalan);

        // Subscribers and donors see no ads
        SharedPreferences prefs = getSharedPreferences("com.dranevia.tamilcalendar.prefs", MODE_PRIVATE);
        adFree = prefs.getBoolean("YEARLY_SUBSCRIPTION", false);
        if (!adFree) {
            // The donation flag is checked only when there is no subscription, and either one is
            // enough to hide ads.
            adFree = prefs.getBoolean("IS_DONATED", false);
        }
        // Runs after adFree is settled, because setupAds reads it.
        setupAds();

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        englishView = sharedPref.getBoolean("ENGLISH_VIEW", false);
        TextView title = findViewById(R.id.txt_tharapalan_title);
        if(englishView){
            title.setText(getResources().getString(R.string.english_header_tharapalan));
        }else {
            title.setText(getResources().getString(R.string.tamil_header_tharapalan));
        }
        // updateTitle fills a second title view, separate from txt_tharapalan_title set just
        // above.
        updateTitle();

        // A missing or empty asset leaves the pager without an adapter and the tab strip empty.
        String strTharapalanData = OpenAssetFile.readJsonData(this, "tharapalan.json");
        if (strTharapalanData != null && !strTharapalanData.isEmpty()) {
            try {
                JSONObject jObj = new JSONObject(strTharapalanData);
                tharapalanList = jObj.getJSONArray("list");
                JSONArray tabNamesArray = jObj.getJSONArray("tabNames");
                int len = tabNamesArray.length();
                tabNames = new String[len];
                for (int x = 0; x < len; x++) {
                    JSONObject recordObj = tabNamesArray.getJSONObject(x);
                    // Each tabNames record holds "en" and "tm" objects with a "tabName". With
                    // englishView true, the record's en.tabName is used.
                    String name = recordObj.getJSONObject(englishView ? "en" : "tm").getString("tabName");
                    tabNames[x] = name;
                }
                setupViewPager(viewPager);
                initTab();
                // The first tab is coloured as selected here because the listener below is not
                // attached yet when the pager selects it.
                selectedTabColor(tabLayout.getTabAt(0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        TabLayout.OnTabSelectedListener listener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTabColor(tab);
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Assumes initTab has given every tab a custom view.
                TextView tabName = tab.getCustomView().findViewById(R.id.txt_tabItemName);
                tabName.setTextColor(getContextCompactColor(R.color.tab_item_text));

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
        tabLayout.addOnTabSelectedListener(listener);
    }

    /**
     * If the tab has no custom view, every tab is rebuilt through initTab and the lookup is
     * repeated.
     */
    public void selectedTabColor(TabLayout.Tab tab) {
        View tabView = tab.getCustomView();
        if (tabView != null) {
            TextView tabName = tabView.findViewById(R.id.txt_tabItemName);
            tabName.setTextColor(getContextCompactColor(R.color.tab_selected_item_text));
        } else {
            initTab();
            TextView tabName = tab.getCustomView().findViewById(R.id.txt_tabItemName);
            tabName.setTextColor(getContextCompactColor(R.color.tab_selected_item_text));
        }
    }

    @Override
    public void onBackPressed() {
        if (!adFree) {
            adsDisplay.hideBannerAd();
            try {
                // An anonymous BaseActivity is created only to call LoadModuleInterstitialAd.
                // Anything it throws is logged, and the activity still finishes.
                BaseActivity baseActivity  = new BaseActivity() {};
                baseActivity.LoadModuleInterstitialAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
