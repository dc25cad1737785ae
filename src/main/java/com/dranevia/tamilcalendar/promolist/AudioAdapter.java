/*
 * Shows a list of AudioArtist entries as rows of the list_item_play_n_learn layout, each filled by
 * a TrackViewHolder that reports row and button taps to the listener given at construction. The
 * adapter keeps the caller's list object rather than a copy, so the caller adds entries and then
 * calls notifyDataSetChanged. Every row shares one image loader and one set of display options.
 */
package com.dranevia.tamilcalendar.promolist;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.otc_music.AudioArtist;

import java.util.ArrayList;

public class AudioAdapter extends RecyclerView.Adapter {

	private Context context;
	private ArrayList items;
	private TrackViewHolder.TrackClickListener listener;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	public AudioAdapter(Context context, ArrayList items, TrackViewHolder.TrackClickListener listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
		// The loader is a process-wide singleton; it is set up with the default configuration only
		// if nothing has set it up already.
		imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
			imageLoader.init(config);
		}

		// Images are cached in memory and on disk, one placeholder covers loading, empty and
		// failed URIs, and RGB_565 stores two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageOnLoading(R.drawable.ic_placeholder_png)
				.showImageForEmptyUri(R.drawable.ic_placeholder_png)
				.showImageOnFail(R.drawable.ic_placeholder_png)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheOnDisk(true)

				.build();
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		if (viewHolder instanceof TrackViewHolder) {
			((TrackViewHolder) viewHolder).bind((AudioArtist) items.get(position), imageLoader, options);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.list_item_play_n_learn, viewGroup, false);
		return new TrackViewHolder(view, listener);
	}
}
