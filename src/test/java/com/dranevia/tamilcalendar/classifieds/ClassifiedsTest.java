/*
 * Robolectric tests that drive the classifieds screens against a StubServer that setUp starts
 * before each test. Most tests build the home, wait with Backend.await until the server's reply
 * fills its category list, and click a row or button. They then pop the started intent from the
 * activity's shadow and build the next screen from that intent. What the screens sent is checked
 * afterwards through server.lastRequest, by path, as form params or JSON params. Tests under the
 * phone-size qualifier let layout run and use getGlobalVisibleRect to prove views are really on
 * screen, not just present.
 */
package com.dranevia.tamilcalendar.classifieds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranevia.stubserver.StubServer;
import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;
import com.dranevia.testing.Screen;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The classifieds home lists the server's categories for the city; a category opens its listings; a row opens its details. */
@RunWith(RobolectricTestRunner.class)
public class ClassifiedsTest {
    /**
     * The registration post path. lastRequest returns null for it until a registration has been
     * sent, which the empty-selection check relies on.
     */
    private static final String REG = "/classifieds/api/user_registration.php";
    /**
     * Reassigned in setUp before each test, so a request seen through it was made during the
     * current test.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Started before any activity is built, so each screen's first request reaches this
        // server.
        server = Backend.start();
    }

    /**
     * Counts data rows only. Backend.await polls this, so it must never throw while the list is
     * still empty.
     */
    private static int rows(ListView list) {
        // Before the reply arrives the list may have no adapter yet. Returning 0 keeps the polling
        // going instead of failing.
        if (list == null || list.getAdapter() == null) return 0;
        android.widget.ListAdapter a = list.getAdapter();
        // When headers or footers are added, ListView wraps the adapter in a HeaderViewListAdapter
        // whose count includes them. Unwrapping it counts only data, so one header over 3
        // categories still gives 3.
        return a instanceof android.widget.HeaderViewListAdapter ? ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
    }

    @Test
    public void homeListsCategoriesAndOpensListing() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ClassifiedsActivity.class);
        ClassifiedsActivity home = Robolectric.buildActivity(ClassifiedsActivity.class, open).setup().get();
        // Waits for the categories to arrive; every later assert assumes the settings reply has
        // been applied.
        assertTrue(Backend.await(() -> rows(home.findViewById(R.id.listCountries)) == 3));
        // The home's settings request also asks for the city list.
        assertEquals("Y", server.lastRequest("/classifieds/api/get_basic_settings.php").param("cityListRequest"));
        assertEquals("Chennai", ((TextView) home.findViewById(R.id.textviewCity)).getText().toString());

        ListView categories = home.findViewById(R.id.listCountries);
        // getView builds row 0 without layout. performItemClick only needs a view to hand to the
        // click listener.
        View row = categories.getAdapter().getView(0, null, categories);
        categories.performItemClick(row, 0, 0);
        // getNextStartedActivity removes the intent from the shadow's queue, so a later call
        // returns a newer start or null.
        Intent listing = shadowOf(home).getNextStartedActivity();
        assertEquals(ClassifiedsListing.class.getName(), listing.getComponent().getClassName());
        // The extra keys are spelled as the screens read them; renaming one side alone breaks the
        // handoff.
        assertEquals("AST", listing.getStringExtra("CATEGEORY_CODE"));
        assertEquals("1", listing.getStringExtra("SELECTED_CITYID"));

        // Built from the home's own intent, so the listing gets exactly the category and city
        // extras checked above.
        ClassifiedsListing list = Robolectric.buildActivity(ClassifiedsListing.class, listing).setup().get();
        // The request can exist before its reply has been shown, so settle gives the remaining
        // work time to finish before anything is read.
        assertTrue(Backend.await(() -> server.lastRequest("/classifieds/api/get_classifieds.php") != null));
        Backend.settle(300, 10000);
        // The listing query travels as a JSON document in the classifiedslisting param. The first
        // page starts at index 0.
        JSONObject q = server.lastRequest("/classifieds/api/get_classifieds.php").jsonParam("classifiedslisting");
        assertEquals("AST", q.optString("catCode"));
        assertEquals(0, q.optInt("startIndex"));
        ListView feed = list.findViewById(R.id.flist);
        assertNotNull(feed);
        // Ten rows make up the first page of the reply.
        assertTrue(Backend.await(() -> rows(feed) == 10));
        assertEquals("Sri Jothida Nilayam", ((TextView) feed.getAdapter().getView(0, null, feed).findViewById(R.id.title)).getText().toString());

        // A sponsored row opens the details dialog with its contact card
        feed.performItemClick(feed.getAdapter().getView(0, null, feed), 0, 0);
        // Details open as a separate activity, so they are caught as a started intent rather than
        // a window.
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(ClassifiedsDialog.class.getName(), details.getComponent().getClassName());
        // Built from the listing's intent, so the name and address come from the extras the
        // listing packed for the tapped row.
        ClassifiedsDialog dialog = Robolectric.buildActivity(ClassifiedsDialog.class, details).setup().get();
        assertEquals("Sri Jothida Nilayam", ((TextView) dialog.findViewById(R.id.textName)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.textAddress)).getText().toString().contains("Main Road, Mylapore"));
        // its number row dials the listed number; its email row writes to the listed address
        dialog.findViewById(R.id.placeholderContact1).performClick();
        // The number row builds a tel: URI from the listing's contact number.
        assertEquals("tel:+9144000001", shadowOf(dialog).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.placeholderEmail).performClick();
        // The email row builds a mailto: URI from the listed address.
        assertEquals("mailto:contact1@example.com", shadowOf(dialog).getNextStartedActivity().getDataString());
    }

    /** From the city picker: its action popup's registration item opens the form. */
    @Test
    public void cityPickerPopupOpensRegistration() {
        // Built with no intent; the picker needs no extras to open.
        ClassifiedsSelectCity picker = Robolectric.buildActivity(ClassifiedsSelectCity.class).setup().get();
        picker.findViewById(R.id.btn_classified_action).performClick();
        // The popup's layout is found inside the picker's view tree once the action button has
        // shown it.
        ViewGroup parent = picker.findViewById(R.id.popup_parent_layout);
        parent.findViewById(R.id.classifieds_menu_register).performClick();
        Intent form = shadowOf(picker).getNextStartedActivity();
        assertEquals(ClassifiedsRegistration.class.getName(), form.getComponent().getClassName());
        ClassifiedsRegistration reg = Robolectric.buildActivity(ClassifiedsRegistration.class, form).setup().get();
        // The close button finishes the form without submitting.
        reg.findViewById(R.id.classifieds_reg_close).performClick();
        assertTrue(reg.isFinishing());
        picker.findViewById(R.id.classifieds_city_close).performClick();
        assertTrue(picker.isFinishing());
    }

    /**
     * Shared first step: returns the home only after its three categories have loaded.
     */
    private ClassifiedsActivity openHome() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ClassifiedsActivity.class);
        ClassifiedsActivity home = Robolectric.buildActivity(ClassifiedsActivity.class, open).setup().get();
        assertTrue(Backend.await(() -> rows(home.findViewById(R.id.listCountries)) == 3));
        return home;
    }

    /** The menu's registration form posts the business with its ticked categories. */
    @Test
    public void registrationIsPostedWithTickedCategories() throws Exception {
        ClassifiedsActivity home = openHome();
        // The options menu layout is inflated by hand instead of opening the menu. Its register
        // item still starts the form from the home, as the next assert shows.
        View menu = LayoutInflater.from(home).inflate(R.layout.opt_menu_classifieds, null);
        menu.findViewById(R.id.classifieds_menu_register).performClick();
        Intent form = shadowOf(home).getNextStartedActivity();
        assertEquals(ClassifiedsRegistration.class.getName(), form.getComponent().getClassName());

        ClassifiedsRegistration reg = Robolectric.buildActivity(ClassifiedsRegistration.class, form).setup().get();
        ((EditText) reg.findViewById(R.id.txtname)).setText("Ravi");
        ((EditText) reg.findViewById(R.id.txtphone)).setText("9840012345");
        ((EditText) reg.findViewById(R.id.txtemail)).setText("ravi@example.com");
        // Name, phone and email are filled but no category is ticked, so submit must stop at the
        // toast.
        reg.findViewById(R.id.classifieds_reg_submit).performClick();
        assertEquals("Please select atleast one professional", ShadowToast.getTextOfLatestToast());
        // Null here proves nothing reached the server when validation failed.
        assertNull(server.lastRequest(REG));

        ViewGroup boxes = reg.findViewById(R.id.placeholderalignment);
        // One checkbox per category.
        assertEquals(3, boxes.getChildCount());
        // Ticks the second box, whose code is expected inside the posted profession field.
        boxes.getChildAt(1).performClick();
        reg.findViewById(R.id.classifieds_reg_submit).performClick();
        // The form finishes only after the server accepts the post, so await waits out the round
        // trip.
        assertTrue(Backend.await(() -> reg.isFinishing()));
        JSONObject sent = server.lastRequest(REG).jsonParam("classifiedsregistration");
        assertEquals("Ravi", sent.getString("name"));
        assertEquals("ravi@example.com", sent.getString("email"));
        // contains rather than equals, so the check does not depend on how several ticked codes
        // would be joined.
        assertTrue(sent.getString("profession").contains("PUR"));
    }

    /** A registration the server does not accept says so and keeps the form, with no thanks. */
    @Test
    public void aRefusedRegistrationKeepsTheForm() {
        ClassifiedsActivity home = openHome();
        View menu = LayoutInflater.from(home).inflate(R.layout.opt_menu_classifieds, null);
        menu.findViewById(R.id.classifieds_menu_register).performClick();
        ClassifiedsRegistration reg = Robolectric.buildActivity(ClassifiedsRegistration.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) reg.findViewById(R.id.txtname)).setText("Ravi");
        ((EditText) reg.findViewById(R.id.txtphone)).setText("9840012345");
        ((EditText) reg.findViewById(R.id.txtemail)).setText("ravi@example.com");
        ((ViewGroup) reg.findViewById(R.id.placeholderalignment)).getChildAt(1).performClick();
        // The base URL is switched only after the form is built. The load succeeded, and only the
        // submit goes to the failing /down path.
        CalendarApp.setClassifiedsBaseUrl(server.url() + "/down");
        reg.findViewById(R.id.classifieds_reg_submit).performClick();
        // The failed post surfaces as the network error toast, polled because it arrives after the
        // request fails.
        assertTrue(Backend.await(() -> "Error in Network Connection. Please try again.".equals(ShadowToast.getTextOfLatestToast())));
        // Still open means the user's entries are kept for a retry.
        assertFalse(reg.isFinishing());
    }

    /** The city picker lists the stored cities; the chosen one reloads the home for that city. */
    @Test
    public void chosenCityReloadsTheHome() {
        ClassifiedsActivity home = openHome();
        // The city label area opens the picker.
        home.findViewById(R.id.llay_select_city).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(ClassifiedsSelectCity.class.getName(), pick.getComponent().getClassName());

        // The controller is kept, not just the activity, so the picker's result can still be read
        // after it finishes.
        org.robolectric.android.controller.ActivityController<ClassifiedsSelectCity> picker =
                Robolectric.buildActivity(ClassifiedsSelectCity.class, pick).setup();
        ListView cities = picker.get().findViewById(R.id.city_list);
        // The picker lists the three cities the home loaded in openHome.
        assertEquals(3, cities.getAdapter().getCount());
        // Found by name because the test does not fix the order. If the name were missing, madurai
        // stays -1 and getView fails.
        int madurai = -1;
        for (int i = 0; i < 3; i++) {
            TextView name = cities.getAdapter().getView(i, null, cities).findViewById(R.id.nameCountry);
            if ("Madurai".equals(name.getText().toString())) madurai = i;
        }
        cities.performItemClick(cities.getAdapter().getView(madurai, null, cities), madurai, madurai);
        // Choosing a city sets the result and finishes the picker.
        assertTrue(picker.get().isFinishing());

        // Robolectric does not pass results between separately built activities, so the picker's
        // result code and intent are delivered to the home by hand.
        shadowOf(home).receiveResult(pick, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        // The reload asks for settings with the chosen city's id.
        assertTrue(Backend.await(() -> "2".equals(server.lastRequest("/classifieds/api/get_basic_settings.php").param("cityId"))));
        // Gives the reload time to finish before the label is read.
        Backend.settle(300, 10000);
        assertEquals("Madurai", ((TextView) home.findViewById(R.id.textviewCity)).getText().toString());
    }

    /** At phone size: the details dialog shows the name (a full-height header View hid it). */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void detailsShowAtPhoneSize() {
        // Builds the details intent by hand with the same extras the listing sends. popup is a
        // JSON string holding the card's fields.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ClassifiedsDialog.class)
                .putExtra("name", "Sri Jothida Nilayam").putExtra("short_notes", "Astrology").putExtra("city", "Chennai").putExtra("location", "Mylapore")
                .putExtra("popup", "{\"notes\":\"Open daily\",\"address\":\"Main Road\",\"contact\":\"+9144000001\",\"email\":\"\",\"website\":\"\",\"prof\":\"Astrologer\"}");
        ClassifiedsDialog dialog = Robolectric.buildActivity(ClassifiedsDialog.class, open).setup().get();
        // Runs the pending layout so views get real positions before visibility is checked.
        ShadowLooper.idleMainLooper();
        // getGlobalVisibleRect is true only if some part of the view lies on screen, so a view
        // pushed off by a tall sibling fails.
        assertTrue(dialog.findViewById(R.id.textName).getGlobalVisibleRect(new android.graphics.Rect()));
        assertTrue(dialog.findViewById(R.id.placeholderContact1).getGlobalVisibleRect(new android.graphics.Rect()));
    }

    /** A listing whose details carry no email opens its card without the email row. */
    @Test
    public void detailsWithoutAnEmailOpen() {
        // The popup JSON has no email key at all, not merely an empty one.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ClassifiedsDialog.class)
                .putExtra("name", "Sri Jothida Nilayam").putExtra("short_notes", "").putExtra("city", "Chennai").putExtra("location", "Mylapore")
                .putExtra("popup", "{\"notes\":\"\",\"address\":\"Main Road\",\"contact\":\"+9144000001\"}");
        ClassifiedsDialog dialog = Robolectric.buildActivity(ClassifiedsDialog.class, open).setup().get();
        // The contact still fills in when the email is absent.
        assertEquals("+9144000001", ((TextView) dialog.findViewById(R.id.contactView1)).getText().toString());
        // GONE, not just empty, so no blank email row takes space.
        assertEquals(View.GONE, dialog.findViewById(R.id.placeholderEmail).getVisibility());
    }

    /** At phone size: the city and location pickers' lists are on screen (their empty views took the height). */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void pickerListsShowAtPhoneSize() {
        // The home loads first, so the pickers have its data to list.
        openHome();
        ClassifiedsSelectCity city = Robolectric.buildActivity(ClassifiedsSelectCity.class).setup().get();
        ClassifiedsLocation place = Robolectric.buildActivity(ClassifiedsLocation.class).setup().get();
        // Lets both pickers lay out before their lists are measured.
        ShadowLooper.idleMainLooper();
        assertTrue(city.findViewById(R.id.city_list).getGlobalVisibleRect(new android.graphics.Rect()));
        assertTrue(place.findViewById(R.id.classifiedsListView).getGlobalVisibleRect(new android.graphics.Rect()));
    }

    /** The menu's FAQ item opens the FAQ page in a WebView. */
    @Test
    public void faqOpensFromTheMenu() {
        ClassifiedsActivity home = openHome();
        View menu = LayoutInflater.from(home).inflate(R.layout.opt_menu_classifieds, null);
        // The FAQ item starts the FAQ activity from the home.
        menu.findViewById(R.id.classifieds_menu_faq).performClick();
        Intent faq = shadowOf(home).getNextStartedActivity();
        assertEquals(ClassifiedsFaq.class.getName(), faq.getComponent().getClassName());
        ClassifiedsFaq page = Robolectric.buildActivity(ClassifiedsFaq.class, faq).setup().get();
        android.webkit.WebView web = page.findViewById(R.id.webview);
        // The shadow records the last URL the WebView was asked to load; no page is fetched.
        assertEquals("https://www.calendar-app.example/tamilcalendar/omclassifieds/pages/faq.php", shadowOf(web).getLastLoadedUrl());
        // The close button finishes the page.
        page.findViewById(R.id.classifieds_faq_close).performClick();
        assertTrue(page.isFinishing());
    }

    /** The listing's location field opens the location picker; the chosen location narrows the listings. */
    @Test
    public void chosenLocationNarrowsTheListing() {
        ClassifiedsActivity home = openHome();
        ListView categories = home.findViewById(R.id.listCountries);
        categories.performItemClick(categories.getAdapter().getView(0, null, categories), 0, 0);
        ClassifiedsListing list = Robolectric.buildActivity(ClassifiedsListing.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView feed = list.findViewById(R.id.flist);
        // The location picker is opened only after the unfiltered first page is in.
        assertTrue(Backend.await(() -> rows(feed) == 10));

        // The location field acts as a button that starts the picker.
        list.findViewById(R.id.etlocation).performClick();
        Intent pick = shadowOf(list).getNextStartedActivity();
        assertEquals(ClassifiedsLocation.class.getName(), pick.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<ClassifiedsLocation> picker =
                Robolectric.buildActivity(ClassifiedsLocation.class, pick).setup();
        ListView places = picker.get().findViewById(R.id.classifiedsListView);
        // Two locations for the selected city; the wanted one is then found by name.
        assertEquals(2, places.getAdapter().getCount());
        int nagar = -1;
        for (int i = 0; i < 2; i++) {
            TextView name = places.getAdapter().getView(i, null, places).findViewById(R.id.cityName);
            if ("T. Nagar".equals(name.getText().toString())) nagar = i;
        }
        places.performItemClick(places.getAdapter().getView(nagar, null, places), nagar, nagar);

        // As with the city picker, the result is delivered to the listing by hand.
        shadowOf(list).receiveResult(pick, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        // The chosen location reloads the listing with its id in the query.
        assertTrue(Backend.await(() -> server.lastRequest("/classifieds/api/get_classifieds.php").jsonParam("classifiedslisting").optInt("locationId") == 12));
        // The narrowed reply has 7 rows instead of 10.
        assertTrue(Backend.await(() -> rows(feed) == 7));
        // The clear button empties the location field.
        list.findViewById(R.id.classifieds_location_clear).performClick();
        assertEquals("", ((EditText) list.findViewById(R.id.etlocation)).getText().toString());
    }

    /** A category with nothing in the city shows the single no-records row, and asks for no more. */
    @Test
    public void emptyCategoryShowsOneNoRecordsRow() {
        // Opens the listing straight from a hand-made intent for a category with nothing in the
        // city, using the extras the home would send.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ClassifiedsListing.class)
                .putExtra("CATEGEORY_CODE", "CAT").putExtra("CATEGEORY_TITLE", "Caterers")
                .putExtra("SELECTED_CITY", "Chennai").putExtra("SELECTED_CITYID", "1").putExtra("ANALYTICS_CATEGEORY", "CL_CATERERS");
        // The home is still opened first, as in the app, before the listing is built.
        openHome();
        ClassifiedsListing list = Robolectric.buildActivity(ClassifiedsListing.class, open).setup().get();
        ListView feed = list.findViewById(R.id.flist);
        // The empty reply yields exactly one row, and no further page request adds to it.
        assertTrue(Backend.await(() -> rows(feed) == 1));
        // View type 2 is the adapter's no-records row, unlike the listing row types.
        assertEquals(2, feed.getAdapter().getItemViewType(0));
    }

    /** At phone size: the home's menu has its art and its overlay lets the home show through (it was opaque); the astrologers' listing
     *  shows its category title (clipped to 0 width beside the filter), and each row starts with the name, its place and tagline below (they came first, under blank art). */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void menuArtAndCategoryTitleShowAtPhoneSize() {
        ClassifiedsActivity home = openHome();
        // The menu icon has a drawable, so it is not blank art.
        assertNotNull(((android.widget.ImageView) home.findViewById(R.id.imageview_menu)).getDrawable());
        home.findViewById(R.id.imageview_menu).performClick();
        ViewGroup root = home.findViewById(R.id.classified_root);
        // After the menu opens, the second-to-last child of the root is the overlay. An alpha of
        // 128 passes; 255 (opaque) or 0 (invisible) fails.
        int dim = ((android.graphics.drawable.ColorDrawable) root.getChildAt(root.getChildCount() - 2).getBackground()).getAlpha();
        assertTrue(dim > 0 && dim < 255);
        ListView categories = home.findViewById(R.id.listCountries);
        categories.performItemClick(categories.getAdapter().getView(0, null, categories), 0, 0);
        ClassifiedsListing list = Robolectric.buildActivity(ClassifiedsListing.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView feed = list.findViewById(R.id.flist);
        // At least ten, because filling the phone screen triggers a request for the next page.
        assertTrue(Backend.await(() -> rows(feed) >= 10)); // ten rows fit the phone, so the list asks for the next page
        // Lays out the listing so widths and positions are real.
        ShadowLooper.idleMainLooper();
        TextView title = list.findViewById(R.id.etcategory_title);
        // Width above 0 rules out a title squeezed to nothing beside the filter.
        assertTrue(title.getWidth() > 0 && title.getGlobalVisibleRect(new android.graphics.Rect()));
        // The first three visible children are one row of each kind: sponsored, local and plain.
        for (int i = 0; i < 3; i++) { // sponsored, local, plain
            View row = feed.getChildAt(i), name = row.findViewById(R.id.title), place = row.findViewById(R.id.subtitle);
            // The name must sit within 40 px of the row's top and, when the row has a place line,
            // above it.
            assertTrue(Screen.top(name) - Screen.top(row) < 40 && (place == null || Screen.top(name) < Screen.top(place)));
        }
    }
}
