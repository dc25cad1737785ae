/*
 * Follows shop checkout under Robolectric, with server data taken from StubData; setUp adds
 * address 1 for Meena to shop/addresses. The main test opens product 11 and presses buy. It
 * answers the AddAddress request with an address bundle, builds OmShopPayment from the intent that
 * follows, and checks that a pending order was written and its page loaded. It then calls the
 * page's JavaScript bridge by hand and cancels the payment activity that starts. Two more tests
 * build the payment screen straight from checkoutDetails JSON: product 12 ends on the error panel,
 * and product 11 lays its page out under the toolbar.
 */
package com.dranevia.omspiritualshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dranevia.stubserver.StubData;
import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;
import com.dranevia.utils.OtcPaymentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * "Buy now" on a product asks for the address, then opens the payment page of a new order;
 * the payment SDK never completes here, so the order stays unpaid and a cancelled payment closes
 * the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class OmShopCheckoutTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // Added so that the address id "1" handed back to the checkout below matches an entry in
        // shop/addresses.
        StubData.array("shop/addresses").put(new JSONObject().put("addressId", 1).put("name", "Meena").put("pincode", "600001"));
    }

    @Test
    public void buyingOpensThePaymentPageOfAnUnpaidOrder() throws Exception {
        Intent product = new Intent(RuntimeEnvironment.getApplication(), OmShopProductDetails.class).putExtra("productId", 11L);
        OmShopProductDetails details = Robolectric.buildActivity(OmShopProductDetails.class, product).setup().get();
        TextView name = details.findViewById(R.id.name);
        // The name is set once the product details arrive, so it is polled; the amount then shows
        // two decimals after a currency sign and a space.
        assertTrue(Backend.await(() -> name.getText().toString().equals("Panchamukhi Rudraksha mala")));
        assertEquals("\u20B9 999.00", ((TextView) details.findViewById(R.id.amount)).getText().toString());

        details.findViewById(R.id.buy_button).performClick();
        // Buy first starts AddAddress for a result, so the address is asked for before any order
        // exists.
        ShadowActivity.IntentForResult askAddress = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(AddAddress.class.getName(), askAddress.intent.getComponent().getClassName());
        Bundle address = new Bundle();
        address.putString("id", "1");
        // receiveResult delivers the bundle to the product screen as if AddAddress had finished
        // with RESULT_OK.
        shadowOf(details).receiveResult(askAddress.intent, Activity.RESULT_OK, new Intent().putExtra("addressBundle", address));

        // Handling that result starts OmShopPayment for a result, and the test builds the payment
        // screen from that same intent.
        Intent pay = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(OmShopPayment.class.getName(), pay.getComponent().getClassName());
        OmShopPayment payment = Robolectric.buildActivity(OmShopPayment.class, pay).setup().get();
        WebView web = payment.findViewById(R.id.webView);
        // The URL is loaded only after the order is created, so it is polled; it must be the
        // server's pay.html with an order parameter.
        assertTrue(Backend.await(() -> shadowOf(web).getLastLoadedUrl() != null));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(Backend.server().url() + "/omspritualshop/pages/pay.html?order="));
        JSONArray orders = StubData.array("shop/orders");
        // The last entry in shop/orders is the order just placed: still pending, with the
        // product's price as oAmt "999.00".
        JSONObject order = orders.getJSONObject(orders.length() - 1);
        assertEquals("pending", order.getString("status"));
        assertEquals("999.00", order.getString("oAmt"));

        // The page hands over to the payment SDK; a cancelled payment closes the screen unpaid.
        payment.new PaymentJsInterface(payment).startRazorpayPG("{\"amount\":99900}");
        // Idling the main looper runs the work the bridge call queued, so the payment activity has
        // been started before it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult sdk = shadowOf(payment).getNextStartedActivityForResult();
        assertEquals(OtcPaymentActivity.class.getName(), sdk.intent.getComponent().getClassName());
        // The request code is checked so that the cancelled result below goes back to the payment
        // screen's handler under the same code.
        assertEquals(888, sdk.requestCode);
        shadowOf(payment).receiveResult(sdk.intent, Activity.RESULT_CANCELED, null);
        assertTrue(payment.isFinishing());
        // order still refers to the entry inside shop/orders, so this reads the order's status as
        // it stands after the cancel.
        assertEquals("pending", order.getString("status"));
    }

    @Test
    public void refusedOrderShowsTheRetryPanel() throws Exception {
        Intent pay = new Intent(RuntimeEnvironment.getApplication(), OmShopPayment.class)
                .putExtra("checkoutDetails", "{\"products\":[{\"productId\":12,\"amount\":1}],\"addressId\":\"1\"}");
        OmShopPayment payment = Robolectric.buildActivity(OmShopPayment.class, pay).setup().get();
        // The error panel showing while the loader is gone marks that the refused order's answer
        // has been handled.
        assertTrue(Backend.await(() -> payment.findViewById(R.id.error).getVisibility() == View.VISIBLE
                && payment.findViewById(R.id.payment_loader).getVisibility() == View.GONE));
        // No page is loaded for a refused order, so the WebView's last loaded URL stays null.
        assertEquals(null, shadowOf((WebView) payment.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** At phone size the toolbar and the payment page show (a plain View took the height). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void paymentPageShowsUnderItsToolbarAtPhoneSize() {
        Intent pay = new Intent(RuntimeEnvironment.getApplication(), OmShopPayment.class)
                .putExtra("checkoutDetails", "{\"products\":[{\"productId\":11,\"amount\":1}],\"addressId\":\"1\"}");
        OmShopPayment payment = Robolectric.buildActivity(OmShopPayment.class, pay).setup().get();
        WebView web = payment.findViewById(R.id.webView);
        assertTrue(Backend.await(() -> shadowOf(web).getLastLoadedUrl() != null));
        // The URL is awaited first, then idling lets layout finish before the toolbar's visibility
        // is checked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(payment.findViewById(R.id.toolbar).getGlobalVisibleRect(new android.graphics.Rect()));
        // (Robolectric's WebView measures 0 px) nothing but the page takes the room under the toolbar
        assertEquals(View.GONE, payment.findViewById(R.id.layout_parent).getVisibility());
        // A weight of 1 lets the WebView take the height left in its LinearLayout, which its
        // measured size cannot show here.
        assertEquals(1f, ((android.widget.LinearLayout.LayoutParams) web.getLayoutParams()).weight, 0f);
    }
}
