/*
 * Shows one tab's list of temple categories and opens a dashboard for the chosen one. The first
 * time the tab is visible while attached, an online device has its cached rows for the tab wiped,
 * then a POST request is sent whose JSON reply is parsed into FeatureItems and written back to the
 * cache. Offline, the cached rows are loaded on a background task instead. Both paths append to
 * the items list that the adapter renders, and an error panel with a retry link replaces the
 * progress panel when nothing can be shown.
 */
package com.dranevia.tamilcalendar.otc_temples;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.WrapContentLinearLayoutManager;
import com.dranevia.utils.AppDataStore;
import com.dranevia.utils.NetworkUtils;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TempleCategoryFragment extends Fragment implements TempleSimpleViewHolder.TempleItemClickListener {
    private Activity activity;
    private RecyclerView recyclerView;
    private View rootView;
    private SimpleTempleAdapter adapter;
    /**
     * Set once a load starts, from either onCreateView or setUserVisibleHint, so the other of the
     * two does not start it again.
     */
    private boolean dataRequested;
    private AppDataStore database;
    /**
     * Read from the ENGLISH_VIEW preference; it picks English or default strings and the language
     * code, en or tm, stored with cached rows.
     */
    private boolean englishView;
    private boolean visibleToUser = false;
    private String tabCode;
    /**
     * Shared with the adapter by reference, so rows appear by appending here and then notifying
     * the adapter.
     */
    private ArrayList items = new ArrayList<>();
    /**
     * Cache group name passed to every AppDataStore call, together with tabCode, to keep this
     * list's offline rows apart.
     */
    private String cacheName = "temples";
    ImageLoader imageLoader = null;
    private static boolean online;
    /**
     * Hides the progress panel and shows the error panel with language-dependent texts; does
     * nothing when detached, before the view exists or while the activity is finishing.
     */
    public void showErrorMessage() {
        if (activity != null) {
            try {
                if (rootView != null && !activity.isFinishing()) {
                    rootView.findViewById(R.id.progressContainer).setVisibility(View.GONE);
                    rootView.findViewById(R.id.errorContainer).setVisibility(View.VISIBLE);
                    TextView title = rootView.findViewById(R.id.errText2);
                    TextView tryagain = rootView.findViewById(R.id.tryAgainTextView);
                    title.setText(activity.getResources().getString(englishView ? R.string.generic_message_title_server_en : R.string.generic_message_title_server));
                    tryagain.setText(activity.getResources().getString(englishView ? R.string.tryagain_en : R.string.tryagain));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void fetchCategories() {
        // The endpoint is the configured base address for the OTC key plus the category path;
        // success and failure go to the two handlers below.
        String categoryUrl = new UrlProvider(activity).getUrlForKey("OTC") + "/apps_v1/api/get_temple_category.php";
        StringRequest request = new StringRequest(Request.Method.POST, categoryUrl,
                response -> onCategoriesResponse(response),
                error -> onCategoriesError(error)
        ) {
            @Override
            protected Map getParams() {
                UserInfoProvider userInfoProvider = new UserInfoProvider(activity);
                Map params = new HashMap();
                params.put("appDetails", userInfoProvider.getAppInfoJson());
                params.put("userDetails", userInfoProvider.getUserInfoJson());
                params.put("tabCode", tabCode);
                return params;
            }
        };
        VolleyManager.getInstance(activity).addRequestWithTag(request, "TEMPLE_CATEGORY");
    }

    private void onCategoriesResponse(String response) {
        // On the first batch the progress panel is hidden; if rows already exist, the last one is
        // removed and the adapter told of the removal at its old index before new rows are
        // appended.
        if (items.size() == 0) { rootView.findViewById(R.id.progressContainer).setVisibility(View.GONE); }
        if (items.size() !=0) { items.remove(items.size() -1); adapter.notifyItemRemoved(items.size());}
        if (response != null && !response.isEmpty()) {
            try {
                // Expects an object whose data.list array holds one object per category; a missing
                // key throws JSONException and leaves the rows parsed so far in place.
                JSONObject	jobj	= new JSONObject(response);
                JSONObject	dataObj =  jobj.getJSONObject("data");
                JSONArray	jsonArr	= dataObj.getJSONArray("list");
                int	len	=	jsonArr.length();
                // The database is opened once for the whole loop, and the finally block closes it
                // even when a field is missing.
                database.openDatabase();
                try {
                for (int i = 0; i < len; i ++) {
                    JSONObject	itembj	= jsonArr.getJSONObject(i);
                    FeatureItem item = new FeatureItem();
                    // Reply fields go into the FeatureItem slots the row holder reads: title as
                    // note, totalCntText as author, catCode as caption, imgUrl as icon address,
                    // pageSetting as rating.
                    item.setNote(itembj.getString("title"));
                    item.setAuthor(itembj.getString("totalCntText"));
                    String itemCode = itembj.getString("catCode");
                    item.setCaption(itemCode);
                    item.setIconUrl(itembj.getString("imgUrl"));
                    item.setRating(itembj.getString("pageSetting"));
                    items.add(item);
                    // Joins tab and category codes, for example tab T1 and catCode C5 give T1_C5,
                    // the same form OnClickItem sends to the dashboard.
                    String itemId = tabCode + "_" + itemCode;
                    database.saveOfflineList(cacheName, tabCode, itembj.toString(), englishView ? "en" : "tm", itemId);
                }
                } finally {
                    database.closeDatabase();
                }
            } catch (JSONException	e) {
                e.printStackTrace();
                if (items.size() == 0) { showErrorMessage(); }
            }
            // Also runs after a parse failure, so rows added before the bad element still show.
            adapter.notifyDataSetChanged();
        } else {
            if (items.size() == 0) { showErrorMessage(); }
        }
    }

    private void onCategoriesError(VolleyError error) {
        // Network failures show the error panel only when nothing is on screen; existing rows are
        // kept.
        if (items == null || items.size() == 0) { showErrorMessage(); }
    }

    /**
     * The bundle must carry a tabCode string, which onCreateView reads.
     */
    public static Fragment newInstance(Bundle data) {
        Fragment fragment = new TempleCategoryFragment();
        fragment.setArguments(data);
        return fragment;
    }
    @Override
    public void OnClickItem(FeatureItem item, int position) {
        // Opens the dashboard with the same tab_category id used as the cache key, plus the tab
        // code.
        Intent i = new Intent (activity, TempleCategoryDashboard.class);
        String itemId = tabCode + "_" + item.getCaption();
        i.putExtra("itemId", itemId);
        i.putExtra("tabCode", tabCode);
        activity.startActivity(i);
    }
    @Override
    public void onAttach(Activity	activity) {
        super.onAttach(activity);
        this.activity	=	activity;
    }

    @Override
    public View onCreateView(LayoutInflater	inflater, ViewGroup	container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_app_list_child, container, false);
        // The store is created once and reused when the view is recreated.
        if (database == null) { database = new AppDataStore(activity); }
        imageLoader =	ImageLoader.getInstance();
        if (!imageLoader.isInited()) { imageLoader.init(ImageLoaderConfiguration.createDefault(activity)); }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        englishView = sharedPreferences.getBoolean("ENGLISH_VIEW", false);

        FrameLayout frame = rootView.findViewById(R.id.barContainer);
        frame.setBackgroundColor(ContextCompat.getColor(activity, R.color.bhagavtam));

        recyclerView	=	rootView.findViewById(R.id.linkRecList);
        RecyclerView.ItemAnimator	animator	=	recyclerView.getItemAnimator();
        // A zero change duration stops rows animating when notifyDataSetChanged rebinds them.
        animator.setChangeDuration(0);
        WrapContentLinearLayoutManager linearLayoutManager =	new	WrapContentLinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        Bundle receivedData = getArguments();
        tabCode = receivedData.getString("tabCode");
        // Starts the load when visibility was reported before attachment, since setUserVisibleHint
        // skips loading while activity is null.
        if (visibleToUser && !dataRequested) {
            if (NetworkUtils.getNetworkStatus(activity).equals("ONLINE")) {
                online = true;
                database.openDatabase();
                // Cached rows for this tab are cleared first so the fresh reply replaces them
                // rather than adding duplicates.
                database.deleteOfflineListByCode(cacheName, tabCode);
                database.closeDatabase();
                fetchCategories();
            } else {
                online = false;
                LoadTemplesTask task = new LoadTemplesTask();
                task.execute();
            }
            dataRequested = true;
        }
        // When the view is recreated with rows already loaded, the progress panel is hidden at
        // once.
        if (items != null && !items.isEmpty()) {
            rootView.findViewById(R.id.progressContainer).setVisibility(View.GONE);
        }
        // A new adapter is built on each view creation but shares the same items list, so a
        // recreated view shows the existing rows.
        adapter = new SimpleTempleAdapter(activity, items, this);
        recyclerView.setAdapter(adapter);
        TextView tryagain = rootView.findViewById(R.id.tryAgainTextView);
        tryagain.setOnClickListener(v -> onTryAgainClick(v));
        return rootView;
    }

    @Override
    public void onDestroyView() { super.onDestroyView(); }
    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        visibleToUser = isVisible;
        // The first time the tab becomes visible while attached, the load starts here; later
        // visibility changes only adjust the panels.
        if (visibleToUser && !dataRequested) {
            if (activity != null) {
                dataRequested = true;
                if (NetworkUtils.getNetworkStatus(activity).equals("ONLINE")) {
                    online = true;
                    database.openDatabase();
                    database.deleteOfflineListByCode(cacheName, tabCode);
                    database.closeDatabase();
                    fetchCategories();
                } else {
                    online = false;
                    LoadTemplesTask task = new LoadTemplesTask();
                    task.execute();
                }
            }
        } else {
            if (visibleToUser) {
                if (items.size() == 0) {
                    // With no rows yet, a check is posted to the main message loop, which shows
                    // the error panel if the list is still empty then.
                    Handler handler = new Handler();
                    handler.post(() -> showErrorIfEmpty(handler));
                } else {
                    rootView.findViewById(R.id.progressContainer).setVisibility(View.GONE); //GONE
                    rootView.findViewById(R.id.errorContainer).setVisibility(View.GONE);
                }
            }
        }
    }

    private void onTryAgainClick(View v) { tryAgain(); }

    /**
     * Retry runs only while the list is empty; it shows the progress panel again and re-sends the
     * network request without consulting the cache.
     */
    public void tryAgain() {
        if (items.size() == 0) {
            rootView.findViewById(R.id.progressContainer).setVisibility(View.VISIBLE); //VISIBLE
            rootView.findViewById(R.id.errorContainer).setVisibility(View.GONE);
            fetchCategories();
        }
    }

    /**
     * Runs one message-loop turn after the tab becomes visible; after showing the error it removes
     * anything else still queued on that handler.
     */
    private void showErrorIfEmpty(Handler handler) {
        if (items.size() == 0) {
            showErrorMessage();
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Reads this tab's cached rows for the current language code off the main thread, then appends
     * them to the list in onPostExecute on the main thread.
     */
    private class LoadTemplesTask extends AsyncTask<Void, Void, ArrayList> {
        @Override
        protected void onPreExecute() { super.onPreExecute();
        }

        @Override
        protected ArrayList doInBackground(Void... params) {
            database.openDatabase();
            ArrayList listlocal = database.getOfflineTempleSummaries(cacheName, tabCode, englishView ? "en" : "tm");
            database.closeDatabase();
            return listlocal;
        }

        @Override
        protected void onPostExecute(ArrayList listlocal) {
            super.onPostExecute(listlocal);
            if (activity != null) {
                // An empty cache means nothing can be shown offline, so the error panel appears.
                if (listlocal.size() == 0) {
                    showErrorMessage();
                } else {
                    if (items.size() == 0) { rootView.findViewById(R.id.progressContainer).setVisibility(View.GONE); }
                    items.addAll(listlocal);
                    // The notification is posted to the RecyclerView so it runs on a later turn of
                    // the message loop.
                    recyclerView.post(()	-> 	refreshAdapter());
                }
            }
        }

        private void refreshAdapter() {
            adapter.notifyDataSetChanged();
        }
    }
}
