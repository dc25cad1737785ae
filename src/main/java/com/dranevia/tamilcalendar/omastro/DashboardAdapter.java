/*
 * Feeds a RecyclerView with rows built from a list of OrderAddress entries, picking one of five
 * row layouts per entry from its getState string. getItemViewType turns the state into a type
 * code, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills the
 * holder after checking its class. Every holder except TextHolder forwards its click to the single
 * ItemClickListener given to setListener, passing the row's adapter position. The phone text of
 * left and right feature rows goes through strikeMarked, so a marked part of it shows struck
 * through.
 */
package com.dranevia.tamilcalendar.omastro;

import app.astro.OrderAddress;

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

public class DashboardAdapter extends RecyclerView.Adapter {

    /**
     * Type codes returned by getItemViewType and matched in onCreateViewHolder; they must stay
     * distinct, because RecyclerView pools and reuses holders by this code.
     */
    private final int TYPE_TEXT = 0;
    private final int TYPE_HV = 1;
    private final int TYPE_FVL = 2;
    private final int TYPE_FVR = 3;
    private final int TYPE_FVB = 4;
    /**
     * The caller's own list is kept, not a copy, so later changes the caller makes to it are seen
     * here. Each element is cast to OrderAddress when used.
     */
    private ArrayList items;
    private Context context;
    private ItemClickListener listener;

    /**
     * The dashboard screen is stored only as a Context, which is used for inflating layouts and
     * loading images.
     */
    public DashboardAdapter(OmAstroDashboard context, ArrayList items) {
        this.items = items;
        this.context = context;
    }

    /**
     * Until this is called, listener is null and the click handlers do nothing.
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    // Removes the <SPAN1> markers and strikes through the text that was between them
    public Spannable strikeMarked(String text) {
        String openMarker = "<SPAN1>";
        String closeMarker = "</SPAN1>";
        // Worked example: for "ab<SPAN1>cd</SPAN1>e", strikeStart is 2. After the opening marker
        // is removed, the text is "abcd</SPAN1>e" and strikeEnd is 4. The strike therefore covers
        // "cd" in the final "abcde". strikeEnd is measured after the first removal, so both
        // indexes refer to the stripped text.
        int strikeStart = text.indexOf(openMarker);
        text = text.replace(openMarker, "");
        int strikeEnd = text.indexOf(closeMarker);
        text = text.replace(closeMarker, "");
        Spannable spannable = new SpannableString(text);
        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
        // Both markers must be present. With none or only one, the stripped text is returned with
        // no strike. Only the first pair is measured, although replace removes every marker.
        if (strikeStart != -1 && strikeEnd != -1) {
            spannable.setSpan(strikethroughSpan, strikeStart, strikeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int posistion) {
        // States are compared ignoring case, so "hv" and "HV" both give a header row. Any other
        // state falls through to the plain text row. Each branch fetches and casts the item again.
        if (((OrderAddress) items.get(posistion)).getState().equalsIgnoreCase("HV"))
            return TYPE_HV;
        else if (((OrderAddress) items.get(posistion)).getState().equalsIgnoreCase("FVL"))
            return TYPE_FVL;
        else if (((OrderAddress) items.get(posistion)).getState().equalsIgnoreCase("FVR"))
            return TYPE_FVR;
        else if (((OrderAddress) items.get(posistion)).getState().equalsIgnoreCase("FVB"))
            return TYPE_FVB;
        else return TYPE_TEXT;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The holder's class, not the view type, decides which fields are filled. Each branch
        // reads the item at the same position.
        if (holder instanceof TextHolder) {
            TextHolder itemHolder = (TextHolder) holder;
            OrderAddress orderAddress = (OrderAddress) items.get(position);
            itemHolder.textView.setText(orderAddress.getTitle());
        } else if (holder instanceof LeftFeatureHolder) {
            LeftFeatureHolder itemHolder = (LeftFeatureHolder) holder;
            OrderAddress orderAddress = (OrderAddress) items.get(position);
            itemHolder.titleView.setText(orderAddress.getTitle());
            itemHolder.subtitleView.setText(orderAddress.getAddress());
            // The image is loaded from getGstNumber() with R.drawable.om as the placeholder. The
            // last argument is true only when getCity() equals "Y", ignoring case.
            ImageLoaderUtils.loadImageWithPlaceholder(context, orderAddress.getGstNumber(), itemHolder.imageView, R.drawable.om, orderAddress.getCity().equalsIgnoreCase("Y"));
            // BufferType.SPANNABLE lets the strike span from strikeMarked show in the view.
            itemHolder.valueView.setText(strikeMarked(orderAddress.getPhone()), TextView.BufferType.SPANNABLE);
        } else if (holder instanceof RightFeatureHolder) {
            RightFeatureHolder itemHolder = (RightFeatureHolder) holder;
            OrderAddress orderAddress = (OrderAddress) items.get(position);
            itemHolder.titleView.setText(orderAddress.getTitle());
            itemHolder.subtitleView.setText(orderAddress.getAddress());
            // Same binding as the left row; the two differ only in the layout inflated for them.
            ImageLoaderUtils.loadImageWithPlaceholder(context, orderAddress.getGstNumber(), itemHolder.imageView, R.drawable.om, orderAddress.getCity().equalsIgnoreCase("Y"));
            itemHolder.valueView.setText(strikeMarked(orderAddress.getPhone()), TextView.BufferType.SPANNABLE);
        } else if (holder instanceof HeaderHolder) {
            HeaderHolder itemHolder = (HeaderHolder) holder;
            OrderAddress orderAddress = (OrderAddress) items.get(position);
            itemHolder.titleView.setText(orderAddress.getTitle());
            // The header row shows only a title and an image, with R.drawable.omrange as its
            // placeholder instead of R.drawable.om.
            ImageLoaderUtils.loadImageWithPlaceholder(context, orderAddress.getGstNumber(), itemHolder.imageView, R.drawable.omrange, orderAddress.getCity().equalsIgnoreCase("Y"));
        } else if (holder instanceof BottomFeatureHolder) {
            BottomFeatureHolder itemHolder = (BottomFeatureHolder) holder;
            OrderAddress orderAddress = (OrderAddress) items.get(position);
            // The bottom row binds only its image, so its title, address and phone are not shown.
            ImageLoaderUtils.loadImageWithPlaceholder(context, orderAddress.getGstNumber(), itemHolder.imageView, R.drawable.om, orderAddress.getCity().equalsIgnoreCase("Y"));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each code that getItemViewType can return has a branch here, so the final null is
        // reached only for other codes.
        if (viewType == TYPE_FVL) {
            View view = LayoutInflater.from(context).inflate(R.layout.content_order, parent, false);
            return new LeftFeatureHolder(view);
        } else if (viewType == TYPE_FVR) {
            View view = LayoutInflater.from(context).inflate(R.layout.content_order_right, parent, false);
            return new RightFeatureHolder(view);
        } else if (viewType == TYPE_HV) {
            View view = LayoutInflater.from(context).inflate(R.layout.content_date_header, parent, false);
            return new HeaderHolder(view);
        } else if (viewType == TYPE_TEXT) {
            View view = LayoutInflater.from(context).inflate(R.layout.notification_title, null);
            return new TextHolder(view);
        } else if (viewType == TYPE_FVB) {
            View view = LayoutInflater.from(context).inflate(R.layout.content_order_bottom, parent, false);
            return new BottomFeatureHolder(view);
        } else
            return null;
    }

    /**
     * The left and right holders look up the same ids, so both their layouts must define
     * thumbnail, value, subtitle and remarks. The remarks view holds the title.
     */
    private class LeftFeatureHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView imageView;
        private final TextView valueView;
        private final TextView subtitleView;
        private final TextView titleView;

        LeftFeatureHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.thumbnail);
            valueView = itemView.findViewById(R.id.value);
            subtitleView = itemView.findViewById(R.id.subtitle);
            titleView = itemView.findViewById(R.id.remarks);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is passed as given, with no check for RecyclerView.NO_POSITION. Any
            // exception thrown by the listener is printed and swallowed, so a failing handler does
            // not crash the click.
            if (DashboardAdapter.this.listener != null) {
                try {
                    DashboardAdapter.this.listener.onItemClick(v, getAbsoluteAdapterPosition());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class RightFeatureHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView imageView;
        private final TextView valueView;
        private final TextView subtitleView;
        private final TextView titleView;

        RightFeatureHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.thumbnail);
            valueView = itemView.findViewById(R.id.value);
            subtitleView = itemView.findViewById(R.id.subtitle);
            titleView = itemView.findViewById(R.id.remarks);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Forwards the click exactly as the left holder does.
            if (DashboardAdapter.this.listener != null) {
                try {
                    DashboardAdapter.this.listener.onItemClick(v, getAbsoluteAdapterPosition());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class BottomFeatureHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView imageView;

        BottomFeatureHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.thumbnail);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (DashboardAdapter.this.listener != null) {
                try {
                    DashboardAdapter.this.listener.onItemClick(v, getAbsoluteAdapterPosition());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Text rows set no click listener, so tapping them never reaches ItemClickListener.
     */
    private static class TextHolder extends RecyclerView.ViewHolder {

        private final TextView textView;

        TextHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.title);
        }
    }

    /**
     * The header layout must define thumbnail and remarks; remarks holds the title.
     */
    private class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView imageView;
        private final TextView titleView;

        HeaderHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.thumbnail);
            titleView = itemView.findViewById(R.id.remarks);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (DashboardAdapter.this.listener != null) {
                try {
                    DashboardAdapter.this.listener.onItemClick(v, getAbsoluteAdapterPosition());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * pos is the absolute adapter position of the clicked row, the same index into the items list.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int pos);
    }
}
