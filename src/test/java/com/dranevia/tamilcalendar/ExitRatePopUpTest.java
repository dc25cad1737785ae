/*
 * Tests ExitRatePopUp on a LoaderActivity host against the Backend stub server. fill() opens the
 * feedback form, types an email and a feedback text, and presses the positive button. Each test
 * then reads the stub's recorded requests, the latest toast and whether the dialog is showing.
 * setUp resets the stub and turns ENGLISH_VIEW on before building the host, so toasts are compared
 * with English strings. The last two tests walk the rate prompt: yes leads to the store page, and
 * no leads to the form, whose "later" button closes it.
 */
package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import com.dranevia.stubserver.StubRequest;
import com.dranevia.testing.Backend;
import com.dranevia.testing.Screen;
import com.dranevia.utils.ExitRatePopUp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The exit "rate us" feedback form posts the user's feedback to the OTC server. */
@RunWith(RobolectricTestRunner.class)
public class ExitRatePopUpTest {
    /**
     * The host activity built fresh in setUp for each test.
     */
    private Activity host;

    @Before
    public void setUp() {
        // The reset clears requests recorded by earlier tests, so lastRequest and awaitRequest
        // only see this test's traffic.
        Backend.start().reset();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("ENGLISH_VIEW", true).commit();
        // The host is built after the preference is committed, so it picks up the English view.
        host = Robolectric.buildActivity(LoaderActivity.class).setup().get();
    }

    private Dialog fill(String email, String feedback) {
        // Each call builds a new popup on the same host.
        new ExitRatePopUp(host).showFeedbackDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.email_edittext)).setText(email);
        ((EditText) dialog.findViewById(R.id.question_edittext)).setText(feedback);
        // The positive button is the submit action; validation happens on this click.
        dialog.findViewById(R.id.dialog_positive).performClick();
        return dialog;
    }

    @Test
    public void feedbackIsPostedWithTheUsersEmail() {
        Dialog dialog = fill("reader@example.com", "Please add Sashti days");
        // Valid input closes the form right away, before the post has finished.
        assertFalse(dialog.isShowing());
        // Waits up to 10,000 ms for a request on this path and gives null if none arrives.
        StubRequest post = Backend.awaitRequest("/apps/api/post_feedback.php", 10_000);
        assertNotNull(post);
        assertEquals("reader@example.com", post.params.get("f_email"));
        assertEquals("Please add Sashti days", post.params.get("feedback"));
        // The app details travel as a JSON object string.
        assertTrue(post.params.get("appDetails").startsWith("{"));
        // The success toast comes only after the server replies, so it is polled rather than read
        // at once.
        assertTrue(Backend.await(() -> "Submitted Successfully".equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void invalidEmailKeepsTheFormOpenAndPostsNothing() {
        // An email without an "@" fails validation.
        Dialog dialog = fill("not-an-email", "text");
        assertTrue(dialog.isShowing());
        assertEquals(host.getString(R.string.otc_validation_email_en), ShadowToast.getTextOfLatestToast());
        // A null lastRequest means nothing reached the feedback path.
        assertNull(Backend.server().lastRequest("/apps/api/post_feedback.php"));
    }

    /** "Yes" then "rate": once the in-app review was shown, the store page opens; the prompt is not asked again. */
    @Test
    public void likingTheAppLeadsToTheStorePage() {
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Marks the in-app review as already shown, which sends the popup to the store page
        // instead.
        prefs.edit().putBoolean("inapp_review_shown", true).commit();
        ExitRatePopUp popup = new ExitRatePopUp(host);
        popup.showExitRatePopup();
        // The first click answers yes to the prompt.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // The second click is the positive button of the dialog that yes opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();

        android.content.Intent store = org.robolectric.Shadows.shadowOf(host).getNextStartedActivity();
        // The store is opened through a market URI that names this app's package.
        assertEquals("market://details?id=" + host.getPackageName(), store.getDataString());
        assertTrue(prefs.getBoolean("EXIT_RATE_POPUP_IS_SHOWN", false));
        // After rating, the popup reports that it should not be shown again.
        assertFalse(popup.shouldShowExitRate());
    }

    /** The rate prompt holds only its question and two answers; the form reads label, field, label, field, then its buttons, and "later" closes it. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void promptAndFormReadTopDownAndLaterClosesTheForm() {
        new ExitRatePopUp(host).showExitRatePopup();
        Dialog rate = ShadowDialog.getLatestDialog();
        // Idling lets layout run before Screen.top reads the views' positions.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(Screen.top(rate.findViewById(R.id.dialog_title)) < Screen.top(rate.findViewById(R.id.dialog_positive)));
        // The prompt has no neutral button and no form fields.
        assertNull(rate.findViewById(R.id.dialog_neutral));
        assertNull(rate.findViewById(R.id.email_edittext));
        // Answering no opens the feedback form.
        rate.findViewById(R.id.dialog_negative).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // Expected order from top to bottom; each view must start strictly below the one before
        // it.
        int[] order = {R.id.dialog_title, R.id.email, R.id.email_edittext, R.id.feedback, R.id.question_edittext, R.id.dialog_neutral};
        for (int i = 1; i < order.length; i++) assertTrue(Screen.top(form.findViewById(order[i - 1])) < Screen.top(form.findViewById(order[i])));
        form.findViewById(R.id.dialog_neutral).performClick();
        assertFalse(form.isShowing());
        // Pressing "later" stores "Y" for this key.
        assertEquals("Y", PreferenceManager.getDefaultSharedPreferences(host).getString("EXIT_RATE_POPUP_CAN_SHOWN_LATER", ""));
    }
}
