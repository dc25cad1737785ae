/*
 * Adapts a list of FeatureItem objects to RecyclerView rows inflated from temples_item_layout and
 * bound through PromoViewHolder, which also receives the click listener. The caller's list is kept
 * by reference, so the caller changes it and then notifies the adapter. All rows share one image
 * loader and one options object built in the constructor.
 */
package com.dranevia.tamilcalendar.promolist;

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
import com.dranevia.tamilcalendar.otc_temples.FeatureItem;

import java.util.ArrayList;

public class TempleAdapter extends RecyclerView.Adapter {

    private ArrayList items;
    private Context context;
    private PromoViewHolder.PromoClickListener listener;
    private ImageLoader imageLoader = null;
    private DisplayImageOptions options = null;

    public TempleAdapter(Context context, ArrayList items, PromoViewHolder.PromoClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        // The Universal Image Loader singleton is initialised with the default configuration only
        // once per process; later adapters reuse it.
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
        // The same placeholder shows while loading, for an empty URL and on failure; images are
        // cached in memory and on disk and decoded as RGB_565 at two bytes per pixel.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.ic_placeholder_image)
                .showImageForEmptyUri(R.drawable.ic_placeholder_image)
                .showImageOnFail(R.drawable.ic_placeholder_image)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Elements must be FeatureItem instances, since each is cast before binding.
        if (holder instanceof PromoViewHolder) {
            ((PromoViewHolder) holder).bind((FeatureItem) items.get(position), imageLoader, options);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(context);
        // viewType is not used: every row has the same layout and holder type.
        View view = inflater.inflate(R.layout.temples_item_layout, parent, false);
        return new PromoViewHolder(view, listener);
    }

}
