/*
 * Exercises the coin purchase flow of VirtualPoojaPayment against the local Backend. Opening the
 * screen posts /coinPurchase, and the checkout result arrives through onActivityResult with
 * request code 888. A successful payment credits the coins in SecureSharedPrefs and leads to a
 * /updateCoins post carrying the transaction. Before each test, static singletons holding an
 * earlier test's Application are cleared by reflection, a fake Android key store is installed and
 * the backend is reset. Other tests follow the WebView: the page's order goes to the JS bridge, a
 * cancelled checkout shows the failure dialog, off-site links open outside the app and the page
 * fills the screen at phone size.
 */
package com.dranevia.virtualpooja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.dranevia.stubserver.StubRequest;
import com.dranevia.testing.Backend;
import com.dranevia.testing.FakeAndroidKeyStore;
import com.dranevia.utils.OtcPaymentActivity;
import com.dranevia.virtualpooja.data.local.preferences.SecureSharedPrefs;
import com.dranevia.virtualpooja.ui.coinsPayment.VirtualPoojaPayment;

import com.razorpay.PaymentData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

/** Buying a coin plan credits the coins and UpdateCoinWorker (via HiltWorkerFactory) syncs the purchase. */
@RunWith(RobolectricTestRunner.class)
public class CoinPurchaseTest {

    /**
     * Sets a private static field to null by reflection. f.set(null, ...) works only because the
     * field is static, so the next use rebuilds it for the new Application.
     */
    private static void forget(Class<?> owner, String field) throws Exception {
        java.lang.reflect.Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Process-wide singletons keep an earlier test's Application; each test has a new one. */
    @Before
    public void forgetEarlierApplications() throws Exception {
        // Clears any dialog left showing by an earlier test.
        com.dranevia.virtualpooja.utils.DialogUtils.INSTANCE.clearDialog();
        // Robolectric provides no Android key store, so the fake is installed before
        // SecureSharedPrefs is rebuilt.
        FakeAndroidKeyStore.install();
        forget(androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class, "_instance");
        forget(SecureSharedPrefs.class, "sharedPrefs");
        // Both WorkManager instances are cleared, so the next access initializes WorkManager
        // against this test's Application.
        forget(androidx.work.impl.WorkManagerImpl.class, "sDelegatedInstance");
        forget(androidx.work.impl.WorkManagerImpl.class, "sDefaultInstance");
        Backend.start().reset();
    }

    @Test
    public void paidPlanCreditsCoinsAndIsSyncedToTheServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The balance is read first, so the credit is checked as a difference rather than an
        // absolute value.
        int before = SecureSharedPrefs.INSTANCE.getCoins(app);

        // Opened as VirtualPoojaActivity.paymentScreen opens it.
        Intent open = new Intent(app, VirtualPoojaPayment.class).putExtra("planId", 2).putExtra("coinCount", 120);
        ActivityController<VirtualPoojaPayment> controller = Robolectric.buildActivity(VirtualPoojaPayment.class, open).setup();
        // awaitRequest waits up to 10 s for a request to that path and returns null if none
        // arrives.
        StubRequest purchase = Backend.awaitRequest("/coinPurchase", 10_000);
        assertNotNull(purchase);
        assertEquals(2, new JSONObject(purchase.body).getInt("planId"));

        // Razorpay's checkout (OtcPaymentActivity) answers request 888 with the payment data.
        Intent paid = new Intent().putExtra("paymentData",
                "{\"razorpay_order_id\":\"order_1\",\"razorpay_payment_id\":\"pay_1\",\"razorpay_signature\":\"sig\"}");
        // onActivityResult is protected, so it is called through reflection. Invoking Activity's
        // declared method still dispatches to VirtualPoojaPayment's override.
        Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        result.invoke(controller.get(), 888, Activity.RESULT_OK, paid);

        // Waits up to 30 s for the balance to rise by exactly 120, the coinCount extra.
        assertTrue(Backend.await(() -> SecureSharedPrefs.INSTANCE.getCoins(app) == before + 120, 30_000));
        // The sync is posted by UpdateCoinWorker after the credit, so it is awaited separately.
        StubRequest sync = Backend.awaitRequest("/updateCoins", 15_000);
        assertNotNull(sync);
        JSONArray sent = new JSONObject(sync.body).getJSONArray("transactions");
        // Exactly one transaction is expected: the credit for this payment.
        assertEquals(1, sent.length());
        assertEquals("credited", sent.getJSONObject(0).getString("type"));
        assertEquals("pay_1", sent.getJSONObject(0).getJSONObject("paymentInfo").getString("razorpay_payment_id"));
        assertEquals(2, sent.getJSONObject(0).getInt("planId"));
    }

    /** The plan's payment page reaches Razorpay's checkout with its order; cancelled, it credits nothing and tells the failure. */
    @Test
    public void cancelledCheckoutCreditsNothing() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        int before = SecureSharedPrefs.INSTANCE.getCoins(app);
        Intent open = new Intent(app, VirtualPoojaPayment.class).putExtra("planId", 2).putExtra("coinCount", 120);
        ActivityController<VirtualPoojaPayment> controller = Robolectric.buildActivity(VirtualPoojaPayment.class, open).setup();
        assertNotNull(Backend.awaitRequest("/coinPurchase", 10_000));
        WebView web = controller.get().findViewById(com.dranevia.tamilcalendar.R.id.activity_main_webview);
        // The page URL is set asynchronously after setup, so it is polled.
        assertTrue(Backend.await(() -> shadowOf(web).getLastLoadedUrl() != null));

        // The page's script hands the order the stand-in made for the plan to the app's bridge.
        String page;
        // Fetches the loaded page itself to read the order its script holds.
        try (java.io.InputStream in = new java.net.URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
        // Cuts out the JSON literal, from just after "var order = " (12 characters) up to the
        // ";\npayment.startRazorpayPG" that follows it. If either marker is missing, indexOf
        // returns -1 and substring throws.
        String order = page.substring(page.indexOf("var order = ") + 12, page.indexOf(";\npayment.startRazorpayPG"));
        // Calls the bridge method the page's script would call with that order.
        new VirtualPoojaPayment.PaymentJsInterface(controller.get()).startRazorpayPG(order);
        // The bridge starts the checkout for result; that same intent is used to build
        // OtcPaymentActivity.
        Intent toCheckout = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        OtcPaymentActivity checkout = Robolectric.buildActivity(OtcPaymentActivity.class, toCheckout).setup().get();
        String options = shadowOf(checkout).getNextStartedActivity().getStringExtra("OPTIONS");
        assertTrue(options, options.contains(new JSONObject(order).getString("order_id")));
        checkout.onPaymentError(0, "Payment cancelled by user", new PaymentData());

        Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        // Passes the checkout's own result code and intent back, so the payment screen handles
        // exactly what a cancel produced.
        result.invoke(controller.get(), 888, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());

        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(app.getString(com.dranevia.tamilcalendar.R.string.virtualpooja_coinspayment_failure),
                ((android.widget.TextView) d.findViewById(com.dranevia.tamilcalendar.R.id.dialogTitle)).getText().toString());
        assertEquals(before, SecureSharedPrefs.INSTANCE.getCoins(app));
        // Clears the failure dialog so it does not carry into later tests.
        com.dranevia.virtualpooja.utils.DialogUtils.INSTANCE.clearDialog();
    }

    /** A link to another site opens outside the app; the payment page's own links stay in it. */
    @Test
    public void linkToAnotherSiteLeavesThePaymentPage() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VirtualPoojaPayment.class).putExtra("planId", 2).putExtra("coinCount", 120);
        VirtualPoojaPayment payment = Robolectric.buildActivity(VirtualPoojaPayment.class, open).setup().get();
        WebView web = payment.findViewById(com.dranevia.tamilcalendar.R.id.activity_main_webview);
        assertTrue(Backend.await(() -> shadowOf(web).getLastLoadedUrl() != null));
        String page = shadowOf(web).getLastLoadedUrl();

        // Returning true means the client handled the URL itself: the WebView keeps its page, and
        // an intent with the URL is started instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/offer"));
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertEquals("https://elsewhere.example/offer", shadowOf(payment).getNextStartedActivity().getDataString());

        // A URL that begins with the page's own URL is loaded inside the WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "&step=2");
        assertEquals(page + "&step=2", shadowOf(web).getLastLoadedUrl());
    }

    /** At phone size the payment page has the screen (a plain View took the height, the WebView was 0 px). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void paymentPageHasTheScreenAtPhoneSize() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VirtualPoojaPayment.class).putExtra("planId", 2).putExtra("coinCount", 120);
        VirtualPoojaPayment payment = Robolectric.buildActivity(VirtualPoojaPayment.class, open).setup().get();
        WebView web = payment.findViewById(com.dranevia.tamilcalendar.R.id.activity_main_webview);
        assertTrue(Backend.await(() -> shadowOf(web).getLastLoadedUrl() != null));
        // Idling the main looper applies pending layout changes before the layout params and
        // visibility are read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // (Robolectric's WebView measures 0 px) the page fills the screen, the retry cover is hidden
        assertEquals(android.view.ViewGroup.LayoutParams.MATCH_PARENT, web.getLayoutParams().height);
        assertEquals(android.view.View.GONE, payment.findViewById(com.dranevia.tamilcalendar.R.id.omm_include).getVisibility());
    }
}
