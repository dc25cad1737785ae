/*
 * Builds ForceUpdateActivity with IS_UPDATE set, after writing the chosen language to
 * ENGLISH_VIEW. The English test reads the 2026 title and the cancel label, then checks that the
 * update button opens the store listing. The Tamil test checks the cancel label and that cancel
 * finishes the screen.
 */
package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The update screen FastingActivity/FestivalActivity open, with its store and cancel buttons. */
@RunWith(RobolectricTestRunner.class)
public class ForceUpdateActivityTest {

    /**
     * The language is written before the build, so the screen reads it in onCreate.
     */
    private static ForceUpdateActivity open(boolean english) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("ENGLISH_VIEW", english).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForceUpdateActivity.class).putExtra("IS_UPDATE", true);
        return Robolectric.buildActivity(ForceUpdateActivity.class, intent).setup().get();
    }

    @Test
    public void updatePromptOpensTheStoreListing() {
        ForceUpdateActivity activity = open(true);
        assertEquals(activity.getString(R.string.update_title_english_2026),
                ((TextView) activity.findViewById(R.id.updateTitleIn2026)).getText().toString());
        assertEquals("Not Now", ((TextView) activity.findViewById(R.id.cancelUpdate)).getText().toString());

        // The update button must start a VIEW intent on the app's market URI.
        activity.findViewById(R.id.updateButtonIn2026).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dranevia.tamilcalendar", store.getDataString());
    }

    @Test
    public void tamilPromptCancelClosesTheScreen() {
        ForceUpdateActivity activity = open(false);
        TextView cancel = activity.findViewById(R.id.cancelUpdate);
        // The expected Tamil label is written as unicode escapes.
        assertEquals("\u0baa\u0bbf\u0bb1\u0b95\u0bc1", cancel.getText().toString());
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        // Cancel finishes the screen.
        assertTrue(activity.isFinishing());
    }
}
