/*
 * Exercises two OmAstro enquiry forms against the stub get_omastro_contactus.php endpoint. The
 * first is the CONTACT view of OmAstroCommonActivity, filled by fill(). The second is
 * OmAstroContatcUsFrag in a themed host, filled and submitted by openServiceForm(). A valid
 * question is posted as JSON in cDetails and the screen finishes. A failed send, made by pointing
 * URL_OTC at a /down path, or a question of only spaces gives a failure toast and keeps the screen
 * open. An empty question sends no request, and one test removes the fragment while its send is
 * still running yet still expects the toast.
 */
package com.dranevia.tamilcalendar.omastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.dranevia.stubserver.StubRequest;
import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The OmAstro contact form (menu "Contact Us") posts the enquiry and closes. */
@RunWith(RobolectricTestRunner.class)
public class OmAstroContactFormTest {

    @Before
    public void setUp() {
        Backend.start().reset();
    }

    /** Opened as OmAstroProductList's menu opens it. */
    private static OmAstroCommonActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OmAstroCommonActivity.class)
                .putExtra("url", "").putExtra("viewType", "CONTACT").putExtra("title", "Contact Us");
        return Robolectric.buildActivity(OmAstroCommonActivity.class, intent).setup().get();
    }

    /**
     * Spinner position 2 is the subject that is sent as Payment, as the first test checks.
     */
    private static void fill(OmAstroCommonActivity screen, String question) {
        ((EditText) screen.findViewById(R.id.omastro_contact_name)).setText("Kumar");
        ((EditText) screen.findViewById(R.id.omastro_contact_phone)).setText("9876543210");
        ((EditText) screen.findViewById(R.id.omastro_contact_email)).setText("user@example.com");
        ((Spinner) screen.findViewById(R.id.omastro_contact_subject)).setSelection(2);
        ((EditText) screen.findViewById(R.id.omastro_contact_message)).setText(question);
        // Spinner selection is reported through a posted callback, so the looper is idled before
        // submit to let the selection take effect.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theEnquiryIsPostedAndTheFormCloses() throws Exception {
        OmAstroCommonActivity screen = open();
        fill(screen, "When is my report ready?");
        screen.findViewById(R.id.omastro_contact_submit).performClick();
        StubRequest posted = Backend.awaitRequest("/apps/api/get_omastro_contactus.php", 10000);
        assertNotNull(posted);
        // cDetails is a JSON object parameter holding the form fields under the keys name,
        // questions and subject.
        JSONObject details = posted.jsonParam("cDetails");
        assertEquals("Kumar", details.getString("name"));
        assertEquals("When is my report ready?", details.getString("questions"));
        assertEquals("Payment", details.getString("subject"));
        // Passes only once the screen finishes after a successful post.
        assertTrue(Backend.await(screen::isFinishing));
    }

    /** A send that fails says so and keeps the form, which can then be sent again. */
    @Test
    public void aFailedSendKeepsTheFormToSendAgain() throws Exception {
        OmAstroCommonActivity screen = open();
        fill(screen, "When is my report ready?");
        // Pointing URL_OTC at a /down path on the stub server makes this send fail; commit writes
        // the value before the click reads it.
        PreferenceManager.getDefaultSharedPreferences(screen).edit().putString("URL_OTC", Backend.server().url() + "/down").commit();
        screen.findViewById(R.id.omastro_contact_submit).performClick();
        assertTrue(Backend.await(() -> "Submission failed, please try again".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(screen.isFinishing());
        // Restoring URL_OTC to the server root lets the second submit from the same still-open
        // screen go through.
        PreferenceManager.getDefaultSharedPreferences(screen).edit().putString("URL_OTC", Backend.server().url()).commit();
        screen.findViewById(R.id.omastro_contact_submit).performClick();
        assertNotNull(Backend.awaitRequest("/apps/api/get_omastro_contactus.php", 10000));
        assertTrue(Backend.await(screen::isFinishing));
    }

    /** An enquiry the server refuses (a question of only spaces) says so and keeps the form. */
    @Test
    public void aRefusedEnquiryKeepsTheForm() {
        OmAstroCommonActivity screen = open();
        // Three spaces are not an empty string, so they reach the server and are refused; compare
        // anEmptyQuestionIsNotPosted, where "" sends nothing.
        fill(screen, "   ");
        screen.findViewById(R.id.omastro_contact_submit).performClick();
        assertTrue(Backend.await(() -> "Submission failed, please try again".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(screen.isFinishing());
    }

    /** The service contact form, filled with the service chosen, in a host activity. */
    private static AppCompatActivity openServiceForm(String question) {
        org.robolectric.android.controller.ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup because an AppCompatActivity without an AppCompat theme
        // fails when it builds its views.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity host = controller.setup().get();
        // commitNow attaches the fragment synchronously, so its views can be found on the next
        // lines.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new OmAstroContatcUsFrag()).commitNow();
        ((EditText) host.findViewById(R.id.name_edittext)).setText("Kumar");
        ((EditText) host.findViewById(R.id.phone_number)).setText("9876543210");
        ((EditText) host.findViewById(R.id.email_edittext)).setText("user@example.com");
        ((Spinner) host.findViewById(R.id.spinner1)).setSelection(2);
        ((EditText) host.findViewById(R.id.question_edittext)).setText(question);
        ShadowLooper.idleMainLooper();
        // Submits before returning, so callers only wait for the outcome.
        host.findViewById(R.id.place_order).performClick();
        return host;
    }

    @Test
    public void theServiceFormPostsTheChosenService() throws Exception {
        AppCompatActivity host = openServiceForm("When is my report ready?");
        StubRequest posted = Backend.awaitRequest("/apps/api/get_omastro_contactus.php", 10000);
        // In this form, spinner position 2 is sent as the service Marriage Matching.
        assertEquals("Marriage Matching", posted.jsonParam("cDetails").getString("service"));
        assertTrue(Backend.await(host::isFinishing));
    }

    @Test
    public void theServiceFormKeepsARefusedQuestion() {
        AppCompatActivity host = openServiceForm("   ");
        assertTrue(Backend.await(() -> "Submission failed, please try again".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(host.isFinishing());
    }

    /** A send that fails after the service form was left still says so (and does not crash the app). */
    @Test
    public void aSendThatFailsAfterTheServiceFormIsLeftSaysSo() {
        // Set before the form opens, so its only send fails.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("URL_OTC", Backend.server().url() + "/down").commit();
        AppCompatActivity host = openServiceForm("When is my report ready?");
        // Removing the fragment right after submit leaves the failing send to complete with no
        // fragment attached; the toast must still appear.
        host.getSupportFragmentManager().beginTransaction().remove(host.getSupportFragmentManager().getFragments().get(0)).commitNow();
        assertTrue(Backend.await(() -> "Submission failed, please try again".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void anEmptyQuestionIsNotPosted() {
        OmAstroCommonActivity screen = open();
        fill(screen, "");
        // The count taken before submitting lets any new request be told apart from earlier ones.
        int before = Backend.server().requests().size();
        screen.findViewById(R.id.omastro_contact_submit).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before, Backend.server().requests().size());
        // An empty question neither posts nor closes the form.
        assertFalse(screen.isFinishing());
    }
}
