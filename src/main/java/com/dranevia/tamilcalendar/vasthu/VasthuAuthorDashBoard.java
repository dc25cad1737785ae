/*
 * Shows author information for either the vasthu or the numerology section, chosen in onCreate
 * from the URL_TYPE preference. onCreate applies the locale, picks the language and title font,
 * reads the subscription flags and builds a ViewPager with one VasthuAuthorFragment per category
 * entry, linked to a TabLayout whose custom labels are recolored as tabs change. After creation,
 * updatePromo and applyAdStatus receive banner and ad data, and authorContact reads JSON from a
 * clicked view's tag to call, email or open an author dialog. Ad status lives in CalendarApp as a
 * dash-separated string: it is saved and restored across recreation and reset in onDestroy.
 * Closing the screen shows an interstitial only for an unsubscribed user, and only after
 * applyAdStatus has filled adStatusParts.
 */
package com.dranevia.tamilcalendar.vasthu;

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

public class VasthuAuthorDashBoard extends AppCompatActivity {

    /**
     * Tab and page titles; this array's length sets both the adapter's page count and the number
     * of tabs setupTabs customizes, so the two always match.
     */
    private String[] categories;
    private boolean english;
    private SharedPreferences prefs;
    private TextView sectionTitle;
    private ImageView collapseImage;
    private boolean isVasthu;
    /**
     * Index of the page shown first; nothing in this class changes it from 0.
     */
    private int selectedTab = 0;
    private DisplayImageOptions bannerOptions = null;
    private ImageLoader imageLoader = null;
    private TabLayout tabLayout;
    /**
     * True when either the yearly-subscription flag or the donation flag is set; when true, ad
     * settings are never applied and no interstitial is shown.
     */
    boolean subscribed;
    /**
     * Null until applyAdStatus runs for an unsubscribed user; finishSection and onBackPressed test
     * it before calling showInterstitial, which reads index 1 directly.
     */
    private String[] adStatusParts;
    private AnalyticsTracker analytics;
    /**
     * "N0" is the marker for no promotion; PromoFunction does nothing while promoCode still holds
     * it.
     */
    private String promoCode = "N0", promoName,urlType;
    /**
     * Dials the number in info's "value" and, when "canTrackAuthInfo" equals "Y" in any case, logs
     * an analytics event whose category and action follow isVasthu. A missing key throws a
     * JSONException that the catch prints, so nothing after the failing read runs.
     */
    private void callAuthor(JSONObject info, View view){
        try {
            ContactHelper.callPhone( this
                    , info.getString("value"));
            if(info.getString("canTrackAuthInfo").equalsIgnoreCase("Y")){
                analytics.logCustomEvent(isVasthu?"VASTHU_SASTHIRAM"
                                :"NUMEROLOGY"
                        , isVasthu?"vasthu_action"
                                :"numerology_action"
                        , info.getString("analyticsValue")
                        , 0L);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Works like callAuthor, but first needs "value", "subject" and "bodyText" to compose the
     * email; if any of them is missing, no email is sent and nothing is logged.
     */
    private void emailAuthor(JSONObject info, View view){
        try {
            ContactHelper.sendEmail( this
                    , info.getString("value")
                    , info.getString("subject")
                    , info.getString("bodyText"));
            if(info.getString("canTrackAuthInfo").equalsIgnoreCase("Y")){
                analytics.logCustomEvent(isVasthu?"VASTHU_SASTHIRAM"
                                :"NUMEROLOGY"
                        , isVasthu?"vasthu_action"
                                :"numerology_action"
                        , info.getString("analyticsValue")
                        , 0L);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void dismissDialog(Dialog d, View view) {
        d.dismiss();
    }

    private void applySectionTitle(String title){
        sectionTitle.setText(title);
    }

    /**
     * Must run before tabLayout.setupWithViewPager in onCreate, because the tabs are built from
     * this adapter's page count and titles.
     */
    private void setupPager(ViewPager viewPager) {
        final AuthorPagerAdapter adapter = new AuthorPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }
    /**
     * Stores the status in CalendarApp, reads it back and splits it on "-". For example, "0-1-0-0"
     * gives parts ["0","1","0","0"]; part 1 is 1, so when CalendarApp reports the interstitial
     * load status as "N", a load is started. For subscribers the whole body is skipped and
     * adStatusParts stays null.
     */
    public void applyAdStatus(String adStatus){
        if(!subscribed){
            CalendarApp.setModuleAdsDisplaySettings( adStatus);
            // Dash-separated ad status; the second field enables the interstitial
            adStatusParts = CalendarApp.getModuleAdsDisplaySettings().split("-");

            if(Integer.parseInt(adStatusParts[1]) == 1
                    && CalendarApp.getModuleInterstialLoadStatus().equalsIgnoreCase("N")) {
                new BaseActivity() {}.InitiateModuleInterstitialAd();
            }
        }
    }
    /**
     * Loads the banner at url into the collapsing header; bannerOptions shows the placeholder
     * while loading, for an empty URL and on failure. It then records the ID and name that
     * PromoFunction hands on. imageLoader and bannerOptions are set in onCreate, so this must run
     * after it.
     */
    public void updatePromo(String ID,String name, String url){
        imageLoader.displayImage(url, collapseImage
                , bannerOptions);
        promoCode = ID;
        promoName = name;

    }
    /**
     * Builds a title-less dialog from custom_alert_dialog. canShowInfo "Y" shows the contact rows;
     * any other value hides them with GONE, so they take no space. The phone and email rows route
     * their taps to callAuthor and emailAuthor with the JSON objects passed in.
     */
    public void showAuthorDialog(Context context, boolean english, String titleStr
                                    ,String shortDescStr, String description, String imgPath
                                    , final JSONObject emailInfo, final JSONObject phoneInfo, String canShowInfo) {
        final Dialog aut_dialog = new Dialog(context, android.R.style.Theme_Dialog);
        aut_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        aut_dialog.setContentView(R.layout.custom_alert_dialog);

        TextView title = aut_dialog.findViewById(R.id.alertTitle);
        TextView shortDesc = aut_dialog.findViewById(R.id.alertShortDesc);
        TextView desc = aut_dialog.findViewById(R.id.alertDesc);
        ImageView btn = aut_dialog.findViewById(R.id.alertBtn);
        ImageView imgHeader = aut_dialog.findViewById(R.id.imgcontainer);
        LinearLayout authorEmail = aut_dialog.findViewById(R.id.author_email);
        LinearLayout authorPhone = aut_dialog.findViewById(R.id.author_phone);
        LinearLayout containerInfo = aut_dialog.findViewById(R.id.author_info_container);
        if(canShowInfo.equalsIgnoreCase("Y")){
            containerInfo.setVisibility(View.VISIBLE);
        }else{
            containerInfo.setVisibility(View.GONE);
        }
        authorPhone.setOnClickListener(view -> callAuthor(phoneInfo, view));
        authorEmail.setOnClickListener(view -> emailAuthor(emailInfo, view));
        // Header image options use the vasthu or the numerology square placeholder for loading,
        // empty URI and failure; the failure ternary is written inverted, but for each isVasthu
        // value it resolves to the same drawable as the other two.
        DisplayImageOptions tempOpt = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(isVasthu ? R.drawable.vasthu_holder_sq : R.drawable.numerology_holder_sq)
                .showImageForEmptyUri(isVasthu ? R.drawable.vasthu_holder_sq : R.drawable.numerology_holder_sq)
                .showImageOnFail(!isVasthu ? R.drawable.numerology_holder_sq : R.drawable.vasthu_holder_sq)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        imageLoader.displayImage(imgPath, imgHeader, tempOpt);



        // An empty short description is made INVISIBLE rather than GONE, so the layout keeps its
        // space.
        if(!shortDescStr.isEmpty()){
            shortDesc.setVisibility(View.VISIBLE);
        }
        else {
            shortDesc.setVisibility(View.INVISIBLE);
        }
        // Non-English text goes through TextConverter and is drawn in the Bamini font. English
        // text has each literal "NLN" in the short and long descriptions turned into a line break
        // and is then trimmed, so "Line oneNLNLine two " shows as two lines. The English title is
        // only trimmed.
        if(!english){
            Typeface po = TypefaceCache.getTypeface("fonts/Bamini.ttf", context);

            title.setTypeface(po, Typeface.BOLD);
            shortDesc.setTypeface(po, Typeface.BOLD);
            desc.setTypeface(po);
            title.setText(TextConverter.convert(titleStr));
            shortDesc.setText(TextConverter.convert(shortDescStr));
            desc.setText(TextConverter.convert(description));
        }
        else{
            title.setText(titleStr.trim());
            title.setTypeface(null, Typeface.BOLD);
            shortDesc.setTypeface(null, Typeface.BOLD);
            shortDesc.setText(shortDescStr.replace("NLN","\n").trim());
            desc.setText(description.replace("NLN","\n").trim());
        }

        // The layout is set after setContentView so the dialog spans the full width while its
        // height wraps the content.
        aut_dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        btn.setOnClickListener(view -> dismissDialog(aut_dialog, view));

        aut_dialog.show();

    }
    /**
     * Triggers the interstitial only when field 1 of the stored status is 1. Any exception from
     * the load is printed and swallowed, so the caller still goes on to finish(). Both callers
     * check first that adStatusParts is not null.
     */
    public void showInterstitial(){
            if(Integer.parseInt(adStatusParts[1]) == 1){
                try {
                    new BaseActivity() {}.LoadModuleInterstitialAd();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

    }
    /**
     * Chooses the English or the Tamil tab layout and labels it from categories[position];
     * position must lie within categories.
     */
    public View createTabView(int position) {
        View tab;

        if(english) {
            tab = LayoutInflater.from(this).inflate(R.layout.custom_tab_view_en, null);
        }
        else
            tab = LayoutInflater.from(this).inflate(R.layout.custom_tab_view, null);

        TextView tv = tab.findViewById(R.id.tab_textview);
        tv.setText(categories[position]);

        return tab;
    }

    /**
     * Must run after setupWithViewPager has created the tabs. An index with no tab gets null from
     * getTabAt and is skipped.
     */
    public void setupTabs() {
        int tabCount = categories.length;
        for(int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView = createTabView(i);
            if (tabView != null && null != tab) {
                tab.setCustomView(tabView);
            }
        }
    }
    /**
     * Click handler that passes the stored promotion to PromoFunction.setPromotion unless
     * promoCode is still "N0".
     */
    public void PromoFunction(View view){
        if(!promoCode.equalsIgnoreCase("N0")){
            new PromoFunction().setPromotion(promoCode, promoName, this);
        }
    }
    /**
     * Sets the label to the primary color; onTabUnselected sets it back to the secondary color. A
     * tab without a custom view is left as it is.
     */
    public void highlightTab(TabLayout.Tab tab) {
        View tabView = tab.getCustomView();
        if (tabView != null) {
            TextView tv = tabView.findViewById(R.id.tab_textview);
            tv.setTextColor(ContextCompat.getColor(this, R.color.textColorPrimary));
        }
    }

    /**
     * The clicked view's tag holds a JSON string, and the view's id picks the action.
     * author_phone_info dials and author_mail_info emails, each logging analytics when
     * "canTrackAuthInfo" is "Y". author_info and author_image open showAuthorDialog from the
     * "info" object plus "aEmail", "aContact" and "canShowContactInfo". A parse error, a missing
     * key or a view without a tag throws, and the catch only prints it.
     */
    public void authorContact(View view){
        try {
            JSONObject tagValues = new JSONObject(view.getTag().toString());
            if(view.getId() == R.id.author_phone_info){
                ContactHelper.callPhone( this
                                , tagValues.getString("value"));
                if(tagValues.getString("canTrackAuthInfo")
                        .equalsIgnoreCase("Y")){
                    analytics.logCustomEvent(isVasthu?"VASTHU_SASTHIRAM"
                                    :"NUMEROLOGY"
                            , isVasthu?"vasthu_action"
                                    :"numerology_action"
                            , tagValues.getString("analyticsValue")
                            , 0L);
                }
            }
            else if(view.getId() == R.id.author_mail_info){
                ContactHelper.sendEmail( this
                        , tagValues.getString("value")
                        , tagValues.getString("subject")
                        , tagValues.getString("bodyText"));
                if(tagValues.getString("canTrackAuthInfo")
                        .equalsIgnoreCase("Y")){
                    analytics.logCustomEvent(isVasthu?"VASTHU_SASTHIRAM"
                                    :"NUMEROLOGY"
                            , isVasthu?"vasthu_action"
                                    :"numerology_action"
                            , tagValues.getString("analyticsValue")
                            , 0L);
                }
            }
            else if(view.getId() == R.id.author_info
                    || view.getId() == R.id.author_image){
                JSONObject infoObj = tagValues.getJSONObject("info");
                showAuthorDialog(this, english, infoObj.getString("name")
                        , infoObj.getString("sDesc")
                        , infoObj.getString("desc")
                        , infoObj.getString("imgUrl")
                        , tagValues.getJSONObject("aEmail")
                        , tagValues.getJSONObject("aContact")
                        , tagValues.getString("canShowContactInfo"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Click handler for closing the screen: it shows an interstitial for an unsubscribed user once
     * the ad status is known, then finishes.
     */
    public void finishSection(View view) {
            if(!subscribed && adStatusParts != null){
            showInterstitial();
        }
        finish();
    }
    @Override
    public void onBackPressed(){
            if(!subscribed && adStatusParts != null) {
            showInterstitial();
        }
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before setContentView so that the layout and strings load in the
        // chosen language.
        super.onCreate(savedInstanceState);

        new LocaleHelper(this).applyLocale(getResources().getConfiguration());
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        english = prefs.getBoolean("ENGLISH_VIEW", false);
        urlType = prefs.getString("URL_TYPE","");
        isVasthu = urlType.equalsIgnoreCase("vasthu");
        Typeface po = TypefaceCache.getTypeface("fonts/Bamini.ttf", this);
        setContentView(R.layout.vasthu_activity_main);
        sectionTitle = findViewById(R.id.section_title);


        // Mode 0 is Context.MODE_PRIVATE. The yearly-subscription flag is checked first, and the
        // donation flag only when that one is false.
        SharedPreferences sharedPrefs = this.getSharedPreferences(
                "com.dranevia.tamilcalendar.prefs", 0);
        subscribed = sharedPrefs.getBoolean("YEARLY_SUBSCRIPTION", false);
        if(!subscribed){
            subscribed = sharedPrefs.getBoolean("IS_DONATED", false);
        }
        if(!english){
            sectionTitle.setTypeface(po, Typeface.BOLD);
            applySectionTitle(getResources().getString(isVasthu?R.string.vasthupalan_title:R.string.numerology));
        }else{
            applySectionTitle(getResources().getString(isVasthu?R.string.vasthupalan_title_en:R.string.numerology_en));
        }

        // On recreation, the ad status saved in onSaveInstanceState is put back into CalendarApp;
        // adStatusParts is not rebuilt here and stays null until applyAdStatus runs again.
        if(savedInstanceState != null){
            CalendarApp.setModuleAdsDisplaySettings( savedInstanceState.getString("adStatus"));
        }
        collapseImage = findViewById(R.id.collapse_image_container);
        categories = english?new String[]{getResources().getString(R.string.category_en)}
                :new String[]{getResources().getString(R.string.category)};

        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so it is set up once with default settings and
        // reused after that.
        if (!imageLoader.isInited()) {
            ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
            imageLoader.init(config);
        }
        analytics = new AnalyticsTracker(this);
        analytics.logUnused(isVasthu?"VASTHU_SASTHIRAM"
                :"NUMEROLOGY");

        bannerOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.banner_placeholder)
                .showImageForEmptyUri(R.drawable.banner_placeholder)
                .showImageOnFail(R.drawable.banner_placeholder)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        final ViewPager pager = findViewById(R.id.viewpager_container);
        setupPager(pager);

        // Give the TabLayout the ViewPager
        tabLayout = findViewById(R.id.tabs_container);
        tabLayout.setupWithViewPager(pager);
        pager.setCurrentItem(selectedTab);
        setupTabs();
        // The initial tab is highlighted by hand, because the listener is added afterwards and is
        // not called for the tab that is already selected.
        highlightTab(tabLayout.getTabAt(selectedTab));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener () {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                highlightTab(tab);
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View tabView = tab.getCustomView();
                if (tabView != null) {
                    TextView tv = tabView.findViewById(R.id.tab_textview);
                    tv.setTextColor(ContextCompat.getColor(VasthuAuthorDashBoard.this,
                            R.color.textColorSecondary));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }
    @Override
    public void onDestroy(){
        // Resets the module ad settings to "0-0-0-0" so that later screens do not read this one's
        // status. After that, it cancels Volley requests tagged with this section's author URL, so
        // no responses are delivered after destruction.
        CalendarApp.setModuleAdsDisplaySettings( "0-0-0-0");
        super.onDestroy();
        VolleyManager.getInstance(this).getRequestQueue().cancelAll(isVasthu?
                "VASTHU_AUTHOR_URL"
                :"NUMEROLOGY_AUTHOR_URL");
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves CalendarApp's current ad status so that onCreate can restore it after recreation.
        outState.putString("adStatus",CalendarApp.getModuleAdsDisplaySettings());
    }
    // Pager adapter with one fragment per category
    private class AuthorPagerAdapter extends FragmentPagerAdapter {

        public AuthorPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Returns the number of categories, which is 1 with the array built in onCreate.
            return categories.length;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Each fragment gets only its page position.
            return VasthuAuthorFragment.newInstance(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return categories[position];
        }

    }
}
