/*
 * Shows a list of topics as toggleable chips, one text view per row. Binding paints a selected
 * topic white on red and an unselected one red on the boxed background. A tap flips the topic's
 * selected flag in the shared list, reports the topic to the registered listener if there is one,
 * and then rebinds every row. The topic objects are held by reference, so their selection flags
 * are visible to whoever passed the list in.
 */
package com.dranevia.tamilcalendar.interested;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;

import app.topics.Topic;

import java.util.ArrayList;

public class InterestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context ctx;
    private ArrayList<Topic> topicsArrayList;
    private InterestAdapter.OnItemClickListener mItemClickListener;

    /**
     * Stores the single listener called after each tap; a later call replaces the earlier one, and
     * null stops the callbacks.
     */
    public void AdpaterOnItemClickListener(InterestAdapter.OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public InterestAdapter(Context ctx, ArrayList<Topic> topicsArrayList) {
        this.ctx = ctx;
        this.topicsArrayList = topicsArrayList;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return (topicsArrayList == null) ? 0 : topicsArrayList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TopicViewHolder topicHolder = (TopicViewHolder) viewHolder;
        Topic topic = topicsArrayList.get(position);
        topicHolder.topicText.setText(topic.getName());
        // Both branches set the text colour and the background because rows are recycled and would
        // otherwise keep the previous topic's look.
        if(topic.isSelected()) {
            topicHolder.topicText.setTextColor(ContextCompat.getColor(ctx, R.color.white));
            topicHolder.topicText.setBackgroundResource(R.color.red);
        } else {
            topicHolder.topicText.setTextColor(ContextCompat.getColor(ctx, R.color.red));
            topicHolder.topicText.setBackgroundResource(R.drawable.box);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  new TopicViewHolder(
                LayoutInflater.from(ctx).inflate(R.layout.otc_interested_item, parent, false)
        );
    }

    private class TopicViewHolder extends RecyclerView.ViewHolder {
        private final TextView topicText;
        TopicViewHolder(View itemView) {
            super(itemView);
            topicText = itemView.findViewById(R.id.topic);
            topicText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // NO_POSITION comes back while the row is being removed or before layout has
                    // placed it, and such taps are ignored.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        Topic topic = topicsArrayList.get(position);
                        if(topic.isSelected()) {
                            topic.setSelected(false);
                            topicText.setTextColor(ContextCompat.getColor(ctx, R.color.white));
                            topicText.setBackgroundResource(R.color.red);
                        } else {
                            topic.setSelected(true);
                            topicText.setTextColor(ContextCompat.getColor(ctx, R.color.red));
                            topicText.setBackgroundResource(R.drawable.box);
                        }
                        if (mItemClickListener != null) {
                            // Any exception from the listener is printed and swallowed, so the
                            // rebind below still runs.
                            try {
                             mItemClickListener.onItemClick(topicsArrayList.get(position));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // rebinding applies the colours of the new selection state
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Callback that receives the topic whose flag was just flipped, so isSelected() on it already
     * gives the new state.
     */
    public interface OnItemClickListener {
        void onItemClick(Topic pItem);
    }
}
