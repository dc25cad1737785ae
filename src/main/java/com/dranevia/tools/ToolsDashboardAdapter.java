/*
 * Shows a list of tools, each row with a title and an icon image read from the app's assets. The
 * constructor keeps the caller's list, makes sure the shared Universal Image Loader singleton is
 * set up, and builds one set of display options. onCreateViewHolder inflates a row, and
 * onBindViewHolder fills it from the item at that position. Row taps travel from the view holder
 * to whichever listener was last registered.
 */
package com.dranevia.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class ToolsDashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  ImageLoader imageLoader;
  DisplayImageOptions displayOptions = null;
  private ArrayList<ToolItem> toolsItemArrayList;
  private Context mContext;
  private ToolItemClickListener mItemClickListener;
  private final int REQUEST_CODE_CAMERA = 1;
  private Bundle bundle;



  /**
   * Registers itself on the whole row view, so a tap anywhere in the row reaches onClick.
   */
  public class ToolViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView toolName;
    public ImageView toolImage;

    public ToolViewHolder(View view) {
      super(view);
      this.toolName = view.findViewById(R.id.toolName);
      this.toolImage = view.findViewById(R.id.toolImage);
      view.setOnClickListener(this);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
      // Taps before any listener is registered are ignored, and exceptions thrown by the listener
      // are printed rather than propagated.
      if (ToolsDashboardAdapter.this.mItemClickListener != null) {
        try {
          ToolsDashboardAdapter.this.mItemClickListener.onItemClick(view, getAdapterPosition());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  public interface ToolItemClickListener {
    void onItemClick(View view, int i);
  }


  public ToolsDashboardAdapter(ArrayList<ToolItem> toolsItemArrayList, Context mContext) {
    this.toolsItemArrayList = toolsItemArrayList;
    this.mContext = mContext;
    imageLoader = ImageLoader.getInstance();
    // The loader is process-wide, so it gets the default configuration only once and later
    // adapters reuse it.
    if(!imageLoader.isInited())imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

    // RGB_565 stores 2 bytes per pixel instead of 4, and EXACTLY scales decoded images down to the
    // target view size.
    displayOptions =
            new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();


  }

  public void ToolsAdapterOnItemClickListener(ToolItemClickListener iItemClickListener) {
    this.mItemClickListener = iItemClickListener;
  }

  @Override
  public int getItemCount() {
    return toolsItemArrayList.size();
  }

  @Override // androidx.recyclerview.widget.RecyclerView.Adapter
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    // The cast holds because onCreateViewHolder only creates ToolViewHolder instances.
    ToolViewHolder toolViewHolder = (ToolViewHolder) viewHolder;



    ToolItem inputItem = toolsItemArrayList.get(position);

    toolViewHolder.toolName.setText(inputItem.getTitle());
    imageLoader.displayImage("assets://tools_images/" + inputItem.getIcon() + ".png",
            toolViewHolder.toolImage, displayOptions);

  }

  @Override
  public ToolViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    // The parent supplies layout params, and attachToRoot is false because RecyclerView attaches
    // the row itself.
    View inflate = LayoutInflater.from(mContext).inflate(R.layout.tools_dashboard_item, viewGroup, false);

    return new ToolViewHolder(inflate);
  }


}
