package com.dranevia.tamilcalendar;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Spinner adapter that renders both the closed view and the drop-down rows with spinner_row.
 */
public class CustomYearSpinner extends ArrayAdapter<String>{
    public Resources res;
    LayoutInflater inflater;
	private final ArrayList<String> data;
	public CustomYearSpinner(Context context,ArrayList<String> data) {
        super(context, R.layout.spinner_row,data);
        this.data=data;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getCustomView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused. The parent is passed
		// only for layout params, with attachToRoot false.
		View sView = inflater.inflate(R.layout.spinner_row, parent,false);
        TextView tvCategory = sView.findViewById(R.id.tvCategory);
        // data is the same list given to super, so positions line up with getCount().
        tvCategory.setText(data.get(position));
        return sView;
	}

	// It gets a View that displays in the drop down popup the data at the specified position
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	// It gets a View that displays the data at the specified position
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

}
