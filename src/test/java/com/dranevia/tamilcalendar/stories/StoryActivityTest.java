/*
 * Drives StoryActivity as PromoFunction's STORIES case starts it, with the user signed in through
 * the app's named preferences, and checks which page a story tap loads into webview1: the
 * subscription page when there is no active subscription, the story's own file when
 * prime/subscriptions holds an active record for that user. pageOpenedForMahabharata runs the
 * shared path: a plain host activity, setPromotion, building StoryActivity from the started
 * intent, waiting for eight stories, forcing a layout and tapping child 1. Other tests check the
 * list is visible at phone size and that the retry button recovers after URL_PRIME pointed at a
 * failing path.
 */
package com.dranevia.tamilcalendar.stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.stubserver.StubData;
import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import org.robolectric.annotation.Config;

/** StoryActivity (PromoFunction STORIES) asks the Prime /planstatus; a tapped story opens the subscription page for a non-member, the story's page for a member. */
@RunWith(RobolectricTestRunner.class)
public class StoryActivityTest {

    @Before
    public void setUp() {
        Backend.start();
        // Sign-in state is kept in this named preferences file; the user id and email must match
        // the subscription record the member test adds.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("IS_SIGNED_IN", true).putString("USER_ID", "1001").putString("USER_EMAIL", "devi@example.com").commit();
    }

    /** Opens the stories from the promo, taps the second story and returns the page the screen loads. */
    private String pageOpenedForMahabharata() throws Exception {
        // A bare Activity hosts the promo call, so the only intent it starts comes from
        // setPromotion.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty value is all the STORIES case is given here.
        new PromoFunction().setPromotion("STORIES", new JSONObject().put("value", "").put("canTrack", "N").toString(), host);
        Intent started = shadowOf(host).getNextStartedActivity();
        StoryActivity stories = Robolectric.buildActivity(StoryActivity.class, started).setup().get();
        assertTrue(Backend.await(() -> {
            RecyclerView list = stories.findViewById(R.id.rvStories);
            // The stories list must hold eight entries before any tap.
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 8;
        }));
        RecyclerView list = stories.findViewById(R.id.rvStories);
        // An 8000 px height lets all eight rows be laid out as children, so getChildAt(1) is the
        // second story.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        list.getChildAt(1).performClick();
        // webview1 is looked up again in the wait, and both its presence and a loaded URL are
        // required before the URL is read.
        assertTrue(Backend.await(() -> stories.findViewById(R.id.webview1) != null
                && shadowOf((WebView) stories.findViewById(R.id.webview1)).getLastLoadedUrl() != null));
        return shadowOf((WebView) stories.findViewById(R.id.webview1)).getLastLoadedUrl();
    }

    @Test
    public void aNonMembersStoryTapOpensTheSubscriptionPage() throws Exception {
        // With no subscription record the tap is expected to load the subscription page.
        assertEquals(Backend.server().url() + "/prime/public/subscribe.html", pageOpenedForMahabharata());
    }

    @Test
    public void aMembersStoryTapOpensTheStory() throws Exception {
        // An active record for the signed-in user's id and email, expiring a year from today, is
        // what makes the user count as a member.
        StubData.array("prime/subscriptions").put(new JSONObject().put("userId", "1001").put("email", "devi@example.com")
                .put("expiry", LocalDate.now().plusYears(1).toString()).put("status", "active"));
        assertEquals(Backend.server().url() + "/files/story_2.html", pageOpenedForMahabharata());
    }

    /** At phone size the stories fill the screen under the title (the message view left the container 0 px). */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void storiesAreOnScreenAtPhoneSize() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new PromoFunction().setPromotion("STORIES", new JSONObject().put("value", "").put("canTrack", "N").toString(), host);
        StoryActivity stories = Robolectric.buildActivity(StoryActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(Backend.await(() -> {
            RecyclerView list = stories.findViewById(R.id.rvStories);
            return list != null && list.getAdapter().getItemCount() > 0 && list.getGlobalVisibleRect(new android.graphics.Rect());
        }));
    }

    /** A failed plan status, then a retry that succeeds: the error view gives way to the stories. */
    @Test
    public void aRetryAfterAFailedStatusShowsTheStories() {
        android.content.SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // URL_PRIME in the default preferences is pointed at a failing path so the first
        // plan-status request fails and the error layout shows.
        prefs.edit().putString("URL_PRIME", Backend.server().url() + "/down").commit();
        StoryActivity stories = Robolectric.buildActivity(StoryActivity.class).setup().get();
        assertTrue(Backend.await(() -> stories.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE));
        // The base URL is restored before the retry so the second request succeeds.
        prefs.edit().putString("URL_PRIME", Backend.server().url()).commit();
        stories.findViewById(R.id.btn_retry).performClick();
        assertTrue(Backend.await(() -> stories.findViewById(R.id.rvStories) != null));
        // Once the stories load, the error layout must be GONE rather than stacked over them.
        assertEquals(View.GONE, stories.findViewById(R.id.layout_error).getVisibility());
    }
}
