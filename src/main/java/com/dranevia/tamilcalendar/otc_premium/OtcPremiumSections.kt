/*
 * Fetches the user's premium plan status and shows either a premium section or a paywall in
 * R.id.container. The plan-status response sets subsUrl, writes a premium flag to one preferences
 * file, and stores the image-asset and control JSON in the default preferences. Hosted fragments
 * call back through PageActionListener and RetryListener to open the subscription page in a
 * web-view fragment or to reload. A null response, a parse failure or an API error switches to an
 * error view, whose retry button requests again only when the device reports being online.
 */
package com.dranevia.tamilcalendar.otc_premium

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import androidx.preference.PreferenceManager
import api2.ApiCallback
import api2.ApiClient
import com.dranevia.tamilcalendar.R
import com.dranevia.utils.InputValidator
import com.dranevia.utils.NetworkUtils
import com.dranevia.utils.OtcWebviewFrag
import com.dranevia.utils.UserInfoProvider
import com.dranevia.utils.VolleyManager
import org.json.JSONObject
import listeners.PageActionListener
import listeners.RetryListener

class OtcPremiumSections : AppCompatActivity(), PageActionListener, RetryListener {
    private lateinit var otcHelper: UserInfoProvider
    private var otcApi: ApiClient? = null
    private var retryButton: TextView? = null
    private var contentLayout: LinearLayout? = null
    private var progressBar: ProgressBar? = null
    /**
     * Set only when a plan-status response parses, and read by openSubsWebView, so that call must
     * come after a successful load or the lateinit read throws.
     */
    private lateinit var subsUrl: String

    /**
     * Creates the ApiClient on first use and returns the same instance afterwards.
     */
    private val otcApiInstance: ApiClient
        get() {
            if (otcApi == null) otcApi = ApiClient(this)
            return otcApi!!
        }

    private fun loadPremiumStatus() {
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this)
        val params = HashMap<String, String>()
        params["action"] = ""

        // Every outcome ends either with a fragment being added or with the error view, and a null
        // body counts as an error.
        otcApiInstance.requestPrimePlanStatus(params, object : ApiCallback {
            override fun ApiSuccess(response: String?) {
                if (response != null) {
                    try {
                        progressBar!!.visibility = View.GONE
                        val data = JSONObject(response)

                        // Assigned before the other lookups, so subsUrl can already be set when a
                        // later missing key sends the flow to setErrorView.
                        subsUrl = data.getString("subsUrl")

                        val assetImages = data.getJSONObject("imgAsserts")
                        val controls = data.getJSONObject("primeControls")

                        val prefs = getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE)

                        // Reading SUBSPATTERN from the response to determine plan status
                        val subsPattern = data.getJSONObject("SUBSPATTERN")
                        val isPremium = InputValidator.containsDigit(subsPattern.getString("value"))

                        // The flag is written and then read back from the same preferences to
                        // choose the fragment, so the stored OTC_PREMIUM_PLAN value always matches
                        // what is shown.
                        prefs.edit().putBoolean("OTC_PREMIUM_PLAN", isPremium).apply()

                        if (prefs.getBoolean("OTC_PREMIUM_PLAN", false)) {
                            showPremiumSection()
                        } else {
                            showPaywall()
                        }

                        // Saved only after a fragment has been chosen, so a missing key earlier in
                        // the response skips both writes.
                        sharedPrefs.edit().putString("imgAsserts", assetImages.toString()).apply()
                        sharedPrefs.edit().putString("pCtrl", controls.toString()).apply()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        setErrorView()
                    }
                } else {
                    setErrorView()
                }
            }

            override fun ApiError() {
                setErrorView()
            }
        })
    }

    private fun showPaywall() {
        val fm = supportFragmentManager
        val paywall = PremiumFragment()
        val ft = fm.beginTransaction()
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        // Added rather than replaced, kept off the back stack, and tagged as the paywall.
        ft.add(R.id.container, paywall, contentTag)
        ft.commit()
    }

    private fun showPremiumSection() {
        val fm = supportFragmentManager
        val frag = OtcPremiumSectionFrag()
        val ft = fm.beginTransaction()
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        ft.add(R.id.container, frag, premiumTag)

        // The pop is queued before the commit, so an entry such as a web view added by showWebView
        // is removed before the premium section appears.
        if (fm.backStackEntryCount > 0) {
            fm.popBackStack()
        }
        ft.commit()
    }

    private fun showWebView(loadurl: String) {
        // Skips the transaction once the activity is finishing.
        if (isFinishing) return

        try {
            val fm = supportFragmentManager
            var fragment = fm.findFragmentByTag("webview_frag")

            // Removing an earlier web view synchronously with commitNow keeps at most one fragment
            // under the webview_frag tag.
            if (fragment != null) {
                fm.beginTransaction().remove(fragment).commitNow()
            }

            fragment = OtcWebviewFrag()
            val args = Bundle()
            args.putString("url", loadurl)
            fragment.arguments = args

            val ft = fm.beginTransaction()
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            ft.add(R.id.container, fragment, "webview_frag")

            // The back-stack entry is unnamed when no fragment is attached yet and is named
            // webview_frag otherwise, and in both cases Back pops the web view.
            if (supportFragmentManager.fragments.isEmpty()) {
                ft.addToBackStack(null)
            } else {
                ft.addToBackStack("webview_frag")
            }

            ft.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onRetryClicked(view: View?) {
        // Reloads only when NetworkUtils reports ONLINE, compared without regard to case, and
        // otherwise refreshes the error view.
        if (NetworkUtils.getNetworkStatus(this).equals("ONLINE", ignoreCase = true)) {
            contentLayout!!.visibility = View.GONE
            progressBar!!.visibility = View.VISIBLE
            loadPremiumStatus()
        } else {
            setErrorView()
        }
    }

    // Always opens the subscription URL received with the plan status
    override fun openSubsWebView(url: String) {
        showWebView(subsUrl)
    }

    /**
     * RetryListener hook that repeats the plan-status request.
     */
    override fun reloadSettings() {
        loadPremiumStatus()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, datas: Intent?) {
        super.onActivityResult(requestCode, resultCode, datas)
        // Forwards results to each fragment attached directly to this activity's fragment manager.
        for (fragment in supportFragmentManager.fragments) {
            fragment.onActivityResult(requestCode, resultCode, datas)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.otc_premium_sec_as)

        otcHelper = UserInfoProvider(this)
        contentLayout = findViewById(R.id.container_root)
        retryButton = findViewById(R.id.retry_btn)
        progressBar = findViewById(R.id.loading_spinner)

        loadPremiumStatus()
        retryButton!!.setOnClickListener { onRetryClicked(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels queued Volley requests tagged OTC_PREMIUM_PLAN, so none of them call back into
        // the views of a destroyed activity.
        VolleyManager.getInstance(this).requestQueue
                .cancelAll("OTC_PREMIUM_PLAN")
    }

    /**
     * Shows container_root with the error text and retry label and hides the spinner, and
     * onRetryClicked reverses both visibilities.
     */
    fun setErrorView() {
        contentLayout!!.visibility = View.VISIBLE
        progressBar!!.visibility = View.GONE
        findViewById<TextView>(R.id.error_msg).setText(R.string.error_msg)
        retryButton!!.setText(R.string.retry_btn_label)
    }

    /**
     * Tags under which the two plan fragments are added to R.id.container.
     */
    companion object {
        private const val premiumTag = "premium_section_frag"
        private const val contentTag = "paywall_frag"
    }
}
