/*
 * Loads one author's pariharam lists in a single POST and shows them as swipeable pages under a
 * parallax header. onCreate reads the language and subscription preferences and the intent extras,
 * then starts LoadListsTask. Its onPreExecute makes fresh static lists, loadLists fills them on a
 * worker thread, and onPostExecute either builds the pager or closes the screen. The lists, tab
 * titles, author id and category code are static, so the static nested ListPagerAdapter can put
 * them into each page's arguments without holding the activity. isCat() decides the page count,
 * the AppSettings paging keys and whether the category list is parsed.
 */
package com.dranevia.tamilcalendar.pariharam;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.AppSettings;
import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.WrapContentLinearLayoutManager;
import com.dranevia.tamilcalendar.base.BaseFragment;
import com.dranevia.tamilcalendar.parallax.ParallaxActivity;
import com.dranevia.tamilcalendar.parallax.ParallaxPagerAdapter;
import com.dranevia.tamilcalendar.parallax.slidingTab.SlidingTabLayout;
import com.dranevia.utils.HttpRequester;
import com.dranevia.utils.LocaleHelper;
import com.dranevia.utils.TextConverter;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.UserInfoProvider;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One author's pariharam articles (extra "authorId"): Latest and Popular across all categories and
 * the author's categories, first pages from OTC:/apps/api/get_pp_list.php. Later pages are the
 * pages' own (get_pp_more.php); a category opens PariharamCategoryDashboardList.
 */
public class PariharamDashboardList extends ParallaxActivity {
    /**
     * Static, so getAuthorId and getCatCode expose it without a reference to this activity.
     * onCreate overwrites both on each open, so the most recently created screen's values are the
     * ones returned.
     */
    static String authorId = "";
    /**
     * Sent as catCode in the request. onCreate keeps "0" for the all-categories screen and stores
     * the categoryCode extra here only when isCat() is "Y".
     */
    static String catCode = "0";
    /**
     * LoadListsTask.onPreExecute replaces these with new empty lists before each load. loadLists
     * fills them on the worker thread, and ListPagerAdapter.getItem reads them later on the UI
     * thread.
     */
    static ArrayList<PariharamItem> latestList;
    static ArrayList<PariharamItem> popularList;
    static ArrayList<PariharamItem> categoryList;
    /**
     * Latest, Popular, Category, in the same order as getItem's positions 0 to 2. The category
     * screen builds only the first two pages.
     */
    static String[] tabTitles;

    boolean englishView;
    boolean subscribed;
    String imageUrl;
    /**
     * "N0" means a banner tap does nothing. loadLists replaces it with the header's actionType
     * once the response parses that far.
     */
    String actionType = "N0", actionData;
    private ImageView bannerImage;
    private View tabShadow;
    private SlidingTabLayout tabLayout;
    private ProgressBar progressBar;
    private ImageLoader imageLoader;
    private DisplayImageOptions bannerOptions;

    public static String getAuthorId() {
        return authorId;
    }

    public static String getCatCode() {
        return catCode;
    }

    /** "N": the author's lists across all categories; PariharamCategoryDashboardList gives "Y". */
    protected String isCat() {
        return "N";
    }

    @Override
    protected void updateHeaderOffset(int scrollY) {
        // The header follows the scroll upward but stops at minHeaderTranslation, so the tabs stay
        // on screen. For example, with minHeaderTranslation -252, scrollY 100 gives -100 and
        // scrollY 400 is clamped to -252. The banner moves down by a third of that (33.3, then
        // 84), so it scrolls slower than the header.
        float translationY = Math.max(-scrollY, minHeaderTranslation);
        headerView.setTranslationY(translationY);
        tabShadow.setTranslationY(translationY);
        bannerImage.setTranslationY(-translationY / 3);
    }

    @Override
    protected void setupDimensions() {
        int tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
        minHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
        headerHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
        // Negative: the header may rise by its collapsed height less the tab height. For example,
        // a 300 px collapsed height and a 48 px tab give -252.
        minHeaderTranslation = -minHeaderHeight + tabHeight;
        // A category screen has no Category tab, so only Latest and Popular (positions 0 and 1)
        // are built.
        numFragments = isCat().equals("Y") ? 2 : 3;
    }

    @Override
    protected void setupViewPager() {
        // Built once per activity, from numFragments and isCat(); setupDimensions in onCreate must
        // already have set numFragments.
        if (pagerAdapter == null) {
            pagerAdapter = new ListPagerAdapter(getSupportFragmentManager(), numFragments, isCat());
        }
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setOnPageChangeListener(getPageChangeListener());
        tabLayout.setViewPager(viewPager);
    }

    public void PromoFunction(View view) {
        // Until a loaded header supplies an action, a banner tap is ignored.
        if (!actionType.equalsIgnoreCase("N0")) {
            new PromoFunction().setPromotion(actionType, actionData, this);
        }
    }

    public void finishActivity(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new LocaleHelper(this).applyLocale(getResources().getConfiguration());
        englishView = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ENGLISH_VIEW", false);
        // The English preference picks the layout and the tab titles. It also decides later
        // whether server text is passed through TextConverter.
        setContentView(englishView ? R.layout.pariharam_activity_main_en : R.layout.pariharam_activity_main);
        tabTitles = englishView
                ? new String[]{getString(R.string.latest_en), getString(R.string.popular_en), getString(R.string.category_en)}
                : new String[]{getString(R.string.latest), getString(R.string.popular), getString(R.string.category)};
        SharedPreferences prefs = getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        // Either flag counts as subscribed, and subscribers get no ad rows in the lists.
        subscribed = prefs.getBoolean("YEARLY_SUBSCRIPTION", false) || prefs.getBoolean("IS_DONATED", false);
        authorId = getIntent().getStringExtra("authorId");
        // The all-categories screen ignores any categoryCode extra and always asks with "0".
        catCode = isCat().equals("Y") ? getIntent().getStringExtra("categoryCode") : "0";

        imageLoader = ImageLoader.getInstance();
        // The loader is a process-wide singleton, so it is configured only once; a second screen
        // reuses it.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        }
        // The placeholder shows while loading, for a null or empty URL and on failure, so the
        // banner is never blank. RGB_565 uses two bytes per pixel instead of ARGB_8888's four.
        bannerOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.banner_placeholder)
                .showImageForEmptyUri(R.drawable.banner_placeholder)
                .showImageOnFail(R.drawable.banner_placeholder)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        progressBar = findViewById(R.id.progress_async);
        bannerImage = findViewById(R.id.bannerimage);
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.navig_tab);
        tabShadow = findViewById(R.id.navig_tab_shadow);
        headerView = findViewById(R.id.header);
        // Must run before LoadListsTask can reach setupViewPager, which reads numFragments.
        setupDimensions();

        if (savedInstanceState != null) {
            // Like the other pariharam screens, a restored instance closes instead of reloading.
            finish();
        } else {
            // Runs on the thread pool so it does not queue behind other AsyncTasks on the default
            // serial executor.
            new LoadListsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Runs on the load task's thread: fills the three lists and the paging state of this screen's
     * kind, as the pages do for their later pages.
     */
    public void loadLists() {
        // Always the first page (startIndex 0). The endIndex and loadMore values stored below are
        // the paging state for later pages.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("startIndex", "0"));
        params.add(new BasicNameValuePair("authorId", authorId));
        params.add(new BasicNameValuePair("catCode", catCode));
        UserInfoProvider info = new UserInfoProvider(this);
        params.add(new BasicNameValuePair("appDetails", info.getAppInfoJson()));
        params.add(new BasicNameValuePair("userDetails", info.getUserInfoJson()));
        String json = new HttpRequester().executeRequest(new UrlProvider(this).resolveUrl("OTC") + "/apps/api/get_pp_list.php", "POST", params);
        // With no response every list stays empty, so onPostExecute shows the network toast and
        // closes the screen.
        if (json == null) {
            return;
        }
        try {
            JSONObject data = new JSONObject(json).getJSONObject("data");
            JSONObject header = data.getJSONObject("header");
            imageUrl = header.getString("imgUrl");
            actionType = header.getJSONObject("action").getString("actionType");
            actionData = header.getJSONObject("action").getString("data");
            JSONObject latest = data.getJSONObject("latest");
            JSONObject popular = data.getJSONObject("popular");
            // Category and all-categories screens keep their paging state under separate
            // AppSettings keys, so one screen does not overwrite the other's.
            if (isCat().equals("Y")) {
                AppSettings.setCategoryLatestEndIndex(latest.getInt("endIndex"));
                AppSettings.setCategoryLatestLoadMore(latest.getString("loadMore"));
                AppSettings.setCategoryPopularEndIndex(popular.getInt("endIndex"));
                AppSettings.setCategoryPopularLoadMore(popular.getString("loadMore"));
            } else {
                AppSettings.setLatestEndIndex(latest.getInt("endIndex"));
                AppSettings.setLatestLoadMore(latest.getString("loadMore"));
                AppSettings.setPopularEndIndex(popular.getInt("endIndex"));
                AppSettings.setPopularLoadMore(popular.getString("loadMore"));
                // Only the all-categories screen parses the category list; on the category screen
                // categoryList stays empty.
                JSONArray categories = data.getJSONObject("category").getJSONArray("list");
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject category = categories.getJSONObject(i);
                    PariharamItem item = new PariharamItem();
                    // In the Tamil view the text goes through TextConverter; the English view
                    // keeps the server string unchanged.
                    item.setTitle(englishView ? category.getString("title") : TextConverter.convert(category.getString("title")));
                    item.setSubText(englishView ? category.getString("subText") : TextConverter.convert(category.getString("subText")));
                    item.setRsCount(category.getString("rsCount"));
                    item.setImgUrl(category.getString("imgUrl"));
                    item.setCatCode(category.getString("catCode"));
                    item.setAuthorId(category.getString("authorId"));
                    categoryList.add(item);
                }
            }
            // These run after the paging state is stored. A JSONException before this point leaves
            // both lists empty and the screen closes. One thrown inside addArticles keeps the rows
            // added before it.
            addArticles(latest.getJSONArray("list"), latestList);
            addArticles(popular.getJSONArray("list"), popularList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The same fields the pages read for their later pages; ad rows are left out for subscribers. */
    private void addArticles(JSONArray list, ArrayList<PariharamItem> into) throws JSONException {
        // Ad rows carry only their network name and the ad flag; every other field stays null. For
        // example, ten rows with two ads add ten items for a free user and eight for a subscriber.
        for (int i = 0; i < list.length(); i++) {
            JSONObject jObj = list.getJSONObject(i);
            PariharamItem item = new PariharamItem();
            boolean isAd = jObj.getString("isAd").equalsIgnoreCase("Y");
            if (isAd) {
                item.setAdNetwork(jObj.getString("adNw"));
            } else {
                item.setTitle(englishView ? jObj.getString("title") : TextConverter.convert(jObj.getString("title")));
                item.setSubTitle(englishView ? jObj.getString("subTitle") : TextConverter.convert(jObj.getString("subTitle")));
                item.setAuthor(englishView ? jObj.getString("author") : TextConverter.convert(jObj.getString("author")));
                // The raw copies keep the server text unconverted. The combined one is trimmed, so
                // an empty subTitle and author "A" give "A", not " A".
                item.setRawTitle(jObj.getString("title"));
                item.setRawSubTitleWithAuthor((jObj.getString("subTitle") + " " + jObj.getString("author")).trim());
                item.setType(jObj.getString("type"));
                item.setAudioUrl(jObj.getString("audioUrl"));
                item.setCode(jObj.getString("code"));
                item.setAudioViews(jObj.getString("audioViews"));
                item.setTextViews(jObj.getString("textViews"));
                item.setAudioCountCanUpdate(jObj.getString("aCntCanUpd"));
                item.setAudioCountUpdatedOn(jObj.getString("aCntUpdOn"));
                item.setTextUrl(jObj.getString("textUrl"));
                item.setDefaultLanding(jObj.getString("defaultLanding"));
                item.setThumbImage(jObj.getString("t_img"));
                item.setZoomImage(jObj.getString("z_img"));
                // Stored as the array's JSON text, so the item holds only strings.
                item.setImageSequence(jObj.getJSONArray("imgSequence").toString());
                item.setCatCode(jObj.getString("catCode"));
                item.setTracker(jObj.getString("tracker"));
                // Uses optString, so a missing promoData gives an empty string instead of throwing
                // like the getString calls above.
                item.setPromoData(jObj.optString("promoData"));
            }
            item.setAd(isAd);
            // Ad items are still built for subscribers but are not added.
            if (!(isAd && subscribed)) {
                into.add(item);
            }
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around loadLists on a worker thread. So
     * the lists exist before they are filled and are read only after the worker returns.
     */
    public class LoadListsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // The content stays hidden behind the progress bar until the lists arrive.
            findViewById(R.id.visible_container).setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            latestList = new ArrayList<>();
            popularList = new ArrayList<>();
            categoryList = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... nothing) {
            loadLists();
            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {
            imageLoader.displayImage(imageUrl, bannerImage, bannerOptions);
            // Success means at least one article in Latest or Popular; categories alone do not
            // count.
            if (latestList.size() != 0 || popularList.size() != 0) {
                setupViewPager();
                findViewById(R.id.visible_container).setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            } else {
                Toast.makeText(getApplicationContext(), "Error in Network Connection. Please try again.", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    /**
     * Static, so it holds no activity reference; it reads the static lists at the moment each page
     * is created.
     */
    private static class ListPagerAdapter extends ParallaxPagerAdapter {
        private final String isCat;

        ListPagerAdapter(FragmentManager fm, int numItems, String isCat) {
            super(fm, numItems);
            this.isCat = isCat;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Every page gets the screen kind and its own position, and its list goes under a key
            // specific to that position.
            Bundle args = new Bundle();
            args.putString("isCat", isCat);
            args.putInt("pos", position);
            switch (position) {
                case 0:
                    args.putSerializable("set_one", latestList);
                    return PariharamLatestFragment.newInstance(args);
                case 1:
                    args.putSerializable("set_two", popularList);
                    return PariharamPopularFragment.newInstance(args);
                case 2:
                    args.putSerializable("set_three", categoryList);
                    return CategoryPage.newInstance(args);
                default:
                    // Only positions 0 to 2 have a page; any other position throws.
                    throw new IllegalArgumentException("Wrong page given " + position);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes the three-title array, which is valid for every position getItem accepts.
            return tabTitles[position];
        }
    }

    /** The author's categories ("set_three"), all in the first response. */
    public static class CategoryPage extends BaseFragment {
        private WrapContentLinearLayoutManager layoutManager;

        public static Fragment newInstance(Bundle args) {
            CategoryPage f = new CategoryPage();
            f.setArguments(args);
            return f;
        }

        @Override
        protected void scrollBy(int dy) {
            // Puts the first row at offset -dy, moving the list by the given amount. Before
            // onCreateView there is no layout manager, so nothing scrolls.
            if (layoutManager != null) layoutManager.scrollToPositionWithOffset(0, -dy);
        }

        @Override
        public void loadDataIfNeeded() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Stores, in the position field inherited from BaseFragment, the position
            // ListPagerAdapter put in the arguments.
            position = getArguments().getInt("pos");
            View rootView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
            recyclerView = rootView.findViewById(R.id.recyclerView);
            layoutManager = new WrapContentLinearLayoutManager(requireActivity());
            recyclerView.setLayoutManager(layoutManager);
            // The rows come from the arguments, so they are the categories parsed when the
            // activity loaded.
            PariharamCategoryAdapter adapter = new PariharamCategoryAdapter(requireActivity(), "C");
            adapter.addItems((ArrayList<PariharamItem>) getArguments().getSerializable("set_three"));
            recyclerView.setAdapter(adapter);
            // Called after the adapter is attached, handing the layout manager to BaseFragment.
            applyLayoutManager(layoutManager);
            return rootView;
        }
    }
}
