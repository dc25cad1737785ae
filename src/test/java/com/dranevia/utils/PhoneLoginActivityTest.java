/*
 * Runs PhoneLoginActivity against the local Backend server. It types a number into the "otp_phone"
 * fragment and waits for the server to record a pending code. It then types that code, or a wrong
 * one, into the "otp_verify" fragment and checks the verified flag and the stored number. Every
 * step that crosses the network is polled with Backend.await. setUp starts the backend and stores
 * a USER_ID before each test. The layout test, at a 360×720 dp phone size, compares global visible
 * rectangles to check the vertical order of fields, buttons and the top Snackbar.
 */
package com.dranevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.dranevia.stubserver.StubData;
import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Verifying an Indian phone number with a code sent by the app's server. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginActivityTest {
    /**
     * Default preferences, where the screen stores the verification result and the phone number.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        // The backend is started before any screen is built, so the screen's requests reach the
        // local server.
        Backend.start();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Seeds a user id in the app's named preferences before the screen exists.
        app.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE).edit().putString("USER_ID", "U7").commit();
    }

    /**
     * Looks up the code the server recorded for this number in the "phone/phones" stub data's
     * pending list. It returns null when the number has no entry or the entry has no otp, which
     * lets enterNumber poll on it.
     */
    private static String sentCode(String phone) throws Exception {
        JSONArray pending = StubData.object("phone/phones").getJSONArray("pending");
        for (int i = 0; i < pending.length(); i++) {
            JSONObject p = pending.getJSONObject(i);
            if (p.getString("phone").equals(phone)) return p.optString("otp", null);
        }
        return null;
    }

    /** Opens the screen, enters the number and waits for the code screen and the sent code. */
    private PhoneLoginActivity enterNumber(String phone) throws Exception {
        PhoneLoginActivity screen = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        // The phone fragment is added after setup returns, so its presence is polled rather than
        // assumed.
        assertTrue(Backend.await(() -> screen.getSupportFragmentManager().findFragmentByTag("otp_phone") != null));
        Fragment input = screen.getSupportFragmentManager().findFragmentByTag("otp_phone");
        ((EditText) input.requireView().findViewById(R.id.phoneNumberEditText)).setText(phone);
        input.requireView().findViewById(R.id.btnPhoneSubmit).performClick();
        // The verify fragment appearing shows the screen accepted the number and moved on.
        assertTrue(Backend.await(() -> screen.getSupportFragmentManager().findFragmentByTag("otp_verify") != null));
        // The await condition cannot throw checked exceptions, so a failed lookup counts as "not
        // yet" and polling continues.
        assertTrue(Backend.await(() -> {
            try {
                return sentCode(phone) != null;
            } catch (Exception e) {
                return false;
            }
        }));
        return screen;
    }

    private static void submitCode(PhoneLoginActivity screen, String code) {
        Fragment otp = screen.getSupportFragmentManager().findFragmentByTag("otp_verify");
        ((EditText) otp.requireView().findViewById(R.id.edittext)).setText(code);
        // Clicking the real button runs the screen's own submit path, including its input checks.
        otp.requireView().findViewById(R.id.button).performClick();
    }

    @Test
    public void sentCodeVerifiesTheNumber() throws Exception {
        // The number is then posted to the account; its answer syncs the user to RevenueCat, which
        // the app's start configures (OtcSubscription.initSubs), as here.
        com.revenuecat.purchases.Purchases.setProxyURL(new java.net.URL(Backend.server().url()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        // initSubs must run before the code is verified, because the account's answer triggers a
        // RevenueCat sync. The proxy URL and the INTERNET grant above direct that sync to the
        // local server.
        com.dranevia.tamilcalendar.donate.OtcSubscription.initSubs(RuntimeEnvironment.getApplication());
        PhoneLoginActivity screen = enterNumber("9876543210");
        submitCode(screen, sentCode("9876543210"));
        assertTrue(Backend.await(screen::isFinishing));
        assertTrue(prefs.getBoolean("is_otc_phone_no_verified", false));
        assertEquals("9876543210", prefs.getString("user_phone", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void wrongCodeLeavesTheNumberUnverified() throws Exception {
        PhoneLoginActivity screen = enterNumber("9123456789");
        // Picks a code sure to differ from the sent one: if the server sent "0000", "1111" is
        // used, otherwise "0000".
        String wrong = sentCode("9123456789").equals("0000") ? "1111" : "0000";
        submitCode(screen, wrong);
        // Waits until the server has received the wrong code, so the checks that follow concern
        // its answer, not the sending.
        assertTrue(Backend.await(() -> Backend.server().lastRequest("/apps/api/otc_verify_otp.php").param("otp").equals(wrong)));
        // The condition is never true, so this is simply a 500 ms wait; its false result is
        // ignored on purpose.
        Backend.await(() -> false, 500); // the INVALID_OTP answer arrives and is shown
        assertFalse(screen.isFinishing());
        assertFalse(prefs.getBoolean("is_otc_phone_no_verified", false));
    }

    /**
     * Fails unless the view is at least partly visible, and returns its rectangle in window
     * coordinates.
     */
    private static android.graphics.Rect shown(View v) {
        android.graphics.Rect r = new android.graphics.Rect();
        assertTrue(v.getGlobalVisibleRect(r));
        return r;
    }

    /** The Snackbar the screen shows at the window's top (its placement is the code's), or null. */
    private static View snackbar(View v) {
        // Depth-first search of the view tree; returns the first SnackbarLayout found, or null if
        // none exists.
        if (v instanceof com.google.android.material.snackbar.Snackbar.SnackbarLayout) return v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View found = snackbar(((android.view.ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** At phone size each field is named and above its button, and below the band of the code's top Snackbar. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void atPhoneSizeEachFieldIsNamedAndAboveItsButton() throws Exception {
        PhoneLoginActivity first = Robolectric.buildActivity(PhoneLoginActivity.class).setup().get();
        assertTrue(Backend.await(() -> first.getSupportFragmentManager().findFragmentByTag("otp_phone") != null));
        View input = first.getSupportFragmentManager().findFragmentByTag("otp_phone").requireView();
        EditText number = input.findViewById(R.id.phoneNumberEditText);
        assertTrue(number.getHint().length() > 0);
        // bottom <= top means the field ends at or above the button's start, so the two do not
        // overlap.
        assertTrue(shown(number).bottom <= shown(input.findViewById(R.id.btnPhoneSubmit)).top);
        input.findViewById(R.id.btnPhoneSubmit).performClick(); // "Please enter valid phone number"
        // Idling the main looper lets the Snackbar shown by the empty submit be laid out before it
        // is measured.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown(snackbar(first.getWindow().getDecorView())).bottom <= shown(input.findViewById(R.id.countryCodePicker)).top);

        PhoneLoginActivity screen = enterNumber("9876543211");
        View otp = screen.getSupportFragmentManager().findFragmentByTag("otp_verify").requireView();
        EditText code = otp.findViewById(R.id.edittext);
        assertTrue(code.getHint().length() > 0);
        assertTrue(shown(code).bottom <= shown(otp.findViewById(R.id.text_time_remaining)).top);
        assertTrue(Backend.await(() -> snackbar(screen.getWindow().getDecorView()) != null)); // "Code Sent"
        assertTrue(shown(snackbar(screen.getWindow().getDecorView())).bottom <= shown(code).top);
        assertTrue(shown(otp.findViewById(R.id.text_time_remaining)).bottom <= shown(otp.findViewById(R.id.button)).top);

        // Calls showAcknowledgeFragment directly with the number, an empty second argument and
        // "Y". The looper is then idled so the fragment commit runs before "ack_phone" is looked
        // up.
        screen.showAcknowledgeFragment("9876543211", "", "Y");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View ack = screen.getSupportFragmentManager().findFragmentByTag("ack_phone").requireView();
        assertTrue(shown(ack.findViewById(R.id.mobileNumber)).bottom <= shown(ack.findViewById(R.id.verify_button)).top);
    }
}
