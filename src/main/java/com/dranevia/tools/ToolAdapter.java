/*
 * Binds a list of ToolItem entries to grid cells inflated from tool_layout, setting each cell's
 * title and loading its icon through the shared Universal Image Loader from assets/tools_images.
 * Each holder listens for taps on its whole cell and passes the adapter position to the
 * OnItemClickListener set by the host, if one is set.
 */
package com.dranevia.tools;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;

import java.util.ArrayList;

public class ToolAdapter extends RecyclerView.Adapter {
    /**
     * Raw list: every element must be a ToolItem, since onBindViewHolder casts it.
     */
    private ArrayList items;
    final private int itemViewType = 0x1;
    private Context context;
    private OnItemClickListener listener;
    DisplayImageOptions displayOptions = null;
    ImageLoader imageLoader;

    public ToolAdapter(ArrayList list, Context ctx) {
        items = list;
        context = ctx;

        imageLoader = ImageLoader.getInstance();
        // Same k()/j() guard as AppThemeSwitching, here with ImageLoaderConfiguration.createDefault(context).
        if( !imageLoader.isInited() )
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public class ToolViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView icon;
        public TextView title;

        public ToolViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.toolTitle);
            icon = view.findViewById(R.id.toolIcon);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(listener != null){
                try{
                    // The position is -1 when the holder is no longer bound to the adapter; an
                    // exception thrown by the listener, in that or any other case, is printed and
                    // dropped.
                    listener.onItemClick(v,this.getAbsoluteAdapterPosition());
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public ToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the cell the parent's layout params
        // while leaving attachment to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.tool_layout, parent,false);
        return new ToolViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ToolViewHolder toolViewHolder = (ToolViewHolder) holder;
        ToolItem item = (ToolItem) items.get(position);

        toolViewHolder.title.setText(item.getTitle());
        imageLoader.displayImage("assets://tools_images/" + item.getIcon() + ".png", toolViewHolder.icon, displayOptions);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
