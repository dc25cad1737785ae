/*
 * Opens OfferWall against the stub server and counts RecyclerView rows through rows(). A first
 * open requests get_offers.php and lists two offers in Tamil view, while the ENGLISH_VIEW
 * preference lists one. A second open after the server's records are reset lists the stored offers
 * and makes no new request. Other checks tap an offer's image and read the share intent it starts.
 * At phone size with native graphics, a test checks that each image fills its card and shows its
 * own colour.
 */
package com.dranevia.tamilcalendar.offer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

/** The offers wall fetches get_offers.php into the offer table and lists the offers of the app's language. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OfferWallTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /**
     * Throws if no adapter is set yet, so callers poll it through Backend.await rather than
     * reading it once.
     */
    private int rows(OfferWall screen) {
        return ((RecyclerView) screen.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    @Test
    public void firstOpenFetchesOffersAndListsTheTamilOnes() {
        OfferWall screen = Robolectric.buildActivity(OfferWall.class).setup().get();
        // Checking for the request first shows the fetch was sent before rows are counted; a null
        // return means none arrived within the timeout.
        assertNotNull(Backend.awaitRequest("/apps/api/get_offers.php", 10000));
        Backend.await(() -> rows(screen) == 2);
        assertEquals(2, rows(screen));

        // an offer's tap opens its action through the promo router (here a text share)
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        // Lays out the list at 1080 by 1920 so row 0 has a bound view holder whose image can be
        // clicked.
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.offerImg).performClick();
        android.content.Intent share = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        // The started intent carries the share as its EXTRA_INTENT, the shape Intent.createChooser
        // builds, so the offer text is read from that inner intent.
        assertEquals("Festival offer: 20% off pooja kits", ((android.content.Intent) share.getParcelableExtra(android.content.Intent.EXTRA_INTENT)).getStringExtra(android.content.Intent.EXTRA_TEXT));
    }

    @Test
    public void englishViewListsTheEnglishOffer() {
        // apply() updates the in-memory preferences at once, so the screen built next already
        // reads ENGLISH_VIEW as true.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("ENGLISH_VIEW", true).apply();
        OfferWall screen = Robolectric.buildActivity(OfferWall.class).setup().get();
        Backend.await(() -> rows(screen) == 1);
        assertEquals(1, rows(screen));
    }

    /** Offers already fetched for this data version are listed from the offer table, with no new request. */
    @Test
    public void sameDataVersionListsTheStoredOffers() {
        OfferWall first = Robolectric.buildActivity(OfferWall.class).setup().get();
        Backend.await(() -> rows(first) == 2);
        // Resetting the server means the final null check covers only what the second open
        // requested.
        Backend.server().reset();

        OfferWall again = Robolectric.buildActivity(OfferWall.class).setup().get();
        Backend.await(() -> rows(again) == 2);
        assertEquals(2, rows(again));
        assertEquals(null, Backend.server().lastRequest("/apps/api/get_offers.php"));
    }

    /** At phone size the title stands above the offers and each offer's image fills its card (it was a small square outside an empty card); the two offers show their own pictures (offer1.png #2E7D32, offer2.png #6A1B9A; placeholders before). */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void titleAboveOffersWhoseImagesFillTheirCards() {
        OfferWall screen = Robolectric.buildActivity(OfferWall.class).setup().get();
        // Checked straight after setup, before the offers have arrived.
        assertTrue(screen.findViewById(R.id.toolbarTitle).getBottom() <= screen.findViewById(R.id.recycler_view).getTop());
        assertTrue(Backend.await(() -> rows(screen) == 2));
        // Runs the tasks queued on the main looper before the row bounds are read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        android.view.View row = ((RecyclerView) screen.findViewById(R.id.recycler_view)).getChildAt(0);
        android.graphics.Rect card = new android.graphics.Rect(), image = new android.graphics.Rect();
        assertTrue(row.findViewById(R.id.cardView).getGlobalVisibleRect(card));
        assertTrue(row.findViewById(R.id.offerImg).getGlobalVisibleRect(image));
        // The card's bounds must contain the image and the image must be wider than half the card;
        // for example, a 300 px card needs an image wider than 150 px.
        assertTrue(card.contains(image) && image.width() > card.width() / 2);
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // centre is the helper from TempleDetailTest. Both sides compare each offer's expected
        // colour masked with 0xF8FCF8, and the check polls until both images match.
        assertTrue(Backend.await(() -> com.dranevia.tamilcalendar.otc_temples.TempleDetailTest.centre(list.getChildAt(0).findViewById(R.id.offerImg)) == (0x2E7D32 & 0xF8FCF8)
                && com.dranevia.tamilcalendar.otc_temples.TempleDetailTest.centre(list.getChildAt(1).findViewById(R.id.offerImg)) == (0x6A1B9A & 0xF8FCF8)));
    }
}
