package listeners

import android.view.View

/**
 * Callback for a tap on a list row: the row's view and its adapter position.
 */
fun interface OnItemClickListener {
    fun onItemClick(view: View?, position: Int)
}
