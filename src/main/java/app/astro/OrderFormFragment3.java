/*
 * Collects a person's birth details (name, gender, language, date, time and place of birth, phone,
 * email) to cancel or edit an existing order. Order ids and the edit flag come from the fragment
 * arguments in onCreateView. When an order id is given, the form is first filled from a Volley
 * POST. Date and time pickers, a Places autocomplete screen and a name-suggestion list backed by
 * the local form cache all write into the fields. Any change to a field unticks the confirmation
 * box, so the user must confirm again. Submission validates every field, saves the JSON form to
 * the cache and then hands it to the hosting activity's OrderFormListener as either an edit or a
 * cancel.
 */
package app.astro;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import androidx.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.AppDataStore;
import com.dranevia.utils.InputValidator;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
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

public class OrderFormFragment3 extends Fragment {
    
    /**
     * Request code for the Places autocomplete activity; onActivityResult only handles results
     * that carry this same value.
     */
    private final int requestCode = 1;
    /**
     * productId is sent with the fetch request, passed to the listener, and used by the birth-date
     * checks in validateForm and showDatePicker.
     */
    private String productId = "", spareText = "";
    // formtype
    private String formType = "", cancelledOrderId = "", canEdit = "", editOrderId = "";
    /**
     * Copied unchanged into the submitted form under the key "selectedService".
     */
    private String selectedService = "";
    // Fields
    private RadioGroup genderGroup, langGroup;
    /**
     * Date of birth is displayed as dd-MMM-yyyy and converted to dd-MM-yyyy before it is stored or
     * sent. Time and place of birth are plain text filled by the pickers.
     */
    private TextView dobField, pobField, tobField;
    private EditText emailField, phoneField;
    /**
     * Set only by a successful autocomplete result. When it is non-null, submitForm takes the
     * address and coordinates from it instead of from the address and geoLocation fields.
     */
    private Place selectedPlace = null;
    private View rootView;
    /**
     * confirmCheck must be ticked before submitForm sends anything. Every input handler unticks
     * it.
     */
    private AppCompatCheckBox confirmCheck, whatsAppCheck;
    /**
     * Receives the final form JSON. It stays null if the hosting context does not implement
     * OrderFormListener.
     */
    private OrderFormListener listener;
    // AppDataStore
    private AppDataStore database;
    private AutoCompleteTextView nameField;
    /**
     * Names that already have a cached form for this formType. They are loaded once in
     * onCreateView.
     */
    private ArrayList nameSuggestions;
    /**
     * Address and geoLocation come from a previously filled form and are sent when no new place
     * has been picked. fillForm sets them.
     */
    private String geoLocation = "";
    private String address = "";


    // ---------------------------------------------------------------------------------


    static String getProductId(OrderFormFragment3 f) {
        // These static accessors let the anonymous StringRequest in fetchFormDetails read the
        // fragment's fields through OrderFormFragment3.this.
        return f.productId;
    }


    static String getCancelledOrderId(OrderFormFragment3 f) {
        return f.cancelledOrderId;
    }


    static String getEditOrderId(OrderFormFragment3 f) {
        return f.editOrderId;
    }


    static String getCanEdit(OrderFormFragment3 f) {
        return f.canEdit;
    }


    // ---------------------------------------------------------------------------------


    @Override
    public void onAttach(Context context) {
        // If the context does not implement OrderFormListener, the cast exception is swallowed and
        // listener keeps its previous value.
        super.onAttach(context);
        try {
            listener = (OrderFormListener) context;
        } catch (ClassCastException e) {
            return;
        }
    }


    /**
     * The submit button goes straight to submitForm, which checks validation and the confirmation
     * tick itself.
     */
    private void onSubmitClick(View v) {
        submitForm();
    }


    /**
     * The confirmation flow runs only when the preference OMASTRO_CDIALOG is "Y" (case ignored),
     * which is also its default. Ticking the box then validates the form and opens the summary
     * dialog. A failed validation, or unticking, sets the box back to false. Calling
     * setChecked(false) on a box that is already false fires no further change, so this does not
     * recurse. With any other preference value, the tick is left exactly as the user set it.
     */
    private void onCheckChanged(CompoundButton btn, boolean isChecked) {
        boolean neverShow = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("OMASTRO_CDIALOG", "Y").equalsIgnoreCase("Y");
        if (neverShow) {
            resetFocus();
            if (isChecked && validateForm()) {
                showConfirmDialog();
            } else {
                confirmCheck.setChecked(false);
            }
        }
    }


    /**
     * Opening the place search first unticks the confirmation, drops text focus and hides the
     * keyboard, so the full-screen autocomplete opens cleanly.
     */
    private void onAddressClick(View v) {
        confirmCheck.setChecked(false);
        resetFocus();
        hideKeyboard();
        launchPlaceSearch();
    }


    /**
     * Follows the same order as the other picker handlers: untick, clear focus, hide keyboard,
     * then open the time picker.
     */
    private void onTimeClick(View v) {
        confirmCheck.setChecked(false);
        resetFocus();
        hideKeyboard();
        showTimePicker();
    }


    private void onDateClick(View v) {
        confirmCheck.setChecked(false);
        resetFocus();
        hideKeyboard();
        showDatePicker();
    }


    /**
     * Changing gender or language only invalidates the confirmation. The selected value is read
     * later in submitForm and showConfirmDialog.
     */
    private void onGenderChanged(RadioGroup group, int checkedId) {
        confirmCheck.setChecked(false);
    }


    private void onLangChanged(RadioGroup group, int checkedId) {
        confirmCheck.setChecked(false);
    }


    /**
     * The clicked position is ignored. The lookup uses the text that the dropdown has put into
     * nameField. An empty string from getFormCache means no cached form exists, so the fields are
     * left as they are. The database is opened and closed around the lookup on each selection.
     */
    private void onNameItemClick(AdapterView parent, View view, int position, long id) {
        String enteredName = nameField.getText().toString();
        if (!enteredName.isEmpty()) {
            database.openDatabase();
            String jsonForm = database.getFormCache(formType, enteredName);
            if (!jsonForm.isEmpty()) {
                fillForm(jsonForm);
            }
            database.closeDatabase();
            hideKeyboard();
            resetFocus();
            confirmCheck.setChecked(false);
        }
    }


    /**
     * Dismisses the dialog and then runs the full submit path, which validates again and requires
     * confirmCheck to still be ticked.
     */
    private void onConfirmClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        submitForm();
    }


    /**
     * Choosing EDIT unticks the box so the user can change fields and confirm again later.
     */
    private void onEditClick(DialogInterface dialog, int which) {
        confirmCheck.setChecked(false);
        dialog.dismiss();
    }


    /**
     * Converts the picker's 24-hour value to 12-hour text. For example, 14:05 becomes "2:05 PM",
     * 0:07 becomes "12:07 AM", and 12:30 stays "12:30 PM". Minutes below 10 get a leading zero, so
     * 9:03 shows as "9:03 AM".
     */
    private void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        String AM_PM = "";
        if (hourOfDay > 12) {
            AM_PM = "PM";
            hourOfDay -= 12;
        } else if (hourOfDay == 0) {
            AM_PM = "AM";
            hourOfDay += 12;
        } else if (hourOfDay == 12) {
            AM_PM = "PM";
        } else {
            AM_PM = "AM";
        }
        String minuteText = minute < 10 ? "0" + minute : String.valueOf(minute);
        tobField.setText(hourOfDay + ":" + minuteText + " " + AM_PM);
        tobField.setError(null);
    }


    // ---------------------------------------------------------------------------------


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments must be non-null. canEdit must also be present, because equalsIgnoreCase is
        // called on it below.
        Bundle args = getArguments();
        productId = args.getString("productId");
        formType = args.getString("fType");
        cancelledOrderId = args.getString("cancelledOrderId");
        editOrderId = args.getString("editOrderId");
        canEdit = args.getString("canEdit");
        selectedService = args.getString("selectedService");
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_order_form_1, container, false);
        // Initialize the Places client
        if (!Places.isInitialized()) {
            // Places is initialized only once per process. The API key is read from default
            // preferences, and a missing key becomes an empty string.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String APIKey = prefs.getString("otc_places_api_key", "").trim();
            Places.initialize(requireActivity(), APIKey);
        }
        // Hide order number
        if (cancelledOrderId != null && !cancelledOrderId.trim().isEmpty()) {
            // The order-number row is hidden for both cancel and edit modes.
            rootView.findViewById(R.id.ofterOrderNumber).setVisibility(View.GONE);
        }
        // Hide order number
        if (editOrderId != null && !editOrderId.trim().isEmpty()) {
            rootView.findViewById(R.id.ofterOrderNumber).setVisibility(View.GONE);
        }
        // Fixed icons
        ImageView icon = rootView.findViewById(R.id.ofterPrdImg);
        icon.setImageResource(R.drawable.ic_cancel_order_30dp);
        // Fixed title
        TextView head = rootView.findViewById(R.id.ofterPrdName);
        head.setText(R.string.str_update_form);
        // Hide price
        LinearLayout priceLay = rootView.findViewById(R.id.ofterProductPriceLayout);
        // In edit mode (canEdit "Y"), the price is hidden and the button reads "Save". Otherwise
        // the price is shown and the button reads "Continue".
        priceLay.setVisibility(canEdit.equalsIgnoreCase("Y") ? View.GONE : View.VISIBLE);
        TextView btnSubmit = rootView.findViewById(R.id.oftBtnSubmit);
        btnSubmit.setText(canEdit.equalsIgnoreCase("Y") ? "Save" : "Continue");
        btnSubmit.setOnClickListener(view -> onSubmitClick(view));
        // Get user details from prefs
        SharedPreferences prefs = requireActivity().getSharedPreferences("com.dranevia.tamilcalendar.prefs", 0);
        // Fetch input fields reference
        pobField = rootView.findViewById(R.id.oftEdPlaceOfBirth);
        // These are all the views that validateForm, submitForm and fillForm read or write. They
        // must be bound before any of those methods run.
        tobField = rootView.findViewById(R.id.oftEdTimeOfBirth);
        dobField = rootView.findViewById(R.id.oftEdDateOfBirth);
        phoneField = rootView.findViewById(R.id.oftEdPhone);
        emailField = rootView.findViewById(R.id.oftEdEmail);
        genderGroup = rootView.findViewById(R.id.optRgGender);
        langGroup = rootView.findViewById(R.id.optRgLanguageGroup);
        confirmCheck = rootView.findViewById(R.id.ofcItemSelect);
        whatsAppCheck = rootView.findViewById(R.id.oftChkWhatsApp);
        // The email field is pre-filled from the stored USER_EMAIL, or left empty if none is
        // stored.
        confirmCheck.setOnCheckedChangeListener((btnCheck, isOn) -> onCheckChanged(btnCheck, isOn));
        emailField.setText(prefs.getString("USER_EMAIL", ""));
        pobField.setOnClickListener(view -> onAddressClick(view));
        tobField.setOnClickListener(view -> onTimeClick(view));
        dobField.setOnClickListener(view -> onDateClick(view));
        // Onchange listener
        genderGroup.setOnCheckedChangeListener((rGroup, selId) -> onGenderChanged(rGroup, selId));
        langGroup.setOnCheckedChangeListener((rGroup, selId) -> onLangChanged(rGroup, selId));
        // Name and form suggestions will be shown here
        database = new AppDataStore(requireActivity(), requireActivity());
        // Suggestions are read once here. Forms saved later in this session do not appear until
        // the view is created again.
        database.openDatabase();
        nameSuggestions = database.getFormCacheNames(formType);
        database.closeDatabase();
        // The raw ArrayAdapter filters nameSuggestions as the user types. Picking an entry
        // triggers onNameItemClick.
        ArrayAdapter suggestionAdapter = new ArrayAdapter(requireActivity(), android.R.layout.simple_dropdown_item_1line, nameSuggestions);
        nameField = rootView.findViewById(R.id.ofcEdUserName);
        nameField.setAdapter(suggestionAdapter);
        nameField.setOnItemClickListener((adp, view, position, id) -> onNameItemClick(adp, view, position, id));
        // If cancel order ID is provided
        if (cancelledOrderId != null && !cancelledOrderId.isEmpty()) {
            // A non-empty cancel or edit id triggers a server fetch that pre-fills the form. Each
            // check is made separately.
            fetchFormDetails();
        }
        // If edit order ID is provided
        if (editOrderId != null && !editOrderId.isEmpty()) {
            // An edit id uses the same fetch. The server tells the two modes apart by the
            // cancelledOrderId, editOrderId and canEdit params.
            fetchFormDetails();
        }
        // Return the generated view
        return rootView;
    }


    @Override
    public void onDetach() {
        // Hides the keyboard when leaving. hideKeyboard catches the exception that requireActivity
        // throws if no activity is attached.
        super.onDetach();
        hideKeyboard();
    }


    // Error validation functions
    private boolean validateForm() {
        // Every check runs, with no early exit, so all invalid fields show their errors at once.
        // Any exception, such as a detached fragment, makes the form count as invalid.
        try {
            boolean isValid = true;
            // Validate place of birth
            if (!InputValidator.validateRequiredView(pobField.getText().toString().trim(), pobField, requireActivity().getString(R.string.oart_error_pob))) {
                isValid = false;
            } else {
                pobField.setError(null);
            }
            // Validate time of birth
            if (!InputValidator.validateRequiredView(tobField.getText().toString().trim(), tobField, requireActivity().getString(R.string.oart_error_tob))) {
                isValid = false;
            } else {
                tobField.setError(null);
            }
            // Validate date of birth
            if (!InputValidator.validateRequiredView(dobField.getText().toString().trim(), dobField, requireActivity().getString(R.string.oart_error_dob))) {
                isValid = false;
            } else {
                dobField.setError(null);
            }
            // Validate age
            if (!InputValidator.validateDateView(dobField.getText().toString().trim(), dobField, productId)) {
                // Date of birth is checked twice: first that it is present, then that it is an
                // acceptable date for this productId. A pass on the second check clears the error
                // on the field.
                isValid = false;
            } else {
                dobField.setError(null);
            }
            // Validate email
            if (!InputValidator.validateEmailEditText(emailField.getText().toString().trim(), emailField)) {
                isValid = false;
            } else {
                emailField.setError(null);
            }
            // Validate phone
            if (!InputValidator.validatePhoneNumber(phoneField.getText().toString().trim(), phoneField)) {
                isValid = false;
            } else {
                phoneField.setError(null);
            }
            // Validate name
            if (!InputValidator.validateNameView(nameField.getText().toString().trim(), nameField, requireActivity().getString(R.string.oart_error_uname))) {
                isValid = false;
            } else {
                nameField.setError(null);
            }
            return isValid;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * The confirmation tick is checked only after validation succeeds. An invalid form leaves the
     * field errors showing and does nothing else.
     */
    private void submitForm() {
        // Hide keyboard
        hideKeyboard();
        // If form validates
        if (validateForm()) {
            // If checkbox is checked
            if (confirmCheck.isChecked()) {
                // Map that holds values from form
                Map formMap = new HashMap();
                // Values are trimmed before saving. The same JSON is stored in the local cache and
                // passed to the listener.
                formMap.put("name", nameField.getText().toString().trim());
                formMap.put("phone", phoneField.getText().toString().trim());
                // The WhatsApp flag is sent as "Y" or "N". Gender is "M" only for the male button
                // and "F" for anything else, including no selection.
                formMap.put("isWhatsApp", whatsAppCheck.isChecked() ? "Y" : "N");
                formMap.put("email", emailField.getText().toString().trim());
                // Male or female
                String gender = genderGroup.getCheckedRadioButtonId() == R.id.optRbMale ? "M" : "F";
                formMap.put("gender", gender);
                // Language
                if (langGroup.getCheckedRadioButtonId() == R.id.optRbTamil) {
                    // The "lang" key is added only when one of the three language buttons is
                    // checked. Otherwise it is missing from the JSON.
                    formMap.put("lang", "TA");
                } else if (langGroup.getCheckedRadioButtonId() == R.id.optRbEnglish) {
                    formMap.put("lang", "EN");
                } else if (langGroup.getCheckedRadioButtonId() == R.id.optRbBoth) {
                    formMap.put("lang", "B");
                }
                // Date of birth
                String dob = toServerDate(dobField.getText().toString().trim());
                // The displayed dd-MMM-yyyy date is sent as dd-MM-yyyy. Text that cannot be parsed
                // is sent as "".
                formMap.put("dob", dob);
                // Time of birth
                formMap.put("tob", tobField.getText().toString().trim());
                // Location of birth
                formMap.put("pob", pobField.getText().toString().trim());
                // An empty "question" entry is always included.
                formMap.put("question", "");
                // Selected service
                formMap.put("selectedService", selectedService);
                // Save address and geolocation
                if (selectedPlace != null) {
                    // Address and LatLng may be null on a Place, so each one falls back to "". The
                    // coordinates are stored as LatLng.toString().
                    String placeAddress = (selectedPlace.getAddress() != null ? selectedPlace.getAddress().trim() : "");
                    formMap.put("address", placeAddress);
                    String geoLoc = (selectedPlace.getLatLng() != null ? selectedPlace.getLatLng().toString().trim() : "");
                    formMap.put("geoLocation", geoLoc);
                } else {
                    // No new place was picked in this session, so the values loaded by fillForm
                    // are used. They are empty strings if nothing was loaded.
                    formMap.put("address", address);
                    formMap.put("geoLocation", geoLocation);
                }
                try {
                    // The form is cached under its formType and trimmed name before the listener
                    // is called. The cached entry can then be chosen from the name suggestions
                    // later.
                    JSONObject j_form = new JSONObject(formMap);
                    // Open db and save entry
                    database.openDatabase();
                    database.saveFormCache(formType, nameField.getText().toString().trim(), j_form.toString());
                    database.closeDatabase();
                    // Only edit mode shows the progress view here. The cancel path hands off
                    // without changing the view.
                    if (canEdit.equalsIgnoreCase("Y") == true) {
                        rootView.findViewById(R.id.ofProgress).setVisibility(View.VISIBLE);
                        listener.editOrder(formType, productId, j_form.toString(), editOrderId);
                    } else {
                        listener.cancelOrder(formType, productId, j_form.toString(), cancelledOrderId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Confirmation not ticked
                Toast.makeText(requireActivity(), R.string.oart_error_cf, Toast.LENGTH_SHORT).show();
                // Scrolls to the bottom so the unticked confirmation box is in view.
                ScrollView sv = rootView.findViewById(R.id.ofcScrollView);
                sv.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }
    }


    // Pickers
    private void showDatePicker() {
        // The picker defaults to today. It starts on the entered date only when the field holds a
        // date that isBirthDate accepts for this productId.
        final Calendar cal = Calendar.getInstance();
        if (!dobField.getText().toString().isEmpty()) {
            if (InputValidator.isValidBirthDate(dobField.getText().toString(), productId)) {
                String serverFormat = toServerDate(dobField.getText().toString());
                // toServerDate gives day-month-year, for example "07-03-1990" becomes 7, 3 and
                // 1990. The month is lowered by one because Calendar months start at zero.
                String[] s_part = serverFormat.split("-");
                cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(s_part[0]));
                cal.set(Calendar.MONTH, Integer.parseInt(s_part[1]) - 1);
                cal.set(Calendar.YEAR, Integer.parseInt(s_part[2]));
            }
        }
        int cYear = cal.get(Calendar.YEAR);
        int cMonth = cal.get(Calendar.MONTH);
        int cDay = cal.get(Calendar.DAY_OF_MONTH);
        // The chosen date is handled by onDateSelected, which writes it back in display format.
        DatePickerDialog dpd = new DatePickerDialog(requireActivity(), (datePicker, year, month, day) -> onDateSelected(datePicker, year, month, day), cYear, cMonth, cDay);
        Calendar minDate = Calendar.getInstance();
        // The earliest selectable day is 1 January of the year 60 years before the current one.
        // There is no maximum date.
        minDate.set(Calendar.YEAR, minDate.get(Calendar.YEAR) - 60);
        minDate.set(Calendar.DAY_OF_MONTH, 1);
        minDate.set(Calendar.MONTH, 0);
        dpd.getDatePicker().setMinDate(minDate.getTimeInMillis());
        try {
            // Clicks the picker's first touchable child before the dialog is shown. If that fails,
            // the error is logged and the dialog still opens.
            dpd.getDatePicker().getTouchables().get(0).performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dpd.show();
    }


    // Fetch Form
    private void fetchFormDetails() {
        // Hide form
        rootView.findViewById(R.id.ofcFormContainer).setVisibility(View.GONE);
        // Show bottom positioned progress.
        rootView.findViewById(R.id.ofProgress).setVisibility(View.VISIBLE);
        // Get the saved root API URL
        String baseUrl = new UrlProvider(getActivity()).resolveUrl("OTC");
        // The base URL for "OTC" comes from UrlProvider, and the fixed PHP path is appended to it.
        String fullApi = baseUrl + "/apps/api/get_omastro_formdetails.php";
        // Request a string response from the provided URL.
        StringRequest postRequest = new StringRequest(Request.Method.POST, fullApi, this::handleFormResponse, this::handleFormError) {
            // Params are built when Volley sends the request, not when it is created.
            // requireActivity is therefore called at send time.
            @Override
            protected Map getParams() {
                // Instantiate the data provider
                UserInfoProvider userInfoHelper = new UserInfoProvider(requireActivity());
                // Define the parameters map
                Map params = new HashMap();
                // App and user info are sent as JSON strings, alongside the ids that select which
                // order's details the server returns.
                params.put("appDetails", userInfoHelper.getAppInfoJson());
                params.put("userDetails", userInfoHelper.getUserInfoJson());
                // To Help identify the request
                params.put("productId", getProductId(OrderFormFragment3.this));
                // Cancel Order Details
                params.put("cancelledOrderId", getCancelledOrderId(OrderFormFragment3.this));
                params.put("editOrderId", getEditOrderId(OrderFormFragment3.this));
                params.put("canEdit", getCanEdit(OrderFormFragment3.this));
                // Return the map
                return params;
            }
        };
        // The request is queued under the tag OMASTRO_CANCEL_FORM_DETAILS for both cancel and edit
        // fetches.
        VolleyManager.getInstance(getActivity()).addRequestWithTag(postRequest, "OMASTRO_CANCEL_FORM_DETAILS");
    }


    private void onDateSelected(DatePicker view, int year, int month, int day) {
        // The picker's month is zero-based, which is what Calendar.MONTH expects, so it is set
        // without any shift. For example, year 1990, month 2 and day 7 shows as "07-Mar-1990".
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.YEAR, year);
        String selDate = new SimpleDateFormat("dd-MMM-yyyy").format(cal.getTime());
        dobField.setText(selDate);
        dobField.setError(null);
    }


    // ---------------------------------------------------------------------------------


    // Server Response handler
    private void handleFormResponse(String response) {
        // A null response skips parsing, but the form is still shown again below.
        if (response != null) {
            try {
                // Json object parsed from the response String
                JSONObject jsonObject = new JSONObject(response);
                // Check if response status success
                if (jsonObject.getString("status").equalsIgnoreCase("S")) {
                    // fill form here
                    fillForm(jsonObject.getJSONObject("fDetails").toString());
                } else {
                    // A status other than "S" shows an error and closes the hosting activity. A
                    // parse failure is only logged, and the form stays visible and empty.
                    if (requireActivity() != null) {
                        Toast.makeText(requireActivity(), R.string.str_order_detail_error, Toast.LENGTH_SHORT).show();
                        // The form details come from the nested "fDetails" object and go through
                        // fillForm, the same path used by the cache lookup.
                        requireActivity().finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Show form
        rootView.findViewById(R.id.ofcFormContainer).setVisibility(View.VISIBLE);
        // Hide bottom positioned progress.
        rootView.findViewById(R.id.ofProgress).setVisibility(View.GONE);
    }


    /**
     * On a network error the form is shown again without any data, so the user can type it in by
     * hand.
     */
    private void handleFormError(VolleyError error) {
        // Show form
        rootView.findViewById(R.id.ofcFormContainer).setVisibility(View.VISIBLE);
        // Hide bottom positioned progress.
        rootView.findViewById(R.id.ofProgress).setVisibility(View.GONE);
    }


    // ---------------------------------------------------------------------------------


    public void resetFocus() {
        // Turning focusable off and then on again for each text field clears focus from whichever
        // field has it. All three remain focusable for later taps.
        phoneField.setFocusableInTouchMode(false);
        phoneField.setFocusable(false);
        phoneField.setFocusableInTouchMode(true);
        phoneField.setFocusable(true);
        nameField.setFocusableInTouchMode(false);
        nameField.setFocusable(false);
        nameField.setFocusableInTouchMode(true);
        nameField.setFocusable(true);
        emailField.setFocusableInTouchMode(false);
        emailField.setFocusable(false);
        emailField.setFocusableInTouchMode(true);
        emailField.setFocusable(true);
    }


    // Confirmation dialog
    public void showConfirmDialog() {
        // The summary dialog cannot be dismissed by tapping outside it or pressing back, so the
        // user must choose CONFIRM or EDIT.
        AlertDialog.Builder dialog = new AlertDialog.Builder(requireActivity());
        dialog.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.dialog_confirm_order, null);
        TextView editText = view.findViewById(R.id.ask_question1);
        TextView editTextGender = view.findViewById(R.id.ask_question2);
        TextView editTextLang = view.findViewById(R.id.ask_question3);
        TextView editTextDob = view.findViewById(R.id.ask_question4);
        TextView editTextTob = view.findViewById(R.id.ask_question5);
        TextView editTextPob = view.findViewById(R.id.ask_question6);
        editText.setText(nameField.getText().toString().trim());
        // Gender and language are shown with the same rules as submitForm: anything other than
        // male shows as female, and with no language checked the language line is left blank.
        editTextGender.setText(getResources().getString(genderGroup.getCheckedRadioButtonId() == R.id.optRbMale ? R.string.oart_male : R.string.oart_female));
        // Language
        if (langGroup.getCheckedRadioButtonId() == R.id.optRbTamil) {
            editTextLang.setText(getResources().getString(R.string.str_tamil));
        } else if (langGroup.getCheckedRadioButtonId() == R.id.optRbEnglish) {
            editTextLang.setText(getResources().getString(R.string.str_english));
        } else if (langGroup.getCheckedRadioButtonId() == R.id.optRbBoth) {
            editTextLang.setText(getResources().getString(R.string.str_bothlangs));
        }
        editTextDob.setText(dobField.getText().toString().trim());
        editTextTob.setText(tobField.getText().toString().trim());
        editTextPob.setText(pobField.getText().toString().trim());
        // The summary shows the trimmed name, date, time and place exactly as displayed in the
        // form.
        dialog.setView(view);
        dialog.setTitle(R.string.str_update_form);
        dialog.setPositiveButton("CONFIRM", (dialogInterface, i) -> onConfirmClick(dialogInterface, i));
        dialog.setNegativeButton("EDIT", (dialogInterface, i) -> onEditClick(dialogInterface, i));
        dialog.create().show();
    }


    /**
     * Keys missing from the JSON read as "". That gives an empty date, female gender, Tamil
     * language and WhatsApp unticked. A JSON parse error is logged and leaves the fields
     * unchanged.
     */
    public void fillForm(String jsonValues) {
        try {
            JSONObject jsonForm = new JSONObject(jsonValues);
            // Fill string here
            dobField.setText(toDisplayDate(jsonForm.optString("dob")));
            tobField.setText(jsonForm.optString("tob"));
            emailField.setText(jsonForm.optString("email"));
            phoneField.setText(jsonForm.optString("phone"));
            nameField.setText(jsonForm.optString("name"));
            pobField.setText(jsonForm.optString("pob"));
            // Gender
            genderGroup.check(jsonForm.optString("gender").equalsIgnoreCase("M") ? R.id.optRbMale : R.id.optRbFemale);
            // Language
            if (jsonForm.optString("lang").equalsIgnoreCase("TA")) {
                langGroup.check(R.id.optRbTamil);
            } else if (jsonForm.optString("lang").equalsIgnoreCase("EN")) {
                langGroup.check(R.id.optRbEnglish);
            } else if (jsonForm.optString("lang").equalsIgnoreCase("B")) {
                langGroup.check(R.id.optRbBoth);
            } else {
                // Any language code other than TA, EN or B falls back to Tamil.
                langGroup.check(R.id.optRbTamil);
            }
            // Set whatsapp check
            whatsAppCheck.setChecked(jsonForm.optString("isWhatsApp").equalsIgnoreCase("Y"));
            // Set geo location and address
            geoLocation = jsonForm.optString("geoLocation");
            // Clearing selectedPlace makes submitForm send this loaded address and geoLocation
            // unless the user picks a new place.
            address = jsonForm.optString("address");
            selectedPlace = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The time picker always opens at the current time in 12-hour mode, even when the field
     * already has a value.
     */
    private void showTimePicker() {
        final Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker = new TimePickerDialog(requireActivity(), (timePicker, selectedHour, selectedMinute) -> onTimeSet(timePicker, selectedHour, selectedMinute), hour, minute, false);
        mTimePicker.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result for this fragment's request code is handled. The progress view shown by
        // launchPlaceSearch is hidden for every result with that code, including a cancel.
        if (requestCode == this.requestCode) {
            rootView.findViewById(R.id.ofProgress).setVisibility(View.GONE);
            if (resultCode == Activity.RESULT_OK) {
                // The place name fills the field, and the full Place is kept so submitForm can
                // send its address and coordinates.
                selectedPlace = Autocomplete.getPlaceFromIntent(data);
                pobField.setText(selectedPlace.getName());
                pobField.setNextFocusDownId(R.id.ofcItemSelect);
                pobField.setError(null);
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                // A failed search leaves the field unchanged and says so.
                Autocomplete.getStatusFromIntent(data);
                Toast.makeText(requireActivity(), R.string.serverErrorString, Toast.LENGTH_SHORT).show();
            }
        }
    }


    public void launchPlaceSearch() {
        // The progress view stays visible until onActivityResult hides it.
        rootView.findViewById(R.id.ofProgress).setVisibility(View.VISIBLE);
        // ADDRESS and LAT_LNG are requested because submitForm reads both from the selected Place.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).setHint("eg: Chennai").setTypesFilter(ListHelper2.toList("(regions)")).build(requireActivity());
        // The result comes back through onActivityResult with this.requestCode.
        startActivityForResult(intent, this.requestCode);
    }


    public void hideKeyboard() {
        try {
            // The keyboard is hidden using the focused view's window token. If nothing has focus,
            // nothing happens.
            View view = requireActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String toDisplayDate(String dateText) {
        String selectDate;
        // Converts a server date to display form, for example "07-03-1990" becomes "07-Mar-1990"
        // in an English locale. Null, empty or unparseable input returns "".
        if (dateText == null || dateText.isEmpty()) {
            return "";
        }
        try {
            Date inputDate = new SimpleDateFormat("dd-MM-yyyy").parse(dateText);
            selectDate = new SimpleDateFormat("dd-MMM-yyyy").format(inputDate);
            return selectDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    public String toServerDate(String dateText) {
        String selectDate;
        if (dateText == null || dateText.isEmpty()) {
            return "";
        }
        try {
            // The reverse of toDisplayDate. Input that does not match dd-MMM-yyyy is logged and
            // returns "".
            Date inputDate = new SimpleDateFormat("dd-MMM-yyyy").parse(dateText);
            selectDate = new SimpleDateFormat("dd-MM-yyyy").format(inputDate);
            return selectDate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    // ---------------------------------------------------------------------------------


}
