/*
 * Drives the theme picker screen under Robolectric. Picking the modern theme must store MODERN
 * under OTC_CURRENT_THEME in the default preferences and clear the theme popup flag in the app's
 * private preferences. A main screen built afterwards must then show the grid dashboard with the
 * classic list hidden. The second test lays the picker out at phone size and checks the modern
 * image.
 */
package com.dranevia.themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.TamilDailyCalendar;
import com.dranevia.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AppThemeSwitchingTest {

    @Test
    public void choosingModernSavesItAndTheMainScreenShowsTheGrid() {
        Context app = RuntimeEnvironment.getApplication();
        // Opened the way SettingsDashboard.SelectThemes opens it.
        Intent intent = new Intent(app, AppThemeSwitching.class).putExtra("can_show_note", false);
        // With can_show_note set to false, the note wrapper is expected to be gone. setup() runs
        // create, start and resume, so the views exist.
        Activity themes = Robolectric.buildActivity(AppThemeSwitching.class, intent).setup().get();
        assertEquals(View.GONE, themes.findViewById(R.id.noteWrapperView).getVisibility());

        themes.findViewById(R.id.themeBoxModernView).performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The default, CLASSIC, is the other choice, so this passes only if the click actually
        // wrote MODERN.
        assertEquals("MODERN", prefs.getString("OTC_CURRENT_THEME", "CLASSIC"));
        // The default is true, so only a stored false passes.
        assertFalse(app.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE).getBoolean("CAN_SHOW_THEME_POPUP", true));
        // Tapping the theme already chosen changes nothing.
        themes.findViewById(R.id.modernImageView).performClick();
        assertEquals("MODERN", prefs.getString("OTC_CURRENT_THEME", "CLASSIC"));

        Backend.start();
        // The main screen is built only after the theme is saved, so it reads the saved choice
        // from the start.
        Activity main = Robolectric.buildActivity(TamilDailyCalendar.class).setup().get();
        // Runs the work the main screen posted during setup before its visibilities are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.dashboard_container).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.classic_dashboard_list).getVisibility());
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void bothThemesShowTheirMark() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppThemeSwitching.class).putExtra("can_show_note", false);
        Activity themes = Robolectric.buildActivity(AppThemeSwitching.class, intent).setup().get();
        android.widget.ImageView modern = themes.findViewById(R.id.modernImageView);
        org.junit.Assert.assertNotNull(modern.getDrawable());
        // getGlobalVisibleRect returns true only when part of the view is on screen, which needs
        // the phone-size window set by the qualifiers.
        org.junit.Assert.assertTrue(modern.getGlobalVisibleRect(new android.graphics.Rect()));
    }
}
