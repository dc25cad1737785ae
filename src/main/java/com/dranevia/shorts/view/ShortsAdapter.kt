/*
 * Renders a vertically paged feed of short items in a RecyclerView, where each ShortsContent's
 * viewType string ("C", "IMG", "V") picks an action card, an image card or an embedded YouTube
 * player, and an optional last row shows loading progress or an end/retry state. Callers append
 * pages with addItems, toggle that row with showFooter and hideFooter, and mark the feed's end
 * with setHasEnded. The load-more listener must be set before a footer holder is created, because
 * it is captured at creation. Playback is driven from outside through playVideoAt and
 * pauseVideoAt, and video holders compare their position with the host ShortsViewPagerActivity's
 * currentPosition to decide whether a freshly loaded video plays.
 */
package com.dranevia.shorts.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.dranevia.shorts.model.ShortsContent
import com.dranevia.tamilcalendar.PromoFunction
import com.dranevia.tamilcalendar.R
import com.dranevia.utils.NetworkUtils
import com.dranevia.utils.ImageLoaderUtils
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerError
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

import org.json.JSONObject

class ShortsAdapter(
    private val context: Context,
    private val shortsItems: MutableList<ShortsContent>,
    private val handleBackPress: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Notifies only the appended range, starting at the old size; for example, 10 items plus 5 new
     * gives notifyItemRangeInserted(10, 5), which also pushes a visible footer from index 10 to
     * 15. An empty list triggers no notification.
     */
    fun addItems(newItems: List<ShortsContent>) {
        if (newItems.isNotEmpty()) {
            val startPosition = shortsItems.size
            shortsItems.addAll(newItems)
            notifyItemRangeInserted(startPosition, newItems.size)
        }
    }

    /**
     * Counts content items only, while getItemCount adds one more row while the footer is shown.
     */
    val contentCount: Int get() = shortsItems.size



    /**
     * Each constant maps to one holder class in onCreateViewHolder, and getItemViewType reserves
     * VIEW_TYPE_FOOTER for the extra last row.
     */
    companion object {
        private const val VIEW_TYPE_IMG = 2
        private const val VIEW_TYPE_FOOTER = 1
        private const val VIEW_TYPE_C = 0
        private const val VIEW_TYPE_V = 3
    }

    // Track whether the footer is currently shown
    private var footerShown = false
    /**
     * Read only when the footer is bound, and setHasEnded sends no notification, so a footer
     * already on screen keeps its old look until it is bound again.
     */
    private var hasEnded: Boolean = false
    /**
     * Handed to LoadingViewHolder when it is constructed, so setLoadMoreListener has no effect on
     * footer holders that already exist.
     */
    private var loadMoreListener: (() -> Unit)? = null
    /**
     * Set when a share chooser opens and cleared debounceDelay milliseconds later, so repeated
     * taps in that window are dropped.
     */
    private var isShareInProgress = false
    private val debounceDelay = 800L
    /**
     * With 10 items and the footer shown this returns 11, and the footer occupies index 10.
     */
    override fun getItemCount(): Int {
        return shortsItems.size + if (footerShown) 1 else 0
    }

    /**
     * The footer is identified by its index equalling shortsItems.size, so it never indexes the
     * list. Any viewType string other than the three known ones throws, and that exception is not
     * caught here.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == shortsItems.size && footerShown) {
            VIEW_TYPE_FOOTER
        } else when (shortsItems[position].viewType) {
            "C" -> VIEW_TYPE_C
            "IMG" -> VIEW_TYPE_IMG
            "V" -> VIEW_TYPE_V
            else -> throw IllegalArgumentException("Unknown viewType: ${shortsItems[position].viewType}")
        }
    }
    /**
     * The footer always sits at index shortsItems.size, so that is the position removed. The guard
     * stops a second call from removing a content row.
     */
    fun hideFooter() {
        if (footerShown) {
            footerShown = false
            notifyItemRemoved(shortsItems.size) // Remove the last footer item
        }
    }

    fun isFooterShown(): Boolean {
        return footerShown
    }


    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, and then
     * nothing happens. Holders that are not video holders are also ignored.
     */
    fun pauseVideoAt(position: Int, recyclerView: RecyclerView) {
        val holder = recyclerView.findViewHolderForAdapterPosition(position)
        if (holder is VideoViewHolder) {
            holder.pausePlayer()
        }
    }

    fun playVideoAt(position: Int, recyclerView: RecyclerView) {
        val holder = recyclerView.findViewHolderForAdapterPosition(position)
        if (holder is VideoViewHolder) {
            holder.resumePlayer()
        }
    }

    fun setLoadMoreListener(listener: (() -> Unit)?) {
        this.loadMoreListener = listener
    }

    fun setHasEnded(value: Boolean) {
        hasEnded = value
    }

    /**
     * The footer branch never reads shortsItems, which matters because its position equals the
     * list size. The footer shows the end state when hasEnded is true and the spinner otherwise.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ActionViewHolder -> holder.bind(shortsItems[position])
            is ImageViewHolder -> holder.bind(shortsItems[position])
            is LoadingViewHolder -> holder.setContentVisible(hasEnded)
            is VideoViewHolder -> holder.bindVideo(shortsItems[position],position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_C -> {
                val view = inflater.inflate(R.layout.item_content_action, parent, false)
                ActionViewHolder(view)
            }
            VIEW_TYPE_IMG -> {
                val view = inflater.inflate(R.layout.item_content_img, parent, false)
                ImageViewHolder(view)
            }
            VIEW_TYPE_FOOTER -> {
                val view = inflater.inflate(R.layout.item_loading_footer, parent, false)
                LoadingViewHolder(view, loadMoreListener)
            }
            VIEW_TYPE_V -> {
                val view = inflater.inflate(R.layout.item_content_video, parent, false)
                VideoViewHolder(view)
            }
            else -> {
                throw IllegalArgumentException("Unknown view type: $viewType")
            }
        }
    }

    /**
     * Pauses a video holder as it leaves the screen for the pool, so its player stops before the
     * holder is reused for another item.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is VideoViewHolder) {
            holder.pausePlayer()
        }
    }

    /**
     * Inserts at index shortsItems.size, just after the last content item. The flag stops a second
     * insert while the footer is already visible.
     */
    fun showFooter() {
        if (!footerShown) {
            footerShown = true
            notifyItemInserted(shortsItems.size) // Add a footer item
        }
    }


    // Handle promotion actions
    private fun handlePromotion(promoAction: String) {
        // Expects a JSON object with an "actionType" string and a "data" object, and the data is
        // serialized back to a string for PromoFunction. A malformed string, a missing key or a
        // context that is not an Activity throws inside the try and is only printed.
        if (promoAction.isBlank()) return
        try {
            val json = JSONObject(promoAction)
            val actionType = json.getString("actionType")
            val data = json.getJSONObject("data").toString()
            val promo = PromoFunction()
            promo.setPromotion(actionType, data, context as Activity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The flag is raised before the chooser starts, and the reset is posted to the main looper
     * after debounceDelay (800 ms). A tap 300 ms after the first is therefore ignored, while one
     * at 900 ms opens a new chooser.
     */
    private fun shareContent(context: Context, content: ShortsContent) {
        try {
            // Prevent multiple share attempts
            if (isShareInProgress) return
            isShareInProgress = true

            val sendIntent = Intent(Intent.ACTION_SEND)
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_TEXT, content.shareText)
            context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share)))

            // Reset flag after a short delay
            Handler(Looper.getMainLooper()).postDelayed(
                { isShareInProgress = false },
                debounceDelay
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    inner class ActionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val thumbnail: ImageView = itemView.findViewById(R.id.thumbnail)
        private val title: TextView = itemView.findViewById(R.id.title)
        private val description: TextView = itemView.findViewById(R.id.description)
        private val actionButton: TextView = itemView.findViewById(R.id.actionButton)
        private val shareButton: ImageView = itemView.findViewById(R.id.shareButton)
        private val moreButton: ImageView = itemView.findViewById(R.id.moreButton)

        /**
         * Listeners are reattached on every bind, so a recycled holder acts on the item it
         * currently shows, not on one it showed before.
         */
        fun bind(item: ShortsContent) {

            try {

                ImageLoaderUtils.loadImageWithPlaceholder(context, item.img, thumbnail, R.drawable.shimmer, false)
                title.text = item.title
                description.text = item.desc
                actionButton.text = item.btnTxt

                // Handle action button
                if (item.canShowBtn == "Y") {
                    actionButton.visibility = View.VISIBLE
                    actionButton.setOnClickListener {
                        handlePromotion(item.promoAction.toString())
                    }
                } else {
                    actionButton.visibility = View.GONE
                }
                // Handle share button
                if (item.canShowShare == "Y") {
                    shareButton.visibility = View.VISIBLE
                    shareButton.setOnClickListener {
                        shareContent(context, item)
                    }
                } else {
                    shareButton.visibility = View.GONE
                }
                // The more button gives no menu here and only runs the handleBackPress callback
                // supplied to the adapter.
                moreButton.setOnClickListener { handleBackPress()}
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val thumbnail: ImageView = itemView.findViewById(R.id.shortsImage)
        private val shareButton: ImageView = itemView.findViewById(R.id.shareButton)
        /**
         * Despite its name, this field holds the moreButton view, and tapping it calls
         * handleBackPress.
         */
        private val container: ImageView = itemView.findViewById(R.id.moreButton)

        fun bind(item: ShortsContent) {
            try {
                ImageLoaderUtils.loadImageWithPlaceholder(context, item.img, thumbnail, R.drawable.shimmer, false)
                // Handle thumbnail click (open promotion if available)
                thumbnail.setOnClickListener {
                    handlePromotion(item.promoAction.toString())
                }
                // Handle share button
                if (item.canShowShare == "Y") {
                    shareButton.visibility = View.VISIBLE
                    shareButton.setOnClickListener {
                    }
                } else {
                    shareButton.visibility = View.GONE
                }
                container.setOnClickListener { handleBackPress() }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Declared as a nested class rather than an inner one, so it cannot reach adapter state. The
     * retry action comes in through the constructor instead.
     */
    class LoadingViewHolder(itemView: View, private val retryCallback: (() -> Unit)?) : RecyclerView.ViewHolder(itemView) {
        private val progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
        private val contentLayout: RelativeLayout = itemView.findViewById(R.id.contentLayout)
        private val thumbnail: ImageView = itemView.findViewById(R.id.emptyImage)
        private val title: TextView = itemView.findViewById(R.id.emptyTitle)
        private val retryButton: TextView = itemView.findViewById(R.id.retryButton)

        init {
            // The listener is attached once in init, and a null callback makes the tap do nothing.
            retryButton.setOnClickListener { retryCallback?.invoke() }
        }

        /**
         * true means the end or retry state: the spinner is hidden and the image, title and retry
         * button are shown. false shows only the spinner.
         */
        fun setContentVisible(visible: Boolean) {
            if (visible) {
                progressBar.visibility = View.GONE
                contentLayout.visibility = View.VISIBLE
                thumbnail.visibility = View.VISIBLE
                title.visibility = View.VISIBLE
                retryButton.visibility = View.VISIBLE
            } else {
                progressBar.visibility = View.VISIBLE
                contentLayout.visibility = View.GONE
                thumbnail.visibility = View.GONE
                title.visibility = View.GONE
                retryButton.visibility = View.GONE
            }
        }
    }

    inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val playerView: YouTubePlayerView = itemView.findViewById(R.id.player_view)
        private var youTubePlayer: YouTubePlayer? = null
        /**
         * The player view is initialized only on this holder's first bind, and later binds reuse
         * the player stored in youTubePlayer.
         */
        private var initialized = false
        /**
         * Updated on every bind and read when the player becomes ready, so the most recently bound
         * id is the one loaded first.
         */
        private var videoId: String? = null


        init {
            if (context is AppCompatActivity) {
                // Registers the player view as a lifecycle observer of the host activity, so it
                // can follow that activity's lifecycle. Each video holder created adds one more
                // observer.
                context.lifecycle.addObserver(playerView)
            }
        }



        // Player options
        private val playerOptions = IFramePlayerOptions.Builder()
            .controls(1)
            .ccLoadPolicy(0)
            .rel(0)
            .fullscreen(0)
            .ivLoadPolicy(0)
            .modestBranding(3)
            .autoplay(0)
            .build()

        /**
         * The first bind starts asynchronous initialization, and the video is loaded later in
         * onReady. Later binds load through the stored player straight away.
         */
        fun bindVideo(item: ShortsContent, position: Int) {
            videoId = item.videoId

            if (!initialized) {
                initialized = true
                playerView.initialize(object : AbstractYouTubePlayerListener() {
                    override fun onReady(player: YouTubePlayer) {
                        youTubePlayer = player
                        videoId?.let { id ->

                            // Load the video
                            player.loadVideo(id, 0f) // Start at 0f seconds

                            if (context is ShortsViewPagerActivity) {
                                // Only the page the activity reports as current starts playing;
                                // neighbouring pages load their video but stay paused.
                                if (position == context.currentPosition) {
                                    player.play()
                                } else {
                                    player.pause()
                                }
                            }
                        }
                    }

                    override fun onError(youTubePlayer: YouTubePlayer, error: PlayerError) {
                        // Player errors are ignored
                    }

                    override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerState) {
                        when (state) {
                            // When a video ends, seeking to 0 and calling play loops it without
                            // limit.
                            PlayerState.ENDED -> {
                                youTubePlayer.seekTo(0f) // Seek to the beginning
                                youTubePlayer.play()
                            }
                            PlayerState.PAUSED -> {
                            }
                            PlayerState.PLAYING -> {
                                // If playback starts while offline, the player rewinds, pauses and
                                // shows a toast, and this repeats on every PLAYING change until
                                // the network returns.
                                if(!NetworkUtils.isOnline(context)){
                                    youTubePlayer.seekTo(0f)
                                    youTubePlayer.pause()
                                    Toast.makeText(
                                        context,
                                        context.getString(R.string.no_internet_message),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                            PlayerState.BUFFERING -> {
                            }
                            PlayerState.VIDEO_CUED -> {
                            }
                            PlayerState.UNKNOWN -> {
                            }
                            PlayerState.UNSTARTED -> {
                            }
                        }
                    }
                }, true, playerOptions)
            } else {
                // For rebinding on recycle
                youTubePlayer?.loadVideo(item.videoId,0f)
                // If the player is not ready yet, youTubePlayer is null and these calls do
                // nothing; onReady then loads the videoId set at the top of this method.
                if (context is ShortsViewPagerActivity) {
                    if (position == context.currentPosition) {
                        youTubePlayer?.play()
                    } else {
                        youTubePlayer?.pause()
                    }
                }
            }
        }

        /**
         * Returns null and does nothing before onReady has stored a player. The same holds for
         * resumePlayer below.
         */
        fun pausePlayer() = youTubePlayer?.pause()

        fun resumePlayer() = youTubePlayer?.play()
    }



}
