/*
 * Shows the popular pariharam list in a RecyclerView and pages in more rows on demand. The first
 * page comes from the fragment arguments under "set_two", and the "isCat" flag picks the plain or
 * category adapter for all later work. When AppSettings reports more data for the current mode,
 * loadDataIfNeeded runs a FakeNetLoader: it resets items, loadItems fills it on a pool thread from
 * data.popular in the get_pp_more.php reply and stores the next paging state in AppSettings, and
 * onPostExecute appends the batch on the UI thread.
 */
package com.dranevia.tamilcalendar.pariharam;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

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

public class PariharamPopularFragment extends BaseFragment {

	public static final String TAG = PariharamPopularFragment.class.getSimpleName();

	SharedPreferences prefs;
	boolean englishView;
	boolean isSubscribed;
	UrlProvider serverConfig;
	View rootView;
	String categoryFlag;
	/**
	 * Starts as the passed first page; each fetch replaces it with a new list that holds only the
	 * rows of that fetch.
	 */
	ArrayList<PariharamItem> items;
	PariharamRecyclerAdapter listAdapter;
	PariharamRecyclerCategoryAdapter categoryAdapter;
	/**
	 * Set in setupRecyclerView; scrollBy does nothing until then.
	 */
	private WrapContentLinearLayoutManager layoutManager;

	public static Fragment newInstance(Bundle args) {
		PariharamPopularFragment f = new PariharamPopularFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	protected void scrollBy(int dy) {
		if(layoutManager != null)
			layoutManager.scrollToPositionWithOffset(0, -dy);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		serverConfig = new UrlProvider(getActivity());
		position = getArguments().getInt("pos");
		// "isCat" must be present, since each later branch compares this string directly.
		categoryFlag = getArguments().getString("isCat");
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		items = (ArrayList<PariharamItem>) getArguments().getSerializable("set_two");

		rootView = inflater.inflate(R.layout.fragment_recycler_view, container, false);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
		setupRecyclerView();

		return rootView;
	}

	private void setupRecyclerView(){
		layoutManager = new WrapContentLinearLayoutManager(requireActivity());
		recyclerView.setLayoutManager(layoutManager);

		if (categoryFlag.equalsIgnoreCase("N")) {
			listAdapter = new PariharamRecyclerAdapter(requireActivity(), "P");
			listAdapter.addItems(items);
			// Turning off the item animator keeps the bulk rebind after each page from animating.
			recyclerView.setItemAnimator(null);
			recyclerView.setAdapter(listAdapter);
		}
		if (categoryFlag.equalsIgnoreCase("Y")) {
			categoryAdapter = new PariharamRecyclerCategoryAdapter(requireActivity(), "P");
			categoryAdapter.addItems(items);
			recyclerView.setItemAnimator(null);
			recyclerView.setAdapter(categoryAdapter);
		}

		applyLayoutManager(layoutManager);
	}


	@Override
	public void loadDataIfNeeded() {
		// Only an AppSettings flag equal to exactly "Y" triggers a fetch, and each mode checks its
		// own flag.
		if (categoryFlag.equalsIgnoreCase("N") && AppSettings.getPopularLoadMore().equals("Y")) {
			new FakeNetLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		if (categoryFlag.equalsIgnoreCase("Y") && AppSettings.getCategoryPopularLoadMore().equals("Y")) {
			new FakeNetLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

	}


	/**
	 * Blocking network call, run only from the loader's background thread. It returns with no rows
	 * added when there is no context or no response, and it stops adding rows at the first JSON
	 * error.
	 */
	public void loadItems() {
		Context context = getContext();
		if (context == null) return;
		SharedPreferences pref = context.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
		isSubscribed = pref.getBoolean("YEARLY_SUBSCRIPTION",false);
		// A donation counts as subscribed when no yearly subscription is set.
		if(!isSubscribed){isSubscribed= pref.getBoolean("IS_DONATED",false);}
		englishView = prefs.getBoolean("ENGLISH_VIEW", false);
		List<NameValuePair> params = new ArrayList<>();
		// authorId always comes from PariharamDashboardList, in category mode too; only catCode
		// and startIndex depend on the flag.
		params.add(new BasicNameValuePair("authorId", PariharamDashboardList.getAuthorId()));
		params.add(new BasicNameValuePair("type", "P"));

		if(this.categoryFlag.equalsIgnoreCase("N")) {
			params.add(new BasicNameValuePair("catCode", "0"));
			params.add(new BasicNameValuePair("startIndex",String.valueOf(AppSettings.getPopularStartIndex())));
		}
		if(this.categoryFlag.equalsIgnoreCase("Y")) {
			params.add(new BasicNameValuePair("catCode", PariharamCategoryDashboardList.getCatCode()));
			// Category paging uses its own start index, so the plain and category lists can sit at
			// different offsets.
			params.add(new BasicNameValuePair("startIndex",String.valueOf(AppSettings.getCategoryPopularStartIndex())));
		}

		UserInfoProvider phoneInfo = new UserInfoProvider(getActivity());
		params.add(new BasicNameValuePair("appDetails",phoneInfo.getAppInfoJson()));
		params.add(new BasicNameValuePair("userDetails",phoneInfo.getUserInfoJson()));
		HttpRequester httpRequester = new HttpRequester();
		String url = serverConfig.resolveUrl("OTC") + "/apps/api/get_pp_more.php";
		String json = httpRequester.executeRequest(url, "POST", params);
		if (json != null) {
			JSONObject outerObject;
			try {
				outerObject = new JSONObject(json);
				JSONObject dataObject = outerObject.getJSONObject("data");
				JSONObject popularObject = dataObject.getJSONObject("popular");
				JSONArray popularList = popularObject.getJSONArray("list");
				if(this.categoryFlag.equalsIgnoreCase("N")) {
					AppSettings.setPopularEndIndex(popularObject.getInt("endIndex"));
					AppSettings.setPopularLoadMore(popularObject.getString("loadMore"));
				}
				if(this.categoryFlag.equalsIgnoreCase("Y")) {
					// The new end index and load-more flag are stored before the rows are read, so
					// a later row error does not undo them.
					AppSettings.setCategoryPopularEndIndex(popularObject.getInt("endIndex"));
					AppSettings.setCategoryPopularLoadMore(popularObject.getString("loadMore"));
				}
				int itemcount = popularList.length();
				if (itemcount != 0) {
					// item array
					for (int i = 0; i < itemcount; i++) {
						PariharamItem item = new PariharamItem();
						boolean isAd = false ;
						JSONObject jObj = popularList.getJSONObject(i);
						// An ad row is recognised by "Y" in any case and keeps only its ad
						// network; the content fields are skipped.
						if (jObj.getString("isAd").equalsIgnoreCase("Y")) {
							isAd = true ;
							item.setAdNetwork( jObj.getString("adNw"));
						}
						if(!isAd) {
							// Display text is converted unless English view is on; the raw title
							// and subtitle below always keep the server strings.
							if(!englishView) {
								item.setTitle(TextConverter.convert(jObj.getString("title")));
								item.setSubTitle(TextConverter.convert(jObj.getString("subTitle")));
								item.setAuthor(TextConverter.convert(jObj.getString("author")));
							} else {
								item.setTitle(jObj.getString("title"));
								item.setSubTitle(jObj.getString("subTitle"));
								item.setAuthor(jObj.getString("author"));
							}
							item.setRawTitle(jObj.getString("title"));
							String subTitleWithAuthor = jObj.getString("subTitle")+" "+jObj.getString("author");
							// Joining with a space and trimming removes the stray space when
							// either part is empty.
							item.setRawSubTitleWithAuthor(subTitleWithAuthor.trim());
							item.setType(jObj.getString("type"));
							item.setAudioUrl(jObj.getString("audioUrl"));
							item.setCode(jObj.getString("code"));
							item.setAudioViews(jObj.getString("audioViews"));
							item.setTextViews(jObj.getString("textViews"));
							item.setAudioCountCanUpdate(jObj.getString("aCntCanUpd"));
							item.setAudioCountUpdatedOn(jObj.getString("aCntUpdOn"));
							item.setTextUrl(jObj.getString("textUrl"));
							item.setDefaultLanding(jObj.getString("defaultLanding"));
							item.setThumbImage(jObj.getString("t_img"));
							item.setZoomImage(jObj.getString("z_img"));
							item.setImageSequence(jObj.getJSONArray("imgSequence").toString());
							item.setCatCode(jObj.getString("catCode"));
							item.setTracker(jObj.getString("tracker"));
							// promoData may be absent and then becomes an empty string; every
							// other content key is required.
							item.setPromoData(jObj.optString("promoData"));
						}
						item.setAd(isAd);
						// Subscribers never see ad rows; everyone sees content rows.
						if(!(isAd && isSubscribed)){
							items.add(item);
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Shares the outer items field across its three steps, so only one loader should fill it at a
	 * time.
	 */
	private class FakeNetLoader extends AsyncTask<String, Void, ArrayList<PariharamItem>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			items = null;
			// A fresh list per fetch keeps the rows handed to the adapter limited to the new page.
			items = new ArrayList<>();
		}

		@Override
		protected ArrayList<PariharamItem> doInBackground(String... params) {
			// The returned list is the same object as items.
			loadItems();
			return items;
		}

		@Override
		protected void onPostExecute(ArrayList<PariharamItem> directoryMaint) {
			super.onPostExecute(directoryMaint);
			if (categoryFlag.equalsIgnoreCase("N")) {
				// directoryMaint and items are the same list here, so the adapter gains exactly
				// the rows parsed in this fetch.
				listAdapter.addItems(items);
				listAdapter.notifyDataSetChanged();
			}
			if (categoryFlag.equalsIgnoreCase("Y")) {
				categoryAdapter.addItems(items);
				categoryAdapter.notifyDataSetChanged();
			}
		}
	}
}
