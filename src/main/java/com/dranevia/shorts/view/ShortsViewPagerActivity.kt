/*
 * Hosts a vertical ViewPager2 feed of short videos that pages through content fetched by
 * ShortsViewModel from a URL taken from the launch intent or the saved state. The activity
 * observes the view model's list state and switches between a full-screen loader, a footer spinner
 * inside the adapter, an end-of-list marker and a full-screen error with a retry button. A
 * page-change callback requests the next page near the end, pauses the old page's video and plays
 * the new one. A network callback and an offline snackbar lock and unlock swiping onto the footer
 * while the device is offline. A one-time showcase overlay and a small scroll nudge guide the
 * user, with preference flags that onStop resets.
 */
package com.dranevia.shorts.view

import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dranevia.shorts.viewmodel.ShortsViewModel
import com.dranevia.tamilcalendar.R
import com.dranevia.showcase.ShowCaseBuilder
import com.dranevia.showcase.ShowCaseCircleView
import com.dranevia.utils.NetworkUtils
import com.google.android.material.snackbar.Snackbar
import state.ShortsListState

class ShortsViewPagerActivity : AppCompatActivity() {

    private lateinit var shortsViewPager: ViewPager2

    private lateinit var fullScreenErrorLayout: View

    private lateinit var fullScreenRetryButton: View

    private lateinit var shortsAdapter: ShortsAdapter
    /**
     * Index of the page whose video is playing, read by the page callback to pause it before
     * playback moves to the newly selected page.
     */
    var currentPosition: Int = 0
        private set
    /**
     * Set on the Loading state and cleared on Success or Error, it stops the page callback and the
     * load-more listener from firing a second request while one is in flight.
     */
    private var isDataLoading = false

    private val shortsViewModel: ShortsViewModel by viewModels()

    private lateinit var shortsApiUrl: String

    private lateinit var initialLoader: ProgressBar

    /**
     * Copied from the ENGLISH_VIEW preference in onCreate; true selects the English strings, false
     * the _tamil string resources and the second literal button label.
     */
    private var appView = false

    private lateinit var preferences: SharedPreferences
    private var showCaseHandler: Handler? = null
    private var mShowCaseView: ShowCaseCircleView? = null

    private var mBuilder: ShowCaseBuilder? = null

    private var currentToast: Toast? = null

    private var offlineSnackbar: Snackbar? = null

    /**
     * Reads true until markShortsGuideAsShown stores false; onStop stores true again, so the
     * scroll nudge can run once per start of the activity.
     */
    private fun hasShortsGuideBeenShown(): Boolean = preferences.getBoolean("IS_SHORTS_SCROLL_GUIDE_SHOWN", true)

    private fun markShortsGuideAsShown() = preferences.edit { putBoolean("IS_SHORTS_SCROLL_GUIDE_SHOWN", false) }


    /**
     * Nudges the feed 400 px down over 800 ms so part of the next short shows, hinting that the
     * pages scroll vertically.
     */
    private fun scrollShortsDownSmoothly() {
        Log.e(TAG, "scrollShortsDownSmoothly is Called ()")
        try {
            // ViewPager2 keeps its pages in an internal RecyclerView as its first child; if that
            // cast fails the nudge is skipped.
            val recyclerView = shortsViewPager.getChildAt(0) as? RecyclerView ?: return
            val distance = 400
            val duration = 800
            recyclerView.smoothScrollBy(0, distance, AccelerateDecelerateInterpolator(), duration)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Schedules the swipe-up showcase only while SHOW_SHORTS_SWIPE_GUIDE is true and the adapter
     * already holds content, so it runs after a successful load.
     */
    private fun maybeShowCaseView() {
        try {
            val isShortsGuide = preferences.getBoolean("SHOW_SHORTS_SWIPE_GUIDE", true)
            if (!isShortsGuide) return

            if (shortsAdapter.contentCount <= 0) return

            // Cancel any previous delayed showcase attempts
            showCaseHandler?.removeCallbacksAndMessages(null)

            // Show the showcase after a short delay
            showCaseHandler = Handler(Looper.getMainLooper())
            // Any earlier pending attempt is removed first, so repeated Success states within 500
            // ms collapse into one showcase.
            showCaseHandler?.postDelayed({
                showCaseView()
                showCaseHandler?.removeCallbacksAndMessages(null)
            }, 500)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a showcase circle around shorts_play_view with the swipe-up text in the chosen
     * language, then clears SHOW_SHORTS_SWIPE_GUIDE so later loads in this session skip it.
     */
    private fun showCaseView() {
        try {
            lateinit var finalShowcaseContent: String
            val showcaseContent =
                if (appView) getString(R.string.shorts_swipe_up) else getString(R.string.short_swipe_up_tamil)
            finalShowcaseContent = showcaseContent
            val shortsPlayView = findViewById<View>(R.id.shorts_play_view)

            val context = this@ShortsViewPagerActivity

            mBuilder = ShowCaseBuilder(context)
                .setCircleReduceSize(3)
                .setContentText(finalShowcaseContent)
                .setViewAlignType("center")
                .setViewPosition("TOP")
                .setGravity(ShowCaseCircleView.Gravity.center)
                .setDismissType(ShowCaseCircleView.DismissType.anywhere)
                .setTargetView(shortsPlayView)
                .setDismissListener { v: View ->
                    if (v.id == R.id.shorts_play_view) {
                        // on shorts showcase click/touch
                        shortsPlayView.visibility = View.GONE
                        // Taps on the target hide it, close the overlay and release the builder;
                        // the scroll nudge is posted only if the scroll-guide flag is still true,
                        // and the flag is cleared at once so it cannot be scheduled twice.
                        mShowCaseView?.let {
                            if (it.isShowing()) it.dismiss()
                        }
                        mBuilder?.clear()
                        // Show final scroll guide only once
                        if (hasShortsGuideBeenShown()) {
                            shortsViewPager.postDelayed({
                                scrollShortsDownSmoothly()
                            }, 500)
                            markShortsGuideAsShown()
                        }
                    } else {
                        // start a new showcase
                        mShowCaseView = mBuilder?.build()
                        // For any other view id the listener builds and shows a fresh overlay from
                        // the same builder, so the guide stays up until its target is touched.
                        mShowCaseView?.show()
                    }
                }

            mShowCaseView = mBuilder?.build()
            mShowCaseView?.show()
            preferences.edit { putBoolean("SHOW_SHORTS_SWIPE_GUIDE", false) }
        } catch (e: Exception) {
            // The flag is also cleared on failure, so a throwing showcase is not retried on every
            // later page load.
            preferences.edit { putBoolean("SHOW_SHORTS_SWIPE_GUIDE", false) }
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shorts_view_pager)

        shortsViewPager = findViewById(R.id.shorts_view_pager)
        initialLoader = findViewById(R.id.initial_loader)

        // Full screen error view
        fullScreenErrorLayout = findViewById(R.id.fullscreen_error_layout)
        fullScreenRetryButton = fullScreenErrorLayout.findViewById(R.id.retry_button)

        // Preferences must be loaded before the URL check and before any observer callback, since
        // the showcase and guide methods read them.
        preferences = PreferenceManager.getDefaultSharedPreferences(this)
        appView = preferences.getBoolean("ENGLISH_VIEW", false)

        // Retrieve API URL
        shortsApiUrl = if (savedInstanceState != null) {
            // On recreation the URL saved in onSaveInstanceState is reused so the same feed is
            // reloaded.
            savedInstanceState.getString("shortsApiUrl", "")
        } else {
            // A missing bundle or url key yields an empty string, which the next check treats as
            // invalid.
            intent.getBundleExtra("shorts_bundle")?.getString("url") ?: ""
        }

        if (shortsApiUrl.isEmpty() || shortsApiUrl.isBlank()) {
            onBackPressedDispatcher.onBackPressed()
        }

        setupViewPager()

        initialLoader.visibility = View.VISIBLE
        // The first page is requested before the observer is attached; LiveData hands the latest
        // state to a new observer once it becomes active, so that result still reaches the UI.
        shortsViewModel.loadMoreShorts(this, shortsApiUrl)

        setupShortsObserver()

        // Registered after the adapter exists, because onPageSelected reads its counts.
        shortsViewPager.registerOnPageChangeCallback(shortsPageChangeListener)

        // Register a callback for when the network becomes available
        registerConnectivityListener()
    }

    private fun registerConnectivityListener() {
        try {
            // Requests callbacks for any network with internet capability; onAvailable re-enables
            // swiping that the offline guard disabled.
            val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkRequest = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
            connectivityManager.registerNetworkCallback(networkRequest, connectivityCallback)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Undoes both registrations from onCreate and drops pending showcase posts so they do not
     * touch views after destruction.
     */
    override fun onDestroy() {
        try {
            shortsViewPager.unregisterOnPageChangeCallback(shortsPageChangeListener)
            val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            connectivityManager.unregisterNetworkCallback(connectivityCallback)
            showCaseHandler?.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("shortsApiUrl", shortsApiUrl)
    }

    /* --------------------------------------------------------- */
    /* Setup Methods */
    /* --------------------------------------------------------- */
    private fun setupViewPager() {
        // Starts with an empty list; the trailing lambda is handed to the adapter and closes the
        // screen through the back dispatcher.
        shortsAdapter = ShortsAdapter(this, mutableListOf()) {
            onBackPressedDispatcher.onBackPressed()
        }
        shortsViewPager.adapter = shortsAdapter
        shortsViewPager.orientation = ViewPager2.ORIENTATION_VERTICAL
        // Uses the default offscreen page limit, so neighbouring pages are not kept laid out ahead
        // of time by this setting.
        shortsViewPager.offscreenPageLimit = ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT

        // Shared by the adapter's load-more hook and the full-screen retry button: when online and
        // idle it hides the error, clears the ended state, redraws the last adapter item so it
        // drops its end marker, then requests the next page; offline it only shows a toast.
        val loadMoreListener: () -> Unit = {
            // Show Toast if the device is offline
            if (isOnline()) {
                if (!isDataLoading) {
                    hideFullScreenError()
                    shortsAdapter.setHasEnded(false)
                    // The last adapter position is the row whose look depends on setHasEnded, so
                    // it is redrawn after the flag changes.
                    shortsAdapter.notifyItemChanged(shortsAdapter.itemCount - 1)
                    // Request the next page of shorts
                    shortsViewModel.loadMoreShorts(this, shortsApiUrl)
                }
            } else {
                val offlineString =
                    if (appView) getString(R.string.please_check_your_connection) else getString(R.string.please_check_your_connection_tamil)
                showToast(offlineString)
            }
        }
        shortsAdapter.setLoadMoreListener(loadMoreListener)
        // Set click listener for retry button
        fullScreenRetryButton.setOnClickListener { loadMoreListener() }
    }

    private fun hideFullScreenError() {
        try {
            fullScreenErrorLayout.visibility = View.GONE
            shortsViewPager.visibility = View.VISIBLE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setupShortsObserver() {
        // Bound to this activity's lifecycle, so states are delivered only while the activity is
        // started and the observer is removed on destroy.
        shortsViewModel.shortsList.observe(this) { state ->
            when(state) {
                ShortsListState.Loading -> {
                    try {
                        isDataLoading = true
                        hideFullScreenError()
                        // An empty adapter gets the full-screen loader; otherwise loading shows as
                        // a footer at the end of the feed.
                        if (shortsAdapter.contentCount == 0) {
                            initialLoader.visibility = View.VISIBLE
                        } else {
                            shortsAdapter.setHasEnded(false)
                            shortsAdapter.showFooter()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                is ShortsListState.Success -> {
                    try {
                        // Captured before addItems so it still holds the old content count; with
                        // 10 shorts loaded it is 10, and the auto-scroll below moves to index 10,
                        // the slot right after the old content.
                        val currentItemCount = shortsAdapter.contentCount
                        initialLoader.visibility = View.GONE
                        hideFullScreenError()
                        isDataLoading = false
                        if (shortsAdapter.isFooterShown()) {
                            shortsAdapter.hideFooter()
                        }
                        shortsAdapter.addItems(state.items)

                        if (shouldAutoScrollAfterLoad) {
                            // When new page loads after end
                            shortsViewPager.post {
                                shortsViewPager.setCurrentItem(currentItemCount, true)
                            }
                        }
                        // Reset the flag after loading
                        shouldAutoScrollAfterLoad = false

                        maybeShowCaseView()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                is ShortsListState.Error -> {
                    // Clearing the flag here lets the retry button or load-more hook request
                    // again.
                    isDataLoading = false
                    initialLoader.visibility = View.GONE

                    if (shortsAdapter.contentCount > 0) {
                        // With content already shown, the error becomes an ended state on the last
                        // row instead of a full-screen error.
                        shortsAdapter.setHasEnded(true)
                        shortsAdapter.notifyItemChanged(shortsAdapter.itemCount - 1)

                    } else {
                        // show full screen error when adapter size is 0
                        showFullScreenError()
                    }
                }
            }

        }
    }
    /**
     * Shows a full-screen error and hides the ViewPager.
     */
    private fun showFullScreenError() {
        try {
            fullScreenErrorLayout.visibility = View.VISIBLE
            shortsViewPager.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /* --------------------------------------------------------- */
    /* Page Change Listener */
    /* --------------------------------------------------------- */
    private var shouldAutoScrollAfterLoad = false

    private val shortsPageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Pre-load more shorts if the user is close to the end
            // Check for the position of the third last item
            if (position == shortsAdapter.contentCount - 3 && !isDataLoading && shortsViewModel.canLoadMoreItems()) {
                shortsViewModel.loadMoreShorts(this@ShortsViewPagerActivity, shortsApiUrl)
            }

            // If the footer is the last page and the user has reached it, the next Success scrolls
            // to the first newly loaded short.
            if (position == shortsAdapter.itemCount - 1) {
                if (shortsAdapter.isFooterShown()) {
                    // On the last item with the footer shown, auto-scroll once the next page is loaded
                    shouldAutoScrollAfterLoad = true
                }
            }
            // Pause runs before currentPosition is updated, so it targets the page being left; the
            // play call then starts the new page.
            val recyclerView = shortsViewPager.getChildAt(0) as RecyclerView
            // Manage video playback as pages change
            shortsAdapter.pauseVideoAt(currentPosition, recyclerView)
            shortsAdapter.playVideoAt(position, recyclerView)
            currentPosition = position
        }

        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            // Checked when a drag starts, before the pager settles, so the guard can block the
            // swipe onto the next page.
            if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                val nextIndex = currentPosition + 1
                if (nextIndex < shortsAdapter.itemCount) {
                    val isNextItemFooter =
                        shortsAdapter.getItemViewType(nextIndex) == 3

                    if (isNextItemFooter) {
                        if (!isOnline()) {
                            // Swiping stays off until connectivityCallback.onAvailable or the
                            // snackbar action finds the device online again.
                            shortsViewPager.isUserInputEnabled = false

                            // A toast when the current item has the same view type, a snackbar otherwise
                            val isCurrentItemFooter = nextIndex < shortsAdapter.itemCount && shortsAdapter.getItemViewType(currentPosition) == 3
                            if (isCurrentItemFooter) {
                                val offlineString = if (appView) getString(R.string.please_check_your_connection) else getString(R.string.please_check_your_connection_tamil)
                                showToast(offlineString)
                            } else {
                                showOfflineSnackbar()
                            }
                        }
                    }
                }
            }
        }
    }

    /* --------------------------------------------------------- */
    /* Utility Methods */
    /* --------------------------------------------------------- */
    companion object {
        private const val TAG = "Shorts ViewPager"
    }

    /**
     * Function to check if the app has internet connectivity
     *
     * @return true if app is connected to the internet, false otherwise
     */
    private fun isOnline(): Boolean {
        // Delegates to NetworkUtils with this activity as the context.
        return NetworkUtils.isOnline(this)
    }

    /**
     * Shows a toast
     *
     * @param text Content that will be shown as toast
     */
    private fun showToast(text: String) {
        // Cancel the current toast if it exists
        currentToast?.cancel()

        // Create and show a new toast
        currentToast = Toast.makeText(applicationContext, text, Toast.LENGTH_SHORT)
        // The previous toast is cancelled first, so rapid offline swipes replace the message
        // instead of queueing toasts.
        currentToast?.show()
    }

    private val connectivityCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            // Network callbacks arrive off the main thread, so view changes are posted to the UI
            // thread.
            runOnUiThread {
                // Acts only when the offline guard had disabled input, so a network change while
                // swiping is allowed leaves the pager and snackbar alone.
                if (!shortsViewPager.isUserInputEnabled) {
                    shortsViewPager.isUserInputEnabled = true
                    offlineSnackbar?.dismiss()
                }
            }
        }
    }

    /**
     * Keeps at most one offline snackbar by dismissing and forgetting the previous one before
     * building a new indefinite one.
     */
    private fun showOfflineSnackbar() {
        val offlineString = if (appView) getString(R.string.please_check_your_connection) else getString(R.string.please_check_your_connection_tamil)

        // Dismiss any existing Snackbar before requesting a new one
        offlineSnackbar?.dismiss()
        offlineSnackbar = null

        val snackbar = Snackbar.make(shortsViewPager, offlineString, Snackbar.LENGTH_INDEFINITE)
        val buttonString = if (appView) "Try Again" else "மீண்டும் முயற்சி செய்க"
        snackbar.setAction(buttonString) {

            // Dismiss snackbar irrespective
            val isOnline = isOnline()
            // Online, the action re-enables swiping; offline, it dismisses and posts a new
            // snackbar after 300 ms, so the prompt stays on screen until the connection returns.
            if (isOnline) {
                shortsViewPager.isUserInputEnabled = true
                snackbar.dismiss()
            } else {
                snackbar.dismiss()
                // Re-show the Snackbar
                shortsViewPager.postDelayed({
                    showOfflineSnackbar()
                }, 300)
            }

        }
        snackbar.show() // Show snackbar

        // store snackbar reference
        offlineSnackbar = snackbar
    }

    /**
     * Resetting both guide flags to true means the swipe-up showcase and scroll nudge can show
     * again the next time the activity starts.
     */
    override fun onStop() {
        super.onStop()
        // Show swipe up guide on next launch
        preferences.edit { putBoolean("SHOW_SHORTS_SWIPE_GUIDE", true) }
        // Show scroll guide screen on next launch
        preferences.edit { putBoolean("IS_SHORTS_SCROLL_GUIDE_SHOWN", true) }
    }

}
