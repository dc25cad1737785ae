/*
 * Shows one tab's list of categories fetched from the server, loading it lazily the first time the
 * tab is both visible and attached to an activity. setUserVisibleHint and onCreateView can arrive
 * in either order. Whichever finds visibleToUser true and dataRequested false starts
 * loadCategories, and dataRequested keeps that to one request. The response appends parsed
 * CategoryItem objects to the list the adapter holds and refreshes it, while a failed reply swaps
 * the spinner for an error panel whose try-again link calls retryLoad. tabType and tabCode come
 * from the arguments and are kept across recreation in the saved state bundle.
 */
package com.dranevia.tamilcalendar.general;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.TypefaceCache;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.TextConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralCategoryFragment extends Fragment {

	private String tabType = "";
	private String tabCode = "";
	/**
	 * Set before the first request is sent and never reset, so a failed load is repeated only
	 * through retryLoad.
	 */
	private boolean dataRequested = false;
	private boolean visibleToUser = false;
	private GeneralCategoryAdapter adapter;

	private Activity activity;
	/**
	 * Lives in the fragment instance, so loaded items survive view recreation and are handed to
	 * each new adapter.
	 */
	private ArrayList<CategoryItem> categories = new ArrayList<CategoryItem>();

	private boolean englishView;
	private Typeface typeface;
	private View rootView;
	private SharedPreferences prefs;
	private FrameLayout bgLayout;
	private int itemCount;

	
    public static Fragment newInstance(Bundle args) {
		GeneralCategoryFragment fragment = new GeneralCategoryFragment();
		fragment.setArguments(args);
		return fragment;
	}
	/**
	 * Always asks for the list from index 0 and appends whatever arrives. Apart from the first
	 * load, callers repeat it only while the list is empty.
	 */
	public void loadCategories() {
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		String url = new UrlProvider(activity).resolveUrl("OTC")
				+ "/apps/api/get_eee_list.php";
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The spinner is shown only while the list is empty, so it is hidden only
						// in that case.
						if (categories.size() == 0)
							rootView.findViewById(
									R.id.progress_async).setVisibility(View.GONE);
						if (response != null) {
							try {
								JSONObject jsonObj = new JSONObject(response);
								JSONObject data = jsonObj.getJSONObject("data");
								JSONArray array = data.getJSONArray("list");

								itemCount = array.length();
								if (itemCount != 0) {
									for (int i = 0; i < itemCount; ++i) {
										CategoryItem item = new CategoryItem();
										JSONObject categoryObj = array.getJSONObject(i);
										// In the non-English view the display text goes through
										// TextConverter. rsCount, catCode, authorId and imgUrl are
										// stored as received in both views.
										if (!englishView) {
											item.setTitle(TextConverter
													.convert(categoryObj
															.getString("title")));
											item.setSubTitle(TextConverter
													.convert(categoryObj
															.getString("subTitle")));
											item.setAuthor(TextConverter
													.convert(categoryObj
															.getString("author")));
											item.setRsCount(categoryObj
													.getString("rsCount"));
											item.setSubText(TextConverter
													.convert(categoryObj
															.getString("subText")));
										} else {
											item.setTitle(categoryObj.getString("title"));
											item.setSubTitle(categoryObj.getString("subTitle"));
											item.setAuthor(categoryObj.getString("author"));
											item.setRsCount(categoryObj.getString("rsCount"));
											item.setSubText(categoryObj.getString("subText"));
										}
										item.setCatCode(categoryObj.getString("catCode"));
										item.setAuthorId(categoryObj.getString("authorId"));
										item.setImgUrl(categoryObj.getString("imgUrl"));
										categories.add(item);
									}
								}
							} catch (JSONException e) {
								// A JSONException part way through keeps the items already added,
								// and the error panel appears only if none were added.
								if (categories.size() == 0) showError();
								e.printStackTrace();
							}
						} else {
							if (categories.size() == 0) showError();
						}
						// Runs after every response, whether parsed, failed or null. In the last
						// two cases it only redraws the unchanged list.
						adapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (categories.size() == 0) showError();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				UserInfoProvider userInfoProvider = new UserInfoProvider(activity);
				Map<String, String> params = new HashMap<String, String>();

				params.put("startIndex", String.valueOf(0));
				params.put("tabType", tabType);
				params.put("tabCode", tabCode);
				params.put("appDetails", userInfoProvider.getAppInfoJson());
				params.put("userDetails", userInfoProvider.getUserInfoJson());

				return params;
			}
		};
		VolleyManager.getInstance(activity).addRequestWithTag(
				request, "GENERAL_LIST_CAT");
	}

	/**
	 * Does nothing once any item is loaded. Otherwise it shows the spinner, hides the error panel
	 * and requests again.
	 */
	public void retryLoad() {
		if (categories.size() == 0) {
			rootView.findViewById(R.id.progress_async).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.onloaderror).setVisibility(View.GONE);
			loadCategories();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		englishView = prefs.getBoolean("ENGLISH_VIEW", false);
		typeface = TypefaceCache.getTypeface("fonts/Bamini.ttf",
				activity);

		rootView = inflater.inflate(R.layout.vasthu_recyclerview,
				container, false);
		bgLayout = rootView.findViewById(R.id.frag_bg);
		bgLayout.setBackgroundColor(getResources().getColor(
				R.color.card_view_bg));

		RecyclerView recyclerView = rootView
				.findViewById(R.id.frag_scrollableview);
		LinearLayoutManager mLayoutManager;

		mLayoutManager = new LinearLayoutManager(activity.getBaseContext());
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setHasFixedSize(true);

		// A saved bundle takes precedence over the arguments, so the codes written in
		// onSaveInstanceState come back after recreation.
		if (savedInstanceState != null) {
			tabType = savedInstanceState.getString("tabType");
			tabCode = savedInstanceState.getString("tabCode");
		} else {
			tabType = getArguments().getString("tabType");
			tabCode = getArguments().getString("tabCode");
		}
		// Covers the case where setUserVisibleHint(true) arrived while no activity was attached,
		// and so did not start a request.
		if (visibleToUser && !dataRequested) {
			dataRequested = true;
			loadCategories();
		}

		// Hides the spinner when items are already held, as when the view is rebuilt after a load.
		if (null != categories && !categories.isEmpty()) {
			rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);
		}
		adapter = new GeneralCategoryAdapter(activity, categories);
		recyclerView.setAdapter(adapter);

		TextView tryAgain = rootView.findViewById(R.id.tryagain);
		tryAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				retryLoad();
			}
		});
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// With the activity cleared, showError returns early and setUserVisibleHint starts no load
		// until the fragment is attached again.
		this.activity = null;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("tabType", tabType);
		savedInstanceState.putString("tabCode", tabCode);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.visibleToUser = isVisibleToUser;
		// The arguments are read here because this can run before onCreateView has set the codes.
		// Without an activity the request waits for onCreateView.
		if (visibleToUser && !dataRequested) {
			tabType = getArguments().getString("tabType");
			tabCode = getArguments().getString("tabCode");
			if (null != activity) {
				dataRequested = true;
				loadCategories();
			}
		}
	}

	public void showError() {
		// Leaves the view untouched when the fragment is detached.
		if (activity == null) return;
		rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);
		rootView.findViewById(R.id.onloaderror).setVisibility(View.VISIBLE);
		TextView setMsg = rootView.findViewById(R.id.set_error_msg);
		TextView tryAgain = rootView.findViewById(R.id.tryagain);
		// Only the non-English view sets the Bamini typeface and the try-again label. The English
		// view changes just the message and keeps the layout's own label.
		if (!englishView) {
			setMsg.setTypeface(typeface, Typeface.BOLD);
			tryAgain.setTypeface(typeface, Typeface.BOLD);
			setMsg.setText(activity.getResources().getString(R.string.NOINTERNET));
			tryAgain.setText(activity.getResources().getString(R.string.tryagain));
		} else {
			setMsg.setText(activity.getResources().getString(R.string.NOINTERNET_EN));
		}
	}

}
