/*
 * Feeds a RecyclerView with a mixed list of video thumbnails, section titles and a trailing
 * loading row, and asks for more data as the user scrolls near the end. A null entry becomes the
 * loading row, a "V" item a thumbnail and a "T" item a title. The constructor attaches a scroll
 * listener that calls the OnLoadMoreListener and then blocks further calls until setLoaded runs,
 * so the owner must call setLoaded after each page arrives. Thumbnail taps go to the
 * OnItemClickListener with the row position.
 */
package app.video

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dranevia.tamilcalendar.R
import com.dranevia.utils.ImageLoaderUtils
import listeners.OnItemClickListener
import com.dranevia.tamilcalendar.MessageEndlessListView.OnLoadMoreListener

class VideoAdapter(
    private val context: Context,
    recyclerView: RecyclerView,
    videoArrayList: ArrayList<VideoItem?>,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set when scrolling fires a load-more call and cleared only by setLoaded, so only one call is
     * made until the owner reports completion.
     */
    private var isLoading = false
    private var onLoadMoreListener: OnLoadMoreListener? = null
    private var itemClickListener: OnItemClickListener? = null
    /**
     * videoList and items both hold the list passed in, so the count from items and the lookups in
     * videoList see the same entries, including ones the owner adds later.
     */
    private val videoList: ArrayList<VideoItem?> = videoArrayList
    private val titleViewType = 1
    private val videoViewType = 0
    private val loadingViewType = 2
    private var lastVisibleItem = 0
    private var totalItemCount = 0
    /**
     * Number of rows from the end at which loading starts.
     */
    private var visibleThreshold = 10
    private var items: ArrayList<VideoItem?> = videoArrayList

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    init {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The cast requires the RecyclerView to use a LinearLayoutManager; any other
                // layout manager makes this throw on the first scroll.
                val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                totalItemCount = linearLayoutManager.itemCount
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition()
                // Example: with 25 items and the last visible position at 15, 25 <= 15 + 10 holds,
                // so a load starts.
                if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold
                ) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener!!.onLoadMore()
                    }
                    // Set even when no listener is registered, so scrolling stays blocked until
                    // setLoaded.
                    isLoading = true
                }
            }
        })
    }

    override fun getItemCount(): Int {
        return  items.size
    }

    /**
     * Null entries map to the loading row; otherwise the viewType is matched case-insensitively,
     * so "v" and "t" also work.
     */
    override fun getItemViewType(position: Int): Int {
        //null Item Check is LoadingType
        return if (videoList[position] == null) {
            loadingViewType
        } else {
            when (videoList[position]!!.viewType.uppercase()) {
                "V" -> videoViewType
                "T" -> titleViewType
                else -> null!!
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item: VideoItem? = videoList[position]
        if (holder is VideoViewHolder) {
           // Shows default_image while the thumbnail from item.img loads.
           ImageLoaderUtils.loadImageWithPlaceholder(context,item?.img,holder.thumbnailView,R.drawable.default_image,false)
        } else if (holder is TitleViewHolder) {
            holder.titleView.text  = item?.title
        } else if (holder is LoadingViewHolder) {

        }
    }

    /**
     * Each view type inflates its own layout; a type outside the three constants is rejected.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == loadingViewType) {
            val itemView: View =
                LayoutInflater.from(parent.context).inflate(R.layout.loading_view, parent, false)
            viewHolder = LoadingViewHolder(itemView)
        } else if (viewType == videoViewType) {
            val itemView: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_video, parent, false)
            viewHolder = VideoViewHolder(itemView)
        } else if (viewType == titleViewType) {
            val itemView: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_video_title, parent, false)
            viewHolder = TitleViewHolder(itemView)
        } else {
            throw IllegalArgumentException("Invalid view type")
        }
        return viewHolder
    }

    fun setLoaded() {
        isLoading = false
    }

    fun setOnLoadMoreListener(r: OnLoadMoreListener?) {
        onLoadMoreListener = r
    }

    // ViewHolder for video items
    inner class VideoViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val thumbnailView: ImageView = itemView.findViewById(R.id.thumbnail)

        init {
            itemView.setOnClickListener(this)
        }

        /**
         * absoluteAdapterPosition is the row's position in this adapter, which the fragment uses
         * as an index into the shared list; listener exceptions are caught and printed so a tap
         * does not crash the app.
         */
        override fun onClick(view: View?) {
            if (itemClickListener != null) {
                try {
                    itemClickListener!!.onItemClick(
                        itemView,
                        absoluteAdapterPosition
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    // ViewHolder for title items
    inner class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.titleView)

    }

    // Loading view ViewHolder
    inner class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
