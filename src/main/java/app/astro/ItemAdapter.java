/*
 * Binds a list of AstroFormData into a RecyclerView with two cell layouts and reports taps by
 * position to an OnItemClickListener. getItemViewType picks the simple layout when an item's phone
 * number is "E" in any case, and the detail layout otherwise. onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder tells the two holders apart with instanceof. Both holders
 * register themselves as the click handler of their whole row.
 */
package app.astro;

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

/** Manages the views and click responses for the list cells */
public class ItemAdapter extends RecyclerView.Adapter {

    /**
     * View type ids returned by getItemViewType and compared in onCreateViewHolder.
     */
    private final int viewTypeDetail = 0;
    private final int viewTypeSimple = 1;
    private OnItemClickListener listener;
    /**
     * Raw list whose elements are cast to AstroFormData; a null list makes getItemCount return 0.
     */
    private ArrayList items;
    private Context context;

    public ItemAdapter(Context context, ArrayList items, OnItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }


    /** Returns the item count of the items list */
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /** Returns the viewType for each cells */
    public int getItemViewType(int position) {
        // The phone number doubles as the layout switch, e.g. "e" or "E" picks viewTypeSimple and
        // any other value picks viewTypeDetail.
        String phoneNo = ((AstroFormData) items.get(position)).getPhoneNumber();
        if (phoneNo.equalsIgnoreCase("E")) {
            return viewTypeSimple;
        } else {
            return viewTypeDetail;
        }

    }

    /** Strike through the text */
    private void strikeThrough(TextView textView) {
        // ORs the flag into the existing paint flags so flags already set are kept.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }


    /** Bind the data's fo each cell based on its view type */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerViewHolder, int position) {


        if (recyclerViewHolder instanceof DetailViewHolder) {
            DetailViewHolder viewHolder = (DetailViewHolder) recyclerViewHolder;
            // The detail cell shows birth date, birth time, city plus full name, and city plus
            // email; the image loader gets the gender and whether the question text is "Y".
            AstroFormData astroFormData = ((AstroFormData) items.get(position));

            //populate data for normal cells
            viewHolder.nameView.setText(astroFormData.getBirthDate());
            viewHolder.dateView.setText(astroFormData.getBirthTime());
            String cityName = astroFormData.getCityName() + " " + astroFormData.getFullName();
            viewHolder.timeView.setText(cityName);
            // Every detail bind sets the strike-through again, so a recycled detail row keeps it.
            strikeThrough(viewHolder.timeView);

            String tobAndEmail = astroFormData.getCityName() + " " + astroFormData.getEmailAddress();
            viewHolder.statusView.setText(tobAndEmail);
            ImageLoaderUtils.loadImageWithPlaceholder(this.context, astroFormData.getGender(), viewHolder.imageView, R.drawable.profile_placeholder, astroFormData.getQuestionText().equalsIgnoreCase("Y"));


            // Hide "0" and blank values while keeping the cell layout
            viewHolder.timeView.setVisibility(astroFormData.getFullName().equalsIgnoreCase("0") || astroFormData.getFullName().isEmpty() ? View.INVISIBLE : View.VISIBLE);

        } else if (recyclerViewHolder instanceof SimpleViewHolder) {
            SimpleViewHolder holder = (SimpleViewHolder) recyclerViewHolder;
            AstroFormData astroFormData = ((AstroFormData) items.get(position));

            //populate data for simple cells
            holder.nameView.setText(astroFormData.getBirthDate());
            holder.dateView.setText(astroFormData.getBirthTime());
            holder.timeView.setText(astroFormData.getBirthPlace());

            ImageLoaderUtils.loadImageWithPlaceholder(this.context, astroFormData.getGender(), holder.imageView, R.drawable.profile_placeholder, astroFormData.getQuestionText().equalsIgnoreCase("Y"));
        }
    }


    /** Inflates the view based on its type and return the ViewHolder */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        // Any view type other than viewTypeSimple gets the detail layout.
        if (viewType == viewTypeSimple) {
            view = LayoutInflater.from(context).inflate(R.layout.simple_cell_layout, viewGroup, false);
            return new SimpleViewHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.detail_cell_layout, viewGroup, false);

            return new DetailViewHolder(view);
        }
    }


    /**
     * Receives the tapped row view and its adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

    }

    /** Returns the viewholder for simple cells */
    private class SimpleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView dateView;
        private final ImageView imageView;
        private final TextView nameView;
        private final TextView timeView;

        SimpleViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.image_view);
            nameView = view.findViewById(R.id.name_view);
            dateView = view.findViewById(R.id.date_view);
            timeView = view.findViewById(R.id.place_view);
            view.setOnClickListener(this);
        }

        /**
         * Taps are ignored when no listener is set, and an exception thrown by the listener is
         * logged rather than passed on.
         */
        public void onClick(View view) {
            if (ItemAdapter.this.listener != null) {
                try {
                    ItemAdapter.this.listener.onItemClick(view, getAbsoluteAdapterPosition());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Returns the viewholder for detail cells */
    private class DetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView dateView;
        private final ImageView imageView;
        private final TextView nameView;
        private final TextView timeView;
        private final TextView statusView;

        DetailViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.image_view);
            nameView = view.findViewById(R.id.name_view);
            dateView = view.findViewById(R.id.date_view);
            timeView = view.findViewById(R.id.time_view);
            statusView = view.findViewById(R.id.status_view);
            view.setOnClickListener(this);

        }


        /**
         * Same handling as the simple cell; the position comes from getAbsoluteAdapterPosition at
         * tap time, so it reflects inserts or removals made after binding.
         */
        public void onClick(View view) {
            if (ItemAdapter.this.listener != null) {
                try {
                    ItemAdapter.this.listener.onItemClick(view, getAbsoluteAdapterPosition());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
