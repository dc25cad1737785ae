/*
 * Shows one e-book as a PDF, with a saved reading position, a favourite toggle, sharing,
 * full-screen mode and an orientation switch. onCreate restores the book id and name, reads the
 * saved page from AppDataStore and calls getEbook. getEbook POSTs the app details, user details
 * and book id, and gets back a reading URL, a sharing URL and the favourite flag. loadPdf renders
 * from the app's files directory when both the reading copy and the sharing copy are there;
 * otherwise downloadPdfFile fetches the file on an IO coroutine and returns to the main thread.
 * Page changes from the viewer update pdfcurrentpage, which onDestroy writes back to the store.
 */
package com.dranevia.tamilcalendar.ebook

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.dranevia.tamilcalendar.AnalyticsTracker
import com.dranevia.tamilcalendar.R
import com.dranevia.utils.AppDataStore
import com.dranevia.utils.NetworkUtils
import com.dranevia.utils.ProgressDialogUtils
import com.dranevia.utils.UrlProvider
import com.dranevia.utils.UserInfoProvider
import com.dranevia.utils.VolleyManager
import com.rajat.pdfviewer.PdfRendererView

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL
import java.net.URLConnection
import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Implements the viewer's status callback so that onPageChanged receives page updates while the
 * user reads.
 */
class BookReaderView : AppCompatActivity(), PdfRendererView.StatusCallBack {
    var set_error_msg: TextView? = null
    var onloaderror: LinearLayout? = null
    var progressBar: ProgressBar? = null
    lateinit var pdfView: PdfRendererView
    var bId: String? = null
    var bookName: String? = null
    /**
     * Latest page reported by the viewer; it starts at the saved page and is the value onDestroy
     * stores.
     */
    var pdfcurrentpage = 0
    /**
     * Page read from the store at startup; it is used only for the one jump after the PDF is first
     * shown.
     */
    var dbcurrentpage = 0
    private var progressDialog: ProgressDialog? = null

    var btnShare: ImageView? = null
    var toolbar: Toolbar? = null
    var toolbarTitle: TextView? = null
    var btnBook: ImageView? = null
    var fullScreenBtn: ImageView? = null

    var btnRetry: TextView? = null
    /**
     * The sharing copy and the reading copy are both stored under filesDir, with names built from
     * bId in onCreate.
     */
    var fileNameShare: String? = null
    private val TAG = BookReaderView::class.java.simpleName
    private var analyticsApp: AnalyticsTracker? = null
    var calDbObj: AppDataStore? = null
    var fileNameRead: String? = null
    /**
     * Holds "Y" or "N"; the favourite button sends the opposite of this value.
     */
    var isFavourite:String? ="N"
    var orientationChangeBtn: ImageView? = null
    /**
     * A value of 1 means normal mode, where back closes the screen; 0 means immersive mode, where
     * back only brings the bars back.
     */
    var backpressCount: Int = 1
    /**
     * Stays at -1 until switchOrientation first runs.
     */
    private var currentOrientation = -1

    /**
     * Only the id and name are kept; the page position is read from the store again in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("bId", bId)
        outState.putString("bookName", bookName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ebook_reader_layout)
        calDbObj = AppDataStore(this@BookReaderView)
        //Get All the Values

        if (savedInstanceState == null) {
            val extras = intent.extras
            // A fresh launch gets bId as an Int extra, so a missing id becomes "0"; extras!!
            // throws if the intent has no extras at all.
            bId = extras!!.getInt("bId", 0).toString()
            bookName = extras.getString("bName")
        } else {
            // A restored launch reads the strings saved in onSaveInstanceState, so both paths
            // leave bId as a String.
            bId = savedInstanceState.getString("bId", "")
            bookName = savedInstanceState.getString("bookName", "")
        }

        analyticsApp = AnalyticsTracker(this)
        trackEbookDetails()

        // The database is opened only around the read. Because pdfcurrentpage starts from the
        // stored value, closing the screen before any page change writes the same page back.
        calDbObj!!.openDatabase()
        dbcurrentpage = calDbObj!!.getEbookPageIndex(bId)
        pdfcurrentpage = dbcurrentpage
        calDbObj!!.closeDatabase()
        onloaderror = findViewById(R.id.mailError)
        set_error_msg = findViewById<TextView>(R.id.textErrorServer)
        orientationChangeBtn = findViewById<ImageView>(R.id.orientationChangeBtn)
        orientationChangeBtn!!.setOnClickListener(View.OnClickListener {
            switchOrientation()
        })

        // Runs when the system bars come back, for example after a swipe in immersive mode. It
        // restores the toolbar and the full-screen button and resets backpressCount. It reads
        // fullScreenBtn, which is assigned a few lines below.
        window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            if ((visibility and View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                supportActionBar?.show()
                fullScreenBtn!!.visibility = View.VISIBLE
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                backpressCount = 1
            }
        }
        fullScreenBtn = findViewById(R.id.fullscreenBtn)
        fullScreenBtn!!.setOnClickListener(View.OnClickListener {
            enableImmersiveMode()
        })

        // For example, a bId of "42" gives omtamilcalendar_42.pdf for sharing and file_42.pdf for
        // reading.
        fileNameShare = "omtamilcalendar_"+bId+".pdf"
        fileNameRead = "file_"+bId+".pdf"
        pdfView = findViewById<View>(R.id.pdfView) as PdfRendererView
        pdfView.statusListener = this
        toolbar = findViewById(R.id.toolbar_calendar_fullscreen)
        toolbarTitle = findViewById(R.id.toolbar_calendar_fullscreen_text)
        progressBar = findViewById<View>(R.id.progress) as ProgressBar
        btnRetry = findViewById<TextView>(R.id.btnRetry)
        btnShare = findViewById(R.id.shareBtn)
        btnShare!!.setOnClickListener {
            // Rebuilds the same path as fileNameShare; sharePdfFile shows a toast if the download
            // has not finished yet.
            val filePath = File(filesDir, "omtamilcalendar_"+bId+".pdf")
            sharePdfFile(filePath)
        }
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.title = title
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
        }
        toolbar!!.setNavigationOnClickListener { v: View? -> finish() }
        //Set the Name of the Book to Header TextView
        toolbarTitle?.setText(bookName)
        getEbook()
        btnBook = findViewById(R.id.favIcon)
        btnBook!!.setOnClickListener {
            // The favourite toggle needs a network; when the book is a favourite ("Y") it sends
            // "N", and otherwise it sends "Y".
            var networkStatus = NetworkUtils.getNetworkStatus(this)
            if (networkStatus.equals("ONLINE", ignoreCase = true)) {
                val ebookFavAction:FavoriteUpdater = FavoriteUpdater(this)
                var actionType:String ="Y"
                if(isFavourite == "Y"){
                    actionType = "N"
                }

                val message = if (actionType.equals("Y", ignoreCase = true)){
                    "Adding to Favourites..."
                } else{
                    "Removing From Favourites..."
                }
                ProgressDialogUtils.showProgressDialog(this, message)
                ebookFavAction!!.updateFavorite(bId.toString(),
                    actionType,
                    { response: String ->
                        try {
                            // The dialog is dismissed before parsing, so it also closes when the
                            // response is not valid JSON.
                            ProgressDialogUtils.dismissProgressDialog()
                            val jsonObject = JSONObject(response)
                            val status = jsonObject.getString("status")
                            if (status == "Y") {
                                // The icon changes to the requested state only after the server
                                // replies with status "Y".
                                setFavUi(actionType)
                            } else {
                                Toast.makeText(this@BookReaderView, "Failed to add Favourites", Toast.LENGTH_SHORT)
                                    .show()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Toast.makeText(this@BookReaderView, "Failed to add Favourites", Toast.LENGTH_SHORT).show()
                        }
                    },
                    { _: String ->
                        ProgressDialogUtils.dismissProgressDialog()
                        Toast.makeText(this@BookReaderView, "Failed to add Favourites", Toast.LENGTH_SHORT).show()
                    }
                )
            } else {
                Toast.makeText(
                    this,
                    resources
                        .getText(R.string.no_internet_message_simple),
                    Toast.LENGTH_SHORT
                ).show()
            }

        }
    }

    override fun onBackPressed() {
        // In normal mode back closes the screen; in immersive mode it restores the toolbar and
        // bars the same way the visibility listener does.
        if (backpressCount == 1) {
            finish()
            super.onBackPressed()
        } else {
            this.supportActionBar?.show()
            fullScreenBtn!!.visibility = View.VISIBLE
            backpressCount = 1
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        }
    }

    private fun enableImmersiveMode() {
        // Set first, so the next back press leaves full screen instead of closing the screen.
        backpressCount = 0
        fullScreenBtn!!.visibility = View.GONE
        getWindow().decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        supportActionBar?.hide()
        // The display-cutout mode exists only from API 28; SHORT_EDGES lets the page draw into the
        // notch area while full screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lp = getWindow().attributes
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            getWindow().attributes = lp
        }
    }

    override fun onPageChanged(currentPage: Int, totalPage: Int) {
        pdfcurrentpage = currentPage
    }


    /**
     * Shows the spinner, then queues the readbook request; each outcome ends in loadPdf or
     * showFailedView.
     */
    private fun getEbook() {
        swipeProgress(true)
        val urlProvider = UrlProvider(this)
        val urlprime = urlProvider.getUrlForKey("URL_PRIME")
        val url = "$urlprime/readbook"
        val listener: Response.Listener<String?> = Response.Listener { response ->
            if (response != null) {
                try {
                    val jsonObject = JSONObject(response)
                    // The response must hold bPdfUrl, bSharePdfUrl and isFav; a missing key or bad
                    // JSON is caught, logged and shown as the failed view.
                    val pdfFIleDet = jsonObject.getString("bPdfUrl")
                    val shareFIleDet = jsonObject.getString("bSharePdfUrl")
                    var isFav = jsonObject.getString("isFav")
                    setFavUi(isFav)
                    // Two loadPdf calls are made: the first for the reading copy with display
                    // true, the second for the sharing copy with display false.
                    if (fileNameRead !== null) {
                        loadPdf(pdfFIleDet, fileNameRead!!, true)
                    }
                    if (fileNameShare !== null) {
                        loadPdf(shareFIleDet, fileNameShare!!, false)
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    showFailedView()
                }
            } else {
                showFailedView()
            }
        }
        // Any network or HTTP error shows the retry view.
        val errorListener: Response.ErrorListener = Response.ErrorListener { showFailedView() }
        // The tag lets onDestroy cancel this request if it is still pending.
        VolleyManager.getInstance(this).addRequestWithTag(
            EbookRequest(
                url,
                this,
                listener,
                errorListener
            ), "EBOOK_PDF"
        )
    }

    /**
     * A form-encoded POST; Volley calls getParams when it builds the request body.
     */
    class EbookRequest(
        url: String, private val view: BookReaderView,
        listener: Response.Listener<String?>, errorListener: Response.ErrorListener
    ) :
        StringRequest(
            Request.Method.POST, url, listener,
            errorListener
        ) {
        override fun getParams(): Map<String, String> {
            val userInfoProvider = UserInfoProvider(view)
            val params: MutableMap<String, String> = HashMap()
            params["appDetails"] = userInfoProvider.getAppInfoJson()
            params["userDetails"] = userInfoProvider.userInfoJson
            // Throws if bId is null; onCreate sets bId on both the fresh and the restored path
            // before getEbook runs.
            params["bId"] = view.bId!!
            return params
        }
    }

    @SuppressLint("SuspiciousIndentation")
    fun loadPdfFromFile(pdfPath: File?) {
        // Hides the spinner at once, while setting up the viewer waits 100 ms on the main looper.
        swipeProgress(false)
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            if (pdfPath != null) {
                pdfView.initWithFile(pdfPath)

                pdfView.visibility = View.VISIBLE
                btnBook!!.visibility = View.VISIBLE
                orientationChangeBtn!!.visibility = View.VISIBLE
                fullScreenBtn!!.visibility = View.VISIBLE
                // Resumes only when a page other than 0 was saved; the jump runs 1 second after
                // initWithFile is called.
                if (dbcurrentpage != 0) {
                    val h = Handler(Looper.getMainLooper())
                    h.postDelayed({
                        pdfView.jumpToPage(
                            dbcurrentpage
                        )
                    }, 1000)
                }
            }
        }, 100)
    }

    /**
     * When both copies exist, url and fileName are ignored and the reading copy is shown.
     * Otherwise url is downloaded to fileName, and display decides whether that download is then
     * shown. For example, if only file_42.pdf exists, both calls download their URLs again.
     */
    fun loadPdf(url: String, fileName: String, display: Boolean) {
        var shareableFile: File? = null
        var pdffile: File? = null
        if(fileNameShare !==null) {
            shareableFile = File(filesDir, fileNameShare!!)
        }
        if(fileNameRead !==null) {
            pdffile = File(filesDir, fileNameRead!!)
        }
       if (shareableFile != null && pdffile != null) {
           if (pdffile.exists() && shareableFile.exists()) {
               btnShare!!.visibility = View.VISIBLE
               loadPdfFromFile(pdffile)
           } else {
               downloadPdfFile(url, fileName, this, display)
           }
       }
    }

    private fun downloadPdfFile(pdfUrl: String, fileName: String, context: Context, getShareableobj: Boolean) {
        // Runs in lifecycleScope, so the download is cancelled when the activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Create the URL object from the given URL string
                val url = URL(pdfUrl)

                // Open a connection to the URL
                val connection = url.openConnection()
                connection.connect()

                // Input stream to read from the URL
                val input: InputStream = url.openStream()

                // Output stream to write the file to the internal storage
                val file = File(context.filesDir, fileName)
                var output: FileOutputStream? = null
                try {
                    output = FileOutputStream(file)

                    // Byte buffer for data transfer
                    val data = ByteArray(1024)
                    var count: Int

                    // Read data from the input stream and write it to the output stream (internal storage)
                    while (input.read(data).also { count = it } != -1) {
                        output.write(data, 0, count)
                    }

                    // Close streams
                    output.flush()
                    output.close()
                    input.close()
                } catch (e: Exception) {
                    output?.close()
                    input.close()
                    file.delete()
                    throw e
                }

                // Notify the UI thread with the download status
                withContext(Dispatchers.Main) {
                    // A true flag means the reading copy, which is shown after a toast; a false
                    // flag means the sharing copy, which only reveals the share button.
                    if(getShareableobj) {
                        Toast.makeText(context, "Download completed", Toast.LENGTH_SHORT).show()
                        loadPdfFromFile(file)
                    } else{
                        btnShare!!.visibility = View.VISIBLE
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Handle errors and notify the UI thread
                withContext(Dispatchers.Main) {
                    // A failed sharing-copy download is silent; only a failed reading copy shows
                    // the error view.
                    if(getShareableobj) {
                        Toast.makeText(context, "Book Download failed", Toast.LENGTH_SHORT).show()
                        showFailedView()
                    }
                }
            }
        }
    }

     private fun sharePdfFile(file: File?) {
         if (file!!.exists()) {
            // getUriForFile throws unless a FileProvider with this authority has a path entry that
            // covers filesDir.
            val uri = FileProvider.getUriForFile(
                 this,
                applicationContext.packageName + ".provider", file
           )
           val intent = Intent(Intent.ACTION_SEND)
          // The MIME type is guessed from the file name's ".pdf" extension.
          intent.setDataAndType(uri, URLConnection.guessContentTypeFromName(file.getName()))
           // Gives the receiving app read access to the content URI.
           intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
          intent.putExtra(Intent.EXTRA_STREAM, uri)
             startActivity(Intent.createChooser(intent, "Share Book using"))
         } else {
             Toast.makeText(this, "Book not available to share", Toast.LENGTH_SHORT).show()
         }
     }

    /**
     * Hides the viewer and shows the error panel; Retry hides the panel and calls getEbook again.
     * The listener is replaced each time this view is shown.
     */
    fun showFailedView() {
        swipeProgress(false)
        pdfView.visibility = View.GONE
        onloaderror!!.visibility = View.VISIBLE
        set_error_msg!!.setText(R.string.error_fetching_data_description)
        btnRetry!!.setText(R.string.try_title)
        btnRetry!!.setOnClickListener(
            View.OnClickListener { view: View? ->
                swipeProgress(true)
                pdfView.visibility = View.GONE
                onloaderror!!.visibility = View.GONE
                getEbook()

            })
    }
    private fun switchOrientation() {
        // Picks the opposite of the current orientation and locks the screen to it until the
        // button is pressed again.
        currentOrientation = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else{
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        Log.d(
            TAG,
            "Switching orientation to $currentOrientation"
        )
        // If the activity is recreated for the new orientation, onSaveInstanceState carries bId
        // and bookName over.
        requestedOrientation = currentOrientation
    }

    private fun swipeProgress(show: Boolean) {
        if (show) {
            progressBar!!.setVisibility(ProgressBar.VISIBLE)
        } else {
            progressBar!!.setVisibility(ProgressBar.GONE)
        }
    }

    /**
     * Saves the last viewed page before tearing down, then cancels any readbook request still
     * tagged "EBOOK_PDF".
     */
    override fun onDestroy() {
        if (bId != null) {
            calDbObj!!.openDatabase()
            calDbObj!!.saveEbookPageIndex(bId, pdfcurrentpage)
            calDbObj!!.closeDatabase()
        }
        super.onDestroy()
        VolleyManager.getInstance(this).requestQueue.cancelAll("EBOOK_PDF")
    }

    /**
     * Logs one reader-screen event each time onCreate runs.
     */
    private fun trackEbookDetails() {
        analyticsApp?.logCustomEvent(
            "EBOOK",
            "ebook_action", "EBOOK_READER_SCREEN", 0
        )
    }

    /**
     * Any value other than "Y" is treated as "N", for both the stored flag and the icon.
     */
    fun setFavUi(isFav: String){
        if (isFav == "Y") {
            isFavourite = "Y"
            btnBook!!.setImageResource(R.drawable.ic_fav_btn_fill)

        } else {
            isFavourite = "N"
            btnBook!!.setImageResource(R.drawable.ic_fav_btn_normal)
        }

    }
}
