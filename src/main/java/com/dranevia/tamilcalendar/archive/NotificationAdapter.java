/*
 * Shows notifications in a RecyclerView with endless scrolling. A null entry in the list stands
 * for a loading row that shows a progress bar. A scroll listener fires the load-more callback once
 * the last visible row comes within a threshold of the end, and it stays blocked until the caller
 * invokes setLoaded. Each notification row can be marked or unmarked as a favourite, which is
 * written to the local store through AppDataStore. A tap on the row parses the notification's
 * promo JSON and hands its action type and data to PromoFunction when the device is online.
 */
package com.dranevia.tamilcalendar.archive;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.MessageEndlessListView;
import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.AppDataStore;
import com.dranevia.utils.ImageLoaderUtils;
import com.dranevia.utils.JsonDataMerger;
import com.dranevia.utils.NetworkUtils2;

import java.util.ArrayList;

import app.model.NotificationBean;

import org.json.JSONObject;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * These view types are the values returned by getItemViewType and switched on in
     * onCreateViewHolder.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * Both are refreshed on every scroll event. They are kept as fields only so the listener can
     * read them.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * This flag blocks repeat load requests. The scroll listener sets it, and only setLoaded
     * clears it.
     */
    private boolean isLoading;
    /**
     * Loading starts when fewer than this many rows remain past the last visible row.
     */
    private int visibleThreshold = 15;
    ArrayList<NotificationBean> notificationArrayList;
    AppDataStore calendarDBOperation;
    Context ctx;
    Activity activity;
    private MessageEndlessListView.OnLoadMoreListener mOnLoadMoreListener;
    /**
     * True means English-language layouts, strings and appendData keys are used. It comes from the
     * ENGLISH_VIEW preference and is read once when the adapter is built.
     */
    boolean appView;
    AnalyticsTracker analyticsApp;
    /**
     * This source tag is added to analytics labels. A value of "ONLINE_WA" also enables the
     * favourite analytics event.
     */
    String sType;


    /**
     * The recyclerView must already have a LinearLayoutManager, because the cast below and the
     * scroll listener depend on it. The scroll listener is attached here, once for each adapter.
     */
    public NotificationAdapter(Context ctx, RecyclerView recyclerView, ArrayList<NotificationBean> notificationArrayList, FragmentActivity activity, String sType) {
        this.ctx = ctx;
        this.activity=activity;
        this.sType=sType;
        this.analyticsApp = new AnalyticsTracker(activity);
        this.calendarDBOperation = new AppDataStore(this.ctx, this.activity);
        this.notificationArrayList = notificationArrayList;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        appView = prefs.getBoolean("ENGLISH_VIEW", false);
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = layoutManager.getItemCount();
                lastVisibleItem = layoutManager
                        .findLastVisibleItemPosition();
                // Example: with 40 items and row 25 as the last visible row, 40 <= 25 + 15, so a
                // load is requested. At row 24 it is not, because 40 > 39.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    // Close to the end of the list: ask for more items
                    if (mOnLoadMoreListener != null) {
                        mOnLoadMoreListener.onLoadMore();
                    }
                    // The flag is set even when no listener is registered, so scrolling triggers
                    // no further requests until setLoaded is called.
                    isLoading = true;
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return this.notificationArrayList == null ? 0 : this.notificationArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is how the caller adds a loading row, usually at the end while the next
        // page is fetched.
        return this.notificationArrayList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {


        if (viewHolder instanceof NotificationViewHolder) {
            NotificationBean currNotification = notificationArrayList.get(position);
            NotificationViewHolder holder = ((NotificationViewHolder) viewHolder);
            holder.description.setText(currNotification.getDescription());
            holder.title.setText(currNotification.getTitle());
            // The icon is chosen from the favourite flag "Y", compared case-insensitively. Older
            // API levels use the deprecated setBackgroundDrawable because setBackground only
            // exists from Jelly Bean on.
            if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN)
            holder.favToggle.setBackground(currNotification.getFavourite().equalsIgnoreCase("Y") ? ContextCompat.getDrawable(this.ctx, R.drawable.fav_soild) : ContextCompat.getDrawable(this.ctx, R.drawable.fav_outline));
            else
                holder.favToggle.setBackgroundDrawable(currNotification.getFavourite().equalsIgnoreCase("Y") ? ContextCompat.getDrawable(this.ctx, R.drawable.fav_soild) : ContextCompat.getDrawable(this.ctx, R.drawable.fav_outline));
            // INVISIBLE rather than GONE keeps the toggle's space, so the row layout does not
            // shift.
            holder.favToggle.setVisibility(currNotification.getShowFav().equalsIgnoreCase("Y") ? View.VISIBLE : View.INVISIBLE);
            ImageLoaderUtils.loadImageWithPlaceholder(ctx.getApplicationContext(), currNotification.getImageUrl(), holder.notifyImage, R.drawable.notification_placeholder,false);
            // Visibility is set in both branches because holders are recycled, and a row hidden
            // earlier must be shown again.
            if (currNotification.getHideDate().equalsIgnoreCase("Y")) {
                holder.date.setVisibility(View.GONE);
            } else {
                holder.date.setVisibility(View.VISIBLE);
                holder.date.setText(currNotification.getDate());
            }

        } else if (viewHolder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) viewHolder).progressBar.setIndeterminate(true);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // Any other view type falls through to return null.
        if (viewType == VIEW_TYPE_ITEM) {
            View view;
            if (appView) {
                view = LayoutInflater.from(this.ctx).inflate(R.layout.notification_item_en, parent, false);
            } else {
                view = LayoutInflater.from(this.ctx).inflate(R.layout.notification_item, parent, false);

            }
            return new NotificationViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View v = LayoutInflater.from(this.ctx).inflate(R.layout.progress_item, parent, false);
            return new ProgressViewHolder(v);
        }
        return null;


    }

    private class NotificationViewHolder extends RecyclerView.ViewHolder {

        private TextView description;
        private TextView title;
        private RelativeLayout wrapper;
        private ImageView notifyImage;
        private ToggleButton favToggle;
        private TextView date;

        private NotificationViewHolder(View notificationView) {
            super(notificationView);
            description = notificationView.findViewById(R.id.notification_desc);
            title = notificationView.findViewById(R.id.notification_title);
            date = notificationView.findViewById(R.id.notification_date);
            favToggle = notificationView.findViewById(R.id.fav_toggle);
            notifyImage = notificationView.findViewById(R.id.notify_img);
            wrapper = notificationView.findViewById(R.id.notification_wrapper);
            favToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos=getAdapterPosition();
                    // Taps on a holder that is not bound to a valid position are ignored.
                    if(pos != RecyclerView.NO_POSITION) {
                        NotificationBean currNotification =  notificationArrayList.get(pos);

                        // The in-memory flag, the icon and the stored archive change together.
                        // Unmarking deletes by ref id, and marking inserts the whole bean.
                        if (currNotification.getFavourite().equalsIgnoreCase("Y")) {
                            currNotification.setFavourite("N");
                            favToggle.setBackground(ctx.getResources().getDrawable(R.drawable.fav_outline));
                            // The database is opened and closed around each single write, so no
                            // connection stays open between taps.
                            calendarDBOperation.openDatabase();
                            calendarDBOperation.deleteNotificationArchive(currNotification.getRefId());
                            calendarDBOperation.closeDatabase();

                        } else {
                            currNotification.setFavourite("Y");
                            favToggle.setBackground(ctx.getResources().getDrawable(R.drawable.fav_soild));
                            calendarDBOperation.openDatabase();
                            calendarDBOperation.insertFavourite(currNotification);
                            calendarDBOperation.closeDatabase();
                            // Only a new favourite logs this event, and only for the "ONLINE_WA"
                            // source. Unmarking a favourite logs nothing.
                            if(sType.equalsIgnoreCase("ONLINE_WA")) {
                                analyticsApp.logCustomEvent("NOTIFICATION_LIST", "notifi_action", "FAV_BTN", 0L);
                            }
                        }
                        // Every row is rebound, so the toggled row's icon is set again from the
                        // updated flag.
                        notifyDataSetChanged();
                    }
                }
            });
            wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos=getAdapterPosition();
                    if(pos != RecyclerView.NO_POSITION) {
                        NotificationBean currNotification = notificationArrayList.get(pos);
                        // The label joins the source and the ref id, for example "ONLINE_WA_"
                        // followed by the id.
                        analyticsApp.logCustomEvent("NOTIFICATION_LIST", "notifi_action", sType + "_" + currNotification.getRefId(), 0L);
                        JSONObject jsonNotification;
                        String actionType, actionData;
                        try {
                            // Any parse error or missing key is caught below and only printed, so
                            // a bad payload makes the tap do nothing.
                            jsonNotification = new JSONObject(currNotification.getPromoData());
                            // With appendData present, the sub-object for the current language
                            // ("en" or "tm") is passed to JsonDataMerger together with the full
                            // payload. actionType and data are then read from the result rather
                            // than from the original JSON.
                            if (jsonNotification.has("appendData")) {
                                if (NetworkUtils2.isOnline(ctx).equalsIgnoreCase("ONLINE")) {
                                    JSONObject jsonAppendData = jsonNotification.getJSONObject("appendData");
                                    String jsonMergedString = JsonDataMerger.mergeIntoData(jsonNotification.toString(), jsonAppendData.getJSONObject(appView ? "en" : "tm"));
                                    JSONObject jsonNotificationMerged = new JSONObject(jsonMergedString);
                                    actionType = jsonNotificationMerged.getString("actionType");
                                    actionData = jsonNotificationMerged.getString("data");
                                    PromoFunction promoFunc = new PromoFunction();
                                    promoFunc.setPromotion(actionType, actionData, view.getContext());
                                } else {
                                    // Both branches show the same offline toast, in the language
                                    // set by appView, and no action runs.
                                    String toastMsg = ctx.getResources().getString(appView ? R.string.NOINTERNET_EN : R.string.NOINTERNET_TM_TOAST);
                                    Toast.makeText(ctx, toastMsg, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                if (NetworkUtils2.isOnline(ctx).equalsIgnoreCase("ONLINE")) {
                                    actionType = jsonNotification.getString("actionType");
                                    actionData = jsonNotification.getString("data");
                                    PromoFunction promoFunc = new PromoFunction();
                                    promoFunc.setPromotion(actionType, actionData, view.getContext());
                                } else {
                                    String toastMsg = ctx.getResources().getString(appView ? R.string.NOINTERNET_EN : R.string.NOINTERNET_TM_TOAST);
                                    Toast.makeText(ctx, toastMsg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    private class ProgressViewHolder extends RecyclerView.ViewHolder {
        private ProgressBar progressBar;

        private ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }

    /**
     * The caller must call this after each page has been added. Otherwise isLoading stays true and
     * no more load requests are made.
     */
    public void setLoaded() {
        isLoading = false;
    }

    /**
     * The listener may be set after construction. Until then, the threshold check still sets
     * isLoading but calls nothing.
     */
    public void setOnLoadMoreListener(MessageEndlessListView.OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }
}
