/*
 * Renders a house promo into a host view's ll_ad_container from JSON kept in default shared
 * preferences under OTC_CUSTOM_ADS, falling back to the bundled lb_promo string when that entry is
 * absent. addCustomAd picks the object for a key and swaps in the bundled copy once its tStamp has
 * passed. It then fills the inflated ad_custom_native layout and wires clicks on the card and its
 * button, each sending the promo's action type and data JSON to PromoFunction.setPromotion.
 */
package ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.ImageLoaderUtils;

import org.json.JSONObject;

public class CustomAdRenderer {
    /**
     * Expects promo.action with a string actionType and an object data; if either is missing, the
     * lookup throws and the click only prints the trace.
     */
    private static void onPromoActionClick(JSONObject promo, Context context, View view) {
        try {
            JSONObject action = promo.getJSONObject("action");
            PromoFunction promoFunction = new PromoFunction();
            String actionType = action.getString("actionType");
            promoFunction.setPromotion(actionType, action.getJSONObject("data").toString(), context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void onPromoButtonClick(JSONObject promo, Context context, View view) {
        try {
            JSONObject action = promo.getJSONObject("action");
            PromoFunction promoFunction = new PromoFunction();
            String actionType = action.getString("actionType");
            promoFunction.setPromotion(actionType, action.getJSONObject("data").toString(), context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addCustomAd(View view, Context context, String key) {
        JSONObject adData;
        try {
            // A null or blank key selects the DV entry.
            if (key == null || key.trim().isEmpty()) {
                key = "DV";
            }
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            FrameLayout frameLayout = view.findViewById(R.id.ll_ad_container);
            View adView = layoutInflater.inflate(R.layout.ad_custom_native, (ViewGroup) null);
            ImageView iconView = adView.findViewById(R.id.ad_app_icon);
            TextView titleView = adView.findViewById(R.id.ad_headline);
            TextView bodyView = adView.findViewById(R.id.ad_body);
            Button button = adView.findViewById(R.id.ad_call_to_action);
            String storedAds = PreferenceManager.getDefaultSharedPreferences(context).getString("OTC_CUSTOM_ADS", context.getResources().getString(R.string.lb_promo));
            if (!(storedAds == null || storedAds.trim().isEmpty())) {
                try {
                    // The JSON is an object keyed by ad key; a missing key or malformed JSON lands
                    // in the inner catch, and the template is still added with the layout's
                    // defaults.
                    JSONObject storedAd = new JSONObject(storedAds).getJSONObject(key);
                    String timestamp = storedAd.optString("tStamp");
                    // tStamp is compared as epoch milliseconds: with tStamp 2000 and a clock of
                    // 1500 the stored ad is kept, while at 2500 the bundled one is tried. A
                    // non-numeric value throws NumberFormatException into the inner catch.
                    if (timestamp == null || timestamp.trim().isEmpty() || System.currentTimeMillis() < Long.parseLong(timestamp)) {
                        adData = storedAd;
                    } else {
                        // Once the stored ad's time stamp has passed, fall back to the bundled default
                        adData = storedAd;
                        String defaultAds = context.getResources().getString(R.string.lb_promo);
                        if (!(defaultAds == null || defaultAds.trim().isEmpty())) {
                            try {
                                adData = new JSONObject(defaultAds).getJSONObject(key);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // isSponsored and isAnimate count as set only when they equal Y, ignoring
                    // case.
                    adView.findViewById(R.id.ad_text).setVisibility(adData.getString("isSponsored").equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);
                    titleView.setText(adData.getString("title"));
                    bodyView.setText(adData.getString("body"));
                    button.setText(adData.getString("btnTxt"));
                    ImageLoaderUtils.loadImageWithPlaceholder(context, adData.getString("img"), iconView, R.drawable.ic_menu_image_filler, adData.getString("isAnimate").equalsIgnoreCase("Y"));
                    // adData is assigned in more than one branch, so it is not effectively final;
                    // this copy lets the lambdas capture it.
                    JSONObject selectedAd = adData;
                    adView.setOnClickListener(clickedView -> onPromoActionClick(selectedAd, context, clickedView));
                    button.setOnClickListener(clickedView -> onPromoButtonClick(selectedAd, context, clickedView));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Added even when parsing fails; the container is not cleared first, so each call
            // appends another view.
            frameLayout.addView(adView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
