/*
 * Displays a scrolling list of offers as image cards, with a progress row for each null entry and
 * a native ad row for each entry whose ad flag is "Y". getItemViewType classifies each entry,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills in the offer images.
 * A scroll listener attached in the constructor asks the registered OnLoadMoreListener for more
 * data near the end of the list and then sets isLoading. The owner must call setLoaded once new
 * items are in place, or no further request is made.
 */
package com.dranevia.tamilcalendar.offer;

import android.app.Activity;
import com.dranevia.tamilcalendar.MessageEndlessListView.OnLoadMoreListener;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import ads.AdmobNativeLoader;
import offers.OfferItem;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.ImageLoaderUtils;
import java.util.List;
import java.util.TreeSet;

public class OfferAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int VIEW_TYPE_LOADING = 0;
    private final int VIEW_TYPE_ITEM = 1;
    private final int VIEW_TYPE_ADS = 2;
    private List<OfferItem> offerBeanList;
    Activity activity;
    /**
     * Static, so each new adapter overwrites the height that every OfferViewHolder reads when it
     * is created.
     */
    static int deviceWidth;
    /**
     * How many items may remain below the last visible one before the next page is requested.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem, totalItemCount;
    private boolean isLoading;
    private OnLoadMoreListener mOnLoadMoreListener;
    private Context context;

    public OfferAdapter(RecyclerView recyclerView, List<OfferItem> offers,
                        Context context) {
        offerBeanList = offers;
        activity = (Activity) context;
        this.context = context;
        UserInfoProvider deviceInfo = new UserInfoProvider(context);
        // Screen width less 26; a 1080-wide screen gives 1054, which OfferViewHolder uses as the
        // card height.
        deviceWidth = (deviceInfo.getScreenWidth() - 26);
        // The RecyclerView must already have a LinearLayoutManager set when this adapter is built,
        // because the scroll listener reads positions through it.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Request more items once the list is scrolled close to its end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager
                        .findLastVisibleItemPosition();
                // With 20 items and the last visible item at position 15, 20 <= 15 + 5 holds and a
                // load is requested; at position 14 it does not. The isLoading check stops later
                // scroll events from repeating the request.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is registered, so nothing fires again until
                    // setLoaded clears it.
                    isLoading = true;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return (offerBeanList == null) ? 0 : offerBeanList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row; a non-null entry must have a non-null ad flag, which
        // is compared ignoring case.
        OfferItem offerBean = offerBeanList.get(position);
        if (offerBean == null) {
            return VIEW_TYPE_LOADING;
        } else if (offerBean.getIsAd().equalsIgnoreCase("Y")) {
            return VIEW_TYPE_ADS;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OfferViewHolder) {
            OfferItem offerBean = offerBeanList.get(position);
            OfferViewHolder offerViewHolder = (OfferViewHolder) holder;
            ImageLoaderUtils.loadImageWithPlaceholder(context, offerBean.getImageUrl(), offerViewHolder.image, R.drawable.offer_label, false);
            // Tagging the view with its offer lets code that holds only the view find out which
            // offer it shows.
            offerViewHolder.image.setTag(offerBean);
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        } else if (holder instanceof AdsViewHolder) {
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.offer_item_layout, parent, false);
            vh = new OfferViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.loading_layout, parent, false);
            vh = new LoadingViewHolder(view);
        } else if (viewType == VIEW_TYPE_ADS) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.offer_fb_banner_ads, parent, false);
            vh = new AdsViewHolder(view);
        }
        return vh;
    }

    FbNativeAdListener mFbNativeAdListener;

    private static class OfferViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        private CardView cardView;

        public OfferViewHolder(View view) {
            super(view);
            image = (ImageView) view.
                    findViewById(R.id.offerImg);
            cardView = view.findViewById(R.id.cardView);
            // The height is fixed once per holder, from the adapter's deviceWidth, so the adapter
            // constructor must run before any holder is made.
            cardView.getLayoutParams().height = deviceWidth;
        }
    }

    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.ProgressBar);
        }
    }

    TreeSet<Integer> treeSet = new TreeSet<>();

    private class AdsViewHolder extends RecyclerView.ViewHolder {
        public AdsViewHolder(View itemView) {
            super(itemView);
            // The ad loads once, when the holder is created; binding leaves ad holders untouched,
            // so a recycled ad holder keeps the ad it already loaded.
            AdmobNativeLoader adLoader = new AdmobNativeLoader();
            adLoader.load(itemView, context);
        }
    }

    /**
     * The owner calls this after adding new items, which re-enables the scroll-triggered load.
     */
    public void setLoaded() {
        isLoading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }
}
