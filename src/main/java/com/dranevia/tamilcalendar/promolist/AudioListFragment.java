/*
 * Fetches a list of audio tracks and a contact promo from a URL given in the fragment arguments,
 * shows the tracks in a RecyclerView and opens the player when one is tapped. onCreateView builds
 * the views and starts the request, and the Volley response comes back to handleResponse, which
 * fills the list shared with the adapter and then binds the promo button. Failures and empty
 * results lead to showEmptyState and its retry link. The activity field, set in onAttach and
 * cleared in onDetach, makes callbacks that arrive after detaching do nothing.
 */
package com.dranevia.tamilcalendar.promolist;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.WrapContentLinearLayoutManager;
import com.dranevia.tamilcalendar.otc_music.AudioArtist;
import com.dranevia.tamilcalendar.otc_player.MediaPlayerActivity;
import com.dranevia.utils.NetworkUtils;
import com.dranevia.utils.PlayerState;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioListFragment extends Fragment implements TrackViewHolder.TrackClickListener  {

	private ProgressBar progressBar;
	private RecyclerView recyclerView;
	private ArrayList items;
	private AudioAdapter adapter;
	private View rootView;
	private String requestParams;
	private boolean englishView;
	private Activity activity;
	private TextView promoText;
	private ImageView promoIcon;
	private RelativeLayout promoLayout;
	private SharedPreferences preferences;

	public AudioListFragment() {
	}

	/**
	 * Sends one request to url; "Y" in isPostReq, in any case, selects POST and any other value
	 * GET, e.g. "y" gives POST and "N" gives GET.
	 */
	public void postRequest(String url, final String pData, String isPostReq) {
		int postMode = Request.Method.GET;
		if (isPostReq.equalsIgnoreCase("Y")) {
			postMode = Request.Method.POST;
		}
		StringRequest mReq = new StringRequest(postMode, url.trim(), response -> handleResponse(response),
			this::onRequestError) {
			@Override
			protected Map getParams() {
				UserInfoProvider userInfoProvider = new UserInfoProvider(activity);
				Map<String, String> params = new HashMap<>();
				params.put("pData", pData);
				params.put("appDetails", userInfoProvider.getAppInfoJson());
				params.put("userDetails", userInfoProvider.getUserInfoJson());
				return params;
			}

		};
		// Clearing the whole Volley cache first means the answer comes from the server rather than
		// from an earlier cached response.
		VolleyManager.getInstance(activity).getRequestQueue().getCache().clear();
		VolleyManager.getInstance(activity).addRequestWithTag(mReq, "PROMO_LIST");

	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);

		englishView = preferences.getBoolean("ENGLISH_VIEW", false);

		rootView = inflater.inflate(R.layout.fragment_promo, container, false);
		requestParams = getArguments().getString("value");

		items = new ArrayList();
		recyclerView = rootView.findViewById(R.id.promo_list);
		WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(activity);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);

		adapter = new AudioAdapter(activity, items, this);
		recyclerView.setAdapter(adapter);

		progressBar = rootView.findViewById(R.id.audioProgressBar);
		progressBar.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.GONE);

		promoLayout = rootView.findViewById(R.id.actionButton);
		promoText = rootView.findViewById(R.id.actionText);
		promoIcon = rootView.findViewById(R.id.actionIcon);
		
		TextView tryAgain = rootView.findViewById(R.id.tv_try_again);
		tryAgain.setOnClickListener(view -> onRetryClick(view));

		requestPromos();

		return rootView;

	}

	private void requestPromos() {
		try {
			JSONObject jsonResponse;
			// Unparseable JSON or a missing url, pData or canPost key ends here with the exception
			// printed and no request sent.
			jsonResponse = new JSONObject(requestParams);
			postRequest(jsonResponse.getString("url"), jsonResponse.getString("pData"), jsonResponse.getString("canPost"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onRequestError(VolleyError error) {
		// A late error after onDetach changes nothing, and an error while rows are already shown
		// keeps them instead of switching to the empty view.
		if (activity != null) {
			if (items.size() == 0) {
				showEmptyState();
			}
		}
	}

	private void handleResponse(String response) {
		if (activity != null) {
			String contact = null;
			// Only a non-empty body reaches the parser; null or "" fall to the else branch, which
			// shows the empty view if nothing is loaded yet.
			if (response != null && !response.isEmpty()) {
				progressBar.setVisibility(View.GONE);
				recyclerView.setVisibility(View.VISIBLE);
				try {
					JSONObject jsonObject = new JSONObject(response);
					// contact and share are required: if either is missing, the JSONException
					// skips the whole list and the promo button.
					JSONObject contactObject = jsonObject.getJSONObject("contact");
					JSONObject shareObject = jsonObject.getJSONObject("share");
					// Stored under AUDIO_SHARE in the default preferences, replacing any earlier
					// value.
					preferences.edit().putString("AUDIO_SHARE", shareObject.getString("canShareAudio")).apply();
					contact = contactObject.toString();
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					int audioCount = jsonArray.length();
					// A missing field in any entry stops parsing of the whole list
					for (int i = 0; i < audioCount; i++) {
						AudioArtist item = new AudioArtist();
						JSONObject audioO = jsonArray.getJSONObject(i);
						String aID = audioO.getString("audio_id");
						JSONObject audioInfoObject = audioO.getJSONObject("audio_info");
						String audioInfo = audioInfoObject.toString();
						String aDesc = audioInfoObject.getString("audio_desc");

						String aAllowInfo = audioO.getString("audio_can_show_info");
						String views = audioO.getString("audio_total_views");
						String aTitle = audioO.getString("audio_title");
						String artist = audioO.getString("audio_artist");
						String duration = audioO.getString("audio_duration");
						String thumbnail = audioO.getString("audio_t_img");
						String zoomImage = audioO.getString("audio_z_img");
						String fileUrl = audioO.getString("audio_url");
						String dpseq = audioO.getString("audio_img_seq");
						String audioBtnTxt = audioO.getString("audio_btn_txt");

						String dPage = audioO.getString("audio_dp_details");
						String trackingUrl = audioO.getString("audio_tracking_url");
						String canTrack = audioO.getString("audio_api_cantrack");
						String aCanTrack = audioO.getString("audio_a_cantrack");
						String aData = audioO.getString("audio_a_data");

						item.setUrl(aCanTrack);
						item.setEmail(aData);
						item.setCanTrackAuthInfo(trackingUrl);
						item.setContact(canTrack);
						item.setPageSettings(dPage);
						item.setArtistId(aID);
						item.setSortKey(audioInfo);
						item.setArtistUrl(aDesc);
						item.setShowTrackInfo(aAllowInfo);

						item.setSubtitle(views);
						item.setName(aTitle);
						item.setCount(artist);
						item.setAudioViews(duration);
						item.setImage(thumbnail);
						item.setCanShowAuthInfo(zoomImage);
						item.setAnalyticsValue(fileUrl);
						item.setDescription(dpseq);
						item.setInfo(audioBtnTxt);
						// Items are added one at a time, so with three entries where the second
						// lacks audio_url, the first stays in the list, the loop stops, and the
						// catch below still notifies the adapter so that one row appears.
						items.add(item);
					}
					adapter.notifyDataSetChanged();
					// The promo button is bound only after the whole list has parsed.
					bindPromo(contact);
					if (items.size() == 0) {
						showEmptyState();
					}
					return;
				} catch (JSONException e) {
					e.printStackTrace();
					adapter.notifyDataSetChanged();
				}

				// After a parse failure the empty view appears only if not a single entry was
				// added.
				if (items.size() == 0) {
					showEmptyState();
				}
			} else {
				if (items.size() == 0) {
					showEmptyState();
				}
			}
		}
	}

	private void bindPromo(String response) {
		try {
			// response is the contact object; phone, email and web are all read before any check,
			// so a missing one leaves the button unchanged.
			JSONObject eventObj = new JSONObject(response);
			JSONObject phoneObj = eventObj.getJSONObject("phone");
			JSONObject emailObj = eventObj.getJSONObject("email");
			JSONObject webObj = eventObj.getJSONObject("web");
			// Phone is checked before email: e.g. phone show "N", email show "Y" and web show "N"
			// gives the email icon and email btnText. The chosen object's JSON becomes the view
			// tag that onPromoClick reads.
			if (phoneObj.getString("show").equalsIgnoreCase("Y")) {
				promoLayout.setVisibility(View.VISIBLE);
				promoText.setText(phoneObj.getString("btnText"));
				promoIcon.setImageResource(R.drawable.ic_action_phone_btn);
				promoLayout.setTag(phoneObj.toString());
			} else if (emailObj.getString("show").equalsIgnoreCase("Y")) {
				promoLayout.setVisibility(View.VISIBLE);
				promoText.setText(emailObj.getString("btnText"));
				promoIcon.setImageResource(R.drawable.ic_action_email_btn);
				promoLayout.setTag(emailObj.toString());
			}

			// The web button takes precedence over phone and email
			if (webObj.getString("show").equalsIgnoreCase("Y")) {
				promoLayout.setVisibility(View.VISIBLE);
				promoText.setText(webObj.getString("btnText"));
				promoIcon.setImageResource(R.drawable.ic_action_website_btn);
				promoLayout.setTag(webObj.toString());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The click listener is attached even when no button was made visible or parsing failed.
		promoLayout.setOnClickListener(view -> onPromoClick(view));
	}

	private void onPromoClick(View v) {
		try {
			// Reads back the tag set in bindPromo; only promoData whose type is PROMO, in any
			// case, is handed to PromoFunction with its actionType and data.
			JSONObject json = new JSONObject(v.getTag().toString());
			JSONObject jsonObj = json.getJSONObject("promoData");

			if (jsonObj.getString("type").equalsIgnoreCase("PROMO")) {
				PromoFunction promoFunction = new PromoFunction();
				String promoAct = jsonObj.getString("actionType");
				JSONObject promoActionData = jsonObj.getJSONObject("data");
				promoFunction.setPromotion(promoAct, promoActionData.toString(), getActivity());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void onRetryClick(View rootView) {
		tryAgain();
	}

	private void openPlayer(AudioArtist item) {
		// The player opens only when the status equals ONLINE, ignoring case; otherwise a short
		// toast in the chosen language is shown.
		String networkStatus = NetworkUtils.getNetworkStatus(activity);
		if (networkStatus.equalsIgnoreCase("ONLINE")) {
			// The playlist is rebuilt before indexOf so the index passed to the player refers to
			// the list PlayerState now holds, in this screen's order.
			syncPlaylist();
			Intent playerIntent = new Intent(activity, MediaPlayerActivity.class);
			playerIntent.putExtra("audioIndex", PlayerState.playlist.indexOf(item));
			playerIntent.putExtra("is_click", true);
			startActivity(playerIntent);
		} else {
			Toast.makeText(activity, getResources().getString(englishView ? R.string.offline_no_audio : R.string.tamil_offline_no_audio), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Replaces the global PlayerState playlist with this screen's AudioArtist entries, skipping
	 * entries of any other type.
	 */
	public void syncPlaylist() {
		ArrayList<AudioArtist> artistItems = new ArrayList<>();
		for (Object item : items) {
			if (item instanceof AudioArtist) {
				artistItems.add((AudioArtist) item);
			}
		}
		PlayerState.playlist.clear();
		PlayerState.playlist.addAll(artistItems);
	}

	@Override
	public void onTrackClick(AudioArtist track, int position) {
		openPlayer(track);
	}

	@Override
	public void onTrackButtonClick(AudioArtist track, int position) {
		openPlayer(track);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		activity = null;
	}

	public void tryAgain() {
		// Retry refetches only while the list is empty, restoring the same loading state that
		// onCreateView sets up.
		if (items.size() == 0) {
			recyclerView.setVisibility(View.GONE);
			rootView.findViewById(R.id.audioProgressBar).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.ll_empty_view).setVisibility(View.GONE);
			requestPromos();
		}
	}

	public void showEmptyState() {
		// Uses activity for resources, so the fragment must be attached; the callbacks above check
		// that first. The message and retry label follow ENGLISH_VIEW, which defaults to the Tamil
		// strings.
		rootView.findViewById(R.id.audioProgressBar).setVisibility(View.GONE);
		rootView.findViewById(R.id.ll_empty_view).setVisibility(View.VISIBLE);
		TextView emptyMessage = rootView.findViewById(R.id.tv_empty_message);
		TextView tryAgain = rootView.findViewById(R.id.tv_try_again);
		emptyMessage.setText(activity.getResources().getString(englishView ? R.string.offline_no_audio : R.string.tamil_offline_no_audio));
		tryAgain.setText(activity.getResources().getString(englishView ? R.string.try_again : R.string.tamil_try_again));
	}
}
