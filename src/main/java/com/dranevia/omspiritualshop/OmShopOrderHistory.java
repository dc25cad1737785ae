/*
 * Shows the user's shop orders in a paged list fetched from the shop server. loadOrders posts app
 * and user details along with the paging fields loadMore and endIndex. onOrdersFetched parses each
 * returned order and its products into the shared orders list and stores the paging values from
 * the reply for the next request. When the adapter asks for more, loadMoreOrders leaves a null
 * entry at the end of the list as a loading row before sending the request, and the success and
 * error handlers remove or restore that entry. Tapping an order opens a details dialog, and the
 * track action opens the order's tracking page.
 */
package com.dranevia.omspiritualshop;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.omspiritualshop.model.Cart;
import com.dranevia.omspiritualshop.model.Order;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.utils.NetworkUtils;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;
import com.google.android.material.snackbar.Snackbar;

import app.adapter.CartAdapter;
import app.adapter.OrderAdapter;

import dialog.ConfirmDialogBuilder;
import dialog.DialogButtonListener;
import utils.ShopUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OmShopOrderHistory extends AppCompatActivity {

    private AnalyticsTracker tracker;
    private OrderAdapter adapter;

    /**
     * Backing list shared with OrderAdapter; besides Order objects it can hold a null as its last
     * entry, which stands for the loading row while a further page is requested.
     */
    List orders = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Paging cursor sent as endIndex with each request; it is 0 for the first page and is replaced
     * by the server's endIndex after each parsed reply.
     */
    private int endIndex=0;
    /**
     * Server flag that decides whether loadMoreOrders sends another request; it is overwritten
     * from every parsed reply, so once the server answers with anything but "Y" no further pages
     * are asked for.
     */
    private String loadMore="Y";
    SharedPreferences preferences;
    ProgressBar progressBar;
    /**
     * Kept so showErrorDialog can skip building a second dialog while one is still on screen.
     */
    private Dialog errorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_omshop_order_history);

        progressBar=findViewById(R.id.loader);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
                tracker = new AnalyticsTracker(this);
        initToolbar();
        initRecyclerView();

        adapter = new OrderAdapter(this,orders,recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
        adapter.setOnOrderClickListener(new OrderAdapter.OrderClickListener() {
            @Override
            public void onOrderClick(View view, final Order order) {
                OmShopOrderHistory.this.showOrderDetails(order);
            }

            @Override
            public void onTrackClick(View view, final Order order) {
                tracker.logCustomEvent("OmShop","oss_order_history_action","TRACK_ORDER",0L );
                // If the in-app web view activity cannot be started, the catch hands the same
                // tracking URL to any app that handles a VIEW intent.
                try {
                    Intent intent = new Intent(OmShopOrderHistory.this, OmShopWebviewActivity.class);
                    Bundle bundleObj = new Bundle();
                    bundleObj.putString("url",order.oTrackerUrl);
                    intent.putExtra("omshop_bundle", bundleObj);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(order.oTrackerUrl)));
                }
            }

        });

        // The adapter calls loadMoreOrders as its load-more hook; the first page is requested
        // directly here.
        adapter.setLoadMoreListener(this::loadMoreOrders);
        this.loadOrders();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by the tag used in loadOrders stops Volley from delivering a reply to this
        // destroyed activity, whose views the handlers would touch.
        VolleyManager.getInstance(this).getRequestQueue().cancelAll("OMSHOP_ORDER_LIST");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) {
            // The toolbar's up arrow behaves like the back button.
            super.onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, so no menu items are added to the toolbar.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Sends one POST for the next page. The spinner appears only when the adapter reports no
     * items; later pages show the loading row instead.
     */
    private void loadOrders(){

        if(adapter.getItemCount()==0) {
            progressBar.setVisibility(View.VISIBLE);
        }
        String omsUrl = new UrlProvider(this).resolveUrl("URL_SHOP") + "/omspritualshop/apps/api/getOrderHistory.php";

        StringRequest request = new StringRequest(
                Request.Method.POST,
                omsUrl,
                response -> onOrdersFetched(response),
                error ->  onOrdersError(error)
        ) {
            @Override
            protected Map getParams() {
                UserInfoProvider userInfoProvider=new UserInfoProvider(OmShopOrderHistory.this);
                Map params = new HashMap();
                params.put("appDetails",userInfoProvider.getAppInfoJson());
                params.put("userDetails",userInfoProvider.getUserInfoJson());
                params.put("loadMore", loadMore);
                params.put("endIndex", String.valueOf(endIndex));
                return params;
            }
        };

        // The tag lets onDestroy cancel any request still pending.
        VolleyManager.getInstance(this).addRequestWithTag(request,"OMSHOP_ORDER_LIST");
    }

    private void initRecyclerView(){

        recyclerView=findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initToolbar(){

        Toolbar toolbar= findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar !=null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            actionBar.setTitle(R.string.nav_order_history);

            ShopUtils.styleToolbar(this);
        }
    }

    /**
     * Builds a full-width dialog that lists the order's products through a CartAdapter, shows the
     * order id and offers close and copy buttons.
     */
    private void showOrderDetails(final Order order){

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_order_details);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Starts from the dialog window's current attributes so that only width and height change;
        // they are applied after show() below.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        RecyclerView recyclerView = dialog.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        CartAdapter cartAdapter = new CartAdapter(this, false, order.oProducts);
        recyclerView.setAdapter(cartAdapter);

        recyclerView.setNestedScrollingEnabled(false);
        dialog.findViewById(R.id.close).setOnClickListener((v)-> dismissDialog(dialog, v));
        TextView orderId = dialog.findViewById(R.id.txt_oid);
        orderId.setText(order.oId );
        dialog.findViewById(R.id.copy).setOnClickListener((v)->copyOrderId(order, v));
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);

    }

    private static void dismissDialog(Dialog dialog, View v){

        dialog.dismiss();
    }

    private void copyOrderId(Order order,View view){

        ShopUtils.copyToClipboard(getApplicationContext(), order.oId );
    }

    /**
     * Handles a successful reply. A reply that cannot be parsed, or that lacks a required field at
     * any level, throws and ends in showErrorState.
     */
    private void onOrdersFetched(String response){

        if(adapter.getItemCount()==0) {
            progressBar.setVisibility(View.GONE);
        }
        // A non-empty list at this point ends with the null that loadMoreOrders put there, and
        // that entry is dropped before the new page is appended. On the first page the list is
        // empty and nothing is removed.
        if (orders.size() != 0) {
            orders.remove(orders.size() - 1);
            adapter.notifyItemRemoved(orders.size());
        }
        if (response != null) {
            JSONObject serverResponse;
            try {
                serverResponse = new JSONObject(response);
                JSONArray jsonOrders = serverResponse.getJSONArray("oList");
                // Example: a reply with two orders, loadMore "Y" and endIndex 20 appends both
                // orders, and the next request sends endIndex 20.
                loadMore = serverResponse.getString("loadMore");
                endIndex = serverResponse.getInt("endIndex");

                int len = jsonOrders.length();
                for (int i = 0; i < len; i++) {
                    Order order = new Order();
                    JSONObject jsonObject = jsonOrders.getJSONObject(i);
                    order.oId = jsonObject.getString("oId");
                    order.oDate = jsonObject.getString("oDate");

                    order.oAmt = jsonObject.getString("oAmt");
                    order.oTrackerUrl = jsonObject.getString("oTrackerUrl");

                    JSONArray jsonProducts = jsonObject.getJSONArray("oProducts");
                    int oLen = jsonProducts.length();
                    List<Cart> cartList = new ArrayList<>();
                    for (int j = 0; j < oLen; j++) {
                        Cart cart = new Cart();
                        JSONObject oProducts = jsonProducts.getJSONObject(j);
                        cart.product_name = oProducts.getString("product_name");
                        cart.price_item = oProducts.getDouble("price_item");
                        cart.amount = oProducts.getInt("amount");
                        cart.image = oProducts.getString("image");
                        cartList.add(cart);
                    }
                    order.oProducts = cartList;
                    orders.add(order);
                }

                adapter.notifyDataSetChanged();
                adapter.setLoaded();
                // optString gives an empty string when the key is absent, so a reply without
                // ossUserId stores "" over any earlier value.
                preferences.edit().putString("ossUserId",serverResponse.optString("ossUserId")).apply();
                // Shows the empty-state message when the first page holds no orders.
                updateEmptyView();

            } catch (Exception e) {
                e.printStackTrace();
                this.showErrorState();
            }
        } else {

            adapter.notifyDataSetChanged();
            showErrorState();
        }
    }

    /**
     * Network or HTTP failure. With nothing loaded, the error dialog and the empty view appear.
     * Otherwise the last entry is removed and a fresh null is added, and both steps are posted so
     * they run in order on the UI thread.
     */
    private void onOrdersError(VolleyError error){

        progressBar.setVisibility(View.GONE);

        this.showErrorState();

        if( orders.size() == 0 ) {
            updateEmptyView();
        }
        else {
            recyclerView.post(()->removeLoadingItem());
            recyclerView.post(()->addLoadingItem());
        }
    }

    /**
     * The snackbar's retry goes through loadMoreOrders, so it only requests again while loadMore
     * is "Y".
     */
    private void onRetryClicked(View v) {
        this.loadMoreOrders();
    }

    /**
     * Replaces the last entry with null. The insert notification for that null is sent afterwards
     * by notifyLoadMoreInserted.
     */
    private void resetLoadingItem(){

        orders.remove(orders.size() - 1);
        adapter.notifyItemRemoved(orders.size());
        orders.add(null);
    }

    private void removeLoadingItem(){

        orders.remove(orders.size() - 1);
        adapter.notifyItemRemoved(orders.size());
    }

    private void addLoadingItem(){

        orders.add(null);
        adapter.notifyItemInserted(orders.size() - 1);
    }

    /**
     * Second half of loadMoreOrders: announces the null row at the end, then sends the request
     * while that row is visible.
     */
    private void notifyLoadMoreInserted(){

        adapter.notifyItemInserted(orders.size() - 1);
        this.loadOrders();
    }

    /**
     * Picks the error UI by whether anything is loaded. An empty list gets a blocking dialog, with
     * the server message when NetworkUtils reports "ONLINE" and the network message otherwise. A
     * non-empty list keeps its content and gets a retry snackbar. No dialog is shown while the
     * activity is finishing.
     */
    private void showErrorState( ) {

        if( orders!=null && orders.size() == 0) {

            if (!isFinishing()) {
                String networkStatus = NetworkUtils.getNetworkStatus(this);
                if (networkStatus.equalsIgnoreCase("ONLINE")) {

                    this.showErrorDialog(R.string.server_error);
                }else{
                    this.showErrorDialog(R.string.network_error);
                }
            }
        }
        else {
            this.showRetrySnackbar();
        }
    }

    /**
     * Decides from the adapter's item count rather than from the orders list.
     */
    private void updateEmptyView() {

        View emptyView = findViewById(R.id.txt_msg_empty_view);

        if(adapter!=null && adapter.getItemCount() == 0) {

            emptyView.setVisibility(View.VISIBLE);
        }
        else {

            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only while the server allows more pages and at least one page is loaded. Both steps are
     * posted, so they run later and in order on the UI thread, outside the adapter's callback.
     */
    public void loadMoreOrders(){

        if(loadMore.equalsIgnoreCase("Y") && orders.size() != 0) {

            recyclerView.post(() -> this.resetLoadingItem());
            recyclerView.post(() -> this.notifyLoadMoreInserted());
        }
    }

    public void showErrorDialog(int errorMsg) {
        // Show API error
        if (errorDialog != null && errorDialog.isShowing())
            return;

        // Retry sends loadOrders again with unchanged paging values; the other button closes the
        // activity.
        errorDialog = new ConfirmDialogBuilder(this)
                .create(-1, errorMsg, R.string.retry, R.string.yes, R.drawable.ic_accept, new DialogButtonListener() {
                    @Override
                    public void onPositive(Dialog dialog) {
                        dialog.dismiss();
                        OmShopOrderHistory.this.loadOrders();
                    }

                    @Override
                    public void onNegative(Dialog dialog) {
                        dialog.dismiss();
                        OmShopOrderHistory.this.finish();
                    }
                });

        this.errorDialog.show();
    }

    public void showRetrySnackbar() {

        // The snackbar stays until dismissed or until Retry is tapped; any exception while
        // building it is only logged.
        try {
            Snackbar.make(findViewById(R.id.layout_order_history),
                    getResources().getString(R.string.network_error),Snackbar.LENGTH_INDEFINITE)
                    .setAction("Retry", v -> onRetryClicked(v))
                    .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                    .show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
