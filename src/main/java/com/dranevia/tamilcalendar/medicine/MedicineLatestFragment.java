/*
 * Shows the "latest" list of one medicine category and pages more of it in from the server.
 * onCreateView takes the first page from the fragment arguments and hands it to an adapter of type
 * "L". loadDataIfNeeded starts a background task when the stored latest load-more flag is "Y".
 * That task resets the itemList field, runs loadLatestItems to post the stored start index and
 * parse one page, then appends that page to the adapter on the main thread. The next start index
 * and the load-more flag live in AppSettings, so they outlive this fragment.
 */
package com.dranevia.tamilcalendar.medicine;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dranevia.tamilcalendar.AppSettings;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.WrapContentLinearLayoutManager;
import com.dranevia.tamilcalendar.base.BaseFragment;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.HttpRequester;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.TextConverter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedicineLatestFragment extends BaseFragment {
	View rootView;
	MedicineCategoryRecyclerAdapter adapter;
    boolean englishView;

    @Override
    protected void scrollBy(int offset) {
        // The layout manager is null until onCreateView has run, so a call before the view exists
        // is ignored.
        if(this.layoutManager != null)
            this.layoutManager.scrollToPositionWithOffset(0, -offset);
    }

    private WrapContentLinearLayoutManager layoutManager;
	SharedPreferences preferences;
	boolean subscribed;
	DisplayMetrics displayMetrics;
	int screenWidth, screenHeight;
	UrlProvider serverConfig;
	ArrayList<MedicineItem> itemList;
    public static final String TAG = MedicineLatestFragment.class.getSimpleName();

    public static Fragment newInstance(Bundle bundle) {
        Fragment fragmentHome = new MedicineLatestFragment();
        fragmentHome.setArguments(bundle);
        return fragmentHome;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // The arguments must be non-null and carry "pos", as newInstance supplies them.
        this.position = getArguments().getInt("pos");
		Resources resources = this.requireActivity().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
        this.displayMetrics = metrics;
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
        this.serverConfig = new UrlProvider(getActivity());
		// The first page arrives as a serializable list and becomes the adapter's initial content.
		itemList = (ArrayList<MedicineItem>) getArguments().getSerializable(
				"set_one");

		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		rootView = inflater.inflate(R.layout.fragment_recycler_view, container,
                false);
        this.recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setItemAnimator(null);
        setUpRecyclerView();
		return rootView;
	}

	private void setUpRecyclerView() {
		 layoutManager = new WrapContentLinearLayoutManager(this.requireActivity());
		recyclerView.setLayoutManager(layoutManager);
		// Type "L" makes the status row follow the latest load-more flag.
		adapter = new MedicineCategoryRecyclerAdapter(this.requireActivity(), "L");
		// The adapter copies these entries into its own list, so later replacing itemList here
		// doesn't change what is shown.
		adapter.addItems(itemList);
		recyclerView.setItemAnimator(null);
		recyclerView.setAdapter(adapter);

        applyLayoutManager(layoutManager);
	}

	/**
	 * Runs on FakeNetLoader's background thread and blocks on the HTTP request, so it must not run
	 * on the main thread; parsed entries are appended to itemList.
	 */
	public void loadLatestItems() {
		Context context = getContext();
		if (context == null)
			return;
		SharedPreferences prefs = context.getSharedPreferences(
				"com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
		// A user counts as subscribed with either the yearly subscription or the donation flag.
		subscribed = prefs.getBoolean("YEARLY_SUBSCRIPTION", false);
		if (subscribed == false)
			subscribed = prefs.getBoolean("IS_DONATED", false);

        this.englishView = this.preferences.getBoolean("ENGLISH_VIEW", false);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("startIndex", String
				.valueOf(AppSettings.getLatestStartIndex())));
		params.add(new BasicNameValuePair("type", "L"));
		params.add(new BasicNameValuePair("catCode", MedicineCategoryDashboardList.catCode));
		UserInfoProvider deviceInfo = new UserInfoProvider(this.getActivity());
		params.add(new BasicNameValuePair("appDetails",
				deviceInfo.getAppInfoJson()));
		params.add(new BasicNameValuePair("userDetails",
				deviceInfo.getUserInfoJson()));
		HttpRequester httpRequester = new HttpRequester();
		String response = httpRequester.executeRequest(serverConfig.resolveUrl("OTC") + "/apps/api/get_health_list_more.php", "POST", params);

		// A null response leaves itemList empty and the stored index and flag unchanged.
		if (response == null)
			return;

		String categoryData = null, promotionData = null, loadMore;
		int endIndex;
		JSONObject responseObj;
		try {
			responseObj = new JSONObject(response);
			JSONObject dataObject = responseObj.getJSONObject("data");
			JSONObject latestObject = dataObject.getJSONObject("latest");
			JSONArray latestList = latestObject.getJSONArray("list");
			endIndex = latestObject.getInt("endIndex");
			// The end index and load-more flag are stored before the list is parsed, so an error
			// inside the list still moves paging on to the next page.
			AppSettings.setLatestStartIndex(endIndex);
			loadMore = latestObject.getString("loadMore");
			AppSettings.setLatestLoadMore(loadMore);
			int arrayLength = latestList.length();
			JSONObject jsonObj;
			if (arrayLength != 0)
				for (int y = 0; y < arrayLength; y++) {
					MedicineItem item = new MedicineItem();
					jsonObj = latestList.getJSONObject(y);
					boolean itemAdded = false;
					// Ad entries carry only the network name; the article fields are read only for
					// entries that aren't ads.
					if (jsonObj.getString("isAd").equalsIgnoreCase("Y")) {
						itemAdded = true;
						item.setAdNetwork(jsonObj.getString("adNw"));
					}
					
					if(!itemAdded)
					{
						// Display text goes through TextConverter unless the English view is on,
						// while the raw title and details keep the server text either way.
						if(!englishView)
					{
						item.setTitle(TextConverter.convert(jsonObj.getString("title")));
                        item.setSubTitle(TextConverter.convert(jsonObj.getString("subTitle")));
                        item.setAuthor(TextConverter.convert(jsonObj.getString("author")));
					}
					else
					{
						item.setTitle(jsonObj.getString("title"));
                        item.setSubTitle(jsonObj.getString("subTitle"));
                        item.setAuthor(jsonObj.getString("author"));
					}
	                    
						item.setRawTitle(jsonObj.getString("title"));
	                    item.setRawDetails((jsonObj.getString("subTitle")+" "+jsonObj.getString("author")).trim());
						item.setType(jsonObj.getString("type"));
                        item.setAudioUrl(jsonObj.getString("audioUrl"));
						item.setAudioCountCanUpdate(jsonObj.getString("aCntCanUpd"));
						item.setCode(jsonObj.getString("code"));
                        item.setAudioViews(jsonObj.getString("audioViews"));
                        item.setTextViews(jsonObj.getString("textViews"));
                        item.setTextUrl(jsonObj.getString("textUrl"));
                        item.setDefaultLanding(jsonObj.getString("defaultLanding"));
						item.setThumbImage(jsonObj.getString("t_img"));
						item.setZoomImage(jsonObj.getString("z_img"));
						categoryData = jsonObj.getJSONArray("imgSequence").toString();
						item.setImageSequence(categoryData);
						item.setAudioCountUpdatedOn(jsonObj.getString("aCntUpdOn"));
						item.setCatCode(jsonObj.getString("catCode"));
                        item.setTracker(jsonObj.getString("tracker"));
                        // promoData is optional: a missing value, or one that isn't an object, is
                        // stored as an empty string.
                        JSONObject promoObj = jsonObj.optJSONObject("promoData");
                        promotionData = promoObj != null ? promoObj.toString() : "";
                        item.setPromoData(promotionData);
					}
					item.setAd(itemAdded);
					// ads are left out for subscribers
					if (itemAdded) {
						if (!subscribed)
							itemList.add(item);
					} else
						itemList.add(item);
				}
		} catch (JSONException e) {
			// A missing key or a wrong type ends the loop at that entry; items parsed before it
			// stay in itemList and are still shown.
			e.printStackTrace();
		}
	}

	@Override
	public void loadDataIfNeeded() {
		// Compares against "Y" exactly, so case matters here, unlike the adapter's check.
		if (AppSettings.getLatestLoadMore().equals("Y"))
			new FakeNetLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
	}

	private class FakeNetLoader extends
			AsyncTask<String, Void, ArrayList<MedicineItem>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before the request, so itemList holds only the coming page,
			// and earlier pages already copied into the adapter aren't added twice.
			itemList = null;
			itemList = new ArrayList<MedicineItem>();
		}

		@Override
		protected ArrayList<MedicineItem> doInBackground(String... params) {
			loadLatestItems();

			return itemList;
		}

		@Override
		protected void onPostExecute(ArrayList<MedicineItem> result) {
			super.onPostExecute(result);
			// Uses the itemList field, which is the same list as result, then refreshes all rows
			// so the status row is decided again too.
			adapter.addItems(itemList);
			adapter.notifyDataSetChanged();
		}

	}
}
