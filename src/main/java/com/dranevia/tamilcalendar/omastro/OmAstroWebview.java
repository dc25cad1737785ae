/*
 * Runs a purchase flow for a product inside a WebView, backed by a checkout API and native payment
 * screens. On start it posts the product and user details to the checkout endpoint; a success
 * reply supplies the page address, title and enquiry flag, and loadWebPage fills the address
 * template with session values before loading it. The page then drives the activity through three
 * JavaScript bridges: "omAstro" for navigation, retries, status and analytics, "webPages", and
 * "payment" for card and UPI payment launches. Payment outcome is held in paymentStatus and turned
 * into the activity result on exit, and any request or page failure swaps the content for a retry
 * view.
 */
package com.dranevia.tamilcalendar.omastro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.BasePaymentActivity;
import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.MyJavaScriptInterface;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.OtcPaymentActivity;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.VolleyManager;
import com.google.firebase.analytics.FirebaseAnalytics;

import dev.shreyaspatil.easyupipayment.EasyUpiPayment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OmAstroWebview extends BasePaymentActivity {
    private WebView webView;
    private ProgressBar webProgressBar, loader;
    TextView titleView;
    UserInfoProvider session;
    private LinearLayout errorLayout, contentLayout;
    private TextView retryButton;
    /**
     * These start empty, but getStringExtra returns null for an absent extra, so they can be null
     * after a fresh launch; the values are sent as-is in every checkout request.
     */
    private String productId = "", fDetails = "", url = "", fType = "", cancelledOrderId = "";
    private String isEnquiry = "";
    /**
     * "Y" marks a completed payment; it is set by the payment screen result or by whatever string
     * the page passes to PaymentStatus, and onBackPressed reads it to decide the activity result.
     */
    private String paymentStatus = "N";
    /**
     * Stays "N" unless the launching intent carries the extra, so callers that omit it get the
     * default.
     */
    private String isFromOrderList = "N";
    /**
     * Set from the "url" field of the UPI payment data in launchUpiPayment; until a UPI payment is
     * started it stays empty.
     */
    private String paymentUrl = "";
    private String productDetails = "";
    private String razorpayAnalytics = "";
    private View errorContainer;
    private AnalyticsTracker analytics;
    private UrlProvider apiConfig;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview_layout_omastro;
    }

    @Override
    protected void hideLoader() {
        loader.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void showLoader() {
        loader.setVisibility(View.VISIBLE);
    }

    @Override
    protected String buildRequestUrl() {
        // Returns the endpoint captured from the last UPI payment request made by the page, so it
        // reflects the most recent launchUpiPayment call.
        return paymentUrl;
    }

    @Override
    protected Map getExtraParams() {
        // Carries only the product details string captured alongside paymentUrl; it is empty if
        // the UPI data had no "productDetails" key, because optString yields "" then.
        Map map = new HashMap();
        map.put("productDetails", productDetails);
        return map;
    }

    @Override
    protected void onPaymentVerified(JSONObject json) {
        // If any of the three keys is missing, getString throws and the page is not reloaded; the
        // exception is only printed, so the screen keeps showing the current page.
        try {
            titleView.setText(json.getString("title"));
            isEnquiry = json.getString("isEnquiry");
            // Overwrites the current page address, which also changes the host that
            // shouldOverrideUrlLoading treats as in-app.
            url = json.getString("callbackUrl");
            loadWebPage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRequestFailed() {
        showErrorView();
    }

    public void finishSection(View view) {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 888 is the request code used by openOtcPayment, so only an OK result from that payment
        // screen closes this activity with RESULT_OK.
        if (requestCode == 888 && resultCode == Activity.RESULT_OK) {
            paymentStatus = "Y";
            analytics.logCustomEvent("OMASTRO", "omastro_action", "PAYMENT_SUCCESS", 0);
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            // Every other combination, a different request code or a non-OK result, is logged as a
            // payment failure and leaves the page open.
            analytics.logCustomEvent("OMASTRO", "omastro_action", "PAYMENT_FAILURE", 0);
        }
    }

    @Override
    public void onBackPressed() {
        // A status of "Y" from either the payment screen or the page's PaymentStatus call makes
        // the caller see RESULT_OK; otherwise the exit is logged as a cancellation and the result
        // is left unset.
        if (paymentStatus.equalsIgnoreCase("Y")) {
            setResult(Activity.RESULT_OK);
        } else {
            analytics.logCustomEvent("OMASTRO", "omastro_action", "PAYMENT_CANCELED", 0);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new UserInfoProvider(this);
        analytics = new AnalyticsTracker(this);
        // Only the six values written in onSaveInstanceState are restored; url and isEnquiry are
        // not, so requestCheckout below runs again on recreation and fetches them anew.
        if (savedInstanceState != null) {
            productId = savedInstanceState.getString("productId");
            fDetails = savedInstanceState.getString("fDetails");
            fType = savedInstanceState.getString("fType");
            paymentStatus = savedInstanceState.getString("PaymentStatus");
            cancelledOrderId = savedInstanceState.getString("cancelledOrderId");
            isFromOrderList = savedInstanceState.getString("isFromOrderList");
        } else {
            // Cookies are wiped only on a fresh launch, so a recreated activity keeps the web
            // session it already had.
            clearCookies();
            productId = getIntent().getStringExtra("productId");
            fDetails = getIntent().getStringExtra("fDetails");
            fType = getIntent().getStringExtra("fType");
            cancelledOrderId = getIntent().getStringExtra("cancelledOrderId");
            if (getIntent().hasExtra("isFromOrderList")) {
                isFromOrderList = getIntent().getStringExtra("isFromOrderList");
            }
        }

        titleView = findViewById(R.id.tv_title);

        apiConfig = new UrlProvider(this);

        webProgressBar = this.findViewById(R.id.webprogress);
        this.webView = this.findViewById(R.id.webview);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Each bridge name is the global object the page's scripts call, for example
        // omAstro.closePage(); renaming one breaks the page's calls.
        this.webView.addJavascriptInterface(new OmAstroJsInterface(this), "omAstro");
        this.webView.addJavascriptInterface(new MyJavaScriptInterface(this), "webPages");
        this.webView.addJavascriptInterface(new PaymentJsInterface(this), "payment");
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setAllowContentAccess(true);
        this.webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccess(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);

        // This client only forwards progress to the default; the progress bar is shown and hidden
        // by the WebViewClient set in loadWebPage.
        this.webView.setWebChromeClient(new ProgressChromeClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        retryButton = findViewById(R.id.retry_button);
        loader = findViewById(R.id.loader);
        errorContainer = findViewById(R.id.error_container);
        contentLayout = findViewById(R.id.layout_content);
        errorLayout = findViewById(R.id.layout_error);
        retryButton.setOnClickListener(this::onRetryClick);

        ImageView backView = findViewById(R.id.backView);
        backView.setImageResource(R.drawable.om_logo);

        // The checkout call runs on every creation, including after a restore, and its reply is
        // what first loads the page.
        requestCheckout();
    }

    private void onRetryClick(View view) {
        requestCheckout();
    }

    private void requestCheckout() {
        // The loader stays visible until handlePurchaseResponse or showErrorView hides it.
        loader.setVisibility(View.VISIBLE);

        String baseUrl = apiConfig.getUrlForKey("OTC");
        final String api_url = baseUrl + "/apps/api/get_omastro_buyproduct.php";
        // Volley delivers both callbacks on the main thread, so the handlers may update views
        // directly.
        StringRequest request = new StringRequest(Request.Method.POST, api_url, response -> {
            handlePurchaseResponse((String) response);
        }, error -> {
            handleCheckoutError(error);
        }) {
            // Every value is read when Volley builds the request body, so a retry sends the
            // current cancelledOrderId, which the page may have changed through the bridge.
            @Override
            protected Map getParams() {
                Map param = new HashMap();
                param.put("appDetails", session.getAppInfoJson());
                param.put("userDetails", session.getUserInfoJson());
                param.put("productId", productId);
                param.put("fDetails", fDetails);
                param.put("fType", fType);
                param.put("cancelledOrderId", cancelledOrderId);
                param.put("isFromOrderList", isFromOrderList);
                param.put("uaid", session.getUaid());
                param.put("navSrc", session.getNavSource());
                return param;
            }
        };
        // The tag lets onDestroy cancel this request if the activity closes before a reply
        // arrives.
        VolleyManager.getInstance(this).addRequestWithTag(request, "OMASTRO_CHECKOUT");
    }

    private void handleCheckoutError(VolleyError error) {
        showErrorView();
    }

    public static void clearCookies() {
        // Passing null skips the completion callback; flush then writes the now-empty cookie store
        // to storage.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
    }

    private void handlePurchaseResponse(String response) {
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Status is matched without case, so "s" also counts as success; any other value
                // shows a toast and closes the screen instead of offering a retry.
                if (jsonObject.getString("status").equalsIgnoreCase("S")) {
                    titleView.setText(jsonObject.getString("title"));
                    isEnquiry = jsonObject.getString("isEnquiry");
                    // On success the error views are hidden and the content shown before loading,
                    // which undoes a previous showErrorView when this reply follows a retry.
                    url = jsonObject.getString("omAstroUrl");
                    loader.setVisibility(View.GONE);
                    errorContainer.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    loadWebPage();
                } else {
                    Toast.makeText(OmAstroWebview.this, R.string.error_occured, Toast.LENGTH_SHORT).show();
                    finish();
                }
            } catch (Exception e) {
                // Malformed JSON or a missing key such as "title" lands here and shows the retry
                // view rather than closing.
                e.printStackTrace();
                showErrorView();
            }
        } else {
            showErrorView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling by tag stops Volley from delivering replies to an activity whose views are
        // gone.
        VolleyManager.getInstance(this).getRequestQueue().cancelAll("OMASTRO_CHECKOUT");
        VolleyManager.getInstance(this).getRequestQueue().cancelAll("UPI_TRANSACTION_DETAILS");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only checkout inputs and payment status are saved; the page address is rebuilt from a
        // new checkout reply after recreation.
        super.onSaveInstanceState(outState);
        outState.putString("productId", productId);
        outState.putString("fDetails", fDetails);
        outState.putString("fType", fType);
        outState.putString("PaymentStatus", paymentStatus);
        outState.putString("cancelledOrderId", cancelledOrderId);
        outState.putString("isFromOrderList", isFromOrderList);
    }

    public void loadWebPage() {
        this.webProgressBar.setVisibility(View.VISIBLE);
        // A new client is installed on each call, so the in-app host check below always compares
        // against the url field as it stands when a link is followed.
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // The visibility check makes repeated finish callbacks, such as those for
                    // redirects, harmless.
                    if (webProgressBar.getVisibility() == View.VISIBLE)
                        webProgressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Loading a blank page clears the WebView's built-in error content before the
                // native retry view covers it.
                view.loadUrl("about:blank");
                showErrorView();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String host = Uri.parse(url).getHost();
                // A link whose host matches the current page's host stays in the WebView; anything
                // else, including a scheme with no host such as tel:, where getHost returns null,
                // is handed to another app.
                if (host != null && host.equalsIgnoreCase(Uri.parse(OmAstroWebview.this.url).getHost())) {
                    view.loadUrl(url);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returning true for every link means the WebView never navigates on its own; the
                // loadUrl above does the in-app navigation.
                return true;
            }
        });

        // Each replace swaps every literal occurrence of its token in the template, so a token
        // used twice is filled twice; a null session value becomes the text "null" through
        // String.valueOf.
        url = url.replace("[DID]", String.valueOf(session.getDeviceId()));
        url = url.replace("[PID]", String.valueOf(session.getPlayerId()));
        url = url.replace("[V]", String.valueOf(CalendarApp.getAppVersionCode()));
        // The current time in milliseconds makes each built address differ from the last.
        url = url.replace("[DT]", String.valueOf(System.currentTimeMillis()));
        url = url.replace("[APILEVEL]", String.valueOf(Build.VERSION.SDK_INT));
        url = url.replace("[TS]", String.valueOf(session.getTimeStamp()));
        // Encoding with "@" as an allowed character keeps the at sign readable while escaping the
        // rest, whereas phone and name below are fully encoded.
        url = url.replace("[EMAIL]", android.net.Uri.encode(String.valueOf(session.getUserEmail()), "@"));
        url = url.replace("[PHONE]", android.net.Uri.encode(String.valueOf(session.getUserPhone())));
        url = url.replace("[SKEY]", String.valueOf(session.generateSessionKey()));
        url = url.replace("[OS]", "android");
        url = url.replace("[UNAME]", android.net.Uri.encode(String.valueOf(session.getUserName())));
        url = url.replace("[UID]", String.valueOf(session.getUserId()));
        url = url.replace("[NAVSOURCE]", String.valueOf(session.getNavSource()));
        // The url field now holds the filled address, so calling loadWebPage again on the same
        // value finds no tokens left to replace.
        this.webView.loadUrl(url);
    }

    public class OmAstroJsInterface {
        Context context;

        /**
         * Instantiate the interface and set the context
         */
        OmAstroJsInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void closePage() {
            OmAstroWebview.this.onBackPressed();
        }

        @JavascriptInterface
        public void postAgain() {
            try {
                // The checkout request touches views, so it is posted to the main thread instead
                // of running on the bridge thread.
                runOnUiThread(() -> retry());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void GoToCancelledPage() {
            // Opens the cancelled-orders screen on top of this one; this activity stays in the
            // back stack.
            Intent intent = new Intent(OmAstroWebview.this, OmAstroCancledOrders.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void GoToOrdersPage() {
            Intent intent = new Intent(OmAstroWebview.this, OmAstroOrders.class);
            startActivity(intent);
        }

        @JavascriptInterface
        public void OmAstroAnalytics(String value) {
        }

        @JavascriptInterface
        public void PaymentStatus(String status) {
            // The raw page value is stored before any check, so even an empty string or a status
            // ignored below replaces the previous one and is what onBackPressed later reads.
            paymentStatus = status;

            if (paymentStatus != null
                    && !paymentStatus.isEmpty()) {
                // For enquiries, where isEnquiry is not "N", the status is stored but no purchase
                // flag or analytics event is recorded.
                if (isEnquiry.equalsIgnoreCase("N")) {
                    if (paymentStatus.equalsIgnoreCase("Y")) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(OmAstroWebview.this);
                        // The "isPurchasedUser" preference is only ever set to "Y" here and never
                        // cleared in this activity.
                        prefs.edit().putString("isPurchasedUser", "Y").apply();

                        Toast.makeText(OmAstroWebview.this, "Payment Done Successfully", Toast.LENGTH_SHORT).show();
                    }

                    // Track analytics
                    analytics.logCustomEvent("OMASTRO", "omastro_action", paymentStatus
                            .equalsIgnoreCase("Y") ? "PAYMENT_SUCCESS" : "PAYMENT_FAILURE", 0);
                }
            }
        }

        @JavascriptInterface
        public void cancelledOrderId(String cancelledId) {
            // The new value is sent with the next checkout request, for example when the page
            // calls postAgain.
            OmAstroWebview.this.cancelledOrderId = cancelledId;
        }

        @JavascriptInterface
        public void OmAstroPurchaseTrackSuccess(String data) {
            try {
                // A null argument makes trim throw, which the catch below absorbs, so nothing is
                // logged for null, blank or malformed data.
                if (!data.trim().isEmpty()) {
                    JSONObject obj = new JSONObject(data);
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, obj.getString("pId"));
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, obj.getString("pName"));
                    // getInt truncates decimals before the value is stored as a double, so a price
                    // of 199.99 is logged as 199.0; the same holds for totalVal.
                    params.putDouble(FirebaseAnalytics.Param.PRICE, obj.getInt("price"));
                    params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, obj.getString("category"));
                    params.putString(FirebaseAnalytics.Param.CURRENCY, obj.getString("currency"));
                    params.putDouble(FirebaseAnalytics.Param.VALUE, obj.getInt("totalVal"));
                    params.putLong(FirebaseAnalytics.Param.QUANTITY, obj.getInt("qty"));
                    // Every key read here is required; one missing key makes getString or getInt
                    // throw and drops the whole event.
                    params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, obj.getString("orderId"));
                    // Log analytics event
                    analytics.logAstroPurchaseSuccess(params);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void OmAstroTrackCheckOut(String data) {
            try {
                if (!data.trim().isEmpty()) {
                    JSONObject obj = new JSONObject(data);
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, obj.getString("pId"));
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, obj.getString("pName"));
                    params.putDouble(FirebaseAnalytics.Param.PRICE, obj.getInt("price"));
                    params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, obj.getString("category"));
                    params.putString(FirebaseAnalytics.Param.CURRENCY, obj.getString("currency"));
                    // Checkout events are always logged with a value of 0, whatever the data
                    // contains, and unlike the purchase events they carry no order id.
                    params.putDouble(FirebaseAnalytics.Param.VALUE, 0);
                    params.putLong(FirebaseAnalytics.Param.QUANTITY, obj.getInt("qty"));
                    // Log analytics event
                    analytics.logAstroReportCheckout(params);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void OmAstroTrackPurchaseFailed(String data) {
            try {
                if (!data.trim().isEmpty()) {
                    JSONObject obj = new JSONObject(data);
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, obj.getString("pId"));
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, obj.getString("pName"));
                    params.putDouble(FirebaseAnalytics.Param.PRICE, obj.getInt("price"));
                    params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, obj.getString("category"));
                    params.putString(FirebaseAnalytics.Param.CURRENCY, obj.getString("currency"));
                    // Failed purchases also record a value of 0 but keep the order id as the
                    // transaction id.
                    params.putDouble(FirebaseAnalytics.Param.VALUE, 0);
                    params.putLong(FirebaseAnalytics.Param.QUANTITY, obj.getInt("qty"));
                    params.putString(FirebaseAnalytics.Param.TRANSACTION_ID, obj.getString("orderId"));
                    // Log analytics event
                    analytics.logAstroPurchaseFailed(params);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void retry() {
            // The retry event is logged before the new checkout request is queued.
            analytics.logCustomEvent("OMASTRO", "omastro_action", "RETRY", 0);
            requestCheckout();
        }

    }

    /**
     * Bridge exposed to page scripts as "payment"; its entry points post the actual payment launch
     * to the main thread.
     */
    public class PaymentJsInterface {
        Context context;

        /**
         * Instantiate the interface and set the context
         */
        PaymentJsInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void startRazorpayPG(String analyticsData) {
            try {
                // Open the OTC payment screen on the UI thread
                runOnUiThread(() -> openOtcPayment(analyticsData));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void setRazorpayAnalytics(String analytics) {
            // Stores the string without reading it; nothing shown here uses razorpayAnalytics
            // afterwards.
            razorpayAnalytics = analytics;
        }

        @JavascriptInterface
        public void startUpiPayment(String upiPaymentData) {
            try {
                runOnUiThread(() -> {
                    launchUpiPayment(upiPaymentData);
                });
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(OmAstroWebview.this, "Error in payment, please try other payment option.", Toast.LENGTH_SHORT).show();
            }
        }

        private void openOtcPayment(String analyticsData) {
            try {
                Intent i = new Intent(OmAstroWebview.this, OtcPaymentActivity.class);
                Bundle bundle = new Bundle();
                // The page's data string is passed unchanged under the key "value" for the payment
                // screen to read.
                bundle.putString("value", analyticsData);
                i.putExtras(bundle);
                startActivityForResult(i, 888);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void launchUpiPayment(String upiPaymentData) {
            EasyUpiPayment upiPayment = null;
            try {
                JSONObject obj = new JSONObject(upiPaymentData);
                // paymentUrl and productDetails are set before the payment is built, so they keep
                // the new values even if a later field is missing and the launch fails.
                paymentUrl = obj.getString("url");
                productDetails = obj.optString("productDetails");

                // Initialize EasyUpiPayment object
                upiPayment = new EasyUpiPayment.Builder(OmAstroWebview.this)
                        .with(parseUpiApp(obj.getString("appName")))
                        .setPayeeVpa(obj.getString("payeeVpa"))
                        .setPayeeName(obj.getString("payeeName"))
                        .setTransactionId(obj.getString("transactionId"))
                        .setTransactionRefId(obj.getString("transactionRefId"))
                        .setPayeeMerchantCode(obj.getString("payeeMerchantCode"))
                        .setDescription(obj.getString("description"))
                        .setAmount(obj.getString("amount"))
                        .build();

                // The activity itself receives the UPI payment status callbacks.
                upiPayment.setPaymentStatusListener(OmAstroWebview.this);
                upiPayment.startPayment();

            } catch (Exception e) {
                e.printStackTrace();
                // Any parse or build error, such as a missing "amount" key, ends here and the user
                // is told to pick another payment option.
                Toast.makeText(OmAstroWebview.this, "Error in payment, please try other payment option.", Toast.LENGTH_SHORT).show();
            }
        }

    }

    private static class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Hides both the loader and the page content and shows the retry panel; pressing retry calls
     * requestCheckout again.
     */
    public void showErrorView() {
        loader.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.VISIBLE);
        final TextView retryMessage = findViewById(R.id.retry_message);
        retryMessage.setText(getResources().getString(R.string.wrong_try_again));
        retryButton.setText(getResources().getString(R.string.retry));
    }
}
