/*
 * Drives the OmAstro dashboard activity against the shared stub backend under Robolectric. Each
 * test resets the backend, builds the activity, waits for its asynchronous load, then checks list
 * contents, click targets or on-screen geometry. The URL_OTC default preference is the base the
 * screen requests from, so pointing it at a failing path and then back drives the error and retry
 * path. The phone-size tests run under a 360 by 720 dp qualifier and compare global visible
 * rectangles. The last test builds the FAQ page activity straight from an intent rather than from
 * the dashboard.
 */
package com.dranevia.tamilcalendar.omastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The OmAstro dashboard shows the service cards the server lists; a card opens its product. */
@RunWith(RobolectricTestRunner.class)
public class OmAstroDashboardTest {

    /**
     * RecyclerView binds view holders only during layout, so without this measure and layout pass
     * findViewHolderForAdapterPosition would return null. The exact 1080 by 4000 pixel size is
     * tall enough for the positions these tests read.
     */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    @Test
    public void dashboardListsTheServicesAndACardOpensItsProduct() throws Exception {
        // The backend is reset before the activity is built, so the activity's first request sees
        // a fresh backend.
        Backend.start().reset();
        OmAstroDashboard dashboard = Robolectric.buildActivity(OmAstroDashboard.class).setup().get();
        RecyclerView list = dashboard.findViewById(R.id.recycler_view);

        // The list fills asynchronously, so the count is polled rather than read once. Layout
        // comes after this, when the four items exist to bind.
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 4));
        layOut(list);

        // Position 1 is the second service card, and its remarks view holds the card title.
        RecyclerView.ViewHolder card = list.findViewHolderForAdapterPosition(1);
        TextView title = card.itemView.findViewById(R.id.remarks);
        assertEquals("ஜாதக பலன்", title.getText().toString());

        // getNextStartedActivity returns the intent Robolectric recorded for the click instead of
        // launching it, so its target and extras can be checked.
        card.itemView.performClick();
        Intent product = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(OmAstroProductList.class.getName(), product.getComponent().getClassName());
        assertEquals("ADP1", product.getStringExtra("productId"));
        assertEquals("D", product.getStringExtra("landing"));
    }

    /** A failed load's retry that succeeds shows the dashboard again, with each service once. */
    @Test
    public void retryAfterAFailedLoadShowsTheServices() {
        android.content.SharedPreferences prefs = androidx.preference.PreferenceManager
                .getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication());
        com.dranevia.stubserver.StubServer server = Backend.start();
        server.reset();
        String url = server.url();
        // Points the screen at a path the stub serves as a failure, so the first load ends on the
        // error layout.
        prefs.edit().putString("URL_OTC", url + "/down").commit();
        OmAstroDashboard dashboard = Robolectric.buildActivity(OmAstroDashboard.class).setup().get();
        assertTrue(Backend.await(() -> dashboard.findViewById(R.id.error_layout).isShown()));
        // The working base is restored before the retry click, so the retried request goes to it;
        // doing it after the click would retry the failing path.
        prefs.edit().putString("URL_OTC", url).commit();
        dashboard.findViewById(R.id.error_msg).performClick();
        RecyclerView list = dashboard.findViewById(R.id.recycler_view);
        // A count of four, and no more, shows the retry did not append to an earlier list.
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 4));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.content_layout).getVisibility());
    }

    /** Before the server's help settings arrive, the help row reads the bundled help_json: the contact form. */
    @Test
    public void helpRowOpensTheContactForm() {
        Backend.start().reset();
        OmAstroDashboard dashboard = Robolectric.buildActivity(OmAstroDashboard.class).setup().get();
        // The click comes straight after setup, with no wait on the backend.
        dashboard.findViewById(R.id.raise_a_ticket).performClick();
        Intent contact = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(OmAstroCommonActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals("CONTACT", contact.getStringExtra("viewType"));
    }

    /** At phone size the service cards and the order rows are on screen; a card is one row: its art beside the title, the subtitle and price under the title. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void atPhoneSizeTheServiceCardsAndTheOrderRowsAreOnScreen() {
        Backend.start().reset();
        OmAstroDashboard dashboard = Robolectric.buildActivity(OmAstroDashboard.class).setup().get();
        RecyclerView list = dashboard.findViewById(R.id.recycler_view);
        // A view counts as on screen only if getGlobalVisibleRect reports a visible part. The
        // first card must pass here and the orders row on the next line.
        assertTrue(Backend.await(() -> list.getChildCount() > 0 && list.getChildAt(0).getGlobalVisibleRect(new Rect())));
        assertTrue(dashboard.findViewById(R.id.my_orders).getGlobalVisibleRect(new Rect()));
        assertTrue(Backend.await(() -> list.findViewHolderForAdapterPosition(1) != null));
        View card = list.findViewHolderForAdapterPosition(1).itemView;
        View art = card.findViewById(R.id.thumbnail), title = card.findViewById(R.id.remarks);
        Rect artRect = new Rect(), titleRect = new Rect(), price = new Rect();
        assertTrue(art.getGlobalVisibleRect(artRect) && title.getGlobalVisibleRect(titleRect));
        assertTrue(card.findViewById(R.id.value).getGlobalVisibleRect(price));
        // The art ending at or before the title's left edge, and the title ending above the
        // price's top, give the one-row layout; overlapping views fail both checks.
        assertTrue(artRect.right <= titleRect.left && titleRect.bottom <= price.top);
        // If the texts were stacked under the art instead of beside it, the card would be at least
        // the art's height plus the text's; a height under twice the art's rules that out.
        assertTrue(card.getHeight() < artRect.height() * 2);
    }

    /** The menu's FAQ page: its icon and title share the top row. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void atPhoneSizeTheFaqPageIsHeadedByItsTitle() {
        Backend.start().reset();
        Intent faq = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), OmAstroCommonActivity.class)
                .putExtra("url", "http://127.0.0.1/faq").putExtra("viewType", "").putExtra("title", "FAQ");
        OmAstroCommonActivity page = Robolectric.buildActivity(OmAstroCommonActivity.class, faq).setup().get();
        // Runs pending main-thread work so the page has been laid out before its rectangles are
        // read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Rect icon = new Rect(), title = new Rect();
        assertTrue(page.findViewById(R.id.imgv_back).getGlobalVisibleRect(icon));
        assertTrue(page.findViewById(R.id.textPageTitle).getGlobalVisibleRect(title));
        // The title's top lying above the icon's bottom means the two overlap vertically and so
        // share a row, and the icon ends before the title starts.
        assertTrue(title.top < icon.bottom && icon.right <= title.left);
    }
}
