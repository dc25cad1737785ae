package listeners

import android.view.View

/**
 * Click on one row of a Virtual Pooja list (coin history, songs, pooja stats).
 */
interface ItemClickListener {
    fun onItemClick(view: View, position: Int)
}
