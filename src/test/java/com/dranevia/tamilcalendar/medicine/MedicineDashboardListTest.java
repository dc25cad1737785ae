/*
 * Tests the health section against a stub server started in setUp. The category dashboard loads 4
 * rows, and tapping a category opens MedicineCategoryDashboardList with its code. That screen
 * loads 12 rows, opens a tip in ReaderWebView, and loads 2 more rows once scrolled to its end.
 * rows() lets Backend.await poll for a row count, and list() lays the list out so view holders
 * exist. Other tests check that a failing server closes the dashboard with a toast, and that at
 * phone size rows show title, picture and button in order.
 */
package com.dranevia.tamilcalendar.medicine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.stubserver.StubServer;
import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;
import com.dranevia.utils.ReaderWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Health categories → a category's latest tips (paged) → the reader; server error. */
@RunWith(RobolectricTestRunner.class)
public class MedicineDashboardListTest {
    private StubServer server;

    @Before
    public void setUp() {
        // Starts the stub backend that the screens' network calls reach.
        server = Backend.start();
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Exact 1080x4000 specs make the list tall enough to lay out every loaded row, so each
        // position has a view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static int rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Returns 0 while the list or its adapter is not there yet. Backend.await can then poll
        // from the first moment, before the response arrives.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void categoryTipsOpenInTheReaderAndPageOn() {
        MedicineDashboardList dashboard = Robolectric.buildActivity(MedicineDashboardList.class).setup().get();
        // header row, the two categories, the closing row
        assertTrue(Backend.await(() -> rows(dashboard) == 4));
        // Position 0 is the header, so position 1 is the first category, code H1.
        list(dashboard).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(MedicineCategoryDashboardList.class.getName(), open.getComponent().getClassName());
        assertEquals("H1", open.getStringExtra("code"));

        MedicineCategoryDashboardList category = Robolectric.buildActivity(MedicineCategoryDashboardList.class, open).setup().get();
        // The category screen first loads 12 rows. The request must carry catCode H1.
        assertTrue(Backend.await(() -> rows(category) == 12));
        assertEquals("H1", server.lastRequest("/apps/api/get_health_list.php").param("catCode"));
        RecyclerView latest = list(category);
        // Tapping row 1 opens the tip with code H012. Its reader URL is built on the stub server's
        // base URL.
        latest.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent read = shadowOf(category).getNextStartedActivity();
        assertEquals(ReaderWebView.class.getName(), read.getComponent().getClassName());
        assertEquals(server.url() + "/apps/pages/remedy_read.php?code=H012", read.getStringExtra("url"));
        assertEquals("medicine", read.getStringExtra("sectionType"));

        // scrolled to its last row, the list asks for the next page
        latest.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        latest.layout(0, 0, 1080, 600);
        latest.scrollBy(0, 100000);
        assertTrue(Backend.await(() -> rows(category) == 14));
        // The next-page request starts at index "10", and the list grows from 12 to 14 rows.
        assertEquals("10", server.lastRequest("/apps/api/get_health_list_more.php").param("startIndex"));
    }

    @Test
    public void serverErrorClosesTheScreen() {
        // Points the URL_OTC preference at a "/down" path on the stub server before the dashboard
        // starts. The failed load is then expected to finish the screen with the network toast.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("URL_OTC", server.url() + "/down").commit();
        MedicineDashboardList dashboard = Robolectric.buildActivity(MedicineDashboardList.class).setup().get();
        // Finishing happens once the failed response is handled, so the test waits for it.
        assertTrue(Backend.await(dashboard::isFinishing));
        assertEquals("Error in Network Connection. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    /** At phone size a category row shows its title beside the picture with its contact art, and a tip row reads title first. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void atPhoneSizeRowsReadTitleFirst() {
        MedicineDashboardList dashboard = Robolectric.buildActivity(MedicineDashboardList.class).setup().get();
        // Waits for the 4 rows and also for child views, since getChildAt below needs laid-out
        // rows.
        assertTrue(Backend.await(() -> rows(dashboard) == 4 && ((RecyclerView) dashboard.findViewById(R.id.recyclerView)).getChildCount() > 1));
        RecyclerView cats = dashboard.findViewById(R.id.recyclerView);
        assertTrue(cats.getChildAt(1).findViewById(R.id.topic_title).getGlobalVisibleRect(new android.graphics.Rect()));
        // The category row's author_info image must carry a drawable.
        assertTrue(((android.widget.ImageView) cats.getChildAt(1).findViewById(R.id.author_info)).getDrawable() != null);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), MedicineCategoryDashboardList.class).putExtra("code", "H1");
        MedicineCategoryDashboardList category = Robolectric.buildActivity(MedicineCategoryDashboardList.class, open).setup().get();
        assertTrue(Backend.await(() -> rows(category) == 12 && ((RecyclerView) category.findViewById(R.id.recyclerView)).getChildCount() > 1));
        RecyclerView tips = category.findViewById(R.id.recyclerView);
        android.graphics.Rect title = new android.graphics.Rect(), read = new android.graphics.Rect();
        assertTrue(tips.getChildAt(1).findViewById(R.id.storytitle).getGlobalVisibleRect(title));
        assertTrue(tips.getChildAt(1).findViewById(R.id.read_btn).getGlobalVisibleRect(read));
        // The tip's title must end at or above the top of its Read button.
        assertTrue(title.bottom <= read.top);
    }
}
