/*
 * Hosts a single WebView that loads a templated start URL taken from the fragment's "url"
 * argument, filling bracketed tokens with user and device values before each load. onAttach,
 * onCreateView and onViewCreated must run first, because onViewCreated sets up the lateinit views,
 * the user data, the resource cache and the JavaScript bridges the page talks to. The page drives
 * the app through those bridges, which start login, phone-check and payment screens with request
 * codes 333, 444, 999 and 888. onActivityResult then reloads the stored template or opens a
 * payment result page, so baseUrl, currentUrl and the shared-preference sign-in flags tie the flow
 * together.
 */
package com.dranevia.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import com.dranevia.tamilcalendar.AnalyticsTracker
import com.dranevia.tamilcalendar.CalendarApp
import com.dranevia.tamilcalendar.CommonWebviewActivity
import com.dranevia.tamilcalendar.MyJavaScriptInterface
import com.dranevia.tamilcalendar.OtcJsInterface
import com.dranevia.tamilcalendar.PromoFunction
import com.dranevia.tamilcalendar.R
import com.google.android.gms.ads.MobileAds

import listeners.RetryListener

import org.json.JSONException
import org.json.JSONObject

class OtcWebviewFrag : Fragment() {

    /**
     * Holds the host context only when it implements RetryListener; otherwise it stays null and
     * reLoadSetting does nothing.
     */
    var callback: RetryListener? = null
        private set
    lateinit var webView: WebView
    var userData: UserInfoProvider? = null
        private set
    private lateinit var rootView: View
    var eventLogger: AnalyticsTracker? = null
        private set
    /**
     * The filled URL that was last loaded. It is tested for emptiness before each reload, but
     * reloads are built from baseUrl.
     */
    var currentUrl: String? = null
    /**
     * The unfilled template, so each reload re-runs fillPlaceholders and gets fresh [DT] and
     * [SKEY] values.
     */
    var baseUrl: String? = null
        private set
    private var fsAdsEnabled = false
    /**
     * Set by the page through payment.setRazorpayAnalytics before a payment starts and read when
     * the 888 result arrives; while it is empty, no purchase event is logged.
     */
    private var razorpayAnalytics = ""
    private var shareText: String? = null
    /**
     * Lookup source for shouldInterceptRequest; a null answer from it sends the request on to the
     * network.
     */
    private lateinit var resourceCache: OfflineWebResources
    private lateinit var progressBar: ProgressBar
    private lateinit var offlineLayout: LinearLayout
    private lateinit var errorText: TextView

    /**
     * Ignores a null or empty URL. Otherwise it makes the new URL the reload template and loads
     * its filled form on the UI thread, since bridge methods are not called on that thread.
     */
    private fun loadUrlOnUiThread(newUrl: String?) {
        requireActivity().runOnUiThread {
            if (webView != null && !newUrl.isNullOrEmpty()) {
                baseUrl = newUrl
                currentUrl = fillPlaceholders(newUrl)
                webView.loadUrl(currentUrl!!)
            }
        }
    }

    /**
     * Replaces each token with plain String.replace, so every occurrence changes and tokens with
     * no match stay as written. For example, "p?d=[DID]&t=[DT]" becomes "p?d=<deviceId>&t=<current
     * millis>". Only email, phone and user name are URI-encoded; the other values go in as
     * returned. It needs userData, which onViewCreated sets.
     */
    fun fillPlaceholders(urlpath: String): String {
        return urlpath
            .replace("[DID]", userData!!.deviceId.toString())
            .replace("[PID]", userData!!.playerId.toString())
            .replace("[V]", CalendarApp.getAppVersionCode().toString())
            .replace("[DT]", System.currentTimeMillis().toString())
            .replace("[APILEVEL]", Build.VERSION.SDK_INT.toString())
            .replace("[RASI]", userData!!.rasiValue.toString())
            .replace("[STAR]", userData!!.starValue.toString())
            .replace("[TS]", userData!!.timeStamp.toString())
            .replace("[EMAIL]", Uri.encode(userData!!.userEmail.toString()))
            .replace("[PHONE]", Uri.encode(userData!!.userPhone.toString()))
            .replace("[UNAME]", Uri.encode(userData!!.userName.toString()))
            .replace("[UID]", userData!!.userId.toString())
            .replace("[LOGINNAVSOURCE]", userData!!.loginNavSource.toString())
            .replace("[NAVSOURCE]", userData!!.navSource.toString())
            .replace("[SKEY]", userData!!.generateSessionKey().toString())
            .replace("[UAID]", userData!!.uaid.toString())
            .replace("[OS]", "android")
            .replace("[UID]", userData!!.userId.toString())
            .replace("[ISPREMIUM]", userData!!.premiumStatus)
            .replace("[LANG]", userData!!.languageCode)
    }

    /**
     * Hides the WebView and shows the offline panel; its error text doubles as the retry button
     * wired in onViewCreated.
     */
    fun showOfflineView() {
        webView.visibility = View.GONE
        offlineLayout.visibility = View.VISIBLE
        rootView.findViewById<TextView>(R.id.offline_layout_text).setText(R.string.offline_mode)
        errorText.setText(com.dranevia.tamilcalendar.R.string.connect_and_try)
    }

    /**
     * Each login, verification or payment flow launched from the bridges comes back here, keyed by
     * its request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val prefs = requireActivity()
            .getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE)

        // Code 333 comes from setShareText. The page reloads only if the activity returned OK, the
        // IS_SIGNED_IN flag in the named prefs file is set, and LoginGate.requirePhoneVerified
        // also returns true.
        if (requestCode == 333 && resultCode == Activity.RESULT_OK && prefs.getBoolean("IS_SIGNED_IN", false)) {
            if (LoginGate.requirePhoneVerified(requireActivity(), 333)) {
                if (webView != null && currentUrl!!.isNotEmpty()) {
                    currentUrl = fillPlaceholders(baseUrl!!)
                    webView.loadUrl(currentUrl!!)
                }
            }
        }

        // Code 444 comes from GLogin and needs only the sign-in flag that SetEmail and the login
        // screen write.
        if (requestCode == 444 && resultCode == Activity.RESULT_OK && prefs.getBoolean("IS_SIGNED_IN", false)) {
            if (webView != null && currentUrl!!.isNotEmpty()) {
                currentUrl = fillPlaceholders(baseUrl!!)
                webView.loadUrl(currentUrl!!)
            }
        }

        // Code 999 comes from PLogin. It checks the default preferences flag that SetPhone writes,
        // not the named prefs file used above.
        if (requestCode == 999 && resultCode == Activity.RESULT_OK && PreferenceManager
                .getDefaultSharedPreferences(requireActivity())
                .getBoolean("is_otc_phone_no_verified", false)
        ) {
            if (webView != null && currentUrl!!.isNotEmpty()) {
                currentUrl = fillPlaceholders(baseUrl!!)
                webView.loadUrl(currentUrl!!)
            }
        }

        // Code 888 is the payment screen. OK loads success.html under the "OTC" base URL and any
        // other result loads failed.html; both become the new reload template through
        // loadUrlOnUiThread.
        if (requestCode == 888 && resultCode == Activity.RESULT_OK) {
            loadUrlOnUiThread(UrlProvider(requireActivity())
                .getUrlForKey("OTC") + "/prime/public/success.html")
            try {
                if (razorpayAnalytics.isNotEmpty()) {
                    eventLogger!!.logPrimePurchaseSuccess(razorpayAnalytics)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        } else if (requestCode == 888) {
            loadUrlOnUiThread(UrlProvider(requireActivity())
                .getUrlForKey("OTC") + "/prime/public/failed.html")
            try {
                if (razorpayAnalytics.isNotEmpty()) {
                    eventLogger!!.logPrimePurchaseFailed(razorpayAnalytics)
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * If the context does not implement RetryListener, the cast throws and the exception is
     * dropped, leaving callback null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            callback = context as RetryListener?
        } catch (e: ClassCastException) {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.otc_webview_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The order matters: views, the logger, the cache and userData must be assigned before
     * showOnlineView or showOfflineView runs, because both use these lateinit fields.
     */
    override fun onViewCreated(mview: View, savedInstanceState: Bundle?) {
        super.onViewCreated(mview, savedInstanceState)
        rootView = mview
        progressBar = rootView.findViewById(R.id.progbar)
        eventLogger = AnalyticsTracker(requireActivity())
        resourceCache = OfflineWebResources(requireActivity())
        webView = rootView.findViewById(R.id.webview1)
        userData = UserInfoProvider(requireActivity())

        // Turns on cookies, including third-party cookies for this WebView and file-scheme
        // cookies, so pages can keep sessions across loads.
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.setAcceptFileSchemeCookies(true)
        webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        // The argument is kept both as the template in baseUrl and, until showOnlineView fills it,
        // as currentUrl.
        currentUrl = arguments?.getString("url")
        baseUrl = currentUrl

        webView.settings.javaScriptEnabled = true
        // Each object is exposed to page scripts under the quoted name, for example
        // window.spaccess.GLogin(...). Their methods run on a WebView thread, not the UI thread.
        webView.addJavascriptInterface(PageInterface(requireActivity()), "reload")
        webView.addJavascriptInterface(MyJavaScriptInterface(requireActivity()), "webPages")
        webView.addJavascriptInterface(SpAccessInterface(requireActivity()), "spaccess")
        webView.addJavascriptInterface(NavigationInterface(requireActivity()), "content")
        webView.addJavascriptInterface(PaymentInterface(requireActivity()), "payment")
        webView.addJavascriptInterface(OtcJsInterface(requireActivity()), "analytics")
        webView.settings.domStorageEnabled = true
        webView.settings.mediaPlaybackRequiresUserGesture = false
        webView.settings.javaScriptEnabled = true

        offlineLayout = rootView!!.findViewById(R.id.offline_layout)
        errorText = rootView!!.findViewById<TextView>(R.id.offline_layout_error)

        // Chooses the first view from NetworkUtils' status string, compared to "ONLINE" without
        // regard to case.
        if (NetworkUtils.getNetworkStatus(requireActivity()).equals("ONLINE", ignoreCase = true)) {
            showOnlineView()
        } else {
            showOfflineView()
        }
        // Tapping the error text checks the network again and either loads the page or keeps the
        // offline panel.
        errorText.setOnClickListener(
            View.OnClickListener {
                if (NetworkUtils.getNetworkStatus(requireActivity()).equals("ONLINE", ignoreCase = true)) {
                    showOnlineView()
                } else {
                    showOfflineView()
                }
            }
        )

        // Registers this WebView with the Google Mobile Ads SDK.
        MobileAds.registerWebView(webView)
    }

    /**
     * Installs a new WebViewClient on each call, then loads currentUrl. A second call, such as a
     * retry tap, fills currentUrl again rather than baseUrl, so it reloads the URL with its
     * earlier [DT] and [SKEY] values.
     */
    fun showOnlineView() {
        webView.visibility = View.VISIBLE
        progressBar.visibility = View.VISIBLE
        offlineLayout.visibility = View.GONE

        // The client toggles the progress bar around each page load, serves cached resources, and
        // sends web and market links to other apps.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, s: String) {
                try {
                    if (progressBar.visibility == View.VISIBLE) {
                        progressBar.visibility = View.GONE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onPageStarted(view: WebView, s: String, bitmap: Bitmap?) {
                super.onPageStarted(view, s, bitmap)
                progressBar.visibility = View.VISIBLE
            }

            // A non-null cache response is served directly. Otherwise the default implementation's
            // result is returned, and a null there lets the WebView fetch from the network.
            override fun shouldInterceptRequest(view: android.webkit.WebView, url: String): android.webkit.WebResourceResponse? {
                val response = resourceCache.interceptRequest(url)
                if (response == null) {
                    return super.shouldInterceptRequest(view, url)
                }
                return response
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.contains("http") || url == "https" || url.contains("market://")) {
                    val i = Intent(
                        android.content.Intent.ACTION_VIEW,
                        android.net.Uri.parse(url)
                    )
                    try {
                        requireActivity().startActivity(i)
                    } catch (e: android.content.ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                    return true
                }
                return false
            }

            // The request-based variant looks in the cache, then falls back to the string overload
            // above, which checks the cache again before the default.
            override fun shouldInterceptRequest(
                view: android.webkit.WebView,
                request: android.webkit.WebResourceRequest
            ): android.webkit.WebResourceResponse? {
                var response = resourceCache.interceptRequest(request.url.toString())
                if (response == null) {
                    response = shouldInterceptRequest(view, request.url.toString())
                }
                return response
            }
        }
        // A null argument URL leads to about:blank, so the fragment still shows an empty page.
        currentUrl = currentUrl?.let { fillPlaceholders(it) }
        if (currentUrl != null) webView.loadUrl(currentUrl!!) else webView.loadUrl("about:blank")
    }

    /**
     * Expects {"actionType":..., "data":...}, optionally with "appendData", a JSON string holding
     * "en" and "tm" objects. Malformed JSON or a missing key throws JSONException, which is
     * printed, and the action is dropped.
     */
    fun handleActionJson(actionJson: String?) {
        val action: JSONObject
        var result: String? = null
        try {
            action = JSONObject(actionJson)
            if (action.has("appendData")) {
                val appendData = action.getString("appendData")
                val dataObj = JSONObject(appendData)
                val isEnglish = PreferenceManager
                    .getDefaultSharedPreferences(requireActivity())
                    .getBoolean("ENGLISH_VIEW", false)
                // ENGLISH_VIEW true picks the "en" object; otherwise "tm" is used. The chosen
                // object and the full action text go to JsonDataMerger.mergeIntoData, and
                // actionType and data are read from what it returns.
                val contentData = if (isEnglish) dataObj.getJSONObject("en") else dataObj.getJSONObject("tm")
                result = JsonDataMerger.mergeIntoData(action.toString(), contentData)
                val mergedAction = JSONObject(result)
                val actionType = mergedAction.getString("actionType")
                val data = mergedAction.getString("data")
                // The action types "N0" and "NA-S", in any case, are skipped; any other type goes
                // to PromoFunction.setPromotion.
                if (!actionType.equals("N0", ignoreCase = true) && !actionType.equals("NA-S", ignoreCase = true)) {
                    PromoFunction().setPromotion(actionType, data, requireActivity())
                }
            } else {
                val actionType = action.getString("actionType")
                val data = action.getString("data")
                if (!actionType.equals("N0", ignoreCase = true) && !actionType.equals("NA-S", ignoreCase = true)) {
                    PromoFunction().setPromotion(actionType, data, requireActivity())
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun showToast(text: String?) {
        Toast.makeText(requireActivity().applicationContext, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * Exposed as "content"; gives the page ways to go back, close the screen and set share or ad
     * state.
     */
    inner class NavigationInterface(private var mContext: Context) {
        @JavascriptInterface
        fun close() {
            // close() goes back as if the user pressed back, while killScreen() finishes the host
            // activity outright.
            requireActivity().runOnUiThread { requireActivity().onBackPressed() }
        }

        @JavascriptInterface
        fun enabledFsAds(v: Boolean) {
            fsAdsEnabled = v
        }

        @JavascriptInterface
        fun killScreen() {
            requireActivity().runOnUiThread { requireActivity().finish() }
        }

        @JavascriptInterface
        fun setShareText(v: String?) {
            shareText = if (v.isNullOrEmpty()) {
                getString(R.string.shared_by_app)
            } else {
                v
            }

            try {
                val params = Bundle()
                params.putString("content_type", "notification_webview_share_btn")
                params.putString("item_id", "notification_webview_share_btn")
                eventLogger!!.logShare(params)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Exposed as "reload"; lets the page change or reload the current URL and ask the host to
     * reload settings.
     */
    inner class PageInterface(private var mContext: Context) {
        @JavascriptInterface
        fun loadNewPage(s: String?) {
            // The URL loads only if it has a host and CommonWebviewActivity.isOwnPage accepts it
            // against the "OTC" base URL or the original start URL; anything else is ignored
            // without notice.
            val host = if (s.isNullOrEmpty()) null else Uri.parse(s).host
            val otcUrl = UrlProvider(requireActivity()).getUrlForKey("OTC")
            val startUrl = arguments?.getString("url")
            if (host != null && (CommonWebviewActivity.isOwnPage(s, otcUrl) || startUrl != null && CommonWebviewActivity.isOwnPage(s, startUrl))) loadUrlOnUiThread(s)
        }

        /**
         * Refills the stored template, not currentUrl, so a reload gets a new timestamp and
         * session key.
         */
        @JavascriptInterface
        fun ReloadPage() {
            requireActivity().runOnUiThread(
                Runnable {
                    if (webView != null && currentUrl!!.isNotEmpty()) {
                        currentUrl = fillPlaceholders(baseUrl!!)
                        webView.loadUrl(currentUrl!!)
                    }
                })
        }

        /**
         * Passed to the host's RetryListener on the UI thread; it is skipped when onAttach found
         * no listener.
         */
        @JavascriptInterface
        fun reLoadSetting() {
            requireActivity().runOnUiThread(
                Runnable {
                    if (callback != null) {
                        callback!!.reloadSettings()
                    }
                })
        }
    }

    inner class PaymentInterface(private var mContext: Context) {
        @JavascriptInterface
        fun startUpiPayment(s: String?) {
            // No-op.
        }

        /**
         * The string is stored as given; an empty string turns off the purchase logging in
         * onActivityResult.
         */
        @JavascriptInterface
        fun setRazorpayAnalytics(strdata: String) {
            razorpayAnalytics = strdata
        }

        /**
         * Passes the page's payment string to OtcPaymentActivity under the extra "value", on the
         * UI thread.
         */
        @JavascriptInterface
        fun startRazorpayPG(s: String?) {
            try {
                requireActivity().runOnUiThread(
                    Runnable {
                        try {
                            val intent = Intent(requireActivity(), OtcPaymentActivity::class.java)
                            val bundle = Bundle()
                            bundle.putString("value", s)
                            intent.putExtras(bundle)
                            // The screen is started from the activity, not the fragment, so the
                            // 888 result reaches onActivityResult here only if the host activity
                            // passes it on.
                            requireActivity().startActivityForResult(intent, 888)
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    })
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Exposed as "spaccess"; covers login gating, storing the signed-in email and phone, and
     * reading user values back.
     */
    inner class SpAccessInterface(var mContext: Context) {
        @JavascriptInterface
        fun GLogin(pAction: String?) {
            // If LoginGate.requireSignedIn returns false, the page gets a toast; a later OK result
            // on 444 reloads the page.
            if (LoginGate.requireSignedIn(requireActivity(), 444)) {
                handleActionJson(pAction)
            } else {
                showToast("Please Login to continue...")
            }
        }

        @JavascriptInterface
        fun PLogin(pAction: String?) {
            // Same pattern as GLogin, but gated on phone verification with code 999.
            if (LoginGate.requirePhoneVerified(requireActivity(), 999)) {
                handleActionJson(pAction)
            } else {
                showToast("Please Login to continue...")
            }
        }

        /**
         * Writes nothing unless both values are non-empty. It then stores them and sets
         * IS_SIGNED_IN in the same named prefs file that onActivityResult checks.
         */
        @JavascriptInterface
        fun SetEmail(mail: String?, name: String?) {
            try {
                if (mail != null && mail.isNotEmpty() && name != null && name.isNotEmpty()) {
                    val prefs = requireActivity()
                        .getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE)
                    // The trim removes leading and trailing characters at or below a space, which
                    // covers whitespace and control characters.
                    prefs.edit().putString("USER_EMAIL", mail.trim { it <= ' ' }).apply()
                    prefs.edit().putString("USER_NAME", name.trim { it <= ' ' }).apply()
                    prefs.edit().putBoolean("IS_SIGNED_IN", true).apply()
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        /**
         * A non-empty number sets the default preferences flag that the 999 result check reads.
         */
        @JavascriptInterface
        fun SetPhone(ph: String?) {
            try {
                if (ph != null && ph.isNotEmpty()) {
                    val prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity())
                    // The flag and the number are saved in separate apply() calls, so each is
                    // written independently.
                    prefs.edit().putBoolean("is_otc_phone_no_verified", true).apply()
                    prefs.edit().putString("user_phone", ph).apply()
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        /**
         * These getters return userData's stored strings directly; getEmailLoginStatus and
         * getPhLoginStatus return the email and phone values themselves.
         */
        @JavascriptInterface
        fun getDeviceId(): String {
            return userData!!.deviceId
        }

        @JavascriptInterface
        fun getEmailLoginStatus(): String {
            return userData!!.userEmail
        }

        @JavascriptInterface
        fun getPhLoginStatus(): String {
            return userData!!.userPhone
        }

        /**
         * Treats the argument as an action JSON. It needs both sign-in and phone verification,
         * uses code 333 for each, and shows a different toast depending on which check fails.
         */
        @JavascriptInterface
        fun setShareText(shareText: String?) {
            if (LoginGate.requireSignedIn(requireActivity(), 333)) {
                if (LoginGate.requirePhoneVerified(requireActivity(), 333)) {
                    handleActionJson(shareText)
                } else {
                    showToast("Please verify phone to continue...")
                }
            } else {
                showToast("Please Login to continue...")
            }
        }
    }
}
