/*
 * Runs the one-time donation purchase through Google Play Billing and handles what follows it.
 * onCreate builds the BillingClient and connects. A successful setup queries the three in-app
 * products and passes their details as JSON to a DonateFragment, which reports the chosen plan
 * back through onDonate. onDonate maps the plan to a product and launches the billing flow, and
 * purchasesListener receives the outcome. A completed purchase is recorded in shared preferences,
 * consumed and posted to a server, then followed by either a login dialog or a success dialog. The
 * loaded product list is shared between these steps, so a plan can be bought only after product
 * details have arrived.
 */
package com.dranevia.tamilcalendar.donate;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.FontScaleHelper;
import com.dranevia.utils.InputValidator;
import com.dranevia.utils.LoginActivity;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;
import com.google.android.gms.common.SignInButton;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DonateActivity extends AppCompatActivity implements DonateListener {

    /**
     * Created in onCreate and ended in onDestroy, where it is set back to null so the setup
     * listener can tell that the activity no longer owns a client.
     */
    private BillingClient           billingClient;
    private AnalyticsTracker        analytics;
    /**
     * Product id of the last matched plan, used only to build analytics labels; it stays null
     * until handlePlanClick matches a plan, so an earlier event label reads, for example,
     * "null_Cancelled".
     */
    private String                  selectedProductId;
    /**
     * prefs is the app's named private store for donation and sign-in flags; defaultPrefs supplies
     * the ENGLISH_VIEW language setting.
     */
    SharedPreferences               defaultPrefs, prefs;
    /**
     * Chooses between English and Tamil strings for the toolbar title and the dialog texts; read
     * once in onCreate.
     */
    boolean                         englishView;
    /**
     * Kept in a field so onActivityResult can dismiss it once sign-in succeeds.
     */
    Dialog                          loginDialog;
    /**
     * Request code that ties the LoginActivity launch in openLoginScreen to its result in
     * onActivityResult.
     */
    int                             loginRequestCode=4;
    /**
     * Raw list holding the ProductDetails from the last successful query; handlePlanClick casts
     * its entries and reads positions 0 to 2.
     */
    List                            productDetailsList;
    UserInfoProvider                requestDataProvider;;
    /**
     * Shown while product details load and hidden when the donate fragment is added.
     */
    private View                    loadingIndicator;

    /**
     * In-app product ids queried together; positions 0, 1 and 2 go with plans 2, 5 and 10 in
     * handlePlanClick.
     */
    private static final String[] PRODUCT_IDS = { "donate_1", "donate_2", "donate_3" };

    // -----------------------------------------------------------------
    // Activity lifecycle
    // -----------------------------------------------------------------

    @Override
    public void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );
        new FontScaleHelper( this ).applyFontScale(
                getResources().getConfiguration());
        setContentView( R.layout.activity_donate );

        // A restored instance is closed rather than rebuilt; finish() only schedules the close, so
        // the rest of onCreate still runs, including the billing connection.
        if ( savedInstanceState != null ) {
            finish();
        }

        analytics = new AnalyticsTracker( this );

        prefs           = getSharedPreferences(
                "com.dranevia.tamilcalendar.prefs",
                Context.MODE_PRIVATE );
        defaultPrefs    = PreferenceManager.getDefaultSharedPreferences(
                this );

        TextView toolBarTitle;
        toolBarTitle        = ( TextView ) findViewById( R.id.toolBar_title );
        // The language flag is read once here, so the dialogs opened later use this value even if
        // the setting changes while the screen is open.
        englishView         = defaultPrefs.getBoolean( "ENGLISH_VIEW", false );
        toolBarTitle.setText( ( englishView ) ?
                R.string.app_name_english :
                R.string.app_name_tamil );

        ImageView backImageView = findViewById( R.id.back_btn);
        backImageView.setOnClickListener(this::onBackButtonClicked);

        requestDataProvider = new UserInfoProvider( this );

        loadingIndicator = (ProgressBar) findViewById( R.id.loadingIndicator );

        // A fresh instance has no client yet, so a new one is built and connected; the setup
        // outcome arrives in billingStateListener.
        if ( billingClient == null ) {
            billingClient = BillingClient.newBuilder( this )
                    .setListener(purchasesListener)
                    .enablePendingPurchases()
                    .build();
            billingClient.startConnection( billingStateListener );
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState(outState);
        // Any saved bundle, including this marker, makes onCreate close the recreated activity.
        outState.putBoolean( "DONATESCREEN", true );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        // The toolbar home button closes the screen; the call still falls through to the
        // superclass.
        switch ( item.getItemId() ) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the Play Billing connection and clears billingClient, which the setup listener
        // checks before it queries products.
        if ( billingClient != null ) {
            billingClient.endConnection();
            billingClient = null;
            purchasesListener = null;
            billingStateListener = null;
        }
    }

    // -----------------------------------------------------------------
    // BillingClient listeners
    // -----------------------------------------------------------------

    BillingClientStateListener billingStateListener =
            new BillingClientStateListener() {

                // No reconnect happens here; onDonate starts a new connection when the client is
                // not ready.
                @Override
                public void onBillingServiceDisconnected() {
                }

                @Override
                public void onBillingSetupFinished(
                        @NonNull BillingResult billingResult ) {
                    // Products are queried only after a successful setup while the activity still
                    // owns a client. On any other code nothing happens, and the loading indicator
                    // stays visible. A reconnect started from onDonate passes through here again
                    // and repeats the query.
                    if ( billingResult.getResponseCode()
                            == BillingClient.BillingResponseCode.OK
                            && billingClient != null ) {
                        queryProductDetails();
                    }
                }
            };

    PurchasesUpdatedListener purchasesListener =
            new PurchasesUpdatedListener() {

                @Override
                public void onPurchasesUpdated(
                        @NonNull BillingResult billingResult,
                        @Nullable List<Purchase> purchases ) {

                    // Only an OK result goes through the purchase handling; each other listed code
                    // only logs an analytics event labelled with selectedProductId.
                    if ( billingResult.getResponseCode()
                            == BillingClient.BillingResponseCode.OK ) {
                        try {
                            // Only the first purchase in the list is handled.
                            if ( purchases != null
                                    && purchases.size() > 0 ) {
                                Purchase purchase = purchases.get(0);
                                // Recording, consuming and posting happen only for a purchase in
                                // the PURCHASED state; a purchase in any other state skips them.
                                if ( purchase != null
                                        && purchase.getPurchaseState()
                                        == Purchase.PurchaseState.PURCHASED ) {
                                    // The original purchase JSON is wrapped in a one-element
                                    // array, e.g. [{...}], and stored as a string.
                                    JSONArray purchaseJsonArray
                                            = new JSONArray();
                                    purchaseJsonArray.put( 0,
                                            new JSONObject(
                                                    purchase.getOriginalJson() ) );

                                    JSONArray productIdArray
                                            = new JSONArray();
                                    // Every product id on the purchase is copied, so a purchase of
                                    // one product is stored as ["donate_2"].
                                    int productCount
                                            = purchase.getSkus().size();
                                    for ( int i = 0;
                                          i < productCount; i++ ) {
                                        productIdArray.put( i,
                                                purchase.getSkus().get( i ) );
                                    }

                                    // The flags and both JSON strings are written before the
                                    // consume and the server post below.
                                    prefs.edit().putBoolean(
                                            "CAN_REPOST_DONATION",
                                            false ).apply();
                                    prefs.edit().putBoolean(
                                            "IS_DONATED", true ).apply();
                                    prefs.edit().putString(
                                            "DONATION_PURCHASED_JSON",
                                            purchaseJsonArray.toString()
                                    ).apply();
                                    prefs.edit().putString(
                                            "DONATION_PRODUCT_ID",
                                            productIdArray.toString() ).apply();

                                    // Consuming the token lets the same one-time product be bought
                                    // again; onConsumeFinished receives the outcome.
                                    consumePurchase(
                                            purchase.getPurchaseToken()
                                    );

                                    // The request is sent asynchronously through Volley; its reply
                                    // is handled in handleDonationResponse.
                                    postDonation();
                                }

                                // The success event and the dialogs below follow whenever the list
                                // is non-empty, whatever the purchase state.
                                analytics.logCustomEvent( "Donate",
                                        "donate_action",
                                        selectedProductId
                                                + "_Success", 0 );

                                // A user who is not signed in gets the login dialog instead, and a
                                // completed sign-in later opens the success dialog from
                                // onActivityResult.
                                if ( !prefs.getBoolean(
                                        "IS_SIGNED_IN", false ) ) {
                                    LoginDialog( "Y" );
                                } else {
                                    showPremiumAlertDialog();
                                }
                            }
                        } catch ( Exception e ) {
                            // Any error in this block is only printed, and the steps after the
                            // failing one are skipped.
                            e.printStackTrace();
                        }
                    } else if ( billingResult.getResponseCode()
                            == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED ) {
                        analytics.logCustomEvent( "Donate",
                                "donate_action",
                                selectedProductId
                                        + "_Already_Owned", 0 );
                    } else if ( billingResult.getResponseCode()
                            == BillingClient.BillingResponseCode.ITEM_NOT_OWNED ) {
                        analytics.logCustomEvent( "Donate",
                                "donate_action",
                                selectedProductId
                                        + "_Not_Owned", 0 );
                    } else if ( billingResult.getResponseCode()
                            == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE ) {
                        analytics.logCustomEvent( "Donate",
                                "donate_action",
                                selectedProductId
                                        + "_Billing_Unavailable", 0 );
                    } else if ( billingResult.getResponseCode()
                            == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE ) {
                        analytics.logCustomEvent( "Donate",
                                "donate_action",
                                selectedProductId
                                        + "_Item_Unavailable", 0 );
                    } else if ( billingResult.getResponseCode()
                            == BillingClient.BillingResponseCode.USER_CANCELED ) {
                        analytics.logCustomEvent( "Donate",
                                "donate_action",
                                selectedProductId
                                        + "_Cancelled", 0 );
                    } else if ( billingResult.getResponseCode()
                            == BillingClient.BillingResponseCode.ERROR ) {
                        analytics.logCustomEvent( "Donate",
                                "donate_action",
                                selectedProductId
                                        + "_Failed", 0 );
                    } else if ( billingResult.getResponseCode()
                            == BillingClient.BillingResponseCode.DEVELOPER_ERROR
                            || billingResult.getResponseCode()
                            == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED
                            || billingResult.getResponseCode()
                            == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED ) {
                        // No analytics for these codes
                    }
                }
            };

    // -----------------------------------------------------------------
    // Product details
    // -----------------------------------------------------------------

    public void queryProductDetails() {
        // Ids are copied in PRODUCT_IDS order into a single query for in-app products.
        List<String> productIds = new ArrayList<>();
        productIds.add( PRODUCT_IDS[0] );
        productIds.add( PRODUCT_IDS[1] );
        productIds.add( PRODUCT_IDS[2] );

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for ( String id : productIds ) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId( id )
                            .setProductType( BillingClient.ProductType.INAPP )
                            .build()
            );
        }

        QueryProductDetailsParams queryParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList( productList )
                        .build();

        // The reply arrives asynchronously in onProductDetailsLoaded.
        billingClient.queryProductDetailsAsync( queryParams,
                (billingResult, productDetails) ->
                        onProductDetailsLoaded( billingResult, productDetails ) );
    }

    /**
     * Turns the product details reply into a JSON string for the donate fragment, or closes the
     * screen when no product could be described; a non-OK reply or a null list does nothing.
     */
    private void onProductDetailsLoaded(
            BillingResult billingResult,
            List<ProductDetails> productDetails ) {

        if ( billingResult.getResponseCode()
                == BillingClient.BillingResponseCode.OK
                && productDetails != null ) {

            // The list is kept in the order it was returned, because handlePlanClick reads its
            // entries by position.
            productDetailsList = productDetails;

            JSONArray productIdDetails = new JSONArray();
            // i advances only after a product is added, so a product whose JSON fails to build
            // leaves no gap in the array.
            int i = 0;
            for ( ProductDetails details : productDetails ) {
                JSONObject jo = new JSONObject();
                try {
                    jo.put( "productId", details.getProductId() );
                    // Price and currency come from the one-time purchase offer that INAPP products
                    // carry.
                    jo.put( "price",
                            details.getOneTimePurchaseOfferDetails()
                                    .getFormattedPrice() );
                    jo.put( "title", details.getTitle() );
                    jo.put( "description", details.getDescription() );
                    jo.put( "type", details.getProductType() );
                    jo.put( "priceCurrencyCode",
                            details.getOneTimePurchaseOfferDetails()
                                    .getPriceCurrencyCode() );

                    productIdDetails.put( i, jo );
                    i++;
                } catch ( JSONException e ) {
                    e.printStackTrace();
                }
            }

            // With at least one product, the fragment receives the array under "inAppDetails";
            // with none, an error toast is shown and the screen closes.
            if ( productIdDetails.length() != 0 ) {
                Bundle args = new Bundle();
                args.putString( "inAppDetails", productIdDetails.toString() );
                showDonateFragment( args );
            } else {
                Toast.makeText( DonateActivity.this,
                        getResources().getString(
                                R.string.product_fetch_error_msg ),
                        Toast.LENGTH_SHORT ).show();
                finish();
            }
        }
    }

    // -----------------------------------------------------------------
    // Purchase flow
    // -----------------------------------------------------------------

    private void launchPurchaseFlow( ProductDetails productDetails ) {
        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails( productDetails )
                                .build()
                );

        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList( productDetailsParamsList )
                        .build();

        // Opens the Play purchase sheet for the single given product; the outcome comes back in
        // purchasesListener, not from this call.
        billingClient.launchBillingFlow( this, billingFlowParams );
    }

    public void consumePurchase( String purchaseToken ) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken( purchaseToken )
                        .build();

        billingClient.consumeAsync( consumeParams,
                (billingResult, token) ->
                        onConsumeFinished( billingResult, token ) );
    }

    private static void onConsumeFinished(
            BillingResult billingResult, String purchaseToken ) {
        // Consume result is not used
    }

    // -----------------------------------------------------------------
    // Donate fragment display
    // -----------------------------------------------------------------

    private void showDonateFragment( Bundle args ) {

        // Hiding the indicator is posted to the UI thread, so it works whichever thread delivers
        // the product details.
        runOnUiThread( () -> hideLoading() );

        FragmentManager fragManager = getSupportFragmentManager();

        // The fragment is looked up by the same "donate" tag used in the add below.
        Fragment priorFragment =
                fragManager.findFragmentByTag( "donate" );
        if ( priorFragment != null ) {
            fragManager.beginTransaction()
                    .remove( priorFragment ).commit();
        }

        if ( priorFragment == null ) {
            FragmentTransaction ft = fragManager.beginTransaction();
            DonateFragment donateFragment = new DonateFragment();
            ft.add( R.id.donate_fragment,
                    DonateFragment.getInstance( args ),
                    "donate" );
            // commitAllowingStateLoss lets the add go ahead even if the activity state has already
            // been saved, since product details can arrive at any time.
            ft.commitAllowingStateLoss();
        }
    }

    private void hideLoading() {
        loadingIndicator.setVisibility( View.GONE );
    }

    /**
     * The toolbar back arrow behaves like the system back button.
     */
    private void onBackButtonClicked( View view ) {
        onBackPressed();
    }

    // -----------------------------------------------------------------
    // Post-donation server sync
    // -----------------------------------------------------------------

    private void handleDonationResponse( String response ) {
        // Only a reply whose vStatus is "S", in any case, updates anything. For example,
        // {"vStatus":"s","DPATTERN":{"value":"..."}} sets SERVER_DONATION from the pattern value
        // and saves the premium preference. A missing key throws JSONException, which is caught
        // and printed, leaving prefs unchanged.
        if ( response != null ) {
            try {
                JSONObject jsonObject = new JSONObject( response );
                String status = jsonObject.getString( "vStatus" );
                if ( status.equalsIgnoreCase( "S" ) ) {
                    JSONObject vPattern = jsonObject.getJSONObject( "DPATTERN" );
                    String pattern = vPattern.getString( "value" );
                    boolean isServerDonation =
                            InputValidator.containsDigit( pattern );
                    prefs.edit().putBoolean(
                            "SERVER_DONATION",
                            isServerDonation ).apply();

                    // The premium preference is saved only after a successful server reply.
                    PremiumPref.Companion.savePremiumPref( this );
                }
            } catch ( Exception ex ) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * A failed post is dropped and changes no preferences.
     */
    private static void onPostDonationError( VolleyError error ) {
    }

    private void postDonation() {
        // The base URL comes from the "OTC" key, and the fixed PHP path is appended to it.
        String apiUrl = new UrlProvider( this )
                .getUrlForKey( "OTC" );
        apiUrl += "/apps/api/get_post_donation.php";

        StringRequest volleyJsonRequest =
                new StringRequest(
                        Request.Method.POST,
                        apiUrl,
                        this::handleDonationResponse,
                        DonateActivity::onPostDonationError ) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Volley calls getParams when it builds the POST body, so the four JSON
                        // strings are read at send time, not when the request is created.
                        Map<String, String> params = new HashMap<>();
                        params.put( "appDetails",
                                requestDataProvider.getAppInfoJson() );
                        params.put( "userDetails",
                                requestDataProvider.getUserInfoJson() );
                        params.put( "dPurchaseDetails",
                                requestDataProvider.getDonationPurchasedJson() );
                        params.put( "dProductDetails",
                                requestDataProvider.getDonationProductId() );
                        return params;
                    }
                };

        VolleyManager.getInstance( DonateActivity.this ).addRequestWithTag(
                volleyJsonRequest,
                "DONATION" );
    }

    // -----------------------------------------------------------------
    // Dialog helpers
    // -----------------------------------------------------------------

    public void FitDialogWindow( Dialog dialog ) {
        // Makes the dialog full-width with a transparent background, so only the layout's own
        // shape shows. The copied attributes are applied after show(), once the window is on
        // screen.
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable( Color.TRANSPARENT ) );
        WindowManager.LayoutParams windowLayoutParams =
                new WindowManager.LayoutParams();
        windowLayoutParams.copyFrom( dialog.getWindow().getAttributes() );
        windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes( windowLayoutParams );
    }

    /**
     * Builds and shows the sign-in prompt; canCallSignOut is passed unchanged to LoginActivity as
     * CAN_CALL_SIGNOUT.
     */
    public void LoginDialog( String canCallSignOut ) {
        loginDialog = new Dialog( this );
        loginDialog.requestWindowFeature(
                Window.FEATURE_NO_TITLE );
        loginDialog.setContentView( R.layout.dialog_login );
        loginDialog.setCancelable( true );
        TextView premiumDialog_title =
                loginDialog.findViewById( R.id.dialog_title_text );
        premiumDialog_title.setText( ( englishView ) ?
                getString( R.string.premium_app_name_english ) :
                getString( R.string.premium_app_name_tamil ) );

        ImageView dialog_close_tv =
                loginDialog.findViewById( R.id.dialog_close_tv );
        dialog_close_tv.setOnClickListener(
                this::dismissLoginDialog );

        TextView dialog_text =
                loginDialog.findViewById( R.id.dialog_text );
        String dialogText = ( englishView ) ?
                getString( R.string.donate_alert_dialog_text_english ) :
                getString( R.string.donate_alert_dialog_text_tamil );
        dialog_text.setText( getSpannedText( dialogText ) );

        SignInButton button =
                loginDialog.findViewById( R.id.sign_in_button );
        // Replaces the label on the Google sign-in button with the app's own text.
        setGooglePlusButtonText( button, getString( R.string.login_button_text ) );
        button.setOnClickListener( view ->
                openLoginScreen( canCallSignOut, view ) );

        FitDialogWindow( loginDialog );
    }

    private void dismissLoginDialog( View view ) {
        loginDialog.dismiss();
    }

    /**
     * CAN_SHOW_PREMIUM_DIALOG is sent as "N", and the success dialog is shown here from
     * onActivityResult instead.
     */
    private void openLoginScreen( String canCallSignOut, View view ) {
        Intent loginIntent =
                new Intent( this, LoginActivity.class );
        loginIntent.putExtra( "CAN_CALL_SIGNOUT", canCallSignOut );
        loginIntent.putExtra( "CAN_SHOW_PREMIUM_DIALOG", "N" );
        // The result returns to onActivityResult under loginRequestCode.
        startActivityForResult( loginIntent, loginRequestCode );
    }

    /**
     * Shows the thank-you dialog. The restart note and the restart button appear only while
     * CAN_SHOW_RESTART_BTN is true, which is the default until restartApp clears it.
     */
    private void showPremiumAlertDialog() {

        Dialog premiumDialog = new Dialog( this );
        premiumDialog.requestWindowFeature(
                Window.FEATURE_NO_TITLE );
        premiumDialog.setContentView( R.layout.dialog_premium );
        premiumDialog.setCancelable( true );
        TextView premiumDialog_title =
                premiumDialog.findViewById( R.id.dialog_title_text );
        premiumDialog_title.setText( ( englishView ) ?
                getString( R.string.premium_app_name_english ) :
                getString( R.string.premium_app_name_tamil ) );

        TextView  dialog_text =
                premiumDialog.findViewById( R.id.dialog_text );
        boolean canShowRestartBtn = prefs
                .getBoolean( "CAN_SHOW_RESTART_BTN", true );
        String restartAppText = "";
        if ( canShowRestartBtn )  {
            restartAppText = ( englishView ) ?
                    getString( R.string.restart_app_text_english ) :
                    getString( R.string.restart_app_text_tamil );
        }
        String dialogText = ( englishView ) ?
                getString( R.string.donate_success_text_english ) :
                getString( R.string.donate_success_text_tamil );
        // Both texts are joined before getSpannedText parses the span tags, so its offsets refer
        // to the combined text.
        dialog_text.setText( getSpannedText( dialogText + restartAppText ) );

        AppCompatButton restartApp_btn =
                premiumDialog.findViewById( R.id.restart_app_btn );
        if ( canShowRestartBtn )  {
            restartApp_btn.setVisibility( View.VISIBLE );
        } else {
            restartApp_btn.setVisibility( View.GONE );
        }
        restartApp_btn.setOnClickListener(
                view -> restartApp(
                        premiumDialog,
                        view ) );

        ImageView dialog_close_tv =
                premiumDialog.findViewById( R.id.dialog_close_tv );
        dialog_close_tv.setOnClickListener(
                view -> dismissDialog(
                        premiumDialog,
                        view ) );

        FitDialogWindow( premiumDialog );
    }

    /**
     * Clears the restart flag first, so later success dialogs hide the button, then opens the
     * app's launch activity with FLAG_ACTIVITY_CLEAR_TOP.
     */
    private void restartApp( Dialog dialog, View view ) {
        dialog.dismiss();
        prefs.edit().putBoolean( "CAN_SHOW_RESTART_BTN", false ).apply();

        Context ctx = getBaseContext();
        PackageManager pm = ctx.getPackageManager();

        Intent startActivity = pm.getLaunchIntentForPackage(
                getApplicationContext().getPackageName() );

        startActivity.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );

        startActivity( startActivity );
    }

    private static void dismissDialog( Dialog dialog, View view ) {
        dialog.dismiss();
    }

    /**
     * Only the first TextView child of the sign-in button is restyled and relabelled, because the
     * loop returns there.
     */
    protected void setGooglePlusButtonText(
            SignInButton signInButton, String buttonText ) {
        for ( int i = 0; i < signInButton.getChildCount(); i++ ) {
            View v = signInButton.getChildAt( i );
            if ( v instanceof TextView ) {
                TextView tv = (TextView) v;
                tv.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension( R.dimen.signin_button_text_size ) );
                tv.setTypeface( null, Typeface.BOLD );
                tv.setText( buttonText );
                return;
            }
        }
    }

    /**
     * Strips the <SPAN1> and <SPAN2> tag pairs and colours the text each pair enclosed. Each
     * offset is read after the tags found earlier have been removed, so it points into the
     * shortened string. Example: in "Pay <SPAN1>now</SPAN1>", dPosi is 4; removing the opening tag
     * gives "Pay now</SPAN1>", where dBPosi is 7; the final text "Pay now" is coloured from 4 to
     * 7, that is "now".
     */
    public Spannable getSpannedText( String text ) {

        int dPosi = text.indexOf( "<SPAN1>" );
        text = text.replace( "<SPAN1>", "" );
        int dBPosi = text.indexOf( "</SPAN1>" );
        text = text.replace( "</SPAN1>", "" );

        int dPosi2 = text.indexOf( "<SPAN2>" );
        text = text.replace( "<SPAN2>", "" );
        int dBPosi2 = text.indexOf( "</SPAN2>" );
        text = text.replace( "</SPAN2>", "" );

        Spannable word = new SpannableString( text );

        // A span is set only when both its opening and its closing tag were found; replace removes
        // every copy of a tag, but only the first pair is coloured.
        if ( dPosi != -1 && dBPosi != -1 ) {
            word.setSpan(
                    new ForegroundColorSpan( ContextCompat.getColor(
                            this, R.color.appThemePurpleDarkColor ) ),
                    dPosi, dBPosi, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        }
        if ( dPosi2 != -1 && dBPosi2 != -1 ) {
            word.setSpan( new ForegroundColorSpan( ContextCompat.getColor(
                            this, R.color.appThemePurpleDarkColor ) ),
                    dPosi2, dBPosi2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        }
        return word;
    }

    // -----------------------------------------------------------------
    // Plan click
    // -----------------------------------------------------------------

    public void handlePlanClick( final int plan ) {

        // Plan values 2, 5 and 10 pick the product details at positions 0, 1 and 2, so
        // productDetailsList must be loaded and hold at least three entries. Any other value
        // launches nothing but still logs a click under the previous selectedProductId.
        if ( plan == 2 ) {
            selectedProductId = PRODUCT_IDS[0];
            launchPurchaseFlow( ( ProductDetails )
                    productDetailsList.get( 0 ) );
        } else if ( plan == 5 ) {
            selectedProductId = PRODUCT_IDS[1];
            launchPurchaseFlow( ( ProductDetails )
                    productDetailsList.get( 1 ) );
        } else if ( plan == 10 ) {
            selectedProductId = PRODUCT_IDS[2];
            launchPurchaseFlow( ( ProductDetails )
                    productDetailsList.get( 2 ) );
        }

        analytics.logCustomEvent( "Donate",
                "donate_action",
                selectedProductId + "_Clicked", 0 );
    }

    @Override
    public void onDonate( int plan ) {
        // A plan of 0 launches nothing and logs nothing.
        if ( plan == 0 ) {
            return;
        }
        // When the client is not connected, the user sees a toast and a new connection starts. Its
        // successful setup queries the products again, but the tap itself is not replayed, so the
        // user picks the plan again.
        if ( billingClient.isReady() ) {
            handlePlanClick( plan );
        } else {
            Toast.makeText(
                    DonateActivity.this,
                    getResources().getString( R.string.iap_error_message ),
                    Toast.LENGTH_SHORT ).show();
            billingClient.startConnection( billingStateListener );
        }
    }

    // -----------------------------------------------------------------
    // Activity result
    // -----------------------------------------------------------------

    @Override
    protected void onActivityResult( int requestCode,
                                     int resultCode,
                                     Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );

        // Only the sign-in launched by openLoginScreen is handled, and the IS_SIGNED_IN flag, not
        // resultCode, decides the outcome.
        if ( requestCode == loginRequestCode ) {
            if ( prefs.getBoolean( "IS_SIGNED_IN", false ) ) {
                if ( loginDialog != null ) {
                    loginDialog.dismiss();
                }
                showPremiumAlertDialog();
            } else {
                // A sign-in that did not complete is logged as a login event with the method
                // "donation_login".
                Bundle params = new Bundle();
                params.putString( "method", "donation_login" );
                analytics.logLogin( params );
            }
        }
    }
}
