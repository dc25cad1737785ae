/*
 * Signs a user in and opens OmAstroCancledOrders, whose list loads two cancelled orders from the
 * stub server. Tapping row 1 starts OmAstroProductList with that order's product, order id and a
 * landing code. The action on row 0 opens a confirm dialog; its positive button posts
 * remove_omastro_order.php and the row leaves the list. A phone-size check confirms that the first
 * row is on screen.
 */
package com.dranevia.tamilcalendar.omastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The user's cancelled orders; a tap re-buys the product, the remove action drops the order on the server. */
@RunWith(RobolectricTestRunner.class)
public class OmAstroCancledOrdersTest {

    @Before
    public void setUp() {
        // Starts each test from a reset stub server, so the list always begins with the same two
        // stubbed orders.
        Backend.start().reset();
        // commit writes synchronously, so the signed-in state is in place before the activity
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("IS_SIGNED_IN", true).putString("USER_EMAIL", "user@example.com").commit();
    }

    @Test
    public void aCancelledOrderIsReboughtOrRemoved() {
        OmAstroCancledOrders screen = Robolectric.buildActivity(OmAstroCancledOrders.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.productListView);
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 2));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        // A tall 4000-pixel layout binds holders for both rows, so either position can be clicked.
        list.layout(0, 0, 1080, 4000);

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent rebuy = shadowOf(screen).getNextStartedActivity();
        assertEquals(OmAstroProductList.class.getName(), rebuy.getComponent().getClassName());
        assertEquals("MM1", rebuy.getStringExtra("productId"));
        assertEquals("6002", rebuy.getStringExtra("cancelledOrderId"));
        // Product MM1, cancelled order 6002 and landing D all come from row 1, the row that was
        // tapped.
        assertEquals("D", rebuy.getStringExtra("landing"));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.action).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubRequest removed = Backend.awaitRequest("/apps/api/remove_omastro_order.php", 10000);
        assertNotNull(removed);
        // The removal carries row 0's order id 6001, not the id of row 1, which was tapped
        // earlier.
        assertEquals("6001", removed.param("cancelledOrderId"));
        // Runs queued main-thread work before the count is read; it must drop from 2 to 1.
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void atPhoneSizeTheCancelledOrdersAreOnScreen() {
        OmAstroCancledOrders screen = Robolectric.buildActivity(OmAstroCancledOrders.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.productListView);
        // Passes once a row exists and has a visible rectangle within the phone-size screen.
        assertTrue(Backend.await(() -> list.getChildCount() > 0 && list.getChildAt(0).getGlobalVisibleRect(new Rect())));
    }
}
