/*
 * Lists message categories in Tamil or English and opens ComposeMessage for the tapped one.
 * onCreate seeds the MSG_LANG preference from ENGLISH_VIEW, and setupContent rebuilds the whole
 * screen from that preference. This lets langSettings flip MSG_LANG and simply call setupContent
 * again. Ads are shown only to non-subscribers and only when CalendarApp supplies ad page
 * settings. The MSG entry of those settings is split on dashes into adSlots, which every later ad
 * call reuses.
 */
package com.dranevia.tamilcalendar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.dranevia.utils.FontScaleHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

public class MessageDashboard extends BaseActivity {
    String[] titles;
    String[] tags;
    ArrayList items;
    int itemCount = 0;
    ListView messageList;
    View adContainer;
    boolean englishView;
    String lang;
    AnalyticsTracker eventLogger;
    SharedPreferences prefs;
    ImageView langIcon;
    boolean isSubscribed;
    AdsDisplay ads;
    /**
     * Stays null for subscribers or when no ad page settings exist. The ad calls in finishMessage,
     * onBackPressed and onActivityResult pass it on as it is.
     */
    String[] adSlots = null;

    public void setupContent() {
        FontScaleHelper fontScaleHelper = new FontScaleHelper(this);
        fontScaleHelper.applyFontScale(getResources().getConfiguration());
        // Depends on onCreate having written MSG_LANG before the first call. "tm" picks the Tamil
        // layout and arrays, and any other value picks the English ones.
        if (prefs.getString("MSG_LANG", null).equalsIgnoreCase("tm")) {
            lang = "tm";
            setContentView(R.layout.message_dashboard);
            titles = getResources().getStringArray(R.array.titles);
            tags = getResources().getStringArray(R.array.tags);
            langIcon = findViewById(R.id.msgLang);
            langIcon.setImageResource(R.drawable.ic_tamil_icon_small);

        } else {
            lang = "en";
            setContentView(R.layout.message_dashboard_eng);
            titles = getResources().getStringArray(R.array.title_eng);
            tags = getResources().getStringArray(R.array.tags_eng);
            langIcon = findViewById(R.id.msgLang);
            langIcon.setImageResource(R.drawable.ic_eng_icon_small);
        }
        // titles and tags are paired by index, so the tags array must be at least as long as
        // titles.
        itemCount = titles.length;
        items = new ArrayList<HashMap>();
        for (int i = 0; i < itemCount; i++) {
            HashMap<String, String> item = new HashMap();
            item.put("msgTitle", titles[i]);
            item.put("msgTag", tags[i]);
            items.add(item);
        }
        eventLogger = new AnalyticsTracker(this);
        eventLogger.logUnused("WISHES");


        SharedPreferences calPrefs = this.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        isSubscribed = calPrefs.getBoolean("YEARLY_SUBSCRIPTION", false);
        if (!isSubscribed) {
            // The donation flag is read through preferences, not calPrefs, and only when there is
            // no yearly subscription.
            isSubscribed = preferences.getBoolean("IS_DONATED", false);
        }
        ArrayList<HashMap<String, String>> fsAdsPages = CalendarApp.getExplicitFSAdsPages();
        adContainer = findViewById(R.id.banner_adview_container);
        // The AdsDisplay is created for every user, but its banner and interstitial start only in
        // the branch below.
        ads = new AdsDisplay(MessageDashboard.this);
        if (!isSubscribed && fsAdsPages != null) {
            // Only the first page map is consulted. Its MSG value, for example "a-b", becomes the
            // slot array {"a","b"}.
            adSlots = Objects.requireNonNull(fsAdsPages.get(0).get("MSG")).split("-");
            ads.showBannerIfEnabled(adContainer, adSlots);
            ads.loadInterstitialIfEnabled(adSlots);
        } else {
            adContainer.setVisibility(View.GONE);
        }

        messageList = findViewById(R.id.msgDbList);
        MessageIconAdapter listAdapter = new MessageIconAdapter(this, items);
        messageList.setAdapter(listAdapter);
        messageList.setOnItemClickListener((parent, view, position, id) -> openComposeMessage(parent, view, position, id));
    }

    private void openComposeMessage(AdapterView<?> adapterView, View view, int i,
                                    long j) {
        // The category id travels as the View tag of the row's title view, so the adapter must set
        // that tag. The visible title and the current lang go along with it.
        TextView nameView = view.findViewById(R.id.msgtitle);

        Intent intent = new Intent(MessageDashboard.this, ComposeMessage.class);
        intent.putExtra("catid", nameView.getTag().toString());
        intent.putExtra("catname", nameView.getText());
        intent.putExtra("lang", lang);
        // Request code 1 is what onActivityResult checks to restore the banner when the composer
        // returns.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        englishView = prefs.getBoolean("ENGLISH_VIEW", false);
        if (!englishView) {
            lang = "tm";
        } else {
            lang = "en";
        }
        // Overwrites any language chosen earlier with langSettings, so each new creation starts in
        // the app-wide view language.
        prefs.edit().putString("MSG_LANG", lang).apply();

        setupContent();

    }

    public void finishMessage(View view) {
        if (!isSubscribed) {
            ads.loadInterstitialAltIfEnabled(adSlots);
            ads.hideBannerIfFlagged(adSlots);
        }
        finish();
    }

    public void langSettings(View view) {

        // curLang is captured before the write, so only one of the two checks can match and the
        // value flips exactly once.
        String curLang = prefs.getString("MSG_LANG", null);
        if (curLang.equalsIgnoreCase("tm")) {
            prefs.edit().putString("MSG_LANG", "en").apply();

        }
        if (curLang.equalsIgnoreCase("en")) {
            prefs.edit().putString("MSG_LANG", "tm").apply();
        }

        setupContent();

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:

                if (!isSubscribed) {
                    // A fresh AdsDisplay is made before the banner is shown again on return from
                    // the composer.
                    ads = new AdsDisplay(MessageDashboard.this);
                    // Display Banner Ad
                    ads.showBannerIfEnabled(adContainer, adSlots);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Same ad handling as finishMessage, so both exits behave alike.
        if (!isSubscribed) {
            ads.loadInterstitialAltIfEnabled(adSlots);
            ads.hideBannerIfFlagged(adSlots);
        }
        finish();
    }
}
