// Stand-in for play-services-ads' com.google.android.gms.ads.nativead.NativeAd (absent from the served 19.0.1).
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

/**
 * Only some getters; the real NativeAd also declares getAdvertiser and getImages.
 */
public abstract class NativeAd {
    public abstract String getHeadline();
    public abstract String getBody();
    public abstract String getCallToAction();
    public abstract Image getIcon();
    public abstract String getPrice();
    public abstract Double getStarRating();
    public abstract String getStore();
    public abstract void destroy();

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
