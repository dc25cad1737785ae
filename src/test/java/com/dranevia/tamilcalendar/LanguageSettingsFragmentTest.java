/*
 * Attaches the platform PreferenceFragment to a bare activity and calls the rasi list's change
 * listener directly, as a user pick would. It then checks that the rasi title follows the pick and
 * that the star list is cut down to the three stars of that rasi.
 */
package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The older language settings page (no in-tree entry, opened directly): a rasi pick titles it and narrows the stars. */
@RunWith(RobolectricTestRunner.class)
public class LanguageSettingsFragmentTest {

    @Test
    public void rasiPickNarrowsTheStars() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LanguageSettingsFragment settings = new LanguageSettingsFragment();
        // commitNow attaches the fragment at once, so its preferences exist before findPreference
        // is called.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        ListPreference rasi = (ListPreference) settings.findPreference("USER_RASI");
        rasi.getOnPreferenceChangeListener().onPreferenceChange(rasi, "2");
        assertEquals("ரிஷபம்", rasi.getTitle().toString());
        ListPreference star = (ListPreference) settings.findPreference("SELECT_STAR");
        List<String> stars = new ArrayList<>();
        for (CharSequence s : star.getEntries()) stars.add(s.toString());
        assertEquals(java.util.Arrays.asList("கார்த்திகை", "ரோகிணி", "மிருகசீரிஷம்"), stars);
    }
}
