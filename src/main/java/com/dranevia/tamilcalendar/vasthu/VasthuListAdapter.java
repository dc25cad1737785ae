/*
 * Adapter for the vasthu or numerology list that maps each entry of listArray to one of five row
 * kinds. A null entry becomes a loading row, an entry with an error message becomes an error row,
 * an ad entry becomes an ad row, and any other entry becomes a content row with a thumbnail,
 * counts and read and play buttons. The constructor reads the "ENGLISH_VIEW" and "URL_TYPE"
 * preferences to pick layouts and placeholder images. It also attaches a scroll listener that asks
 * the OnLoadMoreListener for more near the end and then latches isLoading until the owner calls
 * setLoaded. Content-row taps open ReadVasthu with the item's text URL or run a PromoFunction
 * action from the item's promo JSON, but only when NetworkUtils reports "ONLINE". Tapping an error
 * row retries through RemoveErrorView.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import ads.AdmobNativeLoader;
import com.dranevia.tamilcalendar.MessageEndlessListView.OnLoadMoreListener;
import com.dranevia.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VasthuListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private final int VIEW_TYPE_ITEM = 0;
	private final int TYPE_LOADING = 1;
	private final int TYPE_ERROR = 2;
	/**
	 * Ad type codes; getItemViewType picks between them from the item's ad network name.
	 */
	private final static int TYPE_NATIVEADS_FB = 5;
	private final static int TYPE_NATIVEADS_ADMOB =6;
	private String URL_TYPE;
	private DisplayImageOptions doption=null ;
	private com.nostra13.universalimageloader.core.ImageLoader  imageLoader=null;
	private Context ctx;
	private ArrayList<VasthuListItem> listArray;
	private OnLoadMoreListener mOnLoadMoreListener;
	private boolean isLoading;
	/**
	 * Example: with 20 rows and row 14 the last visible one, 20 <= 14 + 6 holds, so a load is
	 * requested. At row 13 (20 > 19) it is not.
	 */
	private int visibleThreshold = 6;
	private int lastVisibleItem, totalItemCount;
	private boolean isVasthu;
	/**
	 * True selects the English item and error layouts in onCreateViewHolder.
	 */
	private boolean appView;

	/**
	 * The RecyclerView must already have a LinearLayoutManager set, because the constructor casts
	 * its layout manager and the scroll listener uses it.
	 */
	public VasthuListAdapter(Context ctx, RecyclerView recyclerView,
			ArrayList<VasthuListItem> listArray) {
		this.ctx = ctx;
		this.listArray = listArray;
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		appView = prefs.getBoolean("ENGLISH_VIEW", false);
		URL_TYPE = prefs.getString("URL_TYPE", "");
		isVasthu = URL_TYPE.equalsIgnoreCase("vasthu");
		imageLoader= com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		// The image loader is a process-wide singleton, so it is configured only if no earlier
		// caller has done so.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));
		}
		// Within each mode the loading, empty-URI and failure images all resolve to the same
		// placeholder. Images are cached in memory and on disk and decoded as RGB_565.
		doption = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageOnLoading(isVasthu ? R.drawable.vasthu_placeholder :R.drawable.numerology_placeholder)
				.showImageForEmptyUri(isVasthu ? R.drawable.vasthu_placeholder :R.drawable.numerology_placeholder)
				.showImageOnFail(!isVasthu ? R.drawable.numerology_placeholder :R.drawable.vasthu_placeholder)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

		final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				// get the current total items
				totalItemCount = layoutManager.getItemCount();
				// get last visisble item
				lastVisibleItem = layoutManager.findLastVisibleItemPosition();
				// The isLoading latch stops repeated onLoadMore calls while scrolling continues
				// near the end. It is cleared only by setLoaded.
				if (!isLoading && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
					if (mOnLoadMoreListener != null) {
						mOnLoadMoreListener.onLoadMore();
					}
					// The latch is set even with no listener, so a listener added later sees no
					// request until setLoaded is called.
					isLoading = true;
				}
			}
		});
	}

	/**
	 * Positions out of range, including RecyclerView.NO_POSITION (-1), and rows that are not error
	 * rows are ignored. The near-end test uses totalItemCount and lastVisibleItem from the last
	 * scroll event.
	 */
	public void RemoveErrorView(int position) {
		if (position < 0 || position >= listArray.size() || listArray.get(position) == null
				|| listArray.get(position).getErrorMessage() == null)
			return;
		setLoaded();
		if (!isLoading && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
			if (mOnLoadMoreListener != null) {
				// The entry is removed from the end of the list, and removal is reported at the
				// tapped position, before the listener is asked to load again.
				listArray.remove(listArray.size() - 1);
				this.notifyItemRemoved(position);
				mOnLoadMoreListener.onLoadMore();
			}
			isLoading = true;
		}
		// A full refresh follows whichever branch ran, so every row is rebound.
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return (listArray == null) ? 0 : listArray.size();
	}
	@Override
	public int getItemViewType(int position) {
		// Order matters: a null entry is checked first because the later checks call methods on
		// the item, and an error message outranks the ad flag.
		if (listArray.get(position) == null)
			return TYPE_LOADING;

		if (listArray.get(position).getErrorMessage() != null)
			return TYPE_ERROR;
		else {
			if (listArray.get(position).isAd()) {
				// The network name is compared without regard to case; any value other than "FB"
				// gives the AdMob type.
				if (listArray.get(position).getAdNetwork().equalsIgnoreCase("FB"))
					return TYPE_NATIVEADS_FB;
				else
					return TYPE_NATIVEADS_ADMOB;
			} else
				return VIEW_TYPE_ITEM;
		}
	}
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		if (holder instanceof ItemViewHolder) {
			final ItemViewHolder itemHolder = (ItemViewHolder) holder;
			final VasthuListItem item = listArray.get(position);
			
				itemHolder.titleView.setText(item.getTitle());
				// Trim removes the joining space when the subtitle or the author is empty.
				itemHolder.authorName.setText((item.getSubTitle()+ " "+item.getAuthor()).trim());
				itemHolder.viewCount.setText(item.getTextViews());
				itemHolder.hearingCount.setText(item.getAudioViews());
				ImageViewAware imageAware = new ImageViewAware (itemHolder.thumbnail,false);
				imageLoader.displayImage(item.getThumbImage(), imageAware,doption);
				// Type "A" disables reading, "AT" enables both actions and "T" disables playing.
				// Every branch sets each button image, clickable flag and count colour, because
				// holders are recycled between rows.
				if (item.getType().equalsIgnoreCase("A"))
				{
					itemHolder.readButton.setClickable(false);
					itemHolder.playButton.setClickable(true);
					itemHolder.playButton.setImageResource(R.drawable.play_button);
					itemHolder.hearIcon.setImageResource(R.drawable.hearing_btn);
					itemHolder.readButton.setImageResource(R.drawable.read_btn_disable_left);
					itemHolder.viewCount.setTextColor(ContextCompat.getColor(ctx,R.color.grey));
					itemHolder.hearingCount.setTextColor(ContextCompat.getColor(ctx,R.color.black_ash));
					// Replaces the text-view count set a few lines above, since audio-only items
					// have no reads.
					itemHolder.viewCount.setText("--");
				}
				else if(item.getType().equalsIgnoreCase("AT"))
				{
					itemHolder.readButton.setClickable(true);
					itemHolder.playButton.setClickable(true);
					itemHolder.playButton.setImageResource(R.drawable.play_button);
					itemHolder.hearIcon.setImageResource(R.drawable.hearing_btn);
					itemHolder.readButton.setImageResource(R.drawable.read_btn_left);
					itemHolder.viewCount.setTextColor(ContextCompat.getColor(ctx,R.color.black_ash));
					itemHolder.hearingCount.setTextColor(ContextCompat.getColor(ctx,R.color.black_ash));
				}
				else if (item.getType().equalsIgnoreCase("T"))
				{
					itemHolder.readButton.setClickable(true);
					itemHolder.playButton.setClickable(false);
					itemHolder.playButton.setImageResource(R.drawable.play_button_disable);
					itemHolder.hearIcon.setImageResource(R.drawable.hearing_btn_disable);
					itemHolder.readButton.setImageResource(R.drawable.read_btn_left);
					itemHolder.viewCount.setTextColor(ContextCompat.getColor(ctx,R.color.black_ash));
					itemHolder.hearingCount.setTextColor(ContextCompat.getColor(ctx,R.color.grey));
					itemHolder.hearingCount.setText("--");
				}
			
		}
		else if (holder instanceof LoadingViewHolder) {
			LoadingViewHolder progressHolder = (LoadingViewHolder) holder;
			progressHolder.progressBar.setIndeterminate(true);
		}
		else if (holder instanceof ErrorViewHolder) {
			final VasthuListItem item = listArray.get(position);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder vh = null;

		if (viewType == VIEW_TYPE_ITEM) {
			
			// Content and error rows follow the language preference; loading and ad rows use one
			// layout for both languages.
			View view = appView  ? LayoutInflater.from(ctx).inflate(R.layout.vasthu_recyclerview_item_en, parent, false) : LayoutInflater.from(ctx).inflate(R.layout.vasthu_recyclerview_item, parent, false);
			vh = new ItemViewHolder(view);
		} else if (viewType == TYPE_LOADING) {
			View view = LayoutInflater.from(ctx).inflate(R.layout.progress_item, parent, false);
			vh = new LoadingViewHolder(view);
		} else if (viewType == TYPE_ERROR) {
			View view = appView ? LayoutInflater.from(ctx).inflate(R.layout.network_problem_en, parent, false) :LayoutInflater.from(ctx).inflate(R.layout.network_problem, parent, false) ;
			vh = new ErrorViewHolder(view);
		} else if (viewType == TYPE_NATIVEADS_FB) {
			View view = LayoutInflater.from(ctx).inflate(R.layout.adview_layout, parent, false);
			vh = new FbAdViewHolder(view);
		} else if (viewType == TYPE_NATIVEADS_ADMOB) {
			View view = LayoutInflater.from(ctx).inflate(R.layout.adview_layout, parent, false);
			vh = new AdmobViewHolder(view);
		}

		return vh;
	}
	
	static class LoadingViewHolder extends RecyclerView.ViewHolder {
		public ProgressBar progressBar;

		public LoadingViewHolder(View view) {
			super(view);
			progressBar = view.findViewById(R.id.progressBar);
		}
	}

	class FbAdViewHolder extends RecyclerView.ViewHolder {
		public FbAdViewHolder(View view) {
			super(view);
			// The native ad is loaded once, when the holder is created, not on each bind.
			new AdmobNativeLoader().load(view, ctx);
		}
	}


	class AdmobViewHolder extends RecyclerView.ViewHolder {
		public AdmobViewHolder(View view) {
			super(view);
			new AdmobNativeLoader().load(view, ctx);
		}
	}
	/**
	 * Click listeners are attached once per holder. Each looks up its item by getAdapterPosition
	 * at click time, so a recycled holder acts on the row it currently shows.
	 */
	private class ItemViewHolder extends RecyclerView.ViewHolder {
		private final TextView titleView;
		private final TextView viewCount;
		private final TextView hearingCount;
		private final TextView authorName;
		private final ImageView hearIcon;
		private final ImageView readButton;
		private final ImageView playButton;
		private final ImageView thumbnail;
		
		public ItemViewHolder(View view) {
			super(view);
			titleView = view.findViewById(R.id.pariharam_title);
			readButton = view.findViewById(R.id.read_btn);
			playButton = view.findViewById(R.id.play_btn);
			thumbnail = view.findViewById(R.id.imgcontainer);
			viewCount=view.findViewById(R.id.viewcount);
			hearingCount=view.findViewById(R.id.hearingcount);
			authorName=view.findViewById(R.id.author_name);
			hearIcon=view.findViewById(R.id.hear_icon);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final int itemPosition = getAdapterPosition();
					// NO_POSITION means the row was removed or is awaiting layout, so a tap then
					// is ignored.
					if (itemPosition == RecyclerView.NO_POSITION)
						return;
					VasthuListItem item = listArray.get(itemPosition);
					final String networkStatus=NetworkUtils.getNetworkStatus(ctx);
					// While offline, taps do nothing and give no feedback.
					if(networkStatus.equalsIgnoreCase("ONLINE")){
					// On audio-only rows, tapping the row runs the promo action instead of opening
					// the reader.
					if (item.getType().equalsIgnoreCase("A"))
					{
						// The promo JSON must contain "actionType" and "data". Malformed or
						// incomplete JSON is only logged, and no action runs.
						String jsonAction=item.getPromoData();
            			JSONObject actionJson;
    					try {
    						actionJson = new JSONObject(jsonAction);
    						PromoFunction actionPerformedonBtn=new PromoFunction();
    						actionPerformedonBtn.setPromotion(actionJson.getString("actionType"),actionJson.getString("data"),ctx);
    					} catch (JSONException e) {
    						e.printStackTrace();
    					}
					}
					else
					{
					Intent intent = new Intent(v.getContext(), ReadVasthu.class);
					intent.putExtra("url", item.getTextUrl().trim());
					v.getContext().startActivity(intent);
					}
				}
				}
			});
			// The read listener does not check the item type. For type "A" rows it stays silent
			// because onBindViewHolder made the button non-clickable after this listener was
			// attached.
			readButton.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					final int itemPosition = getAdapterPosition();
					if (itemPosition == RecyclerView.NO_POSITION)
						return;
					VasthuListItem item = listArray.get(itemPosition);
					final String networkStatus=NetworkUtils.getNetworkStatus(ctx);
					if(networkStatus.equalsIgnoreCase("ONLINE")){
					Intent intent = new Intent(v.getContext(), ReadVasthu.class);
					intent.putExtra("url", item.getTextUrl().trim());
					v.getContext().startActivity(intent);
				}
				}
			});
			// Play always runs the promo action. Text-only rows are kept from reaching it by the
			// non-clickable state set during binding.
			playButton.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					final int itemPosition = getAdapterPosition();
					if (itemPosition == RecyclerView.NO_POSITION)
						return;
					VasthuListItem item = listArray.get(itemPosition);
					final String networkStatus=NetworkUtils.getNetworkStatus(ctx);
					if(networkStatus.equalsIgnoreCase("ONLINE")){
					String jsonAction=item.getPromoData();
        			JSONObject actionJson;
					try {
						actionJson = new JSONObject(jsonAction);
						PromoFunction actionPerformedonBtn=new PromoFunction();
						actionPerformedonBtn.setPromotion(actionJson.getString("actionType"),actionJson.getString("data"),ctx);
					} catch (JSONException e) {
						e.printStackTrace();
			}
			
				}
				}
			});

		}
	}
	
	class ErrorViewHolder extends RecyclerView.ViewHolder {
		public ErrorViewHolder(View view) {
			super(view);
			// The whole error row acts as a retry target.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					final int itemPosition = getAdapterPosition();
					// The position can be NO_POSITION (-1) during layout changes;
					// RemoveErrorView's range check rejects that.
					RemoveErrorView(itemPosition);
				}
			});	

		}
	}

	/**
	 * The owner must call this after appending a page or an error row, or neither scrolling nor
	 * RemoveErrorView will request more.
	 */
	public void setLoaded() {
		isLoading = false;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
		this.mOnLoadMoreListener = mOnLoadMoreListener;
	}
}
