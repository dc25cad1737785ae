/*
 * Tests OmmPayment as it is started with a "profileList" extra of profile ids. On start it posts
 * omm_purchase_profile with the registered id and the ids wrapped as {"list":[…]}. For a profile
 * the server knows, the screen then loads the payment page for the new order in its WebView; for
 * an unknown id, it finishes. setUp only starts the backend and stores OM1001 as the registered
 * id.
 */
package com.dranevia.matrimony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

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

import java.util.ArrayList;
import java.util.Arrays;

/** Buying the contacts of profiles opens an order for them and shows its payment page; the order stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class OmmPaymentTest {

    @Before
    public void setUp() {
        Backend.start();
        // apply() writes to disk in the background, but the in-memory value is visible at once, so
        // the activity built afterwards sees OM1001.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("omm_registered_pid", "OM1001").apply();
    }

    /** Opened as the matrimony screen's openPaymentActivity opens it. */
    private static OmmPayment open(String... profiles) {
        // The ids go in as a String ArrayList extra, the type the screen reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OmmPayment.class)
                .putStringArrayListExtra("profileList", new ArrayList<>(Arrays.asList(profiles)));
        return Robolectric.buildActivity(OmmPayment.class, intent).setup().get();
    }

    @Test
    public void heldProfileOpensItsPaymentPage() throws Exception {
        OmmPayment screen = open("OM1002");
        StubRequest posted = Backend.awaitRequest("/ommatrimony/apps/api/omm_purchase_profile.php", 10000);
        assertNotNull(posted);
        assertEquals("OM1001", posted.param("registeredPId"));
        // profileList is a JSON object whose "list" array holds the ids in the order they were
        // given.
        assertEquals("OM1002", new JSONObject(posted.param("profileList")).getJSONArray("list").getString(0));

        WebView web = screen.findViewById(R.id.omm_webview);
        // The page is loaded only after the purchase answer arrives, so the test waits for the
        // first loaded URL.
        assertTrue(Backend.await(() -> shadowOf(web).getLastLoadedUrl() != null));
        String page = shadowOf(web).getLastLoadedUrl();
        // The page URL is the stub server's base plus omm_payment.html with the order in the
        // query.
        assertTrue(page, page.startsWith(Backend.server().url() + "/ommatrimony/pages/omm_payment.html?order="));
        // The URL must hold no leftover bracketed tokens "[DID]" or "[V]"; the URL itself is the
        // assert message.
        assertFalse(page, page.contains("[DID]") || page.contains("[V]"));
        // Loading the page leaves the screen open; the order is not paid here.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void unknownProfileClosesTheScreen() {
        // OM9999 has no profile on the stub server.
        OmmPayment screen = open("OM9999");
        assertNotNull(Backend.awaitRequest("/ommatrimony/apps/api/omm_purchase_profile.php", 10000));
        // Finishing follows the server's answer, so it is polled.
        assertTrue(Backend.await(screen::isFinishing));
    }
}
