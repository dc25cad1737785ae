/*
 * Binds a list of medicine entries into a recycler view framed by a fixed header row and a
 * trailing no-records row. Row positions are shifted by one: position 0 is the header, positions 1
 * to size map to list index position - 1, and position size + 1 is the trailing row. getItemCount,
 * getItemViewType, onBindViewHolder and the click handler all depend on that shift. Author images
 * load through the shared Universal Image Loader singleton, and the English-view preference, read
 * once at construction, picks the item layout. Tapping an entry while online opens its category
 * screen.
 */
package com.dranevia.tamilcalendar.medicine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

public class MedicineRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Entries are added only through addItems; list index i shows at adapter position i + 1.
	 */
	private ArrayList<MedicineItem> mItemList;
	Context ctx;
	private static final int TYPE_HEADER = 1;
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_FOOTER = 2;
	private static final int TYPE_DUMMY = 3;

    SharedPreferences pref;
    /**
     * Read once from ENGLISH_VIEW in the constructor, so a later change of the preference affects
     * only adapters built afterwards.
     */
    boolean appView = false;
    ImageLoader imageLoader = null;
    DisplayImageOptions doption = null;

	private static class HeaderViewHolder extends RecyclerView.ViewHolder {

		public HeaderViewHolder(View itemView) {
			super(itemView);
		}

	}
    static class NoRecordsViewHolder extends RecyclerView.ViewHolder {

        public NoRecordsViewHolder(View itemView) {
            super(itemView);
        }
    }

	static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);

        }
    }

	/**
	 * The click handler looks the entry up at tap time rather than capturing it, because holders
	 * are reused for different rows.
	 */
	private class ItemViewHolder extends RecyclerView.ViewHolder {
		private final TextView titleView, subTitleView, readButton, subTextView;
        private final ImageView authorImageView, authorInfoView,authorPhoneView,authorMailView;
		public ItemViewHolder(View itemView) {
			super(itemView);
			this.titleView = itemView.findViewById(R.id.topic_title);
			this.subTitleView = itemView.findViewById(R.id.sub_title);
            this.readButton = itemView.findViewById(R.id.read_btn);
			this.subTextView = itemView.findViewById(R.id.sub_text);
            this.authorImageView = itemView.findViewById(R.id.author_image);
            this.authorInfoView = itemView.findViewById(R.id.author_info);
            this.authorPhoneView = itemView.findViewById(R.id.author_phone_info);
            this.authorMailView = itemView.findViewById(R.id.author_mail_info);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// NO_POSITION occurs while the row is being removed or its data awaits a
					// layout pass, so the tap is ignored.
					if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
					// Subtract one to skip the header row, e.g. adapter position 3 is list index
					// 2.
					int curPosition = getAdapterPosition() - 1;
					MedicineItem item = mItemList.get(curPosition);
					String onlineStatus = NetworkUtils.getNetworkStatus(ctx);
					// Taps made offline do nothing.
					if (onlineStatus.equalsIgnoreCase("ONLINE")) {
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(v.getContext());
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("CAN_WEBVIEW_SHARE_SHOW", item.getTextShare());
						// commit writes synchronously, so the share flag is stored before the next
						// screen is started.
						editor.commit();
						Intent i = new Intent(v.getContext(), MedicineCategoryDashboardList.class);
						// The category screen receives the entry's category code under the key
						// "code".
						i.putExtra("code", item.getCatCode());
						v.getContext().startActivity(i);
					}
				}
			});
		}
	}

	public MedicineRecyclerAdapter(Activity ctx) {
		this.ctx = ctx;
		mItemList = new ArrayList<MedicineItem>();
        // UILLoader
        imageLoader = ImageLoader.getInstance();
        // The loader is a process-wide singleton and is given a default configuration only if
        // nothing initialised it yet.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));
        }
        // One placeholder covers loading, an empty URL and failure; RGB_565 uses two bytes per
        // pixel against four for ARGB_8888, but has no alpha.
        doption = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(R.drawable.medicie_holder_sq).showImageForEmptyUri(R.drawable.medicie_holder_sq)
                .showImageOnFail(R.drawable.medicie_holder_sq).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        pref = PreferenceManager.getDefaultSharedPreferences(ctx);
        this.appView = pref.getBoolean("ENGLISH_VIEW", false);
	}

	/**
	 * True only for the last row, size + 1, which getItemViewType turns into the no-records row.
	 */
	private boolean isPositionFooter(int position) {
        return position == mItemList.size() + 1;
	}

	/**
	 * Appends without notifying, so callers must call a notify method afterwards.
	 */
	public void addItems(ArrayList<MedicineItem> items) {
		mItemList.addAll(items);
	}
    @Override
    public int getItemCount() {
        if (mItemList == null) {
            return 1;
        }
        // Two extra rows for the header and the trailing row, e.g. 3 entries give 5 rows: 0
        // header, 1 to 3 entries, 4 trailing.
        return mItemList.size()+2;
    }
	@Override
	public int getItemViewType(int position) {
        // The last-row check runs first, so with an empty list position 1 becomes the trailing row
        // instead of reading a missing entry.
        if (isPositionFooter(position))
            return TYPE_DUMMY;
		else if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_ITEM;
        }
	}
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
	@Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_ITEM:
				ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
				// Position minus one for the header row.
				MedicineItem item = mItemList.get(position - 1);
                itemViewHolder.titleView.setText(item.getTitle());
				itemViewHolder.subTitleView.setText((item.getSubTitle() + " " + item.getAuthor()).trim());
				itemViewHolder.subTextView.setText((item.getRsCount() + " " + item.getSubText()).trim());
				itemViewHolder.readButton.setText(item.getBtnText());
				// Both branches set visibility because recycled holders keep the state of the row
				// they showed before; INVISIBLE keeps the space, so the layout does not shift.
				if(item.getCanShowAuthInfo().equalsIgnoreCase("Y")) {
					itemViewHolder.authorImageView.setClickable(true);
					itemViewHolder.authorInfoView.setVisibility(View.VISIBLE);
					// The author info travels as the tag on both the image and the info view.
					itemViewHolder.authorImageView.setTag(item.getAuthorInfo());
					itemViewHolder.authorInfoView.setTag(item.getAuthorInfo());
				} else {
					itemViewHolder.authorInfoView.setVisibility(View.INVISIBLE);
					itemViewHolder.authorImageView.setClickable(false);
				}
				if(item.getCanShowContactInfo().equalsIgnoreCase("Y")) {
					// Phone and mail icons are shown or hidden together, each carrying its own
					// contact value as a tag.
					itemViewHolder.authorMailView.setVisibility(View.VISIBLE);
					itemViewHolder.authorPhoneView.setVisibility(View.VISIBLE);
					itemViewHolder.authorPhoneView.setTag(item.getAuthorContact());
					itemViewHolder.authorMailView.setTag(item.getAuthorEmail());
				} else {
					itemViewHolder.authorMailView.setVisibility(View.INVISIBLE);
					itemViewHolder.authorPhoneView.setVisibility(View.INVISIBLE);
				}
				// false tells the loader not to check the view's actual measured size when
				// choosing the decode size.
				ImageViewAware imageAware = new ImageViewAware(itemViewHolder.authorImageView, false);
				// Finally, display the image.
				imageLoader.displayImage(item.getImgUrl(), imageAware, doption);
				break;
            case TYPE_FOOTER:
                ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
                break;

        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                       int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {
            case TYPE_HEADER:
                View headerView = inflater.inflate(R.layout.recycler_header, parent,false);
                viewHolder = new HeaderViewHolder(headerView);
                break;
            case TYPE_ITEM:
				// Both layouts feed the same holder, so each must contain every id the holder
				// looks up.
				if(!appView) {
					View itemView = inflater.inflate(R.layout.medicine_dashboard_recyclerview_item, parent, false);
					viewHolder = new ItemViewHolder(itemView);
				}
				else {
					View itemView = inflater.inflate(R.layout.medicine_dashboard_recyclerview_item_en, parent, false);
					viewHolder = new ItemViewHolder(itemView);
				}
                break;
            case TYPE_FOOTER:
                View progressView = inflater.inflate(R.layout.progress_item, parent, false);
                viewHolder = new ProgressViewHolder(progressView);
                break;
            case TYPE_DUMMY:
                View dummyView = inflater.inflate(R.layout.no_records, parent, false);
                viewHolder = new NoRecordsViewHolder(dummyView);
                break;
            default:
                // Any view type not handled above fails here immediately.
                throw new RuntimeException("Invalid view type " + viewType);
        }
        return viewHolder;
    }
    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an entry's id changes whenever rows before it are inserted or
        // removed.
        return position;
    }
}
