package listener;

import android.view.View;

/**
 * Callback for a tap on the row at the given adapter position (the Subhadinam adapters).
 */
public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
