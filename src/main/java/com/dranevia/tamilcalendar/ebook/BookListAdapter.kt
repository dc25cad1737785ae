/*
 * Feeds a grid RecyclerView from a list of books that mixes three kinds of rows: book tiles,
 * section header text, and null entries drawn as loading placeholders. getItemViewType picks the
 * kind for each entry, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * it. A scroll listener attached in init asks the load-more listener for more data near the end of
 * the list. It then blocks further requests until setLoaded is called, so the caller must call
 * setLoaded after each page arrives. Taps on book tiles go to the listener set through
 * AdpaterOnItemClickListener.
 */
package com.dranevia.tamilcalendar.ebook

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dranevia.tamilcalendar.R
import com.dranevia.utils.ImageLoaderUtils
import listeners.OnItemClickListener
import com.dranevia.tamilcalendar.MessageEndlessListView.OnLoadMoreListener

class BookListAdapter(
    private val context: Context,
    recyclerView: RecyclerView,
    private val ebookList: ArrayList<Book?>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Regular item view
    private val bookViewType = 0

    // Loading placeholder view
    private val loadingViewType = 1

    // Text item view
    private val textViewType = 2

    private var onItemClickListener: OnItemClickListener? = null

    private var onLoadMoreListener: OnLoadMoreListener? = null

    private val visibleThreshold = 10  // trigger load more when within this many items from the end
    private var lastVisibleItem = 0
    private var totalItemCount = 0
    /**
     * This is true from the moment a load-more is triggered until setLoaded runs, and it is set
     * even when no load-more listener is registered.
     */
    private var loading = false

    init {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The cast requires the RecyclerView to use a GridLayoutManager; any other layout
                // manager throws here on the first scroll.
                val gridLayoutManager = recyclerView.layoutManager as GridLayoutManager
                totalItemCount = gridLayoutManager.itemCount
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition()
                // Example: with 30 items and item 20 last visible, 30 <= 20 + 10 triggers a load,
                // but with item 19 last visible it does not; onScrolled fires many times per
                // scroll, and the loading flag limits this to one trigger per page.
                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener!!.onLoadMore()
                    }
                    loading = true
                }
            }
        })
    }

    fun AdpaterOnItemClickListener(mItemClickListener: OnItemClickListener) {
        onItemClickListener = mItemClickListener
    }

    override fun getItemCount(): Int {
        return ebookList.size
    }

    override fun getItemViewType(position: Int): Int {
        // ebookList may contain null placeholders to represent "loading" items
        val book = ebookList[position]
        return when {
            book == null -> loadingViewType
            // Only the exact codes G and T are accepted and any other vType throws, so every
            // non-null entry must carry one of them.
            book.vType == "G" -> bookViewType
            book.vType == "T" -> textViewType
            else -> throw NullPointerException()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val book = ebookList[position]
        when (holder) {
            is BookViewHolder -> {
                // The non-null assertion holds because book and text holders are only created for
                // non-null entries.
                holder.titleView.text = book!!.bName
                holder.countView.text = book.vCount.toString()
                ImageLoaderUtils.loadImageWithPlaceholder(
                    context,
                    book.bImg,
                    holder.coverView,
                    R.drawable.bg_book_placeholder,
                    false
                )
            }

            is TextViewHolder -> {
                // Section headers show the book's title field, while book tiles show bName.
                holder.textView.text = book!!.title
            }

            is PlaceholderViewHolder -> {
                // Placeholder item - no binding needed
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            loadingViewType -> {
                val placeholderView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_loading_placeholder, parent, false)
                PlaceholderViewHolder(placeholderView)
            }
            bookViewType -> {
                val bookView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.ebook_book_list_items, parent, false)
                BookViewHolder(bookView)
            }
            textViewType -> {
                val textView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.ebook_section_header, parent, false)
                TextViewHolder(textView)
            }
            else -> throw NullPointerException()
        }
    }

    fun setLoaded() {
        loading = false
    }

    // Setting the Listener
    fun setOnLoadMoreListener(listener: OnLoadMoreListener?) {
        onLoadMoreListener = listener
    }

    // ViewHolders
    inner class BookViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val titleView: TextView = itemView.findViewById(R.id.lbl_book_title)
        val coverView: ImageView = itemView.findViewById(R.id.img_book_thumb)
        val countView: TextView = itemView.findViewById(R.id.lbl_book_count)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            if (onItemClickListener != null) {
                try {
                    // absoluteAdapterPosition is read at tap time, so it reflects the row's
                    // current place in the list; exceptions from the listener are printed rather
                    // than passed on.
                    onItemClickListener!!.onItemClick(itemView, absoluteAdapterPosition)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    inner class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.lbl_section_title)
    }

    // Shown in place of a null entry in the list.
    inner class PlaceholderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
