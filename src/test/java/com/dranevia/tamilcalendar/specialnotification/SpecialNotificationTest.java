/*
 * Opens SpecialNotification directly with the extras a SP_NA promo produces and checks it against
 * the StubServer from Backend.start(): the first page of rows, the next page on scroll, the empty
 * view for an unknown list or a failing endpoint, row layout at phone size, and a repeated
 * favourite fetch. The value extra is a JSON string holding the list URL and pData. Assertions
 * read both the screen and the requests the server recorded. The rows arrive after setup returns,
 * so most checks wait with Backend.await, and the assertion fails when await returns false.
 */
package com.dranevia.tamilcalendar.specialnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.stubserver.StubServer;
import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.NotificationBean;

/** The special notification list a SP_NA promo opens, paged from the list URL in its payload. */
@RunWith(RobolectricTestRunner.class)
public class SpecialNotificationTest {
    /**
     * Each test points the screen at this server and reads its recorded requests to check the
     * parameters the screen sent.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    /** The extras PromoFunction's SP_NA case puts on the intent (no favourite data). */
    private SpecialNotification open(String listUrl, String pData) throws Exception {
        // Uses canFav N and refId 0, matching a promo without favourite data.
        return open(listUrl, pData, "N", 0);
    }

    private SpecialNotification open(String listUrl, String pData, String canFav, int refId) throws Exception {
        // canPost Y sits beside url and pData; the screen receives the whole object as a single
        // JSON string in the value extra.
        String value = new JSONObject().put("url", listUrl).put("pData", pData).put("canPost", "Y").toString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialNotification.class)
                .putExtra("adBanner", 0).putExtra("adFS", 0).putExtra("value", value)
                .putExtra("textShare", "Y").putExtra("title", "பண்டிகைகள்")
                .putExtra("canFav", canFav).putExtra("module", "").putExtra("refId", refId);
        // setup() runs the activity up to resume, which is when the first page request goes out.
        return Robolectric.buildActivity(SpecialNotification.class, intent).setup().get();
    }

    @Test
    public void listShowsThePayloadsRowsAndLoadsTheNextPage() throws Exception {
        // FESTIVALS_2026 is a list the server knows, and its first page fills 10 rows.
        SpecialNotification activity = open(server.url() + "/apps/api/get_special_list.php", "FESTIVALS_2026");
        RecyclerView list = activity.findViewById(R.id.list_view_recycle_view);
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 10));
        assertEquals("பண்டிகைகள்", ((TextView) activity.findViewById(R.id.page_title)).getText().toString());
        // getItems exposes the activity's row list; index 1 is expected to be a NotificationBean
        // whose title comes from the server data.
        NotificationBean second = (NotificationBean) SpecialNotification.getItems(activity).get(1);
        assertEquals("தைப்பொங்கல்", second.getTitle());
        // The payload's pData is sent as a request parameter, which is how the server picks the
        // list.
        assertEquals("FESTIVALS_2026", server.lastRequest("/apps/api/get_special_list.php").param("pData"));

        // Moving to the last of the 10 rows and then scrolling 10 px further gives a scroll event
        // at the end of the list, which is what is expected to start the next page.
        list.scrollToPosition(9);
        list.scrollBy(0, 10);
        // The second page adds two rows, 10 + 2 = 12; index 11 must also be non-null, so a null
        // entry at that position does not satisfy the wait.
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 12 && SpecialNotification.getItems(activity).get(11) != null));
        // startIndex 10 equals the rows already shown, so the second page continues right after
        // the first ten.
        assertEquals("10", server.lastRequest("/apps/api/get_special_list.php").param("startIndex"));
    }

    @Test
    public void unknownListShowsTheEmptyView() throws Exception {
        // An unknown pData yields no rows: the empty view shows and the item list stays at size
        // zero.
        SpecialNotification activity = open(server.url() + "/apps/api/get_special_list.php", "NO_SUCH_LIST");
        assertTrue(Backend.await(() -> activity.findViewById(R.id.layout_empty_view).getVisibility() == View.VISIBLE));
        assertEquals(0, SpecialNotification.getItems(activity).size());
    }

    @Test
    public void serverErrorShowsTheEmptyView() throws Exception {
        // The list URL names a path the server does not serve, so the request fails; the empty
        // view must show and the progress view must be GONE, so a failure does not leave the
        // spinner running.
        SpecialNotification activity = open(server.url() + "/apps/api/no_such_list.php", "FESTIVALS_2026");
        assertTrue(Backend.await(() -> activity.findViewById(R.id.layout_empty_view).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.layout_progress_view).getVisibility() == View.GONE));
    }

    /** The empty state shows its message under the title, not a bare circle. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void emptyListShowsItsMessageAtPhoneSize() throws Exception {
        SpecialNotification activity = open(server.url() + "/apps/api/get_special_list.php", "NO_SUCH_LIST");
        assertTrue(Backend.await(() -> activity.findViewById(R.id.layout_empty_view).getVisibility() == View.VISIBLE));
        // Idling the main looper runs pending layout passes before any positions are read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        View message = activity.findViewById(R.id.text_view_empty_title);
        // getGlobalVisibleRect returns false when the message has no visible area, for example
        // inside a zero-height container.
        assertTrue(message.getGlobalVisibleRect(new android.graphics.Rect()));
        int[] title = new int[2], shown = new int[2];
        activity.findViewById(R.id.page_title).getLocationInWindow(title);
        message.getLocationInWindow(shown);
        // Index 1 holds the y coordinate; a larger y lies further down, so the message sits below
        // the page title.
        assertTrue(title[1] < shown[1]);
    }

    /** Each row holds only its own views: the heading its banner alone, a text row its picture and title side by side, no stray spinner. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void rowsShowTheirTitleBesideThePicture() throws Exception {
        SpecialNotification activity = open(server.url() + "/apps/api/get_special_list.php", "FESTIVALS_2026");
        RecyclerView list = activity.findViewById(R.id.list_view_recycle_view);
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() >= 10));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // Child 0 is expected to be the heading row: a thumbImage banner and no title view.
        android.widget.ImageView banner = list.getChildAt(0).findViewById(R.id.thumbImage);
        assertTrue(list.getChildAt(0).findViewById(R.id.title) == null && banner.getGlobalVisibleRect(new android.graphics.Rect()));
        // Waits until the banner's image has loaded as a BitmapDrawable, so it is not left blank.
        assertTrue(Backend.await(() -> banner.getDrawable() instanceof android.graphics.drawable.BitmapDrawable));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            assertTrue(row.findViewById(R.id.progressBar1) == null);
            View title = row.findViewById(R.id.title);
            // Rows without a title, and rows whose bottom is below the list's height, are skipped
            // because they are not fully on screen.
            if (title == null || row.getBottom() > list.getHeight()) continue; // a row cut off at the bottom
            assertTrue(title.getGlobalVisibleRect(new android.graphics.Rect()));
            int[] t = new int[2], p = new int[2];
            title.getLocationInWindow(t);
            row.findViewById(R.id.textThumbImage).getLocationInWindow(p);
            // A title to the right of the picture (larger x) and within 100 px of its top counts
            // as side by side.
            assertTrue(t[0] > p[0] && Math.abs(t[1] - p[1]) < 100);
        }
    }

    /** A favourite fetch that finds no record leaves the star working: the next tap asks again. */
    @Test
    public void aFavouriteTapAfterAnEmptyReplyAsksAgain() throws Exception {
        // canFav Y and refId 4040 turn on the favourite icon with a record id for which the
        // favourite fetch finds no record.
        SpecialNotification activity = open(server.url() + "/apps/api/get_special_list.php", "FESTIVALS_2026", "Y", 4040);
        String fav = "/apps/api/get_fav_details.php";
        activity.findViewById(R.id.fav_icon).performClick();
        // Counts recorded requests to the favourite path; the first tap must produce exactly one.
        assertTrue(Backend.await(() -> server.requests().stream().filter(r -> r.path.equals(fav)).count() == 1));
        // Backend.settle runs before the second tap, so the handling of the first, empty reply is
        // done when the star is tapped again.
        Backend.settle(300, 5000);
        activity.findViewById(R.id.fav_icon).performClick();
        // A second request on the favourite path shows that the empty reply left the star usable;
        // this wait is given 5000 as its limit.
        assertTrue(Backend.await(() -> server.requests().stream().filter(r -> r.path.equals(fav)).count() == 2, 5000));
    }
}
