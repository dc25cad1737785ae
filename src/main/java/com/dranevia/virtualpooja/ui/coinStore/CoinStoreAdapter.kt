/*
 * Binds a list of PlanItem coin plans into RecyclerView rows that show the coin count, price, a
 * plan image and a selected marker. Taps are reported back through two callbacks that receive the
 * plan's planId. onCreateViewHolder inflates a row, and CoinViewHolder looks up its views once.
 * onBindViewHolder hands the item at that position to bindItem, which fills the views and attaches
 * both click listeners. The adapter keeps no selection state of its own and shows isSelected
 * exactly as each item carries it.
 */
package com.dranevia.virtualpooja.ui.coinStore

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dranevia.tamilcalendar.R
import com.dranevia.utils.ImageLoaderUtils
import com.dranevia.virtualpooja.data.remote.dto.PlanItem

class CoinStoreAdapter(
    private val context: Context,
    private val buyBtnContainerClick: (Int) -> Unit,
    private val onItemClick: (Int) -> Unit,
    private val items :ArrayList<PlanItem>?
) : RecyclerView.Adapter<CoinStoreAdapter.CoinViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CoinViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_coin_store_plan, parent, false)
        return CoinViewHolder(view)
    }

    /**
     * Precondition: items must be non-null whenever RecyclerView asks for the count, because !!
     * throws a NullPointerException on a null list.
     */
    override fun getItemCount(): Int = items!!.size

    override fun onBindViewHolder(holder: CoinViewHolder, position: Int) {
        val item = items?.get(position)
            holder.bindItem(item)
    }

    /**
     * This is an extension on the holder, so it can set the holder's views while still reaching
     * the adapter's context and callbacks.
     */
    private fun CoinViewHolder.bindItem(item: PlanItem?) {
        this.coinCountText.text = context.getString(R.string.coin_count_label, item?.coinCount ?: 0)
        this.priceText.text = item?.price.toString()

        if (item?.isLocalRes == true) {
            ImageLoaderUtils.loadImageWithPlaceholder(context, "file:///android_asset/coinstore"+item.img,
                this.coinImage, R.drawable.default_icon, false)
        } else {
            ImageLoaderUtils.loadImageWithPlaceholder(context, item?.img, this.coinImage, R.drawable.default_icon, false)
        }

        this.selectedIcon.visibility = if (item?.isSelected == true) View.VISIBLE else View.GONE
        // Listeners are set again on every bind because holders are recycled, and each listener
        // captures the item bound now. A reused row therefore reports its current plan, not the
        // one it showed before.
        this.buyContainer.setOnClickListener {
            onBuyBtnClick(item, it)
        }
        this.itemView.setOnClickListener {
            onItemTapped(item, it)
        }
    }

    /**
     * Passes only the planId to onItemClick, and the item must be non-null when tapped. A tap on
     * the buy container is handled by its own listener and goes to buyBtnContainerClick instead.
     */
    private fun onItemTapped(item: PlanItem?, it: View?) {
        onItemClick(item?.planId!!)
    }

    private fun onBuyBtnClick(item: PlanItem?, it: View?) {
        buyBtnContainerClick(item!!.planId)
    }

    /**
     * Looks up each row view once when the holder is created, so binding does no findViewById
     * calls.
     */
    class CoinViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val coinCountText: TextView = itemView.findViewById(R.id.coinCountText)
        val priceText: TextView = itemView.findViewById(R.id.priceText)
        val selectedIcon: ImageView = itemView.findViewById(R.id.selectedIcon)
        val coinImage: ImageView = itemView.findViewById(R.id.coinImage)
        val buyContainer :LinearLayout = itemView.findViewById(R.id.buyContainer)
    }
}
