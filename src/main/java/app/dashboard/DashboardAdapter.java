/*
 * Binds DashboardItem entries to clickable rows showing an icon and a title, using a
 * horizontal-row layout or a default item layout as the layout type string decides. The
 * constructor reads a premium flag and the language choice from preferences once. Binding uses
 * them to swap in a different title and icon on the subscription row for premium users. A tap
 * passes the row's section code to the hosting context, which must implement
 * DashboardItemListener.
 */
package app.dashboard;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.TamilDailyCalendar;

import java.util.ArrayList;

public class DashboardAdapter extends RecyclerView.Adapter {

    /**
     * Both flags are read only in the constructor, so a preference change shows only after a new
     * adapter is built.
     */
    private boolean englishView;
    private boolean isPremium;
    private Context context;
    ImageLoader imageLoader;
    DisplayImageOptions imageOptions = null;

    private ArrayList items;
    private String layoutType;
    private DashboardItemListener listener;

    public class DashboardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public ImageView icon;
        public LinearLayout container;

        public DashboardViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.section_title);
            icon = view.findViewById(R.id.icon);
            container = view.findViewById(R.id.dashboard_item_container);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Position is NO_POSITION while the row is detached from the adapter; the guard keeps
            // items from being indexed with -1.
            int pos = getAbsoluteAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            // The constructor's context is cast on every click, so a context that does not
            // implement DashboardItemListener makes the tap throw ClassCastException.
            listener = (DashboardItemListener)context;
            listener.DashboardItemClick(v,((DashboardItem)items.get(pos)).getSectionCode());
        }
    }

    public DashboardAdapter(Context c, ArrayList items,String layoutType) {
        this.items = items;
        this.context = c;
        this.layoutType = layoutType;

        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(c);
            imageLoader.init(config);
        }

        this.imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        SharedPreferences sp = c.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        // Premium means a yearly subscription or a donation; the donation key is read only when
        // the subscription key is false.
        isPremium = sp.getBoolean("YEARLY_SUBSCRIPTION",false);
        if(!isPremium)
            isPremium = sp.getBoolean("IS_DONATED",false);

        SharedPreferences sp2 = PreferenceManager.getDefaultSharedPreferences(c);
        this.englishView = sp2.getBoolean("ENGLISH_VIEW", false);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        DashboardViewHolder holder = (DashboardViewHolder) viewHolder;
        DashboardItem item = (DashboardItem)items.get(i);
        // For a premium user, the subscription row shows the premium string in the chosen language
        // and a fixed premium icon, not the item's own title and icon.
        if(item.getSectionCode().equalsIgnoreCase("SUBSCRIPTION") && isPremium) {
            holder.title.setText(englishView?R.string.title_section_premium_to_yearly : R.string.title_section_premium_to_yearly_tamil);
            imageLoader.displayImage("assets://modern_dash/otc_dash_premium.png",holder.icon,imageOptions);
        } else {
            holder.title.setText(item.getTitle());
            imageLoader.displayImage("assets://modern_dash/"+item.getIcon()+".png",holder.icon,imageOptions);
        }
            // The BELL row's icon goes to the activity's resetBellAnimation, so the context must
            // be that activity class or this cast throws ClassCastException.
            if(item.getSectionCode().equalsIgnoreCase("BELL"))
            ((TamilDailyCalendar)this.context).resetBellAnimation(holder.icon);
}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        // "HL" in any case selects the horizontal row layout; any other value uses the default
        // item layout.
        if(layoutType.equalsIgnoreCase("HL")) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.otc_dashboard_horizontal_row, viewGroup, false);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.otc_dashboard_item, viewGroup, false);
        }
        return new DashboardViewHolder(view);
    }

}
