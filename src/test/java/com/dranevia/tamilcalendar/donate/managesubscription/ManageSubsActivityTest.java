/*
 * Robolectric tests for ManageSubsActivity. Each test builds the activity through its full
 * lifecycle and drains the main looper. One test then clicks the Prime card and reads the intent
 * the shadow recorded. The other checks, at a 360x720dp screen, that both subscription cards are
 * at least partly visible.
 */
package com.dranevia.tamilcalendar.donate.managesubscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;

import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.FragWrapperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Manage subscription: the menu's Prime card opens the subscription info page in FragWrapperActivity. */
@RunWith(RobolectricTestRunner.class)
public class ManageSubsActivityTest {

    @Test
    public void primeCardOpensSubscriptionInfo() {
        ManageSubsActivity screen = Robolectric.buildActivity(ManageSubsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        screen.findViewById(R.id.manage_prime_subs).performClick();

        // getNextStartedActivity returns the intent the activity passed to startActivity; nothing
        // really launches. It is null if no activity was started, and the next line then fails
        // with a NullPointerException rather than an assertion.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(FragWrapperActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SUBSINFO", next.getStringExtra("screen"));
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void atPhoneSizeBothCardsAreOnScreen() {
        ManageSubsActivity screen = Robolectric.buildActivity(ManageSubsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // getGlobalVisibleRect returns true only when some part of the view lies inside the
        // window, so a card pushed wholly below the 720dp height fails here.
        assertTrue(screen.findViewById(R.id.manage_ads_free_subs).getGlobalVisibleRect(new Rect()));
        assertTrue(screen.findViewById(R.id.manage_prime_subs).getGlobalVisibleRect(new Rect()));
    }
}
