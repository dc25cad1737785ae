/*
 * Robolectric tests of GeneralListingDashBoard against the Backend server. open builds the
 * activity from an explicit intent and keeps its controller, and closeScreen destroys it after
 * each test. shownList finds the RecyclerView of the visible GeneralListFragment, and rows counts
 * its items. The tests cover the tabs and the paged get_eee_list requests, the reader's JavaScript
 * next-page bridge, the category tab and GeneralCategoryDashBoard, the error layout when the
 * settings URL fails, the ad view types, and where views sit at a 360x720dp phone size.
 */
package com.dranevia.tamilcalendar.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.stubserver.StubServer;
import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import android.graphics.Rect;

/** The general article sections, tabs from get_eee_setting and the first (LIST) tab's paged articles. */
@RunWith(RobolectricTestRunner.class)
public class GeneralListingDashBoardTest {
    /**
     * Article lists are requested on this path; lastRequest(LIST) gives the most recent request,
     * so its params show the current tab code or page offset.
     */
    private static final String LIST = "/apps/api/get_eee_list.php";
    private StubServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    /**
     * Stays null in any test that never opens the screen, which the After method checks.
     */
    private org.robolectric.android.controller.ActivityController<GeneralListingDashBoard> opened;

    private GeneralListingDashBoard open() {
        opened = Robolectric.buildActivity(GeneralListingDashBoard.class,
                new Intent(RuntimeEnvironment.getApplication(), GeneralListingDashBoard.class)).setup();
        return opened.get();
    }

    /** The screen's onDestroy cancels its settings request, whose late answer would fill the next test's (static) tab list. */
    @org.junit.After
    public void closeScreen() {
        if (opened != null) opened.pause().stop().destroy();
    }

    /** The list of the tab on screen: the pager's fragment the user sees. */
    @SuppressWarnings("deprecation")
    private static RecyclerView shownList(GeneralListingDashBoard activity) {
        // Several pager fragments can be attached at once, so the list shown is the one whose
        // user-visible hint is set and whose view exists.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof GeneralListFragment && f.getUserVisibleHint() && f.getView() != null) {
                return f.getView().findViewById(R.id.main_general);
            }
        }
        // null while no list fragment is visible; rows turns that into 0, so awaits keep polling.
        return null;
    }

    private static int rows(GeneralListingDashBoard activity) {
        RecyclerView list = shownList(activity);
        // A missing list or adapter counts as zero rows rather than throwing inside an await.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void tabsFromSettingsAndLatestArticlesPaged() {
        GeneralListingDashBoard activity = open();
        assertTrue(Backend.await(() -> rows(activity) >= 10));
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount());
        assertEquals("LATEST", server.lastRequest(LIST).param("tabCode"));

        RecyclerView list = shownList(activity);
        int w = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        int h = View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY);
        list.measure(w, h);
        list.layout(0, 0, 1080, 600);
        // Scrolling far past the end brings the last row into view. The list then grows from a
        // first page of 10 to 14 rows, and the follow-up request asks from startIndex 10, the
        // number already loaded.
        list.scrollBy(0, 100_000);
        assertTrue(Backend.await(() -> rows(activity) == 14));
        assertEquals("10", server.lastRequest(LIST).param("startIndex"));
    }

    /** A tapped article opens in the reader, whose next-page button loads the page the article names. */
    @Test
    public void articleOpensInTheReaderWhichPagesOn() throws Exception {
        GeneralListingDashBoard activity = open();
        assertTrue(Backend.await(() -> rows(activity) >= 10));
        RecyclerView list = shownList(activity);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        // findViewHolderForAdapterPosition needs the layout just done. Tapping row 0 starts the
        // reader with the article URL in the intent's url extra.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent read = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        com.dranevia.utils.ReaderWebView reader = Robolectric.buildActivity(com.dranevia.utils.ReaderWebView.class, read).setup().get();
        android.webkit.WebView page = reader.findViewById(R.id.webview_readerview);
        assertEquals(read.getStringExtra("url"), org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl());
        // The page exposes a JavaScript object named pariharam. Its setPageUrl is invoked by
        // reflection, as page script would call it, with an empty first argument and the next
        // page's URL. Idling then lets any work it posts finish before the button is clicked.
        Object nav = org.robolectric.Shadows.shadowOf(page).getJavascriptInterface("pariharam");
        nav.getClass().getMethod("setPageUrl", String.class, String.class).invoke(nav, "", server.url() + "/next.html");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        reader.findViewById(R.id.nextpage).performClick();
        assertEquals(server.url() + "/next.html", org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl());
    }

    /** The third tab lists the categories; a tapped category opens its own two-tab screen, which asks for its articles. */
    @Test
    public void categoryTabOpensTheCategoryScreen() {
        GeneralListingDashBoard activity = open();
        assertTrue(Backend.await(() -> rows(activity) >= 10));
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(2).select();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // A one-element array lets the lambda hand back the list it found, since lambdas capture
        // only effectively final locals.
        RecyclerView[] cats = new RecyclerView[1];
        assertTrue(Backend.await(() -> {
            for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments())
                if (f instanceof CategoryListFragment && f.getView() != null) cats[0] = f.getView().findViewById(R.id.ny_list_fragment_view);
            return cats[0] != null && cats[0].getAdapter() != null && cats[0].getAdapter().getItemCount() > 0;
        }));
        cats[0].measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        cats[0].layout(0, 0, 1080, 4000);
        cats[0].findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(GeneralCategoryDashBoard.class.getName(), next.getComponent().getClassName());
        // The category's code travels in tabCode, and the new screen must send that same code in
        // its list request.
        String code = next.getStringExtra("tabCode");
        assertTrue(code != null && !code.isEmpty());
        GeneralCategoryDashBoard screen = Robolectric.buildActivity(GeneralCategoryDashBoard.class, next).setup().get();
        assertTrue(Backend.await(() -> code.equals(server.lastRequest(LIST).param("tabCode"))));
        // its back arrow (beside the title) reaches finishSection
        screen.findViewById(R.id.back_icon).performClick();
        // isFinishing is true once finish has been called.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void settingsServerErrorShowsTheRetryLayout() {
        // Pointing URL_OTC at /down makes the settings request fail, so the error layout shows and
        // no list rows load.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("URL_OTC", server.url() + "/down").commit();
        GeneralListingDashBoard activity = open();
        assertTrue(Backend.await(() -> activity.findViewById(R.id.errorLayout).getVisibility() == View.VISIBLE));
        assertEquals(0, rows(activity));
    }

    /** Ad rows (type 6: AdMob, 5: FB) hold the loader's views; ads load nothing, so the AdMob row hides its progress. */
    @Test
    public void adRowTakesTheFailedAdPath() {
        GeneralListingDashBoard activity = open();
        assertTrue(Backend.await(() -> rows(activity) >= 10));
        RecyclerView list = shownList(activity);
        // onCreateViewHolder is called directly with types 6 and 5, which inflates the ad rows
        // without the adapter placing them. Because no ad loads, the AdMob row's progress bar is
        // already GONE.
        View admob = list.getAdapter().onCreateViewHolder(list, 6).itemView;
        assertEquals(View.GONE, admob.findViewById(R.id.ad_progress_bar).getVisibility());
        assertTrue(list.getAdapter().onCreateViewHolder(list, 5).itemView.findViewById(R.id.ll_ad_container) != null);
    }

    /** At phone size the first tab's articles take the room under the tabs (the placeholder and the tab copies did). */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void firstTabsArticlesAreOnScreenAtPhoneSize() {
        GeneralListingDashBoard activity = open();
        // shownList is called only after rows is positive, so it is not null at that point.
        assertTrue(Backend.await(() -> rows(activity) > 0 && shownList(activity).getGlobalVisibleRect(new Rect())));
    }

    /** At phone size a row's type icon, play and read buttons stand apart, each with its own art. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void atPhoneSizeRowsButtonsStandApartAndCategoriesShow() {
        GeneralListingDashBoard activity = open();
        assertTrue(Backend.await(() -> rows(activity) >= 10 && shownList(activity).getChildCount() > 0));
        View row = shownList(activity).getChildAt(0);
        android.graphics.Rect type = new android.graphics.Rect(), play = new android.graphics.Rect(), read = new android.graphics.Rect();
        assertTrue(row.findViewById(R.id.item_title).getGlobalVisibleRect(new android.graphics.Rect()));
        assertTrue(row.findViewById(R.id.type_icon).getGlobalVisibleRect(type));
        assertTrue(row.findViewById(R.id.main_image).getGlobalVisibleRect(play));
        assertTrue(row.findViewById(R.id.bt_book).getGlobalVisibleRect(read));
        // The strict comparisons mean the three views neither overlap nor touch horizontally.
        assertTrue(type.right < play.left && play.right < read.left);

        // the categories tab's list gets the room (a plain error View took it)
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        RecyclerView[] cats = new RecyclerView[1];
        assertTrue(Backend.await(() -> {
            for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments())
                if (f instanceof CategoryListFragment && f.getView() != null) cats[0] = f.getView().findViewById(R.id.ny_list_fragment_view);
            // The category list must have attached rows and be partly inside the window, not just
            // exist.
            return cats[0] != null && cats[0].getChildCount() > 0 && cats[0].getGlobalVisibleRect(new android.graphics.Rect());
        }));
    }
}
