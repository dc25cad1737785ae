/*
 * Shows wallpaper thumbnails in a RecyclerView and asks for more items as the user nears the end
 * of the list. The adapter shares the caller's list, and a null entry is drawn as a progress row
 * instead of an image. The scroll listener added in the constructor calls onLoadMore once, then
 * blocks further calls until setLoaded runs, so the caller appends the new page and then calls
 * setLoaded. Tapping a thumbnail opens WallpaperLargeView for that image through the hosting
 * activity.
 */
package com.dranevia.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.MessageEndlessListView.OnLoadMoreListener;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.ImageLoaderUtils;
import java.util.ArrayList;

public class WallpaperActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context ctx;
    private ArrayList<WallpaperItem> wallpaperList;
    private OnLoadMoreListener mOnLoadMoreListener;

    /**
     * How many rows before the end a load starts: with 20 items, reaching position 15 gives 20 <=
     * 15 + 5 and fires, while position 14 does not.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    /**
     * Set when a load is requested and cleared only by setLoaded.
     */
    private boolean isLoading;


    public WallpaperActivityAdapter(Context ctx, ArrayList<WallpaperItem> wallpaperItemArrayList, RecyclerView rv) {
        this.ctx = ctx;
        this.wallpaperList = wallpaperItemArrayList;

        // The RecyclerView must already have a LinearLayoutManager, or this cast fails.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rv.getLayoutManager();

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is attached, so no later scroll triggers a request
                    // until setLoaded runs.
                    isLoading = true;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return wallpaperList == null ? 0 : wallpaperList.size();
    }

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    @Override
    public int getItemViewType(int position) {
        // A null entry selects the progress layout; onCreateViewHolder and onBindViewHolder branch
        // on the same two types.
        return wallpaperList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageViewHolder) {
            final WallpaperItem item = wallpaperList.get(position);
            ImageViewHolder vh = (ImageViewHolder) holder;
            ImageLoaderUtils.loadImageWithPlaceholder(ctx, item.getThumbUrl(), vh.wallpaperImage, R.drawable.otc_content_image_placeholder,false);
            ((ImageViewHolder) holder).wallpaperImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ctx must be an Activity for the cast below; the id is sent as a string, and
                    // the result comes back with request code 0.
                    Intent intent=new Intent(ctx,WallpaperLargeView.class);
                    intent.putExtra("imageUrl",item.getImageUrl());
                    intent.putExtra("imageId",String.valueOf(item.getImageId()));
                    ((Activity)ctx).startActivityForResult(intent,0);

                }
            });


        } else if (holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(ctx).inflate(R.layout.otc_wallpaper_activityadapter, parent, false);
            vh = new ImageViewHolder(v);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View v = LayoutInflater.from(ctx).inflate(R.layout.progress_item, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        private ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView wallpaperImage;

        public ImageViewHolder(View itemView) {
            super(itemView);
            wallpaperImage = itemView.findViewById(R.id.wallpaper);
        }


    }

    /**
     * Call after the new items are in the list; this re-enables the threshold check in the scroll
     * listener.
     */
    public void setLoaded() {
        isLoading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

}
