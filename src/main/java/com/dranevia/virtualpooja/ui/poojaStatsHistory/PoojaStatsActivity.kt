/*
 * Shows pooja statistics as a horizontal list of per-god stats, four summary counters and a capped
 * coin count, all loaded through the view model. The view model's LiveData state decides which
 * panel is visible. onCreate binds the views, registers the observer, attaches the adapter, and
 * then starts the load only if the device is online. EmptyResult shows the progress bar,
 * ValueResult appends stats and fills the summary, and MessageResult or no network switches to the
 * retry panel. showFailedView wires the retry button to repeat the online check and the load.
 */
package com.dranevia.virtualpooja.ui.poojaStatsHistory

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dranevia.utils.NetworkUtils
import com.dranevia.virtualpooja.R
import com.dranevia.virtualpooja.data.remote.dto.PoojaGodStats
import com.dranevia.virtualpooja.data.remote.dto.PoojaStatsResponse
import com.dranevia.virtualpooja.utils.ResultWrapper
import dagger.hilt.android.AndroidEntryPoint
import listeners.ItemClickListener

@AndroidEntryPoint
class PoojaStatsActivity : Hilt_PoojaStatsActivity() {

    private lateinit var coinCountView: TextView
    private var emptyStats: TextView? = null
    private var btnRetry: LinearLayout? = null
    private var mProgressBar: ProgressBar? = null
    private var mPoojaStatsContainer: LinearLayout? = null
    private var noInternetview: LinearLayout? = null
    private var setErrorTitle: TextView? = null
    private var setErrorMsg: TextView? = null

    /**
     * This list is handed to the adapter at construction. Each ValueResult appends to it, and
     * nothing here clears it.
     */
    private var poojaGodStatsList: ArrayList<PoojaGodStats?>? = null
    private var poojaStatsAdapter: PoojaStatsAdapter? = null
    private var poojaStatsRecyclerView: RecyclerView? = null

    private val poojaStatsViewModel: PoojaStatsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pooja_page_stats)
        val backBtn = findViewById<ImageView>(R.id.header_back_btn)
        backBtn.setOnClickListener { onBackPressedDispatcher.onBackPressed() }

        val count1 = findViewById<TextView>(R.id.pooja_count_view1)
        val title1 = findViewById<TextView>(R.id.pooja_count_desc1)
        val count2 = findViewById<TextView>(R.id.pooja_count_view2)
        val title2 = findViewById<TextView>(R.id.pooja_count_desc2)
        val count3 = findViewById<TextView>(R.id.pooja_count_view3)
        val title3 = findViewById<TextView>(R.id.pooja_count_desc3)
        val count4 = findViewById<TextView>(R.id.pooja_count_view4)
        val title4 = findViewById<TextView>(R.id.pooja_count_desc4)
        mProgressBar = findViewById(R.id.pb_pooja)
        noInternetview = findViewById(R.id.no_internet_view)
        mPoojaStatsContainer = findViewById(R.id.pooja_stats_container)
        btnRetry = findViewById(R.id.retry_btn)
        setErrorTitle = findViewById(R.id.error_title_id)
        setErrorMsg = findViewById(R.id.error_msg_id)
        emptyStats = findViewById(R.id.empty_stats)
        coinCountView = findViewById(R.id.coinCount)
        val currentCoin = poojaStatsViewModel.currentCoin
        // For example, 1250 coins shows as "999+", while 999 shows as "999".
        coinCountView.text =
            if (currentCoin > 999) "999+" else "$currentCoin"
        poojaGodStatsList = ArrayList()
        poojaStatsRecyclerView = findViewById(R.id.pooja_stats_list)
        val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        poojaStatsRecyclerView!!.layoutManager = mLayoutManager
        poojaStatsRecyclerView!!.isHorizontalScrollBarEnabled = true
        poojaStatsRecyclerView!!.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        poojaStatsRecyclerView!!.setHasFixedSize(false)
        poojaStatsRecyclerView!!.isNestedScrollingEnabled = true

        // Adapter calls inside use ?. so they are skipped while poojaStatsAdapter is still null.
        poojaStatsViewModel.poojaStatsState.observe(this) { result ->
            when (result) {
                is ResultWrapper.EmptyResult -> {
                    swipeProgress(true)
                }

                is ResultWrapper.ValueResult -> {
                    // The container becomes visible on any value result, even one without
                    // poojaGodStats.
                    mPoojaStatsContainer?.visibility = View.VISIBLE
                    swipeProgress(false)
                    (result.value as PoojaStatsResponse?)?.let { data ->
                        data.poojaGodStats?.let { stats ->
                            val insertStart = poojaGodStatsList!!.size
                            poojaGodStatsList?.addAll(stats)
                            // insertStart is the size before addAll, so with 3 existing items and
                            // 5 new ones, positions 3 to 7 are notified.
                            poojaStatsAdapter?.notifyItemRangeInserted(insertStart, stats.size)
                            // The empty message shows only when the list is still empty after
                            // appending, so a non-empty earlier batch keeps the list visible even
                            // if this batch is empty.
                            if (stats.isEmpty() && poojaGodStatsList!!.isEmpty()) {
                                poojaStatsRecyclerView?.visibility = View.GONE
                                emptyStats?.visibility = View.VISIBLE
                            } else {
                                poojaStatsRecyclerView?.visibility = View.VISIBLE
                                emptyStats?.visibility = View.GONE
                            }
                        }
                    }
                    (result.value as PoojaStatsResponse?)?.poojaSummary?.let { summaries ->
                        count1.text = summaries[0].value.toString()
                        // Summary entries map by position to the four fixed count/title pairs, so
                        // poojaSummary needs at least four entries or the indexing throws.
                        title1.text = summaries[0].title.toString()
                        count2.text = summaries[1].value.toString()
                        title2.text = summaries[1].title.toString()
                        count3.text = summaries[2].value.toString()
                        title3.text = summaries[2].title.toString()
                        count4.text = summaries[3].value.toString()
                        title4.text = summaries[3].title.toString()
                    }
                    // This runs after every value result, whether or not it carried stats.
                    poojaStatsAdapter?.setLoaded()
                }

                is ResultWrapper.MessageResult -> showFailedView()
            }
        }

        // poojaGodStatsList was assigned at the start of onCreate, so the !! holds here.
        poojaStatsAdapter = PoojaStatsAdapter(this@PoojaStatsActivity, poojaGodStatsList!!)
        poojaStatsRecyclerView!!.adapter = poojaStatsAdapter
        // Item clicks are ignored on this screen
        poojaStatsAdapter?.setOnItemClickListener(object : ItemClickListener {
            override fun onItemClick(view: View, position: Int) {}
        })
        // Offline, no request is made and the retry panel is shown straight away.
        if (NetworkUtils.isOnline(this)) {
            poojaStatsViewModel.loadInitialPoojaStats()
        } else {
            showFailedView()
        }
    }

    /**
     * This serves both MessageResult and the offline case, and it always sets the no-internet
     * title and message whatever the cause. Each call replaces the retry button's click listener.
     */
    private fun showFailedView() {
        swipeProgress(false)
        noInternetview?.visibility = View.VISIBLE
        mPoojaStatsContainer?.visibility = View.GONE
        setErrorTitle?.setText(R.string.no_internet_title)
        setErrorMsg?.setText(R.string.no_internet_msg)
        val taptoretry = findViewById<TextView>(R.id.text_tap_to_retry)
        taptoretry.setText(R.string.tap_to_retry)
        // A tap hides both panels and shows progress. If still offline, this method runs again and
        // reshows the panel; otherwise the observer's ValueResult branch reveals the container.
        btnRetry!!.setOnClickListener {
            swipeProgress(true)
            noInternetview?.visibility = View.GONE
            mPoojaStatsContainer?.visibility = View.GONE
            if (NetworkUtils.isOnline(this@PoojaStatsActivity)) {
                poojaStatsViewModel.loadInitialPoojaStats()
            } else {
                showFailedView()
            }
        }
    }

    /**
     * Only the progress bar's visibility changes here; callers set the other panels themselves.
     */
    private fun swipeProgress(show: Boolean) {
        mProgressBar?.visibility = if (show) View.VISIBLE else View.GONE
    }
}
