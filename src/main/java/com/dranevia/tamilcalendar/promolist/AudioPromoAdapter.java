/*
 * Feeds a RecyclerView with audio promo rows. Each row is inflated from one item layout and bound
 * to an AudioPromoViewHolder, which gets the shared ImageLoader and display options so it can
 * fetch artwork, plus the listener so taps reach the owner. The list is held by reference, so the
 * owner appends to it and then calls notifyDataSetChanged.
 */
package com.dranevia.tamilcalendar.promolist;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.otc_music.AudioItem;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class AudioPromoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Object> arrayList;
    private ImageLoader imageLoader = null;
    private DisplayImageOptions doption = null;
    private Context ctx;
    private AudioPromoViewHolder.AudioPromoListener listener;

    public AudioPromoAdapter(Context ctx, ArrayList<Object> objects, AudioPromoViewHolder.AudioPromoListener audioListener) {
        this.ctx = ctx;
        this.arrayList = objects;
        this.listener = audioListener;
        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so it gets the default configuration only on
        // first use, and later adapters reuse whatever setup already exists.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));
        }
        // Artwork is cached in memory and on disk and decoded as RGB_565, which uses two bytes per
        // pixel instead of four. The headset placeholder is shown while loading, for an empty URI
        // and on failure.
        doption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.headset_placeholder)
                .showImageForEmptyUri(R.drawable.headset_placeholder)
                .showImageOnFail(R.drawable.headset_placeholder)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true).build();
    }

    @Override
    public int getItemCount() {
        // A null list counts as an empty one rather than throwing.
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AudioPromoViewHolder) {
            // Every element is cast to AudioItem, so the shared list must hold only AudioItem
            // objects.
            AudioItem audioItem = (AudioItem) arrayList.get(position);
            ((AudioPromoViewHolder) holder).bind(audioItem, imageLoader, doption);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(ctx).inflate(R.layout.promo_general_recyclerview_item, parent, false);
        // Only one holder type is ever created, so viewType is ignored and the instanceof check in
        // onBindViewHolder always passes.
        return new AudioPromoViewHolder(v, listener);
    }
}
