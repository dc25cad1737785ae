/*
 * Callback for a tap or a long press on the list item at a position.
 */
package com.dranevia.tamilcalendar.nearby;

import android.view.View;

public interface ItemClickListener {
	void onItemClick(View view, int position);
	void onItemLongClick(View view, int position);
}
