/*
 * Shows a scrolling list of offers that are read from a local store, which is refilled from a
 * server when needed. onCreate compares the stored OFFER_DATA_VERSION with LAST_OFFER_DV. When
 * they match, OfferListLoader reads the first page from the store. When they differ, or when
 * FIREBASE_ERROR is not "N", OfferDataLoader clears the store, downloads the list through
 * fetchOffersFromServer and then starts OfferListLoader. Later pages come from LoadMoreOffersTask
 * when the adapter asks for more, and every page is read by loadOfferPage at an offset taken from
 * the shared offers list. For users with no subscription or donation, a dash-separated ad settings
 * string decides banner and interstitial behaviour on start and on exit.
 */
package com.dranevia.tamilcalendar.offer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.AdsDisplay;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.BaseActivity;
import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.WrapContentLinearLayoutManager;
import com.dranevia.utils.AppDataStore;
import com.dranevia.utils.FontScaleHelper;
import com.dranevia.utils.HttpRequester;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.UserInfoProvider;

import java.util.ArrayList;
import java.util.List;

import offers.OfferItem;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferWall extends BaseActivity {

    private OfferAdapter adapter;

    UrlProvider serverUrls;
    UserInfoProvider clientDetails;
    SharedPreferences prefs;
    /**
     * Chooses the toolbar title string and the offer language passed to the store: "en" when true,
     * "tm" when false.
     */
    boolean englishView;
    /**
     * True when YEARLY_SUBSCRIPTION or IS_DONATED is set in the private prefs. When true, no ad
     * view is set up, the exit handlers skip ads, and the flag is also passed to getOffers.
     */
    boolean isSubscribed;

    AppDataStore offerDatabase;
    AnalyticsTracker analytics;
    /**
     * Rows shown by the adapter. While LoadMoreOffersTask runs, a trailing null entry stands for
     * the loading row.
     */
    List offers;
    RecyclerView recyclerView;
    Context context;
    ProgressBar progressBar;

    /**
     * Stays null for subscribers and for an empty settings string, so the exit handlers check it
     * before touching ads. Elements 1 and 2 are parsed as integers by the interstitial methods.
     */
    String[] adSettingsParts = null;
    String adSettings;
    /**
     * Starts as "Y" and becomes "N" after the first empty page read. From then on loadMoreOffers
     * starts no task.
     */
    String hasMore = "Y";
    /**
     * Lets fetchOffersFromServer save the server's ad settings only once per activity instance.
     */
    int settingsFetchCount = 0;
    int offerDataVersion = 0;
    int lastOfferDataVersion = 0;
    /**
     * With element 1 equal to 0, neither interstitial method loads anything, and element 2 of 2
     * would only matter on exit.
     */
    String defaultAdSettings = "0-0-2";
    AdsDisplay adsDisplay;
    View adContainer;
    /**
     * Main-thread handler used to defer the loading-row insert notice. Its pending posts are
     * dropped in onDestroy.
     */
    Handler handler = new Handler();
    int adRequestCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new FontScaleHelper(this).applyFontScale(getResources().getConfiguration());
        setContentView(R.layout.activity_offer_wall);
        progressBar = findViewById(R.id.progressbar);
        analytics = new AnalyticsTracker(this);
        clientDetails = new UserInfoProvider(this);
        offerDatabase = new AppDataStore(this, this);
        SharedPreferences premiumPrefs = getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        isSubscribed = premiumPrefs.getBoolean("YEARLY_SUBSCRIPTION", false);
        // A donation counts the same as a yearly subscription for hiding ads.
        if (!isSubscribed)
            isSubscribed = premiumPrefs.getBoolean("IS_DONATED", false);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        englishView = prefs.getBoolean("ENGLISH_VIEW", false);
        // Must be read before setupAdsDisplay, which splits it. A value saved later by
        // fetchOffersFromServer only shapes the ads on a later onCreate, because the parts are
        // split just once here.
        adSettings = prefs.getString("OFFER_ADS_SETTINGS", defaultAdSettings);
        setupAdsDisplay();
        TextView toolTxt = findViewById(R.id.toolbarTitle);
        if (!englishView) {
            toolTxt.setText(R.string.title_offers);
        } else {
            toolTxt.setText(R.string.title_offers_en);
        }
        analytics.logUnused("OFFERS");
        context = this;
        offers = new ArrayList<>();
        setupRecyclerView();
        serverUrls = new UrlProvider(this);

        // The defaults are 1 and 0, so on a first run with nothing stored the versions differ and
        // the list is downloaded.
        offerDataVersion = prefs.getInt("OFFER_DATA_VERSION", 1);
        lastOfferDataVersion = prefs.getInt("LAST_OFFER_DV", 0);
        String firebaseError = prefs.getString("FIREBASE_ERROR", "N");
        // Any stored value other than "N" skips the version check and always downloads again.
        if (firebaseError.equalsIgnoreCase("N")) {
            syncOffers(lastOfferDataVersion, offerDataVersion);
        } else {
            (new OfferDataLoader()).execute();
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        System.gc();
    }

    private void setupAdsDisplay() {
        if (!isSubscribed) {
            adContainer = findViewById(R.id.adView);
            adsDisplay = new AdsDisplay(this);
            // An empty or null settings string hides the ad container completely.
            if (!isSubscribed && adSettings != null && !adSettings.isEmpty()) {
                adSettingsParts = adSettings.split("-");
                adsDisplay.showBannerIfEnabled(adContainer, adSettingsParts);
                loadInterstitialOnStart();
            } else {
                adContainer.setVisibility(View.GONE);
            }
        }
    }

    private String fetchOffersFromServer() {
        // Stays "F" on a null response or any parse error. OfferDataLoader treats only "S" as
        // success.
        String result = "F";
        HttpRequester httpRequester = new HttpRequester();
        String apiUrl = serverUrls.getUrlForKey("OTC") + "/apps/api/get_offers.php";

        // Prepare POST parameters
        List nameValuePairs = new ArrayList();
        nameValuePairs.add(new BasicNameValuePair("appDetails", clientDetails.getAppInfoJson()));
        nameValuePairs.add(new BasicNameValuePair("userDetails", clientDetails.getUserInfoJson()));
        String jsonResponse = httpRequester.executeRequest(apiUrl, "POST", nameValuePairs);

        if (jsonResponse != null) {
            offerDatabase.openDatabase();
            try {
                JSONObject response = new JSONObject(jsonResponse);
                JSONObject data = response.getJSONObject("data");
                JSONArray offerList = data.getJSONArray("list");
                // The ad settings and the request count are stored only on the first successful
                // parse in this activity instance. Later downloads only insert offers.
                if (settingsFetchCount == 0) {
                    prefs.edit().putString("OFFER_ADS_SETTINGS", data.getString("adSettings")).apply();
                    adSettings = prefs.getString("OFFER_ADS_SETTINGS", defaultAdSettings);
                    adRequestCount = data.getInt("adRequestCnt");
                    settingsFetchCount++;
                }
                int length = offerList.length();
                for (int j = 0; j < length; j++) {
                    OfferItem offerItem = new OfferItem();
                    JSONObject offerJson = offerList.getJSONObject(j);
                    offerItem.setIsAd(offerJson.getString("isAd"));
                    offerItem.setOrder(offerJson.getInt("order"));
                    offerItem.setLang(offerJson.getString("lang"));
                    // Only non-ad rows get a type, an image and an action JSON. Ad rows keep just
                    // isAd, order and lang.
                    if (offerJson.getString("isAd").equalsIgnoreCase("N")) {
                        offerItem.setType(offerJson.getString("type"));
                        JSONObject itemAssets = offerJson.getJSONObject("assets");
                        offerItem.setImage(itemAssets.getString("img"));
                        JSONObject itemAction = offerJson.getJSONObject("action");
                        offerItem.setAction(itemAction.toString());
                    }
                    offerDatabase.insertOffer(offerItem);
                }
                offerDatabase.closeDatabase();
                result = "S";
            } catch (JSONException e) {
                offerDatabase.closeDatabase();
                // Resetting LAST_OFFER_DV to 0 makes the next onCreate see a version mismatch and
                // download again, unless OFFER_DATA_VERSION is itself 0. Rows inserted before the
                // parse error are cleared by the next OfferDataLoader.
                prefs.edit().putInt("LAST_OFFER_DV", 0).apply();
                e.printStackTrace();
            }
        } else {
            prefs.edit().putInt("LAST_OFFER_DV", 0).apply();
        }
        return result;
    }

    /**
     * Reads up to 10 offers in the current language, starting after the offers already listed,
     * not counting a null loading row. An empty
     * page sets hasMore to "N", and nothing here sets it back.
     */
    private List loadOfferPage() {
        offerDatabase.openDatabase();
        String lang = englishView ? "en" : "tm";
        // The null loading row is not an offer. For example, ten offers plus the null row give an
        // offset of 10, so the next ten are read.
        int offset = offers.size() - (offers.contains(null) ? 1 : 0);
        List offerItems = offerDatabase.getOffers(lang, 10, offset, isSubscribed);
        offerDatabase.closeDatabase();
        if (offerItems.size() == 0) {
            hasMore = "N";
        }
        return offerItems;
    }

    private void loadInterstitialOnStart() {
        // Element 1 equal to 1 enables interstitials. Element 2 picks the moment: 1 loads on
        // start, while 2 loads on exit in loadInterstitialOnExit. For example, "0-1-1" initialises
        // and loads here.
        if (Integer.parseInt(adSettingsParts[1]) == 1) {
            InitiateModuleInterstitialAd();
        }
        if (Integer.parseInt(adSettingsParts[1]) == 1 && Integer.parseInt(adSettingsParts[2]) == 1) {
            LoadModuleInterstitialAd();
        }
    }

    private void loadInterstitialOnExit() {
        // Only the "x-1-2" form loads an interstitial when leaving the screen.
        if (Integer.parseInt(adSettingsParts[1]) == 1 && Integer.parseInt(adSettingsParts[2]) == 2) {
            LoadModuleInterstitialAd();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void syncOffers(final int lastOfferDataVersion, final int offerDataVersion) {
        // Equal versions mean the store already holds the current list, so it is only read.
        // Otherwise it is cleared and downloaded.
        if (lastOfferDataVersion == offerDataVersion) {
            (new OfferListLoader()).execute();
        } else {
            (new OfferDataLoader()).execute();
        }
    }

    public void finishWebView(View view) {
        // Mirrors onBackPressed, so both ways out run the same exit ad handling.
        if (!isSubscribed && adSettingsParts != null) {
            loadInterstitialOnExit();
            adsDisplay.hideBannerIfFlagged(adSettingsParts);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        if (!isSubscribed && adSettingsParts != null) {
            loadInterstitialOnExit();
            adsDisplay.hideBannerIfFlagged(adSettingsParts);
        }
        finish();
    }

    private class OfferDataLoader extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            // The store is cleared on the main thread before the download starts, so old rows
            // never mix with the new list.
            offerDatabase.openDatabase();
            offerDatabase.clearOffers();
            offerDatabase.closeDatabase();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            return fetchOffersFromServer();
        }

        @Override
        protected void onPostExecute(String status) {
            super.onPostExecute(status);
            if (status != null && status.equalsIgnoreCase("S")) {
                // Recording the version only after a successful download makes the next open read
                // from the store instead of downloading.
                prefs.edit().putInt("LAST_OFFER_DV", offerDataVersion).apply();
                (new OfferListLoader()).execute();
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    private class OfferListLoader extends AsyncTask<Void, Void, List> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List doInBackground(Void... arg0) {
            return loadOfferPage();
        }

        @Override
        protected void onPostExecute(List offerList) {
            super.onPostExecute(offerList);
            // An empty first page adds nothing, but the adapter is still told it may request more.
            if (offerList != null && !offerList.isEmpty()) offers.addAll(offerList);
            progressBar.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            adapter.setLoaded();
        }
    }

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.recycler_view);
        // No item animator is set, so the full-list notify calls redraw without change animations.
        recyclerView.setItemAnimator(null);
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new OfferAdapter(recyclerView, offers, this);
        recyclerView.setAdapter(adapter);
        // The adapter calls this when the user reaches the end of the list. Whether a task starts
        // depends on hasMore.
        adapter.setOnLoadMoreListener(() -> loadMoreOffers());
    }

    private void loadMoreOffers() {
        if (hasMore.equalsIgnoreCase("Y")) {
            (new LoadMoreOffersTask()).execute();
        }
    }

    public void setOfferAction(View view) {
        // The view's tag must hold an OfferItem. Its action is the JSON string saved by
        // fetchOffersFromServer, whose actionType and data go to PromoFunction. A malformed action
        // is only logged.
        OfferItem offerItem = (OfferItem) view.getTag();
        JSONObject actionObj = null;
        try {
            actionObj = new JSONObject(offerItem.getAction());
            PromoFunction promoFunction = new PromoFunction();
            promoFunction.setPromotion(actionObj.getString("actionType"), actionObj.getString("data"), this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public class LoadMoreOffersTask extends AsyncTask<Void, Void, List> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The null entry is the loading row. onPostExecute removes it as the last element, so
            // nothing else may be appended in between.
            offers.add(null);
            // The insert notice is posted rather than called at once, so it runs after the current
            // callback returns.
            handler.post(() -> notifyLoadingInserted());
        }

        @Override
        protected List doInBackground(Void... arg0) {
            return loadOfferPage();
        }

        @Override
        protected void onPostExecute(List offerList) {
            super.onPostExecute(offerList);
            // After removing the null row, offers.size() equals its former index, which is why
            // that value is given to notifyItemRemoved.
            offers.remove(offers.size() - 1);
            adapter.notifyItemRemoved(offers.size());
            if (offerList != null && !offerList.isEmpty()) {
                offers.addAll(offerList);
            }
            adapter.notifyDataSetChanged();
            adapter.setLoaded();
        }

        private void notifyLoadingInserted() {
            adapter.notifyItemInserted(offers.size() - 1);
        }
    }
}
