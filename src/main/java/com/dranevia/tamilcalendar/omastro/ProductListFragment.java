/*
 * Loads one product group from the server with a Volley POST, parses the JSON reply into
 * DashboardItem2 objects and shows them in a RecyclerView, passing a tapped item on to the host
 * activity through FormCallback. onAttach takes the host as the listener and onCreateView binds
 * the views, then calls fetchProducts at once. The response handler either fills the shared
 * products list and section title, closes the host activity when the status is not S, or switches
 * to the error layout. The try-again button calls retry, which hides the message and runs
 * fetchProducts again.
 */
package com.dranevia.tamilcalendar.omastro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.WrapContentLinearLayoutManager;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;
import com.dranevia.utils.UrlProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListFragment extends Fragment implements ProductListAdapter.ItemClickListener{

    /**
     * The same list instance is given to the adapter in onCreateView and is only filled in place
     * with addAll, so the adapter always reads the current contents.
     */
    private ArrayList<DashboardItem2> products;
    private TextView tryAgainButton;
    private ProductListAdapter adapter;
    private ProgressBar progressBar;
    private LinearLayout noDataLayout,errorLayout;
    private View errorMessageLayout;
    private FormCallback listener;
    private RecyclerView recyclerView;
    private View rootView;
    /**
     * Replaced from the arguments Bundle in onCreateView and sent to the server as the productId
     * form field by getParams.
     */
    private String productId="";
    private TextView sectionTitle;
    private AnalyticsTracker analytics;
    private UrlProvider appConfig;

    public ProductListFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement FormCallback, listener stays null and openProduct later
        // fails inside its own try block.
        try {
            listener = (FormCallback) context;
        } catch (ClassCastException e) {
            // activity does not implements the listener interface
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.omastro_productlist, container, false);
        // getArguments() is used without a null check, so the fragment must be created with an
        // arguments Bundle; a missing key gives a null productId.
        productId = getArguments().getString("productId");
        sectionTitle = rootView.findViewById(R.id.section_title);
        analytics=new AnalyticsTracker(getLifecycleActivity());
        appConfig=new UrlProvider(getLifecycleActivity());
        products = new ArrayList<>();
        recyclerView = rootView.findViewById(R.id.omastro_recylerview);
        RecyclerView.LayoutManager mLayoutManager = new WrapContentLinearLayoutManager(getLifecycleActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Passing this as the listener routes row taps back to onItemClick.
        adapter = new ProductListAdapter(requireActivity(), products, this);
        recyclerView.setAdapter(adapter);

        tryAgainButton = rootView.findViewById(R.id.dash_tryagain);
        progressBar = rootView.findViewById(R.id.dash_progress_async);
        errorMessageLayout = rootView.findViewById(R.id.error_message_layout);
        noDataLayout = rootView.findViewById(R.id.dash_no_data_layout);
        errorLayout = rootView.findViewById(R.id.dash_onloaderror);

        tryAgainButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        retry();
                    }
                });
        ((ImageView) rootView.findViewById(R.id.close)).setImageResource(R.drawable.back);
        // A fetch starts every time the view is created, so recreating the view requests the list
        // again.
        fetchProducts();
        return rootView;
    }

    @Override
    public void onItemClick(View view, int position) {
        openProduct(view, position);
    }

    /**
     * position indexes products directly, which matches the adapter rows because both share the
     * same list; the event is logged with the item title before the item is handed to the host.
     */
    private void openProduct(View view, int position) {
        try {
            DashboardItem2 item = products.get(position);
            analytics.logCustomEvent("OMASTRO","omastro_action",item.getTitle(),0L);
            listener.onProductSelected(item, "");
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress bar, builds the URL from the OTC base plus a fixed path and queues the
     * request under the OMASTRO_PRODUCT_LIST tag; the result arrives later in one of the two
     * listeners below.
     */
    private void fetchProducts() {
        progressBar.setVisibility(View.VISIBLE);
        String url=appConfig.resolveUrl("OTC")+"/apps/api/get_omastro_productlist.php";
        StringRequest strReq = new
                StringRequest(Request.Method.POST,url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject json = new JSONObject(response);
                                // The status is compared ignoring case, so S and s both count as
                                // success; any other value takes the else branch.
                                if (json.getString("status").equalsIgnoreCase("S")) {
                                    // optString gives an empty string when the key is absent, and
                                    // trackOfferAnalytics skips empty input.
                                    String analytics = json.optString("analytics");
                                    trackOfferAnalytics(analytics);
                                    JSONArray jsonArray = json.getJSONArray("list");
                                    // Items are collected in a temporary list first, so a missing
                                    // required field (getString throws) in any entry discards the
                                    // whole batch and leaves products unchanged.
                                    ArrayList<DashboardItem2> parsed = new ArrayList<>();
                                    for (int i = 0, size = jsonArray.length(); i < size; i++) {
                                        JSONObject itemJson = jsonArray.getJSONObject(i);
                                        DashboardItem2 item = new DashboardItem2();
                                        item.setProductId(itemJson.getString("productId"));
                                        item.setTitle(itemJson.getString("title"));
                                        item.setDesc(itemJson.getString("desc"));
                                        item.setProductImg(itemJson.getString("productImg"));
                                        item.setSalesPrice(itemJson.getString("salesPrice"));
                                        item.setMrpPrice(itemJson.getString("mrpPrice"));
                                        item.setCurrency(itemJson.getString("currency"));
                                        item.setVType(itemJson.getString("vType"));
                                        item.setBtnText(itemJson.getString("btnText"));
                                        // isAnimate is the only optional field here; when absent
                                        // it is stored as an empty string.
                                        item.setIsAnimate(itemJson.optString("isAnimate"));
                                        parsed.add(item);
                                    }
                                    // This is read after the loop. If "productGroupName" is
                                    // missing, no items are added to products and the error
                                    // layout is shown.
                                    sectionTitle.setText(json.getString("productGroupName"));
                                    products.addAll(parsed);
                                    progressBar.setVisibility(View.GONE);
                                    adapter.notifyDataSetChanged();
                                }else{
                                    // For a non-success status the user sees a short toast and the
                                    // host activity is finished instead of the error layout.
                                    if(requireActivity()!=null) {
                                        Toast.makeText(requireActivity(), R.string.exit_section, Toast.LENGTH_SHORT).show();
                                        requireActivity().finish();
                                    }
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showError();
                            }
                        } else {
                            showError();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showError();
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params=new HashMap<>();
                UserInfoProvider deviceinfo=new UserInfoProvider(getLifecycleActivity());
                params.put("appDetails",deviceinfo.getAppInfoJson());
                params.put("userDetails",deviceinfo.getUserInfoJson());
                params.put("productId",productId);
                return params;
            }
        };
        VolleyManager.getInstance(getLifecycleActivity()).addRequestWithTag(strReq,"OMASTRO_PRODUCT_LIST");

    }

    /**
     * Also used by both failure paths in fetchProducts: a null body, a parse error or a Volley
     * error all end here with the no-internet message.
     */
    public void showError() {
        progressBar.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        errorMessageLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.VISIBLE);
        ((TextView) rootView.findViewById(R.id.dash_set_error_msg)).setText(R.string.OTC_NOINTERNET);
        tryAgainButton.setText(R.string.otc_tryagain);
    }



    /**
     * The progress bar is shown again by fetchProducts, which starts a fresh request.
     */
    public void retry() {
        errorMessageLayout.setVisibility(View.GONE);
        fetchProducts();
    }

    /**
     * Expects a JSON object with pId, pName, offerType, price and currency, copied into a Bundle
     * under item_id, item_name, campaign, price and currency; for example a price of 199 is stored
     * as 199.0. Malformed JSON or any missing key is caught, and then no purchase event is sent.
     */
    public void trackOfferAnalytics(String analytics){
        try {
            if(!analytics.trim().isEmpty()) {
                JSONObject json=new JSONObject(analytics);
                Bundle param=new Bundle();
                param.putString("item_id", json.getString("pId"));
                param.putString("item_name", json.getString("pName"));
                param.putString("campaign", json.getString("offerType"));
                param.putDouble("price", json.getDouble("price"));
                param.putString("currency", json.getString("currency"));
                this.analytics.trackPurchase(param);
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
}
