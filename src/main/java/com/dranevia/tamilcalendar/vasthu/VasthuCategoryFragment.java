/*
 * Loads a list of vasthu or numerology entries, chosen by the "URL_TYPE" preference, with one
 * Volley POST and shows them in a RecyclerView through VasthuCategoryAdapter. The fetch runs at
 * most once per fragment instance. It starts from setUserVisibleHint once the fragment is visible
 * and attached, or from onCreateView if visibility came first, and the `requested` flag blocks a
 * second start. Parsed entries are appended to `items`, which the adapter shares. When a request
 * fails and nothing has loaded yet, an error panel appears, and its retry label calls reload. The
 * authorId, type and catCode values come from the arguments or saved state and are sent as POST
 * parameters.
 */
package com.dranevia.tamilcalendar.vasthu;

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

public class VasthuCategoryFragment extends Fragment {
	private Activity activity;
	private SharedPreferences prefs;
	private FrameLayout backgroundLayout;
	private boolean isEnglishView;
	/**
	 * Holds the length of the last parsed "list" array; it is not the size of `items`.
	 */
	private int itemCount;
	/**
	 * The adapter holds this same list, so appending here and notifying is enough to update the
	 * screen. Nothing here clears it, so size 0 means nothing has loaded yet.
	 */
	private ArrayList<VasthuListItem> items = new ArrayList<VasthuListItem>();
	
	private VasthuCategoryAdapter adapter;
	private Typeface typeface;
	private String authorId = "";
	private String type = "";
	private String catCode = "";
	private View rootView;
	/**
	 * Set once a fetch has been started and never reset, so neither onCreateView nor
	 * setUserVisibleHint starts a second fetch.
	 */
	private boolean requested = false;
	/**
	 * True from the start of fetchList until either listener runs. onCreateView uses it to tell a
	 * finished empty fetch from one still in flight.
	 */
	private boolean loading = false;
	private boolean visibleToUser = false;
	private String URL_TYPE;
	private boolean isVasthu;

	/**
	 * The bundle is expected to carry the "authorId", "type" and "catCode" strings that
	 * onCreateView and setUserVisibleHint read.
	 */
	public static Fragment newInstance(Bundle arguements) {
		Fragment fragment = new VasthuCategoryFragment();
		fragment.setArguments(arguements);
		return fragment;
	}
	public void fetchList()
	{
		StringRequest postRequest = null;
		loading = true;
		// The preference is read again on every fetch, so the endpoint follows the current mode,
		// not the mode at creation.
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		URL_TYPE = prefs.getString("URL_TYPE", "");
		// Any value other than "vasthu", including the empty default, selects the numerology
		// endpoint below.
		isVasthu = URL_TYPE.equalsIgnoreCase("vasthu");
		UrlProvider serverConfig=new UrlProvider(activity);
		String cat_url=!isVasthu?"/apps/api/get_numerology_list.php":"/apps/api/get_vasthu_list.php";
		final String url = serverConfig.resolveUrl("OTC")+cat_url;
		postRequest = new StringRequest(Request.Method.POST, url,
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					loading = false;
					// The progress indicator is hidden only on a first load. This and the rest of
					// the listener use rootView and the adapter, so onCreateView must have run
					// first.
					if (items.size()==0)	
					rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);
					if (response != null) {
						JSONObject jsonResp;
						try {
							jsonResp = new JSONObject(response);
							// The body must have the shape {"data":{"list":[...]}}. A missing key
							// or any bad field throws JSONException, and entries parsed before
							// that point stay in `items`.
							JSONArray jsonArray = jsonResp.getJSONObject("data").getJSONArray("list");
							itemCount = jsonArray.length();
							if (itemCount != 0) {
								for (int i = 0; i < itemCount; i++) {
									VasthuListItem item = new VasthuListItem();
									JSONObject jsonObj = jsonArray.getJSONObject(i);
									// In the Tamil view the text fields go through TextConverter,
									// while rsCount, catCode, authorId and imgUrl are stored
									// unchanged in both views.
									if (!isEnglishView) {
										item.setTitle(TextConverter.convert(jsonObj.getString("title")));
										item.setSubTitle(TextConverter.convert(jsonObj.getString("subTitle")));
										item.setAuthor(TextConverter.convert(jsonObj.getString("author")));
										item.setRsCount(jsonObj.getString("rsCount"));
										item.setSubText(TextConverter.convert(jsonObj.getString("subText")));
									}
									else
									{
										item.setTitle(jsonObj.getString("title"));
										item.setSubTitle(jsonObj.getString("subTitle"));
										item.setAuthor(jsonObj.getString("author"));
										item.setRsCount(jsonObj.getString("rsCount"));
										item.setSubText(jsonObj.getString("subText"));
									}
									item.setCatCode(jsonObj.getString("catCode"));
									item.setAuthorId(jsonObj.getString("authorId"));
									item.setImgUrl(jsonObj.getString("imgUrl"));
									items.add(item);
								}
							}
						} catch (JSONException e) {
							if (items.size()==0)
							showError();
							e.printStackTrace();
						}
					} else {
						if (items.size()==0)
						{
							showError();
						}
					}
					// Runs on every response path, including parse failures, so the list reflects
					// whatever was appended.
					adapter.notifyDataSetChanged();
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					loading = false;
					if (items.size()==0)
					showError();
				}
			}) {
			@Override
			protected Map<String, String> getParams() {
				UserInfoProvider mDeviceInfo = new UserInfoProvider(activity);
				Map<String, String> params = new HashMap<String, String>();
				params.put("startIndex", String.valueOf(0));
				params.put("authorId", authorId);
				params.put("catCode", catCode);
				params.put("type", type);
				String appDetails=mDeviceInfo.getAppInfoJson();
				params.put("appDetails", appDetails);
				String userDeatils=mDeviceInfo.getUserInfoJson();
				params.put("userDetails", userDeatils);
				return params;
			}
		};
		// The tag follows the same mode as the URL, so vasthu and numerology requests are grouped
		// apart.
		VolleyManager.getInstance(activity).addRequestWithTag(postRequest,isVasthu ? "VASTHU_LIST_CAT": "NUMEROLOGY_LIST_CAT");
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		
	}
	
	/**
	 * A retry does nothing once items exist. Otherwise it restores the progress state before
	 * fetching again.
	 */
	public void reload(){
		if(items.size()==0)
		{
			rootView.findViewById(R.id.progress_async).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.onloaderror).setVisibility(View.GONE);
			fetchList();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// Read on each view creation; it picks the parsing branch in fetchList and the error text
		// in showError.
		isEnglishView = prefs.getBoolean("ENGLISH_VIEW", false);
		typeface = TypefaceCache.getTypeface("fonts/Bamini.ttf", activity);
		rootView = inflater.inflate(R.layout.vasthu_recyclerview,container, false);
		backgroundLayout = rootView.findViewById(R.id.frag_bg);
		backgroundLayout.setBackgroundColor(getResources().getColor(R.color.card_view_bg));
		RecyclerView recyclerView = rootView.findViewById(R.id.frag_scrollableview);
		LinearLayoutManager llm = new LinearLayoutManager(activity.getBaseContext());
		recyclerView.setLayoutManager(llm);
		recyclerView.setHasFixedSize(true);
		// Saved state takes priority over the arguments after a recreation. setUserVisibleHint
		// always reads the arguments.
		if (savedInstanceState!=null) {
			authorId = savedInstanceState.getString("authorId");
			type = savedInstanceState.getString("type");
			catCode = savedInstanceState.getString("catCode");
		}
		else {
			authorId = getArguments().getString("authorId");
			type = getArguments().getString("type");
			catCode = getArguments().getString("catCode");
		}

		// Covers the case where the visibility hint arrived before the activity was attached, when
		// setUserVisibleHint could not fetch.
		if (visibleToUser && !requested) {
			requested = true;
			fetchList();
		}
		// Restores the right panel on recreation. Existing items hide the progress bar, and a
		// finished fetch with no items shows the error panel again.
		if (items!=null && !items.isEmpty())
		{
			rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);
		}
		else if (requested && !loading)
		{
			showError();
		}
		// Built after fetchList may already have queued a request. The response arrives later on
		// the main thread, so the adapter exists by then.
		adapter = new VasthuCategoryAdapter(activity, items);
		recyclerView.setAdapter(adapter);
		TextView refresh=rootView.findViewById(R.id.tryagain);
		refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reload();
			}
		});
		return rootView;
	}
	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that setUserVisibleHint will not fetch while detached.
		this.activity = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("authorId",authorId);
		outState.putString("type",type);
		outState.putString("catCode",catCode);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		visibleToUser = isVisibleToUser;
		if (visibleToUser && !requested) {
			authorId = getArguments().getString("authorId");
			type = getArguments().getString("type");
			catCode = getArguments().getString("catCode");
			// When the activity is null, `requested` stays false, so onCreateView starts the fetch
			// later if the fragment is still marked visible.
			if (activity!=null)
			{
				requested = true;
				fetchList();
			}
		}
	}
	/**
	 * This needs rootView only. The Tamil view also applies the Bamini typeface and
	 * the retry label, while the English view only changes the message.
	 */
	public void showError()
	{
		rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);
		rootView.findViewById(R.id.onloaderror).setVisibility(View.VISIBLE);
		TextView setErrorMsg=rootView.findViewById(R.id.set_error_msg);
    	TextView refreshError=rootView.findViewById(R.id.tryagain);
    	if(!isEnglishView)
    	{
    		setErrorMsg.setTypeface(typeface,Typeface.BOLD);
    		refreshError.setTypeface(typeface,Typeface.BOLD);
        	setErrorMsg.setText(rootView.getResources().getString(R.string.NOINTERNET));
        	refreshError.setText(rootView.getResources().getString(R.string.tryagain));
    	}
        else
        	setErrorMsg.setText(rootView.getResources().getString(R.string.NOINTERNET_EN));
	}
}
