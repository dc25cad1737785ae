/*
 * Robolectric tests of the donation flow. Host embeds DonateFragment on its own and records the
 * plan passed to onDonate. The other tests build DonateActivity, with Play Billing answering from
 * the server Backend starts before each test. Outcomes are read from the app's SharedPreferences
 * file, from analytics params captured by the RecordingFirebaseAnalytics shadow, and from the
 * server's last donation post. One test calls the screen's purchasesListener directly with a built
 * Purchase, skipping the billing flow, to exercise how a completed purchase is saved and posted.
 */
package com.dranevia.tamilcalendar.donate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;
import com.dranevia.testing.RecordingFirebaseAnalytics;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The donation screen. Play Billing talks to the Play Store's stand-in (PlayBillingService): nobody pays. */
@RunWith(RobolectricTestRunner.class)
public class DonateActivityTest {
    /**
     * The app's preferences file, where the screen writes its donation flags.
     */
    private SharedPreferences prefs;

    /** Hosts the plan screen as DonateActivity does, recording the plan it is asked to donate. */
    public static class Host extends AppCompatActivity implements DonateListener {
        /**
         * Stays 0 until onDonate is called, so 0 after a click means nothing was donated.
         */
        int plan;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Must come before super.onCreate so the AppCompat theme is in force when the
            // fragment's views are built.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onDonate(int amount) {
            plan = amount;
        }
    }

    /** The plan tapped in the plan group is the amount donated (donate_1 = 2). */
    @Test
    public void tappedPlanIsTheAmountDonated() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Bundle args = new Bundle();
        // Product details are passed as a JSON array string under inAppDetails, as the fragment
        // reads them.
        args.putString("inAppDetails", "[{\"productId\":\"donate_1\",\"price\":\"₹20\"}]");
        // commitNow adds the fragment synchronously, so its buttons can be found on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, DonateFragment.getInstance(args)).commitNow();

        host.findViewById(R.id.donate1Button).performClick();
        host.findViewById(R.id.donateButton).performClick();

        // The listener receives the plan number, not the price shown.
        assertEquals(2, host.plan);
    }

    @Before
    public void setUp() {
        // Started before every test here, including the one that only uses Host.
        Backend.start();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
    }

    /** With the Play Store's stand-in the three plans show with their prices; donating ends as the user cancelled, unpaid. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi", instrumentedPackages = "com.google.firebase.analytics", shadows = RecordingFirebaseAnalytics.class)
    public void plansShowWithPricesAndADonationEndsCancelledUnpaid() {
        DonateActivity activity = Robolectric.buildActivity(DonateActivity.class).setup().get();
        // The plan group exists only after billing has returned the product details, so its
        // presence is awaited.
        assertTrue(Backend.await(() -> activity.findViewById(R.id.planGroup) != null));
        int[] plans = {R.id.donate1Button, R.id.donate2Button, R.id.donate3Button};
        // Prices come from the billing service's product details, not from any fragment arguments.
        String[] prices = {"₹170.00", "₹420.00", "₹850.00"};
        for (int i = 0; i < plans.length; i++) {
            TextView plan = activity.findViewById(plans[i]);
            assertEquals(prices[i], plan.getText().toString());
            assertTrue(plan.getGlobalVisibleRect(new Rect()));
        }

        activity.findViewById(R.id.donate1Button).performClick();
        activity.findViewById(R.id.donateButton).performClick();

        // A cancelled purchase is logged as the product id plus "_Cancelled" in the donate_action
        // param.
        assertTrue(Backend.await(() -> RecordingFirebaseAnalytics.params.stream()
                .anyMatch(p -> "donate_1_Cancelled".equals(p.getString("donate_action")))));
        // No toast, no donation flag and no donation post together show nothing was granted.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("IS_DONATED", false));
        assertNull(Backend.server().lastRequest("/apps/api/get_post_donation.php"));
    }

    /** The purchase result is the test's own call: the screen records it and the server confirms it. */
    @Test
    public void completedPurchaseIsPostedAndConfirmedByTheServer() throws Exception {
        // Marks a signed-in user before the screen is built, so the donation is posted with a user
        // id and email.
        prefs.edit().putBoolean("IS_SIGNED_IN", true).putString("USER_ID", "1001").putString("USER_EMAIL", "devi@example.com").commit();
        DonateActivity activity = Robolectric.buildActivity(DonateActivity.class).setup().get();
        // A minimal purchase JSON; purchaseState 0 with an order id and token is what the listener
        // receives for a completed purchase.
        String json = new JSONObject().put("orderId", "GPA.3312-0001").put("packageName", activity.getPackageName())
                .put("productId", "donate_1").put("purchaseState", 0).put("purchaseToken", "token-1").toString();

        // Called directly with an OK result, as billing would call it after a completed purchase.
        activity.purchasesListener.onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase(json, "signature")));

        // Set at once by the listener, before any server reply.
        assertTrue(prefs.getBoolean("IS_DONATED", false));
        // Product ids are stored as a JSON array string.
        assertEquals("[\"donate_1\"]", prefs.getString("DONATION_PRODUCT_ID", ""));
        // Set only once the server confirms the post, so it is awaited.
        assertTrue(Backend.await(() -> prefs.getBoolean("SERVER_DONATION", false)));
        // The purchase details are sent in the dPurchaseDetails param, order id included.
        assertTrue(Backend.server().lastRequest("/apps/api/get_post_donation.php").param("dPurchaseDetails").contains("GPA.3312-0001"));
    }

    /** The sign-in button lives in the login dialog, not on the screen, and a tap on it opens the sign-in screen. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void signInButtonIsTheLoginDialogs() {
        DonateActivity activity = Robolectric.buildActivity(DonateActivity.class).setup().get();
        // Neither the sign-in button nor the restart button is in the screen's own layout.
        assertNull(activity.findViewById(R.id.sign_in_button));
        assertNull(activity.findViewById(R.id.restart_app_btn));

        // "N" is passed as the screen passes it; the dialog then holds the sign-in button.
        activity.LoginDialog("N");
        ShadowLooper.idleMainLooper();
        android.view.View signIn = ShadowDialog.getLatestDialog().findViewById(R.id.sign_in_button);
        assertTrue(signIn.getGlobalVisibleRect(new Rect()));
        ((android.view.ViewGroup) signIn).getChildAt(0).performClick();
        assertEquals(com.dranevia.utils.LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
