/*
 * Tests the product list activity and the fragments it stacks: the list, a product's description
 * and the order forms. Each test starts from a reset stub backend, and most open the activity as
 * the dashboard would. The top helper finds the current screen as the last fragment the manager
 * holds. Sign-in state in the app's private preferences decides whether ordering opens a form or
 * the login screen. The URL_OTC preference picks the server, which lets tests force a failed load
 * or, in the partial payment test, use a local one-response server for the description.
 */
package com.dranevia.tamilcalendar.omastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;
import com.dranevia.utils.LoginActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.astro.OmastroFormFragment;

/** The product list the dashboard's "all services" card opens; a product opens its description, and an order opens its form. */
@RunWith(RobolectricTestRunner.class)
public class OmAstroProductListTest {

    @Before
    public void setUp() {
        Backend.start().reset();
    }

    /** Started as OmAstroDashboard starts it for a card with landing L. */
    private static OmAstroProductList open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OmAstroProductList.class)
                .putExtra("productId", "").putExtra("landing", "L");
        return Robolectric.buildActivity(OmAstroProductList.class, intent).setup().get();
    }

    /**
     * Fragments are stacked by adds, so the last one the manager lists is the screen on top. The
     * lookup throws if no fragment has been added yet.
     */
    private static Fragment top(OmAstroProductList screen) {
        List<Fragment> all = screen.getSupportFragmentManager().getFragments();
        return all.get(all.size() - 1);
    }

    /**
     * Only IS_SIGNED_IN is written, with no email; in these tests that flag alone decides between
     * opening a form and the login screen.
     */
    private static void signIn(boolean signedIn) {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("IS_SIGNED_IN", signedIn).commit();
    }

    @Test
    public void productsAreListedAndAProductOpensItsDescriptionThenItsForm() {
        OmAstroProductList screen = open();
        RecyclerView list = screen.findViewById(R.id.baseCardView);
        // The adapter is set only once the first response has been handled, so it is null-checked
        // before counting.
        assertTrue(Backend.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4));
        assertEquals("ஓம் ஆஸ்ட்ரோ சேவைகள்", ((TextView) screen.findViewById(R.id.appTitle)).getText().toString());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);

        // Position 1 is the MM1 product. Its click pushes a description fragment, and idling the
        // looper lets that transaction run.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(top(screen) instanceof ProductDescFrag);
        assertEquals("MM1", top(screen).getArguments().getString("productId"));
        View description = top(screen).getView();
        // The description loads its own data, so its container becomes visible only later.
        assertTrue(Backend.await(() -> description.findViewById(R.id.desc_container).getVisibility() == View.VISIBLE));

        // The description's order button opens the product's form (MM: the two-person form).
        signIn(true);
        // Sign-in is set just before the tap because ordering opens a form only for a signed-in
        // user, as the login test below shows.
        description.findViewById(R.id.book_service).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(top(screen) instanceof OmastroFormFragment);
        assertEquals("MM1", top(screen).getArguments().getString("productId"));
    }

    /** In the ADP, AC and RP forms, tapping another gender unticks the confirmation box. */
    @Test
    public void changingGenderUnticksTheConfirmation() {
        signIn(true);
        OmAstroProductList screen = open();
        // The two arrays run in parallel. Row i gives the form type and product id passed to
        // saveOrder, then the confirmation box and the female option inside that form.
        String[][] forms = {{"ADP", "ADP1"}, {"AC", "AP1"}, {"RP", "AP1"}};
        int[][] views = {{R.id.inputCheckBox, R.id.female}, {R.id.tcCheck, R.id.radioFemale}, {R.id.confirmCB, R.id.femaleRadioButton}};
        for (int i = 0; i < forms.length; i++) {
            // saveOrder with an empty third argument and an empty JSON array of services puts the
            // form for the given type on top of the stack.
            screen.saveOrder(forms[i][0], forms[i][1], "", "[]");
            ShadowLooper.idleMainLooper();
            View form = top(screen).getView();
            android.widget.CheckBox confirm = form.findViewById(views[i][0]);
            confirm.setChecked(true);
            form.findViewById(views[i][1]).performClick();
            // The assertion message is the form type, so a failure names the form that kept its
            // tick.
            assertTrue(forms[i][0], !confirm.isChecked());
        }
    }

    @Test
    public void signedOutOrderAsksForSignIn() {
        signIn(false);
        OmAstroProductList screen = open();
        screen.saveOrder("MM", "MM1", "", "[]");
        // When signed out, saveOrder starts the login activity instead of adding a form.
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    /** After a failed first load, Retry shows the products. */
    @Test
    public void retryAfterAFailedLoadShowsTheProducts() {
        // The failing base is set before the activity exists, so its very first load fails and
        // shows Retry.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("URL_OTC", Backend.server().url() + "/down").commit();
        OmAstroProductList screen = open();
        assertTrue(Backend.await(() -> screen.findViewById(R.id.retry).getVisibility() == View.VISIBLE));
        // The working base goes back before the retry click, so the retried load reaches the stub
        // backend.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(screen).edit().putString("URL_OTC", Backend.server().url()).commit();
        screen.findViewById(R.id.llRetryText).performClick();
        RecyclerView list = screen.findViewById(R.id.baseCardView);
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 4));
        // The list holder must be shown and the error layout gone, not merely the adapter filled.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.list_hldr).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.errorLayLv).getVisibility());
    }

    @Test
    public void anUnknownGroupClosesTheList() {
        // With an unknown group id the activity finishes, which happens after setup; hence the
        // poll on isFinishing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OmAstroProductList.class)
                .putExtra("productId", "NOSUCH").putExtra("landing", "L");
        OmAstroProductList screen = Robolectric.buildActivity(OmAstroProductList.class, intent).setup().get();
        assertTrue(Backend.await(screen::isFinishing));
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void atPhoneSizeTheProductsAreOnScreen() {
        OmAstroProductList screen = open();
        RecyclerView list = screen.findViewById(R.id.baseCardView);
        assertTrue(Backend.await(() -> list.getChildCount() > 0 && list.getChildAt(0).getGlobalVisibleRect(new Rect())));
    }

    /** The MM order form and the question form (OrderFormFragment2) show their fields and scroll to their Continue button. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void atPhoneSizeTheOrderFormsScrollToContinue() {
        signIn(true);
        OmAstroProductList screen = open();
        // saveOrder opens the MM form first, so the first row of views is checked with that form
        // on top.
        screen.saveOrder("MM", "MM1", "", "[]");
        Bundle args = new Bundle();
        for (String key : new String[] {"cancelledOrderId", "editOrderId", "selectedService"}) args.putString(key, "");
        args.putString("productId", "AP1");
        args.putString("fType", "AP");
        args.putString("canEdit", "N");
        // The question form is built here but added only when the loop reaches its row, where it
        // becomes the top fragment.
        Fragment questionForm = new app.astro.OrderFormFragment2();
        questionForm.setArguments(args);
        // Each row names a form's scroll view, a field that must show without scrolling, and the
        // Continue button that must show after scrolling to the bottom.
        int[][] views = {{R.id.scrollFrom, R.id.tvFemaleName, R.id.txtContinue}, {R.id.rltOForm, R.id.eForm_Username, R.id.tProceed}};
        for (int[] form : views) {
            if (form[0] == R.id.rltOForm) screen.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, questionForm).commitNow();
            ShadowLooper.idleMainLooper();
            View root = top(screen).getView();
            assertTrue(root.findViewById(form[1]).getGlobalVisibleRect(new Rect()));
            ScrollView scroll = root.findViewById(form[0]);
            scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
            ShadowLooper.idleMainLooper();
            assertTrue(root.findViewById(form[2]).getGlobalVisibleRect(new Rect()));
        }
    }

    /** At phone size: the APH product's form covers the description, shows its fields and posts what is typed. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void theAphFormShowsItsFieldsAndPostsWhatIsTyped() throws Exception {
        signIn(true);
        OmAstroProductList screen = open();
        RecyclerView list = screen.findViewById(R.id.baseCardView);
        // At phone size all four cards are laid out as children. Child 3 is the product whose form
        // this test fills.
        assertTrue(Backend.await(() -> list.getChildCount() == 4));
        list.getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        View description = top(screen).getView();
        assertTrue(Backend.await(() -> description.findViewById(R.id.desc_container).getVisibility() == View.VISIBLE));
        description.findViewById(R.id.book_service).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(top(screen) instanceof app.astro.OrderFormFragment);
        View form = top(screen).getView();
        // A clickable form with a background paints over the description and takes taps instead of
        // letting them through to it.
        assertTrue(form.isClickable() && form.getBackground() != null);
        int[] fields = {R.id.omastro_contact_name, R.id.omastro_contact_phone, R.id.omastro_contact_email, R.id.astro_aph_address,
                R.id.astro_aph_pooja_date, R.id.omastro_contact_message};
        // Entries line up with the fields above. The pooja date is null because it is set through
        // the date picker, not typed.
        String[] typed = {"Kumar", "9876543210", "kumar@example.com", "1 Temple St, Madurai", null, "Good health"};
        for (int i = 0; i < fields.length; i++) {
            TextView field = form.findViewById(fields[i]);
            // Each field must be on screen and must carry a non-empty hint.
            assertTrue(field.getGlobalVisibleRect(new Rect()) && field.getHint().length() > 0);
            if (typed[i] != null) field.setText(typed[i]);
        }
        form.findViewById(R.id.astro_aph_pooja_date).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 0 is January, which the posted poojaDate
        // shows as 01 in day-month-year order.
        picker.updateDate(2027, 0, 20);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ((android.widget.CheckBox) form.findViewById(R.id.astro_aph_save)).setChecked(true);
        form.findViewById(R.id.omastro_contact_submit).performClick();
        // Submit starts the payment screen, carrying the APH1 product id, rather than posting the
        // order itself.
        Intent pay = shadowOf(screen).getNextStartedActivity();
        assertEquals("APH1", pay.getStringExtra("productId"));
        // Building the web view activity from that intent is what sends the buy request to the
        // stub.
        Robolectric.buildActivity(OmAstroWebview.class, pay).setup();
        com.dranevia.stubserver.StubRequest buy = Backend.awaitRequest("/apps/api/get_omastro_buyproduct.php", 10000);
        // fDetails is a JSON parameter that holds the typed fields under their own keys, with the
        // message sent as question.
        org.json.JSONObject posted = buy.jsonParam("fDetails");
        assertEquals("Kumar", posted.getString("name"));
        assertEquals("20-01-2027", posted.getString("poojaDate"));
        assertEquals("1 Temple St, Madurai", posted.getString("address"));
        assertEquals("Good health", posted.getString("question"));
    }

    /** A 25% partial payment on a Rs 800 order (Rs 600 plus a preselected Rs 200 service) meets a Rs 500 minimum and opens the form. */
    @Test
    public void aPartialPaymentOnAnOrderMeetingTheMinimumOpensTheForm() throws Exception {
        signIn(true);
        // The description the local server returns has a base price of 600 and a preselected
        // Report service at 200, so the order totals 800. It sets a minimum order of 500 with the
        // minimum check on, and partial payment at 25 percent. 25 percent of 800 is 200, which
        // replaces the [PRICE] placeholder in the button text.
        byte[] description = new org.json.JSONObject().put("status", "S").put("productId", "MM1").put("title", "Match")
                .put("btnText", "Book [PRICE]").put("formType", "MM").put("bprice", "600").put("pbprice", "N")
                .put("morderVal", "500").put("chkmoVal", "Y").put("vchkBox", "Y").put("payType", "PP").put("percentage", 25)
                .put("canShowFP", "Y").put("canShowPP", "Y").put("canShowOrderBtn", "Y").put("isEnquiry", "N").put("contactType", "C")
                .put("data", new org.json.JSONObject().put("list", new org.json.JSONArray().put(new org.json.JSONObject()
                        .put("type", "checkbox").put("data", new org.json.JSONArray().put(new org.json.JSONObject().put("enable", "Y")
                                .put("isChk", "Y").put("title", "Report").put("price", "200").put("code", "R1"))))))
                .toString().getBytes(StandardCharsets.UTF_8);
        // Port 0 on the loopback address takes a free port, which is read back below to build the
        // base URL.
        HttpServer descServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The handler ignores the request, so every path gets the same description body.
        descServer.createContext("/", exchange -> {
            // The length given is the exact byte count, so the body is sent with a fixed length
            // rather than chunked.
            exchange.sendResponseHeaders(200, description.length);
            exchange.getResponseBody().write(description);
            exchange.close();
        });
        descServer.start();
        try {
            androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("URL_OTC", "http://127.0.0.1:" + descServer.getAddress().getPort()).commit();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), OmAstroProductList.class)
                    .putExtra("productId", "MM1").putExtra("landing", "D");
            // Landing D with product id MM1 opens that product's description directly instead of
            // the list.
            OmAstroProductList screen = Robolectric.buildActivity(OmAstroProductList.class, intent).setup().get();
            ShadowLooper.idleMainLooper();
            View page = top(screen).getView();
            assertTrue(Backend.await(() -> page.findViewById(R.id.desc_container).getVisibility() == View.VISIBLE));
            // Once the description has loaded from the local server, the base goes back to the
            // stub backend so the requests that follow reach it.
            androidx.preference.PreferenceManager.getDefaultSharedPreferences(screen).edit().putString("URL_OTC", Backend.server().url()).commit();
            page.findViewById(R.id.pay_partial).performClick();
            // Choosing partial payment switches the button price from the full amount to the
            // partial one.
            assertEquals("Book 200", ((TextView) page.findViewById(R.id.book_service)).getText().toString());
            page.findViewById(R.id.book_service).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(top(screen) instanceof OmastroFormFragment);
        } finally {
            // The server is stopped in finally, with no delay, so its port is released even if an
            // assertion fails.
            descServer.stop(0);
        }
    }
}
