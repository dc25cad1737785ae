/*
 * Feeds a RecyclerView with one row layout built from AudioItem objects. The constructor prepares
 * the shared image loader, its display options and the audio type. onBindViewHolder hands each
 * item, with those three values, to AudioViewHolder.bind. Holder clicks go straight to the
 * listener given here.
 */
package com.dranevia.tamilcalendar.otc_music;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;

import java.util.ArrayList;

public class AudioListAdapter extends RecyclerView.Adapter {

    private final int viewType = 0;
    /**
     * Not typed, but onBindViewHolder casts each element to AudioItem, so any other element throws
     * ClassCastException at bind time.
     */
    private ArrayList items;
    private Context context;

    AudioViewHolder.AudioClickListener listener;
    private SharedPreferences prefs;
    private String audioType;

    private ImageLoader imageLoader = null;
    private DisplayImageOptions displayOptions = null;

    public AudioListAdapter(Context context, ArrayList items, AudioViewHolder.AudioClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;

        // ImageLoader is a process-wide singleton, initialised here only if no earlier caller has
        // done so, so the first context to reach it configures it.
        imageLoader = ImageLoader.getInstance();

        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Read once here, so a later change to AUDIO_TYPE reaches rows only through a new adapter.
        // bind receives it as its tab code, where "speeches" selects a different field layout.
        audioType = prefs.getString("AUDIO_TYPE", "");

        // One drawable covers loading, an empty URL and failure. Images are cached in memory and
        // on disk and decoded as RGB_565, two bytes per pixel, half of ARGB_8888.
        displayOptions =  new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.ic_about_dark)
                .showImageForEmptyUri(R.drawable.ic_about_dark)
                .showImageOnFail(R.drawable.ic_about_dark)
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
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AudioViewHolder) {
            AudioViewHolder viewHolder = (AudioViewHolder) holder;
            viewHolder.bind((AudioItem) items.get(position), imageLoader, displayOptions, audioType);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.audio_list_row, parent, false);
            return new AudioViewHolder(view, listener);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
