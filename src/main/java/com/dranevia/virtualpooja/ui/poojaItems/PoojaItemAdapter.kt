/*
 * Renders one category's items as a horizontal strip with a single highlighted choice. The
 * highlight lives in selectedPosition, seeded from PoojaRoomViewModel at construction and re-read
 * by updateSelection. A tap moves it, notifies the caller and records the item id in
 * pendingSelectionId, which saveSelection later writes through SharedPrefHelper under the category
 * title. Each change redraws only the previous and new rows.
 */
package com.dranevia.virtualpooja.ui.poojaItems

import com.bumptech.glide.signature.ObjectKey

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dranevia.virtualpooja.R
import com.dranevia.virtualpooja.data.local.preferences.SharedPrefHelper
import com.dranevia.virtualpooja.data.model.PoojaItem
import com.dranevia.virtualpooja.ui.homeScreen.PoojaRoomViewModel
import com.dranevia.virtualpooja.utils.ShadowView

class PoojaItemAdapter(
    private val poojaItems: List<PoojaItem>,
    private val categoryTitle: String,
    private val selectionHelper: SharedPrefHelper,
    private val poojaRoomViewModel: PoojaRoomViewModel,
    private val onItemSelected: (PoojaItem) -> Unit
) : RecyclerView.Adapter<PoojaItemAdapter.PoojaItemViewHolder>() {

    private var selectedPosition: Int = 0
        /**
         * Set on each click and cleared by saveSelection, so a click is not persisted until
         * saveSelection runs, and several clicks in between keep only the last id.
         */
        private var pendingSelectionId: Int? = null  // Track pending selection

    init {
        initializeSelection()
    }

    /**
     * When the view model returns null, the first item is also persisted as the choice if the list
     * is non-empty; an empty list still leaves position 0.
     */
    private fun initializeSelection() {
        val selectedItem = poojaRoomViewModel.getSelectedItem(categoryTitle, poojaItems)

        selectedPosition = if (selectedItem != null) {
            poojaItems.indexOfFirst { it.id == selectedItem.id }
        } else {
            // Select first item by default if nothing is valid
            if (poojaItems.isNotEmpty()) {
                selectionHelper.saveSelectedItem(categoryTitle, poojaItems[0].id)
            }
            0
        }
    }

    fun updateSelection() {
        val selectedItem = poojaRoomViewModel.getSelectedItem(categoryTitle, poojaItems)

        // Null or unmatched ids fall back to row 0: a stored id missing from poojaItems gives
        // indexOfFirst -1, takeIf turns that into null and the elvis picks 0.
        val newPosition = poojaItems.indexOfFirst { it.id == selectedItem?.id }.takeIf { it != -1 } ?: 0

        // Both rows are notified so the old one hides its icon and shadow and the new one shows
        // them; no notification happens when the position is unchanged.
        if (newPosition != selectedPosition) {
            val previousPosition = selectedPosition
            selectedPosition = newPosition
            notifyItemChanged(previousPosition)  // Refresh the previously selected item
            notifyItemChanged(newPosition)  // Ensure new selection updates
        }
    }

    fun saveSelection() {
        pendingSelectionId?.let {
            selectionHelper.saveSelectedItem(categoryTitle, it)
            pendingSelectionId = null  // Clear pending ID after saving
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PoojaItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_pooja, parent, false)
        return PoojaItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: PoojaItemViewHolder, position: Int) {

        holder.bind(poojaItems[position], position == selectedPosition)

        holder.itemView.setOnClickListener {
            // The position is read at click time rather than captured from the bind, since the
            // holder may have moved or been rebound; NO_POSITION taps and taps on the current
            // choice are ignored.
            val adapterPosition = holder.bindingAdapterPosition
            if(adapterPosition != RecyclerView.NO_POSITION && adapterPosition != selectedPosition) {
                val previousPosition = selectedPosition
                selectedPosition = adapterPosition
                pendingSelectionId = poojaItems[selectedPosition].id  // Store the pending selection
                notifyItemChanged(previousPosition)
                notifyItemChanged(selectedPosition)
                onItemSelected(poojaItems[selectedPosition])
            }
        }
    }

    override fun getItemCount() = poojaItems.size

    inner class PoojaItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val shadowView: ShadowView = itemView.findViewById(R.id.shadowView)
        private val thumbnail: ImageView = itemView.findViewById(R.id.thumbnail)
        private val nameTextView: TextView = itemView.findViewById(R.id.nameTextView)
        private val selectedIcon: ImageView = itemView.findViewById(R.id.selectedIcon)

        fun bind(item: PoojaItem, isSelected: Boolean) {
            // categoryTitle and item.img are joined directly, so any separator between the asset
            // folder and the file name has to come from item.img.
            val imagePath = "file:///android_asset/$categoryTitle${item.img}"

            nameTextView.text = item.name
            // The fixed ObjectKey signature is part of Glide's cache key, so changing its value
            // makes thumbnails cached under the previous key go unused.
            Glide.with(itemView.context)
                .load(imagePath)
                .signature(ObjectKey("v2"))
                .into(thumbnail)

            selectedIcon.visibility = if (isSelected) View.VISIBLE else View.GONE

            shadowView.setShadowEnabled(isSelected)
            itemView.isSelected = isSelected
        }
    }
}
