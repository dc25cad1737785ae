package com.dranevia.matrimony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.stubserver.StubData;
import com.dranevia.stubserver.StubRequest;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Matrimony home, profile lists, registration: the screen routes by the server's
 * registration state to the dashboard, the registration page or the registration form.
 */
@RunWith(RobolectricTestRunner.class)
public class OmMatrimonyTest {

    /**
     * Every test starts from this call, so a test that changes the stub data (adding a paid order,
     * deleting the profile) makes its change after it.
     */
    @Before
    public void setUp() {
        Backend.start().reset();
    }

    /** Signed in to the app with this Google account, as LoginActivity stores it. */
    private static OmMatrimony openAs(String email) {
        // The prefs file name and both keys must match what the app reads, or the screen opens as
        // signed out.
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the values are in place before the activity below is
        // created and reads them.
        app.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("IS_SIGNED_IN", true).putString("USER_EMAIL", email).commit();
        // Removes the cached registered id, so any id found afterwards was written by this run
        // from the server's answer; aRegisteredUserSeesTheDashboardWithTheOwnProfile checks that
        // it is written back as OM1001.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("omm_registered_pid").commit();
        // setup() runs the activity through create, start, resume and visible, so the first
        // fragment has been chosen by the time it returns.
        return Robolectric.buildActivity(OmMatrimony.class).setup().get();
    }

    /**
     * A fragment can be findable by its tag before onCreateView has run, so the wait also requires
     * a non-null view.
     */
    private static Fragment shown(OmMatrimony screen, String tag) {
        // The result of await is ignored here; if the wait gives up, a null fragment is returned
        // and the caller's next call fails the test.
        Backend.await(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null
                && screen.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Kavya's dashboard, once it shows her profile. */
    private static View kavyasDashboard(OmMatrimony screen) {
        // The dashboard is on screen before the profile answer arrives, so waiting for the view
        // alone is not enough.
        View dashboard = shown(screen, "profile_dashboard").getView();
        // The name changing to "Kavya" marks that the server's profile has been bound; await
        // returns false if it never does, which fails the assert.
        assertTrue(Backend.await(() -> ((TextView) dashboard.findViewById(R.id.omm_profile_name)).getText().toString().equals("Kavya")));
        return dashboard;
    }

    /** Kavya's own profile, opened from her dashboard's edit icon and loaded. */
    private static View kavyasOwnProfile(OmMatrimony screen) {
        // The edit icon replaces the dashboard with the "profile_edit" fragment, which loads the
        // own profile separately.
        kavyasDashboard(screen).findViewById(R.id.omm_profile_edit_img).performClick();
        View profile = shown(screen, "profile_edit").getView();
        assertTrue(Backend.await(() -> ((TextView) profile.findViewById(R.id.omm_personal_profile_name)).getText().toString().equals("Kavya")));
        return profile;
    }

    /** Kavya's matching profiles (two), laid out. */
    private static RecyclerView kavyasMatches(OmMatrimony screen) {
        // The matching-profiles tile opens the "profile_list" fragment, which fetches the list
        // after it is shown.
        kavyasDashboard(screen).findViewById(R.id.omm_matching_profile_layout).performClick();
        RecyclerView list = shown(screen, "profile_list").getView().findViewById(R.id.omm_profilelist_recylerview);
        // A count of 2 means the page has arrived: the two matches from the stub data.
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 2));
        // Neither the test nor Robolectric lays out this list on its own. Without a measure and
        // layout it has no view holders, and findViewHolderForAdapterPosition returns null; 4000
        // px is tall enough for both rows to be bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /**
     * Besides showing the id, the screen stores it under omm_registered_pid; openAs removed that
     * key, so the stored value came from this load.
     */
    @Test
    public void aRegisteredUserSeesTheDashboardWithTheOwnProfile() {
        OmMatrimony screen = openAs("kavya@example.com");
        View dashboard = kavyasDashboard(screen);
        assertEquals("OM1001", ((TextView) dashboard.findViewById(R.id.omm_profile_id)).getText().toString());
        assertEquals("OM1001", PreferenceManager.getDefaultSharedPreferences(screen).getString("omm_registered_pid", ""));

        // The search tile must open OmmProfileSearchFrag under the tag "search_profile".
        dashboard.findViewById(R.id.omm_search_profile_layout).performClick();
        assertTrue(shown(screen, "search_profile") instanceof OmmProfileSearchFrag);
    }

    /**
     * The matches come back in server order: Arun at position 0, Karthik at 1.
     */
    @Test
    public void matchingProfilesAreTheOtherGender() {
        OmMatrimony screen = openAs("kavya@example.com");
        RecyclerView list = kavyasMatches(screen);
        assertEquals("Arun", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.omm_profile_name)).getText().toString());
        assertEquals("Karthik", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.omm_profile_name)).getText().toString());
    }

    /** Kavya's dashboard → matching profiles → the first (Arun) in the profile viewer, loaded. */
    private static Fragment openArunAsKavya(OmMatrimony screen) {
        // Row 0 is Arun, so clicking it opens the viewer ("profile_display") for OM1002.
        RecyclerView list = kavyasMatches(screen);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Fragment display = shown(screen, "profile_display");
        // The viewer fills its fields after its own request, so this waits for the name to read
        // "Arun".
        assertTrue(Backend.await(() -> ((TextView) display.getView().findViewById(R.id.omm_personal_profile_name)).getText().toString().equals("Arun")));
        return display;
    }

    /** A listed profile opens in the viewer, is marked viewed, and can be shortlisted. */
    @Test
    public void aListedProfileOpensAndIsShortlisted() {
        OmMatrimony screen = openAs("kavya@example.com");
        Fragment display = openArunAsKavya(screen);
        // awaitRequest returns null if no request to that path arrives within the 10000 limit,
        // hence the assertNotNull checks.
        StubRequest viewed = Backend.awaitRequest("/ommatrimony/apps/api/omm_profile_viewed.php", 10000);
        assertNotNull(viewed);
        // viewedPId is the viewed profile (Arun, OM1002), not the viewer's own id.
        assertEquals("OM1002", viewed.param("viewedPId"));
        display.getView().findViewById(R.id.profile_shortlist).performClick();
        StubRequest shortlist = Backend.awaitRequest("/ommatrimony/apps/api/omm_shortlist.php", 10000);
        assertNotNull(shortlist);
        assertEquals("OM1002", shortlist.param("shortlistedPId"));
        // "Y" marks adding to the shortlist.
        assertEquals("Y", shortlist.param("shortlisted"));
    }

    /** The contacts of a bought profile show. */
    @Test
    public void aBoughtProfileShowsItsContacts() throws Exception {
        // The paid order for OM1001 covering OM1002 must exist before the viewer loads. The
        // contact details are read during that load, so adding the order after openArunAsKavya
        // would be too late.
        StubData.array("omm/orders").put(new JSONObject().put("orderId", 1).put("registeredPId", "OM1001")
                .put("profiles", new JSONArray().put("OM1002")).put("status", "paid")); // paid by this test
        Fragment display = openArunAsKavya(openAs("kavya@example.com"));
        // The email shows only because of the paid order above.
        assertEquals("arun@example.com", ((TextView) display.getView().findViewById(R.id.omm_contact_detail_email)).getText().toString());
    }

    /** A profile's photos open in the gallery from the viewer. */
    @Test
    public void aProfilesPhotosOpenInTheGallery() throws Exception {
        OmMatrimony screen = openAs("kavya@example.com");
        // The gallery icon starts a separate activity rather than a fragment.
        openArunAsKavya(screen).getView().findViewById(R.id.profile_gallery).performClick();
        // getNextStartedActivity returns the intent the screen started, without Robolectric
        // launching that activity.
        android.content.Intent gallery = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(OmmProfileGallery.class.getName(), gallery.getComponent().getClassName());
        // The "gallery" extra is a JSON array string; Arun's stub profile has two photos.
        assertEquals(2, new JSONArray(gallery.getStringExtra("gallery")).length());
    }

    /** The menu's FAQ opens the FAQ page, which the server has. */
    @Test
    public void theMenusFaqOpensTheFaqPage() throws Exception {
        OmMatrimony screen = openAs("kavya@example.com");
        View dashboard = shown(screen, "profile_dashboard").getView();
        // The menu icon opens a PopupMenu; ShadowPopupMenu gives the latest one, and
        // performIdentifierAction runs the FAQ item as a tap would.
        dashboard.findViewById(R.id.open_menu).performClick();
        org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_faq, 0);
        android.webkit.WebView page = shown(screen, "info_page").getView().findViewById(R.id.webView);
        String url = org.robolectric.Shadows.shadowOf(page).getLastLoadedUrl();
        // The info page loads the FAQ from the same base URL as the API, so the expected URL is
        // the stub server's URL plus the page path.
        assertEquals(Backend.server().url() + "/ommatrimony/pages/omm_faq.html", url);
        // A real HTTP GET to the loaded URL checks that the server actually serves the page, not
        // only that the WebView was told to load it.
        java.net.HttpURLConnection faq = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(200, faq.getResponseCode());
        assertTrue(new String(faq.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("FAQ"));
    }

    /** The search form's criteria give the results list. */
    @Test
    public void aSearchListsTheProfilesThatMatch() {
        OmMatrimony screen = openAs("kavya@example.com");
        View dashboard = kavyasDashboard(screen);
        dashboard.findViewById(R.id.omm_search_profile_layout).performClick();
        View form = shown(screen, "search_profile").getView();
        // As the religion and caste pickers fill them.
        EditText religion = form.findViewById(R.id.omm_religious_edittext);
        religion.setText("Hindu");
        religion.setTag("1");
        EditText caste = form.findViewById(R.id.omm_caste_edittext);
        caste.setText("Pillai");
        caste.setTag("12");
        // The from-age picker lists the bundled ages (up to the last one); the first is picked.
        form.findViewById(R.id.omm_from_age).performClick();
        RecyclerView ages = form.findViewById(R.id.omm_navigation_recylerview);
        assertEquals(42, ages.getAdapter().getItemCount());
        // Like the match list, the picker's list has no rows until it is measured and laid out by
        // hand.
        ages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        ages.layout(0, 0, 1080, 4000);
        // Picking position 0 writes "18" into the from-age field, which the next line checks.
        ages.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("18", ((EditText) form.findViewById(R.id.omm_from_age)).getText().toString());
        // Submitting posts the criteria and replaces the form with "profile_list", which shows the
        // results.
        form.findViewById(R.id.search_btn_container).performClick();

        StubRequest search = Backend.awaitRequest("/ommatrimony/apps/api/omm_getprofileList_search.php", 10000);
        assertNotNull(search);
        // searchData is a JSON string; the check looks for the from_age pair exactly as
        // serialised, with the age as a quoted string.
        assertTrue(search.param("searchData").contains("\"from_age\":\"18\""));
        RecyclerView list = shown(screen, "profile_list").getView().findViewById(R.id.omm_profilelist_recylerview);
        // For these criteria the stub server returns one profile: Arun.
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 1));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        assertEquals("Arun", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.omm_profile_name)).getText().toString());
    }

    /** The inbox lists the requests; accepting a photo request is sent and shown. */
    @Test
    public void aPhotoRequestInTheInboxIsAccepted() {
        OmMatrimony screen = openAs("kavya@example.com");
        View dashboard = kavyasDashboard(screen);
        // fab_cart opens the inbox fragment ("profile_inbox"), not a cart.
        dashboard.findViewById(R.id.fab_cart).performClick();
        RecyclerView list = shown(screen, "profile_inbox").getView().findViewById(R.id.omm_inbox_recylerview);
        // The inbox holds two requests; row 0 is a photo request from OM1002.
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 2));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View request = list.findViewHolderForAdapterPosition(0).itemView;
        // omm_accept is the accept button of row 0.
        request.findViewById(R.id.omm_accept).performClick();

        // Accepting posts to omm_img_requestop with the requester's id, and imgAction "RA" for
        // accept.
        StubRequest accepted = Backend.awaitRequest("/ommatrimony/apps/api/omm_img_requestop.php", 10000);
        assertNotNull(accepted);
        assertEquals("OM1002", accepted.param("requestedPId"));
        assertEquals("RA", accepted.param("imgAction"));
        // The row is rebound when the answer arrives. The layout inside the loop makes the list
        // rebind the changed row, and between the change and the layout the row can be null, hence
        // the null check.
        assertTrue(Backend.await(() -> {
            list.layout(0, 0, 1080, 4000);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
            return row != null && ((TextView) row.itemView.findViewById(R.id.omm_accept)).getText().toString().equals("You accepted");
        }));
    }

    /** The own profile opens from the dashboard's edit icon; deleting it removes it on the server. */
    @Test
    public void theOwnProfileIsShownAndCanBeDeleted() {
        OmMatrimony screen = openAs("kavya@example.com");
        View profile = kavyasOwnProfile(screen);

        // Deleting asks first; the positive button of the latest AlertDialog confirms.
        profile.findViewById(R.id.delete_profile).performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The request names the own id, OM1001.
        StubRequest deleted = Backend.awaitRequest("/ommatrimony/apps/api/omm_delete_profile.php", 10000);
        assertNotNull(deleted);
        assertEquals("OM1001", deleted.param("registeredPId"));
        // After a successful delete the whole activity finishes, not just the fragment.
        assertTrue(Backend.await(screen::isFinishing));
    }

    /** Leaving the own profile before its answer arrives (held until the screen is gone) does not crash the app. */
    @Test
    public void leavingTheOwnProfileBeforeItLoadsIsSafe() throws Exception {
        OmMatrimony screen = openAs("kavya@example.com");
        View dashboard = kavyasDashboard(screen);
        // The latch holds the server's answer until the test has left the page, so the answer
        // always arrives after the fragment is detached.
        java.util.concurrent.CountDownLatch left = new java.util.concurrent.CountDownLatch(1);
        // The answer body is a success status with imgOp "M"; the test expects that to set the
        // photo label to "Manage Photos".
        byte[] answer = "{\"status\":\"S\",\"imgOp\":\"M\"}".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        // A local HttpServer on the loopback address; port 0 lets the OS choose a free port, which
        // is read back from getAddress() below.
        com.sun.net.httpserver.HttpServer held = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        // Every path is answered by this handler, on the server's own thread, which blocks on the
        // latch before replying.
        held.createContext("/", exchange -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the reply is still sent, so a waiting client is not
                // left hanging.
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        held.start();
        try {
            // URL_OMM redirects the screen's API base URL to the held server for the rest of this
            // test, so the own profile's request goes there.
            PreferenceManager.getDefaultSharedPreferences(screen).edit()
                    .putString("URL_OMM", "http://127.0.0.1:" + held.getAddress().getPort()).commit();
            dashboard.findViewById(R.id.omm_profile_edit_img).performClick();
            Fragment profile = shown(screen, "profile_edit");
            // The view is kept so it can be checked after the fragment has let go of it.
            View page = profile.getView();
            // Back pops "profile_edit" while its request is still held.
            screen.onBackPressed();
            // Lets the pop and the detach finish on the main thread.
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            // A null context shows the fragment has been detached before any answer arrived.
            assertTrue(profile.getContext() == null);
            // Releases the held answer, which now reaches a detached fragment.
            left.countDown();
            // The answer is still applied to the kept view, and the test process is still running,
            // so handling it did not crash.
            assertTrue(Backend.await(() -> ((TextView) page.findViewById(R.id.omm_add_photo_label)).getText().toString().equals("Manage Photos")));
        } finally {
            // Counting down again is harmless if it already happened, and makes sure a failed
            // assert does not leave the handler thread blocked.
            left.countDown();
            // stop(0) closes the server without waiting for open exchanges.
            held.stop(0);
        }
    }

    /** A delete the server does not take says so and hides the progress bar; the profile stays open. */
    @Test
    public void aFailedDeleteSaysSo() {
        OmMatrimony screen = openAs("kavya@example.com");
        View profile = kavyasOwnProfile(screen);
        // Points the base URL under "/down" after the profile has loaded, so only the delete
        // request is affected; the test expects that request to fail.
        PreferenceManager.getDefaultSharedPreferences(screen).edit().putString("URL_OMM", Backend.server().url() + "/down").commit();

        profile.findViewById(R.id.delete_profile).performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The failure is reported by this exact toast text.
        assertTrue(Backend.await(() -> "Error in connection. please try again".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        // The progress bar shown for the delete is hidden again on failure.
        assertEquals(View.GONE, profile.findViewById(R.id.omm_progress_bar).getVisibility());
        // The activity stays open, unlike after a successful delete.
        assertTrue(!screen.isFinishing());
    }

    /** At phone size: the dashboard's tiles are on screen (they were 0 px under a full-height View). */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void dashboardTilesShowAtPhoneSize() {
        OmMatrimony screen = openAs("kavya@example.com");
        View dashboard = kavyasDashboard(screen);
        // Runs the pending layout passes so the positions below are final.
        ShadowLooper.idleMainLooper();
        // getGlobalVisibleRect returns false when no part of the view is on screen, so each call
        // checks that its tile has a visible area.
        assertTrue(dashboard.findViewById(R.id.omm_matching_profile_layout).getGlobalVisibleRect(new Rect()));
        assertTrue(dashboard.findViewById(R.id.fab_cart).getGlobalVisibleRect(new Rect()));
    }

    /** At phone size: the list page covers the dashboard, its title above its list of rows. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void matchingListCoversTheDashboardAtPhoneSize() {
        OmMatrimony screen = openAs("kavya@example.com");
        kavyasDashboard(screen).findViewById(R.id.omm_matching_profile_layout).performClick();
        View page = shown(screen, "profile_list").getView();
        RecyclerView list = page.findViewById(R.id.omm_profilelist_recylerview);
        // Waits for both rows, so the list's height reflects its loaded content.
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 2));
        ShadowLooper.idleMainLooper();
        // A clickable page with a background keeps touches from reaching the dashboard underneath
        // and hides it from view.
        assertTrue(page.isClickable() && page.getBackground() != null);
        Rect title = new Rect(), rows = new Rect();
        assertTrue(page.findViewById(R.id.section_title).getGlobalVisibleRect(title));
        // The rows must take over 600 px and begin at or below the title's bottom edge, i.e. they
        // do not overlap the title.
        assertTrue(list.getGlobalVisibleRect(rows) && rows.height() > 600 && title.bottom <= rows.top);
    }

    /** At phone size: the own profile scrolls to each section's edit icon and its labelled values. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void ownProfileScrollsToItsEditIconsAndLabelledValues() {
        OmMatrimony screen = openAs("kavya@example.com");
        View profile = kavyasOwnProfile(screen);
        View icon = profile.findViewById(R.id.omm_family_detail_edit_icon);
        // Scrolls so that the top of the icon's row is at the top of the scroll view; the icon
        // itself would only give its offset inside that row.
        profile.findViewById(R.id.scrollview_container).scrollTo(0, ((View) icon.getParent()).getTop());
        ShadowLooper.idleMainLooper();
        assertTrue(icon.getGlobalVisibleRect(new Rect()));
        TextView type = profile.findViewById(R.id.omm_family_details_familytype);
        // The label is the first child of the row that holds the value, so the two are checked as
        // a pair.
        TextView label = (TextView) ((ViewGroup) type.getParent()).getChildAt(0);
        // Compared against the string resource rather than literal text.
        assertEquals(screen.getString(R.string.omm_label_family_type), label.getText().toString());
        assertEquals("Nuclear", type.getText().toString());
        assertTrue(label.getGlobalVisibleRect(new Rect()) && type.getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void aNewUserRegistersAndGoesOnToPhoneVerification() throws Exception {
        OmMatrimony screen = openAs("new@example.com");
        // A new account gets the landing page ("landing_registration") instead of the dashboard.
        View landing = shown(screen, "landing_registration").getView();
        // The register button reveals the form inside the same landing view, so its fields are
        // found from landing.
        landing.findViewById(R.id.omm_landing_register_btn).performClick();
        ((EditText) landing.findViewById(R.id.omm_reg_name)).setText("Meena");
        landing.findViewById(R.id.omm_reg_female).performClick();
        ((EditText) landing.findViewById(R.id.omm_reg_dob)).setText("02-03-1998");
        // The date is given as dd-MM-yyyy, as the date field holds it.
        landing.findViewById(R.id.omm_reg_submit_btn).performClick();

        StubRequest posted = Backend.awaitRequest("/ommatrimony/apps/api/omm_registration.php", 10000);
        assertNotNull(posted);
        // regData is a JSON object in one parameter; gender is sent as "F" for the female button.
        JSONObject regData = posted.jsonParam("regData");
        assertEquals("Meena", regData.getString("name"));
        assertEquals("F", regData.getString("gender"));
        assertTrue(shown(screen, "otp_phone") instanceof OtpPhoneFrag);
        // The chosen gender is also kept locally under omm_profile_gender_type.
        assertEquals("F", PreferenceManager.getDefaultSharedPreferences(screen).getString("omm_profile_gender_type", ""));

        View phone = shown(screen, "otp_phone").getView();
        ((EditText) phone.findViewById(R.id.omm_phone_number)).setText("9876543210");
        // Sending the OTP moves on to "otp_verify", which echoes the number entered.
        phone.findViewById(R.id.omm_send_otp_btn).performClick();
        View verify = shown(screen, "otp_verify").getView();
        assertEquals("9876543210", ((TextView) verify.findViewById(R.id.omm_otp_phone_text)).getText().toString());
    }

    @Test
    public void registrationWithoutANameIsNotPosted() {
        OmMatrimony screen = openAs("new@example.com");
        View landing = shown(screen, "landing_registration").getView();
        // Everything except the name is filled, so the name alone is what stops the post.
        landing.findViewById(R.id.omm_landing_register_btn).performClick();
        landing.findViewById(R.id.omm_reg_male).performClick();
        ((EditText) landing.findViewById(R.id.omm_reg_dob)).setText("02-03-1998");
        // Counts the requests the stub server has recorded, so any request caused by the click
        // would show as a difference.
        int before = Backend.server().requests().size();
        landing.findViewById(R.id.omm_reg_submit_btn).performClick();
        // Runs the click's pending main-thread work before counting again.
        ShadowLooper.idleMainLooper();
        assertEquals(before, Backend.server().requests().size());
    }

    /** A page's loading row (the null item appended while the next page loads) binds its spinner. */
    @Test
    public void loadingRowsOfTheMatchesAndTheInboxBindTheirSpinner() {
        Context app = RuntimeEnvironment.getApplication();
        RecyclerView parent = new RecyclerView(app);
        parent.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(app));
        // A single null item is what the adapters bind as a loading row, so each list holds only
        // that.
        java.util.ArrayList<InboxItem> inbox = new java.util.ArrayList<>();
        inbox.add(null);
        java.util.ArrayList<OmmProfileItem> matches = new java.util.ArrayList<>();
        matches.add(null);
        // Both adapters are typed as Adapter<ViewHolder> through the explicit type argument, so
        // one loop creates and binds a row for each.
        for (RecyclerView.Adapter<RecyclerView.ViewHolder> adapter : java.util.Arrays.<RecyclerView.Adapter<RecyclerView.ViewHolder>>asList(
                new OmmInboxAdapter(app, parent, inbox), new OmmProfileListAdapter(app, parent, matches))) {
            // Uses the adapter's own view type for position 0, so the loading-row layout is the
            // one created.
            RecyclerView.ViewHolder row = adapter.createViewHolder(parent, adapter.getItemViewType(0));
            adapter.bindViewHolder(row, 0);
            // The loading row's first child must be an indeterminate ProgressBar.
            assertTrue(((android.widget.ProgressBar) ((ViewGroup) row.itemView).getChildAt(0)).isIndeterminate());
        }
    }
}
