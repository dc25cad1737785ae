/*
 * Binds a list of CompoundResult rows to RecyclerView cards, one custom_card view per item.
 * onCreateViewHolder inflates the card and keeps its four text views in a ViewHolder.
 * onBindViewHolder casts the item at the position and fills principal, gain, total and rate change
 * from the formatted getters.
 */
package interest.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import com.dranevia.tamilcalendar.R;

public class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stored as given, not copied, so the caller's later changes show after a notify call; every
     * element must be a CompoundResult.
     */
    private ArrayList items;
    private Context context;
    private String tag = "MainActivity";

    public ResultAdapter(ArrayList items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(this.context).inflate(R.layout.custom_card, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only creates this ViewHolder type.
        ViewHolder holder = (ViewHolder) viewHolder;
        CompoundResult result = (CompoundResult) this.items.get(position);
        holder.principalText.setText(result.getPrincipal());
        holder.interestText.setText(result.getGain());
        holder.totalText.setText(result.getTotal());
        // The period view shows the absolute rate change, rounded and grouped.
        holder.periodText.setText(result.getRateChange());
    }

    /**
     * Provide a reference to the type of views you are using (custom ViewHolder)
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView principalText;
        public TextView interestText;
        public TextView totalText;
        public TextView periodText;

        public ViewHolder(View v) {
            super(v);
            principalText = v.findViewById(R.id.cardPrincipalEntry);
            interestText = v.findViewById(R.id.cardInterestEntry);
            totalText = v.findViewById(R.id.cardTotalEntry);
            periodText = v.findViewById(R.id.cardPeriod);
        }

    }
}
