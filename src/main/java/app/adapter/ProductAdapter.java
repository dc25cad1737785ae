/*
 * Shows products in a RecyclerView with paged loading. A scroll listener added in the constructor
 * asks the ProductLoadMoreListener for the next page when the last row comes into view. A loading
 * flag blocks repeat requests until setLoaded or appendProducts clears it. addLoadingItem appends
 * a null placeholder, which getItemViewType turns into a progress row. appendProducts drops
 * placeholders and adds the new page to the list the adapter was built with. Product rows show the
 * name, the image and a price block chosen by discount and stock status, and taps go to the
 * ProductClickListener.
 */
package app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.dranevia.omspiritualshop.R;
import com.dranevia.omspiritualshop.model.Product;

import config.ImageUrls;
import utils.ShopUtils;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final int typeItem = 1;
    private final int typeLoading = 0;
    private ProductLoadMoreListener loadMoreListener;
    /**
     * True from the moment a page is requested or a placeholder is added until setLoaded runs.
     */
    private boolean loading;
    private List products;
    private ProductClickListener productClickListener;

    public ProductAdapter(Context ctx, RecyclerView view, List list) {
        this.products = list;
        this.context = ctx;
        attachScrollListener(view);
    }

    private void notifyProductClick(Product mdl, int pos, View view){
        if (productClickListener != null) productClickListener.onProductClick(view, mdl, pos);
    }

    public void setOnProductClickListener(ProductClickListener listener) {
        this.productClickListener = listener;
    }

    public void setLoadMoreListener(ProductLoadMoreListener view) {
        this.loadMoreListener = view;
    }

    // Requests the next page when the last item becomes visible
    private void attachScrollListener(RecyclerView view) {
        // Only linear layouts get paging, GridLayoutManager included since it extends
        // LinearLayoutManager. With any other manager no scroll listener is added and onLoadMore
        // is never called.
        if (view.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
            view.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // Fires only when the very last row is visible and no request is pending.
                    // While a placeholder row exists, the flag set by addLoadingItem stops a
                    // second request.
                    if (!loading
                            && lastVisibleItem == getItemCount() - 1
                            && loadMoreListener != null) {
                        if (loadMoreListener != null) {
                            // Integer division of the current count by the page size: with 40
                            // items and a page size of 20 the request is for page 2, and 45 items
                            // also give page 2.
                            int page = getItemCount() / ImageUrls.PAGE_SIZE;
                            loadMoreListener.onLoadMore(page);
                        }
                        loading = true;
                    }
                }
            });
        }
    }

    public void appendProducts(List products){
        // Runs first so the placeholder is gone before oldSize is read, and the new rows go
        // straight after the real products.
        setLoaded();
        int oldSize = getItemCount();
        int addItems = products.size();
        // The new items are added to the list passed to the constructor, so that list must be
        // mutable and the caller sees it grow.
        this.products.addAll(products);
        notifyItemRangeInserted(oldSize, addItems);
    }

    public int getItemCount() {
        return products.size();
    }

    @Override
    public int getItemViewType(int position) {
        return products.get(position) != null ? typeItem : typeLoading;
    }

    public void addLoadingItem() {
        // With no products yet, nothing is added and the loading flag is left as it was.
        if (getItemCount() == 0) return;
        products.add(null);
        notifyItemInserted(getItemCount() - 1);
        loading = true;
    }

    public interface ProductLoadMoreListener {
        void onLoadMore(int page);
    }

    public interface ProductClickListener {
        void onProductClick(View v, Product data, int position);
    }

    public void setLoaded() {
        loading = false;
        // Each null placeholder is removed, and its removal is reported at the index where it
        // stood.
        for (int i = 0; i < getItemCount(); i++) {
            if (products.get(i) == null) {
                products.remove(i);
                notifyItemRemoved(i);
            }
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ProductViewHolder) {
            final Product product = (Product) products.get(position);
            ProductViewHolder productHolder = (ProductViewHolder) holder;
            productHolder.nameText.setText(product.name);

            // A price_discount above zero marks a sale. The sale price, or the out-of-stock text,
            // goes in the main price view, and the full price is shown struck through beside it.
            boolean isDiscounted = product.price_discount > 0;

            if (isDiscounted) {
                if (product.status.equalsIgnoreCase("OUT_OF_STOCK")) {
                    productHolder.discountedPriceText.setTextColor(context.getResources().getColor(R.color.oss_out_of_stock_color));
                    productHolder.discountedPriceText.setText(context.getResources().getString(R.string.oss_out_of_stock));
                } else {
                    // The colours saved when the holder was made restore the normal look after
                    // this recycled view showed the out-of-stock colour.
                    productHolder.discountedPriceText.setTextColor(productHolder.defaultPriceColors);
                    productHolder.discountedPriceText.setText(ShopUtils.formatPrice(product.price_discount, context));
                }

                productHolder.priceText.setText(ShopUtils.formatPrice(product.price, context));
                // The strike-through flag is added here and not cleared later; the other branch
                // hides this view, so the flag has no effect there.
                productHolder.priceText.setPaintFlags(productHolder.priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                productHolder.priceText.setVisibility(View.VISIBLE);

            } else {
                // Status is compared with OUT_OF_STOCK ignoring case, and any other value shows
                // the regular price.
                if (product.status.equalsIgnoreCase("OUT_OF_STOCK")) {
                    productHolder.discountedPriceText.setTextColor(context.getResources().getColor(R.color.oss_out_of_stock_color));
                    productHolder.discountedPriceText.setText(context.getResources().getString(R.string.oss_out_of_stock));
                } else {
                    productHolder.discountedPriceText.setTextColor(productHolder.defaultPriceColors);
                    productHolder.discountedPriceText.setText(ShopUtils.formatPrice(product.price, context));
                }
                productHolder.priceText.setVisibility(View.GONE);
            }
            ShopUtils.loadImage(context, productHolder.productImage, ImageUrls.productImageUrl(product.image));
            productHolder.rippleLayout.setOnClickListener(view -> notifyProductClick(product, position, view));
        }else{
            // Every non-product row is a ProgressViewHolder, since onCreateViewHolder builds one
            // for any view type other than typeItem.
            ProgressViewHolder progressHolder = (ProgressViewHolder) holder;
            progressHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh;
        if (viewType == typeItem) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.om_shop_item_product, parent, false);
            vh = new ProductViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.om_shop_item_progress, parent, false);
            vh = new ProgressViewHolder(view);
        }

        return vh;
    }

    public static class ProductViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, discountedPriceText, priceText;
        public ImageView productImage;
        public MaterialRippleLayout rippleLayout;
        private final ColorStateList defaultPriceColors;

        public ProductViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.name);
            discountedPriceText = itemView.findViewById(R.id.amount);
            priceText = itemView.findViewById(R.id.price);
            productImage = itemView.findViewById(R.id.iconView);
            rippleLayout = itemView.findViewById(R.id.lyt_parent);
            defaultPriceColors = discountedPriceText.getTextColors();
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBarBottom);
            progressBar.setIndeterminate(true);
        }
    }
}
