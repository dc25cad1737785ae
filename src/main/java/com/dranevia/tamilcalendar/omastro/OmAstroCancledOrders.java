/*
 * Shows the user's cancelled orders as a paged list fetched from the server and lets the user
 * rebuy or remove them. fetchCancelledOrders posts a Volley request carrying endIndex as
 * startIndex, and handleOrdersResponse appends the returned rows and stores the next endIndex and
 * the loadMore flag. When the adapter reaches the end and loadMore is "Y", onLoadMore appends a
 * null loading row and posts LoadMoreRunnable, which announces that row and fetches the next page;
 * the response or error handler then removes it. A tap opens the product list for the order, and a
 * successful result drops the row. A long press, after confirmation, sends a delete request
 * without waiting for its result and removes the row locally.
 */
package com.dranevia.tamilcalendar.omastro;

import app.astro.AstroReport;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.WrapContentLinearLayoutManager;
import com.dranevia.utils.FontScaleHelper;
import com.dranevia.utils.NetworkUtils;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OmAstroCancledOrders extends AppCompatActivity implements LoadMoreAdapter.LoadMoreItemListener {
    /**
     * Holds AstroReport rows, plus a trailing null while a page is loading. Each row's fields
     * carry order data: PlanetPosition is productId, MoonSign productName, SunSign orderId,
     * DashaLord canceledDate, Tithi btnName, Karana productImg, Rashi price and Lagna
     * purchasedName.
     */
    private ArrayList orders;
    private TextView titleText;
    private View errorView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private LoadMoreAdapter adapter;
    private LinearLayout contentLayout;
    private LinearLayout emptyLayout;
    private TextView retryButton;
    private Handler handler = new Handler();
    private AnalyticsTracker analytics;
    private UrlProvider serverUrls;
    /**
     * Copied from the response's loadMore value. onLoadMore only appends a row and fetches when it
     * equals "Y", ignoring case.
     */
    private String hasMore = "Y";
    /**
     * Server-supplied position of the next page, sent back as startIndex. It starts at 0 for the
     * first page and is replaced by each response's endIndex.
     */
    private int endIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new FontScaleHelper(this).applyFontScale(getResources().getConfiguration());
        setContentView(R.layout.activity_customer_orders);
        analytics = new AnalyticsTracker(this);
        titleText = findViewById(R.id.title);
        serverUrls = new UrlProvider(this);
        orders = new ArrayList<>();
        recyclerView = findViewById(R.id.productListView);
        RecyclerView.LayoutManager mLayoutManager = new WrapContentLinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new LoadMoreAdapter(this, recyclerView, orders, this);
        recyclerView.setAdapter(adapter);
        retryButton = findViewById(R.id.reloadBtn);
        progressBar = findViewById(R.id.listProgressBar);
        errorView = findViewById(R.id.errorBg);
        contentLayout = findViewById(R.id.astroBookingDetailsLL);
        emptyLayout = findViewById(R.id.layoutEveryDay);
        retryButton.setOnClickListener(this::onRetryClicked);
        ((ImageView) findViewById(R.id.headerImg)).setImageResource(R.drawable.baseline_list_alt_24);
        titleText.setText(R.string.title_cancelled_orders);
        fetchCancelledOrders();
        // Set after the first fetch is queued. The response arrives later on the main thread, so
        // the listener is already in place when the first page is shown.
        adapter.setOnLoadMoreListener(this::onLoadMore);
        findViewById(R.id.addOrder).setOnClickListener(v -> onBackPressed());
    }

    private void onRetryClicked(View v) {
        retryFetch();
    }

    // Fetch cancelled orders from the server and build the list
    private void fetchCancelledOrders() {
        if (orders.size() == 0)
        progressBar.setVisibility(View.VISIBLE);
        String url = serverUrls.getUrlForKey("OTC") + "/apps/api/get_omastro_cancelledorders.php";
        // Tagged so that onDestroy can cancel a pending list request before its callbacks touch
        // the views.
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, this::handleOrdersResponse, this::handleOrdersError) {
            @Override
            protected Map getParams() {
                Map params = new HashMap<String, String>();
                UserInfoProvider clientDetails = new UserInfoProvider(OmAstroCancledOrders.this);
                params.put("appDetails", clientDetails.getAppInfoJson());
                params.put("userDetails", clientDetails.getUserInfoJson());
                params.put("startIndex", String.valueOf(endIndex));
                return params;
            }
        };
        VolleyManager.getInstance(this).addRequestWithTag(postRequest, "OMASTRO_CANCELLED_ORDER_LIST");
    }

    private void handleOrdersResponse(String response) {
        // The spinner only belongs to the first page, so it is hidden only when the list is still
        // empty.
        if (orders.size() == 0)
            progressBar.setVisibility(View.GONE);
        if (orders.size() != 0) {
            // A non-empty list means this response answers a load-more, so its last element is
            // taken as the null loading row and removed before new rows are added.
            orders.remove(orders.size() - 1);
            adapter.notifyItemRemoved(orders.size());
        }
        if (response != null) {
            try {
                JSONObject responseJson = new JSONObject(response);
                // loadMore and endIndex are read before the status check, so paging state is
                // updated even for a response that then closes the screen.
                hasMore = responseJson.getString("loadMore");
                endIndex = responseJson.getInt("endIndex");
                if (responseJson.getString("status").equalsIgnoreCase("S")) {
                    JSONArray orderArray = responseJson.getJSONArray("list");
                    int length = orderArray.length();
                    for (int j = 0; j < length; j++) {
                        JSONObject orderJson = orderArray.getJSONObject(j);
                        AstroReport report = new AstroReport();
                        report.setPlanetPosition(orderJson.getString("productId"));
                        report.setMoonSign(orderJson.getString("productName"));
                        report.setSunSign(orderJson.getString("orderId"));
                        // The order JSON keys are mapped onto the AstroReport setters as listed at
                        // the orders field; getSunSign later returns the order id used for rebuy
                        // and delete.
                        report.setDashaLord(orderJson.getString("canceledDate"));
                        report.setTithi(orderJson.getString("btnName"));
                        report.setKarana(orderJson.getString("productImg"));
                        report.setRashi(orderJson.getString("price"));
                        report.setLagna(orderJson.getString("purchasedName"));
                        orders.add(report);
                    }
                } else {
                    // Any status other than "S" shows an error toast and closes the screen.
                    Toast.makeText(this, R.string.text_report_load_error, Toast.LENGTH_SHORT).show();
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                toggleEmptyViews();
            }
            // Runs after both success and parse failure, and only changes the views when no rows
            // are present.
            toggleEmptyViews();
        } else {
            toggleEmptyViews();
        }
        adapter.notifyDataSetChanged();
        adapter.setLoaded();
    }

    private void handleOrdersError(VolleyError e) {
        // With nothing loaded, the error screen with retry is shown. Otherwise the loading
        // row is dropped; the adapter stays marked loading, since the relayout would at once
        // request the failing page again.
        if (orders.size() == 0) {
            showEmptyState();
        } else {
            orders.remove(orders.size() - 1);
            adapter.notifyItemRemoved(orders.size());
        }
    }

    // Load the next page when the bottom of the list is shown
    private void onLoadMore() {
        if (hasMore.equalsIgnoreCase("Y")) {
            // The null row makes the adapter show a loading item. LoadMoreRunnable announces it
            // and starts the request on the next main-thread turn.
            orders.add(null);
            Runnable run = new LoadMoreRunnable(this);
            this.handler.post(run);
        }
    }

    // Open the product list to buy the cancelled order again
    @Override
    public void onItemClick(View view, int position) {
        analytics.logCustomEvent("OMASTRO", "omastro_action", "BUY_CANCELLED_ORDER", 0L);
        // Remembered so onActivityResult can drop the row the user chose to buy again.
        selectedPosition = position;
        AstroReport report = (AstroReport) orders.get(position);
        Intent intent = new Intent(this, OmAstroProductList.class);
        intent.putExtra("productId", report.getPlanetPosition());
        intent.putExtra("cancelledOrderId", report.getSunSign());
        intent.putExtra("landing", "D");
        // The request code matches the check in onActivityResult. landing "D" and cancelledOrderId
        // are read by OmAstroProductList.
        startActivityForResult(intent, buyRequestCode);
    }

    // Ask before removing an order from the list
    private int selectedPosition = -1;
    @Override
    public void onItemLongClick(View view, int position) {
        // Track event
        analytics.logCustomEvent("OMASTRO", "omastro_action", "REMOVE_CANCELLED_ORDER", 0L);
        // Removal needs the server call, so it is offered only when NetworkUtils reports "ONLINE".
        // Otherwise just a toast is shown.
        if (NetworkUtils.getNetworkStatus(this).equals("ONLINE")) {
            showRemoveConfirmDialog(position);
        } else {
            Toast.makeText(this, getResources().getString(R.string.text_no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    private void showRemoveConfirmDialog(int position) {
        final String dialogMsg = getString(R.string.text_remove_from_cancelled_list);
        final String positive = getString(R.string.yes_option);
        final String negative = getString(R.string.no_option);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.simple_alert_message, null);
        builder.setView(layout);
        builder.setIcon(R.drawable.app_icon_new);
        builder.setCancelable(true);
        builder.setTitle(R.string.app_name);
        TextView msgText = layout.findViewById(R.id.msgText);
        msgText.setText(dialogMsg);
        builder.setPositiveButton(positive, (DialogInterface.OnClickListener) (dialog, which) -> {
            onRemoveConfirmed(position, dialog, which);
        });
        builder.setNegativeButton(negative, (DialogInterface.OnClickListener) (dialog, which) -> {
            onRemoveCancelled(dialog, which);
        });
        AlertDialog alert11 = builder.create();
        alert11.show();
        // The buttons are restyled after show(), since AlertDialog creates its buttons only once
        // it is shown.
        alert11.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dark_orange));
        alert11.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.dark_orange));
    }

    private void onRemoveConfirmed(int position, DialogInterface dialog, int which) {
        // The order id is read before the row is removed, because removal shifts positions. The
        // server result is not awaited, so the row disappears even if the delete fails.
        db_deleteCancelledOrderFromList(((AstroReport) orders.get(position)).getSunSign());
        orders.remove(position);
        adapter.notifyItemRemoved(position);
        toggleEmptyViews();
        dialog.cancel();
    }

    private static void onRemoveCancelled(DialogInterface dialog, int which) {
        dialog.cancel();
    }


    // Delete cancelled order from the list on the server
    private void db_deleteCancelledOrderFromList(String reportId) {
        String url = serverUrls.getUrlForKey("OTC") + "/apps/api/remove_omastro_order.php";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url, OmAstroCancledOrders::ignoreResponse, OmAstroCancledOrders::ignoreError) {
            @Override
            protected Map getParams() {
                Map params = new HashMap<String, String>();
                UserInfoProvider clientDetails = new UserInfoProvider(OmAstroCancledOrders.this);
                params.put("appDetails", clientDetails.getAppInfoJson());
                params.put("userDetails", clientDetails.getUserInfoJson());
                // Sends the same app, user and startIndex fields as the list request, plus the id
                // of the order to remove.
                params.put("startIndex", String.valueOf(endIndex));
                params.put("cancelledOrderId", reportId);
                return params;
            }
        };
        VolleyManager.getInstance(this).addRequestWithTag(postRequest, "OMASTRO_DELETE_CANCELLED_ORDER");
    }

    // The delete request's response and error are ignored
    private static void ignoreResponse(String response) {
    }

    private static void ignoreError(VolleyError error) {
    }

    class LoadMoreRunnable implements Runnable {

        /**
         * Holds the activity so the posted task can reach its list and adapter. Pending posts are
         * removed in onDestroy.
         */
        final OmAstroCancledOrders activity;

        LoadMoreRunnable(OmAstroCancledOrders act) {
            activity = act;
        }

        @Override
        public void run() {
            // Announces the null row that onLoadMore just appended, then requests the page that
            // will replace it.
            activity.adapter.notifyItemInserted(activity.orders.size() - 1);
            activity.fetchCancelledOrders();
        }
    }

    public void toggleEmptyViews() {
        // Acts only when the list is empty: it shows the empty-orders message and hides the error
        // view and the addOrder button. Nothing here restores them once rows appear.
        if (orders.size() == 0) {
            findViewById(R.id.errorBg).setVisibility(View.GONE);
            findViewById(R.id.emptyOrdersLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.addOrder).setVisibility(View.GONE);
            TextView emptyText = findViewById(R.id.orderInfo);
            emptyText.setText(R.string.message_no_items);
        }
    }

    public void showEmptyState() {
        progressBar.setVisibility(View.GONE);
        // Used when the first page fails. It replaces the content with an error message and a
        // retry button wired to retryFetch.
        contentLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.VISIBLE);
        TextView errorText = findViewById(R.id.errorMsg);
        errorText.setText(getResources().getString(R.string.error_msg_app_info));
        retryButton.setText(getResources().getString(R.string.retry_msg));
    }

    public void finishSection(View view) {
        onBackPressed();
    }

    public void refreshLoadingItem() {
        // Replaces the last row with a fresh null loading row and notifies both changes. It does
        // nothing on an empty list.
        if (orders.size() != 0) {
            orders.remove(orders.size() - 1);
            adapter.notifyItemRemoved(orders.size());
            orders.add(null);
            adapter.notifyItemInserted(orders.size() - 1);
        }
    }

    public void retryFetch() {
        // Because the list is still empty after a first-page failure, the refetch shows the
        // spinner again.
        errorView.setVisibility(View.GONE);
        fetchCancelledOrders();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // Both tagged requests are cancelled so their callbacks cannot run against the destroyed
        // activity.
        VolleyManager.getInstance(this).getRequestQueue().cancelAll("OMASTRO_CANCELLED_ORDER_LIST");
        VolleyManager.getInstance(this).getRequestQueue().cancelAll("OMASTRO_DELETE_CANCELLED_ORDER");
    }

    private int buyRequestCode = 777;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == buyRequestCode && resultCode == Activity.RESULT_OK
                && selectedPosition >= 0 && selectedPosition < orders.size()) {
            orders.remove(selectedPosition);
            adapter.notifyItemChanged(selectedPosition);
            adapter.notifyDataSetChanged();
            toggleEmptyViews();
        }
    }
}
