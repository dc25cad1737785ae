/*
 * Checks that the loader screen's quote is made only of characters from the Tamil Unicode block
 * plus spaces and basic punctuation. It also checks that Back is ignored until the main looper's
 * clock has moved ten seconds, after which Back finishes the activity.
 */
package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The loading screen shows one of its spiritual quotes and holds Back for ten seconds. */
@RunWith(RobolectricTestRunner.class)
public class LoaderActivityTest {

    @Test
    public void showsAQuoteAndReleasesBackAfterTenSeconds() {
        LoaderActivity activity = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        String quote = ((TextView) activity.findViewById(R.id.quote_text)).getText().toString();
        assertTrue(quote.matches("[\\u0B80-\\u0BFF ,;.]+"));

        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // idleFor advances the paused main-looper clock and runs the delayed work that falls due
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
