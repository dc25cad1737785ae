/*
 * Tests MatchingPopUp, the star picker. It is opened with a gender and both current positions,
 * must list 36 rows, and returns the tapped row's label and position as its result.
 */
package com.dranevia.tamilcalendar.marriagematching;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowActivity;

/** The marriage-matching star picker: 36 rasi - star rows from the pinned label ids; a tap returns the row's label and position. */
@RunWith(RobolectricTestRunner.class)
public class MatchingPopUpTest {

    @Test
    public void listsRasiStarRowsAndReturnsThePickedOne() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchingPopUp.class)
                .putExtra("Gender", "F").putExtra("FemalePosition", "5").putExtra("MalePosition", "1");
        Activity popup = Robolectric.buildActivity(MatchingPopUp.class, intent).setup().get();
        ListView list = popup.findViewById(R.id.list);
        assertEquals(36, list.getAdapter().getCount());

        // Row index 4 is position "5". In this list a row's tag is its index plus one.
        View row = list.getAdapter().getView(4, null, list);
        assertEquals("ரிஷபம் - ரோகிணி", ((TextView) row.findViewById(R.id.rasiName)).getText().toString());

        // Simulates a tap on row 4, with id 4.
        list.performItemClick(row, 4, 4);
        ShadowActivity shadow = shadowOf(popup);
        // The tap sets RESULT_OK and a result intent. Both are read from the shadow.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("5", shadow.getResultIntent().getStringExtra("rasiTag"));
        assertEquals("ரிஷபம் - ரோகிணி", shadow.getResultIntent().getStringExtra("rasiName"));
    }
}
