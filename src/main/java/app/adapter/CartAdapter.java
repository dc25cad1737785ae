/*
 * Lists cart entries in a RecyclerView in either an editable or a read-only form, fixed when the
 * adapter is built. The editable flag picks the row layout in onCreateViewHolder and the branch
 * taken in onBindViewHolder, so the two agree for any one adapter. Taps on a row and on its remove
 * button are forwarded to the CartClickListener set through setOnCartClickListener. setItems
 * replaces the list and redraws all rows.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.dranevia.omspiritualshop.R;
import com.dranevia.omspiritualshop.model.Cart;

import config.ImageUrls;
import utils.ShopUtils;

import java.util.List;

public class CartAdapter extends RecyclerView.Adapter {

    private List items;
    private final Context context;
    private CartClickListener listener;
    /**
     * Only the constructor sets this, so the layout and binding mode cannot change after creation.
     */
    private Boolean editable = true;
    private int selectedPosition = -1;

    public CartAdapter(Context ctx, boolean edit, List itm) {
        this.context = ctx;
        this.items = itm;
        this.editable = edit;
    }

    public interface CartClickListener {
        void onItemClick(View v, Cart mdl);
        void onRemoveClick(View v, Cart mdl);
    }

    private void notifyItemClick(Cart mdl,  View v){
        if (listener != null) listener.onItemClick(v, mdl);
    }

    private void notifyRemoveClick(Cart mdl, View v){
        if (listener != null) listener.onRemoveClick(v, mdl);
    }

    /**
     * Returns the same list the adapter reads from, not a copy, so changes made to it must be
     * followed by a notify call.
     */
    public List getItems(){
        return items;
    }

    public void setItems(List mItems) {
        this.items = mItems;
        notifyDataSetChanged();
    }

    public void setOnCartClickListener(final CartClickListener mItemClickListener) {
        this.listener = mItemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Ids equal the row position, so an item's id changes whenever rows before it are added or
     * removed.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof CartViewHolder) {
            CartViewHolder cartHolder = (CartViewHolder) holder;
            final Cart cart = (Cart) items.get(position);
            cartHolder.nameText.setText(cart.product_name);
            cartHolder.priceText.setText(ShopUtils.formatPrice(cart.price_item, context));
            // The amount is followed by a space and the localised unit string.
            cartHolder.quantityText.setText(cart.amount+" "+context.getString(R.string.oss_quantity_unit));
            ShopUtils.loadImageThumb(context, cartHolder.productImage, ImageUrls.productImageUrl(cart.image), 0.5f);
            cartHolder.rippleLayout.setOnClickListener(v -> notifyItemClick(cart, v));

            // Recycled holders keep their earlier settings, so each branch sets the line limit and
            // the ripple's enabled state again on every bind.
            if(editable){
                cartHolder.container.setVisibility(View.VISIBLE);
                cartHolder.nameText.setMaxLines(2);
                cartHolder.rippleLayout.setEnabled(true);
                cartHolder.removeButton.setOnClickListener(v -> notifyRemoveClick(cart, v));
                // A stock of exactly 0 shows the out-of-stock label, and any other value, negative
                // included, hides it. The read-only branch never touches this label or the remove
                // button.
                if(cart.stock == 0){
                    cartHolder.outOfStockText.setVisibility(View.VISIBLE);
                }else {
                    cartHolder.outOfStockText.setVisibility(View.GONE);
                }
            }else {
                cartHolder.container.setVisibility(View.VISIBLE);
                cartHolder.nameText.setMaxLines(1);
                cartHolder.rippleLayout.setEnabled(false);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId = editable ? R.layout.om_shop_item_cart : R.layout.om_shop_item_cart_readonly;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        return new CartViewHolder(view);
    }

    public static class CartViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, quantityText, priceText, removeButton, outOfStockText;
        public ImageView productImage;
        public RelativeLayout container;
        public MaterialRippleLayout rippleLayout;

        public CartViewHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.title);
            quantityText = v.findViewById(R.id.quantity);
            priceText = v.findViewById(R.id.amount);
            removeButton = v.findViewById(R.id.removeButton);
            productImage = v.findViewById(R.id.iconView);
            rippleLayout = v.findViewById(R.id.lyt_parent);
            container = v.findViewById(R.id.lyt_content);
            outOfStockText = v.findViewById(R.id.desc);
        }
    }
}
