/*
 * Shows a list of nullable PoojaSongs in a RecyclerView. Null entries inflate a placeholder row,
 * and non-null entries inflate a song row styled by the item's isSelected and isPlaying flags. A
 * tap on the play/pause icon sends the row position to the onPlayPauseClicked lambda. A tap on the
 * whole row goes to an optional ItemClickListener.
 */
package com.dranevia.virtualpooja.ui.poojaSongs

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dranevia.virtualpooja.R
import com.dranevia.virtualpooja.data.model.PoojaSongs
import listeners.ItemClickListener

class SongsAdapter(
    songsList: ArrayList<PoojaSongs?>,
    private val onPlayPauseClicked: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Optional; row taps do nothing until setItemClickListener is called.
     */
    private var itemClickListener: ItemClickListener? = null
    /**
     * Keeps the passed ArrayList itself, so the adapter sees changes the caller makes to it.
     */
    private val songs = songsList

    /**
     * View types returned by getItemViewType: 0 for a song row, 1 for a placeholder.
     */
    private val songViewType = 0
    private val placeholderViewType = 1

    fun setItemClickListener(itemClickListener: ItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    override fun getItemCount(): Int = songs.size

    /**
     * A null entry at a position selects the placeholder layout for that position.
     */
    override fun getItemViewType(position: Int): Int =
        if (songs[position] == null) placeholderViewType else songViewType

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val song = songs[position]
        // Only song rows are bound; placeholder holders keep their inflated layout as is.
        when (holder) {
            is SongViewHolder -> {
                holder.titleText.text = song?.songName
                holder.subtitleText.text = song?.songSubtitle
                val playPauseIcon = holder.playPauseIcon

                // Both branches set the background and text colors because holders are recycled,
                // and styling left from a previously bound row would otherwise remain.
                if (song?.isSelected == true) {
                    holder.container.setBackgroundResource(R.drawable.vp_song_selected_bg)
                    holder.titleText.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.vp_song_selected_text))
                    holder.subtitleText.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.vp_song_selected_text))
                } else {
                    holder.container.setBackgroundResource(R.drawable.vp_song_bg)
                    holder.titleText.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.vp_song_text))
                    holder.subtitleText.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.vp_song_text))
                }

                // Icon and subtitle selected state are likewise set in both cases, so a reused
                // holder never keeps a stale pause icon.
                if (song?.isPlaying == true) {
                    playPauseIcon.setImageResource(R.drawable.vp_song_pause)
                    holder.subtitleText.isSelected = true
                } else {
                    playPauseIcon.setImageResource(R.drawable.vp_song_play)
                    holder.subtitleText.isSelected = false
                }
                // The listeners capture the position used for this bind and are replaced on each
                // rebind.
                playPauseIcon.setOnClickListener {
                    dispatchPlayPause(position, it)
                }

                holder.artwork.setImageResource(R.drawable.vp_song_artwork)
                holder.itemView.setOnClickListener { dispatchItemClick(position, it) }
            }
        }
    }

    /**
     * viewType comes from getItemViewType, so only the two declared types are expected.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            songViewType -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.vp_song_item, parent, false)
                SongViewHolder(view)
            }
            placeholderViewType -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.vp_song_placeholder, parent, false)
                PlaceholderViewHolder(view)
            }
            else -> null!!
        }
    }

    /**
     * Passes only the position to the lambda; the view argument is not forwarded.
     */
    private fun dispatchPlayPause(position: Int, view: View) {
        onPlayPauseClicked(position)
    }

    /**
     * Forwards the tapped view and its position when a listener is set.
     */
    private fun dispatchItemClick(position: Int, view: View) {
        itemClickListener?.onItemClick(view, position)
    }

    class PlaceholderViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Looks up child views once per holder so binds reuse them.
     */
    class SongViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val artwork: ImageView = view.findViewById(R.id.imgArtwork)
        val titleText: TextView = view.findViewById(R.id.txtSongTitle)
        val subtitleText: TextView = view.findViewById(R.id.txtSongSubtitle)
        val playPauseIcon: ImageView = view.findViewById(R.id.imgPlayPause)
        val container: RelativeLayout = view.findViewById(R.id.rlContainer)
    }
}
