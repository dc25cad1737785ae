/*
 * Queries the app's content provider for notification and chandrasamam rows by date and, for
 * notifications, by language. It also expects an IllegalArgumentException for a table the provider
 * does not serve. The query helper passes a null projection and null arguments, so each selection
 * carries its values inline in the SQL text.
 */
package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The daily notification's data: the seeded notification rows as DataSyncTask queries them through the provider. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the provider needs no app class (CalendarApp needs Hilt)
public class NotificationProviderTest {

    private Cursor query(String table, String selection) {
        return RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.dranevia.tamilcalendar.tamilcalendar/" + table), null, selection, null, null);
    }

    @Test
    public void festivalDayHasItsFestivalNotification() {
        // Dates are matched as dd-MM-yyyy text, so the selection has to use that exact form.
        // 14-01-2025 holds an English festival row in the provider's data.
        try (Cursor c = query("notification", "ndate= '14-01-2025' AND lang = 'en'")) {
            assertTrue(c.moveToFirst());
            assertEquals("F", c.getString(c.getColumnIndexOrThrow("type")));
            assertEquals("Thai Pongal", c.getString(c.getColumnIndexOrThrow("text")));
        }
    }

    @Test
    public void plainDayHasNoFestivalNotificationButAChandrasamamRow() {
        try (Cursor c = query("notification", "ndate= '02-01-2025' AND lang = 'tm'")) {
            assertEquals(0, c.getCount());
        }
        // The chandrasamam table is queried by date alone, with no language filter.
        try (Cursor c = query("chandrasamam", "ndate = '02-01-2025'")) {
            assertEquals(1, c.getCount());
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownTableIsRefused() {
        query("calendar", null);
    }
}
