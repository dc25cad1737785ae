/*
 * Builds each tab's list from the SongItem list in the fragment's arguments and binds its rows in
 * one of two modes, chosen by the pager position. createAdapter picks the bundle key from "pos"
 * and falls back to an empty list when the key is absent. A song row passes its item to playSong,
 * which packs it into JSON for the player screen, or to showInfo, which sends the text to
 * whichever of the two host screens holds the fragment. A singer row opens the category screen
 * with the singer's author id.
 */
package com.dranevia.tamilcalendar.music;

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
import com.dranevia.tamilcalendar.parallax.ParallaxListFragment;
import com.dranevia.tamilcalendar.player.AndroidMediaPlayer;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One tab of the legacy Carnatic screens, under the parallax header: the latest ("set_one") or
 * popular ("set_two") songs, or CarnaticDashboardList's singers ("set_three"). A song plays in
 * the older player (AndroidMediaPlayer) and its info button shows its text in the host's popup; a singer opens CarnaticCategoryDashboardList with
 * their songs, and the singer's info button shows the host's author dialog.
 */
public class SongListFragment extends ParallaxListFragment {

    /**
     * The bundle is attached as given, so it must already hold "pos" and the matching set_* list.
     */
    public static Fragment newInstance(Bundle bundle) {
        Fragment fragment = new SongListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        // pos also chooses the row mode: only page 2 binds singers, so the singers list has to sit
        // at position 2.
        int pos = getArguments().getInt("pos");
        // Example: pos 1 reads "set_two"; pos 0, a missing "pos" (read as 0), or any value other
        // than 1 or 2 reads "set_one".
        ArrayList<SongItem> items = (ArrayList<SongItem>) getArguments().getSerializable(pos == 2 ? "set_three" : pos == 1 ? "set_two" : "set_one");
        // A missing list gives an empty tab rather than a null list in the adapter.
        return new SongAdapter(items == null ? new ArrayList<SongItem>() : items, pos == 2);
    }

    /**
     * Plays the song in the older player, which reads the song from the "itemMap" JSON; its
     * notification shows the song's raw title and its singer line.
     */
    private void playSong(SongItem song) {
        try {
            // A getter that returns null drops its key, because JSONObject.put removes a name
            // whose value is null; n_title carries the search data and n_subTitle the details
            // text.
            JSONObject item = new JSONObject().put("title", song.getTitle()).put("subTitle", song.getSubTitle())
                    .put("author", song.getAuthor()).put("z_img", song.getZoomImage()).put("code", song.getCode())
                    .put("n_title", song.getSearchData()).put("n_subTitle", song.getDetails())
                    .put("aCntUpdOn", song.getAudioCntUpdateOn()).put("aCntCanUpd", song.getAudioCntCanUpdate())
                    .put("imgSequence", song.getImgSequence()).put("catCode", song.getCatCode())
                    .put("tracker", song.getTracker()).put("audioUrl", song.getAudioUrl());
            // The JSON goes as a string extra, so the player has to parse "itemMap" back itself.
            startActivity(new Intent(getActivity(), AndroidMediaPlayer.class)
                    .putExtra("itemMap", item.toString()).putExtra("audioType", "CARNATIC"));
        } catch (JSONException e) {
            // On failure nothing is started, and the error is only logged.
            e.printStackTrace();
        }
    }

    private void showInfo(SongItem song) {
        // The two hosts name their popup methods differently; any other host ignores the tap.
        if (getActivity() instanceof CarnaticDashboardList) {
            ((CarnaticDashboardList) getActivity()).showSongsPopup(song.getInfo());
        } else if (getActivity() instanceof CarnaticCategoryDashboardList) {
            ((CarnaticCategoryDashboardList) getActivity()).showPopup(song.getInfo());
        }
    }

    /**
     * The mode is fixed for each adapter, so one page never mixes song rows and singer rows.
     */
    private class SongAdapter extends RecyclerView.Adapter<SongHolder> {
        private final ArrayList<SongItem> items;
        private final boolean singers;

        SongAdapter(ArrayList<SongItem> items, boolean singers) {
            this.items = items;
            this.singers = singers;
        }

        @NonNull
        @Override
        public SongHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Both modes use the same row layout. attachToRoot is false because RecyclerView adds
            // the row view itself.
            return new SongHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.parallax_list_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull SongHolder holder, int position) {
            if (singers) {
                holder.bindSinger(items.get(position));
            } else {
                holder.bindSong(items.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class SongHolder extends RecyclerView.ViewHolder {
        final TextView title, subtitle, count;
        final ImageView image;
        final View actions, infoButton;

        SongHolder(View view) {
            super(view);
            title = view.findViewById(R.id.story_title);
            subtitle = view.findViewById(R.id.story_subtitle);
            count = view.findViewById(R.id.story_count);
            image = view.findViewById(R.id.story_image);
            actions = view.findViewById(R.id.story_author_actions);
            infoButton = view.findViewById(R.id.author_info);
            // These three views are hidden once for each holder because neither mode uses them;
            // only the info button inside the actions group is wired.
            view.findViewById(R.id.author_image).setVisibility(View.GONE);
            view.findViewById(R.id.author_phone_info).setVisibility(View.GONE);
            view.findViewById(R.id.author_mail_info).setVisibility(View.GONE);
        }

        void bindSong(final SongItem song) {
            if (song.isAd()) {
                // Ad slots load nothing here.
                itemView.setVisibility(View.GONE);
                return;
            }
            // Set back to visible because a recycled holder may have been hidden by an earlier ad
            // row.
            itemView.setVisibility(View.VISIBLE);
            title.setText(song.getTitle());
            // Example: an empty subtitle and the author "X" give "X" after trim, not " X".
            subtitle.setText((song.getSubTitle() + " " + song.getAuthor()).trim());
            count.setText(song.getAudioViews());
            ImageLoader.getInstance().displayImage(song.getThumbImage(), image);
            // The info actions show only for "Y" in any case; null or any other value hides them.
            boolean hasInfo = "Y".equalsIgnoreCase(song.getIsInfo());
            actions.setVisibility(hasInfo ? View.VISIBLE : View.GONE);
            // Listeners are set again on each bind so that a recycled view acts on the item it now
            // shows.
            infoButton.setOnClickListener(v -> showInfo(song));
            itemView.setOnClickListener(v -> playSong(song));
        }

        void bindSinger(final SongItem singer) {
            // Singer lists have no ad slots, but a recycled view is still made visible explicitly.
            itemView.setVisibility(View.VISIBLE);
            title.setText(singer.getTitle());
            subtitle.setText((singer.getSubTitle() + " " + singer.getAuthor()).trim());
            count.setText(singer.getRsCount());
            ImageLoader.getInstance().displayImage(singer.getImgUrl(), image);
            boolean hasInfo = "Y".equalsIgnoreCase(singer.getCanShowAuthInfo());
            actions.setVisibility(hasInfo ? View.VISIBLE : View.GONE);
            // CarnaticDashboardList.authorContact reads the singer's info JSON from the tag.
            infoButton.setTag(singer.getAuthorInfo());
            infoButton.setOnClickListener(v -> ((CarnaticDashboardList) getActivity()).authorContact(v));
            // Only the singer's author id is passed to the category screen.
            itemView.setOnClickListener(v -> startActivity(new Intent(getActivity(), CarnaticCategoryDashboardList.class)
                    .putExtra("authorId", singer.getAuthorId())));
        }
    }
}
