/*
 * Shows a paged list of classified ads for one category and city, fetched from the classifieds
 * server and extended as the user scrolls. onCreate reads the category and city from the saved
 * state or the launching intent, builds the search bar and filter views, and starts
 * ListingLoadTask; later pages come from LoadMoreTask when the EndlessListView calls onLoadMore.
 * Both tasks run fetchListings in the background to fill pendingItems and pendingRowTypes, then on
 * the main thread append those to the shared items and rowTypes lists and move startIndex to the
 * server's endIndex. Choosing a city runs CitySettingsTask, which refreshes stored cities,
 * locations and preferences and then reloads the list; choosing a location or an astrology filter
 * reloads directly through reloadListings. Scroll callbacks and two Handlers drive the hiding and
 * showing of the menu bar and the filter overlay.
 */
package com.dranevia.tamilcalendar.classifieds;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.BaseActivity;
import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.LayoutTextAdapter;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.TamilDailyCalendar;
import com.dranevia.utils.AppDataStore;
import com.dranevia.utils.FontScaleHelper;
import com.dranevia.utils.HttpRequester;
import com.dranevia.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapters.DetailListing;
import adapters.FeedAdapter;
import adapters.HeaderListing;
import adapters.LocalListing;
import adapters.NormalListing;
import adapters.SponsoredListing;

/**
 * The three AnimationListener methods at the end of the class are empty; the animations actually
 * played get their own anonymous listeners in initAnimations.
 */
public class ClassifiedsListing extends BaseActivity implements Animation.AnimationListener, EndlessListView.ScrollListener {

	EndlessListView listView;
	/**
	 * Listing row objects (HeaderListing, SponsoredListing, DetailListing, LocalListing,
	 * NormalListing) shown by FeedAdapter; entry i belongs to the same row as entry i of rowTypes.
	 */
	ArrayList items;
	private ProgressDialog progressDialog;
	String categoryTitle, cityName, cityId, analyticsName = null;
	String filterText = "";
	/**
	 * Comma-joined ref codes of tapped sponsored and local rows, saved per category through
	 * saveViewedItem and restored by fetchListings when the stored record is for the same category
	 * and under an hour old.
	 */
	String selectedRefIds = "";
	/**
	 * Set only by a tap on the title or icon just before performClick, so the spinner listener
	 * ignores selection events not started by the user, such as the one raised for the initial
	 * setSelection(0).
	 */
	boolean pendingAstroSelect = false;
	
	/**
	 * removeCallbacks runs before every post on these handlers, so at most one pending run of each
	 * task is queued.
	 */
	private Handler filterUpdateHandler = new Handler();
	private Handler filterToggleHandler = new Handler();
	Runnable filterUpdateTask, filterToggleTask;
	
	/**
	 * "C" while the filter overlay is closed, "O" while it is open; onBackPressed reads it to
	 * decide between closing the overlay and leaving.
	 */
	String overlayState = "C";
	TextView cityText;
	TextView categoryTitleView;
	String defaultLocation;
	/**
	 * Reset to "N" at the start of each fetchListings and set to "Y" on a null response or any
	 * JSON error; both list tasks check it after appending the page.
	 */
	String networkErrorFlag = "N";
	SharedPreferences prefs;
	/**
	 * One HashMap per row with the single key "row_type" holding the server code H, S, D, L or N,
	 * kept in the same order as items.
	 */
	ArrayList rowTypes;
	/**
	 * Rows of the last fetched page, appended to items and rowTypes on the main thread.
	 */
	ArrayList pendingItems = new ArrayList();
	ArrayList pendingRowTypes = new ArrayList();
	
	FrameLayout filterPanel;
	Animation filterOpenAnim, filterCloseAnim, overlayOpenAnim, overlayCloseAnim;
	Animation panelShowAnim, panelHideAnim;
	View searchBar;
	RelativeLayout rootLayout;
	FrameLayout contentContainer;
	LinearLayout overlay; 
	View filterView;
	/**
	 * "N" from the moment toggleFilterOverlay starts until an open or close animation ends, then
	 * "Y"; closeFilterOverlay acts only on "Y".
	 */
	String filterState;
	ImageView filterButton;
	
	String categoryCode = null;
	String scrollDirection = null;  //For scrolling menu bar
	EditText locationInput;
	/**
	 * "Y"/"N" values sent to the settings API; a city change in onActivityResult sets the location
	 * request to "Y" and the city request to "N".
	 */
	String cityListRequest = "N", locationListRequest = "N";
	String currentCity;
	int currentCityId;
	int locationId = 0;
	String selectedLocation;
	/**
	 * Offset sent with each page request: 0 for a fresh list, then replaced by the server's
	 * endIndex after each page that loads without error.
	 */
	int startIndex = 0;
	int endIndex;
	/**
	 * Empty before the first page and treated like "Y", so both the first load and the first
	 * scroll proceed; afterwards it holds the server's last loadMore value.
	 */
	String hasMoreFlag = "";
	ArrayList categories;
	/**
	 * The server's loadMore and noRecordsViewAdded values are parked here by the background fetch
	 * and copied to hasMoreFlag and noRecordsViewAdded only on the main thread after a successful
	 * page.
	 */
	String serverLoadMoreFlag;
	/**
	 * Echoed to the server with every page request and reset to "N" whenever the list restarts
	 * from the first page.
	 */
	String noRecordsViewAdded = "N";
	String serverNoRecordsFlag = "N";
    Spinner astroSpinner;

	AnalyticsTracker analytics;

	/**
	 * Only sponsored ("S") and local ("L") rows react; header, detail and normal rows open
	 * nothing. position indexes rowTypes and items alike. The tapped ref code is appended to
	 * selectedRefIds, for example "" becomes "A12" and then "A12,B7"; tapping the same row again
	 * appends its code again. The list is saved under categoryCode before ClassifiedsDialog opens.
	 */
	private void onListItemClick(AdapterView<?> lv, View v, int position,
			long id) {
		// The database stays open for the whole method and is closed at the end, even when the
		// tapped row type writes nothing.
		AppDataStore appData = new AppDataStore(getBaseContext(), ClassifiedsListing.this);
		appData.openDatabase();
		if (((HashMap) rowTypes.get(position)).get("row_type").equals("S")) {
			Intent i = new Intent(ClassifiedsListing.this,
					ClassifiedsDialog.class);
			if (selectedRefIds.equals(""))
				selectedRefIds = ((SponsoredListing) items.get(position)).refCode;
			else
				selectedRefIds = selectedRefIds + ","
						+ ((SponsoredListing) items.get(position)).refCode;
			appData.saveViewedItem(categoryCode,selectedRefIds);
			i.putExtra("name", ((SponsoredListing) items.get(position)).name);
			i.putExtra("short_notes", ((SponsoredListing) items.get(position)).shortNotes);
			i.putExtra("popup", ((SponsoredListing) items.get(position)).popup);
			i.putExtra("city", ((SponsoredListing) items.get(position)).city);
			i.putExtra("location", ((SponsoredListing) items.get(position)).location);
			// Only the sponsored branch passes the title currently shown in the search bar.
			i.putExtra("categeorytitle", categoryTitleView.getText().toString());
			startActivity(i);
		} else if (((HashMap) rowTypes.get(position)).get("row_type").equals("L")) {
			Intent i = new Intent(ClassifiedsListing.this,
					ClassifiedsDialog.class);
			if (selectedRefIds.equals(""))
				selectedRefIds = ((LocalListing) items.get(position)).refCode;
			else
				selectedRefIds = selectedRefIds + ","
						+ ((LocalListing) items.get(position)).refCode;
			appData.saveViewedItem(categoryCode,selectedRefIds);
			i.putExtra("name", ((LocalListing) items.get(position)).name);
			i.putExtra("short_notes", ((LocalListing) items.get(position)).shortNotes);
			i.putExtra("popup", ((LocalListing) items.get(position)).popup);
			i.putExtra("city", ((LocalListing) items.get(position)).city);
			i.putExtra("location", ((LocalListing) items.get(position)).location);
			startActivity(i);
		}
		appData.closeDatabase();
	}
	
	/**
	 * Called after reloadListings has already started; the chosen filter reaches the server only
	 * through filterText.
	 */
	private void applyAstroFilter(String selectedFilter) {
        // No value gets any filter-specific handling here
        if(selectedFilter.equalsIgnoreCase("astrologers")) {
        } else if(selectedFilter.equalsIgnoreCase("astrologers nadi")) {
        } else if(selectedFilter.equalsIgnoreCase("numerologist")) {
        } else if(selectedFilter.equalsIgnoreCase("pandits")) {
        } else if(selectedFilter.equalsIgnoreCase("vastu shastra consultants")) {
        } else if(selectedFilter.equalsIgnoreCase("computerised horoscope center")) {
        } else if(selectedFilter.equalsIgnoreCase("chozhi prasannam")) {
        } else if(selectedFilter.equalsIgnoreCase("all")) {
        }
    }
	
	/**
	 * Click handler for the search layout; giving it a listener makes it consume taps so they do
	 * not reach views beneath it.
	 */
	private static void ignoreClick(View view)
	{
	}
	
	/**
	 * Runs from filterUpdateTask after each scroll callback. It reloads the animations, which also
	 * looks filterPanel up again in searchBar. The menu bar is hidden on "DOWN" only if visible
	 * and shown on "UP" only if gone, so repeated callbacks in one direction do not restart the
	 * animation. Visibility changes before the animation starts, and the end listeners clear the
	 * animation.
	 */
	private void updateFilterPanel()
	{
		initAnimations();
		if (scrollDirection.equals("DOWN"))
		{
			if (filterPanel.getVisibility() == View.VISIBLE)
			{
				filterPanel.setVisibility(View.GONE);
				filterPanel.startAnimation(panelHideAnim);
			}
		}
		if (scrollDirection.equals("UP"))
		{
			if (filterPanel.getVisibility() == View.GONE)
			{
				filterPanel.setVisibility(View.VISIBLE);
				filterPanel.startAnimation(panelShowAnim);		
			}		
		}		
	}
	
	/**
	 * Runs from filterToggleTask. The button stays unclickable and filterState stays "N" until an
	 * end listener from initAnimations restores them, so a tap during the animation cannot start a
	 * second toggle. Opening adds a dimmed full-screen overlay and slides filterView in; closing
	 * starts the close animations and removes both views.
	 */
	private void toggleFilterOverlay()
	{
		filterButton.setClickable(false);
		filterState = "N";
		initAnimations();
		if (overlayState.equals("C"))
		{
			overlayState = "O";
			overlay.setBackgroundColor(getContextCompactColor(R.color.filter_overlay));
			// The overlay is added before filterView, so filterView is drawn above it and overlay
			// taps come only from outside the filter panel.
			rootLayout.addView(overlay, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			overlay.setAnimation(overlayOpenAnim);
			rootLayout.addView(filterView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			filterView.startAnimation(filterOpenAnim);
		}
		else
		{
			overlayState = "C";
			filterView.startAnimation(filterCloseAnim);
			rootLayout.removeView(filterView);
			overlay.setAnimation(overlayCloseAnim);
			rootLayout.removeView(overlay);
		}		
	}
	
	/**
	 * Tap handler for the dimmed overlay. Because it requires filterState "Y", a tap while the
	 * open animation is still running is ignored.
	 */
	private void closeFilterOverlay(View view)
	{
		if (filterState.equals("Y"))
		{
			initAnimations();
			overlayState = "C";
			filterView.startAnimation(filterCloseAnim);
			rootLayout.removeView(filterView);
			overlay.setAnimation(overlayCloseAnim);
			rootLayout.removeView(overlay);
		}
	}
	
	/**
	 * Returns the shown city name and the label's tag to the caller with RESULT_OK, as
	 * onBackPressed does when the overlay is closed. The tag can be a String or an Integer, and
	 * toString handles both.
	 */
	public void CloseActivity(View View) {
		Intent data = new Intent();
		data.putExtra("SELECTEDCITY", cityText.getText().toString());
		data.putExtra("SELECTEDID", cityText.getTag().toString());
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	/**
	 * Request code 1; the chosen city is handled in onActivityResult.
	 */
	public void SelectCity(View View) {
		Intent settings = new Intent(this, ClassifiedsSelectCity.class);
		startActivityForResult(settings, 1);
	}

	public void setupItemClickListener() {
		listView.setOnItemClickListener(this::onListItemClick);
	}

	/**
	 * Restarts paging from offset 0 with empty row lists and a reset noRecordsViewAdded.
	 * hasMoreFlag keeps its last value, and ListingLoadTask installs a new adapter only when that
	 * value is "Y" or empty.
	 */
	public void reloadListings()
	{
		items.clear();
		rowTypes.clear();						
		startIndex = 0;
		noRecordsViewAdded = "N";
		new ListingLoadTask().execute(new String[0]);
	}
	
	/**
	 * After clearing, the hint shows the last picked location unless none was picked or it was
	 * "All"; in that case it shows the default location name read from the database.
	 */
	public void clearFunction(View view) {
		locationInput.setText("");
		if (selectedLocation != null && !(selectedLocation.equalsIgnoreCase("All")))
		{
			locationInput.setHint("Enter Location eg: " + selectedLocation);
		}
		else
		{
			locationInput.setHint("Enter Location eg: " + defaultLocation);			
		}
	}

	/**
	 * Builds new Animation objects on every call, so each toggle or panel update attaches new
	 * listeners. Both filter-menu end listeners make filterButton clickable again and set
	 * filterState to "Y", which is what reopens toggling and overlay taps.
	 */
	public void initAnimations()
	{
		filterOpenAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.filter_menu_show);
		filterCloseAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.filter_menu_hide);
		filterOpenAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation a) { }
			@Override
			public void onAnimationRepeat(Animation a) { }
			@Override
			public void onAnimationEnd(Animation animation) {			
				filterButton.setClickable(true);
				filterState = "Y";
			}
		});	
		
		filterCloseAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation a) { }
			@Override
			public void onAnimationRepeat(Animation a) { }
			@Override
			public void onAnimationEnd(Animation animation) {			
				filterButton.setClickable(true);
				filterState = "Y";			}
		});
		
		overlayOpenAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.apptimer_list_alpha_hide);
		overlayCloseAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.apptimer_list_alpha_show);
		panelShowAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.classifieds_menubar_show);
		panelHideAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.classifieds_menubar_hide);
		// filterPanel is found here rather than in onCreate, so it is set only once this method
		// has run.
		filterPanel = searchBar.findViewById(R.id.listing_menu_bar);
		panelShowAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation a) { }
			@Override
			public void onAnimationRepeat(Animation a) { }
			@Override
			public void onAnimationEnd(Animation animation) {			
				filterPanel.clearAnimation();
			}
		});	
		
		panelHideAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation a) { }
			@Override
			public void onAnimationRepeat(Animation a) { }
			@Override
			public void onAnimationEnd(Animation animation) {			
				filterPanel.clearAnimation();
			}
		});
		
	}	
	
	/**
	 * Requests one page starting at startIndex and collects its rows in pendingItems and pendingRowTypes.
	 * Failures set networkErrorFlag to "Y".
	 */
	public void fetchListings() {				
		// Runs on the AsyncTask background thread; new pending lists here mean each call starts
		// with an empty page and no error.
		networkErrorFlag = "N";
		pendingItems = new ArrayList();
		pendingRowTypes = new ArrayList();
		HttpRequester httpRequester = new HttpRequester();
		JSONObject jsonparams = new JSONObject();
		List nameValuePairs = new ArrayList();
		JSONObject viewedCategories = new JSONObject();
		try {
			AppDataStore appData = new AppDataStore(getBaseContext(), ClassifiedsListing.this);
			appData.openDatabase();
			// Applies the stored viewed-items record (catCode, rtime in ms, data). Same category
			// and older than 3,600,000 ms (one hour): it is sent as recentViewed and cleared
			// locally. Same category and newer: its data restores selectedRefIds and "{}" is sent.
			// Other category: it is sent and cleared. Example: saved 90 minutes ago for this
			// category, 5,400,000 > 3,600,000, so it is sent and cleared. No record also sends
			// "{}".
			JSONObject jObjresp = appData.getViewedCategories();
			appData.closeDatabase();
			String recentlyViewed = "{}";			
			if (jObjresp != null) {
				if (categoryCode.equals(jObjresp.getString("catCode"))) {
					if (System.currentTimeMillis() - jObjresp.getLong("rtime") > 3600000) {
						recentlyViewed = jObjresp.toString();
						appData.openDatabase();
						appData.clearViewedClicks();
						appData.closeDatabase();
					} else {
						selectedRefIds = jObjresp.getString("data");
					}
				}
				else { 
					recentlyViewed = jObjresp.toString();
					appData.openDatabase();
					appData.clearViewedClicks();
					appData.closeDatabase();
				}
			}

			// The whole request is one JSON object posted as the single form field
			// "classifiedslisting".
			jsonparams.put("noRecordsViewAdded", noRecordsViewAdded);
			jsonparams.put("catCode", categoryCode);
			jsonparams.put("cityId", cityId);
			jsonparams.put("locationId", locationId);
			jsonparams.put("startIndex", startIndex);
			viewedCategories = new JSONObject(recentlyViewed);
			jsonparams.put("recentViewed", viewedCategories);
			jsonparams.put("filterText",filterText);
		} catch (JSONException e) {
			networkErrorFlag = "Y";
			e.printStackTrace();
		}
		nameValuePairs.add(new BasicNameValuePair("classifiedslisting",jsonparams.toString()));
		
		// Blocking POST to the classifieds API; a null response is treated as a network failure.
		String response = httpRequester.executeRequest(CalendarApp.getClassifiedsBaseUrl() +"/api/get_classifieds.php", "POST", nameValuePairs);
		if (response != null) {
			try {
				JSONObject adsJsonObj = new JSONObject(response);
				JSONArray adsArray = adsJsonObj.getJSONArray("data");				
				// Paging values are read before the rows. If parsing fails part way, rows already
				// added stay in the pending lists, and both tasks append them before checking
				// networkErrorFlag.
				endIndex = adsJsonObj.getInt("endIndex");
				serverLoadMoreFlag = adsJsonObj.getString("loadMore");
				serverNoRecordsFlag = adsJsonObj.getString("noRecordsViewAdded");
				
				if (adsArray != null) {
					int len = adsArray.length();					 
					// Each accepted record appends exactly one entry to pendingItems and one to
					// pendingRowTypes, which are later appended to items and rowTypes, so both
					// lists share indices. onListItemClick depends on that pairing.
					// Records with any other row_type add to neither list.
					for (int i = 0; i < len; i++) {
						HashMap<String,String> category = new HashMap<String,String>();
						JSONObject recordObj = adsArray.getJSONObject(i);
						// Codes match here in any letter case but are stored as sent;
						// onListItemClick uses exact equals, so only upper-case "S" and "L" rows
						// open the dialog.
						if (recordObj.getString("row_type").equalsIgnoreCase("H")) {
							// A header row takes no fields from the record.
							HeaderListing header = new HeaderListing();
							pendingItems.add(header);
							category.put("row_type", recordObj.getString("row_type"));
							pendingRowTypes.add(category);
						}

						// Sponsored and local rows also read ref_code, which onListItemClick
						// records; detail and normal rows do not read it.
						if (recordObj.getString("row_type").equalsIgnoreCase("S")) {
							SponsoredListing sponsored = new SponsoredListing();
							sponsored.city = recordObj.getString("city");
							sponsored.imageUrl = recordObj.getString("image_url");
							sponsored.location = recordObj
									.getString("location");
							sponsored.name = recordObj.getString("name");
							sponsored.popup = recordObj.getString("popup");
							sponsored.refId = recordObj.getString("refid");
							sponsored.shortNotes = recordObj
									.getString("short_notes");
							sponsored.refCode = recordObj
									.getString("ref_code");
							category.put("row_type",recordObj.getString("row_type"));
							pendingRowTypes.add(category);
							pendingItems.add(sponsored);
						}

						if (recordObj.getString("row_type").equalsIgnoreCase("D")) {
							DetailListing detail = new DetailListing();
							detail.city = recordObj.getString("city");
							detail.imageUrl = recordObj.getString("image_url");
							detail.location = recordObj.getString("location");
							detail.name = recordObj.getString("name");
							detail.popup = recordObj.getString("popup");
							detail.refId = recordObj.getString("refid");
							detail.shortNotes = recordObj
									.getString("short_notes");
							category.put("row_type", recordObj.getString("row_type"));
							pendingRowTypes.add(category);
							pendingItems.add(detail);
						}

						if (recordObj.getString("row_type").equalsIgnoreCase("L")) {
							LocalListing local = new LocalListing();
							local.city = recordObj.getString("city");
							local.imageUrl = recordObj.getString("image_url");
							local.location = recordObj.getString("location");
							local.name = recordObj.getString("name");
							local.popup = recordObj.getString("popup");
							local.refId = recordObj.getString("refid");
							local.shortNotes = recordObj
									.getString("short_notes");
							local.refCode = recordObj.getString("ref_code");
							category.put("row_type",recordObj.getString("row_type"));
							pendingRowTypes.add(category);
							pendingItems.add(local);
						}

						if (recordObj.getString("row_type").equalsIgnoreCase("N")) {
							NormalListing normal = new NormalListing();
							normal.city = recordObj.getString("city");
							normal.imageUrl = recordObj.getString("image_url");
							normal.location = recordObj.getString("location");
							normal.name = recordObj.getString("name");
							normal.popup = recordObj.getString("popup");
							normal.refId = recordObj.getString("refid");
							normal.shortNotes = recordObj
									.getString("short_notes");
							category.put("row_type",recordObj.getString("row_type"));
							pendingRowTypes.add(category);
							pendingItems.add(normal);
						}						
					}
				}
			} catch (JSONException e) {
				networkErrorFlag = "Y";
				e.printStackTrace();
			}
		} else {
			networkErrorFlag = "Y";
		}
	}

	/**
	 * Resolves a color resource for this activity through ContextCompat; used for the overlay
	 * background.
	 */
	public int getContextCompactColor(int resId)
	{
		return ContextCompat.getColor(this, resId);
	}
	/**
	 * postDelayed with 0 runs updateFilterPanel on a later pass of the main loop; removing first
	 * merges a burst of scroll callbacks into one run.
	 */
	@Override
	public void onScrollUp() {
		scrollDirection = "UP";
		filterUpdateHandler.removeCallbacks(filterUpdateTask);
		filterUpdateHandler.postDelayed(filterUpdateTask, 0);
	}

	@Override
	public void onScrollDown() {
		scrollDirection = "DOWN";
		filterUpdateHandler.removeCallbacks(filterUpdateTask);
		filterUpdateHandler.postDelayed(filterUpdateTask, 0);
	}

	/**
	 * Loads the next page while the server has not reported that there are no more ("Y", or ""
	 * before the first page); otherwise only removes the list's footer loading view.
	 */
	@Override
	public void onLoadMore() {
		if (hasMoreFlag.equals("Y") || hasMoreFlag.equals("")) {
			new LoadMoreTask().execute(new String[0]);
		} 
			else { 
			listView.removeLoadingView();
		}
	}
	
	/**
	 * First-page load used by onCreate and reloadListings. It shows a non-cancelable progress
	 * dialog, fetches in the background and appends on the main thread. loadItems returns the
	 * shared items list, not the new page, so showItems receives the same list it then appends to.
	 */
	class ListingLoadTask extends AsyncTask {

		protected ArrayList loadItems(String... args) {
			fetchListings();
			return items;
		}

		/**
		 * Rows are appended before the adapter is built, so the adapter sees the full page. The
		 * hasMoreFlag test uses the value left by the previous page, because the new one is copied
		 * only further down; on the first load it is "" and an adapter is installed.
		 */
		protected void showItems(ArrayList itemsList) {
			items.addAll(pendingItems);
			rowTypes.addAll(pendingRowTypes);
			if (hasMoreFlag.equals("Y") || hasMoreFlag.equals("")) {
				FeedAdapter adapter = new FeedAdapter(ClassifiedsListing.this, itemsList);
				listView.setLoadingView(R.layout.loading_layout);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				}
			// On error it returns before startIndex advances, so the next request asks for the
			// same offset again.
			if (networkErrorFlag.equals("Y")) {
				Toast.makeText(getApplicationContext(),
						"Error in Network Connection. Please try again.",
						Toast.LENGTH_LONG).show();
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				return;
			}
			startIndex = endIndex;
			hasMoreFlag = serverLoadMoreFlag;
			noRecordsViewAdded = serverNoRecordsFlag;
			listView.invalidateViews();
			// Jumps back to the top after a first-page load or reload.
			listView.setSelection(0);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return loadItems((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showItems((ArrayList) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(ClassifiedsListing.this,ProgressDialog.THEME_HOLO_LIGHT);
			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/**
	 * Loads the following page behind the list's footer loading view, with no dialog. On success
	 * the list goes to listView.finishLoading and the paging values advance. On error the footer
	 * is removed and startIndex stays, so the next onLoadMore requests the same page.
	 */
	private class LoadMoreTask extends AsyncTask {

		protected ArrayList loadMoreItems(String... args) {
			fetchListings();
			return items;
		}

		protected void showMoreItems(ArrayList itemsList) {			
			super.onPostExecute(itemsList);
			items.addAll(pendingItems);
			rowTypes.addAll(pendingRowTypes);
			if (networkErrorFlag.equals("Y")) {
				Toast.makeText(getApplicationContext(),
						"Error in Network Connection. Please try again.",
						Toast.LENGTH_LONG).show();
				listView.removeLoadingView();
			} else {
				// The returned list is held in a local that shadows the field items.
				ArrayList items = listView.finishLoading(itemsList);
				startIndex = endIndex;
				hasMoreFlag = serverLoadMoreFlag;
				noRecordsViewAdded = serverNoRecordsFlag;
				listView.invalidateViews();
				FeedAdapter adapter = new FeedAdapter(ClassifiedsListing.this, items);
			}
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return loadMoreItems((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showMoreItems((ArrayList) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	/**
	 * Fetches basic settings for currentCityId. In the background it stores cities and locations
	 * in AppDataStore and writes the selected city, its refid and the update time to prefs. On the
	 * main thread it reads the city back, updates the label, resets the location and reloads the
	 * listing.
	 */
	class CitySettingsTask extends AsyncTask {
		/**
		 * Read on the main thread in onPreExecute and used by the background request.
		 */
		String baseUrl = null;

		protected String loadCitySettings(String... args) {
			List nameValuePairs = new ArrayList();
			nameValuePairs.add(new BasicNameValuePair("cityId",String.valueOf(currentCityId)));
			nameValuePairs.add(new BasicNameValuePair("cityListRequest",cityListRequest));
			nameValuePairs.add(new BasicNameValuePair("locationListRequest",locationListRequest));
			HttpRequester httpRequester = new HttpRequester();

			String response = httpRequester.executeRequest(baseUrl.concat("/api/get_basic_settings.php"), "POST", nameValuePairs);
			if (response != null) {
				try {
					JSONObject jobj = new JSONObject(response);
					JSONArray adsArray = jobj.getJSONArray("clCategories");
					int len = adsArray.length();
					// Sections are handled in order (categories, cities, selected city,
					// locations). A JSONException stops at the failing section and leaves earlier
					// writes in place.
					categories = new ArrayList();
					for (int i = 0; i < len; i++) {
						HashMap<String, String> category = new HashMap<String, String>();
						JSONObject recordObj = adsArray.getJSONObject(i);
						category.put("CODE", recordObj.getString("code"));
						category.put("NAME", recordObj.getString("name"));
						categories.add(category);
					}
					JSONObject cityObj = jobj.getJSONObject("city");
					JSONArray cityArray = cityObj.getJSONArray("data");				
					AppDataStore appData = new AppDataStore(getBaseContext(), ClassifiedsListing.this);
					appData.openDatabase();
					if (cityArray != null) {
						int len1 = cityArray.length();					
						for (int i = 0; i < len1; i++) {					
							JSONObject recordObj = cityArray.getJSONObject(i);
							String cityName = recordObj.getString("name");						
							appData.saveCity(recordObj.getInt("refid"), cityName, recordObj.getInt("weight"));						
						}
					}
					JSONObject jobjSel = cityObj.getJSONObject("selected");
					SharedPreferences.Editor editor = prefs.edit();			
					editor.putString("CURRENT_CITY", jobjSel.getString("name"));
					editor.putInt("CURRENT_CITY_REFID", jobjSel.getInt("refid"));
					editor.putLong("CITY_DATA_UPDATED_TIME",System.currentTimeMillis());
					// apply writes to disk asynchronously, but the in-memory preferences change at
					// once, so applyCitySettings already reads the new city.
					editor.apply();
					JSONObject locationObj = jobj.getJSONObject("location");
					JSONArray locationArray = locationObj.getJSONArray("data");				
					if (locationArray != null) {
						int len2 = locationArray.length();					
						for (int i = 0; i < len2; i++) {					
							JSONObject recordObj = locationArray.getJSONObject(i);
							String locationName = recordObj.getString("name");						
							appData.saveLocation(recordObj.getInt("refid"), locationName, recordObj.getInt("weight"));						
						}
					}
					// Read after the new locations are saved, so the hint matches the chosen city.
					defaultLocation = appData.getDefaultLocationName();					
					appData.closeDatabase();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * If the request failed, prefs still hold the earlier city, and the label shows that.
		 * cityId is the refid as text, e.g. 12 becomes "12", while the label's tag holds the
		 * Integer. reloadListings then opens its own progress dialog.
		 */
		protected void applyCitySettings(String result) {
			currentCity = prefs.getString("CURRENT_CITY", null);		
			currentCityId = prefs.getInt("CURRENT_CITY_REFID", 0);
			cityText = findViewById(R.id.tvcity);
			cityText.setText(currentCity);
			cityText.setTag(currentCityId);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}						
			locationId = 0;
			cityId = String.valueOf(currentCityId);
			locationInput.setHint("Enter Location eg: " + defaultLocation);
			reloadListings();			
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return loadCitySettings((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			applyCitySettings((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			baseUrl = CalendarApp.getClassifiedsBaseUrl();
			progressDialog = new ProgressDialog(ClassifiedsListing.this, ProgressDialog.THEME_HOLO_LIGHT);
			progressDialog.setMessage("Please wait...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/**
	 * Menu views carry a numeric tag 1 to 5; a non-numeric tag makes parseInt throw, and other
	 * numbers do nothing. 1 opens registration, 2 opens the dialer with the number from
	 * R.string.ph_no (without placing a call), 3 shares a text through a chooser, 4 opens an email
	 * chooser, 5 opens the FAQ. Only 1, 4 and 5 log an analytics event.
	 */
	public void menuOperations(View v)
	{
		int menuItem = Integer.parseInt(v.getTag().toString());
		switch(menuItem)
		{
		case 1:
			analytics.logCustomEvent("OM_CLASSIFIEDS", "omc_action", "CL_REGISTRATION", 0);
			startActivity( new Intent(this,ClassifiedsRegistration.class));
			break;
		case 2:
			Intent dialIntent = new Intent(Intent.ACTION_DIAL);
			dialIntent.setData(Uri.parse("tel:" + getString(R.string.ph_no)));
			startActivity(dialIntent);
			break;
		case 3:
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, "Om Tamil Calendar - Enquiry");
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, getString(R.string.share_title)));
			break;
		case 4:
			analytics.logCustomEvent("OM_CLASSIFIEDS", "omc_action", "CL_EMAIL", 0);
			Intent eintent = new Intent(Intent.ACTION_SEND);
			eintent.setType("text/email");
			eintent.putExtra(Intent.EXTRA_EMAIL, new String[] { "info@example.com" });
			eintent.putExtra(Intent.EXTRA_SUBJECT, "Om Classifieds enquiry");
			eintent.putExtra(Intent.EXTRA_TEXT, "");
			startActivity(Intent.createChooser(eintent, "Send Feedback:"));
			break;
		case 5:
			analytics.logCustomEvent("OM_CLASSIFIEDS", "omc_action", "CL_FAQ", 0);
			startActivity(new Intent(this,ClassifiedsFaq.class));
			break;
		}		
	}
	
	
	/**
	 * Request code 1 comes from SelectCity and 2 from openLocationDialog.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {			
			String selectedCity = data.getExtras().getString("SELECTEDCITY");
			String selectedCityId = data.getExtras().getString("SELECTEDCITYID");
			cityText.setText(selectedCity);
			cityText.setTag(selectedCityId);
			// These locals hold the city stored before this result, so it can be compared with the
			// new one after saving.
			String currentCity = prefs.getString("CURRENT_CITY", null);		
			int currentCityId = prefs.getInt("CURRENT_CITY_REFID", 0);
			SharedPreferences.Editor editor = prefs.edit();			
			editor.putString("CURRENT_CITY", selectedCity);
			editor.putInt("CURRENT_CITY_REFID", Integer.parseInt(selectedCityId));
			editor.apply();
			this.currentCity = prefs.getString("CURRENT_CITY", null);			
			this.currentCityId = prefs.getInt("CURRENT_CITY_REFID", 0);	
			// A refetch needs the picked id to differ from the previously stored id; for example,
			// stored 5 and picked 5 skips it, picked 9 runs it. The name is compared as well. A
			// refetch clears the stored locations, asks only for the location list, resets paging,
			// and lets CitySettingsTask reload the listing.
			if ((this.currentCity != currentCity) && (Integer.parseInt(selectedCityId) != currentCityId)) {		
				locationListRequest = "Y";
				cityListRequest = "N";					
				AppDataStore appData = new AppDataStore(getBaseContext(), ClassifiedsListing.this);
				appData.openDatabase();
				appData.clearLocations();
				appData.closeDatabase();
				locationInput.setText("");
				items.clear();
				rowTypes.clear();						
				startIndex = 0;
				noRecordsViewAdded = "N";				
				new CitySettingsTask().execute(new String[0]);						
			}
		}
		
	    if ((requestCode == 2) && (resultCode == Activity.RESULT_OK)) {
	    	selectedLocation = data.getExtras().getString("SELECTEDLOCATION");
	    	// The location id arrives as a string extra and is parsed here; the city stays as it
	    	// is.
	    	locationId = Integer.parseInt(data.getExtras().getString("SELECTEDLOCATIONID"));	    	
	    	locationInput.setText(selectedLocation);
	    	reloadListings();
	    }
	}

    /**
     * Request code 2; the picked location is handled in onActivityResult.
     */
    public void openLocationDialog(View v)
    {
        Intent settings = new Intent(this, ClassifiedsLocation.class);
        startActivityForResult(settings,2);
    }

	/**
	 * With the overlay open, back closes it through filterToggleTask after 200 ms instead of
	 * leaving; otherwise it returns the city as CloseActivity does.
	 */
	@Override
	public void onBackPressed()
	{
		if (overlayState.equals("O"))
		{
			filterToggleHandler.removeCallbacks(filterToggleTask);
			filterToggleHandler.postDelayed(filterToggleTask, 200);			
		}
		else
		{
			Intent data = new Intent();
			data.putExtra("SELECTEDCITY", cityText.getText().toString());
			data.putExtra("SELECTEDID", cityText.getTag().toString());
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {				
		super.onCreate(savedInstanceState);
        new FontScaleHelper(this).applyFontScale(getResources().getConfiguration());
		setContentView(R.layout.classifieds_listfeed);
		analytics = new AnalyticsTracker(this);

		// When the status is not "ONLINE", the main calendar starts with FLAG_ACTIVITY_CLEAR_TOP;
		// the setup below still runs afterwards.
		if (!NetworkUtils.getNetworkStatus(getApplicationContext()).equals("ONLINE")) {
		    Intent mainIntent = new Intent(getApplicationContext(), TamilDailyCalendar.class);
		    mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(mainIntent);
		}

		// A restore also puts back the CalendarApp values stored by onSaveInstanceState, so later
		// requests find the classifieds base URL and lists after a restore.
		if (savedInstanceState != null) {
			categoryCode = savedInstanceState.getString("categoryCode");
			categoryTitle = savedInstanceState.getString("categoryTitle");
			cityName = savedInstanceState.getString("cityName");
			cityId = savedInstanceState.getString("cityId");
			analyticsName = savedInstanceState.getString("analyticsName");
			CalendarApp.setClassifiedsBaseUrl(savedInstanceState.getString("clBaseUrl"));
			CalendarApp.setAppVersionName(savedInstanceState.getString("appVersionName"));
			CalendarApp.setClassifiedsAstroFilterList(savedInstanceState.getStringArrayList("clAstroFilter"));
			CalendarApp.setClassifiedsCategoryList((ArrayList)savedInstanceState.getSerializable("clCategoryList"));
		} else {
			categoryCode = getIntent().getStringExtra("CATEGEORY_CODE");
			categoryTitle = getIntent().getStringExtra("CATEGEORY_TITLE");
			cityName = getIntent().getStringExtra("SELECTED_CITY");
			cityId = getIntent().getStringExtra("SELECTED_CITYID");
			analyticsName = getIntent().getStringExtra("ANALYTICS_CATEGEORY");
		}
		analytics.logCustomEvent("OM_CLASSIFIEDS", "omc_action", analyticsName, 0);
				
		cityText = findViewById(R.id.tvcity);
		// Inflated without a parent and added to contentContainer further down; the views inside
		// it are found through searchBar.
		searchBar = LayoutInflater.from(this).inflate(R.layout.classifieds_filtermenu,null);
		locationInput = searchBar.findViewById(R.id.etlocation);
		prefs = this.getSharedPreferences("com.dranevia.tamilcalendar.classifieds.prefs", Context.MODE_PRIVATE);

		if (categoryTitle != null)
		{
			categoryTitleView = searchBar.findViewById(R.id.etcategory_title);
			categoryTitleView.setText(categoryTitle);
		}

		LinearLayout searchLayout = searchBar.findViewById(R.id.llsearch);
		searchLayout.setOnClickListener(v -> ClassifiedsListing.ignoreClick(v));

		ImageView astroIcon = searchBar.findViewById(R.id.ivcategory_close);
		// Only category "AST" gets the filter spinner; every other category hides the filter
		// layout and the icon.
		if (categoryCode.equals("AST")) {
            astroSpinner = searchBar.findViewById(R.id.astro_spinner);

            // This local shadows the field items and holds the filter names, not listing rows.
            ArrayList<String> items = CalendarApp.getClassifiedsAstroFilterList();

            LayoutTextAdapter filterSpinnerAdapter = new LayoutTextAdapter(this, R.layout.spinner_layout, items);
            astroSpinner.setAdapter(filterSpinnerAdapter);

            // Select the first item
            astroSpinner.setSelection(0);
            // The first filter becomes filterText before ListingLoadTask starts below, so the
            // first request already carries it. Example: "ALL" shows the title "Astrologer, Pandit
            // etc.," and sends "ALL".
            String selectedFilter = astroSpinner.getSelectedItem().toString();

            // Update title to show current filter category
            if(selectedFilter.equalsIgnoreCase("ALL"))
                categoryTitleView.setText("Astrologer, Pandit etc.,");
            else
                categoryTitleView.setText(selectedFilter);
            filterText = selectedFilter;

            // Click title to open dropdown
            categoryTitleView.setOnClickListener(v -> {
                pendingAstroSelect = true;
                astroSpinner.performClick();
                analytics.logCustomEvent("OM_CLASSIFIEDS", "omc_action", "CL_ASTROLOGY_FILTER", 0);
            });

            // Click icon to open dropdown
            astroIcon.setOnClickListener(v -> {
                pendingAstroSelect = true;
                astroSpinner.performClick();
                analytics.logCustomEvent("OM_CLASSIFIEDS", "omc_action", "CL_ASTROLOGY_FILTER", 0);
            });

            astroSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if(pendingAstroSelect) {
                        // The name is read from the row view's nameText, not from the adapter
                        // item.
                        TextView tv = view.findViewById(R.id.nameText);
                        String selectedFilter = tv.getText().toString();

                        // Update title
                        if(selectedFilter.equalsIgnoreCase("ALL"))
                            categoryTitleView.setText("Astrologer, Pandit etc.,");
                        else
                            categoryTitleView.setText(selectedFilter);

                        filterText = selectedFilter;
                        // Starts a new first-page load that sends the new filterText.
                        reloadListings();
                        applyAstroFilter(filterText);
                        pendingAstroSelect = false;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
		}
		else
		{
			searchBar.findViewById(R.id.astro_filter_layout).setVisibility(View.GONE);
			astroIcon.setVisibility(View.GONE);
		}

		// City values come from the saved state or the intent; the tag holds the id as a String
		// here.
		cityText.setText(cityName);
		cityText.setTag(cityId);

		
		// Created before the first load starts, since its onPostExecute appends to them.
		items = new ArrayList();
		rowTypes = new ArrayList();		
		listView = findViewById(R.id.flist);
	    		
		// onPostExecute is posted to the main thread, so it cannot run before onCreate returns and
		// the views below are set up.
		new ListingLoadTask().execute(new String[0]);
		
		filterView = LayoutInflater.from(this).inflate(R.layout.classifieds_filter,null);
		filterButton = ClassifiedsListing.this.findViewById(R.id.filterMenuItem);
		rootLayout = ClassifiedsListing.this.findViewById(R.id.menu_rootlayout);
		contentContainer = ClassifiedsListing.this.findViewById(R.id.contentContainer); 
		contentContainer.addView(searchBar,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		
		overlay = new LinearLayout(this);	
		
		// The toggle runs 300 ms after the last tap; removing pending callbacks first means two
		// taps 100 ms apart toggle only once, 300 ms after the second tap.
		filterButton.setOnClickListener(v -> {
			filterToggleHandler.removeCallbacks(filterToggleTask);
			filterToggleHandler.postDelayed(filterToggleTask, 300);
		});

	listView.setListener(this);
		
	filterUpdateTask = () -> updateFilterPanel();			
	filterToggleTask = () -> toggleFilterOverlay();
	overlay.setOnClickListener(v -> closeFilterOverlay(v));

	setupItemClickListener();

				
		// The hint comes from the local database; CitySettingsTask replaces defaultLocation after
		// a city change.
		AppDataStore appData = new AppDataStore(getBaseContext(), ClassifiedsListing.this);
		appData.openDatabase();
		defaultLocation = appData.getDefaultLocationName();
		locationInput.setHint("Enter Location eg: " + defaultLocation);
		appData.closeDatabase();
	}

	/**
	 * Saves the keys that onCreate restores, including the CalendarApp classifieds settings.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("analyticsName",analyticsName);
		outState.putString("categoryCode",categoryCode);
		outState.putString("categoryTitle",categoryTitle);
		outState.putString("cityName",cityName);
		outState.putString("cityId",cityId);
		outState.putString("clBaseUrl",CalendarApp.getClassifiedsBaseUrl());
		outState.putString("appVersionName",CalendarApp.getAppVersionName());
		outState.putStringArrayList("clAstroFilter",CalendarApp.getClassifiedsAstroFilterList());
		outState.putSerializable("clCategoryList",CalendarApp.getClassifiedsCategoryList());
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}
}
