/*
 * Shows a paged list of coin transactions in a RecyclerView, where a null entry in the list stands
 * for a loading row instead of a transaction. The adapter adds its own scroll listener to the
 * RecyclerView it is given. That listener calls the load-more listener when the user nears the
 * end, then sets a loading flag so it fires once per page. The caller must call setLoaded after
 * adding the next page, or no further load-more calls happen. Row clicks pass the bound position
 * to the item click listener.
 */
package com.dranevia.virtualpooja.ui.coinHistory

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dranevia.virtualpooja.R
import com.dranevia.virtualpooja.data.remote.dto.CoinTransaction
import listeners.ItemClickListener
import com.dranevia.tamilcalendar.MessageEndlessListView.OnLoadMoreListener

/**
 * The list is kept by reference and only read here, so changes made to it elsewhere show up once
 * the adapter is notified of them.
 */
class CoinHistoryAdapter(
    private val context: Context,
    coinHistoryRecyclerView: RecyclerView,
    private val coinHistoryList: ArrayList<CoinTransaction?>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A null entry at a position gets viewTypeLoading and any non-null entry gets viewTypeItem;
     * onCreateViewHolder picks the layout from this.
     */
    private val viewTypeItem = 0
    private val viewTypeLoading = 1

    private var onItemClickListener: ItemClickListener? = null
    private var onLoadMoreListener: OnLoadMoreListener? = null

    /**
     * Becomes true when a load-more request fires and only setLoaded clears it, so it blocks
     * repeat requests while a page is being fetched.
     */
    private var loading = false
    /**
     * With 20 items and last visible index 15, 20 <= 15 + 5 holds, so scrolling that far triggers
     * a load.
     */
    private var visibleThreshold = 5
    private var lastVisibleItem = 0
    private var totalItemCount = 0

    init {
        coinHistoryRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The cast needs a LinearLayoutManager or a subclass; any other layout manager
                // throws ClassCastException on the first scroll.
                val config = recyclerView.layoutManager as LinearLayoutManager
                totalItemCount = config.itemCount
                lastVisibleItem = config.findLastVisibleItemPosition()
                // Request the next page once the end of the list is within visibleThreshold items
                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    onLoadMoreListener?.onLoadMore()
                    // The flag is set even when no load-more listener is registered, so later
                    // scrolls trigger nothing until setLoaded is called.
                    loading = true
                }
            }
        })
    }

    override fun getItemViewType(position: Int): Int {
        return if (coinHistoryList[position] == null) viewTypeLoading else viewTypeItem
    }

    fun setOnItemClickListener(mItemClickListener: ItemClickListener) {
        this.onItemClickListener = mItemClickListener
    }

    fun setOnLoadMoreListener(mOnLoadMoreListener: OnLoadMoreListener?) {
        onLoadMoreListener = mOnLoadMoreListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == viewTypeItem) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.my_list_item, parent, false)
            TransactionViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.load_more_item, parent, false)
            LoadingViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = coinHistoryList[position]
        if (holder is TransactionViewHolder) {
            holder.titleView.text = item?.title?.trim()
            holder.dateView.text = item?.tDate?.trim()
            // Calling toString on a null coinCount gives the text "null", not an empty string.
            holder.coinCountView.text = item?.coinCount.toString()

            // Only "IN" and "OUT" set the colours and arrow icon; any other value leaves what the
            // layout or an earlier binding of this recycled holder set.
            when (item?.tType){
                "IN" -> {
                    holder.coinCountView.setTextColor(ContextCompat.getColor(context,R.color.coinHistoryInBGColor))
                    holder.dateView.setTextColor(ContextCompat.getColor(context,R.color.coinHistoryInBGColor))
                    holder.titleView.setTextColor(ContextCompat.getColor(context,R.color.coinHistoryInBGColor))
                    holder.typeIcon.setImageResource(R.drawable.ic_baseline_call_made_24)
                }
                "OUT" -> {
                    holder.coinCountView.setTextColor(ContextCompat.getColor(context,R.color.coinHistoryOutBGColor))
                    holder.dateView.setTextColor(ContextCompat.getColor(context,R.color.coinHistoryOutBGColor))
                    holder.titleView.setTextColor(ContextCompat.getColor(context,R.color.coinHistoryOutBGColor))
                    holder.typeIcon.setImageResource(R.drawable.ic_baseline_call_received_24)
                }
            }

            holder.iconView.setImageResource(R.drawable.ic_baseline_currency_rupee_24)
            // The position is captured when the row is bound, so it is the index at that time that
            // goes to the click listener.
            holder.itemView.setOnClickListener { view -> handleItemClick(position, view) }
        }
    }

    private fun handleItemClick(position: Int, view: View) {
        onItemClickListener?.onItemClick(view, position)
    }

    override fun getItemCount(): Int {
        return coinHistoryList.size
    }

    class TransactionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView : ImageView = view.findViewById(R.id.iconV)
        val titleView : TextView = view.findViewById(R.id.titleV)
        val dateView : TextView = view.findViewById(R.id.dateV)
        val coinCountView : TextView = view.findViewById(R.id.coinCountV)
        val typeIcon : ImageView = view.findViewById(R.id.typeIcon)
    }

    class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Must be called once the requested page is in the list, so the scroll listener can ask for
     * the next one.
     */
    fun setLoaded() {
        loading = false
    }

}
