/*
 * Runs a checkout for a list of profile ids. It posts the ids with user and app details to a
 * purchase endpoint, takes a payment page address from the reply, fills that address's
 * placeholders with session values and loads it in a WebView. Script on the page reports back
 * through the bridge registered as "omm", which records the payment status, logs analytics, asks
 * for a retry or closes the screen. That status field is shared with the back handling, which
 * returns RESULT_OK only when it equals "Y", ignoring case. Failed requests or page loads show a
 * tap-to-retry view that repeats the purchase request.
 */
package com.dranevia.matrimony;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.MyJavaScriptInterface;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.LocaleHelper;
import com.dranevia.utils.VolleyManager;
import com.dranevia.utils.UrlProvider;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OmmPayment extends AppCompatActivity
{
    private WebView webView;
    AnalyticsTracker analytics;
    private ProgressBar progressBar;
    /**
     * Ids sent to the endpoint as the "list" array; they come from the intent extra "profileList"
     * on a fresh start, or from the saved bundle after recreation.
     */
    ArrayList<String> profileIds;
    UserInfoProvider sessionInfo;
    /**
     * Read from default shared preferences under "omm_registered_pid" and posted as
     * "registeredPId"; it stays an empty string when nothing is stored.
     */
    String registeredPid = "";
    /**
     * Starts as "N" and changes only when the page calls PaymentStatus; it is saved across
     * recreation and decides the result code in onBackPressed.
     */
    private String paymentStatus = "N";
    /**
     * Holds the template from the "ommUrl" reply field; loadPaymentPage rewrites this field in
     * place, so after a load it holds the filled address.
     */
    String paymentUrl = "";
    private ProgressBar webProgressBar;
    /**
     * Assigned only when showNoConnection first runs.
     */
    LinearLayout noConnectionView;



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LocaleHelper lh = new LocaleHelper(this);
        lh.applyLocale(getResources().getConfiguration());
        setContentView(R.layout.omm_profile_payment_layout);
        analytics = new AnalyticsTracker(this);
        analytics.logCustomEvent("Matrimony", "omm_action","LANDED_PAYMENT_SCREEN",0L );

        sessionInfo = new UserInfoProvider(this);

        // Cookies are cleared only on a fresh start; on recreation they are kept and both values
        // come back from the bundle written by onSaveInstanceState.
        if (savedInstanceState != null) {
            profileIds = savedInstanceState.getStringArrayList("profileList");
            paymentStatus = savedInstanceState.getString("PaymentStatus");
        } else {
            clearCookies();
            profileIds = getIntent().getStringArrayListExtra("profileList");
        }

        TextView title = findViewById(R.id.section_title);
        title.setText(R.string.om_payment_en);

        registeredPid = PreferenceManager.getDefaultSharedPreferences(this).getString("omm_registered_pid","");
        progressBar = findViewById(R.id.omm_progress_bar);
        webProgressBar = findViewById(R.id.webview_progress);
        webView = findViewById(R.id.omm_webview);
        // Two script objects are exposed to the page: "omm" for the payment callbacks in
        // PaymentJsBridge and "webPages" for the shared interface class.
        webView.addJavascriptInterface(new PaymentJsBridge(this), "omm");
        webView.addJavascriptInterface(new MyJavaScriptInterface(this),"webPages");
        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        // Only forwards to the superclass; the page progress bar is driven by the WebViewClient
        // set in loadPaymentPage instead.
        webView.setWebChromeClient(new ProgressChromeClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        ImageView img = findViewById(R.id.close);
        img.setImageResource(R.drawable.back);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Runs on every onCreate, including after recreation, so a fresh payment address is
        // fetched each time the screen is built.
        requestPurchaseProfile();
    }


    private static class ProgressChromeClient extends WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Posts to the "OMM" base address plus the purchase path. A reply whose status is "S" in any
     * case stores ommUrl and loads the page; any other status shows a snackbar and finishes. A
     * null body, a parse failure or a network error shows the retry view.
     */
    private void requestPurchaseProfile()
    {
        String url = new UrlProvider(OmmPayment.this).resolveUrl("OMM");
        url+= "/ommatrimony/apps/api/omm_purchase_profile.php";

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        if(response != null)
                        {
                            try
                            {
                                JSONObject jObject = new JSONObject(response);

                                if(jObject.getString("status").equalsIgnoreCase("S"))
                                {
                                    paymentUrl = jObject.getString("ommUrl");
                                    loadPaymentPage();
                                }
                                else
                                {
                                    showSnackbar("Error in connection");
                                    OmmPayment.this.finish();
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                showNoConnection();
                            }
                        }
                        else
                        {
                            showNoConnection();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        showNoConnection();
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams() {

                Map<String, String>  params = new HashMap<>();

                try {
                    JSONObject profileList = new JSONObject();
                    profileList.put("list",new JSONArray(profileIds));

                    params.put("registeredPId", registeredPid);
                    params.put("profileList", profileList.toString());
                    params.put("appDetails", sessionInfo.getAppInfoJson());
                    params.put("userDetails", sessionInfo.getUserInfoJson());
                }
                catch (Exception e)
                {

                    e.printStackTrace();
                }

                return params;
            }
        };

        VolleyManager.getInstance(this)
                .addRequestWithTag(postRequest ,"OMM_CHECKOUT");
    }

    /**
     * From API 22 the asynchronous removal is followed by flush so the cleared store is written
     * out; older versions use the synchronous calls. Being static, it needs no activity instance.
     */
    public static void clearCookies() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
        }
    }

    /**
     * Page script calls these methods on a WebView background thread, not the UI thread, which is
     * why postAgain posts its work with runOnUiThread.
     */
    public  class PaymentJsBridge{

        Context context;
        PaymentJsBridge(Context c){
            context = c;
        }

        @android.webkit.JavascriptInterface
        public void OmAstroAnalytics(String data)
        {
            // Hands the JSON string to trackPurchase unchanged.
            trackPurchase(data);
        }

        @android.webkit.JavascriptInterface
        public void PaymentStatus(String status)
        {
            // The raw value is stored even when it is null or empty; only a non-empty value logs
            // an event, with "Y" in any case logged as PAYMENT_SUCCESS and anything else as
            // PAYMENT_FAILURE.
            paymentStatus = status;
            if(paymentStatus != null && !paymentStatus.isEmpty())
            {
                analytics.logCustomEvent("Matrimony", "omm_action",
                        paymentStatus.equalsIgnoreCase("Y") ? "PAYMENT_SUCCESS" : "PAYMENT_FAILURE",0L );

                showSnackbar("Payment Done Successfully");
            }
        }

        @JavascriptInterface
        public void postAgain()
        {
            // Logs the retry, then reruns the purchase request, which fetches a new address and
            // reloads the page.
            analytics.logCustomEvent("Matrimony", "omm_action","RETRY",0L );
            try{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestPurchaseProfile();
                    }
                });

            }catch(Exception E){
                E.printStackTrace();
            }
        }

        @JavascriptInterface
        public void closePage()
        {
            // Goes through onBackPressed so the result code follows paymentStatus; displayContact
            // below does the same.
            onBackPressed();
        }

        @JavascriptInterface
        public void displayContact()
        {
            onBackPressed();
        }

    }

    /**
     * Expects a JSON object with pId, pName, offerType, price and currency, mapped to purchase
     * event keys. For example,
     * {"pId":"P1","pName":"Gold","offerType":"promo","price":499,"currency":"INR"} gives item_id
     * P1 and price 499.0. Blank input is skipped. A missing key, a non-numeric price or a null
     * argument throws, is caught, and logs nothing.
     */
    public void trackPurchase(String trackInfo)
    {
        try
        {
            if(!trackInfo.trim().isEmpty())
            {
                JSONObject transactionDetails = new JSONObject(trackInfo);

                Bundle parameters = new Bundle();
                parameters.putString("item_id", transactionDetails.getString("pId"));                 // Product ID
                parameters.putString("item_name", transactionDetails.getString("pName"));             // Product Name
                parameters.putString("campaign", transactionDetails.getString("offerType"));          // Campaign Name
                parameters.putDouble("price", transactionDetails.getDouble("price"));                 // Price
                parameters.putString("currency", transactionDetails.getString("currency"));           // Currency

                analytics.logEventIfOnline("purchase", parameters);

            }
        }
        catch(Exception E)
        {
            E.printStackTrace();
        }
    }

    /**
     * Installs a new WebViewClient on each call. Both shouldOverrideUrlLoading overrides load the
     * target in this same view and return true, so navigation never leaves the screen.
     */
    public void loadPaymentPage()
    {
        webProgressBar.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                try{
                    if(webProgressBar.getVisibility() == View.VISIBLE) {
                        webProgressBar.setVisibility(View.GONE);
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                webProgressBar.setVisibility(View.VISIBLE);
            }

            // Replaces the failed page with a blank one before showing the retry view, so the
            // WebView's own error page is not left visible.
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl)
            {
                webView.loadUrl("about:blank");
                showNoConnection();
            }

            @Override
            public void onLoadResource(WebView view, String url)
            {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());

                return true;
            }
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return true;
            }

        });
        //Add deviceid
        //Add profileid
        //Add timestamp
        paymentUrl = paymentUrl.replace("[DID]", String.valueOf(sessionInfo.getDeviceId())) ;
        // Each placeholder is replaced everywhere it occurs, and String.valueOf turns a null value
        // into the text "null". Email is encoded but keeps "@", the phone number is fully encoded,
        // and other values go in raw. For example, "?d=[DID]&t=[DT]" with device id 42 at time
        // 123456 becomes "?d=42&t=123456".
        paymentUrl = paymentUrl.replace("[PID]", String.valueOf(sessionInfo.getUserId()));
        paymentUrl = paymentUrl.replace("[V]", String.valueOf(CalendarApp.getAppVersionCode()));
        paymentUrl = paymentUrl.replace("[DT]", String.valueOf(System.currentTimeMillis()));
        paymentUrl = paymentUrl.replace("[APILEVEL]", String.valueOf(Build.VERSION.SDK_INT));
        paymentUrl = paymentUrl.replace("[TS]", String.valueOf(sessionInfo.getTimeStamp()));
        paymentUrl = paymentUrl.replace("[EMAIL]", Uri.encode(String.valueOf(sessionInfo.getUserEmail()), "@"));
        paymentUrl = paymentUrl.replace("[PHONE]", Uri.encode(String.valueOf(sessionInfo.getUserPhone())));
        paymentUrl = paymentUrl.replace("[SKEY]", String.valueOf(sessionInfo.generateSessionKey()));


        webView.loadUrl(paymentUrl);
    }

    /**
     * Hides the request spinner and shows both the container and the inner view. Its click
     * listener is set again on each call, and a tap hides both and repeats the purchase request.
     */
    public void showNoConnection()
    {
        progressBar.setVisibility(View.GONE);
        findViewById(R.id.omm_no_internet_container).setVisibility(View.VISIBLE);
        noConnectionView = findViewById(R.id.omm_no_connection);
        noConnectionView.setVisibility(View.VISIBLE);
        noConnectionView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                noConnectionView.setVisibility(View.GONE);
                findViewById(R.id.omm_no_internet_container).setVisibility(View.GONE);
                requestPurchaseProfile();
            }
        });
    }


    /**
     * Only requests finalization and collection; the runtime decides whether either actually
     * happens.
     */
    public void runGarbageCollection(){
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    public void showSnackbar(String message)
    {
        try
        {
            // Anchored to the window's root view so it needs no particular layout. The CLOSE
            // action has an empty body, so tapping it only dismisses the bar; any exception is
            // caught and printed.
            Snackbar.make(getWindow().getDecorView().getRootView(), message ,Snackbar.LENGTH_SHORT)
                    .setAction("CLOSE",new View.OnClickListener(){
                        @Override
                        public void onClick(View view){
                            //do nothing
                        }
                    }).setActionTextColor(getResources().getColor(android.R.color.holo_red_light)).show();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Does not call the superclass. Both branches finish the activity, and only a "Y" status sets
     * RESULT_OK; otherwise the caller gets the default result.
     */
    @Override
    public void onBackPressed()
    {
        if(paymentStatus.equalsIgnoreCase("Y"))
        {
            setResult(Activity.RESULT_OK);
            finish();
        }
        else
        {
            finish();
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Clears the history, saved form data and find matches before the collection request.
        webView.clearHistory();
        webView.clearFormData();
        webView.clearMatches();
        runGarbageCollection();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the two keys that onCreate reads back when savedInstanceState is not null.
        outState.putStringArrayList("profileList", profileIds);
        outState.putString("PaymentStatus", paymentStatus);
    }

}
