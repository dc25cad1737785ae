/*
 * Robolectric tests of the wallpapers screen against a test backend that is started before each
 * test. One test checks that the first page holds at least 12 thumbnails and that scrolling to
 * position 11 requests more with startIndex 12, growing the list to 15. It then checks that
 * clicking a thumbnail starts WallpaperLargeView with an imageUrl under the backend's /files/. The
 * other test points the URL_OTC preference at a missing path and expects the load-failure message.
 */
package com.dranevia.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The wallpapers screen (opened by the class name FeatureRequestActivity starts) lists thumbnails, loads more, opens one large. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest {

    @Before
    public void setUp() {
        // Runs before every test, so Backend.server() has a URL for the preference and the request
        // checks below.
        Backend.start();
    }

    private static WallpaperActivity open() {
        Intent intent = new Intent().setClassName("com.dranevia.tamilcalendar", "com.dranevia.wallpaper.WallpaperActivity");
        // setup() takes the activity through create, start and resume, so the first load has
        // already been requested when open returns.
        return Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
    }

    @Test
    public void thumbnailsLoadMoreAndOpenLarge() {
        WallpaperActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.wallpaper_list);
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() >= 12));
        // A fixed 1080x1920 layout pass makes the RecyclerView create child views; without one,
        // scrolling and findViewByPosition have nothing to work on.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.scrollToPosition(11);
        // The second layout applies the pending scroll, binding items near position 11; the test
        // relies on this to trigger the next page.
        list.layout(0, 0, 1080, 1920);
        // 12 + 3 = 15 items. Item 14 must also have view type 0, so the count alone cannot pass
        // the check.
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 15
                && list.getAdapter().getItemViewType(14) == 0));
        // startIndex equals the first page's size (12), so the second request starts at the first
        // item not yet shown.
        assertEquals("12", Backend.server().lastRequest("/apps/api/get_wallpapers.php").param("startIndex"));

        list.layout(0, 0, 1080, 1920);
        list.getLayoutManager().findViewByPosition(list.getChildAdapterPosition(list.getChildAt(0)))
                .findViewById(R.id.wallpaper).performClick();
        // The large view is started for a result, so only the ForResult record holds its intent.
        Intent large = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperLargeView.class.getName(), large.getComponent().getClassName());
        assertTrue(large.getStringExtra("imageUrl").startsWith(Backend.server().url() + "/files/"));
        // Setting up the large view from the captured intent checks that it starts without
        // throwing.
        Robolectric.buildActivity(WallpaperLargeView.class, large).setup();
    }

    @Test
    public void serverErrorSaysSo() {
        // commit() writes synchronously, so open() reads the broken URL.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("URL_OTC", Backend.server().url() + "/missing").commit();
        WallpaperActivity screen = open();
        TextView message = screen.findViewById(R.id.nodata);
        // Loading is asynchronous, so the test waits until the nodata view becomes visible.
        assertTrue(Backend.await(() -> message.getVisibility() == View.VISIBLE));
        assertEquals(screen.getString(R.string.oss_msg_failed_load_data), message.getText().toString());
    }
}
