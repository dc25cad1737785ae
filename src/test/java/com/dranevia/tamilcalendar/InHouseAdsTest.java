/*
 * Drives the ad-related background services by calling onHandleWork directly with action intents,
 * against a local stub backend whose received requests StubData collects per path. setUp clears
 * those collections and registers the tracking handler on a freshly started backend before each
 * test, so recorded hits do not carry over between tests. The services finish their work later, so
 * assertions poll with Backend.await and a timeout in milliseconds. The last test renders the
 * bundled fallback ad into a slot while no fetched ads are stored.
 */
package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.dranevia.stubserver.AdTrackingHandler;
import com.dranevia.stubserver.StubData;
import com.dranevia.tamilcalendar.ads.AdsTracking;
import com.dranevia.testing.Backend;

import org.json.JSONArray;

import ads.CustomAdRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** In-house ads are fetched and kept, and only trackable ads send a tracking hit. */
@RunWith(RobolectricTestRunner.class)
public class InHouseAdsTest {

    private OtcAdsService service;

    @Before
    public void setUp() {
        StubData.reset();
        AdTrackingHandler.register(Backend.start());
        service = Robolectric.buildService(OtcAdsService.class).create().get();
    }

    @Test
    public void customAdsAreFetchedAndKeptWithTheirVersion() {
        // onHandleWork runs on the test thread and the fetch it starts ends later, so the stored
        // keys are polled for with a 10000 ms limit.
        service.onHandleWork(new Intent("com.dranevia.tamilcalendar.ACTION_GET_APP_CUSTOM_ADS_SETTINGS"));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertTrue(Backend.await(() -> prefs.contains("LAST_CUSTOM_ADS_VERSION"), 10000));
        assertEquals("3", prefs.getString("LAST_CUSTOM_ADS_VERSION", ""));
        assertTrue(prefs.getString("OTC_CUSTOM_ADS", "").contains("ih_shop_banner"));
    }

    @Test
    public void onlyTrackableAdsSendATrackingHit() throws Exception {
        // The first promo's canTrack is "N" and the second's is a lowercase "y". Exactly one hit,
        // for the second, means the lowercase flag counts as trackable.
        service.onHandleWork(new Intent(AdsTracking.ACTION_CALL_INHOUSE_ADS_TRACKING)
                .putExtra("promoData", "{\"canTrack\":\"N\",\"analyticsValue\":\"ih_astro_banner\"}"));
        service.onHandleWork(new Intent(AdsTracking.ACTION_CALL_INHOUSE_ADS_TRACKING)
                .putExtra("promoData", "{\"canTrack\":\"y\",\"analyticsValue\":\"ih_shop_banner\"}"));

        JSONArray hits = StubData.array("ads/tracking");
        assertTrue(Backend.await(() -> hits.length() > 0, 10000));
        // The await result is ignored: the call only waits up to 500 ms, and the exact count is
        // checked next.
        Backend.await(() -> hits.length() > 1, 500); // room for a wrong second hit to arrive
        assertEquals(1, hits.length());
        // The tracking payload carries the ad's analyticsValue under the key aValue.
        assertEquals("ih_shop_banner", hits.getJSONObject(0).getString("aValue"));
    }

    @Test
    public void campaignTrackingSendsTheStoredInstallReferrer() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit() writes before returning, so the referrer is already stored when the campaign
        // service reads it.
        prefs.edit().putString("otc_referer", "{\"utm_source\":\"temple_poster\"}").commit();
        Robolectric.buildService(OtcCampService.class).create().get()
                .onHandleWork(new Intent("com.dranevia.tamilcalendar.ACTION_CAMPAIGN_TRACKING"));

        JSONArray campaigns = StubData.array("ads/campaigns");
        assertTrue(Backend.await(() -> campaigns.length() > 0, 10000));
        assertEquals("{\"utm_source\":\"temple_poster\"}", campaigns.getJSONObject(0).getString("otcReferer"));
    }

    @Test
    public void bundledAdFillsTheSlotBeforeAnyAdsAreFetched() {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        FrameLayout holder = new FrameLayout(host);
        FrameLayout slot = new FrameLayout(host);
        // The slot gets the container id the renderer looks for inside the holder, and the
        // headline it fills is then found under that same holder.
        slot.setId(R.id.ll_ad_container);
        holder.addView(slot);
        new CustomAdRenderer().addCustomAd(holder, host, "DV");   // no OTC_CUSTOM_ADS yet: the lb_promo JSON is read
        assertFalse(((TextView) holder.findViewById(R.id.ad_headline)).getText().toString().isEmpty());
    }
}
