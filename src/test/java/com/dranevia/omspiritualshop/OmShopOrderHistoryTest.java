/*
 * Tests the shop's order history under Robolectric. openFromShopMenu opens OmShopDashboard, clicks
 * its order history menu item and builds the activity that this starts. The first test checks the
 * two-row list, opens the first order's details dialog, and follows its track button to a web page
 * for that order id. The phone-size test checks that both the list and the dialog's lines take
 * space on screen. The last test empties shop/orders and checks that the empty message shows.
 */
package com.dranevia.omspiritualshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.stubserver.StubData;
import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The shop's "Order history" menu item lists the paid orders; a row shows its lines. */
@RunWith(RobolectricTestRunner.class)
public class OmShopOrderHistoryTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    private static OmShopOrderHistory openFromShopMenu() {
        OmShopDashboard shop = Robolectric.buildActivity(OmShopDashboard.class).setup().get();
        // clickMenuItem sends the item id to the activity's menu handler without opening the menu.
        shadowOf(shop).clickMenuItem(R.id.omshop_order_history);
        Intent started = shadowOf(shop).getNextStartedActivity();
        assertEquals(OmShopOrderHistory.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(OmShopOrderHistory.class, started).setup().get();
    }

    @Test
    public void paidOrdersAreListedWithTheirLines() {
        OmShopOrderHistory history = openFromShopMenu();
        RecyclerView list = history.findViewById(R.id.recycler_view);
        // The rows come from the server, so the count is polled until both orders are listed.
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 2));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View first = list.getLayoutManager().findViewByPosition(0);
        assertEquals("OSS1001", ((TextView) first.findViewById(R.id.orderIdText)).getText().toString());
        first.findViewById(R.id.orderDetailsView).performClick();
        // getLatestDialog returns the details dialog that the click showed; its list holds the
        // single line of order OSS1001.
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("OSS1001", ((TextView) details.findViewById(R.id.txt_oid)).getText().toString());
        assertEquals(1, ((RecyclerView) details.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        details.dismiss();

        first.findViewById(R.id.trackButton).performClick();
        Intent track = shadowOf(history).getNextStartedActivity();
        assertEquals(OmShopWebviewActivity.class.getName(), track.getComponent().getClassName());
        OmShopWebviewActivity page = Robolectric.buildActivity(OmShopWebviewActivity.class, track).setup().get();
        // The tracking page is the server address plus track.html, with the order id as the order
        // parameter.
        assertEquals(Backend.server().url() + "/omspritualshop/track.html?order=OSS1001",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    /** At phone size the list and an order's lines in its dialog are on screen (both were 0 px high), without a dead Remove. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void ordersAndTheirLinesShowAtPhoneSize() {
        OmShopOrderHistory history = openFromShopMenu();
        RecyclerView list = history.findViewById(R.id.recycler_view);
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 2));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // getGlobalVisibleRect returns false for a view with no height, so true means the list
        // takes room at 360 by 720 dp.
        assertTrue(list.getGlobalVisibleRect(new android.graphics.Rect()));
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.orderDetailsView).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        RecyclerView lines = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        assertTrue(lines.getGlobalVisibleRect(new android.graphics.Rect()));
        // a paid order's line has no Remove (the read-only row was a copy of the cart's)
        assertEquals(null, lines.getChildAt(0).findViewById(R.id.removeButton));
    }

    @Test
    public void noOrdersShowsTheEmptyView() {
        JSONArray orders = StubData.array("shop/orders");
        while (orders.length() > 0) orders.remove(0);
        OmShopOrderHistory history = openFromShopMenu();
        // The empty view shows from the start; the answer is in once the loader has gone.
        assertTrue(Backend.await(() -> history.findViewById(R.id.loader).getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, history.findViewById(R.id.txt_msg_empty_view).getVisibility());
    }
}
