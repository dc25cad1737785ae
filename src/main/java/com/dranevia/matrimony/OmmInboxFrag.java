package com.dranevia.matrimony;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.MessageEndlessListView;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.WrapContentLinearLayoutManager;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;
import com.dranevia.utils.UrlProvider;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OmmInboxFrag extends Fragment {

    private RecyclerView recyclerView;
    private ArrayList<InboxItem> inboxItems;
    private OmmInboxAdapter adapter;
    private ProgressBar progressBar;
    private TextView emptyMessage;
    private FrameLayout listContainer;
    private String registeredPId;
    private int endIndex = 0;
    private String loadMore = "Y";
    private Handler handler = new Handler();
    ProgressDialog progressDialog;
    UserInfoProvider appInfo;
    private View rootView;
    private LinearLayout noConnectionLayout;
    private Activity activity;
    private ProfileHost profileHost;
    @Override
    public void onAttach(Activity activity) {
        // The activity is stored before the cast; every later callback uses this field rather than
        // getActivity().
        this.activity = activity;
        super.onAttach(activity);
        try {
            profileHost = (ProfileHost) activity;
        } catch (ClassCastException e) {
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.omm_inbox_recylerview, container, false);
        emptyMessage = rootView.findViewById(R.id.omm_set_empty_message);
        appInfo = new UserInfoProvider(activity);
        ImageView closeBtn = rootView.findViewById(R.id.close);
        closeBtn.setImageResource(R.drawable.back);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        TextView sectionTitleText = rootView.findViewById(R.id.section_title);
        String inboxHeader = activity.getResources().getString(R.string.omm_inbox_label);
        sectionTitleText.setText(inboxHeader);
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        registeredPId = sharedPref.getString("omm_registered_pid", "");
        progressBar = rootView.findViewById(R.id.omm_progress_bar);
        listContainer = rootView.findViewById(R.id.list_container);
        inboxItems = new ArrayList<>();
        recyclerView = rootView.findViewById(R.id.omm_inbox_recylerview);
        // The RecyclerView's own size does not depend on how many rows the adapter holds.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        initAdapter();
        return rootView;
    }

    private void initAdapter() {
        // The request is queued before the adapter field is assigned; its callbacks use the
        // adapter, so this order depends on the response arriving after this method returns, which
        // Volley's asynchronous delivery ensures.
        loadInbox();
        adapter = new OmmInboxAdapter(activity, recyclerView, inboxItems);
        recyclerView.setAdapter(adapter);
        adapter.AdpaterInboxOnItemClickListener(new OmmInboxAdapter.ItemSelectedListener() {
            @Override
            public void onInboxAction(InboxItem item, String requestType, final int position) {
                // An action is sent only when it changes the state: decline when nothing is
                // recorded yet or the request was accepted, accept when nothing is recorded yet or
                // it was declined. Repeating the current action is ignored.
                String status = item.getLastAction().trim();
                if (requestType.equalsIgnoreCase("RD")) {
                    if(status.isEmpty()) {
                        sendRequestAction(item.getPId(), "RD", position);
                    }else if(status.equalsIgnoreCase("RA")) {
                        sendRequestAction(item.getPId(), "RD", position);
                    }
                }else if (requestType.equalsIgnoreCase("RA")) {
                    if(status.isEmpty()) {
                        sendRequestAction(item.getPId(), "RA", position);
                    }else if(status.equalsIgnoreCase("RD")) {
                        sendRequestAction(item.getPId(), "RA", position);
                    }
                }else if(requestType.equalsIgnoreCase("VP")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("isSingleProfile", "Y");
                    bundle.putString("pId", item.getPId());
                    // profileHost stays null when the host activity does not implement
                    // ProfileHost, because the cast failure in onAttach is caught.
                    profileHost.openProfileDetails(bundle);
                }
            }
        });

        adapter.setOnLoadMoreListener(new MessageEndlessListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                  // One null entry is appended per page request; the response handler removes the
                  // last entry, so each request must add exactly one footer.
                  if (loadMore.equalsIgnoreCase("Y")) {
                        // a null entry shows the loading footer
                        inboxItems.add(null);
                        Runnable r = new Runnable() {
                            public void run() {
                                adapter.notifyItemInserted(inboxItems.size() - 1);
                            }
                        };
                        // Posting the insert notification defers it until the current load-more
                        // callback has returned.
                        handler.post(r);
                        loadInbox();
                    }
            }
        });
    }


    public void showNoConnection() {
        progressBar.setVisibility(View.GONE);
        noConnectionLayout = rootView.findViewById(R.id.omm_no_connection);
        noConnectionLayout.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.omm_inbox_recylerview).setVisibility(View.GONE);
        // Tapping the no-connection layout shows the list again and repeats the request; endIndex
        // is unchanged, so the same page is requested again.
        noConnectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.findViewById(R.id.omm_inbox_recylerview).setVisibility(View.VISIBLE);
                noConnectionLayout.setVisibility(View.GONE);
                loadInbox();
            }
        });

    }

    public void sendRequestAction(final String requestedPId, final String imgAction, final int position) {
        if(progressDialog!=null) {
            if(imgAction.equalsIgnoreCase("RD")){
                progressDialog.setMessage("Declining Request...");
            }else if(imgAction.equalsIgnoreCase("RA")){
                progressDialog.setMessage("Accepting Request...");
            }
            progressDialog.show();
        }
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        String serverUrl = new UrlProvider(activity).resolveUrl("OMM");
        String url = serverUrl + "/ommatrimony/apps/api/omm_img_requestop.php";
        StringRequest removeProfilePhotoRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject profileJson = new JSONObject(response);
                        String status = profileJson.getString("status");
                        // Only status "S" marks a success. Any other status shows the network
                        // message and leaves lastAction unchanged.
                        if (status.equalsIgnoreCase("S")) {
                            // position was captured when the action was tapped; the item at that
                            // index at response time is the one that gets updated.
                            InboxItem item = inboxItems.get(position);
                            if(imgAction.equalsIgnoreCase("RD")){
                                item.setLastAction("RD");
                                showMessage("Declined Successfully", Gravity.CENTER);
                            }else if(imgAction.equalsIgnoreCase("RA")){
                                item.setLastAction("RA");
                                showMessage("Accepted Successfully", Gravity.CENTER);
                            }
                            inboxItems.set(position, item);
                            adapter.notifyItemChanged(position);
                        } else {
                            showMessage(activity.getResources().getString(R.string.network_problem_en), Gravity.CENTER);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showMessage(activity.getResources().getString(R.string.network_problem_en), Gravity.CENTER);
                    }
                } else {
                    showMessage(activity.getResources().getString(R.string.network_problem_en), Gravity.CENTER);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showMessage(activity.getResources().getString(R.string.network_problem_en), Gravity.CENTER);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                // The pid is read from preferences when the request is built; loadInbox instead
                // uses the value read once in onCreateView.
                map.put("registeredPId", sharedPref.getString("omm_registered_pid", ""));
                map.put("requestedPId", requestedPId);
                map.put("imgAction", imgAction);
                map.put("appDetails", appInfo.getAppInfoJson());
                map.put("userDetails", appInfo.getUserInfoJson());
                return map;
            }
        };
        // This tag and "GET_INBOX_LIST" are cancelled in onDestroyView, so no response handler
        // runs against views that have been destroyed.
        VolleyManager.getInstance(activity).addRequestWithTag(removeProfilePhotoRequest, "REQUEST_PROFILE_PHOTO");
    }

    public void forceGarbageCollection() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    public void loadInbox() {

        // The full-screen progress bar is only for the first page; later pages show the null
        // footer row that onLoadMore or retryLoadMore has already appended.
        if (inboxItems.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        String serverUrl = new UrlProvider(activity).resolveUrl("OMM");
        String url = serverUrl + "/ommatrimony/apps/api/omm_inbox.php";
        StringRequest getInboxRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                if (inboxItems.size() == 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
                // drop the loading footer
                if (inboxItems.size() != 0) {
                    inboxItems.remove(inboxItems.size() - 1);
                    adapter.notifyItemRemoved(inboxItems.size());
                }

                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject profileJson = new JSONObject(response);
                        String status = profileJson.getString("status");
                        if (status.equalsIgnoreCase("S")) {
                            JSONArray profilesArray = profileJson.getJSONArray("listData");
                            // Paging stops as soon as the server answers with any loadMore value
                            // other than "Y"; onLoadMore and retryLoadMore then do nothing.
                            loadMore = profileJson.getString("loadMore");
                            endIndex = profileJson.getInt("endIndex");
                            for (int i = 0, len = profilesArray.length(); i < len; i++) {
                                JSONObject jObject = profilesArray.getJSONObject(i);
                                InboxItem item = new InboxItem();
                                item.setTImg(jObject.getString("tImg"));
                                item.setDesc(jObject.getString("desc"));
                                item.setPId(jObject.getString("pId"));
                                item.setVType(jObject.getString("vType"));
                                item.setTStamp(jObject.getString("tStamp"));
                                item.setVTime(jObject.getString("vTime"));
                                item.setLastAction(jObject.getString("lastAction"));
                                item.setIsMsgViewed(jObject.getString("isMsgViewed"));
                                inboxItems.add(item);
                            }
                            // The "No Messages" text appears only after a successful first
                            // response that returned no rows. Failures on an empty list show the
                            // no-connection layout instead.
                            if (inboxItems.size() == 0) {
                                emptyMessage.setVisibility(View.VISIBLE);
                                emptyMessage.setText("No Messages");
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed body on the first page is treated like a failed connection;
                        // on later pages it is ignored, and the footer has already been removed.
                        if (inboxItems.size() == 0) {
                            showNoConnection();
                        }
                    }
                } else {
                    if (inboxItems.size() == 0) {
                        showNoConnection();
                    }
                }
                // setLoaded runs on every response path, so the adapter can fire onLoadMore again
                // after a failed or empty page.
                adapter.notifyDataSetChanged();
                adapter.setLoaded();
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (inboxItems.size() == 0) {
                    showNoConnection();
                } else if (inboxItems.size() != 0) {
                    Snackbar snack = Snackbar.make(listContainer, "Error in Network Connection", Snackbar.LENGTH_INDEFINITE).setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            retryLoadMore();
                        }
                    });
                    snack.show();
                    // This assumes the last entry is still the footer from this page's request.
                    inboxItems.remove(inboxItems.size() - 1);
                    adapter.notifyItemRemoved(inboxItems.size());
                    inboxItems.add(null);
                    adapter.notifyItemInserted(inboxItems.size() - 1);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("registeredPId", registeredPId);
                // Paging cursor: the endIndex returned by the previous response becomes the next
                // startIndex, so the first request sends 0 and each later one continues where the
                // last page ended.
                map.put("startIndex", String.valueOf(endIndex));
                map.put("appDetails", appInfo.getAppInfoJson());
                map.put("userDetails", appInfo.getUserInfoJson());
                return map;
            }
        };
        VolleyManager.getInstance(activity).addRequestWithTag(getInboxRequest, "GET_INBOX_LIST");
    }
    public void showMessage(String message, int status) {
        try {
            if(activity!=null){
                 try{
                     Snackbar snackbar = Snackbar.make(requireActivity().getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_SHORT)
                            .setAction("CLOSE", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
                    snackbar.show();
                 }catch (Exception e){
                     e.printStackTrace();
                 }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void retryLoadMore() {
        // An empty list means the first page never loaded, so the full-screen loading state is
        // restored and the first page is requested again.
        if (inboxItems.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            loadInbox();
        }
        if (loadMore.equalsIgnoreCase("Y")) {
            // The footer is cycled with a remove and an insert notification, then the page is
            // requested again from the unchanged endIndex.
            if (inboxItems.size() != 0) {
                inboxItems.remove(inboxItems.size() - 1);
                adapter.notifyItemRemoved(inboxItems.size());
                inboxItems.add(null);
                adapter.notifyItemInserted(inboxItems.size() - 1);
                loadInbox();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        VolleyManager.getInstance(getActivity()).getRequestQueue().cancelAll("REQUEST_PROFILE_PHOTO");
        VolleyManager.getInstance(getActivity()).getRequestQueue().cancelAll("GET_INBOX_LIST");
        forceGarbageCollection();
    }
}
