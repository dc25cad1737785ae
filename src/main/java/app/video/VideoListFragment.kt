/*
 * Shows a paged video list: it fetches pages through ApiClient, parses the JSON into VideoItem
 * entries and appends them to a list it shares with VideoAdapter. The first page loads in
 * onViewCreated; later pages load when the adapter's scroll listener fires onLoadMore, which
 * appends a null placeholder row and then requests from startIndex. Each successful response
 * removes that placeholder, stores loadMore and the next startIndex, and calls setLoaded so
 * scrolling can trigger again. On failure an empty state or a retry snackbar appears and tryAgain
 * restarts the request; video taps go to the host activity as OnVideoClickListener.
 */
package app.video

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
import api2.ApiCallback
import api2.ApiClient
import com.dranevia.tamilcalendar.R
import com.dranevia.utils.VolleyManager
import com.google.android.material.snackbar.Snackbar
import listeners.OnItemClickListener
import com.dranevia.tamilcalendar.MessageEndlessListView.OnLoadMoreListener
import org.json.JSONObject

class VideoListFragment : Fragment() {
    private lateinit var videoList: ArrayList<VideoItem?>
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var handler: Handler
    private lateinit var adapter: VideoAdapter

    /**
     * "Y" in any case means the server has more pages; replaced from each response.
     */
    private var loadMore: String = "Y"
    /**
     * Offset sent with the next request; set from the response's endIndex.
     */
    private var startIndex: Int = 0

    private var rootView: View? = null
    private var emptyTitleView: TextView? = null
    private var emptyActionView: TextView? = null
    private var listener: OnVideoClickListener? = null
    private var api: ApiClient? = null
    /**
     * Created on first use with the current activity, so it must not be read before the fragment
     * is attached.
     */
    private val apiClient: ApiClient
        get() {
            if (api == null) api =
                ApiClient(requireActivity())
            return api!!
        }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // If the host does not implement OnVideoClickListener the cast fails, the error is
            // printed and listener stays null, so video taps do nothing.
            listener = context as OnVideoClickListener

        } catch (err: Exception) {
            err.printStackTrace()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(
            R.layout.fragment_video_list, container,
            false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels requests tagged VIDEO_LIST in the VolleyManager queue when the view is
        // destroyed.
        VolleyManager.getInstance(requireActivity()).requestQueue.cancelAll("VIDEO_LIST")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        try {

            rootView = view
            handler = Handler(Looper.getMainLooper())
            videoList = ArrayList()
            recyclerView = view.findViewById(R.id.recyclerView)
            view.findViewById<TextView>(R.id.toolbarTitle).text = getString(R.string.video)
            val toolbar = view.findViewById<Toolbar>(R.id.toolbar)

            (requireActivity() as AppCompatActivity).setSupportActionBar(toolbar)
            (requireActivity() as AppCompatActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(
                true
            )
            (requireActivity() as AppCompatActivity).supportActionBar!!.setDisplayShowHomeEnabled(
                true
            )
            toolbar.setNavigationOnClickListener { _ ->
                requireActivity().onBackPressed()
            }

            emptyTitleView = view.findViewById<View>(R.id.emptyTitleView) as TextView
            emptyActionView = view.findViewById<View>(R.id.emptyActionView) as TextView
            emptyActionView!!.setOnClickListener { _ ->
                tryAgain()
            }
            layoutManager = LinearLayoutManager(context)
            recyclerView.layoutManager = layoutManager

            // The adapter gets this same videoList instance, so every add or remove here must be
            // followed by a matching notify call.
            adapter = VideoAdapter(requireContext(), recyclerView, videoList)
            recyclerView.adapter = adapter
            adapter.setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore() {
                    try {
                        // When the server reported no more pages nothing is added and the
                        // adapter's isLoading stays set, so no further load-more calls arrive.
                        if (loadMore.equals("Y", ignoreCase = true)) {
                            // The adapter renders this null entry as the loading row at the end.
                            videoList.add(null)
                            // Posted so the adapter is not changed inside the scroll callback that
                            // triggered this call.
                            recyclerView.post {
                                adapter.notifyItemInserted(videoList.size - 1)
                            }
                            handler.post {
                                loadVideos()
                            }
                        }
                    } catch (err: Exception) {
                        err.printStackTrace()
                    }
                }
            })

            adapter.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    try {
                        val item: VideoItem? = videoList[position]
                        if (item != null) {
                            // Only video rows open a video; title rows are ignored.
                            if (item.viewType == "V") {
                                listener?.onVideoClick(item.vid.toString())
                            }

                        }


                    } catch (err: Exception) {
                        err.printStackTrace()
                    }

                }
            })

            loadVideos()

        } catch (err: Exception) {
            err.printStackTrace()
        }
    }


    private fun loadVideos() {
        val map: MutableMap<String, String> = HashMap()
        // startIndex is 0 on the first call and the previous endIndex afterwards.
        map["startIndex"] = "" + startIndex
        apiClient.requestVideoList(map, object : ApiCallback {
            override fun ApiError() {
                // Shows the empty-state error only when nothing has loaded yet.
                noDataState()
                // With items already shown, the error goes to a snackbar that stays until
                // dismissed or RETRY is tapped.
                if (videoList.size != 0) {
                    val snackbar = Snackbar.make(
                        rootView!!.findViewById(R.id.coordinatorLayout),
                        "Error in Network Connection",
                        Snackbar.LENGTH_INDEFINITE
                    )
                    snackbar.setAction(
                        "RETRY",
                        View.OnClickListener { tryAgain() })
                    snackbar.show()
                    // Replaces the trailing row with a fresh loading row; setLoaded is not called
                    // on error, so scrolling does not retry by itself and only tryAgain does.
                    removeListLoadingView()
                    addListLoadingView()
                }
            }

            override fun ApiSuccess(response: String) {
                // An empty list means this is the first page, so the shimmer placeholder is
                // hidden.
                if (videoList.size == 0) {
                    rootView!!.findViewById<View>(R.id.shimmerLayout).visibility =
                        View.GONE
                }
                // Drops the trailing row added by onLoadMore; on the first page the list is empty
                // and nothing is removed.
                removeListLoadingView()

                try {
                    val resObj = JSONObject(response)
                    loadMore = resObj.getString("loadMore")
                    startIndex = resObj.getInt("endIndex")
                    val dataArray = resObj.getJSONArray("videoList")
                    // Entries are appended in response order; types other than "T" and "V" are
                    // skipped.
                    for (i in 0 until dataArray.length()) {
                        val jsonObject = dataArray.getJSONObject(i)
                        val viewType = jsonObject.getString("viewType")
                        if (viewType == "T") {
                            val title = jsonObject.getString("title")
                            val item = VideoItem(
                                viewType = viewType,
                                title = title
                            )
                            videoList.add(item)
                        } else if (viewType == "V") {
                            val vid = jsonObject.getString("vid")
                            val img = jsonObject.getString("img")
                            val item = VideoItem(
                                viewType = viewType,
                                vid = vid,
                                img = img
                            )
                            videoList.add(item)
                        }

                    }
                } catch (err: Exception) {
                    // A malformed response keeps any items appended before the error, and
                    // execution still reaches the refresh and setLoaded below.
                    err.printStackTrace()
                }
                recyclerView.post {
                    adapter.notifyDataSetChanged()
                }
                // Re-enables scroll-triggered loading; it runs at once, while the refresh above is
                // posted for later.
                adapter.setLoaded()
            }
        })
    }

    private fun addListLoadingView() {
        try {
            // Added only once content exists; the first page uses the shimmer instead.
            if (videoList.size != 0) {
                //add null , so the adapter will check view_type and show loadingListView item
                videoList.add(null)
                adapter.notifyItemInserted(videoList.size - 1)
            }
        } catch (err: Exception) {
            err.printStackTrace()
        }
    }


    private fun noDataState() {
        try {
            // Only when nothing has loaded does the error replace the shimmer with the empty
            // layout and its try-again action.
            if (videoList.size == 0) {
                rootView!!.findViewById<View>(R.id.shimmerLayout).visibility =
                    View.GONE
                rootView!!.findViewById<View>(R.id.emptyLayout).visibility =
                    View.VISIBLE
                emptyTitleView!!.setText(R.string.network_error)
                emptyActionView!!.setText(R.string.try_again)
            }
        } catch (err: Exception) {
            err.printStackTrace()
        }
    }


    private fun removeListLoadingView() {
        try {
            if (videoList.size != 0) {
                //remove the last item, the loadingListView placeholder
                videoList.removeAt(videoList.size - 1)
                // After removal, size equals the removed index: with 11 entries, index 10 is
                // removed and position 10 is notified.
                adapter.notifyItemRemoved(videoList.size)
            }
        } catch (err: Exception) {
            err.printStackTrace()
        }
    }

    fun tryAgain() {
        try {
            // loadVideos is asynchronous, so the list is still empty when the next check runs, and
            // each call starts at most one request.
            if (videoList.size == 0) {
                rootView!!.findViewById<View>(R.id.shimmerLayout).visibility = View.VISIBLE
                rootView!!.findViewById<View>(R.id.emptyLayout).visibility = View.GONE
                loadVideos()
            }
            if (loadMore.equals("Y", ignoreCase = true)) {
                if (videoList.size != 0) {
                    // Resets the trailing loading row before fetching the next page again.
                    removeListLoadingView()
                    addListLoadingView()
                    loadVideos()
                }
            }
        } catch (err: Exception) {
            err.printStackTrace()
        }
    }

}
