/*
 * Holds one category row: bind copies an item's note, author and icon address into the title,
 * subtitle and thumbnail. A click on the row reports the bound item and its adapter position to
 * the listener.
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

class TempleSimpleViewHolder extends RecyclerView.ViewHolder {
    private final TextView titleView;
    private final TextView subtitleView;
    private final ImageView thumbnail;
    /**
     * Replaced on every bind, so a click reports whichever item the holder shows now.
     */
    FeatureItem item;
    TempleItemClickListener listener;

    public TempleSimpleViewHolder(View view, TempleItemClickListener listener) {
        super(view);
        this.listener = listener;
        thumbnail = view.findViewById(R.id.ivIcon);
        titleView = view.findViewById(R.id.categoryTitle);
        subtitleView = view.findViewById(R.id.categoryCount);
        view.setOnClickListener(v -> onItemClick(listener, v));
    }
    private void onItemClick(TempleItemClickListener listener, View v) {
        // Read at click time; it is RecyclerView.NO_POSITION if the holder is no longer bound.
        int position = getAbsoluteAdapterPosition();
        listener.OnClickItem(item, position);
    }

    public interface TempleItemClickListener {
        void OnClickItem(FeatureItem item,  int position);
    }

    public void bind(FeatureItem item, ImageLoader imageLoader, DisplayImageOptions options) {
        this.item = item;
        titleView.setText(item.getNote());
        subtitleView.setText(this.item.getAuthor());
        // The false flag skips checking the view's actual size when the loader picks target
        // dimensions.
        ImageViewAware ia = new ImageViewAware(thumbnail, false);
        imageLoader.displayImage(this.item.getIconUrl(), ia, options);
    }
}
