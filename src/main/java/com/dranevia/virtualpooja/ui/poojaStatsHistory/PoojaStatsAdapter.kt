/*
 * Shows per-god pooja statistics in a RecyclerView. Each non-null entry becomes a row with a name,
 * thumbnail and count, and each null entry becomes a loading row. getItemViewType picks the row
 * kind from whether the entry is null, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills only stats rows. The caller owns the list passed in and shapes it, for
 * example by adding a null entry while more data is fetched.
 */
package com.dranevia.virtualpooja.ui.poojaStatsHistory

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.dranevia.virtualpooja.R
import com.dranevia.virtualpooja.data.remote.dto.PoojaGodStats
import com.dranevia.virtualpooja.utils.ShadowView
import listeners.ItemClickListener

/**
 * The list is held by reference, so changes the caller makes to it show up once the adapter is
 * notified.
 */
class PoojaStatsAdapter(private val context: Context, private var poojaStatsList: ArrayList<PoojaGodStats?>) :
    RecyclerView.Adapter<ViewHolder>() {
    private val viewTypeStats: Int = 0
    private val viewTypeLoading: Int = 1
    private var itemClickListener: ItemClickListener? = null

    fun setOnItemClickListener(itemClickListener: ItemClickListener) {
        this.itemClickListener = itemClickListener
    }
    private var isLoading: Boolean = false

    override fun getItemCount(): Int {
        return poojaStatsList.size
    }

    /**
     * A null entry marks a loading placeholder: with [stats, stats, null], positions 0 and 1 are
     * stats rows and position 2 is a loading row.
     */
    override fun getItemViewType(position: Int): Int {
        val viewType = if (poojaStatsList[position]==null) {
            viewTypeLoading
        } else {
            viewTypeStats
        }
        return viewType
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val poojaStats : PoojaGodStats? = poojaStatsList[position]
        if (holder is StatsViewHolder) {
            holder.nameView.text = poojaStats?.gName
            holder.shadowView.setShadowEnabled(false)
            // Non-null entries are expected to carry a poojaCount. Counts over 99 are capped in
            // the label, so 150 shows "99+" while 42 shows "42".
            if (poojaStats?.poojaCount!! > 99) {
                holder.countView.text = "99+"
            } else {
                holder.countView.text = poojaStats.poojaCount.toString()
            }

            // Local entries load from the app's bundled assets, with the path formed by appending
            // gImg to the asset folder prefix. Other entries pass gImg straight to Glide.
            if (poojaStats.isLocalRes == true)
            {
                var url = "file:///android_asset/godthumbnails"
                var imageUrl = url + poojaStats.gImg
                // The fixed signature is part of Glide's cache key, so changing the string makes
                // cached thumbnails load again.
                Glide.with(holder.thumbnailView)
                    .load(imageUrl)
                    .signature(ObjectKey("v2"))
                    .into(holder.thumbnailView)
            }
            else{
                Glide.with(holder.thumbnailView)
                    .load(poojaStats.gImg)
                    .signature(ObjectKey("v2"))
                    .into(holder.thumbnailView)
            }

        }

    }

    @SuppressLint("ResourceType")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val vh: ViewHolder
        // Only the two known view types are handled and any other value throws, which cannot arise
        // while getItemViewType returns only these two.
        if (viewType == viewTypeStats) {
            val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_pooja_stats, parent, false)
            vh = StatsViewHolder(view)
        }
        else if (viewType == viewTypeLoading) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
            vh = LoadingViewHolder(view)
        } else {
            throw NullPointerException()
        }
        return vh
    }


    /**
     * Looks up its child views once at creation, so binding only assigns text and images.
     */
    class StatsViewHolder(view: View) : ViewHolder(view) {
         val shadowView:ShadowView = view.findViewById(R.id.shadow)
         val thumbnailView:ImageView = view.findViewById(R.id.profile_image)
         val nameView:TextView = view.findViewById(R.id.name)
         val countView:TextView = view.findViewById(R.id.pooja_count)
    }

    /**
     * Holds just the inflated loading layout, and onBindViewHolder leaves it as it is.
     */
    class LoadingViewHolder(view: View) : ViewHolder(view) {
    }

    fun setLoaded() {
        isLoading = false
    }
}
