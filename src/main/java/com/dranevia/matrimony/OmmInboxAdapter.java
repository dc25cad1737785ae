/*
 * Backs an inbox RecyclerView of InboxItem rows. Each item's type code picks a row layout: "VO"
 * has accept, decline and view-profile buttons, "VP" has a view-profile button, and "V" is a plain
 * message. A null item or any other code gets a progress row. Profile images load through the
 * shared Universal Image Loader with placeholders chosen by the stored gender. The constructor
 * adds a scroll listener that asks for more items near the end of the list, and isLoading blocks
 * repeat requests until the host calls setLoaded. Button taps become action codes that reach the
 * ItemSelectedListener registered with AdpaterInboxOnItemClickListener.
 */
package com.dranevia.matrimony;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.MessageEndlessListView.OnLoadMoreListener;
import com.dranevia.utils.NetworkUtils2;
import com.dranevia.utils.ProgressViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class OmmInboxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The caller's own list instance is used, so changes the caller makes show up once the adapter
     * is notified.
     */
    private ArrayList<InboxItem> inBoxItemArrayList;
    private ItemSelectedListener itemSelectedListener;
    private OnLoadMoreListener mOnLoadMoreListener;

    /**
     * Both counts are refreshed on each scroll and compared against visibleThreshold to decide
     * when to load more.
     */
    private int totalItemCount;
    private int lastVisibleItem;
    private int visibleThreshold = 4;
    private boolean isLoading;

    private ImageLoader imageLoader;
    /**
     * Stays null when no gender is stored, so no placeholders are set.
     */
    private DisplayImageOptions doption = null;

    /**
     * View type codes. TYPE_LOADING also serves as the fallback for null items and unknown type
     * codes.
     */
    private final int VIEW_TYPE_OPTION = 0;
    private final int VIEW_TYPE_VIEWED = 1;
    private final int TYPE_LOADING = 2;
    private final int VIEW_TYPE_DEFAULT_MSG = 3;

    public OmmInboxAdapter(Context context, RecyclerView recyclerView, ArrayList<InboxItem> inBoxItemArrayList) {
        this.inBoxItemArrayList = inBoxItemArrayList;
        this.context = context;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String gender = preferences.getString("omm_profile_gender_type", "");

        imageLoader = ImageLoader.getInstance();
        // The singleton is initialised with the default configuration only if no other code has
        // done so.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }

        // A stored gender of "F" gets the male placeholder for loading, empty URLs and failures.
        // Any other non-empty value gets the female placeholder. All three expressions give the
        // same mapping.
        if(!gender.isEmpty()) {
            doption = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .showImageOnLoading((gender.equalsIgnoreCase("F")) ? R.drawable.omm_placeholder_male : R.drawable.omm_placeholder_female)
                    .showImageForEmptyUri((gender.equalsIgnoreCase("F")) ? R.drawable.omm_placeholder_male : R.drawable.omm_placeholder_female)
                    .showImageOnFail((!gender.equalsIgnoreCase("F")) ? R.drawable.omm_placeholder_female : R.drawable.omm_placeholder_male)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Nothing is checked or requested unless NetworkUtils2 reports "ONLINE".
                if (NetworkUtils2.isOnline(context).equalsIgnoreCase("ONLINE")) {
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // Example: with 20 items and the last visible index at 16, 20 <= 16 + 4 holds
                    // and a load starts. At index 15, 20 <= 19 fails. isLoading is set even
                    // without a listener, so nothing fires again until setLoaded.
                    if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached
                        if (mOnLoadMoreListener != null) {
                            mOnLoadMoreListener.onLoadMore();
                        }
                        isLoading = true;
                    }
                }
            }
        });
    }

    /**
     * With no listener registered, taps are ignored.
     */
    private void InboxAction(InboxItem item, String action,int pos){
        if (itemSelectedListener != null) {
            itemSelectedListener.onInboxAction(item, action, pos);
        }
    }

    public void AdpaterInboxOnItemClickListener(ItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return inBoxItemArrayList == null ? 0 : inBoxItemArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null item, or a type other than "VO", "VP" or "V", falls through to the loading row.
        InboxItem item = inBoxItemArrayList.get(position);
        if(item != null) {
            if (item.getType().equalsIgnoreCase("VO")) {
                return VIEW_TYPE_OPTION;
            } else if (item.getType().equalsIgnoreCase("VP")) {
                return VIEW_TYPE_VIEWED;
            }else if (item.getType().equalsIgnoreCase("V")) {
                return VIEW_TYPE_DEFAULT_MSG;
            }
        }
        return TYPE_LOADING;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof OptionViewHolder) {

            InboxItem item = inBoxItemArrayList.get(position);

            ((OptionViewHolder) holder).messageView.setText(item.getMessage());

            imageLoader.displayImage(item.getImageUrl(), ((OptionViewHolder) holder).profileImage, doption);

            // No response gives a process-colour decline and a green accept. "RA" keeps decline at
            // process colour and greys accept with read_btn_color. "RD" keeps accept green and
            // greys decline. Any other non-empty response greys both.
            if(item.getResponse().trim().isEmpty()){
                ((OptionViewHolder) holder).declineButton.setBackgroundColor(context.getResources().getColor(R.color.process_color));
                ((OptionViewHolder) holder).acceptButton.setBackgroundColor(context.getResources().getColor(R.color.green));
            }else{
                ((OptionViewHolder) holder).declineButton.setBackgroundColor(context.getResources().getColor((item.getResponse().equalsIgnoreCase("RA"))? R.color.process_color :R.color.read_btn_color));
                ((OptionViewHolder) holder).acceptButton.setBackgroundColor(context.getResources().getColor((item.getResponse().equalsIgnoreCase("RD"))? R.color.green:R.color.read_btn_color));
            }


            ((OptionViewHolder) holder).acceptButton.setText((item.getResponse().equalsIgnoreCase("RA"))? "You accepted":"Accept");
            ((OptionViewHolder) holder).declineButton.setText((item.getResponse().equalsIgnoreCase("RD"))? "You declined":"Decline");
            ((OptionViewHolder) holder).timeView.setText(item.getTime());
            ((OptionViewHolder) holder).container.setBackgroundColor(context.getResources().getColor((!item.getReadStatus().equalsIgnoreCase("N"))? R.color.grey:R.color.white));
        }else if(holder instanceof ProfileViewHolder) {

            InboxItem item = inBoxItemArrayList.get(position);

            ((ProfileViewHolder) holder).messageView.setText(item.getMessage());

            imageLoader.displayImage(item.getImageUrl(), ((ProfileViewHolder) holder).profileImage, doption);

            ((ProfileViewHolder) holder).timeView.setText(item.getTime());
            ((ProfileViewHolder) holder).container.setBackgroundColor(context.getResources().getColor((!item.getReadStatus().equalsIgnoreCase("N"))? R.color.grey:R.color.white));
        }else if(holder instanceof MessageViewHolder) {

            InboxItem item = inBoxItemArrayList.get(position);

            ((MessageViewHolder) holder).messageView.setText(item.getMessage());

            imageLoader.displayImage(item.getImageUrl(), ((MessageViewHolder) holder).profileImage, doption);

            ((MessageViewHolder) holder).container.setBackgroundColor(context.getResources().getColor((!item.getReadStatus().equalsIgnoreCase("N"))? R.color.grey:R.color.white));
        }
        else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns only these four codes, so the final else serves
        // VIEW_TYPE_VIEWED.
        if (viewType == TYPE_LOADING) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_progress, parent, false);
            return new ProgressViewHolder(view);
        } else if (viewType == VIEW_TYPE_OPTION) {
            View view = LayoutInflater.from(context).inflate(R.layout.omm_inbox_item_vo, parent, false);
            return new OptionViewHolder(view);
        }else if (viewType == VIEW_TYPE_DEFAULT_MSG) {
            View view = LayoutInflater.from(context).inflate(R.layout.omm_inbox_item_msg, parent, false);
            return new MessageViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.omm_inbox_item_vp, parent, false);
            return new ProfileViewHolder(view);
        }

    }

    /**
     * The host must call this after a load finishes, or the scroll listener never asks for more.
     */
    public void setLoaded() {
        isLoading = false;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.mOnLoadMoreListener = mOnLoadMoreListener;
    }

    /**
     * Static and has no click handling or time view, since plain message rows have no buttons.
     */
    public static class MessageViewHolder extends RecyclerView.ViewHolder {

        TextView messageView;
        ImageView profileImage;
        LinearLayout container;

        public MessageViewHolder(View itemView) {
            super(itemView);
            messageView = itemView.findViewById(R.id.omm_inbox_msg);
            profileImage = itemView.findViewById(R.id.omm_profile_img);
            container = itemView.findViewById(R.id.msg_container);
        }
    }

    /**
     * An inner class so the click handler can read the adapter's list and call InboxAction.
     */
    public class ProfileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Button viewProfileButton;
        TextView messageView;
        ImageView profileImage;
        TextView timeView;
        LinearLayout container;

        public ProfileViewHolder(View itemView) {
            super(itemView);
            viewProfileButton = itemView.findViewById(R.id.omm_viewprofile);
            messageView = itemView.findViewById(R.id.omm_inbox_msg);
            profileImage = itemView.findViewById(R.id.omm_profile_img);
            timeView = itemView.findViewById(R.id.msg_time);
            container = itemView.findViewById(R.id.msg_container);
            viewProfileButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // -1 means the holder no longer has an adapter position, for example while its row is
            // being removed, so the tap is ignored.
            if (this.getAdapterPosition() == -1) {
                return;
            }
            int id = v.getId();
            if (id == R.id.omm_viewprofile) {
                InboxAction(inBoxItemArrayList.get(this.getAdapterPosition()), "VP",this.getAdapterPosition());
            }
        }
    }

    /**
     * Inner class for "VO" rows. Its three buttons share one click handler keyed by view id.
     */
    public class OptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Button viewProfileButton;
        Button declineButton;
        Button acceptButton;
        TextView messageView;
        ImageView profileImage;
        TextView timeView;
        LinearLayout container;

        public OptionViewHolder(View itemView) {
            super(itemView);
            viewProfileButton = itemView.findViewById(R.id.omm_viewprofile);
            declineButton = itemView.findViewById(R.id.omm_decline);
            acceptButton = itemView.findViewById(R.id.omm_accept);
            messageView = itemView.findViewById(R.id.omm_inbox_msg);
            profileImage = itemView.findViewById(R.id.omm_profile_img);
            timeView = itemView.findViewById(R.id.msg_time);
            container = itemView.findViewById(R.id.msg_container);

            declineButton.setOnClickListener(this);
            acceptButton.setOnClickListener(this);
            viewProfileButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (this.getAdapterPosition() == -1) {
                return;
            }
            int id = v.getId();
            // Accept sends "RA", decline sends "RD" and view profile sends "VP", each with the
            // item and its current position.
            if (id == R.id.omm_accept) {
                InboxAction(inBoxItemArrayList.get(this.getAdapterPosition()), "RA",this.getAdapterPosition());
            } else if (id == R.id.omm_decline) {
                InboxAction(inBoxItemArrayList.get(this.getAdapterPosition()), "RD",this.getAdapterPosition());
            } else if (id == R.id.omm_viewprofile) {
                InboxAction(inBoxItemArrayList.get(this.getAdapterPosition()), "VP",this.getAdapterPosition());
            }
        }
    }

    /**
     * Gets the tapped item, the action code ("RA", "RD" or "VP") and the item's adapter position.
     */
    public interface ItemSelectedListener {
        void onInboxAction(InboxItem inboxItem, String action, int position);
    }
}
