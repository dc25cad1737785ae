/*
 * Displays ListItem names with checkboxes and keeps each item's selected flag in step with its
 * box, and getSelectedDosham collects the selected items as JSON name and id pairs. Selection is
 * stored in the ListItem objects, not in the views, so it survives row recycling because each bind
 * sets the box from isSelected().
 */
package com.dranevia.matrimony;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OmmNavDrawerChkBoxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ItemClickListener ommNavClickListener;
    private ArrayList<ListItem> ommNavDrawerItemArrayList;

    public OmmNavDrawerChkBoxAdapter(ArrayList<ListItem> ommNavDrawerItemArrayList) {

        this.ommNavDrawerItemArrayList = ommNavDrawerItemArrayList;

    }


    public void NavigationOnItemClickListener(final ItemClickListener mItemClickListener) {
        this.ommNavClickListener = mItemClickListener;
    }


    @Override
    public int getItemCount() {

        return ommNavDrawerItemArrayList.size();
    }


    /**
     * Walks the list in order and adds one {"name", "id"} object per selected item. Example: A
     * (selected), B, C (selected) gives [A, C], and no selection gives an empty array. If a put
     * throws, the exception is printed and the items added so far are returned.
     */
    public JSONArray getSelectedDosham() {


        JSONArray selectedItemsArray = new JSONArray();

        try {

            int totalItemCount = ommNavDrawerItemArrayList.size();

            for (int i = 0; i < totalItemCount; i++) {

                JSONObject object = new JSONObject();

                if (ommNavDrawerItemArrayList.get(i).isSelected()) {

                    object.put("name", ommNavDrawerItemArrayList.get(i).getName());
                    object.put("id", ommNavDrawerItemArrayList.get(i).getId());
                    selectedItemsArray.put(object);

                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        return selectedItemsArray;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        final ListItem item = ommNavDrawerItemArrayList.get(position);
        final CheckBoxHolder checkBoxHolder = (CheckBoxHolder) viewHolder;

        checkBoxHolder.nameText.setText(item.getName());
        // Set from the model on every bind, so a recycled row never shows the previous item's
        // state.
        checkBoxHolder.checkBox.setChecked(item.isSelected());

        // The listener is replaced on each bind and captures this position's item.
        checkBoxHolder.containerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The box is read before it is flipped, so the model gets the new state first.
                // Example: a checked box sets the item to false, and the next line then unchecks
                // it.
                item.setSelected(!checkBoxHolder.checkBox.isChecked());
                checkBoxHolder.checkBox.setChecked(!checkBoxHolder.checkBox.isChecked());

            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.omm_navigation_chk_item, parent, false);

        return new CheckBoxHolder(v);
    }


    /**
     * Holds the three row views, found once when the row is created.
     */
    public class CheckBoxHolder extends RecyclerView.ViewHolder {

        public CheckBox checkBox;
        public TextView nameText;
        public LinearLayout containerLayout;


        public CheckBoxHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.nav_item_name);
            containerLayout = itemView.findViewById(R.id.chk_container);
            checkBox = itemView.findViewById(R.id.nav_chk_item);

        }

    }
}
