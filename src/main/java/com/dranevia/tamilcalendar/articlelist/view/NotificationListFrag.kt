/*
 * Shows a paged list of articles for one category id and, when a row is tapped, opens that row's
 * tag list, its promotion or the premium screen. The view model's notifyDataStatus drives the
 * whole screen. The fragment posts a Loaded(id, startIndex) request to it, and the collector in
 * onViewCreated answers by calling getNotificationList. The Loading, DataLoaded and Failure states
 * it then receives switch between the shimmer, the list, a bottom progress bar, an error view and
 * a retry snackbar. The scroll listener posts the next request, and the resumed and paused flags
 * gate both the collector and tag navigation.
 */
package com.dranevia.tamilcalendar.articlelist.view

import android.content.Intent
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.Article as ArticleModel
import com.dranevia.tamilcalendar.AnalyticsTracker
import com.dranevia.tamilcalendar.BaseActivity
import com.dranevia.tamilcalendar.PromoFunction
import com.dranevia.tamilcalendar.R
import com.dranevia.tamilcalendar.articlelist.view.adapter.NotificationListAdapter
import com.dranevia.tamilcalendar.articlelist.viewmodel.NotificationViewModel
import com.dranevia.tamilcalendar.otc_premium.OtcPremiumSections
import com.dranevia.utils.FontScaleHelper
import com.dranevia.utils.JsonDataMerger
import com.dranevia.utils.UserInfoProvider
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.json.JSONObject
import listener.TagClickListener
import state.NotificationState2
import kotlin.math.abs

class NotificationListFrag : Fragment(), TagClickListener {
    private var recyclerView: RecyclerView? = null
    private var adapter: NotificationListAdapter? = null
    private var viewModel: NotificationViewModel? = null
    /**
     * Offset of the next page to request; the scroll listener sets it to the current item count,
     * and each handled Loaded state copies it from the request.
     */
    private var startIndex = 0
    private var lastVisiblePosition = 0
    private var itemCount = 0
    private var shimmerLayout: ShimmerFrameLayout? = null
    private var progressBar: ProgressBar? = null
    /**
     * Category id from the last handled Loaded request, used by both retry actions, whereas tabId
     * is the id the fragment was opened or restored with.
     */
    private var page = 0
    private var iconView: ImageView? = null
    private var titleView: TextView? = null
    private var retryView: TextView? = null
    private var paused = false
    private var tabId = 0
    private var analytics: AnalyticsTracker? = null
    /**
     * Number of rows before the end that triggers the next page request; it does not set how many
     * rows a page holds.
     */
    private var pageSize = 3
    /**
     * Holds only the first non-empty page, so being empty means nothing is on screen yet, which
     * picks shimmer and the full-screen error over the progress bar and snackbar.
     */
    private var items: ArrayList<ArticleModel> = ArrayList()
    /**
     * Replaced by each DataLoaded state; any value other than "Y" (case-insensitive) stops
     * scroll-triggered loading.
     */
    private var hasMore = "Y"
    private var resumed = true
    private val allItems: ArrayList<ArticleModel> = ArrayList()
    /**
     * UI updates in the state collector run only while resumed and not paused. Emissions that
     * arrive in the background are dropped, allItems included.
     */
    private val lifecycleObserver: LifecycleEventObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                resumed = true
                paused = false
            }

            Lifecycle.Event.ON_PAUSE -> {
                resumed = false
                paused = true
            }

            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and again in onViewCreated, and removed in onDestroyView.
        lifecycle.addObserver(lifecycleObserver)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to this fragment, so the same view model and its state survive a configuration
        // change.
        viewModel = ViewModelProvider(this)[NotificationViewModel::class.java]
        return inflater.inflate(R.layout.notification_list_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops flag updates once the view is gone; onViewCreated registers the observer again for
        // the next view.
        lifecycle.removeObserver(lifecycleObserver)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun attachScrollListener() {
        // âœ… attach scroll listener
        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // RecyclerView also calls onScrolled with zero deltas after a layout change, so
                // this skips those and only real scrolling can request pages.
                if (dx != 0 || dy != 0) {
                    val layoutManager: LinearLayoutManager =
                        recyclerView.layoutManager as LinearLayoutManager
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                    itemCount =layoutManager.itemCount
                    // The next request starts right after the rows already laid out, so 20 loaded
                    // rows give startIndex 20.
                    startIndex = itemCount
                    // With pageSize 3 and 20 rows, a last visible position of 17 gives 20 <= 20
                    // and requests the next page, while position 16 gives 20 <= 19 and does
                    // nothing.
                    if (hasMore.equals("Y", ignoreCase = true) && itemCount <= lastVisiblePosition + pageSize) {
                        // Skips posting while a load is running, so the many scroll callbacks near
                        // the end do not queue repeated requests for the same offset.
                        if (viewModel!!.notifyDataStatus.value != NotificationState2.Loading)
                        try {
                            viewModel!!.notifyDataStatus.value =
                                NotificationState2.Loaded(tabId, startIndex)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        })
    }

    /**
     * method to capture touch events
     */
    private fun attachGestureDetector() {
        // âœ… add gesture detector to distinguish swipe direction
        val gestureDetector = GestureDetector(requireActivity(), object : GestureDetector.SimpleOnGestureListener() {
            // Claims the gesture for the list as soon as a finger lands, before its direction is
            // known.
            override fun onDown(e: MotionEvent): Boolean {
                recyclerView!!.parent.requestDisallowInterceptTouchEvent(true)
                return super.onDown(e)
            }

            override fun onScroll(
                e1: MotionEvent?, e2: MotionEvent,
                distanceX: Float, distanceY: Float
            ): Boolean {
                // distanceX 12 with distanceY 5 hands the gesture back to the parent, and
                // distanceX 2 with distanceY 15 keeps it in the list. A mostly vertical move of 10
                // pixels or less changes nothing.
                if (abs(distanceX.toDouble()) > abs(distanceY.toDouble())) {
                    // horizontal swipe â†’ let parent take over
                    recyclerView!!.parent.requestDisallowInterceptTouchEvent(false)
                } else if (abs(distanceY.toDouble()) > 10) {
                    // vertical swipe â†’ let RecyclerView scroll
                    recyclerView!!.parent.requestDisallowInterceptTouchEvent(true)
                }
                return super.onScroll(e1, e2, distanceX, distanceY)
            }
        })

        // âœ… attach onItemTouchListener using gesture detector
        recyclerView!!.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // Only feeds the detector; returning false leaves the RecyclerView's own scrolling
                // and item clicks untouched.
                gestureDetector.onTouchEvent(e)
                return false // let RecyclerView continue handling too
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
                // not needed
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
                // optional override, usually not needed
            }
        })
    }

    /**
     * Fills the error view shown when nothing is listed. "No data" (any case) shows the
     * notification_list_icon drawable and hides retry, while any other status shows wifi_disable
     * with a visible retry button. The title is error_message either way.
     */
    private fun updateStatusView(status: String) {
        val iconName = if (status.equals("No data", ignoreCase = true)) "notification_list_icon" else "wifi_disable"
        // getIdentifier looks the drawable up by name at runtime and returns 0 when no drawable
        // has that name.
        val id = requireContext().resources.getIdentifier(iconName, "drawable",requireContext().packageName)
        iconView!!.setImageResource(id)
        titleView!!.text = resources.getString(
            R.string.error_message
        )
        retryView!!.visibility = if (status.equals("No data", ignoreCase = true)) View.GONE else View.VISIBLE
        // Retry re-posts the last handled request, which the collector turns into a new
        // getNotificationList call.
        retryView!!.setOnClickListener(View.OnClickListener { view: View? ->
            viewModel!!.notifyDataStatus.value =
                NotificationState2.Loaded(page, startIndex)
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycle.addObserver(lifecycleObserver)
        FontScaleHelper(requireContext()).applyFontScale(resources.configuration)
        recyclerView = view.findViewById<RecyclerView>(R.id.notification_recycler_view)
        shimmerLayout = view.findViewById<ShimmerFrameLayout>(R.id.shimmer_layout_notification_list)
        progressBar = view.findViewById<ProgressBar>(R.id.notif_progress_bar)
        val successFullLayout = view.findViewById<RelativeLayout>(R.id.success_full_layout_notify)
        val errorViewLayout = view.findViewById<RelativeLayout>(R.id.error_view_notif)
        retryView = view.findViewById<TextView>(R.id.retry_btn_notify)
        iconView = view.findViewById<ImageView>(R.id.icon_notification)
        titleView = view.findViewById<TextView>(R.id.heading_message_notification)
        // Saved state wins over the arguments. Its keys come from onSaveInstanceState, while
        // "CategoryId" comes from newInstance, and with neither no first request is posted.
        if (savedInstanceState != null) {
            tabId = savedInstanceState.getInt("tabId")
            startIndex = savedInstanceState.getInt("startIndex")
            viewModel!!.notifyDataStatus.value =
                NotificationState2.Loaded(tabId, startIndex)
        } else if (arguments != null) {
            tabId = requireArguments().getInt("CategoryId")
            viewModel!!.notifyDataStatus.value =
                NotificationState2.Loaded(tabId, 0)
        }
        analytics = AnalyticsTracker(requireContext())
        recyclerView?.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        // With no item animator, rows added by addData or updateList appear without change
        // animations.
        recyclerView?.itemAnimator = null
        adapter = NotificationListAdapter(requireContext(), requireActivity().supportFragmentManager)
        // Row taps reach onItemClick, and through it onTagClick, via TagClickListener.
        adapter!!.setItemClickListener(this@NotificationListFrag)
        attachScrollListener()
        attachGestureDetector()
        // ðŸ”‘ Collect datastate
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel!!.notifyDataStatus.collectLatest { data ->
                when (data) {
                    is NotificationState2.Loading -> {
                        // The first load shows the full-screen shimmer, and a later page load only
                        // shows the bottom progress bar under the existing rows.
                        if (resumed && !paused && isAdded) {
                            errorViewLayout.visibility = View.GONE
                            if (items.isEmpty()) {
                                successFullLayout.visibility = View.GONE
                                shimmerLayout!!.startShimmer()
                                shimmerLayout!!.visibility = View.VISIBLE
                            } else {
                                if (items.isNotEmpty()) {
                                    progressBar!!.visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                    is NotificationState2.Loaded -> {
                        if (resumed && !paused && isAdded) {
                            progressBar!!.visibility = View.GONE
                            // Remembering the request lets the retry button and the snackbar
                            // repeat exactly this page.
                            page = data.tabId
                            startIndex = data.startIndex
                            // Calls the loader only when the state is not already Loading.
                            if (viewModel!!.notifyDataStatus.value != NotificationState2.Loading)
                            viewModel!!.getNotificationList(page, startIndex)
                        }
                    }

                    is NotificationState2.DataLoaded -> {
                        // onItemClick looks up rows in allItems by adapter position, so every page
                        // that is shown is appended here in arrival order.
                        if (resumed && !paused && isAdded) {
                            allItems.addAll(data.items)
                            hasMore = data.hasMore
                            try {
                                if (data.items.isNotEmpty()) {
                                    // Set the response data success in adapter
                                    progressBar!!.visibility = View.GONE
                                    errorViewLayout.visibility = View.GONE
                                    successFullLayout.visibility = View.VISIBLE
                                    // The first non-empty page becomes items and either installs
                                    // the adapter or, if one is already attached, replaces its
                                    // data; later pages are appended with addData.
                                    if (items.isEmpty()) {
                                        shimmerLayout!!.stopShimmer()
                                        shimmerLayout!!.visibility = View.GONE
                                        items = data.items
                                        if (recyclerView!!.adapter == null) {
                                            adapter!!.setNotificationListData(data.items)
                                            recyclerView!!.adapter = adapter
                                        } else {
                                            adapter!!.updateList(data.items)
                                        }
                                    } else {
                                        if (items.isNotEmpty()) {
                                            adapter!!.addData(data.items)
                                        }
                                    }
                                } else {
                                    // An empty page ends all loading indicators. The "No data"
                                    // view appears only when nothing has been shown, so an empty
                                    // later page leaves the existing rows as they are.
                                    shimmerLayout!!.stopShimmer()
                                    shimmerLayout!!.visibility = View.GONE
                                    progressBar!!.visibility = View.GONE
                                    if (items.isEmpty()) {
                                        successFullLayout.visibility = View.GONE
                                        errorViewLayout.visibility = View.VISIBLE
                                        updateStatusView("No data")
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                    is NotificationState2.Failure -> {
                        if (resumed && !paused && isAdded) {
                            progressBar!!.visibility = View.GONE
                            shimmerLayout!!.stopShimmer()
                            shimmerLayout!!.visibility = View.GONE
                            // A failed first load replaces the screen with the network error and
                            // its retry button, and a failed later page keeps the rows and offers
                            // a retry snackbar instead.
                            if (items.isEmpty()) {
                                successFullLayout.visibility = View.GONE
                                errorViewLayout.visibility = View.VISIBLE
                                updateStatusView("network")
                            } else {
                                if (items.isNotEmpty()) {
                                    // this part for scrolling data load failure case
                                    buildRetrySnackbar(page)
                                }
                            }
                        }
                    }
                }
            }
        }
    } //end of onViewCreated


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("tabId", tabId)
        // startIndex is always saved as 0, so a restored fragment requests from the first row of
        // its saved tabId again.
        outState.putInt("startIndex", 0)
    }

    override fun onPause() {
        super.onPause()
    }

    // ðŸ”§ Helpers
    private fun showFullScreenAds() {
        try {
            // Creates an anonymous BaseActivity subclass only to call LoadModuleInterstitialAd;
            // any exception is printed and swallowed so click handling carries on.
            val baseActivity = object : BaseActivity() {}
            baseActivity.LoadModuleInterstitialAd()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Receives the page value of the failed load, and the Retry action posts it with the current
     * startIndex; the !! throws if null is passed.
     */
    private fun buildRetrySnackbar(categoryId: Int?) {
        val snackbar = Snackbar.make(
            requireView(), resources.getString(R.string.error_message), Snackbar.LENGTH_LONG
        ).setActionTextColor(
            ContextCompat.getColor(requireContext(), R.color.bg_color_dark)
        )
        snackbar.setAction("Retry", View.OnClickListener { view: View? ->
            viewModel!!.notifyDataStatus.value =
                NotificationState2.Loaded(categoryId!!, startIndex)
        })
        snackbar.show()
    }

    companion object {
        /**
         * Stores the id under "CategoryId", which onViewCreated reads when there is no saved
         * state.
         */
        fun newInstance(CategoryId: Int): Fragment {
            val myFragment: Fragment = NotificationListFrag()
            val args = Bundle()
            args.putInt("CategoryId", CategoryId)
            myFragment.arguments = args
            return myFragment
        }
    }

    fun maybeShowAd() {
        showFullScreenAds()
    }


    /**
     * position is an adapter position and indexes allItems, which holds every page shown in
     * adapter order.
     */
    override fun onItemClick(position: Int) {
        // Example: a row marked "Y" opens only for a user whose premium flag is "Y", and any other
        // user gets the premium sections screen; rows marked "N" or empty open for everyone.
        if (allItems[position].isPremiumContent.equals("N", ignoreCase = true)
            || allItems[position].isPremiumContent.isEmpty()
            || UserInfoProvider(requireActivity()).getPremiumPlanFlag().equals("Y", ignoreCase = true)
        ) {
            // An interstitial is attempted only when isAd is present, non-empty and equal to "N"
            // ignoring case.
            if (allItems[position].isAd != null) {
                if (allItems[position].isAd!!.isNotEmpty() && allItems[position].isAd.equals(
                        "N",
                        ignoreCase = true
                    )
                ) {
                    maybeShowAd()
                }
            }
            // A non-empty cNavType takes precedence over promoAction. Its JSON catId and name go
            // to onTagClick, with optInt and optString giving 0 and an empty name when a key is
            // absent.
            if (allItems[position].cNavType.isNotEmpty()) { // to check if inner tag click available
                val mJsonDataTM = JSONObject(allItems[position].cNavType)
                val mCatId = mJsonDataTM.optInt("catId")
                val mName = mJsonDataTM.optString("name")
                onTagClick(mCatId, mName)
            } else {
                if (allItems[position].promoAction.isNotEmpty()) { // to check if promoaction item available
                    try {
                        val promotionData = allItems[position].promoAction
                        val jsonObject = JSONObject(promotionData)
                        val actionType = jsonObject.getString("actionType")
                        val data = jsonObject.getJSONObject("data")
                        // With appendData, its "tm" object is merged by JsonDataMerger, and
                        // actionType and data are read back from the merged JSON. Without it, the
                        // original actionType and the data object are used. Missing keys or bad
                        // JSON throw and are caught below, so the tap then does nothing.
                        if (jsonObject.has("appendData")) {
                            val appendDataObject = jsonObject.getJSONObject("appendData")
                            val tmData = appendDataObject.getJSONObject("tm")
                            val mergedJson = JsonDataMerger.mergeIntoData(jsonObject.toString(), tmData)
                            val mergedJsonObject = JSONObject(mergedJson)
                            val mActionType = mergedJsonObject.getString("actionType")
                            val mData = mergedJsonObject.getString("data")
                            PromoFunction().setPromotion(mActionType, mData, requireContext())
                        } else {
                            PromoFunction().setPromotion(actionType, data.toString(), requireContext())
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } else {
            startActivity(Intent(requireActivity(), OtcPremiumSections::class.java))
        }
    }

    /**
     * creates tag based list view showing single activity and fragment
     * in a tag item if user click this item it goes to tag list of articles
     * with category name
     * @param catId    category id
     * @param tagName  tag name
     */
    override fun onTagClick(catId: Int, tagName: String) {
        // Navigation is skipped unless the fragment is resumed, not paused and added, so a tag
        // click that arrives while paused is dropped.
        if (resumed && !paused && isAdded) {
            maybeShowAd()
            // The label embeds the id, so catId 12 logs "category_id_12".
            analytics!!.logCustomEvent("content_category", "tag_action", "category_id_$catId", 0L)
            val nextFrag: Fragment = TagsListFrag()
            val args = Bundle()
            args.putInt("CategoryId", catId)
            args.putString("tagName", tagName)
            nextFrag.setArguments(args)
            // add rather than replace keeps this fragment and its list under the tag list, and
            // back pops the tag list off. tag is this fragment's own tag, used as both the new
            // fragment's tag and the back-stack name.
            requireActivity().supportFragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .add(R.id.homecontainer, nextFrag, tag)
                .addToBackStack(tag)
                .commit()
        }
    }
} //final class end
