/*
 * Drives the three-column dashboard grid with three kinds of row: the shop section, a slider row
 * holding a nested horizontal list of cards, and plain grid sections. getItemViewType picks the
 * kind from each item, and onCreateViewHolder inflates the matching layout. Each holder sets its
 * container height from a size worked out in the constructor. Slider rows get a new
 * SliderListAdapter on every bind, and each slider row's scroll position is saved when the row is
 * recycled and restored when it is bound again. Taps on any row pass the item's section code to
 * the context, which must implement DashboardItemListener.
 */
package app.dashboard;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.slider.SliderListAdapter;

import com.dranevia.tamilcalendar.R;

import java.util.ArrayList;

public class GridDashboardAdapter extends RecyclerView.Adapter {

    /**
     * Assigned by each GridViewHolder; the other holders use local layout parameters.
     */
    LinearLayout.LayoutParams sectionLayoutParams;

    private int gridItemHeight;
    /**
     * DashboardFragment's span lookup also reads these numbers and gives types 0 and 1 two
     * columns.
     */
    private final int omShopViewType = 0;
    private int gridViewType = 3;
    private final int horizontalViewType = 1;
    int itemWidth;

    /**
     * itemWidth receives the fragment's gridItemHeight. For 900 px, itemWidth becomes 300, and
     * each container is 300 - dpToPx(4) px tall, e.g. 292 px at density 2.0.
     */
    public GridDashboardAdapter(Context c, ArrayList items, int itemWidth) {
        this.items = items;
        this.context = c;
        this.gridItemHeight = itemWidth;
        this.itemWidth = itemWidth/3;

        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(c);
            imageLoader.init(config);
        }
        this.imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }
    private Context context;
    ImageLoader imageLoader;
    DisplayImageOptions imageOptions = null;

    private ArrayList items;
    private DashboardItemListener listener;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The shop check runs first, so a shop item gets the shop row even if its slider flag is
        // "Y"; any other item without a "Y" flag becomes a grid cell.
        if(((DashboardItem)items.get(position)).getSectionCode().equalsIgnoreCase("OMSHOP"))
            return omShopViewType;
        if(((DashboardItem)items.get(position)).getSliderFlag().equalsIgnoreCase("Y"))
            return horizontalViewType;
        return gridViewType;
    }

    public class OmShopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public ImageView icon;
        public LinearLayout container;

        public OmShopViewHolder(View view,int itemWidth) {
            super(view);
            title = view.findViewById(R.id.section_title);
            icon = view.findViewById(R.id.icon);
            container = view.findViewById(R.id.layout_section_container);
            // Height is itemWidth less 4 dp, so with the 2 dp margins above and below, the row
            // takes about itemWidth in total.
            LinearLayout.LayoutParams sectionLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (itemWidth-dpToPx(4)));
            int margin = dpToPx(2);
            sectionLayoutParams.setMargins(margin,margin,margin,margin);
            container.setLayoutParams(sectionLayoutParams);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener = (DashboardItemListener)context;
            // -1 is RecyclerView.NO_POSITION, returned while the holder has no adapter position.
            // Any exception from the listener is printed and swallowed.
            if(getAbsoluteAdapterPosition() != -1){
                try {
                    listener.DashboardItemClick(v, ((DashboardItem) items.get(getAbsoluteAdapterPosition())).getSectionCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Last first-visible card of each slider row, keyed by the row's adapter position in the outer
     * grid.
     */
    private SparseIntArray scrollPositions = new SparseIntArray();

    public class HorizontalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected RecyclerView recyclerView;
        public LinearLayout container;
        protected LinearLayoutManager layoutManager;

        public HorizontalViewHolder(View view,int itemWidth) {
            super(view);
            container = view.findViewById(R.id.horizontal_slider_container);
            recyclerView = view.findViewById(R.id.flash_cards_recycler_view);
            LinearLayout.LayoutParams sectionLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (itemWidth-dpToPx(4)));
            int margin = dpToPx(2);
            sectionLayoutParams.setMargins(margin,margin,margin,margin);
            container.setLayoutParams(sectionLayoutParams);
            // Made once per holder and reused on every bind, so the nested list keeps one layout
            // manager across rebinds.
            layoutManager = new LinearLayoutManager(context,
                    LinearLayoutManager.HORIZONTAL, false);
            // Added at creation rather than in onBindViewHolder, so rebinding does not stack extra
            // spacing.
            recyclerView.addItemDecoration(new SpacingDecoration(dpToPx(4)));
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener = (DashboardItemListener)context;
            if(getAbsoluteAdapterPosition() != -1){
                try {
                    listener.DashboardItemClick(v, ((DashboardItem) items.get(getAbsoluteAdapterPosition())).getSectionCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class GridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public ImageView icon;
        public LinearLayout container;

        public GridViewHolder(View view,int itemWidth) {
            super(view);
            title = view.findViewById(R.id.section_title);
            icon = view.findViewById(R.id.icon);
            container = view.findViewById(R.id.layout_section_container);
            sectionLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (itemWidth - dpToPx(4)));
            int margin = dpToPx(2);
            sectionLayoutParams.setMargins(margin, margin, margin, margin);
            container.setLayoutParams(sectionLayoutParams);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener = (DashboardItemListener)context;
            if(getAbsoluteAdapterPosition() != -1){
                try {
                    listener.DashboardItemClick(v, ((DashboardItem) items.get(getAbsoluteAdapterPosition())).getSectionCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uses the system display density and truncates: at density 2.75, 4 dp gives 11 px and 2 dp
     * gives 5 px.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof OmShopViewHolder) {
            OmShopViewHolder holder = (OmShopViewHolder) viewHolder;
            holder.title.setText(((DashboardItem)items.get(i)).getTitle());
            imageLoader.displayImage("assets://modern_dash/"+((DashboardItem)items.get(i)).getIcon()+".png",holder.icon,imageOptions);
        } else if (viewHolder instanceof GridViewHolder) {
            GridViewHolder holder = (GridViewHolder) viewHolder;
            holder.title.setText(((DashboardItem)items.get(i)).getTitle());
            imageLoader.displayImage("assets://modern_dash/"+((DashboardItem)items.get(i)).getIcon()+".png",holder.icon,imageOptions);
        } else if (viewHolder instanceof HorizontalViewHolder) {
            HorizontalViewHolder holder = (HorizontalViewHolder) viewHolder;
            // These are the SliderItem objects that DashboardFragment.applySliderData stores; a
            // new SliderListAdapter is built for them on every bind.
            ArrayList imageList = ((DashboardItem) items.get(i)).getSubItems();
            SliderListAdapter adapter = new SliderListAdapter(context,imageList, itemWidth);
            holder.recyclerView.setHasFixedSize(true);
            holder.recyclerView.setLayoutManager(holder.layoutManager);
            holder.recyclerView.setAdapter(adapter);
            holder.recyclerView.setNestedScrollingEnabled(false);
            // Keyed by adapter position, with 0 for an unseen row. A saved -1, from
            // findFirstVisibleItemPosition when no card was visible, is skipped by the check
            // below.
            int position = scrollPositions.get(i, 0); // Get the last scroll position for this item
            if (position >= 0) {
                holder.layoutManager.scrollToPositionWithOffset(position, 0); // Scroll to the last position with no offset
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        if (viewType == omShopViewType) {
            view = LayoutInflater.from(context).inflate(R.layout.otc_dashboard_grid_item, viewGroup, false);
            return new OmShopViewHolder(view, this.itemWidth);
        } else if (viewType == gridViewType) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.otc_dashboard_grid_item, viewGroup, false);
            return new GridViewHolder(view, this.itemWidth);
        } else if (viewType == horizontalViewType) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.otc_dashboard_flash_cards, viewGroup, false);
            return new HorizontalViewHolder(view, this.itemWidth);
        } else {
            // getItemViewType only returns 0, 1 or 3, so this branch is not reached by its
            // results.
            return null;
        }
    }

    /**
     * Adds a fixed left gap before every card except the first, so space appears only between
     * cards.
     */
    private static class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position != 0) {
                outRect.left = spacing;
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Before a slider row is reused, its first visible card index is stored under the row's
        // adapter position for onBindViewHolder to scroll back to. Holders without a valid
        // position are not recorded.
        if (holder instanceof HorizontalViewHolder) {
            int position = holder.getAbsoluteAdapterPosition();
            if (position != RecyclerView.NO_POSITION) { // Skip invalid positions
                int lastPosition = ((HorizontalViewHolder) holder).layoutManager.findFirstVisibleItemPosition();
                scrollPositions.put(position, lastPosition);
            }
        }
        super.onViewRecycled(holder);
    }

}
