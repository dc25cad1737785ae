package com.dranevia.virtualpooja.ui.godListing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.dranevia.virtualpooja.R
import com.dranevia.virtualpooja.data.model.AvatarItem
import com.dranevia.virtualpooja.ui.homeScreen.AvatarClickListener
import com.dranevia.virtualpooja.utils.ShadowView

/**
 * Adapter for displaying a horizontal list of avatars for a given god parent item.
 *
 * This adapter manages selection state via [AvatarSelectionManager] and interacts with a [AvatarClickListener]
 * to notify the host (e.g., a parent Fragment or Activity) when an avatar is selected.
 *
 * @param avatarList The list of [AvatarItem]s to display.
 * @param selectionManager Shared selection tracker to maintain single-avatar selection across the app.
 * @param parentPosition The index of the parent [GodList] this avatar list belongs to.
 * @param listener Listener to handle avatar click events.
 * @param godId The ID of the god corresponding to this avatar list.
 */
class AvatarListAdapter(
    private val avatarList: List<AvatarItem>,
    private val selectionManager: AvatarSelectionManager,
    private val parentPosition: Int,
    private val listener: AvatarClickListener,
    private val godId: Int
) : RecyclerView.Adapter<AvatarListAdapter.AvatarViewHolder>() {

    companion object {
        private const val SELECTION_PAYLOAD = "selection_payload"
    }

    /**
     * Triggers a partial update on all items using a payload to refresh only selection-related UI.
     */
    fun refreshSelection() {
        // This adapter does not override the payload overload of onBindViewHolder, so RecyclerView
        // runs the full bind for every row. That reloads the name and thumbnail as well as the
        // selection.
        notifyItemRangeChanged(0, itemCount, SELECTION_PAYLOAD)
    }

    /**
     * Inflates the [AvatarViewHolder] for individual avatar items.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvatarViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_child_adapter, parent, false)
        return AvatarViewHolder(view)
    }

    /**
     * Returns the total number of avatars in this list.
     */
    override fun getItemCount(): Int = avatarList.size

    /**
     * Binds data to each [AvatarViewHolder].
     */
    override fun onBindViewHolder(holder: AvatarViewHolder, position: Int) {
        holder.bind(avatarList[position], position)
    }

    /**
     * ViewHolder for a single avatar item.
     */
    inner class AvatarViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val thumbnail: ImageView = itemView.findViewById(R.id.thumbnailImageView)
        private val nameText: TextView = itemView.findViewById(R.id.nameTextView)
        private val selectionMarker: View = itemView.findViewById(R.id.selectionMarker)
        private val shadowView: ShadowView = itemView.findViewById(R.id.shadowView)

        /**
         * Binds avatar data to the view and handles selection and click events.
         */
        fun bind(item: AvatarItem, childPosition: Int) {
            nameText.text = item.name
            // item.img is appended directly after "godthumbnails" with no separator added. The
            // constant ObjectKey is part of Glide's cache key, so changing it invalidates
            // previously cached thumbnails.
            Glide.with(itemView)
                .load("file:///android_asset/godthumbnails${item.img}")
                .signature(ObjectKey("v2"))
                .into(thumbnail)

            updateSelection(childPosition)

            // The click handler captures this bind's item and childPosition; each rebind replaces
            // it. Selection is updated before the host is notified.
            itemView.setOnClickListener {
                selectionManager.setSelection(parentPosition, childPosition)
                listener.onAvatarClicked(item.id,godId)
            }
        }

        /**
         * Updates the visual selection state of the avatar based on [AvatarSelectionManager].
         */
        private fun updateSelection(childPosition: Int) {
            val isSelected = selectionManager.isSelected(parentPosition, childPosition)
            // INVISIBLE keeps the marker's space, so items don't change size when the selection
            // moves.
            selectionMarker.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
            shadowView.setShadowEnabled(isSelected)
        }
    }
}
