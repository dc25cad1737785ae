/*
 * Stores a pop-up id in the app's private preference file, opens the pop-up activity against a
 * started stub backend, and checks the URL its WebView loaded. That URL must be the popup page on
 * the same server, with the screen width in pixels and a network type as query parameters.
 * Clicking don't-show-again must copy the id into LAST_POPUP_ID and finish the screen.
 */
package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebView;

import com.dranevia.stubserver.StubServer;
import com.dranevia.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The one-time server pop-up: its page from the OTC server, and "don't show again". */
@RunWith(RobolectricTestRunner.class)
public class PopUpActivityTest {

    @Test
    public void popupLoadsThePageForThisScreenAndRemembersDontShowAgain() {
        StubServer server = Backend.start();
        SharedPreferences tc = RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        // commit() makes sure the id is saved before the activity reads it at creation.
        tc.edit().putInt("POPUP_ID", 7).commit();

        PopUpActivity popup = Robolectric.buildActivity(PopUpActivity.class).setup().get();
        WebView web = popup.findViewById(R.id.webViewID);
        Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        // Only scheme, authority and path are rebuilt for the comparison, so the query parameters
        // do not affect it.
        assertEquals(server.url() + "/tamilcalendar/v2/ads/popup.php", page.getScheme() + "://" + page.getAuthority() + page.getPath());
        int width = popup.getResources().getDisplayMetrics().widthPixels;
        assertEquals(String.valueOf(width), page.getQueryParameter("width"));
        assertTrue(page.getQueryParameter("networkType") != null);

        popup.findViewById(R.id.popupDontShowAgain).performClick();
        assertEquals(7, tc.getInt("LAST_POPUP_ID", 0));
        assertTrue(popup.isFinishing());
    }
}
