/*
 * Opens RestoreActivity for an account already stored as signed in, and checks what it restores
 * from the local Backend server's purchase records. setUp writes the signed-in values before each
 * test. The first test adds a donation for account 1001 to the "purchases/purchases" stub data
 * before opening the screen, so the restore request can find it. Both tests wait for the activity
 * to finish and then read the flags it wrote.
 */
package com.dranevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dranevia.stubserver.StubData;
import com.dranevia.testing.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** After sign-in: LoginActivity opens RestoreActivity, which restores the account's purchases. */
@RunWith(RobolectricTestRunner.class)
public class RestoreActivityTest {
    /**
     * JUnit 4 creates a new instance for each test method, so these fields always refer to the
     * current test's Application.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);

    @Before
    public void setUp() {
        Backend.start();
        // The signed-in state as LoginActivity stores it after a Google sign-in.
        prefs.edit().putBoolean("IS_SIGNED_IN", true).putString("USER_ID", "1001").putString("USER_EMAIL", "devi@example.com")
                .putString("USER_NAME", "Devi").putString("USER_EMAIL_TOKEN_ID", "header.payload.signature").commit();
    }

    private RestoreActivity open() {
        // With the premium dialog off, the screen can finish without any user input.
        Intent intent = new Intent(app, RestoreActivity.class).putExtra("CAN_SHOW_PREMIUM_DIALOG", "N");
        return Robolectric.buildActivity(RestoreActivity.class, intent).setup().get();
    }

    @Test
    public void accountsEarlierDonationIsRestoredAtSignIn() throws Exception {
        // The account "1001" matches the USER_ID written in setUp.
        StubData.object("purchases/purchases").getJSONArray("donations")
                .put(new JSONObject().put("account", "1001").put("orderId", "GPA.3312-0003").put("productId", "donate_3"));

        RestoreActivity activity = open();

        assertTrue(Backend.await(activity::isFinishing));
        assertEquals("Your previous purchase has been restored successfully!", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("IS_DONATED", false));
        // The default is true, so this passes only if the screen explicitly stored false.
        assertFalse(prefs.getBoolean("YEARLY_SUBSCRIPTION", true));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The restore request carries the stored USER_EMAIL_TOKEN_ID as its eToken parameter.
        assertEquals("header.payload.signature", Backend.server().lastRequest("/apps/api/get_login_restore.php").param("eToken"));
    }

    @Test
    public void accountWithoutPurchasesStaysFree() {
        RestoreActivity activity = open();
        assertTrue(Backend.await(activity::isFinishing));
        // Both defaults are true, so each assertion passes only if the screen wrote the key as
        // false.
        assertFalse(prefs.getBoolean("IS_DONATED", true));
        assertFalse(prefs.getBoolean("OTC_PREMIUM_PLAN", true));
    }
}
