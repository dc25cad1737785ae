/*
 * Binds a list of notification beans to a RecyclerView as three kinds of row: image-only rows,
 * text rows with a thumbnail, and a progress row for each null entry. getItemViewType picks the
 * kind for each item, onCreateViewHolder inflates the matching layout, and onBindViewHolder loads
 * the image through the shared Universal Image Loader instance. A scroll listener set up in the
 * constructor calls the load-more listener when the list nears its end, then stops calling it
 * until setLoaded is called. Clicking an image or text row passes the bean at that position to the
 * item click listener.
 */
package com.dranevia.tamilcalendar.specialnotification;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.dranevia.tamilcalendar.MessageEndlessListView.OnLoadMoreListener;
import app.model.NotificationBean;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;

import java.util.ArrayList;

public class SpecialNotificationAdapter extends RecyclerView.Adapter {

    /**
     * View type codes; getItemViewType and onCreateViewHolder use the matching literals 0, 1 and 2
     * rather than these fields.
     */
    private final int viewTypeImage = 0;
    private final int viewTypeText = 1;
    private final int viewTypeLoading = 2;
    /**
     * The caller's list, kept by reference; a null entry stands for the loading row.
     */
    ArrayList items;
    private Context context;
    private SharedPreferences preferences;
    private String appLang;
    private ItemClickListener itemClickListener;
    private ImageLoader imageLoader = null;
    private DisplayImageOptions textItemOptions = null;
    private DisplayImageOptions imageItemOptions = null;
    /**
     * How many rows from the end a load starts: with 20 items and last visible position 17, 20 <=
     * 17 + 3 triggers a load.
     */
    private int visibleThreshold = 3;
    private int totalItemCount;
    private int lastVisibleItem;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * True from the moment a load-more is triggered until setLoaded; while it is true, the scroll
     * listener triggers nothing.
     */
    private boolean loading;

    public SpecialNotificationAdapter(Context context, RecyclerView recyclerView, ArrayList arrayList) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.appLang = this.preferences.getString("APP_LANG", "en");
        this.items = arrayList;
        // Tasks run in FIFO order and the memory cache holds 41943040 bytes, which is 40 MiB.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this.context).tasksProcessingOrder(QueueProcessingType.FIFO).memoryCacheSize(41943040).build();
        this.imageLoader = ImageLoader.getInstance();
        // The loader is a process-wide singleton, so only the first init takes effect and later
        // adapters reuse whatever configuration was set first.
        if (!this.imageLoader.isInited()) {
            this.imageLoader.init(configuration);
        }
        // Both option sets cache in memory and on disk, scale to the exact view size and decode as
        // RGB_565 to halve memory per pixel. They differ only in the placeholder shown while
        // loading, for an empty URL and on failure.
        this.textItemOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.contact_placeholder_image).showImageForEmptyUri(R.drawable.contact_placeholder_image).showImageOnFail(R.drawable.contact_placeholder_image).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
        this.imageItemOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.rexxer_loding_drawable).showImageForEmptyUri(R.drawable.rexxer_loding_drawable).showImageOnFail(R.drawable.rexxer_loding_drawable).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
        // The RecyclerView must already have a LinearLayoutManager: another type fails this cast,
        // and a missing one leaves null, which fails on the first scroll.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                SpecialNotificationAdapter.this.totalItemCount = linearLayoutManager.getItemCount();
                SpecialNotificationAdapter.this.lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Fires once the last visible position is within visibleThreshold rows of the end
                // and no load is pending.
                if (!SpecialNotificationAdapter.this.loading && SpecialNotificationAdapter.this.totalItemCount <= SpecialNotificationAdapter.this.lastVisibleItem + SpecialNotificationAdapter.this.visibleThreshold) {
                    if (SpecialNotificationAdapter.this.onLoadMoreListener != null) {
                        SpecialNotificationAdapter.this.onLoadMoreListener.onLoadMore();
                    }
                    // Set even when there is no listener, so scrolling stays quiet until setLoaded
                    // is called.
                    SpecialNotificationAdapter.this.loading = true;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry becomes the loading row (2). Otherwise getImageOnly must be non-null: Y in
        // any case selects the image-only row (0), and anything else selects the text row (1).
        return this.items.get(position) == null ? 2 : ((NotificationBean) this.items.get(position)).getImageOnly().equalsIgnoreCase("Y") ? 0 : 1;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ImageViewHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) viewHolder;
            NotificationBean notificationBean = (NotificationBean) this.items.get(position);
            ImageViewAware imageAware = new ImageViewAware(imageViewHolder.thumb, false);
            // Image-only rows show the loading drawable until the loader fills the view
            // asynchronously.
            this.imageLoader.displayImage(notificationBean.getImageUrl(), imageAware, this.imageItemOptions);
        } else if (viewHolder instanceof TextViewHolder) {
            TextViewHolder textViewHolder = (TextViewHolder) viewHolder;
            NotificationBean notificationBean = (NotificationBean) this.items.get(position);
            ImageViewAware imageAware = new ImageViewAware(textViewHolder.thumb, false);
            // Text rows use the contact placeholder instead and also show the bean's title.
            this.imageLoader.displayImage(notificationBean.getImageUrl(), imageAware, this.textItemOptions);
            textViewHolder.title.setText(notificationBean.getTitle());
        } else if (viewHolder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) viewHolder).progressBar.setIndeterminate(true);
        }
    }

    /**
     * Receives the bean of a clicked image or text row; loading rows have no click handler.
     */
    public interface ItemClickListener {
        void onItemClick(NotificationBean notificationBean);
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumb;

        ImageViewHolder(View view) {
            super(view);
            this.thumb = view.findViewById(R.id.thumbImage);
            view.setOnClickListener(v -> {
                // A click on a row that is being removed or is not yet laid out reports
                // NO_POSITION; such clicks are ignored rather than indexing the list with -1.
                if (SpecialNotificationAdapter.this.itemClickListener != null && getAbsoluteAdapterPosition() != RecyclerView.NO_POSITION) {
                    SpecialNotificationAdapter.this.itemClickListener.onItemClick((NotificationBean) SpecialNotificationAdapter.this.items.get(getAbsoluteAdapterPosition()));
                }
            });
        }
    }

    private class TextViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView thumb;

        TextViewHolder(View view) {
            super(view);
            this.thumb = view.findViewById(R.id.textThumbImage);
            this.title = view.findViewById(R.id.title);
            view.setOnClickListener(v -> {
                // Same guard as the image row; the bean is read from the list at click time, not
                // captured when the row was bound.
                if (SpecialNotificationAdapter.this.itemClickListener != null && getAbsoluteAdapterPosition() != RecyclerView.NO_POSITION) {
                    SpecialNotificationAdapter.this.itemClickListener.onItemClick((NotificationBean) SpecialNotificationAdapter.this.items.get(getAbsoluteAdapterPosition()));
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 0) {
            return new ImageViewHolder(LayoutInflater.from(this.context).inflate(R.layout.special_notification_image_layout, viewGroup, false));
        }
        if (viewType == 1) {
            return new TextViewHolder(LayoutInflater.from(this.context).inflate(R.layout.special_notification_text_image_layout, viewGroup, false));
        }
        if (viewType == 2) {
            return new LoadingViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_loading, viewGroup, false));
        }
        // Not reached for types from getItemViewType, which only yields 0, 1 or 2.
        return null;
    }

    /**
     * Call this after a load finishes; until then, the scroll listener never triggers another
     * load.
     */
    public void setLoaded() {
        this.loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        private LoadingViewHolder(View view) {
            super(view);
            this.progressBar = view.findViewById(R.id.progressBar1);
        }
    }
}
