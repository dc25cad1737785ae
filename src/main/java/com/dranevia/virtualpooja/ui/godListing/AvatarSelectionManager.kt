package com.dranevia.virtualpooja.ui.godListing

/**
 * Tracks the avatar selection state.
 * Only one avatar can be selected at a time; listeners are notified on every change.
 */
class AvatarSelectionManager {

    companion object {
        const val TAG = "AvatarSelectionManager"
    }

    /**
     * Both positions are always set together and cleared together, so they are either both null or
     * both non-null.
     */
    private var selectedParentPosition: Int? = null
    private var selectedChildPosition: Int? = null

    // Listeners for selection changes
    private val listeners = mutableListOf<SelectionListener>()

    /**
     * Interface for avatar selection change notifications
     */
    interface SelectionListener {
        fun onSelectionChanged(oldParentPosition: Int?, oldChildPosition: Int?)
    }

    /**
     * Adds a listener for selection changes
     */
    fun addListener(listener: SelectionListener) {
        listeners.add(listener)
    }

    /**
     * Removes a listener for selection changes
     */
    fun removeListener(listener: SelectionListener) {
        listeners.remove(listener)
    }

    /**
     * Selects an avatar at the specified position.
     * Replaces any previously selected avatar.
     */
    fun setSelection(parentPosition: Int, childPosition: Int) {
        // Selecting the avatar that is already selected returns early, so listeners get no
        // callback for a non-change.
        if (selectedParentPosition == parentPosition && selectedChildPosition == childPosition) {
            return // Already selected, no change needed
        }

        // The old positions are captured before being overwritten. Listeners receive only the old
        // pair and read the new one through getSelectedPositions.
        val oldParent = selectedParentPosition
        val oldChild = selectedChildPosition

        selectedParentPosition = parentPosition
        selectedChildPosition = childPosition

        // Listeners run after the state is updated, so getSelectedPositions already returns the
        // new selection inside the callback.
        listeners.forEach { listener ->
            listener.onSelectionChanged(oldParent, oldChild)
        }
    }

    /**
     * Returns the currently selected positions as a pair
     */
    fun getSelectedPositions(): Pair<Int?, Int?> {
        return Pair(selectedParentPosition, selectedChildPosition)
    }

    /**
     * Clears the current selection
     */
    fun clearSelection() {
        if (selectedParentPosition == null || selectedChildPosition == null) {
            return // Nothing fully selected
        }

        val oldParent = selectedParentPosition
        val oldChild = selectedChildPosition

        selectedParentPosition = null
        selectedChildPosition = null

        listeners.forEach { listener ->
            listener.onSelectionChanged(oldParent, oldChild)
        }
    }

    /**
     * Checks if the given position is currently selected
     */
    fun isSelected(parentPosition: Int, childPosition: Int): Boolean {
        return selectedParentPosition == parentPosition && selectedChildPosition == childPosition
    }
}
