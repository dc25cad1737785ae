/*
 * Shows a list of general promotions loaded from a server and runs each one's action when it is
 * tapped. onCreateView reads a JSON request config from the "value" argument, creates the items
 * list shared with GeneralPromoAdapter, and calls loadPromoList, which passes url, pData and
 * canPost to requestPromos. Entries in the response's list become PromoItem objects appended to
 * items, and its contact block drives a single contact button. Row taps and button taps both go to
 * openPromo, which hands the item's promoData to PromoFunction; a failure while nothing is loaded
 * shows the retry panel.
 */
package com.dranevia.tamilcalendar.promolist;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.WrapContentLinearLayoutManager;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralPromoFragment extends Fragment implements GeneralPromoViewHolder.GeneralPromoListener {

    private View rootView;

    private ProgressBar progressBar;

    private RecyclerView promoRecycler;

    /**
     * Shared by reference with the adapter and only appended to; while it is empty, retries and
     * the error panel are allowed.
     */
    private ArrayList<Object> items;

    private SharedPreferences prefs;

    private boolean englishView;

    /**
     * Set in onAttach and cleared in onDetach; the Volley callbacks do nothing while it is null.
     */
    private Activity activity;

    /**
     * JSON text with url, pData and canPost keys, parsed again on every load.
     */
    private String requestConfig;

    private GeneralPromoAdapter adapter;

    private RelativeLayout contactContainer;
    private TextView contactTypeText;
    private ImageView contactTypeIcon;

    /**
     * Phone beats email, and web, checked last, overwrites either one when its show flag is "Y" in
     * any case. With email "Y" and web "N", the email text, icon and JSON tag remain. The tag
     * carries the chosen JSON to the click handler.
     */
    private void bindContactInfo(String contact) {

        try {

            JSONObject contactObj = new JSONObject(contact);

            // A missing phone, email or web key throws before anything changes, and the exception
            // is only logged.
            JSONObject contactPhoneObj = contactObj.getJSONObject("phone");
            JSONObject contactEmailObj = contactObj.getJSONObject("email");
            JSONObject contactWebObj = contactObj.getJSONObject("web");

            if (contactPhoneObj.getString("show").equalsIgnoreCase("Y")) {
                contactContainer.setVisibility(View.VISIBLE);
                contactTypeText.setText(contactPhoneObj.getString("btnText"));
                contactTypeIcon.setImageResource(R.drawable.promo_call);
                contactContainer.setTag(contactPhoneObj.toString());
            } else {
                if (contactEmailObj.getString("show").equalsIgnoreCase("Y")) {
                    contactContainer.setVisibility(View.VISIBLE);
                    contactTypeText.setText(contactEmailObj.getString("btnText"));
                    contactTypeIcon.setImageResource(R.drawable.promo_email);
                    contactContainer.setTag(contactEmailObj.toString());
                }
            }

            if (contactWebObj.getString("show").equalsIgnoreCase("Y")) {
                contactContainer.setVisibility(View.VISIBLE);
                contactTypeText.setText(contactWebObj.getString("btnText"));
                contactTypeIcon.setImageResource(R.drawable.promo_web);
                contactContainer.setTag(contactWebObj.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Attached even when parsing failed; it acts on whatever tag the view holds at click time.
        contactContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Only a nested promoData with type "PROMO" runs, and its data object is
                    // serialized back to a string for PromoFunction.
                    JSONObject actionObject = new JSONObject(v.getTag().toString());
                    JSONObject promoData = actionObject.getJSONObject("promoData");
                    if (promoData.getString("type").equalsIgnoreCase("PROMO")) {
                        PromoFunction promoFunction = new PromoFunction();
                        promoFunction.setPromotion(promoData.getString("actionType"), promoData.getJSONObject("data").toString(), getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Parses requestConfig each time, so retries repeat the same request. Bad config is only
     * logged, and nothing is sent.
     */
    private void loadPromoList() {
        try {
            JSONObject jsonObject = new JSONObject(requestConfig);
            String url = jsonObject.getString("url");
            String name = jsonObject.getString("pData");
            String canPost = jsonObject.getString("canPost");
            requestPromos(url, name, canPost);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for a null or empty promoData. Otherwise only type "PROMO" (in any case) runs,
     * with its actionType and data; a missing key or bad JSON is logged and ignored.
     */
    private void openPromo(PromoItem promoItem) {
        String promoData = promoItem.getPromoData();
        if (promoData != null && !promoData.isEmpty()) {
            try {
                JSONObject promoObj = new JSONObject(promoData);
                if (promoObj.getString("type").equalsIgnoreCase("PROMO")) {
                    new PromoFunction().setPromotion(promoObj.getString("actionType"), promoObj.getJSONObject("data").toString(), getActivity());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void requestPromos(final String url, final String pData, String canPost) {

        // canPost "Y" in any case selects POST and anything else GET, and the URL is trimmed
        // first.
        StringRequest strReq = new StringRequest(canPost.equalsIgnoreCase("Y") ? Request.Method.POST : Request.Method.GET, url.trim(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Once onDetach has cleared activity, the whole response is ignored.
                if (activity != null) {

                    // An empty body shows the error panel only if nothing has been loaded yet.
                    if (response == null || response.isEmpty()) {
                        if (items.size() == 0) {
                            showLoadError();
                        }
                    } else {

                        // Revealed before parsing, so a parse failure with no items falls through
                        // to showLoadError below.
                        progressBar.setVisibility(View.GONE);
                        promoRecycler.setVisibility(View.VISIBLE);
                        try {

                            JSONObject result = new JSONObject(response);

                            JSONObject contactObject = result.getJSONObject("contact");
                            String contact = contactObject.toString();
                            JSONArray audioArray = result.getJSONArray("list");

                            int jsonLength = audioArray.length();

                            // Each entry needs every key read here; the first missing one throws
                            // and ends the loop.
                            for (int i = 0; i < jsonLength; i++) {

                                PromoItem promoItem = new PromoItem();

                                JSONObject promoObject = audioArray.getJSONObject(i);
                                String title = promoObject.getString("title");
                                String subTitle = promoObject.getString("subTitle");
                                String btnText = promoObject.getString("btnText");
                                String image = promoObject.getString("image");
                                // promoData is kept as JSON text so openPromo can parse it again
                                // on tap.
                                JSONObject promoDataObj = promoObject.getJSONObject("promoData");
                                String promoData = promoDataObj.toString();

                                promoItem.setTitle(title);
                                promoItem.setSubTitle(subTitle);
                                promoItem.setBtnText(btnText);
                                promoItem.setImage(image);
                                promoItem.setPromoData(promoData);

                                items.add(promoItem);

                            }

                            // A single refresh suffices because the adapter holds this same list.
                            adapter.notifyDataSetChanged();

                            bindContactInfo(contact);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Rows added before the bad entry are still shown. For three entries
                            // where the second lacks "image", one row appears and the error panel
                            // stays hidden, because items is not empty.
                            adapter.notifyDataSetChanged();
                            if (items.size() == 0) {
                                showLoadError();
                            }
                        }
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (activity != null) {
                    // Network and HTTP errors surface only while the list is still empty.
                    if (items.size() == 0) {
                        showLoadError();
                    }
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                UserInfoProvider deviceInfo = new UserInfoProvider(activity);
                Map<String, String> params = new HashMap<String, String>();
                params.put("pData", pData);
                params.put("appDetails", deviceInfo.getAppInfoJson());
                params.put("userDetails", deviceInfo.getUserInfoJson());
                return params;
            }
        };

        // Empties the queue's cache entries, then queues the request under the PROMO_LIST tag.
        VolleyManager.getInstance(activity).getRequestQueue().getCache().getEntries().clear();
        VolleyManager.getInstance(activity).addRequestWithTag(strReq, "PROMO_LIST");
    }

    /**
     * Reloads only while empty, so repeated taps cannot duplicate rows. It shows the progress bar
     * and hides the list and error panel first.
     */
    public void retryLoad() {
        if (items.size() == 0) {
            promoRecycler.setVisibility(View.GONE);
            rootView.findViewById(R.id.progress_async).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.dash_onloaderror).setVisibility(View.GONE);
            loadPromoList();
        }
    }

    /**
     * Swaps the spinner for the error panel with labels in the chosen language. It uses activity,
     * which both callers null-check.
     */
    public void showLoadError() {

        rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);
        rootView.findViewById(R.id.dash_onloaderror).setVisibility(View.VISIBLE);

        TextView setErrorTxt = rootView.findViewById(R.id.dash_set_error_msg);
        TextView tryAgainLblTxt = rootView.findViewById(R.id.dash_tryagain);

        setErrorTxt.setText(activity.getResources().getString(englishView ? R.string.NOINTERNET_EN : R.string.OTC_NOINTERNET));
        tryAgainLblTxt.setText(activity.getResources().getString(englishView ? R.string.tryagain_en : R.string.otc_tryagain));

    }

    @Override
    public void onPromoItemClick(PromoItem promoItem, int position) {
        // Row taps and play taps share the same action path.
        openPromo(promoItem);
    }

    @Override
    public void onPromoItemPlay(PromoItem promoItem, int position) {
        openPromo(promoItem);
    }

    @Override
    public void onAttach(Activity activity) {
        // Keeps the host activity for the preference and resource calls made later.
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // ENGLISH_VIEW, false by default, selects the _EN strings or the other set.
        englishView = prefs.getBoolean("ENGLISH_VIEW", false);
        rootView = inflater.inflate(R.layout.promo_recylerview_layout, container, false);
        // Requires an arguments bundle holding "value"; without a bundle this line throws.
        requestConfig = getArguments().getString("value");

        // The list and adapter must exist before loadPromoList, since the callback appends to one
        // and notifies the other.
        items = new ArrayList<>();

        promoRecycler = rootView.findViewById(R.id.promo_list_recylerview);
        promoRecycler.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        promoRecycler.setHasFixedSize(true);
        adapter = new GeneralPromoAdapter(activity, items, this);
        promoRecycler.setAdapter(adapter);

        progressBar = rootView.findViewById(R.id.progress_async);
        // Starts in the loading state, with the list hidden until data arrives.
        progressBar.setVisibility(View.VISIBLE);
        promoRecycler.setVisibility(View.GONE);

        contactContainer = rootView.findViewById(R.id.contact_container);
        contactTypeText = rootView.findViewById(R.id.contact_type_text);
        contactTypeIcon = rootView.findViewById(R.id.contact_img_type);

        TextView retryTxt = rootView.findViewById(R.id.dash_tryagain);
        retryTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reuses retryLoad, which ignores taps once items exist.
                retryLoad();
            }
        });

        loadPromoList();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Lets pending Volley callbacks return early instead of touching this fragment's views.
        activity = null;
    }

}
