/*
 * Shows orders in a RecyclerView with two row kinds: a null list entry becomes a loading row with
 * a progress bar, and any other entry becomes an order card with text fields, an image and a
 * delete button. The constructor adds a scroll listener to the given RecyclerView. When the user
 * nears the end, that listener calls the load-more listener once and then blocks further calls
 * until setLoaded is called. Taps on a card or its delete button reach the OnOrderClickListener
 * with the row's adapter position. The adapter only reads the list it was given and never changes
 * it.
 */
package com.dranevia.tamilcalendar.omastro;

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
import com.dranevia.tamilcalendar.MessageEndlessListView.OnLoadMoreListener;
import com.dranevia.utils.ImageLoaderUtils;
import java.util.ArrayList;

public class OmAstroCancelledOrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Order> orderList;
    private Context context;
    private OnOrderClickListener mItemClickListener;
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; a null
     * list entry maps to VIEW_TYPE_LOADING.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * Becomes true when the scroll listener fires a load and stays true until setLoaded clears it,
     * so one approach to the end triggers only one load.
     */
    private boolean isLoading;
    private OnLoadMoreListener mOnLoadMoreListener;
    private int totalItemCount;
    private int lastVisibleItem;
    /**
     * Number of rows before the end at which loading starts.
     */
    private int visibleThreshold = 5;

    public OmAstroCancelledOrdersAdapter(Context context, RecyclerView mRecyclerView, ArrayList<Order> orderList, OnOrderClickListener onOrderClickListener) {
        this.orderList = orderList;
        this.context = context;
        this.mItemClickListener = onOrderClickListener;
        // The RecyclerView's layout manager must already be set and be a LinearLayoutManager, or
        // this cast throws when the adapter is built.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: with 20 rows and row 15 last visible, 20 <= 15 + 5 holds, so a load is
                // requested; with row 14 last visible, 20 <= 19 fails and nothing happens.
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                if (!isLoading
                        && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    // End has been reached
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();

                    }
                    // This is set even when no listener is registered, so a listener set later
                    // will not fire until setLoaded is called.
                    isLoading = true;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so getItemViewType and onBindViewHolder are not called
        // for it.
        return (this.orderList == null) ? 0 : this.orderList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry stands for the loading row and is shown with the progress layout.
        return (this.orderList.get(position)) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading rows show only a progress bar and need no data bound.
        if (holder instanceof OrderViewHolder) {
            Order mData = this.orderList.get(position);
            OrderViewHolder orderViewHolder = (OrderViewHolder) holder;
            orderViewHolder.productName.setText(mData.getProductName());
            orderViewHolder.orderId.setText(mData.getOrderId());
            orderViewHolder.orderPrice.setText(mData.getOrderPrice());
            orderViewHolder.orderedDate.setText(mData.getOrderedDate());
            orderViewHolder.downloadButton.setText(mData.getButtonText());
            orderViewHolder.buyedFor.setText(mData.getBuyedFor());
            // The colour is set again on every bind because recycled views can be reused for any
            // row.
            orderViewHolder.downloadButton.setBackgroundColor(ContextCompat.d(this.context, R.color.green));
            // The placeholder drawable is shown while the product image loads or if it is missing.
            ImageLoaderUtils.loadImageWithPlaceholder(context, mData.getProductImageUrl(), orderViewHolder.productImage, R.drawable.omastro_placeholder_list, false);

        } else if (holder instanceof ProgressViewHolder) {
        }


    }

    /**
     * The view type passed in as i comes from getItemViewType for the row being created.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (i == VIEW_TYPE_ITEM) {
            View view = LayoutInflater
                    .from(this.context)
                    .inflate(R.layout.omastro_cancelled_order_item, viewGroup, false);
            return new OrderViewHolder(view);
        } else if (i == VIEW_TYPE_LOADING) {
            View view = LayoutInflater
                    .from(this.context)
                    .inflate(R.layout.progress_item, viewGroup, false);
            return new ProgressViewHolder(view);
        }
        return null;
    }

    /**
     * Must be called once a load has finished, or the scroll listener never requests another page.
     */
    public void setLoaded() {
        isLoading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    public interface OnOrderClickListener {

        void onItemClick(View view, int position);

        void onDeleteClick(View view, int position);
    }

    private static class ProgressViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        private ProgressViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    private class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView productName;
        private final TextView orderedDate;
        private final TextView orderId;
        private final TextView orderPrice;
        private final TextView downloadButton;
        private final TextView deleteButton;
        private final ImageView productImage;
        private final TextView buyedFor;


        OrderViewHolder(View view) {
            super(view);
            productName = view.findViewById(R.id.product_name);
            orderedDate = view.findViewById(R.id.ordered_date);
            orderId = view.findViewById(R.id.order_id);
            orderPrice = view.findViewById(R.id.order_price);
            downloadButton = view.findViewById(R.id.download_btn);
            deleteButton = view.findViewById(R.id.delete_btn);
            productImage = view.findViewById(R.id.product_image);
            buyedFor = view.findViewById(R.id.buyed_for);

            // A tap anywhere on the row goes to onItemClick, but the delete button has its own
            // listener, so its taps go to onDeleteClick instead.
            view.setOnClickListener(this);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the row is
                    // being removed or the layout is not yet updated.
                    mItemClickListener.onDeleteClick(v, getAdapterPosition());
                }
            });
        }

        public void onClick(View view) {
            // With no listener set, row taps do nothing; any exception the listener throws is
            // caught and printed.
            if (OmAstroCancelledOrdersAdapter.this.mItemClickListener != null) {
                try {
                    OmAstroCancelledOrdersAdapter.this.mItemClickListener.onItemClick(view, getAdapterPosition());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
