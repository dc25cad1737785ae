/*
 * Tests for MatchingListResults, the list of grooms' stars for a bride's star. The first test goes
 * from the main dashboard's "MMA" tile to the matching screen's second tab. It picks a star
 * through MatchingPopUp, searches, and checks the extras passed to the list. The second test opens
 * the list directly for bride position 1. It checks the title, that the title sits above the list,
 * the row count, and the best row's score.
 */
package com.dranevia.tamilcalendar.marriagematching;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dranevia.tamilcalendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The grooms' stars matching a bride's star, opened as MatchedStarsFragment opens it. */
@RunWith(RobolectricTestRunner.class)
public class MatchingListResultsTest {

    /** The MMA tile's screen, page 2: a star picked in the picker and searched opens the list for that star. */
    @Test
    public void secondPageSearchesThePickedStar() {
        com.dranevia.tamilcalendar.TamilDailyCalendar main = Robolectric.buildActivity(com.dranevia.tamilcalendar.TamilDailyCalendar.class).setup().get();
        // The tile handler is called directly with a null view and the "MMA" code. It starts the
        // matching screen, which is built next from that started intent.
        main.DashboardItemClick(null, "MMA");
        MarriageMatchingActivity screen = Robolectric.buildActivity(MarriageMatchingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((com.google.android.material.tabs.TabLayout) screen.findViewById(R.id.matching_tabs)).getTabAt(1).select();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Fragment 1 is the page for that tab.
        View page = screen.getSupportFragmentManager().getFragments().get(1).getView();
        page.findViewById(R.id.starInput).performClick();
        Intent popup = shadowOf(screen).getNextStartedActivity();
        assertEquals(MatchingPopUp.class.getName(), popup.getComponent().getClassName());
        // Answers the picker with position 5. Search then passes both extras on unchanged.
        shadowOf(screen).receiveResult(popup, android.app.Activity.RESULT_OK, new Intent().putExtra("rasiTag", "5").putExtra("rasiName", "ரிஷபம் - ரோகிணி"));
        page.findViewById(R.id.searchBtn).performClick();
        Intent list = shadowOf(screen).getNextStartedActivity();
        assertEquals(MatchingListResults.class.getName(), list.getComponent().getClassName());
        assertEquals("5", list.getStringExtra("starPosition"));
        assertEquals("ரிஷபம் - ரோகிணி", list.getStringExtra("starName"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void listsTheMatchingStarsBestFirst() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchingListResults.class)
                .putExtra("starName", "மேஷம் - அசுவினி").putExtra("starPosition", "1").putExtra("gender", "F");
        MatchingListResults screen = Robolectric.buildActivity(MatchingListResults.class, intent).setup().get();
        assertEquals("(மேஷம் - அசுவினி) பெண் நட்சத்திரத்திற்கு பொருந்தும் ஆண் நட்சத்திரங்கள்",
                ((TextView) screen.findViewById(R.id.title)).getText().toString());
        ListView stars = screen.findViewById(R.id.StarsList);
        // The title must end at or above the list's top.
        org.junit.Assert.assertTrue(screen.findViewById(R.id.title).getBottom() <= stars.getTop());
        // Of the 36 groom positions, 30 pass Rajju and are not the bride's own star.
        assertEquals(30, stars.getAdapter().getCount());
        // Asking the adapter for row 0 directly inflates it without the list being laid out.
        View first = stars.getAdapter().getView(0, null, stars);
        // The first row is the best match, scoring 8 of 10.
        assertEquals("8/10", ((TextView) first.findViewById(R.id.matchStarRank)).getText().toString());
    }
}
