/*
 * Shows a three-tab screen of Carnatic songs (latest, popular, singers) under a parallax header
 * whose banner image and promotion come from the server. On a fresh launch onCreate starts
 * LoadSongsTask: onPreExecute creates the three static lists, fetchSongs posts to the server on a
 * background thread and fills them along with the banner URL, promo action and ad flag, and
 * showResults then builds the pager or closes the screen. The static pager adapter reads the lists
 * and tab labels through static members, so they must be filled before setupViewPager runs. Tapped
 * views route to the promo, songs popup and author contact dialogs, and the Tamil or English
 * choice from preferences selects layouts, text conversion and fonts throughout.
 */
package com.dranevia.tamilcalendar.music;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.AppIdProvider;
import com.dranevia.utils.MessageUtil;
import com.dranevia.utils.TextConverter;
import com.dranevia.utils.HttpRequester;
import com.dranevia.utils.IntentUtils;
import com.dranevia.utils.UrlProvider;
import com.dranevia.tamilcalendar.BaseActivity;
import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.TypefaceCache;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.AppSettings;
import com.dranevia.tamilcalendar.parallax.ParallaxActivity;
import com.dranevia.tamilcalendar.parallax.slidingTab.SlidingTabLayout;
import com.dranevia.tamilcalendar.PromoFunction;
import com.google.android.gms.ads.InterstitialAd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarnaticDashboardList extends ParallaxActivity {

    /**
     * Tab titles are static so the static DashboardPagerAdapter can return them. onCreate sets
     * them in Tamil or English on each creation.
     */
    static String latestLabel;
    static String popularLabel;
    static String singerLabel;
    /**
     * Sent to the server as the "startIndex" form field by fetchSongs.
     */
    int startIndex = 0;
    ProgressBar progressBar;
    /**
     * Network type reported by AppIdProvider. A value of "2G" (any case) makes onCreate show a
     * slow-network notice.
     */
    String networkType;

    DisplayImageOptions imageOptions = null;
    ImageLoader imageLoader = null;


    private ImageView bannerImageView;

    /**
     * Banner image URL taken from the response's header object. showResults passes it to the image
     * loader, which shows the placeholder if it is still null or empty.
     */
    String imageUrl;

    SharedPreferences preferences;
    /**
     * Read once in onCreate from the "ENGLISH_VIEW" preference. False, the default, means Tamil
     * layouts and TextConverter-converted text are used everywhere.
     */
    boolean englishView;
    DisplayMetrics displayMetrics;
    int screenWidth;
    int screenHeight;

    private SlidingTabLayout tabLayout;
    private View tabShadow;

    AnalyticsTracker tracker;

    /**
     * Lists shared with the pager fragments through the static getters. LoadSongsTask.onPreExecute
     * replaces them with new empty lists, and fetchSongs fills them on the background thread.
     */
    static List<SongItem> latestSongs;
    static List<SongItem> popularSongs;
    static List<SongItem> authors;

    //promo
    String promoActionType = "N0";
    String promoData = "";
    //ads
    protected InterstitialAd interstitialAd;
    /**
     * Compared with "Y" in finishActivity. Nothing in this class assigns it another value.
     */
    String adEnabled = "N";
    /**
     * Parsed from adSettings under this app's version code. A value of 1 allows interstitial ads
     * in showResults and onBackPressed, and 0 skips them on back press.
     */
    int adFlag = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language preference must be read before setContentView, because it picks both the
        // layout and the label strings.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        englishView = preferences.getBoolean("ENGLISH_VIEW", false);
        if (!englishView) {
            setContentView(R.layout.carnatic_activity_main);
            latestLabel = getString(R.string.latest);
            popularLabel = getString(R.string.popular);
            singerLabel = getString(R.string.singer);
        } else {
            setContentView(R.layout.carnatic_activity_main_en);
            latestLabel = getString(R.string.latest_en);
            popularLabel = getString(R.string.popular_en);
            singerLabel = getString(R.string.singer_en);
        }
        progressBar = findViewById(R.id.progress_async);
        AppIdProvider appIdProvider = new AppIdProvider();
        networkType = appIdProvider.getNetworkType(this);
        // Only a warning: the data load below still runs on a 2G connection.
        if (networkType.equalsIgnoreCase("2G")) {
            MessageUtil.show(getString(R.string.network_ack), this);
        }
        tracker = new AnalyticsTracker(this);
        tracker.logUnused("DEVOTIONAL_DASHBOARD");

        displayMetrics = getBaseContext().getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        imageLoader = ImageLoader.getInstance();
        // The ImageLoader singleton is shared by the whole process, so it is configured once and
        // later screens reuse it.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }
        // Banner options: cached in memory and on disk, scaled to fit exactly, fading in over 300
        // ms, with the same placeholder for loading, empty URL and failure.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.banner_placeholder)
                .showImageForEmptyUri(R.drawable.banner_placeholder)
                .showImageOnFail(R.drawable.banner_placeholder)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        // Must run before any scrolling, since updateHeaderOffset clamps against
        // minHeaderTranslation computed here.
        setupDimensions();
        bannerImageView = findViewById(R.id.bannerimage);

        // viewPager and headerView are inherited fields that ParallaxActivity works on, so they
        // are assigned here rather than declared locally.
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.navig_tab);
        tabShadow = findViewById(R.id.navig_tab_shadow);
        headerView = findViewById(R.id.header);

        // When the activity is recreated from saved state it closes instead of reloading, so a
        // fetch only starts on a fresh launch. The task uses the thread pool executor so it runs
        // in parallel with other AsyncTasks rather than in series.
        if (savedInstanceState != null) {
            finish();
        } else {
            new LoadSongsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    @Override
    protected void setupDimensions() {
        // The header may scroll up until only the tab strip shows. For example, a 48 px tab height
        // and a 200 px minimum header height give minHeaderTranslation = 48 - 200 = -152.
        int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);

        minHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
        headerHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        minHeaderTranslation = tabHeight + -minHeaderHeight;
        // Must match the three positions DashboardPagerAdapter handles. Any other position throws.
        numFragments = 3;

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the current parallax offsets of banner, header and tab shadow under fixed keys
        // before the base class saves its own state.
        outState.putFloat("image_translation_y", bannerImageView.getTranslationY());
        outState.putFloat("header_translation_y", headerView.getTranslationY());
        outState.putFloat("shadow_translation_y", tabShadow.getTranslationY());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void setupViewPager() {

        // The adapter is created only once. A second call reuses it with the same fragment manager
        // and page count.
        if (pagerAdapter == null) {
            pagerAdapter = new DashboardPagerAdapter(getSupportFragmentManager(), numFragments);
        }
        viewPager.setAdapter(pagerAdapter);
        // The listener is set on the tab layout, which forwards page changes, before the pager is
        // attached so the first page change is also delivered.
        tabLayout.setOnPageChangeListener(getPageChangeListener());
        tabLayout.setViewPager(viewPager);
    }

    @Override
    protected void updateHeaderOffset(int yOffset) {
        // Clamps the header's upward shift. With minHeaderTranslation -152, yOffset 100 gives -100
        // and yOffset 300 gives -152, so the tabs stay pinned. The banner moves by minus a third
        // of that (+33.3 px for -100), which produces the slower parallax motion behind the
        // header.
        float translationY = Math.max(-yOffset, minHeaderTranslation);
        headerView.setTranslationY(translationY);
        tabShadow.setTranslationY(translationY);
        bannerImageView.setTranslationY(-translationY / 3);
    }

    /**
     * Click handler that closes the screen. The interstitial is shown first only when adEnabled
     * equals "Y".
     */
    public void finishActivity(View view) {

        if (adEnabled.equalsIgnoreCase("Y")) {
            interstitialAd.show();
        }
        finish();
    }

    /**
     * Static accessors let the static pager adapter reach the lists. They return whatever
     * LoadSongsTask last created, or null before the first task has started.
     */
    public static List<SongItem> getLatestSongs() {
        return latestSongs;
    }

    public static List<SongItem> getPopularSongs() {
        return popularSongs;
    }

    public static List<SongItem> getAuthors() {
        return authors;
    }

    /**
     * Runs on the AsyncTask worker thread and must follow onPreExecute, because it adds to the
     * static lists created there. It posts the start index plus app and user JSON to the "OTC"
     * server base. A null response leaves every list empty, so showResults closes the screen.
     */
    public void fetchSongs() {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("startIndex", String.valueOf(startIndex)));
        UserInfoProvider appDetails = new UserInfoProvider(this);
        nameValuePairs.add(new BasicNameValuePair("appDetails", appDetails.getAppInfoJson()));
        nameValuePairs.add(new BasicNameValuePair("userDetails", appDetails.getUserInfoJson()));
        HttpRequester httpRequestHelper = new HttpRequester();
        UrlProvider serverConfig = new UrlProvider(this);
        String urChart = serverConfig.resolveUrl("OTC") + "/apps/api/get_carnatic_songs.php";
        String jsonData = httpRequestHelper.executeRequest(urChart, "POST", nameValuePairs);
        if (jsonData != null) {
            try {
                // The version code stays 0 if the package lookup fails, and that value is then
                // used as the adSettings key.
                int versionCode = 0;
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    versionCode = pInfo.versionCode;

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // Every getJSONObject, getJSONArray, getString and getInt call here throws
                // JSONException when its key is missing. The catch at the end then stops parsing,
                // and any items added so far stay in the lists.
                JSONObject tempObject = new JSONObject(jsonData);
                JSONObject dataObject = tempObject.getJSONObject("data");
                JSONObject latestObject = dataObject.getJSONObject("latest");
                JSONObject popularObject = dataObject.getJSONObject("popular");
                JSONObject headerObject = dataObject.getJSONObject("header");
                JSONObject adSettingObject = dataObject.getJSONObject("adSettings");
                JSONObject authorObject = dataObject.getJSONObject("author");
                JSONArray latestArray = latestObject.getJSONArray("list");
                JSONArray popularArray = popularObject.getJSONArray("list");
                JSONArray authorArray = authorObject.getJSONArray("list");
                // Each list's endIndex and loadMore values are stored in AppSettings for later
                // paging. Nothing here depends on them.
                AppSettings.setLatestEndIndex(latestObject.getInt("endIndex"));
                AppSettings.setLatestLoadMore(latestObject.getString("loadMore"));
                AppSettings.setPopularEndIndex(popularObject.getInt("endIndex"));
                AppSettings.setPopularLoadMore(popularObject.getString("loadMore"));
                JSONObject actionObject = headerObject.getJSONObject("action");
                String appVersion = String.valueOf(versionCode);
                // adSettings is keyed by version code: for example, version code 42 reads
                // adSettings["42"]. Because this lookup comes before the list loops, a missing key
                // ends parsing before any song is added.
                adFlag = Integer.parseInt(adSettingObject.getString(appVersion));
                promoActionType = actionObject.getString("actionType");
                promoData = actionObject.getString("data");
                imageUrl = headerObject.getString("imgUrl");
                int latestLength = latestArray.length();
                int popularlength = popularArray.length();
                int authorLength = authorArray.length();
                // Each entry becomes one SongItem in server order. Ad slots (isAd "Y", any case)
                // carry only adTag and the ad network, and all their other fields stay empty
                // strings.
                if (latestLength != 0) {
                    for (int i = 0; i < latestLength; i++) {
                        JSONObject songJson = latestArray.getJSONObject(i);
                        String isAd = songJson.getString("isAd");
                        boolean adTag = false;
                        String title = "";
                        String subTitle = "";
                        String author = "";
                        String catCode = "";
                        String imgSequence = "";
                        String audioCntUpdateOn = "";
                        String audioCntCanUpdate = "";
                        String searchData = "";
                        String details = "";
                        String isInfo = "";
                        String info = "";
                        String tImg = "";
                        String zImg = "";
                        String audioUrl = "";
                        String songCount = "";
                        String keyCode = "";
                        String adNetwork = "";
                        String tracker = "";
                        if (isAd.equalsIgnoreCase("Y")) {
                            adTag = true;
                            adNetwork = songJson.getString("adNw");
                        }
                        if (!adTag) {
                            // Only the displayed title, subtitle and author go through
                            // TextConverter in Tamil mode. searchData and details below keep the
                            // raw server text in both modes.
                            if (!englishView) {
                                title = TextConverter.convert(songJson.getString("title"));
                                subTitle = TextConverter.convert(songJson.getString("subTitle"));
                                author = TextConverter.convert(songJson.getString("author"));
                            } else {
                                title = songJson.getString("title");
                                subTitle = songJson.getString("subTitle");
                                author = songJson.getString("author");
                            }
                            catCode = songJson.getString("catCode");
                            imgSequence = songJson.getString("imgSequence");
                            audioCntUpdateOn = songJson.getString("aCntUpdOn");
                            audioCntCanUpdate = songJson.getString("aCntCanUpd");

                            searchData = songJson.getString("title");
                            // The trim removes the joining space when a part is empty. For
                            // example, subTitle "" and author "Ravi" give " Ravi", which trims to
                            // "Ravi".
                            details = (songJson.getString("subTitle") + " " + songJson.getString("author")).trim();
                            isInfo = songJson.getString("isInfo");
                            // "info" must be an object with a "desc" string even when isInfo says
                            // there is no information, or parsing stops here.
                            JSONObject infoObject = songJson.getJSONObject("info");
                            info = infoObject.getString("desc");
                            tImg = songJson.getString("t_img");
                            zImg = songJson.getString("z_img");
                            audioUrl = songJson.getString("audioUrl");
                            songCount = songJson.getString("audioViews");
                            keyCode = songJson.getString("code");
                            tracker = songJson.getString("tracker");
                        }
                        SongItem s = new SongItem(title, subTitle, author, catCode,
                                imgSequence, audioCntUpdateOn, audioCntCanUpdate, searchData,
                                details, isInfo, info, tImg, zImg, audioUrl, songCount, keyCode,
                                adTag, adNetwork, tracker);
                        latestSongs.add(s);

                    }
                }
                // Same field mapping as the latest loop, applied to the popular list.
                if (popularlength != 0) {
                    for (int i = 0; i < popularlength; i++) {
                        JSONObject songJson = popularArray.getJSONObject(i);
                        String isAd = songJson.getString("isAd");
                        boolean adTag = false;
                        String title = "";
                        String subTitle = "";
                        String author = "";
                        String catCode = "";
                        String imgSequence = "";
                        String audioCntUpdateOn = "";
                        String audioCntCanUpdate = "";
                        String searchData = "";
                        String details = "";
                        String isInfo = "";
                        String info = "";
                        String tImg = "";
                        String zImg = "";
                        String audioUrl = "";
                        String songCount = "";
                        String keyCode = "";
                        String adNetwork = "";
                        String tracker = "";
                        if (isAd.equalsIgnoreCase("Y")) {
                            adTag = true;
                            adNetwork = songJson.getString("adNw");
                        }
                        if (!adTag) {
                            if (!englishView) {
                                title = TextConverter.convert(songJson.getString("title"));
                                subTitle = TextConverter.convert(songJson.getString("subTitle"));
                                author = TextConverter.convert(songJson.getString("author"));
                            } else {
                                title = songJson.getString("title");
                                subTitle = songJson.getString("subTitle");
                                author = songJson.getString("author");
                            }
                            catCode = songJson.getString("catCode");
                            imgSequence = songJson.getString("imgSequence");
                            audioCntUpdateOn = songJson.getString("aCntUpdOn");
                            audioCntCanUpdate = songJson.getString("aCntCanUpd");
                            searchData = songJson.getString("title");
                            details = (songJson.getString("subTitle") + " " + songJson.getString("author")).trim();
                            isInfo = songJson.getString("isInfo");
                            JSONObject infoObject = songJson.getJSONObject("info");
                            info = infoObject.getString("desc");
                            tImg = songJson.getString("t_img");
                            zImg = songJson.getString("z_img");
                            audioUrl = songJson.getString("audioUrl");
                            songCount = songJson.getString("audioViews");
                            keyCode = songJson.getString("code");
                            tracker = songJson.getString("tracker");
                        }
                        SongItem s = new SongItem(title, subTitle, author, catCode,
                                imgSequence, audioCntUpdateOn, audioCntCanUpdate, searchData,
                                details, isInfo, info, tImg, zImg, audioUrl, songCount, keyCode,
                                adTag, adNetwork, tracker);
                        // Adding song to Songs List
                        popularSongs.add(s);

                    }
                }
                // Singer entries use the no-argument SongItem with setters and share the SongItem
                // type with songs. rsCount, playCount, imgUrl and authorId are never converted to
                // Tamil.
                if (authorLength != 0) {
                    for (int i = 0; i < authorLength; i++) {
                        JSONObject authorJson = authorArray.getJSONObject(i);
                        SongItem s = new SongItem();
                        if (!englishView) {
                            s.setTitle(TextConverter.convert(authorJson.getString("title")));
                            s.setSubTitle(TextConverter.convert(authorJson.getString("subTitle")));
                            s.setAuthor(TextConverter.convert(authorJson.getString("author")));
                            s.setRsCount(authorJson.getString("rsCount"));
                            s.setSubText(TextConverter.convert(authorJson.getString("subText")));
                        } else {
                            s.setTitle(authorJson.getString("title"));
                            s.setSubTitle(authorJson.getString("subTitle"));
                            s.setAuthor(authorJson.getString("author"));
                            s.setRsCount(authorJson.getString("rsCount"));
                            s.setSubText(authorJson.getString("subText"));
                        }
                        s.setPlayCount(authorJson.getString("playCount"));
                        s.setImgUrl(authorJson.getString("imgUrl"));
                        s.setAuthorId(authorJson.getString("authorId"));
                        // The nested "aInfo" object is required and stored as JSON text only when
                        // canShowAuthInfo is "Y". Otherwise authorInfo is left unset, and the flag
                        // itself is stored in either case.
                        String tag = authorJson.getString("canShowAuthInfo");
                        if (tag.equalsIgnoreCase("Y")) {
                            s.setAuthorInfo(authorJson.getJSONObject("aInfo").toString());
                        }
                        s.setCanShowAuthInfo(tag);
                        authors.add(s);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Static, so it holds no reference to the activity. It reads song data and titles only through
     * the static fields and getters, which must already be filled when the pager asks for a page.
     */
    private static class DashboardPagerAdapter extends com.dranevia.tamilcalendar.parallax.ParallaxPagerAdapter {

        public DashboardPagerAdapter(FragmentManager fm, int pageCount){
            super(fm,pageCount);
        }

        /**
         * Each page gets its list under a different key ("set_one", "set_two", "set_three") plus
         * its position in "pos". Only the two song tabs set "isCat" to "N", and the singer tab
         * leaves it out.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    Bundle latestArgs = new Bundle();
                    // The cast assumes the list is a Serializable implementation. The ArrayLists
                    // created in onPreExecute are.
                    latestArgs.putSerializable("set_one", (Serializable) getLatestSongs());
                    latestArgs.putInt("pos", 0);
                    latestArgs.putString("isCat", "N");
                    return SongListFragment.newInstance(latestArgs);
                case 1:
                    Bundle popularArgs = new Bundle();
                    popularArgs.putSerializable("set_two", (Serializable) getPopularSongs());
                    popularArgs.putInt("pos", 1);
                    popularArgs.putString("isCat", "N");
                    return SongListFragment.newInstance(popularArgs);
                case 2:
                    Bundle authorArgs = new Bundle();
                    authorArgs.putSerializable("set_three", (Serializable) getAuthors());
                    authorArgs.putInt("pos", 2);
                    return SongListFragment.newInstance(authorArgs);
                default:
                    throw new IllegalArgumentException("Wrong page given " + position);
            }
        }

        /**
         * Returns the labels chosen in onCreate, so tab titles follow the language set when the
         * activity was created.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return latestLabel;
                case 1:
                    return popularLabel;
                case 2:
                    return singerLabel;
                default:
                    throw new IllegalArgumentException("wrong position for the fragment in vehicle page");
            }
        }
    }

    /**
     * Click handler for the header banner. It hands the server's action type and data to
     * PromoFunction unless the type is still its initial value or empty.
     */
    public void PromoFunction(View view) {

        if (!promoActionType.equalsIgnoreCase("N0") && !promoActionType.isEmpty()) {
            PromoFunction promoHandler = new PromoFunction();
            promoHandler.setPromotion(promoActionType, promoData, this);

        }

    }

    /**
     * Shows text in a full-width, wrap-height dialog with no title. Tamil text is converted, while
     * English text has each "NLN" marker replaced by a line break.
     */
    public void showSongsPopup(String text) {
        final Dialog dialog = new Dialog(CarnaticDashboardList.this, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!englishView) {
            dialog.setContentView(R.layout.carnatic_popup);
        } else {
            dialog.setContentView(R.layout.carnatic_popup_en);
        }
        TextView songsView = dialog.findViewById(R.id.songsview);
        if (!englishView) {
            songsView.setText(TextConverter.convert(text));
        } else {
            songsView.setText( text.replace("NLN", "\n"));
        }
        // The window size must be set after setContentView to take effect on this dialog's layout.
        final int fHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, fHeight);
        TextView cancelButton = dialog.findViewById(R.id.cancelbtn);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();

    }

    @Override
    public void onBackPressed() {
        // Any nonzero flag calls showInterstitial, but only 1 loads an ad there. The activity then
        // finishes without waiting for the ad.
        if (adFlag != 0) {
            showInterstitial();
        }
        finish();
    }

    public void showInterstitial() {
        // The load goes through a new instance of this empty local BaseActivity subclass rather
        // than through this activity.
        class SongsBaseActivity extends BaseActivity {

        }
        if (adFlag == 1) {
            new SongsBaseActivity().LoadModuleInterstitialAd();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        System.gc();
    }

    /**
     * Click handler that expects the view's tag to hold JSON text with "info" (name, sDesc, desc,
     * imgUrl), "aEmail", "aContact" and "canShowContactInfo". Any parse failure or missing tag is
     * only logged, and no dialog is shown.
     */
    public void authorContact(View view) {
        try {
            JSONObject jsonObject = new JSONObject(view.getTag().toString());
            JSONObject info = jsonObject.getJSONObject("info");
            JSONObject aEmail = jsonObject.getJSONObject("aEmail");
            JSONObject aContact = jsonObject.getJSONObject("aContact");
            showAuthorDialog(this, englishView, info.getString("name"), info.getString("sDesc"),
                    info.getString("desc"), info.getString("imgUrl"), aEmail, aContact,
                    jsonObject.getString("canShowContactInfo"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The englishView and imageUrl parameters shadow the fields of the same names, so this dialog
     * uses only the values passed in. The dial and email actions and the tracker still go through
     * this activity, whatever context is given.
     */
    public void showAuthorDialog(final Context context, boolean englishView, String title, String sDesc,
                                 String description, String imageUrl, final JSONObject aEmail,
                                 final JSONObject aContact, String canShowContactInfo) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);
        TextView titleView = dialog.findViewById(R.id.alertTitle);
        TextView shortDescView = dialog.findViewById(R.id.alertShortDesc);
        TextView descView = dialog.findViewById(R.id.alertDesc);
        ImageView okButton = dialog.findViewById(R.id.alertBtn);
        ImageView imageView = dialog.findViewById(R.id.imgcontainer);
        LinearLayout emailLayout = dialog.findViewById(R.id.author_email);
        LinearLayout phoneLayout = dialog.findViewById(R.id.author_phone);
        LinearLayout containerLayout = dialog.findViewById(R.id.author_info_container);
        // Contact rows are hidden unless the flag is "Y" (any case), but their click handlers are
        // attached either way.
        if (canShowContactInfo.equalsIgnoreCase("Y")) {
            containerLayout.setVisibility(View.VISIBLE);
        } else {
            containerLayout.setVisibility(View.GONE);
        }
        // Each contact row opens the dialer or email app with values from its JSON. It logs a
        // button_press event under the DEVOTIONAL_DASHBOARD category only when that row's
        // canTrackAuthInfo is "Y". Missing keys are caught and logged.
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    IntentUtils.dial(CarnaticDashboardList.this, aContact.getString("value"));
                    if (aContact.getString("canTrackAuthInfo").equalsIgnoreCase("Y")) {
                        tracker.logCustomEvent("DEVOTIONAL_DASHBOARD", "button_press", aContact.getString("analyticsValue"), 0L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    IntentUtils.sendEmail(CarnaticDashboardList.this, aEmail.getString("value"), aEmail.getString("subject"), aEmail.getString("bodyText"));
                    if (aEmail.getString("canTrackAuthInfo").equalsIgnoreCase("Y")) {
                        tracker.logCustomEvent("DEVOTIONAL_DASHBOARD", "button_press", aEmail.getString("analyticsValue"), 0L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Same caching and fade settings as the banner options, but with a different placeholder
        // image for the singer picture.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.carnatic)
                .showImageForEmptyUri(R.drawable.carnatic)
                .showImageOnFail(R.drawable.carnatic)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        imageLoader.displayImage(imageUrl, imageView, options);
        // INVISIBLE rather than GONE keeps the short description's space in the layout when it is
        // empty.
        if (sDesc.isEmpty()) {
            shortDescView.setVisibility(View.INVISIBLE);
        } else {
            shortDescView.setVisibility(View.VISIBLE);
        }
        // Tamil text is converted by TextConverter and shown in the Bamini font from
        // TypefaceCache, with title and short description in bold. English text keeps the default
        // typeface, turns "NLN" markers into line breaks and is trimmed.
        if (!englishView) {
            Typeface tamilFont = TypefaceCache.getTypeface("fonts/Bamini.ttf", context);
            titleView.setTypeface(tamilFont, Typeface.BOLD);
            shortDescView.setTypeface(tamilFont, Typeface.BOLD);
            descView.setTypeface(tamilFont);
            titleView.setText(TextConverter.convert(title));
            shortDescView.setText(TextConverter.convert(sDesc));
            descView.setText(TextConverter.convert(description));
        } else {
            titleView.setText(title.trim());
            titleView.setTypeface(null, Typeface.BOLD);
            shortDescView.setTypeface(null, Typeface.BOLD);
            shortDescView.setText(sDesc.replace("NLN", "\n").trim());
            descView.setText(description.replace("NLN", "\n").trim());
        }
        final int fHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, fHeight);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    /**
     * Loads the dashboard data off the main thread and then shows or closes the screen. Its result
     * type is unused by the data flow: fetchSongs writes to fields, and the task returns null.
     */
    public class LoadSongsTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Hides the content and shows the spinner until showResults decides the outcome. The
            // lists are created here on the main thread before the background fetch starts.
            findViewById(R.id.visible_container).setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            latestSongs = new ArrayList<SongItem>();
            popularSongs = new ArrayList<SongItem>();
            authors = new ArrayList<SongItem>();
        }

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
            fetchSongs();
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> hashMaps) {
            showResults(hashMaps);

        }

        protected void showResults(ArrayList<HashMap<String, String>> hashMaps) {
            // The banner load is requested even when the screen is about to close, and it shows
            // the placeholder if no URL was received.
            imageLoader.displayImage(imageUrl, bannerImageView, imageOptions);
            // An empty latest or popular list is treated as a network failure, and the screen
            // closes with a toast. An empty singer list alone does not block the pager.
            if (latestSongs.size() == 0 || popularSongs.size() == 0) {
                Toast.makeText(getApplicationContext(),
                        "Error in Network Connection. Please try again.", Toast.LENGTH_LONG)
                        .show();
                finish();
            } else {
                setupViewPager();
                findViewById(R.id.visible_container).setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
            // Preloads an interstitial only for non-premium users (premium status "N") when the
            // server flag is 1. This runs even when the screen is finishing because of empty data.
            if (adFlag == 1 && new UserInfoProvider(CarnaticDashboardList.this).getPremiumStatus().equalsIgnoreCase("N")) {
                class SongsBaseActivity extends BaseActivity {

                }
                new SongsBaseActivity().InitiateModuleInterstitialAd();
            }
        }
    }

}
