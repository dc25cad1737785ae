/*
 * Exercises the older star-matching screens through full activity round trips under Robolectric.
 * The pick helper clicks a star field and checks that the fired intent targets the picker and
 * resolves in the manifest. It then builds the picker from that same intent, clicks a list row,
 * feeds the picker's result code and intent back to the screen, and drains the main looper so the
 * result is applied. The tests chain two picks into a compare, check the vertical order of form
 * parts at a fixed screen size, and check that a pick still lands after the screen is recreated.
 */
package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The older matching screen (no in-tree entry, opened directly): tap a star field, pick a row in its picker, compare. */
@RunWith(RobolectricTestRunner.class)
public class LegacyMarriageMatchingTest {

    /** Taps the star field, picks the row in the picker it opened and hands the picker's answer back. */
    private static void pick(MarriageMatching screen, int fieldId, int row) {
        ShadowActivity host = shadowOf(screen);
        screen.findViewById(fieldId).performClick();
        Intent opened = host.getNextStartedActivity();
        assertEquals(MatchingPopUp.class.getName(), opened.getComponent().getClassName());
        assertNotNull("the manifest declares the picker", screen.getPackageManager().resolveActivity(opened, 0));
        MatchingPopUp popup = Robolectric.buildActivity(MatchingPopUp.class, opened).setup().get();
        ListView stars = popup.findViewById(R.id.listView1);
        // performItemClick needs a row view, and building it from the adapter at the same position
        // keeps view, position and id in step.
        stars.performItemClick(stars.getAdapter().getView(row, null, stars), row, row);
        host.receiveResult(opened, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        // Idling runs any work the result posted to the main thread, so the field is filled when
        // the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedStarsGiveTheTenPoruthamCount() {
        MarriageMatching screen = Robolectric.buildActivity(MarriageMatching.class).setup().get();
        pick(screen, R.id.femaleEditText, 0);   // Mesham - Ashwini (1)
        pick(screen, R.id.maleEditText, 4);     // Rishabam - Rohini (5)
        // Compare starts a separate results screen rather than showing the count itself, and its
        // intent carries the type "M".
        screen.findViewById(R.id.comparebtn).performClick();
        Intent results = shadowOf(screen).getNextStartedActivity();
        assertEquals("M", results.getStringExtra("type"));
        Activity shown = Robolectric.buildActivity(MarriageMatchingResults.class, results).setup().get();
        LinearLayout rating = shown.findViewById(R.id.starcontainer);
        // The last child of the star container holds the "n/10" score text. The earlier children
        // are not checked.
        assertEquals("7/10", ((TextView) rating.getChildAt(rating.getChildCount() - 1)).getText().toString());
    }

    /** The form reads each field with its hint before the button that compares them. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void formFieldsSayWhatTheyTakeAboveTheButton() {
        MarriageMatching screen = Robolectric.buildActivity(MarriageMatching.class).setup().get();
        android.widget.EditText bride = screen.findViewById(R.id.femaleEditText);
        assertEquals(screen.getString(R.string.daycal_mm_bride_star_ta), bride.getHint().toString());
        // getLocationInWindow writes x then y, so index 1 compares vertical positions: the groom's
        // name field must sit higher than the compare button.
        int[] field = new int[2], button = new int[2];
        screen.findViewById(R.id.maleName).getLocationInWindow(field);
        screen.findViewById(R.id.comparebtn).getLocationInWindow(button);
        org.junit.Assert.assertTrue(field[1] < button[1]);
        org.junit.Assert.assertTrue(screen.findViewById(R.id.comparebtn).getGlobalVisibleRect(new android.graphics.Rect()));
    }

    /** The older "matching stars" screen: bride/groom rows, then the star field, which opens the picker. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void matchingListRowsThenStarFieldThatOpensThePicker() {
        MatchingList screen = Robolectric.buildActivity(MatchingList.class).setup().get();
        android.view.View label = screen.findViewById(R.id.femaletextview), field = screen.findViewById(R.id.starEditText);
        org.junit.Assert.assertTrue(label.getGlobalVisibleRect(new android.graphics.Rect()));
        // The label must be a direct child of the bride row itself, not just placed near it.
        org.junit.Assert.assertTrue(label.getParent() == screen.findViewById(R.id.f_radiobtn));
        int[] row = new int[2], at = new int[2];
        screen.findViewById(R.id.m_radiobtn).getLocationInWindow(row);
        field.getLocationInWindow(at);
        org.junit.Assert.assertTrue(row[1] < at[1]);
        field.performClick();
        assertEquals(MatchingPopUp.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // its results page: the star's title above the list it heads
        Activity results = Robolectric.buildActivity(MatchingListResults.class, new Intent(screen, MatchingListResults.class)
                .putExtra("starName", "Aswini").putExtra("starPosition", "1").putExtra("gender", "M")).setup().get();
        results.findViewById(R.id.titlestar).getLocationInWindow(row);
        results.findViewById(R.id.listView1).getLocationInWindow(at);
        org.junit.Assert.assertTrue(row[1] < at[1]);
        org.junit.Assert.assertTrue(results.findViewById(R.id.listView1).getGlobalVisibleRect(new android.graphics.Rect()));
    }

    /** The screen recreated (say, rotated) while the picker is open still fills the field it was opened for. */
    @Test
    public void starPickedAfterRecreationFillsItsField() {
        // The controller is kept so the same activity can be recreated, as after a rotation, while
        // the picker is open.
        org.robolectric.android.controller.ActivityController<MarriageMatching> controller = Robolectric.buildActivity(MarriageMatching.class).setup();
        controller.get().findViewById(R.id.femaleEditText).performClick();
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        // recreate() destroys the first instance and returns a new one restored from its saved
        // state. Only this new instance receives the result.
        MarriageMatching screen = controller.recreate().get();
        MatchingPopUp popup = Robolectric.buildActivity(MatchingPopUp.class, opened).setup().get();
        ListView stars = popup.findViewById(R.id.listView1);
        stars.performItemClick(stars.getAdapter().getView(0, null, stars), 0, 0);
        // The result reaches the new instance with the intent opened from the old one, so the
        // screen has to keep, across recreation, which field the picker belongs to.
        shadowOf(screen).receiveResult(opened, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The expected text is the picker's own rasiName result extra rather than a fixed string.
        assertEquals(shadowOf(popup).getResultIntent().getStringExtra("rasiName"),
                ((TextView) screen.findViewById(R.id.femaleEditText)).getText().toString());
    }
}
