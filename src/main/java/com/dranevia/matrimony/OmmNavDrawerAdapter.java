/*
 * Displays the names of a ListItem list as navigation rows and reports the tapped item to the
 * ItemClickListener set through NavigationOnItemClickListener. The list passed to the constructor
 * is held by reference, so later changes to it appear after a notify call.
 */
package com.dranevia.matrimony;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;

import java.util.ArrayList;

public class OmmNavDrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ItemClickListener ommNavClickListener;
    private ArrayList<ListItem> ommNavDrawerItemArrayList;

    public OmmNavDrawerAdapter(ArrayList<ListItem> ommNavDrawerItemArrayList) {

        this.ommNavDrawerItemArrayList = ommNavDrawerItemArrayList;

    }


    /**
     * Must be called before any row is tapped, because onClick calls the listener without a null
     * check.
     */
    public void NavigationOnItemClickListener(final ItemClickListener mItemClickListener) {
        this.ommNavClickListener = mItemClickListener;
    }


    @Override
    public int getItemCount() {

        return ommNavDrawerItemArrayList.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Every holder is an ItemHolder, since onCreateViewHolder ignores viewType.
        ItemHolder holder = (ItemHolder) viewHolder;
        holder.nameText.setText(ommNavDrawerItemArrayList.get(position).getName());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.omm_navigation_item, parent, false);

        return new ItemHolder(v);
    }


    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameText;


        public ItemHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.nav_item_name);

            // The whole row is clickable, not only the text.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // getAdapterPosition() returns -1 while the row is pending removal, so such taps
            // are ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The item is looked up at tap time, so it reflects the list's current contents.
            ommNavClickListener.onItemClick(ommNavDrawerItemArrayList.get(position));

        }
    }
}
