/*
 * Shows a list of slider images in a RecyclerView, using one of two row layouts chosen by a theme
 * saved in the default shared preferences. Each constructor reads the theme, keeps the caller's
 * item list and context, sets up the shared image loader and builds one set of display options.
 * onCreateViewHolder picks the holder class from the theme, and onBindViewHolder loads the item's
 * image URL into whichever holder it receives. A tap on an image passes that item to the hosting
 * screen when the context is a TamilDailyCalendar.
 */
package com.dranevia.slider;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.TamilDailyCalendar;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * The adapter keeps a reference to the caller's list rather than a copy, so changes the caller
 * makes show up at the next bind.
 */
public class SliderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<SliderItem> itemsList;
    private ImageLoader imageLoader = null;
    private DisplayImageOptions doption = null;
    private String THEME_CLASSIC="CLASSIC";
    private String THEME_MODERN="MODERN";
    /**
     * Read once in the constructor, so a theme change only takes effect in a newly built adapter.
     */
    private String OTC_THEME;
    /**
     * Only the three-argument constructor sets this. It is read when a modern-theme holder is
     * created, not when it is bound.
     */
    private int imageheight;

    /**
     * Everything is set up here except imageheight, which keeps its default of 0.
     */
    public SliderListAdapter(Context mContext, ArrayList<SliderItem> itemsList) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The default is "CLASSIC" when the preference has never been saved.
        this.OTC_THEME = preferences.getString("OTC_CURRENT_THEME", THEME_CLASSIC);
        this.itemsList = itemsList;
        this.mContext=mContext;
        // ImageLoader is a process-wide singleton, so the isInited check makes sure the default
        // configuration is applied only once, however many adapters are built.
        imageLoader = ImageLoader.getInstance();
        if(!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        }
        // The placeholder covers three cases: while loading, when the URL is empty and when
        // loading fails. Images are cached in memory and on disk, scaled exactly to the target
        // size and decoded as RGB_565, which uses 2 bytes per pixel instead of 4.
        doption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.otc_image_placeholder)
                .showImageForEmptyUri(R.drawable.otc_image_placeholder)
                .showImageOnFail(R.drawable.otc_image_placeholder)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true).build();
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of throwing.
        return itemsList!=null?itemsList.size():0;
    }

    // Slider item for the modern theme; image sized to the configured height
    public class ModernViewHolder extends RecyclerView.ViewHolder {
        protected ImageView image;
        protected LinearLayout container;

        public ModernViewHolder(View v) {
            super(v);
            image =  v.findViewById(R.id.itemImage);
            container =v.findViewById(R.id.image_container);
            // A single params object with full width and a fixed height of imageheight pixels is
            // applied to both the container and the image, so both take the same size.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageheight);
            layoutParams.gravity= Gravity.CENTER;
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setAdjustViewBounds(true);
            container.setLayoutParams(layoutParams);
            image.setLayoutParams(layoutParams);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mContext instanceof TamilDailyCalendar) {
                        // getAdapterPosition returns NO_POSITION while the holder is detached or a
                        // layout change is pending, so taps in that window are ignored.
                        if(getAdapterPosition() != RecyclerView.NO_POSITION)
                        {
                        // The tapped index is stored in a static field on CalendarApp before the
                        // callback runs, so code reached from the callback can read it. The
                        // classic holder does not set this field.
                        CalendarApp.selectedPosition=getAdapterPosition();
                           ((TamilDailyCalendar) mContext).onSliderItemSelected(itemsList.get(getAdapterPosition()));
                        }
                    }
                }
            });
        }
    }
    // Slider item for the classic theme
    public class ClassicViewHolder extends RecyclerView.ViewHolder {
        protected ImageView image;
        public ClassicViewHolder(View v) {
            super(v);
            image =  v.findViewById(R.id.itemImage);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The classic holder has the same position guard as the modern one, but it
                    // does not record a selected position.
                    if(mContext instanceof TamilDailyCalendar && getAdapterPosition() != RecyclerView.NO_POSITION) {
                       ((TamilDailyCalendar) mContext).onSliderItemSelected(itemsList.get(getAdapterPosition()));
                    }
                }
            });
        }
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding dispatches on the holder's class rather than on the theme. Both branches do the
        // same thing: they load the item's URL into the holder's ImageView with the shared
        // options.
        if (holder instanceof ClassicViewHolder) {
            final ClassicViewHolder otcVh = (ClassicViewHolder) holder;
            final SliderItem item = itemsList.get(position);
            String url = item.getImageUrl();
            // The false argument tells the image loader not to check the view's actual measured
            // size when it works out the target size.
            ImageViewAware imageAware = new ImageViewAware(otcVh.image, false);
            imageLoader.displayImage(url, imageAware, doption);
        } else if (holder instanceof ModernViewHolder) {
            final ModernViewHolder otcVh = (ModernViewHolder) holder;
            final SliderItem item = itemsList.get(position);
            String url = item.getImageUrl();
            ImageViewAware imageAware = new ImageViewAware(otcVh.image, false);
            imageLoader.displayImage(url, imageAware, doption);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh=null;
        View sView = null;
        // The theme is compared case-insensitively, so a stored "modern" also selects the modern
        // layout. viewType is not used, so every row in one adapter has the same layout.
        if(OTC_THEME.equalsIgnoreCase(THEME_MODERN)){
            sView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.otc_modern_slider_dashboard_image_item, null);
            vh = new ModernViewHolder(sView);
        } else if(OTC_THEME.equalsIgnoreCase(THEME_CLASSIC)){
            sView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.otc_slider_dashboard_image_item, null);
            vh = new ClassicViewHolder(sView);
        }

        return vh;
    }

    /**
     * This constructor is the same as the two-argument one except that it also stores imageheight,
     * which the modern-theme holder uses for its row height.
     */
    public SliderListAdapter(Context mContext, ArrayList<SliderItem> itemsList,
                             int imageheight) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        this.OTC_THEME = preferences.getString("OTC_CURRENT_THEME", THEME_CLASSIC);
        this.imageheight = imageheight;
        this.itemsList = itemsList;
        this.mContext=mContext;
        imageLoader = ImageLoader.getInstance();
        if(!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
        }
        doption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.otc_image_placeholder)
                .showImageForEmptyUri(R.drawable.otc_image_placeholder)
                .showImageOnFail(R.drawable.otc_image_placeholder)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheOnDisk(true).build();
    }
}
