/*
 * Shows a paged list of archived notifications and keeps it in step with the state flow of
 * NotificationViewModel. onViewCreated asks the view model for the first batch. A collector then
 * reacts to each state: loaded batches go into the adapter and into allItems, removals drop a row,
 * and reset or empty states switch between the list, the empty view and the progress bar. A scroll
 * listener asks for more rows once the last visible row nears the end, using the current item
 * count as the offset. Row clicks run the row's promo JSON, tag clicks open a tag list on top, and
 * a result under "archieveUnsave" removes an item.
 */
package com.dranevia.tamilcalendar.articlelist.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.Article as ArticleModel
import state.NotificationState
import com.dranevia.tamilcalendar.AnalyticsTracker
import com.dranevia.tamilcalendar.PromoFunction
import com.dranevia.tamilcalendar.R
import com.dranevia.tamilcalendar.articlelist.view.adapter.NotificationListAdapter
import com.dranevia.tamilcalendar.articlelist.viewmodel.NotificationViewModel
import com.dranevia.utils.FontScaleHelper
import com.dranevia.utils.JsonDataMerger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.json.JSONObject
import listener.ArchiveEmptyListener
import listener.TagClickListener

class NotificationArchiveFragment : Fragment(),
    ArchiveEmptyListener, TagClickListener {

    private lateinit var viewModel: NotificationViewModel
    private lateinit var recyclerView: RecyclerView
    private var adapter: NotificationListAdapter? = null
    private lateinit var emptyView: RelativeLayout
    private var totalItemCount: Int = 0
    private var lastVisiblePosition: Int = 0
    /**
     * Number of rows from the end at which onScrolled requests the next batch.
     */
    private var visibleThreshold = 4
    private lateinit var analyticsLogger: AnalyticsTracker
    private lateinit var progressBar: ProgressBar
    /**
     * Holds the first non-empty batch. Its emptiness tells the collector whether the adapter still
     * has to be attached or only extended.
     */
    private var notificationList = ArrayList<ArticleModel>()
    /**
     * Offset passed to getNotificationArchiveList: 0 for the first request, then the adapter's
     * item count as set in onScrolled.
     */
    private var currentPage = 0
    /**
     * Every loaded row in arrival order. onItemClick indexes into it by adapter position, so it
     * has to hold the same rows as the adapter, in the same order.
     */
    private var allItems = ArrayList<ArticleModel>()

    /**
     * Runs the promo action stored as JSON on the clicked row, and does nothing for rows whose
     * promoAction is empty. The JSON needs actionType and a data object; missing keys or bad JSON
     * are printed by the catch and otherwise ignored.
     */
    override fun onItemClick(position: Int) {
        if(allItems[position].promoAction.isNotEmpty()){
            try {
                val promoObject = JSONObject(allItems[position].promoAction)
                val actionType = promoObject.getString("actionType")
                val dataObjectString = promoObject.getJSONObject("data")
                // When appendData is present, its tm object and the whole promo JSON go to
                // JsonDataMerger.mergeIntoData, and actionType and data are read from the merged
                // result instead of the original.
                if(promoObject.has("appendData")){
                    val appendDataObj = promoObject.getJSONObject("appendData")
                    val tMObj = appendDataObj.getJSONObject("tm")
                    val newActionJsonString = JsonDataMerger.mergeIntoData(promoObject.toString(), tMObj)
                    val newObject = JSONObject(newActionJsonString)
                    val newObjectStr = newObject.getString("data")
                    val newActionType = newObject.getString("actionType")
                    PromoFunction().setPromotion(
                        newActionType,
                        newObjectStr,
                        requireContext())
                }else{
                    PromoFunction().setPromotion(
                        actionType,
                        dataObjectString.toString(),
                        requireContext())
                }
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
    }

    /**
     * Called by the adapter through archiveEmptyListUpdate. It hides the list and shows the empty
     * view.
     */
    override fun showEmptyState(isEmpty: Boolean) {
        recyclerView.visibility = View.GONE
        emptyView.visibility = View.VISIBLE
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Scoped to this fragment, so the view model and its state outlive a recreated view.
        viewModel = ViewModelProvider(this)[NotificationViewModel::class.java]
        return inflater.inflate(R.layout.fragment_notification_archive, container, false)
    }

    override fun onResume() {
        super.onResume()

        val definedList: ArrayList<app.model.CvListData> = arrayListOf()
        val extraList: ArrayList<app.model.TagsList> = arrayListOf()
        // Registered on every resume, and the fragment manager keeps one listener per key, so a
        // new one replaces the old. A result whose update is "Y", in any case, removes the item
        // with the given contentId.
        setFragmentResultListener("archieveUnsave") { _, bundle ->
            val updateRemoveState = bundle.getString("update")
            if (updateRemoveState.equals("Y", true)){
                // Only the id carries a real value and the other fields are empty placeholders;
                // the collector matches allItems by this id.
                val articleModel = ArticleModel(
                    bundle.getInt("contentId"),
                    "", "", "",
                    0, "", "", "",
                    "", "", "", "",
                    "", definedList, "",
                    extraList, "", "",
                    )
                // Setting the view model state hands the removal to the collector in
                // onViewCreated.
                viewModel.archiveNotifyState.value = NotificationState.RemovedState(articleModel)

            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FontScaleHelper(requireContext()).applyFontScale(resources.configuration)
        recyclerView = view.findViewById(R.id.recyclerView)
        val btnBack = view.findViewById<ImageView>(R.id.back_icon)
        emptyView = view.findViewById(R.id.empty_view)
        progressBar = view.findViewById(R.id.progressBar)

        val sp = PreferenceManager.getDefaultSharedPreferences(requireActivity())
        // ENGLISH_VIEW chooses English or Tamil strings for the title and the empty message, and
        // Tamil when the key is unset.
        val englishView = sp.getBoolean("ENGLISH_VIEW", false)

        val title = view.findViewById<TextView>(R.id.title_text)
        val emptyTitle = view.findViewById<TextView>(R.id.empty_title)
        if (englishView) {
            title.text = getString(R.string.notification_archive_text_eng)
            emptyTitle.text = getString(R.string.empty_notification_content)
        } else {
            title.text = getString(R.string.notification_archive_text_tam)
            emptyTitle.text = getString(R.string.empty_notification_content_tam)
        }
        // Pops the top back stack entry at once. Being added with viewLifecycleOwner, it stops
        // intercepting back presses once this view is destroyed.
        val backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Handle the back button press here
                requireActivity().supportFragmentManager.popBackStackImmediate()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner, backPressedCallback)

        // The toolbar back icon reuses the same handling as the system back press.
        btnBack.setOnClickListener {
            backPressedCallback.handleOnBackPressed()
        }

        analyticsLogger = AnalyticsTracker(requireContext())
        // First request with offset 0; its result arrives through the collector below.
        viewModel.getNotificationArchiveList(currentPage)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.itemAnimator = null
        recyclerView.setHasFixedSize(true)
        adapter = NotificationListAdapter(requireContext(), requireActivity().supportFragmentManager)
        // The adapter reports an empty list and item clicks back to this fragment.
        adapter?.archiveEmptyListUpdate(this)
        adapter?.setItemClickListener(this)

        // Runs in the view's lifecycle scope, so collection is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.archiveNotifyState.collect {
                if(it is NotificationState.ResetState){
                    progressBar.visibility = View.GONE
                    emptyView.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                    // Reloads from the offset last set while scrolling.
                    viewModel.getNotificationArchiveList(currentPage)
                }else if(it is NotificationState.EmptyState){
                    emptyView.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                    // The progress bar stays visible only when rows are already shown.
                    if(notificationList.isEmpty()){
                        progressBar.visibility = View.GONE
                    }else{
                        progressBar.visibility = View.VISIBLE
                    }
                }else if(it is NotificationState.RemovedState){
                    progressBar.visibility = View.GONE
                    adapter?.removeArchiveItem(it.article)
                    // The same first row with this id leaves allItems, so click positions stay in step.
                    allItems.firstOrNull { item -> item.id == it.article.id }?.let { item -> allItems.remove(item) }
                }else if(it is NotificationState.LoadedState){
                    // Appended before the checks, so click positions line up with the adapter for
                    // every batch.
                    allItems.addAll(it.items)
                    progressBar.visibility = View.GONE
                    if (it.items.isNotEmpty()){
                        emptyView.visibility = View.GONE
                        recyclerView.visibility = View.VISIBLE
                        // The first non-empty batch sets the data and attaches the adapter, and
                        // later batches are appended to it.
                        if(notificationList.isEmpty()){
                            notificationList = it.items as ArrayList<ArticleModel>
                            adapter?.setNotificationListData(it.items)
                            recyclerView.adapter = adapter
                        }else{
                            if(notificationList.isNotEmpty()){
                                adapter?.addData(it.items)
                            }
                        }
                    }else if(notificationList.isEmpty()){
                        recyclerView.visibility = View.GONE
                        emptyView.visibility = View.VISIBLE
                    }
                }
            }
        }

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition()
                totalItemCount = linearLayoutManager.itemCount
                // For example, with 20 rows loaded and row 17 last visible, 20 <= 17 + 4 holds. If
                // loadMore is "Y" and the state is not EmptyState, the next request uses offset
                // 20.
                currentPage = totalItemCount
                var isLoading = viewModel.notificationArchiveLoadMore.value
                if (isLoading.equals("Y", ignoreCase = true) && totalItemCount <= (lastVisiblePosition + visibleThreshold)
                ) {
                    // Once the state is EmptyState, scrolling sends no further requests.
                    if(viewModel.archiveNotifyState.value != NotificationState.EmptyState){
                        viewModel.getNotificationArchiveList(currentPage)
                    }
                }
            }
        })
    }

    override fun onTagClick(tagsId: Int, tagsName: String) {
        // Returns early when the fragment is detached, because requireActivity would throw.
        if (!isAdded) return // Ensure fragment is attached
        analyticsLogger.logCustomEvent("content_category", "tag_action", "category_id_$tagsId", 0L)
        val tagsListFragment = TagsListFrag()
        val bundle = Bundle()
        bundle.putInt("CategoryId", tagsId)
        bundle.putString("tagName", tagsName)
        tagsListFragment.arguments = bundle
        // Adds the tag list on top instead of replacing this screen, under this fragment's tag, so
        // a back press returns here.
        requireActivity().supportFragmentManager.beginTransaction()
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            .add(R.id.fragment_container, tagsListFragment, tag).addToBackStack(tag).commit()
    }
}
