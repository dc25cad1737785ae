/*
 * Shows a list of promotions fetched from a remote endpoint, plus one contact action bar.
 * onCreateView reads a JSON config from the "value" argument, builds the list over the shared
 * items list and calls loadPromos, which sends a Volley request whose success callback
 * parseResponse fills items, refreshes the adapter and sets up the contact bar through
 * showContactButtons. Failures and empty results fall back to showEmptyState, whose retry button
 * calls tryAgain to reissue the request while the list is still empty. Row and button taps arrive
 * through the PromoItemListener callbacks and reach PromoFunction only when their promo data has
 * type PROMO.
 */
package com.dranevia.tamilcalendar.promolist;

import android.app.Activity;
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
import com.dranevia.tamilcalendar.WrapContentLinearLayoutManager;
import com.dranevia.utils.VolleyManager;
import com.dranevia.utils.UserInfoProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoListFragment extends Fragment implements PromoViewHolder2.PromoItemListener {
    /**
     * Backing list shared by reference with the adapter; parseResponse appends to it, so the
     * adapter must be notified after each change. It is created empty in onCreateView and never
     * cleared here.
     */
    private ArrayList items;
    private RecyclerView recyclerView;
    private PromoAdapter adapter;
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
     * Non-null only between onAttach and onDetach; the network callbacks test it so a late
     * response does no UI work.
     */
    private Activity hostActivity;

    /**
     * Sets up the single contact bar from the contact JSON. Phone takes precedence over email, and
     * web, checked last, overwrites whichever was set: phone show "Y", email "N", web "Y" ends
     * with the web text, browser icon and web object as tag. The tag holds the chosen object's
     * JSON text for onPromoClicked. If no show flag equals "Y" in any case, the bar's visibility
     * is left unchanged.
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
            // A missing phone, email or web object, or a missing show or btnText key, stops the
            // rest; anything already set stays.
            e.printStackTrace();
        }
        // Attached even when parsing failed, so a tap can still reach onPromoClicked.
        promoLayout.setOnClickListener(this::onPromoClicked);
    }

    /**
     * Reads the three config values and starts the request. Bad or incomplete JSON is only logged,
     * so the progress bar stays visible and no empty state is shown.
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
     * Success callback of the request. Expects an object holding a contact object and a list array
     * whose entries carry title, subTitle, btnText, image and a promoData object. Entries are
     * appended, so results add to whatever items already holds.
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
                        PromoItem item = new PromoItem();
                        JSONObject jsonObj = arr.getJSONObject(i);
                        item.setTitle(jsonObj.getString("title"));
                        item.setSubtitle(jsonObj.getString("subTitle"));
                        item.setButtonText(jsonObj.getString("btnText"));
                        item.setImageUrl(jsonObj.getString("image"));
                        // Kept as JSON text and parsed again in handlePromoClick.
                        item.setPromoData(jsonObj.getJSONObject("promoData").toString());
                        items.add(item);
                    }
                    adapter.notifyDataSetChanged();
                    // Reached only when every entry parsed; a parse error skips the contact bar.
                    showContactButtons(phone);
                    if (items.size() == 0) {
                        showEmptyState();
                    }
                } catch (JSONException e) {
                    // Entries parsed before the failing one are already in the list, so the
                    // adapter is still refreshed and the empty state appears only if none were
                    // added.
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                    if (items.size() == 0) {
                        showEmptyState();
                    }
                }
            } else {
                // A null or empty body shows the empty state when nothing was loaded; otherwise
                // the view is left as it is.
                if (items.size() == 0) {
                    showEmptyState();
                }
            }
        }
    }

    /**
     * The error details are not inspected; the empty state with its retry button appears only when
     * nothing has been loaded.
     */
    private void onLoadError(VolleyError error) {
        if (hostActivity != null) {
            if (items.size() == 0) {
                showEmptyState();
            }
        }
    }

    /**
     * Handles taps on the contact bar. The tag is the JSON text stored by showContactButtons and
     * must contain a promoData object whose type is PROMO in any case; its actionType and the text
     * of its data object go to PromoFunction.setPromotion with the current activity. Parse errors
     * are only logged.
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
     * Shared by row and button taps. Null or empty promo data is ignored; otherwise the same PROMO
     * type check as onPromoClicked applies, and any parse error is only logged.
     */
    private void handlePromoClick(PromoItem item) {
        String promoData = item.getPromoData();
        if (promoData != null) {
            try {
                if (!promoData.isEmpty()) {
                    JSONObject obj = new JSONObject(promoData);
                    if (obj.getString("type").equalsIgnoreCase("PROMO")) {
                        PromoFunction promoFunction = new PromoFunction();
                        promoFunction.setPromotion(obj.getString("actionType"), obj.getJSONObject("data").toString(), getActivity());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * method is the canPost flag: "Y" in any case selects POST, anything else GET. Results go to
     * parseResponse or onLoadError, which Volley delivers on the main thread by default.
     */
    public void requestPromos(String promoUrl, String postBody, String method) {
        int methodValue = Request.Method.GET;
        if (method.equalsIgnoreCase("Y")) {
            methodValue = Request.Method.POST;
        }
        // Trimmed so stray whitespace in the configured URL does not end up in the request.
        StringRequest request = new StringRequest(methodValue, promoUrl.trim(), (String response) -> parseResponse(response), (VolleyError error) -> onLoadError(error)) {
            @Override
            protected Map<String, String> getParams() {
                // Volley uses these params as the form-encoded body of a POST; for a GET they are
                // not added to the URL, so pData and the app and user JSON are sent only when
                // canPost is "Y".
                UserInfoProvider userInfoProvider = new UserInfoProvider(hostActivity);
                Map<String, String> params = new HashMap<>();
                params.put("pData", postBody);
                params.put("appDetails", userInfoProvider.getAppInfoJson());
                params.put("userDetails", userInfoProvider.getUserInfoJson());
                return params;
            }
        };
        // Clears the whole cache of the shared queue, not only this URL, so every load goes to the
        // network.
        VolleyManager.getInstance(hostActivity).getRequestQueue().getCache().clear();
        VolleyManager.getInstance(hostActivity).addRequestWithTag(request, "PROMO_LIST");
    }

    @Override
    public void onItemClicked(PromoItem item, int pos) {
        // user clicked on the item
        handlePromoClick(item);
    }

    /**
     * The button follows the same handling as a row tap.
     */
    @Override
    public void onItemButtonClicked(PromoItem item, int pos) {
        // user clicked on the button
        handlePromoClick(item);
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
        adapter = new PromoAdapter(hostActivity, items, this);
        recyclerView.setAdapter(adapter);

        progressBar = rootView.findViewById(R.id.pb_loading_indicator);
        progressBar.setVisibility(View.VISIBLE);

        // Stays hidden behind the progress bar until parseResponse receives a non-empty body.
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
     * Retries only while nothing is loaded, first returning to the loading state: list and empty
     * panel hidden, progress bar shown.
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
     * Hides the progress bar and shows the empty panel with a no-promos message and a retry label
     * in the chosen language. It reads resources from hostActivity, which both callers here check
     * first.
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
