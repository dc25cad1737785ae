package com.dranevia.tamilcalendar.marriagematching;

import static org.junit.Assert.assertEquals;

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

/** J38: the grooms' stars matching a bride's star, opened as MatchedStarsFragment opens it. */
@RunWith(RobolectricTestRunner.class)
public class MatchingListResultsTest {

    @Test
    public void listsTheMatchingStarsBestFirst() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchingListResults.class)
                .putExtra("starName", "மேஷம் - அசுவினி").putExtra("starPosition", "1").putExtra("gender", "F");
        MatchingListResults screen = Robolectric.buildActivity(MatchingListResults.class, intent).setup().get();
        assertEquals("(மேஷம் - அசுவினி) பெண் நட்சத்திரத்திற்கு பொருந்தும் ஆண் நட்சத்திரங்கள்",
                ((TextView) screen.findViewById(R.id.title)).getText().toString());
        ListView stars = screen.findViewById(R.id.StarsList);
        // Of the 36 groom positions, 30 pass Rajju and are not the bride's own star.
        assertEquals(30, stars.getAdapter().getCount());
        View first = stars.getAdapter().getView(0, null, stars);
        assertEquals("8/10", ((TextView) first.findViewById(R.id.matchStarRank)).getText().toString());
    }
}
