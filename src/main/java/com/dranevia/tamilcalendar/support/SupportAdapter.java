/*
 * Renders support entries from the list the activity shares with it into a single row layout. The
 * action button is hidden when an entry's button text is empty. Row taps pass through the view
 * holder to the ItemClickListener the activity registers, together with the entry at the tapped
 * position.
 */
package com.dranevia.tamilcalendar.support;

import model.SupportItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;

import java.util.ArrayList;

public class SupportAdapter extends RecyclerView.Adapter {

    private ArrayList items;
    private Context context;
    /**
     * Every position reports type 0, the only type onCreateViewHolder inflates. Any other type
     * would make it return a null holder.
     */
    private final int viewType = 0;
    private ItemClickListener clickListener;

    public SupportAdapter(Context context, ArrayList data) {
        this.items = data;
        this.context = context;
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SupportViewHolder) {
            SupportItem supportItem = (SupportItem) items.get(position);
            SupportViewHolder supportViewHolder = (SupportViewHolder) holder;
            supportViewHolder.questionView.setText(supportItem.getQuestion());
            supportViewHolder.answerView.setText(supportItem.getAnswer());
            // Visibility is set in both branches because holders are recycled. Otherwise a row
            // reused from a button-less entry would keep its button hidden.
            if (supportItem.getButtonText().isEmpty()) {
                supportViewHolder.buttonView.setVisibility(View.GONE);
            } else {
                supportViewHolder.buttonView.setVisibility(View.VISIBLE);
                supportViewHolder.buttonView.setText(supportItem.getButtonText());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;
        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.support_item, parent, false);
            viewHolder = new SupportViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    private class SupportViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView questionView, answerView, buttonView;

        private SupportViewHolder(View itemView) {
            super(itemView);
            questionView = itemView.findViewById(R.id.support_item_question);
            answerView = itemView.findViewById(R.id.support_item_answer);
            buttonView = itemView.findViewById(R.id.supprt_item_button);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the row's position is not known yet, for example just after a data
            // change. Such taps are dropped instead of indexing the list with -1.
            if (clickListener != null && getAbsoluteAdapterPosition() != RecyclerView.NO_POSITION) {
                clickListener.onItemClick((SupportItem) items.get(getAbsoluteAdapterPosition()));
            }
        }
    }

    public interface ItemClickListener {
        void onItemClick(SupportItem supportItem);
    }
}
