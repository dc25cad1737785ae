/*
 * Shows a paged list of notifications fetched from a server and marks each one that the local
 * AppDataStore holds as archived. fetchNotifications posts the current endIndex as startIndex. It
 * appends each non-ad entry of the reply to items, then stores the reply's loadMore flag and
 * endIndex for the next page. A null element at the end of items stands for the loading row: the
 * scroll listener and loadMore add it before a fetch, and the response handler removes it first.
 * onStart and setUserVisibleHint re-read the archived flag of items already loaded.
 */
package com.dranevia.tamilcalendar.archive;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.TypefaceCache;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.WrapContentLinearLayoutManager;
import com.dranevia.tamilcalendar.MessageEndlessListView.OnLoadMoreListener;
import com.dranevia.utils.AppDataStore;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;
import com.dranevia.utils.UrlProvider;
import listeners.TabStateListener;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import app.model.NotificationBean;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host activity must implement TabStateListener, and onStart and the response handler also
 * cast it to NotificationDashboard.
 */
public class NotificationFragment extends Fragment {
    //LOAD ONLINE NOTIFICATIONS

    private FrameLayout snackbarContainer;
    private TextView errorText;
    private TextView retryText;
    private WrapContentLinearLayoutManager layoutManager;

    private View rootView;
    /**
     * Notifications in display order; a null element is the loading row shown at the bottom while
     * a page is requested, and the code that adds it keeps it last.
     */
    private ArrayList<NotificationBean> items = new ArrayList<>();
    /**
     * Snackbar text chosen from the Volley error type in the request's error handler.
     */
    private String errorMessage;
    private NotificationAdapter adapter;
    /**
     * Created in the constructor on the creating thread, used to defer adapter updates and
     * fetches, and emptied in onDetach.
     */
    private Handler handler;
    private Typeface typeface;

    private SharedPreferences prefs;
    private UserInfoProvider deviceInfo;
    private TabStateListener listener;
    private boolean isOnline;
    /**
     * The server's loadMore value from the latest reply, compared with "Y" ignoring case; it
     * starts as "Y" so the first scroll to the end can request a page.
     */
    private String hasMore = "Y";
    /**
     * Offset for the next request, sent as startIndex; 0 asks for the first page, and each parsed
     * reply replaces it with its own endIndex.
     */
    private int endIndex=0;
    private int itemCount;
    /**
     * Guards setUserVisibleHint so a visible call refreshes flags only when the previous call did
     * not.
     */
    private boolean hintSent=false;
    private boolean isEnglish;
    private AppDataStore database;

    public NotificationFragment() {
        handler = new Handler();
    }

    public static NotificationFragment newInstance(Bundle args) {
        NotificationFragment fragment = new NotificationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fills the full-screen error panel in the chosen language; callers make the panel visible,
     * and only when no items are loaded.
     */
    private void showNoInternetMessage()
    {

        if(isEnglish)
        {
            errorText.setText(R.string.NOINTERNET_EN);
            retryText.setText(R.string.tryagain_en);
        }
        else
        {
            errorText.setText(R.string.NOINTERNET_TM_TOAST);
            retryText.setText(R.string.otc_tryagain);
        }
    }

    /**
     * Re-reads the archived flag for positions fromPos up to but excluding toPos, skipping loading
     * rows, then redraws the whole list. A toPos of 0 does nothing. This covers onStart when
     * nothing is laid out: findLastVisibleItemPosition returns RecyclerView.NO_POSITION (-1), and
     * -1 + 1 gives 0.
     */
    public void updateItemStates(int fromPos,int toPos)
    {
        if(toPos != 0) {
            for (int counter = fromPos; counter < toPos; counter++) {
                NotificationBean item = items.get(counter);
                if (item != null) {
                    database.openDatabase();
                    item.setFavourite(database.isNotificationArchived(item.getRefId()) ? "Y" : "N");
                    database.openDatabase();
                    items.set(counter, item);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    public int getColor(final int id) {
        return ContextCompat.getColor(requireActivity(), id);
    }

    /**
     * Retry entry used by the error panel's text and the snackbar action. With no items it shows
     * the spinner, hides the error panel and requests the first page. Otherwise, while more pages
     * exist, it swaps the last element, which is the loading row the error handler left, for a
     * fresh null so the adapter redraws it, and then requests the next page. The two branches
     * never both run, because fetchNotifications changes items only later, in its callbacks.
     */
    public void loadMore() {
        if(items.size() == 0) {
            rootView.findViewById(R.id.progress_async).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.onloaderror).setVisibility(View.GONE);
            fetchNotifications();
        }
        if (hasMore.equalsIgnoreCase("Y") && items.size() != 0) {
            items.remove(items.size() - 1);
            adapter.notifyItemRemoved(items.size());
            items.add(null);
            adapter.notifyItemInserted(items.size() - 1);
            fetchNotifications();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Rethrows with a message when the host does not implement TabStateListener, since
            // onStart calls it unconditionally.
            listener = (TabStateListener) context;
        } catch (ClassCastException castException) {
            /** The activity does not implement the listener. */
            throw new ClassCastException(context.toString()
                    + " must implement IFragmentToActivity");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language flag is read here and again in onCreateView, so a setting changed while the
        // view was gone is picked up.
        isEnglish = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("ENGLISH_VIEW", false);
        database = new AppDataStore(requireActivity(), requireActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.notification_listing, container, false);
        errorText = rootView.findViewById(R.id.set_error_msg);
        retryText = rootView.findViewById(R.id.tryagain);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        isEnglish = prefs.getBoolean("ENGLISH_VIEW", false);
        deviceInfo = new UserInfoProvider(getActivity());
        snackbarContainer = rootView.findViewById(R.id.frag_bg);
        snackbarContainer.setBackgroundColor(getColor(R.color.card_view_bg));
        RecyclerView recyclerView = rootView.findViewById(R.id.frag_scrollableview);
        // Tapping the error panel's retry text goes through loadMore, which with an empty list
        // restarts the first page.
        retryText.setOnClickListener(v -> loadMore());

        typeface = TypefaceCache.getTypeface("fonts/Bamini.ttf", getActivity());

        layoutManager = new WrapContentLinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new NotificationAdapter(requireActivity(), recyclerView, items, requireActivity(), "ONLINE");
        recyclerView.setAdapter(adapter);

        // With items empty, the response handler hides the spinner rather than removing a loading
        // row.
        fetchNotifications();
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Only the null is added right away. The insert notification and the request are
                // posted to the handler so they run after the adapter's scroll callback returns,
                // because RecyclerView rejects data changes made inside a scroll callback.
                if (hasMore.equalsIgnoreCase("Y")) {
                    // null entry shows the loading row
                    items.add(null);
                    Runnable run =
                            new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyItemInserted(items.size() - 1);
                            fetchNotifications();
                        }
                    };
                    handler.post(run);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        listener = null;
        // Drops any posted notify-and-fetch runnable so none runs after the fragment leaves its
        // activity.
        handler.removeCallbacksAndMessages(null);
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The host decides whether the Latest tab needs refreshing. If it does, the dashboard flag
        // is cleared and only the visible rows are rechecked, with the last visible position made
        // exclusive by adding one: rows 3 to 7 visible gives updateItemStates(3, 8).
        isOnline = listener.shouldRefreshLatest();
        if(isOnline) {
            ((NotificationDashboard) getActivity()).latestTabSelected = false;
            int curSelected = layoutManager.findFirstVisibleItemPosition();
            int endItem = layoutManager.findLastVisibleItemPosition();
            itemCount=items.size();
            if(itemCount != 0) {
                updateItemStates(curSelected, endItem + 1);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes the archived flags of all loaded items when the fragment becomes visible and
        // the last call did not already do so. Any other call, whether a hidden one or a second
        // visible one in a row, clears hintSent, so the next visible call refreshes again.
        if (isVisibleToUser && !hintSent) {
            hintSent = true;
            itemCount = items.size();
            updateItemStates(0,itemCount);
        }
        else {
            hintSent = false;
        }
    }

    public void fetchNotifications() {
        UrlProvider config = new UrlProvider(getActivity());
        // The host comes from UrlProvider under the "OTC" key, and the same path is used for every
        // page.
        String url = config.resolveUrl("OTC") + "/apps/api/get_notification_list.php";

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                url, data -> {
            // The first page has arrived, so the full-screen spinner goes away.
            if(items.size()==0)
            {
                rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);
            }

            // drop the loading row
            if (items.size() != 0) {
                // On the first page items is empty and nothing is removed; later pages arrive with
                // the null row last.
                items.remove(items.size() - 1);
                adapter.notifyItemRemoved(items.size());
            }
            if (data != null) {
                try {
                    JSONObject jsonRootObject = new JSONObject(data);
                    // Ad settings are optional; the value stored under this app's version code
                    // goes to the dashboard's banner flags.
                    if(jsonRootObject.has("adSettings"))
                    {
                        JSONObject adSettingsObject = jsonRootObject.getJSONObject("adSettings");
                        ((NotificationDashboard)getActivity()).applyBannerFlags(adSettingsObject.getString(String.valueOf(deviceInfo.getAppVersionCode())));
                    }

                    // Copies the viewed time into the LAST_ key, defaulting to 0, and marks
                    // notifications read once a reply parses as JSON.
                    long curnotifyViewedTime = prefs.getLong("SP_NOTIFY_VIEWED_ON", 0);
                    prefs.edit().putLong("LAST_SP_NOTIFY_VIEWED_ON", curnotifyViewedTime).apply();
                    prefs.edit().putString("SP_NOTIFY_READ_STATE", "Y").apply();

                    //Get the instance of JSONArray that contains JSONObjects
                    JSONArray jsonArray = jsonRootObject.getJSONArray("list");
                    // A missing list, loadMore or endIndex key throws and stops parsing at that
                    // point, so the fields after it keep their previous values.
                    hasMore = jsonRootObject.getString("loadMore");
                    endIndex = jsonRootObject.getInt("endIndex");

                    // This local count shadows the itemCount field, which is set only at the end
                    // of the handler.
                    int itemCount = jsonArray.length();
                    // Opened once for the archived lookups of the whole page, not once per entry.
                    database.openDatabase();
                    //Build an item from each non-ad entry of the jsonArray
                    for (int i = 0; i < itemCount; i++) {
                        NotificationBean item = new NotificationBean();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String isAds = jsonObject.optString("isAds");
                        // optString yields an empty string when isAds is absent, so entries
                        // without the key count as notifications; any other value, such as "Y",
                        // marks an ad entry, which is skipped.
                        if(isAds.equalsIgnoreCase("N") || isAds.isEmpty()) {
                            item.setContentType(jsonObject.getString("cType"));
                            item.setPublishDate(jsonObject.getString("pDate"));
                            item.setCanShowFav(jsonObject.getString("canShowFav"));
                            item.setPromoData(jsonObject.getString("promoData"));
                            item.setRefId(jsonObject.getInt("refId"));
                            item.setThumbImage(jsonObject.getString("tImg"));

                            JSONObject itemDetails = jsonObject.getJSONObject("itemDetails");
                            if(itemDetails.has("isSpecial"))
                            {
                                // Any value other than "Y", ignoring case, is stored as "N".
                                String isspePL = itemDetails.getString("isSpecial");
                                item.setSpecial((isspePL.equalsIgnoreCase("Y"))?"Y":"N");
                            }
                            else{
                                item.setSpecial("N");
                            }
                            // Title and description come from the "en" or "tm" object according to
                            // the language setting, while the whole itemDetails JSON is kept on
                            // the item.
                            JSONObject details = itemDetails.getJSONObject(isEnglish ? "en" : "tm");
                            item.setItemDetails(itemDetails.toString());
                            item.setTitle(details.getString("nTitle"));
                            item.setDescription(details.getString("nDesc"));
                            item.setVCode(jsonObject.getInt("vCode"));

                            //Get is_favourite
                            boolean isfavourite = database.isNotificationArchived(item.getRefId());
                            String pfavourite = isfavourite ? "Y" : "N";
                            item.setFavourite(pfavourite);
                            items.add(item);
                        }
                    }
                    database.closeDatabase();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                TextView nodata = rootView.findViewById(R.id.nodata_view);
                // An empty list after a parsed reply shows the no-data text; the Tamil text uses
                // the Bamini typeface in bold.
                if (items.size() == 0) {
                    nodata.setVisibility(View.VISIBLE);
                    if (!isEnglish) {
                        nodata.setTypeface(typeface, Typeface.BOLD);
                    }

                    nodata.setText(isEnglish ? getResources().getString(R.string.nodata_en) : getResources().getString(R.string.noinfo));
                } else {
                    nodata.setVisibility(View.GONE);
                }
            } else {
                // A null body with nothing loaded shows the error panel; with items shown, the
                // list is left as it is.
                if(items.size()==0) {
                    rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);
                    rootView.findViewById(R.id.onloaderror).setVisibility(View.VISIBLE);
                    showNoInternetMessage();
                }
            }
            // Runs for every successful response, whether or not it parsed, and records the new
            // list size.
            adapter.notifyDataSetChanged();
            adapter.setLoaded();
            itemCount = items.size();
        }, error -> {
            // The full-screen error panel appears only when nothing is loaded yet; otherwise the
            // snackbar below reports the error.
            if(items.size()==0) {
                rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);
                rootView.findViewById(R.id.onloaderror).setVisibility(View.VISIBLE);
                showNoInternetMessage();
            }
            // NoConnectionError is tested first because Volley defines it as a subclass of
            // NetworkError; the other listed types share one generic text.
            if (error instanceof NoConnectionError) {
                errorMessage = "No Connection";
            } else if (error instanceof TimeoutError) {
                errorMessage = "Error in Network Connection";
            } else if (error instanceof ServerError) {
                errorMessage = "Error in Network Connection";
            } else if (error instanceof AuthFailureError) {
                errorMessage = "Error in Network Connection";
            } else if (error instanceof NetworkError) {
                errorMessage = "Error in Network Connection";
            } else if (error instanceof ParseError) {
                errorMessage = "Error in Network Connection";
            }

            if(items.size() != 0) {
                // The snackbar stays until dismissed, and its RETRY action calls loadMore, which
                // replaces the null row appended below.
                Snackbar snackBar = Snackbar.make(snackbarContainer, errorMessage, Snackbar.LENGTH_INDEFINITE)
                        .setAction("RETRY", v -> loadMore());
                snackBar.show();

                // remove the loading row and add it again at the end
                items.remove(items.size() - 1);
                adapter.notifyItemRemoved(items.size());

                NotificationBean userItem = new NotificationBean();
                items.add(null);
                adapter.notifyItemInserted(items.size() - 1);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // startIndex carries the endIndex of the previous reply, and the app and user
                // details are sent as JSON strings from UserInfoProvider.
                Map<String, String> paramsItems = new HashMap<>();
                paramsItems.put("startIndex",String.valueOf(endIndex));
                paramsItems.put("appDetails", deviceInfo.getAppInfoJson());
                paramsItems.put("userDetails", deviceInfo.getUserInfoJson());
                return paramsItems;
            }
        };
        // Requests are queued under the "NOTIFY" tag on the shared Volley queue.
        VolleyManager.getInstance(getActivity()).addRequestWithTag(jsonObjReq, "NOTIFY");
    }

}
