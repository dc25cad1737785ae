/*
 * Tests BasePaymentActivity's UPI result check through UpiScreen, a minimal subclass. UpiScreen
 * returns a url the test sets as the check endpoint, adds productDetails as an extra param and
 * records onPaymentVerified's JSON and onRequestFailed. It can also start an EasyUpiPayment with
 * itself as the listener. Each test points the screen at a stub backend path, triggers one
 * outcome, then waits for the asynchronous check. The outcomes are no UPI app, a successful
 * TransactionDetails, or unavailability against an unknown path.
 */
package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.payment.TransactionDetails;
import app.payment.TransactionStatus;

import com.dranevia.stubserver.StubRequest;
import com.dranevia.testing.Backend;

import dev.shreyaspatil.easyupipayment.EasyUpiPayment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

/**
 * The UPI result check of BasePaymentActivity. Its two screens (CommonWebviewActivity,
 * OmAstroWebview) are not in the build yet, so a screen of the same shape drives it: the payment
 * page's url for the check, and the UPI start as those screens write it.
 */
@RunWith(RobolectricTestRunner.class)
public class BasePaymentActivityTest {
    private String base;

    /**
     * The nested class is public and static so Robolectric can instantiate it as an activity.
     */
    public static class UpiScreen extends BasePaymentActivity {
        /**
         * paymentUrl stays null until open sets it after setup; the check reads it only once a
         * result arrives.
         */
        String paymentUrl;
        String failed = "";
        JSONObject verified;

        @Override protected String buildRequestUrl() { return paymentUrl; }
        @Override protected Map getExtraParams() { Map m = new HashMap(); m.put("productDetails", "coins_100"); return m; }
        @Override protected void hideLoader() { }
        @Override protected void onPaymentVerified(JSONObject json) { verified = json; }
        @Override protected void showLoader() { }
        @Override protected void onRequestFailed() { failed = "failed"; }
        @Override protected int getLayoutId() { return R.layout.activity_payment_java; }

        void pay(String appName) {
            // parseUpiApp turns the app name into the library's app choice, and the payment lists
            // this screen as its status listener.
            EasyUpiPayment payment = new EasyUpiPayment.Builder(this).with(parseUpiApp(appName)).setPayeeVpa("temple@upi")
                    .setPayeeName("Temple").setTransactionId("T100").setTransactionRefId("R100").setPayeeMerchantCode("5999")
                    .setDescription("Pooja coins").setAmount("99.00").build();
            payment.setPaymentStatusListener(this);
            payment.startPayment();
        }
    }

    private UpiScreen open(String path) {
        ActivityController<UpiScreen> controller = Robolectric.buildActivity(UpiScreen.class);
        // The theme is applied before setup runs onCreate and inflates the layout.
        controller.get().setTheme(R.style.AppTheme);
        UpiScreen screen = controller.setup().get();
        screen.paymentUrl = base + path;
        return screen;
    }

    @Before
    public void setUp() {
        base = Backend.start().url();
    }

    @Test
    public void noUpiAppOnTheHostEndsOnTheFailedPage() throws Exception {
        UpiScreen screen = open("/apps/api/upi_transaction_status.php");
        // No UPI app is installed on the Robolectric host, yet the check still reaches the server,
        // which answers with the failed page.
        screen.pay("GOOGLE_PAY");

        assertTrue(Backend.await(() -> screen.verified != null));
        assertTrue(screen.verified.getString("callbackUrl").endsWith("/prime/public/failed.html"));
        StubRequest sent = Backend.server().lastRequest("/apps/api/upi_transaction_status.php");
        assertEquals("GOOGLE_PAY", sent.param("upiType"));
        // transStatus is empty because no UPI app reported a status.
        assertEquals("", sent.param("transStatus"));
        assertEquals("coins_100", sent.param("productDetails"));
    }

    /** The UPI app's answer is the test's own call. */
    @Test
    public void successfulTransactionIsVerified() throws Exception {
        UpiScreen screen = open("/apps/api/upi_transaction_status.php");
        // The test delivers the UPI app's answer itself; its amount "99.00" reaches the server as
        // transAmt.
        screen.onTransactionResult(new TransactionDetails("T100", "00", "A77", TransactionStatus.SUCCESS, "R100", "99.00"));

        assertTrue(Backend.await(() -> screen.verified != null));
        assertTrue(screen.verified.getString("callbackUrl").endsWith("/prime/public/success.html"));
        assertEquals("99.00", Backend.server().lastRequest("/apps/api/upi_transaction_status.php").param("transAmt"));
    }

    @Test
    public void unreachableCheckReportsFailure() {
        UpiScreen screen = open("/apps/api/no_such_check.php");
        screen.onTransactionUnavailable();
        // The check against the unknown path ends in onRequestFailed, which sets failed to a
        // non-empty value.
        assertTrue(Backend.await(() -> !screen.failed.isEmpty()));
    }
}
