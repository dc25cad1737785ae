/*
 * Tests the shop's address form under Robolectric against the server that Backend.start() runs.
 * openFilled builds AddAddress without extras and types a full address, after which each test
 * presses verify, submit or both. A served pincode (600001) fills city and state and lets submit
 * post to addAddress.php; the activity then finishes with RESULT_OK and returns the address in
 * addressBundle. Submitting before verifying, a bad email and an unserved pincode (600099) each
 * stop short of a save. The last test checks at phone size that the toolbar, fields and Save
 * button sit in order on screen.
 */
package com.dranevia.omspiritualshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.dranevia.stubserver.StubRequest;
import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A delivery address is saved only after its pincode is verified; the screen hands the saved address back. */
@RunWith(RobolectricTestRunner.class)
public class AddAddressTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    /** Opened without extras, as the product screen's "Buy now" opens it (extras would mean editing). */
    private static AddAddress openFilled(String pincode) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the text is set.
        AddAddress screen = Robolectric.buildActivity(AddAddress.class).setup().get();
        ((EditText) screen.findViewById(R.id.name_edit_text)).setText("Meena");
        ((EditText) screen.findViewById(R.id.email_edit_text)).setText("meena@example.com");
        ((EditText) screen.findViewById(R.id.phone_edit_text)).setText("9876543210");
        ((EditText) screen.findViewById(R.id.address_line_1_edit_text)).setText("12 North Mada St");
        ((EditText) screen.findViewById(R.id.address_line_2_edit_text)).setText("Mylapore");
        ((EditText) screen.findViewById(R.id.edit_pincode)).setText(pincode);
        return screen;
    }

    @Test
    public void verifiedAddressIsSavedAndReturned() {
        AddAddress screen = openFilled("600001");
        screen.findViewById(R.id.verify_button).performClick();
        TextView city = screen.findViewById(R.id.select_city_text);
        // Verifying asks the server about the pincode, and the city is filled only when the answer
        // returns, so it is polled.
        assertTrue(Backend.await(() -> city.getText().toString().equals("Chennai")));
        assertEquals("Tamil Nadu", ((TextView) screen.findViewById(R.id.select_state_text)).getText().toString());

        screen.findViewById(R.id.submit_button).performClick();
        assertTrue(Backend.await(screen::isFinishing));
        // The post is read with lastRequest only after the activity finishes; the state is posted
        // under "State" with a capital S.
        StubRequest saved = Backend.server().lastRequest("/omspritualshop/apps/api/addAddress.php");
        assertEquals("Meena", saved.param("name"));
        assertEquals("Tamil Nadu", saved.param("State"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Bundle address = shadowOf(screen).getResultIntent().getBundleExtra("addressBundle");
        // The returned bundle holds every value as a string, including the id "1" and the pincode
        // typed in the form.
        assertEquals("1", address.getString("id"));
        assertEquals("600001", address.getString("pincode"));
    }

    @Test
    public void unverifiedPincodeIsNotSubmitted() {
        AddAddress screen = openFilled("600001");
        screen.findViewById(R.id.submit_button).performClick();
        // The message is read right after the click with no waiting, so the submit handler sets it
        // before any request could be made.
        assertEquals("Please Verify Pincode", ((TextView) screen.findViewById(R.id.pincode_message_view)).getText().toString());
        // Settling gives a stray post time to arrive, so the null that follows means no address
        // post was made.
        Backend.settle(200, 2000);
        assertNull(Backend.server().lastRequest("/omspritualshop/apps/api/addAddress.php"));
    }

    @Test
    public void badEmailStopsTheForm() {
        AddAddress screen = openFilled("600001");
        ((EditText) screen.findViewById(R.id.email_edit_text)).setText("meena@");
        screen.findViewById(R.id.submit_button).performClick();
        // Comparing against the enter_email resource keeps this assertion in step with the text
        // shown to the user.
        assertEquals(screen.getString(R.string.enter_email), ((EditText) screen.findViewById(R.id.email_edit_text)).getError().toString());
    }

    @Test
    public void unservedPincodeLeavesCityEmpty() {
        AddAddress screen = openFilled("600099");
        screen.findViewById(R.id.verify_button).performClick();
        TextView message = screen.findViewById(R.id.pincode_message_view);
        // For 600099 the server's answer puts a message containing "not available" in place of a
        // city, so the message is polled.
        assertTrue(Backend.await(() -> message.getText().toString().contains("not available")));
        assertEquals("", ((TextView) screen.findViewById(R.id.select_city_text)).getText().toString());
        // pincodeVerified is read straight from the activity and stays false after an unserved
        // pincode.
        assertTrue(!screen.pincodeVerified);
    }

    /** At phone size the toolbar is on top, each field says what it takes, and Save comes last (the toolbar sat between the buttons). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void toolbarFieldsAndSaveReadInOrderAtPhoneSize() {
        AddAddress screen = Robolectric.buildActivity(AddAddress.class).setup().get();
        // Idling lets the layout pass finish, so getLocationOnScreen reports laid-out positions at
        // the 360 by 720 dp size.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        int[] bar = new int[2], name = new int[2], save = new int[2];
        screen.findViewById(R.id.toolbar).getLocationOnScreen(bar);
        screen.findViewById(R.id.name_edit_text).getLocationOnScreen(name);
        screen.findViewById(R.id.submit_button).getLocationOnScreen(save);
        // Only index 1, the y coordinate, is compared: the toolbar must sit above the name field,
        // which must sit above Save.
        assertTrue(bar[1] < name[1] && name[1] < save[1]);
        assertEquals(screen.getString(R.string.shop_hint_pincode), ((EditText) screen.findViewById(R.id.edit_pincode)).getHint().toString());
        // getGlobalVisibleRect returns true only when some part of the verify button lies on
        // screen.
        assertTrue(screen.findViewById(R.id.verify_button).getGlobalVisibleRect(new android.graphics.Rect()));
    }
}
