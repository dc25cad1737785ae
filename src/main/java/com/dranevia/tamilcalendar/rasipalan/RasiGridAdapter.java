/*
 * Fills a grid of twelve square rasi cells with icons loaded from the app's assets through
 * Universal Image Loader, and labels each cell from R.array.rasi_names. The saved RASI_VALUE
 * preference holds a 1-based rasi number, with 0 meaning none, and the matching cell shows a
 * numbered image instead of the plain icon. updateColumns computes one square size from the screen
 * width and column count. Every cell shares the resulting layout params, applied in
 * onBindViewHolder. Each image carries its 1-based rasi number as its tag.
 */
package com.dranevia.tamilcalendar.rasipalan;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;

public class RasiGridAdapter extends RecyclerView.Adapter {

    Context context;
    /**
     * One instance is shared by every cell. Calling updateColumns replaces it, but cells that are
     * already bound keep the old size until they are rebound.
     */
    LinearLayout.LayoutParams layoutParams;
    int itemWidth;

    private static class GridHolder extends RecyclerView.ViewHolder {
        private final LinearLayout container;
        private final ImageView image;
        private final TextView name;

        GridHolder(View view) {
            super(view);
            container = view.findViewById(R.id.rasi_image_container_inner);
            image = view.findViewById(R.id.rasi_image_iv);
            name = view.findViewById(R.id.rasi_name_tv);
        }
    }

    /**
     * 1 to 12 selects a cell; 0 means no selection.
     */
    int selectedRasi = 0;
    private ImageLoader imageLoader;
    DisplayImageOptions imageOptions = null;
    /**
     * Order matches R.array.rasi_names, and its length of 12 sets the item count.
     */
    String[] rasiImages = {"mesha.png", "rishabha.png", "mithuna.png", "karka.png", "simha.png", "kanya.png", "tula.png", "vrishichika.png", "dhanu.png", "makara.png", "kumbha.png", "meena.png"};
    /**
     * Indexed by selectedRasi - 1, so rasi 5 uses rasi_five.png.
     */
    String[] rasiNumberedImages = {"rasi_one.png", "rasi_two.png", "rasi_three.png", "rasi_four.png", "rasi_five.png", "rasi_six.png", "rasi_seven.png", "rasi_eight.png", "rasi_nine.png", "rasi_ten.png", "rasi_eleven.png", "rasi_twelve.png"};


    public RasiGridAdapter(Activity context, int columnSize) {
        this.context = context;
        updateColumns(columnSize);
        selectedRasi = PreferenceManager.getDefaultSharedPreferences(this.context).getInt("RASI_VALUE", 0);
        // The loader is a process-wide singleton, so it is initialised only once, by whichever
        // adapter comes first.
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(this.context));
        }

        // Images are cached in memory and on disk and decoded as RGB_565, which uses 2 bytes per
        // pixel instead of 4. The placeholder covers loading, an empty URI and failure.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.placeholder_img)
                .showImageForEmptyUri(R.drawable.placeholder_img)
                .showImageOnFail(R.drawable.placeholder_img)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }

    /**
     * Subtracts 8dp, rounded up to whole pixels, then divides by the column count using integer
     * division. For example, 1080 px at density 3 loses 24 px, and 1056 / 3 gives 352 px squares.
     * A column count of 0 throws ArithmeticException.
     */
    public void updateColumns(int columnSize){
        DisplayMetrics displaymetrics = this.context.getResources().getDisplayMetrics();
        float totalWidth = displaymetrics.widthPixels - ((int) Math.ceil(displaymetrics.density * 8f));
        itemWidth = (int) totalWidth/columnSize;
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = layoutParams.width = itemWidth;
    }

    @Override
    public int getItemCount() {
        return rasiImages.length;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GridHolder) {
            GridHolder gridHolder = (GridHolder) holder;
            // The selectedRasi != 0 check keeps the index from becoming -1. With selectedRasi 5,
            // only position 4 takes the numbered image.
            if (position + 1 == selectedRasi && selectedRasi != 0) {
                imageLoader.displayImage("assets://rasi_icons/" + rasiNumberedImages[selectedRasi - 1], gridHolder.image, imageOptions);
            } else {
                imageLoader.displayImage("assets://rasi_icons/" + rasiImages[position], gridHolder.image, imageOptions);
            }
            gridHolder.image.setTag(position + 1); // rasi numbers start at 1
            // The names array must hold at least 12 entries, one per position.
            gridHolder.name.setText(context.getResources().getStringArray(R.array.rasi_names)[position]);

            gridHolder.container.setLayoutParams(layoutParams);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_grid_item, parent, false);
        return new GridHolder(view);
    }
}
