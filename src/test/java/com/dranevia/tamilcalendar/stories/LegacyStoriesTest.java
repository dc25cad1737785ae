/*
 * Walks the legacy story screens against the StubServer: StoriesDashboardList's category page, the
 * header that follows its scroll, a category opening StoriesCategoryDashboardList, and a story
 * opening ReadStory's WebView. Setup turns on ENGLISH_VIEW, which the expected tab label, titles
 * and lang=en parameter match. page() finds a ViewPager page's RecyclerView, layout() forces a
 * measure and layout at a chosen height so view holders exist, and title() reads a row's
 * story_title. The second test points URL_OTC at a failing path and expects a toast and the screen
 * to finish.
 */
package com.dranevia.tamilcalendar.stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dranevia.stubserver.StubServer;
import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The legacy story screens: categories, a category's latest and popular stories under the parallax header, the reader. */
@RunWith(RobolectricTestRunner.class)
public class LegacyStoriesTest {
    /**
     * Holds the server from Backend.start() for its base URL and the recorded catCode request.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        // ENGLISH_VIEW true puts the screens into their English text; the expected strings and the
        // lang=en parameter depend on it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("ENGLISH_VIEW", true).commit();
    }

    private static RecyclerView page(Activity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Returns null until the pager has an adapter and a child at that position, so await
        // conditions can poll it safely before the data arrives.
        if (pager.getAdapter() == null || pager.getChildCount() <= position) return null;
        return pager.getChildAt(position).findViewById(R.id.recyclerView);
    }

    private static void layout(View view, int height) {
        // Width is fixed at 1080 and height is exact; the height decides how many rows fit and
        // whether the list can scroll.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    private static String title(RecyclerView list, int position) {
        // Only valid after a layout pass; findViewHolderForAdapterPosition returns null for a row
        // that is not bound.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.story_title)).getText().toString();
    }

    @Test
    public void categoryStoriesAndTheReader() {
        StoriesDashboardList dashboard = Robolectric.buildActivity(StoriesDashboardList.class).setup().visible().get();
        // The categories page is expected to hold two rows.
        assertTrue(Backend.await(() -> page(dashboard, 0) != null && page(dashboard, 0).getAdapter().getItemCount() == 2));
        LinearLayout tabs = (LinearLayout) ((android.view.ViewGroup) dashboard.findViewById(R.id.navig_tab)).getChildAt(0);
        assertEquals(dashboard.getString(R.string.story_category_en), ((TextView) tabs.getChildAt(0)).getText().toString());

        RecyclerView categories = page(dashboard, 0);
        // A 1920 px height binds both rows before their titles are read.
        layout(dashboard.getWindow().getDecorView(), 1920);
        assertEquals("Temple legends", title(categories, 1));
        // a short screen, so the two rows scroll under the header
        layout(dashboard.getWindow().getDecorView(), 300);
        // the header follows the list's scroll, up to the tab strip
        categories.scrollBy(0, 60);
        // With a 300 px window the two rows overflow, so scrolling 60 px moves the offset to 60.
        assertEquals(60, categories.computeVerticalScrollOffset());
        // The header's translationY mirrors the scroll offset: 60 gives -60.
        assertEquals(-60, (int) dashboard.findViewById(R.id.header).getTranslationY());
        // Laid out full height again so row 1's holder is bound for the click.
        layout(dashboard.getWindow().getDecorView(), 1920);

        categories.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(StoriesCategoryDashboardList.class.getName(), open.getComponent().getClassName());
        // Category row 1 carries code SC2, which the next screen sends as the catCode request
        // parameter.
        assertEquals("SC2", open.getStringExtra("code"));

        // Built from the intent the dashboard started, so it receives the same code extra.
        StoriesCategoryDashboardList category = Robolectric.buildActivity(StoriesCategoryDashboardList.class, open).setup().visible().get();
        assertTrue(Backend.await(() -> page(category, 0) != null && page(category, 0).getAdapter().getItemCount() == 1));
        assertEquals("SC2", server.lastRequest("/apps/api/get_stories.php").param("catCode"));
        assertEquals("Temple legends", ((TextView) category.findViewById(R.id.stories_title)).getText().toString());
        layout(category.getWindow().getDecorView(), 1920);
        RecyclerView latest = page(category, 0);
        assertEquals("The Madurai wedding", title(latest, 0));

        latest.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent read = shadowOf(category).getNextStartedActivity();
        assertEquals(ReadStory.class.getName(), read.getComponent().getClassName());
        ReadStory reader = Robolectric.buildActivity(ReadStory.class, read).setup().get();
        WebView web = reader.findViewById(R.id.webViewID);
        // The reader's URL combines the server base, story code ST4 and lang=en from the English
        // view setting.
        assertEquals(server.url() + "/apps/pages/story_read.php?code=ST4&lang=en", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void serverErrorTellsTheUserAndCloses() {
        // URL_OTC points at a path that fails, so the dashboard's first fetch errors out.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("URL_OTC", server.url() + "/down").commit();
        StoriesDashboardList dashboard = Robolectric.buildActivity(StoriesDashboardList.class).setup().get();
        // Waits for the activity to finish itself after the error; the toast text is checked
        // afterwards.
        assertTrue(Backend.await(dashboard::isFinishing));
        assertEquals("Error in Network Connection. Please try again.", ShadowToast.getTextOfLatestToast());
    }
}
