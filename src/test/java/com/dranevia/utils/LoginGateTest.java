/*
 * Checks both LoginGate checks against a bare host Activity. When the stored flag is missing, each
 * check returns false and starts the matching sign-in screen for result, using the caller's
 * request code. Once the flag is set, the check returns true. The signed-in flag lives in the
 * app's named preferences file and the phone flag in the default preferences, so each test writes
 * its flag to that store.
 */
package com.dranevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The login gate sends a signed-out or unverified user to the sign-in screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginGateTest {

    @Test
    public void signedOutUserIsSentToGoogleSignIn() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // No IS_SIGNED_IN is stored yet, so the gate refuses and launches the login screen.
        assertFalse(LoginGate.requireSignedIn(host, 444));
        ShadowActivity.IntentForResult login = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(444, login.requestCode);
        // Robolectric records a launch in both the for-result queue and the plain started-activity
        // queue. This reads the plain queue to check the extra that makes LoginActivity attempt
        // sign-in.
        assertEquals("Y", shadowOf(host).getNextStartedActivity().getStringExtra("CAN_CALL_SIGNOUT"));

        // commit() writes synchronously, so the next gate call already sees the flag.
        host.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE).edit().putBoolean("IS_SIGNED_IN", true).commit();
        // A fresh host starts with an empty started-activity queue, so assertNull proves the gate
        // launched nothing.
        Activity signedIn = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(LoginGate.requireSignedIn(signedIn, 444));
        assertNull(shadowOf(signedIn).getNextStartedActivity());
    }

    @Test
    public void unverifiedPhoneOpensPhoneLogin() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(LoginGate.requirePhoneVerified(host, 999));
        ShadowActivity.IntentForResult phone = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PhoneLoginActivity.class.getName(), phone.intent.getComponent().getClassName());
        assertEquals(999, phone.requestCode);

        PreferenceManager.getDefaultSharedPreferences(host).edit().putBoolean("is_otc_phone_no_verified", true).commit();
        // The same host is reused, and its earlier launch was already consumed above, so only the
        // return value is checked.
        assertTrue(LoginGate.requirePhoneVerified(host, 999));
    }
}
