/*
 * Places the shared banner AdView held by CalendarApp into a screen's container and decides
 * whether it shows. The decision uses the premium flags, CalendarApp's banner load status and a
 * per-screen config string array. Premium state is read once at construction from the named
 * preferences file, while banner state is re-read from CalendarApp on each showBannerAd. The
 * config array is positional: index 0 turns the banner on when it parses to 1, and indexes 1 and 2
 * select which interstitial trigger fires. Every public method catches its own exceptions, so bad
 * config or a missing view leaves the screen as it was.
 */
package com.dranevia.tamilcalendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

public class AdsDisplay {
    private AdView bannerAdView;
    private String bannerLoadStatus;
    private boolean isPremium;

    public AdsDisplay(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.dranevia.tamilcalendar.prefs",
                Context.MODE_PRIVATE);

        // Premium means the yearly subscription or the donation flag is set. The value is not
        // refreshed later, so a purchase made while this object lives is seen only by a newly
        // built one.
        isPremium = preferences.getBoolean("YEARLY_SUBSCRIPTION", false);
        if (!isPremium) {
            isPremium = preferences.getBoolean("IS_DONATED", false);
        }

        loadAdState();
    }

    private void loadAdState() {
        bannerLoadStatus = CalendarApp.getBannerLoadStatus();
        bannerAdView = CalendarApp.getAdViewAdmob();
    }

    public void showBannerAd(View container) {
        try {
            // Refreshed first because the banner may have been created or loaded after this object
            // was constructed.
            loadAdState();
            RelativeLayout layout = container.findViewById(R.id.googleadLL);
            if (bannerAdView != null) {
                // A View can have only one parent, so the shared banner is detached from whichever
                // screen last showed it before addView below; otherwise addView throws
                // IllegalStateException, which the catch would absorb.
                ViewGroup existingParent = (ViewGroup) bannerAdView.getParent();
                if (existingParent != null) {
                    bannerAdView.setVisibility(View.GONE);
                    existingParent.removeView(bannerAdView);
                }
            }

            // Status "Y" is set by the banner's onAdLoaded in BaseActivity; with any other status,
            // a missing view or a premium user, the whole container is hidden.
            if (bannerLoadStatus.equalsIgnoreCase("Y") && CalendarApp.getAdViewAdmob() != null && !isPremium) {
                container.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                bannerAdView.setVisibility(View.VISIBLE);
                layout.addView(bannerAdView, params);
            } else {
                container.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showBannerIfEnabled(View container, String[] config) {
        try {
            if (config == null || isPremium) {
                container.setVisibility(View.GONE);
            } else if (Integer.parseInt(config[0]) == 1) {
                showBannerAd(container);
            } else {
                container.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideBannerAd() {
        // Uses the status captured at construction or by the last showBannerAd rather than a fresh
        // read; a null status throws here, and only the callers' try blocks catch it.
        if (bannerLoadStatus.equalsIgnoreCase("Y") && bannerAdView != null) {
            ViewGroup existingParent = (ViewGroup) bannerAdView.getParent();
            if (existingParent != null) {
                bannerAdView.setVisibility(View.GONE);
                existingParent.removeView(bannerAdView);
            }
        }
    }

    public void hideBannerIfFlagged(String[] config) {
        try {
            if (config != null && !isPremium && Integer.parseInt(config[0]) == 1) {
                hideBannerAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadInterstitialIfEnabled(String[] config) {
        try {
            // Both interstitial triggers need config[1] == 1; this one fires on config[2] == 1 and
            // the alternate on config[2] == 2, so {"1","1","2"} triggers only the alternate. An
            // array shorter than three elements throws and is caught.
            if (config != null && !isPremium && Integer.parseInt(config[1]) == 1
                    && Integer.parseInt(config[2]) == 1) {
                try {
                    // Calls LoadModuleInterstitialAd on a new anonymous BaseActivity that never
                    // runs onCreate, so the call works only through static state: the mContext set
                    // by an earlier onCreate, and CalendarApp. Its own isPremium is false, which
                    // makes the premium check above the one that applies.
                    new BaseActivity() {
                    }.LoadModuleInterstitialAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadInterstitialAltIfEnabled(String[] config) {
        try {
            if (config != null && !isPremium && Integer.parseInt(config[1]) == 1
                    && Integer.parseInt(config[2]) == 2) {
                try {
                    new BaseActivity() {
                    }.LoadModuleInterstitialAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
