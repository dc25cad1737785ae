/*
 * Shows a list of DashboardItem2 entries in a RecyclerView using two row layouts: enquiry rows for
 * items whose type is "E" and product rows for the rest. getItemViewType picks the layout,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it by checking the
 * holder's class. Both holders forward taps, with the tapped adapter position, to the
 * ItemClickListener given to the constructor.
 */
package com.dranevia.tamilcalendar.omastro;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.ImageLoaderUtils;
import java.util.ArrayList;

public class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Values returned by getItemViewType and matched in onCreateViewHolder; any value other than 1
     * gets a product row.
     */
    private final int VIEW_TYPE_ITEM_ENQUIRY = 1;
    private final int VIEW_TYPE_ITEM = 0;

    private ItemClickListener mItemClickListener;
    /**
     * Held by reference, not copied; getItemCount treats null as an empty list.
     */
    private ArrayList<DashboardItem2> dashboardList;
    private Context context;

    public ProductListAdapter(Context context, ArrayList<DashboardItem2> dashboardList, ItemClickListener listener){
        this.dashboardList = dashboardList;
        this.context = context;
        mItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == VIEW_TYPE_ITEM_ENQUIRY) {
            // Inflating with a null parent means the row root's layout_ attributes from XML are
            // not applied.
            View view = LayoutInflater.from(context).inflate(R.layout.omastro_product_enquiry_item, null);
            viewHolder = new EnquiryViewHolder(view);
        }else{
            View view = LayoutInflater.from(context).inflate(R.layout.omastro_product_item, null);
            viewHolder = new ProductViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * ORs the flag in so other paint flags stay set; it is never cleared, so a product holder
     * keeps the strike once bound.
     */
    private void strikeThroughText(TextView price){
        price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Override
    public int getItemCount() {
        return dashboardList == null ? 0 : dashboardList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Matching ignores case, so "e" is also an enquiry; getItemType must not return null.
        if(dashboardList.get(position).getItemType().equalsIgnoreCase("E")) {
            return VIEW_TYPE_ITEM_ENQUIRY;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ProductViewHolder){
            ProductViewHolder viewHolder = (ProductViewHolder) holder;
            DashboardItem2 listItem = dashboardList.get(position);

            viewHolder.nameView.setText(listItem.getName());
            viewHolder.descView.setText(listItem.getDescription());
            // Price text is the currency, a space, then the amount string as given.
            String strMRP = listItem.getCurrency()+" "+listItem.getMrp();
            viewHolder.mrpView.setText(strMRP);
            strikeThroughText(viewHolder.mrpView);
            String strSales = listItem.getCurrency()+" "+listItem.getSalesPrice();
            viewHolder.salesView.setText(strSales);
            // The last argument is true only when the item's image flag is "Y", in any case.
            ImageLoaderUtils.loadImageWithPlaceholder(context,listItem.getImageUrl(),viewHolder.imageView, R.drawable.omastro_placeholder_list,listItem.getImageFlag().equalsIgnoreCase("Y"));

            // Only the exact strings "0" and "" hide the MRP, so "0.00" would still show struck
            // through. INVISIBLE keeps the view's space, and visibility is set in both branches
            // because holders are recycled.
            if(listItem.getMrp().equalsIgnoreCase("0") || listItem.getMrp().isEmpty())
            {
                viewHolder.mrpView.setVisibility(View.INVISIBLE);
            }
            else
            {
                viewHolder.mrpView.setVisibility(View.VISIBLE);
            }
        }else if(holder instanceof EnquiryViewHolder){
            EnquiryViewHolder viewHolder = (EnquiryViewHolder) holder;
            DashboardItem2 listItem = dashboardList.get(position);

            viewHolder.nameView.setText(listItem.getName());
            viewHolder.descView.setText(listItem.getDescription());
            viewHolder.enquiryView.setText(listItem.getEnquiryText());
            ImageLoaderUtils.loadImageWithPlaceholder(context,listItem.getImageUrl(),viewHolder.imageView, R.drawable.omastro_placeholder_list,listItem.getImageFlag().equalsIgnoreCase("Y"));
        }
    }

    private class ProductViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        private final ImageView imageView;
        private final TextView nameView;
        private final TextView descView;
        private final TextView mrpView;
        private final TextView salesView;

        ProductViewHolder(View view){
            super(view);
            imageView = view.findViewById(R.id.product_image);
            nameView = view.findViewById(R.id.product_name);
            descView = view.findViewById(R.id.product_desc);
            mrpView = view.findViewById(R.id.product_mrp_price);
            salesView = view.findViewById(R.id.product_sales_price);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be NO_POSITION (-1) while the adapter is updating, and the
            // listener receives it as is. Exceptions thrown by the listener are printed and
            // swallowed.
            if (mItemClickListener != null)
                try {
                    mItemClickListener.onItemClick(v, getAdapterPosition());
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    private class EnquiryViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        private final ImageView imageView;
        private final TextView nameView;
        private final TextView descView;
        private final TextView enquiryView;

        EnquiryViewHolder(View view){
            super(view);
            imageView = view.findViewById(R.id.product_image);
            nameView = view.findViewById(R.id.product_name);
            descView = view.findViewById(R.id.product_desc);
            enquiryView = view.findViewById(R.id.product_enquiry);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Same forwarding as product rows, so the listener tells the row kinds apart only by
            // position.
            if (mItemClickListener != null)
                try {
                    mItemClickListener.onItemClick(v, getAdapterPosition());
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Receives taps on either row type; position is the adapter position of the tapped row.
     */
    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }
}
