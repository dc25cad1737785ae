/*
 * Hosts the recipe-author screen: a single-tab ViewPager whose page is a fragment, a header promo
 * image, an author detail dialog, and contact actions driven by JSON stored in view tags. onCreate
 * reads the language and subscription flags, sets the title, initializes the shared image loader
 * once, and wires the tab layout to the pager with custom tab views. Ad settings live in
 * CalendarApp. applyAdStatus stores them and splits them into dateParts, and leaving the screen
 * shows an interstitial only once dateParts exists. onDestroy resets the shared ad settings and
 * cancels pending author requests.
 */
package com.dranevia.tamilcalendar.samayal;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import utils.ContactHelper;
import com.dranevia.utils.LocaleHelper;
import com.dranevia.utils.TextConverter;
import com.dranevia.utils.VolleyManager;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.BaseActivity;
import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.TypefaceCache;
import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.google.android.material.tabs.TabLayout;



import org.json.JSONObject;

public class SamayalAuthorDashboard extends AppCompatActivity {
    private TabLayout tabLayout;
    private SharedPreferences prefs;
    /**
     * One entry per pager tab; its length fixes the adapter count and the loop in setupTabs.
     */
    private String[] tabTitles;
    private TextView sectionTitle;
    private boolean englishView;
    /**
     * Built in onCreate for the header image, with a placeholder shown for loading, empty and
     * failed URLs.
     */
    private DisplayImageOptions imageOptions = null;
    /**
     * 'N0' means no promotion has been set, and PromoFunction ignores clicks while this value
     * holds.
     */
    private String promoType = "N0";
    private String promoName;
    private AnalyticsTracker analyticsTracker;
    private ImageLoader imageLoader = null;
    boolean subscribed;
    private ImageView collapseImage;
    private int tabIndex = 0;
    /**
     * Null until applyAdStatus runs for an unsubscribed user. The exit paths check it before
     * showInterstitial reads index 1.
     */
    private String[] dateParts = null;
    /**
     * Tamil titles go through TextConverter and the bold Bamini font; English titles are shown
     * unchanged.
     */
    private void applyTitle(String screenTitleKey) {
        if (!englishView) {
            Typeface boldTypeface =  TypefaceCache.getTypeface("fonts/Bamini.ttf", this);
            sectionTitle.setTypeface(boldTypeface, Typeface.BOLD);
            String sanatizedScreenTitle = TextConverter.convert(screenTitleKey);
            sectionTitle.setText(sanatizedScreenTitle);
        } else {
            sectionTitle.setText(screenTitleKey);
        }
    }

    /**
     * Expects the keys 'value', 'canTrackAuthInfo' and 'analyticsValue'. A missing key throws
     * JSONException, which is printed, and the remaining steps are skipped.
     */
    private void dialPhone(JSONObject phoneInfo, View view) {
        try{
            ContactHelper.callPhone(this,phoneInfo.getString("value"));
            if(phoneInfo.getString("canTrackAuthInfo").equalsIgnoreCase("Y")) {
                analyticsTracker.logCustomEvent("SAMAYAL", "samayal_action", phoneInfo.getString("analyticsValue"), 0);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Works like dialPhone and also needs 'subject' and 'bodyText' for the mail. The event is
     * logged only when canTrackAuthInfo equals 'Y' in any case.
     */
    private void sendEmail(JSONObject emailInfo, View view) {
        try{
            ContactHelper.sendEmail(this,emailInfo.getString("value"),emailInfo.getString("subject"),emailInfo.getString("bodyText"));
            if(emailInfo.getString("canTrackAuthInfo").equalsIgnoreCase("Y")) {
                analyticsTracker.logCustomEvent("SAMAYAL", "samayal_action", emailInfo.getString("analyticsValue"), 0);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void dismissDialog(Dialog alertCustomDialog, View view) {
        alertCustomDialog.dismiss();
    }

    private void setupPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }

    /**
     * Subscribers skip this entirely, so dateParts stays null and no interstitial appears.
     * Otherwise the string is stored and split on '-'. When the second part is 1 and the load
     * status is 'N', loading starts through an anonymous BaseActivity, since this activity does
     * not extend BaseActivity. For example, '0-1-0-0' with status 'N' starts a load, and '0-0-0-0'
     * does not.
     */
    public void applyAdStatus(String statusString) {
        if(!subscribed) {
            CalendarApp.setModuleAdsDisplaySettings(statusString);
            dateParts = CalendarApp.getModuleAdsDisplaySettings().split("-");
            if (Integer.parseInt(dateParts[1]) == 1 && CalendarApp.getModuleInterstialLoadStatus().equalsIgnoreCase("N")) {
                try {
                    new BaseActivity(){}.InitiateModuleInterstitialAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores the promo type and name that PromoFunction uses, and shows the image in the
     * collapsing header.
     */
    public void setAuthorImage(String promoType,String promoName,String promoImageUrl){
        this.promoType = promoType;
        this.promoName = promoName;
        imageLoader.displayImage(promoImageUrl,collapseImage,imageOptions);
    }

    /**
     * Builds a fresh dialog on each call. When canShowContactInfo is 'Y', the contact rows are
     * shown, and their clicks go to dialPhone and sendEmail with the given JSON.
     */
    public void showAuthorDialog(Context context, boolean englishView, String infoName, String infoShortDesc, String infoDesc, String infoImageUrl, JSONObject emailInfo, JSONObject phoneInfo, String canShowContactInfo) {
        Dialog alertCustomDialog = new Dialog(context, android.R.style.Theme_Dialog);
        alertCustomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertCustomDialog.setContentView(R.layout.custom_alert_dialog);
        TextView infoTitle = alertCustomDialog.findViewById(R.id.alertTitle);
        TextView infoShortDescView = alertCustomDialog.findViewById(R.id.alertShortDesc);
        TextView infoDescView = alertCustomDialog.findViewById(R.id.alertDesc);
        ImageView btnOk = alertCustomDialog.findViewById(R.id.alertBtn);
        ImageView imageContainer = alertCustomDialog.findViewById(R.id.imgcontainer);
        LinearLayout emailLink = alertCustomDialog.findViewById(R.id.author_email);
        LinearLayout phoneLink = alertCustomDialog.findViewById(R.id.author_phone);
        LinearLayout authorInfoContainer = alertCustomDialog.findViewById(R.id.author_info_container);
        if(canShowContactInfo.equalsIgnoreCase("Y")){
            authorInfoContainer.setVisibility(View.VISIBLE);
        }
        else{
            authorInfoContainer.setVisibility(View.GONE);
        }
        phoneLink.setOnClickListener(view -> dialPhone(
                phoneInfo,
                view
        ));
        emailLink.setOnClickListener(view -> sendEmail(
                emailInfo,
                view
        ));
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.samayal_holder_sq)
                .showImageForEmptyUri(R.drawable.samayal_holder_sq)
                .showImageOnFail(R.drawable.samayal_holder_sq)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        imageLoader.displayImage(infoImageUrl,imageContainer,options);
        // An empty short description is made INVISIBLE, which keeps its space in the layout.
        if (infoShortDesc.isEmpty()) {
            infoShortDescView.setVisibility(View.INVISIBLE);
        } else {
            infoShortDescView.setVisibility(View.VISIBLE);
        }
        // Tamil text is converted for the Bamini font. English text instead has each 'NLN' turned
        // into a newline and is trimmed, so 'A NLN B' becomes 'A ', a line break, then ' B'.
        if(!englishView) {
            Typeface boldTypeface =  TypefaceCache.getTypeface("fonts/Bamini.ttf", context);
            infoTitle.setTypeface(boldTypeface, Typeface.BOLD);
            infoShortDescView.setTypeface(boldTypeface, Typeface.BOLD);
            infoDescView.setTypeface(boldTypeface);
            infoTitle.setText(TextConverter.convert(infoName));
            infoShortDescView.setText(TextConverter.convert(infoShortDesc));
            infoDescView.setText(TextConverter.convert(infoDesc));
        }
        else{
            infoTitle.setText(infoName.trim());
            infoTitle.setTypeface(null,Typeface.BOLD);
            infoShortDescView.setTypeface(null,Typeface.BOLD);
            infoShortDescView.setText(infoShortDesc.replace("NLN","\n").trim());
            infoDescView.setText(infoDesc.replace("NLN","\n").trim());
        }
        // Width is set after setContentView so the dialog spans the screen width and wraps its
        // content height.
        alertCustomDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnOk.setOnClickListener(view -> dismissDialog(
                alertCustomDialog,
                view
        ));
        alertCustomDialog.show();
    }

    public void showInterstitial() {
        // Parses the second ad setting again, so callers must make sure dateParts is non-null.
        if(Integer.parseInt(dateParts[1])==1) {
            try {
                new BaseActivity(){}.LoadModuleInterstitialAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tab views are inflated without a parent. The English and Tamil layouts differ but share the
     * tab_textview id.
     */
    public View createTabView(final int position) {
        View tabView;
        if(englishView) {
            tabView = LayoutInflater.from(this).inflate(R.layout.custom_tab_view_en, null);
        }
        else{
            tabView = LayoutInflater.from(this).inflate(R.layout.custom_tab_view, null);
        }
        TextView tabTextView = tabView.findViewById(R.id.tab_textview);
        tabTextView.setText(tabTitles[position]);
        return tabView;
    }

    public void PromoFunction(View v) {
        // Clicks do nothing until setAuthorImage replaces the 'N0' default.
        if(!promoType.equalsIgnoreCase("N0")){
            new PromoFunction().setPromotion(promoType,promoName,this);
        }
    }

    /**
     * setupWithViewPager must have created the tabs first; null tabs or views are skipped.
     */
    public void setupTabs() {
        int tabsCount = this.tabTitles.length;
        for (int i = 0; i < tabsCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView = createTabView(i);
            if ((tabView != null) && (tab != null)) {
                tab.setCustomView(tabView);
            }
        }
    }

    /**
     * Selected tabs get the primary text colour; onTabUnselected in onCreate restores the
     * secondary colour.
     */
    public void highlightTab(TabLayout.Tab selectedTab) {
        View tabView = selectedTab.getCustomView();
        if (tabView != null) {
            ((TextView) tabView.findViewById(R.id.tab_textview)).setTextColor(ContextCompat.getColor(this,R.color.textColorPrimary));
        }
    }

    /**
     * The clicked view's tag must be a JSON string. Phone and mail ids act on it directly. Author
     * info and image ids read an 'info' object plus 'aEmail', 'aContact' and 'canShowContactInfo'
     * to build the dialog. A missing key or a null tag ends in the catch, which only prints.
     */
    public void authorContact(View v) {
        try {
            JSONObject tagInfo = new JSONObject(v.getTag().toString());
            if (v.getId() == R.id.author_phone_info) {
                ContactHelper.callPhone(this,tagInfo.getString("value"));
                if(tagInfo.getString("canTrackAuthInfo").equalsIgnoreCase("Y")) {
                    analyticsTracker.logCustomEvent("SAMAYAL", "samayal_action", tagInfo.getString("analyticsValue"), 0);
                }
            } else if (v.getId() == R.id.author_mail_info) {
                ContactHelper.sendEmail(this,tagInfo.getString("value"),tagInfo.getString("subject"),tagInfo.getString("bodyText"));
                if(tagInfo.getString("canTrackAuthInfo").equalsIgnoreCase("Y")) {
                    analyticsTracker.logCustomEvent("SAMAYAL", "samayal_action", tagInfo.getString("analyticsValue"), 0);
                }
            } else if (v.getId() == R.id.author_info || v.getId() == R.id.author_image) {
                JSONObject info = tagInfo.getJSONObject("info");
                showAuthorDialog(this, englishView, info.getString("name"), info.getString("sDesc"), info.getString("desc"), info.getString("imgUrl"), tagInfo.getJSONObject("aEmail"), tagInfo.getJSONObject("aContact"), tagInfo.getString("canShowContactInfo"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same exit path as onBackPressed: an interstitial is shown only for unsubscribed users once
     * ad settings have been applied.
     */
    public void finishSection(View view) {
        if(!subscribed && dateParts!=null) {
            showInterstitial();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if(!subscribed && dateParts!=null) {
            showInterstitial();
        }
        finish();
    }

    /**
     * The fragment count follows tabTitles, and SamayalAuthorFrag creates each page for its
     * position.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter{
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return SamayalAuthorFrag.newInstance(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new LocaleHelper(this).applyLocale(getResources().getConfiguration());
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // ENGLISH_VIEW picks the tab title, layouts and fonts for the whole screen.
        englishView = prefs.getBoolean("ENGLISH_VIEW", false);
        setContentView(R.layout.samayal_activity_main);
        if(englishView) {
            tabTitles = new String[]{getResources().getString(R.string.category_en)};
        }
        else{
            tabTitles = new String[]{getResources().getString(R.string.category)};
        }
        SharedPreferences sPrefs = getSharedPreferences("com.dranevia.tamilcalendar.prefs",Context.MODE_PRIVATE);
        // A yearly subscription or a donation both count as subscribed.
        subscribed = sPrefs.getBoolean("YEARLY_SUBSCRIPTION",false);
        if(!subscribed){
            subscribed = sPrefs.getBoolean("IS_DONATED",false);
        }
        collapseImage = findViewById(R.id.collapse_image_container);
        sectionTitle = findViewById(R.id.section_title);
        applyTitle(getString(englishView?R.string.samayal_title_en:R.string.samayal_title));
        analyticsTracker = new AnalyticsTracker(this);
        analyticsTracker.logUnused("SAMAYAL");
        // The loader is process-wide, so it is initialized only the first time any screen uses it.
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }
        // Ad settings saved in onSaveInstanceState are put back into CalendarApp after recreation.
        // dateParts still stays null until applyAdStatus runs.
        if(savedInstanceState!=null)
        {
            CalendarApp.setModuleAdsDisplaySettings(savedInstanceState.getString("adStatus"));
        }
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.banner_placeholder)
                .showImageForEmptyUri(R.drawable.banner_placeholder)
                .showImageOnFail(R.drawable.banner_placeholder)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Order matters: the adapter must be set before setupWithViewPager creates the tabs, and
        // setupTabs needs those tabs to attach the custom views.
        ViewPager viewPager = findViewById(R.id.viewpager_container);
        setupPager(viewPager);
        tabLayout = findViewById(R.id.tabs_container);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(tabIndex);
        setupTabs();

        // The first tab is highlighted directly because the listener is added afterwards and does
        // not fire for the initial selection.
        highlightTab(tabLayout.getTabAt(tabIndex));
        // highlight the tab on change
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                highlightTab
                        (tab
                        );
                viewPager.setCurrentItem
                        (tab
                                .getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View txt = tab.getCustomView();
                if (txt != null)
                    ((TextView) txt.findViewById(R.id.tab_textview)).setTextColor(ContextCompat.getColor
                            (SamayalAuthorDashboard.this, R.color.textColorSecondary));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Resets the shared ad settings, so later screens read '0-0-0-0' until something sets them
        // again. It then cancels queued requests tagged AS_AUTHOR_URL.
        CalendarApp.setModuleAdsDisplaySettings("0-0-0-0");
        super.onDestroy();
        VolleyManager.getInstance(this).getRequestQueue().cancelAll("AS_AUTHOR_URL");
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved here and restored in onCreate under the same 'adStatus' key.
        outState.putString("adStatus", CalendarApp.getModuleAdsDisplaySettings());
    }
}
