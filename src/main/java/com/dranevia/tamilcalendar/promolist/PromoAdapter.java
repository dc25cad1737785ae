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

import java.util.ArrayList;

/**
 * Binds PromoItem rows to PromoViewHolder2, using the same row layout as AudioAdapter.
 */
public class PromoAdapter extends RecyclerView.Adapter {

	private Context context;
	private ArrayList items;
	private PromoViewHolder2.PromoItemListener listener;
	private d_2 imageLoader = null;
	private c options = null;

	public PromoAdapter(Context context, ArrayList items, PromoViewHolder2.PromoItemListener listener) {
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
				.D(R.drawable.ic_placeholder)
				.B(R.drawable.ic_placeholder)
				.C(R.drawable.ic_placeholder)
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
		// Every element must be a PromoItem, or the cast throws ClassCastException.
		if (viewHolder instanceof PromoViewHolder2) {
			((PromoViewHolder2) viewHolder).bind((PromoItem) items.get(position), imageLoader, options);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View view = LayoutInflater.from(context).inflate(R.layout.list_item_play_n_learn, viewGroup, false);
			return new PromoViewHolder2(view, this.listener);
	}
}
