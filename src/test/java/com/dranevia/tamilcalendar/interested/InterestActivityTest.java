/*
 * Robolectric tests for InterestActivity, each run against a stub server started in setUp. open()
 * builds and resumes the activity, then drains the main looper. topics() lays out the topic list
 * so its view holders exist. The first test taps the first topic and Done, checks the saved
 * preferences and the one scheduled job, then runs InterestedIntentService's work itself and waits
 * for the profile post to reach the stub server. The other tests check that with no network the
 * choice is not saved and the screen stays, and that at phone size Done sits below the list.
 */
package com.dranevia.tamilcalendar.interested;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.stubserver.StubRequest;
import com.dranevia.stubserver.StubServer;
import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Choosing interest topics, saved locally and posted with the user profile. */
@RunWith(RobolectricTestRunner.class)
public class InterestActivityTest {
    private Context app;
    private SharedPreferences prefs;
    private StubServer server;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        server = Backend.start();
        // Gives the device id a fixed value, so any code reading Settings.Secure.ANDROID_ID sees
        // the same string on every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c0a77d2e94b10");
    }

    private InterestActivity open() {
        InterestActivity activity = Robolectric.buildActivity(InterestActivity.class).setup().get();
        // Runs work the activity posted to the main thread while starting, so the list and its
        // adapter are filled before a test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private RecyclerView topics(InterestActivity activity) {
        RecyclerView rv = activity.findViewById(R.id.topics_rv);
        // A RecyclerView only creates view holders once it is measured and laid out. Without these
        // two calls findViewHolderForAdapterPosition returns null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    @Test
    public void chosenTopicIsSavedAndPostedWithTheProfile() throws Exception {
        InterestActivity activity = open();
        RecyclerView rv = topics(activity);
        // The adapter holds six topics, and position 0 is the temples topic.
        assertEquals(6, rv.getAdapter().getItemCount());
        TextView temples = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.label);
        assertEquals("கோவில்கள்", temples.getText().toString());

        temples.performClick();
        activity.findViewById(R.id.done_tv).performClick();

        assertTrue(prefs.getBoolean("TOPIC_TEMPLES", false));
        // With only the temples topic chosen, the saved topic list is "1". That same value must
        // come back as the posted "topics" parameter.
        assertEquals("1", prefs.getString("INTERESTED_TOPICS", ""));
        assertTrue(activity.isFinishing());

        // the profile post runs as InterestedIntentService's job
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Done leaves exactly one pending job, the profile post.
        assertEquals(1, scheduler.getAllPendingJobs().size());
        // The service only posts while this flag is true. After a successful post it clears the
        // flag, which is what the last assertion waits for.
        prefs.edit().putBoolean("CAN_POST_USER_SETTINGS", true).commit();
        InterestedIntentService service = Robolectric.buildService(InterestedIntentService.class).create().get();
        // Calls the work method directly instead of waiting for the scheduler to run the pending
        // job.
        service.onHandleWork(new Intent().putExtra("INTERESTED", ""));
        // Blocks for up to 10,000 ms until the stub server has seen the profile request.
        StubRequest post = Backend.awaitRequest("/apps/api/get_user_profile.php", 10_000);
        assertEquals("1", post.param("topics"));
        assertTrue(Backend.await(() -> !prefs.getBoolean("CAN_POST_USER_SETTINGS", true)));
    }

    @Test
    public void offlineSaveKeepsTheScreenAndSavesNothing() {
        // A null active network makes the activity see itself as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        InterestActivity activity = open();
        topics(activity).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.label).performClick();
        activity.findViewById(R.id.done_tv).performClick();
        assertEquals(app.getString(R.string.network_error_tm), ShadowToast.getTextOfLatestToast());
        // Nothing is written when offline, so the key still reads as its empty default.
        assertEquals("", prefs.getString("INTERESTED_TOPICS", ""));
        assertFalse(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void saveStandsBelowTheTopics() {
        InterestActivity activity = open();
        android.view.View save = activity.findViewById(R.id.done_tv);
        // The list's bottom edge must not pass the top of Done, so the button never overlaps the
        // topics.
        assertTrue(activity.findViewById(R.id.topics_rv).getBottom() <= save.getTop());
        assertTrue(save.getGlobalVisibleRect(new android.graphics.Rect()));
    }
}
