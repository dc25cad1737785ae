package com.dranevia.tamilcalendar.offer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J156: the offers wall fetches get_offers.php into the offer table and lists the offers of the app's language. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OfferWallTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    private int rows(OfferWall screen) {
        return ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    @Test
    public void firstOpenFetchesOffersAndListsTheTamilOnes() {
        OfferWall screen = Robolectric.buildActivity(OfferWall.class).setup().get();
        assertNotNull(Backend.awaitRequest("/apps/api/get_offers.php", 10000));
        Backend.await(() -> rows(screen) == 2);
        assertEquals(2, rows(screen));
    }

    @Test
    public void englishViewListsTheEnglishOffer() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("ENGLISH_VIEW", true).apply();
        OfferWall screen = Robolectric.buildActivity(OfferWall.class).setup().get();
        Backend.await(() -> rows(screen) == 1);
        assertEquals(1, rows(screen));
    }
}
