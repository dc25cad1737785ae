/*
 * Shows a paged list of notification items whose source is described by the launch payload, with
 * share, favourite and interstitial-ad handling. onCreate reads extras or saved state, builds the
 * RecyclerView around the shared items list and calls fetchFromPayload, whose Volley reply is
 * parsed by handleListResponse. The adapter's load-more callback appends a null placeholder and,
 * through LoadMoreRunnable, fetches the next page starting at startIndex. The favourite icon adds
 * or removes an AppDataStore archive entry, fetching details from the server when nothing is
 * cached in pendingPromo. On exit the result reports whether the favourite state differs from its
 * state at launch.
 */
package com.dranevia.tamilcalendar.specialnotification;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.WrapContentLinearLayoutManager;
import com.dranevia.utils.AppDataStore;
import com.dranevia.utils.FontScaleHelper;
import com.dranevia.utils.JsonDataMerger;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.NetworkUtils;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.VolleyManager;
import app.model.NotificationBean;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialNotification extends  Activity {
	
	/**
	 * Rows shared with the adapter and LoadMoreRunnable; a null entry at the end is the loading
	 * placeholder shown while a page request is pending.
	 */
	private ArrayList items = new ArrayList();
	private WrapContentLinearLayoutManager layoutManager;
    private int lastCount;
	private RecyclerView recyclerView;
    /**
     * Server's loadMore flag; further pages are requested only while it equals Y, ignoring case.
     */
    private String hasMore = "Y";
    private Handler handler    = new Handler();
	/**
	 * Offset sent with each list request, starting at 0 and replaced by the reply's endIndex, so
	 * each page continues where the previous one stopped.
	 */
	private int startIndex =  0;
	boolean englishView;
	private ImageView favIcon;
	AppDataStore favDb;
	/**
	 * Archive state of refId captured in onCreate; isFavChanged compares the current state against
	 * it.
	 */
	boolean initialFavState;
	AnalyticsTracker analytics;
	private SpecialNotificationAdapter adapter;
	private String shareText,errorMessage;
	private boolean isSubscribed;
	private FrameLayout snackbarHost;
	/**
	 * payload is a JSON string whose url, pData and canPost keys describe the list request.
	 */
	String payload,title,canFav;
	/**
	 * refId identifies the archived item; 0 makes updateFavIcon do nothing. interstitialFlag and
	 * adBannerFlag enable ads only when equal to 1.
	 */
	int adBannerFlag,refId, interstitialFlag;
	ProgressDialog  progressDialog;
    /**
     * Last favourite JSON passed to saveFavorite; once set, a favourite tap saves it locally
     * instead of fetching from the server again.
     */
    String pendingPromo = null;
    private TextView emptyTitleView, emptyDescView;
    /**
     * Cleared when a favourite fetch starts and set again once its reply or error arrives.
     * Taps while a fetch is pending therefore send no second request.
     */
    boolean needsLoad = true;
	String textShareFlag = "N",module;

    private UserInfoProvider deviceInfo;
	
    /**
     * Handles one page reply: drops the placeholder, reads list, loadMore, endIndex and the share
     * text for the current language, appends one bean per entry, then picks the empty view or the
     * list.
     */
    private void handleListResponse(String response) {
		// On the first page the full-screen progress view is hidden whatever the reply holds.
		if (items.size() == 0) {
            findViewById(R.id.layout_progress_view).setVisibility(View.GONE);
        }
		// drop the trailing loading placeholder
		if (items.size() != 0) {
			// Removing the last index leaves size equal to that index, so with 5 rows the
			// placeholder at 4 is removed and notifyItemRemoved gets 4.
			items.remove(items.size() - 1);
			adapter.notifyItemRemoved(items.size());
		}
		if (response != null) {
			try {
				JSONObject jsonObject = new JSONObject(response);

				JSONArray jsonArray = jsonObject.getJSONArray("list");

				hasMore = jsonObject.getString("loadMore");

				// A reply with endIndex 20 makes the next request send startIndex 20.
				startIndex = jsonObject.getInt("endIndex");

				JSONObject shareObject = jsonObject.getJSONObject("contentShare");
				shareText = ((shareObject.getJSONObject(englishView ? "en" : "tm")).getString("shareText"));

				int size = jsonArray.length();
				// Opened before the loop and closed in finally, so it is closed even when an entry
				// fails to parse.
				favDb.openDatabase();
				try {
				for (int i = 0; i < size; i++) {

					NotificationBean listBean = new NotificationBean();
					JSONObject dataObject = (JSONObject) jsonArray.getJSONObject(i);
					listBean.setIsHeading(dataObject.getString("isHeading"));
					listBean.setThumbImage(dataObject.getString("tImg"));
					listBean.setPromoData(dataObject.getString("promoData"));

					// Only non-heading rows carry itemDetails; the whole object is stored and the
					// title and description come from its en or tm block per englishView.
					if (dataObject.getString("isHeading").equalsIgnoreCase("N")) {
						JSONObject eventObject = dataObject.getJSONObject("itemDetails");
						JSONObject eventDesc = (JSONObject) eventObject.getJSONObject(englishView ? "en" : "tm");
						listBean.setItemDetails(eventObject.toString());
						listBean.setTitle(eventDesc.getString("nTitle"));
						listBean.setDescription(eventDesc.getString("nDesc"));
					}

					items.add(listBean);

				}
				} finally {
				favDb.closeDatabase();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (items.size() == 0) {
                findViewById(R.id.layout_progress_view).setVisibility(View.GONE);
                findViewById(R.id.layout_empty_view).setVisibility(View.VISIBLE);
                showEmptyState();
            }else{
                findViewById(R.id.layout_progress_view).setVisibility(View.GONE);
                findViewById(R.id.layout_empty_view).setVisibility(View.GONE);
            }
		} else {
            if (items.size() == 0) {
                findViewById(R.id.layout_progress_view).setVisibility(View.GONE);
                findViewById(R.id.layout_empty_view).setVisibility(View.VISIBLE);
                showEmptyState();
            }
        }

		// The adapter is refreshed and setLoaded called on every path, including null and
		// unparseable replies.
		adapter.notifyDataSetChanged();
		adapter.setLoaded();
		lastCount = items.size();

	}


	private void onSnackbarRetry(View v) {
        retryLoad();
    }

	/**
	 * With no rows, shows the empty view; with rows, shows an indefinite snackbar offering retry.
	 * The error text depends on whether the failure was a NoConnectionError.
	 */
	private void onListError(VolleyError error) {

        if (items.size() == 0) {
            findViewById(R.id.layout_progress_view).setVisibility(View.GONE);
            findViewById(R.id.layout_empty_view).setVisibility(View.VISIBLE);
            showEmptyState();
        }

		if (error instanceof NoConnectionError) {
			errorMessage = "No Connection";
		} else {
			errorMessage = "Error in Network Connection";
		}
		if (items.size() != 0) {
			Snackbar.make(snackbarHost,
                    errorMessage, Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", v -> onSnackbarRetry(v)).show();
			// The trailing placeholder is removed and a fresh null row added, so the list keeps
			// its length and still ends in the row retryLoad will replace.
			items.remove(items.size() - 1);
			adapter.notifyItemRemoved(items.size());

			NotificationBean listBean = new NotificationBean();

			items.add(null);
			adapter.notifyItemInserted(items.size() - 1);

		}
	}
	
	/**
	 * Re-enables favourite fetching and dismisses the dialog from fetchFavDetails; setting it to
	 * null lets the next fetch create a new dialog.
	 */
	private void onFavError(VolleyError error) {
		needsLoad = true;
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		showErrorToast();
	}

    /**
     * Saves every entry of the reply's list into the archive and refreshes the icon; an empty list
     * or null reply shows the error toast instead.
     */
    private void onFavResponse(String response) {
		needsLoad = true;
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (response != null) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				JSONArray jsonArray = jsonObject.getJSONArray("list");
				int size = jsonArray.length();
				if (size != 0) {
					favDb.openDatabase();
					for (int i = 0; i < size; i++) {
	 					JSONObject promoObject = jsonArray.getJSONObject(i);
	 					// Each call also overwrites pendingPromo, so the last entry is what a
	 					// later tap re-saves without a request.
	 					saveFavorite(promoObject.toString());
					}
					favDb.closeDatabase();
					needsLoad = true;
					updateFavIcon();
					analytics.logCustomEvent("NOTIFICATION_LIST", "notifi_action",
							"FAV_BTN", 0L);
				} else {
					showErrorToast();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			showErrorToast();
		}
	}

    private void onShareClick(View v) {
		// Falls back to the default share string while the server has supplied no share text, null
		// or empty.
		shareText = shareText != null && !shareText.isEmpty() ? shareText : getString(R.string.default_share_text);

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		startActivity(Intent.createChooser(shareIntent,
				getString(R.string.share_chooser)));
	}

    /**
     * Toggle: an archived item is deleted locally. Otherwise a cached pendingPromo is saved
     * directly, and with no cache a server fetch starts only when none is already pending per
     * needsLoad.
     */
    private void onFavClick(View v) {
		favDb.openDatabase();
		boolean isFav = favDb.isNotificationArchived(refId);
		favDb.closeDatabase();
		if (isFav) {
			favDb.openDatabase();
			favDb.deleteNotificationArchive(refId);
			favDb.closeDatabase();
			updateFavIcon();
		} else {
			if(pendingPromo == null){
				if(needsLoad){
                    fetchFavDetails();
                }
			}else{
				favDb.openDatabase();
				saveFavorite(pendingPromo);
				favDb.closeDatabase();
				updateFavIcon();
			}
		}
	}

	private void onMoreRetryClick(View v) {
        retryLoad();
    }

	/**
	 * The placeholder is appended at once, while the adapter notification and the fetch run later
	 * from the handler; nothing happens once hasMore is not Y.
	 */
	private void loadMore() {
        if (hasMore.equalsIgnoreCase("Y")) {
            items.add(null);
            LoadMoreRunnable task = new LoadMoreRunnable(this);
            handler.post(task);
        }
    }


	/**
	 * Opens a promotion from the bean's promoData; missing or empty promoData does nothing and
	 * JSON errors are only logged.
	 */
	private void onPromoClick(NotificationBean promofirstList) {

		try {

			if (promofirstList.getPromoData() != null
					&& !promofirstList.getPromoData().isEmpty()) {
				JSONObject promoObject = new JSONObject(
						promofirstList.getPromoData());

				// When appendData exists, its en or tm block is merged into the promo JSON by
				// JsonDataMerger before actionType and data are read.
				if (promoObject.has("appendData")) {

					if(NetworkUtils.getNetworkStatus(SpecialNotification.this).equalsIgnoreCase("ONLINE")){

					JSONObject appendObject = promoObject
							.getJSONObject("appendData");
					JSONObject jsonObject = appendObject
							.getJSONObject(englishView ? "en" : "tm");

					String jString = JsonDataMerger.mergeIntoData(promoObject.toString(),
							jsonObject);
					JSONObject mJSonObject = new JSONObject(jString);

					// actionType WA is passed on as SP_WA; any other value is passed unchanged.
					new PromoFunction().setPromotion(
							!(mJSonObject.getString("actionType")
									.equalsIgnoreCase("WA")) ? mJSonObject
									.getString("actionType") : "SP_WA",
							mJSonObject.getString("data"), SpecialNotification.this);

					}else{
						// Offline, only a network error toast in the current language is shown.
						Toast.makeText(SpecialNotification.this, getResources().getString(
								(englishView ? R.string.network_error
										: R.string.network_error_ta)), Toast.LENGTH_SHORT).show();
					}

				} else {

					if(NetworkUtils.getNetworkStatus(SpecialNotification.this).equalsIgnoreCase("ONLINE")){
					new PromoFunction().setPromotion(
							!(promoObject.getString("actionType").equalsIgnoreCase("WA")) ? promoObject
									.getString("actionType") : "SP_WA",
							promoObject.getString("data"), SpecialNotification.this);

					}else{
						Toast.makeText(SpecialNotification.this, getResources().getString(
								(englishView ? R.string.network_error
										: R.string.network_error_ta)), Toast.LENGTH_SHORT).show();
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void showEmptyState() {
        if (!englishView) {
            emptyTitleView.setText(R.string.empty_view_title_ta);
            emptyDescView.setText(R.string.promo_empty_message_ta);
        } else {
            emptyTitleView.setText(R.string.network_error);
            emptyDescView.setText(R.string.promo_empty_message);
        }
    }

	/**
	 * Static accessors through which LoadMoreRunnable reaches the private state of the activity it
	 * was given.
	 */
	static SpecialNotificationAdapter getAdapter(SpecialNotification activity) {
        return activity.adapter;
    }

	static UserInfoProvider getDeviceInfo(SpecialNotification activity) {
        return activity.deviceInfo;
    }

	static ArrayList getItems(SpecialNotification activity) {
        return activity.items;
    }

	static int getStartIndex(SpecialNotification activity) {
        return activity.startIndex;
    }

	static void triggerFetch(SpecialNotification activity) {
        activity.fetchFromPayload();
    }


	/**
	 * Runs only when interstitialFlag is 1; exceptions are logged, so the callers still set the
	 * result and finish.
	 */
	private void showInterstitialAd() {

		if (interstitialFlag == 1) {
			try {
				SpecialNotificationInterstitial baseActivity = new SpecialNotificationInterstitial(SpecialNotification.this);
				baseActivity.LoadModuleInterstitialAd();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Every list request, first page, next page or retry, starts here; payload JSON that fails to
	 * parse or lacks url, pData or canPost is logged and no request is sent.
	 */
	private void fetchFromPayload() {

		try {
			JSONObject jsonObject = new JSONObject(payload);
			requestList(jsonObject.getString("url"),
					jsonObject.getString("pData"),
					jsonObject.getString("canPost"));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts refId, module and app info to get_fav_details on the OTC base URL, tagged
	 * INSTANT_CALL; needsLoad stays false until onFavResponse or onFavError runs.
	 */
	private void fetchFavDetails() {
		needsLoad = false;
		// The dialog is not cancelable, so it stays up until the reply or error dismisses it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(SpecialNotification.this,
					ProgressDialog.THEME_HOLO_LIGHT);
			progressDialog.setMessage("Loading...");
			progressDialog.show();
			progressDialog.setCancelable(false);
		}

		String mURL = new UrlProvider(SpecialNotification.this).getUrlForKey("OTC")
				+ "/apps/api/get_fav_details.php";

		// method 1 = POST
		StringRequest mPostStringRequest = new StringRequest(
				1, mURL,
				response -> onFavResponse(response),
				error -> onFavError(error)) {

            @Override
            protected Map getParams() {
                Map map = new HashMap();
                map.put("appDetails",
                        (new UserInfoProvider(SpecialNotification.this)).getAppInfoJson());
                map.put("refId", String.valueOf(refId));
                map.put("module", module);

                return map;
            }

        };

		VolleyManager.getInstance(this).addRequestWithTag(
				mPostStringRequest, "INSTANT_CALL");
	}

	/**
	 * Runs 5 seconds after onCreate for non-subscribers; afterwards it removes every pending
	 * callback on the shared handler, including any queued LoadMoreRunnable.
	 */
	private void initInterstitial() {

		if (interstitialFlag == 1) {
			try {
				SpecialNotificationInterstitial baseActivity = new SpecialNotificationInterstitial(SpecialNotification.this);
				baseActivity.InitiateModuleInterstitialAd();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		handler.removeCallbacksAndMessages(null);
	}

    /**
	 * Shows the filled or outlined favourite icon depending on whether the item is archived.
	 */
	public void updateFavIcon() {

		// refId 0 means no item, so the icon keeps its layout state.
		if (refId != 0) {
			favDb.openDatabase();
			favIcon.setImageResource(favDb.isNotificationArchived(refId) ? R.drawable.ic_favorite_full
                    : R.drawable.ic_favorite_border);
			favDb.closeDatabase();
		}

	}

	/**
	 * Always RESULT_OK; the caller reads favStateChanged and refId from the intent.
	 */
	public void setFavResult() {

		Intent resultIntent = new Intent();
		resultIntent.putExtra("favStateChanged", isFavChanged());
		resultIntent.putExtra("refId", refId);
		setResult(RESULT_OK, resultIntent);

	}

	public void showErrorToast() {
		Toast.makeText(SpecialNotification.this, getResources().getText(englishView ? R.string.fav_error
                : R.string.fav_error_ta), Toast.LENGTH_SHORT).show();
	}

	/**
	 * The two branches are exclusive: the first runs only on an empty list and items stays empty
	 * until the reply arrives, while the second needs rows and more pages. It swaps the trailing
	 * row for a fresh placeholder before refetching.
	 */
	public void retryLoad() {
        if (items.size() == 0) {
            findViewById(R.id.layout_progress_view).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_empty_view).setVisibility(View.GONE);
            fetchFromPayload();
        }

        if (hasMore.equalsIgnoreCase("Y") && items.size() != 0) {
            items.remove(items.size() - 1);
            adapter.notifyItemRemoved(items.size());
            items.add(null);
            adapter.notifyItemInserted(items.size() - 1);
            fetchFromPayload();
        }
    }

	/**
	 * Close action with the same steps as a back press: cancel queued handler work, show the
	 * interstitial for non-subscribers, set the result, finish.
	 */
	public void finishWebView(View view) {
		handler.removeCallbacksAndMessages(null);
		if (!isSubscribed)
            showInterstitialAd();

		setFavResult();
		finish();
	}

	@Override
	public void onBackPressed() {
		// Dropping queued callbacks first keeps a scheduled initInterstitial or LoadMoreRunnable
		// from running while the activity finishes.
		handler.removeCallbacksAndMessages(null);
		if (!isSubscribed)
            showInterstitialAd();

		setFavResult();

		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		new FontScaleHelper(this).applyFontScale(getResources().getConfiguration());
		setContentView(R.layout.activity_special_notification);

		favDb = new AppDataStore(this, this);

		// Saved state takes precedence over the launch intent, so a recreated screen keeps its
		// configuration; both use the same keys.
		if (savedInstanceState != null) {
			payload = savedInstanceState.getString("value"); 
			title = savedInstanceState.getString("title");
			adBannerFlag = savedInstanceState.getInt("adBanner");
			interstitialFlag = savedInstanceState.getInt("adFS");
			textShareFlag = savedInstanceState.getString("textShare");
			canFav = savedInstanceState.getString("canFav");
			refId = savedInstanceState.getInt("refId");
			module = savedInstanceState.getString("module");
		} else {
			Bundle extras = getIntent().getExtras();
			payload = extras.getString("value"); 
			title = extras.getString("title");
			// Missing ad flags and refId default to 0, which disables ads and favourite icon
			// updates.
			adBannerFlag = extras.getInt("adBanner", 0);
			interstitialFlag = extras.getInt("adFS", 0);
			textShareFlag = extras.getString("textShare");
			canFav = extras.getString("canFav");
			refId = extras.getInt("refId", 0);
			module = extras.getString("module");
			
		}

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		englishView = sp.getBoolean("ENGLISH_VIEW", false);

		favDb = new AppDataStore(this, this);
		analytics = new AnalyticsTracker(this);

		FloatingActionButton shareBtn = findViewById(R.id.button_share);
		favIcon = findViewById(R.id.fav_icon);
		shareBtn.setOnClickListener(v -> onShareClick(v));


		// textShare and canFav must be present, since equalsIgnoreCase is called on them directly.
		if (textShareFlag.equalsIgnoreCase("Y")) {
			shareBtn.setVisibility(View.VISIBLE);
		} else {
			shareBtn.setVisibility(View.GONE);
		}
		if (canFav.equalsIgnoreCase("Y")) {
			favIcon.setClickable(true);
			favIcon.setVisibility(View.VISIBLE);
			favIcon.setOnClickListener(v -> onFavClick(v));
		} else {
			favIcon.setClickable(false);
			favIcon.setVisibility(View.GONE);

		}
		favDb.openDatabase();
		// Captured before any favourite tap so isFavChanged has a launch baseline.
		initialFavState = favDb.isNotificationArchived(refId);
		favDb.closeDatabase();

		updateFavIcon();

		emptyTitleView = findViewById(R.id.text_view_empty_title);
        emptyDescView  = findViewById(R.id.text_view_empty_desc);
        deviceInfo = new UserInfoProvider(this);
		
		snackbarHost = findViewById(R.id.snackbar_host_container);

		snackbarHost.setBackgroundColor(getColorRes(R.color.google_red));

		recyclerView = findViewById(R.id.list_view_recycle_view);

		// Tapping the empty-view description retries loading.
		emptyDescView.setOnClickListener(v -> onMoreRetryClick(v));

		layoutManager = new WrapContentLinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		// The adapter is given the same items list, so changes here must be followed by the
		// matching notify call.
		adapter = new SpecialNotificationAdapter(this, recyclerView,
				items);
		recyclerView.setAdapter(adapter);
		// First request, sent with startIndex 0.
		fetchFromPayload();

		adapter.setOnLoadMoreListener(() -> loadMore());

		adapter.setItemClickListener(promofirstList -> onPromoClick(promofirstList));

		SharedPreferences prefs = getSharedPreferences("com.dranevia.tamilcalendar.prefs",
                    Context.MODE_PRIVATE);
        // The user counts as subscribed if either the yearly subscription or the donation flag is
        // set.
        isSubscribed = prefs.getBoolean("YEARLY_SUBSCRIPTION",
                    false);
        if (!isSubscribed) {
            isSubscribed = prefs.getBoolean("IS_DONATED", false);
        }

		TextView pageTitle = findViewById(R.id.page_title);
		pageTitle.setText(title);

		// Non-subscribers get the banner only when adBanner is 1, and the interstitial schedule in
		// every case.
		if (!isSubscribed) {
			if (adBannerFlag == 1) {
				loadBannerAd();
			}
			scheduleInterstitial();
		}



	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Mirrors the keys read in onCreate; items and startIndex are not saved, so a recreated screen
	 * loads again from the first page.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("value", payload);
		outState.putString("title", title);
		outState.putInt("adBanner", adBannerFlag);
		outState.putInt("adFS", interstitialFlag);
		outState.putString("textShare", textShareFlag);
		outState.putString("canFav", canFav);
		outState.putInt("refId", refId);
		outState.putString("module", module);
		super.onSaveInstanceState(outState);
	}

	
	public void scheduleInterstitial() {

		// Delay is 5000 ms.
		handler.postDelayed(() -> initInterstitial(), 5000);
	}
	
	/**
	 * canPost Y sends POST (method 1), anything else GET (0); the request is tagged SP_NOTIFY.
	 */
	public void requestList(String urlString, String pData,String canPost) {

		// method 1 = POST, 0 = GET
		StringRequest mPostStringRequest = new StringRequest(
				canPost.equalsIgnoreCase("Y") ? 1 : 0, urlString,
				response -> handleListResponse(response),
				error -> onListError(error)) {

            @Override
            protected Map getParams() {
                // Form fields: current startIndex, app and user info JSON, and pData from the
                // payload.
                Map map = new HashMap();
                map.put("startIndex", String.valueOf(startIndex));
                map.put("appDetails",
                        deviceInfo.getAppInfoJson());
                map.put("userDetails",
                        deviceInfo.getUserInfoJson());
                map.put("pData", pData );
                return map;
            }


        };

		VolleyManager.getInstance(this).addRequestWithTag(
                mPostStringRequest, "SP_NOTIFY");
	}

	public void loadBannerAd() {
	}
	
	public int getColorRes(int refId) {
        return ContextCompat.getColor(this, refId);
    }

    /**
     * Compares current and launch archive state; for example favouriting and then unfavouriting
     * the same item returns false.
     */
    public boolean isFavChanged() {

		favDb.openDatabase();
		boolean isFav = favDb.isNotificationArchived(refId);
		favDb.closeDatabase();

		return isFav != initialFavState;

	}

	/**
	 * Both callers open the database around this call. pendingPromo is set before parsing, so even
	 * a value that fails to parse is cached.
	 */
	public void saveFavorite(String favValue) {
		
		pendingPromo = favValue;

		NotificationBean dataBean = null;
		try {
			dataBean = new NotificationBean();
			JSONObject dataObject = new JSONObject(favValue);
			dataBean.setContentType(dataObject.getString("cType"));
			dataBean.setPublishDate(dataObject.getString("pDate"));
			dataBean.setPromoData(dataObject.getString("promoData"));
			dataBean.setRefId(dataObject.getInt("refId"));
			dataBean.setThumbImage(dataObject.getString("tImg"));
			dataBean.setItemDetails(dataObject.getJSONObject("itemDetails")
							.toString());
			dataBean.setVersionCode(dataObject.getInt("vCode"));

			// Inserts a new archive row only when syncNotificationArchive returns false.
			if (!favDb.syncNotificationArchive(dataBean)) {
				favDb.insertNotificationArchive(dataBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
