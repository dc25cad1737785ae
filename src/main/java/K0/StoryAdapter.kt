/*
 * Binds storyList to a grid: each non-null entry becomes a cover-and-title cell, and a null entry
 * becomes a loading row. A scroll listener added in the constructor reads the grid's
 * GridLayoutManager and calls onLoadMore once the last visible position comes within
 * visibleThreshold of the end. The loading flag then blocks further requests until the host calls
 * setLoaded. Taps on a cell go to the click listener with the holder's current adapter position.
 */
package K0

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dranevia.tamilcalendar.MessageEndlessListView.OnLoadMoreListener
import com.dranevia.tamilcalendar.R
import com.dranevia.utils.ImageLoaderUtils
import listeners.OnItemClickListener

/**
 * The story grid: one cell a story (its cover and category name), a full-width loading row for a
 * null entry. Scrolling near the end asks the listener for the next page until setLoaded.
 */
class StoryAdapter(
    private val context: Context,
    recyclerView: RecyclerView,
    private val storyList: ArrayList<StoryItem?>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val storyViewType = 0
    private val loadingViewType = 1
    private val visibleThreshold = 6
    /**
     * Set when a page is requested and cleared only by setLoaded, so a burst of onScrolled calls
     * asks for one page, not one per call.
     */
    private var loading = false
    private var onLoadMoreListener: OnLoadMoreListener? = null
    private var onItemClickListener: OnItemClickListener? = null

    init {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The cast throws if the RecyclerView uses any other kind of layout manager, so
                // this adapter needs a GridLayoutManager or a subclass of it.
                val layoutManager = recyclerView.layoutManager as GridLayoutManager
                // Example: with 20 items and the last visible position at 14, 20 <= 14 + 6 holds
                // and the next page is requested; at position 13 it does not hold (20 > 19).
                if (!loading && layoutManager.itemCount <= layoutManager.findLastVisibleItemPosition() + visibleThreshold) {
                    onLoadMoreListener?.onLoadMore()
                    // The flag is set even when no listener is registered yet, so no later scroll
                    // asks for a page until setLoaded is called.
                    loading = true
                }
            }
        })
    }

    fun setOnLoadMoreListener(listener: OnLoadMoreListener?) {
        onLoadMoreListener = listener
    }

    /**
     * Until a listener is registered here, taps on cells do nothing.
     */
    fun AdpaterOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    fun setLoaded() {
        loading = false
    }

    override fun getItemCount(): Int = storyList.size

    /**
     * A null slot marks where the loading row goes; any non-null item is a story cell.
     */
    override fun getItemViewType(position: Int): Int =
        if (storyList[position] == null) loadingViewType else storyViewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == storyViewType) {
            StoryViewHolder(inflater.inflate(R.layout.story_item, parent, false))
        } else {
            object : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_loading_placeholder, parent, false)) {}
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val story = storyList[position]
        // Loading rows have nothing to bind, and the null check keeps a story cell from being
        // bound to a null slot.
        if (holder is StoryViewHolder && story != null) {
            holder.titleView.text = story.sCatName
            ImageLoaderUtils.loadImage(context, story.imgUrl, holder.coverView, false)
        }
    }

    inner class StoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val coverView: ImageView = itemView.findViewById(R.id.story_image)
        val titleView: TextView = itemView.findViewById(R.id.story_title)

        init {
            // The position is read at tap time rather than at bind time, so it stays right after
            // inserts or removals; it is RecyclerView.NO_POSITION (-1) while the holder is being
            // removed.
            itemView.setOnClickListener { onItemClickListener?.onItemClick(itemView, absoluteAdapterPosition) }
        }
    }
}
