/*
 * Settings dashboard screen that shows the sign-in and verified-phone state from two preference
 * stores and sends each tapped row to a login, restore, settings, sharing, feedback or store
 * screen. onCreate binds the views, sets isPremium from the yearly-subscription or donated flag,
 * and fills the header through refreshSignInState and refreshPhoneSection, which later login,
 * verification and subscription results call again. Purchase restore runs as a chain:
 * restorePurchases sends a signed-out user to login with restoreRequest and an unverified one to
 * phone verification with 333, and onActivityResult re-enters restorePurchases when either
 * returns. Opening a settings screen sets settingsChanged, which the back callback turns into
 * RESULT_OK.
 */
package com.dranevia.tamilcalendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.donate.OtcSubscription;
import com.dranevia.tamilcalendar.donate.managesubscription.ManageSubsActivity;
import com.dranevia.tamilcalendar.donate.PurchaseRestoreManager;
import com.dranevia.tamilcalendar.donate.RestoreCallback;
import com.dranevia.tamilcalendar.interested.InterestActivity;
import com.dranevia.tamilcalendar.omastro.OmAstroCommonActivity;
import com.dranevia.themes.AppThemeSwitching;
import com.dranevia.utils.FontScaleHelper;
import com.dranevia.utils.LoginActivity;
import com.dranevia.utils.LoginGate;
import com.dranevia.utils.NetworkUtils;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.virtualpooja.data.local.preferences.SharedPrefHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsDashboard extends BaseActivity {

    /**
     * Default preference store, holding the phone-verified flag, the two user phone keys and the
     * showcase flags; it is assigned in onCreate, so every method reading it must run after that.
     */
    SharedPreferences defaultPrefs;
    TextView phoneText, signInText, userNameText;
    ImageView signInIcon;
    /**
     * Request codes that onActivityResult uses to tell a plain login result from one that must
     * resume a restore; they must stay distinct from each other and from 333.
     */
    int loginRequest = 4;
    int restoreRequest = 5;
    /**
     * settingsChanged is set by OpenSettings and OpenLanguageSettings and read only by the back
     * callback registered in onCreate.
     */
    boolean englishView, settingsChanged;
    /**
     * Passed to LoginActivity as the CAN_SHOW_PREMIUM_DIALOG and CAN_CALL_SIGNOUT extras; the
     * constructor gives them "Y" and "N".
     */
    String premiumDialogFlag, signOutFlag;
    LinearLayout containerLayout;
    /**
     * Dismissed, when non-null, as a login or restore result arrives.
     */
    Dialog activeDialog;
    /**
     * Written by FacebookOpenTask on its background thread and read in its onPostExecute on the
     * main thread.
     */
    Intent pendingShareIntent = null;
    /**
     * Named private store "com.dranevia.tamilcalendar.prefs" holding IS_SIGNED_IN and the
     * subscription flags; assigned in onCreate, like defaultPrefs.
     */
    SharedPreferences appPrefs;
    SharedPrefHelper prefHelper;
    /**
     * Registered in onCreate; the Activity Result API requires registration before the activity
     * reaches STARTED, so it cannot move into a click handler.
     */
    private ActivityResultLauncher<Intent> manageSubsLauncher;

    /**
     * With settingsChanged false, pressing back leaves the result canceled until a settings screen
     * has been opened.
     */
    public SettingsDashboard() {
        this.settingsChanged = false;
        this.premiumDialogFlag = "Y";
        this.signOutFlag = "N";
        this.pendingShareIntent = null;
    }

    /**
     * Shared end point of the three restore callbacks: it shows the toast and hides the progress
     * layout restorePurchases made visible, skipping both once the activity is finishing.
     */
    public void showRestoreMessage(String message) {
        if (!isFinishing()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            findViewById(R.id.restoreProgressLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Three cases. Signed in and verified: restore runs now. Signed in but unverified:
     * verification is requested with 333, and a RESULT_OK return calls this method again, which
     * then restores. Signed out: login is launched with restoreRequest, and onActivityResult calls
     * back here only if sign-in succeeded.
     */
    private void restorePurchases() {
        boolean z = defaultPrefs.getBoolean("is_otc_phone_no_verified", false);
        if (appPrefs.getBoolean("IS_SIGNED_IN", false) && z) {
            // Stays visible until one of the callbacks below reaches showRestoreMessage.
            findViewById(R.id.restoreProgressLayout).setVisibility(View.VISIBLE);
            PurchaseRestoreManager restoreManager = new PurchaseRestoreManager(this);
            restoreManager.setCallback(new RestoreCallback() {
                @Override
                public void onError() {
                    SettingsDashboard.this.showRestoreMessage("Restore Failed");
                }

                @Override
                public void onSuccess() {
                    SettingsDashboard.this.showRestoreMessage("Restored Successfully");
                }

                @Override
                public void onFailure() {
                    SettingsDashboard settingsDashboard = SettingsDashboard.this;
                    settingsDashboard.showRestoreMessage(settingsDashboard.getResources().getString(R.string.no_restore_msg));
                }
            });
            // The request is sent first; the launch flag is then cleared and a second restore is
            // started through OtcSubscription.
            restoreManager.requestRestore();
            appPrefs.edit().putBoolean("is_subs_restore_called_at_launch", false).apply();
            OtcSubscription.Companion.subscriptionRestore(this);
        } else if (appPrefs.getBoolean("IS_SIGNED_IN", false)) {
            // Signed in but phone not verified yet; result arrives with request code 333
            LoginGate.requirePhoneVerified(this, 333);
        } else {
            // Offline, launchLogin only shows a toast, so the restore chain stops here.
            launchLogin(restoreRequest);
        }
    }

    /**
     * When the phone is not verified both reserve-pooja rows are hidden and phoneText keeps its
     * old text; otherwise the rows are shown and the number is read from UserInfoProvider.
     */
    public void refreshPhoneSection() {
        if (!defaultPrefs.getBoolean("is_otc_phone_no_verified", false)) {
            findViewById(R.id.reserve_pooja_txt_layout).setVisibility(View.GONE);
            findViewById(R.id.reserve_pooja_img_layout).setVisibility(View.GONE);
            return;
        }
        findViewById(R.id.reserve_pooja_txt_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.reserve_pooja_img_layout).setVisibility(View.VISIBLE);
        UserInfoProvider userInfoProvider = new UserInfoProvider(this);
        this.phoneText.setText(userInfoProvider.getUserPhone());
    }

    /**
     * Label and icon follow IS_SIGNED_IN; the email is wrapped in parentheses, so an email "x"
     * shows "(x)" and an empty one shows nothing.
     */
    public void refreshSignInState() {
        boolean isSignedIn = appPrefs.getBoolean("IS_SIGNED_IN", false);
        this.signInText.setText(appPrefs.getBoolean("IS_SIGNED_IN", false) ? "Sign Out" : "Sign In");
        this.signInIcon.setImageResource(isSignedIn ? R.drawable.ic_sign_out_primary : R.drawable.ic_add_account);
        UserInfoProvider userInfoProvider = new UserInfoProvider(this);
        String userEmail = userInfoProvider.getUserEmail();
        this.userNameText.setText(userEmail.isEmpty() ? "" : "(" + userEmail + ")");
    }

    /**
     * Four outcomes: offline gives a toast only; signed out opens LoginActivity allowing sign-out;
     * signed in and premium shows the EMAIL dialog instead; signed in otherwise opens
     * LoginActivity with sign-out off. requestCode decides how onActivityResult treats the return.
     */
    private void launchLogin(int requestCode) {
        if (!NetworkUtils.getNetworkStatus(this).equalsIgnoreCase("ONLINE")) {
            Toast.makeText(this, getResources().getString(R.string.no_internet_error_msg), Toast.LENGTH_SHORT).show();
        } else if (!appPrefs.getBoolean("IS_SIGNED_IN", false)) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("CAN_CALL_SIGNOUT", "Y");
            intent.putExtra("CAN_SHOW_PREMIUM_DIALOG", this.premiumDialogFlag);
            startActivityForResult(intent, requestCode);
        } else if (isPremium) {
            showLoginDialog("EMAIL");
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("CAN_CALL_SIGNOUT", "N");
            intent.putExtra("CAN_SHOW_PREMIUM_DIALOG", this.premiumDialogFlag);
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The package lookup throws when that app is not installed, and the catch falls back to the
     * web page URI; any other exception takes the same fallback.
     */
    public static Intent getFacebookIntent(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return new Intent("android.intent.action.VIEW", Uri.parse("fb://page/100000000000000"));
        } catch (Exception unused) {
            return new Intent("android.intent.action.VIEW", Uri.parse("https://www.facebook.com/examplepage"));
        }
    }

    /**
     * Handler for btn_yes, which only closes the dialog and leaves login and phone state
     * unchanged.
     */
    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Handler for btn_no. An "email" type, matched case-insensitively so launchLogin's "EMAIL"
     * matches, opens LoginActivity under loginRequest whatever code started the flow. Any other
     * type clears the OTC premium flag, both phone keys and the verified flag, and
     * refreshPhoneSection then hides the phone rows.
     */
    private void onPremiumDialogChoice(Dialog dialog, String loginType, View view) {
        dialog.dismiss();
        if (loginType.equalsIgnoreCase("email")) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("CAN_CALL_SIGNOUT", this.signOutFlag);
            intent.putExtra("CAN_SHOW_PREMIUM_DIALOG", this.premiumDialogFlag);
            startActivityForResult(intent, loginRequest);
            return;
        }
        appPrefs.edit().putBoolean("OTC_PREMIUM_PLAN", false).apply();
        defaultPrefs.edit().putString("user_phone", "").apply();
        defaultPrefs.edit().putString("omm_user_phone", "").apply();
        defaultPrefs.edit().putBoolean("is_otc_phone_no_verified", false).apply();
        refreshPhoneSection();
    }

    /**
     * Dialog text is chosen by type; FitDialogWindow both sizes and shows it.
     */
    public void showLoginDialog(final String loginType) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ex_file_dialog);
        ((TextView) dialog.findViewById(R.id.text_dialog)).setText(loginType.equalsIgnoreCase("email") ? R.string.premium_active_email_info : R.string.premium_active_phone_info);
        dialog.findViewById(R.id.btn_yes).setOnClickListener(view -> dismissDialog(dialog, view));
        dialog.findViewById(R.id.btn_no).setOnClickListener(view -> onPremiumDialogChoice(dialog, loginType, view));
        FitDialogWindow(dialog);
    }

    /**
     * Result of ManageSubsActivity; the result code is ignored, and the header is refreshed only
     * while IS_SIGNED_IN is true.
     */
    private void onLoginResult(ActivityResult activityResult) {
        if (appPrefs.getBoolean("IS_SIGNED_IN", false)) {
            refreshSignInState();
            refreshPhoneSection();
        }
    }

    /**
     * The window background is made transparent, the width matches the parent and the height
     * wraps the content. The copied attributes are set only after show().
     */
    public void FitDialogWindow(Dialog dialog) {
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copying the current attributes keeps the dialog's other window settings, so only width
        // and height change.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(layoutParams);
    }

    /**
     * Opens the policy page inside OmAstroCommonActivity, passing url, an empty viewType and a
     * title.
     */
    public void PrivacyPolicy(View view) {
        Intent intent = new Intent(this, OmAstroCommonActivity.class);
        intent.putExtra("url", "https://app.example/pages/privacypolicy.html");
        intent.putExtra("viewType", "");
        intent.putExtra("title", "Privacy Policy");
        startActivity(intent);
    }

    /**
     * On API 33 and above with notifications disabled, the permission screen opens instead and
     * settingsChanged stays unchanged.
     */
    public void OpenSettings(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                !NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            startActivity(new Intent(this, NotificationPermissionScreen.class));
        } else {
            // Offline, CAN_POST_USER_SETTINGS is set true in the default store before the settings
            // screen opens.
            if (NetworkUtils.getNetworkStatus(this).equals("OFFLINE")) {
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putBoolean("CAN_POST_USER_SETTINGS", true).apply();
            }
            // Marks the visit so back returns RESULT_OK.
            settingsChanged = true;
            Intent intent = new Intent(this, MySettingsActivity.class);
            intent.putExtra("SETTINGS_TYPE", "AS");
            startActivity(intent);
        }
    }

    /**
     * Same as the non-permission branch of OpenSettings, but always runs and passes SETTINGS_TYPE
     * "LS" instead of "AS".
     */
    public void OpenLanguageSettings(View view) {
        if (NetworkUtils.getNetworkStatus(this).equals("OFFLINE")) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean("CAN_POST_USER_SETTINGS", true).apply();
        }
        settingsChanged = true;
        Intent intent = new Intent(this, MySettingsActivity.class);
        intent.putExtra("SETTINGS_TYPE", "LS");
        startActivity(intent);
    }

    public void OpenHelp(View view) {
        startActivity(new Intent(this, help.class));
    }


    /**
     * Goes through the dispatcher so the callback from onCreate runs and settingsChanged decides
     * the result.
     */
    public void finishActivity(View view) {
        getOnBackPressedDispatcher().onBackPressed();
    }

    /**
     * onPreExecute shows a non-cancelable progress dialog on the main thread, doInBackground does
     * the package lookup off it and stores the intent in pendingShareIntent, and onPostExecute
     * closes the dialog and starts that intent.
     */
    private class FacebookOpenTask extends AsyncTask<Void, Void, ArrayList> {
        ProgressDialog progressDialog = null;

        private FacebookOpenTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ProgressDialog(SettingsDashboard.this, AlertDialog.THEME_HOLO_LIGHT);
            this.progressDialog.setMessage("Please wait...");
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        @Override
        protected ArrayList doInBackground(Void... voidArr) {
            SettingsDashboard.this.pendingShareIntent = SettingsDashboard.getFacebookIntent(SettingsDashboard.this);
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList arrayList) {
            startFacebookIntent(arrayList);
        }

        /**
         * If the stored intent cannot be started, the web page URI is opened instead.
         */
        private void startFacebookIntent(ArrayList arrayList) {
            this.progressDialog.dismiss();
            try {
                SettingsDashboard.this.startActivity(SettingsDashboard.this.pendingShareIntent);
            } catch (Exception e) {
                e.printStackTrace();
                SettingsDashboard.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.facebook.com/examplepage")));
            }
        }
    }

    public void OpenFb(View view) {
        // A new task is created for each tap because an AsyncTask instance can run only once.
        new FacebookOpenTask().execute(new Void[0]);
    }

    public void OpenMoreApps(View view) {
        startActivity(new Intent("android.intent.action.VIEW")
                .setData(Uri.parse("market://search?q=pub:Example+Publisher&c=apps")));
    }

    /**
     * The package name makes the market URI point at this app's own listing.
     */
    public void OpenRateUs(View view) {
        startActivity(new Intent("android.intent.action.VIEW")
                .setData(Uri.parse("market://details?id=" + getApplicationContext().getPackageName())));
    }

    /**
     * Collects device and app details from UserInfoProvider into the mail body, then opens a
     * chooser for an ACTION_SEND intent with a fixed recipient and a subject carrying the version
     * name.
     */
    public void OpenFeedback(View view) {
        UserInfoProvider userInfoProvider = new UserInfoProvider(this);
        String deviceName = userInfoProvider.getDeviceModel();
        String osVersion = userInfoProvider.getOsVersion();
        String appVersionCode = String.valueOf(userInfoProvider.getAppVersionCode());
        String appVersionName = userInfoProvider.getAppVersionName();
        String screenWidth = String.valueOf(userInfoProvider.getScreenWidth());
        String screenHeight = String.valueOf(userInfoProvider.getScreenHeight());
        String density = String.valueOf(userInfoProvider.getDensity());
        String installId = String.valueOf(userInfoProvider.getAppInstallId());
        // The install id has already been turned into a string, so an id of 0 is matched as "0"
        // and shown as "Client Id: NA".
        if (installId.equalsIgnoreCase("0")) {
            installId = "NA";
        }
        String feedbackText = "Device Name: " + deviceName + "\n" + "Client Id: " + installId + "\n" + "Android Version: " + osVersion + "\n" + "App Version: " + appVersionName + "\n" + "App Version Code: " + appVersionCode + "\n" +
                "Device Width: " + screenWidth + "\n" + "Device Height: " + screenHeight + "\n" + "Device Density: " + density + "\n" + "-- Above details will help us to serve you better --\n\n" + "Type your feedback here...";
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/email");
        intent.putExtra("android.intent.extra.EMAIL", new String[]{"info@support.example"});
        intent.putExtra("android.intent.extra.SUBJECT", "Feedback on " + getString(R.string.app_name) + " - v" + appVersionName);
        intent.putExtra("android.intent.extra.TEXT", feedbackText);
        startActivity(Intent.createChooser(intent, "Send Feedback:"));
    }

    /**
     * Rewrites the showcase and guide keys in the default store, resets the dashboard help launch
     * count to 0 and clears the pooja home guide flag through prefHelper; each put is applied
     * separately.
     */
    public void ResetHelp(View view) {
        defaultPrefs.edit().putBoolean("CAN_SHOW_SHOWCASE_DASH", true).apply();
        defaultPrefs.edit().putBoolean("CAN_SHOW_SHOWCASE_RASI_EDIT", true).apply();
        defaultPrefs.edit().putBoolean("CAN_SHOW_SHOWCASE_RASI_CHANGE", true).apply();
        defaultPrefs.edit().putBoolean("CAN_SHOW_SHOWCASE_CLASSIFIED", true).apply();
        defaultPrefs.edit().putBoolean("CAN_SHOW_SHOWCASE_PLAYER", true).apply();
        defaultPrefs.edit().putBoolean("CAN_SHOW_SHOWCASE_TEMPLES", true).apply();
        defaultPrefs.edit().putBoolean("CAN_SHOW_SHOWCASE_DAY_VIEW_SWIPE", true).apply();
        defaultPrefs.edit().putBoolean("CAN_SHOW_SHOWCASE_DAY_VIEW_RESET", true).apply();
        defaultPrefs.edit().putBoolean("CAN_SHOW_SHOWCASE_MONTH_VIEW_SWIPE", true).apply();
        defaultPrefs.edit().putBoolean("CAN_SHOW_SHOWCASE_MONTH_VIEW_RESET", true).apply();
        defaultPrefs.edit().putBoolean("CAN_SHOW_SHOWCASE_OMASTRO_RESET", true).apply();
        defaultPrefs.edit().putInt("show_dashboard_help_screen_launch_count", 0).apply();
        defaultPrefs.edit().putBoolean("SHOW_SHORTS_SWIPE_GUIDE", true).apply();
        defaultPrefs.edit().putBoolean("IS_SHORTS_SCROLL_GUIDE_SHOWN", true).apply();
        prefHelper.setPoojaHomeGuideShowed(false);
        Toast.makeText(getApplicationContext(), "Guide Me (Once) Enabled", Toast.LENGTH_SHORT).show();
    }

    public void SelectThemes(View view) {
        Intent intent = new Intent(this, AppThemeSwitching.class);
        // Opens theme switching with can_show_note set false.
        intent.putExtra("can_show_note", false);
        startActivity(intent);
    }

    /**
     * The share action runs first; analytics logging is wrapped separately, so a logging exception
     * is printed and does not affect the share.
     */
    public void ShareApp(View view) {
        setAppShareAction();
        try {
            Bundle bundle = new Bundle();
            bundle.putString("content_type", "shareog");
            bundle.putString("item_id", "shareog");
            analyticsApp.logShare(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAppShareAction() {
        try {
            // The string resource must parse as JSON holding actionType and a data object;
            // otherwise the JSONException is printed and nothing is handed to PromoFunction.
            JSONObject shareInfo = new JSONObject(getString(R.string.share_app_info));
            new PromoFunction().setPromotion(shareInfo.getString("actionType"), shareInfo.getJSONObject("data").toString(), this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * loginRequest (4) refreshes the header whatever the result code. restoreRequest (5) resumes
     * the restore only if sign-in succeeded. 333 is phone verification and is acted on only with
     * RESULT_OK. Any dialog held in activeDialog is dismissed first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == loginRequest) {
            if (activeDialog != null) {
                activeDialog.dismiss();
            }
            // Runs for any result code, so a canceled login still leaves the header matching the
            // stored state.
            refreshSignInState();
            refreshPhoneSection();
        } else if (requestCode == restoreRequest) {
            if (activeDialog != null) {
                activeDialog.dismiss();
            }
            if (appPrefs.getBoolean("IS_SIGNED_IN", false)) {
                refreshSignInState();
                // restorePurchases re-checks state; now signed in, it either restores or asks for
                // phone verification.
                restorePurchases();
            }
        } else if (requestCode == 333 && resultCode == RESULT_OK) {
            // Phone verification finished; retry the restore
            refreshPhoneSection();
            restorePurchases();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must come before setContentView below, since window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Once a settings screen has been opened from here, leaving returns RESULT_OK so the
        // caller can tell; otherwise the result stays canceled.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (settingsChanged) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
        prefHelper = new SharedPrefHelper(this);
        new FontScaleHelper(this).applyFontScale(getResources().getConfiguration());
        setContentView(R.layout.activity_settings_dash);
        // Both stores and the header views must be assigned before refreshSignInState and
        // refreshPhoneSection run below.
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        RelativeLayout signInLayout = findViewById(R.id.signInLayout);
        RelativeLayout rateCodeLayout = findViewById(R.id.rateCodeLayout);
        manageSubsLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onLoginResult(result));
        phoneText = findViewById(R.id.user_phone_no);
        // The refresh runs as soon as the dialog appears, not after a choice; the button that
        // clears the phone refreshes again itself.
        findViewById(R.id.reserve_pooja_img).setOnClickListener(view -> {
            showLoginDialog("PHONE");
            refreshPhoneSection();
        });
        signInText = findViewById(R.id.sign_in_tv);
        signInIcon = findViewById(R.id.sign_in_img);
        userNameText = findViewById(R.id.user_email);
        englishView = defaultPrefs.getBoolean("ENGLISH_VIEW", false);
        appPrefs = getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        // isPremium is true when either the yearly subscription or the donated flag is set, and
        // launchLogin reads it.
        isPremium = appPrefs.getBoolean("YEARLY_SUBSCRIPTION", false);
        if (!isPremium) {
            isPremium = appPrefs.getBoolean("IS_DONATED", false);
        }
        refreshSignInState();
        refreshPhoneSection();
        signInLayout.setOnClickListener(view -> launchLogin(loginRequest));
        // Hands PromoFunction a REDEEM_CODE action with an empty value, tracking on and
        // REDEEM_CODE as its analytics value.
        rateCodeLayout.setOnClickListener(view -> {
            try {
                JSONObject action = new JSONObject();
                action.put("actionType", "REDEEM_CODE");
                JSONObject actionData = new JSONObject();
                actionData.put("value", "");
                actionData.put("canTrack", "Y");
                actionData.put("analyticsValue", "REDEEM_CODE");
                new PromoFunction().setPromotion("REDEEM_CODE", actionData.toString(), this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        UserInfoProvider userInfoProvider = new UserInfoProvider(this);
        String appVersionName = userInfoProvider.getAppVersionName();
        // With an empty version name the whole version row is hidden instead of showing a bare
        // label.
        if (!appVersionName.isEmpty()) {
            ((TextView) findViewById(R.id.app_version_tv)).setText(getResources().getString(R.string.my_settings_header_version) + ": " + appVersionName);
        } else {
            findViewById(R.id.versionLayout).setVisibility(View.GONE);
        }
        String userEmail = userInfoProvider.getUserEmail();
        this.userNameText.setText(userEmail.isEmpty() ? "" : "(" + userEmail + ")");
        // The interest screen opens only when the network status is ONLINE; otherwise a toast
        // explains there is no connection.
        findViewById(R.id.interestLayout).setOnClickListener(view -> {
            if (NetworkUtils.getNetworkStatus(this).equalsIgnoreCase("ONLINE")) {
                startActivity(new Intent(this, InterestActivity.class));
            } else {
                Toast.makeText(this, getResources().getString(R.string.no_internet_error_msg), Toast.LENGTH_SHORT).show();
            }
        });
        containerLayout = findViewById(R.id.containerLayout);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Goes through manageSubsLauncher so its result reaches onLoginResult and refreshes the
     * header.
     */
    public void openManageSubscription(View view) {
        Intent intent = new Intent(this, ManageSubsActivity.class);
        manageSubsLauncher.launch(intent);
    }
}
