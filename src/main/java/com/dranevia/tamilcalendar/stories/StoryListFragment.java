/*
 * Gives ParallaxListFragment a RecyclerView adapter over a list of StoryItem taken from the
 * fragment arguments, choosing the list by the "pos" argument. StoryHolder binds each row and
 * switches between category and story presentation on whether textUrl is null. Row clicks go
 * through openItem to the next screen. On the category screen, the author buttons carry their data
 * as view tags and hand the click to the host activity's authorContact.
 */
package com.dranevia.tamilcalendar.stories;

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
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One tab of the legacy story screens, under the parallax header. On StoriesDashboardList it lists
 * the story categories ("set_one"), each opening StoriesCategoryDashboardList with its catCode; on
 * StoriesCategoryDashboardList it lists the latest ("set_one") or popular ("set_two") stories, each
 * opening ReadStory on its page.
 */
public class StoryListFragment extends ParallaxListFragment {

    /**
     * The arguments must carry "pos" and the list under "set_one" or "set_two"; they are attached
     * before the fragment is shown so that createAdapter can read them.
     */
    public static Fragment newInstance(Bundle bundle) {
        Fragment fragment = new StoryListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        // A pos of 1 reads "set_two"; any other value, including a missing pos that getInt reads
        // as 0, reads "set_one".
        ArrayList<StoryItem> items = (ArrayList<StoryItem>) getArguments().getSerializable(getArguments().getInt("pos") == 1 ? "set_two" : "set_one");
        // A missing list becomes an empty adapter instead of a null one, so the tab shows no rows
        // rather than failing in getItemCount.
        return new StoryAdapter(items == null ? new ArrayList<StoryItem>() : items);
    }

    private void openItem(StoryItem item) {
        // Category rows have no textUrl, so a null here opens the category screen with the row's
        // code; otherwise the story page opens, with the display title as the screen title.
        if (item.getTextUrl() == null) {
            startActivity(new Intent(getActivity(), StoriesCategoryDashboardList.class)
                    .putExtra("code", item.getCatCode()));
        } else {
            startActivity(new Intent(getActivity(), ReadStory.class)
                    .putExtra("url", item.getTextUrl())
                    .putExtra("screenTitle", item.getDisplayTitle()));
        }
    }

    private class StoryAdapter extends RecyclerView.Adapter<StoryHolder> {
        private final ArrayList<StoryItem> items;

        StoryAdapter(ArrayList<StoryItem> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public StoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new StoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.parallax_list_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull StoryHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class StoryHolder extends RecyclerView.ViewHolder {
        final TextView title, subtitle, count;
        final ImageView image;
        final View authorActions, authorImage, authorInfo, authorPhone, authorMail;

        StoryHolder(View view) {
            super(view);
            title = view.findViewById(R.id.story_title);
            subtitle = view.findViewById(R.id.story_subtitle);
            count = view.findViewById(R.id.story_count);
            image = view.findViewById(R.id.story_image);
            authorActions = view.findViewById(R.id.story_author_actions);
            authorImage = view.findViewById(R.id.author_image);
            authorInfo = view.findViewById(R.id.author_info);
            authorPhone = view.findViewById(R.id.author_phone_info);
            authorMail = view.findViewById(R.id.author_mail_info);
        }

        void bind(final StoryItem item) {
            if (item.isAd()) {
                // Ad slots load nothing here.
                itemView.setVisibility(View.GONE);
                return;
            }
            // Holders are recycled, so visibility is reset on every bind; a holder last used for
            // an ad row would otherwise stay hidden.
            itemView.setVisibility(View.VISIBLE);
            title.setText(item.getTitle());
            // Joining and trimming drops the trailing space when author is empty: a subtitle of
            // "Stories" with an author of "" shows "Stories".
            subtitle.setText((item.getSubTitle() + " " + item.getAuthor()).trim());
            // Count and image use the same null-textUrl test: a category shows rsCount and imgUrl,
            // while a story shows textViews and thumbImage.
            count.setText(item.getTextUrl() == null ? item.getRsCount() : item.getTextViews());
            ImageLoader.getInstance().displayImage(item.getTextUrl() == null ? item.getImgUrl() : item.getThumbImage(), image);
            itemView.setOnClickListener(v -> openItem(item));

            // Putting the literal on the left makes a null flag read as false. The author buttons
            // show only for "Y" or "y", and only when the host is StoriesDashboardList, whose
            // authorContact the clicks call.
            boolean showAuthor = "Y".equalsIgnoreCase(item.getCanShowAuthInfo()) && getActivity() instanceof StoriesDashboardList;
            authorActions.setVisibility(showAuthor ? View.VISIBLE : View.GONE);
            if (showAuthor) {
                try {
                    // StoriesDashboardList.authorContact reads the button's tag: the contact or mail
                    // object itself, or for the author's details all of them.
                    authorPhone.setTag(item.getAContact());
                    authorMail.setTag(item.getAEmail());
                    // All three author strings must parse as JSON objects; if any one fails, the
                    // info and image tags are cleared, while phone and mail keep the raw strings
                    // set just above.
                    String details = new JSONObject().put("info", new JSONObject(item.getAInfo()))
                            .put("aEmail", new JSONObject(item.getAEmail()))
                            .put("aContact", new JSONObject(item.getAContact()))
                            .put("canShowContactInfo", item.getCanShowContactInfo()).toString();
                    authorInfo.setTag(details);
                    authorImage.setTag(details);
                } catch (JSONException e) {
                    e.printStackTrace();
                    authorInfo.setTag(null);
                    authorImage.setTag(null);
                }
                // The host is cast when the click happens; the showAuthor check above ensured the
                // host was StoriesDashboardList when this listener was attached.
                View.OnClickListener contact = v -> ((StoriesDashboardList) getActivity()).authorContact(v);
                authorPhone.setOnClickListener(contact);
                authorMail.setOnClickListener(contact);
                authorInfo.setOnClickListener(contact);
                authorImage.setOnClickListener(contact);
            }
        }
    }
}
