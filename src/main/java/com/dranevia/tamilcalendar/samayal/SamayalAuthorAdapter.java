/*
 * Shows author cards in a RecyclerView and opens SamayalListDashBoard for a tapped author, but
 * only while the network status reads online. The constructor reads the ENGLISH_VIEW preference
 * once to choose between two row layouts. It also prepares the shared ImageLoader and the
 * placeholder-backed display options before any row is bound. The item list is held by reference,
 * so the owner fills it and calls notifyDataSetChanged. The click handler looks up the same list
 * by the row's current adapter position. Each bind sets the visibility of the info and contact
 * icons in both branches, so a recycled row never keeps another author's visibility.
 */
package com.dranevia.tamilcalendar.samayal;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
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
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class SamayalAuthorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The only view type: getItemViewType always returns it, so onCreateViewHolder always takes
     * its inflate branch.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private ArrayList<SamayalItem> authorArrayList;
    private Context ctx;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOption = null;
    /**
     * True when the ENGLISH_VIEW preference is set, which selects the _en row layout; it is read
     * only in the constructor, so a preference change needs a new adapter.
     */
    private boolean appView;
    public SamayalAuthorAdapter(Context context,
                             ArrayList<SamayalItem> authorArrayList) {
        this.ctx = context;
        this.authorArrayList = authorArrayList;
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        appView = prefs.getBoolean("ENGLISH_VIEW",false);
        imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton, so it is initialised with the default
        // configuration only if nothing has initialised it yet.
        if (!imageLoader.isInited())
            imageLoader.init(ImageLoaderConfiguration
                    .createDefault(ctx));
        // Images are cached in memory and on disk, and one placeholder covers loading, an empty
        // URL and failure. RGB_565 uses two bytes per pixel and drops alpha.
        displayOption = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).showImageOnLoading(R.drawable.samayal_holder_sq)
                .showImageForEmptyUri(R.drawable.samayal_holder_sq)
                .showImageOnFail(R.drawable.samayal_holder_sq)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getItemCount() { return (authorArrayList == null) ? 0 : authorArrayList.size(); }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof AuthorViewHolder) {
            final AuthorViewHolder authorViewHolder = (AuthorViewHolder) holder;
            SamayalItem authorItem = authorArrayList.get(position);
            authorViewHolder.title.setText(authorItem.getTitle());
            // trim drops the joining space when one part is empty, e.g. subtitle "Recipes" with an
            // empty author gives "Recipes" rather than "Recipes ".
            authorViewHolder.subTitle.setText((authorItem.getSubTitle() + " "+ authorItem.getAuthor() ).trim());
            // Count and sub text are joined the same way, e.g. "12" and "recipes" give "12
            // recipes".
            authorViewHolder.subText.setText((authorItem.getRsCount() + " "+authorItem.getSubText()).trim());
            authorViewHolder.readBtn.setText(authorItem.getBtnText());
            // The flag is compared to "Y" ignoring case, and any other value hides the icon. The
            // author info JSON string is stored as the tag on both the avatar and the info icon.
            // INVISIBLE keeps the icon's space in the row, unlike GONE.
            if(authorItem.getCanShowAuthInfo().equalsIgnoreCase("Y")) {
                authorViewHolder.authorImage.setClickable(true);
                authorViewHolder.authorInfo.setVisibility(View.VISIBLE);
                authorViewHolder.authorImage.setTag(authorItem.getAuthorInfo());
                authorViewHolder.authorInfo.setTag(authorItem.getAuthorInfo());
            }else{
                authorViewHolder.authorInfo.setVisibility(View.INVISIBLE);
                authorViewHolder.authorImage.setClickable(false);
            }

            // This contact flag is independent of the author-info flag above; the phone and mail
            // icons carry the contact and email JSON strings as tags.
            if(authorItem.getCanShowContactInfo().equalsIgnoreCase("Y")) {
                authorViewHolder.authorMailInfo.setVisibility(View.VISIBLE);
                authorViewHolder.authorPhoneInfo.setVisibility(View.VISIBLE);
                authorViewHolder.authorPhoneInfo.setTag(authorItem.getAuthorContact());
                authorViewHolder.authorMailInfo.setTag(authorItem.getAuthorEmail());
            }else{
                authorViewHolder.authorMailInfo.setVisibility(View.INVISIBLE);
                authorViewHolder.authorPhoneInfo.setVisibility(View.INVISIBLE);
            }

            // false tells the wrapper not to measure the view's actual size when sizing the
            // decoded image.
            ImageViewAware imAware = new ImageViewAware(authorViewHolder.authorImage,false);
            imageLoader.displayImage(authorItem.getImgUrl(), imAware,displayOption);
        }

    }

    @Override
    public int getItemViewType(int position) { return  VIEW_TYPE_ITEM; }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View itemView = appView ? LayoutInflater.from(ctx).inflate(R.layout.samayal_dashboard_recyclerview_item_en, parent, false) :
                    LayoutInflater.from(ctx).inflate(R.layout.samayal_dashboard_recyclerview_item, parent, false);
            return new AuthorViewHolder(itemView);
        }
        // Not reached, because getItemViewType only returns VIEW_TYPE_ITEM.
        return null;
    }

    /**
     * An inner (non-static) class, so the click listener can read the adapter's list and context.
     */
    class AuthorViewHolder extends RecyclerView.ViewHolder {
        private final TextView title, subTitle, readBtn, subText;
        private final ImageView authorImage, authorInfo,authorPhoneInfo, authorMailInfo;
        public AuthorViewHolder(final View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            subTitle = itemView.findViewById(R.id.sub_title);
            readBtn = itemView.findViewById(R.id.read_btn);
            subText = itemView.findViewById(R.id.sub_text);
            authorImage = itemView.findViewById(R.id.author_image);
            authorInfo = itemView.findViewById(R.id.author_info);
            authorPhoneInfo = itemView.findViewById(R.id.author_phone_info);
            authorMailInfo = itemView.findViewById(R.id.author_mail_info);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION is reported while a row is being removed or is not yet laid out;
                    // returning avoids calling get(-1).
                    if (position == RecyclerView.NO_POSITION) return;
                    SamayalItem authorItem = authorArrayList.get(position);

                    // When the status is anything other than "ONLINE", the tap does nothing.
                    if(NetworkUtils.getNetworkStatus(
                            ctx).equalsIgnoreCase("ONLINE")) {
                        SharedPreferences prefs = PreferenceManager
                                .getDefaultSharedPreferences(v.getContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("CAN_WEBVIEW_SHARE_SHOW", authorItem.getTextShare());
                        // commit writes synchronously, so the share flag is stored before the next
                        // activity is started.
                        editor.commit();
                        Intent i = new Intent(v.getContext(), SamayalListDashBoard.class);
                        i.putExtra("authorId", authorItem.getAuthorId());
                        i.putExtra("catCode", authorItem.getCatCode());
                        v.getContext().startActivity(i);
                    }
                }
            });
        }
    }
}
