package widget;

import android.view.View;
import android.widget.ListAdapter;

import com.dranevia.tamilcalendar.R;
import com.drarenex.library.AbstractDrareNexListAdapter;

/**
 * The slide adapter for rows that hold a toggle view (expandable_toggle_button) and the part it
 * slides open (expandable).
 */
public class SlideExpandableListAdapter extends AbstractDrareNexListAdapter {

    public SlideExpandableListAdapter(ListAdapter wrapped) {
        super(wrapped);
    }

    @Override
    public View getToggleView(View parentView) {
        return parentView.findViewById(R.id.expandable_toggle_button);
    }

    @Override
    public View getExpandableView(View parentView) {
        return parentView.findViewById(R.id.expandable);
    }
}
