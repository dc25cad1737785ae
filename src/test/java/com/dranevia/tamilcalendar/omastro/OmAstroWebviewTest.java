/*
 * Checks the Om Astro checkout screen against the test backend. Each test resets the backend,
 * signs a user in through shared preferences, and starts OmAstroWebview with a product id and
 * order form extras. It then watches the buy request, the WebView's loaded URL or the screen's
 * finishing state. The retry test points the base URL preference at a failing path to force the
 * error layout, then restores it before pressing retry.
 */
package com.dranevia.tamilcalendar.omastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dranevia.stubserver.StubRequest;
import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A filled order goes to checkout: the server opens an unpaid order and its payment page loads. */
@RunWith(RobolectricTestRunner.class)
public class OmAstroWebviewTest {

    @Before
    public void setUp() {
        Backend.start().reset();
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("IS_SIGNED_IN", true).putString("USER_EMAIL", "user@example.com").commit();
    }

    /** Started as OmAstroProductList.cancelOrder starts it when a form is submitted. */
    private static OmAstroWebview open(String productId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OmAstroWebview.class)
                .putExtra("productId", productId).putExtra("fDetails", "{\"name\":\"Kumar\"}")
                .putExtra("fType", "MM").putExtra("cancelledOrderId", "");
        // setup() drives the activity through create, start, resume and visible before any
        // assertion runs.
        return Robolectric.buildActivity(OmAstroWebview.class, intent).setup().get();
    }

    @Test
    public void theOrdersPaymentPageLoads() {
        OmAstroWebview screen = open("MM1");
        // Waits up to 10,000 ms for the buy call. A null result means it never arrived, which the
        // next assert reports.
        StubRequest buy = Backend.awaitRequest("/apps/api/get_omastro_buyproduct.php", 10000);
        assertNotNull(buy);
        assertEquals("MM1", buy.param("productId"));
        WebView page = screen.findViewById(R.id.webview);
        // getLastLoadedUrl() is null until the WebView loads anything, so the polled condition
        // checks for null first.
        assertTrue(Backend.await(() -> shadowOf(page).getLastLoadedUrl() != null
                && shadowOf(page).getLastLoadedUrl().startsWith(Backend.server().url() + "/omastro/pages/checkout.html?order=")));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("email=user@example.com"));
        assertEquals("திருமணப் பொருத்தம்", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void anUnknownProductClosesCheckout() {
        OmAstroWebview screen = open("NOSUCH");
        assertTrue(Backend.await(screen::isFinishing));
    }

    @Test
    public void aRetryAfterAFailedCheckoutShowsThePaymentPage() {
        // URL_OTC lives in the default preferences, not in the named file used in setUp. Pointing
        // it at /down makes the checkout call fail, so the error layout appears.
        android.content.SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("URL_OTC", Backend.server().url() + "/down").commit();
        OmAstroWebview screen = open("MM1");
        assertTrue(Backend.await(() -> screen.findViewById(R.id.layout_error).getVisibility() == android.view.View.VISIBLE));
        prefs.edit().putString("URL_OTC", Backend.server().url()).commit();
        // The base URL is restored before the click, so the retry reaches the working endpoint and
        // the content layout replaces the error layout.
        screen.findViewById(R.id.retry_button).performClick();
        assertTrue(Backend.await(() -> shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl() != null));
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.layout_content).getVisibility());
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.layout_error).getVisibility());
    }
}
