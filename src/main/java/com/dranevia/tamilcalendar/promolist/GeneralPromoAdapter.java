package com.dranevia.tamilcalendar.promolist;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import d.f.a.b.c_2;
import d.f.a.b.d_2;
import d.f.a.b.e_2;

import java.util.ArrayList;

/**
 * Shows one row per PromoItem. The list is the caller's own, so the caller appends to it and then
 * calls notifyDataSetChanged.
 */
public class GeneralPromoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Object> arrayList;
    private d_2 imageLoader = null;
    private c_2 doption = null;
    private Context ctx;
    private GeneralPromoViewHolder.GeneralPromoListener listener;

    public GeneralPromoAdapter(Context ctx, ArrayList<Object> objects, GeneralPromoViewHolder.GeneralPromoListener genericListener) {
        this.ctx = ctx;
        this.arrayList = objects;
        this.listener = genericListener;
        imageLoader = d_2.i();

        // j(...) runs only while k() is false, so creating another adapter does not repeat it.
        if (!imageLoader.k()) {
            imageLoader.j(e_2.a(ctx));
        }
        // Options are built once here and reused for every bind. All three placeholder slots use
        // the stories drawable.
        doption = new c_2.b_2()
                .v(true)
                .D(R.drawable.stories_holder)
                .B(R.drawable.stories_holder)
                .C(R.drawable.stories_holder)
                .A(ImageScaleType.EXACTLY)
                .t(Bitmap.Config.RGB_565)
                .w(true).u();
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GeneralPromoViewHolder) {
            // Every element must be a PromoItem; any other type throws ClassCastException here.
            PromoItem promoItem = (PromoItem) arrayList.get(position);
            ((GeneralPromoViewHolder) holder).bind(promoItem, imageLoader, doption);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one layout and one holder type, so the instanceof check in bind always
        // passes.
        View v = LayoutInflater.from(ctx).inflate(R.layout.promo_general_recyclerview_item, parent, false);
        return new GeneralPromoViewHolder(v, listener);
    }
}
