/*
 * Lays out the dashboard grid, choosing for each DashboardItem a double-width tile, a single tile
 * or a horizontally scrolling slider row, and sizes every cell from one third of the given grid
 * item size. getItemViewType picks the type, onCreateViewHolder builds the matching holder, and
 * onBindViewHolder fills it with a title and asset icon or with a nested SliderListAdapter. Slider
 * rows keep their scroll position across recycling through listPosition: onViewRecycled stores it
 * and the next bind restores it. Every holder forwards taps to the context as a
 * DashboardClickListener, passing the item's section code.
 */
package com.dranevia.tamilcalendar.modern;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.slider.SliderItem;
import com.dranevia.slider.SliderListAdapter;
import com.dranevia.tamilcalendar.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class ModernGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared by every CaptionViewHolder; each constructor replaces it with a fresh instance, so it
     * only holds the params of the last caption holder built.
     */
    LinearLayout.LayoutParams captionLayParam;

    private ArrayList<DashboardItem> gridArrayList;
    private Context context;
    DisplayImageOptions doption = null;
    ImageLoader imageLoader;
    private DashboardClickListener listener;
    private int gridItemSize;
    int dpSize;
    /**
     * The fragment's span lookup compares against the literal values 0 and 1 to give these types
     * two of three columns, so changing these constants changes the grid layout.
     */
    private final int VIEW_TYPE_DOUBLE_CELL=0;
    private final int VIEW_TYPE_SLIDER=1;
    private int VIEW_TYPE_SINGLE_CELL = 3;
    private int row_index;
    // Remembers the first visible slider position per adapter position
    private SparseIntArray listPosition = new SparseIntArray();

    public ModernGridAdapter(Context context, ArrayList<DashboardItem> gridArrayList, int gridItemSize){
        this.gridArrayList=gridArrayList;
        this.context=context;
        this.gridItemSize=gridItemSize;
        // Cell height comes from a third of gridItemSize. For example, 900 gives dpSize 300; at
        // density 2.0 the container is 300 - 8 = 292 px tall, and the 4 px margins above and below
        // bring it back to 300 px.
        dpSize = gridItemSize/3;
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
        doption = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
    }


    @Override
    public int getItemCount() {
        return gridArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // OMASTRO is tested first, so it gets the double cell even if its isSlider value is "Y";
        // every other item needs a non-null isSlider string.
        if (gridArrayList.get(position).getSectionCode().equalsIgnoreCase("OMASTRO")) {
            return VIEW_TYPE_DOUBLE_CELL;
        }else if(gridArrayList.get(position).getIsSlider().equalsIgnoreCase("Y")){
            return VIEW_TYPE_SLIDER;
        }else{
            return VIEW_TYPE_SINGLE_CELL;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Holders are told apart by class, not by view type; the double and single cells bind the
        // same way and differ only in holder class and span width.
        if(holder instanceof SectionViewHolder) {
            SectionViewHolder sectionViewHolder = ((SectionViewHolder) holder);
            sectionViewHolder.title.setText(gridArrayList.get(position).getTitle());
            imageLoader.displayImage("assets://modern_dash/" + gridArrayList.get(position).getSectionIcon() + ".png", sectionViewHolder.image, doption);
        }
        else if(holder instanceof CaptionViewHolder) {
            CaptionViewHolder sectionViewHolder = ((CaptionViewHolder) holder);
            sectionViewHolder.title.setText(gridArrayList.get(position).getTitle());
            imageLoader.displayImage("assets://modern_dash/" + gridArrayList.get(position).getSectionIcon() + ".png", sectionViewHolder.image, doption);
        }else if (holder instanceof  SliderViewHolder){
            SliderViewHolder sliderViewHolder =((SliderViewHolder) holder);

            ArrayList<SliderItem> horizontalListData = gridArrayList.get(position).getSliderList();
                // A new SliderListAdapter is created on every bind, sized with the same dpSize as
                // the grid cells, and the holder's own horizontal layout manager is reattached.
                SliderListAdapter sliderListAdapter = new SliderListAdapter(context,
                        horizontalListData, dpSize);
                sliderViewHolder.sliderRecycler.setHasFixedSize(true);
                sliderViewHolder.sliderRecycler.setLayoutManager(sliderViewHolder.layoutManager);
                sliderViewHolder.sliderRecycler.setAdapter(sliderListAdapter);
                sliderViewHolder.sliderRecycler.setNestedScrollingEnabled(false);

            // A row that was never recycled defaults to 0, the start of the slider. A stored -1,
            // which findFirstVisibleItemPosition returns when nothing is visible, is skipped by
            // the check below.
            int itempos = listPosition.get(position, 0);
            if (itempos >= 0) {
                sliderViewHolder.layoutManager.scrollToPositionWithOffset(itempos, 0);
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        if (viewType == VIEW_TYPE_DOUBLE_CELL) {
            View view = LayoutInflater.from(context).inflate(R.layout.otc_modern_griditem, viewGroup, false);
            return new SectionViewHolder(view, dpSize);
        }else if(viewType == VIEW_TYPE_SINGLE_CELL){
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.otc_modern_griditem, viewGroup, false);
            return new CaptionViewHolder(view, dpSize);
        }else if(viewType == VIEW_TYPE_SLIDER) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.otc_modern_slideritem, viewGroup, false);
            return new SliderViewHolder(view, dpSize);
        }
            // Not reached for the three types that getItemViewType returns.
            return null;
    }
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof SliderViewHolder) {
            // A position of NO_POSITION means the item is gone from the adapter, so no scroll
            // position is stored for it.
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) {
                int itempos = ((ModernGridAdapter.SliderViewHolder) holder).layoutManager.findFirstVisibleItemPosition();
                listPosition.put(pos, itempos);
            }
        }
        super.onViewRecycled(holder);
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public ImageView image;
        public LinearLayout sectionContainer;

        public SectionViewHolder(View view, int dpSize) {
            super(view);

            title = view.findViewById(R.id.dashboard_title);
            image = view.findViewById(R.id.dashboard_image);
            sectionContainer = view.findViewById(R.id.section_container);
            // The height is dpSize minus 4 dp so that the 2 dp margin on each side brings the cell
            // back to about dpSize; rounding may differ by a pixel on some densities.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    dpSize - dpToPx(4));
            int margin = dpToPx(2);
            layoutParams.setMargins(margin, margin, margin, margin);
            sectionContainer.setLayoutParams(layoutParams);
            view.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // The cast needs the context to implement DashboardClickListener. Taps made while the
            // position is NO_POSITION are ignored, and exceptions from the listener are printed
            // rather than thrown.
            listener = (DashboardClickListener) context;
            try {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onDashboardItemClick(v,gridArrayList.get(getAdapterPosition()).getSectionCode());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    public class CaptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public ImageView image;
        public LinearLayout sectionContainer;

        public CaptionViewHolder(View view, int dpSize) {
            super(view);

            title = view.findViewById(R.id.dashboard_title);
            image = view.findViewById(R.id.dashboard_image);
            sectionContainer = view.findViewById(R.id.section_container);
            captionLayParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    dpSize - dpToPx(4));
            int margin = dpToPx(2);
            captionLayParam.setMargins(margin, margin, margin, margin);
            sectionContainer.setLayoutParams(captionLayParam);

            view.setOnClickListener(this);
        }



        @Override
        public void onClick(View v) {
            // Forwards taps the same way as SectionViewHolder.
            listener = (DashboardClickListener) context;
            try {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onDashboardItemClick(v,gridArrayList.get(getAdapterPosition()).getSectionCode());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Gives every child except the first a left offset of spacing, so a slider row starts flush
     * and its items are separated by that gap; for example, 4 dp at density 2.0 gives an 8 px gap.
     */
    private static class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public GridSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);

            // Add spacing only to the second item onwards
            if (position != 0) {
                outRect.left = spacing; // Adjust the left margin to create space
            }
        }
    }

    /**
     * Uses the system display metrics rather than a context and truncates toward zero; for
     * example, 4 dp at density 2.625 gives 10 px, not 10.5.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
         return (int) (dp * displayMetrics.density);
    }

    public class SliderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public LinearLayout sliderContainer;
        protected RecyclerView sliderRecycler;
        protected LinearLayoutManager layoutManager;

        public SliderViewHolder(View view, int dpSize) {
            super(view);
            sliderContainer = view.findViewById(R.id.slider_container);
            sliderRecycler = view.findViewById(R.id.slider_recylerview);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    dpSize - dpToPx(4));
            int margin = dpToPx(2);
            layoutParams.setMargins(margin, margin, margin, margin);
            sliderContainer.setLayoutParams(layoutParams);
            // The layout manager lives as long as the holder and is reattached on each bind, so
            // listPosition stores and restores the scroll position through it.
            layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            // Added once here, because decorations accumulate and adding it on each bind would
            // stack the offsets every time the holder is reused.
            sliderRecycler.addItemDecoration(new GridSpacingDecoration(dpToPx(4)));
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
           listener = (DashboardClickListener) context;
            if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                try {
                    listener.onDashboardItemClick(view,gridArrayList.get(getAdapterPosition()).getSectionCode());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
