/*
 * Shows a paged list of the user's favourite books, fetched by POST from the "/favlist" endpoint
 * and shown in a RecyclerView. The fragment keeps a shared list in which null entries are
 * loading-footer rows. It also keeps a paging cursor, endIndex, and a "Y" flag, hasMore, both
 * taken from each response. onViewCreated resets this state, wires the adapter and makes the first
 * request. The adapter's load-more callback appends a footer row and requests the next page, and
 * the companion handlers parse results into the list or show an empty state or a retry snackbar.
 * Every request is tagged "EBOOK_FAV" so that onDestroyView can cancel any still in flight.
 */
package com.dranevia.tamilcalendar.ebook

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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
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
import org.json.JSONObject

class FavoriteBooksFragment : Fragment() {

    /**
     * Holds the same bookList instance, so edits made here must be followed by an adapter notify
     * call before the rows change on screen.
     */
    private lateinit var adapter: FavouriteBookAdapter
    private lateinit var handler: Handler
    /**
     * Real books are non-null; a trailing null is the loading footer that removeListLoadingView
     * and handleResponse strip off.
     */
    private lateinit var bookList: ArrayList<Book?>
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var listener: BookActionListener
    private lateinit var rootView: View
    private lateinit var messageView: TextView
    private lateinit var retryButton: TextView
    /**
     * Start offset sent as "startIndex" on the next request; it is 0 for the first page and is
     * then replaced by each response's "endIndex".
     */
    private var endIndex = 0
    /**
     * Compared case-insensitively with "Y"; any other value stops loadMore and tryAgain from
     * requesting more pages.
     */
    private var hasMore: String? = "Y"

    /**
     * The host must implement BookActionListener; if the cast fails the error is only printed, and
     * listener stays unset until an item click needs it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = context as BookActionListener
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View {
        return layoutInflater.inflate(R.layout.ebook_fragment_favorite, viewGroup, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling by tag stops pending responses from reaching handleResponse or handleError
        // after the views they touch are gone.
        VolleyManager.getInstance(requireActivity()).getRequestQueue().cancelAll("EBOOK_FAV")
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        try {
            rootView = view
            handler = Handler(Looper.getMainLooper())
            bookList = ArrayList<Book?>()
            // Paging state is reset here as well, because a recreated view starts again from an
            // empty list and the first page.
            endIndex = 0
            hasMore = "Y"
            recyclerView = rootView.findViewById(R.id.recycler_view)
            (rootView.findViewById<View?>(R.id.toolbar_title) as TextView).text =
                getString(R.string.book_favorites)
            val toolbar = rootView.findViewById<Toolbar>(R.id.toolbar)
            val appCompatActivity = getActivity() as AppCompatActivity?
            appCompatActivity!!.setSupportActionBar(toolbar)
            appCompatActivity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            appCompatActivity.supportActionBar!!.setDisplayShowHomeEnabled(true)
            toolbar.setNavigationOnClickListener { view: View? -> onNavigateBack(this, view) }
            rootView.findViewById<View?>(R.id.header_container).setVisibility(View.GONE)
            messageView = rootView.findViewById(R.id.empty_message)
            retryButton = rootView.findViewById(R.id.empty_btn)
            retryButton.setOnClickListener { view: View? -> onRetryButtonClicked(this, view) }
            layoutManager = LinearLayoutManager(context)
            recyclerView.setLayoutManager(layoutManager)
            adapter = FavouriteBookAdapter(requireActivity(), recyclerView, bookList)
            recyclerView.setAdapter(adapter)
            // The adapter calls this when the list needs more rows; the companion loadMore decides
            // whether to fetch from hasMore.
            adapter.setOnLoadMoreListener(object : MessageEndlessListView.OnLoadMoreListener {
                override fun onLoadMore() {
                    Companion.loadMore(this@FavoriteBooksFragment)
                }
            })
            adapter.AdpaterOnItemClickListener(object :
                OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    Companion.onItemClick(this@FavoriteBooksFragment, view, position)
                }
            })
            loadFavorites()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * The request body is only built when Volley sends the request, so getParams reads whatever
     * endIndex holds at that moment.
     */
    private fun loadFavorites() {
        val urlProvider = UrlProvider(requireActivity())
        val request = FavoriteListRequest(
            "${urlProvider.getUrlForKey("URL_PRIME")}/favlist",
            this,
            { response -> handleResponse(this, response) },
            { error -> handleError(this, error) }
        )
        VolleyManager.getInstance(requireActivity()).addRequestWithTag(request, "EBOOK_FAV")
    }

    private fun showEmptyState() {
        try {
            if (bookList.size == 0) {
                rootView.findViewById<View?>(R.id.error_layout).setVisibility(View.VISIBLE)
                rootView.findViewById<View?>(R.id.progress_wheel).setVisibility(View.GONE)
                messageView.setText(R.string.error_message)
                retryButton.setText(R.string.fav_retries_msg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Adds a footer only when real rows exist; an empty list shows the full-screen progress wheel
     * instead.
     */
    fun addListLoadingView() {
        try {
            if (bookList.size != 0) {
                // a null entry is shown as the loading footer row
                bookList.add(null)
                adapter.notifyItemInserted(bookList.size - 1)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Removes the last row whatever it is. Because the size has already dropped, it equals the
     * removed index: with 5 rows, removeAt(4) leaves size 4 and notifyItemRemoved(4) is sent.
     */
    fun removeListLoadingView() {
        try {
            if (bookList.size != 0) {
                bookList.removeAt(bookList.size - 1)
                adapter.notifyItemRemoved(bookList.size)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The two branches cannot both run. In the first, the list is still empty after loadFavorites
     * returns, since the response arrives later.
     */
    fun tryAgain() {
        try {
            if (bookList.size == 0) {
                rootView.findViewById<View?>(R.id.not_found_container).setVisibility(View.GONE)
                rootView.findViewById<View?>(R.id.progress_wheel).setVisibility(View.VISIBLE)
                rootView.findViewById<View?>(R.id.error_layout).setVisibility(View.GONE)
                loadFavorites()
            }
            if (hasMore.equals("Y", ignoreCase = true) && bookList.size != 0) {
                // Removing then re-adding keeps exactly one footer at the end while the retry
                // request is in flight.
                removeListLoadingView()
                addListLoadingView()
                loadFavorites()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal class FavoriteListRequest(
        url: String,
        private val fragment: FavoriteBooksFragment,
        listener: Response.Listener<String>,
        errorListener: Response.ErrorListener
    ) : StringRequest(Request.Method.POST, url, listener, errorListener) {
        /**
         * startIndex is the cursor the previous response returned, which is how the server knows
         * which page to send next.
         */
        override fun getParams(): MutableMap<String, String> {
            val userInfoProvider = UserInfoProvider(fragment.requireActivity())
            return hashMapOf(
                "appDetails" to userInfoProvider.getAppInfoJson(),
                "userDetails" to userInfoProvider.getUserInfoJson(),
                "startIndex" to fragment.endIndex.toString()
            )
        }
    }

    companion object {


        /**
         * Runs for both the first page and later pages; the list's current size tells the two
         * apart.
         */
        private fun handleResponse(fragment: FavoriteBooksFragment, response: String?) {
            if (fragment.bookList.size == 0) {
                fragment.rootView.findViewById<View?>(R.id.progress_wheel).setVisibility(View.GONE)
            }
            // Drops the footer that loadMore appended. On the first page the list is empty, so
            // nothing is removed.
            fragment.removeListLoadingView()
            if (response != null) {
                try {
                    val responseJson = JSONObject(response)
                    fragment.hasMore = responseJson.getString("loadMore")
                    fragment.endIndex = responseJson.getInt("endIndex")
                    val favList = responseJson.getJSONArray("favList")
                    val length = favList.length()
                    // Books parsed before a bad entry stay in the list. The catch then shows the
                    // empty state only if nothing at all was added.
                    for (i in 0..<length) {
                        val bookJson = favList.getJSONObject(i)
                        fragment.bookList.add(
                            Book(
                                bId = bookJson.getInt("bId"),
                                bName = bookJson.getString("bName"),
                                bImg = bookJson.getString("bImg"),
                                btag = bookJson.getJSONArray("btag"),
                                bShortDesc = bookJson.getString("bShortDesc"),
                                vCount = bookJson.getString("vCount"),
                                isFav = bookJson.getString("isFav"),
                                catName = bookJson.getString("bCategory")
                            )
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    fragment.showEmptyState()
                }
            } else {
                fragment.showEmptyState()
            }
            // Posting the refresh to the RecyclerView queue runs it after the current layout pass
            // rather than during it.
            fragment.recyclerView.post(object : Runnable {
                override fun run() {
                    notifyDataChanged(fragment)
                }
            })
            if (fragment.bookList.size == 0) {
                fragment.rootView.findViewById<View?>(R.id.not_found_container)
                    .setVisibility(View.VISIBLE)
            } else {
                fragment.rootView.findViewById<View?>(R.id.not_found_container)
                    .setVisibility(View.GONE)
            }
            // Tells the adapter the load has finished, so its next scroll to the end can trigger
            // onLoadMore again.
            fragment.adapter.setLoaded()
        }

        private fun handleError(fragment: FavoriteBooksFragment, error: VolleyError?) {
            var msg = "Error in Network Connection"
            // NoConnectionError is tested first, so it keeps its own "No Connection" text even
            // though Volley makes it a NetworkError subclass; every other error gets the generic
            // text.
            when (error) {
                is NoConnectionError -> {
                    msg = "No Connection"
                }
                is AuthFailureError -> msg = "Error in Network Connection"
                is ServerError -> msg = "Error in Network Connection"
                is NetworkError -> msg = "Error in Network Connection"
                is ParseError -> msg = "Error in Network Connection"
                is TimeoutError -> msg = "Error in Network Connection"
            }
            // showEmptyState acts only when the list is empty, so a first-page failure shows the
            // error layout and its retry button.
            fragment.showEmptyState()
            if (fragment.bookList.size != 0) {
                val snackbar =
                    Snackbar.make(fragment.rootView.findViewById(R.id.root_view), msg, -2).setAction(
                        "RETRY",
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                onSnackbarRetry(fragment, v)
                            }
                        })
                snackbar.show()
                // The request that failed leaves the footer row in place; replacing it keeps a
                // single loading row at the bottom.
                fragment.removeListLoadingView()
                fragment.addListLoadingView()
            }
        }

        private fun onSnackbarRetry(fragment: FavoriteBooksFragment, view: View?) {
            fragment.tryAgain()
        }

        private fun onNavigateBack(fragment: FavoriteBooksFragment, view: View?) {
            fragment.requireActivity().onBackPressed()
        }

        private fun onRetryButtonClicked(fragment: FavoriteBooksFragment, view: View?) {
            fragment.tryAgain()
        }

        /**
         * Appends the footer row at once, then fetches through the main-thread handler. If hasMore
         * is not "Y", nothing happens and no footer is added.
         */
        private fun loadMore(fragment: FavoriteBooksFragment) {
            if (fragment.hasMore.equals("Y", ignoreCase = true)) {
                fragment.bookList.add(null)
                fragment.recyclerView.post(object : Runnable {
                    override fun run() {
                        notifyLoadMoreInserted(fragment)
                    }
                })
                fragment.handler.post(object : Runnable {
                    override fun run() {
                        reloadFavorites(fragment)
                    }
                })
            }
        }
        private fun notifyDataChanged(fragment: FavoriteBooksFragment) {
            fragment.adapter.notifyDataSetChanged()
        }

        /**
         * bookList.size - 1 is the footer's index, because loadMore appended it just before
         * posting this.
         */
        private fun notifyLoadMoreInserted(fragment: FavoriteBooksFragment) {
            fragment.adapter.notifyItemInserted(fragment.bookList.size - 1)

        }

        private fun reloadFavorites(fragment: FavoriteBooksFragment) {
            fragment.loadFavorites()
        }

        private fun onItemClick(
            fragment: FavoriteBooksFragment,
            view: View?,
            position: Int
        ) {
            // Footer rows are null and are ignored; only real books are passed to the host's
            // openBook.
            if (fragment.bookList[position] != null) {
                val book = fragment.bookList[position]
                if (book != null) {
                    fragment.listener.openBook(book)
                }
            }
        }
    }

}
