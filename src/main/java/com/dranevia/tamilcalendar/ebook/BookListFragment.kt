/*
 * Shows a two-column grid of books that are fetched page by page from the server with Volley POST
 * requests, and passes taps on book entries to the host activity through BookActionListener.
 * onViewCreated sets up the toolbar, grid and adapter and then calls loadBooks. Each response goes
 * to parseBooks, which appends entries to bookList, and failures go to showError. bookList is
 * shared with the adapter, and a null entry at its end stands for the loading row. endIndex and
 * loadMore, read from each response, set the startIndex of the next request and whether more pages
 * are fetched.
 */
package com.dranevia.tamilcalendar.ebook

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.NoConnectionError
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.ParseError
import com.android.volley.ServerError
import com.android.volley.TimeoutError
import com.android.volley.toolbox.StringRequest
import com.dranevia.tamilcalendar.MessageEndlessListView
import com.dranevia.tamilcalendar.R
import listeners.OnItemClickListener
import com.dranevia.utils.UrlProvider
import com.dranevia.utils.UserInfoProvider
import com.dranevia.utils.VolleyManager
import com.google.android.material.snackbar.Snackbar
import org.json.JSONArray
import org.json.JSONObject

class BookListFragment: Fragment() {

    /**
     * The same list object is given to the adapter, so changes made here must be followed by an
     * adapter notify call.
     */
    private lateinit var bookList: ArrayList<Book?>
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: GridLayoutManager
    private lateinit var handler: Handler
    private lateinit var adapter: BookListAdapter
    /**
     * Starts at 0, so the first request asks for startIndex 0. Each parsed response overwrites it.
     */
    private var endIndex: Int = 0
    /**
     * Root view saved in onViewCreated. Helpers dereference it with !!, so they are only meant to
     * run after onViewCreated.
     */
    private var view: View? = null
    private var messageText: TextView? = null
    private var actionText: TextView? = null
    private var listener: BookActionListener? = null
    /**
     * Compared case-insensitively with "Y". Any other value stops onLoadMore and tryAgain from
     * fetching further pages.
     */
    private var loadMore = "Y"

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the host does not implement BookActionListener, the failed cast is ignored and
        // listener stays null.
        try {
            listener = context as BookActionListener
        } catch (e: ClassCastException) {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val fragView: View = inflater.inflate(R.layout.booklist_fragment, container, false)

        return fragView
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels pending requests tagged "EBOOK_LIST", so their responses do not reach parseBooks
        // or showError once the view is gone.
        VolleyManager.getInstance(this.requireActivity()).requestQueue.cancelAll("EBOOK_LIST")
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The whole setup sits in one try block. If any step throws, the remaining steps and the
        // first loadBooks call are skipped.
        try {
            this.view = view
            handler = Handler(Looper.getMainLooper())
            bookList = ArrayList()
            this.recyclerView = view.findViewById(R.id.list_book)
            var home: ImageView = view.findViewById(R.id.btn_home)
            var title: TextView = view.findViewById(R.id.toolbar_header)
            title.setText(getString(R.string.title_book_list))
            var toolbar = view.findViewById(R.id.toolbar) as Toolbar
            var activity: androidx.appcompat.app.AppCompatActivity = this.getActivity() as androidx.appcompat.app.AppCompatActivity
            activity.setSupportActionBar(toolbar)
            activity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            activity.supportActionBar!!.setDisplayShowHomeEnabled(true)
            toolbar.setNavigationOnClickListener { onBackClicked(it) }
            home.setOnClickListener { onHomeClicked(it) }
            messageText = view.findViewById(R.id.message) as TextView
            actionText = view.findViewById(R.id.action) as TextView
            actionText!!.setOnClickListener { onEmptyRetryClicked(it) }
            layoutManager = GridLayoutManager(getContext(),2)
            recyclerView.setLayoutManager(layoutManager)
            // The argument named viewType is actually an adapter position, which is turned into a
            // type through the adapter. Types 1 and 2 span both columns and other types take one
            // column. Positions outside bookList get 1.
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(viewType: Int): Int {
                    return if (viewType >= 0 && viewType < bookList.size) {
                        val recordType: Int = adapter.getItemViewType(viewType)
                        if (recordType != 1 && recordType != 2) 1 else 2
                    } else 1
                }

            }

            adapter = BookListAdapter(requireActivity(), recyclerView, bookList)
            recyclerView.setAdapter(adapter)
            adapter.setOnLoadMoreListener(object: MessageEndlessListView.OnLoadMoreListener{
                override fun onLoadMore() {
                    this@BookListFragment.onLoadMore()
                }

            })
            // Clicks arrive with the adapter position, which onItemClick uses to index bookList.
            adapter.AdpaterOnItemClickListener(OnItemClickListener{
                view: View?, position: Int -> onItemClick(view!!, position)
            })
            loadBooks()
        }
        catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Does nothing while bookList has entries, so callers can run it after every load or error.
     */
    private fun noDataState() {
        try
        {
            if(bookList.size == 0){
                view!!.findViewById<View>(R.id.loading).visibility = View.GONE
                view!!.findViewById<View>(R.id.empty_layout).visibility = View.VISIBLE
                messageText!!.setText(R.string.nobooks)
                actionText!!.setText(R.string.txt_retry)
            }
        }
        catch(e:Exception)
        {
            e.printStackTrace()
        }
    }
    private fun showError(t: VolleyError) {
        var message:String
        // Only NoConnectionError gets its own text. Every other error, listed or not, shows the
        // same network message.
        if(t is NoConnectionError)
            message = "No Connection"
        else if(t is AuthFailureError || t is ServerError || t is NetworkError || t is ParseError || t is TimeoutError){
            message = "Error in Network Connection"
        }
        else
            message = "Error in Network Connection"
        // With an empty list this shows the empty layout with its retry action, and no snackbar is
        // shown.
        noDataState()
        if(bookList.size !=0) {
            // The indefinite snackbar stays until RETRY is tapped, which calls tryAgain.
            val snackbar = Snackbar.make(view!!.findViewById(R.id.booklist_layout), message, Snackbar.LENGTH_INDEFINITE).setAction("RETRY", View.OnClickListener { onErrorRetryClicked(it) })
            snackbar.show()
            // Replaces the last entry with a fresh null loading row. For example, [A, B, null]
            // becomes [A, B] and then [A, B, null].
            removeListLoadingView()
            addListLoadingView()
        }
    }

    private fun parseBooks(response: String?) {
        // A null response changes nothing: the loading row and the spinner stay as they are.
        if(response != null) {
            if (bookList.size == 0)
                view!!.findViewById<View>(R.id.loading).visibility = View.GONE
            // On later pages this removes the null row added by onLoadMore. On the first page the
            // list is empty, so nothing is removed.
            removeListLoadingView()

            try {
                val jsonObj: JSONObject = JSONObject(response)
                // Paging state is stored before any entry is read, so a failure further into bData
                // still advances endIndex.
                loadMore = jsonObj.getString("loadMore")
                endIndex = jsonObj.getInt("endIndex")
                val bData: JSONArray = jsonObj.getJSONArray("bData")
                // Entries whose vType is neither "T" nor "G" are skipped. If an entry throws, the
                // loop stops and earlier entries stay in the list.
                for (i in 0 until bData.length()) {
                    val item:JSONObject = bData.getJSONObject(i)
                    val vType: String = item.getString("vType")

                    if(vType == "T") {
                        val title: String = item.getString("title")
                        var book: Book = Book(vType, null, null, null, null, null, null, title, null, null)
                        bookList.add(book)
                    }
                    else
                    if(vType == "G") {
                        val bId: Int = item.getInt("bId")
                        val bName: String = item.getString("bName")
                        val bTags: JSONArray = item.getJSONArray("btag")
                        val bImg: String = item.getString("bImg")
                        val bShortDesc: String = item.getString("bShortDesc")
                        val vCount: String = item.getString("vCount")
                        val bCategory: String = item.getString("bCategory")
                        var book: Book = Book(vType, bId, bName, bImg, bTags, bShortDesc, vCount, null, null, bCategory)
                        bookList.add(book)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Runs even after a parse failure, so the adapter sees whatever was added. noDataState
            // then shows the empty layout if the list is still empty.
            refreshAdapter()
            adapter.setLoaded()
            noDataState()
        }
    }

    private fun onErrorRetryClicked(view: View) {
        tryAgain()
    }

    private fun refreshAdapter() {
        adapter.notifyDataSetChanged()
    }

    /**
     * With an empty list this reloads the first page. The second branch then finds the list still
     * empty, because loadBooks returns before its response arrives. With entries present and
     * loadMore "Y", it swaps the tail for a loading row and fetches from endIndex. Otherwise it
     * does nothing.
     */
    fun tryAgain() {
        try {
            if(bookList.size == 0) {
                view!!.findViewById<View>(R.id.loading).visibility = View.VISIBLE
                view!!.findViewById<View>(R.id.empty_layout).visibility = View.GONE
                loadBooks()
            }
            if("Y".equals(loadMore, true)) {
                if (bookList.size != 0) {
                    removeListLoadingView()
                    addListLoadingView()
                    loadBooks()
                }
            }
        }
        catch(e:Exception) {
            e.printStackTrace()
        }
    }

    private fun onBackClicked(view: View) {
        requireActivity().onBackPressed()
    }

    /**
     * listener!! throws if onAttach left listener null.
     */
    private fun onHomeClicked(view: View) {
        listener!!.refresh()
    }

    private fun onEmptyRetryClicked(view: View) {
        tryAgain()
    }

    private fun onLoadMore() {
        try {
            if (loadMore.equals("Y", true)) {
                // Appends the null loading row that parseBooks removes when the next page arrives.
                bookList.add(null)
                // The notify is posted to the RecyclerView because this callback can fire during a
                // scroll or layout pass, when RecyclerView rejects adapter changes.
                recyclerView.post { adapter.notifyItemInserted(bookList.size - 1) }
                var r: Runnable = Runnable {
                    loadBooks()
                };
                // loadBooks runs on the main looper after the current callback returns.
                handler.post(r)
            }
        }
        catch(e:Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Removes the last element whatever it is, so callers only use it when the tail is expected to
     * be the loading row. After removal the new size equals the removed index. For example, size 5
     * becomes 4 and item 4 is reported as removed.
     */
    fun removeListLoadingView() {
        try {
            if (bookList.size != 0) {
                bookList.removeAt(bookList.size - 1)
                adapter.notifyItemRemoved(bookList.size)
            }
        }
        catch(e: Exception) {
            e.printStackTrace()
        }
    }

    fun addListLoadingView() {
        try {
            // Skipped for an empty list, where the full-screen spinner or empty layout is shown
            // instead of a row.
            if (bookList.size != 0) {
                // a null entry stands for the loading row
                bookList.add(null)
                adapter.notifyItemInserted(bookList.size - 1)
            }
        }
        catch(e: Exception) {
            e.printStackTrace()
        }
    }

    private fun loadBooks() {
        var urlProvider: UrlProvider = UrlProvider(this.requireActivity())
        val url: String = urlProvider.getUrlForKey("URL_PRIME")+"/booklist"
        // Declared inside loadBooks so getParams can reach requireActivity and endIndex of this
        // fragment.
        class BookListRequest(url:String, listener:Response.Listener<String>, errorListener: Response.ErrorListener): StringRequest(1 /* POST */, url,  listener, errorListener) {
            /**
             * Volley calls this when it builds the request body, so startIndex takes the value
             * endIndex has at that moment, not when the request was created.
             */
            override fun getParams(): Map<String, String> {
                var userInfoProvider: UserInfoProvider = UserInfoProvider(requireActivity())
                var params: HashMap<String, String> = HashMap<String, String>()
                params.put("appDetails", userInfoProvider.getAppInfoJson())
                params.put("userDetails", userInfoProvider.getUserInfoJson())
                // For example, a previous response with endIndex 20 makes the next request send
                // startIndex "20".
                params.put("startIndex", endIndex.toString())
                return params
            }
        }
        val listener: Response.Listener<String> = object:Response.Listener<String> {
            override fun onResponse(response: String?) {
                parseBooks(response)
            }
        }
        val errorListener: Response.ErrorListener = object:Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                showError(error)
            }
        }
        val req: BookListRequest = BookListRequest(url, listener, errorListener)
        // The tag lets onDestroyView cancel this request.
        VolleyManager.getInstance(requireActivity()).addRequestWithTag(req, "EBOOK_LIST")
    }

    private fun onItemClick(view: View, position: Int) {
        try {
            // Only "G" entries open a book. Null loading rows and "T" entries are ignored.
            // Exceptions, including one from a null listener, are caught and printed.
            if (bookList[position] != null) {
                if (bookList.get(position)!!.vType == "G") {
                    var book: Book? = bookList[position]
                    if (book != null) {
                        listener!!.openBook(book)
                    }
                }
            }
        }
        catch(e: Exception) {
            e.printStackTrace()
        }
    }
}
