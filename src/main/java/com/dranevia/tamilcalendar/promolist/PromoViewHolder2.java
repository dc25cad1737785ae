/*
 * Holds one promotion row: bind stores the item and fills its title, subtitle, button text and
 * image, and the click handlers set in the constructor report the bound item and its adapter
 * position to a PromoItemListener, separately for the whole row and for the action button.
 */
package com.dranevia.tamilcalendar.promolist;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;

class PromoViewHolder2 extends RecyclerView.ViewHolder {
    private TextView titleText;
    private TextView subtitleText;
    private TextView buttonText;
    private ImageView imageView;
    /**
     * Set by bind and read at click time, so a tap reports the item bound last; it is null before
     * the first bind.
     */
    PromoItem promo;
    PromoItemListener listener;

    public PromoViewHolder2(View itemView, PromoItemListener listener) {
        super(itemView);
        this.listener = listener;

        titleText = itemView.findViewById(R.id.track_title);
        subtitleText = itemView.findViewById(R.id.track_subtitle);
        buttonText = itemView.findViewById(R.id.action_button);
        imageView = itemView.findViewById(R.id.image_view);

        itemView.setOnClickListener(v -> onRowClicked(listener, v));
        buttonText.setOnClickListener(v -> onButtonClicked(listener, v));
    }

    private void onRowClicked(PromoItemListener listener, View v) {
        // The position can be RecyclerView.NO_POSITION (-1) while the adapter is updating.
        listener.onItemClicked(promo, getAbsoluteAdapterPosition());
    }

    private void onButtonClicked(PromoItemListener listener, View v) {
        listener.onItemButtonClicked(promo, getAbsoluteAdapterPosition());
    }

    public void bind(PromoItem item, ImageLoader imageLoader, DisplayImageOptions options) {
        promo = item;
        subtitleText.setText(promo.getSubtitle());
        titleText.setText(promo.getTitle());
        buttonText.setText(promo.getButtonText());

        ImageViewAware imageAware = new ImageViewAware(imageView, false);
        // Loads asynchronously; placeholder, caching and failure images come from the options
        // passed in.
        imageLoader.displayImage(promo.getImageUrl(), imageAware, options);
    }

    /**
     * Implemented by the list fragment, which treats both callbacks the same way.
     */
    public interface PromoItemListener {
        void onItemClicked(PromoItem item, int pos);
        void onItemButtonClicked(PromoItem item, int pos);
    }
}
