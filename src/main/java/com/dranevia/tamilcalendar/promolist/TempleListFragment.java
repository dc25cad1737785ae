/*
 * Shows a list of temples loaded from a remote endpoint, with the same loading, empty-state, retry
 * and contact-bar flow as the promotion list. onCreateView reads the endpoint config from the
 * "value" argument and wires a TempleAdapter to the shared items list; loadPromos and
 * requestPromos send the Volley request, and parseResponse turns each list entry into a
 * FeatureItem before refreshing the adapter and the contact bar. A temple tap is routed by its
 * viewType value: "NA" collects every NA temple into PlayerState.queueB and opens
 * TempleContentActivity, "WA" opens TemplesInfo with the temple's web URL.
 */
package com.dranevia.tamilcalendar.promolist;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.TemplesInfo;
import com.dranevia.tamilcalendar.WrapContentLinearLayoutManager;
import com.dranevia.tamilcalendar.otc_temples.FeatureItem;
import com.dranevia.tamilcalendar.otc_temples.TempleContentActivity;
import com.dranevia.utils.PlayerState;
import com.dranevia.utils.VolleyManager;
import com.dranevia.utils.UserInfoProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TempleListFragment extends Fragment implements PromoViewHolder.PromoClickListener {

    private RecyclerView recyclerView;
    /**
     * Shared by reference with TempleAdapter and holding only FeatureItem objects; parseResponse
     * appends to it, and saveNaTemples and the click handlers read it.
     */
    private ArrayList items;
    private View rootView;
    private ProgressBar progressBar;
    private SharedPreferences preferences;
    private boolean englishView;
    /**
     * JSON text from the "value" argument; loadPromos needs its url, pData and canPost keys.
     */
    private String promoValue;
    private RelativeLayout promoLayout;
    private TextView actionButton;
    private ImageView iconView;
    /**
     * Non-null only between onAttach and onDetach; network callbacks test it so a late response
     * does no UI work.
     */
    private Activity hostActivity;
    private TempleAdapter adapter;

    /**
     * Sets up the single contact bar. Phone takes precedence over email, and web, checked last,
     * overwrites either: phone "Y", email "N", web "Y" ends with the web text, browser icon and
     * web JSON as tag, which onPromoClicked later parses. With no flag equal to "Y" the bar's
     * visibility is left unchanged.
     */
    private void showContactButtons(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            JSONObject callObj = obj.getJSONObject("phone");
            JSONObject emailObj = obj.getJSONObject("email");
            JSONObject webObj = obj.getJSONObject("web");

            if (callObj.getString("show").equalsIgnoreCase("Y")) {
                promoLayout.setVisibility(View.VISIBLE);
                actionButton.setText(callObj.getString("btnText"));
                iconView.setImageResource(R.drawable.baseline_call_black_24);
                promoLayout.setTag(callObj.toString());
            } else {
                if (emailObj.getString("show").equalsIgnoreCase("Y")) {
                    promoLayout.setVisibility(View.VISIBLE);
                    actionButton.setText(emailObj.getString("btnText"));
                    iconView.setImageResource(R.drawable.baseline_email_black_24);
                    promoLayout.setTag(emailObj.toString());
                }
            }
            if (webObj.getString("show").equalsIgnoreCase("Y")) {
                promoLayout.setVisibility(View.VISIBLE);
                actionButton.setText(webObj.getString("btnText"));
                iconView.setImageResource(R.drawable.baseline_open_in_browser_black_24);
                promoLayout.setTag(webObj.toString());
            }

        } catch (Exception e) {
            // A missing object or key stops the rest; anything already set stays.
            e.printStackTrace();
        }
        // Attached even when parsing failed, so a tap can still reach onPromoClicked.
        promoLayout.setOnClickListener(this::onPromoClicked);
    }

    /**
     * Bad or incomplete config JSON is only logged, leaving the progress bar visible and no empty
     * state.
     */
    private void loadPromos() {
        try {
            JSONObject obj = new JSONObject(promoValue);
            requestPromos(obj.getString("url"), obj.getString("pData"), obj.getString("canPost"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a contact object and a list array; every entry must have all thirteen string keys
     * read below, or a JSONException stops the loop at that entry. Entries are appended to
     * whatever items already holds.
     */
    private void parseResponse(String response) {
        // Skips all UI work once detached, since showEmptyState reads resources from hostActivity.
        if (hostActivity != null) {
            if (response != null && !response.isEmpty()) {
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                try {
                    JSONObject result = new JSONObject(response);
                    String phone = result.getJSONObject("contact").toString();
                    JSONArray arr = result.getJSONArray("list");
                    int num = arr.length();
                    for (int i = 0; i < num; i++) {
                        FeatureItem item = new FeatureItem();
                        JSONObject jsonObj = arr.getJSONObject(i);
                        item.setCategory(jsonObj.getString("code"));
                        item.setTitle(jsonObj.getString("templeName"));
                        item.setSubtitle(jsonObj.getString("location"));
                        // This URL is what a WA tap opens in TemplesInfo, after trimming.
                        item.setWebUrl(jsonObj.getString("webUrl"));
                        item.setDate(jsonObj.getString("info"));
                        item.setLocation(jsonObj.getString("t_img"));
                        item.setLink(jsonObj.getString("viewsCount"));
                        // viewType is stored through setAddress; the click handlers and
                        // saveNaTemples read it back with getAddress to choose between NA and WA.
                        item.setAddress(jsonObj.getString("viewType"));
                        item.setPhone(jsonObj.getString("temple_tracking_url"));
                        item.setWebsite(jsonObj.getString("temple_api_cantrack"));
                        item.setTiming(jsonObj.getString("temple_a_cantrack"));
                        item.setImageUrl(jsonObj.getString("temple_a_data"));
                        item.setSummary(jsonObj.getString("btnText"));
                        items.add(item);
                    }
                    adapter.notifyDataSetChanged();
                    // Reached only when every entry parsed; a parse error skips the contact bar.
                    showContactButtons(phone);
                    if (items.size() == 0) {
                        showEmptyState();
                    }
                } catch (JSONException e) {
                    // Entries parsed before the failing one stay in the list, so the adapter is
                    // still refreshed and the empty state appears only if none were added.
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                    if (items.size() == 0) {
                        showEmptyState();
                    }
                }
            } else {
                // A null or empty body shows the empty state only when nothing was loaded.
                if (items.size() == 0) {
                    showEmptyState();
                }
            }
        }
    }

    /**
     * The error details are not inspected; the empty state with retry appears only when the list
     * is empty.
     */
    private void onLoadError(VolleyError error) {
        if (hostActivity != null) {
            if (items.size() == 0) {
                showEmptyState();
            }
        }
    }

    /**
     * Contact bar taps: the tagged JSON must contain a promoData object of type PROMO in any case;
     * its actionType and data text go to PromoFunction.setPromotion with the current activity.
     * Parse errors are only logged.
     */
    private void onPromoClicked(View view) {
        try {
            JSONObject obj = new JSONObject(view.getTag().toString());
            JSONObject object = obj.getJSONObject("promoData");
            if (object.getString("type").equalsIgnoreCase("PROMO")) {
                PromoFunction promoFunction = new PromoFunction();
                promoFunction.setPromotion(object.getString("actionType"), object.getJSONObject("data").toString(), getActivity());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onRetryClicked(View v) {
        tryAgain();
    }

    /**
     * "Y" in any case selects POST, anything else GET; results go to parseResponse or onLoadError
     * on Volley's delivery thread, the main thread by default.
     */
    public void requestPromos(String promoUrl, String postBody, String method) {
        int methodValue = Request.Method.GET;
        if (method.equalsIgnoreCase("Y")) {
            methodValue = Request.Method.POST;
        }
        StringRequest request = new StringRequest(methodValue, promoUrl.trim(), (String response) -> parseResponse(response), (VolleyError error) -> onLoadError(error)) {
            @Override
            protected Map<String, String> getParams() {
                UserInfoProvider userInfoProvider = new UserInfoProvider(hostActivity);
                Map<String, String> params = new HashMap<>();
                params.put("pData", postBody);
                params.put("appDetails", userInfoProvider.getAppInfoJson());
                params.put("userDetails", userInfoProvider.getUserInfoJson());
                return params;
            }
        };
        // Clears the whole cache of the shared queue, so every load goes to the network.
        VolleyManager.getInstance(hostActivity).getRequestQueue().getCache().clear();
        VolleyManager.getInstance(hostActivity).addRequestWithTag(request, "PROMO_LIST");
    }

    /**
     * Collects the NA temples in list order into the static PlayerState.queueB so they are in
     * place before TempleContentActivity starts; WA and other entries and non-FeatureItem elements
     * are left out.
     */
    public void saveNaTemples() {
        ArrayList<FeatureItem> clist = new ArrayList<FeatureItem>();
        for (Object item : items) {
            if (item instanceof FeatureItem) {
                FeatureItem temple = (FeatureItem) item;
                if (temple.getAddress().equalsIgnoreCase("NA"))
                    clist.add(temple);
            }
        }
        // Cleared first so entries from an earlier call do not remain.
        PlayerState.queueB.clear();
        PlayerState.queueB.addAll(clist);
    }

    @Override
    public void onPromoClick(FeatureItem item, int pos) {
        if (item.getAddress().equalsIgnoreCase("NA")) {
            Intent templateintent;
            if (pos != -1) {
                saveNaTemples();
                templateintent = new Intent(this.hostActivity, TempleContentActivity.class);
                Bundle b = new Bundle();
                b.putString("itemType", "ListItem");
                // Index in the full items list found with indexOf; e.g. with items [WA, NA, NA],
                // tapping the last one sends 2.
                b.putInt("templeIndex", items.indexOf(item));
                templateintent.putExtras(b);
                startActivity(templateintent);
            }
        } else if (item.getAddress().equalsIgnoreCase("WA")) {
            // Started from the root view's context with the trimmed web URL as the url extra.
            Intent intent = new Intent(rootView.getContext(), TemplesInfo.class);
            intent.putExtra("url", item.getWebUrl().trim());
            rootView.getContext().startActivity(intent);
        }
    }

    @Override
    public void onPromoButtonClick(FeatureItem item, int pos) {
        if (item.getAddress().equalsIgnoreCase("NA")) {
            Intent templateintent;
            if (pos != -1) {
                saveNaTemples();
                templateintent = new Intent(this.hostActivity, TempleContentActivity.class);
                Bundle b = new Bundle();
                b.putString("itemType", "ListItem");
                b.putInt("templeIndex", items.indexOf(item));
                templateintent.putExtras(b);
                startActivity(templateintent);
            }
        } else if (item.getAddress().equalsIgnoreCase("WA")) {
            Intent intent = new Intent(rootView.getContext(), TemplesInfo.class);
            intent.putExtra("url", item.getWebUrl().trim());
            rootView.getContext().startActivity(intent);
        }
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        // Stored before super.onAttach so onCreateView can use it for preferences, the layout
        // manager and the adapter.
        hostActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preferences = PreferenceManager.getDefaultSharedPreferences(hostActivity);
        // Picks the _en or _ta string resources for the empty state; read once per view creation.
        englishView = preferences.getBoolean("ENGLISH_VIEW", false);

        rootView = inflater.inflate(R.layout.fragment_temples_list, container, false);
        Bundle args = getArguments();
        // Arguments must be set with a "value" JSON string before the fragment is shown.
        promoValue = args.getString("value");
        // A fresh list per view, so a recreated view starts empty and sends a new request.
        items = new ArrayList();

        recyclerView = rootView.findViewById(R.id.recycler_view);
        // use a linear layout manager
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(hostActivity));
        recyclerView.setHasFixedSize(true);
        adapter = new TempleAdapter(hostActivity, items, this);
        recyclerView.setAdapter(adapter);

        progressBar = rootView.findViewById(R.id.pb_loading_indicator);
        progressBar.setVisibility(View.VISIBLE);

        // Hidden until parseResponse receives a non-empty body.
        recyclerView.setVisibility(View.GONE);
        rootView.findViewById(R.id.retry_button).setOnClickListener(this::onRetryClicked);

        promoLayout = rootView.findViewById(R.id.promo_relativeLayout);
        actionButton = rootView.findViewById(R.id.promo_action_button);
        iconView = rootView.findViewById(R.id.promo_icon_view);

        // Started only after every view is looked up, because the callbacks touch them.
        loadPromos();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared after super so later Volley callbacks see null and skip UI updates.
        hostActivity = null;
    }

    /**
     * Retries only while nothing is loaded, returning first to the loading state with the list and
     * empty panel hidden.
     */
    public void tryAgain() {
        if (items.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            rootView.findViewById(R.id.pb_loading_indicator).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.empty_state_container).setVisibility(View.GONE);
            loadPromos();
        }
    }

    /**
     * Shows the empty panel with a no-temples message and retry label in the chosen language; both
     * callers check hostActivity first, since its resources are read here.
     */
    public void showEmptyState() {
        rootView.findViewById(R.id.pb_loading_indicator).setVisibility(View.GONE);
        rootView.findViewById(R.id.empty_state_container).setVisibility(View.VISIBLE);

        TextView nothingToShowTextView = rootView.findViewById(R.id.empty_title_text);
        TextView retryButton = rootView.findViewById(R.id.retry_button);

        nothingToShowTextView.setText(hostActivity.getResources().getString(englishView ? R.string.no_promos_en : R.string.no_promos_ta));
        retryButton.setText(hostActivity.getResources().getString(englishView ? R.string.try_again_en : R.string.try_again_ta));
    }
}
