/*
 * Loads one tab of general items page by page from a server list endpoint and shows them through
 * GeneralListAdapter, which shares this fragment's items list. The first page is requested once,
 * when the fragment becomes visible with an activity attached. Later pages start when the adapter
 * calls loadMore, which adds a null placeholder and posts a LoadMoreTask that notifies the adapter
 * and calls fetchList. parseResponse removes the trailing placeholder, adds the parsed items,
 * passes any header to the host activity and calls setLoaded. onError swaps the placeholder for an
 * error entry, which the adapter shows as a retry row.
 */
package com.dranevia.tamilcalendar.general;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.TypefaceCache;
import com.dranevia.utils.VolleyManager;
import com.dranevia.utils.TextConverter;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.UserInfoProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment showing a paged list of general items for one tab.
 */
public class GeneralListFragment extends Fragment {

    View rootView;
    private GeneralListAdapter adapter;
    private Activity activity;
    /**
     * Number of entries in the last response's list, ads included.
     */
    private int itemCount;
    /**
     * Shared with the adapter by reference. Entries are GeneralItem or null, and a trailing null
     * or error entry marks a pending or failed page.
     */
    private ArrayList items;
    /**
     * Only set in onError; an error type not listed there keeps the previous message.
     */
    private String errorMessage;
    private Typeface typeface;
    private boolean isEnglish;
    private FrameLayout adContainer;
    /**
     * Taken from each response's endIndex and sent as the next startIndex, so the first request
     * sends 0.
     */
    private int endIndex = 0;
    /**
     * The server flag from the last response. Only Y, in any case, lets loadMore add a placeholder
     * and request more.
     */
    private String loadMore = "Y";
    private String tabType = "";
    private String sectionType = "";
    private String tabCode = "";
    private String catDashBoard = "";
    /**
     * Prevents a second first-page request, since both setUserVisibleHint and onCreateView can
     * start one.
     */
    private boolean dataRequested = false;
    /**
     * Bound to the looper of the thread that constructed the fragment. Its queue is cleared in
     * onDestroyView.
     */
    private Handler handler = new Handler();
    private String headerImageUrl;
    private String headerActionType;
    private String headerActionData;
    private String headerTitle;
    private boolean visibleToUser = false;
    SharedPreferences prefs;
    /**
     * True when either YEARLY_SUBSCRIPTION or IS_DONATED is set; ad entries are then dropped while
     * parsing.
     */
    private boolean isSubscribed;

    public GeneralListFragment() {

        items = new ArrayList();
        // headerActionType keeps this starting value until a response with a non-empty header
        // replaces it.
        headerActionType = "N0";


    }

    public static Fragment newInstance(Bundle bundle) {
        Fragment fragment = new GeneralListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Replaces the loading view with the full-screen error view; callers use it only when no rows
     * are loaded. In the non-English mode both texts use the cached typeface in bold. In English
     * only the error text is set, from player_no_internet_en. The method returns early once
     * detached, because the strings come from the activity.
     */
    public void showError() {
        if (activity == null) {
            return;
        }
        rootView.findViewById(R.id.loading_view).setVisibility(View.GONE);
        rootView.findViewById(R.id.error_view).setVisibility(View.VISIBLE);
        TextView errorTextView = rootView.findViewById(R.id.error_textView);
        TextView buttonTextView = rootView.findViewById(R.id.retry_textView);
        if (!isEnglish) {
            errorTextView.setTypeface(typeface, Typeface.BOLD);
            buttonTextView.setTypeface(typeface, Typeface.BOLD);
            errorTextView.setText(activity.getResources().getString(2132017238));
            buttonTextView.setText(activity.getResources().getString(2132020806));

        } else {
            errorTextView.setText(activity.getResources().getString(R.string.player_no_internet_en));

        }

    }

    /**
     * Builds and queues one page request, and needs an attached activity for preferences, URLs and
     * the request queue. Parameters are read inside getParams, so tabCode, tabType and the start
     * index come from the fields when Volley builds the body.
     */
    public void fetchList() {
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        UrlProvider urlProvider = new UrlProvider(activity);
        String fetchListUrl = urlProvider.getUrlForKey("OTC");
        fetchListUrl = fetchListUrl + "/apps/api/get_eee_list.php";
        SharedPreferences sharedPrefs = activity.getSharedPreferences("com.dranevia.tamilcalendar.prefs",
                Context.MODE_PRIVATE);
        // The assignment inside the condition stores the yearly flag. Only when that flag is false
        // is the donation flag read instead, so either one marks the user as subscribed.
        if (!(isSubscribed = sharedPrefs.getBoolean("YEARLY_SUBSCRIPTION", false))) {
            isSubscribed = sharedPrefs.getBoolean("IS_DONATED", false);
        }

        StringRequest postRequest = new StringRequest(1, fetchListUrl,
                response -> parseResponse(response), error -> onError(error)) {
            @Override
            protected Map getParams() {
                UserInfoProvider userInfoProvider = new UserInfoProvider(activity);
                Map params = new HashMap();
                params.put("tabCode", getTabCode());
                params.put("startIndex", String.valueOf(getStartIndex()));
                params.put("appDetails", userInfoProvider.getAppInfoJson());
                params.put("userDetails", userInfoProvider.getUserInfoJson());
                params.put("tabType", getTabType());
                return params;

            }
        };

        VolleyManager sectionCacheHelper = VolleyManager.getInstance(activity);
        // Tagged GENERAL_LIST so the queue can find these requests by tag.
        sectionCacheHelper.addRequestWithTag(postRequest, "GENERAL_LIST");

    }

    private String getTabCode() {
        return tabCode;
    }

    private String getTabType() {
        return tabType;
    }

    GeneralListAdapter getAdapter() {
        return adapter;
    }

    ArrayList getItems() {
        return items;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the request, the preferences and the casts to the dashboard hosts; onDetach
        // clears it.
        this.activity = activity;

    }


    /**
     * Handles one page. It hides the first-load spinner, drops the trailing placeholder, parses
     * the data object's list, header, endIndex and loadMore, adds the items and calls setLoaded.
     * Example: with 20 rows and a placeholder at index 20, the placeholder is removed and
     * notifyItemRemoved(20) is sent; the new rows then start at index 20.
     */
    private void parseResponse(String response) {
        if (items.size() == 0) {
            rootView.findViewById(R.id.loading_view).setVisibility(View.GONE);
        }

        // Any non-empty list is taken to end in the null placeholder added by loadMore or
        // tryAgain, so the last entry is removed unconditionally.
        if (items.size() != 0) {
            items.remove(items.size() - 1);
            adapter.notifyItemRemoved(items.size());
        }
        if (response != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(response);
                jsonObject = jsonObject.getJSONObject("data");
                JSONArray jsonArray = jsonObject.getJSONArray("list");
                JSONObject headerObj = jsonObject.getJSONObject("header");
                // An empty header object skips the banner; otherwise its fields are stored and
                // passed to the host. catDashBoard N means the host is a GeneralListingDashBoard,
                // and any other value a GeneralCategoryDashBoard. A host of another type makes the
                // cast throw.
                if (headerObj.length() != 0) {
                    JSONObject headerAction = headerObj.getJSONObject("action");
                    headerImageUrl = headerObj.getString("imgUrl");
                    headerActionType = headerAction.getString("actionType");
                    headerActionData = headerAction.getString("data");
                    headerTitle = headerObj.getString("title");
                    if (activity != null && !activity.isFinishing()) {
                        if (catDashBoard.equalsIgnoreCase("N")) {
                            GeneralListingDashBoard generalListingDashBoard = (GeneralListingDashBoard) activity;
                            generalListingDashBoard.showBanner(headerActionType, headerActionData, headerImageUrl, headerTitle);
                        } else {
                            GeneralCategoryDashBoard generalCategoryDashBoard = (GeneralCategoryDashBoard) activity;
                            generalCategoryDashBoard.bindSection(headerActionType, headerActionData, headerImageUrl, headerTitle);
                        }
                    }
                }
                endIndex =
                        jsonObject.getInt("endIndex");
                loadMore = jsonObject.getString("loadMore");
                itemCount = jsonArray.length();
                if (itemCount != 0) {
                    for (int i = 0; i < itemCount; i++) {
                        GeneralItem item = new GeneralItem();
                        JSONObject object = jsonArray.getJSONObject(i);
                        boolean isAd = false;
                        // Ad entries keep only the ad network and the ad flag; none of the content
                        // fields are read for them.
                        if (object.getString("isAd").equalsIgnoreCase("Y")) {
                            item.setAdNetwork(object.getString("adNw"));
                            isAd = true;
                        }
                        if (!isAd) {
                            // In the non-English mode, title, subtitle and author pass through
                            // TextConverter for display. setOriginalTitle and setOriginalDetail
                            // below keep the raw server text.
                            if (!isEnglish) {
                                item.setTitle(
                                        TextConverter.convert(
                                                object.getString("title")));
                                item.setSubTitle(TextConverter
                                        .convert(object.getString("subTitle")));
                                item.setAuthor(TextConverter
                                        .convert(object.getString("author")));
                            } else {
                                item.setTitle(object.getString("title"));
                                item.setSubTitle(object.getString("subTitle"));
                                item.setAuthor(object.getString("author"));
                            }
                            item.setOriginalTitle(object.getString("title"));
                            item.setOriginalDetail((object.getString("subTitle") + " " + object.getString("author")).trim());
                            item.setType(object.getString("type"));
                            item.setAudioUrl(object.getString("audioUrl"));
                            item.setCode(object.getString("code"));
                            item.setAudioViews(object.getString("audioViews"));
                            item.setTextViews(object.getString("textViews"));
                            item.setAudioCountCanUpdate(object.getString("aCntCanUpd"));
                            item.setAudioCountUpdatedOn(object.getString("aCntUpdOn"));
                            item.setTextUrl(object.getString("textUrl"));
                            item.setDefaultLanding(object.getString("defaultLanding"));
                            item.setThumbnailImage(object.getString("t_img"));
                            item.setZoomImage(object.getString("z_img"));
                            // imgSequence must be a JSON array; it is stored as its JSON text.
                            item.setImageSequence(object.getJSONArray("imgSequence").toString());
                            item.setCategoryCode(object.getString("catCode"));
                            item.setTracker(object.getString("tracker"));
                            // promoData is optional through optString. Every other field here is
                            // read with a method that throws when it is absent, which stops
                            // parsing the rest of the page but keeps the rows already added.
                            item.setPromoData(object.optString("promoData"));
                        }
                        item.setAd(isAd);
                        // Ads are skipped for subscribed users, so the adapter never receives
                        // them.
                        if (!isAd || !isSubscribed)
                            items.add(item);
                    }
                }
            } catch (JSONException e) {
                // A parse failure shows the error screen only when no rows are loaded. Otherwise
                // the rows parsed so far stay, and no retry row is added.
                if (items.size() == 0) {
                    showError();
                }
                e.printStackTrace();
            }

        } else {
            if (items.size() == 0) {
                showError();
            }
        }
        // setLoaded runs for every response, including parse failures, so scrolling can trigger
        // the next request again.
        adapter.notifyDataSetChanged();
        adapter.setLoaded();
    }

    /**
     * A page failed. An empty list shows the full-screen error view; otherwise the trailing
     * placeholder is replaced with an error item, which the adapter shows as a retry row.
     * setLoaded is not called here, so paging by scroll stays paused until the retry row is
     * tapped.
     */
    private void onError(VolleyError error) {

        if (items.size() == 0) {
            showError();
        }
        // In Volley, NoConnectionError is a subclass of NetworkError. Checking it first keeps a
        // missing connection from being reported as Error in Network.
        if (error instanceof NoConnectionError) {
            errorMessage = "No Connection";
        } else if (error instanceof AuthFailureError) {
            errorMessage = "Error in Network";
        } else if (error instanceof ServerError) {
            errorMessage = "Error in Network";
        } else if (error instanceof NetworkError) {
            errorMessage = "Error in Network";
        } else if (error instanceof ParseError) {
            errorMessage = "Error in Network";
        } else if (error instanceof TimeoutError) {
            errorMessage = "Error in Network";
        }
        if (items.size() != 0) {
            items.remove(items.size() - 1);
            adapter.notifyItemRemoved(items.size());
            GeneralItem generalItem = new GeneralItem();
            generalItem.setErrorMessage(errorMessage);
            items.add(generalItem);
            adapter.notifyDataSetChanged();
        }
    }

    private void onRetryClicked(View view) {
        this.tryAgain();
    }


    /**
     * Listener for the adapter's scroll trigger and retry row. The placeholder is added now, while
     * the adapter notification and the request are posted to the handler, because RecyclerView
     * does not accept change notifications during a scroll callback. When the flag is not Y
     * nothing happens, and the adapter's isLoading stays set.
     */
    private void loadMore() {

        if (loadMore.equalsIgnoreCase("Y")) {
            items.add(null);
            LoadMoreTask loadMoreTask = new LoadMoreTask(this);
            handler.post(loadMoreTask);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Needs the activity from onAttach. ENGLISH_VIEW decides between raw server text and
        // TextConverter output shown with the Bamini typeface.
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        isEnglish = prefs.getBoolean("ENGLISH_VIEW", false);
        // Inflate the layout for this fragment

        rootView = inflater.inflate(R.layout.general_list_fragment,
                container, false);

        typeface = TypefaceCache.getTypeface("fonts/Bamini.ttf", activity);
        adContainer = rootView.findViewById(R.id.ad_container_general);
        adContainer.setBackgroundColor(ContextCompat.getColor(activity, R.color.general_ad_background));
        RecyclerView recyclerView = rootView.findViewById(R.id.main_general);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity.getBaseContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        if (visibleToUser && !dataRequested) {
            fetchList();
            dataRequested = true;
        }
        // A saved state takes precedence over the arguments for the four tab fields, which
        // onSaveInstanceState writes under the same keys.
        if (savedInstanceState != null) {
            tabType = savedInstanceState.getString("tabType");
            sectionType = savedInstanceState.getString("sectionType");
            tabCode = savedInstanceState.getString("tabCode");
            catDashBoard = savedInstanceState.getString("catDashBoard");
        } else {
            tabType = getArguments().getString("tabType");
            sectionType = getArguments().getString("sectionType");
            tabCode = getArguments().getString("tabCode");
            catDashBoard = getArguments().getString("catDashBoard");
        }
        // When items survive from an earlier view, the spinner is hidden at once, since no
        // first-page response will come to hide it.
        if (items != null && !items.isEmpty()) {
            rootView.findViewById(R.id.loading_view).setVisibility(View.GONE);
        }
        // Each new view gets a new adapter over the same items list, so rows loaded earlier
        // reappear without a new request.
        adapter = new GeneralListAdapter(activity, recyclerView, items);
        recyclerView.setAdapter(adapter);
        TextView retryTextView = rootView.findViewById(R.id.retry_textView);
        retryTextView.setOnClickListener(view -> onRetryClicked(view));


        adapter.setOnLoadMoreListener(() -> loadMore());
        return rootView;
    }


    /**
     * Returns the last response's endIndex, or 0 before any response.
     */
    public int getStartIndex() {
        return endIndex;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a pending LoadMoreTask so that it cannot touch the adapter after the view is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that showError and the header callback skip their work after detaching.
        activity = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tabType", this.tabType);
        outState.putString("sectionType", this.sectionType);
        outState.putString("tabCode", this.tabCode);
        outState.putString("catDashBoard", this.catDashBoard);
    }

    /**
     * Tab pager callback. The first time the tab becomes visible with an activity attached, the
     * tab fields are read from the arguments and the first page is requested. Without an activity,
     * dataRequested stays false, so onCreateView makes the request instead.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        visibleToUser = isVisibleToUser;
        if (visibleToUser && !dataRequested) {
            tabType = getArguments().getString("tabType");
            sectionType = getArguments().getString("sectionType");
            tabCode = getArguments().getString("tabCode");
            catDashBoard = getArguments().getString("catDashBoard");
            if (activity != null) {
                dataRequested = true;
                fetchList();
            }
        }
    }

    /**
     * Retry for both failure states. With no rows, it restores the spinner and fetches the first
     * page again. With rows and loadMore Y, it replaces the trailing error entry with a null
     * placeholder and fetches again from the same startIndex.
     */
    public void tryAgain() {
        if (items.size() == 0) {
            rootView.findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.error_view).setVisibility(View.GONE);
            fetchList();
        }
        if (loadMore.equalsIgnoreCase("Y") && items.size() != 0) {
            items.remove(items.size() - 1);
            adapter.notifyItemRemoved(items.size());
            items.add(null);
            adapter.notifyItemInserted(items.size() - 1);
            fetchList();
        }
    }
}
