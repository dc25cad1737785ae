/*
 * Opens NewsListActivity with a category code, a name and an rssurl that points at the stub
 * server's /news/rss.xml. It then waits for the ListView adapter and counts the headlines. The cat
 * "temple" yields two items and "none" yields none. The sub-category test seeds news rows, returns
 * a pick from NewsCategorySelection and checks that the picked feed is fetched. Two layout tests
 * check that the category title sits above its list.
 */
package com.dranevia.tamilcalendar.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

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

/** The headlines of a news category's RSS feed (the rssurl, code and name extras of a news row). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NewsListActivityTest {
    /**
     * Returned by Backend.start. Its url() builds the feed addresses, and lastRequest shows which
     * cat was fetched.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    /**
     * The cat query parameter selects the stub feed. The await result is not asserted here, so a
     * timeout shows up as a wrong or failing count in the caller.
     */
    private ListView open(String cat) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsListActivity.class)
                .putExtra("code", cat).putExtra("name", "News")
                .putExtra("rssurl", server.url() + "/news/rss.xml?cat=" + cat);
        NewsListActivity screen = Robolectric.buildActivity(NewsListActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.listnews);
        Backend.await(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void feedHeadlinesAreListed() {
        ListView list = open("temple");
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void emptyFeedListsNothing() {
        assertEquals(0, open("none").getAdapter().getCount());
    }

    /** The header opens the category's sub-feeds (news table rows), titled above their list; the one picked is fetched instead. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void pickedSubCategoryLoadsItsFeed() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        com.dranevia.utils.AppDataStore db = new com.dranevia.utils.AppDataStore(app);
        db.openDatabase();
        // Seeds two sub-feed rows under the temple code: Temples at refCode 0 pointing at
        // cat=temple, and Astrology at refCode 1 pointing at cat=astro.
        db.insertNews("temple", "News", new org.json.JSONArray()
                .put(new org.json.JSONObject().put("refCode", "0").put("anCode", "T").put("name", "Temples").put("rssUrl", server.url() + "/news/rss.xml?cat=temple"))
                .put(new org.json.JSONObject().put("refCode", "1").put("anCode", "A").put("name", "Astrology").put("rssUrl", server.url() + "/news/rss.xml?cat=astro")).toString(), "tm");
        db.closeDatabase();
        ListView list = open("temple");
        NewsListActivity screen = (NewsListActivity) list.getContext();

        screen.findViewById(R.id.textnewstitle).performClick();
        // The title click starts NewsCategorySelection for a result; the recorded intent is used
        // both to build the picker and to route its result back.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivityForResult();
        NewsCategorySelection picker = Robolectric.buildActivity(NewsCategorySelection.class, pick.intent).setup().visible().get();
        ListView subs = picker.findViewById(R.id.lvsubcategory);
        assertEquals(2, subs.getAdapter().getCount());
        // At phone size the picker's title ends at or above the top of its sub-category list.
        assertTrue(picker.findViewById(R.id.textnewstitle).getBottom() <= subs.getTop());
        // Clicks row 1, the Astrology entry, so the expected fetch is cat=astro.
        subs.performItemClick(subs.getChildAt(1), 1, 1);
        org.robolectric.shadows.ShadowActivity picked = org.robolectric.Shadows.shadowOf(picker);
        // The two activities were built separately, so the picker's result code and intent are
        // handed to the list screen by hand.
        org.robolectric.Shadows.shadowOf(screen).receiveResult(pick.intent, picked.getResultCode(), picked.getResultIntent());

        // Waits until the last feed request asked for cat=astro and the list shows that feed's
        // single headline.
        Backend.await(() -> "astro".equals(server.lastRequest("/news/rss.xml").param("cat")) && list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void categoryTitleStandsAboveTheHeadlines() {
        ListView list = open("temple");
        android.view.View title = ((NewsListActivity) list.getContext()).findViewById(R.id.textnewstitle);
        // The title's parent container must end at or above the top of the headline list.
        org.junit.Assert.assertTrue(((android.view.View) title.getParent()).getBottom() <= list.getTop());
    }
}
