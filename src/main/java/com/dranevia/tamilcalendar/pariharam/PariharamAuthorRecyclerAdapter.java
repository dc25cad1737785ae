/*
 * Feeds a RecyclerView with a list of pariharam authors, with a header row before them and a
 * trailing no-records row after them. Items are appended through addItems and shown at adapter
 * positions shifted by one for the header, so binding and click handling both subtract one to
 * reach the list index. Each author row shows text fields and loads a picture through the shared
 * Universal Image Loader singleton. It shows or hides the info and contact icons from per-item Y
 * flags. Tapping a row while the network status reads ONLINE saves the item's share setting to
 * default preferences and opens PariharamDashboardList for that author id.
 */
package com.dranevia.tamilcalendar.pariharam;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class PariharamAuthorRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes; getItemViewType returns header, item or dummy, and onCreateViewHolder
     * throws a RuntimeException for any value outside these four.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_DUMMY = 3;
    private static final int TYPE_ITEM = 0;
    /**
     * Backing list, created empty in the constructor and only grown by addItems; list index i sits
     * at adapter position i + 1.
     */
    private ArrayList<PariharamItem> mItemList;
    SharedPreferences preferences;
    Context ctx;
    ImageLoader imageLoader = null;
    DisplayImageOptions displayOptions = null;
    /**
     * Read once from the ENGLISH_VIEW preference at construction to choose the English item
     * layout, so a later change to the preference only affects adapters created afterwards.
     */
    boolean appView;

    public PariharamAuthorRecyclerAdapter(Activity activity) {
        this.ctx = activity;
        this.mItemList = new ArrayList<PariharamItem>();
        // The loader is a process-wide singleton; it is initialised only if no earlier caller has
        // done so, and the first caller's context configures it.
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited())
            imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        // Every request uses the same placeholder while loading, for an empty URL and on failure,
        // caches in memory and on disk, and decodes to RGB_565, which uses two bytes per pixel and
        // no alpha.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.pariharam_holder_sq)
                .showImageForEmptyUri(R.drawable.pariharam_holder_sq)
                .showImageOnFail(R.drawable.pariharam_holder_sq)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        appView = preferences.getBoolean("ENGLISH_VIEW", false);
    }

    /**
     * The slot after the last item: with 3 items the positions are 0 header, 1 to 3 items and 4
     * this trailing row.
     */
    private boolean isPositionFooter(int position) {
        return position == mItemList.size() + 1;
    }

    /**
     * Appends without notifying observers, so the new rows appear only once the adapter is
     * notified; an empty argument changes nothing.
     */
    public void addItems(ArrayList<PariharamItem> mItemList) {
        this.mItemList.addAll(mItemList);
    }


    @Override
    public int getItemCount() {
        // Items plus the header and trailing slots, e.g. 3 items give 5 and an empty list gives 2,
        // so the header and trailing row show even with no data.
        return mItemList == null ? 1 : mItemList.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionFooter(position)) {
            return TYPE_DUMMY;
        }
        if (position == 0)
            return TYPE_HEADER;

        return TYPE_ITEM;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's own type; header and trailing rows carry no data, so only item
        // rows are filled.
        switch (holder.getItemViewType()) {
            case TYPE_ITEM:
                AuthorViewHolder authorViewHolder = (AuthorViewHolder) holder;

                // Position 1 maps to list index 0 because of the header.
                final PariharamItem pariharamItem = mItemList.get(position - 1);
                authorViewHolder.titleView.setText(pariharamItem.getTitle());
                // The subtitle and author, and below them the count and sub-text, are joined with
                // a space and trimmed, so an empty part leaves no stray space.
                authorViewHolder.subTitleView.setText((pariharamItem.getSubTitle() + " " + pariharamItem.getAuthor()).trim());
                authorViewHolder.subTextView.setText((pariharamItem.getRsCount() + " " + pariharamItem.getSubText()).trim());
                authorViewHolder.readButton.setText(pariharamItem.getBtnText());
                // Expects a non-null flag and compares it to Y case-insensitively. When it
                // matches, the author image becomes clickable, and both the image and the info
                // icon carry the item's info as their tag.
                if (pariharamItem.getCanShowAuthInfo().equalsIgnoreCase("Y")) {
                    authorViewHolder.authorImageView.setClickable(true);
                    authorViewHolder.authorInfoView.setVisibility(View.VISIBLE);
                    authorViewHolder.authorImageView.setTag(pariharamItem.getInfo());
                    authorViewHolder.authorInfoView.setTag(pariharamItem.getInfo());
                } else {
                    // INVISIBLE rather than GONE keeps the icon's space in the row.
                    authorViewHolder.authorInfoView.setVisibility(View.INVISIBLE);
                    authorViewHolder.authorImageView.setClickable(false);
                }

                // Same pattern as above: the phone icon is tagged with the contact value and the
                // mail icon with the email.
                if (pariharamItem.getCanShowContactInfo().equalsIgnoreCase("Y")) {
                    authorViewHolder.authorMailView.setVisibility(View.VISIBLE);
                    authorViewHolder.authorPhoneView.setVisibility(View.VISIBLE);
                    authorViewHolder.authorPhoneView.setTag(pariharamItem.getContact());
                    authorViewHolder.authorMailView.setTag(pariharamItem.getEmail());

                } else {
                    authorViewHolder.authorMailView.setVisibility(View.INVISIBLE);
                    authorViewHolder.authorPhoneView.setVisibility(View.INVISIBLE);
                }
                // false tells the loader not to measure the view's actual size.
                ImageViewAware imageAware = new ImageViewAware(authorViewHolder.authorImageView, false);

                imageLoader.displayImage(pariharamItem.getImgUrl(), imageAware, displayOptions);

                break;
            case TYPE_HEADER:
                break;
            case TYPE_FOOTER:
                ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
                progressViewHolder.progressBar.setIndeterminate(true);
                break;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Item rows use the default or the English layout depending on appView.
        switch (viewType) {
            case TYPE_ITEM:
                View view = null;
                if (!appView)
                    view = inflater.inflate(R.layout.pariharam_author_dashboard_recyclerview_item, parent, false);
                else
                    view = inflater.inflate(R.layout.pariharam_author_dashboard_recyclerview_item_en, parent, false);
                viewHolder = new AuthorViewHolder(view);
                break;
            case TYPE_HEADER:
                View headerView = inflater.inflate(R.layout.recycler_header, parent, false);
                viewHolder = new HeaderViewHolder(headerView);

                break;
            case TYPE_FOOTER:
                View footerView = inflater.inflate(R.layout.progress_item, parent, false);
                viewHolder = new ProgressViewHolder(footerView);
                break;
            // The trailing slot's type; it inflates the no_records layout whether or not the list
            // is empty.
            case TYPE_DUMMY:
                View dummyView = inflater.inflate(R.layout.no_records, parent, false);
                viewHolder = new NoRecordsViewHolder(dummyView);
                break;
            default:
                throw new RuntimeException("Invalid view type " + viewType);
        }
        return viewHolder;
    }

    /**
     * Caches the item row's views once per holder. Its single click listener looks up the item at
     * click time from the holder's current position, so a recycled holder opens the item it now
     * shows.
     */
    private class AuthorViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView subTitleView;
        private final TextView subTextView;
        private final ImageView authorImageView;
        private final TextView readButton;
        private final ImageView authorPhoneView;
        private final ImageView authorMailView;
        private final ImageView authorInfoView;

        public AuthorViewHolder(View itemView) {

            super(itemView);
            titleView = itemView.findViewById(R.id.topic_title);
            subTitleView = itemView.findViewById(R.id.sub_title);
            subTextView = itemView.findViewById(R.id.sub_text);
            authorImageView = itemView.findViewById(R.id.author_image);
            authorInfoView = itemView.findViewById(R.id.author_info);
            readButton = itemView.findViewById(R.id.read_btn);
            authorPhoneView = itemView.findViewById(R.id.author_phone_info);
            authorMailView = itemView.findViewById(R.id.author_mail_info);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int adapterPosition = getAdapterPosition();
                    // NO_POSITION is returned while the row is being removed or its position
                    // awaits layout, and the tap is ignored then.
                    if (adapterPosition == RecyclerView.NO_POSITION)
                        return;
                    int itemPosition = adapterPosition - 1;
                    final PariharamItem pariharamItem = mItemList.get(itemPosition);
                    // Only a status equal to ONLINE, ignoring case, goes on; otherwise the tap
                    // does nothing.
                    boolean onLine = NetworkUtils.getNetworkStatus(ctx).equalsIgnoreCase("ONLINE");
                    if (onLine) {
                        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(view.getContext());
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("CAN_WEBVIEW_SHARE_SHOW", pariharamItem.getTextShare());
                        // commit writes synchronously, so the share value is stored before the
                        // next activity starts.
                        editor.commit();
                        Intent detailsIntent = new Intent(view.getContext(), PariharamDashboardList.class);
                        detailsIntent.putExtra("authorId", pariharamItem.getAuthorId());
                        view.getContext().startActivity(detailsIntent);
                    }
                }
            });
        }
    }


    /**
     * ProgressViewHolder
     **/
    static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }

    /**
     * HeaderViewHolder
     **/
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * NoRecordsViewHolder
     **/
    static class NoRecordsViewHolder extends RecyclerView.ViewHolder {
        public NoRecordsViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Ids are just positions, so a row's id changes when items are inserted before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
