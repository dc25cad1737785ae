/*
 * Binds a list of general items, progress placeholders, retry rows and ad slots to a RecyclerView,
 * and drives paging from the scroll position. The constructor attaches a scroll listener that
 * calls the OnLoadMoreListener once the last visible row is within visibleThreshold of the end. It
 * then sets isLoading, which blocks further calls until the owner calls setLoaded. getItemViewType
 * picks a row kind for each entry, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder fills content rows. The items list is shared with the owner, which appends,
 * removes and notifies; this adapter only changes it when a retry row is tapped.
 */
package com.dranevia.tamilcalendar.general;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdmobNativeLoader;
import ads.FacebookNativeBannerAd;
import com.dranevia.tamilcalendar.MessageEndlessListView.OnLoadMoreListener;

import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.NetworkUtils2;
import com.dranevia.utils.ReaderWebView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralListAdapter extends RecyclerView.Adapter {
    /**
     * View-type codes for content rows, null placeholders and error rows. Ad rows use the literal
     * codes 5 and 6, which must stay distinct from these three.
     */
    private final int itemType = 0;
    private final int progressType = 1;
    private final int loadMoreType = 2;
    private Context context;
    /**
     * Held by reference from the constructor and shared with the owner. Entries are GeneralItem
     * objects or null, and a null entry renders as a progress row.
     */
    private ArrayList items;
    private ImageLoader imageLoader = null;
    private DisplayImageOptions displayOptions = null;
    /**
     * Set on each scroll from the layout manager and reused by loadMore, so both hold the values
     * from the last scroll event, or 0 before any scroll.
     */
    private int totalItemCount;
    private int lastVisibleItem;
    /**
     * With 6, a list of 20 rows triggers paging once the last visible position reaches 14, since
     * 20 <= 14 + 6.
     */
    private int visibleThreshold = 6;
    /**
     * True from the moment a page request is triggered until setLoaded is called. It keeps the
     * scroll listener from firing again on every further scroll event.
     */
    private boolean isLoading;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Read once in the constructor from the ENGLISH_VIEW preference and used to choose the _en
     * layouts for content and retry rows. A later change in the preference only takes effect in a
     * new adapter.
     */
    private boolean isEnglishView;

    public GeneralListAdapter(Context context, RecyclerView recyclerView, ArrayList items) {
        this.context = context;
        this.items = items;
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        isEnglishView = prefs.getBoolean("ENGLISH_VIEW", false);

        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so it is initialised only the first time any
        // adapter is built.
        if (!imageLoader.isInited()) imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // Images are cached in memory and on disk, scaled to the exact view size and decoded as
        // RGB_565, which uses two bytes per pixel instead of the four of ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(2131231223)
                .showImageForEmptyUri(2131231223)
                .showImageOnFail(2131231223)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The RecyclerView must already have a LinearLayoutManager when this adapter is created;
        // otherwise the cast fails, or layoutManager is null when onScrolled runs.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();

        recyclerView
                .addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView,
                                           int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        totalItemCount = layoutManager.getItemCount();
                        lastVisibleItem = layoutManager
                                .findLastVisibleItemPosition();
                        // Example: 30 rows with last visible position 24 gives 30 <= 30, so one
                        // request fires. isLoading is set even when no listener is registered.
                        if (!isLoading
                                && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                            isLoading = true;
                        }
                    }
                });
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return items == null ? 0 : items.size();
    }


    @Override
    public int getItemViewType(int position) {
        // The null check must come first, because the later branches cast the entry and call
        // methods on it. An entry with an error message is a retry row whatever its other fields
        // hold.
        if (items.get(position) == null) {
            return progressType;
        } else if (((GeneralItem) items.get(position)).getErrorMessage() != null) {
            return loadMoreType;
        } else {
            if (((GeneralItem) items.get(position)).isAd()) {
                // Only an ad network of FB, in any case, maps to 5, the FacebookNativeBannerAd
                // holder. Every other ad network maps to 6, the AdmobNativeLoader holder.
                if (((GeneralItem) items.get(position)).getAdNetwork().equalsIgnoreCase("FB")) {
                    return 5;
                } else {
                    return 6;
                }
            } else {
                return itemType;
            }
        }
    }

    /**
     * Called when Load More button is clicked.
     */
    public void loadMore(int pos) {

        // Called from a retry row. isLoading is cleared first so that the same threshold test as
        // the scroll listener can pass, using the totals from the last scroll. The retry row is
        // taken to be the last entry, so removing index size-1 and notifying pos refer to the same
        // row. The listener then adds its own placeholder and requests the page. If the test
        // fails, nothing is removed and the retry row stays.
        setLoaded();


        if (!isLoading
                && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
            if (onLoadMoreListener != null) {
                // Remove the load more view before adding the paged data.
                items.remove(items.size() - 1);
                this.notifyItemRemoved(pos);

                onLoadMoreListener.onLoadMore();
            }
            isLoading = true;
        }
        // A full refresh follows in either case, redrawing the list after the removal and after
        // any placeholder the listener added.
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Content rows only. The type codes A, AT and T decide which of the two buttons is
        // clickable, their icons, the status icon and the count colours. A turns off the play
        // button and overwrites the author view with --. T turns off the text button and
        // overwrites the code view with --. AT enables both. Any other type leaves these views as
        // they were from the holder's previous binding, because holders are recycled.
        if (holder instanceof ItemViewHolder) {
            GeneralItem item = (GeneralItem) items.get(position);

            ((ItemViewHolder) holder).getTitleView().setText(item.getTitle());
            ((ItemViewHolder) holder).getDetailView().setText((item.getSubTitle() + " " + item.getAuthor()).trim());
            ((ItemViewHolder) holder).getAuthorView().setText(item.getTextViews());
            ((ItemViewHolder) holder).getCodeView().setText(item.getAudioViews());
            ImageViewAware imageViewAware = new ImageViewAware(((ItemViewHolder) holder).getThumbnailView(), false);
            // A missing thumbnail URL, or a failed load, shows the image configured in
            // displayOptions.
            imageLoader.displayImage(item.getThumbnailImage(), imageViewAware, displayOptions);
            if (item.getType().equalsIgnoreCase("A")) {
                ((ItemViewHolder) holder).getPlayButton().setClickable(false);
                ((ItemViewHolder) holder).getTextButton().setClickable(true);
                ((ItemViewHolder) holder).getTextButton().setImageResource(R.drawable.general_read_btn);
                ((ItemViewHolder) holder).getStatusIcon().setImageResource(R.drawable.general_type_audio);
                ((ItemViewHolder) holder).getPlayButton().setImageResource(R.drawable.general_play_btn);
                ((ItemViewHolder) holder).getAuthorView().setTextColor(ContextCompat.getColor(context, R.color.general_count_disabled));
                ((ItemViewHolder) holder).getCodeView().setTextColor(ContextCompat.getColor(context, R.color.general_count_text));
                ((ItemViewHolder) holder).getAuthorView().setText("--");
            } else if (item.getType().equalsIgnoreCase("AT")) {
                ((ItemViewHolder) holder).getPlayButton().setClickable(true);
                ((ItemViewHolder) holder).getTextButton().setClickable(true);
                ((ItemViewHolder) holder).getTextButton().setImageResource(R.drawable.general_read_btn);
                ((ItemViewHolder) holder).getStatusIcon().setImageResource(R.drawable.general_type_audio);
                ((ItemViewHolder) holder).getPlayButton().setImageResource(R.drawable.general_play_btn_disabled);
                ((ItemViewHolder) holder).getAuthorView().setTextColor(ContextCompat.getColor(context, R.color.general_count_text));
                ((ItemViewHolder) holder).getCodeView().setTextColor(ContextCompat.getColor(context, R.color.general_count_text));
            } else if (item.getType().equalsIgnoreCase("T")) {
                ((ItemViewHolder) holder).getPlayButton().setClickable(true);
                ((ItemViewHolder) holder).getTextButton().setClickable(false);
                ((ItemViewHolder) holder).getTextButton().setImageResource(R.drawable.general_read_btn_disabled);
                ((ItemViewHolder) holder).getStatusIcon().setImageResource(R.drawable.general_type_text);
                ((ItemViewHolder) holder).getPlayButton().setImageResource(R.drawable.general_play_btn_disabled);
                ((ItemViewHolder) holder).getAuthorView().setTextColor(ContextCompat.getColor(context, R.color.general_count_text));
                ((ItemViewHolder) holder).getCodeView().setTextColor(ContextCompat.getColor(context, R.color.general_count_disabled));
                ((ItemViewHolder) holder).getCodeView().setText("--");
            }
        } else if (holder instanceof ProgressViewHolder) {
            final ProgressViewHolder progressViewHolder = (ProgressViewHolder) holder;
            // Placeholders carry no progress value, so the bar is set to indeterminate on every
            // bind.
            progressViewHolder.progressBar.setIndeterminate(true);
        } else if (holder instanceof LoadMoreViewHolder) {
            GeneralItem item = (GeneralItem) items.get(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // Stays null for any view type not listed below. getItemViewType only returns the five
        // codes handled here.
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == itemType) {
            View view = null;
            // Content rows and retry rows both pick the English or the default layout from the
            // preference read at construction.
            if (isEnglishView) {
                view = LayoutInflater.from(context).inflate(R.layout.general_list_item_en, parent, false);

            } else {
                view = LayoutInflater.from(context).inflate(R.layout.general_list_item, parent, false);
            }
            viewHolder = new ItemViewHolder(view);
        } else if (viewType == progressType) {
            View v = LayoutInflater.from(context).inflate(R.layout.general_list_progress, parent, false);

            viewHolder = new ProgressViewHolder(v);
        } else if (viewType == loadMoreType) {
            View v = null;
            if (isEnglishView) {
                v = LayoutInflater.from(context).inflate(R.layout.general_list_load_more_en, parent, false);

            } else {
                v = LayoutInflater.from(context).inflate(R.layout.general_list_load_more, parent, false);
            }
            viewHolder = new LoadMoreViewHolder(v);
        } else if (viewType == 5) {
            // Both ad kinds share one layout; the holder type decides which ad loader fills it.
            View v = LayoutInflater.from(context).inflate(R.layout.general_list_ad, parent, false);

            viewHolder = new NativeAdViewHolder(v);
        } else if (viewType == 6) {
            View v = LayoutInflater.from(context).inflate(R.layout.general_list_ad, parent, false);

            viewHolder = new BannerAdViewHolder(v);
        }
        return viewHolder;
    }

    /**
     * The owner must call this after each page request finishes, or the scroll listener never
     * triggers another one.
     */
    public void setLoaded() {
        isLoading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    /**
     * Holder for the null placeholder row; the loader id must exist in general_list_progress.
     */
    static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;


        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.loader);
        }
    }


    /**
     * Declared as a non-static inner class so that its click handlers read the adapter's current
     * items list and context at tap time, not data captured at bind time.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView;
        private final TextView codeView;
        private final TextView authorView;
        private final TextView detailView;
        private final ImageView thumbnailView;
        private final ImageView statusIcon;
        private final ImageView playButton;
        private final ImageView textButton;

        public ItemViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.item_title);
            // The main_image view acts as the play control and bt_book as the text control.
            // onBindViewHolder sets their icons and clickability for each item type.
            playButton = itemView.findViewById(R.id.main_image);
            textButton = itemView.findViewById(R.id.bt_book);
            thumbnailView = itemView.findViewById(R.id.thumbnail);
            authorView = itemView.findViewById(R.id.author_title);
            codeView = itemView.findViewById(R.id.txt_code);
            detailView = itemView.findViewById(R.id.article_descr);
            statusIcon = itemView.findViewById(R.id.type_icon);
            // Whole-row tap. Nothing happens unless NetworkUtils2 reports ONLINE. Type A rows run
            // the promotion from promoData; every other type opens ReaderWebView on the trimmed
            // text URL with sectionType general.
            itemView.setOnClickListener(v -> {
                int pos = getAbsoluteAdapterPosition();
                // NO_POSITION comes back when the row has been removed or has not been laid out
                // since a data change, so reading items at that moment could pick the wrong entry.
                if (pos == RecyclerView.NO_POSITION)
                    return;
                GeneralItem item = (GeneralItem) items.get(pos);

                if (NetworkUtils2.isOnline(context).equalsIgnoreCase("ONLINE")) {
                    if (item.getType().equalsIgnoreCase("A")) {
                        String promoData = item.getPromoData();
                        JSONObject object;
                        try {
                            // promoData must be a JSON object with the string keys actionType and
                            // data. A missing key or malformed text is printed, and the tap has no
                            // effect.
                            object = new JSONObject(promoData);
                            PromoFunction promoFunction = new PromoFunction();
                            promoFunction.setPromotion(object.getString("actionType"), object.getString("data"), context);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Intent webInt = new Intent(v.getContext(), ReaderWebView.class);
                        webInt.putExtra("url", item.getTextUrl().trim());
                        webInt.putExtra("sectionType", "general");
                        v.getContext().startActivity(webInt);
                    }
                }
            });

            // Binding later sets each button's clickability for the item type, and that decides
            // whether these listeners respond.
            playButton.setOnClickListener(v -> onPlayClicked(v));
            textButton.setOnClickListener(v -> onTextClicked(v));
        }

        public TextView getTitleView() {
            return titleView;
        }

        public TextView getAuthorView() {
            return authorView;
        }

        public TextView getDetailView() {
            return detailView;
        }

        public ImageView getThumbnailView() {
            return thumbnailView;
        }

        public ImageView getPlayButton() {
            return playButton;
        }

        public ImageView getTextButton() {
            return textButton;
        }


        public ImageView getStatusIcon() {
            return statusIcon;
        }


        public TextView getCodeView() {
            return codeView;
        }

        /**
         * Opens the item's text URL in ReaderWebView, the same action a row tap takes for types
         * other than A. Taps while offline do nothing.
         */
        private void onPlayClicked(View view) {
            int pos = getAbsoluteAdapterPosition();
            if (pos == RecyclerView.NO_POSITION)
                return;
            GeneralItem item = (GeneralItem) items.get(pos);
            if (NetworkUtils2.isOnline(context).equalsIgnoreCase("ONLINE")) {
                Intent webInt = new Intent(view.getContext(), ReaderWebView.class);
                webInt.putExtra("url", item.getTextUrl().trim());
                webInt.putExtra("sectionType", "general");
                view.getContext().startActivity(webInt);
            }
        }

        /**
         * Runs the item's promoData action, the same action a row tap takes for A items. JSON
         * errors are printed and ignored.
         */
        private void onTextClicked(View view) {
            int pos = getAbsoluteAdapterPosition();
            if (pos == RecyclerView.NO_POSITION)
                return;
            GeneralItem item = (GeneralItem) items.get(pos);
            if (NetworkUtils2.isOnline(context).equalsIgnoreCase("ONLINE")) {
                String promoData = item.getPromoData();
                JSONObject object;
                try {
                    object = new JSONObject(promoData);
                    PromoFunction promoFunction = new PromoFunction();
                    promoFunction.setPromotion(object.getString("actionType"), object.getString("data"), context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Holder for the retry row built from an error item. A tap passes its position to loadMore,
     * which removes this row and asks for the page again.
     */
    class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> {
                int pos = getAbsoluteAdapterPosition();
                loadMore(pos);
            });
        }
    }

    /**
     * Loads a FacebookNativeBannerAd into the row once, when the holder is created, so a recycled
     * holder keeps that ad across rebinds. The adapter's context must be an Activity, or the cast
     * throws.
     */
    class NativeAdViewHolder extends RecyclerView.ViewHolder {
        public NativeAdViewHolder(View itemView) {
            super(itemView);

            Activity activity = (Activity) context;
            new FacebookNativeBannerAd().loadAd(itemView, activity);

        }
    }

    /**
     * Loads an AdmobNativeLoader ad once per holder creation. It has the same Activity requirement
     * as the FB holder.
     */
    class BannerAdViewHolder extends RecyclerView.ViewHolder {
        public BannerAdViewHolder(View itemView) {
            super(itemView);
            Activity activity = (Activity) context;
            AdmobNativeLoader admobNativeLoader = new AdmobNativeLoader();
            admobNativeLoader.load(itemView, activity);

        }
    }
}
