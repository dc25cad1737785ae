/*
 * Gives ParallaxListFragment an adapter over the TempleItem list picked from the arguments by
 * "pos". TempleHolder binds each row from either its category fields or its temple fields,
 * depending on isCategory. Row clicks go to openItem, and info-button clicks go to showDetails,
 * which calls into whichever of the two dashboard activities hosts the fragment.
 */
package com.dranevia.tamilcalendar.temples;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.TemplesInfo;
import com.dranevia.tamilcalendar.parallax.ParallaxListFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * One tab of the legacy temple screens, under the parallax header: the latest ("set_one"), popular
 * ("set_two") or category ("set_three") list of TempleDashboardList and TempleCategoryDashboardList.
 * A temple opens its page in TemplesInfo and its info button shows the host's details dialog; a
 * category opens TempleCategoryDashboardList.
 */
public class TempleTabFragment extends ParallaxListFragment {

    public static Fragment newInstance(Bundle bundle) {
        Fragment fragment = new TempleTabFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        int pos = getArguments().getInt("pos");
        // A pos of 2 reads "set_three" and 1 reads "set_two"; anything else, including a missing
        // pos that getInt reads as 0, reads "set_one".
        ArrayList<TempleItem> items = (ArrayList<TempleItem>) getArguments().getSerializable(pos == 2 ? "set_three" : pos == 1 ? "set_two" : "set_one");
        // A missing list becomes an empty adapter, so the tab shows no rows instead of failing on
        // a null list.
        return new TempleAdapter(items == null ? new ArrayList<TempleItem>() : items);
    }

    private void openItem(TempleItem item) {
        // Categories open TempleCategoryDashboardList under the "categoryCode" extra; temples open
        // their webUrl in TemplesInfo.
        if (item.isCategory()) {
            startActivity(new Intent(getActivity(), TempleCategoryDashboardList.class)
                    .putExtra("categoryCode", item.getCatCode()));
        } else {
            startActivity(new Intent(getActivity(), TemplesInfo.class).putExtra("url", item.getWebUrl()));
        }
    }

    private void showDetails(TempleItem item) {
        // The details dialog belongs to the host, and the two hosts name the method differently;
        // under any other host the info button does nothing.
        if (getActivity() instanceof TempleDashboardList) {
            ((TempleDashboardList) getActivity()).showTempleDialog(item.getInfo());
        } else if (getActivity() instanceof TempleCategoryDashboardList) {
            ((TempleCategoryDashboardList) getActivity()).showTempleDetails(item.getInfo());
        }
    }

    private class TempleAdapter extends RecyclerView.Adapter<TempleHolder> {
        private final ArrayList<TempleItem> items;

        TempleAdapter(ArrayList<TempleItem> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public TempleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TempleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.parallax_list_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull TempleHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class TempleHolder extends RecyclerView.ViewHolder {
        final TextView title, subtitle, count;
        final ImageView image;
        final View actions, infoButton;

        TempleHolder(View view) {
            super(view);
            title = view.findViewById(R.id.story_title);
            subtitle = view.findViewById(R.id.story_subtitle);
            count = view.findViewById(R.id.story_count);
            image = view.findViewById(R.id.story_image);
            actions = view.findViewById(R.id.story_author_actions);
            infoButton = view.findViewById(R.id.author_info);
            // The shared row layout's three author buttons are hidden once per holder, because
            // temple rows never use them and bind never shows them again.
            view.findViewById(R.id.author_image).setVisibility(View.GONE);
            view.findViewById(R.id.author_phone_info).setVisibility(View.GONE);
            view.findViewById(R.id.author_mail_info).setVisibility(View.GONE);
        }

        void bind(final TempleItem item) {
            if (item.isAd()) {
                // Ad slots load nothing here.
                itemView.setVisibility(View.GONE);
                return;
            }
            // A recycled holder may have been hidden for an ad row, so every bind makes the row
            // visible again.
            itemView.setVisibility(View.VISIBLE);
            if (item.isCategory()) {
                title.setText(item.getTitle());
                subtitle.setText((item.getSubHeading() + " " + item.getAuthor()).trim());
                count.setText(item.getRsCount());
                ImageLoader.getInstance().displayImage(item.getHeaderImage(), image);
                // Hiding the action strip for categories also makes any info listener left from an
                // earlier temple bind on this holder impossible to tap.
                actions.setVisibility(View.GONE);
            } else {
                title.setText(item.getTempleName());
                subtitle.setText(item.getLocation());
                count.setText(item.getTextViews());
                ImageLoader.getInstance().displayImage(item.getThumbImage(), image);
                actions.setVisibility(View.VISIBLE);
                infoButton.setOnClickListener(v -> showDetails(item));
            }
            itemView.setOnClickListener(v -> openItem(item));
        }
    }
}
