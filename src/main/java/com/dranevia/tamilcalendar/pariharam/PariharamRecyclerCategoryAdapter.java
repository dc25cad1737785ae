/*
 * Feeds a RecyclerView list of pariharam entries with a header row at position 0 and one status
 * row after the last entry. Callers append entries through addItems. getItemViewType then maps
 * each position to a header, content, native-ad or status kind, and onCreateViewHolder inflates
 * the matching layout; a preference read once picks the default or English variant.
 * onBindViewHolder fills content rows with text, counts and a thumbnail from the shared Universal
 * Image Loader. Depending on an AppSettings flag and current connectivity, the status row shows a
 * spinner, a network-error view or a no-records view. While online, clicking a content row either
 * runs a promotion action parsed from the entry's JSON or opens ReadPariharam with the entry's
 * text URL.
 */
package com.dranevia.tamilcalendar.pariharam;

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

import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.ReadPariharam;
import com.dranevia.tamilcalendar.AppSettings;
import com.dranevia.utils.NetworkUtils;
import com.dranevia.utils.NetworkUtils2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PariharamRecyclerCategoryAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder. A code with no case in onCreateViewHolder falls to the no-records layout.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_DUMMY = 3;
    private static final int TYPE_ERROR = 4;
    private static final int TYPE_NATIVEADS_FB = 5;
    private static final int TYPE_NATIVEADS_ADMOB = 6;

    /**
     * Shared image loader singleton plus display options that are built once in the constructor
     * and reused for every thumbnail.
     */
    ImageLoader imageLoader = null;
    DisplayImageOptions displayOptions = null;
    /**
     * True when the ENGLISH_VIEW preference was set at construction time. It selects the _en
     * layouts for content and error rows and is never read again, so a change needs a new adapter.
     */
    boolean appView;

    SharedPreferences pref;


    /**
     * Backing list of entries and ads. List index i is shown at adapter position i + 1 because
     * position 0 is the header.
     */
    private ArrayList<PariharamItem> mItemList = new ArrayList<>();
    /**
     * Category code: "P" (any case) makes the status row follow the paid pariharam flag, and any
     * other value follows the general flag.
     */
    String type;

    Context ctx;

    /**
     * Initializes the global ImageLoader with a default configuration only when it is not yet
     * initialized, so a configuration set up elsewhere is kept.
     */
    public PariharamRecyclerCategoryAdapter(Activity activity, String type) {
        this.ctx = activity;
        this.type = type;
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        }

        // Thumbnails are cached in memory and on disk and show the same placeholder while loading,
        // for an empty URI and on failure. They are scaled exactly to the view and decoded as
        // RGB_565, which takes two bytes per pixel instead of four.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.pariharam_placeholder)
                .showImageForEmptyUri(R.drawable.pariharam_placeholder)
                .showImageOnFail(R.drawable.pariharam_placeholder)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        pref = PreferenceManager.getDefaultSharedPreferences(activity);

        appView = pref.getBoolean("ENGLISH_VIEW",false);
    }

    //Check item is footer or not
    private boolean isPositionFooter(int position) {
        // The status row sits one past the last entry. With 3 entries, position 0 is the header,
        // positions 1 to 3 are entries and position 4 is the status row.
        return position ==  mItemList.size()+1;
    }


    //add items into recyclerview
    public void addItems(ArrayList<PariharamItem> list) {
        // Appends without calling any notify method, so new rows appear only after the caller
        // notifies the adapter. Duplicates are kept as given.
        mItemList.addAll(list);
    }


    /**
     * Resolves a color resource against the adapter's context; used for the count text colors
     * during binding.
     */
    public int getContextCompactColor(int color){
        return ContextCompat.getColor(ctx,color);
    }

    @Override
    public int getItemCount() {
        if (mItemList == null) {
            return 1;
        }
        // Entries plus the header and the status row, so an empty list still yields 2 rows.
        return mItemList.size() + 2;
    }


    @Override
    public int getItemViewType(int position) {

        // The status row's kind is recomputed on every call, so the flag and connectivity are read
        // again whenever the row is rebound. A flag of "Y" gives the spinner when online and the
        // error row otherwise. Any other flag value gives the no-records row.
        if (isPositionFooter(position))
            if(type.equalsIgnoreCase("P")) {
                if (AppSettings.getPaidPariharamFlag().equalsIgnoreCase("Y")) {
                    if (NetworkUtils2.isOnline(ctx).equalsIgnoreCase("ONLINE")) {
                        return TYPE_FOOTER;
                    }else{
                        return TYPE_ERROR;
                    }

                }else {
                    return TYPE_DUMMY;
                }
            }else{
                // Non-paid categories apply the same online, error and no-records logic to the
                // general pariharam flag.
                if (AppSettings.getPariharamFlag().equalsIgnoreCase("Y")) {
                    if (NetworkUtils2.isOnline(ctx).equalsIgnoreCase("ONLINE")) {
                        return TYPE_FOOTER;
                    }else{
                        return TYPE_ERROR;
                    }

                }else {
                    return TYPE_DUMMY;
                }
            }
        else if (position == 0)
        {
            return TYPE_HEADER;
        }else{

            // Ads share the backing list with content entries. An ad network of "FB" (any case)
            // selects the first ad holder, and any other network selects the second.
            if (mItemList.get(position - 1).isAd()) {
                if (mItemList.get(position - 1).getAdNetwork().equalsIgnoreCase("FB")) {
                    return TYPE_NATIVEADS_FB;
                }else{
                    return TYPE_NATIVEADS_ADMOB;
                }
            }
        }
        // Reached for every entry that is not an ad.
        return TYPE_ITEM;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's own view type, so each holder is bound as the kind it was
        // created for. Header, ad, no-records and error rows need no binding.
        switch (holder.getItemViewType())
        {
            case TYPE_HEADER:
                break;
            case TYPE_ITEM:
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                // Subtracting 1 for the header turns the adapter position into the list index.
                PariharamItem pariharamItem = mItemList.get(position - 1);

                itemHolder.titleView.setText(pariharamItem.getTitle());
                // Subtitle and author are joined by a space and trimmed, so an empty subtitle
                // leaves no leading space.
                itemHolder.authorName.setText((pariharamItem.getSubTitle() + ' ' + pariharamItem.getAuthor()).trim());
                itemHolder.viewCount.setText(pariharamItem.getTextViews());
                itemHolder.hearingCount.setText(pariharamItem.getAudioViews());

                // The false argument tells the loader not to measure the view's actual size when
                // sizing the image.
                ImageViewAware imageViewAware = new ImageViewAware(itemHolder.imageContainer, false);

                imageLoader.displayImage(pariharamItem.getThumbImage(), imageViewAware, displayOptions);


                // The entry type sets which controls work. "A" disables reading and shows "--" for
                // the read count. "T" disables playing and shows "--" for the hearing count. "AT"
                // enables both. Each of these branches sets clickability, images and colors anew,
                // so a recycled holder does not keep the previous entry's look.
                if(pariharamItem.getType().equalsIgnoreCase("A")) { //AUDIO ONLY
                    itemHolder.readButton.setClickable(false);
                    itemHolder.playButton.setClickable(true);

                    //IMAGE
                    itemHolder.playButton.setImageResource(R.drawable.play_button);
                    itemHolder.hearIcon.setImageResource(R.drawable.hearing_btn);
                    itemHolder.readButton.setImageResource(R.drawable.read_btn_disable_left);

                    //VIEWCOUNT TEXT
                    itemHolder.viewCount.setTextColor(getContextCompactColor(R.color.grey));
                    itemHolder.hearingCount.setTextColor(getContextCompactColor(R.color.black_ash));


                    // Overwrites the read count that was set a few lines earlier, for audio-only
                    // entries.
                    itemHolder.viewCount.setText("--");

                }else if(pariharamItem.getType().equalsIgnoreCase("AT")) { //BOTH AUDIO AND TEXT

                    //CLICKABALITY
                    itemHolder.readButton.setClickable(true);
                    itemHolder.playButton.setClickable(true);

                    //IMAGE
                    itemHolder.playButton.setImageResource(R.drawable.play_button);
                    itemHolder.hearIcon.setImageResource(R.drawable.hearing_btn);
                    itemHolder.readButton.setImageResource(R.drawable.read_btn_left);

                    //VIEWCOUNT TEXT
                    itemHolder.viewCount.setTextColor(getContextCompactColor(R.color.black_ash));
                    itemHolder.hearingCount.setTextColor(getContextCompactColor(R.color.black_ash));
                }else if(pariharamItem.getType().equalsIgnoreCase("T")){ //ONLY TEXT
                    itemHolder.readButton.setClickable(true);
                    itemHolder.playButton.setClickable(false);

                    //IMAGE
                    itemHolder.playButton.setImageResource(R.drawable.play_button_disable);
                    itemHolder.hearIcon.setImageResource(R.drawable.hearing_btn_disable);
                    itemHolder.readButton.setImageResource(R.drawable.read_btn_left);

                    //VIEWCOUNT TEXT
                    itemHolder.viewCount.setTextColor(getContextCompactColor(R.color.black_ash));
                    itemHolder.hearingCount.setTextColor(getContextCompactColor(R.color.grey));

                    itemHolder.hearingCount.setText("--");


                }
                break;

            case TYPE_FOOTER:
                ProgressViewHolder footer = (ProgressViewHolder) holder;
                // Indeterminate mode makes the bar animate continuously rather than show a fixed
                // value.
                footer.progressBar.setIndeterminate(true);
                break;
            default:
                break;
        }
    }


    //AD HOLDER -- FACEBOOK
    class FacebookAdViewHolder extends RecyclerView.ViewHolder {
        /**
         * Both ad holders pass the inflated adview_layout and the adapter's context to the same
         * native loader inside the constructor. An ad is therefore requested once when a holder is
         * created, not on each bind.
         */
        public FacebookAdViewHolder(View itemView) {
            super(itemView);
            new ads.AdmobNativeLoader().load(itemView, ctx);
        }

    }
    //AD HOLDER -- ADMOB
    class AdMobViewHolder extends RecyclerView.ViewHolder {

        /**
         * Binding does nothing for ad rows, so a recycled ad holder keeps the ad it loaded when it
         * was created.
         */
        public AdMobViewHolder(View itemView) {
            super(itemView);
            new ads.AdmobNativeLoader().load(itemView, ctx);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The default case means a holder is returned for every viewType value.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType)
        {
            case TYPE_ITEM:
                // Both item layouts are read through the same id lookups in ItemViewHolder.
                if (!appView) {
                    View itemView = inflater.inflate(R.layout.pariharam_recyclerview_item, parent, false);
                    viewHolder = new ItemViewHolder(itemView);
                } else {
                    View itemView = inflater.inflate(R.layout.pariharam_recyclerview_item_en, parent, false);
                    viewHolder = new ItemViewHolder(itemView);
                }
                break;
            case TYPE_HEADER:
                View view = inflater.inflate(R.layout.recycler_header, parent, false);
                viewHolder = new HeaderViewHolder(view);
                break;
            case TYPE_FOOTER:
                View Footerview = inflater.inflate(R.layout.progress_item, parent, false);
                viewHolder = new ProgressViewHolder(Footerview);
                break;
            case TYPE_NATIVEADS_FB:
                View adFbView = inflater.inflate(R.layout.adview_layout, parent, false);
                viewHolder = new FacebookAdViewHolder(adFbView);
                break;
            case TYPE_NATIVEADS_ADMOB:
                View adAdMobView = inflater.inflate(R.layout.adview_layout, parent, false);
                viewHolder = new AdMobViewHolder(adAdMobView);
                break;
            // Used when the category flag is anything other than "Y".
            case TYPE_DUMMY:
                View dummyview = inflater.inflate(R.layout.no_records, parent, false);
                viewHolder = new EmptyViewHolder(dummyview);
                break;
            case TYPE_ERROR:
                if (!appView) {
                    View errorview = inflater.inflate(R.layout.network_problem, parent, false);
                    viewHolder = new NetworkErrorViewHolder(errorview);
                } else {
                    View errorview = inflater.inflate(R.layout.network_problem_en, parent, false);
                    viewHolder = new NetworkErrorViewHolder(errorview);
                }
                break;
            default:
                View defaultview = inflater.inflate(R.layout.no_records, parent, false);
                viewHolder = new EmptyViewHolder(defaultview);
                break;
        }
        return viewHolder;
    }



    /**
     * Holds the static header layout; nothing is bound to it.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder
    {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the spinner shown in the status row while the category flag is "Y" and the device is
     * online.
     */
    static class ProgressViewHolder extends RecyclerView.ViewHolder
    {
        public ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }



    /**
     * Caches the row's views once at creation and installs three click listeners. Each listener
     * looks up its entry from the adapter position at click time, not from the position used at
     * bind time.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final ImageView readButton;
        private final ImageView imageContainer;
        private final ImageView playButton;
        private final TextView viewCount;
        private final TextView hearingCount;
        private final TextView authorName;
        private final ImageView hearIcon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.pariharam_title);
            readButton = itemView.findViewById(R.id.read_btn);
            playButton = itemView.findViewById(R.id.play_btn);
            imageContainer = itemView.findViewById(R.id.imgcontainer);
            viewCount = itemView.findViewById(R.id.viewcount);
            hearingCount = itemView.findViewById(R.id.hearingcount);
            authorName = itemView.findViewById(R.id.author_name);
            hearIcon = itemView.findViewById(R.id.hear_icon);


            //ANYWHERE CLICK LISTENER
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click that arrives while the row has no adapter position, such as during
                    // removal, is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    // Subtracting 1 for the header gives the list index.
                    int position = getAdapterPosition()-1;
                    PariharamItem item = mItemList.get(position);
                    // Only a status of "ONLINE" (any case) goes on; otherwise the click does
                    // nothing.
                    String networkStatus = NetworkUtils.getNetworkStatus(ctx);
                    if (networkStatus.equalsIgnoreCase("ONLINE")) {

                        // Audio-only entries run the promotion described by their promo JSON,
                        // which must hold string fields actionType and data. A parse error or a
                        // missing field is printed and the click is dropped.
                        if(item.getType().equalsIgnoreCase("A")) { //AUDIO ONLY
                            String actionJson = item.getPromoData();

                            try {
                                JSONObject jsonObj = new JSONObject(actionJson);
                                PromoFunction promoFunction = new PromoFunction();
                                promoFunction.setPromotion(jsonObj.getString("actionType"), jsonObj.getString("data"), ctx);
                            } catch (JSONException error) {
                                error.printStackTrace();
                            }
                        }else{
                            // Every other entry type opens ReadPariharam, passing the trimmed text
                            // URL under the "url" extra.
                            Intent i = new Intent(view.getContext(), ReadPariharam.class);
                            String link = item.getTextUrl();
                            i.putExtra("url", link.trim());
                            view.getContext().startActivity(i);
                        }
                    }
                }
            });

            //READ_BTN CLICK LISTENER
            readButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    int position = getAdapterPosition()-1;
                    PariharamItem item = mItemList.get(position);
                    String networkStatus = NetworkUtils.getNetworkStatus(ctx);
                    if (networkStatus.equalsIgnoreCase("ONLINE")) {
                            // The read button opens the text screen whatever the entry type. For
                            // audio-only rows, binding has already made it unclickable.
                            Intent i = new Intent(view.getContext(), ReadPariharam.class);
                            String link = item.getTextUrl();
                            i.putExtra("url", link.trim());
                            view.getContext().startActivity(i);
                    }
                }
            });

            //PLAY_BTN CLICK LISTENER
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    int position = getAdapterPosition()-1;
                    PariharamItem item = mItemList.get(position);
                    String networkStatus = NetworkUtils.getNetworkStatus(ctx);
                    if (networkStatus.equalsIgnoreCase("ONLINE")) {

                            // The play button runs the promotion for any entry type and reads the
                            // same JSON fields as the row click.
                            String actionJson = item.getPromoData();

                            try {
                                JSONObject jsonObj = new JSONObject(actionJson);
                                PromoFunction promoFunction = new PromoFunction();
                                promoFunction.setPromotion(jsonObj.getString("actionType"), jsonObj.getString("data"), ctx);
                            } catch (JSONException error) {
                                error.printStackTrace();
                            }

                    }
                }
            });
        }
    }

    /**
     * Tapping the error row redraws every row, which makes getItemViewType check connectivity
     * again, so the row turns into the spinner once the device is online.
     */
    class NetworkErrorViewHolder extends RecyclerView.ViewHolder {
        public NetworkErrorViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyDataSetChanged();
                }
            });
        }

    }


    /**
     * Uses the position as the id, so an id stays with a slot, not with an entry.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

}
