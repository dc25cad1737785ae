/*
 * Shows a list of saved addresses in a RecyclerView, one text block per address plus a tappable
 * icon. onCreateViewHolder inflates each row and AddressViewHolder caches its two views.
 * onBindViewHolder fills them from the AddressModel at that position and colours the row by its
 * selected flag. A tap on the icon goes to the listener registered with setOnItemClickListener,
 * after which the adapter asks the list to redraw; updateItems swaps in a new list and redraws
 * every row.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.omspiritualshop.R;
import com.dranevia.omspiritualshop.model.AddressModel;

import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter {

    private List addresses;
    /**
     * Both are overwritten on every bind, so after a pass they hold the values of whichever row
     * was bound last, not of any chosen address.
     */
    String lastAddressId, displayText;
    private final Context context;
    private AddressClickListener listener;

    public AddressAdapter(Context context, List addresses ) {
        this.context = context;
        this.addresses = addresses;
    }

    public interface AddressClickListener {
        void onClick(View v, AddressModel mdl, int position);
    }

    /**
     * Does nothing when no listener is set. Otherwise the listener runs first, then the adapter
     * reports a removal at the holder's current position and a full data change. This method does
     * not change the list itself, so any removal has to be made by the listener.
     */
    private void onItemClick(AddressModel mdl, int position, RecyclerView.ViewHolder holder, View v){
        if (listener != null) {
            listener.onClick(v, mdl, position);
            notifyItemRemoved(holder.getAbsoluteAdapterPosition());
            notifyDataSetChanged();
        }
    }

    public void updateItems(List items){
        this.addresses = items;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(final AddressClickListener mItemClickListener) {
        this.listener = mItemClickListener;
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof AddressViewHolder) {
            AddressViewHolder addressHolder = (AddressViewHolder) holder;

            final AddressModel address = (AddressModel) addresses.get(position);
            lastAddressId = address.getAddressId();
            // The fields are joined with br tags, which Html.fromHtml turns into line breaks, and
            // String.valueOf keeps only the plain characters. An empty field still keeps its line,
            // so a blank second address line shows as an empty row.
            displayText = String.valueOf(Html.fromHtml("<b>"+address.getName()+"</b>" + "<br>" + address.getEmail()+ "<br>" + address.getMobile() + "<br>" + address.getAddress1() + "<br>" + address.getAddress2() + "<br>" + address.getCity() + ", " + address.getState() + " - " + address.getPincode()));
            addressHolder.addressText.setText(displayText);
            // The position captured here is the one at bind time, and it is what the listener
            // receives.
            addressHolder.iconView.setOnClickListener(v -> onItemClick(address, position, holder, v));

            // Selected addresses get a highlighted background and tint
            holder.itemView.setBackground(address.getIsSelected() ? context.getResources().getDrawable(R.drawable.om_shop_address_selected_bg) : context.getResources().getDrawable(R.drawable.om_shop_address_bg));
            addressHolder.addressText.setTextColor(address.getIsSelected() ? context.getResources().getColor(R.color.oss_address_selected) : Color.BLACK);
            addressHolder.iconView.setColorFilter(address.getIsSelected() ? context.getResources().getColor(R.color.oss_address_selected) : context.getResources().getColor(R.color.oss_address_icon));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.om_shop_item_address, parent, false);
        return new AddressViewHolder(view);
    }

    public static class AddressViewHolder extends RecyclerView.ViewHolder {
        public TextView addressText;
        public ImageView iconView;

        public AddressViewHolder(View v) {
            super(v);
            addressText = v.findViewById(R.id.address);
            iconView = v.findViewById(R.id.click);
        }
    }
}
