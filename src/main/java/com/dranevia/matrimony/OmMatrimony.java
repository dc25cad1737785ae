/*
 * Runs the matrimony section as one activity that swaps fragments in a single container and
 * receives the callbacks of all of them. On creation it either starts a sign-in screen or calls
 * initSession, which posts a registration check to the server. The reply's flags pick one first
 * screen in a fixed order: a bulletin page, a blocked exit, registration, phone verification, the
 * stepper form, or the dashboard, after which optional promo data can open one more screen on top.
 * Phone verification runs through Firebase: sendOtp starts it, the callbacks store the
 * verification id and resend token, and verifyOtp signs in with the typed code before the number
 * is reported to the server. Results from the edit, payment, image and login activities return
 * through onActivityResult, which hands them to the fragment found by tag or sets a flag that
 * onResume acts on.
 */
package com.dranevia.matrimony;

import com.dranevia.tamilcalendar.ActivityHelper;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.PromoFunction;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.LocaleHelper;
import com.dranevia.utils.LoginActivity;
import com.dranevia.utils.NetworkUtils2;
import com.dranevia.utils.VolleyManager;
import com.dranevia.utils.UrlProvider;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class OmMatrimony extends AppCompatActivity implements OmmNavigator, OmmDashboardListener, SearchListener, ProfileHost, ProfileEditListener, ProfileActionListener
{

    /**
     * Default shared preferences, assigned only in initSession; the request callbacks and
     * getParams methods read and write the stored profile id and gender here, so they rely on
     * initSession having run first.
     */
    private SharedPreferences preferences;
    /**
     * Created in initSession; the null checks before show and dismiss cover calls that arrive
     * before it exists.
     */
    private ProgressDialog progressDialog;
    /**
     * Set in initSession; each request's getParams sends its app and user JSON strings.
     */
    UserInfoProvider apiHelper;
    /**
     * Analytics helper created in onCreate, before any login result can arrive, and used to log a
     * successful login.
     */
    AnalyticsTracker tamilCalendarHelper;

    /**
     * Set by onCodeSent; verifyOtp pairs it with the code the user typed to build the Firebase
     * credential.
     */
    private String verificationId;
    /**
     * Created by initFirebaseAuth, which runs before either OTP phone screen is shown;
     * signInWithPhoneCredential needs it.
     */
    private FirebaseAuth firebaseAuth;
    /**
     * Rebuilt by createVerificationCallbacks every time initFirebaseAuth runs.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks
            verificationCallbacks;
    /**
     * Full number last passed to sendOtp, reused by resendVerificationCode.
     */
    private String phoneNumber;
    /**
     * Country code from the last sendOtp call, sent as cCode when the verified number is reported
     * to the server.
     */
    private String countryCode;
    /**
     * Token from onCodeSent, handed back to Firebase when the code is resent.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken;
    /**
     * Number shown on the verify screen under "pnumber" and saved as the user's phone when
     * Firebase verifies without a typed code.
     */
    private String pendingPhoneNumber = "";
    /**
     * "Y" while no registration post is in flight; submitRegistration switches it to "N" and both
     * the success and the error listener switch it back.
     */
    private String registrationSubmitFlag = "Y";

    /**
     * Looked up in showNoConnection each time that method runs.
     */
    LinearLayout noConnectionView;
    ProgressBar progressBar;

    int spareRequestCode = 1111;

    /**
     * Builds the session helpers and starts the registration check; runs from onCreate when
     * already signed in, or from onActivityResult after the login screen reports a sign-in. The
     * progress bar lookup needs setContentView to have run.
     */
    public void initSession()
    {
        apiHelper = new UserInfoProvider(this);
        progressDialog = new ProgressDialog(this);
        progressBar = findViewById(R.id.omm_progress_bar);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Must come last, because checkRegistration shows the progress bar and its getParams reads
        // preferences and apiHelper.
        checkRegistration();
    }

    /**
     * Each call replaces the callbacks object, so any verification started later reports to the
     * new one.
     */
    public void initFirebaseAuth()
    {
        this.firebaseAuth = FirebaseAuth.getInstance();
        createVerificationCallbacks();
    }

    /**
     * Only subtype reaches the fragment, as its sortType argument; for example "shortlisted" opens
     * the list with sortType "shortlisted".
     */
    @Override
    public void openProfileList(String type, String subtype)
    {
        replaceListFragment(new OmmListingFrag(), "profile_list", subtype, "");
    }

    /**
     * An empty sortType means replaceListFragment sets no arguments on the search fragment.
     */
    @Override
    public void openSearch()
    {
    	replaceListFragment(new OmmProfileSearchFrag(), "search_profile", "", "");
    }

    /**
     * Pops the current screen through onBackPressed first, then opens matched profiles under the
     * overlay tag, which keeps it apart from any fragment tagged "profile_list".
     */
    @Override
    public void showProfiles()
    {
    	this.onBackPressed();
    	replaceListFragment(new OmmListingFrag(), "profile_list_overlay", "matched_profiles", "");
    }

    /**
     * Looks for the "profile_list" fragment and falls back to the overlay list; if neither exists,
     * or the found one is not a listing fragment, the status change is dropped.
     */
    @Override
    public void updateProfileStatus(String regId, String listType, String status)
    {
        Fragment listingFragment = getSupportFragmentManager().findFragmentByTag("profile_list");

        if (listingFragment == null)
        {
            listingFragment = getSupportFragmentManager().findFragmentByTag("profile_list_overlay");
        }

        if (listingFragment != null)
        {
            if (listingFragment instanceof OmmListingFrag)
            {
                Bundle profileData = new Bundle();
                profileData.putString("regId", regId);
                profileData.putString("listType", listType);
                profileData.putString("status", status);
                ((OmmListingFrag)listingFragment).updateProfileStatus(profileData);
            }
        }
    }

    /**
     * Same lookup order as updateProfileStatus, except that a "profile_list" fragment of another
     * type stops the search, so the overlay list is not tried in that case.
     */
    @Override
    public void appendProfiles(ArrayList<String> ids, ArrayList<OmmProfileItem> items, String type, int index, String data)
    {
        Fragment listingFragment = getSupportFragmentManager().findFragmentByTag("profile_list");

        if (listingFragment != null)
        {
            if (listingFragment instanceof OmmListingFrag)
            {
                ((OmmListingFrag) listingFragment).addProfiles(ids, items, type, index, data);
            }
        } else
        {
            Fragment overlayFragment = getSupportFragmentManager().findFragmentByTag("profile_list_overlay");

            if (overlayFragment != null && overlayFragment instanceof OmmListingFrag)
            {
                ((OmmListingFrag) overlayFragment).addProfiles(ids, items, type, index, data);
            }
        }
    }

    @Override
    public void openInbox()
    {
        replaceListFragment(new OmmInboxFrag(), "profile_inbox", "", "");
    }

    /**
     * instanceof is false for null, so a missing dashboard is skipped without a null check.
     */
    @Override
    public void onProfileUpdated()
    {
        Fragment dashboard = getSupportFragmentManager().findFragmentByTag("profile_dashboard");

        if(dashboard instanceof ProfileDashboardFrag)
        {
            ((ProfileDashboardFrag) dashboard).loadDashboard();
        }
    }

    /**
     * Keeps the new display fragment in profileDisplayFragment and opens it with the caller's
     * bundle as its arguments.
     */
    @Override
    public void openProfileDetails(Bundle profileData)
    {
        profileDisplayFragment = new OmmProfileDisplayFrag();
        replaceFragmentWithBundle(profileDisplayFragment, "profile_display", profileData);
    }

    /**
     * Last profile display fragment opened; payment results are delivered to the fragment found by
     * tag "profile_display" rather than through this field.
     */
    Fragment profileDisplayFragment;

    /**
     * The edit activity's result comes back to onActivityResult under editProfileRequestCode and,
     * when RESULT_OK, is forwarded to the edit fragment.
     */
    @Override
    public void onEditRequested(String type, String profileData)
    {
        Intent intent = new Intent(this, OmmEditProfileActivity.class);
        intent.putExtra("profile_info_type", type);
        intent.putExtra("profile_cache_data", profileData);
        startActivityForResult(intent, editProfileRequestCode);
    }

    /**
     * Reloads only the fragment tagged "profile_edit"; the overlay edit fragment is not touched
     * here.
     */
    @Override
    public void onCloseEditOverlay()
    {
        Fragment editFragment = getSupportFragmentManager().findFragmentByTag("profile_edit");

        if(editFragment instanceof OmmPersonalProfileFrag)
        {
            ((OmmPersonalProfileFrag) editFragment).reloadOnResult();
        }
    }

    /**
     * Uses paymentResultRequestCode, so a successful payment sets resultPending and onResume then
     * shows the purchased profiles list.
     */
    @Override
    public void unlockProfiles(ArrayList<String> profileData)
    {
        Intent intent = new Intent(this, OmmPayment.class);
        intent.putStringArrayListExtra("profileList", profileData);
        startActivityForResult(intent, paymentResultRequestCode);
    }

    /**
     * Same payment activity as unlockProfiles but with paymentRequestCode, so a successful result
     * is passed to the profile display fragment instead.
     */
    @Override
    public void unlockContacts(ArrayList<String> profileData)
    {
        Intent intent = new Intent(this, OmmPayment.class);
        intent.putStringArrayListExtra("profileList", profileData);
        startActivityForResult(intent, paymentRequestCode);
    }

    /**
     * A RESULT_OK reply under imageRequestCode is forwarded to the edit fragment, the same way as
     * an edit result.
     */
    @Override
    public void onManagePhoto(String imageData)
    {
        Intent intent = new Intent(this, OmmManageImage.class);
        startActivityForResult(intent, imageRequestCode);
    }

    /**
     * The string becomes the info page's "infoUrl" argument when it is not empty.
     */
    @Override
    public void openUrl(String  infoData)
    {
        replaceInfoFragment(new InfoPageFrag(), "info_page", infoData);
    }

    @Override
    public void openGallery(String profileData)
    {
        Intent intent = new Intent(this, OmmProfileGallery.class);
        intent.putExtra("gallery", profileData);
        startActivity(intent);
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call.
     */
    @Override
    public void makeCall(String phoneNumber)
    {
        startActivity(new Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:" + phoneNumber)));
    }

    /**
     * ACTION_SENDTO with a mailto URI targets email apps with the address prefilled.
     */
    @Override
    public void sendEmail(String emailId)
    {
        startActivity(new Intent(Intent.ACTION_SENDTO, android.net.Uri.parse("mailto:" + emailId)));
    }

    /**
     * The overlay edit fragment takes priority over "profile_edit"; if neither exists the call on
     * a null reference throws and the catch block only prints the trace.
     */
    public void forwardActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            Fragment frag = getSupportFragmentManager().findFragmentByTag("profile_edit_overlay");

            if (frag != null)
            {
                frag.onActivityResult(requestCode, resultCode, data);
            } else
            {
                Fragment editFrag = getSupportFragmentManager().findFragmentByTag("profile_edit");
                editFrag.onActivityResult(requestCode, resultCode, data);
            }
        }catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Opens the edit screen under the overlay tag with editType "EDIT", which makes
     * replaceProfileEditFragment set edit_overlay to "Y".
     */
    @Override
    public void onEditProfile()
    {
        replaceProfileEditFragment(new OmmPersonalProfileFrag(), "profile_edit_overlay", "EDIT");
    }

    /**
     * Opens the edit screen under "profile_edit", so edit_overlay is "N" when editType is not
     * empty.
     */
    @Override
    public void openEditProfile(String editType)
    {
        replaceProfileEditFragment(new OmmPersonalProfileFrag(), "profile_edit", editType);
    }

    /**
     * Reuses the "profile_list" tag, so an open list is removed and replaced by the search
     * results, with sortType "search" and the caller's search data.
     */
    @Override
    public void onSearch(String searchData)
    {
        replaceListFragment(new OmmListingFrag(), "profile_list", "search", searchData);
    }

    /**
     * Removes any fragment already holding the tag, then adds the new one on top of the container
     * and records it on the back stack under the same tag. Arguments are set only when sortType is
     * not empty, so searchData alone is dropped. An IllegalStateException, such as a commit after
     * the activity saved its state, is swallowed and the screen simply does not change.
     */
    public void replaceListFragment(Fragment fragment, String tagName, String sortType, String searchData)
    {
        try
        {
            FragmentManager manager = getSupportFragmentManager();
            Fragment frag = manager.findFragmentByTag(tagName);
            if (frag != null)
            {
                // commitNow makes the removal take effect at once, so the lookup on the next line
                // sees the tag as free and the new fragment gets added.
                manager.beginTransaction().remove(frag).commitNow();
                frag = manager.findFragmentByTag(tagName);
            }
            if (frag == null)
            {
                FragmentTransaction ft = manager.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                if (!sortType.isEmpty())
                {
                    Bundle arguments = new Bundle();
                    arguments.putString("sortType", sortType);
                    arguments.putString("searchData", searchData);
                    fragment.setArguments(arguments);
                }

                // add rather than replace keeps the fragments beneath alive, so popping the back
                // stack shows them again.
                ft.add(R.id.container, fragment, tagName);
                // The back stack entry is what lets onBackPressed pop this screen instead of
                // finishing the activity.
                ft.addToBackStack(tagName);
                ft.commit();
            }
        } catch (IllegalStateException e2)
        {
        }
    }

    /**
     * Same pattern as replaceListFragment, but the arguments carry editType and an edit_overlay
     * flag that is "Y" only for the "profile_edit_overlay" tag.
     */
    public void replaceProfileEditFragment(Fragment fragment, String tagName, String editType)
    {
        try
        {
            FragmentManager manager = getSupportFragmentManager();
            Fragment frag = manager.findFragmentByTag(tagName);
            if (frag != null)
            {
                manager.beginTransaction().remove(frag);
                frag = manager.findFragmentByTag(tagName);
            }
            if (frag == null)
            {
                FragmentTransaction ft = manager.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                if (!editType.isEmpty())
                {
                    Bundle arguments = new Bundle();
                    arguments.putString("editType", editType);

                    if(tagName.equalsIgnoreCase("profile_edit_overlay"))
                    {
                        arguments.putString("edit_overlay","Y");
                    }else
                    {
                        arguments.putString("edit_overlay","N");
                    }

                    fragment.setArguments(arguments);
                }

                ft.add(R.id.container, fragment, tagName);
                ft.addToBackStack(tagName);
                ft.commit();
            }
        } catch (IllegalStateException e2) { }
    }

    /**
     * Same pattern as replaceListFragment; the info data is passed as "infoUrl" and an empty value
     * means the fragment gets no arguments.
     */
    public void replaceInfoFragment(Fragment fragment, String tagName, String infoData)
    {
        try
        {
            FragmentManager manager = getSupportFragmentManager();
            Fragment frag = manager.findFragmentByTag(tagName);
            if (frag != null)
            {
                manager.beginTransaction().remove(frag).commitNow();
                frag = manager.findFragmentByTag(tagName);
            }
            if (frag == null)
            {
                FragmentTransaction ft = manager.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                if (!infoData.isEmpty())
                {
                    Bundle arguments = new Bundle();
                    arguments.putString("infoUrl", infoData);
                    fragment.setArguments(arguments);
                }

                ft.add(R.id.container, fragment, tagName);
                ft.addToBackStack(tagName);
                ft.commit();
            }
        } catch (IllegalStateException e2)
        {
        }
    }

    /**
     * Same pattern as the other replace helpers, but the caller's bundle is always set as the
     * arguments.
     */
    public void replaceFragmentWithBundle(Fragment fragment, String tagName, Bundle args)
    {
        try
        {
            FragmentManager manager = getSupportFragmentManager();
            Fragment frag = manager.findFragmentByTag(tagName);
            if (frag != null)
            {
                manager.beginTransaction().remove(frag);
                frag = manager.findFragmentByTag(tagName);
            }
            if (frag == null)
            {
                FragmentTransaction ft = manager.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Arguments are set before the transaction commits, so the fragment can read them
                // when it is created.
                fragment.setArguments(args);
                ft.add(R.id.container, fragment, tagName);
                ft.addToBackStack(tagName);
                ft.commit();
            }
        } catch (IllegalStateException e2)
        {
        }
    }

    /**
     * Root screen most recently created by the flow methods, such as the dashboard, stepper form
     * or OTP screens.
     */
    private Fragment currentFragment;

    /**
     * Clears every fragment and then installs the dashboard with replace and no back stack entry,
     * so the dashboard becomes the root screen after the form is finished.
     */
    @Override
    public void onFormComplete()
    {
        try
        {
            this.hideKeyboard();
            FragmentManager manager = getSupportFragmentManager();

            // Each removal is committed in its own transaction; they run in order before the
            // dashboard transaction below.
            for (Fragment frag : manager.getFragments())
            {
                manager.beginTransaction().remove(frag).commit();
            }

            currentFragment = manager.findFragmentByTag("profile_dashboard");

            if (currentFragment != null)
            {
                manager.beginTransaction().remove(currentFragment);
                currentFragment = manager.findFragmentByTag("profile_dashboard");
            }
            if (currentFragment == null)
            {
                FragmentTransaction ft = manager.beginTransaction();
                currentFragment = new ProfileDashboardFrag();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.replace(R.id.container, currentFragment, "profile_dashboard");
                ft.commit();
            }
        } catch (IllegalStateException e2)
        {
        }
    }

    /**
     * A non-empty string opens the info page with it as the URL argument; null or empty shows a
     * toast instead.
     */
    @Override
    public void openPromoOrMessage(String pServiceMessageData)
    {
        if(pServiceMessageData != null && !pServiceMessageData.isEmpty())
        {
            replaceInfoFragment(new InfoPageFrag(), "info_page", pServiceMessageData);
        }else
        {
            Toast.makeText(this, "Error in opening...", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void submitRegistration(String strRegData)
    {
        // Only one registration request at a time
        if (registrationSubmitFlag.equalsIgnoreCase("Y"))
        {
            // Switched before sending so a second tap while the post is pending is ignored; both
            // response listeners switch it back.
            registrationSubmitFlag = "N";
            sendRegistration(strRegData);
        }
    }

    /**
     * Posts the registration form and, when the reply's status is "S", stores gender and profile
     * id and moves to phone verification. A reply with another status only resets the flag and
     * dismisses the dialog. Malformed JSON shows the no-connection view and a failure snackbar,
     * and an empty reply shows only the snackbar.
     */
    public void sendRegistration(String strRegData)
    {
        if (progressDialog != null)
        {
            progressDialog.setMessage("Submitting Registration Details");
            progressDialog.show();
        }

        PreferenceManager.getDefaultSharedPreferences(this);
        UrlProvider urlProvider = new UrlProvider(this);
        String requestUrl = urlProvider.resolveUrl("OMM") + "/ommatrimony/apps/api/omm_registration.php";

        // A final local lets the anonymous request class read the form data inside getParams.
        final String regData = strRegData;

        StringRequest request = new StringRequest(Request.Method.POST, requestUrl,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // Reset before parsing so that any later failure still lets the user
                        // submit again.
                        registrationSubmitFlag = "Y";

                        if (progressDialog != null)
                            progressDialog.dismiss();

                        if (response != null && !response.isEmpty())
                        {
                            try
                            {
                                JSONObject jo = new JSONObject(response);

                                String status = jo.getString("status");

                                if (status.equalsIgnoreCase("S"))
                                {
                                    String gender = jo.getString("gender");
                                    String registeredPId = jo.getString("registeredPId");

                                    // Stored before showPhoneVerification so the phone report sent
                                    // after verification carries the new profile id.
                                    preferences
                                            .edit()
                                            .putString("omm_profile_gender_type",
                                                    gender).apply();

                                    preferences
                                            .edit()
                                            .putString("omm_registered_pid",
                                                    registeredPId).apply();

                                    showPhoneVerification();
                                    showSnackbar("Registrated Successfully", Gravity.CENTER);
                                }


                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                                showNoConnection();
                                showSnackbar("Registration failed", Gravity.CENTER);
                            }
                        } else
                            showSnackbar("Registration failed", Gravity.CENTER);

                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError errorResponse)
            {
                if (progressDialog != null)
                    progressDialog.dismiss();

                showSnackbar("Registration failed", Gravity.CENTER);
                registrationSubmitFlag = "Y";
            }
        })
        {
            // Volley calls this when it builds the POST body, so the stored profile id is read at
            // send time; on a first registration it is the empty default.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("registeredPId", preferences.getString("omm_registered_pid", ""));
                params.put("regData", regData);
                params.put("appDetails", apiHelper.getAppInfoJson());
                params.put("userDetails", apiHelper.getUserInfoJson());
                return params;
            }
        };

        // The tag lets onDestroy cancel the post if the activity goes away before it finishes.
        VolleyManager.getInstance(this).addRequestWithTag(request, "OMG_REG");

    }

    /**
     * Removes all fragments in one transaction, pops the top back stack entry, then installs the
     * stepper form with replace and no back stack entry. With the back stack empty, onBackPressed
     * finishes the activity from this screen once its drawer is closed.
     */
    public void showStepperForm()
    {
        this.hideKeyboard();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        for (Fragment frag : manager.getFragments())
        {
            transaction.remove(frag);
        }

        transaction.commit();
        // popBackStack is asynchronous and pops only the topmost entry.
        manager.popBackStack();

        currentFragment = manager.findFragmentByTag("stepper_form");

        if (currentFragment != null)
        {
            manager.beginTransaction().remove(currentFragment);
            currentFragment = manager.findFragmentByTag("stepper_form");
        }
        if (currentFragment == null)
        {
            FragmentTransaction ft = manager.beginTransaction();
            currentFragment = new StepperFormFrag();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.replace(R.id.container, currentFragment, "stepper_form");
            ft.commit();
        }
    }

    /**
     * Asks the server where the user stands and routes to the first screen whose condition holds.
     * A non-empty infoBulletin wins over everything, then a blocked user, then unregistered "R",
     * unverified phone "P", unfinished form "F", and finally the dashboard "PD". For example
     * isRegisteredUser "Y" with isPhoneNoVerified "N" opens the OTP phone screen. Network errors
     * and bad replies show the retry view.
     */
    public void checkRegistration()
    {
        progressBar.setVisibility(View.VISIBLE);

        UrlProvider urlProvider = new UrlProvider(this);
        String requestUrl = urlProvider.resolveUrl("OMM") + "/ommatrimony/apps/api/omm_check_registration.php";

        StringRequest request = new StringRequest(Request.Method.POST, requestUrl,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        if (response != null && !response.isEmpty())
                        {
                            // Hidden only for a non-empty reply; the empty and error paths hide it
                            // inside showNoConnection.
                            progressBar.setVisibility(View.GONE);

                            try
                            {
                                JSONObject jo = new JSONObject(response);
                                String status = jo.getString("status");

                                // Any status other than "S" returns with no screen added and no
                                // message.
                                if (!status.equalsIgnoreCase("S"))
                                    return;

                                // getString throws JSONException for a missing key, which sends
                                // the user to the retry view; the optString reads below give ""
                                // instead.
                                String isRegisteredUser = jo.getString("isRegisteredUser");
                                String isPhoneNoVerified = jo.getString("isPhoneNoVerified");
                                String isFormFullySubmitted = jo
                                        .getString("isFormFullySubmitted");
                                String ismfUser = jo.getString("ismfUser");

                                String registeredPId = jo.getString("registeredPId");
                                String gender = jo.getString("gender");

                                infoBulletin = jo.optString("infoBulletin");
                                pService = jo.optString("pService").trim();

                                String emailData = jo.optString("email");
                                String phoneData = jo.optString("phone");

                                // Support email and phone are stored even if the routing below
                                // ends in the bulletin or blocked branch.
                                preferences
                                        .edit()
                                        .putString("omm_email_support",
                                                emailData).apply();

                                preferences
                                        .edit()
                                        .putString("omm_phone_support",
                                                phoneData).apply();

                                preferences
                                        .edit()
                                        .putString("omm_registered_pid",
                                                registeredPId).apply();

                                preferences
                                        .edit()
                                        .putString("omm_profile_gender_type",
                                                gender).apply();

                                // The bulletin branch returns early, so even a blocked user sees
                                // the bulletin first.
                                if (!infoBulletin.trim().isEmpty())
                                {
                                    routeToScreen("UPDATE");
                                    return;
                                }

                                if (ismfUser.equalsIgnoreCase("Y"))
                                {
                                    // finish is called before the snackbar, which is attached to
                                    // this activity's window and may not stay visible.
                                    finish();
                                    showSnackbar("Your are blocked", Gravity.CENTER);
                                    return;
                                }

                                if (isRegisteredUser.equalsIgnoreCase("N")) {
                                    routeToScreen("R");
                                    return;
                                }

                                if (isPhoneNoVerified.equalsIgnoreCase("N")) {
                                    routeToScreen("P");
                                    return;
                                }

                                if (isFormFullySubmitted.equalsIgnoreCase("N")) {
                                    routeToScreen("F");
                                    return;
                                }

                                // The dashboard transaction is committed first; the promo screens
                                // below are added in later transactions, which run after it and so
                                // land on top.
                                routeToScreen("PD");
                                if(promoData.trim().isEmpty())
                                    return;
                                // Open the screen requested by the promo data
                                try
                                {
                                    // promoData comes from the launching intent's "omm_bundle"
                                    // extra. For example a landing of "recent" opens the list with
                                    // sortType "recently_viewed", and "viewprofile" needs a
                                    // "profileId" key, whose absence throws into the catch below
                                    // so nothing extra opens.
                                    JSONObject promoJo = new JSONObject(promoData);
                                    String landing = promoJo.getString("landing");

                                    switch (landing)
                                    {
                                        case "shortlisted":
                                            openProfileList("", "shortlisted");
                                            break;
                                        case "recent":
                                            openProfileList("", "recently_viewed");
                                            break;
                                        case "purchased":
                                            openProfileList("", "purchased_profiles");
                                            break;
                                        case "matched":
                                            openProfileList("", "matched_profiles");
                                            break;
                                        case "search":
                                            openSearch();
                                            break;
                                        case "elite":
                                            // The elite landing opens only when the server sent a
                                            // non-empty pService.
                                            if(!pService.trim().isEmpty())
                                            {
                                                openPromoOrMessage(pService);
                                            }
                                            break;
                                        case "inbox":
                                            openInbox();
                                            break;
                                        case "edit":
                                            onEditProfile();
                                            break;
                                        case "viewprofile":
                                            Bundle profileData = new Bundle();
                                            profileData.putString("isSingleProfile", "Y");
                                            profileData.putString("pId", promoJo.getString("profileId"));
                                            openProfileDetails(profileData);
                                            break;
                                        default:
                                            break;
                                    }

                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                                showNoConnection();
                            }
                        } else
                            showNoConnection();
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError errorResponse)
            {
                // Any Volley error, including a timeout, shows the retry view.
                showNoConnection();
            }
        })
        {
            // Sends the stored profile id, empty before a first registration, along with the app
            // and user details.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("registeredPId", preferences.getString("omm_registered_pid", ""));
                params.put("appDetails", apiHelper.getAppInfoJson());
                params.put("userDetails", apiHelper.getUserInfoJson());
                return params;
            }
        };
        VolleyManager.getInstance(this).addRequestWithTag(request, "OMM_CHK_REGISTRATION");
    }

    /**
     * Each code tells onActivityResult which activity replied, so the values must stay distinct.
     */
    private int editProfileRequestCode = 100;
    private int paymentRequestCode = 200, paymentResultRequestCode = 300;
    private int imageRequestCode = 400;
    private int loginRequestCode = 500;

    /**
     * Clears every fragment, prepares Firebase auth, and shows the phone entry screen as the new
     * root with no back stack entry.
     */
    public void showPhoneVerification()
    {
        try
        {
            for (Fragment frag : getSupportFragmentManager().getFragments())
            {
                getSupportFragmentManager().beginTransaction().remove(frag).commit();
            }

            this.hideKeyboard();
            initFirebaseAuth();

            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            currentFragment = new OtpPhoneFrag();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.replace(R.id.container, currentFragment, "otp_phone");
            ft.commit();
        } catch (IllegalStateException e)
        {
        }
    }

    /**
     * Reports a Firebase-verified number to the server along with the stored profile id and
     * country code. Only a malformed reply has a visible effect, the no-connection view.
     */
    public void verifyPhoneOnServer(String strPhone)
    {

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        UrlProvider urlProvider = new UrlProvider(this);
        String requestUrl = urlProvider.resolveUrl("OMM") + "/ommatrimony/apps/api/omm_phone_verification.php";

        final String phone = strPhone;

        StringRequest request = new StringRequest(Request.Method.POST, requestUrl,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        if (response != null && !response.isEmpty())
                        {
                            try
                            {
                                JSONObject jo = new JSONObject(response);
                                String status = jo.getString("status");

                                if (status.equalsIgnoreCase("S"))
                                {

                                }

                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                                showNoConnection();
                            }
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError errorResponse)
            {
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("registeredPId", prefs.getString("omm_registered_pid", ""));
                params.put("phone", phone);
                // countryCode is the value from the most recent sendOtp call.
                params.put("cCode", countryCode);
                params.put("appDetails", apiHelper.getAppInfoJson());
                params.put("userDetails", apiHelper.getUserInfoJson());
                return params;
            }
        };
        VolleyManager.getInstance(this).addRequestWithTag(request, "VERIFY_PHONE");
    }

    /**
     * Starts Firebase phone verification for the full number with a one-minute timeout bound to
     * this activity, then shows the code entry screen. The phone entry screen stays in the
     * container but hidden, and the back stack entry lets back return to it.
     */
    @Override
    public void sendOtp(String currentPhone, String cCode, String tempPhone)
    {
        try
        {
            this.phoneNumber = currentPhone;
            this.countryCode = cCode;
            // verificationCallbacks must already exist; initFirebaseAuth runs before any phone
            // entry screen is shown, which is where this call comes from.
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    currentPhone, 1, TimeUnit.MINUTES, this,
                    verificationCallbacks);

            this.pendingPhoneNumber = tempPhone;
            this.hideKeyboard();

            FragmentManager manager = getSupportFragmentManager();
            currentFragment = manager.findFragmentByTag("otp_verify");

            if (currentFragment != null)
            {
                manager.beginTransaction().remove(currentFragment);
                currentFragment = manager.findFragmentByTag("otp_verify");
            }
            if (currentFragment == null)
            {
                FragmentTransaction ft = manager.beginTransaction();
                currentFragment = new OtpVerifyFrag();
                Bundle dataBundle = new Bundle();
                dataBundle.putString("pnumber", pendingPhoneNumber);
                currentFragment.setArguments(dataBundle);

                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

                // Hiding rather than removing the phone screen keeps its state for when the user
                // goes back.
                if (manager.findFragmentByTag("otp_phone") != null)
                {
                    ft.add(R.id.container, currentFragment, "otp_verify")
                            .hide(manager.findFragmentByTag("otp_phone"));
                } else
                {
                    ft.add(R.id.container, currentFragment, "otp_verify");
                }

                ft.addToBackStack("otp_verify");
                ft.commit();
            }
        } catch (IllegalStateException e)
        {
        }
    }

    /**
     * Builds a credential from the stored verification id and the typed code, then signs in with
     * it; the dialog is dismissed in the completion listener.
     */
    @Override
    public void verifyOtp(String otpCode, String phone)
    {
        if (progressDialog != null)
        {
            progressDialog.setMessage("Verifying");
            progressDialog.show();
        }

        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(
                verificationId, otpCode);
        signInWithPhoneCredential(credential, phone);
    }

    /**
     * Reuses the last number and the token from onCodeSent so Firebase sends a fresh code for the
     * same verification.
     */
    @Override
    public void resendVerificationCode()
    {
        if (!phoneNumber.trim().isEmpty())
        {
            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                    phoneNumber, 1, TimeUnit.MINUTES, this, verificationCallbacks,
                    resendToken);
        } else
            showSnackbar("Resending failed", Gravity.CENTER);
    }

    /**
     * On success it records the verification locally, stores the phone, tells the server, and
     * moves on to the stepper form. Any failure dismisses the progress dialog and shows a message.
     */
    public void signInWithPhoneCredential(PhoneAuthCredential credential, final String currentPhone)
    {

        // The listener is tied to this activity, so Firebase drops it when the activity stops.
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(
                this, new OnCompleteListener<AuthResult>()
                {
                    @Override
                    public void onComplete(Task<AuthResult> task)
                    {
                        try
                        {
                            if (task.isSuccessful())
                            {
                                // The local verified flag is written before the server report,
                                // which is sent without waiting for its reply.
                                preferences.edit().putBoolean("is_phone_no_verified", true).apply();

                                if (progressDialog != null)
                                    progressDialog.dismiss();
                                //Update preferences
                                preferences.edit().putString("omm_user_phone", currentPhone).apply();
                                //Update server
                                verifyPhoneOnServer(currentPhone);
                                // The stepper form is shown at once, without waiting for
                                // verifyPhoneOnServer's response.
                                showStepperForm();
                                showSnackbar("Contact Number Verified", Gravity.CENTER);
                            } else
                            {
                                if (progressDialog != null)
                                    progressDialog.dismiss();

                                // An invalid credential exception means the code did not match;
                                // every other failure gets the general message.
                                if (task.getException() instanceof FirebaseAuthInvalidCredentialsException)
                                    showSnackbar("Verification Failed, Invalid code", Gravity.CENTER);
                                else
                                    showSnackbar("Contact Number Verification Failed", Gravity.CENTER);
                            }

                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Maps a short screen code to a root fragment installed with replace and no back stack entry.
     * "F" delegates to showStepperForm, which builds its own transactions, so the transaction
     * begun here is left uncommitted; an unknown code changes nothing.
     */
    public void routeToScreen(String screen)
    {
        try
        {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            switch (screen)
            {
                case "PD":
                    currentFragment = new ProfileDashboardFrag();
                    ft.replace(R.id.container, currentFragment, "profile_dashboard");
                    ft.commit();
                    break;
                case "R":
                    currentFragment = new LandingRegistrationFrag();
                    ft.replace(R.id.container, currentFragment, "landing_registration");
                    ft.commit();
                    break;
                case "P":
                    // Firebase auth and callbacks are prepared before the phone screen can call
                    // sendOtp.
                    initFirebaseAuth();
                    currentFragment = new OtpPhoneFrag();
                    ft.replace(R.id.container, currentFragment, "otp_phone");
                    ft.commit();
                    break;
                case "F":
                    showStepperForm();
                    break;
                // Shows the server's bulletin as the info page URL.
                case "UPDATE":
                    Fragment infoFrag = new InfoPageFrag();
                    Bundle arguments = new Bundle();
                    arguments.putString("infoUrl", infoBulletin);
                    infoFrag.setArguments(arguments);
                    ft.replace(R.id.container, infoFrag, "info_page");
                    ft.commit();
                    break;
                default:
                    break;
            }

        } catch (IllegalStateException e)
        {
        }
    }

    /**
     * Hides the progress bar and shows the retry view; a tap hides it again and reruns the whole
     * registration check.
     */
    public void showNoConnection()
    {
        progressBar.setVisibility(View.GONE);
        noConnectionView = findViewById(R.id.omm_no_connection);
        noConnectionView.setVisibility(View.VISIBLE);

        noConnectionView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                noConnectionView.setVisibility(View.GONE);
                checkRegistration();
            }
        });
    }

    /**
     * Uses the focused view's window token; with no focused view there is no keyboard to hide and
     * nothing happens.
     */
    public void hideKeyboard()
    {
        try
        {
            View view = getCurrentFocus();
            if (view != null)
            {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows a short snackbar on the window's root view; tapping CLOSE dismisses it, since a
     * snackbar closes after its action is clicked even with an empty listener.
     */
    public void showSnackbar(String message, int centerVal)
    {
        try
        {
            Snackbar snackbar = Snackbar
                    .make(getWindow().getDecorView().getRootView(), message,
                            Snackbar.LENGTH_SHORT)
                    .setAction("CLOSE", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {

                        }
                    })
                    .setActionTextColor(
                            getResources().getColor(
                                    android.R.color.holo_red_light));
            snackbar.show();

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Expects the action under header.action, with an actionType string and a data object, for
     * example {"header":{"action":{"actionType":"...","data":{}}}}, and passes both to
     * PromoFunction; a missing key is caught and only printed.
     */
    public void handlePromoJson(String strNotification)
    {
        try
        {
            JSONObject notificationObject = new JSONObject(strNotification).getJSONObject("header").getJSONObject("action");
            String actionCode = notificationObject.getString("actionType");
            String actionData = notificationObject.getJSONObject("data").toString();
            new PromoFunction().setPromotion(actionCode, actionData, this);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only requests finalization and collection; the runtime may treat these calls as hints and do
     * nothing.
     */
    public void runGarbageCollection()
    {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Builds the callbacks Firebase uses during phone verification: automatic verification signs
     * in right away with pendingPhoneNumber, a failure shows a message, and a sent code stores the
     * id and resend token that verifyOtp and resendVerificationCode need.
     */
    void createVerificationCallbacks()
    {

        verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks()
        {
            @Override
            public void onVerificationCompleted(
                    PhoneAuthCredential credential)
            {

                // Automatic verification skips verifyOtp, so the dialog is shown here before
                // signing in.
                if (progressDialog != null)
                {
                    progressDialog.setMessage("Verifying");
                    progressDialog.show();
                }

                signInWithPhoneCredential(credential, pendingPhoneNumber);

            }

            @Override
            public void onVerificationFailed(FirebaseException e)
            {
                showSnackbar("Contact Number Verification Failed", Gravity.CENTER);
            }

            @Override
            public void onCodeSent(String verificationId,
                                   PhoneAuthProvider.ForceResendingToken token)
            {
                // The parameter shadows the field, so the outer instance is named to store it.
                OmMatrimony.this.verificationId = verificationId;
                OmMatrimony.this.resendToken = token;
                showSnackbar("Code Sent", Gravity.CENTER);
            }
        };
    }

    /**
     * Dispatches on the request code; every branch except login also requires RESULT_OK. The login
     * branch checks the sign-in flag in the app's shared preferences file and, when online and
     * signed in, starts the session and logs the login; signed out finishes the activity, and
     * offline only shows a message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == editProfileRequestCode)
        {
            // The edit fragment reloads from the returned data.
            forwardActivityResult(requestCode, resultCode, data);
        }else if(resultCode == RESULT_OK && requestCode == paymentRequestCode)
        {
            try
            {
                // A missing display fragment makes this throw, and the catch only prints the
                // trace.
                Fragment frag = getSupportFragmentManager().findFragmentByTag("profile_display");
                frag.onActivityResult(requestCode, resultCode, data);

            }catch (Exception e){e.printStackTrace();}
        }else if(resultCode == RESULT_OK && requestCode == paymentResultRequestCode)
        {
            // onResume acts on the flag, since onActivityResult runs before the activity is
            // resumed, when a fragment commit can fail with IllegalStateException.
            resultPending = true;
        }else if(resultCode == RESULT_OK && requestCode == imageRequestCode)
        {
            forwardActivityResult(requestCode, resultCode, data);

        }else if (requestCode == loginRequestCode)
        {
            SharedPreferences sp = getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);

            if(NetworkUtils2.isOnline(this).equals("ONLINE"))
            {
                if (sp.getBoolean("IS_SIGNED_IN", false))
                {
                    initSession();
                    Bundle bundle = new Bundle();
                    bundle.putString("method", "omm_login");
                    tamilCalendarHelper.logLogin(bundle);
                } else
                {
                    showSnackbar("Please Sign in to continue", Gravity.CENTER);
                    finish();
                }
            }else
            {
                showSnackbar(getResources().getString(R.string.NOINTERNET_EN), Gravity.CENTER);
            }
        }
    }

    /**
     * With screens on the back stack it gives the edit, inbox and search screens a chance to react
     * before popping; with none left it lets the stepper form close its drawer and the landing
     * form step back before finishing the activity.
     */
    @Override
    public void onBackPressed()
    {
        if (this.getSupportFragmentManager().getBackStackEntryCount() > 0)
        {
            OmmPersonalProfileFrag editFrag = (OmmPersonalProfileFrag) getSupportFragmentManager().findFragmentByTag("profile_edit");

            // The edit screen is notified of its result before it is popped, and the method
            // returns so nothing else runs.
            if (editFrag != null && editFrag.isVisible())
            {
                editFrag.notifyEditResult();
                this.getSupportFragmentManager().popBackStack();
                return;
            }

            // Leaving the inbox clears the dashboard's inbox count, then falls through to the pop
            // below.
            Fragment fragInbox = (OmmInboxFrag) getSupportFragmentManager().findFragmentByTag("profile_inbox");

            if (fragInbox != null && fragInbox.isVisible())
            {

                ProfileDashboardFrag fragDashboard = (ProfileDashboardFrag) getSupportFragmentManager().findFragmentByTag("profile_dashboard");

                if(fragDashboard != null)
                {
                    fragDashboard.hideInboxCount();
                }

            }

            OmmProfileSearchFrag searchFrag = (OmmProfileSearchFrag) getSupportFragmentManager().findFragmentByTag("search_profile");

            // An open search drawer is closed first; only a second back press leaves the search
            // screen.
            if (searchFrag != null && searchFrag.isVisible())
            {
                if (searchFrag.isDrawerOpen())
                    searchFrag.closeDrawer();
                else
                    this.getSupportFragmentManager().popBackStack();
            } else
            {
                this.getSupportFragmentManager().popBackStack();
            }
        } else
        {
            //Check for stepper form
            StepperFormFrag frag = (StepperFormFrag) getSupportFragmentManager().findFragmentByTag("stepper_form");
            // The stepper form is a root screen, so with its drawer closed back leaves the
            // activity.
            if (frag != null && frag.isVisible())
            {
                if (frag.isDrawerOpen())
                    frag.closeDrawerIfOpen();
                else
                    finish();
            } else
            {
                LandingRegistrationFrag landFrag = (LandingRegistrationFrag) getSupportFragmentManager().findFragmentByTag("landing_registration");
                if (landFrag != null && landFrag.isVisible())
                {
                    // The landing form steps back through its own steps before back leaves the
                    // activity.
                    if (landFrag.hasPendingStep())
                    {
                        landFrag.goToPreviousStep();
                    } else
                    {
                        finish();
                    }
                } else
                {
                    finish();
                }
            }
        }

    }

    /**
     * Applies the locale, inflates the layout and creates the analytics helper, then either starts
     * the session or launches the login screen whose result comes back under loginRequestCode. An
     * instance recreated from saved state finishes at once, so promo data is read only on a fresh
     * launch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The locale is applied before setContentView so the layout inflates with the chosen
        // locale.
        new LocaleHelper(this).applyLocale(getResources().getConfiguration());
        ActivityHelper.applyWindowInsets(this);
        setContentView(R.layout.omm_dashboard);

        tamilCalendarHelper = new AnalyticsTracker(this);

        if(savedInstanceState != null)
        {
            finish();
        }else
        {
            Intent intent = getIntent();
            Bundle extras = intent.getBundleExtra("omm_bundle");

            if (extras != null)
            {
                promoData = extras.getString("promoData", "");
            }
        }

        SharedPreferences sp = getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);

        if (sp.getBoolean("IS_SIGNED_IN", false))
        {
            this.initSession();
        }else
        {
            //Launch the Login Activity
            Intent loginIntent = new Intent(this, LoginActivity.class);
            loginIntent.putExtra("CAN_CALL_SIGNOUT", "Y");
            loginIntent.putExtra("CAN_SHOW_PREMIUM_DIALOG", "N");
            startActivityForResult(loginIntent, loginRequestCode);
        }

        // Replaces the process-wide default handler: an uncaught exception on any thread kills the
        // process and exits without passing the error on.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException(Thread thread, Throwable ex)
            {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
    }

    /**
     * Cancels the three tagged requests so their listeners do not run against a destroyed
     * activity.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        VolleyManager.getInstance(this).getRequestQueue()
                .cancelAll("OMM_CHK_REGISTRATION");
        VolleyManager.getInstance(this).getRequestQueue().cancelAll("VERIFY_PHONE");
        VolleyManager.getInstance(this).getRequestQueue().cancelAll("OMG_REG");

        runGarbageCollection();
    }

    /**
     * Set by a successful payment result and cleared in onResume once the purchased list is shown.
     */
    boolean resultPending = false;

    /**
     * When a payment finished, pops the current screen and opens the purchased profiles under the
     * overlay tag; the flag is cleared first so the list opens once.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if(resultPending)
        {
            this.onBackPressed();
            resultPending = false;
            replaceListFragment(new OmmListingFrag(), "profile_list_overlay", "purchased_profiles", "");

        }
    }

    /**
     * promoData comes from the launch intent; infoBulletin and pService from the registration
     * check, with pService trimmed on read.
     */
    String promoData = "", infoBulletin = "", pService = "";

    /**
     * Stores promoData in the saved state under its key.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putString("oneSignalData", promoData);
    }

    /**
     * Banner and header promos take the same JSON path through handlePromoJson.
     */
    @Override
    public void openPromoFromBanner(String strNotification)
    {
        handlePromoJson(strNotification);
    }

    @Override
    public void openPromoFromHeader(String strNotification)
    {
        handlePromoJson(strNotification);
    }

}
