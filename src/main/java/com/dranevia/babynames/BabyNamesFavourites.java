/*
 * Lists baby names from BabyNamesDatabase ten at a time under a favourites title, in Tamil or
 * English depending on the NAMES_LANG preference. onCreate starts FavouritesLoadTask for the first
 * page and then attaches a BabyNamesListingAdapter over the shared items list. When the adapter
 * asks for more, loadMoreIfNeeded starts MoreFavouritesLoadTask while hasMore is Y. Each query
 * opens and closes the database on a background thread, while every change to items happens on the
 * main thread. Ads show unless a subscription or donation flag is set.
 */
package com.dranevia.babynames;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.AdsDisplay;
import com.dranevia.tamilcalendar.babynames.R;
import com.dranevia.tamilcalendar.AnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;


public class BabyNamesFavourites extends AppCompatActivity {

    boolean isSubscribed, englishView;
    TextView noDataView;

    View bannerHolder;
    private AdsDisplay bannerAds;
    String[] bannerNames;

    RecyclerView recyclerView;
    BabyNamesListingAdapter adapter;

    /**
     * Shared by the adapter and both load tasks; a null entry marks the loading row.
     */
    List<BabyName> items = new ArrayList<>();

    BabyNamesDatabase dbHelper;
    /**
     * Y while more pages may exist; set to N once a query returns no rows.
     */
    String hasMore = "Y";

    private class FavouritesLoadTask extends AsyncTask<Void, Void, List<BabyName>> {

        @Override
        protected List<BabyName> doInBackground(Void... voids) {

            dbHelper.open();

            // items.size() is read on the background thread. It is still 0 here, since nothing has
            // been added yet.
            List<BabyName> list = dbHelper.getNames(englishView ? "en" : "tm", 10, items.size());

            dbHelper.close();
            // Only an empty page ends paging. With 13 names the pages hold 10, then 3, and then an
            // empty query at offset 13 sets N.
            if (list.size() == 0) {
                hasMore = "N";
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<BabyName> list) {
            super.onPostExecute(list);
            // An empty first page shows the no-data message in the screen's language; later empty
            // pages show nothing.
            if(list!=null && !list.isEmpty()) {
                items.addAll(list);
            } else {
                if(!englishView) {
                    noDataView.setVisibility(View.VISIBLE);
                    noDataView.setText(R.string.nofavourites);
                } else {
                    noDataView.setVisibility(View.VISIBLE);
                    noDataView.setText(R.string.nofavourites_en);
                }
            }
            // onPostExecute runs on the main thread only after onCreate has returned, so adapter
            // is already set even though the task started first.
            adapter.notifyDataSetChanged();
            adapter.setLoaded();
        }
    }

    public class MoreFavouritesLoadTask extends AsyncTask<Void, Void, List<BabyName>> {

        private int offset;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The offset is taken before the placeholder is added, so the null row is never
            // counted as a loaded name.
            offset = items.size();
            // Posting queues the placeholder insert on the main thread through the view's message
            // queue.
            recyclerView.post(this::addLoadingItem);
        }

        @Override
        protected List<BabyName> doInBackground(Void... voids) {

            dbHelper.open();

            List<BabyName> list = dbHelper.getNames(englishView ? "en" : "tm", 10, offset);

            dbHelper.close();
            if (list.size() == 0) {
                hasMore = "N";
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<BabyName> list) {
            super.onPostExecute(list);
            // drop the placeholder row added in onPreExecute
            items.remove(items.size() - 1);
            // After the removal, items.size() equals the placeholder's former index, so that is
            // the position reported.
            adapter.notifyItemRemoved(items.size());
            if(list!=null && !list.isEmpty()) {
                items.addAll(list);
            }

            adapter.notifyDataSetChanged();
            adapter.setLoaded();
        }

        // a null entry stands for the row shown while the next page loads
        private void addLoadingItem() {
            items.add(null);
            adapter.notifyItemInserted(items.size() - 1);
        }

    }

    private void loadMoreIfNeeded() {
        // Compared ignoring case; once hasMore is N, further requests start no query.
        if(hasMore.equalsIgnoreCase("Y")) {
            MoreFavouritesLoadTask moreFavouritesLoadTask = new MoreFavouritesLoadTask();
            moreFavouritesLoadTask.execute();
        }
    }

    public void setupBanner() {
        ArrayList<HashMap<String, String>> extrasList = CalendarApp.getExplicitFSAdsPages();
        bannerHolder = findViewById(R.id.bannerholder);

        bannerAds = new AdsDisplay(this);

        if(!isSubscribed&&extrasList!=null) {
            bannerNames = extrasList.get(0).get("BNAMES").split("-");
            bannerAds.showBannerIfEnabled(bannerHolder, bannerNames);
            bannerAds.loadInterstitialIfEnabled(bannerNames);
        } else {
            bannerHolder.setVisibility(View.GONE);
        }
    }

    public void finishActivity(View v) {
        onBackPressed();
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

        setContentView(R.layout.baby_names_favourite);

        SharedPreferences preferences = getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        isSubscribed = preferences.getBoolean("YEARLY_SUBSCRIPTION",false);
        if(!isSubscribed) {
            isSubscribed = preferences.getBoolean("IS_DONATED",false);
        }

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String babyNamesLang = sharedPrefs.getString("NAMES_LANG", null);

        // A missing preference is null, which equalsIgnoreCase treats as not en, so Tamil is the
        // default.
        englishView = "en".equalsIgnoreCase(babyNamesLang)?true:false;
        dbHelper = new BabyNamesDatabase(this, this);

        TextView v = findViewById(R.id.fav_title);
        noDataView = findViewById(R.id.nodata);
        noDataView.setVisibility(View.GONE);

        v.setText(getResources().getString(englishView?R.string.bnfavourites_en:R.string.bnfavourites));

        AnalyticsTracker analyticsTracker = new AnalyticsTracker(this);
        analyticsTracker.logUnused("BNAMES_FAV");

        setupBanner();

        recyclerView = findViewById(R.id.frag_scrollableview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        FavouritesLoadTask favouritesLoadTask = new FavouritesLoadTask();
        favouritesLoadTask.execute();

        adapter = new BabyNamesListingAdapter(this, recyclerView, items, this);
        recyclerView.setAdapter(adapter);

        // The adapter calls this listener when it wants more rows; the method reference defers to
        // hasMore.
        adapter.setOnLoadMoreListener(this::loadMoreIfNeeded);
    }

}
