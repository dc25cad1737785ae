/*
 * Binds category items to cards that show a subtitle, a count line and a remote image. Tapping a
 * card opens the category dashboard for that item, but only when the device reports being online.
 * The English or default layout is chosen once, from the ENGLISH_VIEW preference read in the
 * constructor, so a later change to that setting needs a new adapter. Images go through the shared
 * ImageLoader singleton, which gets a default configuration only if nothing has initialised it
 * yet.
 */
package com.dranevia.tamilcalendar.general;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;

public class GeneralCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	private final int VIEW_TYPE_ITEM = 0;
	/**
	 * Holds the caller's list itself rather than a copy, so items the caller adds appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<CategoryItem> catArray;
	private boolean appView;
	DisplayImageOptions displayOption = null;
	private ImageLoader imageLoader;

	public GeneralCategoryAdapter(Context context, ArrayList<CategoryItem> list) {
		this.context = context;
		this.catArray = list;

		appView = PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("ENGLISH_VIEW", false);
		imageLoader = ImageLoader.getInstance();

		if (!imageLoader.isInited()) {
			ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(
					context);
			imageLoader.init(config);
		}

		// One placeholder covers loading, an empty URL and a failed load. RGB_565 drops the alpha
		// channel and uses two bytes per pixel.
		displayOption = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageOnLoading(R.drawable.eee_placeholder_sq)
				.showImageForEmptyUri(R.drawable.eee_placeholder_sq)
				.showImageOnFail(R.drawable.eee_placeholder_sq)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getItemCount() {
		return catArray == null ? 0 : catArray.size();
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder,
			int position) {
		if (holder instanceof CategoryViewHolder) {
			CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
			CategoryItem item = catArray.get(position);

			categoryViewHolder.titleView.setText(item.getSubTitle());
			// Joins count and text with a space, so "12" and "items" give "12 items".
			categoryViewHolder.countView
					.setText(item.getRsCount() + " " + item.getSubText());

			ImageViewAware awareView = new ImageViewAware(( categoryViewHolder.imageView ), false);
			imageLoader.displayImage(item.getImgUrl(), awareView, displayOption);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		// getItemViewType always returns VIEW_TYPE_ITEM, so the null return below is not reached
		// through this adapter.
		if (viewType == VIEW_TYPE_ITEM) { // item layout
			View v = appView ? LayoutInflater.from(context).inflate(
					R.layout.category_layout_en, parent, false) : LayoutInflater
					.from(context).inflate(R.layout.category_layout, parent,
							false);
			return new CategoryViewHolder(v);
		}
		return null;
	}

	private class CategoryViewHolder extends RecyclerView.ViewHolder {
		private final TextView titleView;
		private final TextView countView;
		private final ImageView imageView;

		public CategoryViewHolder(View view) {
			super(view);
			titleView = view.findViewById(R.id.category_name);
			countView = view.findViewById(R.id.category_count);
			imageView = view.findViewById(R.id.imgcontainer);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					// NO_POSITION occurs while the holder is being removed, or after a data change
					// before layout has run. A tap at that moment does nothing.
					final int position = getAdapterPosition();
					if (position == RecyclerView.NO_POSITION) {
						return;
					}
					CategoryItem item = catArray.get(position);
					// Offline taps are ignored and show no message.
					if (NetworkUtils.getNetworkStatus(context).equalsIgnoreCase(
							"ONLINE")) {
						Intent intent = new Intent(view.getContext(),
								GeneralCategoryDashBoard.class);
						// The dashboard receives the item's category code under the key tabCode.
						intent.putExtra("tabCode", item.getCatCode());
						view.getContext().startActivity(intent);
					}
				}
			});
		}
	}

	@Override
	public int getItemViewType(int position) {
		return VIEW_TYPE_ITEM;
	}

}
