/*
 * Checks that the permission screen's Allow button, labelled with the Tamil allow string, starts
 * the system app-notification settings for this package as a start for result. The screen must
 * finish once a result comes back. A second test checks, at a fixed screen size, that heading,
 * message and button follow each other from top to bottom.
 */
package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The notification permission screen sends the user to the app's notification settings. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPermissionScreenTest {

    @Test
    public void allowOpensNotificationSettingsAndClosesOnReturn() {
        NotificationPermissionScreen screen = Robolectric.buildActivity(NotificationPermissionScreen.class).setup().get();
        TextView allow = screen.findViewById(R.id.btnAllow);
        assertEquals(screen.getString(R.string.allow_tamil), allow.getText().toString());

        allow.performClick();
        // Handing a result back with receiveResult requires the intent of this start for result.
        ShadowActivity.IntentForResult settings = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.intent.getAction());
        assertEquals(screen.getPackageName(), settings.intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // The result is RESULT_OK with an empty intent, so the screen needs nothing from the
        // returned data to close.
        shadowOf(screen).receiveResult(settings.intent, Activity.RESULT_OK, new Intent());
        assertTrue(screen.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void headingAndMessageComeBeforeAllow() {
        NotificationPermissionScreen screen = Robolectric.buildActivity(NotificationPermissionScreen.class).setup().get();
        assertTrue(screen.findViewById(R.id.headerTitle).getBottom() <= screen.findViewById(R.id.messageTitle).getTop());
        assertTrue(screen.findViewById(R.id.messageTitle).getBottom() <= screen.findViewById(R.id.btnAllow).getTop());
    }
}
