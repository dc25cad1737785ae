/*
 * Checks that the nearby-temple service posts the temples kept in the local store to the stub
 * server's /temple endpoint, along with the radius it was given, and then empties the store. It
 * also checks that an empty store leads to no request at all. setUp seeds two temple JSON records,
 * each keyed by its place id. Every store access in the tests is bracketed by openDatabase and
 * closeDatabase, so the database stays closed between steps.
 */
package com.dranevia.tamilcalendar.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dranevia.stubserver.StubData;
import com.dranevia.testing.Backend;
import com.dranevia.utils.AppDataStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The temples found near the user (saved as NearbyTemplesActivity saves them) are uploaded to the Prime /temple and cleared locally once the server accepts them. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTempleUploadTest {

    /**
     * Shared by setUp and saved(); each use opens and closes the database itself instead of
     * holding it open across the test.
     */
    private AppDataStore store;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        store = new AppDataStore(RuntimeEnvironment.getApplication());
        store.openDatabase();
        // Clearing first keeps rows left by an earlier test from raising the count above the two
        // seeded here.
        store.clearNearbyTemples();
        for (String[] t : new String[][]{{"place-1", "Kapaleeswarar Temple"}, {"place-2", "Parthasarathy Temple"}}) {
            JSONObject o = new JSONObject().put("tName", t[1]).put("tId", t[0]).put("tAddress", "Chennai").put("tlatlng", "13.03,80.27");
            store.saveNearbyTemple(t[0], o.toString());
        }
        store.closeDatabase();
    }

    /**
     * Counts the stored nearby temples and opens and closes the database on every call, because
     * Backend.await calls it repeatedly while polling.
     */
    private int saved() {
        store.openDatabase();
        int n = store.getNearbyTemples().size();
        store.closeDatabase();
        return n;
    }

    @Test
    public void foundTemplesAreUploadedThenCleared() throws Exception {
        NearbyTempleIntentService service = Robolectric.buildService(NearbyTempleIntentService.class).create().get();
        // as NearbyTemplesActivity.onDestroy queues it
        Intent work = new Intent().putExtra("currentlocation", "13.0339,80.2707").putExtra("radius", "10");
        service.onHandleWork(work);

        // The store reaching zero marks the upload as accepted; the request checks that follow
        // rely on the request having been recorded by then.
        assertTrue(Backend.await(() -> saved() == 0));
        assertEquals("10", Backend.server().lastRequest("/temple").param("radius"));
        JSONArray sent = new JSONArray(Backend.server().lastRequest("/temple").param("templeDetails"));
        // Both seeded records travel in one templeDetails JSON array, so its length equals the two
        // rows from setUp.
        assertEquals(2, sent.length());
        assertEquals(2, StubData.array("nearby/temples").length());
        // Looking up tId place-2 in the stub's nearby/temples data must yield the name paired with
        // that id, so ids and names stay matched.
        assertEquals("Parthasarathy Temple", StubData.where(StubData.array("nearby/temples"), "tId", "place-2").getJSONObject(0).getString("tName"));
    }

    @Test
    public void nothingSavedSendsNothing() {
        store.openDatabase();
        store.clearNearbyTemples();
        store.closeDatabase();
        NearbyTempleIntentService service = Robolectric.buildService(NearbyTempleIntentService.class).create().get();
        service.onHandleWork(new Intent().putExtra("currentlocation", "13.0339,80.2707").putExtra("radius", "10"));
        // There is no condition to await when the expected outcome is the absence of a request, so
        // the test settles for a while and then checks.
        Backend.settle(300, 2000);
        assertEquals(null, Backend.server().lastRequest("/temple"));
    }
}
