/*
 * RecyclerView row holder for a loading item, exposing the ProgressBar with id progress_loader
 * from the row view.
 */
package com.dranevia.utils;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;

public class ProgressViewHolder extends RecyclerView.ViewHolder {
    public ProgressBar progressBar;

    public ProgressViewHolder(View v) {
        super(v);
        progressBar = v.findViewById(R.id.progress_loader);
    }
}
