/*
 * Opens the RevenueCat paywall as soon as the screen is created and closes with RESULT_OK once the
 * paywall reports back. A purchase that brings any active entitlement sets RC_SUBSCRIPTION in the
 * app's private preferences, and purchases are then synced through UserInfoProvider. Cancel and
 * error results change no preferences but still finish the screen, and the system back button does
 * nothing here.
 */
package com.dranevia.tamilcalendar.donate;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.OptIn;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.FontScaleHelper;
import com.dranevia.utils.UserInfoProvider;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.ui.revenuecatui.ExperimentalPreviewRevenueCatUIPurchasesAPI;
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallActivityLauncher;
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallResult;
import com.revenuecat.purchases.ui.revenuecatui.activity.PaywallResultHandler;

import java.util.Set;

/**
 * Activity that displays a paywall using the RevenueCat Paywalls API.
 *
 * RevenueCat handles all subscription/purchase logic and UI rendering.
 * This class only launches the paywall and handles the result.
 */
@OptIn(markerClass = com.revenuecat.purchases.ui.revenuecatui.ExperimentalPreviewRevenueCatUIPurchasesAPI.class)
public class SubsActivity extends AppCompatActivity
        implements PaywallResultHandler {

    /**
     * Delivers the paywall outcome to this class's onActivityResult(PaywallResult).
     */
    PaywallActivityLauncher paylauncher;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        new FontScaleHelper( this ).applyFontScale(
                getResources().getConfiguration());
        setContentView( R.layout.activity_subs );
        getWindow().getDecorView().setBackgroundColor(
                ContextCompat.getColor( this, R.color.appThemeWhiteColor ) );

        // If creating or launching the paywall throws, a toast is shown and the screen stays open.
        try {
            paylauncher = new PaywallActivityLauncher(
                    this, this);
            paylauncher.launch();

        } catch (Exception e){
            Toast.makeText(this, "Something went wrong...", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    };

    /**
     * Every handled paywall result ends here, so the caller receives RESULT_OK even after a cancel
     * or an error.
     */
    public void FinishLoginActivity(){
        setResult( Activity.RESULT_OK );
        finish();
    }

    @Override
    public void onActivityResult( @NonNull PaywallResult result ) {
        // Receives the paywall outcome; this is the PaywallResultHandler callback, not the
        // Activity result overload.
        if ( result instanceof PaywallResult.Cancelled ) {
            // Paywall was cancelled by the user

        } else if ( result instanceof PaywallResult.Purchased ) {
            //The user activated an entitlement
            PaywallResult.Purchased purchased = (PaywallResult.Purchased) result;
            Set<String> entitlementIds =
                    purchased.getCustomerInfo().getEntitlements().getAll().keySet();
            // The flag is set if at least one entitlement on the customer info is active; inactive
            // ones leave it as it was.
            for ( String entitlementId: entitlementIds ) {
                EntitlementInfo entitlementInfo =
                        purchased.getCustomerInfo().getEntitlements().get( entitlementId );
                if ( entitlementInfo.isActive() ) {
                    getSharedPreferences(
                            "com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE )
                            .edit()
                            .putBoolean( "RC_SUBSCRIPTION", true )
                            .apply();
                }
            }
            // Purchases are synced after the entitlement check, whether or not an active
            // entitlement was found.
            UserInfoProvider userInfoProvider = new UserInfoProvider( this );
            userInfoProvider.syncPurchasesUser();

        } else if ( result instanceof PaywallResult.Error ) {
            // Paywall finished with an error
        } else{
            // Any result type other than the three handled ones throws, and the activity does not
            // finish.
            throw new IllegalArgumentException( "IllegalArgumentException" );
        }
        FinishLoginActivity();
    }
}
