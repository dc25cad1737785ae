/*
 * Drives the temple dashboard with Robolectric against the StubServer that Backend.start runs.
 * Each test starts with the ENGLISH_VIEW preference set. page() finds a pager tab's list, row()
 * lays out the window so that list has bound rows, and title() reads a row's title. The single
 * test waits for the third tab, then checks, in order: the request parameter, the first rows of
 * each tab, a temple's details dialog and the page intent, and finally the category screen, built
 * from the intent the category tab started.
 */
package com.dranevia.tamilcalendar.temples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dranevia.stubserver.StubServer;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.TemplesInfo;
import com.dranevia.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The legacy temple lists (thirukovils): latest, popular and category tabs, a category's temples, details and page. */
@RunWith(RobolectricTestRunner.class)
public class LegacyTemplesTest {
    /**
     * Assigned anew in each setUp; lastRequest on it gives the parameters of the newest call to a
     * path.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        // Written with commit, so the value is on disk before any activity is built; the titles
        // compared below are English text.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("ENGLISH_VIEW", true).commit();
    }

    private static RecyclerView page(Activity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Returns null until the adapter exists and the pager holds more than position children,
        // so Backend.await can poll this without an exception.
        if (pager.getAdapter() == null || pager.getChildCount() <= position) return null;
        return pager.getChildAt(position).findViewById(R.id.recyclerView);
    }

    private static View row(Activity activity, RecyclerView list, int position) {
        View decor = activity.getWindow().getDecorView();
        // Without an exact measure and layout the RecyclerView binds no rows;
        // findViewHolderForAdapterPosition would then return null, and reading itemView would
        // throw.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.story_title)).getText().toString();
    }

    @Test
    public void templeTabsCategoryAndDetails() {
        TempleDashboardList dashboard = Robolectric.buildActivity(TempleDashboardList.class).setup().visible().get();
        // Backend.await idles the paused main looper, so Volley's answers are delivered; a
        // non-null third page also means pages 0 and 1 exist.
        assertTrue(Backend.await(() -> page(dashboard, 2) != null));
        assertEquals("0", server.lastRequest("/apps/api/get_thirukovils.php").param("catCode"));
        // latest first by date, popular by views, three categories
        assertEquals("Sri Ranganathaswamy Temple", title(row(dashboard, page(dashboard, 0), 0)));
        assertEquals("Arulmigu Meenakshi Amman Temple", title(row(dashboard, page(dashboard, 1), 0)));
        assertEquals(3, page(dashboard, 2).getAdapter().getItemCount());

        // a temple's info button shows its details; a tap opens its page
        View first = row(dashboard, page(dashboard, 0), 0);
        first.findViewById(R.id.author_info).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Srirangam, Tiruchirappalli 620006", ((TextView) details.findViewById(R.id.address)).getText().toString());
        // Closed before the row is tapped, so the tap reaches the list and not the dialog.
        details.dismiss();
        first.performClick();
        // getNextStartedActivity removes the intent from the queue; the activity is not launched,
        // so only its class and url extra are checked.
        Intent templePage = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(TemplesInfo.class.getName(), templePage.getComponent().getClassName());
        // The url starts with server.url() because Backend.start pointed every URL key at the
        // server.
        assertEquals(server.url() + "/apps/pages/thirukovil.php?code=K3", templePage.getStringExtra("url"));

        row(dashboard, page(dashboard, 2), 0).performClick();
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(TempleCategoryDashboardList.class.getName(), open.getComponent().getClassName());
        // Built from the captured intent, so the category screen gets the extras the dashboard put
        // in it.
        TempleCategoryDashboardList category = Robolectric.buildActivity(TempleCategoryDashboardList.class, open).setup().visible().get();
        assertTrue(Backend.await(() -> page(category, 1) != null));
        assertEquals("SHIVA", server.lastRequest("/apps/api/get_thirukovils.php").param("catCode"));
        assertEquals("Shiva temples", ((TextView) category.findViewById(R.id.temple_category_name)).getText().toString());
        assertEquals(2, page(category, 0).getAdapter().getItemCount());
        assertEquals("Brihadeeswarar Temple", title(row(category, page(category, 1), 0)));
    }
}
