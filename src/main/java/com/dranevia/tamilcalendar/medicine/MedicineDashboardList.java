/*
 * Loads a health dashboard from a remote POST endpoint on a background task and fills a shared
 * static list of MedicineItem. It then shows a banner and a one-page view pager whose only
 * fragment receives that list. The header, tab shadow and banner move with scroll through
 * updateHeaderOffset, which uses the translation limits set in setupDimensions. Author contact and
 * info travel as JSON strings: authorContact parses them from a view's tag and dials, emails or
 * opens a dialog. The ad code from the response is stored in CalendarApp. Its second
 * dash-separated field decides whether an interstitial is prepared after loading and loaded on
 * exit.
 */
package com.dranevia.tamilcalendar.medicine;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.dranevia.utils.HttpRequester;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.LocaleHelper;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.TextConverter;
import utils.ContactHelper;

import com.dranevia.tamilcalendar.BaseActivity;
import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.TypefaceCache;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.parallax.slidingTab.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

import com.dranevia.tamilcalendar.parallax.ParallaxActivity;
import com.dranevia.tamilcalendar.parallax.ParallaxPagerAdapter;

import q0.ContentFragment;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicineDashboardList extends ParallaxActivity {

    /**
     * Static so the static nested DashboardPagerAdapter can read it through getDashboardItems.
     * onPreExecute replaces it with an empty list and the background thread fills it, so it is
     * complete only once onPostExecute runs.
     */
    static ArrayList<MedicineItem> dashboardItems;
    /**
     * Set in onCreate from the language-specific string resource and returned as the title of the
     * single tab.
     */
    static String categoryTitle;
    String promoData;
    /**
     * Sent as the startIndex request parameter. Nothing here changes it, so each load asks from 0.
     */
    int startIndex = 0;
    String bannerUrl;
    /**
     * PromoFunction does nothing while this is "N0" or empty. loadDashboard replaces it with the
     * header action's actionType.
     */
    String actionType = "N0";
    DisplayImageOptions bannerOptions = null;
    boolean isPremium;
    private SlidingTabLayout tabLayout;

    private View tabShadow;
    private ImageView bannerImage;

    int screenWidth, screenHeight;
    ImageLoader imageLoader = null;
    AnalyticsTracker analytics;
    boolean englishView;
    SharedPreferences prefs;
    DisplayMetrics displayMetrics;
    ProgressBar progressBar;
    /**
     * Four dash-separated fields. This default stays when the response gives an empty code, and
     * onDestroy writes it back to CalendarApp.
     */
    String adCode = "0-0-0-0";
    /**
     * Stays null until onPostExecute splits the ad code for a non-premium user. The exit paths
     * test for null, so showAdIfNeeded is not reached before that.
     */
    String[] calendarParts = null;
    private LoadDashboardTask task;


    public static ArrayList<MedicineItem> getDashboardItems(){return dashboardItems;}

    static ImageView getBannerImage(MedicineDashboardList activity){
        return activity.bannerImage;
    }

    /**
     * The call is placed before the tracking flag is read. If "canTrackAuthInfo" or
     * "analyticsValue" is missing, the call still happens and only the event is skipped. A missing
     * "value" key aborts before any call, and the exception is printed.
     */
    private void dialPhone(JSONObject jsonObject, View view){
        try {
            ContactHelper.callPhone(this, jsonObject.getString("value"));
            if(jsonObject.getString("canTrackAuthInfo").equalsIgnoreCase("Y")){
                analytics.logCustomEvent("HEALTHCARE", "health_action", jsonObject.getString("analyticsValue"), 0L);
            }
        }catch (Exception ex){ex.printStackTrace();}

    }

    /**
     * Same pattern as dialPhone, but also needs "subject" and "bodyText" before the email is
     * started.
     */
    private void emailAuthor(JSONObject jsonObject, View view){
        try {
            ContactHelper.sendEmail(this, jsonObject.getString("value"), jsonObject.getString("subject"), jsonObject.getString("bodyText"));
            if(jsonObject.getString("canTrackAuthInfo").equalsIgnoreCase("Y")){
                analytics.logCustomEvent("HEALTHCARE", "health_action", jsonObject.getString("analyticsValue"), 0L);
            }
        }catch (Exception e) {e.printStackTrace();    }
    }

    /**
     * The view argument is ignored; it exists only so the method fits the click-listener lambda.
     */
    private static void dismissDialog(Dialog dialog, View v){
        dialog.dismiss();
    }

    @Override
    protected void updateHeaderOffset(int scrollY) {
        // The header follows the scroll up to minHeaderTranslation. With minHeaderHeight 200 and
        // tabHeight 48 the limit is -152. Then scrollY 60 gives -60, and scrollY 300 is clamped to
        // -152.
        float headerTransitionY = Math.max(-scrollY, minHeaderTranslation);
        headerView.setTranslationY(headerTransitionY);
        tabShadow.setTranslationY(headerTransitionY);
        // The banner moves the other way at a third of the header's offset: at -60 the banner
        // shifts by +20, giving the parallax effect.
        bannerImage.setTranslationY(-headerTransitionY / 3f);
    }

    public class LoadDashboardTask extends AsyncTask<Void, Void, ArrayList<MedicineItem>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Content stays hidden behind the progress bar until onPostExecute decides whether
            // there is anything to show.
            findViewById(R.id.visible_container).setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // A new list per run keeps a repeated load from appending to old items.
            dashboardItems = new ArrayList<MedicineItem>();
        }

        @Override
        protected ArrayList<MedicineItem> doInBackground(Void ... voids) {
            // Results reach the UI through the static list and the activity fields set by
            // loadDashboard. The null return value is never used.
            loadDashboard();
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<MedicineItem> result) {
            // The banner is requested even when the list is empty. bannerOptions show the
            // placeholder while loading, on failure, or for an empty URI.
            imageLoader.displayImage(bannerUrl, getBannerImage(MedicineDashboardList.this), bannerOptions);

            // An empty list covers a null response, a JSON error before the first item, and a
            // server list with no entries. All three end in the toast and finish().
            if(dashboardItems.size() != 0){
                setupViewPager();
                findViewById(R.id.visible_container).setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                if(!isPremium) {
                    // The code is stored globally and read back before splitting. For example,
                    // "0-1-0-0" gives calendarParts[1] = "1", so an interstitial is initiated if
                    // the load status is "N". Integer.parseInt expects that field to be numeric.
                    CalendarApp.setModuleAdsDisplaySettings(adCode);
                    calendarParts = CalendarApp.getModuleAdsDisplaySettings().split("-");
                    if(Integer.parseInt(calendarParts[1]) == 1){
                        if(CalendarApp.getModuleInterstialLoadStatus().equalsIgnoreCase("N")){
                            try {
                                new BaseActivity() {}.InitiateModuleInterstitialAd();
                            }catch (Exception ex){ex.printStackTrace();}

                        }
                    }
                }
            }else {
                Toast.makeText(getApplicationContext(), "Error in Network Connection. Please try again.", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }


    /**
     * Runs on the background thread and makes one POST with startIndex and the app and user JSON.
     * Header, ad and promo fields are parsed before the list, so a missing key there aborts before
     * any item is added. An error inside the loop keeps the items already added. Every
     * JSONException is caught and printed here.
     */
    public void loadDashboard(){
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("startIndex", String.valueOf(startIndex)));
        UserInfoProvider userInfoProvider = new UserInfoProvider(this);
        params.add(new BasicNameValuePair("appDetails", userInfoProvider.getAppInfoJson()));
        params.add(new BasicNameValuePair("userDetails", userInfoProvider.getUserInfoJson()));
        String jsonStr = null;
        HttpRequester httpRequester = new HttpRequester();

        UrlProvider config = new UrlProvider(this);

        // A null response skips all parsing, leaving the list empty and the fields at their
        // defaults.
        jsonStr = httpRequester.executeRequest(config.resolveUrl("OTC")+"/apps/api/get_health_categories.php", "POST", params);

        if (jsonStr != null) {

            try {
                int versionCode=0;
                // If the package lookup fails, versionCode stays 0 and the ad settings are read
                // under the key "0".
                try{versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;}catch (PackageManager.NameNotFoundException ex){ex.printStackTrace();}
                JSONObject jsonDashboard = new JSONObject(jsonStr);
                JSONObject dashboardDetails = jsonDashboard.getJSONObject("data");
                JSONObject dashboardList = dashboardDetails.getJSONObject("dashboard");
                JSONObject dashoardHeader = dashboardDetails.getJSONObject("header");
                JSONArray dashList = dashboardList.getJSONArray("list");
                // Ad settings are keyed by the installed version code
                JSONObject adSettings = dashboardDetails.getJSONObject("adSettings");
                // org.json's getString throws when the key is absent, which ends parsing with no
                // items. The fallback below therefore applies only to an empty value.
                adCode = adSettings.getString(String.valueOf(versionCode));
                if(adCode == null || adCode.isEmpty()){adCode = "0-0-0-0";}
                JSONObject action = dashoardHeader.getJSONObject("action");
                bannerUrl = dashoardHeader.getString("imgUrl");
                actionType = action.getString("actionType");
                promoData = action.getString("data");
                int lengthDashboard = dashList.length();
                // The length check only guards the loop; a zero-length list leaves dashboardItems
                // empty.
                if (lengthDashboard != 0) {
                    for (int i = 0; i < lengthDashboard; i++) {
                        JSONObject dashListItem = dashList.getJSONObject(i);
                        MedicineItem newItem = new MedicineItem();
                        // Outside English view, every text field except rsCount passes through
                        // TextConverter.convert. In English view the raw strings are stored.
                        if(!englishView){
                            newItem.setTitle(TextConverter.convert(dashListItem.getString("title")));
                            newItem.setSubTitle(TextConverter.convert(dashListItem.getString("subTitle")));
                            newItem.setAuthor(TextConverter.convert(dashListItem.getString("author")));
                            newItem.setRsCount(dashListItem.getString("rsCount"));
                            newItem.setSubText(TextConverter.convert(dashListItem.getString("subText")));
                            newItem.setBtnText(TextConverter.convert(dashListItem.getString("btnText")));
                        }else {
                            newItem.setTitle(dashListItem.getString("title"));
                            newItem.setSubTitle(dashListItem.getString("subTitle"));
                            newItem.setAuthor(dashListItem.getString("author"));
                            newItem.setRsCount(dashListItem.getString("rsCount"));
                            newItem.setSubText(dashListItem.getString("subText"));
                            newItem.setBtnText(dashListItem.getString("btnText"));
                        }
                        newItem.setCatCode(dashListItem.getString("catCode"));
                        newItem.setImgUrl(dashListItem.getString("imgUrl"));
                        // When this is "Y" (any case), the aContact, aEmail and aInfo objects must
                        // be present and are kept as JSON strings for later parsing. For any other
                        // value they are neither read nor set.
                        String canShowAuthorInfo = dashListItem.getString("canShowAuthInfo");
                        newItem.setTextShare(dashListItem.getString("textShare"));
                        newItem.setCanShowContactInfo(dashListItem.getString("canShowContactInfo"));
                        if(canShowAuthorInfo.equalsIgnoreCase("Y")){
                            JSONObject aContact = dashListItem.getJSONObject("aContact");
                            JSONObject aEmail = dashListItem.getJSONObject("aEmail");
                            JSONObject aInfo = dashListItem.getJSONObject("aInfo");
                            newItem.setAuthorContact(aContact.toString());
                            newItem.setAuthorEmail(aEmail.toString());
                            newItem.setAuthorInfo(aInfo.toString());
                        }
                        newItem.setCanShowAuthInfo(canShowAuthorInfo);

                        dashboardItems.add(newItem);
                    }
                }
            } catch (final JSONException e) {e.printStackTrace();}
        }
    }

    /**
     * fontType is true for English view, since authorContact passes englishView. false selects the
     * Bamini font with converted text. The contact rows always get click listeners, even while
     * hidden.
     */
    public void showAuthorDialog(Context cntx, boolean fontType, final String name, String sDesc, String desc, String imgUrl, final JSONObject eObj, final JSONObject pObj, String showContact){
        final Dialog dialog = new Dialog(cntx,android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);
        TextView nameTxt = dialog.findViewById(R.id.alertTitle);
        TextView sDescTxt = dialog.findViewById(R.id.alertShortDesc);
        TextView descTxt = dialog.findViewById(R.id.alertDesc);
        ImageView okBtn = dialog.findViewById(R.id.alertBtn);
        ImageView img = dialog.findViewById(R.id.imgcontainer);
        LinearLayout emailLinear = dialog.findViewById(R.id.author_email);
        LinearLayout phoneLinear = dialog.findViewById(R.id.author_phone);

        LinearLayout layoutDetails = dialog.findViewById(R.id.author_info_container);

        // Only an exact case-insensitive "Y" shows the contact section; any other value hides it
        // and frees its space.
        if(showContact.equalsIgnoreCase("Y")){
            layoutDetails.setVisibility(View.VISIBLE);
        }else {
            layoutDetails.setVisibility(View.GONE);
        }

        // Both lambdas capture the JSON objects passed in, so each dialog acts on its own author's
        // phone and email.
        phoneLinear.setOnClickListener(v -> dialPhone(pObj, v));


        emailLinear.setOnClickListener(v -> emailAuthor(eObj, v));




        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.medicie_holder_sq)
                .showImageForEmptyUri(R.drawable.medicie_holder_sq)
                .showImageOnFail(R.drawable.medicie_holder_sq)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        imageLoader.displayImage(imgUrl, img, options);
        // INVISIBLE rather than GONE keeps the short-description space in the layout when it is
        // empty.
        if(sDesc.isEmpty()){
            sDescTxt.setVisibility(View.INVISIBLE);
        }else {
            sDescTxt.setVisibility(View.VISIBLE);
        }
        if(!fontType) {
            Typeface font = TypefaceCache.getTypeface("fonts/Bamini.ttf", cntx);
            nameTxt.setTypeface(font, Typeface.BOLD);
            sDescTxt.setTypeface(font, Typeface.BOLD);
            descTxt.setTypeface(font);
            nameTxt.setText(TextConverter.convert(name));
            sDescTxt.setText(TextConverter.convert(sDesc));
            descTxt.setText(TextConverter.convert(desc));
        }else {

            nameTxt.setText(name.trim());
            nameTxt.setTypeface(null, Typeface.BOLD);
            sDescTxt.setTypeface(null, Typeface.BOLD);
            // In English view "NLN" markers become line breaks, so "Line oneNLNLine two" shows on
            // two lines. The name gets no such replacement.
            sDescTxt.setText(sDesc.replace("NLN", "\n").trim());
            descTxt.setText(desc.replace("NLN", "\n").trim());
        }

        // Set after setContentView so the dialog spans the screen width and wraps its height.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        okBtn.setOnClickListener(v -> dismissDialog(dialog, v));
        dialog.show();

    }

    /**
     * Only called from the exit paths once calendarParts is set. A second field of 1 triggers the
     * module interstitial load, and any exception is printed.
     */
    public void showAdIfNeeded() {
        if (Integer.parseInt(calendarParts[1]) == 1) {
            try {
                new BaseActivity() {}.LoadModuleInterstitialAd();
            } catch (Exception e) {e.printStackTrace();    }
        }
    }

    /**
     * A promotion starts only when the header gave an actionType other than "N0" and not empty.
     */
    public void PromoFunction(View view) {
        if(!actionType.equalsIgnoreCase("N0") && !actionType.isEmpty()){
            PromoFunction promoFunction = new PromoFunction();
            promoFunction.setPromotion(actionType,promoData,this);
        }
    }

    /**
     * The minimum header translation leaves the tab strip visible. With a min header height of 200
     * px and a tab height of 48 px it is -152 px.
     */
    protected void setupDimensions(){
        int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
        minHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
        headerHeight  = getResources().getDimensionPixelSize(R.dimen.header_height);
        minHeaderTranslation = -minHeaderHeight + tabHeight;
        // A single page matches the pager adapter, which serves position 0 only.
        numFragments = 1;
    }

    /**
     * The adapter is created once and reused. It is then attached to the pager before the tab
     * layout is bound to that pager.
     */
    protected void setupViewPager(){
        if(pagerAdapter == null) {
            pagerAdapter =  new DashboardPagerAdapter(getSupportFragmentManager(), numFragments);
        }
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setOnPageChangeListener(getPageChangeListener());
        tabLayout.setViewPager(viewPager);
    }

    /**
     * Serves exactly one fragment built from the shared static dashboard list.
     */
    private static class DashboardPagerAdapter extends ParallaxPagerAdapter {



        public DashboardPagerAdapter(FragmentManager fm, int pagerMode) {
            super(fm, pagerMode);
        }

        @NonNull
        @Override
        public Fragment getItem(int pos) {

            if(pos == 0) {
                Bundle bundle = new Bundle();
                // The fragment gets the list by reference at creation time, so it must be called
                // after loading finishes, as setupViewPager is.
                ArrayList<MedicineItem> set_one = MedicineDashboardList.getDashboardItems();
                bundle.putSerializable("set_one", set_one);
                bundle.putInt("pos",pos);

                return ContentFragment.newInstance(bundle);
            }else {
                // Any position other than 0 throws, which holds as long as numFragments is 1.
                throw new IllegalArgumentException("Wrong page given " + pos);
            }

        }

        @Override
        public CharSequence getPageTitle(int position) {
            if(position == 0){
                return MedicineDashboardList.categoryTitle;
            }else {
                throw new IllegalArgumentException("wrong position for the fragment in vehicle page");
            }
        }

    }



    /**
     * The view's tag must be a JSON string; the view id picks the action. The phone and mail rows
     * read "value" and the tracking keys. The info and image views read the nested "info" object
     * and open the author dialog. Any parse or missing-key exception is printed and nothing
     * further happens.
     */
    public void authorContact(View v) {
        try {
            JSONObject aTag = new JSONObject(v.getTag().toString());
            if(v.getId() == R.id.author_phone_info) {
                ContactHelper.callPhone(this, aTag.getString("value"));
                if(aTag.getString("canTrackAuthInfo").equalsIgnoreCase("Y")){
                    analytics.logCustomEvent("HEALTHCARE", "health_action", aTag.getString("analyticsValue"), 0L);
                }
            }else if(v.getId() == R.id.author_mail_info) {
                ContactHelper.sendEmail(this, aTag.getString("value"), aTag.getString("subject"), aTag.getString("bodyText"));

                if(aTag.getString("canTrackAuthInfo").equalsIgnoreCase("Y")){
                    analytics.logCustomEvent("HEALTHCARE", "health_action", aTag.getString("analyticsValue"), 0L);
                }
            }else if(v.getId() == R.id.author_info || v.getId() == R.id.author_image) {
                JSONObject aDetails = aTag.getJSONObject("info");

                // The email object goes in as eObj and the contact object as pObj, matching
                // showAuthorDialog's parameter order.
                showAuthorDialog(this, englishView, aDetails.getString("name"), aDetails.getString("sDesc"), aDetails.getString("desc"), aDetails.getString("imgUrl"), aTag.getJSONObject("aEmail"), aTag.getJSONObject("aContact"), aTag.getString("canShowContactInfo"));
            }

        }catch (Exception e) {e.printStackTrace();    }
    }

    /**
     * Non-premium users who reached a loaded dashboard may get an interstitial before the activity
     * closes.
     */
    public void finishActivity(View v) {
        if (!isPremium && calendarParts != null) {
            showAdIfNeeded();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back press does the same as finishActivity instead of the default behaviour.
        if (!isPremium && calendarParts != null) {
            showAdIfNeeded();
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale is applied before setContentView so the inflated layout uses it.
        new LocaleHelper(this).applyLocale(getResources().getConfiguration());

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        englishView = prefs.getBoolean("ENGLISH_VIEW", false);
        if(!englishView){
            // The layout and title are chosen by the stored ENGLISH_VIEW preference, which
            // defaults to false.
            setContentView(R.layout.medicine_activity_main);
            categoryTitle = getString(R.string.medicine_category);
        }else {
            setContentView(R.layout.medicine_activity_main_en);
            categoryTitle = getString(R.string.medicine_category_en);
        }


        progressBar = findViewById(R.id.progress_async);
        SharedPreferences pref = getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        // A user counts as premium if either the yearly subscription flag or the donation flag is
        // set.
        isPremium = pref.getBoolean("YEARLY_SUBSCRIPTION", false);
        if(!isPremium) {
            isPremium = pref.getBoolean("IS_DONATED", false);
        }
        analytics = new AnalyticsTracker(this);
        analytics.logUnused("HEALTHCARE_DASHBOARD");

        displayMetrics = getBaseContext()
                .getResources().getDisplayMetrics();

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        imageLoader = ImageLoader.getInstance();
        // The shared ImageLoader is initialised only once per process with the default
        // configuration.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }

        bannerOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.banner_placeholder)
                .showImageForEmptyUri(R.drawable.banner_placeholder)
                .showImageOnFail(R.drawable.banner_placeholder)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        bannerImage = findViewById(R.id.bannerimage);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.navig_tab);
        tabShadow = findViewById(R.id.navig_tab_shadow);
        headerView = findViewById(R.id.header);

        // A restored instance is closed rather than rebuilt
        if (savedInstanceState != null) {
            finish();
        }else{
            task = new LoadDashboardTask();
            // The thread-pool executor lets this load run alongside other AsyncTasks rather than
            // queueing behind them.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // This runs before onPostExecute can, since onPostExecute is posted to the main thread
            // that is still inside onCreate. So numFragments and the header limits are ready when
            // setupViewPager runs.
            setupDimensions();


        }

    }


    @Override
    public void onDestroy() {


        // cancel(false) does not interrupt a running request. A cancelled AsyncTask calls
        // onCancelled instead of onPostExecute, so the views are not touched after destruction.
        if (task != null)
            task.cancel(false);
        // Resets the global ad setting so a later screen does not inherit this dashboard's code.
        CalendarApp.setModuleAdsDisplaySettings("0-0-0-0");

        super.onDestroy();

        System.gc();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The three current view translations are stored under separate keys before the superclass
        // saves its state.
        outState.putFloat("image_translation_y", bannerImage.getTranslationY());
        outState.putFloat("header_translation_y", headerView.getTranslationY());
        outState.putFloat("shadow_translation_y", tabShadow.getTranslationY());
        super.onSaveInstanceState(outState);
    }
}
