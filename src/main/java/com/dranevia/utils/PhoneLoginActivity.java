/*
 * Runs a phone-number verification screen whose outcome is returned to the caller through
 * setResult and finish. On start, acknowledgePhone asks a backend whether the user already has a
 * phone, and the reply shows either an acknowledgment fragment or a phone input fragment. The
 * input fragment reports back through onResult, which posts a phone check; that reply either
 * finishes with success, shows the acknowledgment fragment, or opens the OTP fragment. The OTP
 * path branches on countryCode: "91" sends and verifies codes through the backend verify endpoint,
 * and any other code goes through Firebase PhoneAuthProvider, whose callbacks store verificationId
 * and resendingToken for later steps. phoneNumber, countryCode and localPhone are shared fields
 * that must be set before sendVerificationCode, resendOtp or verifyOtp run, since those methods
 * read them.
 */
package com.dranevia.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.Task;
import com.dranevia.tamilcalendar.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;

import dialog.DialogButtonListener;
import dialog.ConfirmDialogBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the StatusCallback for its fragments: onResult receives the entered number, onError
 * receives an entered code to verify, and onComplete asks for a resend.
 */
public class PhoneLoginActivity extends AppCompatActivity implements StatusCallback {
    /**
     * Tags under which each Volley request is queued in VolleyManager, one per backend endpoint.
     */
    private static final String ACK_PHONE = "ACK_PHONE";
    private static final String VERIFY_OTP = "VERIFY_OTP";
    private static final String CHK_PHONE = "CHK_PHONE";
    private static final String VERIFY_PHONE = "VERIFY_PHONE";
    /**
     * Passed by startLoginActivity and matched in onActivityResult.
     */
    private static final int SIGNIN_REQUEST_CODE = 333;
    private SharedPreferences preferences;
    /**
     * Set by onCodeSent and read by verifyOtp on the Firebase path; it stays null until Firebase
     * reports that a code was sent.
     */
    private String verificationId;
    private FirebaseAuth firebaseAuth;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks;
    /**
     * Stored by onCodeSent and handed to Firebase by resendOtp so that a resend reuses the earlier
     * verification session.
     */
    private PhoneAuthProvider.ForceResendingToken resendingToken;
    /**
     * Full number given to Firebase; it is set by onResult and showOtpFragment and checked for
     * non-emptiness before any resend.
     */
    private String phoneNumber;
    /**
     * Number in the form the backend endpoints expect; it is set only by showOtpFragment and
     * starts empty.
     */
    private String localPhone = "";
    /**
     * Null until onResult or showOtpFragment sets it, and every OTP method calls equalsIgnoreCase
     * on it, so one of those must run first.
     */
    private String countryCode;
    /**
     * Created at the end of onCreate; handlers that touch it check it for null first.
     */
    ProgressDialog progressDialog;

    private static String getLocalPhone(PhoneLoginActivity phoneLoginActivity) {
        return phoneLoginActivity.localPhone;
    }

    private static String getCountryCode(PhoneLoginActivity phoneLoginActivity) {
        return phoneLoginActivity.countryCode;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private static void setResendingToken(PhoneLoginActivity loginActivity, PhoneAuthProvider.ForceResendingToken resendingToken) {
        loginActivity.resendingToken = resendingToken;
    }

    private static void setVerificationId(PhoneLoginActivity loginActivity, String verificationId) {
        loginActivity.verificationId = verificationId;
    }


    /**
     * Order matters here: initFirebase builds verificationCallbacks before any Firebase call can
     * use them, and progressBar must be assigned before acknowledgePhone makes it visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        initFirebase();
        progressBar = findViewById(R.id.progress_bar);
        acknowledgePhone();
        progressDialog = new ProgressDialog(this);
    }


    /**
     * Reads a separately named preferences file rather than the default preferences used
     * elsewhere. The screen closes with RESULT_OK only when the request code matches, the login
     * screen returned OK, and IS_SIGNED_IN is false; in every other case it stays open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SharedPreferences preferences = getSharedPreferences("com.dranevia.tamilcalendar.prefs", MODE_PRIVATE);
        boolean isSigninSuccess = preferences.getBoolean("IS_SIGNED_IN", false);
        if (requestCode == SIGNIN_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (!isSigninSuccess) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        }

    }

    /**
     * Looks up the platform dimension by name and returns 0 when the resource does not exist.
     */
    private int getNavigationBarHeight() {
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Dismisses the dialog first, so it closes even when the reply is empty or its status is not
     * "S". With status "S": hasPhone Y and isValid Y stores the local phone and the verified flag,
     * then finishes; hasPhone Y and isValid N shows the acknowledgment fragment with isValid "N";
     * hasPhone N starts OTP with the full number. optString returns "" for a missing key, so
     * hasPhone Y with no isValid matches neither branch and nothing changes. A missing status or
     * hasPhone key throws JSONException, which is caught.
     */
    private void onPhoneCheckResponse(String localPhone, String phoneNo, String countyCode, String response) {
        if (progressDialog != null && !isFinishing())
            progressDialog.dismiss();
        if (response != null && !response.isEmpty()) {
            try {
                JSONObject object = new JSONObject(response);
                String status = object.getString("status");

                // The first if is not chained to the second, but for Y/Y the second condition and
                // the else-if are both false, so success finishes without opening another
                // fragment.
                if (status.equalsIgnoreCase("S")) {
                    if (object.getString("hasPhone").equalsIgnoreCase("Y") && object.optString("isValid").equalsIgnoreCase("Y")) {
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                        sharedPreferences.edit().putString("user_phone", localPhone).apply();
                        sharedPreferences.edit().putBoolean("is_otc_phone_no_verified", true).apply();
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                    if (object.getString("hasPhone").equalsIgnoreCase("Y") && object.optString("isValid").equalsIgnoreCase("N")) {
                        String msg = object.optString("msg");
                        showAcknowledgeFragment(object.optString("phone"), msg, "N");
                    } else if (object.getString("hasPhone").equalsIgnoreCase("N")) {
                        showOtpFragment(phoneNo, countyCode, localPhone);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                if (progressDialog != null && !isFinishing())
                    progressDialog.dismiss();
            }
        }
    }


    /**
     * Only closes the dialog, so the user stays on the input fragment with no message.
     */
    private void onPhoneCheckError(VolleyError error) {
        if (progressDialog != null && !isFinishing())
            progressDialog.dismiss();
    }


    /**
     * The whole reply is handled only while the dialog exists and the activity is not finishing,
     * so a reply arriving during finish is dropped. With status "S", the upper-cased otpStatus
     * picks the outcome. For example, "success" becomes "SUCCESS", which stores the flag and the
     * phone, posts submitPhoneVerification, and finishes with RESULT_OK. A status other than "S"
     * shows nothing.
     */
    private void onVerifyOtpResponse(String phone, String response) {
        if (progressDialog != null && !isFinishing()) {
            progressDialog.dismiss();
            if (response != null && !response.isEmpty()) {
                try {
                    JSONObject object = new JSONObject(response);

                    String status = object.getString("status");

                    if (status.equalsIgnoreCase("S")) {
                        String resultStatus = object.getString("otpStatus");
                        switch (resultStatus.toUpperCase()) {
                            case "SUCCESS":
                                preferences.edit().putBoolean("is_otc_phone_no_verified", true).apply();
                                preferences.edit().putString("user_phone", phone).apply();
                                submitPhoneVerification(phone);
                                showMessage("Contact Number Verified", 17);
                                setResult(Activity.RESULT_OK);
                                finish();
                                break;
                            case "INVALID_OTP":
                                showMessage("Verification Failed, Invalid code", 17);
                                break;
                            case "OTP_SEND":
                                showMessage("Code Sent", 17);
                                break;
                            case "SEND_FAILED":
                                showMessage("Failed to Send OTP", 17);
                                break;
                            // Hides the OTP fragment's actions so no further send or verify can be
                            // started from it.
                            case "LIMIT_EXCEED":
                                OtpFragment otpFragment = (OtpFragment) getSupportFragmentManager().findFragmentByTag("otp_verify");
                                if (otpFragment != null) {
                                    otpFragment.hideActions();
                                }
                                showMessage("OTP LIMIT exceeded for the day.", 17);
                                break;
                            case "CUSTOM_MSG":
                                showMessage(object.getString("msg"), 17);
                                break;
                            default:
                                showMessage("Network Error", 17);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showMessage("Network Error", 17);
                }

            }
        }
    }

    private void onVerifyOtpError(VolleyError error) {
        if (progressDialog != null && !isFinishing())
            progressDialog.dismiss();

    }

    /**
     * The progress bar is hidden only once a non-empty reply reaches the try block. An empty or
     * null reply leaves it visible and shows the retry dialog instead. A status other than "S"
     * leaves the spinner hidden and shows no fragment.
     */
    private void onAcknowledgeResponse(String response) {
        if (response != null && !response.isEmpty()) {
            try {
                progressBar.setVisibility(View.GONE);
                JSONObject object = new JSONObject(response);
                String status = object.getString("status");

                if (status.equalsIgnoreCase("S")) {
                    // optString yields "" when hasPhone is absent, so a missing key falls through
                    // to the phone input fragment.
                    if (object.optString("hasPhone").equalsIgnoreCase("Y")) {
                        showAcknowledgeFragment(object.optString("phone"), object.optString("msg"), "Y");
                    } else {
                        // Input phone number for verification
                        showPhoneFragment();

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showNetworkError();
            }
        } else
            showNetworkError();
    }

    /**
     * Any transport error leads to the retry dialog, whose retry button calls acknowledgePhone
     * again.
     */
    private void onAcknowledgeError(VolleyError error) {
        showNetworkError();
    }

    /**
     * Does nothing on purpose; the Snackbar dismisses itself when its action is clicked.
     */
    private static void ignoreSnackbarAction(View view) {
    }

    /**
     * Moves the Snackbar to the top of the screen, filling the width. Its top margin is
     * getStatusBarHeight, which already includes the navigation bar height.
     */
    private void showSnackbar(View view, String msg) {
        final Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_SHORT)
                .setAction("CLOSE", actionView -> ignoreSnackbarAction(actionView))
                .setAnimationMode(Snackbar.ANIMATION_MODE_FADE);
        View snackBarView = snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light)).getView();
        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) snackBarView.getLayoutParams();
        params.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;
        params.topMargin = getStatusBarHeight();
        snackBarView.setLayoutParams(params);
        snackbar.show();
    }

    /**
     * countyCode receives the local phone number from both callers, verifyOtp and
     * onVerificationCompleted. That value is stored as user_phone and posted to the backend. On
     * failure, only an invalid-credentials exception produces a message, and the progress dialog
     * is dismissed only on success.
     */
    private void onSignInComplete(String countyCode, @NonNull Task<AuthResult> task) {
        try {
            if (task.isSuccessful()) {
                preferences.edit().putBoolean("is_otc_phone_no_verified", true).apply();
                if (progressDialog != null)
                    progressDialog.dismiss();
                preferences.edit().putString("user_phone", countyCode).apply();
                submitPhoneVerification(countyCode);
                showMessage("Contact Number Verified", 17);
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                    showMessage("Verification Failed, Invalid code", 17);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A status of "S" from the verification post triggers a purchases/user sync; any other reply,
     * or JSON that cannot be parsed, is ignored.
     */
    private void onSendPhoneResponse(String response) {
        if (response != null && !response.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equalsIgnoreCase("S")) {
                    new UserInfoProvider(this).syncPurchasesUser();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Errors from the verification post are ignored, because the user has already been marked
     * verified locally.
     */
    private static void ignoreSendPhoneError(VolleyError error) {
    }

    /**
     * Skipped while finishing. NetworkUtils status "ONLINE" picks the first message id for the
     * retry dialog, and any other status picks the second.
     */
    private void showNetworkError() {
        if (!isFinishing()) {
            String status = NetworkUtils.getNetworkStatus(this);
            if (status.equalsIgnoreCase("ONLINE")) {
                showRetryDialog(2132019753);
            } else {
                showRetryDialog(2132019762);
            }
        }
    }

    /**
     * The result comes back through onActivityResult with SIGNIN_REQUEST_CODE.
     */
    public void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("CAN_CALL_SIGNOUT", "N");
        intent.putExtra("CAN_SHOW_PREMIUM_DIALOG", "N");
        startActivityForResult(intent, SIGNIN_REQUEST_CODE);
    }

    ProgressBar progressBar;
    /**
     * Holds the current retry dialog so that repeated errors do not stack several dialogs.
     */
    private Dialog dialog = null;

    /**
     * Returns early while a retry dialog is still showing. Retry dismisses it and restarts the
     * acknowledge request; cancel dismisses it and closes the screen without setting a result.
     */
    public void showRetryDialog(int message) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new ConfirmDialogBuilder(this).create(
                View.NO_ID,
                message,
                R.string.phone_retry_dialog_cancel,
                R.string.phone_retry_dialog_retry,
                R.drawable.ic_confirm_dialog_alert,
                new DialogButtonListener() {
                    @Override
                    public void onPositive(Dialog dialog) {
                        dialog.dismiss();
                        acknowledgePhone();
                    }

                    @Override
                    public void onNegative(Dialog dialog) {
                        dialog.dismiss();
                        finish();
                    }
                }
        );
        dialog.show();

    }


    /**
     * Posting to the decor view runs showSnackbar on the UI thread after the view is ready, so
     * callbacks may call this from any point in the flow; exceptions are printed and swallowed.
     */
    public void showMessage(String message, int duration) {
        try {
            final View view = getWindow().getDecorView().getRootView();
            view.post(() -> {
                showSnackbar(view, message);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The listener is bound to this activity, so Firebase removes it when the activity stops.
     */
    public void signInWithCredential(PhoneAuthCredential credential, String countyCode) {
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, task -> onSignInComplete(countyCode, task));
    }


    /**
     * The fields are stored before sendVerificationCode because that method reads countryCode and
     * localPhone. An existing otp_verify fragment is popped inclusively from the back stack and
     * looked up again, so a fresh one replaces it. The new fragment is added on top and hides
     * otp_phone when present, and it is pushed on the back stack so Back returns to the input. An
     * IllegalStateException, such as a commit after state is saved, is ignored, but the code
     * request has already been sent by then.
     */
    public void showOtpFragment(String phoneNo, String countryCode, String localPhone) {
        try {
            phoneNumber = phoneNo;
            this.countryCode = countryCode;
            this.localPhone = localPhone;
            sendVerificationCode(phoneNo);
            hideKeyboard();
            FragmentTransaction fragmentTransaction = null;
            FragmentManager manager = getSupportFragmentManager();
            Fragment otpFragment = manager.findFragmentByTag("otp_verify");
            if (otpFragment != null) {
                manager.popBackStackImmediate("otp_verify", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                otpFragment = manager.findFragmentByTag("otp_verify");
            }
            if (otpFragment == null) {
                fragmentTransaction = manager.beginTransaction();
                otpFragment = new OtpFragment();
                Bundle bundle = new Bundle();
                bundle.putString("pnumber", localPhone);
                bundle.putBoolean("isCommonVerification", true);
                otpFragment.setArguments(bundle);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                if (manager.findFragmentByTag("otp_phone") != null) {
                    fragmentTransaction.add(R.id.content_frame, otpFragment, "otp_verify").hide(manager.findFragmentByTag("otp_phone"));
                } else
                    fragmentTransaction.add(R.id.content_frame, otpFragment, "otp_verify");
                fragmentTransaction.addToBackStack("otp_verify");
                fragmentTransaction.commit();
            }
        } catch (IllegalStateException ise) {
            //IGNORE
        }
    }

    /**
     * Stores the full number and country code before the check, because checkPhoneNumber's request
     * reads countryCode when it builds its parameters. localPhone is not stored here; it travels
     * through the check's response lambda to showOtpFragment.
     */
    @Override
    public void onResult(String phone, String mLocalCode, String mLocalPhone) {
        try {
            phoneNumber = phone;
            countryCode = mLocalCode;
            checkPhoneNumber(phoneNumber, countryCode, mLocalPhone);
        } catch (IllegalStateException ise) {
            //IGNORE
        }
    }

    /**
     * Called by the OTP fragment to request a resend; an empty or whitespace-only phoneNumber
     * shows a failure message instead.
     */
    @Override
    public void onComplete() {
        if (!phoneNumber.trim().isEmpty())
            resendOtp();
        else
            showMessage("Resending failed", 17);
    }


    /**
     * Posts the verified phone together with the cCode field and the app and user JSON. hasPhone
     * is always sent as "N". The reply goes to onSendPhoneResponse, and errors are dropped.
     */
    public void submitPhoneVerification(String phone) {

        String url = new UrlProvider(this).getUrlForKey("OTC") + "/apps/api/otc_phone_verification.php";

        StringRequest request = new StringRequest(Request.Method.POST, url, response -> onSendPhoneResponse(response), error -> ignoreSendPhoneError(error)) {
            @Override
            protected Map<String, String> getParams() {
                UserInfoProvider userInfoProvider = new UserInfoProvider(PhoneLoginActivity.this);
                Map<String, String> params = new HashMap<>();
                params.put("phone", phone);
                params.put("cCode", getCountryCode(PhoneLoginActivity.this));
                params.put("appDetails", userInfoProvider.getAppInfoJson());
                params.put("userDetails", userInfoProvider.getUserInfoJson());
                params.put("hasPhone", "N");
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyManager.getInstance(this).addRequestWithTag(request, VERIFY_PHONE);
    }

    /**
     * Despite the name, this receives an entered OTP. It shows a verifying dialog, then passes the
     * code to verifyOtp, which picks the backend or Firebase path.
     */
    @Override
    public void onError(String otp, String errMsg) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.setMessage("Verifying OTP...");
            progressDialog.show();
        }
        verifyOtp(otp);
    }


    /**
     * Replaces the content frame without adding to the back stack. isValid is "Y" when reached
     * from the acknowledge reply and "N" when reached from the phone check.
     */
    public void showAcknowledgeFragment(String phone, String msg, String isValid) {
        try {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            Fragment otpFragment = new PhoneValidationFragment();
            Bundle bundle = new Bundle();
            bundle.putString("phone", phone);
            bundle.putString("msg", msg);
            bundle.putString("isValid", isValid);
            otpFragment.setArguments(bundle);
            transaction.replace(R.id.content_frame, otpFragment, "ack_phone");
            transaction.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the tag otp_phone, which showOtpFragment looks up so it can hide this fragment under
     * the OTP one.
     */
    public void showPhoneFragment() {
        try {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            Fragment phoneFragment = new PhoneInputFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isCommonVerification", true);
            phoneFragment.setArguments(bundle);
            transaction.replace(R.id.content_frame, phoneFragment, "otp_phone");
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before any verifyPhoneNumber call, because it creates the callbacks those calls
     * pass to Firebase.
     */
    public void initFirebase() {
        firebaseAuth = FirebaseAuth.getInstance();
        createVerificationCallbacks();
    }


    /**
     * Adds the navigation bar height to the status bar height. For example, a 63 px status bar and
     * a 126 px navigation bar return 189, which showSnackbar uses as its top margin.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        result += getNavigationBarHeight();
        return result;
    }

    /**
     * mLocalCode is used only by the response handler. The request's cCode is read from the
     * countryCode field when Volley builds the parameters, and onResult sets that field before
     * calling. The server gets mLocalPhone, and the full phone is kept for the OTP step.
     */
    public void checkPhoneNumber(final String phone, String mLocalCode, final String mLocalPhone) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.setMessage("Verifying");
            progressDialog.show();
        }
        String url = new UrlProvider(this).getUrlForKey("OTC") + "/apps/api/otc_phone_check.php";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> onPhoneCheckResponse(mLocalPhone, phone, mLocalCode, response), error -> onPhoneCheckError(error)) {
            @Override
            protected Map<String, String> getParams() {
                UserInfoProvider userInfoProvider = new UserInfoProvider(PhoneLoginActivity.this);
                Map<String, String> params = new HashMap<>();
                params.put("phone", mLocalPhone);
                params.put("cCode", getCountryCode(PhoneLoginActivity.this));
                params.put("appDetails", userInfoProvider.getAppInfoJson());
                params.put("userDetails", userInfoProvider.getUserInfoJson());
                params.put("hasPhone", "N");
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyManager.getInstance(this).addRequestWithTag(request, CHK_PHONE);


    }

    /**
     * Does nothing when no view has focus; exceptions are printed and swallowed.
     */
    public void hideKeyboard() {
        try {
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sendVerificationCode and resendOtp call this with an empty otp, and verifyOtp calls it with
     * the entered code. The same endpoint handles both, and otpStatus in the reply tells
     * onVerifyOtpResponse which case happened. localPhone is captured at call time, while cCode
     * comes from the field.
     */
    public void requestOtp(String localPhone, String otp) {
        String url = new UrlProvider(this).getUrlForKey("OTC") + "/apps/api/otc_verify_otp.php";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> onVerifyOtpResponse(localPhone, response), error -> onVerifyOtpError(error)) {
            @Override
            protected Map<String, String> getParams() {
                UserInfoProvider userInfoProvider = new UserInfoProvider(PhoneLoginActivity.this);
                Map<String, String> params = new HashMap<>();
                params.put("phone", localPhone);
                params.put("cCode", getCountryCode(PhoneLoginActivity.this));
                params.put("appDetails", userInfoProvider.getAppInfoJson());
                params.put("userDetails", userInfoProvider.getUserInfoJson());
                params.put("otp", otp);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyManager.getInstance(this).addRequestWithTag(request, VERIFY_OTP);
    }

    /**
     * Country code "91" asks the backend for a code through requestOtp with an empty otp; any
     * other code starts Firebase verification with a 60-second timeout. For example, countryCode
     * "44" leads to onCodeSent or onVerificationCompleted on verificationCallbacks.
     */
    public void sendVerificationCode(String phoneNumber) {
        if (!countryCode.equalsIgnoreCase("91")) {
            PhoneAuthProvider.verifyPhoneNumber(
                    PhoneAuthOptions
                            .newBuilder(firebaseAuth)
                            .setPhoneNumber(phoneNumber)
                            .setTimeout(60L, TimeUnit.SECONDS)
                            .setActivity(this)
                            .setCallbacks(verificationCallbacks)
                            .build());
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog.setMessage("Requesting OTP...");
                progressDialog.show();
            }
            requestOtp(localPhone, "");
        }
    }

    /**
     * Follows the same split as sendVerificationCode, but the Firebase path adds the token saved
     * by onCodeSent. Both paths refuse to resend for an empty or whitespace-only phoneNumber.
     */
    public void resendOtp() {
        if (!countryCode.equalsIgnoreCase("91")) {
            if (!phoneNumber.trim().isEmpty())
                PhoneAuthProvider.verifyPhoneNumber(
                        PhoneAuthOptions
                                .newBuilder(firebaseAuth)
                                .setPhoneNumber(phoneNumber)
                                .setTimeout(60L, TimeUnit.SECONDS)
                                .setActivity(this)
                                .setCallbacks(verificationCallbacks)
                                .setForceResendingToken(resendingToken)
                                .build());
            else
                showMessage("Resending failed", 17);
        } else {
            if (!phoneNumber.trim().isEmpty()) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog.setMessage("Requesting OTP...");
                    progressDialog.show();
                }
                requestOtp(localPhone, "");
            } else
                showMessage("Resending failed", 17);
        }
    }

    /**
     * The Firebase path pairs the code with the verificationId saved by onCodeSent and signs in
     * with it. The "91" path sends the code to the backend verify endpoint.
     */
    public void verifyOtp(String code) {
        if (!countryCode.equalsIgnoreCase("91")) {
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
            signInWithCredential(credential, localPhone);
        } else {
            requestOtp(localPhone, code);
        }
    }

    /**
     * Sends only app and user details, with no phone number; the server answers with whether a
     * phone is already on record. It runs at start and again each time the retry dialog's retry
     * button is pressed.
     */
    public void acknowledgePhone() {
        progressBar.setVisibility(View.VISIBLE);
        String url = new UrlProvider(this).getUrlForKey("OTC") + "/apps/api/otc_phone_acknowledge.php";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> onAcknowledgeResponse(response), error -> onAcknowledgeError(error)) {
            @Override
            protected Map<String, String> getParams() {
                UserInfoProvider userInfoProvider = new UserInfoProvider(PhoneLoginActivity.this);
                Map<String, String> params = new HashMap<>();
                params.put("appDetails", userInfoProvider.getAppInfoJson());
                params.put("userDetails", userInfoProvider.getUserInfoJson());
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleyManager.getInstance(this).addRequestWithTag(request, ACK_PHONE);
    }

    /**
     * onVerificationCompleted fires when Firebase verifies the number without a typed code and
     * signs in at once. onCodeSent saves the id and token that verifyOtp and resendOtp rely on.
     * onVerificationFailed only shows a message and leaves the OTP fragment open.
     */
    void createVerificationCallbacks() {
        verificationCallbacks =
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog.setMessage("Verifying");
                            progressDialog.show();
                        }
                        signInWithCredential(credential, getLocalPhone(PhoneLoginActivity.this));
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        showMessage("Contact Number Verification Failed", 17);
                    }

                    @Override
                    public void onCodeSent(String verificationId,
                                           PhoneAuthProvider.ForceResendingToken token) {
                        setVerificationId(PhoneLoginActivity.this, verificationId);
                        setResendingToken(PhoneLoginActivity.this, token);
                        showMessage("Code Sent", 17);
                    }
                };
    }
}
