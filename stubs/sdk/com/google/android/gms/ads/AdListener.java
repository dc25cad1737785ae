// Stand-in for play-services-ads' com.google.android.gms.ads.AdListener: the served 19.0.1 members plus
// onAdFailedToLoad(LoadAdError) of the newer API the app overrides.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {}
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdFailedToLoad(LoadAdError adError) {}
    public void onAdLeftApplication() {}
    public void onAdOpened() {}
    public void onAdLoaded() {}
    public void onAdClicked() {}
    public void onAdImpression() {}
}
