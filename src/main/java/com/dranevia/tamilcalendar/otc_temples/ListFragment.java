/*
 * Shows one tab of a paged temple list and opens temple content, a details dialog or a web page
 * when a row is tapped. The first time the tab becomes visible it checks the network. Online, it
 * clears that tab's cached rows, then pages through a server POST and saves each parsed row to the
 * local store. Offline, it pages through the cached rows ten at a time on background tasks. Both
 * paths feed displayedItems, the adapter's backing list, where a trailing null marks a loading row
 * that each page result removes before appending; callbacks arriving after onDetach check activity
 * for null and stop.
 */
package com.dranevia.tamilcalendar.otc_temples;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.TemplesInfo;
import com.dranevia.tamilcalendar.WrapContentLinearLayoutManager;
import com.dranevia.utils.AppDataStore;
import com.dranevia.utils.NetworkUtils;
import com.dranevia.utils.PlayerState;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListFragment extends Fragment implements TempleViewHolder.OnItemActionListener {

    private View rootView;
    private String tabCode;
    private RecyclerView recyclerView;
    private TempleListAdapter adapter;
    /**
     * Last value passed to setUserVisibleHint; onCreateView reads it to start the first load when
     * the hint arrived before the view existed.
     */
    private boolean isVisibleToUser = false;
    /**
     * hasLoaded makes the first load run once per instance; isSubscribed is true for either a
     * yearly subscription or a donation and turns off ads in buildListWithAds; isEnglish picks en
     * or tm strings and cache rows.
     */
    private boolean hasLoaded = false, isSubscribed, isEnglish;
    /**
     * This is per instance, so each tab's own network check decides online or offline paging for
     * that tab only.
     */
    private boolean isOnline;
    /**
     * displayedItems backs the adapter and may end with a null loading row; pendingItems holds
     * only the most recently parsed server page until appendItems copies it over.
     */
    private ArrayList displayedItems, pendingItems;
    /**
     * Offset sent to the server; after each page it becomes the response's endIndex, so the next
     * request continues from there.
     */
    private int startIndex;
    /**
     * Y while more pages may exist: the server sets it when online, an empty cache read sets it to
     * N when offline, and after N loadMore does nothing.
     */
    private String loadMoreFlag;
    Activity activity;
    private TextView messageView;
    AppDataStore templeStore;
    /**
     * Table in the local store holding cached rows, filtered by tab code and language.
     */
    private String tableName = "temples";
    int nativeAdInterval;
    FrameLayout adsContainer;
    SharedPreferences prefs;
    /**
     * Details of the temple last shown in the dialog, read later by its website, email and share
     * handlers.
     */
    String websiteUrl, email, shareText;
    Handler handler;

    /**
     * Paging starts at offset 0 with more pages allowed; the Handler is bound to the constructing
     * thread's looper and posts adapter notifications for loadMore and LoadMoreTask.
     */
    public ListFragment() {
        displayedItems = new ArrayList<>();
        pendingItems = new ArrayList<>();
        nativeAdInterval = 5;
        startIndex = 0;
        loadMoreFlag = "Y";
        handler = new Handler();
    }

    /**
     * onCreateView expects a tabCode string in these arguments.
     */
    public static Fragment newInstance(Bundle bundle) {
        Fragment fragment = new ListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept until onDetach clears it; other methods use it both as the Context and as an
        // attached flag.
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_feature, container, false);

        // The store may already exist if setUserVisibleHint created it before the view.
        if (templeStore == null) {
            templeStore = new AppDataStore(activity);
        }

        // Load premium settings
        SharedPreferences settings = activity.getSharedPreferences("com.dranevia.tamilcalendar.prefs", 0);
        // A donation counts as premium too, so either flag suppresses ads later.
        isSubscribed = settings.getBoolean("YEARLY_SUBSCRIPTION", false);
        if (!isSubscribed) {
            isSubscribed = settings.getBoolean("IS_DONATED", false);
        }

        // Load Preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        isEnglish = prefs.getBoolean("ENGLISH_VIEW", false);

        nativeAdInterval = prefs.getInt("NATIVE_ADS_ITEM_COUNT", 0);

        adsContainer = rootView.findViewById(R.id.fl_adplaceholder);
        adsContainer.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorAccent));
        recyclerView = rootView.findViewById(R.id.rv_list);
        // Zero change duration disables the change animation, so refreshed rows redraw without a
        // cross-fade.
        recyclerView.getItemAnimator().setChangeDuration(0);
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        messageView = rootView.findViewById(R.id.tv_recycler_msg);
        // Every cache read, cache delete and server request is keyed by this code, so each tab
        // pages its own list.
        tabCode = getArguments().getString("tabCode");

        adapter = new TempleListAdapter(activity, recyclerView, displayedItems, this);
        recyclerView.setAdapter(adapter);

        // On Click Retry Button
        messageView.setOnClickListener(v -> onRetryClicked(v));

        // Covers a tab already visible before its view was created; hasLoaded keeps this block and
        // setUserVisibleHint from both loading.
        if (isVisibleToUser && !hasLoaded) {
            String networkStatus = NetworkUtils.getNetworkStatus(activity);
            if (networkStatus.equals("ONLINE")) {
                isOnline = true;
                templeStore.openDatabase();
                // Clears this tab's cached rows before fetching, so the cache then holds only rows
                // saved from pages fetched from now on.
                templeStore.deleteOfflineListByCode(tableName, tabCode);
                templeStore.closeDatabase();
                fetchTempleList();  // Fetch Data from server
            } else {
                isOnline = false;
                new InitialLoadTask().execute();
            }
            hasLoaded = true;
        }
        // When the view is recreated with items already held, the spinner is hidden at once
        // instead of waiting for a load.
        if (displayedItems != null && !displayedItems.isEmpty()) {
            rootView.findViewById(R.id.main_progress).setVisibility(View.GONE);
        }
        // The adapter calls this when it wants the next page; loadMore picks server or cache
        // paging by isOnline.
        adapter.setOnLoadMoreListener(
                () -> {

                    loadMore();
                });
        return rootView;
    }

    /**
     * Sends one page request; the reply goes to parseTempleList and failures to onLoadError.
     * Nothing is sent while detached.
     */
    public void fetchTempleList() {
        if (activity != null) {

            UrlProvider urlProvider = new UrlProvider(activity);
            String url = urlProvider.getUrlForKey("OTC");
            String requestURL = url + "/apps_v1/api/get_temple_list.php";

            StringRequest postStringRequest = new StringRequest(Request.Method.POST, requestURL, response -> {
                parseTempleList(response);
            }, error -> {
                onLoadError(error);
            }) {
                @Override
                protected Map getParams() {
                    UserInfoProvider userInfo = new UserInfoProvider(activity);
                    Map<String, String> params = new HashMap<>();
                    String appDetails = userInfo.getAppInfoJson();
                    String userDetails = userInfo.getUserInfoJson();
                    params.put("appDetails", appDetails);
                    params.put("userDetails", userDetails);
                    params.put("startIndex", String.valueOf(startIndex));
                    params.put("tabCode", tabCode);
                    return params;
                }
            };

            VolleyManager.getInstance(activity)
                    .addRequestWithTag(postStringRequest, "TEMPLE_LIST");
        }
    }

    /**
     * Expects data holding loadMore, endIndex and a list array. Each list entry becomes a
     * FeatureItem in pendingItems and is also written to the cache by tab code and language, then
     * appendItems shows the page. An empty reply or malformed JSON shows the empty state on a
     * blank list, or goes through onLoadError when items are already shown.
     */
    private void parseTempleList(String response) {

        if (activity != null) {
            if (response == null || response.isEmpty()) {
                if (displayedItems.size() == 0) {
                    showEmptyState();
                } else {
                    onLoadError(null);
                }
                return;
            } else {
                templeStore.openDatabase();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.getJSONObject("data");
                    // Both paging values are stored before the list is parsed, so a failure later
                    // in the loop still leaves them updated.
                    loadMoreFlag = data.getString("loadMore");
                    startIndex = data.getInt("endIndex");
                    JSONArray list = data.getJSONArray("list");
                    int size = list.length();
                    // Cleared for each page so appendItems adds only this page's rows.
                    pendingItems.clear();
                    FeatureItem item;
                    for (int i = 0; i < size; i++) {
                        item = new FeatureItem();
                        JSONObject object = list.getJSONObject(i);
                        String code = object.getString("code");
                        item.setCategory(code);
                        item.setTitle(object.getString("templeName"));
                        item.setSubtitle(object.getString("location"));
                        item.setWebUrl(object.getString("webUrl"));
                        item.setDate(object.getString("info"));// Temple Additional Details JSON
                        item.setLocation(object.getString("t_img"));// Temple Small Image URL
                        item.setLink(object.getString("viewsCount"));
                        String viewType = object.getString("viewType");
                        // viewType is kept in the address field; NA and WA there decide what a tap
                        // opens and which rows buildListWithAds queues.
                        item.setAddress(viewType);
                        String phone = object.getString("temple_tracking_url");
                        item.setPhone(phone);
                        String website = object.getString("temple_api_cantrack");
                        item.setWebsite(website);
                        String timing = object.getString("temple_a_cantrack");
                        item.setTiming(timing);
                        String image = object.getString("temple_a_data");
                        item.setImageUrl(image);
                        pendingItems.add(item);
                        // Rows are cached as raw JSON under key tabCode_code, e.g. tab T with code
                        // 7 gives T_7, so offline paging can read them back.
                        templeStore.saveOfflineList(tableName, tabCode, object.toString(), isEnglish ? "en" : "tm", tabCode + "_" + code);
                    }
                    templeStore.closeDatabase();
                    appendItems();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Closed here as well because the failure skips the close after the loop; rows
                    // saved before the bad entry stay in the cache.
                    templeStore.closeDatabase();
                    if (displayedItems.size() == 0) {
                        showEmptyState();
                    } else {
                        onLoadError(null);
                    }
                }
            }
        }
    }

    /**
     * With nothing shown the empty state appears; otherwise the last entry, the null loading row
     * added by loadMore, is removed, then the adapter is notified and setLoaded is called, as
     * appendItems does after a good page.
     */
    private void onLoadError(VolleyError error) {
        if (activity != null) {
            if (displayedItems.size() == 0) {
                showEmptyState();
            } else {
                if (displayedItems.size() != 0) {
                    displayedItems.remove(displayedItems.size() - 1);
                    adapter.notifyItemRemoved(displayedItems.size());
                    adapter.notifyDataSetChanged();
                    adapter.setLoaded();
                }
            }
        }
    }

    /**
     * Hides the spinner and shows the no-records image and text in the current language;
     * messageView doubles as the retry control wired in onCreateView.
     */
    public void showEmptyState() {
        rootView.findViewById(R.id.main_progress).setVisibility(View.GONE);
        rootView.findViewById(R.id.iv_recycler_msg).setVisibility(View.VISIBLE);
        TextView textView = rootView.findViewById(R.id.tv_empty_msg);
        textView.setText(activity.getResources().getString(isEnglish ? R.string.no_records : R.string.no_records_tm));
        messageView.setText(activity.getResources().getString(isEnglish ? R.string.try_again : R.string.try_again_tm));
    }

    /**
     * Fills the details dialog from the item's info JSON. getString on timing, website, email,
     * address, contact or templeName throws when the key is absent; the catch then leaves later
     * views as laid out and unwired, and the dialog still shows with its headings, OK and share
     * buttons.
     */
    public void showTempleDialog(String message) {

        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Dialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.temples_dp_details);
        TextView tvDialogHead = dialog.findViewById(R.id.tv_dialog_head);
        TextView tvDialogData = dialog.findViewById(R.id.tv_dialog_data);
        TextView tvDialogBtn = dialog.findViewById(R.id.tv_dialog_ok_btn);
        TextView tvTimingHead = dialog.findViewById(R.id.tv_dp_timing_head);

        tvDialogHead.setText(getResources().getString(isEnglish ? R.string.temples_dp_dialog_head
                : R.string.temples_dp_dialog_head_tm));
        tvDialogData.setText(getResources().getString(isEnglish ? R.string.temples_dp_dialog_data
                : R.string.temples_dp_dialog_data_tm));
        tvDialogBtn.setText(getResources().getString(isEnglish ? R.string.btn_ok
                : R.string.btn_ok_tm));
        tvTimingHead.setText(getResources().getString(isEnglish ? R.string.temples_dp_timings
                : R.string.temples_dp_timings_tm));
        try {

            // These are reset first, so a parse failure cannot leave the previous temple's website,
            // email or share text attached to this dialog's buttons.
            websiteUrl = "";
            email = "";
            shareText = "";
            JSONObject object = new JSONObject(message);
            // splInfo and temple_dp_details may be missing and then become empty strings; the
            // other keys are required.
            String splInfo = object.optString("splInfo").trim();
            String tempDetails = object.optString("temple_dp_details").trim();
            String templeTiming = object.getString("timing").trim();
            websiteUrl = object.getString("website").trim();
            email = object.getString("email").trim();
            String address = object.getString("address").trim();
            String contact = object.getString("contact").trim();
            String templeName = object.getString("templeName").trim();

            if (tempDetails.isEmpty()) {
                // tempDetails only feeds the share text; when empty, a fixed resource string is
                // used after two line breaks.
                tempDetails = "\n\n" + getString(R.string.temples_cal_temple_dp);
            }

            // NLN in server text marks a line break, so an address XNLNY shares as X and Y on two
            // lines; the share text is name, address, timing, then details, with splInfo put first
            // when present.
            shareText = templeName + "\n" + address.replace("NLN", "\n") + "\n" +
                    templeTiming.replace("NLN", "\n") + "\n" + tempDetails;

            if (!splInfo.isEmpty()) {
                shareText = splInfo.replace("NLN", "\n") + "\n" + shareText;
            }

            // Contacts are comma separated and blank pieces are dropped, so a,,b, yields a and b.
            String[] strings = contact.split(",");
            ArrayList<String> contacts = new ArrayList<>();
            for (String s : strings) {
                if (!s.trim().equalsIgnoreCase("")) {
                    contacts.add(s);
                }
            }
            TextView tvTempleName = dialog.findViewById(R.id.tv_temple_name);
            TextView tvTempleAddress = dialog.findViewById(R.id.tv_temple_address);
            RelativeLayout website = dialog.findViewById(R.id.website);
            RelativeLayout timing = dialog.findViewById(R.id.rl_timing);
            TextView tvWebInfo = dialog.findViewById(R.id.tv_web_info);
            TextView tvTimingInfo = dialog.findViewById(R.id.web_info);
            // An empty website hides the row and its separator, so openWebsite is reachable only
            // with a non-empty URL.
            if (!websiteUrl.equalsIgnoreCase("")) {
                tvWebInfo.setText(websiteUrl);
                website.setOnClickListener(view -> openWebsite(view));
            } else {
                website.setVisibility(View.GONE);
                dialog.findViewById(R.id.v_web_sepearator).setVisibility(View.GONE);
            }
            tvTimingInfo.setText(templeTiming.replace("NLN", "\n").trim());
            tvTempleName.setText(templeName.replace("NLN", "\n"));
            tvTempleAddress.setText(address.replace("NLN", "\n"));
            LinearLayout firstNumberOption = dialog.findViewById(R.id.rl_call_first);
            LinearLayout secondNumberOption = dialog.findViewById(R.id.rl_call_second);
            LinearLayout emailOption = dialog.findViewById(R.id.ll_email);
            TextView tvCallFirst = dialog.findViewById(R.id.first_number);
            TextView tvCallSecond = dialog.findViewById(R.id.second_number);
            // One contact shows only the first call row; two or more fill both rows, and any
            // beyond the second are not shown.
            if (!contacts.isEmpty()) {
                if (contacts.size() == 1) {
                    firstNumberOption.setVisibility(View.VISIBLE);
                    secondNumberOption.setVisibility(View.GONE);
                    tvCallFirst.setText(contacts.get(0));
                }
                if (contacts.size() == 2 || contacts.size() > 2) {
                    firstNumberOption.setVisibility(View.VISIBLE);
                    secondNumberOption.setVisibility(View.VISIBLE);
                    tvCallFirst.setText(contacts.get(0));
                    tvCallSecond.setText(contacts.get(1));
                }
                dialog.findViewById(R.id.tv_contact_info).setVisibility(View.VISIBLE);
            } else {
                firstNumberOption.setVisibility(View.GONE);
                secondNumberOption.setVisibility(View.GONE);
                dialog.findViewById(R.id.tv_contact_info).setVisibility(View.GONE);
            }

            LinearLayout emailLayout = dialog.findViewById(R.id.ll_email);
            // A blank email hides the email row and the separator tied to it.
            if (email.isEmpty()) {
                emailLayout.setVisibility(View.GONE);
                dialog.findViewById(R.id.v_number_separator).setVisibility(View.GONE);
            } else {
                emailLayout.setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.v_number_separator).setVisibility(View.VISIBLE);
            }

            if (templeTiming.isEmpty()) {
                dialog.findViewById(R.id.tv_dp_timing_head).setVisibility(View.GONE);
                dialog.findViewById(R.id.v_timing_separator).setVisibility(View.GONE);
                timing.setVisibility(View.GONE);
            } else {
                dialog.findViewById(R.id.tv_dp_timing_head).setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.v_timing_separator).setVisibility(View.VISIBLE);
                timing.setVisibility(View.VISIBLE);
            }

            // The call handlers read the number back from the tapped row's text view filled above.
            firstNumberOption.setOnClickListener(view -> dialFirstPhone(view));
            secondNumberOption.setOnClickListener(view -> dialSecondPhone(view));
            emailOption.setOnClickListener(view -> emailTemple(view));
        } catch (Exception e) {
            e.printStackTrace();
        }

        int dialogWidth = WindowManager.LayoutParams.MATCH_PARENT;
        int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;

        // Full width, with the height fitting the content.
        dialog.getWindow().setLayout(dialogWidth, dialogHeight);

        // now that the dialog is set up, it's time to show it
        tvDialogBtn.setOnClickListener(view -> dismissDialog(dialog, view));
        // Share is wired outside the try, so it still works after a parse failure, then sending
        // the empty shareText reset above.
        LinearLayout tvDialogShare = dialog.findViewById(R.id.ll_share_option);
        tvDialogShare.setOnClickListener(view -> shareTemple(view));

        dialog.show();
    }

    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Sends shareText through the system chooser, then logs a share event; analytics failures are
     * caught so they cannot interrupt the share.
     */
    private void shareTemple(View view) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_this_temple)));

        try {
            AnalyticsTracker tracker = new AnalyticsTracker(activity);
            Bundle bundle = new Bundle();
            bundle.putString("content_type", "temple_details_share_btn");
            bundle.putString("item_id", "temple_details_share_btn");
            tracker.logShare(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses websiteUrl from the dialog built last, opened by whatever app handles the URL.
     */
    private void openWebsite(View view) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(websiteUrl.trim()));
        startActivity(i);
    }

    /**
     * view is the tapped call row; the number comes from its child text view.
     */
    private void dialFirstPhone(View view) {
        TextView fNUmber = view.findViewById(R.id.first_number);
        String strFNumber = fNUmber.getText().toString();
        dialNumber(strFNumber);
    }

    private void dialSecondPhone(View view) {
        TextView sNumber = view.findViewById(R.id.second_number);
        dialNumber(sNumber.getText().toString());
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
     */
    public void dialNumber(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + number));
        startActivity(intent);
    }

    /**
     * Opens a mail app addressed to the email kept from the last dialog.
     */
    private void emailTemple(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("mailto:" + email));
        startActivity(intent);
    }

    private void onRetryClicked(View view) {
        tryAgain();
    }

    /**
     * Online paging appends a null loading row and requests the page at startIndex; offline paging
     * lets LoadMoreTask add that row and read the cache. Both stop once loadMoreFlag is N.
     */
    private void loadMore() {
        //Add loading item
        if (isOnline) {
            if (loadMoreFlag.equalsIgnoreCase("Y")) {
                displayedItems.add(null);
                // The insert notification is posted to run on a later message rather than inside
                // the current callback.
                Runnable r = () -> adapter.notifyItemInserted(displayedItems.size() - 1);
                handler.post(r);
                fetchTempleList();
            }
        } else {
            if (loadMoreFlag.equalsIgnoreCase("Y")) {
                new LoadMoreTask().execute();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser && !hasLoaded) {
            if (activity != null) {
                String networkStatus = NetworkUtils.getNetworkStatus(activity);
                if (networkStatus.equals("ONLINE")) {
                    isOnline = true;
                } else {
                    isOnline = false;
                }

                if (templeStore == null) {
                    templeStore = new AppDataStore(activity);
                }

                // Set before the request is sent, so a repeat visible call during the fetch starts
                // no second load.
                hasLoaded = true;
                if (isOnline) {
                    templeStore.openDatabase();
                    templeStore.deleteOfflineListByCode(tableName, tabCode);
                    templeStore.closeDatabase();
                    fetchTempleList();
                } else {
                    new InitialLoadTask().execute();
                }
            }
        } else if (isVisibleToUser) {
            try {
                if (pendingItems.size() == 0 && displayedItems.size() == 0) {
                    Handler handler = new Handler();
                    // The 3000 ms delay gives an in-flight load time to deliver rows before the
                    // empty state appears.
                    handler.postDelayed(() -> showEmptyIfNoData(handler), 3000);
                } else {
                    rootView.findViewById(R.id.main_progress).setVisibility(View.GONE);
                    rootView.findViewById(R.id.iv_recycler_msg).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                rootView.findViewById(R.id.main_progress).setVisibility(View.GONE);
                rootView.findViewById(R.id.iv_recycler_msg).setVisibility(View.GONE);
            }
        }
    }

    /**
     * requireActivity throws when the fragment is detached, and the catch turns that into a
     * skipped check. Clearing the handler drops any other checks still queued on it.
     */
    private void showEmptyIfNoData(Handler handler) {
        try {
            if (pendingItems.size() == 0 && displayedItems.size() == 0 && requireActivity() != null) {
                showEmptyState();
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pending Volley replies and AsyncTask results test activity for null and do nothing after
        // this.
        activity = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Reads the next ten cached rows for offline paging.
     */
    public class LoadMoreTask extends AsyncTask<Void, Void, ArrayList> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This null is the loading row and counts in displayedItems.size(), hence the minus
            // one in doInBackground.
            displayedItems.add(null);
            Runnable r = () -> adapter.notifyItemInserted(displayedItems.size() - 1);
            handler.post(r);
        }

        @Override
        protected ArrayList doInBackground(Void... voids) {
            templeStore.openDatabase();
            // With ten rows shown plus the null, size is 11, so the read starts at offset 10 and
            // asks for 10 rows.
            ArrayList list = templeStore.getOfflineTempleDetails(tableName, tabCode, isEnglish ? "en" : "tm", displayedItems.size() - 1, 10);
            templeStore.closeDatabase();
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList list) {
            super.onPostExecute(list);
            if (activity != null) {
                // An empty read means the cache is exhausted, so N ends offline paging; the
                // loading row is removed in both branches.
                if (list.size() == 0) {
                    loadMoreFlag = "N";
                    displayedItems.remove(displayedItems.size() - 1);
                    recyclerView.post(() -> adapter.notifyItemRemoved(displayedItems.size()));
                } else {
                    displayedItems.remove(displayedItems.size() - 1);
                    adapter.notifyItemRemoved(displayedItems.size());
                    displayedItems.addAll(list);
                    recyclerView.post(() -> {
                        adapter.notifyDataSetChanged();
                        adapter.setLoaded();
                    });
                }
            }
        }
    }

    /**
     * Moves pendingItems into the adapter's list. A non-empty list means this page came from
     * loadMore, so its trailing null loading row is removed first; an empty list means the first
     * page, so the spinner is hidden instead.
     */
    private void appendItems() {
        if (displayedItems.size() == 0) {
            rootView.findViewById(R.id.main_progress).setVisibility(View.GONE);
        }
        //Remove loading item
        if (displayedItems.size() != 0) {
            displayedItems.remove(displayedItems.size() - 1);
            adapter.notifyItemRemoved(displayedItems.size());
        }
        //Load data
        displayedItems.addAll(pendingItems);
        adapter.notifyDataSetChanged();
        adapter.setLoaded();
    }

    /**
     * Online with nothing shown, it shows the spinner and requests the page at startIndex again;
     * online with rows shown, it hides the spinner and message and refreshes. Offline it only sets
     * isOnline false, so the next loadMore reads the cache.
     */
    public void tryAgain() {
        String networkStatus = NetworkUtils.getNetworkStatus(activity);
        if (networkStatus.equals("ONLINE")) {
            isOnline = true;
            if (displayedItems.size() == 0) {
                rootView.findViewById(R.id.main_progress).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.iv_recycler_msg).setVisibility(View.GONE);
                fetchTempleList();
            } else {
                rootView.findViewById(R.id.main_progress).setVisibility(View.GONE);
                rootView.findViewById(R.id.iv_recycler_msg).setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        } else {
            isOnline = false;
        }
    }

    // Builds the list of native temples for the detail screen, inserting ad placeholders when ads apply
    public void buildListWithAds() {
        // Only items whose address holds NA are queued, so WA rows and loading nulls are left out.
        ArrayList listFeatureItems = new ArrayList();
        FeatureItem item;
        for (Object object : displayedItems) {
            if (object instanceof FeatureItem) {
                item = (FeatureItem) object;
                if (item.getAddress().equalsIgnoreCase("NA")) {
                    listFeatureItems.add(item);
                }
            }
        }
        // Items between ads, so a slot falls every interval + 1 entries.
        int intervalBetweenAds = prefs.getInt("VIEWPAGER_ADS_ITEM_COUNT", 0);
        int LIST_INTERVAL = intervalBetweenAds + 1;

        // No interval, no network or a subscription puts the filtered items into queueB unchanged.
        if (intervalBetweenAds == 0 || !NetworkUtils.getNetworkStatus(activity).equals("ONLINE") || isSubscribed) {
            PlayerState.queueB.clear();
            PlayerState.queueB.addAll(listFeatureItems);
        } else {
            ArrayList content = new ArrayList();
            // Example with 12 items and interval 5: two ads, 14 slots, nextAd 6; slots 0-4 take
            // items, slot 5 an ad, slots 6-10 items, slot 11 an ad, slots 12-13 the last items.
            // The last slot is never an ad, so with 10 items slot 11 stays empty and the queue
            // holds 11 entries.
            int NUMBER_OF_ADS = computeAdIndex(listFeatureItems.size(), intervalBetweenAds);
            int FINAL_LIST_COUNT = listFeatureItems.size() + NUMBER_OF_ADS;
            int nextAd = LIST_INTERVAL;
            int listIndex = 0;
            for (int i = 0; i < FINAL_LIST_COUNT; i++) {
                if (((nextAd - 1) == i) && ((FINAL_LIST_COUNT - 1) != i) && nextAd != 0) {
                    item = new FeatureItem();
                    // An ad slot is a FeatureItem whose name is Y, with no other fields set.
                    item.setName("Y");
                    content.add(item);
                    nextAd += LIST_INTERVAL;
                } else if (listIndex != listFeatureItems.size()) {
                    item = (FeatureItem) listFeatureItems.get(listIndex);
                    if (item != null) {
                        content.add(item);
                        listIndex++;
                    }
                }
            }
            // queueB is static shared state; the click handlers pass the item's index in it, ads
            // included, to the content screen.
            PlayerState.queueB.clear();
            PlayerState.queueB.addAll(content);
        }
    }

    // Number of ad slots that fit into the given item count
    int computeAdIndex(double itemCount, double interval) {
        // The floor, multiply and divide reduce to floor(itemCount / interval): 12 and 5 give
        // floor(2.4) = 2, then 2 * 5 = 10, then 10 / 5 = 2.
        return (int) ((int) (Math.floor(Math.abs(itemCount / interval)) * interval) / interval);
    }


    @Override
    public void OnClickItem(FeatureItem item, int position) {
        String address = item.getAddress();

        if (address.equalsIgnoreCase("NA")) {
            if (position != -1) {
                buildListWithAds();
                Intent intent = new Intent(activity, TempleContentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("itemType", "ListItem");
                bundle.putInt("templeIndex", PlayerState.queueB.indexOf(item));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else if (address.equalsIgnoreCase("WA")) {
            Intent intent = new Intent(rootView.getContext(), TemplesInfo.class);
            intent.putExtra("url", item.getWebUrl().trim());
            rootView.getContext().startActivity(intent);
        }
    }

    @Override
    public void OnClickReadButton(FeatureItem item, int position) {
        String address = item.getAddress();

        if (address.equalsIgnoreCase("NA")) {
            if (position != -1) {
                buildListWithAds();
                Intent intent = new Intent(activity, TempleContentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("itemType", "ListItem");
                bundle.putInt("templeIndex", PlayerState.queueB.indexOf(item));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else if (address.equalsIgnoreCase("WA") && isOnline) {
            Intent intent = new Intent(rootView.getContext(), TemplesInfo.class);
            intent.putExtra("url", item.getWebUrl().trim());
            rootView.getContext().startActivity(intent);
        }
    }

    @Override
    public void OnClickInfoButton(FeatureItem item, int position) {
        // The date field holds the info JSON saved from the server reply, which the dialog parses.
        showTempleDialog(item.getDate());
    }

    /**
     * Reads the first cached page in offline mode: ten rows from offset displayedItems.size(),
     * which is 0 on a fresh tab.
     */
    private class InitialLoadTask extends AsyncTask<Void, Void, ArrayList> {
        @Override
        protected ArrayList doInBackground(Void... voids) {
            templeStore.openDatabase();
            ArrayList list = templeStore.getOfflineTempleDetails(tableName, tabCode, isEnglish ? "en" : "tm",
                    displayedItems.size(), 10);
            templeStore.closeDatabase();
            return list;
        }

        private void refreshAdapter() {
            adapter.notifyDataSetChanged();
            adapter.setLoaded();
        }

        @Override
        protected void onPostExecute(ArrayList list) {
            super.onPostExecute(list);
            if (activity != null) {
                // No cached rows on the first read shows the empty state.
                if (list.size() == 0) {
                    showEmptyState();
                } else {
                    if (displayedItems.size() == 0) {
                        rootView.findViewById(R.id.main_progress).setVisibility(View.GONE);
                    }
                    displayedItems.addAll(list);
                    // The adapter refresh is posted to the RecyclerView so it runs on a later pass
                    // of the main thread.
                    recyclerView.post(this::refreshAdapter);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
