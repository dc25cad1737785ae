/*
 * Adapts a list of text items to spinner rows. The closed view and the drop-down rows are built by
 * the same method, which inflates the given layout, puts the item's text into its nameText view
 * and hides the separator_line view on the last row. Each call inflates a new row.
 */
package com.dranevia.tamilcalendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class LayoutTextAdapter extends ArrayAdapter {

    List items;
    /**
     * Holds the list size at construction time, and getRowView compares positions against it to
     * find the last row. Items added or removed later do not change it.
     */
    int itemCount;
    Context context;
    int layoutResId;

    public LayoutTextAdapter(Context context, int textViewResourceId,
                             List objects) {
        super(context, textViewResourceId, objects);
        items = objects;
        this.context = context;
        layoutResId = textViewResourceId;
        this.itemCount = objects.size();
    }

    public View getRowView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent is passed with attachToRoot false, so the row gets the parent's layout params
        // but is returned unattached for the adapter view to add.
        View rowView = inflater.inflate(layoutResId, parent, false);
        TextView txtView = (TextView) rowView
                .findViewById(R.id.nameText);
        // Items are cast to CharSequence, so the list must hold CharSequence values or this cast
        // throws ClassCastException.
        CharSequence spinnerText = (CharSequence)this.items.get(position);
        txtView.setText(spinnerText);

        // hide separator on the last item on list
        if(itemCount-1==position) {
            rowView.findViewById(R.id.separator_line).setVisibility(View.GONE);
        }

        // Note: 'convertView' is useless here !

        return rowView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRowView(position, convertView, parent);
    }
}
