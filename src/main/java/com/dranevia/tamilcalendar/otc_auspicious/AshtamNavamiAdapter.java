/*
 * Binds a list of string maps to RecyclerView rows, each showing a combined date line and a timing
 * text. Every row uses the same layout and the DayViewHolder type.
 */
package com.dranevia.tamilcalendar.otc_auspicious;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AshtamNavamiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    private ArrayList<HashMap<String,String>> arrayList;
    private Context ctx;

    public AshtamNavamiAdapter(Context ctx,ArrayList<HashMap<String,String>> arrayList) {
        this.arrayList = arrayList;
        this.ctx=ctx;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving zero rows.
        return (arrayList == null) ? 0 : arrayList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {

        if (viewholder instanceof DayViewHolder) {

            DayViewHolder vh = (DayViewHolder) viewholder;
            HashMap<String, String> item = arrayList.get(position);
            // The date line is shown only when enDay plus dayName is not blank; for example "" and
            // " " give a blank result, so the view is hidden.
            String englishDate=item.get("enDay") + item.get("dayName");
            if(englishDate.trim().isEmpty()) {
                vh.englishDate.setVisibility(View.GONE);
            }else{
                vh.englishDate.setVisibility(View.VISIBLE);
            }
            // tmDay is appended after the visibility check, so it never affects whether the line
            // is shown.
            vh.englishDate.setText(englishDate + item.get("tmDay"));
            vh.timingsView.setText(item.get("timing"));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = LayoutInflater.from(ctx).inflate(R.layout.otc_ashtami_navami_item, viewGroup, false);
        return new DayViewHolder(view);
    }

    private static class DayViewHolder extends RecyclerView.ViewHolder {

        protected TextView englishDate;
        protected TextView timingsView;


        public DayViewHolder(View v) {
            super(v);
            englishDate = (TextView) v.findViewById(R.id.engDate);
            timingsView = v.findViewById(R.id.timings);
        }
    }
}
