/*
 * Shows one profile-editing section. onCreate reads the section type and cached profile data from
 * the saved state or, on first launch, from the launching intent, then sets the title and adds the
 * matching fragment with the cached data as its argument. Fragments pass their edited data back
 * through submitEdit, which POSTs it through Volley while a non-cancelable progress dialog is
 * shown. The readyToSubmit flag allows one request at a time. Both response paths reset that flag,
 * dismiss the dialog and go through onBackPressed, which hands the back press to the edit
 * fragments or finishes the activity.
 */
package com.dranevia.matrimony;

import com.dranevia.tamilcalendar.ActivityHelper;
import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.LocaleHelper;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OmmEditProfileActivity extends AppCompatActivity implements EditFamilyHost{


    /**
     * Picks the section fragment in onCreate. It is saved with cacheData in onSaveInstanceState,
     * so a recreated activity gets the same section and data back.
     */
    String profileInfoType;
    String cacheData;
    UserInfoProvider sessionDetails;
    Dialog progressDialog;
    /**
     * "Y" while no edit request is outstanding. submitEdit sets it to "N", and only the response
     * and error callbacks set it back.
     */
    String readyToSubmit = "Y";


    /**
     * Adds the fragment to R.id.container under fragTag and puts it on the back stack under the
     * same tag. The cached profile JSON goes in as the "profile_cache_data" argument, and a null
     * cache is sent as an empty string. The add runs only when the lookup below finds no fragment
     * with fragTag.
     */
    public void showFragment(Fragment fragment, String fragTag){


        Bundle args = new Bundle();
        args.putString("profile_cache_data", cacheData != null? cacheData:"");
        FragmentManager manager = getSupportFragmentManager();
        Fragment frag = manager.findFragmentByTag(fragTag);

        if (frag != null) {
            manager.beginTransaction().remove(frag);
            frag = manager.findFragmentByTag(fragTag);
        }

        if (frag == null) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragment.setArguments(args);
            ft.add(R.id.container, fragment, fragTag);
            ft.addToBackStack(fragTag);
            ft.commit();
        }
    }

    /**
     * progressDialog is created in onCreate, so the null check only matters for calls made before
     * that.
     */
    public void hideProgress(){
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }

    /**
     * Fragments call this through EditFamilyHost. A call while readyToSubmit is "N" is dropped, so
     * a second tap before the server answers sends nothing.
     */
    @Override
    public void submitEdit(String editedData) {
        if(readyToSubmit.equalsIgnoreCase("Y")){
            readyToSubmit = "N";
            submitProfileEdit(editedData);
        }
    }

    public void showProgress(){
        if(progressDialog != null){
            progressDialog.show();
        }
    }

    /**
     * Builds a form-encoded POST to the "OMM" base URL from UrlProvider plus a fixed API path. The
     * registration id comes from default shared preferences and is an empty string if it was never
     * stored.
     */
    public void submitProfileEdit(final String editedData){
        showProgress();
        // The keyboard is hidden before the request so the dialog and the later snackbar are not
        // covered by it.
        hideKeyboard();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final String registeredPid = preferences.getString("omm_registered_pid", "");


        String url = new UrlProvider(this).resolveUrl("OMM") + "/ommatrimony/apps/api/omm_reg_form_details.php";
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The flag is reset and the dialog dismissed for every response. For a null or
                // empty body, nothing else happens.
                readyToSubmit = "Y";
                hideProgress();
                if (null != response && !response.isEmpty()) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        // A "status" of "S" in any letter case counts as success, and any other
                        // value shows the failure message. A body without "status", or one that is
                        // not JSON, throws JSONException and takes the catch path.
                        if (responseJson.getString("status").equalsIgnoreCase("S")) {
                            // RESULT_OK is set only while the activity is not finishing, so the
                            // caller sees success from this screen's result.
                            if (!OmmEditProfileActivity.this.isFinishing()) {
                                OmmEditProfileActivity.this.setResult(Activity.RESULT_OK);
                            }
                            OmmEditProfileActivity.this.showSnackbar("Sucessfully Updated", Gravity.CENTER);
                        } else {
                            OmmEditProfileActivity.this.showSnackbar("Failed To Update", Gravity.CENTER);
                        }
                        hideProgress();
                        // After either message, this back press leaves the edit section the same
                        // way the toolbar back button does.
                        onBackPressed();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgress();
                        onBackPressed();
                        showSnackbar("Error in Network", Gravity.CENTER);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                hideProgress();
                onBackPressed();
                showSnackbar("Error in Network", Gravity.CENTER);
                // The flag is reset after a network failure too, so the user can submit the same
                // edit again.
                readyToSubmit = "Y";
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("editedData", editedData);
                params.put("registeredPId", registeredPid);
                params.put("appDetails", sessionDetails.getAppInfoJson());
                params.put("userDetails", sessionDetails.getUserInfoJson());
                return params;
            }
        };

        // The request is queued under the tag "OMM_EDIT_PROFILE_DATA".
        VolleyManager.getInstance(this).addRequestWithTag(request,"OMM_EDIT_PROFILE_DATA");

    }

    /**
     * Uses the window token of the focused view. With no focused view nothing happens, and any
     * exception is printed and ignored.
     */
    public void hideKeyboard() {
        try {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Shows a short snackbar on the decor root view. The "CLOSE" action has an empty listener, but
     * a Snackbar dismisses itself when its action is tapped, so the button still closes the
     * message. Exceptions are printed and ignored.
     */
    public void showSnackbar(String text, int aligntMode){
        try {
            Snackbar snackbar =  Snackbar.make(getWindow().getDecorView().getRootView(), text, Snackbar.LENGTH_SHORT)
                    .setAction("CLOSE", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    })
                    .setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
            snackbar.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        FragmentManager manager = getSupportFragmentManager();
        List<Fragment> frags = manager.getFragments();
        if(frags != null) {
            for (Fragment frag : frags) {
                if(frag instanceof EditBasicDetailsFrag){
                    ((EditBasicDetailsFrag) frag).handleBackPress();
                }else if(frag instanceof EditFamilyFrag){
                    ((EditFamilyFrag) frag).handleBackPress();
                }else if(frag instanceof EditLocationFrag){
                    ((EditLocationFrag) frag).handleBack();
                }else if(frag instanceof EditProfessionFrag){
                    ((EditProfessionFrag) frag).onBackPressed();
                }else if(frag instanceof EditReligiousFrag){
                    ((EditReligiousFrag) frag).onBackPressed();
                }else{
                    finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale and window insets are applied before setContentView inflates the layout.
        LocaleHelper help = new LocaleHelper(this);
        help.applyLocale(getResources().getConfiguration());
        ActivityHelper.applyWindowInsets(this);

        setContentView(R.layout.omm_edit_profile_layout);
        sessionDetails = new UserInfoProvider(this);

        // Built once and made non-cancelable, so the back key cannot close it while a request
        // runs. Only hideProgress dismisses it.
        progressDialog = new Dialog(this, R.style.omm_dialog_theme);
        progressDialog.setContentView(R.layout.omm_custom_progress_dialog);
        progressDialog.setCancelable(false);

        ImageView backBtn = findViewById(R.id.close);
        backBtn.setImageResource(R.drawable.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        final TextView title = findViewById(R.id.section_title);

        // Saved state is preferred over the intent extras, so a recreated activity keeps the
        // values it saved.
        if (savedInstanceState != null) {
            profileInfoType = savedInstanceState.getString("profile_info_type");
            cacheData = savedInstanceState.getString("profile_cache_data");
        } else {
            profileInfoType = getIntent().getStringExtra("profile_info_type");
            cacheData = getIntent().getStringExtra("profile_cache_data");
        }

        // Types are matched ignoring case, and the family section is selected by
        // "EDIT_FAMILY_DETAILS_DETAILS". A null or unmatched type leaves the container empty and
        // the title unchanged.
        if(profileInfoType != null){
            if(profileInfoType.equalsIgnoreCase("EDIT_ABOUT")){
                title.setText("Edit About");
                showFragment(new EditAboutFrag(), "about_frag");
            }else if(profileInfoType.equalsIgnoreCase("EDIT_BASIC_DETAILS")){
                title.setText("Edit Basic Details");
                showFragment(new EditBasicDetailsFrag(), "basic_frag");
            }else if(profileInfoType.equalsIgnoreCase("EDIT_CONTACT_DETAILS")){
                title.setText("Edit Contact Details");
                showFragment(new EditContactFrag(), "contact_frag");
            }else if(profileInfoType.equalsIgnoreCase("EDIT_RELIGION_DETAILS")){
                title.setText("Edit Religious Details");
                showFragment(new EditReligiousFrag(), "religion_frag");
            }else if(profileInfoType.equalsIgnoreCase("EDIT_PROFESSION_DETAILS")){
                title.setText("Edit Profession Details");
                showFragment(new EditProfessionFrag(), "profession_frag");
            }else if(profileInfoType.equalsIgnoreCase("EDIT_LOCATION_DETAILS")){
                title.setText("Edit Location Details");
                showFragment(new EditLocationFrag(), "location_frag");
            }else if(profileInfoType.equalsIgnoreCase("EDIT_FAMILY_DETAILS_DETAILS")){
                title.setText("Edit Family Details");
                showFragment(new EditFamilyFrag(), "family_frag");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("profile_info_type", profileInfoType);
        outState.putString("profile_cache_data", cacheData);
    }

}
