/*
 * Walks the remedy screens against the stub server: PariharamAuthorList, then
 * PariharamDashboardList for one author, PariharamCategoryDashboardList for a category, and
 * ReadPariharam's WebView. Each screen keeps its rows in a RecyclerView inside a fragment. page()
 * finds that list through the fragment manager and lays it out tall enough to bind many rows, and
 * rows() counts them. Backend.await polls that count while network callbacks run on the main
 * looper. A tap is checked through the Intent the activity started, and that Intent is then passed
 * to Robolectric.buildActivity, so each screen is opened the way the one before it launched it.
 */
package com.dranevia.tamilcalendar.pariharam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranevia.stubserver.StubServer;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.ReadPariharam;
import com.dranevia.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Pariharam authors → an author's latest remedies → the reader; a category's lists; an author with none. */
@RunWith(RobolectricTestRunner.class)
public class PariharamAuthorListTest {
    /**
     * Set fresh before each test by setUp; Backend.start also clears the request log, so
     * lastRequest sees only this test's calls.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    /** The list of the pager's page at index (the pager adds its pages in order, the shown one first). */
    private static RecyclerView page(Activity activity, int index) {
        // Index 0 relies on getFragments keeping the order in which pages were added. An index
        // past the end, or a fragment whose view is not yet created, gives null, so a caller
        // polling in await simply sees no list yet.
        java.util.List<Fragment> pages = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        if (pages.size() <= index || pages.get(index).getView() == null) return null;
        RecyclerView list = pages.get(index).getView().findViewById(R.id.recyclerView);
        // A 4000-pixel height lays out enough rows to bind holders for the positions tapped later;
        // rows outside the laid-out area have no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static int rows(Activity activity, int index) {
        RecyclerView list = page(activity, index);
        // A missing list or adapter counts as 0 rows, so await keeps polling instead of throwing.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void authorsRemediesOpenInTheReader() {
        PariharamAuthorList authors = Robolectric.buildActivity(PariharamAuthorList.class).setup().get();
        // header row, the two authors, the closing row
        assertTrue(Backend.await(() -> rows(authors, 0) == 4));
        // Position 1 is the first author after the header row; its id "P1" is expected as the
        // "authorId" extra.
        page(authors, 0).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(authors).getNextStartedActivity();
        assertEquals(PariharamDashboardList.class.getName(), open.getComponent().getClassName());
        assertEquals("P1", open.getStringExtra("authorId"));

        PariharamDashboardList dashboard = Robolectric.buildActivity(PariharamDashboardList.class, open).setup().get();
        assertTrue(Backend.await(() -> rows(dashboard, 0) == 12));
        // The dashboard must pass the Intent's authorId on to get_pp_list.php.
        assertEquals("P1", server.lastRequest("/apps/api/get_pp_list.php").param("authorId"));
        // Row 1 is the first remedy under the header; its code P012 appears in the reader URL.
        page(dashboard, 0).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent read = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ReadPariharam.class.getName(), read.getComponent().getClassName());
        // The reader URL is the server URL plus remedy_read.php, with the remedy code as the
        // query.
        assertEquals(server.url() + "/apps/pages/remedy_read.php?code=P012", read.getStringExtra("url"));

        ReadPariharam reader = Robolectric.buildActivity(ReadPariharam.class, read).setup().get();
        android.webkit.WebView web = reader.findViewById(R.id.webViewID);
        // startsWith, not equals, so the reader may add more to the URL it loads.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.url() + "/apps/pages/remedy_read.php?code=P012"));
    }

    @Test
    public void aCategoryListsItsOwnRemedies() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PariharamCategoryDashboardList.class)
                .putExtra("categoryCode", "PG").putExtra("authorId", "P1");
        PariharamCategoryDashboardList category = Robolectric.buildActivity(PariharamCategoryDashboardList.class, open).setup().get();
        // header row, the author's six PG remedies, the closing row
        assertTrue(Backend.await(() -> rows(category, 0) == 8));
        // The category screen sends its categoryCode extra as the catCode parameter.
        assertEquals("PG", server.lastRequest("/apps/api/get_pp_list.php").param("catCode"));
    }

    @Test
    public void anAuthorWithoutRemediesClosesTheScreen() {
        // X9 has no remedies in the stub data; the empty answer makes the screen finish and show
        // the network-error toast, whose text is checked word for word.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PariharamDashboardList.class).putExtra("authorId", "X9");
        PariharamDashboardList dashboard = Robolectric.buildActivity(PariharamDashboardList.class, open).setup().get();
        assertTrue(Backend.await(dashboard::isFinishing));
        assertEquals("Error in Network Connection. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void atPhoneSizeARemedyRowReadsTitleFirst() {
        // The qualifier gives a 360dp-wide phone screen; the rest of the test checks that the row
        // stacks the title above the read button at this width.
        PariharamDashboardList dashboard = Robolectric.buildActivity(PariharamDashboardList.class,
                new Intent(RuntimeEnvironment.getApplication(), PariharamDashboardList.class).putExtra("authorId", "P1")).setup().get();
        assertTrue(Backend.await(() -> dashboard.getSupportFragmentManager().getFragments().size() > 0
                && dashboard.getSupportFragmentManager().getFragments().get(0).getView() != null));
        RecyclerView list = dashboard.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recyclerView);
        // Unlike page(), this test does not lay the list out itself; it waits for more than one
        // child so that getChildAt(1) is a real row with bounds.
        assertTrue(Backend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 12 && list.getChildCount() > 1));
        android.graphics.Rect title = new android.graphics.Rect(), read = new android.graphics.Rect();
        assertTrue(list.getChildAt(1).findViewById(R.id.pariharam_title).getGlobalVisibleRect(title));
        assertTrue(list.getChildAt(1).findViewById(R.id.read_btn).getGlobalVisibleRect(read));
        // Title first means the title's bottom edge is at or above the read button's top edge in
        // screen coordinates; a side-by-side row would fail this.
        assertTrue(title.bottom <= read.top);
    }
}
