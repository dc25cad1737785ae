/*
 * Shows one shared list of items in a RecyclerView as three kinds of row: order headings, profile
 * cards and a loading spinner. Each item's view-type code decides which row it gets. The
 * constructor picks image placeholders from a stored gender preference and attaches a scroll
 * listener that asks for the next page near the list's end. The isLoading flag blocks further page
 * requests until the caller calls setLoaded. Profile-row clicks send the adapter position to the
 * listener registered through AdpaterProfileOnItemClickListener.
 */
package com.dranevia.matrimony;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.MessageEndlessListView;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.NetworkUtils2;
import com.dranevia.utils.ProgressViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class OmmProfileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter keeps the caller's list reference rather than a copy, so items the caller adds
     * become visible once it notifies the adapter.
     */
    private ArrayList<OmmProfileItem> ommProfilelistItemArrayList;
    private Context context;
    private ImageLoader imageLoader;
    /**
     * Stays null when no gender preference is stored, and is then passed as null to every
     * displayImage call.
     */
    private DisplayImageOptions doption = null;
    /**
     * A page is requested once the last visible position is within this many rows of the end. For
     * example, with 20 items and last visible position 16, 20 <= 16 + 4 triggers a load.
     */
    private int visibleThreshold = 4;
    private int lastVisibleItem, totalItemCount;
    /**
     * Set when a load is requested and cleared only by setLoaded, so one page is asked for at a
     * time.
     */
    private boolean isLoading;
    private MessageEndlessListView.OnLoadMoreListener mOnLoadMoreListener;
    /**
     * These codes are returned by getItemViewType and matched again in onCreateViewHolder.
     */
    private final int VIEW_TYPE_HEADING = 0;
    private final int VIEW_TYPE_ITEM = 1;
    private final int TYPE_LOADING = 2;
    private OnItemSelectedListener itemSelectedListener;

    public static class OrderViewHolder extends RecyclerView.ViewHolder {

        public TextView orderIdView, purchasedDateView;

        public OrderViewHolder(View itemView) {
            super(itemView);

            orderIdView = itemView.findViewById(R.id.omm_order_id);
            purchasedDateView = itemView.findViewById(R.id.omm_purchased_date);

        }
    }

    /**
     * An inner class rather than a static one, because onClick needs the adapter's
     * itemSelectedListener.
     */
    public class ProfileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private final TextView nameView;
        private final ImageView photoView;
        private final TextView idView;
        private final TextView detailsView;
        private final TextView statusView;
        private final ImageView marriedImageView;

        public ProfileViewHolder(View v) {
            super(v);

            nameView = v.findViewById(R.id.omm_profile_name);
            photoView = v.findViewById(R.id.omm_profile_img);
            idView = v.findViewById(R.id.omm_profile_id);
            detailsView = v.findViewById(R.id.omm_profile_details);
            statusView = v.findViewById(R.id.omm_profile_type);
            marriedImageView = v.findViewById(R.id.omm_married_img);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int pos = getAdapterPosition();
            // NO_POSITION comes back while the holder is being removed or before layout, so the
            // click is dropped.
            if (pos == RecyclerView.NO_POSITION) return;
            // The item-selected listener must be registered before any profile row can be clicked.
            itemSelectedListener.onItemSelected(pos);
        }
    }

    public OmmProfileListAdapter(final Context context, RecyclerView view, ArrayList<OmmProfileItem> ommProfilelistItemArrayList) {

        this.ommProfilelistItemArrayList = ommProfilelistItemArrayList;
        this.context = context;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The empty default means no display options are built below.
        String genderType = sp.getString("omm_profile_gender_type", "");

        imageLoader = ImageLoader.getInstance();

        // ImageLoader is a process-wide singleton, so only the first adapter created initializes
        // it and later ones reuse that setup.
        if (!imageLoader.isInited())
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));

        // Placeholders show the opposite gender of the user's own profile
        if (!genderType.isEmpty()) {
            // A stored "F" (any case) gives the male placeholder, and any other non-empty value
            // gives the female one. RGB_565 uses half the memory per pixel of ARGB_8888.
            doption = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading(genderType.equalsIgnoreCase("F") ? R.drawable.omm_placeholder_male : R.drawable.omm_placeholder_female)
                    .showImageForEmptyUri(genderType.equalsIgnoreCase("F") ? R.drawable.omm_placeholder_male : R.drawable.omm_placeholder_female)
                    .showImageOnFail(genderType.equalsIgnoreCase("F") ? R.drawable.omm_placeholder_male : R.drawable.omm_placeholder_female)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        // The RecyclerView must already have a LinearLayoutManager set before this constructor
        // runs, since the cast and later calls depend on it.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();

        // Request the next page when the list is scrolled close to its end while online
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Scroll events while offline skip the check entirely and leave isLoading
                // unchanged.
                if (NetworkUtils2.isOnline(context).equalsIgnoreCase("ONLINE")) {

                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // The getItemCount of the layout manager includes any loading row the caller
                    // has appended.
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {

                        if (mOnLoadMoreListener != null)
                            mOnLoadMoreListener.onLoadMore();

                        // This is set even when no listener is registered, so nothing is requested
                        // again until setLoaded is called.
                        isLoading = true;
                    }
                }
            }
        });
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public void AdpaterProfileOnItemClickListener(OnItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than failing.
        return ommProfilelistItemArrayList == null ? 0 : ommProfilelistItemArrayList.size();
    }

    // "O" marks an order heading, "L" a profile; anything else shows the loading row
    @Override
    public int getItemViewType(int position) {
        // A null entry becomes the loading row, and so does a non-null item whose code is neither
        // "O" nor "L".
        OmmProfileItem item = ommProfilelistItemArrayList.get(position);

        if (item != null) {
            if (item.getViewType().equalsIgnoreCase("O"))
                return VIEW_TYPE_HEADING;
            else if (item.getViewType().equalsIgnoreCase("L"))
                return VIEW_TYPE_ITEM;
        }

        return TYPE_LOADING;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // The row kind is chosen from the holder's class, matching what onCreateViewHolder built
        // for this position's view type.
        if (holder instanceof ProfileViewHolder) {
            OmmProfileItem item = ommProfilelistItemArrayList.get(position);
            ProfileViewHolder profileviewHolder = (ProfileViewHolder) holder;

            profileviewHolder.nameView.setText(item.getName());
            profileviewHolder.idView.setText(item.getRegisteredPId());
            profileviewHolder.statusView.setText(item.getProfileType());

            imageLoader.displayImage(item.getThumbImage(), profileviewHolder.photoView, doption);

            // The fields are joined by string concatenation, so a null field appears as the text
            // "null".
            String detailsString = item.getAge() + ", " + item.getHeight() + ", "
                    + item.getCaste() + ", " + item.getReligion() + ", " + item.getLocation()
                    + ", " +
                    item.getProfession();

            profileviewHolder.detailsView.setText(detailsString);
            profileviewHolder.marriedImageView.setVisibility(item.getIsMarried().equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);
            // The married badge loads from the app's assets only for "Y". Other values pass a null
            // URI while the view is hidden.
            imageLoader.displayImage(item.getIsMarried().equalsIgnoreCase("Y") ? "assets://omm_married_img.png" : null, profileviewHolder.marriedImageView, doption);

            // A non-empty type other than the three listed keeps whatever background and
            // visibility the recycled holder last had.
            if (item.getProfileType().equalsIgnoreCase("Purchased")) {
                profileviewHolder.statusView.setBackgroundColor(context.getResources().getColor(R.color.omm_purchased_color));
                profileviewHolder.statusView.setVisibility(View.VISIBLE);
            } else if (item.getProfileType().equalsIgnoreCase("Viewed")) {
                profileviewHolder.statusView.setBackgroundColor(context.getResources().getColor(R.color.omm_viewed_color));
                profileviewHolder.statusView.setVisibility(View.VISIBLE);
            } else if (item.getProfileType().equalsIgnoreCase("Shortlisted")) {
                profileviewHolder.statusView.setBackgroundColor(context.getResources().getColor(R.color.omm_shortlisted_color));
                profileviewHolder.statusView.setVisibility(View.VISIBLE);
            } else if (item.getProfileType().trim().isEmpty()) {

                // INVISIBLE rather than GONE keeps the badge's space, so the row layout stays the
                // same.
                profileviewHolder.statusView.setVisibility(View.INVISIBLE);
            }
        } else if (holder instanceof OrderViewHolder) {

            OmmProfileItem item = ommProfilelistItemArrayList.get(position);
            OrderViewHolder orderviewHolder = (OrderViewHolder) holder;

            orderviewHolder.orderIdView.setText(item.getOrderId());
            orderviewHolder.purchasedDateView.setText(item.getDate());
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Any view type other than the loading and profile codes gets the order-heading layout.
        if (viewType == TYPE_LOADING) {

            View view = LayoutInflater.from(context).inflate(R.layout.item_progress, parent, false);
            return new ProgressViewHolder(view);
        } else if (viewType == VIEW_TYPE_ITEM) {

            View view = LayoutInflater.from(context).inflate(R.layout.omm_profile_list_item, parent, false);
            return new ProfileViewHolder(view);
        } else {

            View view = LayoutInflater.from(context).inflate(R.layout.omm_profile_order_item, parent, false);
            return new OrderViewHolder(view);
        }
    }

    /**
     * Must be called after the requested page has been added, or no further page is ever
     * requested.
     */
    public void setLoaded() {
        isLoading = false;
    }

    /**
     * Registering a new listener replaces the old one, and null turns off page requests without
     * stopping isLoading from being set.
     */
    public void setOnLoadMoreListener(MessageEndlessListView.OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }
}
