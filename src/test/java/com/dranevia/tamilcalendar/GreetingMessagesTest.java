/*
 * Opens MessageDashboard in the chosen language, clicks a category row, and builds ComposeMessage
 * from the intent the dashboard started for a result. idleAll then gives the loading time to
 * finish. The tests check the category title, the stored messages, and that a tap both copies a
 * message to the clipboard and shares it through a chooser.
 */
package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Greeting messages: category list by MSG_LANG, a category's stored messages, tap to copy and share. */
@RunWith(RobolectricTestRunner.class)
public class GreetingMessagesTest {

    /**
     * Runs 50 rounds of idling the main looper and sleeping 20 ms, about one second of sleep in
     * total. This gives work on other threads time to post back to the main thread, and runs what
     * it posts.
     */
    private static void idleAll() {
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
    }

    /**
     * Each category opens five rows; the row index picks one of them.
     */
    private ComposeMessage openCategory(boolean english, int row) {
        Context app = RuntimeEnvironment.getApplication();
        // The language is committed before the dashboard is built, so it lists that language's
        // categories.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ENGLISH_VIEW", english).commit();
        MessageDashboard dash = Robolectric.buildActivity(MessageDashboard.class).setup().get();
        ListView cats = dash.findViewById(R.id.msgDbList);
        assertEquals(5, cats.getAdapter().getCount());
        View rowView = cats.getAdapter().getView(row, null, cats);
        cats.performItemClick(rowView, row, 0);
        // The dashboard starts ComposeMessage for a result, so the intent is read from the
        // for-result queue.
        Intent started = shadowOf(dash).getNextStartedActivityForResult().intent;
        assertEquals(ComposeMessage.class.getName(), started.getComponent().getClassName());
        // Builds ComposeMessage from the dashboard's own intent, so it receives the same extras.
        ComposeMessage compose = Robolectric.buildActivity(ComposeMessage.class, started).setup().get();
        idleAll();
        return compose;
    }

    @Test
    public void tamilCategoryShowsItsMessagesAndATapSharesOne() {
        ComposeMessage compose = openCategory(false, 2);
        assertEquals("தீபாவளி வாழ்த்துக்கள்", ((TextView) compose.findViewById(R.id.composeCatTitle)).getText().toString());
        ListView list = compose.findViewById(R.id.chatMessages);
        // Category 2 holds two stored messages in the Tamil view.
        assertEquals(2, compose.messages.size());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("இனிய தீபாவளி நல்வாழ்த்துக்கள்!", ((TextView) first.findViewById(R.id.messagetext)).getText().toString());

        // A tap copies the message to the clipboard and then starts a chooser.
        list.performItemClick(first, 0, 0);
        ClipboardManager cb = (ClipboardManager) compose.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("இனிய தீபாவளி நல்வாழ்த்துக்கள்!", cb.getPrimaryClip().getItemAt(0).getText().toString());
        Intent chooser = shadowOf(compose).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent as its EXTRA_INTENT, and that intent carries the same
        // text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("இனிய தீபாவளி நல்வாழ்த்துக்கள்!", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void englishViewListsEnglishCategoriesAndMessages() {
        // Row 0 in the English view is the Pongal category.
        ComposeMessage compose = openCategory(true, 0);
        assertEquals("Pongal Wishes", ((TextView) compose.findViewById(R.id.composeCatTitle)).getText().toString());
        assertEquals(2, compose.messages.size());
        assertTrue(compose.messages.toString().contains("Happy Pongal!"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void languageToggleAndCategoryTitleStandAboveTheirLists() {
        // Built with the default Tamil view, at phone size so the layout has real positions.
        MessageDashboard dash = Robolectric.buildActivity(MessageDashboard.class).setup().get();
        // The language toggle's row ends at or above the top of the category list.
        assertTrue(((View) dash.findViewById(R.id.msgLang).getParent()).getBottom() <= dash.findViewById(R.id.msgDbList).getTop());
        ComposeMessage compose = openCategory(false, 2);
        View list = compose.findViewById(R.id.chatMessages);
        assertTrue(((View) compose.findViewById(R.id.composeCatTitle).getParent()).getBottom() <= list.getTop());
        // A height above zero means the list still gets room below the title.
        assertTrue(list.getHeight() > 0);
    }
}
