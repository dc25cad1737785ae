package listeners

import android.view.View

/**
 * Callback for a tap on the row at the given position.
 */
interface ItemClickListener {
    fun onItemClick(view: View, position: Int)
}
