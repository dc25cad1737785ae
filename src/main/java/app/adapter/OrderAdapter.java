/*
 * Shows a list of orders in a RecyclerView and asks for more when the user scrolls near the end.
 * The constructor hooks a scroll listener onto the given RecyclerView. That listener compares the
 * layout manager's item count with the last visible position, calls the OnLoadMoreListener, then
 * sets a loading flag that blocks further requests until setLoaded clears it. A null entry in the
 * list is drawn as a progress row. Any other entry becomes an order row whose details view and
 * track button report taps to the OrderClickListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.dranevia.omspiritualshop.R;
import com.dranevia.omspiritualshop.model.Order;

import com.dranevia.tamilcalendar.MessageEndlessListView.OnLoadMoreListener;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter {

    private final Context context;
    private List orders;
    private OrderClickListener listener;
    private final int typeItem = 0;
    private final int typeLoading = 1;
    /**
     * Kept as fields so each scroll callback reads the latest counts from the layout manager.
     */
    private int lastVisibleItem, totalItemCount;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Set once a load is requested and cleared only by setLoaded, so setLoaded must be called
     * after each load finishes or no further requests are made.
     */
    private boolean loading;
    private final int visibleThreshold = 5;

    public OrderAdapter(Context context, List list, RecyclerView recyclerView) {
        this.context = context;
        this.orders = list;

        // The cast assumes a LinearLayoutManager or a subclass is already attached; any other
        // manager type makes the constructor throw ClassCastException.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Requests more orders once the list is scrolled close to its end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (layoutManager != null) {
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                }
                // Triggers when five or fewer rows remain past the last visible one. With 20 items
                // and the last visible row at position 15, 20 <= 15 + 5 holds and a load is
                // requested.
                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // Set even when no listener is registered, so requests stay blocked until
                    // setLoaded.
                    loading = true;
                }
            }
        });
    }

    public interface OrderClickListener {
        void onOrderClick(View v, Order data);

        void onTrackClick(View v, Order data);
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    public static class OrderViewHolder extends RecyclerView.ViewHolder {
        public TextView orderIdText, dateText, trackButton, amountText, detailsView;
        public MaterialRippleLayout rippleLayout;

        public OrderViewHolder(View view) {
            super(view);
            orderIdText = view.findViewById(R.id.orderIdText);
            dateText = view.findViewById(R.id.date);
            amountText = view.findViewById(R.id.amount);
            detailsView = view.findViewById(R.id.orderDetailsView);
            trackButton = view.findViewById(R.id.trackButton);
            rippleLayout = view.findViewById(R.id.lyt_parent);
        }
    }

    public int getItemCount() {
        return orders.size();
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are shown as the loading row. This adapter neither adds nor removes them,
        // so whatever fills the list controls the spinner.
        return orders.get(position) == null ? typeLoading : typeItem;
    }

    private void notifyOrderClick(Order data, View v){
        if (listener != null) listener.onOrderClick(v, data);
    }

    private void notifyTrackClick(Order data, View v){
        if (listener != null) listener.onTrackClick(v, data);
    }

    public void setOnOrderClickListener(final OrderClickListener mItemClickListener) {
        this.listener = mItemClickListener;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Loading rows need no binding, so only order rows are filled here.
        if (holder instanceof OrderViewHolder) {
            final Order data = (Order) orders.get(position);
            OrderViewHolder orderHolder = (OrderViewHolder) holder;
            orderHolder.orderIdText.setText(data.oId);
            orderHolder.amountText.setText(data.oAmt);
            // The tracker URL is stored on the button as its tag, so code holding only the tapped
            // view can read it back.
            orderHolder.trackButton.setTag(data.oTrackerUrl);
            orderHolder.dateText.setText(data.oDate);
            orderHolder.detailsView.setOnClickListener(view -> notifyOrderClick(data, view));
            orderHolder.trackButton.setOnClickListener(view -> notifyTrackClick(data, view));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == typeLoading) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.general_list_progress, parent, false);
            vh = new LoadingViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.om_shop_item_order, parent, false);
            vh = new OrderViewHolder(view);
        }
        return vh;
    }

    public void setLoaded() {
        loading = false;
    }
}
