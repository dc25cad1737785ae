/*
 * Holds one row's views for a FeatureItem and turns taps on the row and on its action button into
 * PromoClickListener calls carrying the bound item and its adapter position. Taps pass whatever
 * item bind stored last, which is null before the first bind.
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
import com.dranevia.tamilcalendar.otc_temples.FeatureItem;

class PromoViewHolder extends RecyclerView.ViewHolder {

	FeatureItem temple;
	private TextView titleView;
	private TextView actionButton;
	private TextView subtitleView;
	private ImageView thumbnail;
	PromoClickListener listener;

	public interface PromoClickListener {
		void onPromoClick(FeatureItem temple, int position);

		void onPromoButtonClick(FeatureItem temple, int position);
	}

	public PromoViewHolder(View itemView, PromoClickListener listener) {
		super(itemView);
		this.listener = listener;
		titleView = itemView.findViewById(R.id.title_view);
		actionButton = itemView.findViewById(R.id.action_button);
		subtitleView = itemView.findViewById(R.id.subtitle_view);
		thumbnail = itemView.findViewById(R.id.image_view);
		itemView.setOnClickListener(v -> onRootClick(listener, v));
		actionButton.setOnClickListener(v -> onButtonClick(listener, v));

	}

	private void onRootClick(PromoClickListener listener, View v) {
		// getAbsoluteAdapterPosition gives NO_POSITION (-1) when the row has been removed or the
		// data set has changed since the last layout.
		listener.onPromoClick(temple, getAbsoluteAdapterPosition());
	}

	private void onButtonClick(PromoClickListener listener, View v) {
		listener.onPromoButtonClick(temple, getAbsoluteAdapterPosition());
	}

	
	public void bind(FeatureItem temple, ImageLoader imageLoader, DisplayImageOptions options) {
		this.temple = temple;
		titleView.setText(temple.getTitle());
		actionButton.setText(temple.getSummary());
		subtitleView.setText(temple.getSubtitle());

		// The loader tracks requests by the wrapped view, so rebinding a recycled row replaces its
		// earlier image request instead of letting that image land here.
		ImageViewAware imageAware = new ImageViewAware(thumbnail, false);
		imageLoader.displayImage(this.temple.getLocation(), imageAware, options);

	}

}
