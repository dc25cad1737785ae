/*
 * Shows a list of audio promotions fetched from a server and starts playback when one is tapped.
 * onCreateView reads a JSON request config from the "value" argument, builds the items list and
 * its adapter, and then calls loadPromoList, which passes url, pData and canPost to requestPromos.
 * The Volley response is parsed into AudioItem objects that are appended to items. The adapter is
 * then notified, and the single contact button is bound from the response's contact block. A tap
 * copies the audio entries into the static AudioPlaylist and opens MediaPlayerActivity at the
 * tapped index; a failure while nothing is loaded shows the retry panel.
 */
package com.dranevia.tamilcalendar.promolist;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.WrapContentLinearLayoutManager;
import com.dranevia.tamilcalendar.otc_music.AudioItem;
import com.dranevia.tamilcalendar.otc_player.MediaPlayerActivity;
import com.dranevia.utils.AudioPlaylist;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.NetworkUtils2;
import com.dranevia.utils.VolleyManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioPromoFragment extends Fragment implements AudioPromoViewHolder.AudioPromoListener {

    private View rootView;
    private ProgressBar progressBar;
    private RecyclerView promoRecycler;
    private AudioPromoAdapter adapter;
    /**
     * This list is shared by reference with the adapter and is only ever appended to. Its being
     * empty is what lets retryLoad and the error panel fire.
     */
    private ArrayList<Object> items;
    private SharedPreferences prefs;
    private boolean englishView;

    /**
     * Set in onAttach and cleared in onDetach. The Volley callbacks check it for null so that
     * responses arriving after detach do nothing.
     */
    private Activity activity;
    /**
     * JSON text with url, pData and canPost keys, parsed again on every load.
     */
    private String requestConfig;

    private RelativeLayout contactContainer;
    private TextView contactTypeText;
    private ImageView contactTypeIcon;

    /**
     * Chooses one action for the single contact button. Phone beats email, but web is checked
     * afterwards and overwrites either one when its show flag is "Y" in any case. For example,
     * phone "Y" with web "y" ends with the web text, the web icon and the web JSON as the tag. The
     * chosen object's JSON goes into the view tag so the click handler can read it later.
     */
    private void bindContactInfo(String contact) {

        try {

            JSONObject contactObj = new JSONObject(contact);

            // All three keys must be present. A missing one throws before anything is shown, and
            // the exception is only logged.
            JSONObject contactPhoneObj = contactObj.getJSONObject("phone");
            JSONObject contactEmailObj = contactObj.getJSONObject("email");
            JSONObject contactWebObj = contactObj.getJSONObject("web");

            if (contactPhoneObj.getString("show").equalsIgnoreCase("Y")) {
                contactContainer.setVisibility(View.VISIBLE);
                contactTypeText.setText(contactPhoneObj.getString("btnText"));
                contactTypeIcon.setImageResource(R.drawable.promo_call);
                contactContainer.setTag(contactPhoneObj.toString());
            } else {
                if (contactEmailObj.getString("show").equalsIgnoreCase("Y")) {
                    contactContainer.setVisibility(View.VISIBLE);
                    contactTypeText.setText(contactEmailObj.getString("btnText"));
                    contactTypeIcon.setImageResource(R.drawable.promo_email);
                    contactContainer.setTag(contactEmailObj.toString());
                }
            }

            if (contactWebObj.getString("show").equalsIgnoreCase("Y")) {
                contactContainer.setVisibility(View.VISIBLE);
                contactTypeText.setText(contactWebObj.getString("btnText"));
                contactTypeIcon.setImageResource(R.drawable.promo_web);
                contactContainer.setTag(contactWebObj.toString());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The listener is attached even when parsing failed, and it works from whatever tag the
        // view holds at click time.
        contactContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Re-parses the stored contact JSON. Only a nested promoData whose type is
                    // "PROMO" runs PromoFunction, which receives its actionType and its data
                    // object serialized to a string.
                    JSONObject actionObject = new JSONObject(v.getTag().toString());
                    JSONObject promoData = actionObject.getJSONObject("promoData");
                    if (promoData.getString("type").equalsIgnoreCase("PROMO")) {
                        PromoFunction promoFunction = new PromoFunction();
                        promoFunction.setPromotion(promoData.getString("actionType"), promoData.getJSONObject("data").toString(), getActivity());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Parses requestConfig on every call, so a retry repeats the first request exactly. Bad JSON
     * or a missing key is only logged, and no request is sent.
     */
    private void loadPromoList() {
        try {
            JSONObject jsonObject = new JSONObject(requestConfig);
            String url = jsonObject.getString("url");
            String name = jsonObject.getString("pData");
            String canPost = jsonObject.getString("canPost");
            requestPromos(url, name, canPost);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * NetworkUtils2.isOnline returns a status string, and only "ONLINE" (ignoring case) proceeds.
     * Otherwise a short toast appears in the language chosen by englishView.
     */
    private void playAudio(AudioItem audioItem) {
        if (NetworkUtils2.isOnline(activity).equalsIgnoreCase("ONLINE")) {
            // The playlist is rebuilt just before the player starts, so the index refers to the
            // current items. For items A, B, C and a tap on B, the playlist becomes A, B, C and
            // audioIndex is 1.
            updatePlaylist();
            Intent intent = new Intent(activity, MediaPlayerActivity.class);
            intent.putExtra("audioIndex", AudioPlaylist.playlist.indexOf(audioItem));
            intent.putExtra("is_click", true);
            startActivity(intent);
        } else {
            Toast.makeText(activity, getResources().getString(englishView ? R.string.NOINTERNET_EN : R.string.OTC_NOINTERNET), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Queues one StringRequest. canPost "Y" in any case selects POST and anything else selects
     * GET, and surrounding whitespace is trimmed from the URL. Parsed results are appended to
     * items and never replace them.
     */
    public void requestPromos(final String url, final String pData, String canPost) {

        StringRequest strReq = new StringRequest(canPost.equalsIgnoreCase("Y") ? Request.Method.POST : Request.Method.GET, url.trim(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Once onDetach has cleared activity, the whole response is ignored.
                if (activity != null) {

                    // An empty body counts as a failure, but the error panel appears only when
                    // nothing has been loaded yet.
                    if (response == null || response.isEmpty()) {
                        if (items.size() == 0) {
                            showLoadError();
                        }
                    } else {

                        // The list is revealed before parsing. If parsing then fails with no
                        // items, showLoadError hides the progress bar and shows the error panel
                        // instead.
                        progressBar.setVisibility(View.GONE);
                        promoRecycler.setVisibility(View.VISIBLE);
                        try {

                            JSONObject result = new JSONObject(response);

                            JSONObject contactObject = result.getJSONObject("contact");
                            JSONObject shareObject = result.getJSONObject("share");
                            String canShare = shareObject.getString("canShareAudio");
                            // The share flag is stored in the default preferences under
                            // AUDIO_SHARE; this fragment never reads it back.
                            prefs.edit().putString("AUDIO_SHARE", canShare).apply();
                            String contact = contactObject.toString();
                            JSONArray audioArray = result.getJSONArray("list");

                            int jsonLength = audioArray.length();

                            // Every field below is required. The first missing key throws, which
                            // ends the loop, keeps the items already added, and skips the notify
                            // and the contact binding.
                            for (int i = 0; i < jsonLength; i++) {
                                AudioItem audioItem = new AudioItem();
                                JSONObject audioObject = audioArray.getJSONObject(i);
                                String audioId = audioObject.getString("audio_id");
                                JSONObject audioInfoObj = audioObject.getJSONObject("audio_info");
                                // audio_info is kept whole as JSON text, and its audio_desc is
                                // also copied out as the description.
                                String audioInfo = audioInfoObj.toString();
                                String audioDesc = audioInfoObj.getString("audio_desc");
                                String audioCanShowInfo = audioObject.getString("audio_can_show_info");
                                String audioTotalViews = audioObject.getString("audio_total_views");
                                String audioTitle = audioObject.getString("audio_title");
                                String audioArtist = audioObject.getString("audio_artist");
                                String audioDuration = audioObject.getString("audio_duration");
                                String audioThumbnail = audioObject.getString("audio_t_img");
                                String audioSmallImage = audioObject.getString("audio_z_img");
                                String audioUrl = audioObject.getString("audio_url");
                                String audioImageSeq = audioObject.getString("audio_img_seq");
                                String audioBtnTxt = audioObject.getString("audio_btn_txt");

                                String dpDetails = audioObject.getString("audio_dp_details");

                                String aTrackingUrl = audioObject.getString("audio_tracking_url");
                                String apiCanTrack = audioObject.getString("audio_api_cantrack");
                                String aCanTrack = audioObject.getString("audio_a_cantrack");
                                String aData = audioObject.getString("audio_a_data");

                                audioItem.setACanTrack(aCanTrack);
                                audioItem.setAData(aData);
                                audioItem.setTrackingUrl(aTrackingUrl);
                                audioItem.setApiCanTrack(apiCanTrack);

                                audioItem.setDpDetails(dpDetails);
                                audioItem.setId(audioId);
                                audioItem.setAudioInfo(audioInfo);
                                audioItem.setDesc(audioDesc);
                                audioItem.setCanShowInfo(audioCanShowInfo);
                                audioItem.setTotalViews(audioTotalViews);
                                audioItem.setTitle(audioTitle);
                                audioItem.setArtist(audioArtist);
                                audioItem.setDuration(audioDuration);
                                audioItem.setTImg(audioThumbnail);
                                audioItem.setZImg(audioSmallImage);
                                audioItem.setUrl(audioUrl);
                                audioItem.setImgSeq(audioImageSeq);
                                audioItem.setBtnTxt(audioBtnTxt);
                                items.add(audioItem);
                            }

                            // One full refresh after the loop is enough because the adapter holds
                            // this same list.
                            adapter.notifyDataSetChanged();

                            bindContactInfo(contact);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (items.size() == 0) {
                                showLoadError();
                            }
                        }
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (activity != null) {
                    // Network and HTTP errors surface only while the list is still empty.
                    if (items.size() == 0) {
                        showLoadError();
                    }
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                UserInfoProvider deviceInfo = new UserInfoProvider(activity);
                Map<String, String> params = new HashMap<String, String>();
                params.put("pData", pData);
                params.put("appDetails", deviceInfo.getAppInfoJson());
                params.put("userDetails", deviceInfo.getUserInfoJson());
                return params;
            }
        };

        // Empties the entries of the queue's cache before the request is queued under the
        // PROMO_LIST tag.
        VolleyManager.getInstance(activity).getRequestQueue().getCache().getEntries().clear();
        VolleyManager.getInstance(activity).addRequestWithTag(strReq, "PROMO_LIST");
    }

    /**
     * Clearing the static list first drops whatever it held before, so it ends up mirroring items
     * in the same order.
     */
    public void updatePlaylist() {
        // Only audio entries go into the shared player list
        ArrayList<AudioItem> tempList = new ArrayList<>();
        for (Object obj : items) {
            if (obj instanceof AudioItem) {
                tempList.add((AudioItem) obj);
            }
        }
        AudioPlaylist.playlist.clear();
        AudioPlaylist.playlist.addAll(tempList);
    }

    /**
     * Reloads only when nothing has loaded, so extra taps cannot append a second copy of the list.
     * It restores the loading state before requesting: progress bar shown, list and error panel
     * hidden.
     */
    public void retryLoad() {
        if (items.size() == 0) {
            promoRecycler.setVisibility(View.GONE);
            rootView.findViewById(R.id.progress_async).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.dash_onloaderror).setVisibility(View.GONE);
            loadPromoList();
        }
    }

    @Override
    public void onAudioItemClick(AudioItem audioItem, int position) {
        // Row taps and play taps start playback the same way.
        playAudio(audioItem);
    }

    @Override
    public void onAttach(Activity activity) {
        // Keeps the host activity for the preference, network and resource calls made later.
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // ENGLISH_VIEW, false by default, chooses between the _EN strings and the other set.
        englishView = prefs.getBoolean("ENGLISH_VIEW", false);
        rootView = inflater.inflate(R.layout.promo_recylerview_layout, container, false);

        // Requires an arguments bundle holding "value"; without a bundle this line throws.
        requestConfig = getArguments().getString("value");

        // items and the adapter must exist before loadPromoList, because the response callback
        // appends to one and notifies the other.
        items = new ArrayList<>();

        promoRecycler = rootView.findViewById(R.id.promo_list_recylerview);
        promoRecycler.setLayoutManager(new WrapContentLinearLayoutManager(activity));
        promoRecycler.setHasFixedSize(true);
        adapter = new AudioPromoAdapter(activity, items, this);
        promoRecycler.setAdapter(adapter);

        progressBar = rootView.findViewById(R.id.progress_async);
        // Starts in the loading state, with the list hidden until a non-empty response arrives.
        progressBar.setVisibility(View.VISIBLE);
        promoRecycler.setVisibility(View.GONE);

        contactContainer = rootView.findViewById(R.id.contact_container);
        contactTypeText = rootView.findViewById(R.id.contact_type_text);
        contactTypeIcon = rootView.findViewById(R.id.contact_img_type);

        TextView retryTxt = rootView.findViewById(R.id.dash_tryagain);
        retryTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reuses retryLoad, which ignores taps once items exist.
                retryLoad();
            }
        });

        loadPromoList();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Lets pending Volley callbacks return early instead of touching this fragment's views.
        activity = null;
    }

    @Override
    public void onAudioItemPlay(AudioItem audioItem, int position) {
        // Same playback path as a row tap.
        playAudio(audioItem);
    }

    /**
     * Switches from the spinner to the error panel and sets both labels in the chosen language. It
     * dereferences activity, so both callers check it for null first.
     */
    public void showLoadError() {

        rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);
        rootView.findViewById(R.id.dash_onloaderror).setVisibility(View.VISIBLE);

        TextView setErrorTxt = rootView.findViewById(R.id.dash_set_error_msg);
        TextView tryAgainLblTxt = rootView.findViewById(R.id.dash_tryagain);

        setErrorTxt.setText(activity.getResources().getString(englishView ? R.string.NOINTERNET_EN : R.string.OTC_NOINTERNET));
        tryAgainLblTxt.setText(activity.getResources().getString(englishView ? R.string.tryagain_en : R.string.otc_tryagain));

    }
}
