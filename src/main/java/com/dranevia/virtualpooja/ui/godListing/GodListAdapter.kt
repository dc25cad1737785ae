package com.dranevia.virtualpooja.ui.godListing

import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.dranevia.virtualpooja.R
import com.dranevia.virtualpooja.data.model.GodList
import com.dranevia.virtualpooja.ui.homeScreen.AvatarClickListener

/**
 * Adapter for displaying a list of deities (Gods) with their respective avatars.
 *
 * Each item in the list represents a [GodList] which contains a list of [AvatarItem]s,
 * rendered as a horizontal RecyclerView inside each vertical item.
 *
 * Also manages avatar selection synchronization across all visible RecyclerViews using [SelectionListener].
 *
 * @param godList Initial data set of gods to display.
 * @param selectionManager Shared tracker responsible for tracking and syncing avatar selection.
 * @param onAvatarSelectedListener Listener to handle avatar click events.
 */
class GodListAdapter(
    private var godList: List<GodList>,
    private val selectionManager: AvatarSelectionManager,
    private val onAvatarSelectedListener: AvatarClickListener
) : RecyclerView.Adapter<GodListAdapter.GodListViewHolder>(),
    AvatarSelectionManager.SelectionListener {

    companion object {
        /**
         * Custom payload used for partial updates when selection state changes.
         */
        const val PAYLOAD_SELECTION_CHANGED = "selection_changed"
    }

    /**
     * Indicates if the list is currently performing its initial scroll to the selected avatar.
     */
    private var isInitialLoad = true

    init {
        // Register this adapter to the selection manager to receive selection updates
        selectionManager.addListener(this)
    }

    /**
     * Called when the adapter is no longer needed; deregisters from [AvatarSelectionManager].
     */
    fun onDestroy() {
        selectionManager.removeListener(this)
    }

    /**
     * Called whenever the selection state changes across the app.
     * Notifies the UI only for the previous and new selected parents to minimize UI updates.
     */
    override fun onSelectionChanged(oldParentPosition: Int?, oldChildPosition: Int?) {
        // Notify UI that the old selection has changed
        if (oldParentPosition != null)
            // The payload sends this row down the partial-bind path, which refreshes only the
            // child adapter's selection markers and does not rebind the whole row.
            notifyItemChanged(oldParentPosition, PAYLOAD_SELECTION_CHANGED)

        // The manager already holds the new selection here. After clearSelection this is null, so
        // only the old row is refreshed.
        val (newParentPosition, _) = selectionManager.getSelectedPositions()
        // If the new selection is in a different parent, update that too
        if (oldParentPosition != newParentPosition && newParentPosition != null) {
            notifyItemChanged(newParentPosition, PAYLOAD_SELECTION_CHANGED)
        }
    }

    /**
     * Inflates a new [GodListViewHolder] and returns it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GodListViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_god_view, parent, false)
        return GodListViewHolder(view)
    }

    /**
     * Called to bind the holder with data at the given [position].
     * If this is the initial load, and this is the last item, triggers scroll mechanism.
     */
    override fun onBindViewHolder(holder: GodListViewHolder, position: Int) {
        // The flag's current value is passed on, so only rows bound while it is still true try the
        // scroll to the selection.
        holder.bind(godList[position], position, isInitialLoad)

        // Reset initialLoad once last item is bound
        if (isInitialLoad && position == itemCount - 1) {
            // The flag is cleared in a posted task, so it stays true for the rest of the current
            // layout pass. Rows bound later, for example when scrolling back, do not scroll again.
            holder.itemView.post {
                isInitialLoad = false
            }
        }
    }

    /**
     * Called with a payload list when only certain parts need to be updated (like selection).
     */
    override fun onBindViewHolder(holder: GodListViewHolder, position: Int, payloads: MutableList<Any>) {
        // Any other payload, or an empty payload list, falls back to a full bind.
        if (payloads.contains(PAYLOAD_SELECTION_CHANGED)) {
            holder.avatarAdapter?.refreshSelection()
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * Returns the total number of items in the list.
     */
    override fun getItemCount(): Int = godList.size

    /**
     * ViewHolder containing a god's title and its corresponding horizontal list of avatars.
     */
    inner class GodListViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val avatarRecycler: RecyclerView = itemView.findViewById(R.id.avatarRecyclerView)
        private val titleView: TextView = itemView.findViewById(R.id.apiTitle)
        var avatarAdapter: AvatarListAdapter? = null
            private set
        private var boundItem: GodList? = null
        private var boundPosition = RecyclerView.NO_POSITION

        /**
         * Binds data to the views.
         * If it's the initial load, triggers smooth scroll to selected avatar if it's in this parent.
         */
        fun bind(parentItem: GodList, parentPosition: Int, isInitialLoad: Boolean) {
            titleView.text = parentItem.godTitle
            // The child adapter is created again whenever the holder is bound to a different god
            // or position. Later binds of the same god at the same position reuse it and only
            // refresh selection.
            if (avatarAdapter == null || boundItem != parentItem || boundPosition != parentPosition) {
                boundItem = parentItem
                boundPosition = parentPosition
                // Create new adapter and set up horizontal RecyclerView
                avatarAdapter = AvatarListAdapter(
                    parentItem.avatarList,
                    selectionManager,
                    parentPosition,
                    onAvatarSelectedListener,
                    parentItem.godId
                )
                avatarRecycler.layoutManager = LinearLayoutManager(
                    itemView.context,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
                avatarRecycler.adapter = avatarAdapter
            } else {
                avatarAdapter?.refreshSelection()
            }

            // If this is the initial scroll, scroll to the selected avatar within this list
            if (isInitialLoad) {
                val (selectedParentPosition, selectedChildPosition) = selectionManager.getSelectedPositions()
                if (selectedParentPosition != null && selectedParentPosition == parentPosition) {
                    // Falls back to the first avatar if no child position is recorded.
                    val scrollToPosition = selectedChildPosition ?: 0
                    // Posted so the smooth scroll starts after the horizontal list has been
                    // attached and laid out.
                    avatarRecycler.post {
                        smoothScrollToPositionWithOffset(avatarRecycler, scrollToPosition)
                    }
                }
            }
        }
    }


    /**
     * Smoothly scrolls the given RecyclerView so that the item snaps to the start.
     *
     * @param recyclerView The target RecyclerView.
     * @param position The item position to scroll to.
     */
    private fun smoothScrollToPositionWithOffset(recyclerView: RecyclerView, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            // SNAP_TO_START aligns the target avatar with the list's start edge rather than the
            // nearest edge.
            override fun getHorizontalSnapPreference(): Int = SNAP_TO_START

            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                // This value is milliseconds per pixel: at 480 dpi, 100 / 480 ≈ 0.21 ms, so 1000
                // px takes about 208 ms. That is four times slower than LinearSmoothScroller's
                // default of 25f.
                return 100f / displayMetrics.densityDpi
            }
        }
        scroller.targetPosition = position
        // Does nothing if no layout manager is set.
        recyclerView.layoutManager?.startSmoothScroll(scroller)
    }
}
