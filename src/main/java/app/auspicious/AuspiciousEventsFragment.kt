/*
 * Shows auspicious-event sections in a two-column grid and fetches them page by page through
 * ApiClient. onViewCreated sets up the toolbar, the info button, the grid's span rules and an
 * adapter that shares the auspiciousEvents list, then calls loadEvents for the first page. Each
 * successful response appends header rows ("Y") and event rows ("N"), and saves the next start
 * index, the loadMore flag and the promo JSON. A null entry at the end of the list is a loading
 * placeholder, added and removed by addListLoadingView and removeListLoadingView. Tapping an event
 * row sends its fields, plus promoData, as a JSON string to the host's EventSelectionListener.
 */
package app.auspicious

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api2.ApiCallback
import api2.ApiClient
import com.dranevia.tamilcalendar.PromoFunction
import com.dranevia.tamilcalendar.R
import com.dranevia.tamilcalendar.omastro.OmAstroDashboard
import com.dranevia.utils.VolleyManager
import com.google.android.material.snackbar.Snackbar
import org.json.JSONObject

class AuspiciousEventsFragment : Fragment() {

    private lateinit var layoutManager: GridLayoutManager
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ShubhadinamAdapter
    /**
     * This same list instance is passed to the adapter, so every add or remove here must be
     * followed by an adapter notify call; null entries are loading placeholders.
     */
    private lateinit var auspiciousEvents: ArrayList<ShubhadinamSection?>
    private lateinit var handler: Handler
    private lateinit var titleView: TextView
    private lateinit var subtitleView: TextView
    private lateinit var rootView: View
    private var listener: EventSelectionListener? = null
    private lateinit var auspInfoBtn: ImageView
    /**
     * Offset sent with each page request; after each successful page it is replaced by the
     * response's endIndex.
     */
    private var startIndex: Int = 0
    /**
     * When the list already has rows, tryAgain fetches another page only while this equals "Y",
     * ignoring case.
     */
    private var loadMore: String = "Y"
    /**
     * Raw promo JSON from the latest page; it is copied into every event selection and parsed by
     * the info dialog's OK button.
     */
    private var promoData: String = ""
    private var api: ApiClient? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // If the host does not implement EventSelectionListener, the cast throws and is
            // swallowed, so listener stays null and item taps do nothing.
            listener = context as EventSelectionListener?
        } catch (e: ClassCastException) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_auspicious_main, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops any requests in the shared Volley queue that carry this tag once the view is gone.
        VolleyManager.getInstance(requireActivity()).requestQueue.cancelAll("SUBHADINAM_SECTIONS")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            rootView = view
            handler = Handler(Looper.getMainLooper())
            auspiciousEvents = ArrayList()
            recyclerView = view.findViewById(R.id.sub_list_recycler_view)
            val tvToolbar = view.findViewById<TextView>(R.id.toolbar_title)
            tvToolbar.text = getString(R.string.title_subhadinam)
            val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
            val appCompatActivity = activity as AppCompatActivity?
            appCompatActivity!!.setSupportActionBar(toolbar)
            appCompatActivity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            appCompatActivity.supportActionBar!!.setDisplayShowHomeEnabled(true)
            toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }
            auspInfoBtn = view.findViewById(R.id.info_button)
            auspInfoBtn.setOnClickListener { showInfoDialog() }
            titleView = view.findViewById(R.id.load_fail)
            subtitleView = view.findViewById(R.id.pull_to_refresh)
            subtitleView.setOnClickListener { tryAgain() }
            layoutManager = GridLayoutManager(context, 2)
            recyclerView.layoutManager = layoutManager
            // Header rows (view type 1) take both columns and event rows (type 0) take one. For
            // example, [header, event, event] gives spans 2, 1, 1, so the two events share a row.
            // Positions outside the list fall back to 1.
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (position < 0) {
                        1
                    } else if (auspiciousEvents.size <= position) {
                        1
                    } else {
                        when (adapter.getItemViewType(position)) {
                            0 -> 1
                            1 -> 2
                            else -> 1
                        }
                    }
                }
            }

            adapter = ShubhadinamAdapter(requireActivity(), recyclerView, auspiciousEvents as ArrayList<ShubhadinamSection>)
            recyclerView.adapter = adapter
            // Only event rows (title "N") react to taps; header rows and null placeholders are
            // ignored, and any exception is only logged.
            adapter.setOnItemClickListener { v, position ->
                try {
                    if (auspiciousEvents[position] != null) {
                        if (auspiciousEvents[position]!!.title == "N") {
                            val subData = auspiciousEvents[position]!!
                            val sName = subData.sectionName
                            val tImg = subData.image
                            val eventDesc = subData.description
                            val sCode = subData.code
                            val catId = subData.categoryId
                            val jsonObject = JSONObject()
                            jsonObject.put("sName", sName)
                            jsonObject.put("tImg", tImg)
                            jsonObject.put("eventDesc", eventDesc)
                            jsonObject.put("sCode", sCode)
                            jsonObject.put("catId", catId)
                            jsonObject.put("promoData", promoData)
                            listener?.onEventSelected(jsonObject.toString())
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // First request goes out with startIndex 0.
            loadEvents()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun loadEvents() {
        val params = HashMap<String, String>()
        params["startIndex"] = startIndex.toString()
        otcApi.requestSubhadinamSections(params, object : ApiCallback {
            // With an empty list this shows the failure layout. Otherwise it shows an indefinite
            // snackbar with RETRY, removes the last entry and appends a fresh null placeholder.
            override fun ApiError() {
                noDataState()
                val layout = rootView.findViewById<View>(R.id.coordinatorLayout)
                if (auspiciousEvents.size != 0) {
                    val snackbar = Snackbar
                        .make(layout, "Error in Network Connection", Snackbar.LENGTH_INDEFINITE)
                        .setAction("RETRY") { view: View? -> tryAgain() }
                    snackbar.show()
                    removeListLoadingView()
                    addListLoadingView()
                }
            }

            override fun ApiSuccess(res: String?) {
                if (res != null) {
                    // Only the first page hides the full-screen progress view.
                    if (auspiciousEvents.size == 0) {
                        rootView.findViewById<View>(R.id.sublist_progress).visibility = View.GONE
                    }
                    // Removes the last entry, where the null loading placeholder sits, before the
                    // new rows are appended.
                    removeListLoadingView()
                    try {
                        val jsonObject = JSONObject(res)
                        loadMore = jsonObject.optString("loadMore")
                        // optInt returns 0 when endIndex is missing, so the next request would
                        // start again from 0.
                        startIndex = jsonObject.optInt("endIndex")
                        // getJSONArray throws if aList is missing; the catch then shows the empty
                        // state if no rows exist yet.
                        val jsonArray = jsonObject.getJSONArray("aList")
                        promoData = jsonObject.optString("promo")
                        for (i in 0 until jsonArray.length()) {
                            val subObject = jsonArray.getJSONObject(i)
                            // Upper-casing lets "y" and "n" match too; any other value is skipped.
                            // Each getString throws on a missing key, which ends the loop but
                            // keeps the rows already added.
                            val title = subObject.getString("isTitle").uppercase()
                            val sCode = subObject.getString("sCode")
                            val sName = subObject.getString("sName")
                            val tImg = subObject.getString("tImg")
                            val eventDesc = subObject.getString("eventDesc")
                            val catId = subObject.getString("catId")
                            if (title == "Y") {
                                // Header rows keep only their title flag and section name.
                                auspiciousEvents.add(ShubhadinamSection(title = title, sectionName = sName))
                            } else if (title == "N") {
                                auspiciousEvents.add(
                                    ShubhadinamSection(
                                        code = sCode, categoryId = catId, sectionName = sName, image = tImg,
                                        title = title, description = eventDesc
                                    )
                                )
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        noDataState()
                    }
                    // The full refresh is posted to the RecyclerView's queue, so setLoaded on the
                    // next line runs before it.
                    recyclerView.post { adapter.notifyDataSetChanged() }
                    adapter.setLoaded()
                }
            }
        })
    }

    /**
     * Creates the ApiClient once and reuses it for every page request.
     */
    private val otcApi: ApiClient
        get() {
            // The client is created on first use and then reused for every later page request.
            if (api == null) api = ApiClient(requireActivity())
            return api as ApiClient
        }

    private fun showInfoDialog() {
        AlertDialog.Builder(requireContext())
            .setMessage(resources.getString(R.string.auspicious_subhadinam_dialog_msg))
            .setPositiveButton(resources.getString(R.string.ok)) { dialogInterface: DialogInterface?, which: Int ->
                try {
                    // With promo data, the action's actionType and its data object go to
                    // PromoFunction; without it, OmAstroDashboard opens. Parse errors are only
                    // logged, and the dialog still closes.
                    if (promoData.isNotEmpty()) {
                        val actionData = JSONObject(promoData)
                        val action = actionData.getJSONObject("action")
                        val actionType = action.getString("actionType")
                        val dataObj = action.getJSONObject("data").toString()
                        val promoFunction = PromoFunction()
                        promoFunction.setPromotion(actionType, dataObj, requireContext())
                    } else {
                        startActivity(Intent(requireActivity(), OmAstroDashboard::class.java))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            .show()
    }

    private fun noDataState() {
        try {
            // The failure layout appears only when no rows have loaded, so a failure on a later
            // page leaves the existing grid in place.
            if (auspiciousEvents.size == 0) {
                rootView.findViewById<View>(R.id.sublist_progress).visibility = View.GONE
                rootView.findViewById<View>(R.id.load_failed_layout).visibility = View.VISIBLE
                titleView.setText(R.string.available_soon)
                subtitleView.setText(R.string.tap_retry)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun addListLoadingView() {
        try {
            // A placeholder is appended only when rows exist. With 10 rows, null goes to index 10
            // and notifyItemInserted(10) is called.
            if (auspiciousEvents.size != 0) {
                auspiciousEvents.add(null)
                adapter.notifyItemInserted(auspiciousEvents.size - 1)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun removeListLoadingView() {
        try {
            if (auspiciousEvents.size != 0) {
                // After the removal, size equals the old last index. With 11 entries, index 10 is
                // removed, size becomes 10 and notifyItemRemoved(10) is called.
                auspiciousEvents.removeAt(auspiciousEvents.size - 1)
                adapter.notifyItemRemoved(auspiciousEvents.size)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * With an empty list this shows progress, hides the failure layout and refetches. Because the
     * response arrives asynchronously, the list is still empty at the second check, so that
     * refetch is not repeated. With rows present and loadMore "Y", it swaps in a fresh placeholder
     * and requests the next page.
     */
    fun tryAgain() {
        try {
            if (auspiciousEvents.size == 0) {
                rootView.findViewById<View>(R.id.sublist_progress).visibility = View.VISIBLE
                rootView.findViewById<View>(R.id.load_failed_layout).visibility = View.GONE
                loadEvents()
            }
            if (loadMore.equals("Y", ignoreCase = true)) {
                if (auspiciousEvents.size != 0) {
                    removeListLoadingView()
                    addListLoadingView()
                    loadEvents()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
