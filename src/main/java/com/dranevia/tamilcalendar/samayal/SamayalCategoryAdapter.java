/*
 * Shows recipe categories in a RecyclerView, with a name, count text and image on each row. A tap
 * opens SamayalCategoryDashBoard with that row's category, subcategory and author codes, but only
 * while the network status reads online. The constructor sets up the shared ImageLoader with
 * placeholder-backed display options and reads the ENGLISH_VIEW preference once to pick the row
 * layout. The list is held by reference, so whoever owns it must call notifyDataSetChanged after
 * changing it.
 */
package com.dranevia.tamilcalendar.samayal;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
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

public class SamayalCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The only view type, so onCreateViewHolder always inflates a category row.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private ArrayList<SamayalItem> catArray;
    private Context ctx;
    private ImageLoader imageLoader;
    /**
     * Memory and disk caching with one placeholder for loading, empty URL and failure; RGB_565
     * uses two bytes per pixel and has no alpha.
     */
    DisplayImageOptions displayOption = null;
    private boolean appView;
    public SamayalCategoryAdapter(Context context,
                                ArrayList<SamayalItem> catArray) {
        this.ctx = context;
        this.catArray = catArray;
        imageLoader = ImageLoader.getInstance();
        // The ImageLoader singleton is initialised with defaults only if no other code has
        // initialised it yet.
        if (!imageLoader.isInited())
            imageLoader.init(ImageLoaderConfiguration
                    .createDefault(ctx));
        displayOption = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).showImageOnLoading(R.drawable.samayal_holder_sq)
                .showImageForEmptyUri(R.drawable.samayal_holder_sq)
                .showImageOnFail(R.drawable.samayal_holder_sq)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        // Read once here: true selects category_layout_en, false selects category_layout.
        appView = prefs.getBoolean("ENGLISH_VIEW",false);
    }

    @Override
    public int getItemCount() { return (catArray == null) ? 0 : catArray.size(); }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof CategoryViewHolder) {
            CategoryViewHolder categoryViewHolder = (CategoryViewHolder)holder;
            SamayalItem samayalItem = catArray.get(position);
            categoryViewHolder.categoryName.setText(samayalItem.getTitle());
            // Unlike the author adapter there is no trim, so an empty sub text leaves a trailing
            // space, e.g. "8 ".
            categoryViewHolder.categoryCount.setText(samayalItem.getRsCount()
                    + " "+samayalItem.getSubText());
            // false stops the wrapper from measuring the view's actual size when sizing the
            // decoded image.
            ImageViewAware imAware = new ImageViewAware(categoryViewHolder.imageContainer,false);
            imageLoader.displayImage(samayalItem.getImgUrl(), imAware,displayOption);
        }

    }

    @Override
    public int getItemViewType(int position) { return  VIEW_TYPE_ITEM; }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View itemView = appView ? LayoutInflater.from(ctx).inflate(R.layout.category_layout_en, parent, false) :
                    LayoutInflater.from(ctx).inflate(R.layout.category_layout, parent, false);
            return new CategoryViewHolder(itemView);
        }
        // Not reached, because getItemViewType only returns VIEW_TYPE_ITEM.
        return null;
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView categoryName, categoryCount;
        private final ImageView imageContainer;
        public CategoryViewHolder(final View itemView) {
            super(itemView);
            categoryName = itemView.findViewById(R.id.category_name);
            categoryCount = itemView.findViewById(R.id.category_count);
            imageContainer = itemView.findViewById(R.id.imgcontainer);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION is reported for a row that is being removed or is not laid out;
                    // returning avoids calling get(-1).
                    if (position == RecyclerView.NO_POSITION) return;
                    SamayalItem samayalItem = catArray.get(position);
                    // Offline taps are ignored; nothing is shown to the user.
                    if(NetworkUtils.getNetworkStatus(ctx).
                            equalsIgnoreCase("ONLINE")) {
                        Intent i = new Intent(v.getContext(),
                                SamayalCategoryDashBoard.class);
                        // catCode, subCatCode and authorId are passed as extras; any of them may
                        // be null if the item never set it.
                        i.putExtra("catCode", samayalItem.getCatCode());
                        i.putExtra("subCatCode", samayalItem.getSubCatCode());
                        i.putExtra("authorId", samayalItem.getAuthorId());
                        v.getContext().startActivity(i);
                    }
                }
            });
        }
    }
}
