/*
 * Feeds a RecyclerView with artist rows and progress rows, and asks for the next page when the
 * user scrolls near the end while online. The constructor hooks a scroll listener onto the given
 * RecyclerView, sets up the shared image loader once, and builds one set of display options that
 * every artist row reuses. After onLoadMore fires, the loading flag stays set until the caller
 * calls setLoaded, so the caller must call it after each page is appended or paging stops.
 */
package com.dranevia.tamilcalendar.otc_music;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.NetworkUtils;
import com.dranevia.utils.ProgressViewHolder;

import java.util.ArrayList;

import com.dranevia.tamilcalendar.MessageEndlessListView.OnLoadMoreListener;

public class ArtistAdapter extends RecyclerView.Adapter {

    /**
     * Row type ids: any list entry that is not an AudioArtist, including a null placeholder, is
     * drawn as a progress row.
     */
    private final int viewTypeItem = 0;
    private final int viewTypeLoading = 1;
    private ArrayList items;
    private int lastVisibleItem;
    private int totalItemCount;
    /**
     * Blocks repeated onLoadMore calls while a page is in flight; only setLoaded clears it.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    private Context context;
    /**
     * With 20 items and last visible position 14, 20 <= 14 + 6 triggers a load; at position 13, 20
     * > 19 and nothing happens.
     */
    private int visibleThreshold = 6;
    private ImageLoader imageLoader = null;
    private DisplayImageOptions imageOptions = null;
    ArtistViewHolder.ArtistActionListener listener;

    public ArtistAdapter(Context context, RecyclerView recyclerView, ArrayList items, ArtistViewHolder.ArtistActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;

        // The RecyclerView must already have a LinearLayoutManager (or subclass) before this
        // constructor runs, since the cast and the scroll checks depend on it.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();

        recyclerView
                .addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView,
                                           int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        String networkStatus = NetworkUtils
                           .getNetworkStatus(context);
                        // Offline, the scroll is ignored and the loading flag is left as it was.
                        if(networkStatus.equalsIgnoreCase("ONLINE")) {
                                        totalItemCount = layoutManager.getItemCount();
                            lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                            if (!loading
                                    && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                if (onLoadMoreListener != null) {
                                    onLoadMoreListener.onLoadMore();
                                }
                                // Set even when no listener is registered, so paging stays blocked
                                // until setLoaded is called.
                                loading = true;
                            }
                        }
                    }
                });

        imageLoader = ImageLoader.getInstance();
        // initialize image loader instance if needed
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
        // Shared by all rows: the default audio drawable shows while loading, for an empty URL and
        // on failure, and RGB_565 halves bitmap memory compared with ARGB_8888.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.ic_audio_default)
                .showImageForEmptyUri(R.drawable.ic_audio_default)
                .showImageOnFail(R.drawable.ic_audio_default)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // instanceof is false for null, so a null entry gets the loading type.
        return items.get(position) instanceof AudioArtist ? viewTypeItem : viewTypeLoading;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class that onCreateViewHolder made for this position's view
        // type.
        if (holder instanceof ArtistViewHolder) {
            AudioArtist audio = (AudioArtist)items.get(position);
            ArtistViewHolder viewHolder = (ArtistViewHolder)holder;
            viewHolder.bind(audio, imageLoader, imageOptions, position);
        } else if (holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == viewTypeItem) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_otc_artist, parent, false);
            return new ArtistViewHolder(view, listener);
        } else if (viewType == viewTypeLoading) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_progress, parent, false);
            return new ProgressViewHolder(view);
        }
        return null;
    }

    /**
     * Call after a page has been added so the next scroll near the end can request another one.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(
            OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }
}
