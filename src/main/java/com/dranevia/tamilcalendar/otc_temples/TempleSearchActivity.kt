package com.dranevia.tamilcalendar.otc_temples

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.speech.RecognizerIntent
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dranevia.tamilcalendar.AnalyticsTracker
import com.dranevia.tamilcalendar.R
import com.dranevia.tamilcalendar.TemplesInfo
import com.dranevia.utils.NetworkUtils
import com.dranevia.utils.PlayerState
import com.dranevia.utils.VolleyManager
import api2.ApiCallback
import api2.ApiClient
import org.json.JSONException
import org.json.JSONObject

/**
 * Search screen for temples. Typed or spoken text of more than three characters is debounced and
 * sent to the temple search API, and the parsed results fill a RecyclerView. Taps either open
 * temple content, through a refined queue in PlayerState, or open a web page. An info button shows
 * a dialog built from each item's stored JSON.
 */
class TempleSearchActivity : AppCompatActivity() {

    /**
     * Stays null until the first search, then getOtcApiInstance reuses the same client for every
     * later search.
     */
    private var otcApi: ApiClient? = null
    private lateinit var templeListAdapter: TempleListAdapter
    /**
     * The adapter gets this same list object, so any clear or add here must be followed by
     * notifyDataSetChanged before the RecyclerView shows it. It is typed Any, and refineTempleData
     * keeps only its FeatureItem entries.
     */
    private val templeList = ArrayList<Any>()
    /**
     * Bound to the main looper, so the debounced runnables run on the UI thread and may touch
     * views directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds the latest pending debounced task, either a search or a view reset. Each new keystroke
     * removes it before posting a replacement, so at most one is queued.
     */
    private var searchRunnable: Runnable? = null
    /**
     * Sent as the "startIndex" param and overwritten with "endIndex" from each parsed response;
     * each new query starts again from 0.
     */
    private var startIndex = 0

    /**
     * Used both as the RECORD_AUDIO permission request code and as the speech recognizer activity
     * request code. The two results come back through different callbacks.
     */
    private val REQUEST_CODE_SPEECH_INPUT = 100

    private var backButton: ImageView? = null
    private var clearButton: ImageView? = null
    private var micButton: ImageView? = null
    private var searchEditText: EditText? = null
    private var templerecyclerView: RecyclerView? = null
    private var noResultImageView: ImageView? = null
    private var searchPlaceholderIv: ImageView? = null
    var templeProgress: ProgressBar? = null
    private var onloaderror: LinearLayout? = null
    private var tryagain: TextView? = null
    private var internetErrorLayout: LinearLayout? = null
    private var index = 5// Native Ads
    /**
     * True when either the YEARLY_SUBSCRIPTION or the IS_DONATED flag is set in the app prefs.
     * When true, refineTempleData inserts no ad slots.
     */
    private var isPremium = false
    private var pref: SharedPreferences? = null
    /**
     * Read from ENGLISH_VIEW. When true, showTempleInfo uses the _eng string resources, otherwise
     * the _tamil ones.
     */
    private var appView = false // display
    private var shareText: String? = null
    /**
     * Replaced on every search by showLoadingDialog, and closed by dismissLoadingDialog in both
     * API callbacks.
     */
    private var loadingDialog: ProgressDialog? = null
    private var errorLayout: LinearLayout? = null
    private var content: LinearLayout? = null

    // Lazy initialization of ApiClient
    private fun getOtcApiInstance(): ApiClient? {
        // Passes the activity as context, so the client lives only as long as this screen.
        if (otcApi == null) {
            otcApi = ApiClient(this)
        }
        return otcApi
    }

    /**
     * Runs only from the debounced runnable in afterTextChanged, and only for queries longer than
     * three characters. It always asks for the first page: startIndex is reset to 0 before it is
     * put into params.
     */
    private fun getSearchTempleList(searchText: String) {
        showLoadingDialog() // Show your progress dialog

        val params = HashMap<String?, String?>()
        params["search"] = searchText
        startIndex = 0
        params["startIndex"] = startIndex.toString()

        // The callback's methods run later. Both of them first dismiss the loading dialog, so it
        // cannot stay up whichever way the request ends.
        getOtcApiInstance()!!.requestTempleSearch(params, object : ApiCallback {
            // On failure the whole content area is swapped for the error layout with the
            // no-internet message. Tapping try again only rechecks the network and restores the
            // content; it does not repeat the search.
            override fun ApiError() {
                dismissLoadingDialog()
                errorLayout!!.visibility = View.VISIBLE
                content!!.visibility = View.GONE
                setErrorView()
                hideKeyboard()
            }

            // A null or empty response only dismisses the dialog: list, views and startIndex stay
            // as they were.
            override fun ApiSuccess(response: String?) {
                dismissLoadingDialog()
                if (!response.isNullOrEmpty()) {
                    try {
                        val apiResponse = JSONObject(response)
                        val dataObject = apiResponse.getJSONObject("data")
                        // getInt throws JSONException if "endIndex" is absent. The catch below
                        // then runs before any view changes, so the previous results stay on
                        // screen.
                        startIndex = dataObject.getInt("endIndex")
                        val list = dataObject.getJSONArray("list")
                        val length = list.length()

                        // With zero results the RecyclerView is hidden but templeList is not
                        // cleared here. Earlier items stay in memory until the next non-empty
                        // result or text change clears them.
                        if (length == 0) {
                            // If length is 0, show the noResultImageView
                            Log.d("TempleSearchActivity", "No results found")
                            searchPlaceholderIv!!.visibility = View.GONE
                            templerecyclerView!!.visibility = View.GONE
                            noResultImageView!!.visibility = View.VISIBLE
                        } else {
                            templerecyclerView!!.visibility = View.VISIBLE
                            noResultImageView!!.visibility = View.GONE
                            searchPlaceholderIv!!.visibility = View.GONE
                            // Clearing and notifying before the loop makes the adapter see an
                            // empty list first. If a later item throws, the catch still reports
                            // the partial list.
                            templeList.clear()
                            templeListAdapter.notifyDataSetChanged()

                            for (i in 0 until length) {
                                val jsonObject = list.getJSONObject(i)
                                // Every key read with getString is required. A missing one throws
                                // JSONException, which ends the loop, and the catch notifies the adapter.
                                val code = jsonObject.getString("code")
                                val templeName = jsonObject.getString("templeName")
                                val location = jsonObject.getString("location")
                                val imgUrl = jsonObject.getString("webUrl")
                                val t_img = jsonObject.getString("t_img")
                                val webViews = jsonObject.getString("viewsCount")
                                val address = jsonObject.getString("viewType")
                                val phone = jsonObject.getString("temple_tracking_url")
                                val website = jsonObject.getString("temple_api_cantrack")
                                val timing = jsonObject.getString("temple_a_cantrack")
                                val imageUrl = jsonObject.getString("temple_a_data")
                                // "info" must be a JSON object. Its text is kept whole in
                                // item.date and parsed again by showTempleInfo when the info
                                // button is tapped.
                                val jsonArray = jsonObject.getJSONObject("info")

                                // Add each item to the templeList
                                val item = FeatureItem() // Your data model class
                                item.category = code
                                item.title = templeName
                                item.subtitle = location
                                item.webUrl = imgUrl
                                item.date = jsonArray.toString()
                                item.location = t_img
                                item.link = webViews
                                // item.address holds the "viewType" value. The click listeners in
                                // onCreate route on it: "NA" opens TempleContentActivity, "WA"
                                // opens TemplesInfo with item.webUrl, and any other value does
                                // nothing.
                                item.address = address
                                item.phone = phone
                                item.website = website
                                item.timing = timing
                                item.imageUrl = imageUrl
                                templeList.add(item)
                            }

                            // Notify adapter about the data change
                            templeListAdapter.notifyDataSetChanged()
                        }
                    } catch (e: JSONException) {
                        // Items added before the failing one stay in templeList, and this notify
                        // lets the adapter show them. With an example list of 10 where item 4
                        // lacks "t_img", items 0 to 3 are displayed.
                        e.printStackTrace()
                        templeListAdapter.notifyDataSetChanged()
                    }
                }
            }
        })
    }

    /**
     * Called from ApiError so the keyboard does not cover the error layout.
     */
    private fun hideKeyboard() {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val currentFocusedView = currentFocus
        // Uses the focused view's window token. Without focus it falls back to the content root,
        // which shares the same window.
        currentFocusedView?.let {
            inputMethodManager.hideSoftInputFromWindow(it.windowToken, 0)
        } ?: run {
            // If no view is focused, we can default to the root view of the activity.
            inputMethodManager.hideSoftInputFromWindow(findViewById<View>(android.R.id.content).windowToken, 0)
        }
    }

    /**
     * SHOW_IMPLICIT asks for the keyboard as if the user had not explicitly requested it. Focus is
     * requested first so the EditText is the view that receives input.
     */
    private fun openKeyboard() {
        // Set focus on the EditText
        searchEditText!!.requestFocus()
        // Open the keyboard
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Speech starts at once when RECORD_AUDIO is already granted. Otherwise
     * onRequestPermissionsResult starts it after a grant.
     */
    private fun handleSpeechRecognitionPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // Request the permission; if the system no longer prompts, the result offers settings
            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_CODE_SPEECH_INPUT)
        } else {
            startSpeechRecognition()
        }
    }

    /**
     * The free-form model suits arbitrary temple names. The result comes back to onActivityResult
     * under REQUEST_CODE_SPEECH_INPUT.
     */
    private fun startSpeechRecognition() {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        startActivityForResult(intent, REQUEST_CODE_SPEECH_INPUT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Check if result is successful and contains data
        if (requestCode == REQUEST_CODE_SPEECH_INPUT && resultCode == RESULT_OK && data != null) {
            // Recognizer results are ordered with the best match first, so index 0 is taken.
            val result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)

            // Make sure result is not null and contains data
            if (!result.isNullOrEmpty()) {
                // setText triggers the TextWatcher. If the recognized text is longer than three
                // characters, a debounced search starts exactly as if it had been typed.
                searchEditText!!.setText(result[0]) // Set the first recognized speech result to EditText
                searchEditText!!.setSelection(searchEditText!!.text.length) // Move cursor to the end of the text
            }
        } else {
            // Speech recognition failed
            Toast.makeText(this, "Speech recognition failed. Please try again.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Reached only from onRequestPermissionsResult after a denial when no rationale should be
     * shown. The positive button opens this app's details page in system settings, where the
     * permission can be granted by hand.
     */
    private fun showPermissionDeniedDialog() {
        AlertDialog.Builder(this)
            .setTitle("Permission Required")
            .setMessage("Permission is required to use speech recognition. Please enable it in app settings.")
            .setPositiveButton("Open Settings") { dialog, which ->
                // Open the app's settings page
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data =
                    Uri.parse("package:$packageName")
                startActivity(intent)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    @SuppressLint("MissingInflatedId", "ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The content view must be set before any findViewById below, or every lookup returns null
        // and the !! accesses throw.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_temple_search)

        templerecyclerView = findViewById(R.id.templerecyclerView)
        noResultImageView = findViewById(R.id.no_result_image)
        searchEditText = findViewById(R.id.searchEditText)
        micButton = findViewById(R.id.micButton)
        clearButton = findViewById(R.id.clearButton)
        backButton = findViewById(R.id.actionBarBack)
        searchPlaceholderIv = findViewById(R.id.searchPlaceholderIv)
        errorLayout = findViewById(R.id.error_layout)
        content = findViewById(R.id.content)
        internetErrorLayout = findViewById(R.id.internetErrorLayout)
        // These two views are looked up inside internetErrorLayout rather than the whole activity,
        // so the ids resolve within that included layout.
        onloaderror = internetErrorLayout!!.findViewById(R.id.onloaderror)
        tryagain = internetErrorLayout!!.findViewById(R.id.error_button)
        templeProgress = findViewById(R.id.infiniteprogress)
        templeProgress?.visibility = View.GONE
        // Check network status
        val networkStatus = NetworkUtils.getNetworkStatus(this)
        // NetworkUtils returns a status string. Any case of "ONLINE" counts as connected, and
        // anything else shows the error layout instead of the search content.
        if (networkStatus.equals("ONLINE", ignoreCase = true)) {

            errorLayout!!.visibility = View.GONE
            content!!.visibility = View.VISIBLE
            openKeyboard() // Open the keyboard when UI is loaded

        } else {

            errorLayout!!.visibility = View.VISIBLE
            content!!.visibility = View.GONE
            setErrorView()
        }

        // try to load again button
        tryagain!!.setOnClickListener {
            // check network status
            val networkStatus = NetworkUtils.getNetworkStatus(this)
            // Same check as at startup. Retry only toggles the layouts and focuses the search box;
            // it does not resend a search.
            if (networkStatus.equals("ONLINE", ignoreCase = true)) {

                errorLayout!!.visibility = View.GONE
                content!!.visibility = View.VISIBLE
                openKeyboard() // Open the keyboard when UI is loaded
            } else {

                errorLayout!!.visibility = View.VISIBLE
                content!!.visibility = View.GONE
                setErrorView()
            }
        }

        backButton!!.setOnClickListener {
            onBackPressed()
        }

        // Premium if either subscription flag is true. The second flag is read only when the first
        // is false.
        val adObj = getSharedPreferences("com.dranevia.tamilcalendar.prefs", MODE_PRIVATE)
        isPremium = adObj.getBoolean("YEARLY_SUBSCRIPTION", false)
        if (!isPremium)
            isPremium = adObj.getBoolean("IS_DONATED", false)

        // English view flag and native ads item count
        pref = PreferenceManager.getDefaultSharedPreferences(this)
        // Read once here, so changes to ENGLISH_VIEW made elsewhere show only after the activity
        // is recreated.
        appView = pref!!.getBoolean("ENGLISH_VIEW", false)
        index = pref!!.getInt("NATIVE_ADS_ITEM_COUNT", 0)

        // Set LayoutManager
        templerecyclerView!!.layoutManager = LinearLayoutManager(this)
        // Set Adapter with listener
        val listener: TempleViewHolder.OnItemActionListener = object : TempleViewHolder.OnItemActionListener {
            // Whole-row taps and read-button taps follow the same routing. The read button
            // additionally ignores position -1, the value a holder reports when it has no adapter
            // position.
            override fun OnClickItem(item: FeatureItem, position: Int) {
                if (item.address.equals("NA", ignoreCase = true)) {
                    val intent = Intent(this@TempleSearchActivity, TempleContentActivity::class.java)
                    // refineTempleData must run before indexOf, because it rebuilds
                    // PlayerState.queueB from the current results. templeIndex is the item's
                    // position in that queue with ad slots counted. Example: with adsCount 2, the
                    // fourth result sits at index 4.
                    refineTempleData()
                    val bundle = Bundle()
                    bundle.putString("itemType", "ListItem")
                    bundle.putInt("templeIndex", PlayerState.queueB.indexOf(item))
                    intent.putExtras(bundle)
                    startActivity(intent)
                } else if (item.address.equals("WA", ignoreCase = true)) {
                    // Started from PlayerState.appContext rather than from this activity, with the
                    // trimmed webUrl passed as "url".
                    val intent = Intent(PlayerState.appContext, TemplesInfo::class.java)
                    // Trim the URL using sequence functions without regex
                    val url = item.webUrl
                    val trimmedUrl = url.trim { it <= ' ' } // Removes leading and trailing whitespace
                    intent.putExtra("url", trimmedUrl)
                    PlayerState.appContext.startActivity(intent)
                }
            }

            override fun OnClickReadButton(item: FeatureItem, position: Int) {
                if (item.address.equals("NA", ignoreCase = true)) {
                    // Guards against a tap reported after the holder lost its position.
                    if (position != -1) {
                        refineTempleData()
                        val intent = Intent(this@TempleSearchActivity, TempleContentActivity::class.java)
                        val bundle = Bundle()
                        bundle.putString("itemType", "ListItem")
                        bundle.putInt("templeIndex", PlayerState.queueB.indexOf(item))
                        intent.putExtras(bundle)
                        startActivity(intent)
                    }
                } else if (item.address.equals("WA", ignoreCase = true)) {
                    val intent = Intent(PlayerState.appContext, TemplesInfo::class.java)
                    // Trim the URL using sequence functions without regex
                    val url = item.webUrl
                    val trimmedUrl = url.trim { it <= ' ' } // Removes leading and trailing whitespace
                    intent.putExtra("url", trimmedUrl)
                    PlayerState.appContext.startActivity(intent)
                }
            }

            // item.date carries the raw "info" JSON string stored during parsing.
            override fun OnClickInfoButton(item: FeatureItem, position: Int) {
                val info = item.date
                showTempleInfo(info)
            }
        }

        // The adapter receives templeList itself, not a copy, which is why the search callbacks
        // notify it after changing the list.
        templerecyclerView!!.adapter = TempleListAdapter(this, templerecyclerView, templeList, listener).also {
            templeListAdapter = it
        }

        // TextWatcher to handle text changes
        searchEditText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // No implementation needed here
            }

            @SuppressLint("NotifyDataSetChanged")
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // onTextChanged only adjusts views: an empty query also clears the list, and 1 to
                // 3 characters show the placeholder. Searches and delayed resets are scheduled in
                // afterTextChanged, which runs after this for the same edit.
                val query = s.toString()

                // Show the placeholder while the query is empty or too short
                if (query.isEmpty()) {
                    searchPlaceholderIv!!.visibility = View.VISIBLE
                    noResultImageView!!.visibility = View.GONE
                    templerecyclerView!!.visibility = View.GONE
                    templeList.clear()
                    templeListAdapter.notifyDataSetChanged()

                } else if (query.length <= 3) {

                    searchPlaceholderIv!!.visibility = View.VISIBLE
                    noResultImageView!!.visibility = View.GONE
                    templerecyclerView!!.visibility = View.GONE

                }
            }

            @SuppressLint("NotifyDataSetChanged")
            override fun afterTextChanged(s: Editable?) {
                // Each edit cancels the pending task and posts a new one 500 ms later, so fast
                // typing sends one request. Example: typing "kovi" then "kovil" within 500 ms
                // searches only "kovil", the value captured when its runnable was built.
                val query = s.toString()

                // Show/hide clear button based on text input
                if (s.isNullOrEmpty()) {
                    clearButton!!.visibility = View.GONE
                    micButton!!.visibility = View.VISIBLE
                } else {
                    clearButton!!.visibility = View.VISIBLE
                    micButton!!.visibility = View.GONE
                }
                // Perform the API search only if query is more than 3 characters
                if (query.length > 3) {
                    // Cancelling first keeps a stale query or reset from running after a newer
                    // edit.
                    searchRunnable?.let { handler.removeCallbacks(it) } // Cancel previous
                    searchRunnable = Runnable {
                        // Call the API here
                        getSearchTempleList(query)
                    }
                    // Debounce the API call
                    handler.postDelayed(searchRunnable!!, 500) // Adjust delay as needed
                } else if (query.length <= 3) {
                    // Short queries drop results at once. The delayed reset also cancels any
                    // pending search, so a search queued for a longer query does not run after the
                    // text was shortened.
                    templeList.clear()
                    templeListAdapter.notifyDataSetChanged()
                    // Reset the views after a short delay
                    searchRunnable?.let { handler.removeCallbacks(it) }
                    searchRunnable = Runnable {
                        searchPlaceholderIv!!.visibility = View.VISIBLE
                        noResultImageView!!.visibility = View.GONE
                        templerecyclerView!!.visibility = View.GONE
                    }
                    handler.postDelayed(searchRunnable!!, 500) // Adjust delay as needed
                }
            }
        })

        // Clearing the text fires the TextWatcher with an empty query, which resets the views and
        // swaps the clear button back to the mic.
        clearButton!!.setOnClickListener {
            searchEditText!!.text.clear()
            openKeyboard() // Open the keyboard when UI is loaded
        }

        // Only animates scale and alpha on press and release.
        micButton!!.setOnTouchListener { view, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    view.animate()
                        .scaleX(1.5f)
                        .scaleY(1.5f)
                        .alpha(0.0f)
                        .setDuration(800)
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    view.animate()
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .alpha(1.0f)
                        .setDuration(400)
                }
            }
            // Returning false leaves the touch unconsumed, so the click listener below still
            // receives the tap.
            false
        }

        // Set click listener to trigger speech recognition
        micButton!!.setOnClickListener {
            handleSpeechRecognitionPermission()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes any queued search or reset so none runs against a destroyed activity.
        searchRunnable?.let { handler.removeCallbacks(it) }
        // Cancel pending search requests
        val API_TAG = "TEMPLE_SEARCH"
        // Cancels every queued Volley request tagged "TEMPLE_SEARCH" in the shared queue.
        VolleyManager.getInstance(this).requestQueue.cancelAll(API_TAG)
    }

    /**
     * grantResults can be empty when the request is interrupted. That counts as a denial here, as
     * any non-granted first result does.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_SPEECH_INPUT) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, start speech recognition
                startSpeechRecognition()
            } else {
                // Permission denied, show a message
                Toast.makeText(this, "Permission denied", Toast.LENGTH_SHORT).show()
                // After a denial, shouldShowRequestPermissionRationale returns false when the
                // system will not prompt again. Only then does the settings dialog appear.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                    showPermissionDeniedDialog()
                }
            }
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call, so no
     * CALL_PHONE permission is involved.
     */
    private fun makePoneCall(phonetocall: String) {
        val intent = Intent(Intent.ACTION_DIAL)
        intent.data = Uri.parse("tel:$phonetocall")
        startActivity(intent)

    }

    /**
     * Builds a dialog from the "info" JSON. Labels are set before the try, so they appear even
     * when parsing fails. Any exception inside the try stops filling fields at that point, but the
     * dialog is still sized, wired for close and share, and shown.
     */
    private fun showTempleInfo(InfoDetails: String) {
        val dialog = Dialog(this, android.R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.bottom_sheet_temple_info)

        val templeinfolabel = dialog.findViewById<TextView>(R.id.templeinfolabel)
        val templeinfodisclaimer = dialog.findViewById<TextView>(R.id.templeinfodisclaimer)
        val templeinfoclose = dialog.findViewById<TextView>(R.id.templeinfoclose)
        val templeinfomail = dialog.findViewById<TextView>(R.id.templeinfomail)
        templeinfolabel.text = resources.getString(if (appView) R.string.templeinfolabel_eng else R.string.templeinfolabel_tamil)
        templeinfodisclaimer.text = resources.getString(if (appView) R.string.templeinfodis_eng else R.string.templeinfodis_tamil)
        templeinfoclose.text = resources.getString(if (appView) R.string.templeinfoclose_eng else R.string.templeinfoclose_tamil)
        templeinfomail.text = resources.getString(if (appView) R.string.templeinfomail_eng else R.string.templeinfomail_tamil)

        try {
            // Reset on every call, so a parse failure before the assignment below leaves share
            // with empty text rather than an earlier temple's text.
            shareText = ""
            val jsonObject = JSONObject(InfoDetails)
            // optString gives "" for these two keys when they are missing. The getString calls
            // that follow throw for a missing key, which ends the try.
            val splInfo = jsonObject.optString("splInfo", "").trim()
            val summary = jsonObject.optString("temple_dp_details", "").trim()
            val timing = jsonObject.getString("timing").trim()
            val website = jsonObject.getString("website").trim()
            val email = jsonObject.getString("email").trim()
            val address = jsonObject.getString("address").trim()
            val contact = jsonObject.getString("contact").trim()
            val templeName = jsonObject.getString("templeName").trim()
            // Each "NLN" in address and timing becomes a line break. Example: address "12 Main
            // RdNLNMadurai" is shared as two lines. With an empty temple_dp_details, a blank line
            // and the DPay_Thanks string take the summary's place.
            shareText = templeName + "\n" +
                    address.replace("NLN", "\n") +
                    "\n" + timing.replace("NLN", "\n") +
                    "\n" + (if (summary.isEmpty()) "\n\n" + getString(R.string.DPay_Thanks) else summary)
            // Non-empty splInfo is put in front of everything else, with its own "NLN" marks
            // turned into line breaks.
            if (splInfo.isNotEmpty()) shareText = splInfo.replace("NLN", "\n") + "\n" + shareText
            // Example: contact "044-111, ,098-222" gives ["044-111", "098-222"]. An empty contact
            // string gives an empty list, which hides the whole phone section.
            val contacts = contact.split(",")
                .filter { c: String -> c.trim().isNotEmpty() } // Split and filter non-empty strings
                .map { c: String -> c.trim() } // Trim each string to avoid spaces
                .toList() // Collect the result into a List
            val templeinfotitle = dialog.findViewById<TextView>(R.id.templeinfotitle)
            val templeinfoaddress = dialog.findViewById<TextView>(R.id.templeinfoaddress)
            val rlWeb = dialog.findViewById<RelativeLayout>(R.id.rlWeb)
            val rlTime = dialog.findViewById<RelativeLayout>(R.id.rlTime)
            val tvWebUrl = dialog.findViewById<TextView>(R.id.tvWebUrl)
            val tvTime = dialog.findViewById<TextView>(R.id.tvTime)
            // WEB
            if (website.isNotEmpty()) {
                // The click handler opens the trimmed website in any app that handles ACTION_VIEW
                // for that URI.
                tvWebUrl.text = website
                rlWeb.setOnClickListener {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(website.trim())
                        )
                    )
                }
            } else {
                rlWeb.visibility = View.GONE
                val viewWeb = dialog.findViewById<View>(R.id.viewWeb)
                viewWeb.visibility = View.GONE
            }
            tvTime.text = timing.replace("NLN", "\n").trim()
            templeinfotitle.text = templeName.replace("NLN", "\n")
            templeinfoaddress.text = address.replace("NLN", "\n")
            val llPhone1 = dialog.findViewById<LinearLayout>(R.id.llPhone1)
            val llPhone2 = dialog.findViewById<LinearLayout>(R.id.llPhone2)
            val llMail = dialog.findViewById<LinearLayout>(R.id.llMail)
            val tvPhone1 = dialog.findViewById<TextView>(R.id.tv_phone1)
            val tvPhone2 = dialog.findViewById<TextView>(R.id.tv_phone2)
            // phone number
            if (contacts.isNotEmpty()) {
                // At most two numbers are shown. Entries past index 1 are parsed but never
                // displayed.
                if (contacts.size == 1) {
                    llPhone1.visibility = View.VISIBLE
                    llPhone2.visibility = View.GONE
                    tvPhone1.text = contacts[0]
                } else {
                    llPhone1.visibility = View.VISIBLE
                    llPhone2.visibility = View.VISIBLE
                    tvPhone1.text = contacts[0]
                    tvPhone2.text = contacts[1]
                }
                val rlPhone = dialog.findViewById<View>(R.id.rlPhone)
                rlPhone.visibility = View.VISIBLE
            } else {
                llPhone1.visibility = View.GONE
                llPhone2.visibility = View.GONE
                val rlPhone = dialog.findViewById<View>(R.id.rlPhone)
                rlPhone.visibility = View.GONE
            }
            // Only the mail row and its divider are toggled here. The mailto URI is built from the
            // email when the row is tapped.
            if (email.isEmpty()) {
                llMail.visibility = View.GONE
                val viewMail = dialog.findViewById<View>(R.id.viewMail)
                viewMail.visibility = View.GONE
            } else {
                llMail.visibility = View.VISIBLE
                val viewMail = dialog.findViewById<View>(R.id.viewMail)
                viewMail.visibility = View.VISIBLE
            }

            // An empty timing hides the templeinfomail view, the divider and the time row
            // together. A non-empty timing shows all three again.
            if (timing.isEmpty()) {
                val rlTemple = dialog.findViewById<View>(R.id.templeinfomail)
                val divider = dialog.findViewById<View>(R.id.divider)
                rlTemple.visibility = View.GONE
                divider.visibility = View.GONE
                rlTime.visibility = View.GONE
            } else {
                val rlTemple = dialog.findViewById<View>(R.id.templeinfomail)
                val divider = dialog.findViewById<View>(R.id.divider)
                rlTemple.visibility = View.VISIBLE
                divider.visibility = View.VISIBLE
                rlTime.visibility = View.VISIBLE
            }
            // The number is read back from the TextView at tap time, so the dial matches what the
            // row shows.
            llPhone1.setOnClickListener {
                val tv = it.findViewById<TextView>(R.id.tv_phone1)
                makePoneCall(tv.text.toString())
            }
            llPhone2.setOnClickListener {
                val tv = it.findViewById<TextView>(R.id.tv_phone2)
                makePoneCall(tv.text.toString())
            }
            llMail.setOnClickListener {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("mailto:$email")
                )
                startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Width and height are set after setContentView, so the dialog spans the screen width
        // while its height follows the content.
        val window = dialog.window
        window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        templeinfoclose.setOnClickListener { dialog.dismiss() }
        val llShare = dialog.findViewById<LinearLayout>(R.id.llShare)
        // shareText is read when tapped, so it holds the text built by the latest showTempleInfo
        // call.
        llShare.setOnClickListener {
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(
                Intent.EXTRA_TEXT,
                shareText
            )
            startActivity(sharingIntent)
            // Analytics failures are caught so they cannot interrupt sharing, which has already
            // been started.
            try {
                val analyticsTracker = AnalyticsTracker(this)
                val params = Bundle().apply {
                    putString("content_type", "temple_details_share_btn")
                    putString("item_id", "temple_details_share_btn")
                }
                analyticsTracker.logShare(params)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        dialog.show()
    }

    // REFINE STRING
    fun refineTempleData() {
        // Builds PlayerState.queueB from the current results: only FeatureItems whose address is
        // "NA", optionally with ad placeholders between them. Both click listeners call it before
        // reading an index from queueB.
        val templeList_Refined = ArrayList<FeatureItem?>()
        // Use filterIsInstance to filter items of type FeatureItem
        val featureItems = templeList.filterIsInstance<FeatureItem>()
            .filter { it.address.equals("NA", ignoreCase = true) } // Use 'filter' to retain matching items

        // Add the filtered FeatureItem objects to the new list
        templeList_Refined.addAll(featureItems)
        // ADS INSERT
        val adsCount = pref!!.getInt("VIEWPAGER_ADS_ITEM_COUNT", 0)
        // Check ads rules
        if (adsCount != 0
            && NetworkUtils.getNetworkStatus(PlayerState.appContext) == "ONLINE"
            && !isPremium
        ) {
            // An ad goes after every adsCount items. With 5 items and adsCount 2, index is 3, and
            // ads land at i = 2 and 5, giving F F Y F F Y F.
            val index = adsCount + 1
            // The local index and startIndex shadow the fields of the same names and affect only
            // this loop.
            val templeListClone = ArrayList<FeatureItem?>()
            val size = templeList_Refined.size
            var adIndex = index
            var startIndex = 0
            // round is reached only inside this branch, where adsCount is non-zero, so its
            // division never divides by zero.
            val extra = round(templeList_Refined.size, adsCount)
            // The loop runs size + extra times. Example: 4 items with adsCount 2 gives extra 2 and
            // six passes. The ad lands at i = 2. At i = 5 no ad is added, because it is the last
            // pass, and no item either, because all 4 are used. The result is F F Y F F.
            for (i in 0 until size + extra) {
                // An ad goes where adIndex - 1 equals i, and never on the final pass, so the list
                // never ends with a placeholder.
                if (adIndex - 1 == i && size + extra - 1 != i && adIndex != 0) {
                    templeListClone.add(FeatureItem().apply {
                        name = "Y"
                    })
                    adIndex += index
                } else if (startIndex < size) {
                    // Takes real items in order. startIndex < size stops it once all filtered
                    // items are placed.
                    templeListClone.add(templeList_Refined[startIndex])
                    startIndex++
                }
            }
            // queueB is cleared before refilling, so it holds only the list built by this call.
            PlayerState.queueB.clear()
            PlayerState.queueB.addAll(templeListClone)
        } else {
            PlayerState.queueB.clear()
            PlayerState.queueB.addAll(templeList_Refined)
        }
    }

    // Show loading dialog before making the API request
    private fun showLoadingDialog() {
        // A new non-cancelable dialog is made for each search, so the user cannot dismiss it until
        // a callback does.
        loadingDialog = ProgressDialog(this)
        loadingDialog?.setMessage("Loading, please wait...")
        loadingDialog?.setCancelable(false)
        loadingDialog?.show()
    }

    // Dismiss loading dialog after the request is complete
    private fun dismissLoadingDialog() {
        // The isShowing check skips dismiss when the dialog was never shown or is already closed.
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog?.dismiss()
        }
    }

    /**
     * Fills the shared error views with the no-internet description and the try-again label. Both
     * startup and ApiError use it.
     */
    fun setErrorView() {
        onloaderror!!.visibility = View.VISIBLE

        //Set Error Messages
        val errormsg = findViewById<TextView>(R.id.error_desc)
        errormsg.setText(R.string.no_internet_exp)
        tryagain!!.setText(R.string.error_tryagain)
    }

    // Number of extra slots reserved in the refined list for ad items
    private fun round(size: Int, count: Int): Int {
        // Integer division rounds down. Example: 5 items with count 2 gives 2 extra slots, and 1
        // item with count 2 gives 0, so no ad is placed.
        return size / count
    }
}
