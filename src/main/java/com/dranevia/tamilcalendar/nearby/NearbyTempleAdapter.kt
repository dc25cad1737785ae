/*
 * RecyclerView adapter for a list of NearbyTemple entries, where a null slot renders as a divider
 * row and a non-null slot as a temple row with name, address and a fixed temple icon.
 * getItemViewType picks 0 or 1 from the slot, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills only temple rows. Taps on a temple row or its action view go to the
 * ItemClickListener given to setItemClickListener, if one is set.
 */
package com.dranevia.tamilcalendar.nearby

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dranevia.tamilcalendar.R

class NearbyTempleAdapter(nearbyTemplesDataList: ArrayList<NearbyTemple?>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The constructor's list, kept by reference, so changes to it show only after the usual notify
     * calls.
     */
    private var templeList: ArrayList<NearbyTemple?>
    private var itemClickListener: ItemClickListener? = null

    fun setItemClickListener(mapItemClickListener: ItemClickListener) {
        this.itemClickListener = mapItemClickListener
    }

    override fun getItemCount(): Int {
        return templeList.size
    }

    /**
     * Example: [temple, null, temple] yields types 1, 0, 1, so the middle position becomes a
     * divider.
     */
    override fun getItemViewType(position: Int): Int {
        return if (templeList[position] == null) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_divider_layout, parent, false)
                PlainViewHolder(view)
            }
            1 -> {
                val view: View = LayoutInflater.from(parent.context).inflate(R.layout.nearby_address_item, parent, false)
                TempleViewHolder(view)
            }
            else -> null!!
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val temple = templeList[position]
        when (holder) {
            is TempleViewHolder -> {
                // The !! relies on getItemViewType giving type 1 only to non-null slots.
                holder.nameView.text = temple!!.name
                holder.addressView.text = temple.address
                holder.imageView.setImageResource(R.drawable.ic_temple_24)
            }
            is PlainViewHolder -> {
            }
        }
    }

    inner class PlainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    inner class TempleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        var nameView: TextView = itemView.findViewById(R.id.templeName)
        var imageView: ImageView = itemView.findViewById(R.id.templeIcon)
        var addressView: TextView = itemView.findViewById(R.id.address)
        private var actionView: TextView = itemView.findViewById(R.id.action)
        /**
         * The row and its action view share this listener: a tap on the action view is reported
         * through onItemLongClick, any other tap through onItemClick, each with the current
         * adapter position, and exceptions from the listener are caught and printed.
         */
        override fun onClick(v: View) {
            if (v.id == R.id.action && itemClickListener != null) {
                try {
                    itemClickListener!!.onItemLongClick(
                        itemView,
                        absoluteAdapterPosition
                    )
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            } else {
                if (itemClickListener != null) {
                    try {
                        itemClickListener!!.onItemClick(itemView, absoluteAdapterPosition)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        init {
            itemView.setOnClickListener(this)
            actionView.setOnClickListener(this)
        }
    }

    init {
        templeList = nearbyTemplesDataList
    }
}
