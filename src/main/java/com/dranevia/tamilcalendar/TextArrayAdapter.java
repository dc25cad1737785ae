/*
 * Spinner adapter that shows each list item's text in the text_array_adapter layout, for both the
 * closed spinner and its drop-down rows.
 */
package com.dranevia.tamilcalendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class TextArrayAdapter extends ArrayAdapter {
    /**
     * Items are cast to CharSequence when shown, so the list must hold strings or other
     * CharSequence values.
     */
    private final ArrayList items;
    LayoutInflater inflater;

    public TextArrayAdapter(Context context, ArrayList items) {
        super(context, R.layout.text_array_adapter, items);
        this.items = items;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        return getItemView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return getItemView(position, convertView, parent);
    }

    public View getItemView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call; convertView is not reused.
        View view= inflater.inflate(R.layout.text_array_adapter, parent, false);
        TextView text = view.findViewById(R.id.spinner_text);
        text.setText((CharSequence) items.get(position));
        return view;
    }
}
