/*
 * Shows a list of temple items in a RecyclerView. Each row is inflated from the promo layout and
 * filled by a TempleViewHolder. The holder gets the row's item, one image loader and
 * display-options pair shared by all rows, and the click listener passed in by the caller. The
 * adapter keeps the caller's list reference rather than a copy, so items the caller adds appear
 * once it calls notifyDataSetChanged.
 */
package com.dranevia.tamilcalendar.promolist;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.otc_temples.TempleItem2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class TemplePromoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context ctx;
    /**
     * The caller owns and fills this list. Elements are typed Object, but onBindViewHolder reads
     * every element as a TempleItem2.
     */
    private ArrayList<Object> arrayList;
    private ImageLoader imageLoader = null;
    private DisplayImageOptions displayOptions = null;
    private TempleViewHolder.TempleClickListener listener;

    public TemplePromoAdapter(Context ctx, ArrayList<Object> arrayList, TempleViewHolder.TempleClickListener listener){
        this.ctx = ctx;
        this.arrayList = arrayList;
        this.listener = listener;
        // ImageLoader is a process-wide singleton. It is given the default configuration only the
        // first time, so later adapters reuse whatever configuration is already in place.
        this.imageLoader = ImageLoader.getInstance();
        if (!this.imageLoader.isInited()) {
            this.imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));
        }
        // Built once and shared by every row. It uses temple_holder as the placeholder drawable,
        // EXACTLY scaling and RGB_565 bitmaps, which take 2 bytes per pixel instead of 4 for
        // ARGB_8888.
        this.displayOptions =
                new DisplayImageOptions
                        .Builder()
                        .v(true)
                        .D(R.drawable.temple_holder)
                        .B(R.drawable.temple_holder)
                        .C(R.drawable.temple_holder)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .w(true)
                        .build();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row view itself.
        View contact= LayoutInflater.from(ctx).inflate(R.layout.promo_temple_recyclerview_item,parent,false);
        return new TempleViewHolder(contact,listener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof TempleViewHolder){
            TempleViewHolder v = (TempleViewHolder) holder;
            // Precondition: the element at this position must be a TempleItem2, or the cast throws
            // ClassCastException.
            TempleItem2 singleRow = (TempleItem2) arrayList.get(position);
            v.bind(singleRow,imageLoader,displayOptions);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows instead of throwing.
        return arrayList == null ? 0 : arrayList.size();
    }

}
