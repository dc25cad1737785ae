/*
 * A RecyclerView adapter that shows a list of ShubhadinamItem entries, picking one of four row
 * kinds for each position. A null entry gives a loading row. Otherwise the item's title chooses
 * the kind: a header, a card read from a JSON object string, or a table row built from a JSON
 * array of time, nakshatra and tithi entries. A scroll listener, attached in the constructor,
 * calls the load-more listener when the last visible row comes within five of the end. It then
 * sets isLoading so it does not fire again until the caller calls setLoaded after adding items.
 * Table rows wire share and calendar buttons that start activities from the stored context, and
 * card clicks go to the item click listener.
 */
package com.dranevia.tamilcalendar.shubhadinam

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.auspicious.ShubhadinamItem
import com.dranevia.tamilcalendar.R
import com.dranevia.tamilcalendar.Tamilcalendar
import com.dranevia.utils.ImageLoaderUtils
import listener.OnItemClickListener
import com.dranevia.tamilcalendar.MessageEndlessListView.OnLoadMoreListener
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ShubhadinamDetailsAdapter(
    private val context: Context,
    recyclerView: RecyclerView,
    private val auspArrayList: ArrayList<ShubhadinamItem?>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var lastVisibleItem = 0
    /**
     * This holds the same ArrayList reference the caller passed in, not a copy, so items the
     * caller adds to that list appear here after a notify call such as setLoaded.
     */
    private var auspList: ArrayList<ShubhadinamItem?> = auspArrayList
    private var totalItemCount = 0
    /**
     * This is the number of rows from the end at which loading starts. With 20 items, a last
     * visible position of 15 triggers it (20 <= 15 + 5), while position 14 does not (20 <= 19 is
     * false).
     */
    private var visibleThreshold = 5
    /**
     * While this is true the scroll listener makes no further load requests. Only setLoaded clears
     * it.
     */
    private var isLoading = false
    private var mOnLoadMoreListener: OnLoadMoreListener? = null
    private var mItemClickListener: OnItemClickListener? = null

    /**
     * This blocks repeat share intents while one was started less than a second ago.
     */
    private var isSharing = false

    init {
        // Request more items once the last visible item is close to the end of the list
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val linearLayoutManager = recyclerView
                    .layoutManager as LinearLayoutManager?
                totalItemCount = linearLayoutManager!!.itemCount
                lastVisibleItem = linearLayoutManager
                    .findLastVisibleItemPosition()

                if (!isLoading
                    && totalItemCount <= lastVisibleItem + visibleThreshold
                ) {
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener!!.onLoadMore()
                    }
                    // This is set even when no listener is registered, so no later scroll triggers
                    // loading until setLoaded is called.
                    isLoading = true
                }
            }
        })
    }

    fun setOnLoadMoreListener(mOnLoadMoreListener: OnLoadMoreListener?) {
        this.mOnLoadMoreListener = mOnLoadMoreListener
    }

    override fun getItemCount(): Int {
        // Null entries count too, because each one is shown as a loading row.
        return auspList!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        return when (viewType) {
            VIEW_TYPE_ITEM -> {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.auspiciousrow, parent, false)
                TableViewHolder(view)
            }

            VIEW_TYPE_CARDVIEW ->

            {
                view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.viewspiciouscard, parent, false)
                CardViewHolder(view)
            }

            VIEW_TYPE_LOADING -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.loading_layout, parent, false)
                LoadingViewHolder(view)
            }

            VIEW_TYPE_TITLE -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.auspiciousheader, parent, false)
                HeaderViewHolder(view)
            }

            else -> {
                throw IllegalArgumentException("Invalid view type " + viewType)
            }
        }
    }

    /**
     * Both a null entry and an out-of-range position map to the loading type. A title of "Y" gives
     * a header and "C" gives a card, with letter case ignored. Any other title gives a table row.
     */
    override fun getItemViewType(position: Int): Int {
        val ausp = auspList!!.getOrNull(position)
        if (ausp == null) {
            return VIEW_TYPE_LOADING
        } else {
            return if (ausp.title.equals(
                    "Y",
                    ignoreCase = true
                )
            ) {
                VIEW_TYPE_TITLE
            } else if  (ausp.title.equals(
                    "C",
                    ignoreCase = true
                )
            ) {
                VIEW_TYPE_CARDVIEW
            } else {
                VIEW_TYPE_ITEM
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val ausp = auspList!![position]
        // Loading rows have nothing to bind, so they fall through every branch.
        if (holder is HeaderViewHolder) {
            holder.headerView.text = ausp?.name
        } else if (holder is TableViewHolder) {
            this.bindTableViewHolder(holder,  ausp)
        } else if (holder is CardViewHolder) {
            this.bindCardViewHolder(holder,  ausp)
        }
    }

    /**
     * Binds the data from the Pojo object into their corresponding views within the CardViewHolder.
     * It also handles image loading and JSON parsing.
     *
     * @param holder The ViewHolder instance holding the UI elements to be updated.
     * @param ausp   The Pojo object containing the card data as a JSON string.
     */
    private fun bindCardViewHolder(
        holder: CardViewHolder,
        ausp: ShubhadinamItem?
    ) {
        // Missing card info becomes an empty JSON object, so every optString call below returns an
        // empty string.
        val cardText = ausp?.cardInfo?: "{}"
        try {
            val cardObj = JSONObject(cardText)
            // optString returns an empty string for a missing key instead of throwing.
            holder.titleView.setText(cardObj.optString("sName"))
             ImageLoaderUtils.loadImageWithPlaceholder(this.context, cardObj.optString("tImg"), holder.imageView, R.drawable.round_calendar_month_24, false)

            holder.descriptionView.setText(cardObj.optString("eventDesc"))

        }catch (e: JSONException) {
            // On malformed JSON, the views are cleared and the placeholder image is loaded. This
            // stops a recycled view from still showing the previous card.
            e.printStackTrace()
            holder.titleView.setText("")
            ImageLoaderUtils.loadImageWithPlaceholder(this.context, "", holder.imageView, R.drawable.round_calendar_month_24, false)
            holder.descriptionView.setText("")
        }
    }

    private fun bindTableViewHolder(holder: TableViewHolder, ausp: ShubhadinamItem?) {
        // Set date text
        holder.dateView.text = ausp?.formatedDate?:"N/A"

        // Set Shubhadinam and Tithi Time Details
        val auspText = ausp?.auspTime?:"[]"
        // Each array element must be a JSON object, because getJSONObject is used on every index.
        val subhTimeArray = JSONArray(auspText)
        // These are overwritten on each loop pass, so after the loop they hold the last element's
        // values, and the share text uses only those. For an empty array they stay empty strings.
        var time = ""
        var nakshatra = ""
        var tithi = ""
        // Clear existing rows to prevent duplication on reuse/recycling
        holder.detailsContainer.removeAllViews()

        for (i in 0..<subhTimeArray.length()) {
            val timeStringIssue = subhTimeArray.getJSONObject(i)
            time = timeStringIssue.optString("time")
            nakshatra = timeStringIssue.optString("nakshatra")
            tithi = timeStringIssue.optString("tithi")

            // Only add a row if any of the time, nakshatra, or tithi data exists
            if (time.isNotEmpty() || nakshatra.isNotEmpty() || tithi.isNotEmpty()){
                val row = createAuspiciousDetailsRow(
                    context,
                    time.ifEmpty { "-" },
                    nakshatra.ifEmpty { "-" },
                    tithi.ifEmpty { "-" }
                )
                holder.detailsContainer.addView(row)
            }
        }
        holder.shareButton.setOnClickListener { _: View? ->
            // Share button click listener
            if (tithi.isNotEmpty()) {
               shareText(this.context, "${ausp?.formatedDate}, சுபதினம் விவரங்கள்:\n" +
                                "- நட்சத்திரம் : $nakshatra, திதி: $tithi, நேரம்: $time")
            } else {
                shareText(this.context, "${ausp?.formatedDate}, சுபதினம் விவரங்கள்:\n" +
                        "- நட்சத்திரம் : $nakshatra, நேரம்: $time")
            }

        }
        holder.calendarButton.setOnClickListener { _: View? ->
            // Calendar button click listener
            val clickDate = ausp?.eventDate
            // The item's eventDate is passed to the Tamilcalendar activity under the "clickDate"
            // extra.
            val intent = Intent(this.context, Tamilcalendar::class.java)
            intent.putExtra("clickDate", clickDate)
            this.context.startActivity(intent)
        }
    }

    /**
     * This re-arms the scroll trigger and rebinds the whole list, including any new items or
     * removed loading entries.
     */
    fun setLoaded() {
        isLoading = false
        notifyDataSetChanged()
    }

    /**
     * The stored listener is used only by card rows; header and table rows do not call it.
     */
    fun AdpaterOnItemClickListener(mItemClickListener: OnItemClickListener) {
        this.mItemClickListener = mItemClickListener
    }

    // The ViewHolder for table rows of auspicious date details.
    internal inner class TableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dateView: TextView = itemView.findViewById(R.id.date)
        val detailsContainer: LinearLayout = itemView.findViewById(R.id.details_container)
        val shareButton: ImageView = itemView.findViewById(R.id.share_button)
        val calendarButton: ImageView = itemView.findViewById(R.id.calendar_button)
    }

    internal inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headerView: TextView = itemView.findViewById(R.id.auspiciousDate)
    }

    internal inner class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // The ViewHolder for card elements (auspicious cards).
    internal inner class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        val titleView: TextView = itemView.findViewById(R.id.txtcardTitle)
        val imageView: ImageView = itemView.findViewById(R.id.txtcardThumbnail)
        val descriptionView: TextView = itemView.findViewById(R.id.shortDesc)

        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(view: View) {
            if (mItemClickListener != null) {
                try {
                    // The position is read at click time, so it reflects any changes to the list
                    // since binding. Exceptions from the listener are printed instead of
                    // propagating.
                    mItemClickListener!!.onItemClick(itemView, getAbsoluteAdapterPosition())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The row is inflated with a null parent, so layout_* attributes on the layout's root are
     * ignored. The row takes the container's default layout params when it is added with addView.
     */
    @SuppressLint("MissingInflatedId", "InflateParams")
    fun createAuspiciousDetailsRow(
        context: Context,
        time: String,
        nakshatra: String,
        tithi: String
    ): View {
        // Inflate the horizontal time details layout
        val rowView: View = LayoutInflater.from(context).inflate(R.layout.timedetailshorizontal, null)

        // Find views within the inflated layout
        val timeTextView: TextView = rowView.findViewById(R.id.time)
        val nakshatraTextView: TextView = rowView.findViewById(R.id.nakshatra)
        val tithiTextView: TextView = rowView.findViewById(R.id.tithi)

        // Set the data
        timeTextView.setText(time.trim())
        nakshatraTextView.setText(nakshatra.trim())
        tithiTextView.setText(tithi.trim())


        return rowView
    }




    /**
     * Launches the Android share sheet (Intent.ACTION_SEND) to share the given text.
     *
     * @param context The context used to start the activity.
     * @param textToShare The string content to be shared.
     */
    private fun shareText(context: Context, textToShare: String) {
        // A second tap within a second of the first is dropped, so a double tap opens only one
        // chooser.
        if (isSharing) return
        isSharing = true

        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_TEXT, textToShare)
            type = "text/plain" // MIME type for plain text
        }

        // Create a chooser intent, which allows the user to select the target app for sharing.
        val shareIntent = Intent.createChooser(sendIntent, "Share text via")

        // Start the chooser activity using the provided context.
        context.startActivity(shareIntent)

        // Reset the guard after a short delay
        try {
            // The guard is cleared on the main thread 1000 ms after the chooser is started,
            // whether or not the user finished sharing.
            android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                isSharing = false
            }, 1000)
        } catch (ex: Exception){
            ex.printStackTrace()
        }
    }

    /**
     * getItemViewType and onCreateViewHolder must use these same values; any other value makes
     * onCreateViewHolder throw IllegalArgumentException.
     */
    companion object {
        private const val VIEW_TYPE_ITEM = 0
        private const val VIEW_TYPE_TITLE = 1
        private const val VIEW_TYPE_LOADING = 2
        private const val VIEW_TYPE_CARDVIEW = 3
    }
}
