/*
 * Drives YouTubePlayerActivity under Robolectric against the StubServer that Backend.start resets
 * and points the app's server preferences at. Each test builds the screen and polls with
 * Backend.await until the video list or a view state appears. It then lays the list out so row
 * views exist, taps a row, and checks which fragment the support fragment manager holds under a
 * known tag. Without a plan the tap gives "webview_frag" with the subscription page URL. With a
 * signed-in user whose subscription record is active, it gives a VideoFragment under
 * "youtube_List_frag". A plan URL under /down leaves the root layout visible and the progress bar
 * gone.
 */
package com.dranevia.tamilcalendar.otc_vplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.stubserver.StubServer;
import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Devotional videos (PromoFunction VIDEOS): the plan status, then the video list from the Prime stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YouTubePlayerActivityTest {

    /**
     * Gives the list a fixed 1080x1920 pixel size and position so it binds and attaches rows;
     * findViewHolderForAdapterPosition only finds holders for rows that have been laid out.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    @Test
    public void videosListAndATapWithoutAPlanOpensTheSubscriptionPage() {
        // Backend.start clears the stub server's data changes and request log before the screen is
        // built, so the first /videos request found below belongs to this test.
        StubServer server = Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        YouTubePlayerActivity screen = Robolectric.buildActivity(YouTubePlayerActivity.class,
                new Intent(app, YouTubePlayerActivity.class)).setup().get();
        // The view and its adapter are null-checked in turn, because neither may exist until the
        // network answer is posted to the main looper and idled.
        assertTrue(Backend.await(() -> screen.findViewById(R.id.recyclerView) != null
                && ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter() != null
                && ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount() >= 8));
        // The first page asked for starts at 0 (the list may already be asking for the next one).
        assertEquals("0", server.requests().stream().filter(r -> r.path.equals("/videos")).findFirst().get().param("startIndex"));

        RecyclerView list = screen.findViewById(R.id.recyclerView);
        layout(list);
        // Row 0 holds the first video in the stub server's answer.
        assertEquals("Temple festivals", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.titleView)).getText().toString());
        // With no signed-in user, tapping a row leads to the subscription page rather than
        // playing.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The result of this wait is ignored; the assertNotNull below reports a time-out.
        Backend.await(() -> screen.getSupportFragmentManager().findFragmentByTag("webview_frag") != null, 2000);

        Fragment page = screen.getSupportFragmentManager().findFragmentByTag("webview_frag");
        assertNotNull(page);
        // The page URL is built from the server URL held in preferences, so it must equal
        // server.url() followed by the Prime subscribe path.
        assertEquals(server.url() + "/prime/public/subscribe.html", page.getArguments().getString("url"));
    }

    @Test
    public void planStatusErrorShowsRetry() {
        StubServer server = Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        // Overwrites URL_PRIME after Backend.start set it, so only requests built from that key go
        // under /down while the other keys still reach the stub server. This must happen before
        // the activity is built.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("URL_PRIME", server.url() + "/down").commit();
        YouTubePlayerActivity screen = Robolectric.buildActivity(YouTubePlayerActivity.class,
                new Intent(app, YouTubePlayerActivity.class)).setup().get();
        // The error state is recognised here by root_layout becoming visible while the spinner is
        // gone.
        assertTrue(Backend.await(() -> screen.findViewById(R.id.root_layout).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void aMembersTapPlaysTheVideo() throws Exception {
        StubServer server = Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        // Signs in user 1001 in the app's own prefs file. The next statement adds an active
        // subscription for that user that expires a year from today, so the plan counts as current
        // on whatever date the test runs.
        app.getSharedPreferences("com.dranevia.tamilcalendar.prefs", android.content.Context.MODE_PRIVATE).edit()
                .putBoolean("IS_SIGNED_IN", true).putString("USER_ID", "1001").commit();
        com.dranevia.stubserver.StubData.array("prime/subscriptions").put(new org.json.JSONObject().put("userId", "1001")
                .put("expiry", java.time.LocalDate.now().plusYears(1).toString()).put("status", "active"));
        YouTubePlayerActivity screen = Robolectric.buildActivity(YouTubePlayerActivity.class,
                new Intent(app, YouTubePlayerActivity.class)).setup().get();
        assertTrue(Backend.await(() -> screen.findViewById(R.id.recyclerView) != null
                && ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter() != null
                && ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount() >= 8));
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        layout(list);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The instanceof check fails both when the fragment is missing and when it has another
        // class.
        assertTrue(Backend.await(() -> screen.getSupportFragmentManager().findFragmentByTag("youtube_List_frag") instanceof app.video.VideoFragment));
        // Row 1's video carries the id "fest001" in the stub data; the screen passes it to the
        // fragment as the "videoId" argument.
        assertEquals("fest001", screen.getSupportFragmentManager().findFragmentByTag("youtube_List_frag").getArguments().getString("videoId"));
        // A member's tap must not also open the subscription page.
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("webview_frag") == null);
    }
}
