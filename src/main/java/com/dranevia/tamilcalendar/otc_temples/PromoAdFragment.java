/*
 * Shows one promotional image chosen at random from a JSON list kept in default shared
 * preferences, and reports its impressions and taps to analytics. onAttach keeps the activity.
 * onCreateView inflates the layout, wires the tap handler and calls loadPromo, which fills the
 * image URL, tracking values and action from the chosen entry. setUserVisibleHint logs an
 * impression. handlePromoClick passes the stored action to PromoFunction and logs a click. Both
 * log only when the entry's tracking flag is "Y" and the activity is still attached; onDetach
 * clears the activity.
 */
package com.dranevia.tamilcalendar.otc_temples;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoAdFragment extends Fragment {
    private Activity activity;
    private String imageUrl;
    private String promoData;
    /**
     * This and clickValue are read as pipe-separated values whose first three parts become the ad
     * id, category and type in analytics labels.
     */
    private String impressionValue;
    private String clickValue;
    private ImageView promoImage;
    private View rootView;
    private DisplayImageOptions displayOptions = null;
    private ImageLoader imageLoader = null;
    /**
     * Keeps this default until loadPromo reads actionType from the entry's promoData.
     */
    private String actionType = "NO";
    /**
     * Both tracking flags start empty, so no analytics event is logged unless the loaded entry
     * sets them to "Y" in any case.
     */
    private String canTrackImp = "";
    private String canTrackClick = "";
    /**
     * An empty array gives index 0, which getJSONObject then refuses with a JSONException, since
     * nextInt(0) would throw IllegalArgumentException, which is not a JSONException.
     */
    private int pickRandomIndex(JSONArray promoArray){
        int max = promoArray.length();
        Random rand = new Random();
        // With three entries the index is 0, 1 or 2, each equally likely.
        int randomNumber =  max == 0 ? 0 : rand.nextInt(max);
        return randomNumber;
    }

    private void handlePromoClick(View view) {
        // Taps before attach or after detach do nothing, because activity is null then.
        if (!actionType.equalsIgnoreCase("N0") && activity != null) {
            PromoFunction promoFunction = new PromoFunction();
            promoFunction.setPromotion(actionType, promoData, activity);
            if (canTrackClick.equalsIgnoreCase("Y")) {
                if (clickValue != null && !clickValue.isEmpty()) {
                    // split takes a regex, so the pipe is escaped; an unescaped "|" matches the
                    // empty string and would split between every character.
                    String[] parts = clickValue.split("\\|");
                    String adId = parts[0];
                    String adCategory = parts[1];
                    String adType = parts[2];
                    // The conditional binds looser than +, so the whole concatenation is its else
                    // branch; for example, "7|home|banner" logs "banner_7_home".
                    new AnalyticsTracker(activity).logCustomEvent("OWN_ADS", "own_ads_action", adType == null ? "" : adType + "_" + adId + "_" + adCategory, 0);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.otc_layout_ad_promo, container, false);
        promoImage = rootView.findViewById(R.id.promo_image);
        promoImage.setOnClickListener(view -> handlePromoClick(view));
        // Runs after promoImage is found, because loadPromo passes that view to the loader.
        loadPromo();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (activity != null) {
            // With activity cleared, both the click and impression handlers stop reporting.
            activity = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // If this runs before loadPromo has filled impressionValue, it is still null and no
            // impression is logged.
            if(impressionValue != null && !impressionValue.isEmpty()) {
                // impValue needs at least three parts; with fewer, reading parts[2] throws
                // ArrayIndexOutOfBoundsException.
                String[] parts = impressionValue.split("\\|");
                String adId = parts[0];
                String adCategory = parts[1];
                String adType = parts[2];
                if (activity != null) {
                    if(canTrackImp.equalsIgnoreCase("Y")) {
                        new AnalyticsTracker(activity).logCustomEvent("OWN_ADS", "own_ads_imp", adType == null ? "" : adType + "_" + adId + "_" + adCategory, 0);
                    }
                }
            }

        }
    }

    /**
     * Reads preferences through activity, so it must run after onAttach. A stored value that is
     * not a JSON array, an empty array, or a missing key, ends in the catch with no image loaded.
     */
    public void loadPromo(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        try{
            // Expects an array of objects with img, impValue, clickValue, canTrackImp,
            // canTrackClick and a promoData object holding actionType and data.
            JSONArray jArray = new JSONArray(preferences.getString("PROMO_ADS_DETAILS",""));
            int randomIndex = pickRandomIndex(jArray);
            JSONObject jsonObject = jArray.getJSONObject(randomIndex);
            // Fields are assigned in order, so a missing key throws partway through. Earlier
            // fields stay set, later ones keep their defaults and no image is displayed.
            imageUrl = jsonObject.getString("img");
            impressionValue = jsonObject.getString("impValue");
            clickValue = jsonObject.getString("clickValue");
            canTrackImp = jsonObject.getString("canTrackImp");
            canTrackClick = jsonObject.getString("canTrackClick");
            JSONObject promoDataObject = jsonObject.getJSONObject("promoData");
            actionType = promoDataObject.getString("actionType");
            promoData = promoDataObject.getString("data");
            // Whoever initializes the shared loader first decides its configuration; here the
            // default one is used only if nothing has initialized it yet.
            imageLoader = ImageLoader.getInstance();
            if (!imageLoader.isInited()) {
                imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
            }
            displayOptions = (new DisplayImageOptions.Builder())
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnLoading(R.drawable.dummy)
                    .showImageForEmptyUri(R.drawable.dummy)
                    .showImageOnFail(R.drawable.dummy)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            // Loading, empty-URI and failed loads all show the dummy drawable.
            imageLoader.displayImage(imageUrl,promoImage, displayOptions);
        }catch (JSONException je){
            je.printStackTrace();
        }
    }
    /**
     * Builds and returns a separate fragment carrying args; the instance it is called on is left
     * unchanged.
     */
    public PromoAdFragment newInstance(Bundle args) {
        PromoAdFragment fragment = new PromoAdFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
