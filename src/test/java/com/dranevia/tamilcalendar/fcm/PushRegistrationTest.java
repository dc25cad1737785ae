/*
 * Robolectric tests of push token registration. MyFirebaseMessagingService.onNewToken stores the
 * token in the com.dranevia.otc.gcm preferences with sentTokenToServer false.
 * RegistrationIntentService.onHandleWork, called directly, posts that token to the register-token
 * path and marks it sent. setUp starts the Backend server with the application and resets it
 * before each test.
 */
package com.dranevia.tamilcalendar.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dranevia.stubserver.StubRequest;
import com.dranevia.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A new push token is stored by the FCM service and registered with the REG server. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    private static final String PATH = "/apps/api/send_registerToken.php";
    private Application app;
    private SharedPreferences gcm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Backend.start(app).reset();
        gcm = app.getSharedPreferences("com.dranevia.otc.gcm", Context.MODE_PRIVATE);
    }

    private void runRegistration() {
        RegistrationIntentService service = Robolectric.buildService(RegistrationIntentService.class).create().get();
        // onHandleWork runs directly on the test thread rather than being enqueued. The
        // REGISTRATION extra is present but empty.
        service.onHandleWork(new Intent().putExtra("REGISTRATION", ""));
    }

    @Test
    public void newTokenIsRegisteredAndMarkedSent() {
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("fcm-token-A1");
        assertEquals("fcm-token-A1", gcm.getString("TOKEN_NEW", ""));
        // The default is true, so this passes only if the service actually stored false.
        assertFalse(gcm.getBoolean("sentTokenToServer", true));

        runRegistration();
        assertTrue(Backend.await(() -> gcm.getBoolean("sentTokenToServer", false)));
        StubRequest sent = Backend.server().lastRequest(PATH);
        assertEquals("fcm-token-A1", sent.param("regId"));
        // After a successful send, the registered token is also kept as TOKEN_OLD.
        assertEquals("fcm-token-A1", gcm.getString("TOKEN_OLD", ""));
        assertTrue(gcm.getString("app_InstallId", "").startsWith("AI"));
    }

    @Test
    public void confirmedTokenIsNotSentAgain() {
        gcm.edit().putString("TOKEN_NEW", "fcm-token-A1").putBoolean("sentTokenToServer", true).commit();
        runRegistration();
        // Backend.settle waits for background work, so a request, if one were made, would be
        // recorded before the null check.
        Backend.settle(300, 3000);
        assertNull(Backend.server().lastRequest(PATH));
    }
}
