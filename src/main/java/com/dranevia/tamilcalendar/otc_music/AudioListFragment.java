/*
 * Shows one tab of paged audio entries, fetched by a Volley POST and parsed into AudioArtist
 * objects in displayList, which ArtistAdapter renders. The first page is requested once, by
 * setUserVisibleHint or onCreateView, whichever finds the tab visible with a view and an activity.
 * Further pages start from the adapter's load-more callback, where loadMoreItems appends a null
 * placeholder and sends endIndex as the start. parseAudioList collects one page in audioList, and
 * appendLoadedItems swaps the placeholder for it. Errors show the try-again screen when nothing is
 * listed and otherwise drop the placeholder. Tapping an entry copies the listed entries into
 * PlayerState.playlist and opens MediaPlayerActivity.
 */
package com.dranevia.tamilcalendar.otc_music;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.WrapContentLinearLayoutManager;
import com.dranevia.tamilcalendar.otc_player.MediaPlayerActivity;
import com.dranevia.utils.NetworkUtils;
import com.dranevia.utils.PlayerState;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioListFragment extends Fragment implements ArtistViewHolder.ArtistActionListener {

    /**
     * Holds only the latest parsed page; it is cleared before each parse and then appended to
     * displayList.
     */
    ArrayList audioList = new ArrayList();
    private ArtistAdapter adapter;
    /**
     * Entries shown by the adapter: AudioArtist objects plus, while a page is loading, one
     * trailing null placeholder. Every change here is followed by an adapter notification.
     */
    private ArrayList displayList = new ArrayList();
    private FrameLayout containerLayout;
    private Handler handler = new Handler();
    private RecyclerView recyclerView;
    /**
     * Paging cursor returned by the server and sent back as startIndex; 0 requests the first page.
     */
    private int endIndex = 0;
    private String tabCode,audioType;
    private Activity activity;
    private View rootView;
    private boolean isSubscribed;
    private SharedPreferences prefs;
    /**
     * The server's loadMore flag; loadMoreItems requests another page only while it equals "Y",
     * ignoring case.
     */
    private String loadMore = "Y";
    /**
     * dataRequested makes the visibility paths send the first request only once per fragment
     * instance.
     */
    private boolean englishView, visible = false, dataRequested = false;
    /**
     * Kept so onCreateView can show the error screen again when the view is rebuilt after a failed
     * first load.
     */
    private boolean loadFailed = false;
    int nativeAdsItemCount = 5, adOffset = 0;
    private String defaultTabCode = "audio_devotional";

    public static Fragment newInstance(Bundle infoBundle) {
        Fragment fragment = new AudioListFragment();
        fragment.setArguments(infoBundle);
        return fragment;

    }

    /**
     * Needs rootView and activity to be set. The error argument is not displayed; the message and
     * button text come from string resources in English or Tamil, chosen by englishView.
     */
    public void showError(String error) {
        loadFailed = true;
        rootView.findViewById(R.id.audioProgressLayout).setVisibility(View.GONE);
        rootView.findViewById(R.id.audioTryAgainLayout).setVisibility(View.VISIBLE);
        TextView mainText = rootView.findViewById(R.id.audioErrorText);
        TextView buttonText = rootView.findViewById(R.id.audioTryAgainButton);
        mainText.setText(activity.getResources().getString((englishView ? R.string.audio_network_error_en : R.string.audio_network_error_ta)));
        buttonText.setText(activity.getResources().getString((englishView ? R.string.try_again_en : R.string.try_again_ta)));
    }

    //load Audio using Volley
    public void loadAudioList() {

        // The endpoint depends on audioType, compared ignoring case: "speeches" and "devotional"
        // get their own lists, and any other value falls to the last one.
        String url = "";
        UrlProvider urlProvider = new UrlProvider(activity);
        if(audioType.equalsIgnoreCase("speeches")){
            url = urlProvider.getUrlForKey("OTC") + "/apps_v1/api/get_v2stories_list.php";
        }else if(audioType.equalsIgnoreCase("devotional")){
            url = urlProvider.getUrlForKey("OTC") + "/apps_v1/api/get_devotional_list.php";
        }else {
            url = urlProvider.getUrlForKey("OTC") + "/apps_v1/api/get_cclassical_list.php";
        }

        // Volley delivers the response or error on the main thread after this method returns.
        // parseAudioList and handleLoadError both do nothing once the fragment is detached.
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> parseAudioList(response),
                error -> handleLoadError(error)) {
            @Override
            protected Map getParams() {
                // startIndex is the endIndex from the last parsed page, so a first request sends
                // 0; tabCode comes from the fragment arguments.
                Map<String, String> params = new HashMap<String, String>();
                UserInfoProvider info = new UserInfoProvider(activity);
                params.put("appDetails", info.getAppInfoJson());
                params.put("userDetails", info.getUserInfoJson());
                params.put("startIndex", String.valueOf(endIndex));
                params.put("tabCode", tabCode);
                return params;
            }
        };
        VolleyManager.getInstance(activity).addRequestWithTag(postRequest,"AUDIO_LIST");
    }

    private void parseAudioList(String response) {
        if (activity != null) {

            if (response != null && !response.isEmpty()) {
                AudioArtist audio;

                try {
                    // Expects data.loadMore, data.endIndex as an integer and data.list as an
                    // array. The cursor and flag are stored before the items are read.
                    JSONObject result = new JSONObject(response);
                    JSONObject list = result.getJSONObject("data");
                    loadMore = list.getString("loadMore");
                    endIndex = list.getInt("endIndex");
                    JSONArray items = list.getJSONArray("list");
                    int len = items.length();
                    audioList.clear();
                    for (int i = 0; i < len; i++) {
                        audio = new AudioArtist();
                        // getString and getJSONObject throw if a key is missing, so one incomplete
                        // item sends the whole page to the catch block.
                        JSONObject item = items.getJSONObject(i);
                        String audio_id = item.getString("audio_id");
                        JSONObject audioArtist = item.getJSONObject("audio_info");
                        // The sort key is the whole audio_info object serialised as text;
                        // audio_desc inside it goes to setArtistUrl.
                        String sort_key = audioArtist.toString();
                        String artist_url = audioArtist.getString("audio_desc");
                        String showTrackInfo = item.getString("audio_can_show_info");
                        String subtitle = item.getString("audio_total_views");
                        String audioName = item.getString("audio_title");
                        String audioCount = item.getString("audio_artist");
                        String audioDuration = item.getString("audio_duration");
                        String audioImage = item.getString("audio_t_img");
                        String canShowAuthInfo = item.getString("audio_z_img");
                        String analyticsValue = item.getString("audio_url");
                        String description = item.getString("audio_img_seq");
                        String pageSettings = item.getString("audio_dp_details");

                        // Values go to setters by JSON key, not by the local names:
                        // audio_a_cantrack to setUrl, audio_a_data to setEmail, audio_tracking_url
                        // to setCanTrackAuthInfo and audio_api_cantrack to setContact.
                        String url = item.getString("audio_tracking_url");
                        String contact = item.getString("audio_api_cantrack");
                        String email = item.getString("audio_a_cantrack");
                        String password = item.getString("audio_a_data");
                        audio.setUrl(email);
                        audio.setEmail(password);
                        audio.setCanTrackAuthInfo(url);
                        audio.setContact(contact);
                        audio.setPageSettings(pageSettings);

                        audio.setArtistId(audio_id);
                        audio.setSortKey(sort_key);
                        audio.setArtistUrl(artist_url);
                        audio.setShowTrackInfo(showTrackInfo);
                        audio.setSubtitle(subtitle);
                        audio.setName(audioName);
                        audio.setCount(audioCount);
                        audio.setAudioViews(audioDuration);
                        audio.setImage(audioImage);
                        audio.setCanShowAuthInfo(canShowAuthInfo);
                        audio.setAnalyticsValue(analyticsValue);
                        audio.setDescription(description);

                        audioList.add(audio);
                    }
                    // Runs only after every item has parsed, so a failed page adds nothing to the
                    // list.
                    appendLoadedItems();

                } catch (JSONException e) {
                    e.printStackTrace();
                    // With nothing listed yet, the full error screen appears; otherwise only the
                    // loading placeholder is removed. The strings passed to showError are not
                    // displayed.
                    if (displayList.size() == 0) {
                        showError("GetAudioList 1");
                    } else {
                        handleLoadError(null);
                    }
                }
            } else {
                // A null or empty body is handled the same way as unparsable JSON.
                if (displayList.size() == 0) {
                    showError("GetAudioList 2");
                } else {
                    handleLoadError(null);
                }
            }
        }
    }


    //Handle Error while Loading
    private void handleLoadError(VolleyError error) {
        // Also reached from parseAudioList with a null error. When entries are listed, the last
        // one is taken to be the null placeholder added by loadMoreItems.
        if (activity != null) {
            if (displayList.size() == 0) {
                showError("onErrorResponse");
            } else {
                if (displayList.size() != 0) {
                    displayList.remove(displayList.size() - 1);
                    // After removal, the size equals the placeholder's old index; for example, [A,
                    // B, null] loses index 2 and its size becomes 2.
                    adapter.notifyItemRemoved(displayList.size());
                    adapter.notifyDataSetChanged();
                    adapter.setLoaded();
                }
            }
        }
    }


    private static void dismissDialog(final Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void onTryAgainClick(View v) {
        tryAgain();
    }

    private void loadMoreItems() {
        // When the server has said there are no more pages, nothing is appended and no request
        // goes out.
        if(loadMore.equalsIgnoreCase("Y")) {
            displayList.add(null);
            handler.post(new NotifyInsertRunnable(this));
            loadAudioList();
        }
    }

    /**
     * The queue is rebuilt first so that index matches PlayerState.playlist. indexOf returns -1 if
     * the item is absent.
     */
    public void playAudio(AudioArtist audio) {
        // Any status other than "ONLINE", ignoring case, only shows a short network-error toast.
        if (NetworkUtils.getNetworkStatus(activity).equalsIgnoreCase("ONLINE")) {
            updatePlaybackQueue();
            int index = PlayerState.playlist.indexOf(audio);
            Intent intent = new Intent(activity, MediaPlayerActivity.class);
            intent.putExtra("audioIndex", index);
            intent.putExtra("is_click",true);
            startActivity(intent);
        } else {
            Toast.makeText(activity, getResources().getString((englishView ? R.string.audio_network_error_en : R.string.audio_network_error_ta)), Toast.LENGTH_SHORT).show();
        }
    }


    public void showDescriptionDialog(String description) {
        final Dialog descriptionDialog;
        try {
            // The argument must be JSON text with "subTitle" and "desc" keys. Bad JSON or a
            // missing key is only logged, and no dialog appears because show is the last step.
            JSONObject result = new JSONObject(description);
            descriptionDialog = new Dialog(activity, android.R.style.Theme_Dialog);
            descriptionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            descriptionDialog.setContentView(R.layout.activity_audio_description);
            TextView artistName = descriptionDialog.findViewById(R.id.artistName);
            TextView descriptionText = descriptionDialog.findViewById(R.id.description);
            artistName.setText(result.getString("subTitle"));
            // Each "NLN" marker becomes a line break, so "Line oneNLNLine two" shows on two lines.
            descriptionText.setText(result.getString("desc").replace("NLN","\n"));
            descriptionDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView btnClose = descriptionDialog.findViewById(R.id.textView12);
            btnClose.setText(getResources().getString((englishView ? R.string.okay_en : R.string.okay_ta)));
            btnClose.setOnClickListener(v -> dismissDialog(descriptionDialog, v));
            descriptionDialog.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void updatePlaybackQueue() {
        // Only AudioArtist entries are copied, so the null placeholder never enters the playlist:
        // [A, B, null] becomes [A, B].
        ArrayList queueP = new ArrayList();
        for (Object object : displayList) {
            if (object instanceof AudioArtist) {
                queueP.add((AudioArtist) object);
            }
        }
        PlayerState.playlist.clear();
        PlayerState.playlist.addAll(queueP);
    }

    public void appendLoadedItems() {
        if (displayList.size() == 0) {
            rootView.findViewById(R.id.audioProgressLayout).setVisibility(View.GONE);
        }
        // For later pages, the trailing entry is taken to be the placeholder: [A, B, null] plus
        // page [C, D] becomes [A, B, C, D].
        if (displayList.size() != 0) {
            displayList.remove(displayList.size() - 1);
            adapter.notifyItemRemoved(displayList.size());
        }
        displayList.addAll(audioList);
        adapter.notifyDataSetChanged();
        adapter.setLoaded();
    }

    @Override
    public void onItemClick(AudioArtist artist, int position) {
        if (position != -1) {
            playAudio(artist);
        }
    }

    @Override
    public void onItemMenu(AudioArtist artist, int position) {
        if (position != -1) {
            playAudio(artist);
        }
    }

    @Override
    public void onItemInfo(AudioArtist artist, int position) {
        // The artist URL field is passed to showDescriptionDialog, which parses it as JSON.
        if (position != -1) {
            showDescriptionDialog(artist.getArtistUrl());
        }
    }

    /**
     * Stores the host activity, which the network callbacks check for null; onDetach clears it.
     */
    @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            this.activity = activity;
        }

    @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.audio_fragment, container, false);
        // Subscription is true if either the yearly subscription flag or the donation flag is set.
        SharedPreferences preferences = activity.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        isSubscribed = preferences.getBoolean("YEARLY_SUBSCRIPTION", false);
        if (!isSubscribed) {
            isSubscribed = preferences.getBoolean("IS_DONATED", false);
        }

        //Get Preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        //Get Audio Launch Type to pick the list URL

        audioType = prefs.getString("AUDIO_TYPE", "");
        // englishView picks between the _en and _ta strings used by every message in this
        // fragment.
        englishView = prefs.getBoolean("ENGLISH_VIEW", false);
        nativeAdsItemCount = prefs.getInt("NATIVE_ADS_ITEM_COUNT", 0);


        containerLayout = rootView.findViewById(R.id.fragment_container);
        containerLayout.setBackgroundColor(ContextCompat.getColor(activity,R.color.background_transparent_black));

        recyclerView = rootView.findViewById(R.id.audio_recycler_view);

        RecyclerView.ItemAnimator animator  = recyclerView.getItemAnimator();
        animator.setChangeDuration(0);
        WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(activity);
        recyclerView.setLayoutManager(wrapContentLinearLayoutManager);
        recyclerView.setHasFixedSize(true);
        tabCode = getArguments().getString("tabCode");

        /*
         * Load Audio List if the tab is already visible
         */
        if(visible && !dataRequested){
            // Covers a visible hint that arrived before the view existed, when setUserVisibleHint
            // skipped the request because rootView was null. The response callback cannot run
            // until this method returns, and by then the adapter below exists.
            loadAudioList();
            dataRequested = true;
        }

        // Fields outlive the view, so a rebuilt view with entries already loaded skips the
        // spinner, and a failed first load shows its error again.
        if (!displayList.isEmpty()) {
            rootView.findViewById(R.id.audioProgressLayout).setVisibility(View.GONE);
        }
        if (loadFailed) {
            showError("onCreateView");
        }

        adapter = new ArtistAdapter(activity, recyclerView, displayList, this);
        recyclerView.setAdapter(adapter);

        TextView tryAgainButton = rootView.findViewById(R.id.audioTryAgainButton);

        /**
         * Button to handle error connecting to API, if network is not available
         */
        tryAgainButton.setOnClickListener(v -> onTryAgainClick(v));

        // Each load-more callback goes to loadMoreItems, which checks the server flag before
        // requesting.
        adapter.setOnLoadMoreListener(() -> loadMoreItems());
        return rootView;
    }

    @Override
        public void onDetach() {
            super.onDetach();
            activity = null;
        }

     /**
      * Pager visibility callback. The first time the tab becomes visible with a view and an
      * activity, it sends the first request; if the view is not ready yet, onCreateView sends it
      * instead. Exceptions, such as those from missing arguments, are caught and logged.
      */
     @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);
         try {
             visible =  isVisibleToUser;
             if (isVisibleToUser) {
                 if (!dataRequested && activity != null && rootView != null) {
                     dataRequested = true;
                     tabCode = getArguments().getString("tabCode");
                     loadAudioList();
                 }
             }
         }catch (Exception e){
             e.printStackTrace();
         }
    }


    //Executes on Try Again, If Internet is not available
    public void tryAgain() {
        // Acts only when nothing is listed, that is, after a failed first load. It clears the
        // error state, brings back the spinner and repeats the request with the current cursor.
        if (displayList.size() == 0) {
            loadFailed = false;
            rootView.findViewById(R.id.audioProgressLayout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.audioTryAgainLayout).setVisibility(View.GONE);
            loadAudioList();
        }
    }

    // Notifies the adapter about the loading placeholder appended to the list
    static class NotifyInsertRunnable implements Runnable {
        final AudioListFragment fragment;

        NotifyInsertRunnable(AudioListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // Uses the size at run time, so the index is the last entry at that moment, normally
            // the placeholder just added.
            fragment.adapter.notifyItemInserted(fragment.displayList.size() - 1);
        }
    }



}
