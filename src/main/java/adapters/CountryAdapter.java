/*
 * Binds a list of HashMap rows to list items that show a name and an image loaded from a URL. The
 * constructor prepares the shared Universal Image Loader singleton and a single set of display
 * options. getView then inflates a new row or reuses a recycled one through the holder stored in
 * the view's tag. It sets the "NAME" value as the text, tags the text view with "CODE", and asks
 * the loader to fetch the "IMG" URL into the row's ImageView.
 */
package adapters;

import com.dranevia.tamilcalendar.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class CountryAdapter extends BaseAdapter {
    private final Activity activity;
    ArrayList items;
    /**
     * Each getView call overwrites this, so it refers only to the holder of the row bound last.
     */
    ViewHolder holder;
    ImageLoader imageLoader = null;
    DisplayImageOptions displayOptions = null;

    public CountryAdapter(Activity activity, ArrayList list) {
        this.activity = activity;
        this.items = list;
        this.imageLoader = ImageLoader.getInstance();
        // The loader is a process-wide singleton, and it is initialized only when no one has done
        // so yet, so several adapters can share one default configuration.
        if (!this.imageLoader.isInited()) {
            this.imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        }
        // Images are cached in memory and on disk. The no_image drawable is shown while loading,
        // for an empty URL and on failure. RGB_565 stores 2 bytes per pixel instead of the 4 used
        // by ARGB_8888, which halves bitmap memory.
        this.displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.no_image).showImageForEmptyUri(R.drawable.no_image).showImageOnFail(R.drawable.no_image).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.items.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        return null;
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return 0;
    }

    @Override // android.widget.Adapter
    public View getView(int i, View view, ViewGroup viewGroup) {
        HashMap map = new HashMap();
        HashMap item = (HashMap) this.items.get(i);
        if (view == null) {
            // With a null parent the attach flag is ignored, so the inflated layout root is
            // returned as the row.
            view = this.activity.getLayoutInflater().inflate(R.layout.item_country_local, (ViewGroup) null, true);
            this.holder = new ViewHolder();
            this.holder.nameView = view.findViewById(R.id.nameCountry);
            this.holder.imageView = view.findViewById(R.id.flagImage);
            this.holder.nameView.setText((CharSequence) item.get("NAME"));
            this.holder.nameView.setTag(item.get("CODE"));
            ImageViewAware imageViewAware = new ImageViewAware(this.holder.imageView, false);
            this.imageLoader.displayImage((String) item.get("IMG"), imageViewAware, this.displayOptions);
            view.setTag(this.holder);
        } else {
            this.holder = (ViewHolder) view.getTag();
            this.holder.nameView.setText((CharSequence) item.get("NAME"));
            this.holder.nameView.setTag(item.get("CODE"));
            ImageViewAware imageViewAware = new ImageViewAware(this.holder.imageView, false);
            // A recycled row still gets a new request for the current element's URL, so it does
            // not keep showing the image of the row it last displayed.
            this.imageLoader.displayImage((String) item.get("IMG"), imageViewAware, this.displayOptions);
        }
        return view;
    }

    private static class ViewHolder {
        protected ImageView imageView;
        protected TextView nameView;

        private ViewHolder() {
        }
    }
}
