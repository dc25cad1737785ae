/*
 * Loads one AdMob native ad into the ll_ad_container FrameLayout of a host view and releases it on
 * teardown. load() sets the ad unit and calls loadAd2, which builds an AdLoader. Its native-ad
 * callbacks inflate a small or large layout, bind the ad's assets through the populate methods and
 * swap the result into the container. A failure only hides the host's progress bar. The destroyed
 * flag is shared state: once destroy() sets it, load() does nothing and late callbacks destroy
 * incoming ads instead of showing them.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dranevia.tamilcalendar.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class AdmobNativeLoader {
    private AdLoader adLoader;
    private String adUnitId;
    /**
     * Kept so destroy() can detach each inflated view from whatever parent it was added to before
     * destroying it.
     */
    private NativeAdView smallAdView = null, largeAdView = null;
    /**
     * Each slot holds at most one live ad: a new arrival of the same size destroys the previous
     * one before taking its place.
     */
    private NativeAd largeNativeAd = null, smallNativeAd = null;
    private View placeholderView;
    /**
     * Set only by destroy() and never reset, so an instance cannot load again after teardown.
     */
    private boolean destroyed;

    public AdmobNativeLoader() {
        adLoader = null;
        placeholderView = null;
        destroyed = false;
    }


    /**
     * Both callbacks capture the same context and host view; the show methods cast that context to
     * Activity, so it must be one.
     */
    private AdLoader.Builder buildAdLoader(Context context, String unitId, View view) {
        AdLoader.Builder builder = new AdLoader.Builder(context, unitId);
        builder.forNativeAd(nativeAd -> showSmallNativeAd(context, view, nativeAd));
        builder.forNativeAd(nativeAd -> showLargeNativeAd(context, view, nativeAd));
        return builder;
    }

    private void showSmallNativeAd(Context context, View view, NativeAd nativeAd) {
        // An ad delivered after destroy() is released at once rather than shown or kept.
        if (destroyed) {
            nativeAd.destroy();
            return;
        }
        NativeAd previousAd = smallNativeAd;
        if (previousAd != null) {
            previousAd.destroy();
        }
        smallNativeAd = nativeAd;
        // Inflated without a parent and attached below by addView, so the view is built even when
        // it ends up not attached.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout frameLayout = view.findViewById(R.id.ll_ad_container);
        smallAdView = (NativeAdView) layoutInflater.inflate(R.layout.ad_small_native, null);
        populateSmallAdView(nativeAd, smallAdView);
        // When the activity is finishing, the ad stays held in the fields but is not attached;
        // destroy() still releases it.
        if (!((Activity) context).isFinishing()) {
            // Clearing first leaves this ad as the container's only child.
            frameLayout.removeAllViews();
            frameLayout.addView(smallAdView);
        }
    }

    /**
     * Same steps as showSmallNativeAd, using the large layout, the large fields and
     * populateLargeAdView.
     */
    private void showLargeNativeAd(Context context, View view, NativeAd nativeAd) {
        if (destroyed) {
            nativeAd.destroy();
            return;
        }
        NativeAd previousAd = largeNativeAd;
        if (previousAd != null) {
            previousAd.destroy();
        }
        largeNativeAd = nativeAd;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout frameLayout = view.findViewById(R.id.ll_ad_container);
        largeAdView = (NativeAdView) layoutInflater.inflate(R.layout.ad_large_native, null);
        populateLargeAdView(nativeAd, largeAdView);
        if (!((Activity) context).isFinishing()) {
            frameLayout.removeAllViews();
            frameLayout.addView(largeAdView);
        }
    }

    /**
     * The host view is stored in placeholderView for the failure listener. Each call builds a
     * fresh loader that replaces the previous reference, and any exception while building or
     * requesting is printed and swallowed.
     */
    private void loadAd2(Context context, String unitId, View view) {
        placeholderView = view;
        try {
            if (adLoader != null) {
                adLoader = null;
            }
            adLoader = buildAdLoader(context, unitId, view).withAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Failures after destroy() are ignored; otherwise the progress bar inside the
                    // host view is hidden, and an exception there, such as no view with that id,
                    // is only printed.
                    if (!destroyed) {
                        try {
                            if (placeholderView != null) {
                                placeholderView.findViewById(R.id.ad_progress_bar).setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).build();
            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers each asset view by id before filling it, then hands the ad to the view with
     * setNativeAd last. Any exception, such as a missing id giving a null view, stops the
     * remaining steps and is only printed, leaving a partly filled view.
     */
    private void populateSmallAdView(NativeAd nativeAd, NativeAdView nativeAdView) {
        try {
            nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
            nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
            nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
            nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_app_icon));
            nativeAdView.setPriceView(nativeAdView.findViewById(R.id.ad_price));
            nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.ad_stars));
            nativeAdView.setStoreView(nativeAdView.findViewById(R.id.ad_store));
            ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
            ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());
            ((Button) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
            // Missing optional assets use INVISIBLE rather than GONE, so the layout keeps their
            // space.
            if (nativeAd.getPrice() == null) {
                nativeAdView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                nativeAdView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) nativeAdView.getPriceView()).setText(nativeAd.getPrice());
            }
            if (nativeAd.getStore() == null) {
                nativeAdView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                nativeAdView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) nativeAdView.getStoreView()).setText(nativeAd.getStore());
            }
            if (nativeAd.getStarRating() == null) {
                nativeAdView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) nativeAdView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                nativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
            }
            // With no icon, the layout's own image is left in place.
            if (nativeAd.getIcon() != null) {
                ((ImageView) nativeAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            }
            nativeAdView.setNativeAd(nativeAd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds only headline, icon, body and call to action; each text is set only when the ad
     * supplies it, so an absent asset keeps the layout's default.
     */
    private void populateLargeAdView(NativeAd nativeAd, NativeAdView nativeAdView) {
        try {
            nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_title));
            nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));
            nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_description));
            nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_action_button));
            if (nativeAd.getHeadline() != null) {
                ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
            }
            if (nativeAd.getBody() != null) {
                ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());
            }
            if (nativeAd.getCallToAction() != null) {
                ((TextView) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }
            if (nativeAd.getIcon() != null) {
                ((ImageView) nativeAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            }
            nativeAdView.setNativeAd(nativeAd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAdUnitId(Context context) {
        this.adUnitId = "ca-app-pub-0000000000000000/0000000000";
    }

    /**
     * The loader reference is dropped and the flag set first, so callbacks arriving during or
     * after teardown discard their ads. Views are detached from their parents before being
     * destroyed, then both ads are released. All steps share one try, so an exception skips every
     * step after it.
     */
    public void destroy() {
        this.adLoader = null;
        this.destroyed = true;
        try {
            if (smallAdView != null) {
                ViewParent parent = smallAdView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(smallAdView);
                }
            }
            if (largeAdView != null) {
                ViewParent largeParent = largeAdView.getParent();
                if (largeParent instanceof ViewGroup) {
                    ((ViewGroup) largeParent).removeView(largeAdView);
                }
            }
            if (smallAdView != null) {
                smallAdView.destroy();
                smallAdView = null;
            }
            if (largeAdView != null) {
                largeAdView.destroy();
                largeAdView = null;
            }
            if (largeNativeAd != null) {
                largeNativeAd.destroy();
                largeNativeAd = null;
            }
            if (smallNativeAd != null) {
                smallNativeAd.destroy();
                smallNativeAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing after destroy(); otherwise each call starts a new request that replaces the
     * previous loader.
     */
    public void load(View view, Context context) {
        if (!this.destroyed) {
            setAdUnitId(context);
            loadAd2(context, this.adUnitId, view);
        }
    }
}
