/*
 * Feeds a RecyclerView with medicine articles, framed by a header row at position 0 and a status
 * row after the last item, with native ad rows wherever an item is flagged as an ad.
 * getItemViewType maps each position to one of seven row kinds, and onCreateViewHolder inflates
 * the matching layout. onBindViewHolder fills article rows with title, counts, thumbnail and the
 * read/play controls for the item's content type. The status row shows a spinner, a network-error
 * row or a no-records row, chosen from the AppSettings load-more flag that matches the adapter's
 * type and from the current connectivity. Taps on article rows open the reader or run the item's
 * promotion, but only while the device is online.
 */
package com.dranevia.tamilcalendar.medicine;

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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.AppSettings;
import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import ads.AdmobNativeLoader;
import com.dranevia.utils.ReaderWebView;
import com.dranevia.utils.NetworkUtils;
import com.dranevia.utils.NetworkUtils2;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MedicineCategoryRecyclerAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes; they only need to be distinct, because the same value travels from
     * getItemViewType to onCreateViewHolder and onBindViewHolder.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_DUMMY = 3;
    private static final int TYPE_ERROR = 4;
    private static final int TYPE_NATIVEADS_FB = 5;
    private static final int TYPE_NATIVEADS_ADMOB = 6;
    /**
     * Shared singleton of the image library, initialised with its default configuration only by
     * the first adapter built.
     */
    ImageLoader imageLoader = null;
    DisplayImageOptions doption = null;
    Context ctx;
    HashMap<String, String> map;
    SharedPreferences pref;
    /**
     * English-view preference, read once in the constructor; it picks the English layouts for
     * article and error rows, so a change in the preference needs a new adapter.
     */
    boolean appView;
    static int selectedItem;
    /**
     * "P" selects the popular load-more flag for the status row, and any other value selects the
     * latest flag.
     */
    String type;
    /**
     * Created empty in the constructor and only grown by addItems, so it is never null.
     */
    private ArrayList<MedicineItem> mItemList;

    public MedicineCategoryRecyclerAdapter(Activity context, String type) {
        this.ctx = context;
        this.mItemList = new ArrayList<MedicineItem>();
        this.type = type;
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited())
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // Thumbnails are cached in memory and on disk, and the same placeholder shows while
        // loading, for an empty URL and on failure. RGB_565 decoding uses two bytes per pixel
        // instead of four.
        doption = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(R.drawable.medicie_holder)
                .showImageForEmptyUri(R.drawable.medicie_holder)
                .showImageOnFail(R.drawable.medicie_holder)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        appView = pref.getBoolean("ENGLISH_VIEW", false);
    }

    private boolean isPositionFooter(int position) {
        // With n items the list has n + 2 rows, so the status row sits at n + 1. For example, 3
        // items give row 0 as the header, rows 1 to 3 as articles and row 4 as the status row.
        return position == mItemList.size() + 1;
    }

    /**
     * Appends without notifying the RecyclerView, so once the adapter is attached the caller must
     * call notifyDataSetChanged, as the latest fragment does. A null argument makes
     * ArrayList.addAll throw a NullPointerException.
     */
    public void addItems(ArrayList<MedicineItem> mItems) {
        mItemList.addAll(mItems);
    }

    public int getContextCompactColor(int resId) {
        int color = ContextCompat.getColor(ctx,
                resId);
        return color;
    }

    @Override
    public int getItemCount() {
        // Two extra rows cover the header and the status row; the null branch would give only the
        // header, but mItemList is never null after construction.
        return (mItemList == null) ? 1 : mItemList.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The status row is decided again on every call, so a change in connectivity or in the
        // stored flag shows on the next layout or notify.
        if (isPositionFooter(position)) {
            if (type.equalsIgnoreCase("P")) {
                if (AppSettings.getPopularLoadMore().equalsIgnoreCase("Y")) {
                    // With the flag "Y" and a connection the row is a spinner, and with "Y" and no
                    // connection it is the tap-to-retry error row. Any other flag means there is
                    // nothing more to load, which gives the no-records row.
                    if (NetworkUtils2.isOnline(ctx)
                            .equalsIgnoreCase("ONLINE"))
                        return TYPE_FOOTER;
                    else
                        return TYPE_ERROR;
                } else {
                    return TYPE_DUMMY;
                }

            } else {
                if (AppSettings.getLatestLoadMore().equalsIgnoreCase("Y")) {
                    if (NetworkUtils2.isOnline(ctx)
                            .equalsIgnoreCase("ONLINE"))
                        return TYPE_FOOTER;
                    else
                        return TYPE_ERROR;
                } else {
                    return TYPE_DUMMY;
                }
            }

        } else if (position == 0) {
            return TYPE_HEADER;
        } else {
            // The item index is one less than the position because of the header. An ad with
            // network "FB" gets the FB type, and every other network gets the AdMob type.
            if (mItemList.get(position - 1).isAd()) {
                if (mItemList
                        .get(position - 1).getAdNetwork().equalsIgnoreCase("FB")) {
                    return TYPE_NATIVEADS_FB;
                } else {
                    return TYPE_NATIVEADS_ADMOB;
                }
            } else
                return TYPE_ITEM;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Switches on the type fixed when the holder was created, so each cast matches the class
        // built in onCreateViewHolder.
        switch (viewHolder.getItemViewType()) {
            case TYPE_ITEM:
                ItemViewHolder holder = (ItemViewHolder) viewHolder;

                // position 0 is the header, so items are shifted by one
                final MedicineItem lm = mItemList.get(position - 1);
                holder.storyTitle.setText(lm.getTitle());
                // Trimming after joining with a space stops an empty subtitle or author from
                // leaving a stray space.
                holder.authorName.setText((lm.getSubTitle() + " " + lm.getAuthor()).trim());
                holder.viewCount.setText(lm.getTextViews());
                holder.hearingCount.setText(lm.getAudioViews());

                ImageViewAware imageAware = new ImageViewAware(
                        holder.imageContainer, false);
                // Loads asynchronously; the placeholder from doption shows until the image
                // arrives.
                imageLoader.displayImage(lm.getThumbImage(), imageAware, doption);
                // "A" is audio only: reading is disabled and the text count shows "--". "AT"
                // enables both, while "T" is text only: playing is disabled and the audio count
                // shows "--". Each branch sets every control because holders are recycled; any
                // other type leaves the controls as this holder's previous item set them.
                if (lm.getType().equalsIgnoreCase("A")) {
                    // A non-clickable view delivers no taps, so the read listener set in the
                    // holder doesn't fire for audio-only items.
                    holder.readButton.setClickable(false);
                    holder.playButton.setClickable(true);
                    holder.playButton.setImageResource(R.drawable.play_button);
                    holder.hearIcon.setImageResource(R.drawable.hearing_btn);
                    holder.readButton.setImageResource(R.drawable.read_btn_disable_left);
                    holder.viewCount.setTextColor(getContextCompactColor(R.color.grey));
                    holder.hearingCount.setTextColor(getContextCompactColor(R.color.black_ash));
                    holder.viewCount.setText("--");
                } else if (lm.getType().equalsIgnoreCase("AT")) {
                    holder.readButton.setClickable(true);
                    holder.playButton.setClickable(true);
                    holder.playButton.setImageResource(R.drawable.play_button);
                    holder.hearIcon.setImageResource(R.drawable.hearing_btn);
                    holder.readButton.setImageResource(R.drawable.read_btn_left);
                    holder.viewCount.setTextColor(getContextCompactColor(R.color.black_ash));
                    holder.hearingCount.setTextColor(getContextCompactColor(R.color.black_ash));
                } else if (lm.getType().equalsIgnoreCase("T")) {
                    holder.readButton.setClickable(true);
                    holder.playButton.setClickable(false);
                    holder.playButton.setImageResource(R.drawable.play_button_disable);
                    holder.hearIcon.setImageResource(R.drawable.hearing_btn_disable);
                    holder.readButton.setImageResource(R.drawable.read_btn_left);
                    holder.viewCount.setTextColor(getContextCompactColor(R.color.black_ash));
                    holder.hearingCount.setTextColor(getContextCompactColor(R.color.grey));
                    holder.hearingCount.setText("--");
                }

                break;
            case TYPE_HEADER:

                break;
            case TYPE_FOOTER:
                ProgressViewHolder progressHolder = (ProgressViewHolder) viewHolder;
                // The spinner has no data to bind; only its endless animation is switched on.
                progressHolder.progressBar.setIndeterminate(true);

                break;
            // The header, no-records and error rows are static, and ad rows load their content
            // when the holder is created, so these cases bind nothing.
            case TYPE_DUMMY:
                break;
            case TYPE_ERROR:
                break;
            case TYPE_NATIVEADS_FB:
                break;
            case TYPE_NATIVEADS_ADMOB:
                break;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case TYPE_ITEM:
                if (!appView) {
                    view = inflater.inflate(R.layout.medicine_recyclerview_item,
                            parent, false);
                } else {
                    view = inflater.inflate(R.layout.medicine_recyclerview_item_en,
                            parent, false);
                }

                viewHolder = new ItemViewHolder(view);

                break;
            case TYPE_HEADER:
                view = inflater.inflate(R.layout.recycler_header, parent, false);

                viewHolder = new HeaderViewHolder(view);

                break;
            case TYPE_FOOTER:
                view = inflater.inflate(R.layout.progress_item, parent, false);

                viewHolder = new ProgressViewHolder(view);

                break;
            case TYPE_DUMMY:
                view = inflater.inflate(R.layout.no_records, parent, false);

                viewHolder = new NoRecordsViewHolder(view);

                break;
            case TYPE_ERROR:
                if (!appView) {
                    view = inflater.inflate(R.layout.network_problem, parent, false);
                } else {
                    view = inflater.inflate(R.layout.network_problem_en, parent, false);
                }

                viewHolder = new NetworkErrorViewHolder(view);

                break;
            case TYPE_NATIVEADS_FB:
                view = inflater.inflate(R.layout.adview_layout, parent, false);

                viewHolder = new FacebookAdViewHolder(view);
                break;
            case TYPE_NATIVEADS_ADMOB:
                view = inflater.inflate(R.layout.adview_layout, parent, false);

                viewHolder = new AdmobViewHolder(view);
                break;
            // An unknown view type falls back to the no-records row rather than leaving viewHolder
            // unset.
            default:
                view = inflater.inflate(R.layout.no_records, parent, false);

                viewHolder = new NoRecordsViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it follows the slot rather than the article in it.
        return position;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView storyTitle;
        private final TextView viewCount;
        private final TextView hearingCount;
        private final TextView authorName;
        private final ImageView readButton;
        private final ImageView playButton;
        private final ImageView imageContainer;
        private final ImageView hearIcon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            storyTitle = itemView.findViewById(R.id.storytitle);
            readButton = itemView.findViewById(R.id.read_btn);
            playButton = itemView.findViewById(R.id.play_btn);
            imageContainer = itemView.findViewById(R.id.imgcontainer);
            viewCount = itemView.findViewById(R.id.viewcount);
            hearingCount = itemView.findViewById(R.id.hearingcount);
            authorName = itemView.findViewById(R.id.author_name);
            hearIcon = itemView.findViewById(R.id.hear_icon);
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Subtracting one turns the adapter position into a list index: the header
                    // gives -1 and NO_POSITION gives -2, and the check below rejects both.
                    int position = getAdapterPosition() - 1;
                    if (position < 0) return;
                    MedicineItem lm = mItemList.get(position);
                    // Offline taps are ignored with no message to the user.
                    if (NetworkUtils.getNetworkStatus(ctx)
                            .equalsIgnoreCase("ONLINE")) {
                        // Default landing "A" hands the actionType and data fields of the item's
                        // promotion JSON to PromoFunction; any other landing opens the article URL
                        // in the reader screen.
                        if (lm.getDefaultLanding().equalsIgnoreCase("A")) {
                            String promoData = lm.getPromoData();
                            JSONObject jsonPromo;
                            try {
                                jsonPromo = new JSONObject(promoData);
                                PromoFunction promoFunction = new PromoFunction();
                                promoFunction.setPromotion(jsonPromo.getString("actionType"),
                                        jsonPromo.getString("data"), ctx);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Intent intent = new Intent(v
                                    .getContext(), ReaderWebView.class);
                            // The reader gets the trimmed text URL, the fixed section "medicine"
                            // and the title currently held by the dashboard list.
                            intent.putExtra("url", lm.getTextUrl().trim());
                            intent.putExtra("sectionType", "medicine");
                            intent.putExtra("screenTitle", MedicineCategoryDashboardList.getHeaderTitle());
                            v.getContext().startActivity(intent);
                        }
                    }
                }
            });
            // Opens the reader directly, whatever the item's default landing is.
            readButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition() - 1;
                    if (position < 0) return;
                    MedicineItem lm = mItemList.get(position);
                    if (NetworkUtils.getNetworkStatus(ctx)
                            .equalsIgnoreCase("ONLINE")) {
                        Intent intent = new Intent(v
                                .getContext(), ReaderWebView.class);
                        intent.putExtra("url", lm.getTextUrl().trim());
                        intent.putExtra("sectionType", "medicine");
                        intent.putExtra("screenTitle", MedicineCategoryDashboardList.getHeaderTitle());
                        v.getContext().startActivity(intent);
                    }
                }
            });
            // Always runs the promotion, whatever the default landing is; for text-only items
            // onBindViewHolder makes this button non-clickable.
            playButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition() - 1;
                    if (position < 0) return;
                    MedicineItem lm = mItemList.get(position);
                    if (NetworkUtils.getNetworkStatus(ctx)
                            .equalsIgnoreCase("ONLINE")) {
                        String promoData = lm.getPromoData();
                        JSONObject jsonPromo;
                        try {
                            jsonPromo = new JSONObject(promoData);
                            PromoFunction promoFunction = new PromoFunction();
                            promoFunction.setPromotion(jsonPromo.getString("actionType"), jsonPromo.getString("data"), ctx);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    static class NoRecordsViewHolder extends RecyclerView.ViewHolder {
        public NoRecordsViewHolder(View itemView) {
            super(itemView);
        }
    }

    class NetworkErrorViewHolder extends RecyclerView.ViewHolder {

        public NetworkErrorViewHolder(View itemView) {
            super(itemView);
            // Tapping the error row rebinds every row, which decides the status row again: if the
            // connection is back and the flag is still "Y", it turns into the spinner.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyDataSetChanged();
                }
            });
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Both ad holders inflate the same layout and use the same AdMob loader. The ad is requested
     * once, when the holder is created, so a recycled ad row keeps the ad it already loaded.
     */
    class FacebookAdViewHolder extends RecyclerView.ViewHolder {

        public FacebookAdViewHolder(View itemView) {
            super(itemView);
            new AdmobNativeLoader().load(itemView, ctx);
        }
    }

    class AdmobViewHolder extends RecyclerView.ViewHolder {

        public AdmobViewHolder(View itemView) {
            super(itemView);
            new AdmobNativeLoader().load(itemView, ctx);
        }
    }
}
