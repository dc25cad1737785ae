/*
 * Shows a paged list of orders in a RecyclerView and picks one of three row layouts for each
 * entry: a null entry becomes a loading row, an order whose type is "PP" in any case uses the
 * pooja layout, and every other order uses the prediction layout. The constructor adds a scroll
 * listener that calls the load-more listener when the last visible row comes within five rows of
 * the end. It then sets isLoading so no second request is made until the caller calls setLoaded.
 * Binding sets text, colors and visibility from the order's status code. Both order view holders
 * pass button taps to the shared OnItemClickListener together with the row's adapter position.
 */
package com.dranevia.tamilcalendar.omastro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.MessageEndlessListView.OnLoadMoreListener;
import com.dranevia.utils.ImageLoaderUtils;
import java.util.ArrayList;

public class OmAstroOrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids returned by getItemViewType and matched again in onCreateViewHolder, so the
     * three values must stay distinct and both methods must agree on them.
     */
    private final int VIEW_TYPE_ITEM_PREDICTION = 0;
    private final int VIEW_TYPE_ITEM_PARTIAL_PAYMENT = 1;
    private final int VIEW_TYPE_LOADING = 2;
    /**
     * Optional, and may be set after construction; the scroll listener checks it for null before
     * each call.
     */
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Set to true by the scroll listener once it has asked for more rows, and set back to false
     * only by setLoaded. While it is true, scrolling makes no new request.
     */
    private boolean isLoading;
    /**
     * lastVisibleItem and totalItemCount are refreshed on every scroll event. visibleThreshold is
     * how many rows before the end a load is requested.
     */
    private int lastVisibleItem, totalItemCount, visibleThreshold = 5;
    /**
     * Entries may be null; a null entry is drawn with the progress layout instead of an order row.
     * The adapter reads this list but never adds or removes entries itself.
     */
    private ArrayList<Order> orderList;
    private Context context;
    /**
     * Shared by every view holder this adapter creates; the holders read it when a button is
     * tapped, not when they are built.
     */
    private OnItemClickListener mItemClickListener;

    /**
     * The RecyclerView must already have a LinearLayoutManager set, because its layout manager is
     * cast here and kept for the scroll listener. Each adapter built this way adds its own
     * listener to the view it is given.
     */
    public OmAstroOrdersAdapter(Context context, RecyclerView recyclerView, ArrayList<Order> orderList,
                                OnItemClickListener onItemClickListener) {
        this.orderList = orderList;
        this.context = context;
        this.mItemClickListener = onItemClickListener;

        // Read once, when the adapter is built; the listener keeps querying this instance even if
        // a different layout manager is set later.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Both values are read again on each scroll. Example with visibleThreshold 5 and
                // 20 rows: last visible position 15 gives 20 <= 20, so a load fires; position 14
                // gives 20 > 19, so nothing happens.
                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    // End has been reached
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    // Set even when no load-more listener is registered, so every later scroll is
                    // ignored until setLoaded clears the flag.
                    isLoading = true;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the RecyclerView shows no rows rather than failing.
        return orderList == null ? 0 : orderList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The null check comes before getOrderType, so a loading placeholder never reaches the
        // string comparison.
        if (orderList.get(position) == null)
            return VIEW_TYPE_LOADING;
        else if (orderList.get(position).getOrderType().equalsIgnoreCase("PP")){
            return VIEW_TYPE_ITEM_PARTIAL_PAYMENT;
        }
        return VIEW_TYPE_ITEM_PREDICTION;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Chooses the binding by holder class rather than by view type. A LoadingViewHolder
        // matches neither branch and gets no binding at all.
        if (holder instanceof PredictionViewHolder) {
            Order order = orderList.get(position);

            PredictionViewHolder predictionViewHolder = (PredictionViewHolder) holder;
            predictionViewHolder.productName.setText(order.getProductName());
            predictionViewHolder.orderId.setText(order.getOrderId());
            predictionViewHolder.orderPrice.setText(order.getOrderPrice());
            predictionViewHolder.orderedDate.setText(order.getOrderedDate());
            // The status label always becomes the button text; the status branches below only
            // change its colors, tag and the feedback button's visibility.
            predictionViewHolder.downloadButton.setText(order.getStatusLabel());
            predictionViewHolder.buyedFor.setText(order.getBuyedFor());
            predictionViewHolder.deliveryDate.setText(order.getDeliveryDate());
            // Holders are recycled, so the label is reset to the delivery date text first. The D,
            // C and final branches overwrite it, so only a P row keeps this default.
            predictionViewHolder.deliveryDateLabel.setText(context.getResources().getString(R.string.delivery_date));
            // Each branch sets the tag, background and text color, so a recycled row never keeps
            // the look of the order it showed before. Any status other than P, D or C, including
            // an empty one, reaches the last branch.
            if (order.getStatus().equalsIgnoreCase("P")) {
                predictionViewHolder.downloadButton.setTag("");
                predictionViewHolder.downloadButton.setBackgroundColor(ContextCompat.getColor(context, R.color.process_color));
                predictionViewHolder.downloadButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                predictionViewHolder.feedbackButton.setVisibility(View.GONE);
            } else if (order.getStatus().equalsIgnoreCase("D")) {
                predictionViewHolder.downloadButton.setTag("");
                predictionViewHolder.downloadButton.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
                predictionViewHolder.downloadButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                predictionViewHolder.feedbackButton.setVisibility(View.VISIBLE);
                predictionViewHolder.deliveryDateLabel.setText(context.getResources().getString(R.string.delivered_date));
            } else if (order.getStatus().equalsIgnoreCase("C")) {
                predictionViewHolder.downloadButton.setTag("");
                predictionViewHolder.downloadButton.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
                predictionViewHolder.downloadButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                predictionViewHolder.feedbackButton.setVisibility(View.VISIBLE);
                // Product code "APH" in any case selects the pooja_data label; every other code
                // selects consulted_date.
                predictionViewHolder.deliveryDateLabel.setText(order.getProductCode().equalsIgnoreCase("APH") ? context.getResources().getString(R.string.pooja_data) : context.getResources().getString(R.string.consulted_date));
            } else {
                // Only this fallback branch tags the button "OTP"; the three named statuses tag it
                // with an empty string, so code that reads the tag can tell this state apart.
                predictionViewHolder.downloadButton.setTag("OTP");
                predictionViewHolder.downloadButton.setBackgroundColor(ContextCompat.getColor(context, R.color.lightred));
                predictionViewHolder.downloadButton.setTextColor(ContextCompat.getColor(context, R.color.black_ash));
                predictionViewHolder.feedbackButton.setVisibility(View.GONE);
                // Same product code test as the C branch, but a non-APH order gets the
                // consulting_date label here.
                predictionViewHolder.deliveryDateLabel.setText(order.getProductCode().equalsIgnoreCase("APH")
                        ? context.getResources().getString(R.string.pooja_data)
                        : context.getResources().getString(R.string.consulting_date));
            }
            // The placeholder drawable is shown until the image at the order's URL has loaded.
            ImageLoaderUtils.loadImageWithPlaceholder(context, order.getImageUrl(), predictionViewHolder.productImage, R.drawable.omastro_placeholder_list, false);
            // The edit button is shown only when the edit flag is "Y" in any case; every other
            // value hides it.
            predictionViewHolder.editButton.setVisibility(order.getEditFlag().equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);
        } else if (holder instanceof PoojaViewHolder) {
            // Fields shared by every status are bound first. After that, exactly one status branch
            // runs and switches the five type blocks so that only one block stays visible.
            Order order = orderList.get(position);

            PoojaViewHolder poojaViewHolder = (PoojaViewHolder) holder;
            poojaViewHolder.orderId.setText(order.getOrderId());
            poojaViewHolder.productName.setText(order.getProductName());
            poojaViewHolder.buyedFor.setText(order.getBuyedFor());
            poojaViewHolder.orderedDate.setText(order.getOrderedDate());
            poojaViewHolder.deliveryDate.setText(order.getDeliveryDate());
            ImageLoaderUtils.loadImageWithPlaceholder(context, order.getImageUrl(), poojaViewHolder.productImage, R.drawable.omastro_placeholder_list, false);

            // A status other than P, D, B, O or C matches no branch here. The recycled holder then
            // keeps the visibility and text the previous bind left.
            if (order.getStatus().equalsIgnoreCase("P")) { /* Current order status is PROCESSING */
                /* Hiding all other type, show only process type */
                poojaViewHolder.typeCompleted.setVisibility(View.GONE);
                poojaViewHolder.typeOtp.setVisibility(View.GONE);
                poojaViewHolder.typeBook.setVisibility(View.GONE);
                poojaViewHolder.typeDownload.setVisibility(View.GONE);
                poojaViewHolder.typeProcessing.setVisibility(View.VISIBLE);
                poojaViewHolder.expireDateContainer.setVisibility(View.GONE);
                // The price container and the price view are both made visible, because the O
                // branch hides both and this holder may come from an O row.
                poojaViewHolder.orderPriceContainer.setVisibility(View.VISIBLE);
                poojaViewHolder.orderPrice.setVisibility(View.VISIBLE);
                poojaViewHolder.orderPrice.setText(order.getOrderPrice()); /* Order price header dispaly price */
                poojaViewHolder.processingButton.setText(order.getStatusLabel()); /* Order status label */
                poojaViewHolder.balancePriceContainer.setVisibility(View.GONE); /* Hiding balance price block */
                poojaViewHolder.advancePriceContainer.setVisibility(View.GONE); /* Hiding advance price block */
                poojaViewHolder.deliveryDateLabel.setText(order.getProductCode().equalsIgnoreCase("APH")
                        ? context.getResources().getString(R.string.pooja_data)
                        : context.getResources().getString(R.string.consulting_date));

            } else if (order.getStatus().equalsIgnoreCase("D")) { /* Current order status is DOWNLOAD */
                /* Hiding all other type, show only download type */
                poojaViewHolder.typeCompleted.setVisibility(View.GONE);
                poojaViewHolder.typeOtp.setVisibility(View.GONE);
                poojaViewHolder.typeBook.setVisibility(View.GONE);
                poojaViewHolder.typeDownload.setVisibility(View.VISIBLE);
                poojaViewHolder.typeProcessing.setVisibility(View.GONE);
                // The expiry block is shown only for B; the other branches hide it, since a
                // recycled holder may have shown it before.
                poojaViewHolder.expireDateContainer.setVisibility(View.GONE);
                poojaViewHolder.orderPriceContainer.setVisibility(View.VISIBLE);
                poojaViewHolder.orderPrice.setVisibility(View.VISIBLE);
                poojaViewHolder.orderPrice.setText(order.getOrderPrice()); /* Order price header dispaly price */
                poojaViewHolder.downloadButton.setText(order.getStatusLabel()); /* Order status label */
                poojaViewHolder.balancePriceContainer.setVisibility(View.GONE); /* Hiding balance price block */
                poojaViewHolder.advancePriceContainer.setVisibility(View.GONE); /* Hiding advance price block */
                poojaViewHolder.deliveryDateLabel.setText(order.getProductCode().equalsIgnoreCase("APH")
                        ? context.getResources().getString(R.string.pooja_data)
                        : context.getResources().getString(R.string.consulting_date));

            } else if (order.getStatus().equalsIgnoreCase("B")) { /* Current order status is BOOKING */
                /* Hiding all other type, show only booking type */
                poojaViewHolder.typeCompleted.setVisibility(View.GONE);
                poojaViewHolder.typeOtp.setVisibility(View.GONE);
                poojaViewHolder.typeBook.setVisibility(View.VISIBLE);
                poojaViewHolder.typeDownload.setVisibility(View.GONE);
                poojaViewHolder.typeProcessing.setVisibility(View.GONE);
                // Only B fills the expiry date, and the field is visible only while the B branch
                // shows its container.
                poojaViewHolder.expireDate.setText(order.getExpireDate());
                poojaViewHolder.expireDateContainer.setVisibility(View.VISIBLE);
                poojaViewHolder.orderPriceContainer.setVisibility(View.GONE); /* Hiding order price block */
                poojaViewHolder.balancePriceContainer.setVisibility(View.VISIBLE); /* Show balance price block */
                poojaViewHolder.advancePriceContainer.setVisibility(View.VISIBLE); /* Show advance price block */
                // The price text is set even though its container is hidden in this state, so the
                // view carries this order's price rather than a stale one.
                poojaViewHolder.orderPrice.setText(order.getOrderPrice()); /* Order price header dispaly price */
                poojaViewHolder.bookButton.setText(order.getStatusLabel()); /* Order status label */
                // Only "N" in any case makes the button clickable. Any other value, including "Y"
                // or an empty flag, turns clicks off.
                poojaViewHolder.bookButton.setClickable(order.getSlotClosedFlag().equalsIgnoreCase("N") ? true : false); /* Enable booking button based on slot flag */
                // Only "Y" gives red. So a flag that is neither Y nor N, such as "X", gives a
                // green button that still cannot be clicked.
                poojaViewHolder.bookButton.setBackgroundColor(context.getResources().getColor(order.getSlotClosedFlag().equalsIgnoreCase("Y") ? R.color.red : R.color.green)); /* Red when the slot flag is Y, otherwise green */
                poojaViewHolder.balancePrice.setText(order.getBalancePrice());
                poojaViewHolder.advancePrice.setText(order.getAdvancePrice());
                poojaViewHolder.deliveryDateLabel.setText(order.getProductCode().equalsIgnoreCase("APH")
                        ? context.getResources().getString(R.string.pooja_data)
                        : context.getResources().getString(R.string.consulting_date));
                // The extra download button in the booking block is shown only when the product
                // code is "APH" in any case.
                poojaViewHolder.bookDownloadButton.setVisibility(order.getProductCode().equalsIgnoreCase("APH") ? View.VISIBLE : View.GONE); /* Download button only for APH orders */

            } else if (order.getStatus().equalsIgnoreCase("O")) { /* Current order status is OTP_PENDING */
                /* Hiding all other type, show only otp type */
                poojaViewHolder.typeCompleted.setVisibility(View.GONE);
                poojaViewHolder.typeOtp.setVisibility(View.VISIBLE);
                poojaViewHolder.typeBook.setVisibility(View.GONE);
                poojaViewHolder.typeDownload.setVisibility(View.GONE);
                poojaViewHolder.typeProcessing.setVisibility(View.GONE);
                poojaViewHolder.expireDateContainer.setVisibility(View.GONE);
                poojaViewHolder.orderPriceContainer.setVisibility(View.GONE); /* Hiding order price block */
                // O hides the price view as well as its container. The P, D and C branches make it
                // visible again, so a holder recycled from an O row shows the price in those
                // states.
                poojaViewHolder.orderPrice.setVisibility(View.GONE); /* Hiding order price */
                poojaViewHolder.balancePriceContainer.setVisibility(View.VISIBLE); /* Show balance price block */
                poojaViewHolder.advancePriceContainer.setVisibility(View.VISIBLE); /* Show advance price block */
                poojaViewHolder.balancePrice.setText(order.getBalancePrice());
                poojaViewHolder.advancePrice.setText(order.getAdvancePrice());
                poojaViewHolder.otpButton.setText(order.getStatusLabel()); /* Order status label */
                poojaViewHolder.deliveryDateLabel.setText(order.getProductCode().equalsIgnoreCase("APH")
                        ? context.getResources().getString(R.string.pooja_data)
                        :context.getResources().getString(R.string.consulting_date));
                // Same APH test as in B, but for the download button inside the OTP block.
                poojaViewHolder.otpDownloadButton.setVisibility(order.getProductCode().equalsIgnoreCase("APH") ? View.VISIBLE : View.GONE); /* Download button only for APH orders */

            } else if (order.getStatus().equalsIgnoreCase("C")) { /* Current order status is COMPLETED */
                /* Hiding all other type, show only completed type */
                poojaViewHolder.typeCompleted.setVisibility(View.VISIBLE);
                poojaViewHolder.typeOtp.setVisibility(View.GONE);
                poojaViewHolder.typeBook.setVisibility(View.GONE);
                poojaViewHolder.typeDownload.setVisibility(View.GONE);
                poojaViewHolder.typeProcessing.setVisibility(View.GONE);
                poojaViewHolder.expireDateContainer.setVisibility(View.GONE);
                poojaViewHolder.orderPriceContainer.setVisibility(View.VISIBLE);
                // The price view is made visible again because the O branch may have hidden it on
                // this recycled holder.
                poojaViewHolder.orderPrice.setVisibility(View.VISIBLE); /* Order price header dispaly price */
                poojaViewHolder.orderPrice.setText(order.getOrderPrice());
                poojaViewHolder.balancePriceContainer.setVisibility(View.GONE); /* Hiding balance price block */
                poojaViewHolder.advancePriceContainer.setVisibility(View.GONE); /* Hiding advance price block */
                poojaViewHolder.completedButton.setText(order.getStatusLabel()); /* Order status label */
                // For completed orders, a non-APH product uses consulted_date, while P, D, B and O
                // use consulting_date.
                poojaViewHolder.deliveryDateLabel.setText(order.getProductCode().equalsIgnoreCase("APH")
                        ? context.getResources().getString(R.string.pooja_data)
                        : context.getResources().getString(R.string.consulted_date));

            }

        }

    }

    /**
     * Inflates the layout for the type returned by getItemViewType and wraps it in the matching
     * holder. attachToRoot is false because RecyclerView attaches the row itself, while the parent
     * still supplies the layout params.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM_PREDICTION) {
            View view = LayoutInflater.from(context).inflate(R.layout.omastro_order_prediction_item, parent, false);
            return new PredictionViewHolder(view);
        } else if (viewType == VIEW_TYPE_ITEM_PARTIAL_PAYMENT) {
            View view = LayoutInflater.from(context).inflate(R.layout.omastro_order_pooja_item, parent, false);
            return new PoojaViewHolder(view);

        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(context).inflate(R.layout.progress_item, parent, false);
            return new LoadingViewHolder(view);
        }

        return null;
    }

    /**
     * Call this when a load-more request has finished; until then the scroll listener will not
     * request again.
     */
    public void setLoaded() {
        isLoading = false;
    }

    /**
     * Replaces any earlier listener; only the most recent one is called when the end of the list
     * comes near.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    /**
     * Each callback receives the tapped view and getAdapterPosition(). That position can be
     * RecyclerView.NO_POSITION if the row is being removed or the data changed before the next
     * layout.
     */
    public interface OnItemClickListener {
        void onFeedbackClick(View view, int position);

        void onDownloadClick(View view, int position);

        void onEditClick(View view, int position);
        void onBookClick(View view, int position);
    }

    /**
     * Row for every order whose type is not "PP". It holds the view references once, so
     * onBindViewHolder does not look views up again.
     */
    private class PredictionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView productName;
        private final TextView orderedDate;
        private final TextView deliveryDate;
        private final TextView orderId;
        private final TextView orderPrice;
        private final TextView downloadButton;
        private final TextView deliveryDateLabel;
        private final ImageView productImage;
        private final TextView buyedFor;
        private final TextView feedbackButton;
        private final TextView editButton;

        PredictionViewHolder(View itemView) {
            super(itemView);
            deliveryDateLabel = itemView.findViewById(R.id.delivery_date_label);
            productName = itemView.findViewById(R.id.product_name);
            orderedDate = itemView.findViewById(R.id.ordered_date);
            deliveryDate = itemView.findViewById(R.id.delivery_date);
            orderId = itemView.findViewById(R.id.order_id);
            orderPrice = itemView.findViewById(R.id.order_price);
            downloadButton = itemView.findViewById(R.id.download_btn);
            productImage = itemView.findViewById(R.id.product_image);
            buyedFor = itemView.findViewById(R.id.buyed_for);
            feedbackButton = itemView.findViewById(R.id.feedback_btn);
            editButton = itemView.findViewById(R.id.edit_btn);

            // One listener object serves all three buttons, and onClick tells them apart by view
            // id.
            downloadButton.setOnClickListener(this);
            feedbackButton.setOnClickListener(this);
            editButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Each id check wraps its callback in try/catch, so an exception thrown by the
            // listener is printed instead of passed on to the click dispatch.
            if (v.getId() == R.id.feedback_btn) {
                if (null != mItemClickListener) {
                    try {
                        mItemClickListener.onFeedbackClick(v, getAdapterPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (v.getId() == R.id.edit_btn) {
                if (null != mItemClickListener) {
                    try {
                        mItemClickListener.onEditClick(v, getAdapterPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (v.getId() == R.id.download_btn) {
                if (null != mItemClickListener) {
                    try {
                        mItemClickListener.onDownloadClick(v, getAdapterPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Row for orders of type "PP". It holds a separate block for each status, and onBindViewHolder
     * shows exactly one block per known status.
     */
    private class PoojaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView expireDate;
        LinearLayout expireDateContainer;
        TextView deliveryDateLabel;
        ImageView productImage;
        RelativeLayout typeCompleted;
        RelativeLayout typeOtp;
        RelativeLayout typeBook;
        RelativeLayout typeDownload;
        RelativeLayout typeProcessing;
        LinearLayout orderPriceContainer;
        LinearLayout balancePriceContainer;
        LinearLayout advancePriceContainer;
        TextView advancePrice;
        TextView balancePrice;
        TextView orderPrice;
        TextView orderedDate;
        TextView deliveryDate;
        TextView processingButton;
        TextView feedbackButton;
        TextView downloadButton;
        TextView bookButton;
        TextView bookDownloadButton;
        TextView otpDownloadButton;
        TextView otpButton;
        TextView completedFeedbackButton;
        TextView completedButton;
        TextView buyedFor;
        TextView productName;
        TextView orderId;


        PoojaViewHolder(View itemView) {
            super(itemView);
            expireDate = itemView.findViewById(R.id.expire_date);
            expireDateContainer = itemView.findViewById(R.id.expire_date_container);
            deliveryDateLabel = itemView.findViewById(R.id.delivery_date_label);
            productImage = itemView.findViewById(R.id.product_image);
            typeCompleted = itemView.findViewById(R.id.type_completed);
            typeOtp = itemView.findViewById(R.id.type_otp);
            // The layout must contain every id looked up here. A missing id leaves a null field,
            // which fails as soon as a listener is set on it or it is bound.
            typeBook = itemView.findViewById(R.id.type_book);;
            typeDownload = itemView.findViewById(R.id.type_download);
            typeProcessing = itemView.findViewById(R.id.type_processing);
            orderPriceContainer = itemView.findViewById(R.id.order_price_container);
            balancePriceContainer = itemView.findViewById(R.id.balance_price_container);
            advancePriceContainer = itemView.findViewById(R.id.advance_price_container);
            advancePrice = itemView.findViewById(R.id.advance_price);
            balancePrice = itemView.findViewById(R.id.balance_price);
            orderPrice = itemView.findViewById(R.id.order_price);
            orderedDate = itemView.findViewById(R.id.ordered_date);
            deliveryDate = itemView.findViewById(R.id.delivery_date);
            processingButton = itemView.findViewById(R.id.type_processing_btn);
            feedbackButton = itemView.findViewById(R.id.type_feedback_btn);
            downloadButton = itemView.findViewById(R.id.type_download_btn);
            bookButton = itemView.findViewById(R.id.book_btn);
            bookDownloadButton = itemView.findViewById(R.id.book_download_btn);
            otpDownloadButton = itemView.findViewById(R.id.type_otp_download_btn);
            otpButton = itemView.findViewById(R.id.type_otp_btn);
            completedFeedbackButton = itemView.findViewById(R.id.type_completed_feedback_btn);
            completedButton = itemView.findViewById(R.id.type_completed_btn);
            buyedFor = itemView.findViewById(R.id.buyed_for);
            productName = itemView.findViewById(R.id.product_name);
            orderId = itemView.findViewById(R.id.order_id);

            // Seven buttons share this listener. processingButton and completedButton are bound
            // with text but get no listener here, so taps on them call nothing.
            otpButton.setOnClickListener(this);
            bookButton.setOnClickListener(this);
            feedbackButton.setOnClickListener(this);
            completedFeedbackButton.setOnClickListener(this);
            downloadButton.setOnClickListener(this);
            bookDownloadButton.setOnClickListener(this);
            otpDownloadButton.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Bound here without the null check used by the other branches. A booking button made
            // unclickable in onBindViewHolder does not deliver taps to this handler.
            if(v.getId() == R.id.book_btn) {
                mItemClickListener.onBookClick(v, getAdapterPosition());
            } else if(v.getId() == R.id.type_feedback_btn || v.getId() == R.id.type_completed_feedback_btn) {
                if (null != mItemClickListener) {
                    try {
                        mItemClickListener.onFeedbackClick(v, getAdapterPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if(v.getId() == R.id.type_download_btn
                    || v.getId() == R.id.book_download_btn
                    || v.getId() == R.id.type_otp_download_btn
                    || v.getId() == R.id.type_otp_btn) {
                // All four ids, including type_otp_btn, lead to onDownloadClick. The listener can
                // tell them apart through the passed view's id.
                if (null != mItemClickListener) {
                    try {
                        mItemClickListener.onDownloadClick(v, getAdapterPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Holder for null entries. It is static because it needs nothing from the adapter, and
     * onBindViewHolder leaves it untouched.
     */
    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        private LoadingViewHolder(View view) {
            super(view);
            // The progress bar is looked up and kept, but nothing in the adapter changes it, so it
            // shows whatever the layout sets.
            progressBar = view.findViewById(R.id.progressBar);
        }
    }
}
