// Stand-in for play-services-ads' com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback (absent from the served 19.0.1).
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {}
    public void onAdFailedToLoad(LoadAdError loadAdError) {}
}
