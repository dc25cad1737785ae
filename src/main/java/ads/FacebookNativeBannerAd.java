/*
 * Loads an Audience Network native banner. Once it arrives, the listener inflates ad_mun_banner
 * into the host view's ll_ad_container, places an AdOptionsView in its ad_choices_container, fills
 * the text fields and registers the clickable views. loadAd replaces any earlier banner of this
 * instance and destroy releases the current one; load errors leave the container as it was.
 */
package ads;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranevia.tamilcalendar.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;

import java.util.ArrayList;
import java.util.List;

public class FacebookNativeBannerAd {
    private final String tag = FacebookNativeBannerAd.class.getSimpleName();
    private RelativeLayout adLayout;
    private FrameLayout adContainer;
    private String placementId;
    NativeBannerAd nativeBannerAd;
    AdOptionsView adOptionsView;
    private AdmobNativeLoader admobHelper = null;
    private FacebookNativeBannerAd otherBanner = null;


    public void destroy() {
        nativeBannerAd.destroy();
        nativeBannerAd = null;
    }

    public void loadAd(View view, Context context) {
        placementId = "000000000000000_0000000000000000";
        // The earlier banner is destroyed before a new one takes the field.
        if (nativeBannerAd != null) {
            nativeBannerAd.destroy();
        }
        nativeBannerAd = new NativeBannerAd(context, placementId);
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(tag, "Ad impression logged");
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // A banner superseded by a later loadAd no longer matches the field, so its late
                // callback is ignored.
                if (ad != nativeBannerAd) {
                    return;
                }
                adContainer = view.findViewById(R.id.ll_ad_container);
                // Passing the container supplies layout parameters, while attachToRoot false
                // leaves attaching to addView below.
                NativeAdLayout nativeAdLayout = (NativeAdLayout) LayoutInflater.from(context).inflate(R.layout.ad_mun_banner, (ViewGroup) adContainer, false);
                adLayout = nativeAdLayout.findViewById(R.id.ad_choices_container);
                if (nativeAdLayout.getParent() != null) {
                    ((ViewGroup) nativeAdLayout.getParent()).removeView(nativeAdLayout);
                }
                // Clearing first leaves the new banner as the container's only child.
                adContainer.removeAllViews();
                adContainer.addView(nativeAdLayout);
                adOptionsView = new AdOptionsView(context, nativeBannerAd, nativeAdLayout);
                // Index 0 places the options view first in the choices container.
                adLayout.addView(adOptionsView, 0);
                populateAdViews(nativeBannerAd, nativeAdLayout, context);
            }
        };
        nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
    }

    private void populateAdViews(NativeBannerAd bannerAd, View view, Context context) {
        TextView titleView = view.findViewById(R.id.native_ad_title);
        TextView bodyView = view.findViewById(R.id.native_ad_body);
        TextView socialContextView = view.findViewById(R.id.native_ad_social_context);
        TextView sponsoredLabelView = view.findViewById(R.id.native_ad_sponsored_label);
        MediaView iconView = view.findViewById(R.id.native_icon_view);
        Button button = view.findViewById(R.id.native_ad_call_to_action);
        bodyView.setText(bannerAd.getAdBodyText());
        button.setText(bannerAd.getAdCallToAction());
        // INVISIBLE keeps the button's space when the ad has no call to action.
        button.setVisibility(bannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        titleView.setText(bannerAd.getAdvertiserName());
        socialContextView.setText(bannerAd.getAdSocialContext());
        sponsoredLabelView.setText(bannerAd.getSponsoredTranslation());
        // Button, icon, title, body and social context respond to clicks; the sponsored label does
        // not.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(button);
        clickableViews.add(iconView);
        clickableViews.add(titleView);
        clickableViews.add(bodyView);
        clickableViews.add(socialContextView);
        // The icon MediaView is passed as the ad's icon view along with the clickable list.
        bannerAd.registerViewForInteraction(view, iconView, clickableViews);
    }

}
