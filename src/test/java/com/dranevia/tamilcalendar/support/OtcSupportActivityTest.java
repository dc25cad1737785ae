/*
 * Builds OtcSupportActivity with a plain Application and checks where its question list comes
 * from: the bundled asset when SUPPORT_DATA_VERSION is unset, the server's get_support list when
 * the version is 2, and the asset again when every base URL points at a port where nothing
 * answers. rows() reads the adapter's item count; the bundled asset gives 2 rows and the server
 * list 3. The server test also checks that the version is saved as LAST_SUPPORT_DATA_VERSION and
 * that a row with an action opens InterestActivity. The last test checks the list's layout at
 * phone size.
 */
package com.dranevia.tamilcalendar.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Rect;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.stubserver.StubServer;
import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Help & support Q/A from the bundled asset, the server, and the asset again when the server fails. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OtcSupportActivityTest {
    private StubServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        server = Backend.start();
        // The default preferences hold the data version and the base URLs these tests change.
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private int rows(OtcSupportActivity screen) {
        return ((RecyclerView) screen.findViewById(R.id.rv_items)).getAdapter().getItemCount();
    }

    @Test
    public void dataVersionZeroShowsTheBundledQuestions() {
        OtcSupportActivity screen = Robolectric.buildActivity(OtcSupportActivity.class).setup().get();
        // No stored version is read as 0, and the screen shows the two bundled rows.
        assertEquals(2, rows(screen));
    }

    @Test
    public void newDataVersionFetchesTheServerListAndCachesIt() {
        // Version 2 is expected to make the screen fetch the list from the server.
        prefs.edit().putInt("SUPPORT_DATA_VERSION", 2).apply();
        OtcSupportActivity screen = Robolectric.buildActivity(OtcSupportActivity.class).setup().get();
        assertNotNull(Backend.awaitRequest("/apps/api/get_support.php", 10000));
        // The result of await is not asserted; the assertEquals after it reports the failure with
        // both counts.
        Backend.await(() -> rows(screen) == 3);
        assertEquals(3, rows(screen));
        // After the fetch, version 2 is stored as LAST_SUPPORT_DATA_VERSION.
        assertEquals(2, prefs.getInt("LAST_SUPPORT_DATA_VERSION", 0));

        // a row with an action opens it through the promo router
        RecyclerView list = screen.findViewById(R.id.rv_items);
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Row 1 of the server list carries an action, which is expected to open InterestActivity.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(com.dranevia.tamilcalendar.interested.InterestActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverErrorFallsBackToTheBundledQuestions() {
        prefs.edit().putInt("SUPPORT_DATA_VERSION", 2).apply();
        // Every key in Backend.URL_KEYS points at a local port where nothing listens, so each
        // request fails.
        for (String key : Backend.URL_KEYS) {
            prefs.edit().putString(key, "http://127.0.0.1:1").apply();
        }
        OtcSupportActivity screen = Robolectric.buildActivity(OtcSupportActivity.class).setup().get();
        // Two rows after the failure means the bundled asset was used again.
        Backend.await(() -> rows(screen) == 2);
        assertEquals(2, rows(screen));
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void listShowsAtPhoneSize() {
        OtcSupportActivity screen = Robolectric.buildActivity(OtcSupportActivity.class).setup().get();
        // Idling the main looper completes layout before visibility and positions are checked.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(screen.findViewById(R.id.rv_items).getGlobalVisibleRect(new Rect()));
        android.view.View row = ((RecyclerView) screen.findViewById(R.id.rv_items)).getChildAt(0);
        // The question's bottom must not pass the answer's top, so the two texts do not overlap.
        assertTrue(row.findViewById(R.id.support_item_question).getBottom() <= row.findViewById(R.id.support_item_answer).getTop());
    }
}
