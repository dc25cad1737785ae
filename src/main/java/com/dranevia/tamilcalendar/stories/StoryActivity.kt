/*
 * Shows a story screen once the server has returned plan status, and can swap in a web view
 * fragment inside the same container. onCreate wires up the views and calls fetchOtcStatus. A
 * successful reply stores subsUrl and renewUrl, writes a premium flag to shared preferences and
 * adds StoryFrag, while a null, malformed or failed reply shows the error layout. The retry button
 * and reloadSettings both run the same fetch again. openSubsWebView reads the lateinit subsUrl, so
 * it relies on a successful fetch having run first.
 */
package com.dranevia.tamilcalendar.stories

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
import com.dranevia.tamilcalendar.AnalyticsTracker
import com.dranevia.tamilcalendar.R
import com.dranevia.utils.InputValidator
import com.dranevia.utils.NetworkUtils
import com.dranevia.utils.OtcWebviewFrag
import com.dranevia.utils.UserInfoProvider
import com.dranevia.utils.VolleyManager
import org.json.JSONObject
import listeners.PageActionListener
import listeners.RetryListener

class StoryActivity : AppCompatActivity(), RetryListener, PageActionListener {

    /**
     * Created lazily by getOtcApiInstance and then reused for every fetch.
     */
    private var otcApi: ApiClient? = null
    private var retryButton: TextView? = null
    private var errorLayout: LinearLayout? = null
    private var progressBar: ProgressBar? = null
    /**
     * Read by openSubsWebView for non-premium users; reading it before a successful fetch throws,
     * and that exception is caught in openSubsWebView.
     */
    private lateinit var subsUrl: String
    private var renewUrl: String? = null
    private var subscriptionChecker: UserInfoProvider? = null
    private var activityHelper: AnalyticsTracker? = null
    /**
     * Set by openSubsWebView and cleared again by a delayed task on the main looper.
     */
    private var isOpening = false

    override fun openSubsWebView(url: String) {
        // Ignore repeated opens until the flag is reset one second later
        if (isOpening) return
        isOpening = true
        try {
            // Only a flag of "Y" in any case opens the given url; for example "y" opens url, while
            // "N" opens subsUrl from the last status reply.
            if (subscriptionChecker!!.premiumPlanFlag.equals("Y", ignoreCase = true)) {
                showWebviewFragment(url)
            } else {
                showWebviewFragment(
                    subsUrl
                )
            }
        } catch (e: Exception) {
            try {
                e.printStackTrace()
            } catch (ex: Exception) {
                ex.printStackTrace()
                return
            }
        }
        // The reset is scheduled after both a normal open and a caught failure, so a failed open
        // still unblocks new opens after one second.
        try {
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({ isOpening = false }, 1000)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showWebviewFragment(mUrl: String) {
        if (isFinishing) return
        try {
            val fm = supportFragmentManager

            // The old copy is removed with commitNow, synchronously, before the new add, so at
            // most one fragment holds the "webview_frag" tag at a time.
            val existingFragment = fm.findFragmentByTag("webview_frag")
            if (existingFragment != null) {
                fm.beginTransaction()
                    .remove(existingFragment)
                    .commitNow()
            }

            val defaultFragment: Fragment = OtcWebviewFrag()
            val args = Bundle()
            args.putString("url", mUrl)
            defaultFragment.arguments = args
            val transaction = fm.beginTransaction()
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            transaction.add(R.id.launch_in_container, defaultFragment, "webview_frag")
            // When no fragments exist yet, the entry is unnamed; otherwise it is named by the tag.
            // Either way, each add pushes one back stack entry.
            if (fm.fragments.isEmpty()) transaction.addToBackStack(null) else transaction.addToBackStack(
                "webview_frag"
            )
            transaction.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    override fun reloadSettings() {
        // Runs the status fetch again with an empty action, which reloads the URLs and rebuilds
        // the story fragment.
        fetchOtcStatus("")
    }

    private fun getOtcApiInstance(): ApiClient {
        if (otcApi == null) {
            otcApi = ApiClient(this)
        }
        return otcApi as ApiClient
    }


    /**
     * The action is the only post field, and every call here passes an empty string.
     */
    private fun fetchOtcStatus(action: String) {
        val postData: MutableMap<String, String> = HashMap()
        postData["action"] = action
        getOtcApiInstance().requestPrimePlanStatus(postData, object : ApiCallback{
            override fun ApiSuccess(result: String?) {
                if (result != null) {
                    try {
                       progressBar!!.visibility = View.GONE
                        val obj = JSONObject(result)
                        // Any missing key throws JSONException and leads to setErrorView, skipping
                        // the preference write and the fragment. For example, if "SUBSPATTERN" is
                        // absent, subsUrl and renewUrl have already been assigned.
                        subsUrl = obj.getString("subsUrl")
                        renewUrl = obj.getString("renewUrl")
                        val preferences =
                            getSharedPreferences("com.dranevia.tamilcalendar.prefs", MODE_PRIVATE)
                        val jsonObject = obj.getJSONObject("SUBSPATTERN")
                        // The flag is true when the pattern value contains any digit, as judged by
                        // InputValidator.containsDigit.
                        val isEnabled = InputValidator.containsDigit(jsonObject.getString("value"))
                        preferences.edit()
                            .putBoolean("OTC_PREMIUM_PLAN", isEnabled).apply()
                        showStoryFragment()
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

     /**
      * Uses the same remove-then-add pattern as showWebviewFragment, under the "story_frag" tag.
      */
     fun showStoryFragment() {
        if (isFinishing) return
        try {
            val fm = supportFragmentManager

            val existingFragment = fm.findFragmentByTag("story_frag")
            if (existingFragment != null) {
                fm.beginTransaction()
                    .remove(existingFragment)
                    .commitNow()
            }

            val transaction = fm.beginTransaction()
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            transaction.add(R.id.launch_in_container, StoryFrag(), "story_frag")
            if (fm.fragments.isEmpty()) transaction.addToBackStack(null) else transaction.addToBackStack(
                "story_frag"
            )
            transaction.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fm = supportFragmentManager
        // Passes each result on to every fragment the manager currently holds.
        for (frag in fm.fragments) {
            frag.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // Back finishes the activity when the container currently shows StoryFrag or when one back
        // stack entry is left. Otherwise the default pop runs, for example going from the web view
        // back to the story.
        if (supportFragmentManager.findFragmentById(R.id.launch_in_container) is StoryFrag) {
            this@StoryActivity.finish()
        } else if (supportFragmentManager.backStackEntryCount == 1) {
           this@StoryActivity.finish()
        } else {
            super.onBackPressed()
        }
    }
     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tcal4_story_activity_main)
        activityHelper = AnalyticsTracker(this)
        subscriptionChecker = UserInfoProvider(this)
        errorLayout = findViewById(R.id.layout_error)
        retryButton = findViewById(R.id.btn_retry)
        progressBar = findViewById(R.id.progressbar)
        fetchOtcStatus("")
        retryButton!!.setOnClickListener { v -> onRetryClick(v) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels queued Volley requests tagged "OTC_PREMIUM_PLAN" so that none complete after the
        // activity is gone.
        VolleyManager.getInstance(this!!).getRequestQueue()
            .cancelAll("OTC_PREMIUM_PLAN")
    }


    fun setErrorView() {
        // Any exception here, such as a view missing from the layout, is only logged.
        try{
            errorLayout!!.visibility = View.VISIBLE
            progressBar!!.visibility = View.GONE
            (findViewById<View>(R.id.tv_message) as TextView).setText(R.string.tcal4_network_error_news)
            retryButton!!.setText(R.string.tcal4_retry_txt)
        }catch (e: Exception){
          e.printStackTrace()
        }
    }

    private fun onRetryClick(v: View) {
        // Only an "ONLINE" status, in any case, hides the error and starts a new fetch; any other
        // status shows the error view again.
        if (NetworkUtils.getNetworkStatus(this).equals("ONLINE", ignoreCase = true)) {
            errorLayout!!.visibility = View.GONE
            progressBar!!.visibility = View.VISIBLE
            fetchOtcStatus("")
        } else {
            setErrorView()
        }
    }
}
