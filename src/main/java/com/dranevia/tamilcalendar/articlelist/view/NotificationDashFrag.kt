/*
 * Shows the archive screen as a row of category chips over a pager with one page per category,
 * driven by NotificationViewModel.categoryListState. onViewCreated binds the views, picks the
 * heading language, restores catId and collects the state: Fetch asks the view model to load,
 * Loading shows a shimmer, Loaded builds the tabs through initTab, and Failure or an empty list
 * shows the error panel. initTab connects a TabPagerAdapter and a TabLayoutMediator and chooses
 * the first tab from catId or from each category's isSelected flag. The retry link sets the state
 * back to Fetch, which sends control through the collector again.
 */
package com.dranevia.tamilcalendar.articlelist.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import androidx.viewpager2.widget.ViewPager2
import com.dranevia.tamilcalendar.AnalyticsTracker
import com.dranevia.tamilcalendar.R
import com.dranevia.tamilcalendar.articlelist.viewmodel.NotificationViewModel
import com.dranevia.utils.FontScaleHelper
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.chip.Chip
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import app.model.NotifyCategoryModel
import promolist.TabPagerAdapter
import state.NotificationViewState
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class NotificationDashFrag : Fragment() {
    internal var shimmerFrameLayout: ShimmerFrameLayout? = null
    internal var viewContainer: RelativeLayout? = null
    internal var errorContainer: RelativeLayout? = null
    /**
     * Scoped to this fragment through ViewModelProvider(this) in onCreateView; the collector and
     * the retry link both go through it.
     */
    internal var notificationViewModel: NotificationViewModel? = null
    private var errorImage: ImageView? = null
    private var tryAgain: TextView? = null
    private var errorMessage: TextView? = null
    private var backPress: ImageView? = null
    internal var catTabLayout: TabLayout? = null
    private var viewPager: ViewPager2? = null
    private var notificationViewPagerAdapter: TabPagerAdapter? = null
    /**
     * Position chosen while the mediator builds the tabs; it stays 0 when no tab matches.
     */
    private var selectedTabPosition: Int = 0
    /**
     * Replaced by each Loaded state; it is read by the mediator, by the pager adapter and by the
     * analytics event in the tab listener.
     */
    var tabList = ArrayList<NotifyCategoryModel>()
    /**
     * Category to open; 0 until it is restored from saved state or arguments, and overwritten by
     * the flagged tab when there are no arguments.
     */
    private var catId: Int = 0
    private var preference: SharedPreferences? = null
    private var analyticsApp: AnalyticsTracker? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        notificationViewModel = ViewModelProvider(this).get(NotificationViewModel::class.java)
        return inflater.inflate(R.layout.fragment_notification_dashboard, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // onViewCreated prefers this saved value over the arguments, so a recreated fragment
        // reopens the last category.
        outState.putInt("categoryId", catId)
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val fontScaleHelper = FontScaleHelper(requireContext())
        fontScaleHelper.applyFontScale(resources.configuration)
        val archiveImg = view.findViewById<ImageView>(R.id.archievImg)
        viewContainer = view.findViewById(R.id.dashboard_view_container)
        errorContainer = view.findViewById(R.id.errorContainer)
        shimmerFrameLayout = view.findViewById(R.id.shimmer_recycle_notify_view)
        errorImage = view.findViewById(R.id.errorImage)
        tryAgain = view.findViewById(R.id.tryAgain)
        errorMessage = view.findViewById(R.id.errorMessage)
        backPress = view.findViewById(R.id.back_press)
        catTabLayout = view.findViewById(R.id.notify_tabChips)
        viewPager = view.findViewById(R.id.notify_view_pager)
        val headTitle = view.findViewById<TextView>(R.id.headTitle)
        // When ENGLISH_VIEW is false or unset, the heading uses the default archive string.
        val eng = PreferenceManager.getDefaultSharedPreferences(requireActivity())
            .getBoolean("ENGLISH_VIEW", false)
        if (!eng)
            headTitle.text = getString(R.string.unnamed_category_archive)
        else
            headTitle.text = getString(R.string.unnamed_category_archive_english)
        preference =
            PreferenceManager.getDefaultSharedPreferences(requireContext())

        // Pops the activity's back stack at once, then finishes when nothing is left. For example,
        // with only "notification_list" on the stack, the count goes from 1 to 0 and the activity
        // closes.
        val callback: OnBackPressedCallback = object :
            OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                requireActivity().supportFragmentManager.popBackStackImmediate()
                if (requireActivity().supportFragmentManager.backStackEntryCount == 0) {
                    activity!!.finish()
                }
            }
        }
        // Registered against viewLifecycleOwner, so it is removed together with this view.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            callback
        )
        backPress!!.setOnClickListener { callback.handleOnBackPressed() }
        analyticsApp = AnalyticsTracker(requireContext())
        // Saved state takes priority over arguments; with neither, catId stays 0.
        if (savedInstanceState != null)
            catId = savedInstanceState.getInt("categoryId")
        else if (arguments != null)
            catId = requireArguments().getInt("categoryId")
        errorContainer!!.visibility = View.GONE

        // Observe the category list state
        lifecycleScope.launch {
            notificationViewModel!!.categoryListState.collectLatest { state ->
                if (state is NotificationViewState.Fetch) {
                    // This branch changes no views; it only calls getCategoriesList.
                    notificationViewModel!!.getCategoriesList()
                } else if (state is NotificationViewState.Loading) {
                    // Hides the error panel and the chips, and shows the shimmer placeholder
                    // inside the content container.
                    errorContainer!!.visibility = View.GONE
                    catTabLayout!!.visibility = View.GONE
                    viewContainer!!.visibility = View.VISIBLE
                    shimmerFrameLayout!!.visibility = View.VISIBLE
                    shimmerFrameLayout!!.startShimmer()
                } else if (state is NotificationViewState.Loaded) {
                    shimmerFrameLayout!!.stopShimmer()
                    shimmerFrameLayout!!.visibility = View.GONE
                    catTabLayout!!.visibility = View.VISIBLE
                    // The view changes and initTab below call requireContext, which needs the
                    // fragment to be attached.
                    if (isAdded) {
                        errorContainer!!.visibility = View.GONE
                        viewContainer!!.visibility = View.VISIBLE
                        tabList = state.categories
                        // An empty category list is shown as the "No data" panel.
                        if (tabList.isNotEmpty()) {
                            initTab()
                        } else {
                            showErrorViewContainer("No data")
                        }
                    }
                } else if (state is NotificationViewState.Failure) {
                    shimmerFrameLayout!!.stopShimmer()
                    shimmerFrameLayout!!.visibility = View.GONE
                    if (isAdded) {
                        // Any status other than "Available", ignoring case, gives the wifi icon;
                        // otherwise the empty-data panel is shown.
                        if (!ArticleListActivity.networkStatus.equals("Available",
                                true)
                        ) {
                            showErrorViewContainer("network")
                        } else {
                            showErrorViewContainer("No data")
                        }
                    }
                }
            }
        }
        // Stacks a new archive fragment over this one in the activity's notify_contain container
        // and adds it to the back stack, so back pops it. commitNow applies the removal at once,
        // so the lookup that follows returns null and each click replaces an earlier archive
        // fragment with a fresh one.
        archiveImg.setOnClickListener {
            val notificationFrag = NotificationArchiveFragment()
            val fragmentManager = requireActivity().supportFragmentManager
            var existingFrag = fragmentManager.findFragmentByTag(
                "notification_archive_frag"
            )
            if (existingFrag != null) {
                fragmentManager.beginTransaction().remove(existingFrag).commitNow()
                existingFrag =
                    fragmentManager.findFragmentByTag(
                        "notification_archive_frag"
                    )
            }
            if (existingFrag == null) {
                fragmentManager.beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .add(R.id.notify_contain, notificationFrag, "notification_archive_frag")
                    .addToBackStack("notification_archive_frag")
                    .commit()
            }
        }
    }

    internal fun initTab() {
        if (tabList.isNotEmpty()) {
            // The adapter uses this fragment's child manager and lifecycle, so the page fragments
            // are tied to it.
            notificationViewPagerAdapter = TabPagerAdapter(
                childFragmentManager,
                lifecycle,
                tabList
            )
            viewPager!!.adapter = notificationViewPagerAdapter
            TabLayoutMediator(
                catTabLayout!!, viewPager!!
            ) { tab, position ->
                @SuppressLint("InflateParams") val v =
                    LayoutInflater.from(requireContext())
                        .inflate(R.layout.chips_item, null)
                v.findViewById<Chip>(R.id.category_name_chip).text =
                    tabList[position].name
                tab.customView = v
                // With arguments, the tab whose id equals catId is chosen; for example, catId 5
                // with ids [3, 5, 8] gives position 1. Without arguments, the tab flagged "Y" is
                // chosen and catId takes its id. If several tabs match, the last one wins.
                if (arguments != null) {
                    if (tabList[position].id == catId) {
                        selectedTabPosition = position
                        tabColorStateChanges(v, "selectTab")
                    }
                } else {
                    if (tabList[position].isSelected.equals("Y", ignoreCase = true)) {
                        selectedTabPosition = position
                        catId = tabList[position].id
                        tabColorStateChanges(v, "selectTab")
                    }
                }
            }.attach()

            // Passing false jumps to the chosen page without a smooth scroll.
            viewPager!!.setCurrentItem(selectedTabPosition, false)
            catTabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    if (tab != null) {
                        val v = tab.customView
                        viewPager!!.setCurrentItem(tab.position, false)
                        tabColorStateChanges(v, "selectTab")
                        // Logs a label such as "category_id_5" for the tapped category.
                        analyticsApp!!.logCustomEvent(
                            "content_category",
                            "chips_action",
                            "category_id_" + tabList[tab.position].id,
                            0
                        )

                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    // Reverts the chip that lost selection to the unselected colours.
                    tabColorStateChanges(tab!!.customView, "unselectTab")
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {}

            })
            // The chips and swiping are enabled only when catId matches a loaded category. With no
            // arguments and no tab flagged "Y", catId stays 0 and the chips are hidden unless some
            // category has id 0.
            if (tabList.isNotEmpty() && tabList.any { it.id == catId }) {
                catTabLayout!!.visibility = View.VISIBLE
                viewPager!!.isUserInputEnabled = true
            } else {
                catTabLayout!!.visibility = View.GONE
                viewPager!!.isUserInputEnabled = false
            }
        }
    }

    /**
     * A cur of "No data" (ignoring case) picks the notification_list_icon drawable; any other
     * value, such as "network", picks wifi_disable. The drawable is looked up by name with
     * getIdentifier.
     */
    internal fun showErrorViewContainer(cur: String) {
        viewContainer!!.visibility = View.GONE
        errorContainer!!.visibility = View.VISIBLE
        val errImg =
            if (cur.equals(
                    "No data",
                    ignoreCase = true
                )
            )
                "notification_list_icon" else "wifi_disable"
        val resId = requireContext().resources.getIdentifier(
            errImg,
            "drawable", requireContext().packageName
        )
        errorImage!!.setImageResource(resId)
        errorMessage!!.text =
            if (cur.equals(
                    "No data",
                    ignoreCase = true
                )
            ) resources.getString(
                R.string.no_notifications_available
            ) else resources.getString(R.string.no_notifications_available)
        // Setting the state to Fetch makes the collector call getCategoriesList again.
        tryAgain!!.setOnClickListener {
            notificationViewModel!!.categoryListState.value = NotificationViewState.Fetch
        }
    }

    /**
     * "selectTab" gives the colorTab background with white text and icon, "unselectTab" gives a
     * white background with gray text and icon, and any other event changes nothing. v must hold a
     * category_name_chip, as the chips_item views from initTab do.
     */
    private fun tabColorStateChanges(v: View?, event: String) {
        val chipName = v!!.findViewById<View>(R.id.category_name_chip) as Chip
        if (event.equals(
                "selectTab",
                ignoreCase = true
            )
        ) {
            chipName.setChipBackgroundColorResource(R.color.colorTab)
            chipName.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            v.findViewById<Chip>(R.id.category_name_chip)
                .setChipIconTintResource(R.color.white)
        } else if (event.equals(
                "unselectTab",
                ignoreCase = true
            )
        ) {
            chipName.setChipBackgroundColorResource(R.color.white)
            chipName.setTextColor(ContextCompat.getColor(requireContext(), R.color.gray_text))
            v.findViewById<Chip>(R.id.category_name_chip)
                .setChipIconTintResource(R.color.gray_text)
        }
    }
}
