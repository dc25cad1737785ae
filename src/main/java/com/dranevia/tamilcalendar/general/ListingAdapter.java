/*
 * Binds a shared list of GeneralItem entries to RecyclerView rows of a single view type, using the
 * English or the other row layout according to the ENGLISH_VIEW preference read once in the
 * constructor. Each row shows the sub-title, rsCount and sub-text joined by a space, and a
 * thumbnail loaded through the shared ImageLoader. Tapping a row opens GeneralCategoryDashBoard
 * with that item's catCode, but only when NetworkUtils2 reports "ONLINE"; otherwise the tap does
 * nothing.
 */
package com.dranevia.tamilcalendar.general;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.NetworkUtils2;

import java.util.ArrayList;

public class ListingAdapter extends RecyclerView.Adapter
{
    /**
     * getItemViewType always returns this value, so onCreateViewHolder always takes its inflate
     * branch.
     */
    private final int itemViewType = 0;
    private Context context;
    private ArrayList items;
    private boolean englishView;
    DisplayImageOptions imageOptions = null;
    private ImageLoader imageLoader;


    public ListingAdapter(Context context, ArrayList items)
    {
        this.context = context;
        // Kept by reference, so rows the caller appends show up after its notifyDataSetChanged.
        this.items = items;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Read once, so a later change of the preference takes effect only when a new adapter is
        // built.
        englishView = prefs.getBoolean("ENGLISH_VIEW", false);
        imageLoader = ImageLoader.getInstance();
        // Initialises the shared loader with default settings only if nothing has initialised it
        // yet.
        if (!imageLoader.isInited())
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.ic_talk_rectangle_meeting_spoken_speed_209194)
                .showImageForEmptyUri(R.drawable.ic_talk_rectangle_meeting_spoken_speed_209194)
                .showImageOnFail(R.drawable.ic_talk_rectangle_meeting_spoken_speed_209194)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
    @Override
    public int getItemViewType(int position)
    {
        return itemViewType;
    }
    @Override
    public int getItemCount()
    {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        if (holder instanceof ListingViewHolder)
        {
            ListingViewHolder viewHolder = (ListingViewHolder) holder;
            GeneralItem listingItem = (GeneralItem) items.get(position);
            viewHolder.titleView.setText(listingItem.getSubTitle());
            // Example: rsCount "12" and subText "abc" show as "12 abc".
            viewHolder.subtitleView.setText(listingItem.getRsCount() + " " + listingItem.getSubText());

            // Passing false tells the loader not to use the view's measured size when sizing the
            // image.
            ImageViewAware thumbnailAware = new ImageViewAware(viewHolder.thumbnail, false);
            imageLoader.displayImage(listingItem.getImgUrl(), thumbnailAware, imageOptions);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if (viewType == itemViewType)
        {
            View v;
            if ((englishView))
            {
                v = LayoutInflater.from(context).inflate(R.layout.list_listitem_category_en, parent, false);
            } else
            {
                v = LayoutInflater.from(context).inflate(R.layout.list_listitem_category, parent, false);
            }
            return new ListingViewHolder(v);
        }
        return null;
    }

    private class ListingViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView titleView;
        private final TextView subtitleView;
        private final ImageView thumbnail;

        public ListingViewHolder(View view)
        {
            super(view);
            this.titleView = view.findViewById(R.id.category_title);
            this.subtitleView = view.findViewById(R.id.category_items);
            this.thumbnail = view.findViewById(R.id.category_image);
            view.setOnClickListener(v ->
            {
                // The position is read at tap time so it matches the row's current place;
                // NO_POSITION, while an update is pending, makes the tap do nothing.
                int position = getAbsoluteAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return;
                GeneralItem listingItem = (GeneralItem) items.get(position);
                // The status string is compared case-insensitively; any other value ignores the
                // tap.
                if (NetworkUtils2.isOnline(context).equalsIgnoreCase("ONLINE"))
                {
                    Intent aitinaryIntent = new Intent(v.getContext(), GeneralCategoryDashBoard.class);
                    aitinaryIntent.putExtra("tabCode", listingItem.getCatCode());
                    v.getContext().startActivity(aitinaryIntent);
                }
            });
        }
    }
}
