/*
 * Feeds a RecyclerView with temple rows and spinner rows and asks for more data as the user nears
 * the end. Elements that are FeatureItems become rows bound through TempleViewHolder; any other
 * element becomes a progress row. A scroll listener calls the load-more listener and then sets
 * loading, and the owner must call setLoaded after adding the next page or no further request is
 * made.
 */
package com.dranevia.tamilcalendar.otc_temples;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.dranevia.tamilcalendar.MessageEndlessListView.OnLoadMoreListener;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.ProgressViewHolder;

import java.util.ArrayList;

class TempleListAdapter extends RecyclerView.Adapter {
    TempleViewHolder.OnItemActionListener listener;
    private Context context;
    private ArrayList items;
    private final int itemType = 0;
    private final int loadingType = 1;
    private OnLoadMoreListener loadMoreListener;
    /**
     * True from the moment a load-more request fires until setLoaded clears it.
     */
    private boolean loading;
    private int lastVisibleItem, totalItemCount;
    /**
     * How many rows from the end the next page is requested.
     */
    private int visibleThreshold = 6;

    private ImageLoader imageLoader = null;
    private DisplayImageOptions displayOptions = null;

    public TempleListAdapter(Context context, RecyclerView recyclerView,
                             ArrayList items, TempleViewHolder.OnItemActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        // The RecyclerView must already have a LinearLayoutManager when this adapter is built,
        // since the cast and the scroll listener rely on it.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Example: with 20 items and last visible position 14, 20 <= 14 + 6 holds and a
                // load fires; at position 13, 20 <= 19 fails and nothing happens.
                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is attached, so scrolling stays quiet until
                    // setLoaded.
                    loading = true;
                }
            }
        });
        imageLoader = ImageLoader.getInstance();

        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
        // Same loader setup as the category adapter, with a different placeholder for loading,
        // empty addresses and failures.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.bitmap_mem_cache_9slice)
                .showImageForEmptyUri(R.drawable.bitmap_mem_cache_9slice)
                .showImageOnFail(R.drawable.bitmap_mem_cache_9slice)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true).build();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any element that is not a FeatureItem, null included, is shown as a loading row.
        return items.get(position) instanceof FeatureItem ? itemType : loadingType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TempleViewHolder) {
            FeatureItem item = (FeatureItem)items.get(position);
            TempleViewHolder templeHolder = (TempleViewHolder)holder;
            templeHolder.bind(item, imageLoader, displayOptions);

        } else if (holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder)holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder vh = null;
        if (i == itemType) {
            View v = LayoutInflater.from(context).inflate(R.layout.feature_item1, viewGroup, false);
            vh =new TempleViewHolder(v, listener);
        } else if (i == loadingType) {
            View v = LayoutInflater.from(context).inflate(R.layout.progressbar_item, viewGroup, false);
            vh = new ProgressViewHolder(v);
        }

        return vh;
    }

    public void setLoaded() { this.loading = false; }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.loadMoreListener = onLoadMoreListener;
    }
}
