/*
 * Shows AstroReport entries in a RecyclerView and asks for more when the user scrolls near the
 * end. A null entry in items stands for a loading row with a progress bar, and every other entry
 * is bound as a report row. The constructor attaches a scroll listener to the given RecyclerView.
 * That listener calls onLoadMore and then sets loading, which stays true until the caller calls
 * setLoaded, so one request is made per batch. Taps on a row go to onItemClick, and taps on its
 * action view go to onItemLongClick.
 */
package com.dranevia.tamilcalendar.omastro;

import app.astro.AstroReport;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.ImageLoaderUtils;

import java.util.ArrayList;

import com.dranevia.tamilcalendar.MessageEndlessListView.OnLoadMoreListener;

public class LoadMoreAdapter extends RecyclerView.Adapter {

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private ArrayList items;
    private Context context;
    private LoadMoreItemListener listener;

    private OnLoadMoreListener onLoadMoreListener;
    /**
     * True from the moment a load is requested until setLoaded is called. While true, further
     * scrolling requests nothing more.
     */
    private boolean loading;
    /**
     * For example, with 40 items, a last visible position of 35 gives 40 <= 40 and starts a load,
     * while position 34 gives 40 <= 39 and does not.
     */
    private int visibleThreshold = 5;
    private int lastVisibleItem;
    private int totalItemCount;

    public LoadMoreAdapter(Context context, RecyclerView recyclerView, ArrayList items, LoadMoreItemListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;

        // The cast requires a LinearLayoutManager to be set before the adapter is built. It is
        // read only once, so a manager set later is not seen.
        final LinearLayoutManager layoutManager= (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                // Request more items once the last visible row is within the threshold of the end
                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    // The flag is set even when no listener is present, so nothing more is
                    // requested until setLoaded is called.
                    loading = true;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int posistion) {
        // A null entry, which the caller adds to show a spinner, gives a loading row. Every other
        // entry gives a report row.
        return items.get(posistion) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            AstroReport astroReport = (AstroReport) items.get(position);
            ItemHolder itemHolder = (ItemHolder) holder;
            // Fields go to views by this mapping, not by matching names: moon sign to the
            // astrologer view, sun sign to time, rashi to place, dasha lord to date, tithi to
            // remarks and lagna to description.
            itemHolder.nameView.setText(astroReport.getMoonSign());
            itemHolder.timeView.setText(astroReport.getSunSign());
            itemHolder.placeView.setText(astroReport.getRashi());
            itemHolder.dateView.setText(astroReport.getDashaLord());
            itemHolder.remarksView.setText(astroReport.getTithi());
            itemHolder.descView.setText(astroReport.getLagna());
            // The background is set on every bind, so a recycled row always shows green_400.
            itemHolder.remarksView.setBackgroundColor(ContextCompat.getColor(context,R.color.green_400));
            // The image is loaded from getKarana() with R.drawable.om_report as the placeholder,
            // and the last argument is always false.
            ImageLoaderUtils.loadImageWithPlaceholder(context, astroReport.getKarana(), itemHolder.imageView, R.drawable.om_report, false);

        } else if (holder instanceof LoadingHolder) {
            // Loading rows need no binding
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any code other than the two view types returns null.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.content_reports, parent, false);
            return new ItemHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(context).inflate(R.layout.loader_item, parent, false);
            return new LoadingHolder(view);
        }
        return null;
    }

    /**
     * The caller calls this after adding a batch. Until then the scroll listener makes no new
     * requests.
     */
    public void setLoaded() {
        loading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView nameView;
        private final TextView timeView;
        private final TextView placeView;
        private final TextView dateView;
        private final TextView remarksView;
        private final TextView actionView;
        private final ImageView imageView;
        private final TextView descView;

        ItemHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.astrologer);
            dateView = itemView.findViewById(R.id.date);
            timeView = itemView.findViewById(R.id.time);
            placeView = itemView.findViewById(R.id.place);
            remarksView = itemView.findViewById(R.id.report_remarks);
            actionView = itemView.findViewById(R.id.action);
            imageView = itemView.findViewById(R.id.astrologer_image);
            descView = itemView.findViewById(R.id.description);
            itemView.setOnClickListener(this);
            // A tap on the action view is reported as onItemLongClick. Taps on a row that has
            // already left the adapter, which give NO_POSITION, are dropped.
            actionView.setOnClickListener(v -> {
                int pos = getAbsoluteAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                listener.onItemLongClick(v, pos);
            });
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                try {
                    // The position comes from getAdapterPosition and is not checked for
                    // NO_POSITION. Exceptions from the listener are printed and swallowed.
                    listener.onItemClick(v, getAdapterPosition());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The loading row needs no binding; its progress bar is only looked up here.
     */
    private static class LoadingHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        private LoadingHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.pb_loading_progress);
        }
    }

    public interface LoadMoreItemListener {
        void onItemClick(View view, int pos);
        void onItemLongClick(View view, int pos);
    }
}
