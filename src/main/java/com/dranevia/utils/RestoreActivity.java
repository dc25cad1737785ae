/*
 * Restores a user's earlier purchases from the server, records the outcome in preferences, then
 * closes. onCreate reads the token, language choice and CAN_SHOW_PREMIUM_DIALOG flag, then posts
 * one request. handleRestoreResponse parses the reply, stores donation, subscription and premium
 * flags plus an authorization token, and either finishes or opens a premium dialog. Every exit
 * goes through finishWithResult, which always reports RESULT_OK, so callers must read the stored
 * flags to learn the outcome. The back key does nothing, so the screen stays until the reply, an
 * error, or the dialog closes it.
 */
package com.dranevia.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.donate.PremiumPref;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RestoreActivity
        extends AppCompatActivity {

    /**
     * Points at the app's named preference file once onCreate runs; onRestartClick relies on it
     * being set.
     */
    SharedPreferences prefs = null;
    UserInfoProvider purchaseInfo;
    AnalyticsTracker analytics;
    /**
     * When premiumDialogFlag is "Y", the dialog opens after a successful restore. The flag comes
     * from the launching intent and survives recreation through onSaveInstanceState.
     */
    private String authToken, premiumDialogFlag;
    /**
     * Chooses English over Tamil strings in the dialog. It is read from the default preferences,
     * not the named file that holds the purchase flags.
     */
    private boolean englishView;

    private void requestRestore() {
        UrlProvider urlProvider = new UrlProvider(this);
        // The host comes from UrlProvider under key "OTC"; only the path is fixed here.
        String url = urlProvider.getUrlForKey("OTC") + "/apps/api/get_login_restore.php";

        StringRequest mPostStringRequestQueue = new StringRequest(Request.Method.POST, url, this::handleRestoreResponse, this::onRestoreError) {
            // Volley calls this when it builds the POST body, so purchaseInfo and authToken are
            // read at send time, not when the request object is created.
            @Override
            protected Map getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("appDetails", purchaseInfo.getAppInfoJson());
                params.put("userDetails", purchaseInfo.getUserInfoJson());
                params.put("sProductDetails", purchaseInfo.getProductDetails());
                params.put("sPurchaseDetails", purchaseInfo.getPurchasedJson());
                params.put("dPurchaseDetails", purchaseInfo.getDonationPurchasedJson());
                params.put("dProductDetails", purchaseInfo.getDonationProductId());
                params.put("eToken", authToken);

                return params;
            }
        };

        VolleyManager.getInstance(this).addRequestWithTag(mPostStringRequestQueue, "RESTORE");
    }

    /**
     * A reply without vStatus "S" (any case) finishes without touching preferences. A missing key
     * throws JSONException, which also finishes.
     */
    private void handleRestoreResponse(String response) {
        //--To check whether the subscription is updated.
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                //Status not success
                if (!jsonObject.getString("vStatus").equalsIgnoreCase("S")) {
                    finishWithResult();
                    return;
                }
                //extract patterns to validate
                JSONObject subscriptionStatus = jsonObject.getJSONObject("PATTERN");
                JSONObject donationStatus = jsonObject.getJSONObject("DPATTERN");
                // All three pattern objects must be present; if any is missing, the JSONException
                // path finishes without saving anything.
                JSONObject otcStatus = jsonObject.getJSONObject("SUBSPATTERN");

                //validate subscription and update shared preference based on validation results
                boolean isSubscriptionUpdated = InputValidator.containsDigit(subscriptionStatus.getString("value")),
                        isDonationUpdated = InputValidator.containsDigit(donationStatus.getString("value")),
                        isOtcPremiumUpdated = InputValidator.containsDigit(otcStatus.getString("value"));

                // optString yields an empty string when "authorization" is absent, so the stored
                // token is overwritten with "" in that case.
                String authorizationInfo = jsonObject.optString("authorization");
                // apply updates the in-memory preferences at once, so PremiumPref.savePremiumPref,
                // called right after, can read the new flags from the same file.
                prefs = this.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
                prefs.edit().putBoolean("SERVER_DONATION", isDonationUpdated).apply();
                prefs.edit().putBoolean("SERVER_SUBSCRIPTION", isSubscriptionUpdated).apply();
                prefs.edit().putBoolean("OTC_PREMIUM_PLAN", isOtcPremiumUpdated).apply();
                prefs.edit().putString("AUTHORIZATION_TOKEN", authorizationInfo).apply();

                // Update Premium payment info to Shared Preference
                PremiumPref.Companion.savePremiumPref(this);

                // A restored OTC premium plan alone is saved but brings no toast, analytics event
                // or dialog; only a donation or subscription does.
                if (isSubscriptionUpdated || isDonationUpdated) {
                    //--Log donation details for analytics.
                    if (isDonationUpdated) {
                        // The label carries the app version name, so version X logs "RESTORE_VX".
                        // A donation and a subscription restored together log two events.
                        analytics.logCustomEvent("Donation",
                                "donate_action",
                                "RESTORE_V" + purchaseInfo.getAppVersionName(), 0L);
                    }
                    //--Log subscription details for analytics.
                    if (isSubscriptionUpdated) {
                        analytics.logCustomEvent("Subscription",
                                "donate_action",
                                "RESTORE_V" + purchaseInfo.getAppVersionName(), 0L);
                    }
                    Toast.makeText(this, "Your previous purchase has been " +
                            "restored successfully!", Toast.LENGTH_SHORT).show();

                    //Show premium alert dialog
                    if (premiumDialogFlag.equalsIgnoreCase("Y")) {
                        showPremiumAlertDialog();
                    } else {
                        // Without the dialog, the restart flag is stored as true and the activity
                        // closes at once.
                        prefs = this.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
                        prefs.edit().putBoolean("CAN_SHOW_RESTART_BTN", true).apply();
                        finishWithResult();
                    }
                } else {
                    finishWithResult();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                finishWithResult();
            }
        } else {
            finishWithResult();
        }
    }

    /**
     * A network or server error finishes like a failed restore, leaving the stored flags as they
     * were.
     */
    private void onRestoreError(VolleyError volleyError) {
        finishWithResult();
    }


    /**
     * Clears the restart flag, then relaunches the app's launch activity with CLEAR_TOP. This
     * activity is not finished here.
     */
    private void onRestartClick(Dialog dialog, View view) {
        dialog.dismiss();
        prefs.edit().putBoolean("CAN_SHOW_RESTART_BTN", false).apply();
        // Restart Flow
        Intent mStartActivity = this.getBaseContext()
                .getPackageManager()
                .getLaunchIntentForPackage(getApplicationContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mStartActivity);

    }

    /**
     * Runs when the dialog is cancelled, for example with the back key while it is up, and
     * finishes like the close icon.
     */
    private void onDialogCancel(DialogInterface dialogInterface) {
        finishWithResult();
    }


    private void onDialogCloseClick(Dialog dialog, View view) {
        dialog.dismiss();
        finishWithResult();
    }

    /**
     * Builds the premium dialog from custom_premium_dialog. Nothing appears until FitDialogWindow,
     * the last call, shows it.
     */
    private void showPremiumAlertDialog() {
        prefs = this.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_premium_dialog);
        dialog.setCancelable(true);

        TextView profileTitle = dialog.findViewById(R.id.titleTV);
        profileTitle.setText(englishView ? getString(R.string.premium_plan_activated_title_en) : getString(R.string.premium_plan_activated_title_tam));

        TextView msgView = dialog.findViewById(R.id.msgTV);

        prefs.edit().putBoolean("CAN_SHOW_RESTART_BTN", true).apply();
        // The flag is written as true just above, so this read yields true. The restart text and
        // button are therefore always shown, and the default argument never matters.
        boolean canShowRestartBtn = prefs.getBoolean("CAN_SHOW_RESTART_BTN", true);


        String closePreMsg = englishView ? getString(R.string.premium_plan_activated_msg_en_) : getString(R.string.premium_plan_activated_msg_tam);
        // The message is the language-specific text followed by the restart text. Any SPAN markers
        // in it are coloured by getSpannedText.
        String closePostMsg = canShowRestartBtn ? (englishView ? getString(R.string.btn_restart_flow_en_) : getString(R.string.btn_restart_flow_tam_)) : "";
        String premiumMsg = closePreMsg + closePostMsg;
        msgView.setText(getSpannedText(premiumMsg));

        AppCompatButton restartBtn = dialog.findViewById(R.id.btn_restart);
        if (canShowRestartBtn) {
            restartBtn.setVisibility(View.VISIBLE);
        } else {
            restartBtn.setVisibility(View.GONE);
        }
        restartBtn.setOnClickListener(view -> onRestartClick(dialog, view));
        dialog.setOnCancelListener(this::onDialogCancel);

        ImageView imageView = dialog.findViewById(R.id.imageClose);
        imageView.setOnClickListener(view -> onDialogCloseClick(dialog, view));
        FitDialogWindow(dialog);
    }


    /**
     * Makes the window background transparent so only the layout's own drawing shows. It then
     * stretches the dialog to full width with height fitted to its content, applying these
     * attributes after show().
     */
    public void FitDialogWindow(Dialog dialog) {
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Reports RESULT_OK whatever the restore outcome.
     */
    public void finishWithResult() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * The device back button is disabled on this screen
     */

    @Override
    public void onBackPressed() {

    }

    /**
     * Removes <SPAN1>, </SPAN1>, <SPAN2> and </SPAN2> in that order, taking each position after
     * the earlier removals, so the positions index the cleaned text. For example, "Hi
     * <SPAN1>Bob</SPAN1>!" gives start 3, then "Hi Bob</SPAN1>!" gives stop 6, so "Bob" at 3..6 in
     * "Hi Bob!" is coloured. Positions are right only when each marker occurs once and the SPAN1
     * pair comes before the SPAN2 pair.
     */
    public Spannable getSpannedText(String text) {

        int startI = text.indexOf("<SPAN1>");
        text = text.replace("<SPAN1>", "");

        int stopI = text.indexOf("</SPAN1>");
        text = text.replace("</SPAN1>", "");

        int startII = text.indexOf("<SPAN2>");
        text = text.replace("<SPAN2>", "");

        int stopII = text.indexOf("</SPAN2>");
        text = text.replace("</SPAN2>", "");

        Spannable spanText = new SpannableString(text);

        // A pair is coloured only when both its markers were found; a lone marker is simply
        // removed.
        if (startI != -1 && stopI != -1) {
            //set font color
            ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorTextBlue4));
            spanText.setSpan(foregroundSpan, startI, stopI, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (startII != -1 && stopII != -1) {
            ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorTextBlue4));
            spanText.setSpan(foregroundSpan, startII, stopII, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spanText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies to current Activity
        FontScaleHelper fontScaleHelper = new FontScaleHelper(this);
        fontScaleHelper.applyFontScale(getResources().getConfiguration());
        setContentView(R.layout.restore_activity);
        Window window = getWindow();
        window.getDecorView().setBackgroundColor(ContextCompat.getColor(this, R.color.activityBg));
        prefs = this.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        // The token defaults to empty when none is stored and is sent as eToken either way.
        authToken = prefs.getString("USER_EMAIL_TOKEN_ID", "");
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        englishView = sharedPreferences.getBoolean("ENGLISH_VIEW", false);
        analytics = new AnalyticsTracker(this);
        purchaseInfo = new UserInfoProvider(this);

        // After recreation, the saved flag takes precedence over the intent extra. requestRestore
        // still runs again below, so a recreated screen sends a second request.
        if (savedInstanceState != null) {
            premiumDialogFlag = savedInstanceState.getString("CAN_SHOW_PREMIUM_DIALOG");
        } else {
            premiumDialogFlag = getIntent().getStringExtra("CAN_SHOW_PREMIUM_DIALOG");
        }

        requestRestore();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the dialog choice across recreation, paired with the read in onCreate.
        outState.putString("CAN_SHOW_PREMIUM_DIALOG", premiumDialogFlag);
    }
}
