package com.dranevia.tamilcalendar.marriagematching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranevia.utils.AppDataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The tables the matching screens read (seeded from marriagematching.sql / matchinglist.sql):
 * m_9 is Rajju, whose 0 sends MarriageMatchFragment to the "R" result; matchlist leaves out pairs
 * with a count of 0 and comes best first.
 */
@RunWith(RobolectricTestRunner.class)
public class PoruthamSeedTest {

    @SuppressWarnings("unchecked")
    @Test
    public void rajjuDecidesTheScoreAndMatchListSkipsRejectedPairs() {
        AppDataStore store = new AppDataStore(RuntimeEnvironment.getApplication());
        store.openDatabase();
        // Aswini (1) and Magam (13) are both Paadha rajju; Aswini and Rohini (5) are not.
        assertEquals("0", store.getMatchScore(1, 13).trim());
        assertEquals("1", store.getMatchScore(1, 5).trim());

        // Bride Aswini, groom Rohini: Dinam, Ganam, Mahendram, Yoni, Rasi adhipathi, Rajju, Vedhai.
        HashMap<String, String> row = (HashMap<String, String>) store.getMarriageMatch(1, 5).get(0);
        assertEquals("1", row.get("one"));
        assertEquals("0", row.get("four"));
        assertEquals("0", row.get("six"));
        assertEquals("1", row.get("nine"));

        ArrayList<HashMap<String, String>> grooms = store.getMatchingStars("1", "F");
        store.closeDatabase();
        int last = 10;
        for (HashMap<String, String> m : grooms) {
            int rank = Integer.parseInt(m.get("rank"));
            assertTrue(rank > 0 && rank <= last);
            last = rank;
            assertTrue(!"13".equals(m.get("rasiPosition")));
        }
        assertTrue(grooms.size() > 0);
    }
}
