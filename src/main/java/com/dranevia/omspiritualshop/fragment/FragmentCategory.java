/*
 * Fetches the shop's category list from a server endpoint and shows it as a one-per-row list whose
 * taps open category, product, web view or browser screens. onCreateView inflates the layout and
 * builds the list with an empty, hidden adapter. It then sends a POST tagged "OM_SHOP_CATEGORY"
 * through the shared Volley queue. A success response with items fills the adapter and reveals the
 * list, and any success response marks the dashboard's categoriesLoaded flag and calls
 * onSectionLoaded. Every failure path goes through showLoadError, which picks a message by
 * connectivity and shows it through the dashboard instance.
 */
package com.dranevia.omspiritualshop.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.omspiritualshop.OmShopCategoryDetails;
import com.dranevia.omspiritualshop.OmShopDashboard;
import com.dranevia.omspiritualshop.OmShopProductDetails;
import com.dranevia.omspiritualshop.OmShopWebviewActivity;
import com.dranevia.omspiritualshop.model.Category;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.NetworkUtils2;
import com.dranevia.utils.VolleyManager;
import com.dranevia.utils.UrlProvider;
import app.adapter.CategoryAdapter;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCategory extends Fragment {
    /**
     * Set in onCreateView before setupRecyclerView runs, which reads it; the click listener also
     * checks it before showing a Snackbar.
     */
    private View rootView;
    private CategoryAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Must run before loadCategories, because the response handler calls adapter.updateItems and
     * recyclerView.setVisibility and needs both fields set.
     */
    private void setupRecyclerView() {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        // A grid with span count 1 lays items out one per row, so it behaves like a vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(requireActivity(), 1));
        adapter = new CategoryAdapter(requireActivity(), new ArrayList<>());
        recyclerView.setAdapter(adapter);
        // With nested scrolling off, the list does not dispatch its scrolling to a
        // nested-scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        // Stays hidden until a non-empty category list arrives; an empty or failed load leaves it
        // hidden.
        recyclerView.setVisibility(View.GONE);
        // on item list clicked
        adapter.setOnItemClickListener(new CategoryAdapter.CategoryClickListener() {
            @Override
            public void onClick(View view, Category category) {
                if (rootView != null) {
                    Snackbar.make(rootView, category.name, Snackbar.LENGTH_SHORT).show();
                }
                // Taps are routed by type code, ignoring case. "C" opens category details and "P"
                // opens product details by id. "WA" opens the in-app web view, with url and title
                // passed in the "omshop_bundle" bundle. Any other type opens category.url in a Custom
                // Tab. The outer catch means a malformed item never crashes the list.
                try {
                    if (category.type.equalsIgnoreCase("C")) {
                        OmShopCategoryDetails.navigate(requireActivity(), category);
                    } else if (category.type.equalsIgnoreCase("P")) {
                        OmShopProductDetails.navigate(requireActivity(), category.id, false);
                    } else if (category.type.equalsIgnoreCase("WA")) {
                        Intent intent = new Intent(requireActivity(), OmShopWebviewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", category.url);
                        bundle.putString("title", category.linkTitle);
                        intent.putExtra("omshop_bundle", bundle);
                        startActivity(intent);
                    } else {
                        // If the Custom Tab cannot launch, a plain ACTION_VIEW intent is tried for
                        // the same URL; if that throws too, the outer catch logs it.
                        try {
                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            builder.setToolbarColor(getResources().getColor(R.color.colorPrimary));
                            CustomTabsIntent customTabsIntent = builder.build();
                            customTabsIntent.launchUrl(requireActivity(), Uri.parse(category.url));
                        } catch (Exception e) {
                            e.printStackTrace();
                            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(category.url)));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Skipped once the fragment has no activity or the activity is finishing.
     * NetworkUtils2.isOnline returns a status string: only "ONLINE", in any case, gives the
     * generic load-failure message, and any other value gives the no-internet message.
     */
    private void showLoadError() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            String connectionStatus = NetworkUtils2.isOnline(getActivity());
            if (connectionStatus.equalsIgnoreCase("ONLINE")) {
                showMessage(R.string.oss_msg_failed_load_data);
            } else {
                showMessage(R.string.oss_no_internet_text);
            }
        }
    }

    private void loadCategories() {

        UrlProvider serverConfig = new UrlProvider(getActivity());
        // The endpoint path is appended to the base URL that the provider resolves for the
        // "URL_SHOP" key.
        String url = serverConfig.resolveUrl("URL_SHOP") + "/omspritualshop/apps/api/listCategory.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Responses can arrive after the user has left the screen, so nothing is
                        // touched when the host activity is gone or finishing.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            if (response != null && !response.isEmpty()) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    // getString throws JSONException if "status" is absent, which
                                    // lands in the catch below and shows the load error.
                                    String status = jsonObject.getString("status");
                                    if (status.equalsIgnoreCase("success")) {
                                        JSONArray jsonCategories = jsonObject.getJSONArray("categories");

                                        Gson gson = new Gson();
                                        // The array is turned back into text and parsed into
                                        // Category objects; Arrays.asList wraps the result in a
                                        // fixed-size list. For example,
                                        // {"status":"success","categories":[]} gives size 0, so
                                        // the list stays hidden but the section is still reported
                                        // as loaded.
                                        List<Category> categories = Arrays.asList(gson.fromJson(jsonCategories.toString(), Category[].class));
                                        if (categories.size() != 0) {
                                            recyclerView.setVisibility(View.VISIBLE);
                                            adapter.updateItems(categories);
                                        }
                                        // Set on every success status, even with zero categories,
                                        // so the dashboard counts this section as done; no failure
                                        // path sets it.
                                        OmShopDashboard.getInstance().categoriesLoaded = true;
                                        OmShopDashboard.getInstance().onSectionLoaded();

                                    } else {
                                        showLoadError();
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                    showLoadError();
                                }
                            } else {
                                showLoadError();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showLoadError();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                UserInfoProvider deviceInfo = new UserInfoProvider(getActivity());
                Map<String, String> params = new HashMap<>();
                params.put("appDetails", deviceInfo.getAppInfoJson());
                params.put("userDetails", deviceInfo.getUserInfoJson());
                return params;
            }

        };

        VolleyManager requestQueueManager = VolleyManager.getInstance(getActivity());
        // The tag groups this request in the shared queue that VolleyManager manages.
        requestQueueManager.addRequestWithTag(stringRequest, "OM_SHOP_CATEGORY");
    }

    /**
     * Messages are shown by the dashboard instance rather than by this fragment, so that instance
     * must exist when a load fails.
     */
    private void showMessage(int messageId) {
        OmShopDashboard.getInstance().showMessage(messageId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root element's layout params are not resolved against
        // a container.
        rootView = inflater.inflate(R.layout.om_shop_fragment_category, null);
        // The order matters: setupRecyclerView needs rootView, and loadCategories needs the
        // adapter and list view it creates.
        setupRecyclerView();
        //--- load categories
        loadCategories();
        return rootView;
    }

}
