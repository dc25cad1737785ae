package com.dranevia.tamilcalendar.classifieds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dranevia.stubserver.StubServer;
import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J119/J120: the classifieds home lists the server's categories for the city; a category opens its listings. */
@RunWith(RobolectricTestRunner.class)
public class ClassifiedsTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    private static int rows(ListView list) {
        if (list == null || list.getAdapter() == null) return 0;
        android.widget.ListAdapter a = list.getAdapter();
        return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
    }

    @Test
    public void homeListsCategoriesAndOpensListing() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ClassifiedsActivity.class);
        ClassifiedsActivity home = Robolectric.buildActivity(ClassifiedsActivity.class, open).setup().get();
        assertTrue(Backend.await(() -> rows(home.findViewById(R.id.listCountries)) == 3));
        assertEquals("Y", server.lastRequest("/classifieds/api/get_basic_settings.php").param("cityListRequest"));
        assertEquals("Chennai", ((TextView) home.findViewById(R.id.textviewCity)).getText().toString());

        ListView categories = home.findViewById(R.id.listCountries);
        View row = categories.getAdapter().getView(0, null, categories);
        categories.performItemClick(row, 0, 0);
        Intent listing = shadowOf(home).getNextStartedActivity();
        assertEquals(ClassifiedsListing.class.getName(), listing.getComponent().getClassName());
        assertEquals("AST", listing.getStringExtra("CATEGEORY_CODE"));
        assertEquals("1", listing.getStringExtra("SELECTED_CITYID"));

        ClassifiedsListing list = Robolectric.buildActivity(ClassifiedsListing.class, listing).setup().get();
        assertTrue(Backend.await(() -> server.lastRequest("/classifieds/api/get_classifieds.php") != null));
        Backend.settle(300, 10000);
        JSONObject q = server.lastRequest("/classifieds/api/get_classifieds.php").jsonParam("classifiedslisting");
        assertEquals("AST", q.optString("catCode"));
        assertEquals(0, q.optInt("startIndex"));
        ListView feed = list.findViewById(R.id.flist);
        assertNotNull(feed);
        assertTrue(Backend.await(() -> rows(feed) == 10));
        assertEquals("Sri Jothida Nilayam", ((TextView) feed.getAdapter().getView(0, null, feed).findViewById(R.id.title)).getText().toString());
    }
}
