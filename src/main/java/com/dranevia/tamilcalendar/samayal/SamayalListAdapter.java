/*
 * Adapts a mixed list of SamayalItem entries to RecyclerView rows. A null entry is a loading row,
 * an entry with an error message is an error row, an ad entry is an ad row, and any other entry is
 * a content row. The constructor attaches a scroll listener that fires OnLoadMoreListener when the
 * user nears the end of the list. isLoading blocks repeat triggers until the owner calls
 * setLoaded. Content rows load thumbnails through Universal Image Loader and adjust the read and
 * play controls to the item type. When online, taps open ReadSamayal or run a PromoFunction
 * action. Tapping an error row removes the last entry and asks for more.
 */
package com.dranevia.tamilcalendar.samayal;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import ads.AdmobNativeLoader;
import com.dranevia.tamilcalendar.MessageEndlessListView.OnLoadMoreListener;
import com.dranevia.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SamayalListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The view type codes must be distinct; getItemViewType returns them and onCreateViewHolder
     * matches them.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int TYPE_LOADING = 1;
    private final int TYPE_ERROR = 2;
    private static final int TYPE_NATIVEADS_FB = 5;
    private static final int TYPE_NATIVEADS_ADMOB = 6;
    private ArrayList<SamayalItem> listArray;
    private Context ctx;
    /**
     * Called from the scroll listener and from RemoveErrorView; it may be null, in which case no
     * more rows are requested.
     */
    private OnLoadMoreListener mOnLoadMoreListener;
    private int totalItemCount;
    /**
     * Becomes true when load-more fires and stays true until setLoaded. Without it, every scroll
     * event near the end would fire again.
     */
    private boolean isLoading;
    /**
     * With 20 rows, the trigger fires once the last visible position reaches 14, because 20 <= 14
     * + 6.
     */
    private int visibleThreshold = 6;
    private int lastVisibleItem;
    private ImageLoader imageLoader = null;
    private DisplayImageOptions doption = null;
    /**
     * Taken from the ENGLISH_VIEW preference; it selects the _en layouts for content and error
     * rows.
     */
    private boolean appView;

    /**
     * The RecyclerView must already have a LinearLayoutManager, because it is cast below and used
     * on every scroll.
     */
    public SamayalListAdapter(Context ctx, RecyclerView recyclerView, ArrayList<SamayalItem> listArray) {
        this.ctx = ctx;
        this.listArray = listArray;
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        this.appView = pref.getBoolean("ENGLISH_VIEW", false);

        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so it is set up with the default configuration
        // only on first use.
        if (!imageLoader.isInited()) imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));

        // Thumbnails are cached in memory and on disk, and one placeholder covers the loading,
        // empty-URI and failed cases. RGB_565 uses 2 bytes per pixel instead of 4.
        doption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.samayal_placeholder)
                .showImageForEmptyUri(R.drawable.samayal_placeholder)
                .showImageOnFail(R.drawable.samayal_placeholder)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // isLoading is set even when no listener is registered, so the trigger stays off
                // until setLoaded is called.
                if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                    if (mOnLoadMoreListener != null) mOnLoadMoreListener.onLoadMore();
                    isLoading = true;
                }
            }
        });

    }

    /**
     * Resets isLoading, then rechecks the trigger using the positions from the last scroll event;
     * with no scroll yet, both are 0 and 0 <= 6 passes. If a listener exists, it drops the last
     * list entry, notifies removal at the tapped position and requests more. The final
     * notifyDataSetChanged then rebinds everything.
     */
    public void RemoveErrorView(int position) {
        setLoaded();
        if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
            if (mOnLoadMoreListener != null) {
                listArray.remove(listArray.size() - 1);
                notifyItemRemoved(position);
                mOnLoadMoreListener.onLoadMore();
            }
            isLoading = true;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (listArray == null) ? 0 : listArray.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The null check must come first because the later checks dereference the entry, and the
        // error check takes priority over the ad check.
        if (listArray.get(position) == null) {
            return TYPE_LOADING;
        } else if (listArray.get(position).getErrorMessage() != null) {
            return TYPE_ERROR;
        } else if (listArray.get(position).isAd()) {
            // Ad entries need a non-null ad network; "FB" is matched case-insensitively, and any
            // other value is treated as AdMob.
            if (listArray.get(position).getAdNetwork().equalsIgnoreCase("FB")) {
                return TYPE_NATIVEADS_FB;
            } else {
                return TYPE_NATIVEADS_ADMOB;
            }
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof StoryViewHolder) {
            StoryViewHolder storyViewHolder = (StoryViewHolder) holder;
            SamayalItem contentItem = listArray.get(position);
            storyViewHolder.storyTitle.setText(contentItem.getTitle());
            // The trim removes the joining space when one part is empty; for example, "" + " " +
            // "X" shows as "X".
            storyViewHolder.authorName.setText((contentItem.getSubTitle() + " " + contentItem.getAuthor()).trim());
            // The counts are set first; the type branches below may overwrite one of them with
            // "--".
            storyViewHolder.viewCount.setText(contentItem.getTextViews());
            storyViewHolder.hearingCount.setText(contentItem.getAudioViews());
            ImageViewAware imageAware = new ImageViewAware(storyViewHolder.imageContainer, false);
            imageLoader.displayImage(contentItem.getThumbImage(), imageAware, doption);


            // Type "A" disables the read button and greys the view count, "AT" enables both
            // controls, and "T" disables the play control and greys the hearing count.
            // setClickable(false) stops touch clicks on the disabled button.
            if (contentItem.getType().equalsIgnoreCase("A")) {
                storyViewHolder.readButton.setClickable(false);
                storyViewHolder.playButton.setClickable(true);
                storyViewHolder.playButton.setImageResource(R.drawable.play_button);
                storyViewHolder.hearIcon.setImageResource(R.drawable.hearing_btn);
                storyViewHolder.readButton.setImageResource(R.drawable.read_btn_disable_left);
                storyViewHolder.viewCount.setTextColor(ContextCompat.getColor(ctx, R.color.grey));
                storyViewHolder.hearingCount.setTextColor(ContextCompat.getColor(ctx, R.color.black_ash));
                storyViewHolder.viewCount.setText("--");
            } else if (contentItem.getType().equalsIgnoreCase("AT")) {
                storyViewHolder.readButton.setClickable(true);
                storyViewHolder.playButton.setClickable(true);
                storyViewHolder.playButton.setImageResource(R.drawable.play_button);
                storyViewHolder.hearIcon.setImageResource(R.drawable.hearing_btn);
                storyViewHolder.readButton.setImageResource(R.drawable.read_btn_left);
                storyViewHolder.viewCount.setTextColor(ContextCompat.getColor(ctx, R.color.black_ash));
                storyViewHolder.hearingCount.setTextColor(ContextCompat.getColor(ctx, R.color.black_ash));
            } else if (contentItem.getType().equalsIgnoreCase("T")) {
                storyViewHolder.readButton.setClickable(true);
                storyViewHolder.playButton.setClickable(false);
                storyViewHolder.playButton.setImageResource(R.drawable.play_button_disable);
                storyViewHolder.hearIcon.setImageResource(R.drawable.hearing_btn_disable);
                storyViewHolder.readButton.setImageResource(R.drawable.read_btn_left);
                storyViewHolder.viewCount.setTextColor(ContextCompat.getColor(ctx, R.color.black_ash));
                storyViewHolder.hearingCount.setTextColor(ContextCompat.getColor(ctx, R.color.grey));
                storyViewHolder.hearingCount.setText("--");
            }
        } else if (holder instanceof LoadingViewHolder) {
            ((LoadingViewHolder) holder).progressBar.setIndeterminate(true);
        } else if (holder instanceof NetworkErrorViewHolder) {
            SamayalItem contentItem = listArray.get(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflates per view type; content and error rows choose the English or Tamil layout from
        // appView, and an unknown type returns null.
        if (viewType == VIEW_TYPE_ITEM) {
            View view;
            if (appView) {
                view = LayoutInflater.from(ctx).inflate(R.layout.samayal_recycleview_item_en, viewGroup, false);
            } else {
                view = LayoutInflater.from(ctx).inflate(R.layout.samayal_recycleview_item, viewGroup, false);
            }
            return new StoryViewHolder(view);
        } else if (viewType == TYPE_LOADING) {
            View view = LayoutInflater.from(ctx).inflate(R.layout.progress_item, viewGroup, false);
            return new LoadingViewHolder(view);
        } else if (viewType == TYPE_ERROR) {
            View view;
            if (appView) {
                view = LayoutInflater.from(ctx).inflate(R.layout.network_problem_en, viewGroup, false);
            } else {
                view = LayoutInflater.from(ctx).inflate(R.layout.network_problem, viewGroup, false);
            }
            return new NetworkErrorViewHolder(view);
        } else if (viewType == TYPE_NATIVEADS_FB) {
            View view = LayoutInflater.from(ctx).inflate(R.layout.adview_layout, viewGroup, false);
            return new FacebookAdViewHolder(view);
        } else if (viewType == TYPE_NATIVEADS_ADMOB) {
            View view = LayoutInflater.from(ctx).inflate(R.layout.adview_layout, viewGroup, false);
            return new AdMobViewHolder(view);
        }
        return null;
    }

    /**
     * The owner must call this after each load finishes, or the scroll listener never fires again.
     */
    public void setLoaded() {
        isLoading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    /**
     * Each listener looks up the item through getAdapterPosition at click time, so it follows
     * inserts and removals. NO_POSITION, returned while a layout change is pending, is ignored.
     */
    private class StoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView storyTitle;
        private final ImageView readButton;
        private final ImageView playButton;
        private final ImageView imageContainer;
        private final TextView viewCount;
        private final TextView hearingCount;
        private final TextView authorName;
        private final ImageView hearIcon;

        public StoryViewHolder(View itemView) {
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
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    final SamayalItem item = listArray.get(position);
                    // Every action here runs only when NetworkUtils reports "ONLINE"; otherwise
                    // the tap does nothing.
                    if (NetworkUtils.getNetworkStatus(ctx).equalsIgnoreCase("ONLINE")) {
                        // A default landing of "A" runs the promo action parsed from promoData,
                        // which needs the keys actionType and data. Any other value opens
                        // ReadSamayal with the trimmed text URL and the section title from
                        // SamayalListDashBoard.
                        if (item.getDefaultLanding().equalsIgnoreCase("A")) {
                            final String actionDetails = item.getPromoData();
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(actionDetails);
                                PromoFunction promoFunction = new PromoFunction();
                                promoFunction.setPromotion(jsonObject.getString("actionType"), jsonObject.getString("data"), ctx);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Intent intent = new Intent(v.getContext(), ReadSamayal.class);
                            intent.putExtra("url", item.getTextUrl().trim());
                            intent.putExtra("screenTitle", SamayalListDashBoard.getSectionTitle());
                            v.getContext().startActivity(intent);
                        }
                    }
                }
            });

            // Opens the reader for the row's text URL; binding disables this button for type "A".
            readButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    final SamayalItem item = listArray.get(position);
                    if (NetworkUtils.getNetworkStatus(ctx).equalsIgnoreCase("ONLINE")) {
                        Intent intent = new Intent(v.getContext(), ReadSamayal.class);
                        intent.putExtra("url", item.getTextUrl().trim());
                        intent.putExtra("screenTitle", SamayalListDashBoard.getSectionTitle());
                        v.getContext().startActivity(intent);
                    }
                }
            });

            // Runs the promoData action, like a landing of "A"; binding disables this button for
            // type "T".
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    final SamayalItem item = listArray.get(position);
                    if (NetworkUtils.getNetworkStatus(ctx).equalsIgnoreCase("ONLINE")) {
                        final String actionDetails = item.getPromoData();
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(actionDetails);
                            PromoFunction promoFunction = new PromoFunction();
                            promoFunction.setPromotion(jsonObject.getString("actionType"), jsonObject.getString("data"), ctx);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Passes the current adapter position to RemoveErrorView, which drops the last entry and
     * retries loading.
     */
    class NetworkErrorViewHolder extends RecyclerView.ViewHolder {
        public NetworkErrorViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    RemoveErrorView(position);
                }
            });
        }
    }

    /**
     * Both ad holders load their ad through AdmobNativeLoader when the holder is created, not on
     * each bind, so a recycled holder keeps the ad it loaded first.
     */
    class FacebookAdViewHolder extends RecyclerView.ViewHolder {
        public FacebookAdViewHolder(View itemView) {
            super(itemView);
            new AdmobNativeLoader().load(itemView, ctx);
        }
    }

    class AdMobViewHolder extends RecyclerView.ViewHolder {
        public AdMobViewHolder(View itemView) {
            super(itemView);
            new AdmobNativeLoader().load(itemView, ctx);
        }
    }

}
