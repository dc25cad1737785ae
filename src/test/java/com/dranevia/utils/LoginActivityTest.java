/*
 * Drives LoginActivity under Robolectric at API 33 with its launch extras, then checks what it
 * leaves behind: whether it finishes, the latest toast, the result code and the signed-in flag in
 * the app's named preferences file. Each test builds the activity through setup(), so the whole
 * create, start and resume path runs before any assertion. The tests then poll isFinishing,
 * because the outcome arrives asynchronously.
 */
package com.dranevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dranevia.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Google sign-in through Credential Manager. This host has no Google account and no Play
 * services (on API 33 Credential Manager goes through Play services), so the request fails and the
 * screen returns to its caller signed out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 33)
public class LoginActivityTest {

    @Test
    public void signInWithoutAnAccountFailsAndReturnsToTheCaller() {
        Context app = RuntimeEnvironment.getApplication();
        // "CAN_CALL_SIGNOUT" set to "Y" takes the sign-in path, the same value LoginGate passes.
        // The premium dialog is switched off so the screen can finish without user input.
        Intent intent = new Intent(app, LoginActivity.class).putExtra("CAN_CALL_SIGNOUT", "Y").putExtra("CAN_SHOW_PREMIUM_DIALOG", "N");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();

        // Backend.await polls the condition for up to 5000 ms. The assertion fails if the activity
        // has not finished by then.
        assertTrue(Backend.await(activity::isFinishing, 5000));
        assertEquals("Sign in Failed", ShadowToast.getTextOfLatestToast());
        // A failed sign-in still returns RESULT_OK, so the result code alone does not tell the
        // caller whether sign-in worked; the preference checked next does.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertFalse(app.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE).getBoolean("IS_SIGNED_IN", false));
    }

    @Test
    public void signOutThatCannotClearCredentialsStillReturnsToTheCaller() {
        Context app = RuntimeEnvironment.getApplication();
        // "N" takes the sign-out path. The test only requires that the screen finishes and returns
        // RESULT_OK even when clearing credentials cannot succeed here.
        Intent intent = new Intent(app, LoginActivity.class).putExtra("CAN_CALL_SIGNOUT", "N").putExtra("CAN_SHOW_PREMIUM_DIALOG", "N");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();

        assertTrue(Backend.await(activity::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
