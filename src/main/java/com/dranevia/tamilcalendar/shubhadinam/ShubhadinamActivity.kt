/*
 * Lists auspicious events behind the same subscription check. onCreate requests the plan status. A
 * parsed reply saves the premium flag, keeps the subscription URL and adds
 * AuspiciousEventsFragment. Failures show an error layout with a retry button. Selections come
 * back through onEventSelected, which ignores repeats within a second and opens
 * AuspiciousDetailsFragment for premium users or a web view of the subscription URL otherwise. All
 * fragments share R.id.auspicious_container, and onBackPressed decides from the top fragment and
 * the back stack count whether to pop or finish.
 */
package com.dranevia.tamilcalendar.shubhadinam

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import api2.ApiCallback
import api2.ApiClient
import app.auspicious.AuspiciousDetailsFragment
import app.auspicious.AuspiciousEventsFragment
import app.auspicious.EventSelectionListener
import com.dranevia.tamilcalendar.R
import com.dranevia.utils.InputValidator
import com.dranevia.utils.NetworkUtils
import com.dranevia.utils.OtcWebviewFrag
import com.dranevia.utils.UserInfoProvider
import com.dranevia.utils.VolleyManager
import org.json.JSONObject
import java.util.HashMap

class ShubhadinamActivity : AppCompatActivity(), EventSelectionListener {

    /**
     * Debounce flag for onEventSelected: set by a handled selection and cleared by a reset posted
     * to the main looper one second later.
     */
    private var isBusy: Boolean = false
    private var otcApi: ApiClient? = null
    private lateinit var subsUrl: String
    /**
     * Parsed from each successful reply alongside subsUrl, so a reply missing it also fails the
     * whole load.
     */
    private lateinit var renewUrl: String
    private var userPrefs: UserInfoProvider? = null
    private var errorLayout: LinearLayout? = null
    private var retryButton: TextView? = null
    private var progressBar: ProgressBar? = null

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shubhadinam)
        userPrefs = UserInfoProvider(this)
        errorLayout = findViewById(R.id.root_layout)
        retryButton = findViewById(R.id.retryButton)
        progressBar = findViewById(R.id.progressBar)

        fetchSubscriptionInfo("")

       // Refetches only when NetworkUtils reports ONLINE, ignoring case; offline it redraws the
       // error view and leaves the button in place for another try.
       retryButton!!.setOnClickListener { view: View? ->
           if (NetworkUtils.getNetworkStatus(this).equals("ONLINE", ignoreCase = true)) {
               errorLayout!!.visibility = View.GONE
               progressBar!!.visibility = View.VISIBLE
               fetchSubscriptionInfo("")
           } else {
                setErrorView()
           }
       }

    }

    /**
     * Success hides the progress bar, saves OTC_PREMIUM_PLAN and adds the events list. A null
     * body, a JSON error such as a missing SUBSPATTERN object, or ApiError shows the error view
     * instead, and the list is not added.
     */
    private fun fetchSubscriptionInfo(updateAction: String) {
        val params = HashMap<String, String>()
        params.put("action", updateAction)
        getOtcApiInstance().requestPrimePlanStatus(params, object : ApiCallback {
            override fun ApiSuccess(strResponse: String?) {
                if (strResponse != null) {
                    try {
                        progressBar!!.visibility = View.GONE
                        var objRes = JSONObject(strResponse)
                        subsUrl = objRes.getString("subsUrl")
                        renewUrl = objRes.getString("renewUrl")

                        var prefs = getSharedPreferences("com.dranevia.tamilcalendar.prefs", MODE_PRIVATE)
                        var obj = objRes.getJSONObject("SUBSPATTERN")
                        // The saved flag is whatever InputValidator.containsDigit returns for
                        // SUBSPATTERN.value.
                        val isActive = InputValidator.containsDigit(obj.getString("value"))

                    prefs.edit().putBoolean("OTC_PREMIUM_PLAN", isActive).apply()
                        showAuspiciousList()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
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

    /**
     * Created on first use and reused, so both the first request and every retry go through one
     * ApiClient held by this activity.
     */
    private fun getOtcApiInstance(): ApiClient {
        if (otcApi == null) {
            otcApi = ApiClient(this)
        }
        return otcApi as ApiClient
    }

    // Override the method from the interface
    override fun onEventSelected(ausData: String) {
        if (isBusy) {
            return // Prevent multiple clicks
        }
        isBusy = true // Set the flag to true
        try {
            try {
                // Premium means getPremiumPlanFlag equals Y ignoring case; other users see the
                // subscription page at subsUrl instead of the details.
                val isPremiumPlan: Boolean = userPrefs!!.getPremiumPlanFlag().equals("Y", true)
                if (isPremiumPlan) {
                    showAuspiciousDetails(ausData)
                } else {
                    showWebview(subsUrl)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            // Reset the flag after a delay to allow future clicks
            Handler(Looper.getMainLooper()).postDelayed({ isBusy = false }, 1000L)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Passes ausData as the argument auspEvent. An existing details fragment is removed with
     * commitNow first, so picking another event replaces the details instead of stacking a second
     * copy.
     */
    private fun showAuspiciousDetails(ausData : String?) {
        if (! isFinishing) {
            try {
                // Start a new fragment transaction
                val fragmentManager = supportFragmentManager

                // Check for existing fragment with the same tag and remove it
                val existingFragment =
                        fragmentManager.findFragmentByTag("auspicious_details_fragment")
                if (existingFragment != null) {
                    fragmentManager.beginTransaction().remove(existingFragment).commitNow()
                }

                // Create and add new fragment
                val newFragmentToShow = AuspiciousDetailsFragment()
                val bundle = Bundle()
                bundle.putString("auspEvent", ausData)
                newFragmentToShow.setArguments(bundle)
                val transaction = fragmentManager.beginTransaction()
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)

                // Use the same tag as the removal check above
                transaction.add(
                    R.id.auspicious_container,
                    newFragmentToShow,
                    "auspicious_details_fragment"
                )

                // Handle back stack
                if (supportFragmentManager.fragments.isEmpty()) {
                    transaction.addToBackStack(null)
                } else {
                    transaction.addToBackStack("auspicious_details_fragment")
                }

                // Commit transaction
                transaction.commit()
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Adds AuspiciousEventsFragment under auspicious_list_frag. On the first load no fragments
     * exist, so its back stack entry has a null name and the stack count becomes 1.
     */
    private fun showAuspiciousList(){
        if (! isFinishing) {
            try {
                // Start a new fragment transaction
                val fragmentManager = supportFragmentManager
                val newFragmentToShow: Fragment = AuspiciousEventsFragment()
                val transaction = fragmentManager.beginTransaction()
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                val fragmentTag: String = "auspicious_list_frag"
                transaction.add(R.id.auspicious_container, newFragmentToShow, fragmentTag)
                if (supportFragmentManager.fragments.isEmpty()) {
                    transaction.addToBackStack(null)
                } else {
                    transaction.addToBackStack(fragmentTag)
                }
                transaction.commit()
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Cancels requests in the shared Volley queue that carry the tag OTC_PREMIUM_PLAN.
     */
    override fun onDestroy() {
        super.onDestroy()
        VolleyManager.getInstance(this).requestQueue.cancelAll("OTC_PREMIUM_PLAN")
    }

    /**
     * Reveals the error layout with the error title and retry label and hides the progress bar;
     * the catch logs any failure rather than letting it reach the calling callback or click
     * handler.
     */
    fun setErrorView() {
        try {
        errorLayout!!.visibility = View.VISIBLE
        progressBar!!.visibility = View.GONE
        val titleTextView = findViewById<TextView>(R.id.title_text)
        titleTextView.setText(R.string.txtErrorTitle)
        retryButton!!.setText(R.string.txtRetryAction)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    /**
     * Same replace-then-add pattern as the details screen: an older webview_frag is removed at
     * once, then a new OtcWebviewFrag with loadurl as url is added to R.id.auspicious_container.
     */
    private fun showWebview(loadurl : String?) {
        if (! isFinishing) {
            try {
                // Start a new fragment transaction
                val fragmentManager = supportFragmentManager

                // Check for existing fragment with the same tag and remove it
                val existingFragment =
                        fragmentManager.findFragmentByTag("webview_frag")
                if (existingFragment != null) {
                    fragmentManager.beginTransaction().remove(existingFragment).commitNow()
                }

                // Create and add new fragment
                val newFragmentToShow = OtcWebviewFrag()
                val bundle = Bundle()
                bundle.putString("url", loadurl)
                newFragmentToShow.setArguments(bundle)
                val transaction = fragmentManager.beginTransaction()
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)

                // Use the same tag as the removal check above
                transaction.add(R.id.auspicious_container, newFragmentToShow, "webview_frag")

                // Handle back stack
                if (supportFragmentManager.fragments.isEmpty()) {
                    transaction.addToBackStack(null)
                } else {
                    transaction.addToBackStack("webview_frag")
                }

                // Commit transaction
                transaction.commit()
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Sends each activity result on to every fragment the manager holds, so fragments in the
     * container that started an activity still get their result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, datas: Intent?) {
        super.onActivityResult(requestCode, resultCode, datas)
        val fragments = supportFragmentManager.fragments
        for (fragment in fragments) {
            fragment.onActivityResult(requestCode, resultCode, datas)
        }
    }

    /**
     * Worked case: the list makes the count 1 and a details screen makes it 2. Back then pops to
     * the list, and the next back closes the activity because the list is now on top.
     */
    override fun onBackPressed() {
        val fragmentManager = supportFragmentManager
        val currentFragment = fragmentManager.findFragmentById(R.id.auspicious_container)

        if (currentFragment is AuspiciousEventsFragment) {
            // If AuspiciousEventsFragment is visible, close the activity
            finish()
        } else if (fragmentManager.backStackEntryCount == 1) {
            // If only one entry is on the back stack, close the activity
            finish()
        } else if (fragmentManager.backStackEntryCount == 2) {
            // If two entries are on the back stack, pop the top one
            supportFragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }
}
