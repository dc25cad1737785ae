/*
 * Starts OtcPaymentActivity with an order JSON in the "value" extra and inspects the checkout
 * launch it makes. The first test reads the OPTIONS extra of the started activity, then calls
 * onPaymentError directly as the Razorpay SDK would. It checks that the screen finishes without
 * RESULT_OK and without writing a purchase flag. The second test checks that an empty order is
 * reported and closes the screen.
 */
package com.dranevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.razorpay.PaymentData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Razorpay checkout opened with the caller's order; no payment completes on this host. */
@RunWith(RobolectricTestRunner.class)
public class OtcPaymentActivityTest {

    /**
     * Builds an order in the shape the activity forwards to checkout. Only order_id and amount are
     * checked later, as substrings of the options string.
     */
    private static String order() throws Exception {
        return new JSONObject().put("key", "rzp_test_order").put("name", "Om Tamil Calendar").put("description", "Pooja coins")
                .put("image", "").put("prefill", new JSONObject().put("email", "devi@example.com"))
                .put("notes", new JSONObject().put("pack", "100")).put("order_id", "order_7788").put("amount", "9900").toString();
    }

    @Test
    public void orderOpensCheckoutAndAFailedPaymentLeavesTheUserUnpaid() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtcPaymentActivity.class).putExtra("value", order());
        OtcPaymentActivity activity = Robolectric.buildActivity(OtcPaymentActivity.class, intent).setup().get();

        Intent checkout = shadowOf(activity).getNextStartedActivity();
        String options = checkout.getStringExtra("OPTIONS");
        // The assertion message is the full extras bundle, so a failure shows what was actually
        // passed to checkout.
        assertTrue(String.valueOf(checkout.getExtras()), options != null && options.contains("order_7788") && options.contains("9900"));

        // The error code and message are arbitrary; the test expects any payment error to end the
        // screen.
        activity.onPaymentError(0, "Payment cancelled by user", new PaymentData());

        assertTrue(activity.isFinishing());
        assertNotEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // contains() is used rather than getBoolean, so writing the key at all, even as false,
        // fails the test.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("isPurchasedUser"));
    }

    @Test
    public void missingOrderShowsAnErrorAndCloses() {
        // An empty string cannot be read as an order, so the screen shows "Error in payment" and
        // finishes during setup.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtcPaymentActivity.class).putExtra("value", "");
        OtcPaymentActivity activity = Robolectric.buildActivity(OtcPaymentActivity.class, intent).setup().get();
        assertEquals("Error in payment", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
