/*
 * Hosts the eBook screens. On create it POSTs app and user details to the /booksettings endpoint
 * and, depending on the lType in the reply, shows either a web page fragment or the book list in
 * content_frame. It also keeps the reply's url and writes a premium flag to shared preferences.
 * Fragments call back through openBook, reloadSettings and refresh, and openBook routes by the
 * session's premium flag to a detail fragment or to a bottom dialog whose Read Now button opens
 * the stored url. Each fragment swap first drops any fragment with the same tag, and onDestroy
 * cancels the tagged request and deletes .pdf files.
 */
package com.dranevia.tamilcalendar.ebook

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.dranevia.tamilcalendar.AnalyticsTracker
import com.dranevia.tamilcalendar.R
import com.dranevia.utils.ImageLoaderUtils
import com.dranevia.utils.InputValidator
import com.dranevia.utils.NetworkUtils
import com.dranevia.utils.OtcWebviewFrag
import com.dranevia.utils.UrlProvider
import com.dranevia.utils.UserInfoProvider
import com.dranevia.utils.VolleyManager
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import java.io.File
import org.json.JSONObject
import listeners.RetryListener

class BookDashboard : AppCompatActivity(), BookActionListener, RetryListener {
    private var tracker: AnalyticsTracker? = null
    lateinit var session: UserInfoProvider
    /**
     * Set before the book dialog is built and cleared only by its dismiss listener, so a second
     * openBook while the dialog is up does nothing.
     */
    private var dialogShowing: Boolean = false
    /**
     * Hidden while settings load and made visible only on the error paths, where it shows the
     * no-internet title and the retry button.
     */
    private lateinit var containerLayout: LinearLayout
    private lateinit var retryView: TextView
    private lateinit var progressBar: ProgressBar
    /**
     * The url from the last successful /booksettings reply; it stays null until one is parsed, and
     * while null, Read Now in the dialog just closes it.
     */
    private var url: String? = null
    /**
     * Runs from onDestroy and deletes every file with the exact extension pdf directly under
     * filesDir, without recursing. A null listFiles result skips the loop, and any exception is
     * only printed.
     */
    private fun clearCachedPdfs() {
        try {
            File(filesDir.absolutePath).listFiles()?.forEach { file ->
                if (file.extension == "pdf") file.delete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.book_dashboard)
        tracker = AnalyticsTracker(this)
        session = UserInfoProvider(this)
        containerLayout = findViewById(R.id.container_ll)
        retryView = findViewById(R.id.loading)
        progressBar = findViewById(R.id.loading_progress)
        loadBookSettings()
        // Retry only re-requests settings when the network status string equals ONLINE in any
        // case; otherwise it just redraws the error view.
        retryView.setOnClickListener { v ->
            if (NetworkUtils.getNetworkStatus(this).equals("ONLINE", ignoreCase = true)) {
                // Network on, just retry fetching the data
                loadBookSettings()
            } else {
                // Network off ,show retry  //
                setErrorView()
            }
        }
        tracker?.logCustomEvent("EBOOK", "ebook_action", "EBOOK_DASHBOARD", 0)
    }

    private fun loadBookSettings() {
        // Hides the error container and shows the spinner; the success path never makes the
        // container visible again.
        containerLayout.visibility = View.GONE
        progressBar.visibility = View.VISIBLE

        val urlProvider = UrlProvider(this)
        val baseUrl = urlProvider.getUrlForKey("URL_PRIME") + "/booksettings"

        // A null response leaves the spinner showing and changes nothing else.
        val successListener = Response.Listener<String?> { response ->
            if (response != null) {
                progressBar.visibility = View.GONE
                try {
                    val reader = JSONObject(response)
                    val loadRequestType = reader.getString("lType")
                    // Only FSWEB and BDASH add a fragment; any other lType leaves content_frame
                    // empty while the rest of the reply is still read.
                    if (loadRequestType.equals("FSWEB", ignoreCase = true)) {
                        val webUrl = reader.getString("url")
                        showWebView(webUrl)
                    } else if (loadRequestType.equals("BDASH", ignoreCase = true)) {
                        showBookList()
                    }
                    // This runs after the fragment transaction was started. If url or SUBSPATTERN
                    // is missing, getString or getJSONObject throws and the catch shows the error
                    // view and toast while the added fragment stays.
                    url = reader.getString("url")

                    // Check if user has premium plan
                    val hasPremiumPlan = InputValidator.containsDigit(reader.getJSONObject("SUBSPATTERN").getString("value"))
                    // Save premium plan flag
                    val isPremiumByServer = hasPremiumPlan
                    // The flag is stored as a boolean under OTC_PREMIUM_PLAN in private prefs;
                    // openBook reads its plan flag from session instead.
                    getSharedPreferences("com.dranevia.tamilcalendar.prefs", MODE_PRIVATE)
                        .edit()
                        .putBoolean("OTC_PREMIUM_PLAN", isPremiumByServer)
                        .apply()
                } catch (e: Exception) {
                    e.printStackTrace()
                    setErrorView()
                    showToast()
                }
            }
        }

        // Any Volley error, including a timeout or an HTTP error status, shows the error view and
        // the connection toast.
        val errorListener = Response.ErrorListener { _ ->
            containerLayout.visibility = View.VISIBLE
            progressBar.visibility = View.GONE
            setErrorView()
            showToast()
        }

        // Tagged with EBOOK_DASHBOARD so onDestroy can cancel it with cancelAll.
        val dashBoardRequest =
            object : StringRequest(
                Request.Method.POST,
                baseUrl,
                successListener,
                errorListener
            ) {

                // For a POST, Volley encodes these two JSON strings as form fields in the request
                // body.
                override fun getParams(): MutableMap<String, String> {
                    val params = HashMap<String, String>()
                    params["appDetails"] = session.getAppInfoJson()
                    params["userDetails"] = session.userInfoJson
                    return params
                }
            }

        // Add the request to the RequestQueue.
        VolleyManager.getInstance(this).addRequestWithTag(dashBoardRequest, "EBOOK_DASHBOARD");
    }

    fun showToast() {
        val text = resources.getText(R.string.bmm_internet_connection)
        val duration = Toast.LENGTH_SHORT
        val toast = Toast.makeText(this, text, duration)
        toast.show()
    }

    fun setErrorView() {
        try {
            containerLayout.visibility = View.VISIBLE
            val titleView = findViewById<TextView>(R.id.empty_view_title)
            titleView.setText(R.string.bmm_no_internet_title)

            // Update retry button text
            retryView.setText(R.string.bmm_empty_view_button_text)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Logs the click under the book's category, then opens the detail fragment only when the
     * session flag is Y, in any case. Otherwise it shows the bottom dialog. Exceptions are printed
     * and nothing is opened.
     */
    override fun openBook(bookObj: Book) {
        try {
            trackBookClick(bookObj)
            // Check premium plan from session
            val hasPremiumPlan = session.getPremiumPlanFlag().equals("Y", ignoreCase = true)
            if (hasPremiumPlan) {
                showBookDetails(bookObj)
            } else {
                showBookDialog(bookObj)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showBookDetails(bookObj: Book) {
        // A fragment transaction on a finishing activity is skipped rather than committed.
        if (isFinishing) {
            return
        }
        try {
            trackEbookDetails()
            val fragmentManager = supportFragmentManager
            val existingFragment = fragmentManager.findFragmentByTag("book_details_frag")
            if (existingFragment != null) {
                // commitNow removes the old instance synchronously, so the add below never leaves
                // two fragments under the same tag. This removal is not put on the back stack.
                fragmentManager.beginTransaction().remove(existingFragment).commitNow()
            }
            val fragment: Fragment = BookDetailFragment()
            val args = Bundle()
            args.putParcelable("bookObj", bookObj)
            fragment.arguments = args
            val ft = fragmentManager.beginTransaction()
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            ft.add(R.id.content_frame, fragment, "book_details_frag")
            // fragments still reflects the state before this commit, so only the very first
            // fragment gets an unnamed back stack entry. In every case the add is pushed onto the
            // back stack, which onBackPressed counts.
            if (fragmentManager.fragments.isEmpty()) {
                ft.addToBackStack(null)
            } else {
                ft.addToBackStack("book_details_frag")
            }
            // commit runs asynchronously; if it throws, for example after state was saved, the
            // exception is only printed.
            ft.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same tag-replace pattern as showBookDetails, with a fade and the booklist_frag tag;
     * onBackPressed finishes the activity while this fragment is on top.
     */
    private fun showBookList() {
        if (isFinishing) {
            return
        }
        try {
            val fragmentManager = supportFragmentManager
            val existingFragment = fragmentManager.findFragmentByTag("booklist_frag")
            if (existingFragment != null) {
                fragmentManager.beginTransaction().remove(existingFragment).commitNow()
            }
            val fragment: Fragment = BookListFragment()
            val ft = fragmentManager.beginTransaction()
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            ft.add(R.id.content_frame, fragment, "booklist_frag")
            if (fragmentManager.fragments.isEmpty()) {
                ft.addToBackStack(null)
            } else {
                ft.addToBackStack("booklist_frag")
            }
            ft.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Logs a favourites event, then re-creates the favourites fragment; refresh calls this to
     * rebuild the list.
     */
    private fun showFavoriteList() {
        if (isFinishing) {
            return
        }
        try {
            tracker?.logCustomEvent("EBOOK", "ebook_action", "EBOOK_FAV", 0)
            val fragmentManager = supportFragmentManager
            val existingFragment = fragmentManager.findFragmentByTag("fav_booklist_frag")
            if (existingFragment != null) {
                fragmentManager.beginTransaction().remove(existingFragment).commitNow()
            }
            val fragment: Fragment = FavoriteBooksFragment()
            val ft = fragmentManager.beginTransaction()
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            ft.add(R.id.content_frame, fragment, "fav_booklist_frag")
            if (fragmentManager.fragments.isEmpty()) {
                ft.addToBackStack(null)
            } else {
                ft.addToBackStack("fav_booklist_frag")
            }
            ft.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The url goes to OtcWebviewFrag as the url argument. Called both for an FSWEB reply and from
     * the dialog's Read Now.
     */
    private fun showWebView(loadurl: String) {
        if (isFinishing) {
            return
        }
        try {
            val fragmentManager = supportFragmentManager
            val existingFragment = fragmentManager.findFragmentByTag("webview_frag")
            if (existingFragment != null) {
                fragmentManager.beginTransaction().remove(existingFragment).commitNow()
            }
            val fragment: Fragment = OtcWebviewFrag()
            val bundle = Bundle()
            bundle.putString("url", loadurl)
            fragment.arguments = bundle
            val ft = fragmentManager.beginTransaction()
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            ft.add(R.id.content_frame, fragment, "webview_frag")
            if (fragmentManager.fragments.isEmpty()) {
                ft.addToBackStack(null)
            } else {
                ft.addToBackStack("webview_frag")
            }
            ft.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showBookDialog(bookObj: Book) {
        if (dialogShowing) {
            return
        }
        dialogShowing = true
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A new Dialog is built on every call; only dialogShowing stops duplicates.
        dialog.setContentView(R.layout.book_dialog)

        // Views
        val bookImage = dialog.findViewById<ImageView>(R.id.book_image)
        val bookName = dialog.findViewById<TextView>(R.id.book_name)
        val tagsGroup = dialog.findViewById<ChipGroup>(R.id.tags_group)
        val viewCount = dialog.findViewById<TextView>(R.id.view_count)
        val readNow = dialog.findViewById<TextView>(R.id.read_now)
        val shortDescription = dialog.findViewById<TextView>(R.id.short_description)
        val closeTv = dialog.findViewById<ImageView>(R.id.close_tv)

        // Load data
        val tags = bookObj.btag
        ImageLoaderUtils.loadImageWithPlaceholder(
            this,
            bookObj.bImg,
            bookImage,
            R.drawable.app_launcher,
            false
        )
        bookName.text = bookObj.bName
        shortDescription.text = bookObj.bShortDesc
        // A null vCount renders as the text null, because toString is called on the nullable
        // value.
        viewCount.text = bookObj.vCount.toString()

        // Add tag chips
        try {
            // A null tag array throws here; the catch swallows it, so the dialog still opens with
            // no chips.
            val arrayLength = tags!!.length()
            for (i in 0..<arrayLength) {
                // Each tag becomes a disabled, non-clickable chip, so the chips are for display
                // only and have no tap target padding.
                val chip = Chip(this)
                chip.text = tags.get(i).toString().trim()
                chip.isClickable = false
                chip.setChipBackgroundColorResource(R.color.bmm_tags_bg)
                chip.setChipCornerRadiusResource(R.dimen.bmm_chip_container_radius)
                chip.setChipStrokeWidthResource(R.dimen.bmm_chip_stroke_width)
                chip.setTextColor(ContextCompat.getColor(this, R.color.bmm_txt_black))
                chip.setEnsureMinTouchTargetSize(false)
                chip.setEnabled(false)
                tagsGroup.addView(chip)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Read Now button
        readNow.setOnClickListener { v ->
            dialog.dismiss()
            // Opens the url saved from the last /booksettings response, if one was saved.
            url?.let { showWebView(it) }
        }
        // close dailog
        closeTv.setOnClickListener { v ->
            dialog.dismiss()
        }
        // Reset flag when dialog is dismissed
        dialog.setOnDismissListener { dialogInterface -> dialogShowing = false }

        // The window settings below are applied after show(). They make the dialog full width with
        // a transparent background, anchor it to the bottom and animate it with DialogAnimation.
        dialog.show()

        // Full-width bottom style
        val window = dialog.window
        if (window != null) {
            window.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.attributes.windowAnimations = R.style.DialogAnimation
            window.setGravity(Gravity.BOTTOM)
        }
    }

    private fun trackBookClick(bookObj: Book) {
        // A null catName produces the event label EBOOK_null.
        tracker?.logCustomEvent("EBOOK", "ebook_action", "EBOOK_" + bookObj.catName, 0)
    }

    private fun trackEbookDetails() {
        tracker?.logCustomEvent("EBOOK", "ebook_action", "EBOOK_DETAIL_SCREEN", 0)
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forward onActivityResult to all added fragments
        val fragmentManager = supportFragmentManager
        val fragments = fragmentManager.fragments
        // Only fragments listed by the activity's own fragment manager receive the result; child
        // fragments are not reached here.
        for (fragment in fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {

        // findFragmentById returns the fragment most recently added to content_frame, which is the
        // one on top.
        val currentFragment = supportFragmentManager.findFragmentById(R.id.content_frame)

        if (currentFragment is BookListFragment) {
            // Close activity if BookListFragment is visible
            finish()
        } else {
            val countBackStack = supportFragmentManager.backStackEntryCount
            // With one entry left, popping would leave content_frame empty, so the activity closes
            // instead. For example, the web view opened first gives a count of 1 and finishes.
            // Book list, then details, gives 2 and pops back to the list.
            if (countBackStack == 1) {
                finish() // close activity
            } else {
                super.onBackPressed()  // back to previous fragment
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancel pending dashboard requests
        VolleyManager.getInstance(this).requestQueue.cancelAll("EBOOK_DASHBOARD")
        clearCachedPdfs()
    }

    /**
     * Re-runs the full settings request, so the spinner shows and the reply again decides which
     * fragment is added.
     */
    override fun reloadSettings() {
        loadBookSettings()
    }

    override fun refresh() {
        showFavoriteList()
    }
}
