/*
 * Follows the settings hub into MySettingsActivity and drives the platform PreferenceFragment it
 * places in settings_frame, calling the list preferences' change listeners directly. The intent
 * decides which page opens: the language row's intent gives a page titled settings, the settings
 * row's intent gives the notification page, and a SETTINGS_TYPE of "LS" gives a page with age,
 * gender and profession. Each pick is checked twice, as an int in the default shared preferences
 * and as the preference's title. The main looper is idled after setup so the fragment transaction
 * has run before findFragmentById.
 */
package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings hub's language row opens the general settings; picking a rasi saves it and narrows the star list. */
@RunWith(RobolectricTestRunner.class)
public class MySettingsActivityTest {

    @Test
    public void languageSettingsSaveTheRasiAndOfferItsStars() {
        SettingsDashboard hub = Robolectric.buildActivity(SettingsDashboard.class).setup().get();
        hub.findViewById(R.id.languageRow).performClick();
        Intent open = shadowOf(hub).getNextStartedActivity();

        MySettingsActivity screen = Robolectric.buildActivity(MySettingsActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.settings), ((TextView) screen.findViewById(R.id.panel_title)).getText().toString());

        // The platform fragment manager is used because the settings page is a framework
        // PreferenceFragment, not an AndroidX one.
        PreferenceFragment settings = (PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.settings_frame);
        ListPreference rasi = (ListPreference) settings.findPreference("USER_RASI");
        // The rasi value "1" is one-based: it stores RASI_VALUE 1 and titles the list with the
        // rasi name at index 0.
        rasi.getOnPreferenceChangeListener().onPreferenceChange(rasi, "1");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals(1, prefs.getInt("RASI_VALUE", 0));
        assertEquals(screen.getResources().getStringArray(R.array.rasi_names)[0], rasi.getTitle().toString());
        ListPreference star = (ListPreference) settings.findPreference("SELECT_STAR");
        // The first rasi offers three stars, and STAR_VALUE must be written as 0, the first of
        // them; the default of -1 shows that it was written.
        assertEquals(java.util.Arrays.asList("அசுவினி", "பரணி", "கார்த்திகை"),
                java.util.Arrays.asList((Object[]) star.getEntries()).stream().map(Object::toString).collect(java.util.stream.Collectors.toList()));
        assertEquals(0, prefs.getInt("STAR_VALUE", -1));
    }

    @Test
    public void settingsRowOpensTheNotificationSettings() {
        // A stored RASI_VALUE of 5 must already appear as the rasi list's title and value when the
        // page opens, with no pick made.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("RASI_VALUE", 5).commit();
        SettingsDashboard hub = Robolectric.buildActivity(SettingsDashboard.class).setup().get();
        hub.findViewById(R.id.settingsRow).performClick();
        MySettingsActivity screen = Robolectric.buildActivity(MySettingsActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.msg_settings), ((TextView) screen.findViewById(R.id.panel_title)).getText().toString());
        PreferenceFragment settings = (PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.settings_frame);
        android.preference.PreferenceGroup notify = (android.preference.PreferenceGroup) settings.findPreference("NOTIFY_SETTINGS");
        assertEquals(7, notify.getPreferenceCount());
        assertTrue(notify.findPreference("NOTIFY_FESTIVAL") != null);
        ListPreference rasi = (ListPreference) settings.findPreference("USER_RASI");
        assertEquals("சிம்மம்", rasi.getTitle().toString());
        assertEquals("5", rasi.getValue());
    }

    @Test
    public void pickingAgeGenderAndProfessionSavesThem() {
        MySettingsActivity screen = Robolectric.buildActivity(MySettingsActivity.class,
                new Intent().putExtra("SETTINGS_TYPE", "LS")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // This page is cast to the app's own SettingsFragment class, while the other pages are
        // only checked as PreferenceFragment.
        SettingsFragment settings = (SettingsFragment) screen.getFragmentManager().findFragmentById(R.id.settings_frame);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        String[][] rows = {{"SELECT_AGE", "AGE_VALUE"}, {"SELECT_GENDER", "GENDER_VALUE"}, {"SELECT_PROFESSION", "PROFESSION_VALUE"}};
        for (String[] row : rows) {
            // A pick hands the listener the chosen row's entry value, here the second one.
            ListPreference list = (ListPreference) settings.findPreference(row[0]);
            // The second row's value must be stored as the int 2 and must put that row's entry
            // text into the title.
            list.getOnPreferenceChangeListener().onPreferenceChange(list, list.getEntryValues()[1]);
            assertEquals(2, prefs.getInt(row[1], 0));
            assertEquals(list.getEntries()[1].toString(), list.getTitle().toString());
        }
    }
}
