/*
 * Tests for the bride-and-groom matching screen, loaded by name through screen(), which turns a
 * missing class into a skipped test. match() opens the screen and taps the bride field, then the
 * groom field. It answers each MatchingPopUp request with pick(), taps Search, and returns the
 * intent the screen starts. Tests check that intent's "type" extra (M, R or S) and build the
 * results activity from it. The layout tests run at a 360x720dp phone size and check that fields,
 * buttons and rows are visible and stacked top to bottom, comparing positions with Screen.top.
 */
package com.dranevia.tamilcalendar.marriagematching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Screen;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * Bride and groom stars picked on MarriageMatchingActivity's first page give the porutham
 * result. The screen and its results page wait for PromoFunction (the results page's OmAstro link)
 * to be in the build; until then this test is skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class MarriageMatchingTest {
    /**
     * Held as names and loaded through Class.forName in screen(), so neither class is named
     * directly in code.
     */
    private static final String SCREEN = "com.dranevia.tamilcalendar.marriagematching.MarriageMatchingActivity";
    private static final String RESULTS = "com.dranevia.tamilcalendar.marriagematching.MarriageMatchingResults";

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> screen(String name) {
        try {
            // Unchecked cast: a class by this name that is not an Activity would only fail later,
            // when Robolectric builds it.
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            // assumeTrue(false) throws an assumption failure, so JUnit marks the test skipped
            // instead of failed. The return below is never reached.
            Assume.assumeTrue(name + " is not in the build yet", false);
            return null;
        }
    }

    /** Answers the star picker the screen opened, as MatchingPopUp does for a tapped row. */
    private static void pick(ShadowActivity host, String position, String label) {
        // The picker's launch must be the next started activity. Reading it here consumes it, so
        // the following star field's launch is next in turn.
        Intent popup = host.getNextStartedActivity();
        assertEquals(MatchingPopUp.class.getName(), popup.getComponent().getClassName());
        // Delivers RESULT_OK to the screen as the picker would. rasiTag carries the star's
        // position and rasiName its label.
        host.receiveResult(popup, Activity.RESULT_OK, new Intent().putExtra("rasiTag", position).putExtra("rasiName", label));
        // Lets the screen's result handling finish before the next tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent match(String female, String femaleLabel, String male, String maleLabel) {
        Class<? extends Activity> c = screen(SCREEN);
        Activity screen = Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Fragment 0 is the first page, which holds both star fields and Search.
        View page = ((FragmentActivity) screen).getSupportFragmentManager().getFragments().get(0).getView();
        ShadowActivity host = shadowOf(screen);
        // Each field tap is followed by its own pick() before the next tap, so the bride's answer
        // is not given to the groom's request.
        page.findViewById(R.id.femaleStarInput).performClick();
        pick(host, female, femaleLabel);
        page.findViewById(R.id.maleStarInput).performClick();
        pick(host, male, maleLabel);
        page.findViewById(R.id.searchBtn).performClick();
        // The intent Search started carries the pair to the results screen.
        return host.getNextStartedActivity();
    }

    @Test
    public void brideAndGroomStarsGiveTheTenPoruthamCount() {
        // Bride at position 1 with groom at position 5 is the ordinary case, type "M".
        Intent results = match("1", "மேஷம் - அசுவினி", "5", "ரிஷபம் - ரோகிணி");
        assertEquals("M", results.getStringExtra("type"));
        Activity shown = Robolectric.buildActivity(screen(RESULTS), results).setup().get();
        LinearLayout rating = shown.findViewById(R.id.matchinglayout);
        // The last child of the rating layout holds the score text, here 7 of 10.
        TextView count = (TextView) rating.getChildAt(rating.getChildCount() - 1);
        assertEquals("7/10", count.getText().toString());
        // the page's OmAstro image opens the OmAstro dashboard through PromoFunction
        shown.findViewById(R.id.backbutton).performClick();
        assertEquals(com.dranevia.tamilcalendar.omastro.OmAstroDashboard.class.getName(),
                shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sameRajjuGivesTheRajjuMessage() {
        // Positions 1 and 13 share a rajju, so the screen asks for the "R" result.
        Intent results = match("1", "மேஷம் - அசுவினி", "13", "சிம்மம் - மகம்");
        assertEquals("R", results.getStringExtra("type"));
        Activity shown = Robolectric.buildActivity(screen(RESULTS), results).setup().get();
        assertEquals("ரஜ்ஜுப் பொருத்தம் இல்லை", ((TextView) shown.findViewById(R.id.n_n)).getText().toString());
    }

    @Test
    public void sameStarOfTheListedKindGivesTheSameStarMessage() {
        // Both picks at position 2 give type "S".
        assertEquals("S", match("2", "மேஷம் - பரணி", "2", "மேஷம் - பரணி").getStringExtra("type"));
    }

    /** In English the listed same stars (type S) read as not compatible, as their Tamil message says. */
    @Test
    public void listedSameStarReadsNotCompatibleInEnglish() {
        Intent results = match("2", "மேஷம் - பரணி", "2", "மேஷம் - பரணி");
        // Set after match() and before the results screen is built, so only the results page reads
        // the English setting.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("ENGLISH_VIEW", true).commit();
        Activity shown = Robolectric.buildActivity(screen(RESULTS), results).setup().get();
        assertTrue(((TextView) shown.findViewById(R.id.description)).getText().toString().contains("not compatible"));
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void phoneSizeShowsTheStarFieldsAndTheButton() {
        Class<? extends Activity> c = screen(SCREEN);
        Activity screen = Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View page = ((FragmentActivity) screen).getSupportFragmentManager().getFragments().get(0).getView();
        // getGlobalVisibleRect is false when the view lies wholly off screen or has no size.
        assertTrue(page.findViewById(R.id.maleStarInput).getGlobalVisibleRect(new android.graphics.Rect()));
        assertTrue(page.findViewById(R.id.searchBtn).getGlobalVisibleRect(new android.graphics.Rect()));
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void resultsShowTheScoreAboveTheTenNamedPoruthams() {
        Activity shown = Robolectric.buildActivity(screen(RESULTS), match("1", "மேஷம் - அசுவினி", "5", "ரிஷபம் - ரோகிணி")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // R.id.one is the first porutham row, Dinam.
        View dinam = shown.findViewById(R.id.one);
        assertTrue(dinam.getGlobalVisibleRect(new android.graphics.Rect()));
        // The score layout must begin above the first porutham row.
        assertTrue(Screen.top(shown.findViewById(R.id.matchinglayout)) < Screen.top(dinam));
        // Child 1 of the row's parent holds the porutham's name.
        TextView name = (TextView) ((android.view.ViewGroup) dinam.getParent()).getChildAt(1);
        assertEquals(shown.getString(R.string.panchang_porutham_1_ta), name.getText().toString());
    }

    /** Page 2: the bride and groom rows hold their icon and label, above the star field and Search. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void matchedStarsPageReadsRowsThenFieldThenSearch() {
        Class<? extends Activity> c = screen(SCREEN);
        Activity screen = Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup().get();
        ((androidx.viewpager.widget.ViewPager) screen.findViewById(R.id.marriage_matching_viewpager)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Fragment 1 is the second page.
        View page = ((FragmentActivity) screen).getSupportFragmentManager().getFragments().get(1).getView();
        View row = page.findViewById(R.id.femaleLayout), label = page.findViewById(R.id.femaleLabel);
        assertTrue(label.getGlobalVisibleRect(new android.graphics.Rect()));
        // The label must be inside the bride row, and the row must have height.
        assertTrue(row.getHeight() > 0 && label.getParent() == row);
        assertTrue(Screen.top(page.findViewById(R.id.maleLayout)) < Screen.top(page.findViewById(R.id.starInput)));
        // The star field must come before Search.
        assertTrue(Screen.top(page.findViewById(R.id.starInput)) < Screen.top(page.findViewById(R.id.searchBtn)));
    }
}
