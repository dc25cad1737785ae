/*
 * Shows a paged list of popular medicine entries in a recycler view and fetches further pages from
 * the server on request. onCreateView takes the first page from the fragment arguments and hands
 * it to a category adapter. loadDataIfNeeded then runs FakeNetLoader, which clears items on the
 * main thread, fills it in the background through loadItemsFromServer, and appends it to the
 * adapter afterwards. Paging state lives in AppSettings: each response stores the next start index
 * and a Y/N more-pages flag, and loadDataIfNeeded fetches only while that flag is "Y". Ad rows
 * from the response are dropped when the subscription or donation flag is set.
 */
package com.dranevia.tamilcalendar.medicine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dranevia.tamilcalendar.AppSettings;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.WrapContentLinearLayoutManager;
import com.dranevia.tamilcalendar.base.BaseFragment;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.HttpRequester;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.TextConverter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicinePopularFragment extends BaseFragment {

    public static final String TAG = MedicinePopularFragment.class.getSimpleName();

    UrlProvider urlProvider;
    private WrapContentLinearLayoutManager layoutManager;
    MedicineCategoryRecyclerAdapter adapter;

    int screenWidth;
    int screenHeight;
    DisplayMetrics displayMetrics;
    SharedPreferences prefs;
    /**
     * True when either the yearly subscription or the donation preference is set; it is re-read on
     * every page load and decides whether ad rows are kept.
     */
    boolean subscribed;
    /**
     * When true, title, subtitle and author are shown exactly as the server sent them instead of
     * passing through TextConverter.
     */
    boolean englishView;

    /**
     * Holds the first page from the arguments, then each fetched page; it is replaced by a new
     * list before every fetch, so after a fetch it holds only that page.
     */
    ArrayList<MedicineItem> items;
    View rootView;

    /**
     * Needs recyclerView and items already assigned, so onCreateView calls it last; the adapter is
     * created with type "P" and seeded with the first page.
     */
    private void setupRecyclerView() {
        layoutManager = new WrapContentLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MedicineCategoryRecyclerAdapter(requireActivity(), "P");
        adapter.addItems(items);
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        final LinearLayoutManager layoutm = layoutManager;
        applyLayoutManager(layoutm);
    }

    @Override
    public void loadDataIfNeeded() {
        // Fetches only while the stored more-pages flag is "Y"; loadItemsFromServer rewrites that
        // flag from every parsed response.
        if (AppSettings.getLoadMore().equals("Y")) {
            FakeNetLoader loader = new FakeNetLoader();
            // The thread pool executor lets this fetch run alongside other AsyncTasks instead of
            // queuing behind them on the default serial executor.
            loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void scrollBy(int distance) {
        // Scrolls to an absolute position, not by a relative amount: row 0 is placed distance
        // pixels above the top edge, e.g. distance 120 gives offset -120. Nothing happens before
        // the layout manager exists.
        if(layoutManager!=null) {
            layoutManager.scrollToPositionWithOffset(0, -distance);
        }
    }

    private class FakeNetLoader extends AsyncTask<String, Void, ArrayList<MedicineItem>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A fresh list per fetch means the adapter, which appends, receives only the new page
            // in onPostExecute.
            items = null;
            items = new ArrayList<>();
        }

        @Override
        protected ArrayList<MedicineItem> doInBackground(String... args) {
            // Runs off the main thread and fills items directly; the returned value is that same
            // list.
            loadItemsFromServer();
            return items;
        }

        @Override
        protected void onPostExecute(ArrayList<MedicineItem> param) {
            super.onPostExecute(param);
            // Appends the new page, which is empty after a failed request, then redraws every row.
            adapter.addItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    public void loadItemsFromServer() {
        // Without a context nothing is requested, and the page stays empty.
        Context context = getContext();
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("com.dranevia.tamilcalendar.prefs",Context.MODE_PRIVATE);
        // Subscription falls back to the donation flag, so either one being set hides ads.
        this.subscribed = prefs.getBoolean("YEARLY_SUBSCRIPTION", false);
        if (!this.subscribed) {
            this.subscribed = prefs.getBoolean("IS_DONATED", false);
        }
        // This flag comes from the default preferences held in the field, not from the named
        // preferences file opened above.
        this.englishView = this.prefs.getBoolean("ENGLISH_VIEW", false);
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        // startIndex is the endIndex saved from the previous response, so each request continues
        // where the last one stopped.
        nameValuePairs.add(new BasicNameValuePair("startIndex", String.valueOf(AppSettings.getNextIndex())));
        nameValuePairs.add(new BasicNameValuePair("type", "P"));
        nameValuePairs.add(new BasicNameValuePair("catCode", MedicineCategoryDashboardList.catCode));
        UserInfoProvider dInfo = new UserInfoProvider(getActivity());
        nameValuePairs.add(new BasicNameValuePair("appDetails", dInfo.getAppInfoJson()));
        nameValuePairs.add(new BasicNameValuePair("userDetails", dInfo.getUserInfoJson()));
        HttpRequester httpRequester = new HttpRequester();
        // The request blocks this background thread; a null response leaves the page empty and the
        // paging state unchanged.
        String responseStr = httpRequester.executeRequest(urlProvider.resolveUrl("OTC") + "/apps/api/get_health_list_more.php", "POST", nameValuePairs);
        if (responseStr != null) {
            JSONObject json = null;
            try {
                json = new JSONObject(responseStr);
                JSONObject data = json.getJSONObject("data");
                JSONObject popular = data.getJSONObject("popular");
                JSONArray itemArray = popular.getJSONArray("list");
                // Paging state is saved before the entries are parsed, so a later JSONException
                // still leaves the next index and more-pages flag advanced.
                int endIndex = popular.getInt("endIndex");
                AppSettings.setNextIndex(endIndex);
                String loadMoreStatus = popular.getString("loadMore").toString();
                AppSettings.setLoadMore(loadMoreStatus);
                int total = itemArray.length();
                if (total != 0) {
                    for (int i = 0; i < total; i++) {
                        MedicineItem item = new MedicineItem();
                        JSONObject jsonObj = itemArray.getJSONObject(i);
                        boolean isAd = false;
                        // An ad row carries only its network name; none of the content fields
                        // below are read for it.
                        if (jsonObj.getString("isAd").equalsIgnoreCase("Y")) {
                            item.setAdNetwork(jsonObj.getString("adNw"));
                            isAd = true;
                        }
                        if(!isAd) {
                            // Outside English view the display strings go through TextConverter,
                            // while the raw title and details below always keep the server text.
                            if(!this.englishView) {
                                item.setTitle(TextConverter.convert(jsonObj.getString("title")));
                                item.setSubTitle(TextConverter.convert(jsonObj.getString("subTitle")));
                                item.setAuthor(TextConverter.convert(jsonObj.getString("author")));
                            }
                            else {
                                item.setTitle(jsonObj.getString("title"));
                                item.setSubTitle(jsonObj.getString("subTitle"));
                                item.setAuthor(jsonObj.getString("author"));
                            }
                            item.setRawTitle(jsonObj.getString("title"));
                            // Joins subtitle and author and trims the result, e.g. subTitle "" and
                            // author "abc" give "abc".
                            item.setRawDetails((jsonObj.getString("subTitle") + " "
                                    + jsonObj.getString("author")).trim());
                            item.setType(jsonObj.getString("type"));
                            item.setAudioUrl(jsonObj.getString("audioUrl"));
                            item.setAudioCountCanUpdate(jsonObj.getString("aCntCanUpd"));
                            item.setCode(jsonObj.getString("code"));
                            item.setAudioViews(jsonObj.getString("audioViews"));
                            item.setTextViews(jsonObj.getString("textViews"));
                            item.setTextUrl(jsonObj.getString("textUrl"));
                            item.setDefaultLanding(jsonObj.getString("defaultLanding"));
                            item.setThumbImage(jsonObj.getString("t_img"));
                            item.setZoomImage(jsonObj.getString("z_img"));
                            item.setImageSequence(jsonObj.getJSONArray("imgSequence").toString());
                            item.setAudioCountUpdatedOn(jsonObj.getString("aCntUpdOn"));
                            item.setCatCode(jsonObj.getString("catCode"));
                            item.setTracker(jsonObj.getString("tracker"));
                            // promoData is optional and becomes an empty string when absent,
                            // whereas a missing string key above throws.
                            JSONObject promoData = jsonObj.optJSONObject("promoData");
                            item.setPromoData(promoData != null ? promoData.toString() : "");
                        }
                        item.setAd(isAd);
                        // Ads are skipped for subscribed users
                        if (!isAd || !this.subscribed) {
                            items.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
                // Any missing key or wrong type ends parsing here; entries added before the
                // failing one stay in the page.
                e.printStackTrace();
            }
        }
    }

    /**
     * The bundle must hold "pos" and "set_two" (a serializable list of MedicineItem), because
     * onCreateView reads both.
     */
    public static Fragment newInstance(Bundle bundle) {
        Fragment f = new MedicinePopularFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        position = getArguments().getInt("pos");
        displayMetrics = this.requireActivity().getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        urlProvider = new UrlProvider(requireActivity());
        prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        // The first page arrives through the arguments rather than through a request.
        items = (ArrayList<MedicineItem>) getArguments().getSerializable("set_two");
        rootView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        setupRecyclerView();
        return rootView;
    }
}
