/*
 * Holds one temple row with a title, subtitle, count, thumbnail and info and read buttons. The
 * constructor wires three click targets, and each reports the bound item and its adapter position
 * to a different OnItemActionListener method. bind fills the views from a FeatureItem and starts
 * its image load.
 */
package com.dranevia.tamilcalendar.otc_temples;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;

public class TempleViewHolder extends RecyclerView.ViewHolder{
    public final TextView subtitleView;
    public final TextView titleView;
    public final TextView countView;
    public final ImageView thumbnail;
    public final ImageView infoButton;
    public final ImageView readButton;

    /**
     * Set by bind and read by all three click handlers; null until the first bind.
     */
    private FeatureItem item;

    public TempleViewHolder(View view, OnItemActionListener listener) {
        super(view);
        this.thumbnail = view.findViewById(R.id.ivIcon);
        this.titleView = view.findViewById(R.id.ivTitle);
        this.countView = view.findViewById(R.id.ivCount);
        this.subtitleView = view.findViewById(R.id.ivSubtitle);
        this.infoButton = view.findViewById(R.id.ivInfoButton);
        this.readButton = view.findViewById(R.id.ivReadButton);

        // The buttons have their own listeners, so taps on them go to the info and read callbacks,
        // not the row callback.
        view.setOnClickListener(v -> onItemClick(listener, v));
        infoButton.setOnClickListener(v -> onInfoClick(listener, v));
        readButton.setOnClickListener(v -> onReadClick(listener, v));
    }

    private void onItemClick(OnItemActionListener listener, View v) {
        // Positions are read at click time and are RecyclerView.NO_POSITION if the holder is no
        // longer bound.
        int position = getAbsoluteAdapterPosition();
        listener.OnClickItem(item, position);
    }

    private void onInfoClick(OnItemActionListener listener, View v) {
        int position = getAbsoluteAdapterPosition();
        listener.OnClickInfoButton(item, position);
    }

    private void onReadClick(OnItemActionListener listener, View v) {
        int position = getAbsoluteAdapterPosition();
        listener.OnClickReadButton(item, position);
    }

    public interface OnItemActionListener {
        void OnClickItem(FeatureItem item, int position);
        void OnClickInfoButton(FeatureItem item, int position);
        void OnClickReadButton(FeatureItem item, int position);
    }

    public void bind(FeatureItem item, ImageLoader imageLoader, DisplayImageOptions options) {
        this.item = item;
        // Fields map as title to title, location as image address, link as subtitle and subtitle
        // as count text.
        titleView.setText(item.getTitle());
        ImageViewAware ia = new ImageViewAware(thumbnail, false);
        imageLoader.displayImage(this.item.getLocation(), ia, options);
        subtitleView.setText(this.item.getLink());
        countView.setText(this.item.getSubtitle());
        // Made visible on each bind, whatever state a reused holder was left in.
        readButton.setVisibility(View.VISIBLE);
    }
}
