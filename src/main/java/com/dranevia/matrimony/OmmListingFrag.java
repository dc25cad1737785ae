/*
 * Shows a paged list of matrimony profiles for one list kind (shortlisted, matched, recently
 * viewed, purchased or search), taken from the "sortType" fragment argument. onCreateView sets up
 * the views and calls initAdapter, which starts fetchProfiles and wires row taps and load-more.
 * Each fetch POSTs the pagination state (endIndex, viewedTimestamp, lastQueryId, lastOrderId), and
 * a successful response overwrites that state and appends rows. The profiles list is shared with
 * the adapter, and a trailing null in it is the loading footer: load-more and retry append it
 * before fetching, and the response and error handlers remove or replace it. profileIds holds only
 * unmarried profile ids and is handed to the host activity, cast to ProfileHost, for opening
 * details and unlocking.
 */
package com.dranevia.matrimony;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.MessageEndlessListView;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.NetworkUtils2;
import com.dranevia.utils.VolleyManager;
import com.dranevia.utils.UrlProvider;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OmmListingFrag extends Fragment implements View.OnClickListener {

    UserInfoProvider sessionUtils;
    private RecyclerView recyclerView;
    private View rootView;
    AnalyticsTracker analytics;
    private ProfileHost navigator;
    private Activity activity;
    private FrameLayout listContainer;
    private FrameLayout purchaseContainer;
    private ProgressBar progressBar;
    private OmmProfileListAdapter adapter;
    private TextView emptyMessage;
    private Button viewProfileButton;
    private LinearLayout noConnectionLayout;
    /**
     * Rows shown by the adapter. It holds order rows and profile rows, plus a trailing null while
     * a further page is loading.
     */
    private ArrayList<OmmProfileItem> profiles;
    /**
     * Registration ids of unmarried profiles only, in load order. Its index, not the adapter
     * position, is what the details screen receives, and addProfiles may replace it with a list
     * the caller supplies.
     */
    private ArrayList<String> profileIds;
    /**
     * Start index for the next page, copied from the server's "endIndex" and sent as startIndex; 0
     * fetches from the beginning.
     */
    private int endIndex = 0;
    private String registeredPId;
    private String sortType;
    private String searchData;
    /**
     * Stays "Y" while the server reports more rows; load-more and retry do nothing once it holds
     * any other value.
     */
    private String loadMore = "Y";
    /**
     * Server-supplied "viewedTS", sent back unchanged with the next request; the first request
     * sends "0".
     */
    private String viewedTimestamp = "0";
    /**
     * lastQueryId from the last successful response, sent back with the next page request.
     */
    private String lastQueryId = "";
    /**
     * Bound to the looper of the thread that creates the fragment; used only to defer the footer
     * insert notification.
     */
    private Handler handler = new Handler();
    /**
     * orderId of the last order row (viewType "O") parsed, sent as lastLoadedOrderId.
     */
    private String lastOrderId = "";


    // Starts the first fetch and attaches the adapter with its click and load-more listeners.
    private void initAdapter() {

        // fetchProfiles runs before the adapter exists, which works because it touches the adapter
        // only inside its Volley listeners, and those run after the request completes.
        fetchProfiles();
        // The adapter holds this same profiles list, so rows appended in fetchProfiles appear once
        // a notify call is made.
        adapter = new OmmProfileListAdapter(activity, recyclerView, profiles);

        //set Adapter to recyclerView

        recyclerView.setAdapter(adapter);
        adapter.AdpaterProfileOnItemClickListener(new OmmProfileListAdapter.OnItemSelectedListener() {

            @Override
            public void onItemSelected(int position) {

                // isOnline returns a string, and only the exact value "ONLINE" counts as
                // connected; anything else shows the no-internet snackbar.
                String isConnected = NetworkUtils2.isOnline(activity);

                if (isConnected.equals("ONLINE")) {

                    // Only rows whose isMarried is "N" open details; taps on other rows do
                    // nothing.
                    if (profiles.get(position).getIsMarried().equalsIgnoreCase("N")) {

                        // The adapter position is translated into a profileIds index because the
                        // list also holds order rows, married rows and the footer. Example: rows
                        // [order, married A, unmarried B] with profileIds [B]; tapping B at
                        // position 2 gives selectedPosition 0.
                        int selectedPosition = profileIds.indexOf(profiles.get(position).getRegisteredPId());
                        // The bundle copies the id list and the current pagination values, the
                        // same ones this fragment would send for its next page.
                        Bundle bundle = new Bundle();
                        bundle.putInt("selectedPosition", selectedPosition);
                        bundle.putString("loadMore", loadMore);
                        bundle.putString("viewedTS", viewedTimestamp);
                        bundle.putString("sortType", sortType);
                        bundle.putString("isSingleProfile", "N");
                        bundle.putString("lastQueryId", lastQueryId);
                        bundle.putString("endIndex", String.valueOf(endIndex));
                        bundle.putString("searchData", searchData);
                        bundle.putStringArrayList("profileIdArrayList", profileIds);

                        navigator.openProfileDetails(bundle);

                    }


                } else {

                    showNoInternetMessage();
                }


            }
        });
        adapter.setOnLoadMoreListener(new MessageEndlessListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                if (loadMore.equalsIgnoreCase("Y")) {
                    //add null , so the adapter will check view_type and show progress bar at bottom
                    profiles.add(null);

                    // Posting defers the insert notification to a later pass of the handler's
                    // looper instead of running it inside the listener call; the null is already
                    // in the list when the notification is handled.
                    Runnable r = new Runnable() {
                        public void run() {
                            adapter.notifyItemInserted(profiles.size() - 1);
                        }
                    };

                    handler.post(r);
                    // The response handler removes this footer before it appends the new page.
                    fetchProfiles();
                }

            }
        });


    }

    /**
     * Replaces the list with the no-connection layout, and a tap anywhere on that layout restores
     * the list and fetches again. Callers reach it only with an empty profiles list, so the
     * refetch shows the full-screen progress bar again.
     */
    public void showNoConnection() {

        progressBar.setVisibility(View.GONE);
        noConnectionLayout = rootView.findViewById(R.id.omm_no_connection);
        noConnectionLayout.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.omm_list_container).setVisibility(View.GONE);

        noConnectionLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                rootView.findViewById(R.id.omm_list_container).setVisibility(View.VISIBLE);
                noConnectionLayout.setVisibility(View.GONE);
                fetchProfiles();
            }
        });
    }


    /**
     * Linear scan for the adapter position of a registration id, skipping the null footer; it
     * returns -1 when the id is not present.
     */
    private int findRowPosition(String regId) {
        for (int i = 0; i < profiles.size(); i++) {
            OmmProfileItem item = profiles.get(i);
            if (item != null && regId.equals(item.getRegisteredPId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Applies a status change passed in the bundle (keys "listType", "regId", "status") to one
     * loaded row and redraws only that row. Shortlisted and purchased lists are left unchanged.
     * Any exception, such as a missing key causing a null dereference, is printed and ignored.
     */
    public void updateProfileStatus(Bundle bundle) {

        try {

            if (!sortType.equalsIgnoreCase("shortlisted") && !sortType.equalsIgnoreCase("purchased_profiles")) {

                String listType = bundle.getString("listType");
                String regId = bundle.getString("regId");
                String status = bundle.getString("status");


                // The profileIds check limits the scan to unmarried ids known to this list; the
                // trimmed id is used for both the check and the scan.
                int selectePosition = profileIds.contains(regId.trim()) ? findRowPosition(regId.trim()) : -1;

                if (selectePosition != -1) {

                    if (listType.equalsIgnoreCase("SHORTLIST")) {

                        // Example: status "Y" marks the row "Shortlisted", and any other status
                        // marks it "Viewed".
                        profiles.get(selectePosition).setProfileType(status.equalsIgnoreCase("Y") ? "Shortlisted" : "Viewed");

                    }

                    if (listType.equalsIgnoreCase("VIEWED")) {

                        OmmProfileItem profile = profiles.get(selectePosition);

                        // A VIEWED report does not downgrade a row already marked Purchased or
                        // Shortlisted; a Shortlisted row, for example, stays Shortlisted.
                        if (!profile.getProfileType().equalsIgnoreCase("Purchased") && !profile.getProfileType().equalsIgnoreCase("Shortlisted")) {

                            profile.setProfileType("Viewed");
                        }
                    }

                    if (listType.equalsIgnoreCase("PURCHASED")) {

                        // A PURCHASED report overrides whatever type the row had.
                        profiles.get(selectePosition).setProfileType("Purchased");
                    }

                    adapter.notifyItemChanged(selectePosition);

                }


            }

        } catch (Exception e) {

            e.printStackTrace();
        }


    }

    /**
     * Appends rows the caller supplies and takes over the caller's id list and pagination values.
     * profileIds becomes the given list object itself, not a copy. The three pagination fields are
     * set even if the append throws, and viewedTimestamp is left unchanged.
     */
    public void addProfiles(ArrayList<String> profileId, ArrayList<OmmProfileItem> profileItemArrayList, String loadMore, int endIndex, String queryId) {

        try {

            profileIds = profileId;
            profiles.addAll(profileItemArrayList);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {

            e.printStackTrace();
        }

        this.loadMore = loadMore;
        this.endIndex = endIndex;
        this.lastQueryId = queryId;


    }

    /**
     * Asks the runtime to run pending finalizers and collect garbage; the VM may treat these calls
     * as hints.
     */
    public void releaseMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }


    /**
     * Picks the endpoint from sortType and queues a POST tagged "GET_PROFILE_LIST"; its result is
     * handled later in the listeners below. With an empty list it first switches the screen to the
     * full-screen progress bar. With rows present, the caller must already have appended the null
     * footer, because the response handler removes the last row.
     */
    public void fetchProfiles() {

        if (profiles.size() == 0) {

            emptyMessage.setVisibility(View.GONE);
            viewProfileButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            purchaseContainer.setVisibility(View.GONE);

        }
        UrlProvider server = new UrlProvider(activity);

        String path;

        // "shortlisted" and "recently_viewed" share one endpoint and are told apart by the
        // sortType parameter; any unlisted sortType falls back to the matching endpoint.
        if (sortType.equalsIgnoreCase("shortlisted")) {

            path = "/ommatrimony/apps/api/omm_getprofileList_shortlist_viewed.php";

        } else if (sortType.equalsIgnoreCase("matched_profiles")) {

            path = "/ommatrimony/apps/api/omm_getprofileList_matching.php";
        } else if (sortType.equalsIgnoreCase("recently_viewed")) {

            path = "/ommatrimony/apps/api/omm_getprofileList_shortlist_viewed.php";
        } else if (sortType.equalsIgnoreCase("purchased_profiles")) {

            path = "/ommatrimony/apps/api/omm_getprofileList_purchased.php";
        } else if (sortType.equalsIgnoreCase("search")) {

            path = "/ommatrimony/apps/api/omm_getprofileList_search.php";
        } else {
            path = "/ommatrimony/apps/api/omm_getprofileList_matching.php";
        }

        // The base URL comes from UrlProvider for the key "OMM", and the path is appended to it.
        String url = server.resolveUrl("OMM") + path;

        StringRequest sr = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // First page: show the list and hide the full-screen progress bar.
                        if (profiles.size() == 0) {
                            recyclerView.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                        }

                        // Removes the last row, taken to be the footer. The notify uses the new
                        // size, which equals the removed index. Example: [A, B, null] has size 3,
                        // so index 2 is removed, the new size is 2, and position 2 is notified.
                        if (profiles.size() != 0) {
                            //  hide progress bar in the bottom
                            profiles.remove(profiles.size() - 1);
                            adapter.notifyItemRemoved(profiles.size());
                        }


                        // A null or empty body shows the no-connection screen only when nothing is
                        // loaded; otherwise it is ignored.
                        if (response != null && !response.isEmpty()) {

                            try {

                                JSONObject postObject = new JSONObject(response);
                                String status = postObject.getString("status");

                                // Only status "S" updates the paging state and appends rows; any
                                // other status leaves both unchanged.
                                if (status.equalsIgnoreCase("S")) {

                                    //store last query id, sent back with the next page request
                                    lastQueryId = postObject.getString("lastQueryId");
                                    JSONArray jArray = postObject.getJSONArray("listData");
                                    // These values overwrite the state read by getParams on the
                                    // next request and by the details bundle.
                                    loadMore = postObject.getString("loadMore");  //check whether more rows are left in server side
                                    endIndex = postObject.getInt("endIndex");  // Received from server for pagination
                                    viewedTimestamp = postObject.getString("viewedTS");  // Received from server for pagination

                                    for (int i = 0; i < jArray.length(); i++) {

                                        // A missing key throws JSONException and stops the loop;
                                        // rows already appended from this page stay in the list.
                                        JSONObject json_data = jArray.getJSONObject(i);
                                        OmmProfileItem profileItem = new OmmProfileItem();
                                        profileItem.setViewType(json_data.getString("viewType"));

                                        // Order rows ("O") carry only orderId and date; every
                                        // other viewType is read as a full profile row.
                                        if (json_data.getString("viewType").equalsIgnoreCase("O")) {

                                            //Store Last order id, sent as lastLoadedOrderId with the next request
                                            lastOrderId = json_data.getString("orderId");
                                            profileItem.setOrderId(json_data.getString("orderId"));
                                            profileItem.setDate(json_data.getString("date"));

                                        } else {
                                            profileItem.setName(json_data.getString("name"));
                                            profileItem.setRegisteredPId(json_data.getString("registeredPId"));
                                            profileItem.setIsMarried(json_data.getString("isMarried"));
                                            profileItem.setAge(json_data.getString("age"));
                                            profileItem.setEducation(json_data.getString("education"));
                                            profileItem.setSalary(json_data.getString("salary"));
                                            profileItem.setCompany(json_data.getString("company"));
                                            profileItem.setReligion(json_data.getString("religion"));
                                            profileItem.setCaste(json_data.getString("caste"));
                                            profileItem.setLocation(json_data.getString("location"));
                                            profileItem.setProfession(json_data.getString("profession"));
                                            profileItem.setProfileType(json_data.getString("profileType"));
                                            profileItem.setHeight(json_data.getString("height"));
                                            profileItem.setThumbImage(json_data.getString("tImg"));
                                            profileItem.setTimeStamp(json_data.getString("tStamp"));

                                            // Only unmarried ids are recorded, matching the rows
                                            // that can open details.
                                            if (json_data.getString("isMarried").equalsIgnoreCase("N")) {

                                                profileIds.add(json_data.getString("registeredPId"));
                                            }

                                        }


                                        profiles.add(profileItem);

                                    }

                                    // For the shortlisted list, the purchase button is shown only
                                    // when at least one row has loaded.
                                    if (sortType.equalsIgnoreCase("shortlisted")) {

                                        if (profiles.size() == 0) {

                                            purchaseContainer.setVisibility(View.GONE);
                                        } else {

                                            purchaseContainer.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    // Empty-state text depends on the list kind. Only shortlisted,
                                    // recently viewed and purchased lists also show the action
                                    // button, each with its own label.
                                    if (profiles.size() == 0) {

                                        emptyMessage.setVisibility(View.VISIBLE);


                                        if (sortType.equalsIgnoreCase("shortlisted")) {

                                            emptyMessage.setText(activity.getResources().getString(R.string.no_data_shortlist));
                                            viewProfileButton.setText(activity.getResources().getString(R.string.omm_shortlist_now));
                                            viewProfileButton.setVisibility(View.VISIBLE);

                                        } else if (sortType.equalsIgnoreCase("matched_profiles")) {

                                            emptyMessage.setText(activity.getResources().getString(R.string.no_data_available));


                                        } else if (sortType.equalsIgnoreCase("recently_viewed")) {

                                            emptyMessage.setText(activity.getResources().getString(R.string.no_data_recentlyviewed));
                                            viewProfileButton.setText(activity.getResources().getString(R.string.omm_view_profiles));
                                            viewProfileButton.setVisibility(View.VISIBLE);

                                        } else if (sortType.equalsIgnoreCase("purchased_profiles")) {

                                            emptyMessage.setText(activity.getResources().getString(R.string.no_data_purchased_profiles));
                                            viewProfileButton.setText(activity.getResources().getString(R.string.omm_view_profiles));
                                            viewProfileButton.setVisibility(View.VISIBLE);
                                        } else if (sortType.equalsIgnoreCase("search")) {

                                            emptyMessage.setText(activity.getResources().getString(R.string.no_data_available));

                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                }

                            } catch (JSONException e) {

                                // A malformed response shows the no-connection screen when nothing
                                // is loaded; with rows loaded it is only logged.
                                e.printStackTrace();
                                if (profiles.size() == 0) {

                                    showNoConnection();

                                }
                            }
                        } else {

                            if (profiles.size() == 0) {

                                showNoConnection();

                            }
                        }
                        // Runs after every response path, including non-"S" status and failed
                        // parses, so the list is redrawn and setLoaded is called each time.
                        adapter.notifyDataSetChanged();
                        adapter.setLoaded();

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // On a network error with nothing loaded, the no-connection screen is shown;
                // otherwise an indefinite snackbar offers RETRY, which calls retryLoadMore.
                if (profiles.size() == 0) {

                    showNoConnection();

                } else if (profiles.size() != 0) {

                    Snackbar snackbar = Snackbar
                            .make(listContainer, "Error in Network Connection", Snackbar.LENGTH_INDEFINITE)
                            .setAction("RETRY", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    retryLoadMore();
                                }
                            });

                    snackbar.show();
                    //hide progress bar footer
                    profiles.remove(profiles.size() - 1);
                    adapter.notifyItemRemoved(profiles.size());
                    //add null , so the adapter will check view_type and show progress bar at bottom
                    profiles.add(null);
                    adapter.notifyItemInserted(profiles.size() - 1);
                }

            }
        }) {
            // Volley calls this when it builds the request body, so the values sent are the field
            // values at that moment, not when fetchProfiles was called.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("registeredPId", registeredPId);
                params.put("viewedTS", viewedTimestamp);
                params.put("sortType", sortType);
                params.put("searchData", searchData);
                // startIndex is the endIndex from the previous page, or 0 for the first page.
                params.put("startIndex", String.valueOf(endIndex));
                params.put("lastLoadedOrderId", lastOrderId);
                params.put("lastQueryId", lastQueryId);
                params.put("appDetails", sessionUtils.getAppInfoJson());
                params.put("userDetails", sessionUtils.getUserInfoJson());


                return params;
            }

        };

        VolleyManager.getInstance(activity).addRequestWithTag(sr,"GET_PROFILE_LIST");

    }

    /**
     * Shows a short snackbar on the activity's decor root, only while an activity is attached. The
     * empty CLOSE action still dismisses the snackbar when tapped. Any failure is printed and
     * ignored.
     */
    public void showNoInternetMessage() {

        try {
            if (activity != null) {

                try {

                    Snackbar snackbar = Snackbar.make(requireActivity().getWindow().getDecorView().getRootView(), getString(R.string.NOINTERNET_EN), Snackbar.LENGTH_SHORT)
                            .setAction("CLOSE", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            });

                    snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
                    snackbar.show();

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Called from the RETRY action. With an empty list it resets the empty-state views and
     * fetches; the second branch then sees size 0 and does nothing. With rows loaded and loadMore
     * "Y", it swaps the trailing footer for a fresh null and fetches the next page.
     */
    public void retryLoadMore() {

        if (profiles.size() == 0) {

            emptyMessage.setVisibility(View.GONE);
            viewProfileButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            fetchProfiles();
        }

        if (loadMore.equalsIgnoreCase("Y")) {
            if (profiles.size() != 0) {
                profiles.remove(profiles.size() - 1);
                adapter.notifyItemRemoved(profiles.size());
                //add null , so the adapter will check view_type and show progress bar at bottom
                profiles.add(null);
                adapter.notifyItemInserted(profiles.size() - 1);
                fetchProfiles();

            }
        }

    }


    /**
     * RESULT_OK restarts paging: rows and ids are cleared, endIndex becomes 0 and loadMore "Y", so
     * fetchProfiles shows the full-screen progress bar. viewedTimestamp, lastQueryId and
     * lastOrderId keep their last values and are sent with that request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (resultCode == Activity.RESULT_OK) {

            endIndex = 0;
            loadMore = "Y";
            profileIds.clear();
            profiles.clear();
            fetchProfiles();

        }
    }

    /**
     * Stores the activity for later calls. If the activity is not a ProfileHost, the cast
     * exception is swallowed and navigator stays null.
     */
    @Override
    public void onAttach(Activity activity) {

        this.activity = activity;
        super.onAttach(activity);

        try {
            navigator = (ProfileHost) activity;
        } catch (ClassCastException c) {

        }

    }

    /**
     * Only the empty-state button is routed here; it asks the host to show profiles.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.omm_view_profile_btn) {

            navigator.showProfiles();
        }
    }

    /**
     * Order matters here: the views, sortType, registeredPId and the profiles list must all be set
     * before initAdapter, because its fetchProfiles immediately reads profiles.size(), sortType
     * and the progress and empty-state views.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.omm_profile_recylerview,
                container, false);
        emptyMessage = rootView.findViewById(R.id.omm_set_empty_message);
        viewProfileButton = rootView.findViewById(R.id.omm_view_profile_btn);
        sessionUtils = new UserInfoProvider(activity);
        profileIds = new ArrayList<>();
        ImageView imageView = rootView.findViewById(R.id.close);
        imageView.setImageResource(R.drawable.back);
        analytics = new AnalyticsTracker(activity);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.onBackPressed();
            }
        });
        // A "sortType" argument is required; without it, the first equalsIgnoreCase call below
        // would throw.
        sortType = getArguments().getString("sortType");
        searchData = getArguments().getString("searchData");
        TextView title = rootView.findViewById(R.id.section_title);
        purchaseContainer = rootView.findViewById(R.id.purchase_btn);


        if (sortType.equalsIgnoreCase("shortlisted")) {
            title.setText(getResources().getString(R.string.shortlisted_profiles));

            purchaseContainer.setVisibility(View.VISIBLE);
            // When online, logs an analytics event and passes profileIds, meaning the unmarried
            // ids loaded so far, to the host for unlocking; offline shows the no-internet
            // snackbar.
            purchaseContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String isConnected = NetworkUtils2.isOnline(activity);

                    if (isConnected.equals("ONLINE")) {

                        analytics.logCustomEvent("Matrimony", "omm_action", "Unlock_Shorlisted_profiles", 0);
                        navigator.unlockProfiles(profileIds);


                    } else {

                        showNoInternetMessage();
                    }

                }
            });


        } else if (sortType.equalsIgnoreCase("matched_profiles")) {

            title.setText(activity.getResources().getString(R.string.matched_profiles));
            purchaseContainer.setVisibility(View.GONE);
        } else if (sortType.equalsIgnoreCase("recently_viewed")) {

            title.setText(activity.getResources().getString(R.string.viewed_profiles));
            purchaseContainer.setVisibility(View.GONE);
        } else if (sortType.equalsIgnoreCase("purchased_profiles")) {

            title.setText(activity.getResources().getString(R.string.purchased_profiles));
            purchaseContainer.setVisibility(View.GONE);
        } else if (sortType.equalsIgnoreCase("search")) {

            title.setText(activity.getResources().getString(R.string.search_profiles));
            purchaseContainer.setVisibility(View.GONE);
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        // The registered id comes from default preferences and falls back to an empty string,
        // which is still sent as registeredPId.
        registeredPId = sp.getString("omm_registered_pid", "");
        progressBar = rootView.findViewById(R.id.omm_progress_bar);
        listContainer = rootView.findViewById(R.id.list_container);
        profiles = new ArrayList<>();
        recyclerView = rootView.findViewById(R.id.omm_profilelist_recylerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        initAdapter();

        viewProfileButton.setOnClickListener(this);

        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs the garbage-collection request once the view is gone.
        releaseMemory();
    }

}
