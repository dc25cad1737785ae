/*
 * Shows a list of category entries as RecyclerView rows with a name, a count line and a square
 * image, and opens the category screen when a row is tapped. As in the author adapter, the
 * constructor fixes the layout variant and the placeholder images from default preferences. The
 * list is held by reference for the owner to fill and refresh.
 */
package com.dranevia.tamilcalendar.vasthu;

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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;

public class VasthuCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * This is the sole view type: getItemViewType always returns it, so onCreateViewHolder never
     * reaches its null return.
     */
    private final int VIEW_TYPE_ITEM = 0;
    DisplayImageOptions doption = null;
    private ArrayList<VasthuListItem> catArray;
    private Context ctx;
    private boolean isVasthu;
    private String URL_TYPE;
    private boolean appView;
    private ImageLoader imageLoader;

    public VasthuCategoryAdapter(Context context, ArrayList<VasthuListItem> vasthuArrayList) {


        this.ctx = context;
        this.catArray = vasthuArrayList;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        appView = prefs.getBoolean("ENGLISH_VIEW", false);
        URL_TYPE = prefs.getString("URL_TYPE", "");
        // Any URL type other than "vasthu", ignoring case, picks the numerology placeholders.
        isVasthu = URL_TYPE.equalsIgnoreCase("vasthu");
        imageLoader = ImageLoader.getInstance();
        // The image loader singleton is set up with defaults only if no earlier screen has done
        // it.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));
        }


        // Cached in memory and on disk for recycled rows; all three placeholder choices resolve to
        // the same drawable for a given section.
        doption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(isVasthu ? R.drawable.vasthu_holder_sq : R.drawable.numerology_holder_sq)
                .showImageForEmptyUri(isVasthu ? R.drawable.vasthu_holder_sq : R.drawable.numerology_holder_sq)
                .showImageOnFail(!isVasthu ? R.drawable.numerology_holder_sq : R.drawable.vasthu_holder_sq)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .build();


    }


    @Override
    public int getItemCount() {
        // A null list is reported as zero rows.
        return catArray == null ? 0 : catArray.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        if (holder instanceof CategoryHolder) {


            CategoryHolder vasthuHolder = (CategoryHolder) holder;
            VasthuListItem vasthuItem = catArray.get(position);


            vasthuHolder.categoryName.setText(vasthuItem.getTitle());
            // Unlike the author rows, this text is not trimmed, so an empty count leaves a leading
            // space, for example " items".
            vasthuHolder.categoryCount.setText(vasthuItem.getRsCount() + " " + vasthuItem.getSubText());


            ImageViewAware imageAware =
                    new ImageViewAware(vasthuHolder.categoryImage, false);

            // A null or empty URL shows the empty-URI placeholder instead of being loaded.
            imageLoader.displayImage(vasthuItem.getImgUrl(), imageAware, doption);


        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View groupView = appView ? LayoutInflater.from(ctx).inflate(R.layout.category_layout_en, viewGroup, false) :
                    LayoutInflater.from(ctx).inflate(R.layout.category_layout, viewGroup, false);
            return new CategoryHolder(groupView);
        }


        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_ITEM;
    }

    private class CategoryHolder extends RecyclerView.ViewHolder {
        private final TextView categoryName;
        private final TextView categoryCount;
        private final ImageView categoryImage;

        public CategoryHolder(View itemView) {
            super(itemView);


            categoryName = itemView.findViewById(R.id.category_name);
            categoryCount = itemView.findViewById(R.id.category_count);
            categoryImage = itemView.findViewById(R.id.imgcontainer);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int position = getAdapterPosition();
                    // The holder may no longer be bound to an item
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The position is read when the row is tapped, so it follows any changes to
                    // the list since binding.
                    final VasthuListItem vasthuItem = catArray.get(position);


                    // Open the category only when the device is online
                    if (NetworkUtils.getNetworkStatus(ctx).equalsIgnoreCase("ONLINE")) {

                        Intent intent = new Intent(view.getContext(), VasthuCategoryDashBoard.class);
                        // Both the category code and the author id are passed to the category
                        // screen.
                        intent.putExtra("catCode", vasthuItem.getCatCode());
                        intent.putExtra("authorId", vasthuItem.getAuthorId());
                        view.getContext().startActivity(intent);
                    }

                }
            });

        }
    }

}
