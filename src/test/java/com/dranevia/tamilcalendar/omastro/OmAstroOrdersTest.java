/*
 * Exercises the orders screen against the stub backend. Each test resets the backend, sets or
 * clears a signed-in email in the app's private preferences, builds the activity and waits for the
 * asynchronous order list. The tests cover the status text per row, opening a report and the read
 * request it sends, the screen finishing without an account, and card height at phone size. The
 * paging test enlarges the fixture order array so a further page is requested, and switches the
 * base URL to a failing path before that request. The list must then end with only the first
 * page's rows.
 */
package com.dranevia.tamilcalendar.omastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.stubserver.StubRequest;
import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The signed-in user's orders, with each order's status; a delivered report opens and its read is reported. */
@RunWith(RobolectricTestRunner.class)
public class OmAstroOrdersTest {

    @Before
    public void setUp() {
        Backend.start().reset();
    }

    /**
     * An empty email also clears IS_SIGNED_IN, so this one helper covers both the signed-in and
     * signed-out cases.
     */
    private static void signedInAs(String email) {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("IS_SIGNED_IN", !email.isEmpty()).putString("USER_EMAIL", email).commit();
    }

    @Test
    public void ordersAreListedAndADeliveredReportOpens() {
        signedInAs("user@example.com");
        OmAstroOrders screen = Robolectric.buildActivity(OmAstroOrders.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.orderList);
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 3));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);

        // The expected status strings come from resources, so the test follows whatever text those
        // resources hold rather than hard-coding it.
        View pending = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(screen.getString(R.string.order_pending), ((TextView) pending.findViewById(R.id.status)).getText().toString());
        View delivered = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(screen.getString(R.string.order_draft), ((TextView) delivered.findViewById(R.id.status)).getText().toString());

        // The date view of row 0 is the report target. Its click starts a viewer on the server's
        // report file for order 7001 and, separately, posts the read to the count endpoint.
        delivered.findViewById(R.id.date).performClick();
        Intent report = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, report.getAction());
        assertEquals(Backend.server().url() + "/files/report_7001.pdf", report.getDataString());
        StubRequest read = Backend.awaitRequest("/apps/api/get_omastro_pdf_ccnt.php", 10000);
        assertNotNull(read);
        assertEquals("7001", read.param("orderId"));
    }

    @Test
    public void withoutAnAccountTheOrdersScreenCloses() {
        signedInAs("");
        OmAstroOrders screen = Robolectric.buildActivity(OmAstroOrders.class).setup().get();
        // With no account the screen finishes itself; isFinishing is polled because that happens
        // after setup returns.
        assertTrue(Backend.await(screen::isFinishing));
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void atPhoneSizeTheOrdersAreOnScreen() {
        signedInAs("user@example.com");
        OmAstroOrders screen = Robolectric.buildActivity(OmAstroOrders.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.orderList);
        Rect second = new Rect();
        // Two whole order cards fit on a phone screen.
        assertTrue(Backend.await(() -> list.getChildCount() > 1 && list.getChildAt(1).getGlobalVisibleRect(second)
                && second.height() == list.getChildAt(1).getHeight()));
    }

    @Test
    public void aFailedNextPageTakesAwayItsLoadingRow() throws Exception {
        signedInAs("user@example.com");
        // Each copy is made by reparsing entry 1's text, so the ten new orders are separate
        // objects, with ids running 8001 to 8010.
        org.json.JSONArray orders = com.dranevia.stubserver.StubData.array("omastro/orders");
        for (int i = 0; i < 10; i++) {
            orders.put(new org.json.JSONObject(orders.getJSONObject(1).toString()).put("orderId", String.valueOf(8001 + i)));
        }
        OmAstroOrders screen = Robolectric.buildActivity(OmAstroOrders.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.orderList);
        // With 13 orders in the array, the first load is still expected to show 10, which leaves a
        // further page to request.
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 10));
        // The base URL is switched to the failing path only now, so the first page has loaded and
        // only the next-page request fails.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(screen).edit()
                .putString("URL_OTC", Backend.server().url() + "/down").commit();
        // scrollToPosition takes effect on layout, so the measure and layout pass follows.
        // Reaching row 9 is what asks for the next page.
        list.scrollToPosition(9);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // The awaited path carries the failing prefix, which confirms the next page was requested
        // from it.
        assertNotNull(Backend.awaitRequest("/down/apps/api/get_omastro_orders.php", 10000));
        // Gives the failure handling time to run on the main thread before the count is read.
        Backend.settle(300, 5000);
        // The ten orders stay and the loading row goes.
        assertEquals(10, list.getAdapter().getItemCount());
    }
}
