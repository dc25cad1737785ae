package com.dranevia.tamilcalendar.news;

import static org.junit.Assert.assertEquals;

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

/** J155: the headlines of a news category's RSS feed (the rssurl, code and name extras of a news row). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NewsListActivityTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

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
}
