/*
 * Shows PromoItem entries as rows of the list_item_play_n_learn layout, with PromoViewHolder2
 * filling each row and passing taps to the listener. The list is held by reference, so its owner
 * changes it and then notifies the adapter.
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

import java.util.ArrayList;

public class PromoAdapter extends RecyclerView.Adapter {

	private Context context;
	private ArrayList items;
	private PromoViewHolder2.PromoItemListener listener;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;

	public PromoAdapter(Context context, ArrayList items, PromoViewHolder2.PromoItemListener listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
		// Shares the process-wide image loader, setting it up with defaults only when nothing has
		// done so yet.
		imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
			imageLoader.init(config);
		}

		// Same caching, scaling and RGB_565 settings as the audio list, but with the
		// ic_placeholder drawable for loading, empty and failed images.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageOnLoading(R.drawable.ic_placeholder)
				.showImageForEmptyUri(R.drawable.ic_placeholder)
				.showImageOnFail(R.drawable.ic_placeholder)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheOnDisk(true)

				.build();


	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so the RecyclerView draws no rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		if (viewHolder instanceof PromoViewHolder2) {
			((PromoViewHolder2) viewHolder).bind((PromoItem) items.get(position), imageLoader, options);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			// viewType is ignored, so every row uses one layout and one holder type.
			View view = LayoutInflater.from(context).inflate(R.layout.list_item_play_n_learn, viewGroup, false);
			return new PromoViewHolder2(view, this.listener);
	}
}
