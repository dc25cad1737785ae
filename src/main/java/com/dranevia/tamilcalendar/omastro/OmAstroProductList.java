/*
 * Hosts the astrology product screens in one activity by stacking fragments in
 * R.id.fragment_container and handling OrderFormListener callbacks from them. onCreate reads
 * productId, landing and cancelledOrderId from the saved state or the launch intent. It then shows
 * either the product list or a product description, or finishes when landing is empty. Actions
 * that need an account go through checkSignedIn, which starts LoginActivity with a request code,
 * and onActivityResult reads the same preference flag to resume the action tied to that code. A
 * form request made while signed out is parked in the pending fields and replayed after login.
 */
package com.dranevia.tamilcalendar.omastro;

import app.astro.CancelFormFragment;
import app.astro.GstOrderFormFragment;
import app.astro.OmastroFormFragment;
import app.astro.OmastroFormFragment2;
import app.astro.OmastroFormFragment3;
import app.astro.OrderFormFragment;
import app.astro.OrderFormFragment2;
import app.astro.OrderFormFragment3;
import app.astro.AstroFormData;
import app.astro.OrderFormListener;
import app.astro.ProductListFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.LocaleHelper;
import com.dranevia.utils.LoginActivity;
import com.dranevia.utils.NetworkUtils;
import com.dranevia.utils.VolleyManager;
public class OmAstroProductList extends AppCompatActivity implements OrderFormListener {

    /**
     * Holds the fragment most recently looked up or created by onCreate, onFormDetailsLoaded or
     * saveOrder; each of them overwrites it, so it only reflects the last screen handled.
     */
    private Fragment fragment;
    private AnalyticsTracker tracker;
    /**
     * Reassigned in onCreate from saved state or the intent; the "" defaults there matter because
     * the lookups can return null and landing is later checked with isEmpty.
     */
    private String productId = "";
    private String landing = "";
    // Form request kept while the user signs in
    private String pendingFormType = "";
    private String pendingProductId = "";
    /**
     * Passed to the first fragment's arguments and kept across recreation; unlike productId and
     * landing it gets no "" default, so it may be null.
     */
    private String cancelledOrderId = "";
    private String pendingCancelledOrderId = "";
    private String pendingSelectedService = "";
    // Request codes for the login and payment screens
    private int formLoginRequestCode = 4;
    private int ordersLoginRequestCode = 5;
    private int cancelledOrdersLoginRequestCode = 6;
    /**
     * The four codes differ from each other, which is what lets onActivityResult tell which screen
     * has returned; any new code must stay distinct.
     */
    private int paymentRequestCode = 666;

    /**
     * Runs the popup menu choice from showPopup. Orders and cancelled orders open here only when
     * checkSignedIn returns true; otherwise login starts and onActivityResult opens the screen on
     * return, but without the ORDERS or CANCEL_ORDERS event. Every branch returns true, unknown
     * ids included, so a click always counts as handled.
     */
    private boolean handleMenuItem(MenuItem menuItem) {
        switch (menuItem.getItemId()) {

            case R.id.nav_profile:

                if (checkSignedIn(this.ordersLoginRequestCode)) {
                    openOrders();
                    this.tracker.logCustomEvent("OMASTRO", "omastro_action", "ORDERS", 0L);
                }

                return true;

            case R.id.nav_faq:

                // FAQ and terms open OmAstroCommonActivity with a URL from resources and an empty
                // viewType, while contact passes an empty URL and viewType "CONTACT".
                this.tracker.logCustomEvent("OMASTRO", "omastro_action", "FAQ", 0L);
                Intent intent = new Intent(this, OmAstroCommonActivity.class);
                intent.putExtra("url", getResources().getString(R.string.faq_url));
                intent.putExtra("viewType", "");
                intent.putExtra("title", "FAQ");
                startActivity(intent);

                return true;
            case R.id.nav_terms:

                this.tracker.logCustomEvent("OMASTRO", "omastro_action", "TERMS", 0L);
                Intent termsIntent = new Intent(this, OmAstroCommonActivity.class);
                termsIntent.putExtra("url", getResources().getString(R.string.terms_url));
                termsIntent.putExtra("viewType", "");
                termsIntent.putExtra("title", "Terms Of Service");
                startActivity(termsIntent);

                return true;

            case R.id.nav_contact:

                this.tracker.logCustomEvent("OMASTRO", "omastro_action", "CONTACT", 0L);
                Intent contactIntent = new Intent(this, OmAstroCommonActivity.class);
                contactIntent.putExtra("url", "");
                contactIntent.putExtra("viewType", "CONTACT");
                contactIntent.putExtra("title", "Contact Us");
                startActivity(contactIntent);

                return true;

            case R.id.nav_cancelled_orders:
                if (checkSignedIn(this.cancelledOrdersLoginRequestCode)) {
                    this.tracker.logCustomEvent("OMASTRO", "omastro_action", "CANCEL_ORDERS", 0L);
                    openCancelledOrders();
                }

                return true;

            default:
                return true;

        }
    }

    @Override
    public void onFormDetailsLoaded(AstroFormData product, String cancelledOrderId) {
        this.tracker.logCustomEvent("OMASTRO", "omastro_action", "LANDED_TO_DESCRIPTION_" + product.getAddressLine(), 0L);
        Bundle bundle = new Bundle();
        bundle.putString("productId", product.getAddressLine());
        bundle.putString("cancelledOrderId", cancelledOrderId);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        this.fragment = supportFragmentManager.findFragmentByTag("product_description");
        if (this.fragment != null) {
            supportFragmentManager.beginTransaction().remove(this.fragment);
            this.fragment = supportFragmentManager.findFragmentByTag("product_description");
        }
        if (this.fragment == null) {
            this.fragment = new ProductDescFrag();
            this.fragment.setArguments(bundle);
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, this.fragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.addToBackStack("product_description");
            transaction.commit();
        }
    }

    /**
     * Takes a View so it can serve as a click handler; going through onBackPressed keeps the
     * single-entry rule there in force.
     */
    public void finishSection(View view) {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The file and key must match the ones read in checkSignedIn and saveOrder.
        boolean isSignedIn = getSharedPreferences("com.dranevia.tamilcalendar.prefs", MODE_PRIVATE).getBoolean("IS_SIGNED_IN", false);
        // Each branch matches one request code. After form login the parked request is replayed
        // only if sign-in succeeded and both the type and the product id were parked; the parked
        // values stay set after the replay.
        if (requestCode == this.formLoginRequestCode) {
            if (isSignedIn && !this.pendingFormType.isEmpty() && !this.pendingProductId.isEmpty()) {
                saveOrder(this.pendingFormType, this.pendingProductId, this.pendingCancelledOrderId, this.pendingSelectedService);
                logLoginEvent();
            }
        } else if (requestCode == this.paymentRequestCode) {
            // -1 is Activity.RESULT_OK, so a completed payment closes this activity and passes
            // RESULT_OK on to its caller, while any other result leaves the user on the current
            // form.
            if (resultCode == -1) {
                setResult(-1);
                finish();
            }
        } else if (requestCode == this.ordersLoginRequestCode) {
            // The orders and cancelled-orders screens open only if the flag now reads true, so
            // backing out of login does nothing.
            if (isSignedIn) {
                openOrders();
                logLoginEvent();
            }
        } else if (requestCode == this.cancelledOrdersLoginRequestCode && isSignedIn) {
            openCancelledOrders();
            logLoginEvent();
        }
    }

    @Override
    public void onBackPressed() {
        // With one entry left the container holds only the first screen added in onCreate, and
        // popping it would leave an empty container, so the activity finishes instead. Example:
        // list then description gives a count of 2, and Back pops to the list; Back again sees 1
        // and finishes.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so any resource change it makes is in place when the layout
        // inflates.
        new LocaleHelper(this).applyLocale(getResources().getConfiguration());
        setContentView(R.layout.activity_omastro_product_list);
        this.tracker = new AnalyticsTracker(this);
        // After recreation the saved bundle wins over the intent, so the values written in
        // onSaveInstanceState are reused.
        if (savedInstanceState != null) {
            this.productId = savedInstanceState.getString("productId");
            this.landing = savedInstanceState.getString("landing");
            this.cancelledOrderId = savedInstanceState.getString("cancelledOrderId");
        } else {
            this.productId = getIntent().getStringExtra("productId");
            this.landing = getIntent().getStringExtra("landing");
            this.cancelledOrderId = getIntent().getStringExtra("cancelledOrderId");
        }
        if (this.productId == null) {
            this.productId = "";
        }
        if (this.landing == null) {
            this.landing = "";
        }
        // landing picks the first screen: "L" in any case, e.g. "l", shows ProductListFragment
        // tagged "product_frag"; any other non-empty value, e.g. "D", shows ProductDescFrag for
        // productId; an empty value falls through to finish below.
        if (!this.landing.isEmpty()) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            Bundle fragmentArgs = new Bundle();
            fragmentArgs.putString("productId", this.productId);
            fragmentArgs.putString("cancelledOrderId", this.cancelledOrderId);
            if (this.landing.equalsIgnoreCase("L")) {
                this.tracker.logUnused("OMASTRO_PRODUCT_LIST");
                // The tag lookup avoids adding a second copy when a fragment with this tag is
                // still found, for example one restored after recreation; in that case the method
                // returns without adding anything.
                this.fragment = supportFragmentManager.findFragmentByTag("product_frag");
                if (this.fragment != null) {
                    supportFragmentManager.beginTransaction().remove(this.fragment);
                    this.fragment = supportFragmentManager.findFragmentByTag("product_frag");
                }
                if (this.fragment == null) {
                    FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                    this.fragment = new ProductListFragment();
                    this.fragment.setArguments(fragmentArgs);
                    transaction.add(R.id.fragment_container, this.fragment, "product_frag");
                    transaction.addToBackStack("product_frag");
                    transaction.commit();
                    return;
                }
                return;
            }
            // The event name carries the product id, e.g. productId "12" gives
            // "OMASTRO_PRODUCT_DESCRIPTION_12".
            this.tracker.logUnused("OMASTRO_PRODUCT_DESCRIPTION_" + this.productId);
            this.fragment = supportFragmentManager.findFragmentByTag("product_description");
            if (this.fragment != null) {
                supportFragmentManager.beginTransaction().remove(this.fragment);
                this.fragment = supportFragmentManager.findFragmentByTag("product_description");
            }
            if (this.fragment == null) {
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                this.fragment = new ProductDescFrag();
                this.fragment.setArguments(fragmentArgs);
                transaction.add(R.id.fragment_container, this.fragment, "product_description");
                transaction.addToBackStack("product_description");
                transaction.commit();
                return;
            }
            return;
        }
        // Reached only when landing is empty, so there is no screen to show.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the Volley cache entries under these three keys when the activity is destroyed, so
        // a later request under the same keys is not served from entries left by this session.
        VolleyManager.getInstance(this).getRequestQueue().getCache().remove("OMASTRO_PRODUCT_DESC");
        VolleyManager.getInstance(this).getRequestQueue().getCache().remove("OMASTRO_PRODUCT_LIST");
        VolleyManager.getInstance(this).getRequestQueue().getCache().remove("OMASTRO_CANCEL_FORM_DETAILS");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate takes these values from the bundle after recreation instead of
        // from the intent.
        outState.putString("productId", this.productId);
        outState.putString("landing", this.landing);
        outState.putString("cancelledOrderId", this.cancelledOrderId);
    }

    public void showPopup(View view) {
        // The menu is anchored to the view passed in, and handleMenuItem receives the choice.
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater().inflate(R.menu.omastro_menu, popupMenu.getMenu());
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(menuItem -> handleMenuItem(menuItem));
    }

    @Override
    public void editOrder(String formType, String selectedProductId, String formDetails, String formCancelledOrderId) {
    }

    @Override
    public void cancelOrder(String formType, String selectedProductId, String formDetails, String formCancelledOrderId) {
        // Only the exact string "ONLINE" from NetworkUtils counts as connected; anything else
        // shows the toast. The web view is started for a result with paymentRequestCode, carrying
        // the form details and type, so onActivityResult can close this activity when it returns
        // RESULT_OK.
        if (NetworkUtils.getNetworkStatus(this).equals("ONLINE")) {
            this.tracker.logCustomEvent("OMASTRO", "omastro_action", "PAYMENT_INITIATED_" + selectedProductId, 0L);
            Intent intent = new Intent(this, OmAstroWebview.class);
            intent.putExtra("productId", selectedProductId);
            intent.putExtra("fDetails", formDetails);
            intent.putExtra("fType", formType);
            intent.putExtra("cancelledOrderId", formCancelledOrderId);
            startActivityForResult(intent, this.paymentRequestCode);
            return;
        }
        Toast.makeText(this, getResources().getString(R.string.no_internet_connection),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void saveOrder(String formType, String selectedProductId, String formCancelledOrderId, String selectedService) {
        // Checks run in order: network first, then sign-in; a form fragment is added only when
        // both pass.
        if (NetworkUtils.getNetworkStatus(this).equals("ONLINE")) {
            if (getSharedPreferences("com.dranevia.tamilcalendar.prefs", MODE_PRIVATE).getBoolean("IS_SIGNED_IN", false)) {
                // The analytics here use the activity's productId from launch, while the form
                // arguments below use selectedProductId from the caller.
                if (this.productId != null) {
                    this.tracker.logUnused("LANDED_TO_FORM_" + this.productId);
                    logItemSelected(this.productId);
                }
                this.tracker.logCustomEvent("OMASTRO", "omastro_action", "LANDED_TO_FORM_" + this.productId, 0L);
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("productId", selectedProductId);
                    bundle.putString("fType", formType);
                    bundle.putString("cancelledOrderId", formCancelledOrderId);
                    bundle.putString("canEdit", "N");
                    bundle.putString("editOrderId", "");
                    bundle.putString("selectedService", selectedService);
                    FragmentManager supportFragmentManager = getSupportFragmentManager();
                    // Same tag check as in onCreate: while a form is still found under
                    // "service_form", no new one is added.
                    this.fragment = supportFragmentManager.findFragmentByTag("service_form");
                    if (this.fragment != null) {
                        supportFragmentManager.beginTransaction().remove(this.fragment);
                        this.fragment = supportFragmentManager.findFragmentByTag("service_form");
                    }
                    if (this.fragment == null) {
                        // formType picks the form class, compared ignoring case; e.g. "abf" gives
                        // OrderFormFragment2, "ERN" gives GstOrderFormFragment and "AC" gives
                        // CancelFormFragment.
                        if (formType.equalsIgnoreCase("ABF")) {
                            this.fragment = new OrderFormFragment2();
                        } else if (formType.equalsIgnoreCase("APH")) {
                            this.fragment = new OrderFormFragment();
                        } else if (formType.equalsIgnoreCase("AP")) {
                            this.fragment = new OrderFormFragment3();
                        } else if (formType.equalsIgnoreCase("AC")) {
                            this.fragment = new CancelFormFragment();
                        } else if (formType.equalsIgnoreCase("MM")) {
                            this.fragment = new OmastroFormFragment();
                        } else if (formType.equalsIgnoreCase("ADP")) {
                            this.fragment = new OmastroFormFragment3();
                        } else if (formType.equalsIgnoreCase("ERN")) {
                            this.fragment = new GstOrderFormFragment();
                        } else if (formType.equalsIgnoreCase("RP")) {
                            this.fragment = new OmastroFormFragment2();
                        }
                        this.fragment.setArguments(bundle);
                        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                        transaction.add(R.id.fragment_container, this.fragment);
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        transaction.addToBackStack("service_form");
                        transaction.commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Signed out: park the request so that onActivityResult for formLoginRequestCode
                // can call saveOrder again with the same four values once login succeeds.
                this.pendingFormType = formType;
                this.pendingProductId = selectedProductId;
                this.pendingCancelledOrderId = formCancelledOrderId;
                this.pendingSelectedService = selectedService;
                checkSignedIn(this.formLoginRequestCode);
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_internet_connection),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void openCancelledOrders() {
        startActivity(new Intent(this, OmAstroCancledOrders.class));
    }

    public void openOrders() {
        startActivity(new Intent(this, OmAstroOrders.class));
    }

    /**
     * The same id fills both item_id and item_name.
     */
    public void logItemSelected(String itemId) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", itemId);
        bundle.putString("item_name", itemId);
        this.tracker.logViewItemList(bundle);
    }

    /**
     * Reports a login with method "google" and value 0 after an action resumed by login;
     * exceptions are printed and swallowed so the caller's flow carries on.
     */
    public void logLoginEvent() {
        try {
            if (this.tracker != null) {
                Bundle bundle = new Bundle();
                bundle.putString("method", "google");
                bundle.putInt("value", 0);
                this.tracker.logLogin(bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored IS_SIGNED_IN flag and, when it is false, also starts LoginActivity for a
     * result with the given code, so the caller stops and onActivityResult continues later.
     * Example: checkSignedIn(5) while signed out returns false, and the login result comes back
     * with requestCode 5, which opens orders.
     */
    public boolean checkSignedIn(int requestCode) {
        boolean isSignedIn = getSharedPreferences("com.dranevia.tamilcalendar.prefs", MODE_PRIVATE).getBoolean("IS_SIGNED_IN", false);
        if (!isSignedIn) {
            Intent intent = new Intent(this, LoginActivity.class);
            String str = "N";
            // Inside this branch isSignedIn is false, so CAN_CALL_SIGNOUT is always "Y" and
            // CAN_SHOW_PREMIUM_DIALOG is "N".
            intent.putExtra("CAN_CALL_SIGNOUT", isSignedIn ? str : "Y");
            intent.putExtra("CAN_SHOW_PREMIUM_DIALOG", str);
            startActivityForResult(intent, requestCode);
        }
        return isSignedIn;
    }
}
