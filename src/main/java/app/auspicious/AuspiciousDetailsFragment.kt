/*
 * Shows a paged list of dates and times for one auspicious event, described by a JSON string
 * passed in the "auspEvent" argument. onViewCreated reads that JSON, wires the toolbar, the
 * RecyclerView adapter and the click handlers, then calls fetchDetails for the first page. Each
 * successful reply sets loadMore and startIndex and appends a header card, month title rows and
 * date rows to the list that the adapter also holds. The adapter's load-more callback appends a
 * null loading row and requests the next page with the updated startIndex. A failure shows an
 * error layout when the list is empty, or a retry Snackbar when rows are already listed.
 */
package app.auspicious

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import api2.ApiCallback
import api2.ApiClient
import com.dranevia.tamilcalendar.PromoFunction
import com.dranevia.tamilcalendar.R
import com.dranevia.tamilcalendar.omastro.OmAstroDashboard
import com.dranevia.tamilcalendar.shubhadinam.ShubhadinamDetailsAdapter
import com.dranevia.utils.VolleyManager
import com.google.android.material.snackbar.Snackbar
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class AuspiciousDetailsFragment : Fragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ShubhadinamDetailsAdapter
    private lateinit var auspInfoBtn: ImageView
    private lateinit var rootView: View
    private lateinit var emptyTitleView: TextView
    private lateinit var emptyMessageView: TextView
    private lateinit var handler: Handler
    private lateinit var layoutManager: LinearLayoutManager
    // A null entry stands for the loading row at the end of the list
    private lateinit var auspiciousDetailsList: ArrayList<ShubhadinamItem?>
    private lateinit var auspEvent: String
    /**
     * Compared with "Y" ignoring case by onLoadMore and tryAgain to decide whether another page is
     * requested; each reply's "loadMore" value overwrites it.
     */
    private var loadMore = "Y"
    /**
     * Sent as "startIndex" with every request and overwritten with the reply's "endIndex"; nothing
     * in this class resets it to zero.
     */
    private var startIndex = 0
    /**
     * Created by getApi on the first request and reused after that.
     */
    private var api: ApiClient? = null
    /**
     * Keeps showInfoDialog to one dialog at a time; only the dialog's dismiss listener clears it.
     */
    private var isDialogShowing = false
    /**
     * Copied from the event JSON; when empty, the OK button of the info-icon dialog opens
     * OmAstroDashboard instead of a promotion.
     */
    private var promoData = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_auspicious_details, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels queued Volley requests carrying the "SUBHADINAM_DETAILS" tag when the view is
        // torn down.
        VolleyManager.getInstance(requireActivity()).requestQueue.cancelAll(
            "SUBHADINAM_DETAILS"
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // A missing argument, or JSON without "promoData", throws here, and the catch below
            // then skips the rest of the setup, including the first fetch.
            auspEvent = arguments?.getString("auspEvent")!!
            val eventJson = JSONObject(auspEvent)
            promoData = eventJson.getString("promoData")

            rootView = view
            handler = Handler(Looper.getMainLooper())
            // This same list instance goes to the adapter below, so the later add and remove calls
            // change what the adapter shows once it is notified.
            auspiciousDetailsList = ArrayList()

            recyclerView = view.findViewById(R.id.observatory_list)
            auspInfoBtn = view.findViewById(R.id.info_icon)

            setupToolbar(view)

            emptyTitleView = view.findViewById(R.id.emptyTitle)
            emptyMessageView = view.findViewById(R.id.emptyMessage)
            emptyMessageView.setOnClickListener { onRetryClick(it) }

            layoutManager = LinearLayoutManager(context)
            recyclerView.layoutManager = layoutManager
            adapter = ShubhadinamDetailsAdapter(
                requireContext(),
                recyclerView,
                auspiciousDetailsList
            )
            recyclerView.adapter = adapter

            // Every item tap, whatever the position, opens the same event info dialog.
            adapter.AdpaterOnItemClickListener { item, position ->
                onItemClick(item, position)
            }
            adapter.setOnLoadMoreListener {
                onLoadMore()
            }

            auspInfoBtn.setOnClickListener { onInfoClick(it) }

            // The first request goes out with startIndex 0.
            fetchDetails()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onRetryClick(view: View) {
        tryAgain()
    }

    private fun onItemClick(item: View, position: Int) {
        showInfoDialog()
    }

    private fun setupToolbar(view: View) {
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        val toolbarTitle = view.findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle.text = getString(R.string.auspicious_calendar)

        (activity as? AppCompatActivity)?.let {
            it.setSupportActionBar(toolbar)
            it.supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowHomeEnabled(true)
                setHomeButtonEnabled(true)
            }
            toolbar.setNavigationOnClickListener { view -> navigateBack(view) }
        }
    }

    private fun navigateBack(view: View) {
        requireActivity().onBackPressed()
    }

    private fun onLoadMore() {
        try {
            // Once a reply has set loadMore to something other than "Y", reaching the end of the
            // list requests nothing more.
            if (loadMore.equals("Y", ignoreCase = true)) {
                // The next reply's removeListLoadingView drops the last element again, which is
                // this null row.
                auspiciousDetailsList.add(null)
                // Posted so the adapter is notified after the current RecyclerView pass that
                // raised the load-more callback, not during it.
                recyclerView.post { notifyLoadingInserted() }
                // The request is queued on the main looper and sent after the loading row has been
                // added.
                handler.post { fetchNextPage() }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun notifyLoadingInserted() {
        adapter.notifyItemInserted(auspiciousDetailsList.size - 1)
    }

    private fun fetchNextPage() {
        fetchDetails()
    }

    private fun onInfoClick(view: View) {
        showConfirmDialog()
    }

    private fun showInfoDialog() {
        // Returns early while a dialog is open or the activity is finishing.
        if (isDialogShowing || requireActivity().isFinishing) return

        isDialogShowing = true
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.auspicious_info_dialog_layout)
        val titleView = dialog.findViewById<TextView>(R.id.title)
        val infoView = dialog.findViewById<TextView>(R.id.info)
        val closeBtn = dialog.findViewById<ImageView>(R.id.image_button)

        closeBtn.setOnClickListener { dismissDialog(dialog, it) }

        try {
            // A missing "sName" or "eventDesc" leaves the text views as inflated, and the dialog
            // is still shown.
            titleView.text = JSONObject(auspEvent).getString("sName")
            infoView.text = JSONObject(auspEvent).getString("eventDesc")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        dialog.setOnDismissListener { onDialogDismissed(it) }
        dialog.show()

        val window = dialog.window
        window?.apply {
            // Gives the dialog full width, content height, a transparent background, the
            // DialogAnimation style and a position at the bottom of the screen.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            attributes.windowAnimations = R.style.DialogAnimation
            setGravity(Gravity.BOTTOM)
        }
    }

    private fun dismissDialog(dialog: Dialog, view: View) {
        dialog.dismiss()
    }

    private fun onDialogDismissed(dialog: DialogInterface) {
        isDialogShowing = false
    }

    private fun showConfirmDialog() {
        val message = getString(R.string.auspicious_calendar_empty_message)

        AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setPositiveButton(getString(R.string.OK)) { dialog, which -> performAction(dialog, which) }
            .show()
    }

    private fun performAction(dialog: DialogInterface, which: Int) {
        try {
            // promoData must hold an "action" object with "actionType" and a "data" object; the
            // data goes to PromoFunction as a JSON string.
            if (promoData.isNotEmpty()) {
                val actionJson = JSONObject(promoData).getJSONObject("action")
                val actionType = actionJson.getString("actionType")
                val data = actionJson.getJSONObject("data").toString()
                PromoFunction().setPromotion(actionType, data, requireContext())
            } else {
                startActivity(Intent(requireActivity(), OmAstroDashboard::class.java))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getAdapter(): ShubhadinamDetailsAdapter = adapter

    private fun fetchDetails() {
        // Request parameters are startIndex plus catId and sCode from the event JSON; getString
        // throws on a missing key, and this method has no catch of its own.
        val data = HashMap<String, String>().apply {
            put("startIndex", startIndex.toString())
            put("catId", JSONObject(getAuspEvent()).getString("catId"))
            put("sCode", JSONObject(getAuspEvent()).getString("sCode"))
        }

        getApi().requestSubhadinamDetails(data, object : ApiCallback {
            override fun ApiSuccess(response: String?) {
                if (response != null) {
                    // Hides the initial empty or loading layout when the first reply arrives.
                    if (getAuspiciousDetailsList().size == 0) {
                        getRootView().findViewById<View>(R.id.empty_layout).visibility = View.GONE
                    }
                    // On the first page the list is empty and nothing is removed; on later pages
                    // the null loading row added by onLoadMore is the last element.
                    removeListLoadingView()
                    try {
                        val json = JSONObject(response)
                        val loadMore = json.getString("loadMore")
                        setLoadMore(loadMore)
                        // The reply's endIndex becomes the next startIndex; for example, endIndex
                        // 20 makes the next request send "20".
                        setStartIndex(json.getInt("endIndex"))

                        val monthList = json.getJSONArray("monthList")
                        for (i in 0 until monthList.length()) {
                            val entry = monthList.getJSONObject(i)
                            val isTitle = entry.getString("isTitle")

                            // The header card, with title "C" and the whole event JSON, is added
                            // only while the list is empty, so it comes once, just before the
                            // first month entry, and is never added when monthList is empty.
                            if (getAuspiciousDetailsList().isEmpty()) {
                                val info = ShubhadinamItem(
                                    title = "C",
                                    cardInfo = getAuspEvent()
                                )
                                getAuspiciousDetailsList().add(info)
                            }

                            // "Y" adds a month title row from mName, "N" adds a date row with the
                            // formatted Tamil date, and any other value adds nothing.
                            if (isTitle == "Y") {
                                val name = entry.getString("mName")
                                getAuspiciousDetailsList().add(
                                    ShubhadinamItem(title = isTitle, name = name)
                                )
                            } else if (isTitle == "N") {
                                val eventDate = entry.getString("eventDate")
                                val auspTime = entry.getString("auspTime")
                                getAuspiciousDetailsList().add(
                                    ShubhadinamItem(
                                        title = isTitle,
                                        eventDate = eventDate,
                                        auspTime = auspTime,
                                        formatedDate = formatEventDate(eventDate)
                                    )
                                )
                            }
                        }
                    } catch (e: Exception) {
                        // A parse failure shows the no-data layout only if nothing is listed yet;
                        // rows added before the failure stay in the list.
                        e.printStackTrace()
                        showNoDataStateFor()
                    }

                    // The whole adapter is refreshed once per page, after all of its rows have
                    // been appended.
                    getRecyclerView().post { getRecyclerView().adapter!!.notifyDataSetChanged() }
                } else {
                    showNoDataStateFor()
                }
                // Runs after every success callback, including one with a null body, but not from
                // ApiError.
                getAdapter().setLoaded()
            }

            override fun ApiError() {
                showNoDataStateFor()
                // With rows already listed, the error appears as an indefinite Snackbar whose
                // RETRY calls tryAgain, and the last element is replaced with a new null loading
                // row.
                if (getAuspiciousDetailsList().size != 0) {
                    Snackbar.make(
                        getRootView().findViewById(R.id.errorContainer),
                        "Error in Network Connection",
                        Snackbar.LENGTH_INDEFINITE
                    ).setAction("RETRY") { tryAgain() }.show()
                    removeListLoadingView()
                    addListLoadingView()
                }
            }
        })
    }

    private fun getApi(): ApiClient {
        if (api == null) {
            api = ApiClient(requireActivity())
        }
        return api!!
    }

    private fun getAuspEvent(): String = auspEvent

    private fun getAuspiciousDetailsList(): ArrayList<ShubhadinamItem?> = auspiciousDetailsList

    private fun getRootView(): View = rootView

    private fun getRecyclerView(): RecyclerView = recyclerView

    fun removeListLoadingView() {
        try {
            // notifyItemRemoved receives the new size, which is the removed row's old index; with
            // 11 rows, index 10 is removed and position 10 is reported.
            if (auspiciousDetailsList.size != 0) {
                auspiciousDetailsList.removeAt(auspiciousDetailsList.size - 1)
                adapter.notifyItemRemoved(auspiciousDetailsList.size)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showNoDataStateFor() {
        noDataState()
    }

    private fun setLoadMore(loadMore: String) {
        this.loadMore = loadMore
    }

    private fun setStartIndex(startIndex: Int) {
        this.startIndex = startIndex
    }

    fun tryAgain() {
        try {
            // With an empty list, the loading layout comes back, the error layout is hidden, and
            // the same startIndex is requested again. The second branch cannot also run, because
            // the list is still empty right after this request is sent.
            if (auspiciousDetailsList.size == 0) {
                rootView.findViewById<View>(R.id.empty_layout).visibility = View.VISIBLE
                rootView.findViewById<View>(R.id.ErrorLayout).visibility = View.GONE
                fetchDetails()
            }

            if (loadMore.equals("Y", ignoreCase = true)) {
                // With rows listed and more pages left, the last row is swapped for a fresh
                // loading row before the next page is requested.
                if (auspiciousDetailsList.size != 0) {
                    removeListLoadingView()
                    addListLoadingView()
                    fetchDetails()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun addListLoadingView() {
        try {
            // Does nothing on an empty list, so the first page's loading state comes from
            // empty_layout instead.
            if (auspiciousDetailsList.size != 0) {
                auspiciousDetailsList.add(null)
                adapter.notifyItemInserted(auspiciousDetailsList.size - 1)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun noDataState() {
        try {
            // The error layout replaces the screen only when nothing has been listed; otherwise
            // this call changes nothing.
            if (auspiciousDetailsList.size == 0) {
                rootView.findViewById<View>(R.id.empty_layout).visibility = View.GONE
                rootView.findViewById<View>(R.id.ErrorLayout).visibility = View.VISIBLE
                emptyTitleView.setText(R.string.simple_no_data_screen_title)
                emptyMessageView.setText(R.string.simple_no_data_screen_message)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun formatEventDate(eventDate: String?): String {
        // eventDate always comes from getString in ApiSuccess, so it is not null there.
        return formatDisplayDate(eventDate!!)
    }

    // Turns a d-M-yyyy date into "<Tamil month> <day>, <year>, <Tamil weekday>"
    private fun formatDisplayDate(date: String): String {
        // Needs three hyphen-separated parts. Fewer parts, or a month that is not a number,
        // throws, and the catch in ApiSuccess handles it. Day and year are kept as given text, so
        // leading zeros stay in the output.
        val vals = date.split("-").toTypedArray()
        val day = vals[0]
        val monNo = vals[1].toInt()
        val year = vals[2]

        val monList: MutableMap<Int, String> = HashMap()
        monList[1] = "ஜனவரி"
        monList[2] = "பிப்ரவரி"
        monList[3] = "மார்ச்"
        monList[4] = "ஏப்ரல்"
        monList[5] = "மே"
        monList[6] = "ஜூன்"
        monList[7] = "ஜூலை"
        monList[8] = "ஆகஸ்ட்"
        monList[9] = "செப்டம்பர்"
        monList[10] = "அக்டோபர்"
        monList[11] = "நவம்பர்"
        monList[12] = "டிசம்பர்"
        // A month outside 1 to 12 gives null, and the string template then prints "null" in its
        // place.
        val monName = monList[monNo]

        // The date is parsed only to find its weekday; SimpleDateFormat is lenient by default, so
        // out-of-range days roll over into the next month.
        val simpleDateFormat = SimpleDateFormat("d-M-yyyy", Locale.getDefault())
        val dateObj = simpleDateFormat.parse(date)

        val cal = Calendar.getInstance()
        cal.time = dateObj!!

        val dayNoMap: MutableMap<String, String> = HashMap()
        dayNoMap["SUNDAY"] = "ஞாயிறு"
        dayNoMap["MONDAY"] = "திங்கள்"
        dayNoMap["TUESDAY"] = "செவ்வாய்"
        dayNoMap["WEDNESDAY"] = "புதன்"
        dayNoMap["THURSDAY"] = "வியாழன்"
        dayNoMap["FRIDAY"] = "வெள்ளி"
        dayNoMap["SATURDAY"] = "சனி"

        // The weekday is looked up by its upper-case English name, so the result does not depend
        // on the device locale.
        val dayOfWk = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH)?.uppercase(Locale.ENGLISH)
        val wkName = dayNoMap[dayOfWk]

        return "$monName $day, $year, $wkName"
    }
}
