/*
 * Tests of PurchaseRestoreManager against Backend's server. A restore starts once a manager is
 * created and given a callback. Each callback appends one word to outcome, which the tests poll.
 * Its effects are read back from the app's SharedPreferences: sign-in state and locally held
 * purchases decide the path, and the server's records or an unreachable URL decide whether it
 * succeeds, fails or errors.
 */
package com.dranevia.tamilcalendar.donate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Purchase restore against the server's records, as ManageSubsActivity runs it. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseRestoreManagerTest {
    private Context app;
    private SharedPreferences prefs;
    /**
     * Shared by all three callbacks. Two calls would show as joined words such as
     * "failuresuccess", so an exact equals also proves one call.
     */
    private final StringBuilder outcome = new StringBuilder();

    private final RestoreCallback callback = new RestoreCallback() {
        @Override public void onFailure() { outcome.append("failure"); }
        @Override public void onSuccess() { outcome.append("success"); }
        @Override public void onError() { outcome.append("error"); }
    };

    @Before
    public void setUp() {
        Backend.start();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
    }

    @Test
    public void donationHeldByTheAccountIsRestoredOnAnotherDevice() {
        prefs.edit().putBoolean("IS_SIGNED_IN", true).putString("USER_ID", "1001")
                .putString("DONATION_PURCHASED_JSON", "[{\"orderId\":\"GPA.3312-0002\",\"productId\":\"donate_2\"}]")
                .putString("DONATION_PRODUCT_ID", "[\"donate_2\"]").commit();
        new PurchaseRestoreManager(app).setCallback(callback);
        assertTrue(Backend.await(() -> outcome.length() > 0));

        // Same account, nothing held on this device: the server's record restores the donation.
        prefs.edit().clear().putBoolean("IS_SIGNED_IN", true).putString("USER_ID", "1001").commit();
        // Reset so the next assert sees only the second run's outcome.
        outcome.setLength(0);
        new PurchaseRestoreManager(app).setCallback(callback);

        assertTrue(Backend.await(() -> prefs.getBoolean("IS_DONATED", false)));
        assertEquals("success", outcome.toString());
        assertTrue(prefs.getBoolean("SERVER_DONATION", false));
        // Default true, so false here proves the restore wrote the flag.
        assertFalse(prefs.getBoolean("YEARLY_SUBSCRIPTION", true));
        // A restored donation sets ECODE to the non-premium kolam id.
        assertEquals(app.getString(R.string.non_premium_kolam_id), prefs.getString("ECODE", ""));
    }

    @Test
    public void signedOutRestoreFailsAndGrantsNothing() {
        // No USER_ID or sign-in flag is stored, so restore stops with failure.
        new PurchaseRestoreManager(app).setCallback(callback);
        assertTrue(Backend.await(() -> outcome.length() > 0));
        assertEquals("failure", outcome.toString());
        assertFalse(prefs.getBoolean("IS_DONATED", false));
    }

    @Test
    public void unreachableServerReportsAnError() {
        // URL_OTC in the default preferences points at port 1 on loopback, where nothing listens,
        // so the request fails and onError fires.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("URL_OTC", "http://127.0.0.1:1").commit();
        prefs.edit().putBoolean("IS_SIGNED_IN", true).putString("USER_ID", "1001").commit();
        new PurchaseRestoreManager(app).setCallback(callback);
        assertTrue(Backend.await(() -> outcome.length() > 0));
        assertEquals("error", outcome.toString());
    }
}
