/*
 * Builds a two-tab story list for one category, with latest and popular stories under a parallax
 * header that has a banner image. onCreate picks the language layout and tab titles, prepares the
 * image loader and header sizes, then starts StoriesLoadTask unless the activity is being
 * recreated. In the background the task calls fetchStories, which POSTs to the stories API. It
 * parses the reply into the static latestStories and popularStories lists plus the header image,
 * title and promo action. When both lists have items, setupViewPager attaches StoriesPagerAdapter,
 * whose fragments get those lists through the static getters; otherwise the activity shows a toast
 * and closes. Scroll offsets from the parallax base class move the header, shadow and banner
 * through updateHeaderOffset.
 */
package com.dranevia.tamilcalendar.stories;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.TextConverter;
import com.dranevia.utils.HttpRequester;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.AppIdProvider;
import com.dranevia.tamilcalendar.AppSettings;
import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.parallax.ParallaxActivity;
import com.dranevia.tamilcalendar.parallax.ParallaxPagerAdapter;
import com.dranevia.tamilcalendar.parallax.slidingTab.SlidingTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoriesCategoryDashboardList extends ParallaxActivity {
    /**
     * Static so the static pager adapter can reach them; onPreExecute replaces both with new empty
     * lists before every fetch.
     */
    static ArrayList<StoryItem> latestStories;
    static ArrayList<StoryItem> popularStories;

    /**
     * Category code from the intent's "code" extra, sent as catCode in the request.
     */
    static String categoryCode;
    static String latestTitle,popularTitle;

    /**
     * Starts as the localized heading and is replaced by the header title from the server
     * response.
     */
    static String storiesTitle = "";

    String networkId;

    TextView titleView;

    private ImageView bannerImage;
    private SlidingTabLayout tabLayout;
    private View tabShadow;

    SharedPreferences preferences;
    boolean englishView;


    String imageUrl;
    DisplayMetrics displayMetrics;
    int screenWidth,
            screenHeight, startIndex = 0;
    DisplayImageOptions displayOptions = null;
    ImageLoader imageLoader = null;
    /**
     * actionType keeps the "N0" default until the response header sets it; PromoFunction does
     * nothing while it equals "N0".
     */
    String actionType = "N0", actionData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        englishView = preferences.getBoolean("ENGLISH_VIEW", false);
        // The English flag chooses both the layout file and the resource strings for the tab
        // titles and heading.
        if (!englishView) {
            setContentView(R.layout.stories_activity_main);
            latestTitle = getString(R.string.latest);
            popularTitle = getString(R.string.popular);

            storiesTitle = getString(R.string.stories);
        }
        else{
            setContentView(R.layout.stories_activity_main_en);
            latestTitle = getString(R.string.latest_en);
            popularTitle = getString(R.string.popular_en);

            storiesTitle = getString(R.string.stories_en);
        }

        AppIdProvider appIdProvider = new AppIdProvider();
        networkId = appIdProvider.getNetworkType(this);

        titleView = findViewById(R.id.stories_title);
        categoryCode = getIntent().getStringExtra("code");

        ImageView backButton = findViewById(R.id.main_menu);
        backButton.setImageResource(R.drawable.back);

        displayMetrics = getBaseContext().getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so it is configured only on first use.
        if (imageLoader.isInited() == false)
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        // Banner images are cached in memory and on disk, scaled exactly to the view, decoded as
        // RGB_565 (half the bytes per pixel of ARGB_8888) and faded in over 300 ms; one
        // placeholder covers loading, an empty URL and failure.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.banner_placeholder)
                .showImageForEmptyUri(R.drawable.banner_placeholder)
                .showImageOnFail(R.drawable.banner_placeholder)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();

        setupDimensions();
        bannerImage = findViewById(R.id.bannerimage);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.navig_tab);
        tabShadow = findViewById(R.id.navig_tab_shadow);
        headerView = findViewById(R.id.header);

        // A restored instance is closed instead of reloaded
        if (savedInstanceState != null) {
            finish();
        } else {
            // Run on the thread pool executor so it does not queue behind other AsyncTasks on the
            // default serial executor.
            new StoriesLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
    }

    @Override
    protected void setupDimensions() {
        // minHeaderTranslation is the furthest the header may move up; with a 48 px tab strip and
        // a 200 px minimum header it is -152. numFragments must match the two positions
        // StoriesPagerAdapter handles.
        int tabHeightPx = getResources().getDimensionPixelSize(R.dimen.tab_height);
        minHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
        headerHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        minHeaderTranslation = tabHeightPx - minHeaderHeight;
        numFragments = 2;
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the current parallax offsets of the banner, header and shadow in the state
        // bundle.
        outState.putFloat("image_translation_y", bannerImage.getTranslationY());
        outState.putFloat("header_translation_y", headerView.getTranslationY());
        outState.putFloat("shadow_translation_y", tabShadow.getTranslationY());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void setupViewPager() {
        // The adapter is created once and reused if setupViewPager runs again.
        if (pagerAdapter == null) {
            pagerAdapter = new StoriesPagerAdapter(getSupportFragmentManager(), numFragments);
        }

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setOnPageChangeListener(getPageChangeListener());
        tabLayout.setViewPager(viewPager);
    }

    @Override
    protected void updateHeaderOffset(int scrival) {
        // The header follows the scroll upward but is clamped at minHeaderTranslation: with a -152
        // limit, a scroll of 100 gives -100 and a scroll of 300 gives -152. The banner moves the
        // opposite way at a third of that (33.3 px for -100), which produces the parallax effect.
        float headerTranslationY = Math.max(-scrival, minHeaderTranslation);
        headerView.setTranslationY(headerTranslationY);
        tabShadow.setTranslationY(headerTranslationY);
        bannerImage.setTranslationY(-headerTranslationY / 3.0f);
    }

    /**
     * Static nested, so it has no outer instance; it reads the story lists and tab titles from the
     * outer class's static members.
     */
    private static class StoriesPagerAdapter extends ParallaxPagerAdapter {
        public StoriesPagerAdapter(FragmentManager fragmentManager, int tabCount) {
            super(fragmentManager, tabCount);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 passes the latest list under "set_one" and position 1 the popular list
            // under "set_two", each with its index under "pos"; any other position throws.
            switch (position) {
                case 0:
                    final Bundle stories = new Bundle();
                    stories.putSerializable("set_one", getLatestStories());
                    stories.putInt("pos", 0);

                    return StoryListFragment.newInstance(stories);
                case 1:
                    final Bundle galleries = new Bundle();
                    galleries.putSerializable("set_two", getPopularStories());
                    galleries.putInt("pos", 1);
                    return StoryListFragment.newInstance(galleries);
            }

            throw new IllegalArgumentException("Wrong page given " + position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return latestTitle;
                case 1:
                    return popularTitle;
            }
            throw new IllegalArgumentException("wrong position for the fragment ");
        }
    }

    public void finishActivity(View v) {
        finish();
    }

    public static ArrayList<StoryItem> getLatestStories() {
        return latestStories;
    }

    public static ArrayList<StoryItem> getPopularStories() {
        return popularStories;
    }

    /**
     * Async task to load the stories in background
     */
    public class StoriesLoadTask extends
            AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread: hides the content, shows the spinner and starts both lists
            // empty, so a failed fetch leaves them at size 0.
            super.onPreExecute();

            findViewById(R.id.visible_container).setVisibility(View.GONE);
            findViewById(R.id.progress_async).setVisibility(View.VISIBLE);

            latestStories =  new ArrayList<StoryItem>();
            popularStories =  new ArrayList<StoryItem>();
        }

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(
                Void... args) {
            // The network call and JSON parsing run off the main thread; the result is left null
            // because fetchStories writes straight into the shared lists and fields.
            fetchStories();
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
            // The banner is requested even when the fetch failed, just before the activity may
            // close.
            imageLoader.displayImage(imageUrl, bannerImage, displayOptions);
            // Both tabs need at least one item; if either list is empty, whether from a null
            // response, a parse error or an empty server list, the user gets a toast and the
            // activity closes.
            if(latestStories.size() == 0 || popularStories.size() == 0)
            {
                Toast.makeText(
                        getApplicationContext(),
                        "Error in Network Connection. Please try again.",
                        Toast.LENGTH_LONG).show();
                finish();
            }
            else {
                // The adapter and tabs are built only now, so the fragments are created after both
                // lists have been filled.
                setupViewPager();
                findViewById(R.id.visible_container).setVisibility(View.VISIBLE);
                findViewById(R.id.progress_async).setVisibility(View.GONE);

                if (!englishView)
                    titleView.setText(TextConverter.convert(storiesTitle));
                else titleView.setText(storiesTitle);
            }
        }
    }

    /**
     * Makes a blocking HTTP call, so it must run off the main thread, as StoriesLoadTask does. It
     * sends startIndex, the category code and JSON app and user details as form parameters.
     */
    public void fetchStories() {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("startIndex", String.valueOf(startIndex)));
        params.add(new BasicNameValuePair("catCode", categoryCode));

        UserInfoProvider appDetails = new UserInfoProvider(this);
        params.add(new BasicNameValuePair("appDetails", appDetails.getAppInfoJson()));
        params.add(new BasicNameValuePair("userDetails", appDetails.getUserInfoJson()));

        HttpRequester httpRequestHelper = new HttpRequester();
        UrlProvider serverConfig = new UrlProvider(this);
        // The endpoint is get_stories.php under the base URL the provider resolves for the "OTC"
        // key.
        String url = serverConfig.resolveUrl("OTC") + "/apps/api/get_stories.php";
        String response = httpRequestHelper.executeRequest(url, "POST", params);
        // A null response leaves both lists empty and imageUrl unset.
        if (response != null) {
            try {
                // Expected shape: data.latest and data.popular each hold list, endIndex and
                // loadMore; data.header holds imgUrl, title and an action with actionType and
                // data. A missing key throws JSONException, which stops parsing there and keeps
                // any items already added.
                JSONObject object = new JSONObject(response);
                JSONObject dataObject = object.getJSONObject("data");
                JSONObject latestObject = dataObject.getJSONObject("latest");
                JSONObject popularObject = dataObject.getJSONObject("popular");
                JSONObject headerObject = dataObject.getJSONObject("header");



                JSONArray latestStory = latestObject.getJSONArray("list");
                JSONArray popularStory = popularObject.getJSONArray("list");

                // Each list's end index and load-more flag are stored in AppSettings.
                AppSettings.setLatestEndIndex(latestObject.getInt("endIndex"));
                AppSettings.setLatestLoadMore(latestObject.getString("loadMore"));
                AppSettings.setPopularEndIndex(popularObject.getInt("endIndex"));
                AppSettings.setPopularLoadMore(popularObject.getString("loadMore"));

                JSONObject promoAction = headerObject.getJSONObject("action");
                actionType = promoAction.getString("actionType");
                actionData = promoAction.getString("data");

                imageUrl = headerObject.getString("imgUrl");
                storiesTitle = headerObject.getString("title");

                int latestLen = latestStory.length();
                int popularLen = popularStory.length();
                // Both loops build items the same way; only the source array and the target list
                // differ.
                if (latestLen != 0) {
                    for (int i = 0; i < latestLen; i++) {
                        JSONObject story = latestStory.getJSONObject(i);
                        StoryItem storyItem = null;
                        String title = "",
                                subTitle = "",
                                author = "";
                        String displayTitle = "",
                                contributor = "";

                        String type = "",
                                audioUrl = "",
                                code = "",
                                z_img = "";
                        String audioViews = "",
                                textViews = "",
                                textUrl = "",
                                defaultLanding = "";
                        String t_img = "",
                                imgSeq = "";
                        String adCountUpdateOn = "",
                                canCountUpdate = "";
                        String catCode = "",
                                adNetwork = "",
                                tracker = "";
                        boolean isAd = false;
                        // An ad entry carries only its ad network; every story field stays an
                        // empty string, and isAd marks the item in the list.
                        if (story.getString("isAd").equalsIgnoreCase("Y")) {
                            isAd = true;
                            adNetwork = story.getString("adNw");

                        }

                        if (!isAd) {
                            // title, subTitle and author are converted for the non-English view,
                            // while displayTitle and contributor keep the raw server text.
                            if (!englishView) {
                                title = TextConverter.convert(story.getString("title"));
                                subTitle = TextConverter.convert(story.getString("subTitle"));
                                author = TextConverter.convert(story.getString("author"));
                            } else {
                                title = story.getString("title");
                                subTitle = story.getString("subTitle");
                                author = story.getString("author");
                            }
                            displayTitle = story.getString("title");
                            // contributor joins subTitle and author with a space and trims, so an
                            // empty subTitle with author "abc" gives "abc" rather than " abc".
                            contributor = (story.getString("subTitle") + " " + story.getString("author")).trim();

                            type = story.getString("type");
                            audioUrl = story.getString("audioUrl");
                            code = story.getString("code");
                            audioViews = story.getString("audioViews");
                            textViews = story.getString("textViews");
                            textUrl = story.getString("textUrl");
                            defaultLanding = story.getString("defaultLanding");

                            t_img = story.getString("t_img");
                            z_img = story.getString("z_img");
                            // The imgSequence array is stored as its JSON string form.
                            imgSeq = story.getJSONArray("imgSequence").toString();

                            adCountUpdateOn = story.getString("aCntUpdOn");
                            canCountUpdate = story.getString("aCntCanUpd");
                            catCode = story.getString("catCode");
                            tracker = story.getString("tracker");
                        }
                        storyItem = new StoryItem(title, subTitle, author, displayTitle, contributor, type, audioUrl, code, audioViews, textViews, textUrl, defaultLanding, t_img, z_img, imgSeq, adCountUpdateOn, canCountUpdate, catCode, isAd, adNetwork, tracker);
                        latestStories.add(storyItem);
                    }
                }

                if (popularLen != 0) {
                    for (int i = 0; i < popularLen; i++) {
                        JSONObject story = popularStory.getJSONObject(i);
                        StoryItem storyItem = null;
                        String title = "",
                                subTitle = "",
                                author = "";
                        String displayTitle = "",
                                contributor = "";

                        String type = "",
                                audioUrl = "",
                                code = "",
                                z_img = "";
                        String audioViews = "",
                                textViews = "",
                                textUrl = "",
                                defaultLanding = "";
                        String t_img = "",
                                imgSeq = "";
                        String adCountUpdateOn = "",
                                canCountUpdate = "";
                        String catCode = "",
                                adNetwork = "",
                                tracker = "";
                        boolean isAd = false;
                        if (story.getString("isAd").equalsIgnoreCase("Y")) {
                            isAd = true;
                            adNetwork = story.getString("adNw");

                        }

                        if (!isAd) {
                            if (!englishView) {
                                title = TextConverter.convert(story.getString("title"));
                                subTitle = TextConverter.convert(story.getString("subTitle"));
                                author = TextConverter.convert(story.getString("author"));
                            } else {
                                title = story.getString("title");
                                subTitle = story.getString("subTitle");
                                author = story.getString("author");
                            }
                            displayTitle = story.getString("title");
                            contributor = (story.getString("subTitle") + " " + story.getString("author")).trim();

                            type = story.getString("type");
                            audioUrl = story.getString("audioUrl");
                            code = story.getString("code");
                            audioViews = story.getString("audioViews");
                            textViews = story.getString("textViews");
                            textUrl = story.getString("textUrl");
                            defaultLanding = story.getString("defaultLanding");

                            t_img = story.getString("t_img");
                            z_img = story.getString("z_img");
                            imgSeq = story.getJSONArray("imgSequence").toString();

                            adCountUpdateOn = story.getString("aCntUpdOn");
                            canCountUpdate = story.getString("aCntCanUpd");
                            catCode = story.getString("catCode");
                            tracker = story.getString("tracker");
                        }
                        storyItem = new StoryItem(title, subTitle, author, displayTitle, contributor, type, audioUrl, code, audioViews, textViews, textUrl, defaultLanding, t_img, z_img, imgSeq, adCountUpdateOn, canCountUpdate, catCode, isAd, adNetwork, tracker);
                        popularStories.add(storyItem);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Bound from the layout; hands the header promo action to PromoFunction only when the response
     * supplied an actionType other than "N0".
     */
    public void PromoFunction(View v) {
        if(!actionType.equalsIgnoreCase("N0"))
        {
            PromoFunction promoHandler = new PromoFunction();
            promoHandler.setPromotion(actionType,actionData,this);
        }
    }

    /**
     * Returns the server title once a fetch has parsed it, otherwise the localized default set in
     * onCreate.
     */
    public static String getStoriesTitle() {
        return storiesTitle;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Requests a garbage collection after teardown; the runtime may ignore it.
        System.gc();
    }
}
