/*
 * Shows a list of support items as RecyclerView rows, each with a question, an answer and an
 * optional button label, and reports row taps to a listener as the tapped item. The adapter keeps
 * the list it was built with and reads it for the item count, for binding and on each click. A
 * listener set through ApapterSupportItemClickListener receives taps; until one is set, taps do
 * nothing.
 */
package com.dranevia.tamilcalendar.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import model.SupportItem;

import java.util.ArrayList;

public class SupportListingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the only view type; getItemViewType returns it for every position, and
     * onCreateViewHolder inflates a row only for this value.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private Context ctx;
    private ArrayList<SupportItem> supportItemArrayList;
    private OnSupportItemClickListener mItemClickListener;

    /**
     * Replaces any earlier listener; passing null stops tap delivery, since onClick checks for
     * null.
     */
    public void ApapterSupportItemClickListener(OnSupportItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public SupportListingAdapter(Context context, ArrayList<SupportItem> supportItemArrayList) {

        this.supportItemArrayList = supportItemArrayList;
        ctx = context;

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound.
        return supportItemArrayList == null ? 0 : supportItemArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {

        return VIEW_TYPE_ITEM;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SupportViewHolder) {
            SupportItem supportItem = supportItemArrayList.get(position);
            SupportViewHolder supportViewHolder = (SupportViewHolder) holder;
            supportViewHolder.question.setText(supportItem.getQuestion());
            supportViewHolder.answer.setText(supportItem.getAnswer());

            // getButtonText must not be null here; an empty label is hidden with GONE so it takes
            // no space.
            if (supportItem.getButtonText().isEmpty()) {
                supportViewHolder.buttonText.setVisibility(View.GONE);
            } else {
                // VISIBLE is set again because a recycled holder may still be GONE from an earlier
                // item with an empty label.
                supportViewHolder.buttonText.setVisibility(View.VISIBLE);
                supportViewHolder.buttonText.setText(supportItem.getButtonText());
            }

        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == VIEW_TYPE_ITEM) {
            // attachToRoot is false because RecyclerView attaches the row itself, while parent
            // still supplies the layout params.
            View v = LayoutInflater.from(ctx).inflate(R.layout.support_list_item
                    , parent, false);
            return new SupportViewHolder(v);
        }
        return null;
    }


    private class SupportViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView question, answer, buttonText;


        @Override
        public void onClick(View view) {
            // getAdapterPosition() is -1 while the row is pending removal; such taps are ignored.
            if (mItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // The position is read at tap time, so after inserts or moves the listener gets
                // the item now shown in that row.
                mItemClickListener.onItemClick(supportItemArrayList.get(getAdapterPosition()));
            }

        }

        private SupportViewHolder(View itemView) {
            super(itemView);

            question = itemView.findViewById(R.id.question);
            answer = itemView.findViewById(R.id.answer);
            buttonText = itemView.findViewById(R.id.button_text);

            // The whole row takes the tap, not only the button label.
            itemView.setOnClickListener(this);
        }


    }

    public interface OnSupportItemClickListener {
        void onItemClick(SupportItem supportItem);
    }
}
