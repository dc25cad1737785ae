/*
 * Shows a JSON array of feed sources mixed with advertisement rows. getItemViewType reads each
 * item's "isAds" field to pick one of two row kinds, and getView inflates the matching layout,
 * then binds "name", "code" and "logo". The code goes into the row container's tag and the logo is
 * loaded asynchronously through the shared image loader. Because there are two view types, the
 * list hands back only recycled views of the same kind, so the holder matches.
 */
package app.news.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedAdapter extends BaseAdapter {
	
	private static class FeedViewHolder {
		TextView title;
		ImageView logo;
		ImageView adLogo;
		LinearLayout container;
	}

	JSONArray items;
	/**
	 * Scratch copy of the most recently parsed item; both getItemViewType and getView overwrite
	 * it.
	 */
	JSONObject currentItem;
	FeedViewHolder holder;
	private LayoutInflater inflater;
	private final Activity activity;
	boolean englishView;
	DisplayImageOptions imageOptions = null;
	ImageLoader imageLoader = null;

	public FeedAdapter(Activity activity,
			JSONArray items) {		
		this.activity = activity;
		inflater = (LayoutInflater) activity.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// The loader is a process-wide singleton; it is initialised with default settings only if
		// nothing initialised it earlier.
		imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
		}
		// Images are cached in memory and on disk, scaled exactly to the target size, decoded as
		// RGB_565 to use two bytes per pixel, and faded in over 300 ms.
		imageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		this.items = items;
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(activity);
		englishView = preferences.getBoolean("ENGLISH_VIEW",
				false);
	}

	@Override
	public int getCount() {
		return items.length();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	// 0 = feed row, 1 = ad row (any "isAds" value other than "N")
	public int getItemViewType(int position) {
		// Each call re-parses the item by round-tripping it through its string form; a missing
		// "isAds" key lands in the catch and falls back to a feed row.
		try {
			currentItem = new JSONObject(items.get(position).toString());
			if (!currentItem.getString("isAds").equalsIgnoreCase("N"))
				return 1;
			else
				return 0;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Two kinds, so the list keeps separate recycle pools for feed rows and ad rows.
	 */
	public int getViewTypeCount() {
		return 2;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The type is computed first because getItemViewType also overwrites currentItem; the
		// parse below then resets it for this position.
		int type = getItemViewType(position);
		try {
			currentItem = new JSONObject(items.get(position).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
	
			holder = new FeedViewHolder();
			// Feed rows choose their layout by the language preference, while ad rows use a single
			// layout.
			if (type == 0) {
				if (!englishView) {
					convertView = inflater.inflate(2131624574, null, true);	
				}
				else {
					convertView = inflater.inflate(2131624575, null, true);
				}

				holder.title = convertView
						.findViewById(R.id.lbl_feed_name);
				holder.logo = convertView.findViewById(R.id.img_feed);
				holder.container = convertView
						.findViewById(R.id.row_container);

				try {
					holder.title.setText(currentItem.getString("name"));
					holder.container.setTag(currentItem.getString("code"));
					imageLoader.displayImage(currentItem.getString("logo"),
							holder.logo, imageOptions);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Ad rows leave title and logo unset in the holder, so only adLogo and container are
			// bound.
			if (type == 1) {
				convertView = inflater.inflate(2131624569, null, true);
				holder.adLogo = convertView.findViewById(R.id.row_ad_image);
				holder.container = convertView
						.findViewById(R.id.row_container);
				try {
					imageLoader.displayImage(currentItem.getString("logo"),
							holder.adLogo, imageOptions);
					holder.container.setTag(currentItem.getString("code"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			convertView.setTag(holder);			
		} else {
			// Recycled rows only rebind; a JSON error skips the remaining fields for that row but
			// the view is still returned.
			holder = (FeedViewHolder) convertView.getTag();
			try {
				if (type == 0) {
					holder.title.setText(currentItem.getString("name"));
					holder.container.setTag(currentItem.getString("code"));
					imageLoader.displayImage(currentItem.getString("logo"),
							holder.logo, imageOptions);
				}
				if (type == 1) {
					imageLoader.displayImage(currentItem.getString("logo"),
							holder.adLogo, imageOptions);
					holder.container.setTag(currentItem.getString("code"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return convertView;
	}
}
