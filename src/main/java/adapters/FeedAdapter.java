/*
 * Renders a mixed feed list in which each element's runtime class picks its row layout.
 * getItemViewType maps header, sponsored, detail and local elements, and anything else, to view
 * types 0 to 4. getViewTypeCount declares those five types, so the list recycles a row only for
 * another row of the same type. getView inflates a new row or reuses a recycled one for that type,
 * then fills it from the element's public fields. Sponsored rows also load a thumbnail through the
 * shared Universal Image Loader singleton, which the constructor initializes if it isn't already.
 */
package adapters;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import android.app.Activity;
import android.content.Context;
import com.dranevia.tamilcalendar.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class FeedAdapter extends BaseAdapter {
    private final Activity activity;
    ArrayList items;
    private LayoutInflater inflater;
    String type = "1";
    DisplayImageOptions displayOptions = null;
    ImageLoader imageLoader = null;

    /**
     * This base holder is cached in each row's tag, and each subclass stands for one layout. A
     * layout fills only the fields it has views for, and leaves the rest null.
     */
    public static abstract class ViewHolder {
        public TextView titleView;
        public TextView subtitleView;
        public TextView detailView;
        public ImageView thumbnail;

        public static class ClassicHolder extends ViewHolder {
        }

        public static class SpacerHolder extends ViewHolder {
        }

        public static class LocalHolder extends ViewHolder {
        }

        public static class RowHolder extends ViewHolder {
        }

        public static class TitleHolder extends ViewHolder {
        }
    }

    public FeedAdapter(Activity activity, ArrayList list) {
        this.activity = activity;
        this.items = list;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = ImageLoader.getInstance();
        if (!this.imageLoader.isInited()) {
            this.imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        }
        // Images are cached in memory and on disk, scaled to fit the target view exactly, and
        // faded in over 300 milliseconds once loaded.
        this.displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).displayer(new FadeInBitmapDisplayer(300)).build();
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.items.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int i) {
        // Returns the boxed position, not the list element, and getItemId likewise uses the
        // position as the id.
        return Integer.valueOf(i);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return position;
    }

    @Override // android.widget.BaseAdapter, android.widget.Adapter
    public int getItemViewType(int position) {
        // The checks run in this order and the first match wins. An element that is an instance of
        // more than one of these classes gets the type checked earliest.
        if (this.items.get(position) instanceof DetailListing) {
            return 2;
        }
        if (this.items.get(position) instanceof SponsoredListing) {
            return 1;
        }
        if (this.items.get(position) instanceof LocalListing) {
            return 3;
        }
        if (this.items.get(position) instanceof HeaderListing) {
            return 0;
        }
        // Anything not matched above falls to type 4, which getView casts to NormalListing, so
        // every other element must be a NormalListing.
        return 4;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        View itemView;
        ViewHolder textHolder;
        View rowView;
        // A recycled view handed back by the list comes from a row of the same view type. That is
        // why each cast of view.getTag() below to one holder subclass holds.
        int itemViewType = getItemViewType(position);
        if (itemViewType == 0) {
            if (view == null) {
                itemView = this.inflater.inflate(R.layout.item_title, (ViewGroup) null);
                textHolder = new ViewHolder.TitleHolder();
                textHolder.titleView = itemView.findViewById(R.id.title);
                itemView.setTag(textHolder);
            } else {
                textHolder = (ViewHolder.TitleHolder) view.getTag();
                itemView = view;
            }
            // The text is set after the branch, so new rows and recycled rows are both bound to
            // the current element.
            textHolder.titleView.setText(((HeaderListing) this.items.get(position)).title);
            return itemView;
        } else if (itemViewType == 1) {
            if (view == null) {
                View inflated = this.inflater.inflate(R.layout.list_item_row, (ViewGroup) null);
                ViewHolder.RowHolder newHolder = new ViewHolder.RowHolder();
                newHolder.titleView = inflated.findViewById(R.id.title);
                newHolder.subtitleView = inflated.findViewById(R.id.subtitle);
                newHolder.thumbnail = inflated.findViewById(R.id.listThumbnail);
                inflated.setTag(newHolder);
                holder = newHolder;
                rowView = inflated;
            } else {
                holder = (ViewHolder.RowHolder) view.getTag();
                rowView = view;
            }
            // This runs for new and recycled rows alike, so a reused row requests the current
            // element's thumbnail.
            this.imageLoader.displayImage(((SponsoredListing) this.items.get(position)).imageUrl, holder.thumbnail, this.displayOptions);
            holder.titleView.setText(((SponsoredListing) this.items.get(position)).name);
            // The subtitle joins location and city with a comma and a space: "Park Street" and
            // "Kolkata" give "Park Street, Kolkata".
            holder.subtitleView.setText(((SponsoredListing) this.items.get(position)).location + ", " + ((SponsoredListing) this.items.get(position)).city);
            return rowView;
        } else if (itemViewType == 2) {
            if (view == null) {
                view = this.inflater.inflate(R.layout.spacer_item, (ViewGroup) null);
                // The spacer row shows no element data. Its holder is stored only so that the
                // recycled view's tag has the type cast on reuse.
                view.setTag(new ViewHolder.SpacerHolder());
            } else {
                ViewHolder.SpacerHolder tag = (ViewHolder.SpacerHolder) view.getTag();
            }
            return view;
        } else if (itemViewType == 3) {
            if (view == null) {
                View inflatedLocal = this.inflater.inflate(R.layout.item_local, (ViewGroup) null);
                ViewHolder.LocalHolder localHolder = new ViewHolder.LocalHolder();
                localHolder.titleView = inflatedLocal.findViewById(R.id.title);
                localHolder.subtitleView = inflatedLocal.findViewById(R.id.subtitle);
                localHolder.detailView = inflatedLocal.findViewById(R.id.details);
                inflatedLocal.setTag(localHolder);
                ViewHolder.LocalHolder createdHolder = localHolder;
                view = inflatedLocal;
                textHolder = createdHolder;
            } else {
                textHolder = (ViewHolder.LocalHolder) view.getTag();
            }
            textHolder.titleView.setText(((LocalListing) this.items.get(position)).name);
            textHolder.subtitleView.setText(((LocalListing) this.items.get(position)).location + ", " + ((LocalListing) this.items.get(position)).city);
            // Local rows add a third line, taken from shortNotes, below the same comma-joined
            // location and city.
            textHolder.detailView.setText(((LocalListing) this.items.get(position)).shortNotes);
            return view;
        } else if (itemViewType != 4) {
            return view;
        } else {
            if (view == null) {
                itemView = this.inflater.inflate(R.layout.item_classic, (ViewGroup) null);
                holder = new ViewHolder.ClassicHolder();
                holder.titleView = itemView.findViewById(R.id.title);
                itemView.setTag(holder);
            } else {
                holder = (ViewHolder.ClassicHolder) view.getTag();
                itemView = view;
            }
            holder.titleView.setText(((NormalListing) this.items.get(position)).name);
            return itemView;
        }
    }

    @Override // android.widget.BaseAdapter
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (0 to 4), since every
        // type has to be below this count.
        return 5;
    }
}
