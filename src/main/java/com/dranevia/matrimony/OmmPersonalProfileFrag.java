/*
 * Shows one registered member's matrimony profile: it fetches the profile from the server, fills
 * the on-screen fields and can delete the profile. onCreateView finds every view, reads the
 * "editType" and "edit_overlay" arguments, sets up the image loader and then calls loadProfile.
 * loadProfile posts the stored registered id and fills the views from the JSON sections in the
 * reply. It keeps those sections so that each edit icon can hand its section to the host activity
 * through ProfileEditListener, which onAttach requires. When the host reports RESULT_OK through
 * onActivityResult, the profile is fetched again; deleteProfile closes the activity once the
 * server confirms the delete.
 */
package com.dranevia.matrimony;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.NetworkUtils2;
import com.dranevia.utils.VolleyManager;
import com.dranevia.utils.UrlProvider;
import com.google.android.material.snackbar.Snackbar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the seven section edit icons, so onClick dispatches on the view
 * id. Other controls use their own anonymous listeners.
 */
public class OmmPersonalProfileFrag extends Fragment implements View.OnClickListener{

    View rootView;
    TextView nameView,ageView,heightView,weightView,maritalStatusView,physicalStatusView,motherTongueView;
    TextView dobView,genderView,contactNoView,alternateNoView,emailView,religionView,casteView,subCasteView,gothraView,starView,rasiView;
    TextView countryView,stateView,cityView,aboutView,educationView,employedInView,occupationView,annualIncomeView;
    TextView familyValuesView,familyTypeView,familyStatusView,fatherOccupationView,motherOccupationView;
    TextView brothersView,brothersMaritalView,sistersView,sistersMaritalView,titleOneView,titleTwoView,registeredIdView;
    /**
     * Each section of the last successful load is kept here as parsed JSON, so an edit click can
     * pass that section's text on unchanged. Each one stays null until a reply with status "S"
     * reaches its key.
     */
    JSONObject basicDetails = null,contactDetails = null,locationDetails = null,religiousDetails = null,aboutDetails = null,familyDetails = null;
    JSONObject professionDetails = null;
    ImageView displayImageView;
    /**
     * Both are "" until a load succeeds. displayFullImg decides whether tapping the photo opens
     * the full-size view.
     */
    String displayImg = "",displayFullImg = "";
    private ImageLoader imageLoader;
    private AlertDialog deleteDialog;
    private DisplayImageOptions imageOptions = null;
    ProgressBar progressBar;
    LinearLayout noConnectionLayout;
    UserInfoProvider deviceInfo;
    private TextView addPhotoLabel;
    /**
     * Set to 0 when a load starts and to 1 when a non-empty reply arrives. The global layout
     * listener then asks for one extra layout of the photo and sets it back to 0.
     */
    int layoutState = 0;
    TextView childrenView;
    /**
     * Holds the code from the last onActivityResult. It starts at 0, which equals
     * Activity.RESULT_CANCELED, while RESULT_OK is -1, so reloadOnResult and notifyEditResult do
     * nothing until a RESULT_OK result has been recorded.
     */
    int resultCode;
    /**
     * Taken from the reply's "imgOp" value. "A" selects the add-photo label and any other value
     * the manage-photo label; the raw value is passed to onManagePhoto.
     */
    private String photoOpStatus = "";
    LinearLayout addPhotoLayout;
    /**
     * The host activity, cast in onAttach. It receives edit requests, photo management,
     * profile-updated and close-overlay calls.
     */
    ProfileEditListener listener;
    private Activity activity;
    /**
     * An editType of "EDIT" (any case) shows the delete icon, the add-photo area and the section
     * edit icons, and hides the report icon. An editOverlay of "Y" makes the back control also
     * call onCloseEditOverlay.
     */
    String editType, editOverlay;
    ImageView aboutEditIcon, basicDetailEditIcon, contactEditIcon, religionEditIcon, professionEditIcon, locationEditIcon, familyEditIcon;
    TextView eatingHabitView,complexionView,bodyTypeView;
    AnalyticsTracker tracker;

    /**
     * Hides the spinner and shows the retry container. Tapping the retry layout hides the
     * container and runs loadProfile again, which shows the spinner again.
     */
    public void showNoConnection(){
        rootView.findViewById(R.id.omm_no_connection_container).setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        // Each call installs a new listener in place of the last one, so repeated failures still
        // give a single retry per tap.
        noConnectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.findViewById(R.id.omm_no_connection_container).setVisibility(View.GONE);
                loadProfile();
            }
        });
    }

    /**
     * Builds a new non-cancelable dialog on each call and keeps it in deleteDialog so that the
     * button handlers can dismiss it.
     */
    public void showDeleteConfirm(){
        final Button negativeButton, positiveButton;

        if(deleteDialog != null){
            deleteDialog= null;
        }

        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(activity);
        dlgAlert.setTitle("Delete");
        dlgAlert.setMessage("Are you sure want to delete your profile?");
        // The builder gets null listeners here, and the real handlers are set on the buttons after
        // show(). That way the dialog closes only when the handlers call dismiss.
        dlgAlert.setPositiveButton("Delete",null);
        dlgAlert.setNegativeButton("Cancel",null);
        // With this set to false, a back press or an outside tap cannot close the dialog; only the
        // two buttons can.
        dlgAlert.setCancelable(false);
        deleteDialog = dlgAlert.create();
        deleteDialog.show();
        // AlertDialog creates its buttons during show(), so getButton is only called after show();
        // before that it would not return them.
        positiveButton = deleteDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(ContextCompat.getColor(activity, R.color.colorAccent));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Queues the delete request first and then closes the dialog. The spinner that
                // deleteProfile shows stays up until the reply arrives.
                deleteProfile();
                deleteDialog.dismiss();
            }
        });
        negativeButton = deleteDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTextColor(ContextCompat.getColor(activity, R.color.colorAccent));
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
    }

    /**
     * Loads the profile and fills every view. It shows the spinner and hides the scroll content,
     * then posts the saved registered id with the app and user JSON. A reply with status "S" fills
     * the views; an empty reply, another status, a parse error or a network error all lead to
     * showNoConnection.
     */
    public void loadProfile(){

        // Cleared before the request so that the layout listener cannot act on an older reply
        // while this one is in flight.
        layoutState = 0;

        progressBar.setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.scrollview_container).setVisibility(View.GONE);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        // Read once and captured in final form for getParams. If nothing has been saved, "" is
        // posted.
        final String registeredPId= sharedPref.getString("omm_registered_pid","");

        UrlProvider urlProvider = new UrlProvider(activity);
        String serverUrl = urlProvider.resolveUrl("OMM");
        String pushURL = serverUrl+"/ommatrimony/apps/api/omm_personal_profile_details.php";

        StringRequest sr = new StringRequest(com.android.volley.Request.Method.POST,pushURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Any non-empty text counts as a reply here. The content becomes visible before
                // parsing, so the views from an earlier load stay on screen if parsing fails.
                if(response != null && !response.isEmpty()){
                    // Lets the next global layout pass re-measure the photo view now that the
                    // content is visible.
                    layoutState =1;

                    progressBar.setVisibility(View.GONE);
                    rootView.findViewById(R.id.scrollview_container).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.omm_name_age_title_container).setVisibility(View.VISIBLE);

                    try{

                        JSONObject jsonRootObject = new JSONObject(response);
                        String status = jsonRootObject.getString("status");


                        // "S" in any case means success; every other status goes to the retry
                        // screen.
                        if (status.equalsIgnoreCase("S"))
                        {

                            photoOpStatus = jsonRootObject.getString("imgOp");
                            // The add-photo area appears only in edit mode and only after a
                            // successful load, since photoOpStatus is only known then.
                            addPhotoLayout.setVisibility((editType.equalsIgnoreCase("EDIT"))?View.VISIBLE:View.GONE);
                            addPhotoLabel.setText(photoOpStatus.equalsIgnoreCase("A")?activity.getResources().getString(R.string.omm_add_photo):activity.getResources().getString(R.string.omm_manage_photo));

                            // getJSONObject throws JSONException if a section key is missing,
                            // which sends control to the catch below. The views filled before that
                            // point keep their new text.
                            basicDetails = jsonRootObject.getJSONObject("basicDetails");
                            contactDetails = jsonRootObject.getJSONObject("contactDetails");
                            locationDetails = jsonRootObject.getJSONObject("locationDetails");
                            religiousDetails = jsonRootObject.getJSONObject("religiousDetails");
                            aboutDetails = jsonRootObject.getJSONObject("aboutDetails");
                            professionDetails = jsonRootObject.getJSONObject("professionDetails");
                            familyDetails = jsonRootObject.getJSONObject("familyDetails");

                            // The thumbnail URL is shown through the shared image loader with the
                            // options built in onCreateView. The full-size URL is only stored for
                            // the tap handler.
                            displayImg =  jsonRootObject.getString("displayImg");
                            imageLoader.displayImage(jsonRootObject.getString("displayImg"), displayImageView, imageOptions);
                            displayFullImg =  jsonRootObject.getString("displayFullImg");

                            registeredIdView.setText(basicDetails.getString("registeredPId"));
                            nameView.setText(basicDetails.getString("name"));
                            ageView.setText(basicDetails.getString("age"));
                            heightView.setText(basicDetails.getString("height"));
                            weightView.setText(basicDetails.getString("weight"));
                            maritalStatusView.setText(basicDetails.getString("mstatus"));
                            titleOneView.setText(basicDetails.getString("name"));
                            // Built from two sections. An age of "27" and a city of "Madurai" give
                            // "Age: 27, Madurai".
                            titleTwoView.setText("Age: "+basicDetails.getString("age")+", "+locationDetails.getString("city"));

                            // The children row is shown only when the value is non-empty, so a
                            // profile with no children entry hides the whole row.
                            if(!basicDetails.getString("children").isEmpty()){
                                rootView.findViewById(R.id.omm_children_container).setVisibility(View.VISIBLE);
                                childrenView.setText(basicDetails.getString("children"));
                            }else{
                                rootView.findViewById(R.id.omm_children_container).setVisibility(View.GONE);
                            }

                            physicalStatusView.setText(basicDetails.getString("physicalStatus"));
                            motherTongueView.setText(basicDetails.getString("mlanguage"));
                            dobView.setText(basicDetails.getString("dob"));
                            // Only "M" (any case) maps to "Male". Every other value, including "",
                            // shows "Female".
                            genderView.setText((basicDetails.getString("gender").equalsIgnoreCase("M"))?"Male":"Female");

                            eatingHabitView.setText(basicDetails.getString("eatingHabit"));
                            complexionView.setText(basicDetails.getString("complexion"));
                            bodyTypeView.setText(basicDetails.getString("bodyType"));

                            contactNoView.setText(contactDetails.getString("mobileNo"));
                            emailView.setText(contactDetails.getString("email"));
                            // An empty alternate number shows "-" so the row never appears blank.
                            alternateNoView.setText((contactDetails.getString("alternatemobileNo").isEmpty())?"-":contactDetails.getString("alternatemobileNo"));

                            countryView.setText(locationDetails.getString("country"));
                            stateView.setText(locationDetails.getString("state"));
                            cityView.setText(locationDetails.getString("city"));

                            religionView.setText(religiousDetails.getString("religion"));
                            casteView.setText(religiousDetails.getString("caste"));
                            subCasteView.setText(religiousDetails.getString("subCaste"));
                            gothraView.setText(religiousDetails.getString("gothra"));

                            // An empty star or rasi is shown as "I Don't Know" instead of a blank
                            // field.
                            starView.setText((religiousDetails.getString("star").isEmpty())?"I Don't Know":religiousDetails.getString("star"));
                            rasiView.setText((religiousDetails.getString("rasi").isEmpty())?"I Don't Know":religiousDetails.getString("rasi"));

                            aboutView.setText(aboutDetails.getString("aboutProfile"));

                            educationView.setText(professionDetails.getString("education"));
                            employedInView.setText(professionDetails.getString("employedIn"));
                            occupationView.setText(professionDetails.getString("occupation"));
                            annualIncomeView.setText(professionDetails.getString("annualIncome"));

                            familyValuesView.setText(familyDetails.getString("fvalues"));
                            // "J" (any case) shows "Joint"; any other code, including "", shows
                            // "Nuclear".
                            familyTypeView.setText((familyDetails.getString("ffamilytype").equalsIgnoreCase("J"))?"Joint":"Nuclear");
                            familyStatusView.setText(familyDetails.getString("fstatus"));
                            fatherOccupationView.setText(familyDetails.getString("ffatherjob"));
                            motherOccupationView.setText(familyDetails.getString("fmotherjob"));
                            brothersView.setText(familyDetails.getString("fbrothers"));
                            // An empty sibling-marriage value shows "None"; the sister field below
                            // follows the same rule.
                            brothersMaritalView.setText((familyDetails.getString("fbrothermarriage").isEmpty())?"None":familyDetails.getString("fbrothermarriage"));
                            sistersView.setText(familyDetails.getString("fsisters"));
                            sistersMaritalView.setText((familyDetails.getString("fsistermarriage").isEmpty())?"None":familyDetails.getString("fsistermarriage"));

                        }else{
                            // A parsed reply whose status is not "S" is treated the same as a
                            // failed connection.
                            showNoConnection();
                        }
                    }catch (JSONException e) {
                        // A missing key or malformed JSON prints the trace and offers a retry.
                        // Views filled before the failure keep their new values.
                        e.printStackTrace();
                        showNoConnection();
                    }

                }else{
                    // A null or empty body also offers a retry.
                    showNoConnection();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley reports timeouts, HTTP errors and missing connectivity here, and each of
                // them offers a retry.
                showNoConnection();
            }
        }){
            // Volley calls this when it builds the POST body. It sends the captured registered id
            // and deviceInfo's app and user JSON strings as form fields.
            @Override
            protected Map<String, String> getParams(){
                Map<String, String>  params = new HashMap<String, String>();
                params.put("registeredPId", registeredPId);
                params.put("appDetails",deviceInfo.getAppInfoJson());
                params.put("userDetails",deviceInfo.getUserInfoJson());
                return params;
            }

        };

        // Queues the request through the shared VolleyManager under its own tag.
        VolleyManager.getInstance(activity).addRequestWithTag(sr,"OMM_GET_PERSONAL_PROFILE_DETAILS");
    }

    /**
     * Reloads only when the last recorded result was RESULT_OK; with the initial value of 0 it
     * does nothing.
     */
    public void reloadOnResult(){
        if (resultCode == Activity.RESULT_OK) {
            loadProfile();
        }
    }

    /**
     * Tells the host that the profile changed, but only after a RESULT_OK result has been recorded
     * by onActivityResult.
     */
    public void notifyEditResult(){
        if (resultCode == Activity.RESULT_OK) {
            listener.onProfileUpdated();
        }
    }

    /**
     * Shows a short offline message only while an activity is attached. Both try blocks catch any
     * failure in building the message, such as requireActivity or getString being called while
     * detached, and only print it.
     */
    public void showNoInternetSnackbar() {
        try {
            if (activity != null) {
                try {
                    // The snackbar is anchored to the activity window's decor view, not to this
                    // fragment's layout, so it appears even while the content is hidden.
                    Snackbar.make(requireActivity().getWindow().getDecorView().getRootView(), getString(R.string.NOINTERNET_EN), Snackbar.LENGTH_SHORT)
                            .setAction("CLOSE", new View.OnClickListener() {
                        // The CLOSE action has no work of its own; tapping a snackbar action
                        // already dismisses it.
                        @Override
                        public void onClick(View view) {

                        }
                    })
                            .setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                            .show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Records the result code for reloadOnResult and notifyEditResult, and reloads at once on
     * RESULT_OK so edits made elsewhere show up.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        this.resultCode= resultCode;

        if (resultCode == Activity.RESULT_OK) {
            loadProfile();
        }
    }

    /**
     * Keeps the activity and casts it to ProfileEditListener. A host that does not implement that
     * interface fails here with a ClassCastException instead of later on a click.
     */
    @Override
    public void onAttach(Activity activity) {
        // Stored before super.onAttach so the field is set for the rest of the lifecycle,
        // including onCreateView and the Volley callbacks.
        this.activity = activity;
        super.onAttach(activity);
        try {
            listener = (ProfileEditListener) this.activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement onButtonPressed");
        }
    }

    /**
     * Handles the seven section edit icons. When online, it logs an analytics event and asks the
     * host to edit that section, passing a key and the section's JSON text.
     */
    @Override
    public void onClick(View view) {
        // Edits go ahead only when NetworkUtils2.isOnline returns exactly "ONLINE"; anything else
        // shows the offline snackbar.
        if (NetworkUtils2.isOnline(activity).equals("ONLINE")) {
            switch (view.getId()) {

                case R.id.omm_basic_detail_edit_icon:{
                    tracker.logCustomEvent("Matrimony", "omm_action", "Edit_Basic_Details_Btn", 0);
                    // If the profile has not loaded yet, the section is null and "" is sent in its
                    // place. The other cases below use the same rule.
                    listener.onEditRequested("EDIT_BASIC_DETAILS",((basicDetails != null)?basicDetails.toString():""));
                    break;
                }
                case R.id.omm_contact_detail_edit_icon:{
                    tracker.logCustomEvent("Matrimony", "omm_action", "Edit_Contact_Btn", 0);
                    listener.onEditRequested("EDIT_CONTACT_DETAILS",((contactDetails != null)?contactDetails.toString():""));
                    break;
                }
                case R.id.omm_religious_information_edit_icon:{
                    tracker.logCustomEvent("Matrimony", "omm_action", "Edit_Religion_Btn", 0);
                    listener.onEditRequested("EDIT_RELIGION_DETAILS",((religiousDetails != null)?religiousDetails.toString():""));
                    break;
                }
                case R.id.omm_personal_profile_edit_img:{
                    tracker.logCustomEvent("Matrimony", "omm_action", "Edit_About_Btn", 0);
                    listener.onEditRequested("EDIT_ABOUT",((aboutDetails != null)?aboutDetails.toString():""));
                    break;
                }
                case R.id.omm_personal_information_edit_icon:{
                    tracker.logCustomEvent("Matrimony", "omm_action", "Edit_Profession_Btn", 0);
                    listener.onEditRequested("EDIT_PROFESSION_DETAILS",((professionDetails != null)?professionDetails.toString():""));
                    break;
                }
                case R.id.omm_persoanl_profile_location_edit_icon:{
                    tracker.logCustomEvent("Matrimony", "omm_action", "Edit_Location_Btn", 0);
                    listener.onEditRequested("EDIT_LOCATION_DETAILS",((locationDetails != null)?locationDetails.toString():""));
                    break;
                }
                case R.id.omm_family_detail_edit_icon:{
                    tracker.logCustomEvent("Matrimony", "omm_action", "Edit_Family_Btn", 0);
                    // The family icon sends the key "EDIT_FAMILY_DETAILS_DETAILS" with the family
                    // section.
                    listener.onEditRequested("EDIT_FAMILY_DETAILS_DETAILS",((familyDetails != null)?familyDetails.toString():""));
                    break;
                }
            }
        }else{
            // Clicks made while offline do nothing except show the snackbar.
            showNoInternetSnackbar();
        }
    }

    /**
     * Inflates the layout, finds every view and wires the handlers. It calls loadProfile last, so
     * the request's views, deviceInfo and image loader all exist before the reply is handled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.omm_profile_desc_frag, container, false);
        // Both objects must exist before loadProfile, because getParams reads deviceInfo when the
        // request is sent.
        tracker = new AnalyticsTracker(activity);
        deviceInfo = new UserInfoProvider(activity);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        // The saved gender type picks the placeholder images; if it is empty, no display options
        // are built.
        String genderType = sharedPref.getString("omm_profile_gender_type","");

        // The shortlist controls in the shared layout are always hidden on this screen.
        rootView.findViewById(R.id.shortlist_container).setVisibility(View.GONE);


        progressBar = rootView.findViewById(R.id.omm_progress_bar);
        noConnectionLayout = rootView.findViewById(R.id.omm_no_connection);

        try{
            // Missing arguments cause an exception here, which is caught and leaves editType as
            // "". That makes the screen run in view mode.
            editType = this.getArguments().getString("editType");
            editOverlay = this.getArguments().getString("edit_overlay");
        }catch (Exception e){
            e.printStackTrace();
            editType = "";
        }

        registeredIdView = rootView.findViewById(R.id.registeredId);

        // INVISIBLE hides the three contact icons but keeps their space, so the contact rows keep
        // their alignment.
        rootView.findViewById(R.id.omm_contact_detail_contactno_img).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.omm_contact_detail_alternate_no_img).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.omm_contact_detail_mail_icon).setVisibility(View.INVISIBLE);

        aboutEditIcon = rootView.findViewById(R.id.omm_personal_profile_edit_img);
        basicDetailEditIcon = rootView.findViewById(R.id.omm_basic_detail_edit_icon);
        contactEditIcon = rootView.findViewById(R.id.omm_contact_detail_edit_icon);
        religionEditIcon = rootView.findViewById(R.id.omm_religious_information_edit_icon);
        professionEditIcon = rootView.findViewById(R.id.omm_personal_information_edit_icon);
        locationEditIcon = rootView.findViewById(R.id.omm_persoanl_profile_location_edit_icon);
        familyEditIcon = rootView.findViewById(R.id.omm_family_detail_edit_icon);
        childrenView =  rootView.findViewById(R.id.omm_personal_profile_children);
        Button contactUnlockBtn = rootView.findViewById(R.id.contact_unlock_btn);

        // The delete icon appears and gets its handler only in edit mode; otherwise it keeps its
        // layout default.
        if(editType.equalsIgnoreCase("EDIT")){
            ImageView deleteIcon = rootView.findViewById(R.id.delete_profile);
            deleteIcon.setVisibility(View.VISIBLE);
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDeleteConfirm();
                }
            });
        }

        ImageView reportProfile = rootView.findViewById(R.id.report_profile);

        // The report icon is given the edit image and, outside edit mode, opens profile editing
        // through the host.
        reportProfile.setImageResource(R.drawable.omm_edit_white_icon);

        reportProfile.setVisibility(((editType.equalsIgnoreCase("EDIT"))?View.GONE:View.VISIBLE));
        reportProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               listener.onEditProfile();
            }
        });

        // The add-image container is shown only in edit mode.
        rootView.findViewById(R.id.omm_add_image_container).setVisibility((editType.equalsIgnoreCase("EDIT"))?View.VISIBLE:View.GONE);

        addPhotoLayout = rootView.findViewById(R.id.omm_add_photo);
        addPhotoLabel = rootView.findViewById(R.id.omm_add_photo_label);

        // Hidden until the profile has loaded
        addPhotoLayout.setVisibility((editType.equalsIgnoreCase("EDIT"))?View.GONE:View.GONE);
        // Photo management needs a connection. It logs an event and passes the current
        // photoOpStatus, which is still "" if no load has succeeded.
        addPhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (NetworkUtils2.isOnline(activity).equals("ONLINE")) {
                    tracker.logCustomEvent("Matrimony", "omm_action", "Manage_Image", 0);
                    listener.onManagePhoto(photoOpStatus);
                }else{
                    showNoInternetSnackbar();
                }
            }
        });

        eatingHabitView = rootView.findViewById(R.id.omm_personal_profile_eatinghabit);
        complexionView = rootView.findViewById(R.id.omm_personal_profile_complexion);
        bodyTypeView = rootView.findViewById(R.id.omm_personal_profile_bodytype);



        // All seven edit icons follow editType together: visible for "EDIT", gone otherwise.
        aboutEditIcon.setVisibility((editType.equalsIgnoreCase("EDIT"))?View.VISIBLE:View.GONE);
        basicDetailEditIcon.setVisibility((editType.equalsIgnoreCase("EDIT"))?View.VISIBLE:View.GONE);
        contactEditIcon.setVisibility((editType.equalsIgnoreCase("EDIT"))?View.VISIBLE:View.GONE);
        professionEditIcon.setVisibility((editType.equalsIgnoreCase("EDIT"))?View.VISIBLE:View.GONE);
        religionEditIcon.setVisibility((editType.equalsIgnoreCase("EDIT"))?View.VISIBLE:View.GONE);
        locationEditIcon.setVisibility((editType.equalsIgnoreCase("EDIT"))?View.VISIBLE:View.GONE);
        familyEditIcon.setVisibility((editType.equalsIgnoreCase("EDIT"))?View.VISIBLE:View.GONE);

        contactUnlockBtn.setVisibility(View.GONE);

        // Every edit icon is routed to this fragment's onClick, which tells them apart by view id.
        aboutEditIcon.setOnClickListener(this);
        basicDetailEditIcon.setOnClickListener(this);
        contactEditIcon.setOnClickListener(this);
        professionEditIcon.setOnClickListener(this);
        religionEditIcon.setOnClickListener(this);
        locationEditIcon.setOnClickListener(this);
        familyEditIcon.setOnClickListener(this);

        ImageView actionClose = rootView.findViewById(R.id.close);
        actionClose.setImageResource(R.drawable.back);
        actionClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When opened as an edit overlay ("Y" in any case), the host is told to close it
                // before the back press runs.
                if(editOverlay.equalsIgnoreCase("Y")){
                    listener.onCloseEditOverlay();
                }

                // The back control always ends with the activity's back press, whichever mode the
                // screen is in.
                activity.onBackPressed();
            }
        });



        titleOneView =  rootView.findViewById(R.id.omm_profile_title_one);
        titleTwoView = rootView.findViewById(R.id.omm_profile_title_two);


        aboutView = rootView.findViewById(R.id.omm_personal_detail_about);

        nameView = rootView.findViewById(R.id.omm_personal_profile_name);
        genderView = rootView.findViewById(R.id.omm_personal_profile_gender);
        ageView = rootView.findViewById(R.id.omm_personal_profile_age);
        heightView = rootView.findViewById(R.id.omm_personal_profile_height);
        weightView = rootView.findViewById(R.id.omm_personal_profile_weight);
        maritalStatusView = rootView.findViewById(R.id.omm_personal_profile_maritalstatus);
        physicalStatusView = rootView.findViewById(R.id.omm_personal_profile_physicalstatus);
        motherTongueView = rootView.findViewById(R.id.omm_personal_profile_mothertongue);
        dobView = rootView.findViewById(R.id.omm_personal_profile_dob);

        alternateNoView = rootView.findViewById(R.id.omm_contact_detail_alternate_no);
        contactNoView = rootView.findViewById(R.id.omm_contact_detail_contactno);
        emailView = rootView.findViewById(R.id.omm_contact_detail_email);

        religionView = rootView.findViewById(R.id.omm_religious_information_religion);
        casteView = rootView.findViewById(R.id.omm_religious_information_caste);
        subCasteView = rootView.findViewById(R.id.omm_religious_information_subcaste);
        gothraView = rootView.findViewById(R.id.omm_religious_information_gothra);
        starView = rootView.findViewById(R.id.omm_religious_information_star);
        rasiView = rootView.findViewById(R.id.omm_religious_information_rasi);

        educationView = rootView.findViewById(R.id.omm_professional_information_education);
        employedInView = rootView.findViewById(R.id.omm_professional_information_employedin);
        occupationView = rootView.findViewById(R.id.omm_professional_information_occupation);
        annualIncomeView = rootView.findViewById(R.id.omm_professional_information_annualincome);

        countryView = rootView.findViewById(R.id.omm_personal_profile_location_country);
        stateView = rootView.findViewById(R.id.omm_personal_profile_location_state);
        cityView = rootView.findViewById(R.id.omm_personal_profile_location_city);

        familyValuesView = rootView.findViewById(R.id.omm_family_details_familyvalues);
        familyTypeView = rootView.findViewById(R.id.omm_family_details_familytype);
        familyStatusView = rootView.findViewById(R.id.omm_family_details_familystatus);
        fatherOccupationView = rootView.findViewById(R.id.omm_family_details_fatheroccupation);
        motherOccupationView = rootView.findViewById(R.id.omm_family_details_motheroccupation);
        brothersView = rootView.findViewById(R.id.omm_family_details_brothers);
        brothersMaritalView = rootView.findViewById(R.id.omm_family_details_brothersmarital_status);
        sistersView = rootView.findViewById(R.id.omm_family_details_sisters);
        sistersMaritalView = rootView.findViewById(R.id.omm_family_details_sisters_marital_status);

        // The image loader is a process-wide singleton. It is given a default configuration only
        // on first use, so later screens reuse the same setup.
        imageLoader = ImageLoader.getInstance();

        if(!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(activity));
        }

        // Options are built only when a gender type is saved. "M" selects the male placeholder and
        // anything else the female one, for loading, empty URLs and failures alike.
        if(!genderType.isEmpty()){
            // Images are cached in memory and on disk, scaled exactly to the view, and decoded as
            // RGB_565, which uses two bytes per pixel and has no alpha channel.
            imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .showImageOnLoading((genderType.equalsIgnoreCase("M"))?R.drawable.profile_placeholder_male:R.drawable.profile_placeholder_female)
                    .showImageForEmptyUri((genderType.equalsIgnoreCase("M"))?R.drawable.profile_placeholder_male:R.drawable.profile_placeholder_female)
                    .showImageOnFail((!genderType.equalsIgnoreCase("M"))?R.drawable.profile_placeholder_female:R.drawable.profile_placeholder_male)
                    .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        displayImageView = rootView.findViewById(R.id.profile_display_image);

        displayImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap opens the full photo only once a non-blank full-size URL has loaded;
                // before that it does nothing. The viewer gets "N" for canEdit.
                if(!displayFullImg.trim().isEmpty()) {
                    tracker.logCustomEvent("Matrimony", "omm_action", "Display_Profile_Img", 0);
                    Intent intent = new Intent(activity, DisplayFullPhoto.class);
                    intent.putExtra("canEdit", "N");
                    intent.putExtra("imgPath", displayFullImg);
                    startActivity(intent);

                }
            }
        });

        // Sizes the photo as a square as wide as the screen. For example, a 1080-pixel-wide
        // display gives a 1080 by 1080 image view.
        DisplayMetrics dm = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = width;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        displayImageView.setLayoutParams(params);

        // Starts the first load only after every view field is assigned, because the reply handler
        // writes to all of them.
        loadProfile();
        // This listener runs on every layout pass but acts only when a reply has just arrived
        // (layoutState 1). It resets the flag, so each load triggers at most one extra request for
        // photo layout.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if(layoutState == 1){
                    rootView.findViewById(R.id.profile_display_image).requestLayout();
                    layoutState = 0;
                }
            }
        });


        return rootView;

    }

    /**
     * Asks the server to delete the stored registered id's profile. The activity finishes only
     * when the reply has status "S"; every other outcome hides the spinner and shows a retry
     * toast.
     */
    public void deleteProfile(){

        progressBar.setVisibility(View.VISIBLE);

        // Unlike loadProfile, this uses requireActivity, which throws if the fragment has been
        // detached by the time the user confirms.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        final String registeredPId= sharedPref.getString("omm_registered_pid","");

        UrlProvider urlProvider = new UrlProvider(requireActivity());
        String serverUrl = urlProvider.resolveUrl("OMM");
        String pushURL = serverUrl+"/ommatrimony/apps/api/omm_delete_profile.php";

        StringRequest sr = new StringRequest(com.android.volley.Request.Method.POST,pushURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if(response != null && !response.isEmpty()){
                    try{

                        JSONObject jsonRootObject = new JSONObject(response);
                        String status = jsonRootObject.getString("status");

                        // On success it shows a toast and finishes the whole host activity, not
                        // just this fragment.
                        if (status.equalsIgnoreCase("S")){

                            Toast.makeText(activity, "Deleted Sucessfully", Toast.LENGTH_SHORT).show();
                            activity.finish();
                            // The return skips the error path below, so a successful delete never
                            // shows the connection toast.
                            return;
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // An empty reply, a status other than "S" or a parse error all reach here and show
                // the same message as a network error.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(activity, "Error in connection. please try again", Toast.LENGTH_SHORT).show();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure hides the spinner and shows the same retry message.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(activity, "Error in connection. please try again", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String>  params = new HashMap<String, String>();
                params.put("registeredPId", registeredPId);
                params.put("appDetails",deviceInfo.getAppInfoJson());
                params.put("userDetails",deviceInfo.getUserInfoJson());
                return params;
            }

        };

        // The arguments are an initial timeout of 0 ms, one retry and a backoff multiplier of 1,
        // replacing Volley's default policy for this request.
        sr.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1f));
        // The delete request goes into the shared queue under its own tag, separate from the
        // profile load.
        VolleyManager.getInstance(requireActivity()).addRequestWithTag(sr,"OMM_DELETE_PROFILE");
    }


}
