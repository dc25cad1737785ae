/*
 * Shows a scrolling list of pariharam entries framed by a header row and a footer row, with native
 * ad rows mixed in where an entry is flagged as an ad. getItemViewType maps each adapter position
 * to a row kind, and onCreateViewHolder inflates the matching layout and holder. onBindViewHolder
 * fills only entry rows and the progress footer. Entry positions are offset by one because of the
 * header, so entry n sits at adapter position n+1. Taps work only while the network status reads
 * ONLINE: they either start a promotion from the entry's JSON data or open ReadPariharam with the
 * entry's text URL.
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.AppSettings;
import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.ReadPariharam;
import ads.AdmobNativeLoader;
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

public class PariharamRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder, so each value must stay distinct.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_DUMMY = 3;
    private static final int TYPE_ERROR = 4;
    private static final int TYPE_NATIVEADS_FB= 5;
    private static final int TYPE_NATIVEADS_ADMOB= 6;
    /**
     * Starts empty and only grows through addItems, so with no entries the list still shows the
     * header and footer rows.
     */
    private ArrayList<PariharamItem> mItemList = new ArrayList<PariharamItem>();
    ImageLoader imageLoader = null;
    DisplayImageOptions displayOptions = null;
    /**
     * Compared with "P" in getItemViewType to choose which AppSettings flag controls the footer.
     */
    String type;
    Context ctx;
    SharedPreferences pref;
    /**
     * Read once in the constructor from the ENGLISH_VIEW preference, so a later change to that
     * preference only takes effect in a new adapter.
     */
    boolean appView;

    /**
     * The footer is the last row: with 3 entries, rows 1 to 3 hold them and row 4 is the footer.
     */
    private boolean isPositionFooter(int position) {
        return position == mItemList.size() + 1;
    }

    /**
     * Only appends and sends no change notification, so the caller must notify the adapter before
     * the new rows appear.
     */
    public void addItems(ArrayList<PariharamItem> itemJsonList){
        mItemList.addAll(itemJsonList);
    }
    static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }

    static class EmptyViewHolder extends RecyclerView.ViewHolder{
        public EmptyViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Error footer row; tapping it rebinds every row, which makes getItemViewType check the
     * network again so the footer can turn into the progress row once online.
     */
    class NetworkErrorViewHolder extends RecyclerView.ViewHolder{
        public NetworkErrorViewHolder(View v) {
            super(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyDataSetChanged();
                }
            });
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder{
        public HeaderViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Both ad holders start loading the ad once, when the holder is created, and not on bind, so a
     * recycled ad row keeps the ad it already loaded.
     */
    class FacebookAdViewHolder extends RecyclerView.ViewHolder {

        public FacebookAdViewHolder(@NonNull View itemView) {
            super(itemView);
            new AdmobNativeLoader().load(itemView, ctx);
        }
    }
    class AdMobViewHolder extends RecyclerView.ViewHolder {

        public AdMobViewHolder(@NonNull View itemView) {
            super(itemView);
            new AdmobNativeLoader().load(itemView, ctx);
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final ImageView imageContainer;
        private final ImageView readButton;
        private final ImageView playButton;
        private final TextView viewCount;
        private final TextView hearingCount;
        private final ImageView hearIcon;
        private final TextView authorName;

        public ItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.pariharam_title);
            readButton = itemView.findViewById(R.id.read_btn);
            playButton = itemView.findViewById(R.id.play_btn);
            imageContainer = itemView.findViewById(R.id.imgcontainer);
            viewCount = itemView.findViewById(R.id.viewcount);
            hearingCount = itemView.findViewById(R.id.hearingcount);
            authorName = itemView.findViewById(R.id.author_name);
            hearIcon = itemView.findViewById(R.id.hear_icon);

            // Tapping anywhere on the row starts the promotion for audio entries (type A) and
            // opens the reader for every other type; while offline the tap does nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION means the row is being removed or rebound, and subtracting one
                    // from it would index outside the list.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    // Position 0 is the header, so items are offset by one
                    final int itemPosition = getAdapterPosition() - 1;
                    final PariharamItem item = mItemList.get(itemPosition);
                    if(NetworkUtils.getNetworkStatus(ctx).equalsIgnoreCase("ONLINE")) {
                        if(item.getType().equalsIgnoreCase("A")){
                            String actionData = item.getPromoData();
                            try{
                                // The promo data must be a JSON object with string fields
                                // actionType and data; if parsing fails or a field is missing, the
                                // tap is logged and ignored.
                                JSONObject aObj = new JSONObject(actionData);
                                PromoFunction promoFunction = new PromoFunction();
                                promoFunction.setPromotion(aObj.getString("actionType"), aObj.getString("data"), ctx);
                            }catch(JSONException e){e.printStackTrace();}
                        }else{
                            Intent intent = new Intent(view.getContext(), ReadPariharam.class);
                            intent.putExtra("url", item.getTextUrl().trim());
                            view.getContext().startActivity(intent);
                        }
                    }
                }
            });

            // Opens the reader for any type; onBindViewHolder turns off clickability for type A
            // rows so taps on this button are not handled there.
            readButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    final int itemPosition = getAdapterPosition() - 1;
                    final PariharamItem item = mItemList.get(itemPosition);
                    if(NetworkUtils.getNetworkStatus(ctx).equalsIgnoreCase("ONLINE")) {
                        Intent i = new Intent(view.getContext(), ReadPariharam.class);
                        i.putExtra("url", item.getTextUrl().trim());
                        view.getContext().startActivity(i);
                    }
                }
            });
            // Starts the promotion described by the entry's JSON promo data; onBindViewHolder
            // makes the button unclickable for type T rows.
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    final int itemPosition = getAdapterPosition() - 1;
                    final PariharamItem item = mItemList.get(itemPosition);
                    if(NetworkUtils.getNetworkStatus(ctx).equalsIgnoreCase("ONLINE")) {
                        String actionData = item.getPromoData();
                        try{
                            JSONObject aObj = new JSONObject(actionData);
                            PromoFunction promoFunction = new PromoFunction();
                            promoFunction.setPromotion(aObj.getString("actionType"), aObj.getString("data"), ctx);
                        }catch(JSONException e){e.printStackTrace();}
                    }
                }
            });
        }
    }

    public PariharamRecyclerAdapter(Activity context, String type) {
        this.type = type;
        ctx = context;
        // ImageLoader is a process-wide singleton, so it is set up only the first time any adapter
        // is created.
        imageLoader = ImageLoader.getInstance();
        if(!imageLoader.isInited())
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // The same placeholder is shown while loading, for an empty URL and on failure. RGB_565
        // stores each pixel in two bytes with no alpha, half the memory of ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.pariharam_placeholder)
                .showImageForEmptyUri(R.drawable.pariharam_placeholder)
                .showImageOnFail(R.drawable.pariharam_placeholder)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        appView = pref.getBoolean("ENGLISH_VIEW", false);
    }

    /**
     * Resolves a colour resource against the adapter's context, so the colour follows the app
     * theme and resources.
     */
    public int getContextCompactColor(int colorId){
        return ContextCompat.getColor(ctx, colorId);
    }

    /**
     * With 3 entries there are 5 rows: the header, the 3 entries and the footer.
     */
    @Override
    public int getItemCount() {
        // One header row and one footer row around the items
        return (mItemList == null) ? TYPE_HEADER : mItemList.size()+2;
    }

    /**
     * Chooses the row kind by position: the footer first, then the header at 0, then entries read
     * at position - 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (isPositionFooter(position)) {
            // For type P the footer follows AppSettings.isPariharamPEnabled, and for any other
            // type it follows isPariharamEnabled. A "Y" flag while online gives the progress
            // footer, "Y" while offline gives the retryable error row, and any other flag gives
            // the no-records row.
            if (type.equalsIgnoreCase("P")){
                if(AppSettings.isPariharamPEnabled().equalsIgnoreCase("Y")){
                    if(NetworkUtils2.isOnline(ctx).equalsIgnoreCase("ONLINE"))
                        return TYPE_FOOTER;
                    else
                        return TYPE_ERROR;
                }else
                    return TYPE_DUMMY;
            }
            else {
                if(AppSettings.isPariharamEnabled().equalsIgnoreCase("Y")){
                    if(NetworkUtils2.isOnline(ctx).equalsIgnoreCase("ONLINE"))
                        return TYPE_FOOTER;
                    else
                        return TYPE_ERROR;
                }else
                    return TYPE_DUMMY;
            }
        } else
            if(position == 0){
                return TYPE_HEADER;
            }
        else {
                // An ad entry whose network is "FB" (in any letter case) gets the FB ad type, and
                // every other ad entry gets the AdMob type.
                if (mItemList.get(position - 1).isAd()) {
                    if(mItemList.get(position - 1).getAdNetwork().equalsIgnoreCase("FB"))
                        return TYPE_NATIVEADS_FB;
                    else
                        return TYPE_NATIVEADS_ADMOB;
                }else{
                    return TYPE_ITEM;
                }
        }
    }

    /**
     * Only delegates to RecyclerView.Adapter; it adds no behaviour.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Only entry rows and the progress footer need binding; header, no-records, error and ad rows
     * are complete once created.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_ITEM:
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                PariharamItem item = mItemList.get(position-1);
                itemViewHolder.title.setText(item.getTitle());
                // Trimming removes the joining space when either the subtitle or the author is
                // empty.
                String author = item.getSubTitle() + " " +item.getAuthor();
                author = author.trim();
                itemViewHolder.authorName.setText(author);
                itemViewHolder.viewCount.setText(item.getTextViews());
                itemViewHolder.hearingCount.setText(item.getAudioViews());
                // The false flag tells the loader not to measure the view's actual size, and each
                // bind starts a load for the current entry's thumbnail into the recycled
                // ImageView.
                ImageViewAware imageViewAware = new ImageViewAware(itemViewHolder.imageContainer, false);
                imageLoader.displayImage(item.getThumbImage(), imageViewAware, displayOptions);

                // Holders are recycled, so each branch resets clickability, icons and colours for
                // its own type. Type A is audio-only, so the read button and view count are greyed
                // and the count shows "--". Type AT enables both buttons, and type T is text-only.
                // Any other type leaves these settings as the recycled holder last had them.
                if(item.getType().equalsIgnoreCase("A")) {
                    itemViewHolder.readButton.setClickable(false);
                    itemViewHolder.playButton.setClickable(true);
                    itemViewHolder.playButton.setImageResource(R.drawable.play_button);
                    itemViewHolder.hearIcon.setImageResource(R.drawable.hearing_btn);
                    itemViewHolder.readButton.setImageResource(R.drawable.read_btn_disable_left);
                    itemViewHolder.viewCount.setTextColor(getContextCompactColor(R.color.grey));
                    itemViewHolder.hearingCount.setTextColor(getContextCompactColor(R.color.black_ash));
                    // Overrides the view count that was set just above.
                    itemViewHolder.viewCount.setText("--");
                }else if(item.getType().equalsIgnoreCase("AT")){
                    itemViewHolder.readButton.setClickable(true);
                    itemViewHolder.playButton.setClickable(true);
                    itemViewHolder.playButton.setImageResource(R.drawable.play_button);
                    itemViewHolder.hearIcon.setImageResource(R.drawable.hearing_btn);
                    itemViewHolder.readButton.setImageResource(R.drawable.read_btn_left);
                    itemViewHolder.viewCount.setTextColor(getContextCompactColor(R.color.black_ash));
                    itemViewHolder.hearingCount.setTextColor(getContextCompactColor(R.color.black_ash));
                }else if(item.getType().equalsIgnoreCase("T")){
                    itemViewHolder.readButton.setClickable(true);
                    itemViewHolder.playButton.setClickable(false);
                    itemViewHolder.playButton.setImageResource(R.drawable.play_button_disable);
                    itemViewHolder.hearIcon.setImageResource(R.drawable.hearing_btn_disable);
                    itemViewHolder.readButton.setImageResource(R.drawable.read_btn_left);
                    itemViewHolder.viewCount.setTextColor(getContextCompactColor(R.color.black_ash));
                    itemViewHolder.hearingCount.setTextColor(getContextCompactColor(R.color.grey));
                    // Overrides the hearing count that was set earlier for this text-only entry.
                    itemViewHolder.hearingCount.setText("--");
                }
                break;
            case TYPE_FOOTER:
                ProgressViewHolder progressHolder = (ProgressViewHolder) holder;
                // The footer spinner is indeterminate because the number of entries still to load
                // is unknown.
                progressHolder.progressBar.setIndeterminate(true);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder vh;

        // Entry rows and network-error rows use the English layouts when the ENGLISH_VIEW
        // preference was set at construction.
        switch (viewType) {
            case TYPE_ITEM:
                if (!appView) {
                    v = inflater.inflate(R.layout.pariharam_recyclerview_item, parent, false);
                } else {
                    v = inflater.inflate(R.layout.pariharam_recyclerview_item_en, parent, false);
                }

                vh = new ItemViewHolder(v);
                break;
            case TYPE_FOOTER:
                v = inflater.inflate(R.layout.progress_item, parent, false);
                vh = new ProgressViewHolder(v);
                break;
            case TYPE_DUMMY:
                v = inflater.inflate(R.layout.no_records, parent, false);
                vh = new EmptyViewHolder(v);
                break;
            case TYPE_ERROR:
                if (!appView) {
                    v = inflater.inflate(R.layout.network_problem, parent, false);
                } else {
                    v = inflater.inflate(R.layout.network_problem_en, parent, false);
                }
                vh = new NetworkErrorViewHolder(v);
                break;
            case TYPE_HEADER:
                v = inflater.inflate(R.layout.recycler_header, parent, false);
                vh = new HeaderViewHolder(v);
                break;

            // Both ad kinds inflate the same adview_layout.
            case TYPE_NATIVEADS_FB:
                v = inflater.inflate(R.layout.adview_layout, parent, false);
                vh = new FacebookAdViewHolder(v);
                break;
            case TYPE_NATIVEADS_ADMOB:
                v = inflater.inflate(R.layout.adview_layout, parent, false);
                vh = new AdMobViewHolder(v);
                break;
            // Any unexpected view type falls back to the no-records layout, so the method never
            // returns a null holder.
            default:
                v = inflater.inflate(R.layout.no_records, parent, false);
                vh = new EmptyViewHolder(v);
                break;
        }
        return vh;
    }

    /**
     * The id equals the adapter position, so ids shift whenever rows are added or moved.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

}
