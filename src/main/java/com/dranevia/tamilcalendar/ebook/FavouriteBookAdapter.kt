/*
 * Shows favourite books in a RecyclerView: a null entry in the list renders as a loading row, and
 * any other entry renders as a book card with its cover, view count, tag chips and a favourite
 * toggle. A scroll listener added in init calls the OnLoadMoreListener once the last visible row
 * is within three rows of the end. It then sets a loading flag, so the caller must call setLoaded
 * after appending items to allow the next request. Tapping the toggle sends the flipped Y/N value
 * through FavoriteUpdater and updates the book in place when the reply's status is "Y".
 */
package com.dranevia.tamilcalendar.ebook

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dranevia.tamilcalendar.R
import com.dranevia.utils.ImageLoaderUtils
import com.dranevia.utils.NetworkUtils
import com.dranevia.utils.ProgressDialogUtils
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import org.json.JSONObject
import listeners.OnItemClickListener
import com.dranevia.tamilcalendar.MessageEndlessListView.OnLoadMoreListener

class FavouriteBookAdapter(
    private val context: Context,
    recyclerView: RecyclerView,
    private val favList: MutableList<Book?>
) : RecyclerView.Adapter<RecyclerView.ViewHolder?>() {
    /**
     * Set to true once a load-more request fires, and it blocks further requests until setLoaded
     * clears it.
     */
    private var loading = false
    /**
     * With 3, a list of 20 items requests more once the last visible position reaches 17, since 20
     * <= 17 + 3.
     */
    private var visibleThreshold = 3
    private var lastVisiblePosition = 0
    private var totalItemCount = 0
    private var onLoadMoreListener: OnLoadMoreListener? = null
    private var itemClickListener: OnItemClickListener? = null

    init {
        // Ask for more items once the end of the list comes within the threshold
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The cast requires the RecyclerView to use a LinearLayoutManager or a subclass;
                // any other manager throws ClassCastException on the first scroll.
                val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
                totalItemCount = linearLayoutManager.itemCount
                lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition()
                // loading is set even when no listener is registered, so a listener added later is
                // not called until setLoaded runs.
                if (!loading && totalItemCount <= (lastVisiblePosition + visibleThreshold)) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener!!.onLoadMore()
                    }
                    loading = true
                }
            }
        })
    }

    fun AdpaterOnItemClickListener(mItemClickListener: OnItemClickListener) {
        this.itemClickListener = mItemClickListener
    }

    override fun getItemCount(): Int {
        return favList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Null entries stand for the loading row; the results match TYPE_VIEW_LOADING (0) and
        // TYPE_VIEW_ITEM (1) in the companion.
        return if (favList[position] == null) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        when (viewType) {
            TYPE_VIEW_ITEM -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.book_item, parent, false)
                viewHolder = BookViewHolder(v)
            }

            TYPE_VIEW_LOADING -> {
                val loadingView = LayoutInflater.from(parent.context).inflate(R.layout.loading_item, parent, false)
                viewHolder = LoadingViewHolder(loadingView)
            }

            else -> throw IllegalArgumentException("Invalid view type")
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // book is null only for loading rows, and their LoadingViewHolder matches no branch below,
        // so nothing is bound for them.
        val book = favList[position]
        when (holder) {
            is BookViewHolder -> {
                holder.titleView.text = book!!.bName
                val viewCount = book.vCount.toString()
                holder.subtitleView.text = viewCount
                val image = book.bImg
                ImageLoaderUtils.loadImageWithPlaceholder(
                    context, image,
                    holder.coverImage, R.drawable.ic_defaul_book_icon_defaut, false
                )
                val tags = book.btag
                // Chips are cleared first because a recycled holder still carries the previous
                // book's tags.
                holder.tagGroup.removeAllViews()
                // A null btag throws here, so every non-null book needs tags; an empty collection
                // simply shows no chips.
                val tagCount = tags!!.length()
                for (i in 0 until tagCount) {
                    val tagText = tags[i].toString().trim()
                    val chip = Chip(context)
                    chip.text = tagText
                    chip.isClickable = false
                    chip.setChipBackgroundColorResource(R.color.light_chip_color)
                    chip.setChipCornerRadiusResource(R.dimen.cornerRadius)
                    chip.setChipStrokeWidthResource(R.dimen.cardElevation)
                    chip.setTextColor(ContextCompat.getColor(context, R.color.light_txt_color))
                    chip.setEnsureMinTouchTargetSize(false)
                    chip.textSize = 13f
                    // The chips are display-only: they are disabled and not clickable.
                    chip.isEnabled = false
                    holder.tagGroup.addView(chip)
                }
                holder.favouriteToggle.isChecked = book.isFav == "Y"
                // "Y" in any letter case picks ic_fav_unlike_icon_white, and any other value,
                // including null, picks ic_fav_like_icon_white.
                holder.favouriteToggle.background =
                    if (book.isFav.equals("Y", ignoreCase = true)) ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_fav_unlike_icon_white
                    ) else ContextCompat.getDrawable(context, R.drawable.ic_fav_like_icon_white)
                // A request is sent only when NetworkUtils reports "ONLINE"; otherwise the
                // network_on_liabrary text is toasted and nothing changes.
                holder.favouriteToggle.setOnClickListener { view: View? ->
                    if (NetworkUtils.getNetworkStatus(context).equals(
                            "ONLINE",
                            ignoreCase = true
                        )
                    ) {
                        val favouriteApiClient = FavoriteUpdater(context)
                        // Flips the flag: "Y" becomes "N", and any other value becomes "Y".
                        val value = if (book.isFav == "Y") "N" else "Y"
                        if (value.equals("Y", ignoreCase = true)) {
                            ProgressDialogUtils.showProgressDialog(context, "Adding to Favourites...")
                        } else {
                            ProgressDialogUtils.showProgressDialog(context, "Removing From Favourites...")
                        }
                        // Sends the book id as a string with the new value; the first lambda gets
                        // the reply body and the second gets an error message.
                        favouriteApiClient.updateFavorite(
                            book.bId.toString(), value,
                            { response: String ->
                                try {
                                    // The dialog is dismissed before parsing, so a malformed reply
                                    // still closes it and then falls into the catch below.
                                    ProgressDialogUtils.dismissProgressDialog()
                                    val jsonObject = JSONObject(response)
                                    if (jsonObject.getString("status") == "Y") {
                                        book.isFav = value
                                        // Writes the same book object back to the position
                                        // captured at bind time; the background is then set
                                        // directly on the holder without notifying the adapter.
                                        favList[position] = book
                                        holder.favouriteToggle.background =
                                            if (value.equals("Y", ignoreCase = true)) ContextCompat.getDrawable(
                                                context,
                                                R.drawable.ic_fav_unlike_icon_white
                                            ) else ContextCompat.getDrawable(context, R.drawable.ic_fav_like_icon_white)
                                    } else {
                                        // Any status other than "Y" counts as a failure, and isFav
                                        // keeps its old value.
                                        Toast.makeText(context, "Failed to add Favourites", Toast.LENGTH_SHORT).show()
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    Toast.makeText(context, "Failed to add Favourites", Toast.LENGTH_SHORT).show()
                                }
                            },
                            { error: String ->
                                ProgressDialogUtils.dismissProgressDialog()
                                Toast.makeText(context, "Failed to add Favourites", Toast.LENGTH_SHORT).show()
                            })
                    } else {
                        Toast.makeText(
                            context,
                            context.resources.getText(R.string.network_on_liabrary),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }
    }

    /**
     * Holds the views of a book_item row and passes taps on the whole row to the registered click
     * listener.
     */
    inner class BookViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val titleView: TextView = itemView.findViewById(R.id.book_name)
        val coverImage: ImageView = itemView.findViewById(R.id.book_cover)
        val subtitleView: TextView = itemView.findViewById(R.id.view_count)
        val tagGroup: ChipGroup = itemView.findViewById(R.id.tag_group)
        val favouriteToggle: ToggleButton = itemView.findViewById(R.id.favourite_toggle)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            if (itemClickListener != null) {
                try {
                    // absoluteAdapterPosition is -1 (NO_POSITION) while the row is being removed;
                    // any exception from the listener is caught and printed.
                    itemClickListener!!.onItemClick(itemView, absoluteAdapterPosition)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    inner class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Call this after a page of items has been appended so that a later scroll can request the
     * next page.
     */
    fun setLoaded() {
        loading = false
    }

    fun setOnLoadMoreListener(mOnLoadMoreListener: OnLoadMoreListener?) {
        this.onLoadMoreListener = mOnLoadMoreListener
    }

    companion object {
        /**
         * These values must match the 1 and 0 returned by getItemViewType, or onCreateViewHolder
         * throws for an unknown type.
         */
        private const val TYPE_VIEW_ITEM = 1
        private const val TYPE_VIEW_LOADING = 0
    }
}
