/*
 * Supplies the square cells of a twelve-icon rasi grid, loading each image from the app assets
 * through Universal Image Loader. The constructor sizes the cells from the screen width and column
 * count, and reads the saved default rasi from the RASI_VALUE preference. onBindViewHolder picks
 * the alternate icon for that default rasi and the normal icon for the rest, and tags each image
 * with its 1-based rasi number.
 */
package com.dranevia.tamilcalendar.rasipalan;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class RasipalanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    int cWidth;
    LinearLayout.LayoutParams params;
    Context context;
    /**
     * Paired with gridImages_white in the same order; index = rasi number minus 1, and its length
     * sets the item count.
     */
    String[] gridImages = new String[]{
            "mesha.png", "rishabha.png", "mithuna.png", "karka.png",
            "simha.png", "kanya.png", "tula.png", "vrishichika.png",
            "dhanu.png", "makara.png", "kumbha.png", "meena.png"};
    String[] gridImages_white = new String[]{
            "rasi_one.png", "rasi_two.png", "rasi_three.png", "rasi_four.png",
            "rasi_five.png", "rasi_six.png", "rasi_seven.png", "rasi_eight.png",
            "rasi_nine.png", "rasi_ten.png", "rasi_eleven.png", "rasi_twelve.png"};
    private ImageLoader imageLoader;
    /**
     * 1-based rasi number to highlight; 0 means no rasi is highlighted.
     */
    int dafaultRasiValue = 0;
    DisplayImageOptions doption = null;
    public RasipalanAdapter(Activity c, int col) {
        context = c;
        GridSize(col);
        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(context);
        dafaultRasiValue = sharedPref.getInt("RASI_VALUE", 0);
        imageLoader = ImageLoader.getInstance();
        // The loader is a process-wide singleton, so it is only set up here when nothing else has
        // done it yet.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
        doption = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).
                showImageForEmptyUri(R.drawable.rasi_placeholder)
                .showImageOnLoading(R.drawable.rasi_placeholder).showImageOnFail(R.drawable.rasi_placeholder)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Divides the screen width, less 8dp of total spacing, by the column count. For example,
     * density 2, width 1080 and 3 columns give spacing 16 and cells of 1064/3 = 354 px.
     */
    public void GridSize(int col) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int spacing = (int) Math.ceil(4 * 2 * dm.density);
        cWidth = (dm.widthPixels - spacing) / col;
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = cWidth;
        params.height = cWidth;
    }

    @Override
    public int getItemCount() {
        return gridImages.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof GridViewHolder) {
            GridViewHolder gridViewHolder = (GridViewHolder) viewHolder;
            // Made 1-based so it can be compared with the saved rasi number and used as the tag.
            position = position + 1;
            if (position == dafaultRasiValue && dafaultRasiValue != 0) {
                imageLoader.displayImage("assets://rasi_icons/"
                                + gridImages_white[dafaultRasiValue - 1], gridViewHolder.imageView,
                        doption);
            } else {
                imageLoader.displayImage("assets://rasi_icons/"
                        + gridImages[position - 1], gridViewHolder.imageView, doption);
            }
            gridViewHolder.imageView.setTag(position);
            // One shared params object gives every cell the same square size.
            gridViewHolder.container.setLayoutParams(params);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View convertView = LayoutInflater.from(context)
                .inflate(R.layout.rasi_grid_list, viewGroup, false);
        return new GridViewHolder(convertView);
    }

    private static class GridViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final LinearLayout container;

        GridViewHolder(View v) {
            super(v);
            container = v.findViewById(R.id.container);
            imageView = v.findViewById(R.id.textView1);
        }
    }
}
