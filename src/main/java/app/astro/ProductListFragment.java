/*
 * Fetches one product group from the server and lists its products, letting the user pick one for
 * the host activity. onCreateView reads productId from the arguments, wires the views and starts
 * loadProducts. The Volley POST reply goes to parseProductList, and a failure goes to
 * onProductsError. The retry text calls tryAgain, which calls loadProducts again. Parsed products
 * go into the items list, which the adapter shares, and a tap hands the matching item to the
 * host's OrderFormListener.
 */
package app.astro;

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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.WrapContentLinearLayoutManager;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListFragment extends Fragment implements ItemAdapter.OnItemClickListener  {

    private TextView titleText;
    private RecyclerView recyclerView;
    private ItemAdapter adapter;
    private View rootView;
    /**
     * Same list object the adapter was given, so items added here appear after
     * notifyDataSetChanged.
     */
    private ArrayList items;
    /**
     * Stays null when the host activity does not implement OrderFormListener, because the failed
     * cast is swallowed in onAttach.
     */
    private OrderFormListener listener;
    private TextView messageText;
    /**
     * Replaced by the "productId" argument in onCreateView and sent as a POST parameter.
     */
    private String productId = "";
    private ProgressBar progressBar;
    private View retryView;
    private LinearLayout listLayout, errorLayout;
    private AnalyticsTracker analytics;
    private UrlProvider config;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (OrderFormListener) context;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.fragment_product_list, viewGroup, false);
        // Needs arguments set on the fragment; a missing "productId" key yields null, which is
        // still put into the request parameters.
        productId = getArguments().getString("productId");
        titleText = rootView.findViewById(R.id.appTitle);
        analytics = new AnalyticsTracker(getActivity());
        config = new UrlProvider(getActivity());
        items = new ArrayList();
        recyclerView = rootView.findViewById(R.id.baseCardView);
        WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter receives this fragment as its click listener, so taps arrive in onItemClick.
        adapter = new ItemAdapter(requireActivity(), items, this);
        recyclerView.setAdapter(adapter);
        messageText =  rootView.findViewById(R.id.llRetryText);
        progressBar =  rootView.findViewById(R.id.vuukleProgressBar);
        retryView = rootView.findViewById(R.id.retry);
        listLayout = rootView.findViewById(R.id.list_hldr);
        errorLayout = rootView.findViewById(R.id.errorLayLv);
        messageText.setOnClickListener(this::onRetryClick);
        ImageView pawIcon = rootView.findViewById(R.id.errorImgLv);
        pawIcon.setImageResource(R.drawable.ic_orders);
        // Runs after every view is looked up, because the response callbacks change progressBar,
        // the layouts and titleText.
        loadProducts();
        return rootView;
    }

    private void loadProducts() {
        progressBar.setVisibility(View.VISIBLE);
        String endPoint = "/apps/api/get_omastro_productlist.php";
        // The full URL is the base address stored under key "OTC" followed by this endpoint path.
        String apiUrl = config.getUrlForKey("OTC")+endPoint;
        // On success the response body goes to parseProductList, and any Volley error goes to
        // onProductsError.
        StringRequest request = new StringRequest(Request.Method.POST, apiUrl, this::parseProductList, this::onProductsError) {
            @Override
            protected Map getParams()  {
                Map params = new HashMap();
                UserInfoProvider userInfoProvider = new UserInfoProvider(getActivity());
                params.put("appDetails", userInfoProvider.getAppInfoJson());
                params.put("userDetails",userInfoProvider.getUserInfoJson());
                params.put("productId", productId);
                return params;
            }
        };
        VolleyManager.getInstance(getActivity()).addRequestWithTag(request,"OMASTRO_PRODUCT_LIST");
    }

    private void parseProductList(String response) {
        try {
            if(response!=null) {
                JSONObject res = new JSONObject(response);
                // Only status "S", in any letter case, counts as success. Any other status shows a
                // toast and closes the activity instead of showing the error view. A missing
                // "status" key throws and ends in showError.
                if (res.getString("status").equalsIgnoreCase("S")) {
                    // optString returns "" when the key is absent, and trackAnalytics then logs
                    // nothing.
                    String analytics = res.optString("analytics");
                    trackAnalytics(analytics);
                    JSONArray list = res.getJSONArray("list");
                    int len = list.length();
                    // Every key except isAnimate is read with getString, so a missing key throws
                    // partway through. For example, if the item at index 2 lacks "desc", items 0
                    // and 1 stay in the list and the error view is shown.
                    for (int i = 0; i < len; i++) {
                        JSONObject item = list.getJSONObject(i);
                        AstroFormData data = new AstroFormData();
                        // Each product field goes into an AstroFormData setter as it stands, e.g.
                        // productId into setAddressLine, which handleItemClick later reads back.
                        data.setAddressLine(item.getString("productId"));
                        data.setBirthDate(item.getString("title"));
                        data.setBirthTime(item.getString("desc"));
                        data.setGender(item.getString("productImg"));
                        data.setEmailAddress(item.getString("salesPrice"));
                        data.setFullName(item.getString("mrpPrice"));
                        data.setCityName(item.getString("currency"));
                        data.setPhoneNumber(item.getString("vType"));
                        data.setBirthPlace(item.getString("btnText"));
                        data.setQuestionText(item.optString("isAnimate"));
                        items.add(data);
                    }
                    // The list is revealed only after every item has parsed.
                    titleText.setText(res.getString("productGroupName"));
                    progressBar.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    listLayout.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                } else if (requireActivity() != null) {
                    Toast.makeText(requireActivity(), R.string.order_unavailable, Toast.LENGTH_SHORT).show();
                    requireActivity().finish();
                }
            }else{
                showError();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }
    }

    /**
     * Every network or server error takes the same path as a parse failure.
     */
    private void onProductsError(VolleyError error) {
            showError();
    }

    private void onRetryClick(View view) {
        tryAgain();
    }

    @Override
    public void onItemClick(View view, int position) {
        handleItemClick(view, position);
    }

    private void handleItemClick(View view, int position) {
        try {
            // An invalid position, or a null listener, throws inside this try and is only printed.
            AstroFormData data = (AstroFormData) items.get(position);
            // Logs the product id, which parseProductList stored through setAddressLine.
            analytics.logCustomEvent("OMASTRO","omastro_action",data.getAddressLine(), 0L);
            listener.onFormDetailsLoaded(data,"");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the progress bar and the list, then shows the error layout with its retry text.
     */
    public void showError() {
        progressBar.setVisibility(View.GONE);
        listLayout.setVisibility(View.GONE);
        retryView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.VISIBLE);
        ((TextView) rootView.findViewById(R.id.errorMsgLv)).setText(R.string.zer_error_title);
        messageText.setText(R.string.str_try_again);
    }

    /**
     * Only the retry view is hidden here; loadProducts shows the progress bar again.
     */
    public void tryAgain() {
        retryView.setVisibility(View.GONE);
        loadProducts();
    }

    /**
     * Needs the keys pId, pName, offerType, price and currency. If any is missing, or json is
     * null, the exception is printed and no event is logged. For example, "{}" fails at pId.
     */
    public void trackAnalytics(String json) {
        try {
            if (!json.trim().isEmpty()) {
                JSONObject data = new JSONObject(json);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, data.getString("pId"));
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, data.getString("pName"));
                bundle.putString(FirebaseAnalytics.Param.CAMPAIGN, data.getString("offerType"));
                bundle.putDouble(FirebaseAnalytics.Param.PRICE, data.getDouble("price"));
                bundle.putString(FirebaseAnalytics.Param.CURRENCY, data.getString("currency"));
                analytics.logViewItemList(bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
