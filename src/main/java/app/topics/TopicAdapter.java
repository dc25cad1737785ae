/*
 * Shows a list of Topic objects as clickable labels in a RecyclerView and styles each label by its
 * selected flag. A click toggles the flag on the Topic held in the list, so the caller's list sees
 * the change directly. The adapter then passes that Topic to the registered listener and rebinds
 * every row. The list is stored as given, not copied.
 */
package app.topics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;

import java.util.ArrayList;

public class TopicAdapter extends RecyclerView.Adapter {

        private Context context;
        /**
         * Raw list: every element is cast to Topic, so any other type throws ClassCastException on
         * bind or click.
         */
        private ArrayList topics;

        public TopicAdapter(Context context, ArrayList topics) {
            this.context = context;
            this.topics = topics;
        }

        public void setListener(OnTopicClickListener listener) {
            this.listener = listener;
        }

        /**
         * Optional; clicks still toggle selection when no listener is set.
         */
        private OnTopicClickListener listener;

        @Override
        public int getItemCount() {
            // A null list shows no rows rather than failing.
            return this.topics == null ? 0 : this.topics.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final TopicViewHolder topicViewHolder = (TopicViewHolder)holder;
            Topic topic = (Topic)this.topics.get(position);
            topicViewHolder.label.setText(topic.getName());
            // Selected topics get white text on the primary colour, and the others get
            // primary-coloured text on a grey border.
            if (topic.isSelected()){
                topicViewHolder.label.setTextColor(ContextCompat.getColor(context,R.color.whiteColor));
                topicViewHolder.label.setBackgroundResource(R.color.colorPrimary);
            }else{
                topicViewHolder.label.setTextColor(ContextCompat.getColor(context,R.color.colorPrimary));
                topicViewHolder.label.setBackgroundResource(R.drawable.bg_border_gray);
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(this.context)
                    .inflate(R.layout.row_topic_view, parent, false);

            return new TopicViewHolder(view);
        }

        public interface OnTopicClickListener {
            void onTopicClick(Topic topic);
        }

        private class TopicViewHolder extends RecyclerView.ViewHolder {

            private final TextView label;

            TopicViewHolder(View view) {
                super(view);
                this.label = view.findViewById(R.id.label);

                this.label.setOnClickListener(view1 -> {
                Topic topic = null;
                int adapterPosition = getAbsoluteAdapterPosition();
                // -1 is RecyclerView.NO_POSITION, returned when the holder no longer maps to a
                // row; the click is then ignored.
                if (adapterPosition != -1) {
                    topic = (Topic)TopicAdapter.this.topics.get(adapterPosition);
                    if (topic.isSelected()){
                        topic.setSelected(false);
                        label.setTextColor(ContextCompat.getColor(context,R.color.whiteColor));
                        label.setBackgroundResource(R.color.colorPrimary);
                    }else{
                        topic.setSelected(true);
                        label.setTextColor(ContextCompat.getColor(context,R.color.colorPrimary));
                        label.setBackgroundResource(R.drawable.bg_border_gray);
                    }

                    if (TopicAdapter.this.listener != null) {
                        // A throwing listener is only logged, so the full refresh below still
                        // runs.
                        try{
                        TopicAdapter.this.listener.onTopicClick((Topic)TopicAdapter.this.topics.get(adapterPosition));
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                    // Rebinding every row lets onBindViewHolder set the final colours from the
                    // updated flag.
                    TopicAdapter.this.notifyDataSetChanged();
                }
                });
            }
        }
}
