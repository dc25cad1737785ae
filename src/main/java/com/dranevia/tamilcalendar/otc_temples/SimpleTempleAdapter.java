/*
 * Feeds a RecyclerView a flat list of category entries, each shown as one row with a title, a
 * subtitle and a remote thumbnail. The constructor makes sure the shared image loader is set up
 * and builds one set of display options. Every bind passes that loader and those options to the
 * row holder, and row clicks go to the listener given at construction.
 */
package com.dranevia.tamilcalendar.otc_temples;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;

import java.util.ArrayList;

public class SimpleTempleAdapter extends RecyclerView.Adapter {
    TempleSimpleViewHolder.TempleItemClickListener listener;
    private Context context;
    private ArrayList items;
    /**
     * There is only one view type, so getItemViewType always returns this value and
     * onCreateViewHolder inflates the row layout for it.
     */
    private final int itemType = 0;
    private ImageLoader imageLoader = null;
    private DisplayImageOptions displayOptions = null;
    public SimpleTempleAdapter(Context context, ArrayList items,  TempleSimpleViewHolder.TempleItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        imageLoader = ImageLoader.getInstance();
        // The image loader is a process-wide singleton, so it is initialised with default settings
        // only the first time; displayImage needs an initialised loader.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
        // One placeholder drawable covers loading, empty addresses and failed loads; RGB_565 drops
        // the alpha channel to use two bytes per pixel, and results are cached in memory and on
        // disk.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.temple_category_placeholder)
                .showImageForEmptyUri(R.drawable.temple_category_placeholder)
                .showImageOnFail(R.drawable.temple_category_placeholder)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true).build();
    }
    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) { return 0; }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TempleSimpleViewHolder) {
            // The list is untyped, so each element is cast to FeatureItem here.
            FeatureItem item = (FeatureItem)items.get(position);
            TempleSimpleViewHolder templeHolder = (TempleSimpleViewHolder)holder;
            templeHolder.bind(item, imageLoader, displayOptions);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder vh = null;
        if (i == itemType) {
            View v = LayoutInflater.from(context).inflate(R.layout.feature_item3, viewGroup, false);
            vh =new TempleSimpleViewHolder(v, listener);
        }

        return vh;
    }

}
