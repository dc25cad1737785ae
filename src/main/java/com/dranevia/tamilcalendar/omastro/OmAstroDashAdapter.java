/*
 * Shows dashboard entries in a RecyclerView, picking one of four row layouts from each item's type
 * string. getItemViewType maps the type to an int, onCreateViewHolder inflates the matching layout
 * and holder, and onBindViewHolder chooses what to fill by checking the holder's class. Full rows
 * show a title, subtitle, image and a price whose <SPAN1> part is struck through, half rows show a
 * title and image, and title rows show only a header. Clicks on any non-title row go to the single
 * listener field that every holder reads at click time.
 */
package com.dranevia.tamilcalendar.omastro;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.ImageLoaderUtils;
import java.util.ArrayList;

public class OmAstroDashAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<DashboardItem> dashboardList;
    private ItemClickListener mItemClickListener;

    /**
     * These ints are what getItemViewType returns and what onCreateViewHolder switches on, so each
     * value must stay distinct.
     */
    private final int VIEW_TYPE_TITLE = 0;
    private final int VIEW_TYPE_SINGLE_CELL = 1; // hv
    private final int VIEW_TYPE_FVL = 2;
    private final int VIEW_TYPE_FVR = 3;


    /**
     * The dashboard is kept as the Context for inflating rows and loading images. The list is held
     * by reference, so a caller that changes it must notify the adapter.
     */
    public OmAstroDashAdapter(OmAstroDashboard context,
                              ArrayList<DashboardItem> data) {
        this.dashboardList = data;
        this.context = context;
    }

    /**
     * Holders read this field when clicked, not when created, so the listener can be set or
     * replaced after rows exist; until it is set, clicks do nothing.
     */
    public void AdpaterOnItemClickListener(ItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView never asks for a view type or binding
        // against it.
        return dashboardList == null ? 0 : dashboardList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type matching ignores case, and any value other than HV, FVL or FVR renders as a title
        // row: "fvr" gives VIEW_TYPE_FVR, while "HDR" gives VIEW_TYPE_TITLE.
        if (dashboardList.get(position).getType().equalsIgnoreCase("HV")) {
            return VIEW_TYPE_SINGLE_CELL;
        } else if (dashboardList.get(position).getType().equalsIgnoreCase("FVL")) {
            return VIEW_TYPE_FVL;
        } else if (dashboardList.get(position).getType().equalsIgnoreCase("FVR")) {
            return VIEW_TYPE_FVR;
        } else {
            return VIEW_TYPE_TITLE;
        }
    }

    /**
     * Static because it needs no adapter state; title rows attach no click listener.
     */
    private static class TitleHolder extends RecyclerView.ViewHolder {
        private final TextView headerTitle;

        TitleHolder(View view) {
            super(view);
            headerTitle = view.findViewById(R.id.header_title);

        }
    }

    /**
     * Removes every <SPAN1> and </SPAN1> tag and strikes through the text of the first pair. The
     * start index is taken before any tag is removed and the end index after the opening tags are
     * gone, so both point into the final string. "Rs <SPAN1>500</SPAN1> 300" gives start 3, then
     * "Rs 500</SPAN1> 300" gives end 6, and "Rs 500 300" has "500" struck. If either tag is
     * missing, the text comes back without a span.
     */
    public Spannable getSpannedText(String text) {
        String strippedStr = text;
        int indexSt = text.indexOf("<SPAN1>");
        strippedStr = text.replace("<SPAN1>", "");
        int indexEd = strippedStr.indexOf("</SPAN1>");
        strippedStr = strippedStr.replace("</SPAN1>", "");
        Spannable spannable = new SpannableString(strippedStr);
        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
        if (indexSt != -1 && indexEd != -1) {
            spannable.setSpan(strikethroughSpan, indexSt, indexEd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The branch follows the holder class that onCreateViewHolder picked from the view type,
        // so each row fills only the views its layout has.
        if (holder instanceof TitleHolder) {
            TitleHolder tHolder = (TitleHolder) holder;
            DashboardItem d = dashboardList.get(position);
            tHolder.headerTitle.setText(d.getTitle());

        } else if (holder instanceof FullViewHolder) {
            FullViewHolder fullviewHolder = (FullViewHolder) holder;
            DashboardItem d = dashboardList.get(position);
            fullviewHolder.title.setText(d.getTitle());
            fullviewHolder.subtitle.setText(d.getSubtitle());
            // The highlight flag is true only for Y in any case, and left and right full rows
            // share the full-size placeholder.
            ImageLoaderUtils.loadImageWithPlaceholder(context, d.getImageUrl(), fullviewHolder.image, R.drawable.omastro_placeholder_full, d.getHighlight().equalsIgnoreCase("Y"));
            // The SPANNABLE buffer type keeps the strikethrough span on the TextView.
            fullviewHolder.price.setText(getSpannedText(d.getPriceText()), TextView.BufferType.SPANNABLE);


        } else if (holder instanceof FullViewRightHolder) {
            FullViewRightHolder fullviewHolder = (FullViewRightHolder) holder;
            DashboardItem d = dashboardList.get(position);
            fullviewHolder.title.setText(d.getTitle());
            fullviewHolder.subtitle.setText(d.getSubtitle());
            ImageLoaderUtils.loadImageWithPlaceholder(context, d.getImageUrl(), fullviewHolder.image, R.drawable.omastro_placeholder_full, d.getHighlight().equalsIgnoreCase("Y"));
            fullviewHolder.price.setText(getSpannedText(d.getPriceText()), TextView.BufferType.SPANNABLE);


        } else if (holder instanceof OffViewHolder) {
            OffViewHolder offviewHolder = (OffViewHolder) holder;
            DashboardItem d = dashboardList.get(position);
            offviewHolder.title.setText(d.getTitle());
            // Half rows use the smaller placeholder and bind no subtitle or price.
            ImageLoaderUtils.loadImageWithPlaceholder(context, d.getImageUrl(), offviewHolder.image, R.drawable.omastro_placeholder_half, d.getHighlight().equalsIgnoreCase("Y"));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == VIEW_TYPE_FVL) {
            // Inflate the layout according to the view type
            View view = LayoutInflater.from(context).inflate(R.layout.omastro_fullview, parent, false);

            RecyclerView.ViewHolder viewHolder = new FullViewHolder(view);
            return viewHolder;
        } else if (viewType == VIEW_TYPE_FVR) {
            // Inflate the layout according to the view type
            View view = LayoutInflater.from(context).inflate(R.layout.omastro_fullview_right, parent, false);

            RecyclerView.ViewHolder viewHolder = new FullViewRightHolder(view);
            return viewHolder;
        } else if (viewType == VIEW_TYPE_SINGLE_CELL) {
            // Inflate the layout according to the view type
            View view = LayoutInflater.from(context).inflate(R.layout.omastro_offview, parent, false);

            RecyclerView.ViewHolder viewHolder = new OffViewHolder(view);
            return viewHolder;

        } else if (viewType == VIEW_TYPE_TITLE) {
            // Inflate the layout according to the view type
            View view = LayoutInflater.from(context).inflate(R.layout.omastro_titleview, parent, false);

            RecyclerView.ViewHolder viewHolder = new TitleHolder(view);
            return viewHolder;

        }

        // getItemViewType only yields the four values above, so one of the branches returns before
        // this line.
        return null;
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }


    /**
     * An inner class rather than a static one, so onClick can read the adapter's current listener.
     */
    private class FullViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        private final ImageView image;
        private final TextView title;
        private final TextView subtitle;
        private final TextView price;

        FullViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            title = view.findViewById(R.id.title);
            subtitle = view.findViewById(R.id.subtitle);
            price = view.findViewById(R.id.price);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            {
                if (mItemClickListener != null) {
                    try {
                        // The position is read at click time, so it reflects list changes notified
                        // since binding. Any exception from the listener is printed and swallowed.
                        mItemClickListener.onItemClick(v, getAdapterPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Same fields and click path as FullViewHolder, built from the omastro_fullview_right layout.
     */
    private class FullViewRightHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        private final ImageView image;
        private final TextView title;
        private final TextView subtitle;
        private final TextView price;

        FullViewRightHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            title = view.findViewById(R.id.title);
            subtitle = view.findViewById(R.id.subtitle);
            price = view.findViewById(R.id.price);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            {
                if (mItemClickListener != null) {
                    try {
                        mItemClickListener.onItemClick(v, getAdapterPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Holds only an image and a title, and clicks go through the same listener path as the full
     * rows.
     */
    private class OffViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        private final ImageView image;
        private final TextView title;


        OffViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            title = view.findViewById(R.id.title);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            {
                if (mItemClickListener != null) {
                    try {
                        mItemClickListener.onItemClick(v, getAdapterPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
