/*
 * Shows a paged list of vasthu or numerology entries that it fetches with Volley POST requests and
 * displays in a RecyclerView. loadList reads the list type and subscription flags from
 * preferences, posts the category, author and type parameters with the current cursor, then parses
 * the reply. The header goes to the hosting dashboard activity, list entries are appended to the
 * items list, and the cursor and more-pages flag are updated. The items list is shared with the
 * adapter, and a null entry at its end marks a page still loading. The first load starts from
 * onCreateView or setUserVisibleHint, whichever first sees the fragment visible, and dataRequested
 * keeps it to one start. Later pages come from the adapter's load-more callback or the try-again
 * button.
 */
package com.dranevia.tamilcalendar.vasthu;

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

public class VasthuListFragment extends Fragment {

    private String urlType;
    private VasthuListAdapter adapter;
    private int itemCount;
    /**
     * Paging cursor: it is sent as startIndex on each request and replaced by the server's
     * endIndex on each parsed reply, so 0 asks for the first page.
     */
    private int endIndex = 0;
    /**
     * "Y" (any case) means the server reported more pages; both onLoadMore and loadNextPage check
     * it before requesting again.
     */
    private String loadMore = "Y";
    private String authorId = "";
    private String type = "";
    private Typeface typeface;
    View view;
    /**
     * Posted as catCode, and with authorId and type it comes from the arguments or the saved
     * state.
     */
    private String catCode = "";
    /**
     * "N" (any case) sends the header to VasthuListingDashBoard; any other value sends it to
     * VasthuCategoryDashBoard.
     */
    private String dashBoardType = "";
    /**
     * Set once a first load has started, so onCreateView and setUserVisibleHint don't both start
     * one.
     */
    private boolean dataRequested = false;
    private boolean englishView;
    /**
     * Delays the placeholder's insert notification to a later main-thread pass; its pending posts
     * are dropped in onDestroyView.
     */
    private Handler handler = new Handler();
    private Activity activity;
    private boolean isVisibleToUser = false;
    private FrameLayout frameBackground;
    private String actionType = "N0";
    private String actionData;
    private String headerImageUrl;
    private String headerTitle;
    /**
     * Same list object the adapter displays; a null element is the loading row, and the last
     * element is removed when a reply or error arrives.
     */
    private ArrayList<VasthuListItem> items = new ArrayList<VasthuListItem>();
    private boolean isVasthu;
    /**
     * True for a yearly subscription or a donation; ad rows are then dropped from the list.
     */
    private boolean isSubscribed;
    private SharedPreferences prefs;
    private String errorMessage;

    /**
     * The arguments are expected to hold authorId, type, catDashBoard and catCode, which are read
     * back when the view is created or the fragment becomes visible.
     */
    public static Fragment newInstance(Bundle arguments) {
        Fragment fragment = new VasthuListFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Preferences are read again on each call, so the endpoint and the ad filter follow the
     * current URL_TYPE and subscription flags for every page.
     */
    public void loadList() {
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        urlType = prefs.getString("URL_TYPE", "");
        isVasthu = urlType.equalsIgnoreCase("vasthu");
        SharedPreferences sharedpreferences = activity.getSharedPreferences(
                "com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        isSubscribed = sharedpreferences
                .getBoolean("YEARLY_SUBSCRIPTION", false);
        if (!isSubscribed) {
            // A donation counts the same as a yearly subscription.
            isSubscribed = sharedpreferences.getBoolean("IS_DONATED", false);
        }

        UrlProvider config = new UrlProvider(activity);
        String apiString = isVasthu ? "/apps/api/get_vasthu_list.php":"/apps/api/get_numerology_list.php";

        final String URL = config.resolveUrl("OTC") + apiString;
        // Volley's string request object
        StringRequest strReq = new StringRequest(com.android.volley.Request.Method.POST,
                URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The first page replaces the full-screen spinner; later pages have a placeholder
                // row instead.
                if (items.size() == 0) {
                    view.findViewById(R.id.progress_async).setVisibility(View.GONE);
                }
                //remove loading view
                if (items.size() != 0) {
                    // Drops the trailing loading row added by onLoadMore or loadNextPage; with 20
                    // rows plus the placeholder, index 20 is removed and reported removed.
                    items.remove(items.size() - 1);
                    adapter.notifyItemRemoved(items.size());
                }
                if (response != null) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        JSONObject dataObj = jsonObject.getJSONObject("data");
                        JSONObject header = dataObj.getJSONObject("header");
                        JSONArray listArr = dataObj.getJSONArray("list");
                        // An empty header object means there is no promo; otherwise its image,
                        // title and action are forwarded to the hosting activity, whose class
                        // depends on dashBoardType.
                        if(header.length() != 0){
                            JSONObject action = header.getJSONObject("action");
                            headerImageUrl = header.getString("imgUrl");
                            actionType = action.getString("actionType");
                            actionData = action.getString("data");
                            headerTitle = header.getString("title");
                            if (dashBoardType.equalsIgnoreCase("N")){
                                ((VasthuListingDashBoard) activity).updateHeader(actionType, actionData, headerImageUrl, headerTitle);
                            } else {
                                ((VasthuCategoryDashBoard) activity).updatePromo(actionType, actionData, headerImageUrl, headerTitle);
                            }

                        }
                        // The cursor and flag are stored before the entries are parsed, so a
                        // failure later in the list does not undo them.
                        endIndex = dataObj.getInt("endIndex");
                        loadMore = dataObj.getString("loadMore");
                        itemCount = listArr.length();
                        if (itemCount != 0) {

                            for (int i = 0; i < itemCount; i++) {
                                VasthuListItem holder = new VasthuListItem();
                                jsonObject = listArr.getJSONObject(i);
                                boolean isAdContainer = false;
                                String isAd = jsonObject
                                        .getString("isAd");
                                // An ad entry ("Y" in any case) carries only its ad network; the
                                // content fields are not read.
                                if (isAd.equalsIgnoreCase("Y")) {
                                    isAdContainer = true;
                                    holder.setAdNetwork(jsonObject.getString("adNw"));
                                }
                                if (!isAdContainer) {
                                    // Outside the English view, title, subtitle and author pass
                                    // through TextConverter.convert; the raw title is kept
                                    // separately below.
                                    if (!englishView) {
                                        holder.setTitle(TextConverter.convert(jsonObject.getString("title")));
                                        holder.setSubTitle(TextConverter.convert(jsonObject
                                                .getString("subTitle")));
                                        holder.setAuthor(TextConverter.convert(jsonObject.getString("author")));
                                    }
                                    else {
                                        holder.setTitle(jsonObject.getString("title"));
                                        holder.setSubTitle(jsonObject
                                                .getString("subTitle"));
                                        holder.setAuthor(jsonObject.getString("author"));
                                    }
                                    holder.setRawTitle(jsonObject.getString("title"));
                                    // Unconverted subtitle and author joined into one line
                                    holder.setRawSubTitle((jsonObject
                                            .getString("subTitle") + " " + jsonObject.getString("author")).trim());
                                    holder.setType(jsonObject.getString("type"));
                                    holder.setAudioUrl(jsonObject
                                            .getString("audioUrl"));
                                    holder.setCode(jsonObject.getString("code"));
                                    holder.setAudioViews(jsonObject
                                            .getString("audioViews"));
                                    holder.setTextViews(jsonObject
                                            .getString("textViews"));
                                    holder.setAudioCountCanUpdate(jsonObject
                                            .getString("aCntCanUpd"));
                                    holder.setAudioCountUpdatedOn(jsonObject
                                            .getString("aCntUpdOn"));
                                    holder.setTextUrl(jsonObject
                                            .getString("textUrl"));
                                    holder.setDefaultLanding(jsonObject
                                            .getString("defaultLanding"));
                                    holder.setThumbImage(jsonObject
                                            .getString("t_img"));
                                    holder.setZoomImage(jsonObject
                                            .getString("z_img"));
                                    // The image sequence is kept as its JSON text, not as an
                                    // array.
                                    holder.setImageSequence(jsonObject.getJSONArray("imgSequence").toString());

                                    holder.setCatCode(jsonObject.getString("catCode"));
                                    holder.setTracker(jsonObject.getString("tracker"));
                                    // optString gives an empty string when promoData is absent;
                                    // every other field uses getString and throws JSONException
                                    // when missing, which stops the loop with earlier entries
                                    // already added.
                                    holder.setPromoData(jsonObject.optString("promoData"));
                                }
                                holder.setAd(isAdContainer);
                                // Non-ad entries are always added; ad entries are added only for
                                // users who are not subscribed.
                                if (!(isAdContainer && isSubscribed)) {
                                    items.add(holder);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // The error panel replaces the list only when nothing is shown; existing
                        // rows stay on a later-page failure.
                        if (items.size() == 0){
                            showError();
                        }
                        e.printStackTrace();
                    }
                } else {
                    if (items.size() == 0){
                        showError();
                    }
                }
                // Runs on every path, including parse failures and null replies, so the adapter's
                // loading state is reset each time.
                adapter.notifyDataSetChanged();
                adapter.setLoaded();

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (items.size() == 0){
                    showError();
                }
                // NoConnectionError is a subclass of NetworkError in Volley, so it has to be
                // tested first to get its own message.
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
                //remove loading view
                if (items.size() != 0) {
                    items.remove(items.size() - 1);
                    adapter.notifyItemRemoved(items.size());
                    VasthuListItem holder = new VasthuListItem();
                    holder.setErrorMessage(errorMessage);
                    items.add(holder);
                    adapter.notifyDataSetChanged();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // POST parameters of the list request
                UserInfoProvider deviceInfo = new UserInfoProvider(activity);
                // startIndex carries the cursor from the previous reply, so each request continues
                // where the last parsed page ended.
                Map<String, String> map = new HashMap<String, String>();
                map.put("catCode", catCode);
                map.put("startIndex", String.valueOf(endIndex));
                map.put("appDetails", deviceInfo.getAppInfoJson());
                map.put("userDetails", deviceInfo.getUserInfoJson());
                map.put("authorId", authorId);
                map.put("type", type);
                return map;
            }
        };
        // Adding request to request queue
        VolleyManager.getInstance(activity).addRequestWithTag(strReq, isVasthu ? "VASTHU_LIST":"NUMEROLOGY_LIST");
    }

    /**
     * The Bamini typeface and the try-again label are set only outside the English view; the
     * English view sets just the message.
     */
    public void showError(){
        view.findViewById(R.id.progress_async).setVisibility(View.GONE);
        view.findViewById(R.id.onloaderror).setVisibility(View.VISIBLE);
        TextView text = view.findViewById(R.id.set_error_msg);
        TextView tryAgain = view.findViewById(R.id.tryagain);
        if (!englishView) {
            text.setTypeface(typeface, Typeface.BOLD);
            tryAgain.setTypeface(typeface, Typeface.BOLD);
            text.setText(activity.getResources().getString(R.string.NOINTERNET));
            tryAgain.setText(activity.getResources().getString(R.string.tryagain));
        } else {
            text.setText(activity.getResources().getString(R.string.NOINTERNET_EN));
        }
    }

    /**
     * An empty list gets a full reload with the spinner; a non-empty list swaps its last row,
     * normally the error row, for a loading row and asks for the next page.
     */
    public void loadNextPage(){
        if (items.size()==0) {
            view.findViewById(R.id.progress_async).setVisibility(View.VISIBLE);
            view.findViewById(R.id.onloaderror).setVisibility(View.GONE);
            loadList();
        }
        // After the first branch the list is still empty, because the reply is asynchronous, so
        // one call never runs both branches.
        if (loadMore.equalsIgnoreCase("Y") && items.size()!=0) {
            //remove loading view
            items.remove(items.size() - 1);
            adapter.notifyItemRemoved(items.size());
            items.add(null);
            adapter.notifyItemInserted(items.size() - 1);
            loadList();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for preferences, resources and the dashboard casts in loadList; cleared in
        // onDetach.
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The English view choice is read once each time the view is built.
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        englishView = prefs.getBoolean("ENGLISH_VIEW",
                false);

        view = inflater.inflate(R.layout.vasthu_recyclerview, container, false);
        typeface = TypefaceCache.getTypeface("fonts/Bamini.ttf", activity);

        frameBackground = view.findViewById(R.id.frag_bg);
        frameBackground.setBackgroundColor(ContextCompat.getColor(activity, R.color.card_view_bg));
        RecyclerView recyclerView = view.findViewById(R.id.frag_scrollableview);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity.getBaseContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Covers the case where the fragment was made visible before its view existed.
        if (isVisibleToUser && !dataRequested) {
            loadList();
            dataRequested = true;
        }

        // Saved state takes priority over the arguments after recreation.
        if (savedInstanceState != null) {
            authorId = savedInstanceState.getString("authorId");
            type = savedInstanceState.getString("type");
            dashBoardType = savedInstanceState.getString("catDashBoard");
            catCode = savedInstanceState.getString("catCode");
        } else {
            authorId = getArguments().getString("authorId");
            type = getArguments().getString("type");
            dashBoardType = getArguments().getString("catDashBoard");
            catCode = getArguments().getString("catCode");
        }


        // When the list already has rows from earlier, the spinner is hidden at once.
        if (items != null) {
            if (!items.isEmpty()) {
                view.findViewById(R.id.progress_async).setVisibility(View.GONE);
            }
        }

        // The adapter shares the items list, so rows added in the callbacks appear once the
        // adapter is notified.
        adapter = new VasthuListAdapter(activity, recyclerView,
                items);
        recyclerView.setAdapter(adapter);

        TextView tryAgain = view.findViewById(R.id.tryagain);
        tryAgain.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            loadNextPage();
                                        }
                                    }
        );

        adapter.setOnLoadMoreListener(new MessageEndlessListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Nothing is requested once the server has reported no more pages.
                if (loadMore.equalsIgnoreCase("Y")) {
                    //add loading view
                    items.add(null);
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            adapter.notifyItemInserted(items.size() - 1);
                        }
                    });
                    loadList();
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping pending posts stops a queued insert notification from reaching the adapter
        // after the view is destroyed.
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a detached activity; setUserVisibleHint
        // checks for null before loading.
        activity = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The four request parameters are saved so a recreated view posts the same query.
        outState.putString("authorId", authorId);
        outState.putString("type", type);
        outState.putString("catDashBoard", dashBoardType);
        outState.putString("catCode", catCode);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        isVisibleToUser = visible;
        // The arguments are read here because this can run before onCreateView.
        if (isVisibleToUser && !dataRequested) {
            authorId = getArguments().getString("authorId");
            type = getArguments().getString("type");
            dashBoardType = getArguments().getString("catDashBoard");
            catCode = getArguments().getString("catCode");
            // When not attached, dataRequested stays false so onCreateView can still start the
            // first load.
            if (activity != null) {
                dataRequested = true;
                loadList();
            }
        }
    }
}
