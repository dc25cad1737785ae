/*
 * Opens the mandatory-update activity after writing the ENGLISH_VIEW preference, which picks its
 * language, then checks labels, button actions and layout. The Tamil case expects the dismiss
 * label in TextConverter's converted form of the Tamil word and the extra text hidden, and its OK
 * button must start a market intent for this package. The English case expects Cancel to finish
 * with no result set, while Back reports RESULT_OK.
 */
package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.dranevia.utils.TextConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The mandatory-update prompt, in Bamini Tamil or English, with its store and dismiss buttons. */
@RunWith(RobolectricTestRunner.class)
public class MandatoryUpdateActivityTest {

    private static MandatoryUpdateActivity open(boolean english) {
        // commit() writes before returning, so the activity created next reads the new flag.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("ENGLISH_VIEW", english).commit();
        return Robolectric.buildActivity(MandatoryUpdateActivity.class).setup().get();
    }

    @Test
    public void tamilPromptShowsTheBaminiDismissLabelAndOpensTheStore() {
        MandatoryUpdateActivity activity = open(false);
        TextView cancel = activity.findViewById(R.id.cancel_btn);
        assertEquals(TextConverter.convert("பிறகு"), cancel.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.popUpExtraText).getVisibility());

        activity.findViewById(R.id.ok_btn).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.dranevia.tamilcalendar", store.getDataString());
    }

    @Test
    public void englishPromptDismissesWithoutResultButBackReportsOk() {
        MandatoryUpdateActivity activity = open(true);
        TextView cancel = activity.findViewById(R.id.cancel_btn);
        assertEquals("Not Now", cancel.getText().toString());
        cancel.performClick();
        assertTrue(activity.isFinishing());
        // RESULT_CANCELED is also an activity's default result code, so this asserts only that
        // Cancel sets no other code.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // A fresh activity is needed because the first one is already finishing.
        MandatoryUpdateActivity again = open(true);
        again.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void headingAndMessageStandAboveTheTwoActions() {
        MandatoryUpdateActivity activity = open(false);
        View head = activity.findViewById(R.id.statusHead), text = activity.findViewById(R.id.statusText);
        View ok = activity.findViewById(R.id.ok_btn);
        // getTop and getBottom are relative to each view's parent, so these checks describe the
        // on-screen order only while heading, message and the button row share one parent.
        assertTrue(head.getBottom() <= text.getTop());
        assertTrue(text.getBottom() <= ((View) ok.getParent()).getTop());
        assertTrue(ok.getGlobalVisibleRect(new android.graphics.Rect()));
        assertTrue(activity.findViewById(R.id.cancel_btn).getGlobalVisibleRect(new android.graphics.Rect()));
    }
}
