/*
 * Shows a paged list of entries in a RecyclerView, fetched by POST from a server list endpoint and
 * parsed from JSON. fetchList sends the filters and a paging cursor, and its listener appends
 * parsed entries to items, which is shared with the adapter. A trailing null entry marks a
 * progress row and an entry holding only an error message marks an error row; each response first
 * removes whichever trailing row is there. The first request is made once, by setUserVisibleHint
 * or by onCreateView, and later pages come from the adapter's load-more callback or the retry
 * text.
 */
package com.dranevia.tamilcalendar.samayal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.TypefaceCache;
import com.dranevia.tamilcalendar.MessageEndlessListView;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.TextConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must be a SamayalListDashBoard when catDashBoard is "N" and a
 * SamayalCategoryDashBoard otherwise, because a non-empty response header is cast to one of them.
 */
public class SamayalListFrag extends Fragment {

    /**
     * Together with dataRequested, this makes the first fetch happen once: whichever of
     * setUserVisibleHint and onCreateView first sees the fragment visible with an activity
     * attached makes the request.
     */
    private boolean isUserVisible = false;
    private boolean dataRequested = false;

    private SharedPreferences prefs;
    /**
     * errorMessage keeps its previous value, null at first, when a Volley error matches none of
     * the types tested in the error listener.
     */
    private String errorMessage, actionType = "N0", actionData, imgUrl, actionTitle;
    private Activity activity;
    private boolean isSubscribed, isEnglishView;
    private Typeface typeface;
    private FrameLayout backgroundFrame;
    private SamayalListAdapter adapter;
    /**
     * Kept as a field, so it survives view recreation. When fetchList runs on a non-empty list,
     * the last element must be a placeholder, either null or an error row, because the response
     * removes it unconditionally.
     */
    private ArrayList<SamayalItem> items = new ArrayList<>();
    View rootView;
    /**
     * Created with the looper of the thread that constructs the fragment, and used to defer the
     * adapter insert notice in onLoadMore.
     */
    private Handler handler = new Handler();
    /**
     * endIndex is the paging cursor returned by the server and sent back as startIndex. It starts
     * at 0, so the first request asks for the first page.
     */
    private int itemCount, endIndex = 0;
    /**
     * Paging continues only while the server returns "Y", compared without case. Any other value
     * stops onLoadMore and reloadOrLoadMore from adding rows.
     */
    private String loadMore = "Y";
    /**
     * Filter values copied from the arguments or saved state and posted with every request;
     * catDashBoard also selects the host type that receives the header.
     */
    private String authorId = "", type = "", catDashBoard = "", catCode = "", subCatCode = "";

    /**
     * The bundle is expected to carry the five string keys authorId, type, catDashBoard, catCode
     * and subCatCode, which are read back in onCreateView and setUserVisibleHint.
     */
    public static Fragment newInstance(Bundle arguments) {
        Fragment frag = new SamayalListFrag();
        frag.setArguments(arguments);
        return frag;
    }

    /**
     * fetch more list
     */
    public void fetchList() {
        // Read on every fetch, so a change in subscription or donation applies from the next page
        // on. Either flag being true counts as subscribed, and ad entries are then dropped.
        SharedPreferences customPrefs = getContext().getSharedPreferences(
                "com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        isSubscribed = customPrefs.getBoolean(
                "YEARLY_SUBSCRIPTION", false);
        if (!isSubscribed) {
            isSubscribed = customPrefs.getBoolean(
                    "IS_DONATED", false);
        }
        // The base URL comes from UrlProvider under the key "OTC", and the API path is appended to
        // it.
        UrlProvider serverConfig = new UrlProvider(activity);
        String URL = serverConfig.resolveUrl("OTC");
        String API_FILE = "/apps/api/get_healthyfoods_list.php";
        String SAMAYAL_LIST_URL = URL + API_FILE;
        // method 1 is POST
        StringRequest stringRequest = new StringRequest(1,
                SAMAYAL_LIST_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null activity means the fragment has been detached, so the response is
                        // dropped before any view or adapter is touched.
                        if (activity == null) {
                            return;
                        }
                        // An empty list means this was the initial load, so only the full-screen
                        // spinner needs hiding; there is no progress row to remove.
                        if (items.size() == 0) {
                            rootView.findViewById(R.id.progress_async)
                                    .setVisibility(View.GONE);
                        }
                        // A non-empty list ends with the placeholder that was added before this
                        // request. After the removal the size equals the old last index: for
                        // example, 11 entries become 10, and position 10 is reported removed.
                        if (items.size() != 0) {
                            // remove progress item
                            items.remove(items.size() - 1);
                            adapter.notifyItemRemoved(items.size());
                        }
                        if (response != null) {
                            try {
                                // get response json
                                JSONObject mainObj = new JSONObject(response);
                                // Each get call throws JSONException when its key is missing.
                                // endIndex and loadMore are stored before the entries are parsed,
                                // so they are updated even if a later entry fails.
                                JSONObject dataObj = mainObj.getJSONObject("data");
                                JSONObject headerObj = dataObj.getJSONObject("header");
                                JSONArray listArray = dataObj.getJSONArray("list");
                                endIndex = dataObj.getInt("endIndex");
                                loadMore = dataObj.getString("loadMore");

                                // set header data to parent view
                                if (headerObj.length() != 0) {
                                    // The header is applied only when the server sends a non-empty
                                    // object, which must then contain action, imgUrl and title.
                                    JSONObject action = headerObj.getJSONObject("action");
                                    imgUrl = headerObj.getString("imgUrl");
                                    actionType = action.getString("actionType");
                                    actionData = action.getString("data");
                                    actionTitle = headerObj.getString("title");
                                    // "N" selects the list dashboard; every other value, including
                                    // an empty string, casts to the category dashboard.
                                    if (catDashBoard.equalsIgnoreCase("N")) {
                                        SamayalListDashBoard samayalListDashBoard = (SamayalListDashBoard) activity;
                                        samayalListDashBoard.updateHeader(actionType, actionData, imgUrl,
                                                actionTitle);
                                    } else {
                                        SamayalCategoryDashBoard samayalCategoryDashBoard = (SamayalCategoryDashBoard) activity;
                                        samayalCategoryDashBoard.updateHeader(actionType, actionData, imgUrl,
                                                actionTitle);
                                    }
                                }

                                // check list to add to recyclerview
                                itemCount = listArray.length();
                                // An empty page leaves items unchanged, and because the
                                // placeholder was already removed, the list simply ends.
                                if (itemCount != 0) {
                                    // item count
                                    for (int i = 0; i < itemCount; i++) {

                                        boolean adView = false;
                                        SamayalItem item = new SamayalItem();
                                        JSONObject jsonObject = listArray.getJSONObject(i);

                                        // check whether the entry is an ad
                                        if (jsonObject.getString("isAd").equalsIgnoreCase("Y")) {
                                            // Ad entries carry only their network name. All text
                                            // and media fields stay unset, and isAd is set to true
                                            // below.
                                            item.setAdNetwork(jsonObject.getString("adNw"));
                                            adView = true;
                                        }

                                        if (!adView) {
                                            // Outside English view, the displayed title, subtitle
                                            // and author pass through TextConverter, while the raw
                                            // fields below keep the server text unchanged.
                                            if (!isEnglishView) {
                                                item.setTitle(TextConverter.convert(jsonObject.getString("title")));
                                                item.setSubTitle(TextConverter.convert(jsonObject.getString("subTitle")));
                                                item.setAuthor(TextConverter.convert(jsonObject.getString("author")));
                                            } else {
                                                item.setTitle(jsonObject.getString("title"));
                                                item.setSubTitle(jsonObject.getString("subTitle"));
                                                item.setAuthor(jsonObject.getString("author"));
                                            }
                                            item.setRawTitle(jsonObject.getString("title"));
                                            // Joins subtitle and author with one space and trims
                                            // the result. For example, an empty subtitle and
                                            // author "K" give "K" rather than " K".
                                            item.setRawSubTitle((jsonObject.getString("subTitle") + " " + jsonObject.getString("author")).trim());
                                            item.setType(jsonObject.getString("type"));
                                            item.setAudioUrl(jsonObject.getString("audioUrl"));
                                            item.setAudioCountCanUpdate(jsonObject.getString("aCntCanUpd"));
                                            item.setCode(jsonObject.getString("code"));
                                            item.setAudioViews(jsonObject.getString("audioViews"));
                                            item.setTextViews(jsonObject.getString("textViews"));
                                            item.setTextUrl(jsonObject.getString("textUrl"));
                                            item.setDefaultLanding(jsonObject.getString("defaultLanding"));
                                            item.setThumbImage(jsonObject.getString("t_img"));
                                            item.setZoomImage(jsonObject.getString("z_img"));
                                            // The image sequence is stored as the JSON array's
                                            // string form, for example ["a","b"], not as a list.
                                            item.setImageSequence(jsonObject.getJSONArray("imgSequence").toString());
                                            item.setAudioCountUpdatedOn(jsonObject.getString("aCntUpdOn"));
                                            item.setCatCode(jsonObject.getString("catCode"));
                                            item.setTracker(jsonObject.getString("tracker"));
                                            // promoData is the only optional field and becomes ""
                                            // when absent. Any other missing key throws, which
                                            // ends the loop; entries already added from this page
                                            // stay.
                                            JSONObject promoData = jsonObject.optJSONObject("promoData");
                                            item.setPromoData(promoData != null ? promoData.toString() : "");
                                        }

                                        item.setIsAd(adView);

                                        // Non-ad entries are always added, while ad entries are
                                        // added only for users who are not subscribed.
                                        if (!adView || !isSubscribed) {
                                            items.add(item);
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                // error showing no network screen with retry
                                if (items.size() == 0) {
                                    // The full-screen error appears only when nothing is shown. On
                                    // a later page, a parse failure simply leaves the list without
                                    // a trailing progress or error row.
                                    showError();
                                }
                                e.printStackTrace();
                            }
                        } else {
                            // error showing no network screen with retry
                            if (items.size() == 0) {
                                showError();
                            }
                        }

                        // notify recyclerview
                        adapter.notifyDataSetChanged();
                        // Reached after success, parse failure and a null body alike, so the
                        // adapter is told loading ended however the response turned out.
                        adapter.setLoaded();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Same detach guard as the success listener.
                        if (activity == null) {
                            return;
                        }
                        if (items.size() == 0) {
                            /*
                             * if no lists in recyclerview then display no network screen
                             * with retry button
                             */
                            showError();
                        }
                        // NoConnectionError is a subclass of Volley's NetworkError, so it must be
                        // tested before NetworkError or it would get the generic message.
                        if (volleyError instanceof NoConnectionError) {
                            errorMessage = "No Connection";
                        } else if (volleyError instanceof AuthFailureError) {
                            errorMessage = "Error in Network";
                        } else if (volleyError instanceof ServerError) {
                            errorMessage = "Error in Network";
                        } else if (volleyError instanceof NetworkError) {
                            errorMessage = "Error in Network";
                        } else if (volleyError instanceof ParseError) {
                            errorMessage = "Error in Network";
                        } else if (volleyError instanceof TimeoutError) {
                            errorMessage = "Error in Network";
                        }
                        // When entries are already shown, the progress row is swapped for an error
                        // row carrying errorMessage, so the failure appears at the list end
                        // instead of over the whole screen.
                        if (items.size() != 0) {
                            items.remove(items.size() - 1);
                            adapter.notifyItemRemoved(items.size());
                            SamayalItem samayalItem = new SamayalItem();
                            samayalItem.setErrorMessage(errorMessage);
                            items.add(samayalItem);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // device info
                UserInfoProvider deviceInfo;
                // Volley calls getParams when it builds the request body, so endIndex and the
                // filters are read at send time, not when fetchList is called.
                deviceInfo = new UserInfoProvider(activity);
                // Posting parameters to post url
                Map<String, String> params = new HashMap<>();
                params.put("catCode", catCode);
                params.put("subCatCode", subCatCode);
                // Sends the cursor from the last response. For example, a response with endIndex
                // 20 makes the next page start at 20.
                params.put("startIndex", String.valueOf(endIndex));
                params.put("appDetails", deviceInfo.getAppInfoJson());
                params.put("userDetails", deviceInfo.getUserInfoJson());
                params.put("authorId", authorId);
                params.put("type", type);
                return params;
            }
        };
        // The request is queued under a fixed tag string through the shared VolleyManager.
        VolleyManager.getInstance(activity).addRequestWithTag(stringRequest, "SAMAYAL_LIST_URL");
    }

    /**
     * reload list on lastitem or error
     */
    public void reloadOrLoadMore() {

        // An empty list means the initial load failed, so the spinner replaces the error panel and
        // the first page is requested again from endIndex, which is still 0 if nothing arrived.
        // The second branch cannot also run, because the fetch is asynchronous and the list is
        // still empty.
        if (items.size() == 0) {
            /*
             * if no items in list then show progressbar/initial loading
             */
            rootView.findViewById(R.id.progress_async)
                    .setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.onloaderror)
                    .setVisibility(View.GONE);
            fetchList();
        }
        // With entries shown, the last one is the error row added by the error listener. It is
        // replaced with a null progress row before refetching, which keeps the placeholder rule
        // fetchList relies on.
        if (loadMore.equalsIgnoreCase("Y") && items.size() != 0) {
            // remove error item
            items.remove(items.size() - 1);
            adapter.notifyItemRemoved(items.size());
            // load more
            items.add(null);
            adapter.notifyItemInserted(items.size() - 1);
            fetchList();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Used as context and as the header receiver; every callback checks it because onDetach
        // clears it.
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        prefs = PreferenceManager
                .getDefaultSharedPreferences(activity);
        // The language mode is read once per view creation and decides both text conversion and
        // the error screen styling.
        isEnglishView = prefs.getBoolean("ENGLISH_VIEW", false);
        rootView = inflater.inflate(R.layout.samayal_recyclerview, container,
                false);
        // The Bamini typeface is applied only on the error screen when English view is off.
        typeface = TypefaceCache.getTypeface("fonts/Bamini.ttf",
                activity);
        backgroundFrame = rootView.findViewById(R.id.frag_bg);
        int color = ContextCompat.getColor(activity, R.color.card_view_bg);
        backgroundFrame.setBackgroundColor(color);
        RecyclerView mRecyclerView = rootView
                .findViewById(R.id.frag_scrollableview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity.getBaseContext()));
        mRecyclerView.setHasFixedSize(true);
        /*
         * get veriables from arguments and put to instance variables
         */
        if (savedInstanceState != null) {
            authorId = savedInstanceState.getString("authorId");
            type = savedInstanceState.getString("type");
            catDashBoard = savedInstanceState.getString("catDashBoard");
            catCode = savedInstanceState.getString("catCode");
            subCatCode = savedInstanceState.getString("subCatCode");
        } else {
            authorId = getArguments().getString("authorId");
            type = getArguments().getString("type");
            catDashBoard = getArguments().getString("catDashBoard");
            catCode = getArguments().getString("catCode");
            subCatCode = getArguments().getString("subCatCode");
        }
        /*
         * initial loading when activity shows
         */
        if (isUserVisible) {
            if (!dataRequested) {
                fetchList();
                dataRequested = true;
            }
        }
        // Entries kept from an earlier view mean data is already present, so the initial spinner
        // is hidden.
        if (items != null && !items.isEmpty()) {
            rootView.findViewById(R.id.progress_async)
                    .setVisibility(View.GONE);
        }
        // set recyclerview adapter
        adapter = new SamayalListAdapter(
                activity, mRecyclerView, items);
        // The adapter wraps the same items list, so changes made in the listeners show up after
        // the matching notify call.
        mRecyclerView.setAdapter(adapter);

        // reload on error
        TextView reloadText = rootView.findViewById(R.id.tryagain);
        reloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry text covers both the full-screen error and the error row at the list
                // end.
                reloadOrLoadMore();
            }
        });
        adapter.setOnLoadMoreListener(new MessageEndlessListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                // Once the server reports no more pages, the callback adds nothing and makes no
                // request.
                if (loadMore.equalsIgnoreCase("Y")) {
                    // add progress item
                    items.add(null);
                    Runnable addLoader = new Runnable() {
                        @Override
                        public void run() {

                            adapter.notifyItemInserted(items.size() - 1);
                        }
                    };
                    // The insert notice is posted so it runs after the current callback returns
                    // instead of during it.
                    handler.post(addLoader);
                    // getting more data
                    fetchList();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null) {
            handler.removeCallbacks(null);
        }
    }

    // remove activity instance on detach
    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference makes responses that arrive after detach return early.
        activity = null;
    }

    // save instance variables
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the filters are saved; the loaded entries and the paging cursor are not part of the
        // saved state.
        outState.putString("authorId", authorId);
        outState.putString("type", type);
        outState.putString("catDashBoard", catDashBoard);
        outState.putString("catCode", catCode);
        outState.putString("subCatCode", subCatCode);
    }

    /**
     * call back method which is called when user visits/leaves the fragment
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is recorded even when nothing is fetched, so a later onCreateView can make the
        // first request.
        isUserVisible = isVisibleToUser;
        if (isUserVisible) {
            if (!dataRequested) {
                /*
                 * user visits the fragment and no request was made yet,
                 * then making server request
                 */
                authorId = getArguments().getString("authorId");
                type = getArguments().getString("type");
                catDashBoard = getArguments().getString("catDashBoard");
                catCode = getArguments().getString("catCode");
                subCatCode = getArguments().getString("subCatCode");
                // Without an attached activity, dataRequested stays false, so onCreateView makes
                // the first request instead.
                if (activity != null) {
                    dataRequested = true;
                    fetchList();
                }
            }
        }
    }

    /**
     * error Screen
     */
    public void showError() {

        // Swaps the spinner for the error panel. In non-English mode the Bamini typeface and the
        // Tamil strings are set on both texts; in English mode only the message is set, and the
        // retry text keeps its layout value.
        rootView.findViewById(R.id.progress_async)
                .setVisibility(View.GONE);
        rootView.findViewById(R.id.onloaderror)
                .setVisibility(View.VISIBLE);
        TextView textView = rootView.findViewById(R.id.set_error_msg);
        TextView tryagain = rootView.findViewById(R.id.tryagain);
        if (!isEnglishView) {
            textView.setTypeface(typeface,
                    Typeface.BOLD);
            tryagain.setTypeface(typeface,
                    Typeface.BOLD);
            textView.setText(activity
                    .getResources().getString(R.string.NOINTERNET));
            tryagain.setText(activity
                    .getResources().getString(R.string.tryagain));
        } else {
            textView.setText(activity
                    .getResources().getString(R.string.NOINTERNET_EN));
        }
    }


}
