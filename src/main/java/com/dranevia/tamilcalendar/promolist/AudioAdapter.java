package com.dranevia.tamilcalendar.promolist;

import O3.c;
import O3.d_2;
import O3.e;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.otc_music.AudioArtist;

import java.util.ArrayList;

/**
 * Binds AudioArtist rows. items is the fragment's own list, not a copy, so the fragment's
 * notifyDataSetChanged covers its additions.
 */
public class AudioAdapter extends RecyclerView.Adapter {

	private Context context;
	private ArrayList items;
	private TrackViewHolder.TrackClickListener listener;
	private d_2 imageLoader = null;
	private c options = null;

	public AudioAdapter(Context context, ArrayList items, TrackViewHolder.TrackClickListener listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
		imageLoader = d_2.i();
		if (!imageLoader.k()) {
			e config = e.a(context);
			imageLoader.j(config);
		}

		options = new c.b_2()
				.v(true)
				.D(R.drawable.ic_placeholder_png)
				.B(R.drawable.ic_placeholder_png)
				.C(R.drawable.ic_placeholder_png)
				.A(P3.d_2.EXACTLY)
				.t(Bitmap.Config.RGB_565)
				.w(true)

				.u();
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return items == null ? 0 : items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// Holders of any other type are left unbound.
		if (viewHolder instanceof TrackViewHolder) {
			((TrackViewHolder) viewHolder).bind((AudioArtist) items.get(position), imageLoader, options);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// attachToRoot is false because RecyclerView attaches the row itself. The parent is still
		// passed so the XML layout params apply.
		View view = LayoutInflater.from(context).inflate(R.layout.list_item_play_n_learn, viewGroup, false);
		return new TrackViewHolder(view, listener);
	}
}
