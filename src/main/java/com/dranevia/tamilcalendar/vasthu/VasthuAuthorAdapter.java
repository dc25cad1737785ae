/*
 * Binds a list of author entries into RecyclerView rows, each showing a title, a subtitle joined
 * with the author name, a count line, a button label and a square photo; tapping a row opens the
 * author's listing screen. The constructor reads the English-view flag and the URL type from
 * default preferences once, so the row layout and the placeholder images stay fixed for the
 * adapter's life. The list is held by reference: the owner fills it and calls
 * notifyDataSetChanged, and the adapter never changes it.
 */
package com.dranevia.tamilcalendar.vasthu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;

public class VasthuAuthorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * This is the only view type: getItemViewType returns it for every position, so
     * onCreateViewHolder always takes its inflating branch.
     */
    private final int VIEW_TYPE_ITEM = 0;
    DisplayImageOptions doption = null;
    private ArrayList<VasthuListItem> authorArrayList;
    private Context ctx;
    private boolean isVasthu;
    private String URL_TYPE;
    private boolean appView;
    private ImageLoader imageLoader;

    public VasthuAuthorAdapter(Context context, ArrayList<VasthuListItem> vasthuArrayList) {


        this.ctx = context;
        this.authorArrayList = vasthuArrayList;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        appView = prefs.getBoolean("ENGLISH_VIEW", false);
        URL_TYPE = prefs.getString("URL_TYPE", "");
        // Any URL type other than "vasthu" (case ignored), including the empty default, selects
        // the numerology placeholders.
        isVasthu = URL_TYPE.equalsIgnoreCase("vasthu");
        imageLoader = ImageLoader.getInstance();
        // The loader is a process-wide singleton, so it is set up with default configuration only
        // if no other screen has done so already, and before any displayImage call.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));
        }


        // Memory and disk caching let recycled rows show a photo again without refetching it. The
        // fail placeholder uses a negated test but resolves to the same drawable as the other two.
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888 and has no alpha.
        doption = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(isVasthu ? R.drawable.vasthu_holder_sq : R.drawable.numerology_holder_sq)
                .showImageForEmptyUri(isVasthu ? R.drawable.vasthu_holder_sq : R.drawable.numerology_holder_sq)
                .showImageOnFail(!isVasthu ? R.drawable.numerology_holder_sq : R.drawable.vasthu_holder_sq)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .build();


    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before any data exists.
        return authorArrayList == null ? 0 : authorArrayList.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        if (holder instanceof AuthorHolder) {


            AuthorHolder vasthuHolder = (AuthorHolder) holder;
            VasthuListItem vasthuItem = authorArrayList.get(position);


            vasthuHolder.title.setText(vasthuItem.getTitle());
            // Trimming drops the joining space when one part is empty; for example, subtitle ""
            // and author "X" give "X" rather than " X". The count line below works the same way.
            vasthuHolder.subTitle.setText((vasthuItem.getSubTitle() + " " + vasthuItem.getAuthor()).trim());
            vasthuHolder.subText.setText((vasthuItem.getRsCount() + " " + vasthuItem.getSubText()).trim());
            vasthuHolder.readBtn.setText(vasthuItem.getBtnText());

            // When shown, both the photo and the info icon carry the item's info JSON text as
            // their tag. In the else branch the old tags stay on a recycled holder, but the icon
            // is hidden and the photo is not clickable. INVISIBLE keeps the icon's space, so the
            // row layout does not shift.
            if (vasthuItem.getCanShowAuthInfo().equalsIgnoreCase("Y")) {
                vasthuHolder.authorImage.setClickable(true);
                vasthuHolder.authorInfo.setVisibility(View.VISIBLE);
                vasthuHolder.authorImage.setTag(vasthuItem.getInfo());
                vasthuHolder.authorInfo.setTag(vasthuItem.getInfo());
            } else {
                vasthuHolder.authorInfo.setVisibility(View.INVISIBLE);
                vasthuHolder.authorImage.setClickable(false);
            }


            // Phone and mail icons are tagged with the contact and email JSON text; this depends
            // on canShowContactInfo, not on canShowAuthInfo.
            if (vasthuItem.getCanShowContactInfo().equalsIgnoreCase("Y")) {
                vasthuHolder.authorMailInfo.setVisibility(View.VISIBLE);
                vasthuHolder.authorPhoneInfo.setVisibility(View.VISIBLE);
                vasthuHolder.authorPhoneInfo.setTag(vasthuItem.getContact());
                vasthuHolder.authorMailInfo.setTag(vasthuItem.getEmail());
            } else {
                vasthuHolder.authorMailInfo.setVisibility(View.INVISIBLE);
                vasthuHolder.authorPhoneInfo.setVisibility(View.INVISIBLE);
            }

            ImageViewAware imageAware =
                    new ImageViewAware(vasthuHolder.authorImage, false);

            imageLoader.displayImage(vasthuItem.getImgUrl(), imageAware, doption);


        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View groupView = appView ? LayoutInflater.from(ctx).inflate(R.layout.vasthu_author_dashboard_recyclerview_item_en, viewGroup, false) :
                    LayoutInflater.from(ctx).inflate(R.layout.vasthu_author_dashboard_recyclerview_item, viewGroup, false);
            return new AuthorHolder(groupView);
        }


        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_ITEM;
    }

    class AuthorHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView subTitle;
        private final TextView subText;
        private final TextView readBtn;
        private final ImageView authorImage;
        private final ImageView authorInfo;
        private final ImageView authorPhoneInfo;
        private final ImageView authorMailInfo;

        public AuthorHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            subTitle = itemView.findViewById(R.id.sub_title);
            subText = itemView.findViewById(R.id.sub_text);
            authorImage = itemView.findViewById(R.id.author_image);
            authorInfo = itemView.findViewById(R.id.author_info);
            readBtn = itemView.findViewById(R.id.read_btn);
            authorPhoneInfo = itemView.findViewById(R.id.author_phone_info);
            authorMailInfo = itemView.findViewById(R.id.author_mail_info);

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    int position = getAdapterPosition();
                    // The holder may no longer be bound to an item
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The position is read at click time rather than captured at bind time, so it
                    // stays correct after items shift.
                    final VasthuListItem vasthuItem = authorArrayList.get(position);

                    // Open the author's listing only when the device is online
                    if (NetworkUtils.getNetworkStatus(ctx).equalsIgnoreCase("ONLINE")) {
                        // commit writes synchronously, so the share flag is stored before the
                        // listing activity is started.
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(view.getContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("CAN_WEBVIEW_SHARE_SHOW", vasthuItem.getTextShare());
                        editor.commit();

                        Intent intent = new Intent(view.getContext(), VasthuListingDashBoard.class);
                        // Only the author id is passed on; the listing screen gets none of the
                        // row's other data.
                        intent.putExtra("authorId", vasthuItem.getAuthorId());
                        view.getContext().startActivity(intent);
                    }

                }
            });


        }
    }

}
