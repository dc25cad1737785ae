/*
 * Loads a list of pariharam authors from a server and shows it in a single-page parallax pager
 * under a banner image, with contact and info dialogs and module interstitial ads for users who
 * have not subscribed. onCreate picks the layout and language from preferences, sets up the image
 * loader and views, then starts LoadAuthorsTask. The task clears the static authorList on the UI
 * thread, fills it on a worker thread through fetchAuthors, and then either builds the pager or
 * shows a toast and finishes. The static authorList and category are how AuthorPagerAdapter
 * reaches the loaded data. The ad settings parsed into timeParts after loading decide whether
 * leaving the screen shows an interstitial.
 */
package com.dranevia.tamilcalendar.pariharam;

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

import com.dranevia.utils.UserInfoProvider;
import utils.ContactHelper;
import com.dranevia.utils.HttpRequester;
import com.dranevia.utils.LocaleHelper;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.TextConverter;

import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.BaseActivity;
import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.TypefaceCache;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.parallax.slidingTab.SlidingTabLayout;

import com.dranevia.tamilcalendar.parallax.ParallaxActivity;
import com.dranevia.tamilcalendar.parallax.ParallaxPagerAdapter;

import authors.AuthorListFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Works on top of ParallaxActivity: it fills in the inherited header sizes, the pager adapter and
 * the header offset, and keeps the fields that fetchAuthors writes and onPostExecute reads.
 */
public class PariharamAuthorList extends ParallaxActivity {
    SharedPreferences prefs;
    /**
     * Sent as the "startIndex" request parameter and only read, so every request starts from index
     * 0.
     */
    int startIndex = 0;
    boolean subscribed, englishView;
    AnalyticsTracker analytics;
    DisplayImageOptions bannerOptions = null;
    ImageLoader imageLoader = null;
    String imageUrl;
    private ImageView bannerImage;
    private SlidingTabLayout tabLayout;

    int screenWidth;
    int screenHeight;
    DisplayMetrics displayMetrics;

    ProgressBar progressBar;

    private View tabShadow;

    /**
     * PromoFunction does nothing while actionType equals "N0", ignoring case; fetchAuthors
     * replaces it and actionData with the server's header action.
     */
    String actionType = "N0", actionData;
    /**
     * Four hyphen-separated parts, of which only part 1 is read here: a value of 1 enables the
     * interstitial, so the default leaves ads off.
     */
    String adSetting = "0-0-0-0";

    /**
     * Static so that AuthorPagerAdapter can read it; onPreExecute recreates it, and fetchAuthors
     * fills it from the worker thread.
     */
    static ArrayList<PariharamItem> authorList;
    /**
     * The title of the single pager page, set in onCreate from a string resource chosen by
     * language.
     */
    static String category;

    /**
     * Stays null unless a non-subscribed user's list loaded; both exit paths check for null before
     * showInterstitial indexes into it.
     */
    String[] timeParts;

    private LoadAuthorsTask loadTask;

    /**
     * Lets LoadAuthorsTask reach the private banner view when it displays the downloaded banner.
     */
    static ImageView getBannerImage(PariharamAuthorList activity) {
        return activity.bannerImage;
    }

    public static ArrayList<PariharamItem> getAuthorList() {
        return authorList;
    }

    /**
     * tagObj must hold "value", "canTrackAuthInfo" and "analyticsValue"; a missing key throws and
     * is only printed, so the call may already be placed before tracking fails.
     */
    private void dialPhone( JSONObject tagObj, View v ) {
        try {
            String phone = tagObj.getString("value");
            ContactHelper.callPhone(this, phone);
            if (tagObj.getString("canTrackAuthInfo").equalsIgnoreCase("Y"))
                analytics.logCustomEvent("PARIHARAM", "pariharam_action", tagObj.getString("analyticsValue"), 0L);
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as dialPhone, with "subject" and "bodyText" also required before the mail is
     * composed.
     */
    private void sendEmail( JSONObject tagObj, View v ) {
        try {
            String email = tagObj.getString("value");
            String subject_val = tagObj.getString("subject");
            String body_val = tagObj.getString("bodyText");
            ContactHelper.sendEmail(this, email, subject_val, body_val);
            if (tagObj.getString("canTrackAuthInfo").equalsIgnoreCase("Y"))
                analytics.logCustomEvent("PARIHARAM", "pariharam_action", tagObj.getString("analyticsValue"), 0L);
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    @Override
    protected void updateHeaderOffset(int y) {
        // Clamps the scroll so the header never moves past minHeaderTranslation; with a limit of
        // -152, y = 100 gives -100 and y = 300 stops at -152.
        float translationY = Math.max(-y, minHeaderTranslation);

        headerView.setTranslationY(translationY);
        tabShadow.setTranslationY(translationY);
        // The banner moves at a third of the header's offset in the opposite direction, so a
        // header shift of -90 moves it by +30, which gives the parallax effect.
        bannerImage.setTranslationY(-translationY / 3);

    }

    /**
     * Runs on the worker thread from doInBackground and posts the start index plus app and user
     * info JSON; results come back only through fields and authorList, not a return value.
     */
    public void fetchAuthors() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("startIndex", String.valueOf(this.startIndex)));
        UserInfoProvider userInfoProvider = new UserInfoProvider(this);
        params.add(new BasicNameValuePair("appDetails", userInfoProvider.getAppInfoJson()));
        params.add(new BasicNameValuePair("userDetails", userInfoProvider.getUserInfoJson()));
        UrlProvider serverConfig = new UrlProvider(this);
        HttpRequester httpClientHelper = new HttpRequester();
        String url = serverConfig.resolveUrl("OTC") + "/apps/api/get_pp_authors.php";
        String jsonStr = httpClientHelper.executeRequest(url, "POST", params);

        // A null response leaves authorList empty, and onPostExecute then shows the network toast
        // and finishes.
        if (jsonStr == null)
            return;

        try {
            // The app's version code is the key into adSettings; if the package lookup fails it
            // stays 0, so the key "0" is looked up.
            int version_code = 0;
            try {
                version_code = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            JSONObject dataSet = new JSONObject(jsonStr).getJSONObject("data");
            JSONObject dashboard = dataSet.getJSONObject("dashboard");
            JSONObject header = dataSet.getJSONObject("header");

            JSONObject adSettings = dataSet.getJSONObject("adSettings");

            JSONArray array_list = dashboard.getJSONArray("list");
            JSONObject headerButton = header.getJSONObject("action");
            // getString throws when there is no entry for this version, and that skips the banner
            // URL, the header action and the whole list, because they are read after this line.
            adSetting = adSettings.getString(String.valueOf(version_code));

            // An empty entry falls back to the default with ads off.
            if (adSetting == null || adSetting.isEmpty())
                adSetting = "0-0-0-0";

            imageUrl = header.getString("imgUrl");
            actionType = headerButton.getString("actionType");
            actionData = headerButton.getString("data");

            int size = array_list.length();
            // With zero items the list stays empty, and the caller treats that as a failed load.
            if ( size == 0 ) {
                return;
            }

            for ( int i = 0; i < size; ++i ) {
                JSONObject authorObj = array_list.getJSONObject(i);
                PariharamItem item = new PariharamItem();

                // Outside English view the text fields go through TextConverter, which matches the
                // Bamini font the dialog uses; rsCount is stored unconverted in both branches.
                if (!this.englishView) {
                    item.setTitle(TextConverter.convert(authorObj.getString("title")));
                    item.setSubTitle(TextConverter.convert(authorObj.getString("subTitle")));
                    item.setAuthor(TextConverter.convert(authorObj.getString("author")));
                    item.setRsCount(authorObj.getString("rsCount"));
                    item.setSubText(TextConverter.convert(authorObj.getString("subText")));
                    item.setBtnText(TextConverter.convert(authorObj.getString("btnText")));
                }
                else {
                    item.setTitle(authorObj.getString("title"));
                    item.setSubTitle(authorObj.getString("subTitle"));
                    item.setAuthor(authorObj.getString("author"));
                    item.setRsCount(authorObj.getString("rsCount"));
                    item.setSubText(authorObj.getString("subText"));
                    item.setBtnText(authorObj.getString("btnText"));
                }
                item.setAuthorId(authorObj.getString("authorId"));
                item.setImgUrl(authorObj.getString("imgUrl"));
                String canShowAuthInfo = authorObj.getString("canShowAuthInfo");
                String canShowPopupText = authorObj.getString("textShare");
                item.setTextShare(canShowPopupText);
                String canShowContactInfo = authorObj.getString("canShowContactInfo");
                item.setCanShowContactInfo(canShowContactInfo);
                // The contact, email and info JSON is stored only when the flag is "Y" in any
                // case, so items with any other value keep those fields unset.
                if (canShowAuthInfo.equalsIgnoreCase("Y")) {
                    JSONObject contactObj = authorObj.getJSONObject("aContact");
                    JSONObject emailObj = authorObj.getJSONObject("aEmail");
                    JSONObject infoObj = authorObj.getJSONObject("aInfo");
                    item.setContact(contactObj.toString());
                    item.setEmail(emailObj.toString());
                    item.setInfo(infoObj.toString());
                }
                item.setCanShowAuthInfo(canShowAuthInfo);
                // A missing key on a later item throws out of the loop, but items already added
                // stay in the list and are shown.
                authorList.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the author info popup used by authorContact; popupEmail and popupContact become the
     * tags that dialPhone and sendEmail read when their rows are tapped.
     */
    public void showAuthorDialog( Context context, boolean isEnglish, String title, String shortDes, String bigDes,
                                  String imgURL, JSONObject popupEmail, JSONObject popupContact, String canShowContactInfo) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Dialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);

        TextView titleView = dialog.findViewById(R.id.alertTitle);
        TextView shortDescView = dialog.findViewById(R.id.alertShortDesc);
        TextView descView = dialog.findViewById(R.id.alertDesc);
        ImageView closeButton = dialog.findViewById(R.id.alertBtn);
        ImageView icon = dialog.findViewById(R.id.imgcontainer);
        LinearLayout author_email = dialog.findViewById(R.id.author_email);
        LinearLayout author_phone = dialog.findViewById(R.id.author_phone);
        LinearLayout author_info_container = dialog.findViewById(R.id.author_info_container);

        // The contact rows are hidden entirely unless the flag is "Y", ignoring case.
        if (canShowContactInfo.equalsIgnoreCase("Y"))
            author_info_container.setVisibility(View.VISIBLE);
        else
            author_info_container.setVisibility(View.GONE);

        author_phone.setOnClickListener(view -> dialPhone(popupContact, view));
        author_email.setOnClickListener(view -> sendEmail(popupEmail, view));

        // These options use the square pariharam placeholder for loading, empty and failed images,
        // unlike the banner options built in onCreate.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.pariharam_holder_sq)
                .showImageForEmptyUri(R.drawable.pariharam_holder_sq)
                .showImageOnFail(R.drawable.pariharam_holder_sq)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        // Relies on imageLoader having been set up in onCreate.
        imageLoader.displayImage(imgURL, icon, options);

        // INVISIBLE keeps the row's space so the layout does not shift; emptiness is tested on the
        // raw text before any conversion.
        if (shortDes.isEmpty())
            shortDescView.setVisibility(View.INVISIBLE);
        else
            shortDescView.setVisibility(View.VISIBLE);

        // Non-English text is converted and drawn in the Bamini font; English text has "NLN"
        // markers turned into line breaks and is trimmed, though the title only gets trimmed.
        if (!isEnglish) {
            Typeface typeface = TypefaceCache.getTypeface("fonts/Bamini.ttf", context);
            titleView.setTypeface(typeface, Typeface.BOLD);
            shortDescView.setTypeface(typeface, Typeface.BOLD);
            descView.setTypeface(typeface);

            titleView.setText(TextConverter.convert(title));
            shortDescView.setText(TextConverter.convert(shortDes));
            descView.setText(TextConverter.convert(bigDes));
        }
        else {
            titleView.setText(title.trim());
            titleView.setTypeface(null, Typeface.BOLD);
            shortDescView.setTypeface(null, Typeface.BOLD);
            shortDescView.setText(shortDes.replace("NLN","\n").trim());
            descView.setText(bigDes.replace("NLN","\n").trim());
        }

        // Widens the dialog to full width after its content is set; the theme's default window
        // would otherwise wrap the content.
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        closeButton.setOnClickListener(view -> dismissDialog(dialog, view));
        dialog.show();
    }

    /**
     * Requires timeParts to be non-null, which both callers check; part 1 equal to 1 loads the
     * module interstitial through a throwaway BaseActivity.
     */
    public void showInterstitial() {
        if(Integer.parseInt(timeParts[1]) == 1) {
            new BaseActivity() {}.LoadModuleInterstitialAd();
        }
    }

    /**
     * Runs the header action received from the server, unless it is still the "N0" value.
     */
    public void PromoFunction(View view) {
        if (!actionType.equalsIgnoreCase("N0")) {
            new com.dranevia.tamilcalendar.PromoFunction().setPromotion(actionType, actionData, this);
        }
    }

    /**
     * Fills in the inherited sizes that updateHeaderOffset uses: with a minimum header of 200 px
     * and a tab of 48 px, minHeaderTranslation becomes -152, so the header slides up by at most
     * 152 px.
     */
    protected void setupDimensions() {
        int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);

        minHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
        headerHeight = getResources().getDimensionPixelSize(R.dimen.header_height);

        minHeaderTranslation =  -minHeaderHeight + tabHeight;
        // One page, which matches AuthorPagerAdapter accepting only position 0.
        numFragments = 1;
    }

    /**
     * Called from onPostExecute after authorList is filled, so the fragment arguments carry the
     * loaded list; an existing adapter is reused.
     */
    protected void setupViewPager() {
        if (pagerAdapter == null)
            pagerAdapter = new AuthorPagerAdapter(getSupportFragmentManager(), numFragments);

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setOnPageChangeListener(getPageChangeListener());
        tabLayout.setViewPager(viewPager);

    }

    /**
     * The view's tag must be a JSON string, and the view id chooses between calling, mailing and
     * opening the info dialog; any failure, including a missing tag, is only printed.
     */
    public void authorContact( View view ) {
        try {
            JSONObject tagObj = new JSONObject(view.getTag().toString());

            if (view.getId() == R.id.author_phone_info) {
                String phone = tagObj.getString("value");
                ContactHelper.callPhone(this, phone);

                if (tagObj.getString("canTrackAuthInfo").equalsIgnoreCase("Y"))
                    analytics.logCustomEvent("PARIHARAM", "pariharam_action", tagObj.getString("analyticsValue"), 0L);
            }
            else if (view.getId() == R.id.author_mail_info) {
                String email = tagObj.getString("value");
                String subject = tagObj.getString("subject");
                String body = tagObj.getString("bodyText");
                ContactHelper.sendEmail(this, email, subject, body);

                if (tagObj.getString("canTrackAuthInfo").equalsIgnoreCase("Y"))
                    analytics.logCustomEvent("PARIHARAM", "pariharam_action", tagObj.getString("analyticsValue"), 0L);
            }
            else if (view.getId() == R.id.author_info || view.getId() == R.id.author_image){
                // The info branch needs an "info" object with name, sDesc, desc and imgUrl, plus
                // aEmail, aContact and canShowContactInfo at the top level.
                JSONObject infoObj = tagObj.getJSONObject("info");
                showAuthorDialog(PariharamAuthorList.this, englishView, infoObj.getString("name"), infoObj.getString("sDesc"),
                        infoObj.getString("desc"), infoObj.getString("imgUrl"),
                        tagObj.getJSONObject("aEmail"), tagObj.getJSONObject("aContact"),
                        tagObj.getString("canShowContactInfo"));
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    public void finishActivity(View view) {
        // Non-subscribers whose ad settings were loaded may get an interstitial before the screen
        // closes.
        if ( !subscribed && timeParts != null )
            showInterstitial();

        finish();
    }

    @Override
    public void onBackPressed() {
        if ( !subscribed && timeParts != null )
            showInterstitial();

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper localeUpdater = new LocaleHelper(this);
        localeUpdater.applyLocale(getResources().getConfiguration());
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // This flag decides the layout, the page title, whether fetchAuthors converts text, and
        // how the dialog renders it.
        this.englishView = this.prefs.getBoolean("ENGLISH_VIEW", false);

        if ( !this.englishView ) {
            setContentView(R.layout.pariharam_activity_main);
            PariharamAuthorList.category = getString(R.string.pariharam_category);
        } else {
            setContentView(R.layout.pariharam_activity_main_en);
            PariharamAuthorList.category = getString(R.string.pariharam_category_en);
        }

        progressBar = findViewById(R.id.progress_async);

        // A separate named preferences file; either a yearly subscription or a donation counts as
        // subscribed and turns off ads.
        SharedPreferences prefs = getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        subscribed = prefs.getBoolean("YEARLY_SUBSCRIPTION", false);
        if (!subscribed) {
            subscribed = prefs.getBoolean("IS_DONATED", false);
        }

        analytics = new AnalyticsTracker(this);
        analytics.logUnused("PARIHARAM_DASHBOARD");

        Context context = getBaseContext();
        displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels ;
        screenHeight = displayMetrics.heightPixels ;

        // ImageLoader is a shared singleton, so it is set up only the first time any screen needs
        // it.
        imageLoader = ImageLoader.getInstance();
        if ( !imageLoader.isInited()) {
            ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
            imageLoader.init(config);
        }

        // Placeholders for loading, empty and failed URIs mean a failed fetch, which leaves
        // imageUrl null, still shows a banner.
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

        setupDimensions();

        bannerImage = findViewById(R.id.bannerimage);
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.navig_tab);
        tabShadow = findViewById(R.id.navig_tab_shadow);

        headerView = findViewById(R.id.header);

        // A restored instance would find the static list from an earlier load, so it closes
        // instead of showing it.
        if (savedInstanceState != null) {
            // A restored instance is closed instead of reloading the list
            finish();
        } else {
            loadTask = new LoadAuthorsTask();
            // The thread pool lets this load run alongside other AsyncTasks instead of waiting on
            // the default serial executor.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onDestroy() {
        // cancel(false) does not interrupt a request already in flight, but it stops onPostExecute
        // from touching a destroyed activity.
        if (loadTask != null)
            loadTask.cancel(false);
        // Resets the global module ad settings so later screens do not inherit this screen's
        // adSetting.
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
        // Stores the banner, header and shadow offsets under separate keys before the superclass
        // saves its own state.
        float translationY = bannerImage.getTranslationY();
        outState.putFloat("image_translation_y", translationY);

        translationY = headerView.getTranslationY();
        outState.putFloat("header_translation_y", translationY);

        translationY = tabShadow.getTranslationY();
        outState.putFloat("shadow_translation_y", translationY);

        super.onSaveInstanceState(outState);
    }

    /**
     * Serves the one author-list page, handing the fragment the static authorList under "set_one"
     * with "pos" 0.
     */
    private static class AuthorPagerAdapter extends ParallaxPagerAdapter {
        public AuthorPagerAdapter(FragmentManager fm, int numItems) {
            super(fm, numItems);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 is a programming error, since numFragments is 1.
            if (position != 0)
                throw new IllegalArgumentException("Wrong page given " + position);

            Bundle args = new Bundle();
            args.putSerializable("set_one", PariharamAuthorList.getAuthorList());
            args.putInt("pos", 0);
            return AuthorListFragment.newInstance(args);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position != 0)
                throw new IllegalArgumentException("wrong position for the fragment in page");

            return PariharamAuthorList.category;
        }

    }

    /**
     * An inner class so it can reach the activity's fields; doInBackground returns null, and
     * results travel through authorList and the fields fetchAuthors sets.
     */
    public class LoadAuthorsTask extends AsyncTask<Void, Void, ArrayList<PariharamItem>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            findViewById(R.id.visible_container).setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            // A fresh list is made on the UI thread before the worker starts, so a new load never
            // adds to an old list.
            authorList = new ArrayList<>();
        }

        @Override
        protected ArrayList<PariharamItem> doInBackground(Void... nothing) {
            fetchAuthors();
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<PariharamItem> nothing) {
            // The banner is requested even when the list is empty, just before the screen may
            // finish.
            imageLoader.displayImage(imageUrl, getBannerImage(PariharamAuthorList.this), bannerOptions);
            // An empty list covers a null response, a parse failure before the first item and a
            // server list with zero items.
            if (authorList.size() != 0) {
                setupViewPager();

                findViewById(R.id.visible_container).setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                if (!subscribed) {
                    // Publishes adSetting globally; with "0-1-0-0", timeParts[1] is "1", so the
                    // interstitial starts loading when its load status is still "N".
                    CalendarApp.setModuleAdsDisplaySettings(adSetting);
                    timeParts = CalendarApp.getModuleAdsDisplaySettings().split("-");
                    if(Integer.parseInt(timeParts[1]) == 1) {
                        if (CalendarApp.getModuleInterstialLoadStatus().equalsIgnoreCase("N")) {
                            new BaseActivity() {}.InitiateModuleInterstitialAd();
                        }
                    }
                }

            } else {
                // Loading failed, so the user gets a toast and the activity closes instead of
                // showing an empty pager.
                Toast.makeText(getApplicationContext(), "Error in Network Connection. Please try again.", Toast.LENGTH_LONG).show();
                PariharamAuthorList.this.finish();
            }
        }
    }
}
