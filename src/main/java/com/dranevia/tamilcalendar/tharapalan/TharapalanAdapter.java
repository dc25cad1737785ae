/*
 * Binds StarInfo rows into the tharapalan_item layout, showing the star name, palan and number.
 * The palan text turns the primary colour when highlight is "Y" and white otherwise, and the
 * divider is hidden on the last row. Both colour and divider visibility are set on every bind
 * because holders are recycled.
 */
package com.dranevia.tamilcalendar.tharapalan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;

import java.util.ArrayList;

public class TharapalanAdapter extends RecyclerView.Adapter {
    private ArrayList<StarInfo> items;
    private Context context;

    public TharapalanAdapter(ArrayList<StarInfo> starList, Context context) {
        this.items = starList;
        this.context = context;
    }

    @Override
    public TharapalanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tharapalan_item, parent, false);
        return new TharapalanViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Unlike SupportAdapter, there is no null guard, so the list passed in must not be null.
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TharapalanViewHolder viewHolder = (TharapalanViewHolder) holder;
        StarInfo starInfo = items.get(position);
        viewHolder.nameView.setText(starInfo.getStarName());
        viewHolder.palanView.setText(starInfo.getPalan());
        viewHolder.numberView.setText(starInfo.getNum());
        // The match ignores case, so "y" also highlights. The empty default, or any other value,
        // gives white.
        if(starInfo.getHighlight().equalsIgnoreCase("Y")) {
            viewHolder.palanView.setTextColor(ContextCompat.getColor(context,R.color.colorPrimary));
        }else {
            viewHolder.palanView.setTextColor(ContextCompat.getColor(context,R.color.white));
        }

        // With 12 stars, position 11 is the last row, so its divider is hidden, and positions 0 to
        // 10 show one.
        if (items.size() - 1 == position) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
    }

    public static class TharapalanViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView, palanView, numberView;
        public View divider;

        public TharapalanViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.txt_starName);
            palanView = view.findViewById(R.id.txt_palan);
            numberView = view.findViewById(R.id.txt_num);
            divider = view.findViewById(R.id.divider);
        }
    }
}
