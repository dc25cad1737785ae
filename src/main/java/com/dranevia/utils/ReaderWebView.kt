/*
 * Shows one web page at a time in a WebView, with previous and next buttons, an optional share
 * button, and banner and interstitial ads for users who are not premium. onCreate reads
 * preferences and the URL and title, either from the intent or from saved state, then sets up the
 * WebView and its three JavaScript bridges. After that, loadPage fills in the URL placeholders and
 * loads the page. Script in the page reports the previous and next URLs and the share text through
 * the bridges, and previousDay and nextDay pass those URLs back into loadPage. The fields urlStr,
 * prevPageId, nextPageId, shareStr and progressDialog are shared across these paths.
 */
package com.dranevia.utils

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.preference.PreferenceManager

import com.dranevia.tamilcalendar.AdsDisplay
import com.dranevia.tamilcalendar.AnalyticsTracker
import com.dranevia.tamilcalendar.BaseActivity
import com.dranevia.tamilcalendar.CalendarApp
import com.dranevia.tamilcalendar.MyJavaScriptInterface
import com.dranevia.tamilcalendar.R
import com.dranevia.tamilcalendar.TypefaceCache
import com.google.android.gms.ads.MobileAds
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.util.Locale

/**
 * The navigation and close methods below each take a View, which matches the signature of a view
 * click handler.
 */
class ReaderWebView : BaseActivity() {

    private lateinit var context: Context
    private lateinit var webView: WebView
    private lateinit var analyticsApp: AnalyticsTracker
    private lateinit var previousButton: ImageView
    private lateinit var nextButton: ImageView
    private lateinit var statusArray: Array<String>
    private lateinit var errorContainer: LinearLayout
    /**
     * Null means no dialog is tracked; loadPage creates one only while this is null, and
     * dismissProgressDialog sets it back to null after dismissing.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Both hold full page URLs supplied by the page through setPageUrl; a null or empty value
     * hides the matching button.
     */
    private var nextPageId: String? = null
    private var prevPageId: String? = null
    private var urlStr: String? = null
    private lateinit var font: Typeface
    private var appView = false
    private lateinit var screenTitle: String
    private var isPremium = false
    private lateinit var bannerHolder: View
    private lateinit var adsDisplay: AdsDisplay
    /**
     * Stays null until the page calls setShareText; until then the share button falls back to the
     * share_message string.
     */
    private var shareStr: String? = null
    private lateinit var appDetails: UserInfoProvider
    private lateinit var localScripts: OfflineWebResources

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FontScaleHelper(this).applyFontScale(resources.configuration)
        setContentView(R.layout.activity_reader_web_view)
        screenTitle = ""
        try {
            localScripts = OfflineWebResources(this)
            appDetails = UserInfoProvider(this)

            val prefs = PreferenceManager.getDefaultSharedPreferences(this)
            appView = prefs.getBoolean("ENGLISH_VIEW", false)
            // The share button is shown only when this flag equals Y, ignoring case; the default
            // of N hides it.
            val canWVShare = prefs.getString("CAN_WEBVIEW_SHARE_SHOW", "N")
            val fabRR = findViewById<FloatingActionButton>(R.id.fabRR)!!
            fabRR.visibility = if (canWVShare.equals("Y", ignoreCase = true)) View.VISIBLE else View.GONE
            fabRR.setOnClickListener {
                shareStr = if (!shareStr.isNullOrEmpty()) shareStr
                           else getString(R.string.share_message)
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareStr)
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_via)))
            }
            val toolbarText = findViewById<TextView>(R.id.toolbar_text)
            // The Tamil view uses the Bamini typeface, and the title is passed through
            // TextConverter.convert before it is shown in that mode.
            if (!appView) {
                font = TypefaceCache.getTypeface("fonts/Bamini.ttf", this)
                toolbarText?.typeface = font
            }

            var sectionType = ""
            // On recreation the URL, title and ad settings come back from the bundle written in
            // onSaveInstanceState; sectionType stays empty, so the when below keeps the restored
            // title.
            if (savedInstanceState != null) {
            urlStr = savedInstanceState.getString("url")
            CalendarApp.setModuleAdsDisplaySettings(savedInstanceState.getString("statusArray")!!)
            screenTitle = savedInstanceState.getString("screenTitle")!!
            } else {
                urlStr = intent.getStringExtra("url")
                // A missing extra becomes the text "null", which matches no case, so the title
                // stays empty and the toolbar text is not set.
                sectionType = intent.getStringExtra("sectionType").toString()
            }

            // Determine title from sectionType
            when (sectionType.lowercase(Locale.ROOT)) {
                 "medicine" -> screenTitle = getString(if (appView) R.string.mItemTitleMedicine_en else R.string.mItemTitleMedicine)
                 "samayal" -> screenTitle = getString(if (appView) R.string.mItemTitleSamayal_en else R.string.mItemTitleSamayal)
                 "vasthu" -> screenTitle = getString(if (appView) R.string.mItemTitleVasthu_en else R.string.mItemTitleVasthu)
                 "numerology" -> screenTitle = getString(if (appView) R.string.mEnumDetails_en else R.string.mEnumDetails)
                 "pariharam" -> screenTitle = getString(if (appView) R.string.mItemTitlePariharam_en else R.string.mItemTitlePariharam)
                 "general" -> screenTitle = getString(if (appView) R.string.viewJokes_en else R.string.viewJokes)
            }
            // The user counts as premium if either the yearly subscription flag or the donation
            // flag is true; premium skips the banner, the interstitial and the banner-hiding call
            // on exit.
            val sp = getSharedPreferences("com.dranevia.tamilcalendar.prefs", MODE_PRIVATE)
            isPremium = sp.getBoolean("YEARLY_SUBSCRIPTION", false)
            if (!isPremium) isPremium = sp.getBoolean("IS_DONATED", false)

            nextButton = findViewById(R.id.nextpage)
            previousButton = findViewById(R.id.previouspage)
            analyticsApp = AnalyticsTracker(this)
            context = this
            // The module ad settings are a dash-separated string; for example, "1-0-2" splits into
            // three fields, and the third (index 2) controls the interstitial in loadPage.
            statusArray = CalendarApp.getModuleAdsDisplaySettings().split("-").toTypedArray()
            bannerHolder = findViewById<View>(R.id.include)
            adsDisplay = AdsDisplay(this)
            if (!isPremium && statusArray.isNotEmpty()) {
                adsDisplay.showBannerIfEnabled(bannerHolder, statusArray)
            } else {
                bannerHolder.visibility = View.GONE
            }
            if (screenTitle.isNotEmpty()) {
                if (!appView) {
                    toolbarText.text = TextConverter.convert(screenTitle)
                } else {
                    toolbarText.text = screenTitle
                }
            }
            webView = findViewById(R.id.webview_readerview)
            CookieManager.getInstance().setAcceptCookie(true)
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptThirdPartyCookies(webView, true)
            CookieManager.getInstance().setAcceptCookie(true)
            CookieManager.setAcceptFileSchemeCookies(true)
            webView.settings.cacheMode = WebSettings.LOAD_DEFAULT
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            webView.settings.javaScriptEnabled = true
            // The page script reaches these objects under the names webPages, pariharam and
            // content.
            webView.addJavascriptInterface(MyJavaScriptInterface(this), "webPages")
            webView.addJavascriptInterface(PageNavBridge(this), "pariharam")
            webView.addJavascriptInterface(ContentBridge(this), "content")
            webView.settings.domStorageEnabled = true
            errorContainer = findViewById(R.id.error_container)
            MobileAds.registerWebView(webView)
            loadPage()

        } catch (e: Exception) {
            e.printStackTrace()
            dismissProgressDialog()
            finish()
        }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // Back hides the banner when flagged and closes the activity; it does not step back
            // through the WebView history.
            override fun handleOnBackPressed() {
                if (!isPremium) {
                    adsDisplay.hideBannerIfFlagged(statusArray)
                }
                finish()
            }
        })
    }

    /**
     * Runs on first load and on every previous or next tap, installing a fresh client and loading
     * the current urlStr each time.
     */
    private fun loadPage() {
        // Only create the dialog if it doesn't exist yet
        if (progressDialog == null) {
            progressDialog = ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT).apply {
                setMessage("Loading...")
                show()
                setCancelable(true)
            }
        }
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // Closes the loading dialog once the page has finished, including after
                // navigation.
                dismissProgressDialog()
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                // Replaces the WebView with the error container and picks the Tamil or English
                // no-internet title to match appView.
                webView.visibility = View.GONE
                errorContainer.visibility = View.VISIBLE
                val tvErrorTitle = findViewById<TextView>(R.id.tv_error_title)
                tvErrorTitle.setText(if (!appView) R.string.no_internet_title else R.string.no_internet_title_en)
            }

            override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
                // Locally bundled resources take priority; a null result falls through to the
                // normal network load.
                val intercepted = localScripts.interceptRequest(url)
                return intercepted ?: super.shouldInterceptRequest(view, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.contains("http") || url == "https" || url.contains("market://")) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        Log.d("TAG", "Failed to load URL with scheme:$url")
                    }
                    return true
                }
                return false
            }

            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                // The request-based overload tries local resources first and then delegates to the
                // string overload, which checks local resources again before the default handling.
                return localScripts.interceptRequest(request.url.toString())
                    ?: shouldInterceptRequest(view, request.url.toString())
            }
        }
        // Replace placeholders with actual values
        urlStr = urlStr!!.replace("[V]", CalendarApp.getAppVersionCode().toString())
            .replace("[DT]", System.currentTimeMillis().toString())
            .replace("[NW]", "")
            .replace("[APILEVEL]", Build.VERSION.SDK_INT.toString())
            .replace("[SKEY]", appDetails.generateSessionKey().toString())
            .replace("[ISPREMIUM]", appDetails.getPremiumStatus())
            .replace("[LANG]", appDetails.getLanguageCode())

        // Any [LANG] still present after the chain above is set to tm for the Tamil view or en for
        // English.
        urlStr = if (!appView) urlStr!!.replace("[LANG]", "tm") else urlStr!!.replace("[LANG]", "en")

        webView.loadUrl(urlStr!!)
        // Show the interstitial when the module ad flag is 1 or 2
        if (!isPremium) {
            // For non-premium users the interstitial is requested on every load, including
            // navigation, when the third ad field is 1 or 2.
            if (statusArray[2].toInt() == 1 || statusArray[2].toInt() == 2) {
                LoadModuleInterstitialAd()
            }
        }
    }

    fun previousDay(@Suppress("UNUSED_PARAMETER") v: View) {
        // The URL comes from the page's last setPageUrl call; loadPage replaces placeholders in it
        // before loading.
        urlStr = prevPageId
        loadPage()
    }
    fun nextDay(@Suppress("UNUSED_PARAMETER") v: View) {
        urlStr = nextPageId
        loadPage()
    }
    fun finishWebView(@Suppress("UNUSED_PARAMETER") v: View) {
        // Matches the back handling: hides the banner when flagged, then finishes.
        if (!isPremium) {
            adsDisplay.hideBannerIfFlagged(statusArray)
        }
        finish()
    }

    inner class PageNavBridge(@Suppress("UNUSED_PARAMETER") context: Context) {
        @JavascriptInterface
        fun setPageUrl(prevPage: String, nextPage: String) {
            prevPageId = prevPage
            nextPageId = nextPage
            runOnUiThread { updateNavButtons(this@ReaderWebView) }
        }
        private fun updateNavButtons(theActivity: ReaderWebView) {
            // INVISIBLE keeps the button's space in the layout, so the other button does not shift
            // position.
            theActivity.previousButton.visibility = if (theActivity.prevPageId.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
            theActivity.nextButton.visibility = if (theActivity.nextPageId.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
        }
    }

    inner class ContentBridge(private val context: Context) {

        @JavascriptInterface
        fun setShareText(shareText: String?) {
            // Null or empty text resets the share text to the default message rather than clearing
            // it.
            shareStr = if (shareText.isNullOrEmpty()) this@ReaderWebView.getString(R.string.share_message) else shareText
        }
        private fun goBack(theActivity: ReaderWebView) { theActivity.onBackPressedDispatcher.onBackPressed() }

        @JavascriptInterface
        fun close() { runOnUiThread { goBack(this@ReaderWebView) } }
    }

    fun dismissProgressDialog() {
        try {
            progressDialog?.let {
                // The reference is cleared only when the dialog was showing; a dialog that is not
                // showing stays tracked, so loadPage will not create a second one.
                if (it.isShowing) {
                    it.dismiss()
                    progressDialog = null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys are read back in onCreate; the title is saved because the intent's
        // sectionType is not consulted on restore.
        outState.putString("screenTitle", screenTitle)
        outState.putString("url", urlStr)
        outState.putString("statusArray", CalendarApp.getModuleAdsDisplaySettings())
    }
}
