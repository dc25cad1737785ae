/*
 * Tests of the RevenueCat paywall and the manage-subscription screen. setUp sets RevenueCat's
 * proxy to the Backend server, grants INTERNET, then runs OtcSubscription.initSubs, in that order,
 * so the SDK is set up and its calls reach that server. A SUBSCRIPTION promo launches
 * SubsActivity, which launches the paywall for result. The tests then hand a purchase or cancel
 * result to onActivityResult themselves. Outcomes are the RC_SUBSCRIPTION and related flags in the
 * app's preferences, and whether the screen finishes.
 */
package com.dranevia.tamilcalendar.donate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.donate.managesubscription.ManageSubsActivity;
import com.dranevia.testing.Backend;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.EntitlementInfos;
import com.revenuecat.purchases.OwnershipType;
import com.revenuecat.purchases.PeriodType;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.Store;
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.Collections;
import java.util.Date;

/**
 * Subscription paywall and manage subscription. RevenueCat is configured the way CalendarApp
 * does it (OtcSubscription.initSubs, once the host has granted INTERNET as Android does at install) and
 * talks to the backend stand-in, which keeps no RevenueCat records: nothing is paid unless the test's own
 * paywall result says so.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionPaywallTest {
    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Set before initSubs so every SDK request goes to the Backend server.
        Purchases.setProxyURL(new URL(Backend.start().url()));
        // Granted before initSubs, as Android grants it at install.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        OtcSubscription.initSubs(app);
        prefs = app.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
    }

    /**
     * Returns SubsActivity after it has had a chance to launch the paywall.
     */
    private SubsActivity openPaywallFromPromo() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty value with canTrack "N" is enough for the promo to start the subscription
        // screen.
        String promo = new JSONObject().put("value", "").put("canTrack", "N").put("analyticsValue", "").toString();
        new PromoFunction().setPromotion("SUBSCRIPTION", promo, host);
        // Read from the application's shadow, where the start is recorded.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SubsActivity.class.getName(), started.getComponent().getClassName());
        SubsActivity screen = Robolectric.buildActivity(SubsActivity.class, started).setup().get();
        // Lets SubsActivity's posted work run, including the paywall launch.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void subscriptionPromoLaunchesThePaywallAndAPurchaseMarksTheSubscription() throws Exception {
        SubsActivity screen = openPaywallFromPromo();
        // The paywall is started for result, so its result comes back through onActivityResult.
        assertEquals("com.revenuecat.purchases.ui.revenuecatui.activity.PaywallActivity",
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());

        Date now = new Date();
        // An active ads_free entitlement ending 365 days on: 365 × 86,400,000 ms = 31,536,000,000
        // ms. The L suffix keeps this in long, since it exceeds the int range.
        EntitlementInfo yearly = new EntitlementInfo("ads_free", true, true, PeriodType.NORMAL, now, now,
                new Date(now.getTime() + 365L * 86400000L), Store.PLAY_STORE, "yearly", null, false, null, null,
                OwnershipType.PURCHASED, new JSONObject());
        // Wraps the entitlement in CustomerInfo with the raw subscriber JSON.
        CustomerInfo info = new CustomerInfo(new EntitlementInfos(Collections.singletonMap("ads_free", yearly)),
                Collections.emptyMap(), Collections.emptyMap(), now, 3, now, "user-1", null, now,
                new JSONObject().put("subscriber", new JSONObject().put("original_app_user_id", "user-1")
                        .put("entitlements", new JSONObject()).put("subscriptions", new JSONObject())
                        .put("non_subscriptions", new JSONObject())));
        // Delivers the purchase result directly, as the paywall would on success.
        screen.onActivityResult(new PaywallResult.Purchased(info));

        // The purchase sets RC_SUBSCRIPTION, then the screen finishes with RESULT_OK.
        assertTrue(prefs.getBoolean("RC_SUBSCRIPTION", false));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void cancelledPaywallLeavesTheUserUnpaid() throws Exception {
        SubsActivity screen = openPaywallFromPromo();
        // A cancel result finishes the screen without setting the flag.
        screen.onActivityResult(PaywallResult.Cancelled.INSTANCE);
        assertFalse(prefs.getBoolean("RC_SUBSCRIPTION", false));
        assertTrue(screen.isFinishing());
    }

    /** The restore of a user who bought nothing runs once and clears premium flags left from before. */
    @Test
    public void restoreOfAUserWhoBoughtNothingClearsStalePremiumFlags() {
        // Stale premium flags from before; apply is enough because reads in the same process see
        // the change.
        prefs.edit().putBoolean("RC_SUBSCRIPTION", true).putBoolean("GOOGLE_DONATION", true).apply();
        OtcSubscription.Companion.subscriptionRestore(app);
        // The restore writes this flag once it has run, so waiting on it waits for the restore.
        assertTrue(Backend.await(() -> prefs.getBoolean("is_subs_restore_called_at_launch", false)));
        // Default true, so each false below proves the restore wrote it.
        assertFalse(prefs.getBoolean("RC_SUBSCRIPTION", true));
        assertFalse(prefs.getBoolean("GOOGLE_DONATION", true));
        assertFalse(prefs.getBoolean("YEARLY_SUBSCRIPTION", true));
    }

    /** At phone size the ads-free page covers the menu, its title above its action; a user who bought nothing is offered the plans. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void adsFreeStatusOfANewUserShowsNoSubscriptionAndOffersThePlans() {
        ManageSubsActivity screen = Robolectric.buildActivity(ManageSubsActivity.class).setup().get();
        // Lets the screen's posted setup run before the menu item is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.manage_ads_free_subs).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TextView button = screen.findViewById(R.id.btn_subscribe_now);
        // The button's text arrives after the status lookup, so it is awaited.
        assertTrue(Backend.await(() -> app.getString(R.string.get_sub).contentEquals(button.getText())));
        assertEquals(app.getString(R.string.no_active_sub), ((TextView) screen.findViewById(R.id.plan_desc)).getText().toString());
        // Found by tag, so the check is on the ads-free page itself.
        android.view.View page = screen.getSupportFragmentManager().findFragmentByTag("ManageAdsFreeSubsFrag").requireView();
        // Clickable with a background means the page covers the menu and takes its touches.
        assertTrue(page.isClickable() && page.getBackground() != null);
        android.graphics.Rect title = new android.graphics.Rect(), action = new android.graphics.Rect();
        assertTrue(page.findViewById(R.id.title_text).getGlobalVisibleRect(title));
        assertTrue(button.getGlobalVisibleRect(action));
        // The title's bottom edge is at or above the button's top, so the title is over the
        // action.
        assertTrue(title.bottom <= action.top);

        // Subscribe opens SubsActivity and grants nothing by itself.
        button.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SubsActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(prefs.getBoolean("RC_SUBSCRIPTION", false));
    }
}
