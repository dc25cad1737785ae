/*
 * Runs the checkout payment step inside a WebView. On start it posts the checkout details,
 * together with app and user info, to the shop's pay endpoint. A reply with status "S" supplies
 * omsUrl, which is loaded in the WebView; any other outcome shows a tap-to-retry error layout. The
 * page reports back through JavaScript bridges: OmShopJsInterface sets the payment status or
 * closes the page, and PaymentJsInterface can start OtcPaymentActivity, whose result ends this
 * activity. paymentStatus starts as "N", is returned to the caller in the result intent and
 * survives recreation through the saved state.
 */
package com.dranevia.omspiritualshop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.MyJavaScriptInterface;
import com.dranevia.tamilcalendar.OtcJsInterface;
import com.dranevia.utils.OtcPaymentActivity;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;

import storage.ShopPreferences;

import utils.ShopUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OmShopPayment extends AppCompatActivity  {

    private WebView webView;
    private ProgressBar pageProgressBar;
    /**
     * Its session, cache and temporary data are cleared in releaseResources when the activity is
     * destroyed.
     */
    private ShopPreferences sessionCleaner;
    private ProgressBar loadingBar;
    LinearLayout errorLayout;
    String registeredPid = "";
    /**
     * "Y" or "N" in the native result path. The page bridge may set any value, and that value is
     * returned to the caller as paymentStatus.
     */
    private String paymentStatus = "N";
    /**
     * Checkout payload from the launching intent, sent unchanged as the checkoutDetails parameter.
     */
    private String checkoutDetails = "";
    private AnalyticsTracker tracker;
    /**
     * Payment page address from the server's reply. loadPaymentPage loads it, and isShopUrl takes
     * its host as the only host navigation may reach. It stays empty until a reply with status
     * "S".
     */
    String omsUrl="";
    /**
     * Analytics payload handed over by the page through setRazorpayAnalytics. It is logged as
     * purchase success or failure when the native payment returns, and skipped while empty.
     */
    private String razorpayAnalytics="";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_omshop_payment);

        tracker = new AnalyticsTracker(this);
        sessionCleaner = new ShopPreferences(this);

        // A restored instance keeps its payload and status and leaves cookies alone; only a fresh
        // launch clears all WebView cookies first. In both cases postPayment runs below, so a
        // recreated activity requests a new payment page.
        if (savedInstanceState != null) {

            checkoutDetails = savedInstanceState.getString("checkoutDetails");
            paymentStatus = savedInstanceState.getString("PaymentStatus");
        } else {

            OmShopPayment.clearWebCookies();
            checkoutDetails = getIntent().getStringExtra("checkoutDetails");
        }
        setupToolbar();

        registeredPid = PreferenceManager.getDefaultSharedPreferences(this).getString("omm_registered_pid","");

        loadingBar=findViewById(R.id.payment_loader);
        pageProgressBar=findViewById(R.id.progress_bar);

        webView = findViewById(R.id.webView);
        // Each name becomes a global JavaScript object the page can call, for example
        // payment.startRazorpayPG(value).
        webView.addJavascriptInterface(new OmShopJsInterface(this), "omShop");
        webView.addJavascriptInterface(new MyJavaScriptInterface(this), "webPages");
        webView.addJavascriptInterface(new OtcJsInterface(this), "analytics");
        webView.addJavascriptInterface(new PaymentJsInterface(this), "payment");

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        // File access and universal access from file URLs are turned off, while JavaScript,
        // content access and DOM storage are turned on.
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.setWebChromeClient(new ProgressChromeClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        this.postPayment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {

        super.onActivityResult(requestCode, resultCode, dataIntent);

        // Request code 888 matches launchOtcPayment, and only an OK result under that code counts
        // as success, returning "Y" with RESULT_OK. Any other code or result sets "N", logs a
        // failure and finishes without setting a result, so the caller gets no paymentStatus
        // extra.
        if (requestCode == 888 && resultCode == RESULT_OK) {

            if(!razorpayAnalytics.isEmpty()) {
                tracker.logOssPurchaseSuccess(razorpayAnalytics);
            }
            paymentStatus = "Y";
            tracker.logCustomEvent("OmShop","oss_payment_action","PAYMENT_SUCCESS",0L );
            Intent returnIntent = new Intent();
            returnIntent.putExtra("paymentStatus",paymentStatus);

            setResult(RESULT_OK,returnIntent);
            finish();

        } else {
            paymentStatus = "N";
            if(!razorpayAnalytics.isEmpty()) {
                tracker.logOssPurchaseFailed(razorpayAnalytics);
            }
            tracker.logCustomEvent("OmShop","oss_payment_action","PAYMENT_FAILURE",0L );
            finish();
        }
    }

    @Override
    public void onBackPressed() {

        // Back always reports RESULT_OK, so the caller must read the outcome from the
        // paymentStatus extra, which is still "N" if nothing reported success.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("paymentStatus",paymentStatus);

        setResult(RESULT_OK,returnIntent);
        finish();
    }

    public static void clearWebCookies() {

        // With a null callback the removal runs without notifying anyone, and flush writes the
        // cookie store's current state to storage.
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
        android.webkit.CookieManager.getInstance().flush();
    }

    private void setupToolbar(){

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar !=null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            actionBar.setTitle(R.string.topic_payment);
            ShopUtils.styleToolbar(this);
        }
    }

    @Override
    protected void onDestroy() {
        this.releaseResources();
        super.onDestroy();
        // Cancelling by the tag used in postPayment stops replies from reaching handlers that
        // change this destroyed activity's views.
        VolleyManager.getInstance(this).getRequestQueue().cancelAll("OM_SHOP_PAYMENT");
        webView.clearHistory();
        webView.clearFormData();
        webView.clearMatches();
        freeMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        outState.putString("checkoutDetails",checkoutDetails);
        outState.putString("PaymentStatus",paymentStatus);
    }

    /**
     * Asks the server for a payment page for the current checkoutDetails; the tag lets onDestroy
     * cancel it.
     */
    private void postPayment(){

        String omsUrl = new UrlProvider(this).resolveUrl("URL_SHOP") + "/omspritualshop/apps/api/pay.php";
        StringRequest request = new StringRequest(
                Request.Method.POST,
                omsUrl,
                response-> handlePaymentResponse(response),
                error-> handlePaymentError(error)
        ) {
            @Override
            protected Map getParams() {

                Map params = new HashMap();

                try {
                    UserInfoProvider userInfoProvider=new UserInfoProvider(OmShopPayment.this);
                    // checkoutDetails is added first. If UserInfoProvider throws, the catch still
                    // returns the map, so the request goes out with only the entries added before
                    // the failure.
                    params.put("checkoutDetails", OmShopPayment.this.checkoutDetails);
                    params.put("appDetails", userInfoProvider.getAppInfoJson());
                    params.put("userDetails", userInfoProvider.getUserInfoJson());
                    params.put("uaid", userInfoProvider.getUaid() );

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return params;
            }
        };

        VolleyManager.getInstance(this).addRequestWithTag(request,"OM_SHOP_PAYMENT");
    }

    /**
     * Only a status of "S", in any letter case, leads to the payment page. Any other status, an
     * unparsable body or a missing key shows the error layout.
     */
    private void handlePaymentResponse(String response){

        if (response != null) {
            JSONObject serverResponse;
            try {
                serverResponse = new JSONObject(response);
                if (serverResponse.getString("status").equalsIgnoreCase("S")) {

                    omsUrl = serverResponse.getString("omsUrl");
                    loadingBar.setVisibility(View.GONE);
                    this.loadPaymentPage();

                } else {

                    this.NetworkErrorState("PostPurchaseDetails");
                }
            } catch (Exception e) {
                e.printStackTrace();
                this.NetworkErrorState("PostPurchaseDetails");
            }
        } else {
            this.NetworkErrorState("PostPurchaseDetails");
        }
    }

    private void handlePaymentError(VolleyError error){
        this.NetworkErrorState("onErrorResponse");
    }

    /**
     * Shows the error layout over the page and makes a tap on it retry; each call replaces the
     * click listener.
     */
    public void NetworkErrorState (String type) {

        loadingBar.setVisibility(View.GONE);
        findViewById(R.id.layout_parent).setVisibility(View.VISIBLE);
        errorLayout = findViewById(R.id.error);
        errorLayout.setVisibility(View.VISIBLE);
        errorLayout.setOnClickListener(view-> this.onRetryClicked(view));
    }

    /**
     * Retry asks the server for a new payment page rather than reloading the WebView.
     */
    private void onRetryClicked(View v) {

        errorLayout.setVisibility(View.GONE);
        findViewById(R.id.layout_parent).setVisibility(View.GONE);

        this.postPayment();
    }

    public void releaseResources() {

        sessionCleaner.clearSession();
        sessionCleaner.clearCache();
        sessionCleaner.clearTempData();
    }

    /**
     * The client is installed only here, once omsUrl is known, because its navigation checks read
     * omsUrl.
     */
    public void loadPaymentPage() {

        pageProgressBar.setVisibility(View.VISIBLE);
        webView.setWebViewClient(
                new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        try {
                            if (pageProgressBar.getVisibility() == View.VISIBLE) {
                                pageProgressBar.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        pageProgressBar.setVisibility(View.VISIBLE);
                    }
                    @Override
                    public void onLoadResource(WebView view, String url) {

                    }
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                        // The blank page replaces the WebView's own error page before the retry
                        // layout appears.
                        view.loadUrl("about:blank");
                        NetworkErrorState("onReceivedError");
                    }
                    @SuppressWarnings("deprecation")
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        if (isShopUrl(url)) {
                            view.loadUrl(url);
                        }
                        return true;
                    }
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                        String url = request.getUrl().toString();
                        if (isShopUrl(url)) {
                            view.loadUrl(url);
                        }
                        return true;
                    }
                });
        webView.loadUrl(omsUrl.trim());
    }

    /**
     * Accepts only http and https, in any case; null, relative links and other schemes such as
     * tel: return false.
     */
    private static boolean isWebUrl(String url) {

        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Compares hosts without regard to case, so a link to the shop host written in capitals still
     * passes. If omsUrl has no host, no link passes.
     */
    private boolean isShopUrl(String url) {

        String shopHost = Uri.parse(omsUrl.trim()).getHost();
        return isWebUrl(url) && shopHost != null && shopHost.equalsIgnoreCase(Uri.parse(url).getHost());
    }

    private class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Only asks the runtime to finalize and collect; neither call guarantees memory is freed.
     */
    public void freeMemory() {

        System.runFinalization();

        Runtime.getRuntime().gc();

        System.gc();
    }

    public class OmShopJsInterface {

        Context context;

        OmShopJsInterface(Context c) {

            context = c;
        }

        /**
         * Bridge methods run on a WebView thread, not the UI thread. The status is stored as
         * given, even if null or empty, and in that case nothing is recorded or logged. "Y" marks
         * the user as a purchaser in the default preferences, and any other non-empty value is
         * logged as a failure.
         */
        @JavascriptInterface
        public void PaymentStatus(String status,String statusMessage) {

            OmShopPayment.this.paymentStatus = status;

            if (!(OmShopPayment.this.paymentStatus == null || OmShopPayment.this.paymentStatus.isEmpty())) {
                if (OmShopPayment.this.paymentStatus.equalsIgnoreCase("Y")) {

                    PreferenceManager.getDefaultSharedPreferences(OmShopPayment.this).edit().putString("isPurchasedUser", "Y").apply();
                }
                OmShopPayment.this.tracker.logCustomEvent("OmShop","oss_payment_action",OmShopPayment.this.paymentStatus.equalsIgnoreCase("Y")?"PAYMENT_SUCCESS":"PAYMENT_FAILURE",0L );  //Purchase event

            }
        }

        @JavascriptInterface
        public void OssAnalytics(String event) {

        }

        @JavascriptInterface
        public void closePage() {

            OmShopPayment.this.onBackPressed();
        }

        @JavascriptInterface
        public void displayContact(){

            OmShopPayment.this.onBackPressed();
        }

        @JavascriptInterface
        public void postAgain(){

            try {
                runOnUiThread(() -> OmShopPayment.this.postPayment());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public class PaymentJsInterface {

        Context context;

        PaymentJsInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void setRazorpayAnalytics(String razorpayAnalytics) {

            OmShopPayment.this.razorpayAnalytics=razorpayAnalytics;
        }

        @JavascriptInterface
        public void startRazorpayPG(String value){

            try {
                // Activity launch is moved to the UI thread because bridge calls arrive off it.
                runOnUiThread(() -> this.launchOtcPayment(value));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @JavascriptInterface
        public void startUpiPayment(String value){

        }

        /**
         * Passes the page's value under the "value" extra. Request code 888 ties the native result
         * back to onActivityResult.
         */
        private void launchOtcPayment(String value){

            try {

                Intent paymentIntent = new Intent(OmShopPayment.this, OtcPaymentActivity.class);
                Bundle bundleObj = new Bundle();
                bundleObj.putString("value",value);
                paymentIntent.putExtras(bundleObj);

                startActivityForResult(paymentIntent, 888);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
