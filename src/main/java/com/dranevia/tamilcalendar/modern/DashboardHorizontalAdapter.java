/*
 * Feeds a horizontal RecyclerView of dashboard tiles, each showing a title and an asset icon for
 * one DashboardItem. The constructor reads subscription and language flags from preferences once,
 * and onBindViewHolder uses them to change the SUBSCRIPTION tile's text and icon. Taps go through
 * DashboardViewHolder to the hosting context, which must implement DashboardClickListener. The
 * BELL tile's image view is handed to the hosting TamilDailyCalendar activity.
 */
package com.dranevia.tamilcalendar.modern;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.TamilDailyCalendar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class DashboardHorizontalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private ArrayList<DashboardItem> horizontalListData;
    private Context context;
    private String layoutType;
    DisplayImageOptions doption = null;
    ImageLoader imageLoader;
    private DashboardClickListener listener;
    /**
     * Both flags are read only in the constructor, so a purchase or language change made later
     * shows up only when a new adapter is built.
     */
    private boolean isPremium,  appView;

    public DashboardHorizontalAdapter(Context context, ArrayList<DashboardItem> horizontalListData, String layoutType){
        this.horizontalListData = horizontalListData;
        this.context = context;
        this.layoutType = layoutType;
        // The image loader is a process-wide singleton that is initialised only on first use, so
        // adapters created later reuse its existing configuration.
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
        // Images are cached in memory and on disk, scaled exactly to the view and decoded as
        // RGB_565, which uses two bytes per pixel and has no alpha.
        doption = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
        // isPremium is true if either the yearly subscription flag or the donation flag is set;
        // the donation flag is read only when the first is false.
        SharedPreferences sharedPrefs = context.getSharedPreferences("com.dranevia.tamilcalendar.prefs", android.app.Activity.MODE_PRIVATE);
        isPremium = sharedPrefs.getBoolean("YEARLY_SUBSCRIPTION", false);
        if (!isPremium) {
            isPremium = sharedPrefs.getBoolean("IS_DONATED", false);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        appView = prefs.getBoolean("ENGLISH_VIEW",false);

    }

    @Override
    public int getItemCount() {
        return horizontalListData.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        DashboardViewHolder dashboardViewHolder = ((DashboardViewHolder) holder);

        DashboardItem listItem = horizontalListData.get(position);
        if (listItem.getSectionCode().equalsIgnoreCase("SUBSCRIPTION")) {
            if (isPremium) {
                dashboardViewHolder.title.setText(appView == true? R.string.premium_en:R.string.premium_tm);
                imageLoader.displayImage("assets://modern_dash/otc_dash_premium.png", dashboardViewHolder.image, doption);
            } else {
                dashboardViewHolder.title.setText(listItem.getTitle());
                imageLoader.displayImage("assets://modern_dash/" + listItem.getSectionIcon() + ".png", dashboardViewHolder.image, doption);
            }

        } else {
            dashboardViewHolder.title.setText(listItem.getTitle());
            imageLoader.displayImage("assets://modern_dash/" + listItem.getSectionIcon() + ".png", dashboardViewHolder.image, doption);
        }

        // The context must be a TamilDailyCalendar for this cast to succeed; it is handed the BELL
        // tile's ImageView on every bind.
        if (listItem.getSectionCode().equalsIgnoreCase("BELL")) {
            ((TamilDailyCalendar)context).setBellIconView(dashboardViewHolder.image);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View view = null;
        // Any layout type other than "HL", compared ignoring case, inflates the view-pager variant
        // of the tile layout.
        if(layoutType.equalsIgnoreCase("HL")){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.otc_modern_horizonal_listitem, viewGroup, false);
        }else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.otc_modern_horizonal_viewpager_listitem, viewGroup, false);
        }
        return new DashboardViewHolder(view);

    }

    public class DashboardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public ImageView image;
        public LinearLayout itemContainer;

        public DashboardViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.dashboard_title);
            image = view.findViewById(R.id.dashboard_image);
            itemContainer = view.findViewById(R.id.item_container);
            view.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            // The listener is taken from the context at click time, so the context must implement
            // DashboardClickListener; it receives the tapped item's section code.
            listener = (DashboardClickListener) context;
            listener.onDashboardItemClick(view,horizontalListData.get(getAdapterPosition()).getSectionCode());

        }

    }

}
