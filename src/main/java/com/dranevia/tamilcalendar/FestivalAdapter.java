/*
 * Binds a list of festival entries to rows of a list view. Each entry is a HashMap read through
 * the keys "festival", "month", "festivaldate", "day" and "img"; getView writes the title and date
 * text and asks Universal Image Loader to load the picture from assets/festivals/<img>.png. The
 * row layout and date format follow the ENGLISH_VIEW preference, read once in the constructor. The
 * shared ImageLoader singleton is initialised here with default settings only if nothing else has
 * initialised it yet.
 */
package com.dranevia.tamilcalendar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;

public class FestivalAdapter extends BaseAdapter {

    private final Activity activity;

    DisplayImageOptions displayOptions;
	/**
	 * Reassigned on every getView call, so it only holds the holder of the row last bound.
	 */
	ViewHolder holder;
	/**
	 * Untyped list; getView casts each element to HashMap<String, String>.
	 */
	ArrayList items;
	boolean englishView = false;
	ImageLoader imageLoader;

	/**
	 * The display options cache images in memory and on disk, show the festivals drawable while
	 * loading, for an empty address or on failure, and decode with RGB_565, which uses 2 bytes per
	 * pixel instead of 4 for ARGB_8888.
	 */
	public FestivalAdapter(Activity activity,ArrayList items) {
		super();
		this.activity = activity;
		this.items = items;
        // Check for English View Preference
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        englishView = preferences.getBoolean("ENGLISH_VIEW", false);
        //Initialize image loader
		 imageLoader = ImageLoader.getInstance();
		// The loader is a process-wide singleton, so it is initialised only once.
		if(!imageLoader.isInited()) {
			 imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
		}
		//Initialize options to be used with Images Set
		displayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnLoading(R.drawable.festivals)
				.showImageForEmptyUri(R.drawable.festivals)
				.showImageOnFail(R.drawable.festivals)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}


	@Override
	public int getCount() {
		// One row for each map in items.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Entries are not exposed through getItem or getItemId, which return null and 0 for every
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        HashMap<String, String> festivalInfo = (HashMap<String, String>) items.get(position);
        // A new row inflates the layout for the language and stores its holder as the view tag; a
        // recycled row reads the holder back from the tag and rebinds the same fields.
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            if (!englishView) {
                view = inflater.inflate(R.layout.festival_row_layout, null, true);
            } else {
                view = inflater.inflate(R.layout.festival_row_layout_en, null, true);
            }
            holder = new ViewHolder();
            holder.festivalView = view.findViewById(R.id.festival_title);
            holder.dateView = view.findViewById(R.id.festival_date);
            holder.imageView = view.findViewById(R.id.festival_image);

            ImageViewAware imageAwareView = new ImageViewAware(holder.imageView, false);
            imageLoader.displayImage("assets://festivals/" +  festivalInfo.get("img") + ".png", imageAwareView, displayOptions);
            holder.festivalView.setText(festivalInfo.get("festival"));
            String tempText = "";
            if (!englishView)
                tempText = festivalInfo.get("month") + " " + festivalInfo.get("festivaldate") + ", " + festivalInfo.get("day");
            else {
                tempText = festivalInfo.get("month");
                // The English date keeps the first three letters of the month, e.g. "January",
                // "14" and "Tuesday" give "Jan 14, Tuesday", so every month value must have at
                // least three characters.
                tempText = tempText.substring(0, 3) + " " + festivalInfo.get("festivaldate") + ", " + festivalInfo.get("day");
            }
            holder.dateView.setText(tempText);
            view.setTag(holder);
        } else {
            // The recycled row still shows the previous entry's text and image until the lines
            // below replace them.
            holder = (ViewHolder) view.getTag();
            holder.festivalView.setText(festivalInfo.get("festival"));
            String tempText = "";
            if (!englishView)
                tempText = festivalInfo.get("month") +
                            " " +
                            festivalInfo.get("festivaldate") +
                            ", " +
                            festivalInfo.get("day");
            else {
                tempText = festivalInfo.get("month");
                tempText = tempText.substring(0, 3) +
                            " " +
                            festivalInfo.get("festivaldate") +
                            ", " +
                            festivalInfo.get("day");
            }

            holder.dateView.setText(tempText);
            // The image is requested again so the recycled row's picture is replaced with the one
            // for this position.
            ImageViewAware imageAwareView = new ImageViewAware(holder.imageView, false);
            imageLoader.displayImage("assets://festivals/" + festivalInfo.get("img") + ".png", imageAwareView, displayOptions);
        }
        return view;
	}
	/**
	 * Caches the three child views of a row so a recycled row skips findViewById.
	 */
	private static class ViewHolder{
		protected TextView festivalView;
		protected TextView dateView;
		protected ImageView imageView;
	}
}
