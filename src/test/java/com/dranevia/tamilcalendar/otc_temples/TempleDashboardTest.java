/*
 * Drives TempleDashboard under Robolectric against the test backend: setUp starts the backend and
 * builds a visible dashboard whose tabs and lists arrive asynchronously and are waited for through
 * Backend.await. Helpers find a fragment's root view by type, force a recycler to lay out at a
 * fixed size so its rows exist, and read a text from a laid-out row. The tests follow the list
 * tab's paging, the category tab into TempleCategoryDashboard, an offline rebuild, and the toolbar
 * search button, checking the request parameters the test server recorded.
 */
package com.dranevia.tamilcalendar.otc_temples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The temple guide's tabs from get_temple_setting.php, a list tab paged from get_temple_list.php, a category tab drilling into its temples. */
@RunWith(RobolectricTestRunner.class)
public class TempleDashboardTest {

    /**
     * Built fresh in setUp for every test, already set up and visible.
     */
    private TempleDashboard activity;

    @Before
    public void setUp() {
        Backend.start();
        activity = Robolectric.buildActivity(TempleDashboard.class).setup().visible().get();
    }

    /**
     * Measures and lays out the list at exactly 1080 by 4000 px so it binds rows that getChildAt
     * can read; the same list is returned for chaining.
     */
    private static RecyclerView shown(View root, int id) {
        RecyclerView list = root.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /**
     * Returns the root view of the first attached fragment of the given type. It fails with an
     * AssertionError naming the type if none is attached, and requireView throws if that fragment
     * has no view yet.
     */
    private static View pageOf(androidx.fragment.app.FragmentActivity screen, Class<?> type) {
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.requireView();
        }
        throw new AssertionError("no " + type.getSimpleName() + " page");
    }

    /**
     * row is a child index in the laid-out list, which matches the adapter position only while the
     * list sits at its top.
     */
    private static String title(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void tabsComeFromTheSettingsAndTheListTabPagesItsTemples() {
        TabLayout tabs = activity.findViewById(R.id.dashboardTab);
        // The settings response must yield exactly two tabs.
        assertTrue(Backend.await(() -> tabs.getTabCount() == 2));
        assertEquals("Temple Guide", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("Popular", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tabTitleTxt)).getText().toString());

        View page = pageOf(activity, ListFragment.class);
        RecyclerView list = page.findViewById(R.id.rv_list);
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() >= 3));
        // The first list request must name the first tab's code.
        assertEquals("POPULAR", Backend.server().lastRequest("/apps_v1/api/get_temple_list.php").param("tabCode"));
        assertEquals("Arulmigu Kapaleeswarar Temple", title(shown(page, R.id.rv_list), 0, R.id.ivTitle));

        // scrolling to the end asks for the next page from the endIndex the server gave
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Laying out again after scrollToPosition lets the recycler apply the scroll and bind its
        // last row.
        shown(page, R.id.rv_list);
        // The next request must start at 3, the end index of the first page, and the list must
        // then hold five items in total.
        assertTrue(Backend.await(() -> "3".equals(Backend.server().lastRequest("/apps_v1/api/get_temple_list.php").param("startIndex"))));
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 5));
    }

    /** At phone size the categories and a category's temples are on screen under their tabs. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void categoryTabOpensTheCategoryDashboardWithItsTemples() {
        TabLayout tabs = activity.findViewById(R.id.dashboardTab);
        assertTrue(Backend.await(() -> tabs.getTabCount() == 2));
        ViewPager pager = activity.findViewById(R.id.dashboardViewPager);
        tabs.getTabAt(1).select();
        // Advances the main looper by one second, so work posted by the tab selection runs before
        // the category request is checked.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(Backend.await(() -> Backend.server().lastRequest("/apps_v1/api/get_temple_category.php") != null));
        View page = pageOf(activity, TempleCategoryFragment.class);
        RecyclerView cats = page.findViewById(R.id.linkRecList);
        pager.computeScroll();   // the tab's smooth scroll moves on drawn frames, which the test host does not draw
        // The category list needs all three categories and must be at least partly on screen.
        assertTrue(Backend.await(() -> cats.getAdapter() != null && cats.getAdapter().getItemCount() == 3
                && cats.getGlobalVisibleRect(new android.graphics.Rect())));
        RecyclerView shownCats = shown(page, R.id.linkRecList);
        // Row 1 is the second category, read after a forced layout.
        assertEquals("Amman temples", title(shownCats, 1, R.id.categoryTitle));
        assertEquals("2 temples", title(shownCats, 1, R.id.categoryCount));

        shownCats.getChildAt(1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TempleCategoryDashboard.class.getName(), next.getComponent().getClassName());
        // The click must pass the category's id as the itemId extra.
        assertEquals("DEITY_AMMAN", next.getStringExtra("itemId"));

        // Built from the intent the click started, so the itemId extra reaches the category
        // screen.
        TempleCategoryDashboard category = Robolectric.buildActivity(TempleCategoryDashboard.class, next).setup().visible().get();
        assertEquals("Amman temples", ((TextView) category.findViewById(R.id.header)).getText().toString());
        View catPage = pageOf(category, ListFragment.class);
        RecyclerView temples = catPage.findViewById(R.id.rv_list);
        assertTrue(Backend.await(() -> temples.getAdapter().getItemCount() == 2 && temples.getGlobalVisibleRect(new android.graphics.Rect())));
        // The category's list request uses tabCode AMMAN rather than the itemId DEITY_AMMAN.
        assertEquals("AMMAN", Backend.server().lastRequest("/apps_v1/api/get_temple_list.php").param("tabCode"));
        assertEquals("Arulmigu Meenakshi Amman Temple", title(shown(catPage, R.id.rv_list), 0, R.id.ivTitle));
    }

    @Test
    public void offlineTheDashboardShowsTheCopiesSavedOnline() {
        TabLayout tabs = activity.findViewById(R.id.dashboardTab);
        assertTrue(Backend.await(() -> tabs.getTabCount() == 2));
        RecyclerView online = pageOf(activity, ListFragment.class).findViewById(R.id.rv_list);
        assertTrue(Backend.await(() -> online.getAdapter().getItemCount() >= 3));

        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network info the connectivity manager reports no network. A second
        // dashboard is then built and must show tabs and temples that were saved during the online
        // run above.
        shadowOf(cm).setActiveNetworkInfo(null);
        TempleDashboard offline = Robolectric.buildActivity(TempleDashboard.class).setup().visible().get();
        TabLayout offlineTabs = offline.findViewById(R.id.dashboardTab);
        // Counted without waiting, so offline the tabs must already be in place when setup
        // returns.
        assertEquals(2, offlineTabs.getTabCount());
        assertEquals("Popular", ((TextView) offlineTabs.getTabAt(0).getCustomView().findViewById(R.id.tabTitleTxt)).getText().toString());
        View page = pageOf(offline, ListFragment.class);
        RecyclerView list = page.findViewById(R.id.rv_list);
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() >= 3));
        assertEquals("Arulmigu Kapaleeswarar Temple", title(shown(page, R.id.rv_list), 0, R.id.ivTitle));
    }

    /** At phone size the first tab's temples and the search button are on screen; the button opens the search. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void templesAndSearchAreOnScreenAtPhoneSize() {
        // Waits for both tabs before looking for the first tab's list fragment.
        assertTrue(Backend.await(() -> ((TabLayout) activity.findViewById(R.id.dashboardTab)).getTabCount() == 2));
        assertTrue(Backend.await(() -> {
            RecyclerView list = pageOf(activity, ListFragment.class).findViewById(R.id.rv_list);
            return list.getAdapter().getItemCount() > 0 && list.getGlobalVisibleRect(new android.graphics.Rect());
        }));
        View search = activity.findViewById(R.id.toolbar_search);
        android.graphics.Rect back = new android.graphics.Rect(), bar = new android.graphics.Rect(), tabs = new android.graphics.Rect();
        assertTrue(search.getGlobalVisibleRect(bar));
        assertTrue(activity.findViewById(R.id.backButton).getGlobalVisibleRect(back));
        assertTrue(((android.widget.ImageView) activity.findViewById(R.id.backButton)).getDrawable() != null);
        assertTrue(activity.findViewById(R.id.dashboardTab).getGlobalVisibleRect(tabs));
        // The back button and the search button must share a top edge, and the toolbar must end at
        // or above the tabs.
        assertTrue(back.top == bar.top && bar.bottom <= tabs.top);
        search.performClick();
        // Tapping search must start TempleSearchActivity.
        assertEquals(TempleSearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
