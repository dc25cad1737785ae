/*
 * Shows the astrology service dashboard. onCreate wires the grid, the header buttons and the error
 * screen, then loadDashboard posts to the server, and handleDashboardResponse turns the returned
 * list into OrderAddress items for DashboardAdapter. A tapped card reaches goToSection, which
 * either opens the product list or runs a promotion. The response also stores help, share and
 * maintenance settings in the default SharedPreferences, and the order screens read the
 * maintenance flag from there before opening. Order links first pass through requireSignIn, which
 * launches LoginActivity for a result and lets onActivityResult resume the same action once the
 * sign-in flag is set.
 */
package com.dranevia.tamilcalendar.omastro;

import app.astro.OrderAddress;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.FontScaleHelper;
import com.dranevia.utils.LoginActivity;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.VolleyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OmAstroDashboard extends AppCompatActivity {
    /**
     * Raw list shared with DashboardAdapter. It holds only OrderAddress objects, which goToSection
     * casts back by position. handleDashboardResponse appends to it and retryLoad empties it.
     */
    private ArrayList items;
    private DashboardAdapter adapter;
    /**
     * Request codes that requireSignIn passes to LoginActivity; onActivityResult uses them to
     * decide whether to open orders (4) or cancelled orders (5) after sign-in.
     */
    private final  int requestOrders=4;
    private final  int requestCancelled=5;
    private UrlProvider config;
    /**
     * Kept so onDestroy can dismiss a dialog that is still showing when the activity goes away.
     */
    AlertDialog updateDialog;
    private LinearLayout contentLayout, errorLayout;
    private View loadingLayout;
    private TextView errorMessageView;
    private ProgressBar progressBar;
    private SharedPreferences prefs;
    private AnalyticsTracker analytics;
    /**
     * Listener given to DashboardAdapter in onCreate. handleDashboardResponse puts the server's
     * "landing" value in the pin code field and its "productId" in the email field. Landing "D" or
     * "L", in any case, opens OmAstroProductList for that product with no cancelled order and
     * editing off. "PA" hands the stored "action" JSON to showPromotion, and any other landing
     * does nothing.
     */
    private void goToSection(View view, int position) {
        OrderAddress address = (OrderAddress) items.get(position);
        if(address.getPinCode().equalsIgnoreCase("D") || address.getPinCode().equalsIgnoreCase("L")){
            analytics.logCustomEvent("OMASTRO", "omastro_action", address.getEmail(), 0);
            Intent intent=new Intent(this, OmAstroProductList.class);
            intent.putExtra("productId", address.getEmail());
            intent.putExtra("landing", address.getPinCode());
            intent.putExtra("cancelledOrderId", "");
            intent.putExtra("canEdit","N");
            startActivity(intent);
        }else if(address.getPinCode().equalsIgnoreCase("PA")){
            String prmotoData = address.getCountry();
            // handleDashboardResponse uses optString, which stores an empty string when "action"
            // is missing, so a promo card without it is ignored here.
            if (prmotoData != null && !prmotoData.isEmpty()) {
                showPromotion(prmotoData);
            }
        }

    }

    /**
     * Shows the spinner and posts to the dashboard endpoint under the "OTC" base URL. The reply
     * goes to handleDashboardResponse, and any network or HTTP error goes to onLoadError, which
     * shows the error screen.
     */
    private void loadDashboard() {
        progressBar.setVisibility(View.VISIBLE);
        final String url = config.getUrlForKey("OTC")+"/apps/api/get_omastro_dashboard.php";
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            handleDashboardResponse(response);
        }, error -> onLoadError(error)) {
            // Volley sends these as form fields in the POST body. Both values are JSON strings
            // built from the current app and user info when the request is sent.
            @Override
            protected Map getParams() {
                Map params = new HashMap();
                UserInfoProvider provider = new UserInfoProvider(OmAstroDashboard.this);
                params.put("appDetails",provider.getAppInfoJson());
                params.put("userDetails", provider.getUserInfoJson());
                return params;
            }
        };
        // Queued with the tag "OMASTRO" on the app-wide Volley queue.
        VolleyManager.getInstance(this).addRequestWithTag(request,"OMASTRO");
    }
    /**
     * Back button of the update dialog; it leaves the dashboard through the normal back path.
     */
    private void onUpdateCancel(View view){
        onBackPressed();
    }
    private void onUpdateNow(View view){
        // Opens the store listing for this app's own package through a market URI.
        startActivity(new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
    }
    /**
     * Parses the dashboard reply. Status "S" clears the maintenance flag, appends one OrderAddress
     * per list entry, saves help and share settings and may ask for an app update. Status "M" sets
     * the maintenance flag and shows the maintenance view. Any other status shows a data error
     * toast and closes the activity. A missing "status" or any missing field read with getString
     * throws, and the reply ends on the error screen.
     */
    private void handleDashboardResponse(String response) {
        if ((response != null)) {
            try {
                JSONObject responseJson = new JSONObject(response);
                if(responseJson.getString("status").equalsIgnoreCase("S")){
                    prefs.edit().putBoolean("MAINTENANCE_MODE", false).apply();
                    findViewById(R.id.maintenance_view).setVisibility(View.GONE);
                    JSONArray list = responseJson.getJSONArray("list");
                    int count = list.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject data = list.getJSONObject(i);
                        // OrderAddress serves as a generic card holder: title and subTitle go to
                        // title and address, productId to email, trimmed sectionImg to GST number,
                        // viewType to state, landing to pin code, priceText to phone, and the
                        // optional isAnimate and action to city and country.
                        OrderAddress oaddress = new OrderAddress();
                        oaddress.setTitle(data.getString("title"));
                        oaddress.setAddress(data.getString("subTitle"));
                        oaddress.setEmail(data.getString("productId"));
                        oaddress.setGstNumber(data.getString("sectionImg").trim());
                        oaddress.setState(data.getString("viewType"));
                        oaddress.setPinCode(data.getString("landing"));
                        oaddress.setPhone(data.getString("priceText"));
                        oaddress.setCity(data.optString("isAnimate"));
                        oaddress.setCountry(data.optString("action"));
                        items.add(oaddress);
                    }
                    // Stored even when "hSettings" is absent. The empty string then replaces any
                    // earlier value, and parsing it in the help button's listener throws, so the
                    // tap does nothing.
                    prefs.edit().putString("OMASTRO_HELP", responseJson.optString("hSettings")).apply();
                    String shareText = responseJson.optString("shareText");
                    // Share text is overwritten only when it is non-empty. Otherwise an earlier
                    // saved value, or the string resource default, stays in use.
                    if(!responseJson.optString("shareText").isEmpty()) {
                        prefs.edit().putString("OMASTRO_SHARE", responseJson.optString("shareText")).apply();
                    }
                    progressBar.setVisibility(View.GONE);
                    // Items are only appended, so the adapter is refreshed once, here, after the
                    // whole list is in.
                    adapter.notifyDataSetChanged();
                    // An absent "isDown" reads as an empty string, so only "Y", in any case,
                    // brings up the update dialog.
                    String isUpdate = responseJson.optString("isDown");
                    if (isUpdate.equalsIgnoreCase("Y")) {//we need to update the app
                        showUpdateDialog(
                                "Please update this app to the newest version to continue om astro services"
                        );
                    }
                }else if(responseJson.getString("status").equalsIgnoreCase("M")){
                    // The maintenance flag persists in preferences, so openOrders and
                    // openCancelledOrders keep blocking until a later load returns status "S".
                    prefs.edit().putBoolean("MAINTENANCE_MODE", true).apply();
                    progressBar.setVisibility(View.GONE);
                    String msg=responseJson.optString("msg");
                    if(!msg.isEmpty()){
                        TextView textView=findViewById(R.id.textView26);
                        textView.setText(msg);
                        // Only a non-empty message is saved. With none saved, the order screens
                        // fall back to R.string.maintenance_msg; an earlier saved message remains
                        // in place.
                        prefs.edit().putString("MAINTENANCE_MODE_MSG", msg).apply();
                    }
                    findViewById(R.id.maintenance_view).setVisibility(View.VISIBLE);
                }
                else{
                    Toast.makeText(this, R.string.data_error, Toast.LENGTH_SHORT).show();
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                showErrorState();
            }
        } else {
            showErrorState();
        }
    }
    private void onLoadError(VolleyError error){
        showErrorState();
    }
    private void onErrorBackClick(View view){
        onBackPressed();
    }
    /**
     * Handles the overflow menu built by showPopup. Orders and cancelled orders go through
     * requireSignIn first, the same as the header links. FAQ and Terms open OmAstroCommonActivity
     * with a URL from string resources, and Contact opens it with view type "CONTACT" and no URL.
     * Every item, including unmatched ones, is reported as handled.
     */
    private boolean onPopupItemClick(MenuItem item){
        if (item.getItemId() == R.id.popup_orders) {
            if(requireSignIn(requestOrders)) {
                openOrders();
                analytics.logCustomEvent("OMASTRO", "omastro_action", "ORDERS", 0);
            }
            return true;
        } else if(item.getItemId()==R.id.popup_faq){
            analytics.logCustomEvent("OMASTRO", "omastro_action", "FAQ", 0);
            Intent intent=new Intent(this, OmAstroCommonActivity.class);
            intent.putExtra("url", getResources().getString(R.string.astro_faq_url));
            intent.putExtra("viewType", "");
            intent.putExtra("title", "FAQ");
            startActivity(intent);
        }else if(item.getItemId()==R.id.popup_contact){
            analytics.logCustomEvent("OMASTRO", "omastro_action", "CONTACT", 0);
            Intent intent=new Intent(this, OmAstroCommonActivity.class);
            intent.putExtra("url", "");
            intent.putExtra("viewType", "CONTACT");
            intent.putExtra("title", "Contact Us");
            startActivity(intent);
        }else if(item.getItemId()==R.id.popup_terms){
            analytics.logCustomEvent("OMASTRO", "omastro_action", "TERMS", 0);
            Intent intent=new Intent(this, OmAstroCommonActivity.class);
            intent.putExtra("url", getResources().getString(R.string.astro_terms_url));
            intent.putExtra("viewType", "");
            intent.putExtra("title", "Terms Of Service");
            startActivity(intent);
        }
        else if(item.getItemId()==R.id.popup_orders_cancelled){
            if(requireSignIn(requestCancelled)) {
                analytics.logCustomEvent("OMASTRO", "omastro_action", "CANCEL_ORDERS", 0);
                openCancelledOrders();
            }
        }

        return true;
    }
    /**
     * Swaps the dashboard for the error panel. Tapping the message calls retryLoad, which reverses
     * these visibility changes; the back button leaves the screen.
     */
    public void showErrorState() {
        progressBar.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);  // hide dashboard
        loadingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.VISIBLE);
        TextView title=findViewById(R.id.error_heading);
        title.setText(getResources().getString(R.string.error_loading_title));
        errorMessageView.setText(getResources().getString(R.string.error_loading_desc));
    }
    /**
     * Refuses to open while the last dashboard reply left the app in maintenance mode. It shows
     * the saved server message, or the default maintenance string when none was saved.
     */
    public void openCancelledOrders(){
        if(prefs.getBoolean("MAINTENANCE_MODE", false) ){
            String msg=prefs.getString("MAINTENANCE_MODE_MSG","");
            if(!msg.isEmpty()) {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(this, R.string.maintenance_msg, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        startActivity(new Intent(this, OmAstroCancledOrders.class));
    }
    /**
     * Applies the same maintenance check as openCancelledOrders, then opens the active orders
     * list.
     */
    public void openOrders(){
        if(prefs.getBoolean("MAINTENANCE_MODE", false) ){
            String msg=prefs.getString("MAINTENANCE_MODE_MSG","");
            if(!msg.isEmpty()) {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(this, R.string.maintenance_msg, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        startActivity(new Intent(this, OmAstroOrders.class));
    }

    /**
     * Called from onActivityResult only after a sign-in that the user started from an orders link.
     * Any exception from the tracker is printed and ignored.
     */
    public void logSignInEvent(){
        try {
            if (analytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("method", "google");
                bundle.putInt("value", 0);
                analytics.logAstroLogin(bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontScaleHelper fontScaleHelper=new FontScaleHelper(this);
        fontScaleHelper.applyFontScale(getResources().getConfiguration());
        setContentView(R.layout.activity_om_astro_dashboard);
        config=new UrlProvider(this);
        analytics=new AnalyticsTracker(this);
        analytics.logUnused("OMASTRO");
        items=new ArrayList();
        RecyclerView recyclerView= findViewById(R.id.recycler_view);
        adapter=new DashboardAdapter(this, items);
        prefs= PreferenceManager.getDefaultSharedPreferences(this);
        // 1. Create a GridLayoutManager with 2 columns
        int spanCount = 2;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);

        // 2. Set the SpanSizeLookup to handle different view types
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View types 0, 2, 3 and 4 span both columns; all others take one column.
                if (adapter.getItemViewType(position) == 0 || adapter.getItemViewType(position) == 2 ||
                        adapter.getItemViewType(position) == 4 || adapter.getItemViewType(position) == 3) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });

        // 3. Set up the RecyclerView
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Keeps up to 20 off-screen item views bound, so scrolling back to them does not rebind.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setAdapter(adapter);
        // Card taps are routed to goToSection with the adapter position.
        adapter.setListener(this::goToSection);
        errorMessageView = findViewById(R.id.error_msg);
        progressBar = findViewById(R.id.progressBar);
        loadingLayout = findViewById(R.id.loading_layout);
        contentLayout = findViewById(R.id.content_layout);
        errorLayout = findViewById(R.id.error_layout);
        TextView backButton = findViewById(R.id.btnBackError);
        backButton.setOnClickListener(this::onErrorBackClick);
        errorMessageView.setOnClickListener(view -> retryLoad());
        // The load starts only after the adapter, prefs and error views are assigned, because
        // handleDashboardResponse and showErrorState use all of them.
        loadDashboard();
        TextView title = findViewById(R.id.om_title);
        title.setText(R.string.astro_calendar);
        ImageView shareIcon=findViewById(R.id.share_icon);
        shareIcon.setOnClickListener(view -> {
            analytics.logCustomEvent("OMASTRO", "omastro_action", "OMASTRO_SHARE", 0);
            prefs=PreferenceManager.getDefaultSharedPreferences(this);
            Intent intent=new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            // Uses the share text saved by the last successful load, or the bundled string when
            // none has ever been saved.
            intent.putExtra(android.content.Intent.EXTRA_TEXT,prefs.getString("OMASTRO_SHARE",getResources().getString(R.string.share_text_astro)));
            startActivity(Intent.createChooser(intent, getString(R.string.share)));
        });
        LinearLayout  myOrders = findViewById(R.id.my_orders);
        LinearLayout cancelledOrders = findViewById(R.id.my_cancelled_orders);
        LinearLayout help = findViewById(R.id.raise_a_ticket);

        // Both order links require sign-in. If the user is not signed in, LoginActivity opens and
        // onActivityResult completes the action using the matching request code.
        myOrders.setOnClickListener(view -> {
            if(requireSignIn(requestOrders)) {
                openOrders();
                analytics.logCustomEvent("OMASTRO", "omastro_action", "ORDERS", 0);
            }
        });
        cancelledOrders.setOnClickListener(view -> {
            if(requireSignIn(requestCancelled)) {
                analytics.logCustomEvent("OMASTRO", "omastro_action", "CANCEL_ORDERS", 0);
                openCancelledOrders();
            }
        });
        // Reads the help JSON saved from "hSettings", or R.string.help_json if nothing was ever
        // saved. An "actionType" of "FORM", in any case, opens the contact form. Any other type
        // passes its "data" string to PromoFunction. A parse error or a missing key is printed,
        // and the tap does nothing.
        help.setOnClickListener(view -> {
            analytics.logCustomEvent("OMASTRO", "omastro_action", "OMASTRO_HELP", 0);
            try {
                JSONObject jsonObject = new JSONObject(prefs.getString("OMASTRO_HELP",getResources().getString(R.string.help_json)));
                PromoFunction pfun=new PromoFunction();
                if (jsonObject.getString("actionType").equalsIgnoreCase("FORM")) {
                    Intent intent=new Intent(this, OmAstroCommonActivity.class);
                    intent.putExtra("url", "");
                    intent.putExtra("viewType", "CONTACT");
                    intent.putExtra("title", "Contact Us");
                    startActivity(intent);
                }else{
                    pfun.setPromotion(jsonObject.getString("actionType"), jsonObject.getString("data"),this);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }
    public void finishSection(View view) {
        onBackPressed();
    }
    /**
     * Builds a non-cancelable dialog with Update Now and Back buttons. The button listeners are
     * set after show() because AlertDialog creates its buttons only then. Replacing the listeners
     * this way keeps a tap from closing the dialog: Update Now opens the store, and Back leaves
     * the dashboard.
     */
    public void showUpdateDialog(String msg) {
        if (updateDialog != null) {
            updateDialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setPositiveButton("Update Now", null);
        builder.setNegativeButton("Back", null);
        builder.setCancelable(false);
        updateDialog = builder.create();
        updateDialog.show();
        Button pButton = updateDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        pButton.setTextColor(ContextCompat.getColor(this, R.color.urlcolor));
        pButton.setOnClickListener(this::onUpdateNow);
        Button nButton = updateDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        nButton.setTextColor(ContextCompat.getColor(this, R.color.urlcolor));
        nButton.setOnClickListener(this::onUpdateCancel);
    }
    @Override
    public void onDestroy() {
        super.onDestroy(); // Always call super.onDestroy()
        // Dismissing here keeps a still-open update dialog from outliving the activity's window.
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null; // Release reference
        }
    }

    /**
     * Expects {"promoData":{"actionType":..., "data":{...}}}. Here "data" must itself be an
     * object, and its JSON text is passed on. Malformed input is printed and ignored.
     */
    public void showPromotion(String promodata){
        try {
            JSONObject parentObject = new JSONObject(promodata);
            JSONObject jsonObject = parentObject.getJSONObject("promoData");
            PromoFunction pfun=new PromoFunction();
            pfun.setPromotion(jsonObject.getString("actionType"), jsonObject.getJSONObject("data").toString(),this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Restores the content view, empties items and refreshes the adapter before reloading.
     * handleDashboardResponse only appends, so without the clear every card would appear twice.
     */
    public void retryLoad(){
        loadingLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        items.clear();
        adapter.notifyDataSetChanged();
        loadDashboard();
    }
    public void showPopup(View view){
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(item -> {
            return onPopupItemClick(item);
        });
    }
    /**
     * Checks the sign-in flag in the app's own preferences file. When the user is not signed in,
     * it starts LoginActivity for a result with rNum as the request code and returns false, so
     * callers act only on true. onActivityResult then picks the action up again. CAN_CALL_SIGNOUT
     * is therefore always "Y" here.
     */
    public boolean requireSignIn(int rNum) {

        // This is a separate preferences file from prefs.
        SharedPreferences preferences = this.getSharedPreferences("com.dranevia.tamilcalendar.prefs", MODE_PRIVATE);
        boolean isLoggedIn = preferences.getBoolean("IS_SIGNED_IN", false);

        if (!isLoggedIn) {
            Intent signInIntent = new Intent(this, LoginActivity.class);

            signInIntent.putExtra("CAN_CALL_SIGNOUT", isLoggedIn ? "N" : "Y");
            signInIntent.putExtra("CAN_SHOW_PREMIUM_DIALOG", "N");

            startActivityForResult(signInIntent, rNum);
        }
        return isLoggedIn;
    }
    /**
     * The result code is ignored and the stored sign-in flag is read again. A login that completed
     * opens the requested screen and logs the sign-in; a cancelled login does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Re-check the state in onActivityResult
        SharedPreferences preferences = this.getSharedPreferences("com.dranevia.tamilcalendar.prefs", MODE_PRIVATE);
        boolean isUserSignedInNow = preferences.getBoolean("IS_SIGNED_IN", false);
        if(requestCode==requestOrders) {
            if (isUserSignedInNow) {
                openOrders();
                logSignInEvent();
            }
        }else if(requestCode==requestCancelled){
            if (isUserSignedInNow) {
                openCancelledOrders();
                logSignInEvent();
            }
        }
    }
}
