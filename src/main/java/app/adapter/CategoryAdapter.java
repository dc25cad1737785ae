/*
 * Shows product categories in a RecyclerView, each row with a name, a short description and a
 * thumbnail loaded from a URL built from the category icon. Rows are inflated in
 * onCreateViewHolder, their views are cached by CategoryViewHolder and filled in onBindViewHolder.
 * A tap on a row's ripple layout passes that Category to the listener set with
 * setOnItemClickListener. updateItems replaces the backing list and redraws every row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.dranevia.omspiritualshop.R;
import com.dranevia.omspiritualshop.model.Category;

import config.ImageUrls;
import utils.ShopUtils;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {

    private List categories;
    private final Context context;
    private CategoryClickListener listener;

    public CategoryAdapter(Context ctx, List cats) {
        this.context = ctx;
        this.categories = cats;
    }

    public interface CategoryClickListener {
        void onClick(View v, Category mdl);
    }

    /**
     * Taps are dropped silently while no listener is set.
     */
    private void onItemClick(Category mdl,  View v){
        if (listener != null) listener.onClick(v, mdl);
    }

    public void updateItems(List items){
        this.categories = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(final CategoryClickListener mItemClickListener) {
        this.listener = mItemClickListener;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Returns the position as the id, so ids shift when the list is replaced or reordered.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // onCreateViewHolder builds no other holder type, and this check guards the cast.
        if (holder instanceof CategoryViewHolder) {
            CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;

            final Category category = (Category) categories.get(position);
            categoryHolder.nameText.setText(category.name);
            categoryHolder.briefText.setText(category.brief);
            ShopUtils.loadImageThumb(context, categoryHolder.iconView, ImageUrls.categoryImageUrl(category.icon), 0.5f);
            // The lambda captures this row's Category, so a reused holder reports the category it
            // was most recently bound to.
            categoryHolder.rippleLayout.setOnClickListener(v -> onItemClick(category, v));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.om_shop_item_category, parent, false);
        return new CategoryViewHolder(view);
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, briefText;
        public LinearLayout container;
        public ImageView iconView;
        public MaterialRippleLayout rippleLayout;

        public CategoryViewHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.name);
            briefText = v.findViewById(R.id.brief);
            iconView = v.findViewById(R.id.iconView);
            container = v.findViewById(R.id.container);
            rippleLayout = v.findViewById(R.id.lyt_parent);
        }
    }
}
