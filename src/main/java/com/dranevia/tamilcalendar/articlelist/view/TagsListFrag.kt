/*
 * Shows a paged article list for one category or tag. Setting the ViewModel's notifyDataStatus to
 * Loaded asks it for the page that starts at a given index, and the fragment reacts to the
 * Loading, DataLoaded and Failure states it collects by switching between shimmer, list, bottom
 * progress bar, error layout and retry snackbar. Scrolling near the end, the retry button, the
 * snackbar action and a resume after a missed first page all ask for more data by setting Loaded
 * again. Tapping an item can open another instance of this fragment for a tag, run a promotion,
 * show an ad or send the user to the premium screen.
 */
package com.dranevia.tamilcalendar.articlelist.view

import android.content.Context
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

import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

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

import app.model.Article as ArticleModel

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import org.json.JSONObject

import listener.TagClickListener

import state.NotificationState2

/**
 * Serves as its own adapter's click listener, so both tag clicks and item clicks from the list
 * come back here.
 */
class TagsListFrag : Fragment(), TagClickListener {

    private var recyclerView: RecyclerView? = null
    private var adapter: NotificationListAdapter? = null
    private var viewModel: NotificationViewModel? = null

    /**
     * Start index sent with the next request; the scroll listener sets it to the adapter's item
     * count.
     */
    private var totalItems = 0
    private var lastVisiblePosition = 0
    private var itemCount = 0
    private var shimmerLayout: ShimmerFrameLayout? = null
    private var progressBar: ProgressBar? = null
    /**
     * Set from the tabId of the last Loaded state, which is the category id, and used again when a
     * retry is sent.
     */
    private var currentPage = 0
    private var paused = false
    private var categoryId = 0
    private var tagName: String? = null
    /**
     * Number of rows from the end of the list at which the next page is requested.
     */
    private val prefetchThreshold = 3
    /**
     * Compared case-insensitively with "Y"; paging stops once a DataLoaded state carries anything
     * else.
     */
    private var hasMore = "Y"
    /**
     * This flag and paused must both allow it before any state changes the UI or records items.
     */
    private var active = true
    /**
     * Set when a DataLoaded state arrives while the fragment is inactive and nothing is shown yet,
     * so the first page is fetched again on resume.
     */
    private var pendingReload = false

    /**
     * Used only to tell whether any page has been shown; it holds the first page's list.
     */
    private var notifications = ArrayList<ArticleModel>()
    /**
     * Every item shown so far, in adapter order; onItemClick reads it by position.
     */
    private var allItems = ArrayList<Any>()

    private var iconView: ImageView? = null
    private var messageView: TextView? = null
    private var retryButton: TextView? = null

    private val lifecycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        fun onFragmentPause() {
            active = false
            paused = true
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onFragmentResume() {
            // A hidden fragment stays inactive on resume and its pending reload waits.
            if (isVisible) {
                active = true
                paused = false
                if (pendingReload) {
                    pendingReload = false
                    // Cleared before asking again from index 0, so positions in allItems still
                    // match the adapter.
                    allItems.clear()
                    viewModel?.notifyDataStatus?.value = NotificationState2.Loaded(categoryId, 0)
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycle.addObserver(lifecycleObserver)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to this fragment, so each TagsListFrag on the back stack has its own state flow.
        viewModel = ViewModelProvider(this).get(NotificationViewModel::class.java)
        return inflater.inflate(R.layout.fragment_tags_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Apply font scale
        FontScaleHelper(requireContext()).applyFontScale(resources.configuration)
        // Bind views
        recyclerView = view.findViewById(R.id.recycler_view)
        shimmerLayout = view.findViewById(R.id.shimmer_layout)
        progressBar = view.findViewById(R.id.progress_bar)
        val success = view.findViewById<RelativeLayout>(R.id.success_rel_layout_id)
        val error = view.findViewById<RelativeLayout>(R.id.error_layout_id)
        retryButton = view.findViewById(R.id.errorRetryButton)
        val backArrow = view.findViewById<ImageView>(R.id.back_arrow)
        val headTitle = view.findViewById<TextView>(R.id.tvTaghead)

        iconView = view.findViewById(R.id.errorImage)
        messageView = view.findViewById(R.id.errorMsg)
        // Fetch arguments
        arguments?.let {
            // Same keys that onTagClick puts in the bundle of the fragment it opens.
            categoryId = requireArguments().getInt("CategoryId")
            tagName = requireArguments().getString("tagName")
            // Triggers the first fetch, from start index 0, through the collector set up further
            // down.
            viewModel?.notifyDataStatus?.value = NotificationState2.Loaded(categoryId, 0)
        }

        // Header title
        tagName?.let {
            // A non-empty tag name is shown as given, an empty one falls back to R.string.opt, and
            // a null one (the run branch) to R.string.ms_tags.
            if (it.isNotEmpty()) {
                headTitle.text = tagName
            } else headTitle.text = requireContext().resources.getString(R.string.opt)
        } ?: run {
            headTitle.text = requireContext().resources.getString(R.string.ms_tags)
        }

        // Back navigation
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                requireActivity().supportFragmentManager.popBackStackImmediate()
            }
        }
        // Tied to viewLifecycleOwner, so the callback is removed with this view; the back arrow
        // goes through the same handler.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
        backArrow.setOnClickListener { callback.handleOnBackPressed() }

        // RecyclerView setup
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        // Turns off item change animations.
        recyclerView?.itemAnimator = null

        // Adapter
        adapter = NotificationListAdapter(requireContext(), requireActivity().supportFragmentManager)
        adapter?.setItemClickListener(this)
        attachScrollListener()
        attachTouchInterceptor()

        // Observe ViewModel state
        lifecycleScope.launch {
            viewModel?.notifyDataStatus?.collectLatest { state ->
                when (state) {
                    is NotificationState2.Loaded -> {
                        // State changes that arrive while paused, inactive or detached are ignored
                        // here.
                        if (active && !paused && isAdded) {
                            progressBar?.visibility = View.GONE
                            currentPage = state.tabId
                            totalItems = state.startIndex
                            // The fetch is requested only when the flow does not hold Loading, so
                            // a repeated Loaded does not start a second request.
                            if (viewModel?.notifyDataStatus?.value != NotificationState2.Loading)
                                viewModel?.getNotificationList(
                                    currentPage,
                                    totalItems
                                )
                        }
                    }

                    is NotificationState2.Loading -> {
                        if (active && !paused && isAdded) {
                            error.visibility = View.GONE
                            // No rows yet shows the full-screen shimmer; later pages show only the
                            // bottom progress bar.
                            if (notifications.isEmpty()) {
                                success.visibility = View.GONE
                                shimmerLayout?.startShimmer()
                                shimmerLayout?.visibility = View.VISIBLE
                            } else if (notifications.isNotEmpty()) {
                                progressBar?.visibility = View.VISIBLE
                            }
                        }
                    }

                    is NotificationState2.DataLoaded -> {
                        // Only pages that are shown are recorded, because onItemClick indexes
                        // allItems by adapter position.
                        if (active && !paused && isAdded) {
                            allItems.addAll(state.items)
                            hasMore = state.hasMore
                            try {
                                if (state.items.isNotEmpty()) {
                                    progressBar?.visibility = View.GONE
                                    error.visibility = View.GONE
                                    success.visibility = View.VISIBLE
                                    // The first non-empty page stops the shimmer, keeps the list
                                    // and attaches the adapter if none is set yet; later pages are
                                    // appended with addData.
                                    if (notifications.isEmpty()) {
                                        shimmerLayout?.stopShimmer()
                                        shimmerLayout?.visibility = View.GONE
                                        notifications = state.items
                                        if (recyclerView?.adapter == null) {
                                            adapter?.setNotificationListData(state.items)
                                            recyclerView?.adapter = adapter
                                        } else adapter?.updateList(
                                            state.items
                                        )
                                    } else if (notifications.isNotEmpty()) {
                                        adapter?.addData(state.items)
                                    }
                                } else if (notifications.isNotEmpty()) {
                                    progressBar?.visibility = View.GONE
                                } else {
                                    shimmerLayout?.stopShimmer()
                                    shimmerLayout?.visibility = View.GONE
                                    progressBar?.visibility = View.GONE
                                    success.visibility = View.GONE
                                    error.visibility = View.VISIBLE
                                    showState("No data")
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else if (notifications.isEmpty()) {
                            pendingReload = true
                        }

                    }

                    is NotificationState2.Failure -> {
                        if (active && !paused && isAdded) {
                            progressBar?.visibility = View.GONE
                            shimmerLayout?.stopShimmer()
                            shimmerLayout?.visibility = View.GONE
                            // A failure before any rows shows the network error layout with retry;
                            // after rows exist only a snackbar is shown and the list stays.
                            if (notifications.isEmpty()) {
                                success.visibility = View.GONE
                                error.visibility = View.VISIBLE
                                showState("network")
                            } else if (notifications.isNotEmpty()) {
                                showRetrySnackbar(currentPage)
                            }
                        }
                    }

                }
            }
        }

    }

    private fun attachScrollListener() {
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(rv, dx, dy)
                // Skips callbacks with no movement, so layout passes alone do not trigger a fetch.
                if (dx == 0 && dy == 0) return

                val manager = rv.layoutManager as LinearLayoutManager
                lastVisiblePosition = manager.findLastVisibleItemPosition()
                itemCount = manager.itemCount
                totalItems = itemCount

                // Example: 20 items with the last visible at position 17 gives 20 <= 17 + 3, so
                // the next page is asked for from index 20.
                if (hasMore.equals("Y", true) &&
                    itemCount <= lastVisiblePosition + prefetchThreshold &&
                    viewModel?.notifyDataStatus?.value != NotificationState2.Loading
                ) {
                    try {
                        viewModel?.notifyDataStatus?.value = NotificationState2.Loaded(
                            categoryId,
                            totalItems
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    private fun attachTouchInterceptor() {
        // Hand horizontal swipes to the parent, keep vertical scrolls in the list
        val gestureDetector = GestureDetector(
            requireActivity(),
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onDown(e: MotionEvent): Boolean {
                    // Each touch starts with the parent barred from intercepting, so the list gets
                    // the gesture first.
                    recyclerView!!.parent.requestDisallowInterceptTouchEvent(true)
                    return super.onDown(e)
                }

                override fun onScroll(
                    e1: MotionEvent?,
                    e2: MotionEvent,
                    distanceX: Float,
                    distanceY: Float
                ): Boolean {
                    // Example: distanceX 15 and distanceY 4 let the parent take the swipe; a
                    // mostly vertical move of more than 10 px keeps it in the list, and smaller
                    // vertical moves change nothing.
                    if (Math.abs(distanceX) > Math.abs(distanceY))
                        recyclerView!!.parent.requestDisallowInterceptTouchEvent(false)
                    else if (Math.abs(distanceY) > 10f)
                        recyclerView!!.parent.requestDisallowInterceptTouchEvent(true)
                    return super.onScroll(e1, e2, distanceX, distanceY)
                }
            })
        recyclerView!!.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                // The detector only watches events; returning false leaves normal RecyclerView
                // handling in place.
                gestureDetector.onTouchEvent(e)
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })
    }

    override fun onTagClick(tagsId: Int, tagsName: String) {
        // Only acts while the fragment is shown and active.
        if (isAdded && active && !paused) {
            showAd()
            val frag = TagsListFrag()
            val b = Bundle().apply {
                putInt("CategoryId", tagsId)
                putString("tagName", tagsName)
            }
            frag.arguments = b
            // The new fragment is added over the main content under this fragment's tag and put on
            // the back stack, so back removes it and shows this list again.
            requireActivity().supportFragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .add(R.id.main_activity_content_id, frag, tag)
                .addToBackStack(tag).commit()
        }
    }


    private fun showState(type: String) {
        // "No data" in any case picks the list icon and hides retry; any other type picks the wifi
        // icon and shows retry.
        val iconName =
            if (type.equals("No data", true)) "notification_list_icon" else "wifi_disable"
        // The drawable is looked up by name in this app's package.
        iconView?.setImageResource(
            requireContext().resources.getIdentifier(
                iconName,
                "drawable",
                requireContext().packageName
            )
        )
        messageView?.text = resources.getString(R.string.no_internet_connection)
        retryButton?.visibility = if (type.equals(
                "No data",
                true
            )
        ) View.GONE else View.VISIBLE
        retryButton?.setOnClickListener { onEmptyActionClick(it) }
    }

    private fun onEmptyActionClick(view: View?) {
        // Asks again with the saved page and start index, so the fetch repeats where it stopped.
        viewModel?.notifyDataStatus?.value =
            NotificationState2.Loaded(currentPage, totalItems)
    }

    override fun onItemClick(position: Int) {
        // Opens the item if it is marked "N" or has an empty premium flag, or if the user's plan
        // flag is "Y"; anything else goes to OtcPremiumSections.
        if ((allItems[position] as ArticleModel).isPremiumContent.equals(
                "N",
                true
            ) || (allItems[position] as ArticleModel).isPremiumContent.length == 0 || UserInfoProvider(
                requireActivity()
            ).premiumPlanFlag
                .equals("Y", true)
        ) {
            // Items whose isAd is "N" show an ad first.
            if ((allItems[position] as ArticleModel).isAd != null
                && (allItems[position] as ArticleModel).isAd.isNotEmpty()
                && (allItems[position] as ArticleModel).isAd.equals("N", true)
            ) {
                showAd()
            }
            // A non-empty cNavType is read as JSON with catId and name and opens that tag's list;
            // promoAction is used only when cNavType is empty.
            if ((allItems[position] as ArticleModel).cNavType.isNotEmpty()) {
                val catNavTypeObj = JSONObject(
                    (allItems[position] as ArticleModel).cNavType
                )
                val catId = catNavTypeObj.optInt("catId")
                val name = catNavTypeObj.optString("name")
                onTagClick(catId, name)
            } else if ((allItems[position] as ArticleModel).promoAction.isNotEmpty()) {
                try {
                    val obj = JSONObject((allItems[position] as ArticleModel).promoAction)
                    // Read before the appendData check; JSON errors here and in the merge are
                    // caught and printed, and nothing is opened.
                    val actionType = obj.getString("actionType")
                    val data = obj.getJSONObject("data")

                    if (obj.has("appendData")) {
                        val appendData = obj.getJSONObject("appendData")
                        // The whole action object and the "tm" object of appendData go to the
                        // merger, and actionType and data are read from the JSON it returns.
                        val updatedData = JsonDataMerger.mergeIntoData(
                            obj.toString(),
                            appendData.getJSONObject("tm")
                        )

                        val updatedObj = JSONObject(updatedData)
                        PromoFunction()
                            .setPromotion(
                                updatedObj.getString("actionType"),
                                updatedObj.getString("data"),
                                requireContext()
                            )
                    } else {
                        PromoFunction()
                            .setPromotion(actionType, data.toString(), requireContext())
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        } else {
            startActivity(
                Intent(
                    requireActivity(),
                    OtcPremiumSections::class.java
                )
            )
        }
    }

    /**
     * Called before opening a tag and for items whose isAd is "N".
     */
    fun showAd() {
        showFullScreenAds()
    }

    private fun showFullScreenAds() {
        // Exceptions from building the activity or loading the ad are caught and printed.
        try {
            object : BaseActivity() {}
                .let {
                    it.LoadModuleInterstitialAd()
                }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    private fun showRetrySnackbar(currentPage: Int?) {
        val snackbar = Snackbar.make(
            requireView(), resources.getString(R.string.no_internet_connection),
            Snackbar.LENGTH_LONG
        ).setActionTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.white
            )
        )

        // Retry sends the page given when the snackbar was made, with totalItems as it is at the
        // moment of the tap.
        snackbar.setAction("Retry") {
            viewModel?.notifyDataStatus?.value =
                NotificationState2.Loaded(currentPage!!, totalItems)
        }
        snackbar.show()
    }
}
