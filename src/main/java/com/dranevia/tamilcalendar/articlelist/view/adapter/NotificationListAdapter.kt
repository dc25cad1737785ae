/*
 * Feeds a RecyclerView of notification articles, choosing one of five row kinds from each
 * article's itemType string and binding images, text, tag chips, share buttons and promo cards for
 * that kind. All rows read from articleList, which must be non-null before the RecyclerView asks
 * for a count or a view type, because getItemCount, getItemViewType and onBindViewHolder
 * dereference it with !!. addData and updateList both compute a DiffUtil result through
 * CvDiffCallback and dispatch it to this adapter. removeArchiveItem sends removals through
 * updateList, and only updateList reports an emptied list to archiveEmptyListener. Row taps and
 * chip taps go to adapterItemListener, and share taps log an analytics event before opening a
 * system share chooser.
 */
package com.dranevia.tamilcalendar.articlelist.view.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dranevia.tamilcalendar.AnalyticsTracker
import com.dranevia.tamilcalendar.R
import com.dranevia.tamilcalendar.articlelist.view.NotificationArchiveFragment
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.firebase.analytics.FirebaseAnalytics
import app.model.Article as ArticleModel
import listener.ArchiveEmptyListener
import listener.TagClickListener
import promolist.CvDiffCallback
import promolist.CvListAdapter

/**
 * The constructor context builds the analytics tracker and supplies the share chooser title, while
 * each image load and activity launch uses the row view's own context.
 */
class NotificationListAdapter(var context: Context, var supportFragmentManager: FragmentManager) : RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    /**
     * Set by archiveEmptyListUpdate. It is only ever called with showEmptyState(true), from
     * updateList, when the list becomes empty.
     */
    var archiveEmptyListener: ArchiveEmptyListener? = null
    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder. Each value
     * selects one layout and one holder class, so the five values must stay distinct.
     */
    private val TYPE_LA = 1
    private val TYPE_MA = 2
    private val TYPE_SA = 3
    private val TYPE_TITLECARD = 4
    private val TYPE_CV = 5
    /**
     * Stays null until setNotificationListData or addData runs. addData creates it if needed, but
     * updateList and the count and bind methods assume it already exists.
     */
    private var articleList: ArrayList<ArticleModel>? = null
    /**
     * Must be set before any row or tag chip is tapped, because both click paths dereference it
     * with !!.
     */
    var adapterItemListener: TagClickListener? = null
    private var analyticsApp: AnalyticsTracker? = null

    init {
        analyticsApp = AnalyticsTracker(context)
    }


    /**
     * Stores the caller's list object itself and makes no notify call. The RecyclerView sees this
     * data only when a later refresh happens, and a later addData appends into this same object,
     * so the caller's list grows too.
     */
    fun setNotificationListData( listData: ArrayList<ArticleModel>){
        this.articleList = listData
    }

    /**
     * Every lookup ends in !!, so inflating a layout that lacks any of these ids throws when the
     * holder is created, not when it is bound.
     */
    inner class LaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val contentLayout = itemView.findViewById<RelativeLayout>(R.id.content_layout)!!
        val image = itemView.findViewById<ImageView>(R.id.imageView)!!
        val titleText = itemView.findViewById<TextView>(R.id.titleText)!!
        val descText = itemView.findViewById<TextView>(R.id.descText)!!
        val shareButton = itemView.findViewById<ImageView>(R.id.shareButton)!!
        val dateText = itemView.findViewById<TextView>(R.id.dateTxt)!!
        val promoCard = itemView.findViewById<CardView>(R.id.promo_card)!!
        val btnText = itemView.findViewById<TextView>(R.id.tv_Description)!!
        val animLayout = itemView.findViewById<RelativeLayout>(R.id.lottie_anim_layout)!!
        val tagGroup = itemView.findViewById<ChipGroup>(R.id.tagGroup)!!
        /**
         * The whole card is the tap target. Taps on inner views with their own listeners, such as
         * the share button or a tag chip, go to those listeners instead.
         */
        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // Throws if no TagClickListener has been set. absoluteAdapterPosition can be
            // RecyclerView.NO_POSITION (-1) while a removal is pending; such taps are ignored.
            if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return
            adapterItemListener!!.onItemClick(absoluteAdapterPosition)
        }

    }

    /**
     * Has the same view ids as LaViewHolder except for the tag group, so medium rows never show
     * tags.
     */
    inner class MaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val contentLayout = itemView.findViewById<RelativeLayout>(R.id.content_layout)!!
        val image = itemView.findViewById<ImageView>(R.id.imageView)!!
        val titleText = itemView.findViewById<TextView>(R.id.titleText)!!
        val descText = itemView.findViewById<TextView>(R.id.descText)!!
        val dateText = itemView.findViewById<TextView>(R.id.dateTxt)!!
        val shareButton = itemView.findViewById<ImageView>(R.id.shareButton)!!
        val promoCard = itemView.findViewById<CardView>(R.id.promo_card)!!
        val animLayout = itemView.findViewById<RelativeLayout>(R.id.lottie_anim_layout)!!
        val btnText = itemView.findViewById<TextView>(R.id.tv_Description)!!
        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return
            adapterItemListener!!.onItemClick(absoluteAdapterPosition)
        }

    }

    /**
     * Has the same view set as MaViewHolder, but onBindViewHolder applies different visibility
     * rules to small rows.
     */
    inner class SaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val contentLayout = itemView.findViewById<RelativeLayout>(R.id.content_layout)!!
        val image = itemView.findViewById<ImageView>(R.id.imageView)!!
        val titleText = itemView.findViewById<TextView>(R.id.titleText)!!
        val descText = itemView.findViewById<TextView>(R.id.descText)!!
        val dateText = itemView.findViewById<TextView>(R.id.dateTxt)!!
        val shareButton = itemView.findViewById<ImageView>(R.id.shareButton)!!
        val promoCard = itemView.findViewById<CardView>(R.id.promo_card)!!
        val animLayout = itemView.findViewById<RelativeLayout>(R.id.lottie_anim_layout)!!
        val btnText = itemView.findViewById<TextView>(R.id.tv_Description)!!
        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return
            adapterItemListener!!.onItemClick(absoluteAdapterPosition)
        }

    }

    /**
     * Title rows are clickable too and report their position exactly like article rows.
     */
    inner class TitleCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener{

        val titleText = itemView.findViewById<TextView>(R.id.header_title)!!
        init {
            itemView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return
            adapterItemListener!!.onItemClick(absoluteAdapterPosition)
        }

    }

    /**
     * The touch listener is created once per holder, so each bind can remove and re-add this exact
     * instance.
     */
    inner class CvViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

        val recyclerView: RecyclerView = itemView.findViewById(R.id.recyclerViewHorizontal)
        val touchListener = CarouselTouchListener()
    }

    /**
     * Appends items and animates the insertions. If no list exists yet, an empty one is created
     * first, so this also works as the first load.
     */
    fun addData(newList: ArrayList<ArticleModel>) {
        if (articleList == null) {
            articleList = java.util.ArrayList()
        }
        // The snapshot must be taken before addAll. Otherwise both arguments to the diff would be
        // the same, already grown list. With 3 existing items and 2 new ones, the diff compares a
        // 3-item list against a 5-item list.
        val oldList = ArrayList(this.articleList!!)
        this.articleList!!.addAll(newList)
        // The second argument enables move detection, so reordered items can be dispatched as
        // moves.
        val diffResult = DiffUtil.calculateDiff(CvDiffCallback(oldList, this.articleList!!), true)
        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * articleList must already be non-null, and newList must be an ArrayList at runtime, or the
     * cast throws ClassCastException.
     */
    fun updateList(newList: List<ArticleModel>) {
        // The diff is computed before the field is replaced, so CvDiffCallback still sees the
        // current contents on the old side.
        val diffResult = DiffUtil.calculateDiff(CvDiffCallback(this.articleList!!, newList as ArrayList<ArticleModel>), true)
        this.articleList = newList
        diffResult.dispatchUpdatesTo(this)
        // Only an empty result is reported. Going from empty back to non-empty sends nothing to
        // the listener.
        if(this.articleList!!.isEmpty()){
            archiveEmptyListener?.showEmptyState(true)
        }
    }

    /**
     * Maps the row's itemType string to a view type. For example, "CV" gives 5, while any unlisted
     * value (including null) becomes a title card rather than an error.
     */
    override fun getItemViewType(position: Int): Int {
        return when (articleList!![position].itemType) {
            "LA" -> TYPE_LA
            "MA" -> TYPE_MA
            "SA" -> TYPE_SA
            "TC" -> TYPE_TITLECARD
            "CV" -> TYPE_CV
            else -> TYPE_TITLECARD
        }
    }

    /**
     * Each layout is inflated with attachToRoot false because RecyclerView attaches the view
     * itself. The else branch cannot be reached with codes produced by getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_LA -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.card_view_large_articles, parent, false)
                LaViewHolder(v)
            }
            TYPE_MA -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.card_view_medium_article, parent, false)
                MaViewHolder(v)
            }
            TYPE_SA -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.card_view_small_articles, parent, false)
                SaViewHolder(v)
            }
            TYPE_TITLECARD -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.title_card, parent, false)
                TitleCardViewHolder(v)
            }
            TYPE_CV -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.card_view_notification_list, parent, false)
                CvViewHolder(v)
            }
            else -> throw IllegalArgumentException("invalid view type")
        }

    }
    override fun getItemCount(): Int {
        return articleList!!.size
    }


    @SuppressLint("UseCompatLoadingForDrawables")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The same position indexes articleList for both view-type selection and binding, so the
        // holder's type always matches this item's itemType.
        val data = articleList!![position]

        if (holder is LaViewHolder) {

            // The flag check is case-insensitive and null-tolerant: "y" and "Y" load an animated
            // GIF, while null or any other value loads a static image. DiskCacheStrategy.NONE
            // stops these rows from writing to Glide's disk cache.
            if ("Y".equals( data.isAnimate,true)) {
                Glide.with(holder.itemView.context).asGif().load(data.img)
                    .centerInside().diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(
                        ContextCompat.getDrawable(holder.itemView.context, R.drawable.img_place_holder)
                    ).into(holder.image!!)
            }
            else {
                    Glide.with(holder.itemView.context).load(data.img)
                        .centerInside().diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(
                            ContextCompat.getDrawable(
                                holder.itemView.context,
                                R.drawable.img_place_holder
                            )
                        ).into(holder.image!!)
            }

            // Ad rows hide the tag group and text block and show the animation layout. Non-ad rows
            // reverse all three and fill in title, description and date.
            if ("Y".equals(data.isAd, true)) {

                holder.tagGroup.visibility = View.GONE
                holder.contentLayout.visibility =View.GONE
                holder.animLayout.visibility = View.VISIBLE
            } else {
                holder.tagGroup.visibility = View.VISIBLE
                holder.contentLayout.visibility = View.VISIBLE
                holder.animLayout.visibility = View.GONE

                holder.titleText.text = data.title
                holder.descText.text = data.desc
                holder.dateText.text = data.date
            }

            // Share appears only on non-ad rows whose canShowShare flag is "Y".
            if ("Y".equals(data.canShowShare, true) && !"Y".equals(data.isAd, true)){
                holder.shareButton.visibility = View.VISIBLE
            }
            else{
                holder.shareButton.visibility = View.GONE
            }
            // The promo card is the reverse case: it appears only on ad rows whose canShowBtn flag
            // is "Y".
            if ("Y".equals(data.canShowBtn, true) && "Y".equals(data.isAd, true)){
                holder.promoCard.visibility = View.VISIBLE
            }else{
                holder.promoCard.visibility = View.GONE
            }

            if ("Y".equals(data.canShowBtn, true) && "Y".equals(data.isAd, true)){
                holder.contentLayout.visibility = View.GONE
            }

            // Holders are recycled, so old chips are cleared before rebuilding. Without
            // removeAllViews, chips from previously bound articles would pile up.
            if (data.tags.isNotEmpty() && !"Y".equals(data.isAd, true)) {
                holder.tagGroup.removeAllViews()
                holder.tagGroup.visibility = View.VISIBLE
                for (tag in data.tags) {
                    val chip = Chip(holder.itemView.context)

                    chip.setChipBackgroundColorResource(R.color.cardBackground)
                    chip.setTextAppearanceResource(R.style.ChipTextStyle)
                    chip.chipStrokeColor = ColorStateList.valueOf(holder.itemView.context.getColor(R.color.chip_stroke_color))
                    // Converts 1 dp for the stroke and 50 dp for the corner. At a density of 3.0
                    // these become 3 px and 150 px.
                    chip.chipStrokeWidth = dpToPixels(1, holder.itemView.context)
                    chip.chipCornerRadius = dpToPixels(50, holder.itemView.context)
                    chip.text = tag.tagName
                    // Passes the tag's id and name rather than a position, so the listener gets
                    // the tag itself.
                    chip.setOnClickListener {
                        adapterItemListener!!.onTagClick(tag.id, tag.tagName)
                    }

                    holder.tagGroup.addView(chip)
                }
            } else {

                holder.tagGroup.visibility = View.GONE
            }

            // Depends on the promo visibility set just above, so this check must stay after that
            // decision.
            if (holder.promoCard.visibility == View.VISIBLE) {
                holder.btnText.text = data.btnText
            }
            // The listener is replaced on every bind and captures this row's data, so a recycled
            // holder shares the article it currently shows.
            holder.shareButton.setOnClickListener {
                val actionType = "notification_list_share_btn"
                val params = Bundle()
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, actionType)
                params.putString(FirebaseAnalytics.Param.ITEM_ID, data.id.toString())
                // The event is logged before the chooser opens, so a share is counted even if the
                // user cancels the chooser.
                analyticsApp!!.logShare(params)
                val sharingIntent = Intent.createChooser(
                    Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, data.shareTxt), context.getString(R.string.share_app)
                )
                holder.itemView.context.startActivity(sharingIntent)
            }

        }
        else if (holder is MaViewHolder) {

            // Medium rows use the long placeholder and also skip the disk cache.
            if ("Y".equals( data.isAnimate,true)) {
                Glide.with(holder.itemView.context).asGif().load(data.img)
                    .centerInside().diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(
                        ContextCompat.getDrawable(holder.itemView.context, R.drawable.img_place_holder_long)
                    ).into(holder.image!!)
            }
            else{
                Glide.with(holder.itemView.context).load(data.img)
                    .centerInside().diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(
                        ContextCompat.getDrawable(holder.itemView.context, R.drawable.img_place_holder_long)
                    ).into(holder.image!!)
            }


            // The ad branch shows the animation layout and still fills in the text, but leaves
            // contentLayout visibility as it is.
            if ("Y".equals(data.isAd, true)) {
                holder.animLayout.visibility = View.VISIBLE

                holder.titleText.text = data.title
                holder.descText.text = data.desc
                holder.dateText.text = data.date

            }else{

                holder.contentLayout.visibility = View.VISIBLE
                holder.animLayout.visibility = View.GONE

                holder.titleText.text = data.title
                holder.descText.text = data.desc
                holder.dateText.text = data.date
            }


            // Uses the same share and promo rules as large rows: share only when not an ad, promo
            // only when an ad.
            if ("Y".equals(data.canShowShare, true) && !"Y".equals(data.isAd, true)){
                holder.shareButton.visibility = View.VISIBLE
            }
            else{
                holder.shareButton.visibility = View.GONE
            }

            if ("Y".equals(data.canShowBtn, true) && "Y".equals(data.isAd, true)){
                holder.promoCard.visibility = View.VISIBLE
            }else{
                holder.promoCard.visibility = View.GONE
            }
            if (holder.promoCard.visibility == View.VISIBLE) {
                holder.btnText.text = data.btnText
            }

            holder.shareButton.setOnClickListener {
                val actionType = "notification_list_share_btn"
                val params = Bundle()
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, actionType)
                params.putString(FirebaseAnalytics.Param.ITEM_ID, data.id.toString())
                analyticsApp!!.logShare(params)
                val sharingIntent = Intent.createChooser(
                    Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, data.shareTxt), context.getString(R.string.share_app)
                )
                holder.itemView.context.startActivity(sharingIntent)
            }

        }
        else if (holder is SaViewHolder) {

            // No diskCacheStrategy is set here, so small rows use Glide's default disk caching,
            // unlike large and medium rows.
            if ("Y".equals(data.isAnimate, true)) {
                Glide.with(holder.itemView.context).asGif().load(data.img)
                    .centerInside().placeholder(ContextCompat.getDrawable(holder.itemView.context, R.drawable.img_place_holder_long)).into(holder.image!!)
            }
            else{
                Glide.with(holder.itemView.context).load(data.img)
                    .centerInside().placeholder(ContextCompat.getDrawable(holder.itemView.context, R.drawable.img_place_holder_long)).into(holder.image!!)
            }


            // Ad rows in this branch do not set text, so the title, description and date views
            // keep whatever they held before.
            if ("Y".equals(data.isAd, true)) {

                holder.contentLayout.visibility = View.GONE

                holder.animLayout.visibility = View.VISIBLE
            }else{

                holder.contentLayout.visibility = View.VISIBLE
                holder.animLayout.visibility = View.GONE
                holder.titleText.text = data.title
                holder.descText.text = data.desc
                holder.dateText.text = data.date
            }


            // Unlike large and medium rows, share and promo visibility here ignore isAd. An ad
            // with canShowShare "Y" still shows the share button.
            if ("Y".equals(data.canShowShare, true)){
                holder.shareButton.visibility = View.VISIBLE
            }
            else{
                holder.shareButton.visibility = View.GONE
            }

            if ("Y".equals(data.canShowBtn, true)){
                holder.promoCard.visibility = View.VISIBLE
            }else{
                holder.promoCard.visibility = View.GONE
            }
            if (holder.promoCard.visibility == View.VISIBLE) {
                holder.btnText.text = data.btnText
            }

            holder.shareButton.setOnClickListener {
                val actionType = "notification_list_share_btn"
                val params = Bundle()
                params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, actionType)
                params.putString(FirebaseAnalytics.Param.ITEM_ID, data.id.toString())
                analyticsApp!!.logShare(params)
                val sharingIntent = Intent.createChooser(
                    Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, data.shareTxt), context.getString(R.string.share_app)
                )
                holder.itemView.context.startActivity(sharingIntent)
            }

        }
        else if (holder is TitleCardViewHolder) {
            // Title cards show only the article title; all other fields are ignored.
            holder.titleText.setText(data.title)
        }
        else if (holder is CvViewHolder) {
            // A new nested adapter and layout manager are built on every bind, so scroll position
            // inside the carousel is not kept across rebinds.
            val cvAdapter = CvListAdapter(data.cvList)
            val layoutManager = LinearLayoutManager(holder.itemView.context, RecyclerView.HORIZONTAL, false)
            holder.recyclerView.layoutManager = layoutManager
            holder.recyclerView.adapter = cvAdapter
            // Removing before adding keeps exactly one registration. Without the removal, each
            // rebind of a recycled holder would attach the same listener again.
            holder.recyclerView.removeOnItemTouchListener(holder.touchListener)
            holder.recyclerView.addOnItemTouchListener(holder.touchListener)
        }
    }
    /**
     * Multiplies dp by the display density through TypedValue. For example, 50 dp at density 2.0
     * returns 100.0 px.
     */
    fun dpToPixels(dp: Int, context: Context): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics)
    }

    /**
     * Has the same effect as assigning adapterItemListener directly, and must run before the first
     * tap.
     */
    fun setItemClickListener (listener: TagClickListener){
        adapterItemListener = listener
    }

    /**
     * Removes the first item whose id matches removeItem's id, then lets updateList diff and
     * animate the change.
     */
    fun removeArchiveItem(removeItem: ArticleModel) {

        try {
            // Works on a copy so the current articleList is untouched when updateList diffs the
            // old list against the new one.
            val updatedArticleList = articleList!!.toMutableList()
            // indexOfFirst returns -1 when no id matches. In that case nothing is removed, but
            // updateList still runs with an identical list.
            val adapterPosition= updatedArticleList.indexOfFirst { it.id == removeItem.id }
            if (adapterPosition != -1) {
                // Remove the item from the data list
                updatedArticleList.removeAt(adapterPosition)
            }
            // When the copy ends up empty, this call is what triggers showEmptyState(true) on the
            // archive listener.
            updateList(updatedArticleList)
        }catch ( e: Exception){
            e.printStackTrace()
        }

    }
    /**
     * Stores the fragment as the ArchiveEmptyListener, so the fragment receives the empty-state
     * signal sent from updateList.
     */
    fun archiveEmptyListUpdate(notificationArchiveFrag: NotificationArchiveFragment) {
        this.archiveEmptyListener = notificationArchiveFrag
    }

}
