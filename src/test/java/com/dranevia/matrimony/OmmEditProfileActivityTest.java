/*
 * Tests OmmEditProfileActivity, which is started with a section type and that section's cached
 * JSON, the way the own profile starts it. The form is filled from the cached JSON. Saving posts
 * the edited section with the registered id taken from preferences, and the activity then sets
 * RESULT_OK for the profile screen. Further tests check that an empty section is not posted, that
 * a registration-style date opens the date picker, and that a basic-details picker fills the
 * drawer list. One test instead follows the real path from OmMatrimony and uses the intent that
 * screen started.
 */
package com.dranevia.matrimony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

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

/** A section of the own profile is edited and saved; the profile screen is told to reload. */
@RunWith(RobolectricTestRunner.class)
public class OmmEditProfileActivityTest {

    @Before
    public void setUp() {
        // Nothing here removes omm_registered_pid again, so every test in this class runs as
        // OM1001.
        Backend.start().reset();
        // The activity reads the registered id from the default preferences; commit() writes it
        // before any activity is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("omm_registered_pid", "OM1001").commit();
    }

    /** Opened as OmMatrimony opens it for the own profile's "about" section. */
    private static OmmEditProfileActivity openAbout() {
        // EDIT_ABOUT selects the about section, and profile_cache_data pre-fills it with "Likes
        // music".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OmmEditProfileActivity.class)
                .putExtra("profile_info_type", "EDIT_ABOUT")
                .putExtra("profile_cache_data", "{\"aboutProfile\":\"Likes music\"}");
        return Robolectric.buildActivity(OmmEditProfileActivity.class, intent).setup().get();
    }

    private static OmmEditProfileActivity openBasicDetails() {
        // An empty JSON object opens basic details with nothing filled, so each test sets only the
        // field it needs.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OmmEditProfileActivity.class)
                .putExtra("profile_info_type", "EDIT_BASIC_DETAILS")
                .putExtra("profile_cache_data", "{}");
        return Robolectric.buildActivity(OmmEditProfileActivity.class, intent).setup().get();
    }

    @Test
    public void theEditedSectionIsSavedAndReported() throws Exception {
        OmmEditProfileActivity screen = openAbout();
        EditText about = screen.findViewById(R.id.omm_about_edittext);
        assertEquals("Likes music", about.getText().toString());
        about.setText("Likes music and travel");
        screen.findViewById(R.id.edit_save_btn).performClick();

        // The save goes to omm_reg_form_details with the id from setUp.
        StubRequest posted = Backend.awaitRequest("/ommatrimony/apps/api/omm_reg_form_details.php", 10000);
        assertNotNull(posted);
        assertEquals("OM1001", posted.param("registeredPId"));
        // editedData nests the section under aboutDetails, so the new text is at
        // aboutDetails.aboutProfile.
        JSONObject edited = posted.jsonParam("editedData");
        assertEquals("Likes music and travel", edited.getJSONObject("aboutDetails").getString("aboutProfile"));
        // The result is set once the save has completed, so it is polled rather than read right
        // after the click.
        assertTrue(Backend.await(() -> shadowOf(screen).getResultCode() == Activity.RESULT_OK));
    }

    /** Opened from the own profile's basic details, the form is filled from the server's section. */
    @Test
    public void theOwnBasicDetailsOpenFilled() {
        // Signed in as Kavya, OmMatrimony shows the dashboard because the server has her
        // registered.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("IS_SIGNED_IN", true).putString("USER_EMAIL", "kavya@example.com").commit();
        OmMatrimony home = Robolectric.buildActivity(OmMatrimony.class).setup().get();
        assertTrue(Backend.await(() -> home.findViewById(R.id.omm_profile_name) != null
                && "Kavya".equals(((TextView) home.findViewById(R.id.omm_profile_name)).getText().toString())));
        home.findViewById(R.id.omm_profile_edit_img).performClick();
        assertTrue(Backend.await(() -> home.findViewById(R.id.omm_personal_profile_name) != null
                && "Kavya".equals(((TextView) home.findViewById(R.id.omm_personal_profile_name)).getText().toString())));
        home.findViewById(R.id.omm_basic_detail_edit_icon).performClick();
        // The intent that the own profile started is fed to Robolectric, so the edit screen gets
        // exactly the extras the profile screen sends.
        OmmEditProfileActivity screen = Robolectric.buildActivity(OmmEditProfileActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Runs the form's pending fill on the main thread before the name is read.
        ShadowLooper.idleMainLooper();
        // "Kavya" can only come from the server's section, carried in the intent from the own
        // profile.
        assertEquals("Kavya", ((EditText) screen.findViewById(R.id.omm_name_edittext)).getText().toString());
    }

    @Test
    public void anEmptySectionIsNotSaved() {
        OmmEditProfileActivity screen = openAbout();
        ((EditText) screen.findViewById(R.id.omm_about_edittext)).setText("");
        // Counts the stub server's requests before and after the click; equal counts mean nothing
        // was posted.
        int before = Backend.server().requests().size();
        screen.findViewById(R.id.edit_save_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before, Backend.server().requests().size());
    }

    /** A date of birth as registration stores it (dd-MM-yyyy) opens the date picker instead of crashing. */
    @Test
    public void theDateOfBirthPickerOpensForARegisteredDate() {
        OmmEditProfileActivity screen = openBasicDetails();
        EditText dob = screen.findViewById(R.id.omm_dob_edittext);
        // Uses dd-MM-yyyy, the same format registration posts.
        dob.setText("02-03-1998");
        dob.performClick();
        dob.performClick();
        // Lets the dialog show before checking it.
        ShadowLooper.idleMainLooper();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.DatePickerDialog);
    }

    @Test
    public void aBasicDetailsPickerOpensInTheDrawer() {
        OmmEditProfileActivity screen = openBasicDetails();
        // The height field opens its picker list in the drawer rather than in a dialog.
        screen.findViewById(R.id.omm_height_edittext).performClick();
        ShadowLooper.idleMainLooper();
        // the picker's list is set in the drawer (a drawer outside its DrawerLayout threw here)
        assertNotNull(((androidx.recyclerview.widget.RecyclerView) screen.findViewById(R.id.omm_navigation_recylerview)).getAdapter());
    }
}
