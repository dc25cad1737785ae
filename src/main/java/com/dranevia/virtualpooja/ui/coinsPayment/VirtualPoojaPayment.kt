/*
 * Hosts a web payment page for buying virtual pooja coins and reports the outcome back to the
 * screen that launched it. onCreate reads the plan id and coin count, wires four JavaScript
 * bridges into the WebView, and asks the view model for payment details. When those details
 * arrive, vpUrl becomes callbackUrl and loadPage opens it. The page then either reports a status
 * through CallbackJsInterface or hands off to OtcPaymentActivity through PaymentJsInterface, whose
 * result returns in onActivityResult under request code 888. Both paths set paymentStatus and show
 * a dialog whose button fires the back callback, which returns paymentStatus as a result extra and
 * finishes.
 */
package com.dranevia.virtualpooja.ui.coinsPayment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.dranevia.tamilcalendar.AnalyticsTracker
import com.dranevia.tamilcalendar.MyJavaScriptInterface
import com.dranevia.tamilcalendar.OtcJsInterface
import com.dranevia.tamilcalendar.R
import com.dranevia.utils.NetworkUtils
import com.dranevia.utils.OtcPaymentActivity
import com.dranevia.virtualpooja.data.remote.dto.VirtualPoojaPaymentDetails
import com.dranevia.virtualpooja.utils.DialogUtils
import com.dranevia.virtualpooja.utils.ResultWrapper

import dagger.hilt.android.AndroidEntryPoint

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@AndroidEntryPoint
class VirtualPoojaPayment : Hilt_VirtualPoojaPayment() {

    /**
     * Plan and coin count come from the launching intent or, after recreation, from the bundle
     * written in onSaveInstanceState; both default to 0 when missing.
     */
    private var planId = 0
    private var CoinCount = 0
    private var omm_progress_bar: ProgressBar? = null
    var omm_no_connection: LinearLayout? = null
    private var progressBar: ProgressBar? = null
    private var webView: WebView? = null
    /**
     * Returned to the caller by sendResultAndFinish. It stays "N" unless the page's PaymentStatus
     * call or onActivityResult changes it, so backing out before either reports "N".
     */
    private var paymentStatus: String? = "N"
    /**
     * Payment page address taken from the view model's vpUrl. openLink compares every navigated
     * link's host and scheme against it, so it must be set before loadPage runs.
     */
    var callbackUrl: String = ""
    private var analyticsApp: AnalyticsTracker? = null
    /**
     * Filled by the page through setRazorpayAnalytics; onActivityResult logs purchase success or
     * failure only when this is non-empty.
     */
    private var purchaseAnalyticsData: String = ""
    private val virtualPoojaPaymentViewModel: VirtualPoojaPaymentViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_virtual_pooja_payment)

        // Back presses end here, including those triggered by closePage and by the dialog buttons,
        // so the caller always receives paymentStatus.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                sendResultAndFinish()
            }
        })

        // A restored bundle takes precedence over the intent, so a recreated activity keeps the
        // values saved in onSaveInstanceState.
        if (savedInstanceState != null) {
            planId = savedInstanceState.getInt("planId")
            CoinCount = savedInstanceState.getInt("coinCount")
        } else {
            planId = intent.getIntExtra("planId", 0)
            CoinCount = intent.getIntExtra("coinCount", 0)
        }

        analyticsApp = AnalyticsTracker(this)
        omm_progress_bar = findViewById(R.id.omm_progress_bar)
        progressBar = findViewById(R.id.homeProgressBar)
        webView = findViewById(R.id.activity_main_webview)

        // The second argument of each bridge is the global name the page's JavaScript uses to
        // reach it, e.g. payment.startRazorpayPG(...) or virtualpooja.closePage().
        webView!!.addJavascriptInterface(CallbackJsInterface(this), "virtualpooja")
        webView!!.addJavascriptInterface(MyJavaScriptInterface(this), "webPages")
        webView!!.addJavascriptInterface(OtcJsInterface(this), "analytics")
        webView!!.addJavascriptInterface(PaymentJsInterface(this), "payment")

        webView!!.settings.apply {
            javaScriptEnabled = true
            allowContentAccess = true
            allowUniversalAccessFromFileURLs = true
            javaScriptCanOpenWindowsAutomatically = true
            useWideViewPort = true
            loadWithOverviewMode = true
            allowFileAccess = true
            loadWithOverviewMode = true
        }

        webView?.setBackgroundColor(Color.WHITE)
        webView!!.webChromeClient = PaymentChromeClient()
        webView!!.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
        }

        // Every result emitted by the view model is handled here: a non-empty vpUrl loads the
        // page, an empty result does nothing, and a message shows the retry panel. Retries from
        // NetworkErrorState and from postAgain come back through this observer.
        virtualPoojaPaymentViewModel.paymentLiveData.observe(this) { resultWrapper ->
            when (resultWrapper) {
                is ResultWrapper.ValueResult -> {
                    val paymentDetails = resultWrapper.value as VirtualPoojaPaymentDetails?
                    paymentDetails?.let { details ->
                        callbackUrl = details.vpUrl.toString()
                        if (callbackUrl.isNotEmpty()) {
                            loadPage()
                        }
                    }
                }
                is ResultWrapper.EmptyResult -> { }
                is ResultWrapper.MessageResult -> {
                    resultWrapper.message?.let {
                        NetworkErrorState(it)
                    }
                }
            }
        }

        // Details are requested only when online; otherwise the retry panel is shown straight
        // away.
        if (NetworkUtils.isOnline(this)) {
            virtualPoojaPaymentViewModel.getPaymentDetails(planId)
        } else {
            NetworkErrorState("NetworkErrorState")
        }
    }

    /**
     * Installs the WebView client before loading, so every navigation from the first page on is
     * routed through openLink. The progress bar is shown on each page start and hidden when the
     * page finishes.
     */
    fun loadPage() {
        progressBar!!.visibility = View.VISIBLE
        webView!!.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                try {
                    if (progressBar!!.visibility == View.VISIBLE) {
                        progressBar!!.visibility = View.GONE
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onReceivedError(
                view: WebView,
                errorCode: Int,
                description: String,
                failingUrl: String
            ) {
                // Replacing the failed page with a blank one keeps the browser's error page out of
                // view while the retry panel is shown.
                view.loadUrl("about:blank")
                NetworkErrorState("onReceivedError")
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                progressBar!!.visibility = View.VISIBLE
            }

            override fun onLoadResource(view: WebView, url: String) {}

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                openLink(view, url)
                return true
            }

            // Both overloads return true, so the WebView never follows a link by itself; openLink
            // decides whether to reload in place or hand the link to another app.
            @SuppressLint("NewApi")
            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                openLink(view, request.url.toString())
                return true
            }
        }
        // Characters at or below a space, such as whitespace and control characters, are stripped
        // from both ends. openLink trims the same way, so the hosts compare alike.
        webView!!.loadUrl(callbackUrl.trim { it <= ' ' })
    }

    // Only the payment page's own site stays in this page (it holds the payment bridges); any other
    // link opens outside the app.
    private fun openLink(view: WebView, url: String) {
        val link = Uri.parse(url)
        val page = Uri.parse(callbackUrl.trim { it <= ' ' })
        if (link.host != null && link.host.equals(page.host, ignoreCase = true)
            && (link.scheme.equals(page.scheme, ignoreCase = true) || link.scheme.equals("https", ignoreCase = true))) {
            view.loadUrl(url)
        } else {
            // If no app can handle the link, startActivity throws and the error is only printed,
            // so the tap has no visible effect.
            try {
                startActivity(Intent(Intent.ACTION_VIEW, link))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Shows the no-connection panel. Tapping it hides the panel and calls getPaymentDetails again
     * if the device is online; otherwise this method runs again and rebinds the same listener.
     */
    fun NetworkErrorState(called: String?) {
        omm_progress_bar!!.visibility = View.GONE
        this.findViewById<View>(R.id.omm_include).visibility = View.VISIBLE
        omm_no_connection = findViewById(R.id.omm_no_connection)
        omm_no_connection!!.visibility = View.VISIBLE
        omm_no_connection!!.setOnClickListener {
            omm_no_connection!!.visibility = View.GONE
            findViewById<View>(R.id.omm_include).visibility = View.GONE
            if (NetworkUtils.isOnline(this@VirtualPoojaPayment)) {
                virtualPoojaPaymentViewModel.getPaymentDetails(planId)
            } else {
                NetworkErrorState("NetworkErrorState")
            }
        }
    }

    /**
     * Always reports RESULT_OK, so the caller must read the paymentStatus extra to tell success
     * from failure.
     */
    private fun sendResultAndFinish() {
        val intent = Intent()
        intent.putExtra("paymentStatus", paymentStatus)
        setResult(RESULT_OK, intent)
        finish()
    }

    // JavaScript interface for payment
    class PaymentJsInterface(private val context: Context) {

        /**
         * Stores the page's analytics payload in the activity for later logging in
         * onActivityResult; a context of any other type ignores the call.
         */
        @JavascriptInterface
        fun setRazorpayAnalytics(data: String) {
            if (context is VirtualPoojaPayment) {
                context.purchaseAnalyticsData = data
            }
        }

        @JavascriptInterface
        fun startUpiPayment(data: String?) {

        }

        @JavascriptInterface
        fun startRazorpayPG(data: String?) {
            // Bridge calls arrive off the main thread, so the activity launch is posted with
            // runOnUiThread. The page's data string travels as the value extra, and the result
            // comes back to onActivityResult under request code 888.
            try {
                if (context is Activity) {
                    context.runOnUiThread {
                        try {
                            val otcIntent = Intent(context as? VirtualPoojaPayment, OtcPaymentActivity::class.java)
                            val parameters = Bundle().apply {
                                putString("value", data)
                            }
                            otcIntent.putExtras(parameters)
                            if (context is VirtualPoojaPayment) {
                                context.startActivityForResult(otcIntent, 888)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    private class PaymentChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }
    }



    /**
     * Only planId and CoinCount are saved. callbackUrl and paymentStatus are not, so after
     * recreation the details are fetched again and the status starts at "N".
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("planId", planId)
        outState.putInt("coinCount", CoinCount)
    }

    class CallbackJsInterface(private val context: Context) {

        /**
         * Goes through the back dispatcher, so closing from the page also returns paymentStatus
         * via sendResultAndFinish.
         */
        @JavascriptInterface
        fun closePage() {
            if (context is Activity) {
                (context as? VirtualPoojaPayment)?.onBackPressedDispatcher?.onBackPressed()
            }
        }

        /**
         * Asks the view model for payment details again on the main thread. The observer in
         * onCreate then reloads the page if the new vpUrl is non-empty.
         */
        @JavascriptInterface
        fun postAgain() {
            try {
                if (context is Activity) {
                    context.runOnUiThread { scheduleRetry(this) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun scheduleRetry(jsInterface: CallbackJsInterface) {
            // The Runnable is run directly, so the retry happens at once on the UI thread that
            // postAgain already switched to.
            Runnable { retryPaymentDetails(jsInterface) }.run()
        }

        private fun retryPaymentDetails(jsInterface: CallbackJsInterface) {
            val viewModel = (jsInterface.context as? VirtualPoojaPayment)?.virtualPoojaPaymentViewModel!!
            viewModel.getPaymentDetails((jsInterface.context as? VirtualPoojaPayment)?.planId!!)
        }

        @JavascriptInterface
        fun PaymentStatus(status: String) {
            if (context is VirtualPoojaPayment) {
                context.runOnUiThread { updatePaymentStatusOnUi(this, status) }
            }
        }

        /**
         * The page is hidden and the raw status string is stored for the caller. A status of "Y",
         * in any case, shows the success dialog and asks the view model to add CoinCount coins;
         * any other non-empty value shows the failure dialog. An empty status shows no dialog, so
         * only back ends the screen.
         */
        private fun updatePaymentStatusOnUi(jsInterface: CallbackJsInterface, status: String) {
            val paymentActivity = jsInterface.context as VirtualPoojaPayment
            paymentActivity.webView?.visibility = View.GONE
            paymentActivity.paymentStatus = status

            if (paymentActivity.paymentStatus?.isNotEmpty() == true) {
                if (paymentActivity.paymentStatus.equals("Y", ignoreCase = true)) {
                    paymentActivity.showPaymentSuccessDialog()
                    // Trigger coin addition through ViewModel
                    paymentActivity.virtualPoojaPaymentViewModel.addCoins(paymentActivity.CoinCount)
                } else {
                    paymentActivity.showPaymentFailureDialog()
                }
            }
        }
    }

    /**
     * Both dialogs put the coin count before a string resource, e.g. 50 followed by the success
     * text. Closing the dialog fires the back callback, which returns the result and finishes.
     */
    fun showPaymentSuccessDialog() {
        val title = getString(R.string.virtualpooja_coinspayment_success)
        val message = "$CoinCount " + getString(R.string.virtualpooja_coinspayment_success_message)
        val buttonText = getString(R.string.virtualpooja_okay)
        val imageUrl = null
        DialogUtils.showCustomDialog(this, title, message, buttonText, imageUrl, { dialog ->
            dialog.dismiss()
            onBackPressedDispatcher.onBackPressed()
        })
    }

    fun showPaymentFailureDialog() {
        val title = getString(R.string.virtualpooja_coinspayment_failure)
        val message = "$CoinCount " + getString(R.string.virtualpooja_coinspayment_failure_message)
        val buttonText = getString(R.string.virtualpooja_okay)
        val imageUrl = null
        DialogUtils.showCustomDialog(this, title, message, buttonText, imageUrl, { dialog ->
            dialog.dismiss()
            onBackPressedDispatcher.onBackPressed()
        })
    }



    private fun freeMemory() {
        System.runFinalization()
        Runtime.getRuntime().gc()
        System.gc()
    }

    /**
     * Only request code 888 with RESULT_OK counts as success. Any other request code or result,
     * including a cancelled payment activity, takes the failure branch and sets paymentStatus to
     * "N".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 888 && resultCode == RESULT_OK) {
            webView?.visibility = View.GONE

            // Fire payment success analytics event
            if (purchaseAnalyticsData.isNotEmpty()) {
                analyticsApp?.logVpPurchaseSuccess(purchaseAnalyticsData)
            }

            paymentStatus = "Y"

            // Store payment status to database
            lifecycleScope.launch(Dispatchers.IO) {
                // Runs on the IO dispatcher within the activity's lifecycle scope. A missing
                // paymentData extra becomes the text "null", because toString on a null String
                // returns that.
                val paymentData = data?.getStringExtra("paymentData").toString()
                virtualPoojaPaymentViewModel.storePaymentStatus(CoinCount, planId, paymentData)
            }

            showPaymentSuccessDialog()
        } else {
            webView?.visibility = View.GONE
            paymentStatus = "N"

            // Fire payment failure analytics event
            if (purchaseAnalyticsData.isNotEmpty()) {
                analyticsApp?.logVpPurchaseFailed(purchaseAnalyticsData)
            }

            showPaymentFailureDialog()
        }
    }

    /**
     * Clears the WebView's history, form data and search matches after the activity is destroyed,
     * then requests finalization and garbage collection.
     */
    override fun onDestroy() {
        super.onDestroy()
        webView!!.clearHistory()
        webView!!.clearFormData()
        webView!!.clearMatches()
        freeMemory()
    }
}
