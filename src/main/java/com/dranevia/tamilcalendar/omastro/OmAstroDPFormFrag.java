/*
 * Collects birth details (name, parents' names, date, time and place of birth, contact, gender and
 * report language) and turns them into one JSON object that goes to the host activity. Fragment
 * arguments set the mode. A non-empty cancelled or edit order id makes onCreateView fetch the
 * earlier details from the server and fill the form. canEdit "Y" sends the result to editOrder
 * instead of cancelOrder. Date, time and place are set only through pickers and the Places
 * autocomplete screen, and changing any of them or the gender unticks the declaration box, so
 * ticking it again re-runs validateForm and the preview before submitForm.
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
import android.widget.LinearLayout;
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
 * Birth-details form for the OmAstro products. It either starts a new order or edits an existing
 * one, saves each submission locally by name for reuse, and hands the JSON to the host through
 * OrderFormListener.
 */
public class OmAstroDPFormFrag extends Fragment{
    /**
     * Inflated in onCreateView; every spinner, container and field lookup in this class goes
     * through it, so no method here may run before onCreateView.
     */
    private View rootView;
    /**
     * Read-only text views filled by the place search, time picker and date picker; dobView holds
     * the display form such as "05-Mar-1990", while the API form is produced by toApiDate.
     */
    private TextView pobView, tobView, dobView;
    private EditText fatherNameField, motherNameField, emailField, phoneField;
    private AutoCompleteTextView nameField;
    private RadioGroup genderGroup, langGroup;
    /**
     * declareCheckBox drives the preview flow and must be ticked for submitForm to proceed;
     * whatsAppCheckBox becomes the "isWhatsApp" value "Y" or "N".
     */
    private AppCompatCheckBox declareCheckBox, whatsAppCheckBox;
    /**
     * Stays null when the host activity does not implement OrderFormListener (see onAttach).
     */
    private OrderFormListener listener;

    /**
     * All copied from the fragment arguments in onCreateView and sent as request parameters by
     * loadFormDetails; canEdit compared case-insensitively with "Y" chooses edit mode.
     */
    private String productId="", spareText="", formType="", cancelledOrderId="", canEdit="", editOrderId="";
    /**
     * Passed through unchanged as "selectedService" in the submitted JSON.
     */
    private String selectedService="";

    /**
     * Names of earlier submissions for this formType, read once in onCreateView to back the name
     * field's dropdown.
     */
    private ArrayList<String> nameSuggestions;
    /**
     * Opened and closed around each read or write, so no database handle is held between user
     * actions.
     */
    private AppDataStore formStore;

    /**
     * Passed to startActivityForResult in openPlaceSearch and matched in onActivityResult to
     * recognise the place search result.
     */
    private int placeRequestCode = 1;

    /**
     * Set only by a successful place search and cleared by fillForm; while non-null, its address
     * and coordinates take precedence over the two strings below.
     */
    private Place selectedPlace = null;
    /**
     * Values restored by fillForm from cached or server data, sent as-is when no new place has
     * been picked.
     */
    private String geoLocation = "",  address = "";

    public OmAstroDPFormFrag() {
        // Required empty public constructor
    }
    /**
     * Hides the keyboard, validates, then needs the declaration box ticked before building the
     * JSON; an unticked box shows a toast and scrolls to the bottom of the form instead.
     */
    private void submitForm() {
        hideKeyboard();

        if (!validateForm()) {
            return;
        } else {
            // Reached directly from the Save/Continue button as well as from the preview's
            // CONFIRM, so this check is what blocks submission without the declaration.
            if (declareCheckBox.isChecked()== true) {

                Map<String, String> params = new HashMap<>();

                params.put("fName",fatherNameField.getText().toString().trim());
                params.put("mName",motherNameField.getText().toString().trim());
                params.put("name",nameField.getText().toString().trim());
                params.put("phone",phoneField.getText().toString().trim());
                if (whatsAppCheckBox.isChecked()) {
                    params.put("isWhatsApp", "Y");
                } else {
                    params.put("isWhatsApp", "N");
                }
                params.put("email",emailField.getText().toString().trim());

                // Any selection other than the male button, including no selection, is sent as
                // "F".
                if (genderGroup.getCheckedRadioButtonId() == R.id.gender_male) {
                    params.put("gender","M");
                } else {
                    params.put("gender","F");
                }

                // If none of the three language buttons is checked, no "lang" key is put at all.
                if (langGroup.getCheckedRadioButtonId() == R.id.lang_tamil) {
                    params.put("lang","TA");
                } else if (langGroup.getCheckedRadioButtonId() == R.id.lang_english) {
                    params.put("lang","EN");
                } else  if (langGroup.getCheckedRadioButtonId() == R.id.lang_both) {
                    params.put("lang","B");
                }

                // Converts the display date to the API form, e.g. "05-Mar-1990" becomes
                // "05-03-1990"; an unparseable value becomes "".
                params.put("dob",toApiDate(dobView.getText().toString().trim()));
                params.put("tob", tobView.getText().toString().trim());
                params.put("pob", pobView.getText().toString().trim());
                params.put("question", "");
                params.put("selectedService", selectedService);

                //Selected place
                if (selectedPlace != null) {
                    params.put("address", selectedPlace.getAddress()!=null?selectedPlace.getAddress().toString().trim():"");
                    params.put("geoLocation", selectedPlace.getLatLng()!=null?selectedPlace.getLatLng().toString().trim():"");
                } else {
                    params.put("address",address);
                    params.put("geoLocation",geoLocation);
                }

                try {
                    JSONObject jsonObject = new JSONObject(params);

                    // Caches the submission keyed by form type and the trimmed name so it later
                    // appears in the name suggestions and can refill the form.
                    formStore.openDatabase();
                    formStore.saveFormCache(formType,nameField.getText().toString().trim(),jsonObject.toString());
                    formStore.closeDatabase();

                    // Edit mode shows the spinner and passes editOrderId; any other mode goes
                    // through cancelOrder with cancelledOrderId.
                    if (canEdit.equalsIgnoreCase("Y")) {
                        rootView.findViewById(R.id.progress_async).setVisibility(View.VISIBLE);
                        listener.editOrder(formType, productId,jsonObject.toString(), editOrderId);
                    } else {
                        listener.cancelOrder(formType,productId,jsonObject.toString(), cancelledOrderId);
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                    rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);
                    Toast.makeText(requireActivity(), "Unable to submit the form. Please try again.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(requireActivity(),R.string.otc_declare_toast,Toast.LENGTH_SHORT).show();
                ((ScrollView)rootView.findViewById(R.id.scroll_view)).fullScroll(View.FOCUS_DOWN);

            }
        }
    }

    /**
     * Runs every check without stopping at the first failure, so each invalid field gets its own
     * error at once; the result is true only if all pass.
     */
    private boolean validateForm() {
        boolean isValid= true;

        //Validate Place
        if (!InputValidator.validateRequiredView(pobView.getText().toString().trim(),pobView,requireActivity().getString(R.string.otc_validation_place_tm))) {
            isValid = false;
        } else {
            pobView.setError(null);
        }

        //Validate Time
        if (!InputValidator.validateRequiredView(tobView.getText().toString().trim(),tobView,requireActivity().getString(R.string.otc_validation_time_tm))) {
            isValid = false;
        } else {
            tobView.setError(null);
        }

        //Validate Date
        if (!InputValidator.validateRequiredView(dobView.getText().toString().trim(),dobView,requireActivity().getString(R.string.otc_validation_date_tm))) {
            isValid = false;
        } else {
            dobView.setError(null);
        }

        if (this.productId.equalsIgnoreCase("BCHILD")) {
            if (!InputValidator.validateChildDateView(dobView.getText().toString().trim(), dobView, this.productId)) {
                isValid = false;
            } else {
                dobView.setError(null);
            }
        } else {
            if (!InputValidator.validateDateView(dobView.getText().toString().trim(),dobView,this.productId)) {
                isValid = false;
            } else {
                dobView.setError(null);
            }
        }


        if (!InputValidator.validateEmailEditText(emailField.getText().toString().trim(),emailField)) {
            isValid = false;
        } else {
            emailField.setError(null);
        }

        if (!InputValidator.validatePhoneNumber(phoneField.getText().toString().trim(),phoneField)) {
            isValid = false;
        } else {
            phoneField.setError(null);
        }

        //VALIDATE Name of Baby
        if (this.productId.equalsIgnoreCase("BCHILD")) {
            if (!InputValidator.validateNameView(nameField.getText().toString().trim(),nameField,requireActivity().getString(R.string.otc_validation_name_tm))) {
                isValid = false;
            } else {
                nameField.setError(null);
            }
        }
        //Name of the report
        if (!this.productId.equalsIgnoreCase("BCHILD")) {
            if (!InputValidator.validateNameView(nameField.getText().toString().trim(), nameField, requireActivity().getString(R.string.otc_validation_name_tm))) {
                isValid = false;
            } else {
                nameField.setError(null);
            }
        }


        return isValid;
    }

    /**
     * Opens the calendar at the date already shown, or at today when the field is empty.
     */
    private void showDatePicker() {
        String myDateFormat = "dd-MMM-yyyy";
        Calendar calendar = Calendar.getInstance();

        if (!dobView.getText().toString().isEmpty() ) {
            // The display date is turned into "dd-MM-yyyy" and split on "-", giving day, month and
            // year; e.g. "05-Mar-1990" gives 5, 3 and 1990.
            String apiDate = toApiDate(dobView.getText().toString());
            String[] spareStr = apiDate.split("-");
            calendar.set(Calendar.DAY_OF_MONTH,Integer.parseInt(spareStr[0]));
            // Calendar months start at 0, so March (3) is set as 2.
            calendar.set(Calendar.MONTH,Integer.parseInt(spareStr[1])-1);
            calendar.set(Calendar.YEAR,Integer.parseInt(spareStr[2]));
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(requireActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int Year, int monthOfYear, int dayOfMonth) {
                Calendar myCalendar = Calendar.getInstance();

                // The picked date is written back in the display form, e.g. 5, month index 2, 1990
                // becomes "05-Mar-1990".
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.YEAR, Year);
                String myFormat = myDateFormat;
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
                String formattedDate = sdf.format(myCalendar.getTime());
                dobView.setText(formattedDate);
                dobView.setError(null);
            }
        },year,month,day);

        //set the minimum date to 1 January, 60 years before the current year
        Calendar minCal = Calendar.getInstance();
        // With the current year Y the earliest selectable date is 1 January of Y minus 60.
        minCal.set(Calendar.YEAR,minCal.get(Calendar.YEAR)-60);
        minCal.set(Calendar.DAY_OF_MONTH,1);
        minCal.set(Calendar.MONTH,0);

        datePickerDialog.getDatePicker().setMinDate(minCal.getTimeInMillis());

        // Clicks one of the picker's touchable children before showing, choosing index 1 on API
        // 21–22 and index 0 on API 23 and later; any exception from this is caught, so the dialog
        // still opens.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                datePickerDialog.getDatePicker().getTouchables().get(1).performClick();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                datePickerDialog.getDatePicker().getTouchables().get(0).performClick();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        datePickerDialog.show();
    }

    /**
     * Hides the form behind the spinner while the saved order details are fetched; both the
     * success and the error callbacks show the form again.
     */
    private void loadFormDetails() {
        rootView.findViewById(R.id.form_container).setVisibility(View.GONE);
        rootView.findViewById(R.id.progress_async).setVisibility(View.VISIBLE);

        StringRequest fdetailsRequest = new StringRequest(StringRequest.Method.POST,
                new UrlProvider(getActivity()).resolveUrl("OTC")+"/apps/api/get_omastro_formdetails.php",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (response != null ) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Status "S" fills the form from the "fDetails" object; any other
                                // status shows a toast and closes the activity.
                                if (jsonObject.getString("status").equalsIgnoreCase("S")) {
                                    fillForm(jsonObject.getJSONObject("fDetails").toString());
                                } else {
                                    //Error : Redirect user
                                    if  (requireActivity()!=null) {
                                        Toast.makeText(requireActivity(), R.string.exit_section, Toast.LENGTH_SHORT).show();
                                        requireActivity().finish();
                                    }
                                }
                            } catch (Exception ex) {
                                // A malformed response is only logged, and the form is shown again
                                // empty.
                                ex.printStackTrace();
                            }
                        }

                        rootView.findViewById(R.id.form_container).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                rootView.findViewById(R.id.form_container).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sends the app and user info JSON from UserInfoProvider together with the
                // product, order ids and edit flag that the server uses to find the earlier
                // details.
                Map<String, String> params = new HashMap<String, String>();

                //Add device info
                UserInfoProvider deviceInfo = new UserInfoProvider(getActivity());
                params.put("appDetails", deviceInfo.getAppInfoJson());
                params.put("userDetails", deviceInfo.getUserInfoJson());

                //Specific params required for this request
                params.put("productId", productId);
                params.put("cancelledOrderId", cancelledOrderId);
                params.put("editOrderId", editOrderId);
                params.put("canEdit", canEdit);
                return params;
            }
        };
        VolleyManager manager = VolleyManager.getInstance(getActivity());
        // The tag is passed together with the request to VolleyManager.
        manager.addRequestWithTag(fdetailsRequest,"OMASTRO_CANCEL_FORM_DETAILS");
    }

    /**
     * Opens a 12-hour time picker at the current time; it does not start from the time already
     * shown.
     */
    private void showTimePicker() {
        Calendar myCalendar = Calendar.getInstance();
        int hour = myCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = myCalendar.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(requireActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
                String AM_PM ;
                // Converts the 24-hour value to 12-hour text: 13 gives 1 PM, 0 gives 12 AM, 12
                // stays 12 PM, and 1 to 11 are AM.
                if(hourOfDay > 12) {
                    hourOfDay -= 12;
                    AM_PM = "PM";
                } else {
                    if (hourOfDay == 0) {
                        hourOfDay += 12;
                        AM_PM = "AM";
                    } else if (hourOfDay == 12) {
                        AM_PM = "PM";
                    } else {
                        AM_PM = "AM";
                    }
                }

                String minuteStr =""+minutes;

                // Minutes below 10 are zero-padded, so 0 hours 5 minutes is shown as "12:05 AM".
                if (minutes < 10) {
                    minuteStr = "0"+minutes;
                }

                tobView.setText(hourOfDay + ":" + minuteStr + " " + AM_PM);
                tobView.setError(null);
            }
        }, hour, minute, false);
        timePickerDialog.show();
    }
    /**
     * Turns an API date into the display form, e.g. "05-03-1990" into "05-Mar-1990"; empty or
     * unparseable input gives "".
     */
    public String toDisplayDate(String date) {
        if (date == null || date.isEmpty()) {
            return "";
        }

        try {
            SimpleDateFormat ipFormat = new SimpleDateFormat("dd-MM-yyyy");
            Date covDate = ipFormat.parse(date);
            SimpleDateFormat opFormat = new SimpleDateFormat("dd-MMM-yyyy");
            return opFormat.format(covDate);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Making each text field non-focusable and then focusable again removes focus from whichever
     * of them had it, so no cursor stays in a field while a picker or dialog is open.
     */
    public void resetFocus() {
        phoneField.setFocusableInTouchMode(false);
        phoneField.setFocusable(false);
        phoneField.setFocusableInTouchMode(true);
        phoneField.setFocusable(true);

        nameField.setFocusableInTouchMode(false);
        nameField.setFocusable(false);
        nameField.setFocusableInTouchMode(true);
        nameField.setFocusable(true);

        fatherNameField.setFocusableInTouchMode(false);
        fatherNameField.setFocusable(false);
        fatherNameField.setFocusableInTouchMode(true);
        fatherNameField.setFocusable(true);

        motherNameField.setFocusableInTouchMode(false);
        motherNameField.setFocusable(false);
        motherNameField.setFocusableInTouchMode(true);
        motherNameField.setFocusable(true);

        emailField.setFocusableInTouchMode(false);
        emailField.setFocusable(false);
        emailField.setFocusableInTouchMode(true);
        emailField.setFocusable(true);
    }

    /**
     * The reverse of toDisplayDate: "05-Mar-1990" gives "05-03-1990", and empty or unparseable
     * input gives "".
     */
    public String toApiDate(String date) {
        if (date == null || date.isEmpty()) {
            return "";
        }
        try {
            SimpleDateFormat ipFormat = new SimpleDateFormat("dd-MMM-yyyy");
            Date covDate = ipFormat.parse(date);
            SimpleDateFormat opFormat = new SimpleDateFormat("dd-MM-yyyy");
            return opFormat.format(covDate);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Hides the soft keyboard for whichever view currently has focus; if nothing is focused,
     * nothing happens, and errors are only logged.
     */
    public void hideKeyboard() {
        try {
            View view = requireActivity().getCurrentFocus();
            if (view != null) {
                ((InputMethodManager)requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Shows a summary of name, gender, language, date, time and place that cannot be dismissed by
     * tapping outside, so the user has to pick CONFIRM or EDIT.
     */
    public void showPreviewDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setCancelable(false);

        View customView = getLayoutInflater().inflate(R.layout.omastro_prediction_form_preview, null);

        TextView nameView = customView.findViewById(R.id.name_preview);
        TextView genderView = customView.findViewById(R.id.gender_preview);
        TextView langView = customView.findViewById(R.id.lang_preview);
        // These local views belong to the preview layout and hide the form fields of the same
        // names, which are read through this below.
        TextView dobView = customView.findViewById(R.id.dob_preview);
        TextView tobView = customView.findViewById(R.id.tob_preview);
        TextView pobView = customView.findViewById(R.id.pob_preview);

        nameView.setText(nameField.getText().toString().trim());
        if (genderGroup.getCheckedRadioButtonId() == R.id.gender_male) {
            genderView.setText(getResources().getString(R.string.otc_male));
        } else {
            genderView.setText(getResources().getString(R.string.otc_female));
        }

        if (langGroup.getCheckedRadioButtonId() == R.id.lang_tamil) {
            langView.setText(getResources().getString(R.string.otc_tamil));
        } else if (langGroup.getCheckedRadioButtonId() == R.id.lang_english) {
            langView.setText(getResources().getString(R.string.otc_english));
        } else if (langGroup.getCheckedRadioButtonId() == R.id.lang_both) {
            langView.setText(getResources().getString(R.string.otc_both_lang));
        }

        dobView.setText(this.dobView.getText().toString().trim());
        tobView.setText(this.tobView.getText().toString().trim());
        pobView.setText(this.pobView.getText().toString().trim());

        dialogBuilder.setView(customView);
        dialogBuilder.setTitle(R.string.form_name);

        // CONFIRM goes straight to submitForm, which validates again and, with the box still
        // ticked, hands the JSON over.
        dialogBuilder.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                submitForm();
            }
        });
        dialogBuilder.setNegativeButton("EDIT", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // EDIT unticks the declaration box, so ticking it again validates the form and
                // shows the preview anew.
                declareCheckBox.setChecked(false);
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }
    /**
     * Fills the form from stored or server JSON. Missing keys read as "", any gender but "M"
     * becomes female, and an unknown or missing language falls back to Tamil. selectedPlace is
     * cleared, so the filled address and coordinates are sent unless a place is picked again.
     */
    public void fillForm(String details) {
        try {
            JSONObject jsonObject = new JSONObject(details);

            // optString gives "" for a missing key, so absent values clear the matching fields
            // instead of leaving old text.
            fatherNameField.setText(jsonObject.optString("fName"));
            motherNameField.setText(jsonObject.optString("mName"));
            // Stored dates use the API form and are converted back for display, e.g. "05-03-1990"
            // shows as "05-Mar-1990".
            dobView.setText(toDisplayDate(jsonObject.optString("dob")));
            tobView.setText(jsonObject.optString("tob"));
            emailField.setText(jsonObject.optString("email"));
            phoneField.setText(jsonObject.optString("phone"));

            if (jsonObject.optString("isWhatsApp").equalsIgnoreCase("Y")) {
                whatsAppCheckBox.setChecked(true);
            } else {
                whatsAppCheckBox.setChecked(false);
            }

            nameField.setText(jsonObject.optString("name"));
            pobView.setText(jsonObject.optString("pob"));


            if (jsonObject.optString("gender").equalsIgnoreCase("M")) {
                genderGroup.check(R.id.gender_male);
            } else {
                genderGroup.check(R.id.gender_female);
            }

            if (jsonObject.optString("lang").equalsIgnoreCase("TA")) {
                langGroup.check(R.id.lang_tamil);
            } else if (jsonObject.optString("lang").equalsIgnoreCase("EN")) {
                langGroup.check(R.id.lang_english);
            } else if (jsonObject.optString("lang").equalsIgnoreCase("B")) {
                langGroup.check(R.id.lang_both);
            } else {
                langGroup.check(R.id.lang_tamil);
            }

            geoLocation = jsonObject.optString("geoLocation");
            address = jsonObject.optString("address");
            selectedPlace = null;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The spinner shown by openPlaceSearch is hidden for every outcome of the place search.
        if (requestCode == this.placeRequestCode) {
            rootView.findViewById(R.id.progress_async).setVisibility(View.GONE);
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                // Kept so that submitForm sends this place's address and coordinates; the field
                // itself shows only the place name.
                selectedPlace = place;

                //Show the full name in the edittext
                pobView.setText(place.getName());
                // Focus moving down from the place field goes to the declaration box.
                pobView.setNextFocusDownId(R.id.declare_info);
                pobView.setError(null);

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Autocomplete.getStatusFromIntent(data);
            }
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement OrderFormListener the cast fails and listener stays
            // null.
            listener = (OrderFormListener)context;
        } catch (ClassCastException ex) {
            //The host does not implement the callback
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Expects arguments with all six keys set; canEdit, cancelledOrderId and editOrderId are
        // later used without a null check.
        Bundle args = getArguments();
        productId = args.getString("productId");
        formType = args.getString("fType");
        cancelledOrderId = args.getString("cancelledOrderId");
        editOrderId = args.getString("editOrderId");

        canEdit = args.getString("canEdit");

        selectedService = args.getString("selectedService");


        rootView = inflater.inflate(R.layout.omastro_detailed_prediction_form, container, false);

        // The Places SDK is set up once per process with the key from the default shared
        // preferences, before any place search is started.
        if (!Places.isInitialized()) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            Places.initialize(requireActivity(), pref.getString("otc_places_api_key", "").trim());
        }

        // The menu button is hidden when the form is opened for a cancelled order or for an edit.
        if (cancelledOrderId!=null && !cancelledOrderId.trim().isEmpty()) {
            //Hide the Menu button
            rootView.findViewById(R.id.open_menu).setVisibility(View.GONE);
        }

        if (editOrderId!=null && !editOrderId.trim().isEmpty()) {
            //Hide the Menu button
            rootView.findViewById(R.id.open_menu).setVisibility(View.GONE);
        }

        ((ImageView) rootView.findViewById(R.id.close)).setImageResource(R.drawable.back);

        ((LinearLayout)rootView.findViewById(R.id.report_lang_container)).setVisibility((canEdit.equalsIgnoreCase("Y")?View.GONE:View.VISIBLE));

        ((TextView) rootView.findViewById(R.id.section_title)).setText(R.string.form_name);
        TextView tvNameReport = ((TextView) rootView.findViewById(R.id.name_field));
        if (productId!=null && !productId.isEmpty()) {
            // For product "BCHILD" the name label asks for the baby's name; for other products it
            // asks for the report name.
            tvNameReport.setText(getResources().getString(productId.equalsIgnoreCase("BCHILD")?R.string.babyname:R.string.omastro_report_name));
        }

        TextView tvPlaceOrder = ((TextView) rootView.findViewById(R.id.place_order));
        // The button skips the preview dialog and calls submitForm directly, which still requires
        // the declaration box to be ticked.
        tvPlaceOrder.setText(canEdit.equalsIgnoreCase("Y")?"Save":"Continue");
        tvPlaceOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Submit form
                submitForm();
            }
        });

        SharedPreferences sharedPref = requireActivity().getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);

        fatherNameField = rootView.findViewById(R.id.father_edittext);
        motherNameField = rootView.findViewById(R.id.mother_edittext);

        pobView = rootView.findViewById(R.id.pob_edittext_city);
        tobView = rootView.findViewById(R.id.tob_edittext);
        dobView = rootView.findViewById(R.id.dob_edittext);

        phoneField = rootView.findViewById(R.id.phone_number);
        emailField = rootView.findViewById(R.id.email_edittext);

        genderGroup = rootView.findViewById(R.id.gender_container);
        langGroup = rootView.findViewById(R.id.lang_container);
        declareCheckBox = rootView.findViewById(R.id.declare_info);
        whatsAppCheckBox = rootView.findViewById(R.id.whatsapp_no);

        declareCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                try {
                    if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("OMASTRO_CDIALOG", "Y").equalsIgnoreCase("Y")) {
                        resetFocus();
                        if (isChecked == true && validateForm()) {
                            showPreviewDialog();
                        } else {
                            declareCheckBox.setChecked(false);
                        }
                    }
                } catch (Exception ex) {
                    declareCheckBox.setChecked(false);
                    ex.printStackTrace();
                }
            }
        });


        // The email field starts with the saved user email, or empty if none is stored.
        emailField.setText(sharedPref.getString("USER_EMAIL",""));


        // Each picker field drops focus, hides the keyboard, opens its picker and unticks the
        // declaration box, so a changed value has to be confirmed again.
        pobView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetFocus();
                hideKeyboard();
                openPlaceSearch();
                declareCheckBox.setChecked(false);
            }
        });

        tobView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetFocus();
                hideKeyboard();
                showTimePicker();
                declareCheckBox.setChecked(false);
            }
        });

        dobView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetFocus();
                hideKeyboard();
                showDatePicker();
                declareCheckBox.setChecked(false);
            }
        });

        //Associate the form details list with the auto complete text view name field
        formStore = new AppDataStore(requireActivity(),requireActivity());
        formStore.openDatabase();
        nameSuggestions = formStore.getFormCacheNames(formType);
        formStore.closeDatabase();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(requireActivity(), android.R.layout.simple_dropdown_item_1line, nameSuggestions);

        nameField = rootView.findViewById(R.id.name_edittext);
        nameField.setAdapter(adapter);
        nameField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The field already holds the picked suggestion, which is used as the key to load
                // its cached JSON; an empty lookup leaves the form as it is.
                String selectedName = nameField.getText().toString();

                if(!selectedName.isEmpty()){
                    formStore.openDatabase();
                    String details = formStore.getFormCache(formType,selectedName);
                    if (!details.isEmpty()) {
                        fillForm(details);
                    }

                    formStore.closeDatabase();
                    hideKeyboard();
                    declareCheckBox.setChecked(false);
                }

            }
        });

        // Changing the gender unticks the declaration box, the same as changing the date, time or
        // place.
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int option) {
                declareCheckBox.setChecked(false);
            }
        });
        // An earlier order to cancel or to edit means its details are fetched and put into the
        // form.
        if (!cancelledOrderId.isEmpty()){
            loadFormDetails();
        }
        if (!editOrderId.isEmpty()){
            loadFormDetails();
        }
        return  rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hides the keyboard when the fragment leaves its activity.
        hideKeyboard();
    }
    public void openPlaceSearch() {
        // Set the fields to specify which types of place data to
        // return after the user has made a selection.
        rootView.findViewById(R.id.progress_async).setVisibility(View.VISIBLE);
        // Asks only for id, name, address and coordinates, which are the values onActivityResult
        // and submitForm use; the region type filter limits suggestions to region-type places.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN, fields).setHint("eg: Chennai")
                .setTypeFilter(TypeFilter.REGIONS)
                .build(getActivity());
        // The result returns to this fragment's onActivityResult under placeRequestCode, which
        // hides the spinner shown above.
        startActivityForResult(intent, this.placeRequestCode);
    }
}
