/*
 * Shows gallery thumbnails in a RecyclerView, loading each TempleItem image URL through the shared
 * Universal Image Loader. The constructor initialises the loader once and builds one set of
 * display options used by every row. Taps on a thumbnail are passed to the listener set with
 * setGalleryOnItemClickListener.
 */
package com.dranevia.tamilcalendar.otc_gallery;

import listeners.ItemClickListener;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.otc_temples.TempleItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;

public class GalleryListAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private ArrayList<TempleItem> itemsList;
    private ImageLoader imageLoader = null;
    private DisplayImageOptions displayOptions = null;
    private ItemClickListener mItemClickListener;

    public GalleryListAdapter(Context ctx,ArrayList<TempleItem> itemsList) {
        this.itemsList = itemsList;
        // Get singleton instance of ImageLoader
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));
        }
        // Caches in memory and on disk, shows the same placeholder while loading, for an empty URL
        // and on failure, and decodes to RGB_565, which uses 2 bytes per pixel instead of 4.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.otc_image_placeholder)  // image when image loading
                .showImageForEmptyUri(R.drawable.otc_image_placeholder)
                .showImageOnFail(R.drawable.otc_image_placeholder)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getItemCount() {
        return (itemsList != null) ? itemsList.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        ImageViewHolder holder = (ImageViewHolder) viewholder;
        TempleItem item = itemsList.get(position);
        // The wrapper is created with false, so the loader does not measure the view's actual
        // size; a new wrapper per bind lets a recycled view take the image for its new position.
        ImageViewAware imageAware = new ImageViewAware(holder.itemImage,false);
        imageLoader.displayImage(item.getImageUrl(),imageAware, displayOptions);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.otc_gallery_thumb_image_item, parent, false);
        RecyclerView.ViewHolder viewHolder = new ImageViewHolder(view);
        return viewHolder;
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder{

        protected ImageView itemImage = null;

        public ImageViewHolder(View v) {
            super(v);
            itemImage = v.findViewById(R.id.itemImage);
            // getAdapterPosition() can be NO_POSITION (-1) while a layout is pending, and that
            // value is passed on unchanged.
            itemImage.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mItemClickListener != null) {
                                mItemClickListener.onItemClick(view, getAdapterPosition());
                            }
                        }
                    });
        }
    }

    /**
     * May be set or replaced at any time; clicks before it is set are ignored.
     */
    public void setGalleryOnItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

}
