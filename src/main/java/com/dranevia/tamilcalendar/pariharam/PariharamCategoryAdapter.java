/*
 * Feeds a RecyclerView with pariharam categories, with a header row before them and a trailing
 * no-records row after them. Adapter position i shows list index i - 1. Rows show the category
 * title, a count line and a picture loaded through the shared Universal Image Loader singleton.
 * Tapping a row while the network status reads ONLINE opens PariharamCategoryDashboardList with
 * the item's category code and author id.
 */
package com.dranevia.tamilcalendar.pariharam;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class PariharamCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType only ever returns these three types; onCreateViewHolder throws for any other
     * value.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_DUMMY = 2;
    private static final int TYPE_ITEM = 0;
    private ArrayList<PariharamItem> mItemList;
    SharedPreferences preferences;
    Context ctx;
    String type;
    ImageLoader imageLoader = null;
    DisplayImageOptions displayOptions = null;
    boolean appView;

    public PariharamCategoryAdapter(Activity activity, String type) {
        this.ctx = activity;
        this.mItemList = new ArrayList<PariharamItem>();
        this.type = type;
        // The loader is initialised only if no earlier caller has done so, and the first caller's
        // context configures it.
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited())
            imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.pariharam_holder_sq)
                .showImageForEmptyUri(R.drawable.pariharam_holder_sq)
                .showImageOnFail(R.drawable.pariharam_holder_sq)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Read once here; it selects the English category layout for every row this adapter
        // creates.
        appView = preferences.getBoolean("ENGLISH_VIEW", false);
    }

    /**
     * The slot after the last item: with 2 items the positions are 0 header, 1 and 2 items, and 3
     * this row.
     */
    private boolean isPositionFooter(int position) {
        return position == mItemList.size() + 1;
    }

    /**
     * Appends only; observers are not notified here.
     */
    public void addItems(ArrayList<PariharamItem> mItemList) {
        this.mItemList.addAll(mItemList);
    }

    @Override
    public int getItemCount() {
        // Two more than the item count, so an empty list still yields the header and the trailing
        // row.
        return mItemList == null ? 1 : mItemList.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionFooter(position)) {
            return TYPE_DUMMY;
        }
        if (position == 0)
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only item rows take data; header and trailing rows stay as inflated.
        switch (holder.getItemViewType()) {
            case TYPE_ITEM:
                CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
                // Subtract one for the header; a null entry leaves the recycled views showing
                // whatever they held before.
                final PariharamItem pariharamItem = mItemList.get(position - 1);
                if (pariharamItem != null) {
                    categoryViewHolder.categoryName.setText(pariharamItem.getTitle());
                    // Count and sub-text are joined with a single space and not trimmed.
                    categoryViewHolder.categoryCount.setText(pariharamItem.getRsCount() + " " + pariharamItem.getSubText());
                    // false skips measuring the view's actual size. The placeholder shows while
                    // loading, for an empty URL and on failure.
                    ImageViewAware imageAware = new ImageViewAware(categoryViewHolder.categoryImage, false);
                    imageLoader.displayImage(pariharamItem.getImgUrl(), imageAware, displayOptions);
                }

                break;
            case TYPE_HEADER:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View dummyView;
        switch (viewType) {
            case TYPE_ITEM:
                View view = null;
                if (!appView)
                    view = inflater.inflate(R.layout.category_layout, parent, false);
                else
                    view = inflater.inflate(R.layout.category_layout_en, parent, false);
                viewHolder = new CategoryViewHolder(view);
                break;
            case TYPE_HEADER:
                View headerView = inflater.inflate(R.layout.recycler_header, parent, false);
                viewHolder = new HeaderViewHolder(headerView);
                break;
            // The trailing slot uses the no_records layout whether or not the list is empty.
            case TYPE_DUMMY:
                dummyView = inflater.inflate(R.layout.no_records, parent, false);
                viewHolder = new NoRecordsViewHolder(dummyView);
                break;
            default:
                throw new RuntimeException("Invalid view type " + viewType);
        }
        return viewHolder;
    }

    /**
     * HeaderViewHolder
     **/
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * NoRecordsViewHolder
     **/
    static class NoRecordsViewHolder extends RecyclerView.ViewHolder {
        public NoRecordsViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Holds the row's three views and a click listener that resolves the item from the current
     * adapter position, so a recycled holder opens the item it now shows.
     */
    private class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView categoryName;
        private final TextView categoryCount;
        private final ImageView categoryImage;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            categoryName = itemView.findViewById(R.id.category_name);
            categoryCount = itemView.findViewById(R.id.category_count);
            categoryImage = itemView.findViewById(R.id.imgcontainer);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are ignored while the row is being removed or awaits layout.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    int itemPosition = getAdapterPosition() - 1;
                    final PariharamItem pariharamItem = mItemList.get(itemPosition);
                    // Any status other than ONLINE, compared ignoring case, makes the tap do
                    // nothing.
                    boolean onLine = NetworkUtils.getNetworkStatus(ctx).equalsIgnoreCase("ONLINE");
                    if (onLine) {
                        Intent detailsIntent = new Intent(view.getContext(), PariharamCategoryDashboardList.class);
                        detailsIntent.putExtra("categoryCode", pariharamItem.getCatCode());
                        detailsIntent.putExtra("authorId", pariharamItem.getAuthorId());
                        view.getContext().startActivity(detailsIntent);
                    }
                }
            });
        }
    }

    /**
     * Position-based ids change when rows are inserted ahead of them.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
