/*
 * Holds the views of one audio row: bind fills the title, subtitle, action-button text and
 * thumbnail from an AudioArtist. Taps on the row and on the button go to TrackClickListener with
 * the stored track and its adapter position, and a tap before the first bind passes a null track.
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
import com.dranevia.tamilcalendar.otc_music.AudioArtist;

class TrackViewHolder extends RecyclerView.ViewHolder {

	AudioArtist track;
	private TextView titleView;
	private TextView actionButton;
	private TextView subtitleView;
	private ImageView thumbnail;
	TrackClickListener listener;

	public interface TrackClickListener {
		void onTrackClick(AudioArtist track, int position);

		void onTrackButtonClick(AudioArtist track, int position);
	}

	public TrackViewHolder(View itemView, TrackClickListener listener) {
		super(itemView);
		this.listener = listener;
		titleView = itemView.findViewById(R.id.track_title);
		actionButton = itemView.findViewById(R.id.action_button);
		subtitleView = itemView.findViewById(R.id.track_subtitle);
		thumbnail = itemView.findViewById(R.id.image_view);
		itemView.setOnClickListener(v -> onRootClick(listener, v));
		actionButton.setOnClickListener(v -> onButtonClick(listener, v));

	}

	private void onRootClick(TrackClickListener listener, View v) {
		// The position can be NO_POSITION (-1) when the row has been removed or the data set has
		// changed since the last layout.
		listener.onTrackClick(track, getAbsoluteAdapterPosition());
	}

	private void onButtonClick(TrackClickListener listener, View v) {
		listener.onTrackButtonClick(track, getAbsoluteAdapterPosition());
	}

	
	public void bind(AudioArtist track, ImageLoader imageLoader, DisplayImageOptions options) {
		this.track = track;
		actionButton.setText(track.getInfo());
		titleView.setText(track.getName());
		subtitleView.setText(track.getCount());

		// Each bind makes a new wrapper for the same view, which the loader uses to drop an older
		// pending image for this recycled row.
		ImageViewAware imageAware = new ImageViewAware(thumbnail, false);
		imageLoader.displayImage(this.track.getImage(), imageAware, options);

	}

}
