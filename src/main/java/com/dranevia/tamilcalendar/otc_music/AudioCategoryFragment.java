/*
 * Shows one tab of artist categories for the audio type stored in preferences (speeches,
 * devotional, or classical for anything else). The list is loaded lazily: one POST request goes
 * out the first time the fragment is both visible and has a view, from either onCreateView or
 * setUserVisibleHint, and dataRequested stops a second one. The response JSON becomes AudioItem
 * rows shown by AudioListAdapter. A failure with no rows shows an error panel whose retry button
 * calls tryAgain. Row callbacks either open a details dialog from the row's stored JSON, whose
 * contact actions log analytics, or open the dashboard or player for the artist.
 */
package com.dranevia.tamilcalendar.otc_music;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.WrapContentLinearLayoutManager;
import com.dranevia.tamilcalendar.otc_player.MediaPlayerActivity;
import com.dranevia.utils.IntentUtils;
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

public class AudioCategoryFragment extends Fragment implements AudioViewHolder.AudioClickListener {

    private AnalyticsTracker analytics;

    private View rootView;

    /**
     * The same list instance is handed to each AudioListAdapter, so changes made here, followed by
     * notify calls, update the list. It outlives the view, so a recreated view reuses loaded rows.
     */
    private ArrayList artists = new ArrayList<>();

    private Activity activity;
    private SharedPreferences prefs;
    private boolean englishView;
    private String tabCode;
    private RecyclerView recyclerView;
    private AudioListAdapter adapter;
    private FrameLayout container;
    /**
     * Together these three flags decide whether onCreateView or setUserVisibleHint starts the load
     * and whether a recreated view shows the error panel.
     */
    private boolean visibleToUser = false;
    private boolean dataRequested = false;
    private boolean loadFailed = false;
    private String audioType;
    ImageLoader imageLoader = null;

    /**
     * Set by showArtistInfoDialog from audioType and read by the contact click handlers when they
     * log events.
     */
    String analyticsCategory = "";
    String analyticsAction = "";

    /**
     * A response that arrives after onDetach (activity null) is dropped without touching the
     * views.
     */
    private void onArtistsLoaded(String response){
        if(activity != null) {
            // The progress panel is hidden only when the first page arrives.
            if(artists.size() == 0)
            rootView.findViewById(R.id.layout_data_progress).setVisibility(View.GONE);
            if (artists.size() != 0) {
                // When rows already exist, the last entry is removed before the new rows are
                // appended; with 10 entries, index 9 is removed and notifyItemRemoved(9) is sent.
                artists.remove(artists.size() - 1);
                adapter.notifyItemRemoved(artists.size());
            }
            if (response != null && !response.isEmpty()) {
                try {
                    // Expects a body shaped as {"data":{"list":[...]}}; any other shape throws
                    // JSONException.
                    JSONArray list = new JSONObject(response).getJSONObject("data").getJSONArray("list");
                    int count = list.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject json = list.getJSONObject(i);
                        // Artist values go into AudioItem slots: count text as duration, view
                        // count as badge, the artist_info object as JSON text in description,
                        // canShowAuthInfo as visible flag, canTrackAuthInfo as alt text, and
                        // pageSetting as audio URL.
                        AudioItem item = new AudioItem();
                        String id = json.getString("artist_id");
                        String name = json.getString("artist_name");
                        String subtitle = json.getString("artist_subtitle");
                        String count_text = json.getString("artist_count_text");
                        String image_url = json.getString("artist_t_img");
                        String audio_views = json.getString("artist_audio_views");
                        // A missing key or a non-object artist_info throws and ends the loop, but
                        // the rows added before it stay in the list.
                        String desc = json.getJSONObject("artist_info").toString();
                        String canShowAuthInfo = json.getString("canShowAuthInfo");
                        String canTrackAuthInfo = json.getString("canTrackAuthInfo");
                        String pageSettings = json.getString("pageSetting");

                        item.setAudioId(id);
                        item.setTitle(name);
                        item.setSubtitle(subtitle);
                        item.setDuration(count_text);
                        item.setThumbnailUrl(image_url);
                        item.setBadge(audio_views);
                        item.setDescription(desc);
                        item.setVisibleFlag(canShowAuthInfo);
                        item.setAltText(canTrackAuthInfo);
                        item.setAudioUrl(pageSettings);

                        artists.add(item);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    // The error panel appears only if nothing has been parsed so far.
                    if(artists.size() == 0)
                    showErrorState();
                }
                // Also runs after a parse error, so any rows parsed before the failure are shown.
                adapter.notifyDataSetChanged();
            } else {
                if(artists.size() == 0)
                showErrorState();
            }

        }
    }

    /**
     * On a network error, rows already shown stay and no message appears; the error panel appears
     * only when the list is empty.
     */
    private void onArtistsError(VolleyError error){
        if(activity != null){
            if(artists.size() == 0)
            showErrorState();
        }
    }

    private static void dismissDialog(Dialog dialog, View view){
        dialog.dismiss();
    }

    /**
     * Dials first and logs analytics only when canTrackAuthInfo is "Y"; a missing key is printed
     * and swallowed, and if it is a tracking key, the dial has already happened.
     */
    private void onPhoneClicked(JSONObject data, View view){
        String number = "";
        try {
            number = data.getString("value");
            IntentUtils.dial(activity,number);
            if(data.getString("canTrackAuthInfo").equalsIgnoreCase("Y")) {
                analytics.logCustomEvent(analyticsCategory,analyticsAction,data.getString("analyticsValue"),0L);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void onEmailClicked(JSONObject data, View view){
        try {
            // subject and bodyText are required keys; without them no email intent starts.
            IntentUtils.sendEmail(activity, data.getString("value"), data.getString("subject"), data.getString("bodyText"));
            if(data.getString("canTrackAuthInfo").equalsIgnoreCase("Y")) {
                analytics.logCustomEvent(analyticsCategory, analyticsAction, data.getString("analyticsValue"), 0L);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void onWebsiteClicked(JSONObject data, View view){
        try {
            IntentUtils.openUrl(activity,data.getString("value"));
            if(data.getString("canTrackAuthInfo").equalsIgnoreCase("Y")) {
                analytics.logCustomEvent(analyticsCategory, analyticsAction, data.getString("analyticsValue"), 0L);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void onRetryClicked(View view){
        tryAgain();
    }

    /**
     * args must be non-null and hold "tabCode", because onCreateView and setUserVisibleHint read
     * it from getArguments().
     */
    public static Fragment newInstance(Bundle args){
        Fragment fragment = new AudioCategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void showErrorState(){
        // Recorded so that a view recreated later shows this panel again in onCreateView.
        loadFailed = true;
        rootView.findViewById(R.id.layout_data_progress).setVisibility(View.GONE);
        View view = rootView.findViewById(R.id.layout_data_error);
        view.setVisibility(View.VISIBLE);
        TextView errorText = rootView.findViewById(R.id.id_error_message);
        TextView retryText = rootView.findViewById(R.id.id_retry_button);
        // Resolved through activity, so this may run only while the fragment is attached.
        String noData = activity.getResources().getString(englishView?R.string.server_not_reachable:R.string.server_not_reachable_tamil);
        String retryButton = activity.getResources().getString(englishView?R.string.try_again:R.string.try_again_tamil);
        errorText.setText(noData);
        retryText.setText(retryButton);
    }

    /**
     * audioType must already have been read in onCreateView. The match ignores case, so
     * "Devotional" selects the devotional endpoint, and any other value, including "", selects the
     * classical one.
     */
    public void loadCategories(){
        String apiPath, baseUrl;
        UrlProvider urlProvider = new UrlProvider(activity);
        if(audioType.equalsIgnoreCase("speeches")) {
            apiPath = "/apps_v1/api/get_v2story_categories.php";
        }else if(audioType.equalsIgnoreCase("devotional")) {
            apiPath = "/apps_v1/api/get_devotional_category.php";
        }else{
            apiPath = "/apps_v1/api/get_cclassical_category.php";
        }
        baseUrl = urlProvider.getUrlForKey("OTC");
        String url = baseUrl + apiPath;
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> onArtistsLoaded(response),error -> onArtistsError(error)){
            // Volley calls this when it builds the request body, so it reads activity and tabCode
            // at that time through the static accessors.
            @Override
            protected  Map getParams(){
                UserInfoProvider userInfoProvider = new UserInfoProvider(getHostActivity(AudioCategoryFragment.this));
                Map params = new HashMap();

                String appDetails = userInfoProvider.getAppInfoJson();
                String userDetails = userInfoProvider.getUserInfoJson();

                params.put("appDetails",appDetails);
                params.put("userDetails",userDetails);
                params.put("tabCode",getTabCode(AudioCategoryFragment.this));
                return params;
            }
        };
        VolleyManager.getInstance(activity).addRequestWithTag(request,"AUDIO_CATEGORY");
    }


    /**
     * The shared PlayerState.playlist is emptied only when online, just before the player opens in
     * play-all mode for this artist. Offline, only a toast is shown.
     */
    public void playArtist(AudioItem artist){
        // NetworkUtils reports the state as a string; only "ONLINE", in any case, opens the
        // player.
        String networkStatus = NetworkUtils.getNetworkStatus(activity);
        if (networkStatus.equalsIgnoreCase("ONLINE")) {
            PlayerState.playlist.clear();
            Intent artistIntent = new Intent(activity, MediaPlayerActivity.class);
            artistIntent.putExtra("artist_play_all", true);
            artistIntent.putExtra("artist_id", artist.getAudioId());
            startActivity(artistIntent);
        } else {
            String message = getResources().getString(englishView?R.string.server_not_reachable:
                    R.string.server_not_reachable_tamil);
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requires the aInfo, aEmail, aContact and aWeb objects and their keys; only artist_t_img is
     * optional, and optString gives "" when it is missing. Any failure is printed and no dialog
     * opens.
     */
    public void showArtistDetails(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            JSONObject artistInfo = json.getJSONObject("aInfo");
            JSONObject emailInfo = json.getJSONObject("aEmail");
            JSONObject contactInfo = json.getJSONObject("aContact");
            JSONObject webInfo = json.getJSONObject("aWeb");
            String name = artistInfo.getString(("artist_name"));
            String title = artistInfo.getString("artist_subtitle");
            String info = artistInfo.getString("artist_desc");
            String imageUrl = artistInfo.optString("artist_t_img");
            String canShowContactInfo = json.getString("canShowContactInfo");
            String imgCanLoad = artistInfo.getString("imgCanLoad");

            showArtistInfoDialog(activity, name,title, info, imageUrl, emailInfo, contactInfo, canShowContactInfo, webInfo, imgCanLoad);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the anonymous request subclass read the current host activity and tab code when Volley
     * asks for the parameters.
     */
    static Activity getHostActivity(AudioCategoryFragment fragment){
        return  fragment.activity;
    }

    static String getTabCode(AudioCategoryFragment fragment){
        return fragment.tabCode;
    }
    public void showArtistInfoDialog(Context context, String nameText, String titleText, String descText, String imageUrl, final JSONObject emailJson,
                                     final JSONObject contactJson,
                                     final String canShowContactInfo,
                                     final JSONObject webJson, final String imgCanLoad) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_artist_info);
        TextView nameTextView = dialog.findViewById(R.id.id_dialog_artist_name);
        TextView titleTextView = dialog.findViewById(R.id.id_dialog_artist_title);
        TextView descTextView = dialog.findViewById(R.id.id_dialog_artist_desc);
        ImageView close = dialog.findViewById(R.id.id_dialog_artist_close);
        ImageView icon = dialog.findViewById(R.id.id_thumbnail);
        LinearLayout email = dialog.findViewById(R.id.id_contact_email);
        LinearLayout phone = dialog.findViewById(R.id.id_contact_phone);
        LinearLayout website = dialog.findViewById(R.id.id_contact_website);
        LinearLayout contactLayout = dialog.findViewById(R.id.id_contact_layout);

        // Chosen here so the contact handlers log under the current audio type; it uses the same
        // three-way match as loadCategories.
        if(audioType.equalsIgnoreCase("speeches")) {
            analyticsCategory = "SPEECHES";
            analyticsAction = "speeches_action";
        }else if(audioType.equalsIgnoreCase("devotional")) {
            analyticsCategory = "DEVOTIONAL";
            analyticsAction = "devotional_action";
        }else{
            analyticsCategory = "CLASSICAL";
            analyticsAction = "classical_action";
        }

        try {
            // A "show" value of "N" hides the row. Email and phone share divider 1, so either one
            // hides it; website hides divider 2. A missing "show" key throws and skips the checks
            // after it, leaving those rows visible.
            if(emailJson.getString("show").equalsIgnoreCase("N")){
                dialog.findViewById(R.id.id_contact_divider_1).setVisibility(View.GONE);
                email.setVisibility(View.GONE);
            }
            if(contactJson.getString("show").equalsIgnoreCase("N")){
                dialog.findViewById(R.id.id_contact_divider_1).setVisibility(View.GONE);
                phone.setVisibility(View.GONE);
            }
            if(webJson.getString("show").equalsIgnoreCase("N")){
                dialog.findViewById(R.id.id_contact_divider_2).setVisibility(View.GONE);
                website.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // The whole contact block is hidden unless the flag is "Y", whatever the per-row flags
        // say.
        if(canShowContactInfo.equalsIgnoreCase("Y")){
            contactLayout.setVisibility(View.VISIBLE);
        }else{
            contactLayout.setVisibility(View.GONE);
        }

        phone.setOnClickListener(view -> onPhoneClicked(contactJson,view));
        email.setOnClickListener(view -> onEmailClicked(emailJson,view));
        website.setOnClickListener(view -> onWebsiteClicked(webJson,view));


        // "N" hides the picture; any other value loads it with caching and a 300 ms fade-in,
        // falling back to the default drawable for an empty or failing URL.
        if(imgCanLoad.equalsIgnoreCase("N")){
            icon.setVisibility(View.GONE);
        }else{
            icon.setVisibility(View.VISIBLE);
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnLoading(R.drawable.ic_audio_default)
                    .showImageForEmptyUri(R.drawable.ic_audio_default)
                    .showImageOnFail(R.drawable.ic_audio_default)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new FadeInBitmapDisplayer(300))
                    .build();
            imageLoader.displayImage(imageUrl, icon, options);
        }

        // Checked before replace and trim, so a title of only spaces keeps the view visible but
        // blank.
        if(titleText.isEmpty()) titleTextView.setVisibility(View.GONE);
        else titleTextView.setVisibility(View.VISIBLE);
        nameTextView.setText(nameText.trim());
        // Each "NLN" marker becomes a line break; "A NLN B" becomes "A \n B", and trim removes
        // whitespace only at the ends.
        titleTextView.setText(titleText.replace("NLN","\n").trim());
        descTextView.setText(descText.replace("NLN","\n").trim());

        // Set after setContentView so the dialog fills the screen width while its height wraps the
        // content.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        close.setOnClickListener(view -> dismissDialog(dialog,view));

        dialog.show();
    }

    @Override
    public void onPlayRequested(AudioItem audio, int position) {
        Intent intent = new Intent(activity, AudioCategoryDashboard.class);
        // audioUrl holds the pageSetting string stored by onArtistsLoaded, not a media URL.
        intent.putExtra("pageSettings",audio.getAudioUrl());
        activity.startActivity(intent);
    }

    @Override
    public void onItemTapped(AudioItem audio, int position) {
        // description holds the artist_info JSON text stored when the list was parsed.
        showArtistDetails(audio.getDescription());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept until onDetach; callbacks that arrive later check this for null.
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            rootView = inflater.inflate(R.layout.frag_otc_audio_category,
                    container, false);

            analytics = new AnalyticsTracker(activity);
            imageLoader = ImageLoader.getInstance();
            // initialize image loader instance if needed
            if (!imageLoader.isInited()) {
                imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
            }
            // ENGLISH_VIEW picks English or Tamil strings; AUDIO_TYPE defaults to "", which
            // selects the classical endpoint.
            prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            englishView = prefs.getBoolean("ENGLISH_VIEW", false);
            audioType = prefs.getString("AUDIO_TYPE", "");
            this.container = rootView.findViewById(R.id.layout_content);
            this.container.setBackgroundColor(ContextCompat.getColor(activity, R.color.otc_audio_background));

            recyclerView = rootView.findViewById(R.id.list_otc_main);
            // A zero change duration stops rows from cross-fading when they are rebound.
            recyclerView.getItemAnimator().setChangeDuration(0);
            WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(activity);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);

            // Read before the load below because the request parameters include it.
            tabCode = getArguments().getString("tabCode");
            // Covers the case where setUserVisibleHint(true) ran before the view existed and so
            // could not start the load.
            if (visibleToUser && !dataRequested) {
                loadCategories();
                dataRequested = true;
            }

            // Restores the right panel on a recreated view: hide the progress if rows exist, or
            // show the error again if the last load failed.
            if (artists != null && !artists.isEmpty()) {
                rootView.findViewById(R.id.layout_data_progress).setVisibility(View.GONE);
            } else if (loadFailed) {
                showErrorState();
            }

        // A new adapter wraps the same list each time the view is created, so existing rows appear
        // at once.
        adapter = new AudioListAdapter(activity, artists,this);
            recyclerView.setAdapter(adapter);

            TextView retryText = rootView.findViewById(R.id.id_retry_button);
            retryText.setOnClickListener(v -> onRetryClicked(v));

        return rootView;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onInfoRequested(AudioItem audio, int position) {
        playArtist(audio);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can run before onCreateView; in that case it only records the visibility and leaves
        // the load to onCreateView.
        super.setUserVisibleHint(isVisibleToUser);
        try {
            visibleToUser = isVisibleToUser;
            if (visibleToUser) {
                if (!dataRequested) {
                    if(activity != null && rootView != null) {
                        // Set before the request goes out so a repeated visibility change cannot
                        // send a second one.
                        dataRequested = true;
                        tabCode = getArguments().getString("tabCode");
                        loadCategories();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void tryAgain() {
        // Only retries when nothing is loaded; it clears the failure flag, swaps the error panel
        // for the progress panel, and sends the request again.
        if (artists.size() == 0) {
            loadFailed = false;
            rootView.findViewById(R.id.layout_data_progress).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.layout_data_error).setVisibility(View.GONE);
            loadCategories();
        }
    }
}
