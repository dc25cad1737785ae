/*
 * Feeds a RecyclerView with one row per CompoundResult: onCreateViewHolder inflates
 * emi_item_layout through the stored Context, the holder finds its four TextViews once, and
 * onBindViewHolder copies the rate change, gain, principal and total of the item at that position
 * into them.
 */
package com.dranevia.tools.emi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import interest.ui.CompoundResult;

import com.dranevia.tamilcalendar.R;

import java.util.ArrayList;

/**
 * Binds each CompoundResult to one row of four text columns. The list is kept by reference, so changes
 * the caller makes to it appear after a notify call.
 */
public class EmiChartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<CompoundResult> list;
    private String TAG = "MainActivity";
    private Context mContext;
    public EmiChartAdapter(ArrayList<CompoundResult> expenseList, Context mContext) {
        this.list = expenseList;
        this.mContext = mContext;
    }
    @Override
    public int getItemCount() {
        return list.size();
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder is the only place holders are made, and it
        // always returns an EmiChartViewHolder whatever the view type.
        EmiChartViewHolder holder = (EmiChartViewHolder) viewHolder;
        CompoundResult exp = list.get(position);
        holder.monthText.setText(exp.getRateChange());
        holder.interestText.setText(exp.getGain());
        holder.principalText.setText(exp.getPrincipal());
        holder.balanceText.setText(exp.getTotal());

    }
    @Override
    public EmiChartViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
        // Passing the parent with attachToRoot false lets the layout's own width and height
        // parameters apply while RecyclerView does the attaching.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.emi_item_layout, viewGroup, false);
        return new EmiChartViewHolder(itemView);

    }
    public static class EmiChartViewHolder extends RecyclerView.ViewHolder {
        public TextView monthText;
        public TextView interestText;
        public TextView principalText;
        public TextView balanceText;
        public EmiChartViewHolder (View view) {
            super(view);


            // Each view is looked up once per holder, so binding a recycled row only calls
            // setText.
            monthText = view.findViewById(R.id.monthNumber);
            interestText = view.findViewById(R.id.interestPaid);
            principalText = view.findViewById(R.id.principalPaid);
            balanceText = view.findViewById(R.id.Balance);


        }
    }
}
