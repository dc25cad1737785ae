/*
 * Collects a person's birth and contact details for an astrology consultation order, and can
 * prefill them from a cancelled order. On submit it checks the fields, saves the form as JSON in a
 * local cache keyed by form type and name, and passes the JSON to the host's OrderFormListener.
 * Checking the declaration box checks the fields and opens a preview dialog whose CONFIRM button
 * submits. Changing the gender, date, time or place, or picking a cached name, unchecks the box,
 * so a new preview is needed. The date is shown as dd-MMM-yyyy and sent as dd-MM-yyyy, and a
 * chosen Google Place takes priority over any stored address and geo location.
 */
package com.dranevia.tamilcalendar.omastro;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import app.astro.OrderFormListener;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.AppDataStore;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.InputValidator;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @purpose This class holds the Form To capture the user details .
 */
public class OmAstroCFormFrag extends Fragment {

    private AutoCompleteTextView nameEdit;
    private EditText phoneEdit;
    private EditText emailEdit;
    private EditText skypeEdit;
    private EditText questionEdit;
    private RadioGroup genderGroup;
    private AppCompatCheckBox declareCheckBox;
    private TextView tobView;
    private TextView pobView;
    private TextView dobView;
    private View rootView;
    /**
     * productId, formType, cancelledOrderId and selectedService are overwritten in onCreateView
     * from the fragment arguments, so they can become null if a key is absent.
     */
    private String productId = "";
    private String formType = "";
    private String cancelledOrderId = "";
    /**
     * Set in onAttach only when the host activity implements OrderFormListener; otherwise it stays
     * null.
     */
    private OrderFormListener formListener;
    /**
     * Names of forms saved earlier under the current formType; it backs the name field's dropdown
     * so that a saved form can be picked again.
     */
    private ArrayList<String> suggestions;
    /**
     * Opened and closed around each call; each method here that uses it closes it again after use.
     */
    private AppDataStore formDatabase;
    private String selectedService = "";
    /**
     * Request code for the Places autocomplete activity; onActivityResult ignores results that
     * carry any other code.
     */
    private int placeRequestCode = 1;
    /**
     * Holds the place returned by the autocomplete activity; when it is non-null, submitForm reads
     * the address and coordinates from it rather than from the address and geoLocation strings.
     */
    private Place selectedPlace = null;
    /**
     * geoLocation and address come only from populateForm (cached or server form details), and are
     * sent only when no place has been picked since then.
     */
    private String geoLocation = "";
    private String address = "";

    /**
     * Collects the form details, stores them and hands them to the listener
     */
    private void submitForm() {
        // Hiding the keyboard first means a toast or scroll below is not covered by the soft
        // keyboard.
        hideKeyboard();

        // validateForm shows errors on the fields itself, so a failed check needs no further
        // message here.
        if (validateForm()) {
            // The declaration must also be ticked; otherwise the user is told so and the view
            // scrolls to the bottom, where the checkbox is.
            if (declareCheckBox.isChecked()) {
                // Collect the form data
                HashMap<String, String> sParams = new HashMap<String, String>();
                sParams.put("name", nameEdit.getText().toString().trim());
                sParams.put("phone", phoneEdit.getText().toString().trim());
                sParams.put("email", emailEdit.getText().toString().trim());
                // Any checked id other than the male button, including no selection (-1), is sent
                // as "F".
                sParams.put("gender", genderGroup.getCheckedRadioButtonId() == R.id.gender_male ? "M" : "F");
                // The display text such as "05-Mar-1990" is sent as "05-03-1990"; text that cannot
                // be parsed becomes an empty string.
                sParams.put("dob", toApiDate(dobView.getText().toString().trim()));
                sParams.put("tob", tobView.getText().toString().trim());
                sParams.put("pob", pobView.getText().toString().trim());
                sParams.put("skypeId", skypeEdit.getText().toString().trim());
                sParams.put("question", questionEdit.getText().toString().trim());
                sParams.put("selectedService", selectedService);

                // The Place's getAddress() and getLatLng() can return null, and each null is sent
                // as an empty string rather than skipped.
                if (selectedPlace != null) {
                    sParams.put("address", selectedPlace.getAddress() != null ? selectedPlace.getAddress().toString().trim() : "");
                    sParams.put("geoLocation", selectedPlace.getLatLng() != null ? selectedPlace.getLatLng().toString().trim() : "");
                } else {
                    // Used after populateForm cleared selectedPlace, so a prefilled form keeps the
                    // address and coordinates it was saved with.
                    sParams.put("address", address);
                    sParams.put("geoLocation", geoLocation);
                }

                // Store the details into the Database
                try {
                    // The same JSON string is both cached and handed on, so a later cache lookup
                    // by this name restores exactly what was submitted.
                    JSONObject formJson = new JSONObject(sParams);

                    // The cache entry is keyed by formType and the trimmed name, and that name
                    // later shows up among the suggestions for this form type.
                    formDatabase.openDatabase();
                    formDatabase.saveFormCache(formType, nameEdit.getText().toString().trim(), formJson.toString());
                    formDatabase.closeDatabase();

                    // Passes the form type, product, form JSON and cancelled order id (empty or
                    // null for a new order) to the host activity.
                    formListener.cancelOrder(formType,
                            productId,
                            formJson.toString(), cancelledOrderId);
                } catch (Exception e) {
                    // Any exception while building the JSON, caching or calling the listener ends
                    // here, and the user only sees the toast.
                    e.printStackTrace();
                    Toast.makeText(requireActivity(), "Unable to submit the form. Please try again.", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Reached only when the fields are valid but the declaration box is not ticked.
                Toast.makeText(requireActivity(), R.string.otc_declare_toast, Toast.LENGTH_SHORT).show();
                ((ScrollView) rootView.findViewById(R.id.scroll_view)).fullScroll(ScrollView.FOCUS_DOWN);
            }
        }
    }

    /**
     * Validates the Astrology form
     *
     * @return true if all the fields are valid
     */
    private boolean validateForm() {
        // Every check runs even after one fails, so each invalid field gets its error at once. The
        // skype and question fields are never checked.
        boolean status = true;

        // Place of Birth
        if (!InputValidator.validateRequiredView(pobView.getText().toString(),
                pobView,
                requireActivity().getString(R.string.otc_validation_place_tm))) {
            status = false;
        } else {
            pobView.setError(null);
        }

        // Time of Birth
        if (!InputValidator.validateRequiredView(tobView.getText().toString(),
                tobView,
                requireActivity().getString(R.string.otc_validation_time_tm))) {
            status = false;
        } else {
            tobView.setError(null);
        }

        // Date of Birth
        if (!InputValidator.validateRequiredView(dobView.getText().toString(),
                dobView,
                requireActivity().getString(R.string.otc_validation_date_tm))) {
            status = false;
        } else {
            dobView.setError(null);
        }

        // Email
        if (!InputValidator.validateEmailEditText(emailEdit.getText().toString(),
                emailEdit)) {
            status = false;
        } else {
            emailEdit.setError(null);
        }

        // Phone Number
        if (!InputValidator.validatePhoneNumber(phoneEdit.getText().toString(),
                phoneEdit)) {
            status = false;
        } else {
            phoneEdit.setError(null);
        }

        // Name for enquiry
        if (!InputValidator.validateNameView(nameEdit.getText().toString(),
                nameEdit,
                requireActivity().getString(R.string.otc_validation_name_tm))) {
            status = false;
        } else {
            nameEdit.setError(null);
        }

        return status;
    }

    /**
     * Displays the date picker and sets the selected date. This is used for DOB.
     */
    private void showDatePicker() {
        // Starts from today; an existing date of birth overrides day, month and year so that the
        // picker opens on it.
        Calendar cal = Calendar.getInstance();

        // Set the current setted date
        if (!dobView.getText().toString().isEmpty()) {
            // Reuses toApiDate to get numbers: "05-Mar-1990" becomes "05-03-1990", which splits
            // into day 5, month 3 and year 1990.
            String[] dateItems = toApiDate(dobView.getText().toString()).split("-");
            cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateItems[0]));
            // Calendar months start at zero, so month 3 (March) is stored as 2.
            cal.set(Calendar.MONTH, Integer.parseInt(dateItems[1]) - 1);
            cal.set(Calendar.YEAR, Integer.parseInt(dateItems[2]));
        }

        int pYear = cal.get(Calendar.YEAR);
        int pMonth = cal.get(Calendar.MONTH);
        int pDay = cal.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(requireActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view,
                                          int year,
                                          int monthOfYear,
                                          int dayOfMonth) {
                        // Starting from today and then setting day, month and year gives the
                        // chosen date.
                        Calendar tempCal = Calendar.getInstance();
                        tempCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        tempCal.set(Calendar.MONTH, monthOfYear);
                        tempCal.set(Calendar.YEAR, year);

                        // Uses the device's default locale for the month abbreviation, and
                        // toApiDate parses with the same default, so text written here reads back
                        // correctly on that device.
                        SimpleDateFormat simpDate = new SimpleDateFormat("dd-MMM-yyyy");
                        String selectedDate = simpDate.format(tempCal.getTime());

                        // Set the selected Date
                        dobView.setText(selectedDate);
                    }
                }, pYear, pMonth, pDay);

        try {
            int sdkVersion = Build.VERSION.SDK_INT;
            // Before showing the dialog it clicks one of the DatePicker's touchable views: index 1
            // on API 21 and 22, index 0 on API 23 and above. Below API 21 nothing is clicked.
            if (sdkVersion >= Build.VERSION_CODES.LOLLIPOP && sdkVersion < Build.VERSION_CODES.M) {
                List<View> touchables = datePickerDialog.getDatePicker().getTouchables();

                View dateTimeView = touchables.get(1);
                dateTimeView.performClick();
            } else if (sdkVersion >= Build.VERSION_CODES.M) {
                List<View> touchables = datePickerDialog.getDatePicker().getTouchables();

                View dateTimeView = touchables.get(0);
                dateTimeView.performClick();
            }
        } catch (Exception e) {
            // If the list has fewer views or the click fails, the error is only logged and the
            // dialog still opens normally.
            e.printStackTrace();
        }

        datePickerDialog.show();
    }

    /**
     * Loads the form details with the given Cancelled order details
     */
    private void loadFormDetails() {
        // Hides the form behind the progress view until the server answers; both the success and
        // the error callbacks show the form again.
        rootView.findViewById(R.id.form_container).setVisibility(View.GONE);
        rootView.findViewById(R.id.progress_async).setVisibility(View.VISIBLE);

        UrlProvider serverConfig = new UrlProvider(getActivity());

        // The base address comes from UrlProvider under the "OTC" key, and the script path is
        // appended to it.
        String URL = serverConfig.resolveUrl("OTC") + "/apps/api/get_omastro_formdetails.php";

        // Method 1 is POST
        StringRequest postRequest = new StringRequest(1, URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            if (response != null) {
                                JSONObject jsonObject = new JSONObject(response);

                                // Check the status to check the Form Details have been retrieved successfully for the given order id
                                if (jsonObject.getString("status").equalsIgnoreCase("S")) {
                                    // A status of "S" (any case) means the cancelled order's
                                    // details are in the "fDetails" object, which goes through the
                                    // same path as a cached form.
                                    populateForm(jsonObject.getJSONObject("fDetails").toString());
                                } else {
                                    // Any other status shows a toast and closes the whole host
                                    // activity, so the form is never left half loaded.
                                    if (requireActivity() != null) {
                                        Toast.makeText(requireActivity(), R.string.exit_section, Toast.LENGTH_SHORT).show();
                                        requireActivity().finish();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after the try block whatever happened, including a null response or
                        // bad JSON, so the form always comes back.
                        rootView.findViewById(R.id.form_container).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On network or server errors the form is just shown empty, with no
                        // message.
                        rootView.findViewById(R.id.form_container).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Called by Volley to build the POST body: app and user info as JSON strings, plus
                // the product id and the cancelled order id.
                Map<String, String> params = new HashMap<String, String>();

                final UserInfoProvider appDetails = new UserInfoProvider(getActivity());

                params.put("appDetails", appDetails.getAppInfoJson());
                params.put("userDetails", appDetails.getUserInfoJson());
                params.put("productId", productId);
                params.put("cancelledOrderId", cancelledOrderId);

                return params;
            }

        };

        // Sends the request with this tag through the shared VolleyManager, which handles the
        // response on its own schedule.
        VolleyManager.getInstance(getActivity()).addRequestWithTag(postRequest,
                "OMASTRO_CANCEL_FORM_DETAILS");
    }

    /**
     * Launches the time picker instance. This is used for TOB.
     */
    private void showTimePicker() {
        // The picker opens at the current time in 12-hour mode and does not read the time already
        // entered.
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        // Converts the 24-hour result to 12-hour text: 0:05 gives "12:05 AM", 12:30 gives "12:30
        // PM", 14:07 gives "2:07 PM".
        TimePickerDialog mTimePicker = new TimePickerDialog(requireActivity(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker,
                                          int hourOfDay,
                                          int minute) {
                        String am_pm = "AM";
                        // Hours 13 to 23 lose 12 and become PM, hour 0 becomes 12 AM, and hour 12
                        // stays 12 but becomes PM.
                        if (hourOfDay > 12) {
                            hourOfDay -= 12;
                            am_pm = "PM";
                        } else if (hourOfDay == 0) {
                            hourOfDay += 12;
                        } else if (hourOfDay == 12) {
                            am_pm = "PM";
                        }

                        // Minutes below 10 get a leading zero, so 7 becomes "07". The hour gets no
                        // padding.
                        String minString = "" + minute;
                        if (minute < 10) {
                            minString = "0" + minute;
                        }

                        // Set the selected Time
                        String sTime = hourOfDay + ":" + minString + " " + am_pm;
                        tobView.setText(sTime);

                    }
                }, hour, minute, false);

        mTimePicker.show();
    }

    /**
     * @param inputDate date in dd-MM-yyyy
     * @return Converts the Date from dd-MM-yyyy to dd-MMM-yyyy
     */
    public String toDisplayDate(String inputDate) {
        // Turns "05-03-1990" into "05-Mar-1990". Null, empty or unparseable input gives an empty
        // string, so dobView is cleared instead of showing bad text.
        String formattedDate = "";
        try {
            if (inputDate != null && !inputDate.isEmpty()) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                Date convertedDate = dateFormat.parse(inputDate);
                dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                formattedDate = dateFormat.format(convertedDate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * Resets the focus of the fields.
     */
    public void resetFocus() {
        // Turning focusability off takes focus away from a focused field, and turning it back on
        // keeps the field editable. The same is done for each of the four text fields.
        phoneEdit.setFocusableInTouchMode(false);
        phoneEdit.setFocusable(false);
        phoneEdit.setFocusableInTouchMode(true);
        phoneEdit.setFocusable(true);

        nameEdit.setFocusableInTouchMode(false);
        nameEdit.setFocusable(false);
        nameEdit.setFocusableInTouchMode(true);
        nameEdit.setFocusable(true);

        emailEdit.setFocusableInTouchMode(false);
        emailEdit.setFocusable(false);
        emailEdit.setFocusableInTouchMode(true);
        emailEdit.setFocusable(true);

        skypeEdit.setFocusableInTouchMode(false);
        skypeEdit.setFocusable(false);
        skypeEdit.setFocusableInTouchMode(true);
        skypeEdit.setFocusable(true);
    }

    /**
     * Hides the Keyboard instance
     */
    public void hideKeyboard() {
        try {
            // The keyboard is hidden through the window token of the view that has focus; if no
            // view has focus, nothing happens.
            View view = requireActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param inputDate date in dd-MMM-yyyy
     * @return Converts the date from dd-MMM-yyyy to dd-MM-yyyy
     */
    public String toApiDate(String inputDate) {
        // The reverse of toDisplayDate: "05-Mar-1990" becomes "05-03-1990", and null, empty or
        // unparseable input gives an empty string.
        String formattedDate = "";
        try {
            if (inputDate != null && !inputDate.isEmpty()) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                Date convertedDate = dateFormat.parse(inputDate);
                dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                formattedDate = dateFormat.format(convertedDate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * Displays a preview of form to ensure the users enters to get a confirmation
     */
    public void showPreviewDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog cannot be dismissed by back or an outside tap, so the user must pick CONFIRM
        // or EDIT.
        builder.setCancelable(false);

        View layoutView = getLayoutInflater().inflate(R.layout.omastro_prediction_form_preview, null);

        TextView nameTextView = layoutView.findViewById(R.id.name_preview);
        TextView genderTextView = layoutView.findViewById(R.id.gender_preview);
        TextView dobTextView = layoutView.findViewById(R.id.dob_preview);
        TextView tobTextView = layoutView.findViewById(R.id.tob_preview);
        TextView pobTextView = layoutView.findViewById(R.id.pob_preview);

        nameTextView.setText(nameEdit.getText().toString().trim());
        // Uses the same male test as submitForm, so no selection also shows as female here.
        genderTextView.setText(getResources().getString(genderGroup.getCheckedRadioButtonId() == R.id.gender_male ?
                R.string.otc_male : R.string.otc_female));

        dobTextView.setText(dobView.getText().toString().trim());
        tobTextView.setText(tobView.getText().toString().trim());
        pobTextView.setText(pobView.getText().toString().trim());

        builder.setView(layoutView);

        builder.setTitle(R.string.form_name);

        builder.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // submitForm checks the fields again and needs the box still ticked, and the box
                // is still ticked when this button is pressed.
                submitForm();
            }
        });

        builder.setNegativeButton("EDIT", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Unticking the box means the user has to tick it again, which re-checks the
                // fields and shows a new preview.
                declareCheckBox.setChecked(false);
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Populates the Form with the given details
     *
     * @param fDetails form details as JSON
     */
    public void populateForm(String fDetails) {
        try {
            // Populate the fields with cancelled details
            JSONObject formJson = new JSONObject(fDetails);

            // optString gives "" for a missing key, so any absent field ends up empty. dob is
            // converted from the dd-MM-yyyy form back to dd-MMM-yyyy.
            dobView.setText(toDisplayDate(formJson.optString("dob")));
            tobView.setText(formJson.optString("tob"));
            emailEdit.setText(formJson.optString("email"));

            phoneEdit.setText(formJson.optString("phone"));
            nameEdit.setText(formJson.optString("name"));
            pobView.setText(formJson.optString("pob"));
            // Any gender value other than "M" (any case), including a missing one, selects female.
            genderGroup.check(formJson.optString("gender").equalsIgnoreCase("M") ?
                    R.id.gender_male : R.id.gender_female);

            skypeEdit.setText(formJson.optString("skypeId"));

            geoLocation = formJson.optString("geoLocation");
            address = formJson.optString("address");
            // Clears any place picked earlier, so submitForm uses the stored address and
            // geoLocation that were just loaded.
            selectedPlace = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        // The progress view shown by launchPlaceSearch is hidden for every result code, including
        // a cancelled search.
        if (requestCode == placeRequestCode) {
            rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                // Kept so that submitForm can send the place's address and coordinates; only its
                // name is shown in the field.
                selectedPlace = place;
                pobView.setText(place.getName());
                pobView.setNextFocusDownId(R.id.declare_info);
                pobView.setError(null);

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                // The error status is read but not used, so a failed search looks the same to the
                // user as a cancelled one.
                Autocomplete.getStatusFromIntent(data);
            }
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement OrderFormListener leaves formListener null.
            formListener = (OrderFormListener) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // The fragment must be created with arguments; a missing key only leaves the matching
        // field null.
        Bundle bundle = getArguments();
        productId = bundle.getString("productId");
        formType = bundle.getString("fType");
        cancelledOrderId = bundle.getString("cancelledOrderId");
        selectedService = bundle.getString("selectedService");

        rootView = inflater.inflate(R.layout.omastro_consultant_form,
                container,
                false);

        // Places initialization
        if (!Places.isInitialized()) {
            // Places is set up once per process with the key stored in the default preferences; if
            // the key is missing, an empty string is passed.
            SharedPreferences mSharedPreference = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String apiKey = mSharedPreference.getString("otc_places_api_key", "").trim();
            Places.initialize(requireActivity(), apiKey);
        }

        // Check if it is a resubmit request
        if (cancelledOrderId != null && !cancelledOrderId.trim().isEmpty()) {
            // A non-blank cancelled order id marks a resubmission, which hides the open_menu view
            // and later loads the old form from the server.
            rootView.findViewById(R.id.open_menu).setVisibility(View.GONE);
        }

        // Initialize the back button and the section title
        ((ImageView) rootView.findViewById(R.id.close)).setImageResource(R.drawable.back);
        ((TextView) rootView.findViewById(R.id.section_title)).setText(R.string.form_name);

        ((TextView) rootView.findViewById(R.id.place_order)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

        // Shared preferences
        final SharedPreferences mainSharedPreference = requireActivity()
                .getSharedPreferences("com.dranevia.tamilcalendar.prefs", Activity.MODE_PRIVATE);

        // Contains all form components
        pobView = rootView.findViewById(R.id.pob_edittext_city);
        tobView = rootView.findViewById(R.id.tob_edittext);
        dobView = rootView.findViewById(R.id.dob_edittext);
        phoneEdit = rootView.findViewById(R.id.phone_number);
        emailEdit = rootView.findViewById(R.id.email_edittext);
        genderGroup = rootView.findViewById(R.id.gender_container);
        skypeEdit = rootView.findViewById(R.id.skype_edittext);
        questionEdit = rootView.findViewById(R.id.question_edittext);
        declareCheckBox = rootView.findViewById(R.id.declare_info);

        // Declare information check listener
        declareCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

                // The listener does nothing unless the OMASTRO_CDIALOG preference is "Y" (the
                // default when it is missing).
                if (preferences.getString("OMASTRO_CDIALOG", "Y").equalsIgnoreCase("Y")) {
                    resetFocus();

                    // Ticking the box with valid fields opens the preview. Ticking it with invalid
                    // fields, or unticking it, forces it to unchecked.
                    if (isChecked && validateForm()) {
                        showPreviewDialog();
                    } else {
                        // Setting it to unchecked calls this listener again with isChecked false;
                        // that call sets it to unchecked again, which changes nothing and fires no
                        // further event.
                        declareCheckBox.setChecked(false);
                    }
                }
            }
        });

        // Set email address from user preference
        emailEdit.setText(mainSharedPreference.getString("USER_EMAIL", ""));

        // Place picker [using Google Places SDK]
        pobView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetFocus();
                hideKeyboard();
                launchPlaceSearch();
                // Editing the place, or the time and date below, unticks the box so that the
                // changed values must be previewed again.
                declareCheckBox.setChecked(false);
            }
        });

        // Time Picker Click Listener
        tobView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFocus();
                hideKeyboard();
                showTimePicker();
                declareCheckBox.setChecked(false);
            }
        });

        // Date Picker Click Listener
        dobView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFocus();
                hideKeyboard();
                showDatePicker();
                declareCheckBox.setChecked(false);
            }
        });

        // Get suggestions of already filled form info
        formDatabase = new AppDataStore(requireActivity(), requireActivity());
        // Suggestions are read once, when the view is created; forms saved later in the same
        // session are not added to the dropdown.
        formDatabase.openDatabase();
        suggestions = formDatabase.getFormCacheNames(formType);
        formDatabase.closeDatabase();

        ArrayAdapter<String> filledFormAdapter = new ArrayAdapter<String>(requireActivity(),
                android.R.layout.simple_dropdown_item_1line, suggestions);
        nameEdit = rootView.findViewById(R.id.name_edittext);
        nameEdit.setAdapter(filledFormAdapter);

        // Click listener for already filled form
        nameEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id) {
                // By the time this runs, the field already holds the picked suggestion, so its
                // text is the cache key.
                String selectedName = nameEdit.getText().toString();

                if (!selectedName.isEmpty()) {
                    formDatabase.openDatabase();
                    String fDetails = formDatabase.getFormCache(formType, selectedName);

                    // An empty result means no cached form, and the fields are then left as they
                    // are.
                    if (!fDetails.isEmpty()) {
                        populateForm(fDetails);
                    }

                    formDatabase.closeDatabase();
                    hideKeyboard();
                    declareCheckBox.setChecked(false);
                }

            }
        });

        // On Check change of the Gender
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group,
                                         int checkedId) {
                // Any gender change unticks the declaration, just as the picker fields do.
                declareCheckBox.setChecked(false);
            }
        });

        // ResubmitForm
        if (cancelledOrderId != null && !cancelledOrderId.isEmpty()) {
            // Loaded only after every view and listener is set up, so populateForm has the fields
            // it needs when the response arrives.
            loadFormDetails();
        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The keyboard is hidden as the fragment leaves its activity.
        hideKeyboard();
    }

    /**
     * Launches autocomplete place search
     */
    public void launchPlaceSearch() {
        // Shown until onActivityResult hides it when the autocomplete screen returns.
        rootView.findViewById(R.id.progress_async).setVisibility(View.VISIBLE);
        // ADDRESS and LAT_LNG are requested because submitForm reads them from the returned Place,
        // and NAME because it fills the field.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);

        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields)
                .setHint("eg: Chennai")
                .setTypeFilter(TypeFilter.REGIONS)
                .build(requireActivity());

        // The result comes back to this fragment's onActivityResult with placeRequestCode.
        startActivityForResult(intent, placeRequestCode);
    }
}
