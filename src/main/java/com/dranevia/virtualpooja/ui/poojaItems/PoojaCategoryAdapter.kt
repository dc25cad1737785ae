/*
 * Shows a vertical list of pooja categories, each row holding its own horizontal strip of items
 * driven by a PoojaItemAdapter. Child adapters are created lazily during binding and cached by
 * category title, so selection state survives row recycling. refreshSelections and saveSelections
 * fan out to every child adapter created so far. Item clicks reach the caller through
 * onItemSelected tagged with the category title, while getSelectedItems reads choices back from
 * PoojaRoomViewModel rather than from the child adapters.
 */
package com.dranevia.virtualpooja.ui.poojaItems

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dranevia.virtualpooja.R
import com.dranevia.virtualpooja.data.local.preferences.SharedPrefHelper
import com.dranevia.virtualpooja.data.model.PoojaCategory
import com.dranevia.virtualpooja.data.model.PoojaItem
import com.dranevia.virtualpooja.ui.homeScreen.PoojaItemCategory
import com.dranevia.virtualpooja.ui.homeScreen.PoojaRoomViewModel

class PoojaCategoryAdapter(
    val categories: List<PoojaCategory>,
    private val selectionHelper: SharedPrefHelper,
    private val poojaRoomViewModel: PoojaRoomViewModel,
    private val onItemSelected: (String, PoojaItem) -> Unit
) : RecyclerView.Adapter<PoojaCategoryAdapter.CategoryViewHolder>() {

    /**
     * Keyed by category title, so categories sharing a title would share one child adapter and its
     * selection state; only categories whose row has been bound at least once have an entry.
     */
    private val childAdapters = mutableMapOf<String, PoojaItemAdapter>()

    fun getSelectedItems(): Map<String, PoojaItem> {
        // When the view model returns null the category's first item is used, so every category
        // gets an entry; a category with an empty item list makes first() throw
        // NoSuchElementException.
        return categories.associate { category ->
            category.title to (poojaRoomViewModel.getSelectedItem(category.title, category.poojaItem)
                ?: category.poojaItem.first())
        }
    }


    fun refreshSelections() {
        childAdapters.values.forEach { adapter ->
            adapter.updateSelection()
        }
    }

    /**
     * Each child adapter writes only a click still pending since its last save, so categories the
     * user did not touch are not rewritten.
     */
    fun saveSelections() {
        childAdapters.values.forEach { adapter ->
            adapter.saveSelection()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_category, parent, false)
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categories[position]
        holder.bind(category)
    }

    override fun getItemCount() = categories.size

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleTextView: TextView = itemView.findViewById(R.id.titleTextView)
        private val recyclerView: RecyclerView = itemView.findViewById(R.id.recyclerView)

        fun bind(category: PoojaCategory) {
            val displayName = PoojaItemCategory.getDisplayNameFromCKey(category.title)
            titleTextView.text = displayName
            recyclerView.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)

            // Reusing the cached adapter keeps its selectedPosition and any pending click when a
            // recycled holder is bound to the same category again.
            val adapter = childAdapters.getOrPut(category.title) {
                PoojaItemAdapter(
                    poojaItems = category.poojaItem,
                    categoryTitle = category.title,
                    selectionHelper = selectionHelper,
                    poojaRoomViewModel = poojaRoomViewModel
                ) { item ->
                    onItemSelected(category.title, item)
                }
            }
            recyclerView.adapter = adapter
        }
    }
}
