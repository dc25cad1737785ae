/*
 * Shows a video list only after a subscription check. onCreate asks ApiClient for the plan status.
 * A parsed reply saves the premium flag, keeps the subscription URL and adds VideoListFragment.
 * Any failure shows an error layout whose retry button repeats the request when online. Clicks
 * from the list arrive through onVideoClick, which opens VideoFragment for premium users and a web
 * view of the subscription URL for everyone else. Every screen is a fragment added to
 * R.id.container, and onBackPressed uses the back stack count to choose between popping and
 * finishing.
 */
package com.dranevia.tamilcalendar.otc_vplayer

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import api2.ApiCallback
import api2.ApiClient
import com.dranevia.tamilcalendar.R
import com.dranevia.utils.InputValidator
import com.dranevia.utils.NetworkUtils
import com.dranevia.utils.OtcWebviewFrag
import com.dranevia.utils.UserInfoProvider
import com.dranevia.utils.VolleyManager
import org.json.JSONObject
import app.video.OnVideoClickListener
import app.video.VideoFragment
import app.video.VideoListFragment
import java.util.HashMap

class YouTubePlayerActivity : AppCompatActivity(), OnVideoClickListener  {

    private var otcApi: ApiClient? = null
    private var userPrefs: UserInfoProvider? = null
    private var progressBar :ProgressBar? = null
    private var errorLayout: LinearLayout? = null
    private var retryButton: TextView? = null
    /**
     * Assigned only when a plan-status reply parses; onVideoClick hands it to the web view for
     * users without the premium flag.
     */
    private lateinit var subsUrl: String
    private lateinit var renewUrl: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youtube_player)
        userPrefs = UserInfoProvider(this)
        errorLayout = findViewById(R.id.root_layout)
        retryButton = findViewById(R.id.retryButton)
        progressBar = findViewById(R.id.progressBar)


        fetchSubscriptionInfo("")

        // Retry fetches again only when NetworkUtils reports ONLINE, compared ignoring case;
        // offline it just redraws the error view so the user can tap again.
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
     * Created on first use and reused, so every request from this activity goes through one
     * ApiClient.
     */
    private fun getOtcApiInstance(): ApiClient {
        if (otcApi == null) {
            otcApi = ApiClient(this)
        }
        return otcApi as ApiClient
    }

    /**
     * Sends updateAction under the key action and routes the reply: a parsed body leads to
     * showDefaultList, while a null body, any exception during parsing or ApiError ends in
     * setErrorView.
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
                        // getString throws when subsUrl or renewUrl is absent, and the catch below
                        // turns that into the error view before any premium flag is saved.
                        subsUrl = objRes.getString("subsUrl")
                        renewUrl = objRes.getString("renewUrl")

                        var prefs = getSharedPreferences("com.dranevia.tamilcalendar.prefs", MODE_PRIVATE)
                        var obj = objRes.getJSONObject("SUBSPATTERN")
                        // The boolean InputValidator.containsDigit returns for SUBSPATTERN.value
                        // is what gets saved as OTC_PREMIUM_PLAN in the app's private preferences.
                        val isActive = InputValidator.containsDigit(obj.getString("value"))

                        prefs.edit().putBoolean("OTC_PREMIUM_PLAN", isActive).apply()
                        showDefaultList()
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

    override fun onDestroy() {
        super.onDestroy()
        // Cancels requests in the shared Volley queue that carry the tag OTC_PREMIUM_PLAN.
        VolleyManager.getInstance(this).requestQueue.cancelAll("OTC_PREMIUM_PLAN")
    }
    /**
     * Reveals the error layout with the error title and retry label and hides the progress bar;
     * the catch logs any failure so it does not escape into the network callback that called it.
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

    override fun onVideoClick(videoId: String) {
        try {
            // Premium means getPremiumPlanFlag equals Y ignoring case; any other value, including
            // an empty one, sends the user to the subscription page.
            val isPremiumPlan: Boolean = userPrefs!!.getPremiumPlanFlag().equals("Y", true)
            if (isPremiumPlan) {
                // Even premium users need an ONLINE status, compared case-sensitively here, before
                // the player opens; otherwise only a toast appears.
                if (NetworkUtils.getNetworkStatus(this) == "ONLINE") showYoutubeList(videoId) else showNoNetworkToast()
            } else {
                showWebview(subsUrl)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Adds a VideoFragment with the clicked id as the argument videoId on top of the list, and
     * does nothing once the activity is finishing.
     */
    private fun showYoutubeList(videoId: String) {
        if (!isFinishing) {
            try {
                // Start a new fragment transaction
                val fragmentManager = supportFragmentManager
                val newFragmentToShow = VideoFragment()
                val bundle = Bundle()
                bundle.putString("videoId", videoId)
                newFragmentToShow.setArguments(bundle)
                val transaction = fragmentManager.beginTransaction()
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                val fragmentTag = "youtube_List_frag"

                // Add new fragment
                transaction.add(R.id.container, newFragmentToShow, fragmentTag)

                // Handle back stack
                if (fragmentManager.backStackEntryCount == 0) {
                    transaction.addToBackStack(null)
                } else {
                    transaction.addToBackStack(fragmentTag)
                }

                // Commit transaction
                transaction.commit()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Loads loadurl in OtcWebviewFrag. Any older instance under webview_frag is first removed with
     * commitNow, which runs at once, so the container never holds two fragments with that tag.
     */
    private fun showWebview(loadurl: String?) {
        if (!isFinishing) {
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
                transaction.add(R.id.container, newFragmentToShow, "webview_frag")

                // Handle back stack
                if (supportFragmentManager.fragments.isEmpty()) {
                    transaction.addToBackStack(null)
                } else {
                    transaction.addToBackStack("webview_frag")
                }

                // Commit transaction
                transaction.commit()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }


    fun showNoNetworkToast(){
        Toast.makeText(this, getResources().getText(R.string.no_internet), Toast.LENGTH_SHORT).show()
    }

    /**
     * Adds VideoListFragment under youtube_List_frag. On the first load the manager holds no
     * fragments, so the back stack entry gets a null name.
     */
    fun showDefaultList(){
        if (! isFinishing) {
            try {
                // Start a new fragment transaction
                val fragmentManager = supportFragmentManager
                    val newFragmentToShow: Fragment = VideoListFragment()
                    val transaction = fragmentManager.beginTransaction()
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    val fragmentTag: String = "youtube_List_frag"
                    transaction.add(R.id.container, newFragmentToShow, fragmentTag)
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
     * Forwards each activity result to every fragment the manager holds, so a fragment that
     * started an activity gets its result through here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, datas: Intent?) {
        super.onActivityResult(requestCode, resultCode, datas)
        val fragments = supportFragmentManager.fragments
        for (fragment in fragments) {
            fragment.onActivityResult(requestCode, resultCode, datas)
        }
    }

    /**
     * The top fragment in R.id.container decides first. A visible list closes the activity.
     * Otherwise one back stack entry closes it, two entries pop the top, and any other count uses
     * the default handling.
     */
    override fun onBackPressed() {
        val fragmentManager = supportFragmentManager
        val currentFragment = fragmentManager.findFragmentById(R.id.container)

        if (currentFragment is VideoListFragment) {
            // If the video list is visible, close the activity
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
