/*
 * Drives the profile report screen under Robolectric against the server that Backend.start() runs.
 * open() builds the activity with the reported id and the reporting user's id as extras, and each
 * test then clicks through the real layout. The first test picks the second of the five abuse
 * types, presses report, and checks both the posted parameters and that the activity finishes. The
 * second test presses report with no type chosen and checks that the server's request count and
 * the screen both stay as they were.
 */
package com.dranevia.matrimony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.stubserver.StubRequest;
import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** A profile is reported with an abuse type picked from the drawer; the report is posted and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class OmmReportActivityTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /** Opened as the profile viewer opens it: the viewed profile's id and the user's own id. */
    private static OmmReportActivity open() {
        // reportId is the profile being reported: it fills the abuse edit text and is posted as
        // reportedPId, while registeredPId is posted under its own name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OmmReportActivity.class)
                .putExtra("reportId", "OM1002").putExtra("registeredPId", "OM1001");
        ActivityController<OmmReportActivity> c = Robolectric.buildActivity(OmmReportActivity.class, intent).setup();
        return c.get();
    }

    @Test
    public void pickedAbuseTypeIsPostedAndTheScreenCloses() {
        OmmReportActivity screen = open();
        assertEquals("OM1002", ((EditText) screen.findViewById(R.id.omm_report_abuse_editText)).getText().toString());

        screen.findViewById(R.id.omm_abuse_type_edittext).performClick();
        RecyclerView list = screen.findViewById(R.id.omm_navigation_recylerview);
        // A RecyclerView only creates its view holders during a layout pass, so without this
        // measure and layout findViewHolderForAdapterPosition(1) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        assertEquals(5, list.getAdapter().getItemCount());
        // Position 1 is the second of the five rows, and the assertion below expects it to read
        // "Already married".
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Already married", ((EditText) screen.findViewById(R.id.omm_abuse_type_edittext)).getText().toString());

        screen.findViewById(R.id.report_btn).performClick();
        // Waits for the report to reach the server, allowing up to 10000 ms, and then reads back
        // the form parameters that were posted.
        StubRequest posted = Backend.awaitRequest("/ommatrimony/apps/api/omm_report_profile.php", 10000);
        assertNotNull(posted);
        assertEquals("OM1002", posted.param("reportedPId"));
        assertEquals("Already married", posted.param("abuseType"));
        assertEquals("OM1001", posted.param("registeredPId"));
        // Backend.await repeats the check, so the test still passes if the activity finishes only
        // after the server's answer arrives.
        assertTrue(Backend.await(screen::isFinishing));
    }

    @Test
    public void withoutAnAbuseTypeNothingIsPosted() {
        OmmReportActivity screen = open();
        // The count is taken just before the click, so only a request caused by the click could
        // change it.
        int before = Backend.server().requests().size();
        screen.findViewById(R.id.report_btn).performClick();
        // Idling the main looper runs any work the click posted, so a request it sent would
        // already be counted.
        ShadowLooper.idleMainLooper();
        assertEquals(before, Backend.server().requests().size());
        assertFalse(screen.isFinishing());
    }
}
