/*
 * Checks that the help activity's WebView was last asked to load the bundled help page by its
 * asset URL, and that the same asset opens from the app's assets and holds the expected heading.
 */
package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The help screen shows the help page bundled in the assets. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void helpScreenLoadsTheBundledPage() {
        help screen = Robolectric.buildActivity(help.class).setup().get();
        // The cast takes the WebView to be the first child of the activity's content view.
        WebView page = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/www/help/help.html", shadowOf(page).getLastLoadedUrl());
        try (java.io.InputStream bundled = screen.getAssets().open("www/help/help.html")) {   // the page is in the app
            assertTrue(new String(bundled.readAllBytes()).contains("<h1>Help</h1>"));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
