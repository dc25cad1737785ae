/*
 * Shows a list of ShubhadinamSection rows in a RecyclerView, using one of two row layouts chosen
 * by each section's title flag. getItemViewType turns the flag into a view type.
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills that
 * holder from the section at the same position. Only image rows react to taps, passing the row's
 * position to the listener set through setOnItemClickListener. The events list is the caller's own
 * reference, read by index, so changes to it need the usual adapter notify calls.
 */
package app.auspicious

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dranevia.tamilcalendar.R
import com.dranevia.utils.ImageLoaderUtils
import listener.OnItemClickListener

class ShubhadinamAdapter(
    private val context: Context,
    recyclerView: RecyclerView,
    private val events: ArrayList<ShubhadinamSection>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Can be replaced at any time; each tap calls whichever listener is current when it happens.
     */
    private lateinit var itemClickListener: OnItemClickListener
    private var isLoading = false
    /**
     * These two values must stay distinct, because getItemViewType returns them and
     * onCreateViewHolder branches on them.
     */
    private val nViewType = 0 // for title with image layout
    private val yViewType = 1 // for title only layout

    fun setOnItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    override fun getItemCount(): Int {
        return events.size
    }

    /**
     * The title flag is compared without regard to case, so "n" and "N" both give the image
     * layout. A null title, or any other text such as "X", throws IllegalArgumentException while
     * the list is laid out.
     */
    override fun getItemViewType(position: Int): Int {
        val event = events[position]
        return when {
            event.title.equals("N", ignoreCase = true) -> nViewType // Title with image layout
            event.title.equals("Y", ignoreCase = true) -> yViewType // Title only layout
            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    /**
     * Branches on the holder's class, which onCreateViewHolder chose from this position's view
     * type. A null sectionName shows as empty text.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val event = events[position]
        when (holder) {
            is TextViewHolder -> {
                holder.textView.text = event.sectionName
            }

            is ImageViewHolder -> {
                holder.titleView.text = event.sectionName
                val imageUrl = event.image
                // A null image string is passed on unchanged, so handling it is up to
                // ImageLoaderUtils.
                ImageLoaderUtils.loadImageWithPlaceholder(
                    context,
                    imageUrl,
                    holder.imageView,
                    R.drawable.ic_palette_50,
                    false
                )
            }
        }
    }

    /**
     * Each holder looks up its child views once, in its constructor, and RecyclerView reuses the
     * holder across later binds.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            nViewType -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_events_image, parent, false)
                ImageViewHolder(view)
            }

            yViewType -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_event_title, parent, false)
                TextViewHolder(view)
            }

            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    fun setLoaded() {
        isLoading = false
    }

    // Title only view holder
    inner class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.event_section_title)
    }

    // Title with image view holder, clickable
    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val titleView: TextView = itemView.findViewById(R.id.etitletv)
        val imageView: ImageView = itemView.findViewById(R.id.eImage)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            // The listener is lateinit, so clicks before setOnItemClickListener is called are
            // dropped.
            if (::itemClickListener.isInitialized) {
                // Any exception from the listener is printed and swallowed, so a failing handler
                // does not crash the tap. absoluteAdapterPosition can be RecyclerView.NO_POSITION
                // (-1) while a row is being removed, and it is passed on unchecked.
                try {
                    itemClickListener.onItemClick(itemView, absoluteAdapterPosition)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
