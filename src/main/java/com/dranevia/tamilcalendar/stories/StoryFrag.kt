/*
 * Shows a two-column grid of web stories loaded page by page from a remote endpoint: ad entries
 * open a promotion, and story entries ask the host activity to open their page. onViewCreated sets
 * up the toolbar, grid, adapter and click handling, then calls getStoryList. Its response handler
 * appends the parsed items and updates loadMore and startIndex, and StoryListRequest reads
 * startIndex when it builds the next request body. A null entry in storylist is the bottom loading
 * row: it is added before a page load or retry and removed when a response arrives. Requests carry
 * a tag so they can be cancelled when the view is destroyed.
 */
package com.dranevia.tamilcalendar.stories

import K0.StoryAdapter
import K0.StoryItem
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.ParseError
import com.android.volley.Response
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.dranevia.tamilcalendar.PromoFunction
import com.dranevia.tamilcalendar.AnalyticsTracker
import com.dranevia.tamilcalendar.R
import com.dranevia.utils.UrlProvider
import com.dranevia.utils.VolleyManager
import com.google.android.material.snackbar.Snackbar
import org.json.JSONObject
import listeners.PageActionListener
import java.util.ArrayList

class StoryFrag : Fragment() {

    private var mView: View? = null
    private var tryagain: TextView? = null
    private var set_error_msg: TextView? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: StoryAdapter
    private lateinit var layoutManager: GridLayoutManager
    /**
     * This list is shared with the adapter. Null entries are loading rows, and every click and
     * size check has to allow for them.
     */
    private lateinit var storylist: ArrayList<StoryItem?>
    /**
     * This value comes from the server. Only "Y", compared without case, allows the load-more
     * listener and tryAgain to fetch another page.
     */
    private var loadMore: String = "Y"
    /**
     * Starts at 0 for the first page and is then replaced by each response's endIndex.
     * StoryListRequest sends it as the next page's offset.
     */
    var startIndex=0
    private lateinit var handler: Handler

    private var analyticsApp: AnalyticsTracker? = null

    /**
     * Stays null when the host activity does not implement PageActionListener, because the failed
     * cast is caught. In that case, clicks on "S" stories do nothing.
     */
    private var listener: PageActionListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = context as PageActionListener
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.frag_stories, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Uses the same tag that getStoryList attaches to every request, so no pending response
        // reaches a destroyed view.
        VolleyManager.getInstance(requireActivity()).requestQueue.cancelAll("EBOOK_LIST")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            analyticsApp = AnalyticsTracker(requireActivity())
            trackStoryList()
            mView = view
            handler = Handler(Looper.getMainLooper())
            storylist = ArrayList()
            recyclerView = view.findViewById(R.id.rvStories)

            val mTitle = view.findViewById<TextView>(R.id.app_title)
            mTitle.text = getString(R.string.headerStories)

            val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
            val activity = activity as AppCompatActivity?
            activity!!.setSupportActionBar(toolbar)
            activity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            activity.supportActionBar!!.setDisplayShowHomeEnabled(true)
            toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }

            set_error_msg = view.findViewById<View>(R.id.txt_error_msg) as TextView
            tryagain = view.findViewById<View>(R.id.btn_try_again) as TextView
            tryagain!!.setOnClickListener { tryAgain() }

            layoutManager = GridLayoutManager(context, 2)
            recyclerView.layoutManager = layoutManager

            // Story cells take one column; every other row spans the full width
            layoutManager.spanSizeLookup =
                object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(p: Int): Int {
                        // The range check keeps getItemViewType from being asked about positions
                        // outside the list. Any such position falls through to the full width of 2
                        // spans.
                        return if (p in 0 until storylist.size && adapter.getItemViewType(p) == 0) {
                            1
                        } else {
                            2
                        }
                    }
                }

            adapter = StoryAdapter(requireActivity(), recyclerView, storylist)
            recyclerView.adapter = adapter
            // Adds a loading row and queues the next page only while loadMore is "Y". The fetch is
            // posted to the main-thread handler instead of being run inside the callback.
            adapter.setOnLoadMoreListener {
                try {
                    if (loadMore.equals("Y",ignoreCase = true)) {
                        // A null entry is shown as the loading row
                        storylist.add(null)
                        // The insert notification is posted to run later instead of being issued
                        // inside the load-more callback.
                        recyclerView.post { adapter.notifyItemInserted(storylist.size - 1) }
                        val runnable = Runnable { getStoryList() }
                        handler.post(runnable)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            adapter.AdpaterOnItemClickListener { view, position ->
                try {
                    // A null entry is the loading row, so clicks on it are ignored.
                    val item= storylist[position] ?: return@AdpaterOnItemClickListener

                    trackStoryCategory(item)
                    if(item.cType.uppercase()=="ADS"){
                        try {
                            // The promo JSON is read along the path header, then action, then
                            // actionType and data. A missing key throws, the inner catch logs it,
                            // and no promotion is opened.
                            val promo = item.promo?.let { JSONObject(it) }
                            val header = promo?.getJSONObject("header")
                            val action = header?.getJSONObject("action")
                            val actionType = action?.getString("actionType").toString()
                            val actionData = action?.getJSONObject("data").toString()
                            PromoFunction().setPromotion(actionType, actionData, requireContext())
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    }else if(item.cType.uppercase()=="S") {
                        listener?.openSubsWebView(item.pageUrl)
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }

            }
            // Loads the first page. startIndex is still 0 at this point.
            getStoryList()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getStoryList() {
        val g = UrlProvider(requireActivity())
        // The endpoint is the "URL_PRIME" base with "/webstories" appended.
        val STORY_URL = g.getUrlForKey("URL_PRIME") + "/webstories"
        val objectListener = Response.Listener { response: String? ->
            if (response != null) {
                // With an empty list, this is the first page, so the full-screen spinner is
                // hidden.
                if (storylist.size == 0) {
                    mView!!.findViewById<View>(R.id.loading_stories).visibility = View.GONE
                }
                // Drops the trailing loading row added by the load-more listener. On the first
                // page the list is empty and nothing is removed.
                removeListLoadingView()
                try {
                    val mainObject = JSONObject(response)
                    loadMore = mainObject.getString("loadMore")
                    // The server's endIndex becomes the next offset. For example, endIndex 20
                    // makes the next request send startIndex=20.
                    startIndex = mainObject.getInt("endIndex")

                    val jArray = mainObject.getJSONArray("stories")
                    for (i in 0 until jArray.length()) {
                        val json = jArray.getJSONObject(i)
                        val imgUrl = json.getString("imgUrl")
                        val pageurl = json.optString("pageUrl")
                        val sId = json.optString("sId")
                        val sCatName = json.optString("sCatName")
                        val cType = json.optString("cType")

                        // Only the "ADS" and "S" types, compared without case, are added to the
                        // list. Entries of any other cType are skipped. A parse failure part-way
                        // through keeps the items added before it.
                        when (cType.uppercase()) {
                            "ADS" -> {
                                val promo = json.optString("promo")
                                storylist.add(StoryItem(imgUrl, pageurl, sId,cType,sCatName,promo))
                            }
                            "S" -> {
                                storylist.add(StoryItem(imgUrl, pageurl, sId,cType,sCatName))
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                recyclerView.post { adapter.notifyDataSetChanged() }
            } else {
                // A null body shows the error screen only when nothing is listed yet.
                noDataState()
            }
            adapter.setLoaded()
        }
        val errorListener = Response.ErrorListener { error: VolleyError ->
            val string: String
            // NoConnectionError gets its own message, and every other error type gets the same
            // generic text.
            string = when (error) {
                is NoConnectionError -> "No Connection"
                is ServerError, is ParseError, is AuthFailureError, is NetworkError, is TimeoutError -> "Error in Network Connection"
                else -> "Error in Network Connection"
            }
            // Handles a first-page failure: noDataState changes the screen only while the list is
            // empty.
            noDataState()
            // With items already shown, the failure is reported in an indefinite snackbar whose
            // RETRY action calls tryAgain. The list stays in place.
            if (storylist.size != 0) {
                val snackbar: Snackbar = Snackbar.make(
                    mView!!.findViewById(R.id.coordinateLayout),
                    string,
                    Snackbar.LENGTH_INDEFINITE
                ).setAction("RETRY") { tryAgain() }
                snackbar.addCallback(object : Snackbar.Callback() {
                    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                        // Only a swipe gives up on the retry. It removes the loading row and
                        // resets the adapter's loading state. Other dismissals leave the row for
                        // tryAgain to handle.
                        if (event == DISMISS_EVENT_SWIPE) {
                            removeListLoadingView()
                            adapter.setLoaded()
                        }
                    }
                })
                snackbar.show()
                // Removing and then re-adding leaves exactly one loading row at the bottom while
                // the snackbar is waiting.
                removeListLoadingView()
                addListLoadingView()
            }
        }
        val request: StringRequest =
            StoryListRequest(STORY_URL, this, objectListener, errorListener)
        // This tag must match the one cancelled in onDestroyView.
        VolleyManager.getInstance(requireActivity()).addRequestWithTag(request, "EBOOK_LIST")
    }

    /**
     * Does nothing on an empty list, where the full-screen spinner shows loading instead.
     */
    fun addListLoadingView() {
        try {
            if (storylist.size != 0) {
                storylist.add(null)
                adapter.notifyItemInserted(storylist.size - 1)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Removes the last entry whatever it is, so callers must make sure it is the loading row.
     */
    fun removeListLoadingView() {
        try {
            if (storylist.size != 0) {
                storylist.removeAt(storylist.size - 1)
                // After the removal, size equals the removed row's index. For example, with 11
                // entries, index 10 is removed and notifyItemRemoved(10) is called.
                adapter.notifyItemRemoved(storylist.size)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * With an empty list, this reloads the first page. The request is asynchronous, so the list is
     * still empty when the second check runs, and only one request is sent. With items shown and
     * loadMore "Y", it resets the loading row and fetches the next page.
     */
    fun tryAgain() {
        try {
            if (storylist.size == 0) {
                mView!!.findViewById<View>(R.id.loading_stories).visibility = View.VISIBLE
                mView!!.findViewById<View>(R.id.layout_error).visibility = View.GONE
                getStoryList()
            }
            if (loadMore.equals("Y",ignoreCase = true)) {
                if (storylist.size != 0) {
                    removeListLoadingView()
                    addListLoadingView()
                    getStoryList()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Leaves the screen untouched when items are already listed. Failures on later pages are
     * reported by the snackbar instead.
     */
    private fun noDataState() {
        try {
            if (storylist.size == 0) {
                mView!!.findViewById<View>(R.id.loading_stories).visibility = View.GONE
                mView!!.findViewById<View>(R.id.layout_error).visibility = View.VISIBLE
                set_error_msg!!.setText(R.string.no_internet_connection)
                tryagain!!.setText(R.string.try_again)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun trackStoryCategory(item: StoryItem) {
        analyticsApp?.logCustomEvent(
            "STORY",
            "story_action",
            "STORY_" + item.sId, 0L
        )
    }

    private fun trackStoryList() {
        analyticsApp?.logCustomEvent(
            "STORY",
            "story_action",
            "STORY_SCREEN", 0L
        )
    }
}
