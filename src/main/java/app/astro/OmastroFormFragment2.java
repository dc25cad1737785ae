/*
 * Collects a person's details (name, phone, email, gender, language, dob, tob, pob, pol),
 * validates them and passes them as a JSON string to the host activity through OrderFormListener.
 * onCreateView reads the arguments, wires the pickers and the names autocomplete, and calls
 * loadFormDetails when a cancelled or edit order id is given; populateForm fills the fields from
 * either that reply or the local form cache. Checking the confirm box runs validateForm and shows
 * a summary dialog whose CONFIRM button calls submitForm. submitForm saves the data to the cache
 * keyed by fType and name before calling editOrder or cancelOrder.
 */
package app.astro;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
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

public class OmastroFormFragment2 extends Fragment  {
    /**
     * Fields are read, trimmed and validated only when the form is checked or submitted; pickers
     * write into the TextViews directly.
     */
    private EditText phoneNumberTextView, emailTextView;
    private AutoCompleteTextView namesTextView;
    private TextView pobTextView, polTextView, tobTextView, dobTextView;
    private RadioGroup genderRG, langRG;

    private AppCompatCheckBox confirmCB;
    /**
     * Raw list of names cached for this fType, loaded once in onCreateView and used as the
     * autocomplete source.
     */
    private ArrayList namesList;
    /**
     * Opened and closed around each single use rather than held open for the fragment's life.
     */
    private AppDataStore formDataStore;
    private String productId = "";
    /**
     * Form type key: it scopes both the cached names list and each cached form entry.
     */
    private String fType = "";
    /**
     * Passed straight through from the arguments into the submitted JSON; nothing on this screen
     * changes it.
     */
    private String selectedService = "";
    // request codes for pob/pol search
    private int REQUEST_CODE_POB = 1;
    /**
     * Distinguishes the pol search from the pob search when results come back to onActivityResult.
     */
    private int REQUEST_CODE_POL = 2;
    private String cancelledOrderId = "";
    /**
     * Read as the string "Y" for edit mode, which hides the omastro form block, labels the button
     * Save and routes submission to editOrder.
     */
    private String canEdit = "";
    private String editOrderId = "";
    private View rootView;
    /**
     * Non-null only after a successful pob search; when set it supplies the address and
     * geoLocation sent by submitForm.
     */
    private Place selectedPlace = null;
    /**
     * Address and location strings taken from JSON by populateForm, used by submitForm when
     * selectedPlace is null.
     */
    private String geoLocationStr = "", addressStr = "";

    /**
     * Stays null if the attached context does not implement OrderFormListener, because the
     * ClassCastException is swallowed.
     */
    private OrderFormListener mListener;

    public OmastroFormFragment2() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OrderFormListener) context;

        } catch (ClassCastException castException) {
            // The activity does not implement the listener.
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        productId = getArguments().getString("productId");
        fType = getArguments().getString("fType");
        cancelledOrderId = getArguments().getString("cancelledOrderId");
        selectedService = getArguments().getString("selectedService");
        editOrderId = getArguments().getString("editOrderId");
        canEdit = getArguments().getString("canEdit");

        rootView = inflater.inflate(
                R.layout.fragment_omastro_form2, container, false);

        // Initialize the SDK
        if (!Places.isInitialized()) {
            // The Places SDK is initialised at most once per process, using a key held in default
            // shared preferences; a missing key becomes an empty string.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            Places.initialize(requireActivity(), preferences.getString("otc_places_api_key", "").trim());
        }

        // A non-blank cancelled or edit order id hides btnGroupLL; either condition alone is
        // enough.
        if (cancelledOrderId != null && !cancelledOrderId.trim().isEmpty()) {
            rootView.findViewById(R.id.btnGroupLL).setVisibility(View.GONE);
        }
        if (editOrderId != null && !editOrderId.trim().isEmpty()) {
            rootView.findViewById(R.id.btnGroupLL).setVisibility(View.GONE);
        }

        ImageView calArrow = rootView.findViewById(R.id.calArrow);
        calArrow.setImageResource(R.drawable.arrow_back_drawable);

        LinearLayout formLL = rootView.findViewById(R.id.omastroformLL);
        if (canEdit.equalsIgnoreCase("Y")) {
            formLL.setVisibility(View.GONE);
        } else {
            formLL.setVisibility(View.VISIBLE);
        }

        TextView headerTitle = rootView.findViewById(R.id.catTitle);
        headerTitle.setText(R.string.confirm_order_details);

        TextView saveTV = rootView.findViewById(R.id.save_text);
        saveTV.setText(canEdit.equalsIgnoreCase("Y")?"Save":"Continue");
        saveTV.setOnClickListener(v -> {
                submitForm();
                });

        // Only used below to prefill the email field from USER_EMAIL.
        SharedPreferences appPreferences = requireActivity().getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);

        pobTextView = rootView.findViewById(R.id.pobTV);
        polTextView = rootView.findViewById(R.id.polTV);
        tobTextView = rootView.findViewById(R.id.tobTV);
        dobTextView = rootView.findViewById(R.id.dobTV);
        phoneNumberTextView = rootView.findViewById(R.id.phoneNumberTextView);
        emailTextView = rootView.findViewById(R.id.emailTextView);
        genderRG = rootView.findViewById(R.id.genderRG);
        langRG = rootView.findViewById(R.id.langRG);
        confirmCB = rootView.findViewById(R.id.confirmCB);
        // The preference OMASTRO_CDIALOG defaults to "Y"; only then does checking the box validate
        // the form and open the summary dialog, and a failed validation unchecks it again.
        confirmCB.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String showCDialog = preferences.getString("OMASTRO_CDIALOG", "Y");
            if (showCDialog.equalsIgnoreCase("Y")) {
                resetFocus();
                if (isChecked) {
                    if (validateForm())
                        showConfirmDialog();
                    else
                        confirmCB.setChecked(false);
                } else
                    confirmCB.setChecked(false);
            }
        });
        // pre populate email address for convenience
        emailTextView.setText(appPreferences.getString("USER_EMAIL", ""));
        // Field selection triggers
        pobTextView.setOnClickListener(view -> {
            resetFocus();
            hideKeyboard();
            startPlaceSearch(REQUEST_CODE_POB);
            confirmCB.setChecked(false);
        });
        polTextView.setOnClickListener(view -> {
            resetFocus();
            hideKeyboard();
            startPlaceSearch(REQUEST_CODE_POL);
            confirmCB.setChecked(false);
        });
        tobTextView.setOnClickListener(view -> {
            resetFocus();
            hideKeyboard();
            showTimePicker();
            confirmCB.setChecked(false);
        });
        dobTextView.setOnClickListener((View view) -> {
            resetFocus();
            hideKeyboard();
            openDatePicker();
            confirmCB.setChecked(false);
        });
        // Load the cache
        formDataStore = new AppDataStore(requireActivity(), requireActivity()); // Create DB instance
        formDataStore.openDatabase();
        namesList = formDataStore.getFormCacheNames(fType);
        formDataStore.closeDatabase();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_dropdown_item_1line, namesList);
        namesTextView = rootView.findViewById(R.id.namesTextView);
        namesTextView.setAdapter(adapter);
        // Set click listener for AutoCompleteTextView
        namesTextView.setOnItemClickListener((adapterView, view, i, l) -> {
            String name = namesTextView.getText().toString();
            if (!name.isEmpty()) {
                formDataStore.openDatabase();
                String formData = formDataStore.getFormCache(fType, name);
                if (!formData.isEmpty()) {
                    populateForm(formData);
                }
                formDataStore.closeDatabase();
                hideKeyboard();
                confirmCB.setChecked(false);
            }
        });

        // confirm checkbox uncheck on change
        genderRG.setOnCheckedChangeListener((group, checkedId) -> confirmCB.setChecked(false));

        // When both ids are set, each check calls loadFormDetails, so two requests are queued.
        if (cancelledOrderId != null && !cancelledOrderId.isEmpty()) {
            // Load form details
            loadFormDetails();
        }
        if (editOrderId != null && !editOrderId.isEmpty()) {
            // Load form details
            loadFormDetails();
        }

        return rootView;
    }

    /**
     * POSTs the app, user, product and order identifiers to the OTC base URL; the reply goes to
     * handleFormDetailsResponse and failures to onFormDetailsError, and both restore the form
     * container and hide the spinner.
     */
    private void loadFormDetails() {
        // Hide the form while loading
        rootView.findViewById(R.id.formContainer).setVisibility(View.GONE);
        rootView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        final UrlProvider urlProvider = new UrlProvider(getActivity());
        final String url = urlProvider.getUrlForKey("OTC") + "/apps/api/get_omastro_formdetails.php";
        // post request
        StringRequest prodCatReq = new StringRequest(Request.Method.POST, url,
                this::handleFormDetailsResponse,
                this::onFormDetailsError) {
            @Override
            protected Map getParams() {
                Map<String, String> params = new HashMap<>();
                final UserInfoProvider userInfoProvider = new UserInfoProvider(getActivity());
                params.put("appDetails", userInfoProvider.getAppInfoJson());
                params.put("userDetails", userInfoProvider.getUserInfoJson());
                params.put("productId", productId);
                params.put("cancelledOrderId", cancelledOrderId);
                params.put("editOrderId", editOrderId);
                params.put("canEdit", canEdit);
                return params;
            }
        };
        // The tag groups this request in VolleyManager under a fixed name.
        VolleyManager.getInstance(getActivity()).addRequestWithTag(prodCatReq, "OMASTRO_CANCEL_FORM_DETAILS");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hideKeyboard();
    }

    // DATE PICKER HANDLING //

    private void openDatePicker() {

        final Calendar calendar = Calendar.getInstance();
        if (!dobTextView.getText().toString().isEmpty()) {
            // The displayed text is dd-MMM-yyyy, so it is converted to dd-MM-yyyy before
            // splitting; for example "05-Mar-1990" becomes "05-03-1990", giving day 5, month index
            // 2 and year 1990.
            String dob = toServerDate(dobTextView.getText().toString());
            final String dat[] = dob.split("-");

            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dat[0]));
            calendar.set(Calendar.MONTH, Integer.parseInt(dat[1]) - 1);
            calendar.set(Calendar.YEAR, Integer.parseInt(dat[2]));
        }

        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog dialog = new DatePickerDialog(requireActivity(),
                (DatePicker view, final int year1, final int monthOfYear, final int dayOfMonth) ->
                        onDatePicked(view, year1, monthOfYear, dayOfMonth), year, month, day);


        // Any failure in this click is printed and the dialog is still shown.
        try {
            dialog.getDatePicker().getTouchables().get(0).performClick();
        } catch (Exception e){
            e.printStackTrace();
        }

        dialog.show();
    }

    /**
     * Formats the picked date as dd-MMM-yyyy with the default locale; for example 1990, month
     * index 2, day 5 shows "05-Mar-1990" in an English locale.
     */
    private void onDatePicked(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
        final Calendar dobCal = Calendar.getInstance();
        dobCal.set(Calendar.DAY_OF_MONTH, selectedDay);
        dobCal.set(Calendar.MONTH, selectedMonth);
        dobCal.set(Calendar.YEAR, selectedYear);
        String dobString = new SimpleDateFormat("dd-MMM-yyyy").format(dobCal.getTime());
        dobTextView.setText(dobString);
    }

    /// PARSE FORM DETAILS ///

    private void handleFormDetailsResponse(final String response) {
        if (response != null) {
            try {
                JSONObject jObject = new JSONObject(response);
                if (jObject.getString("status").equalsIgnoreCase("S")) {
                    populateForm(jObject.getJSONObject("fDetails").toString());
                } else {
                    if (requireActivity() != null) {
                        Toast.makeText(requireActivity(), R.string.err_process_try_lat, Toast.LENGTH_SHORT).show();
                        requireActivity().finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        rootView.findViewById(R.id.formContainer).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.progress).setVisibility(View.GONE);
    }

    /**
     * A network failure only restores the form and hides the spinner, leaving the fields empty or
     * as they were.
     */
    private void onFormDetailsError(final VolleyError error) {
        rootView.findViewById(R.id.formContainer).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.progress).setVisibility(View.GONE);
    }

    /**
     * Runs validateForm first; with the confirm box checked it builds the payload, saves it to the
     * cache and hands it to the listener, and otherwise shows a toast and scrolls to the bottom
     * where the box sits.
     */
    private void submitForm() {
        hideKeyboard();

        if (!validateForm()) {
            return;
        } else if (confirmCB.isChecked()) {
            Map<String, String> dataMap = new HashMap<>();
            // persist in db
            dataMap.put("name", namesTextView.getText().toString().trim());
            dataMap.put("phone", phoneNumberTextView.getText().toString().trim());
            dataMap.put("email", emailTextView.getText().toString().trim());
            // Any gender other than the male button, including none checked, is sent as "F".
            dataMap.put("gender", genderRG.getCheckedRadioButtonId() == R.id.maleRadioButton ? "M" : "F");
            // Language maps to TA, EN or B; with no button checked the lang key is left out.
            if (langRG.getCheckedRadioButtonId() == R.id.tamilRadioButton) {
                dataMap.put("lang", "TA");
            } else if (langRG.getCheckedRadioButtonId() == R.id.englishRadioButton) {
                dataMap.put("lang", "EN");
            } else if (langRG.getCheckedRadioButtonId() == R.id.bengaliRadioButton) {
                dataMap.put("lang", "B");
            }
            // The date is sent as dd-MM-yyyy; an unparsable display value becomes an empty string.
            dataMap.put("dob", toServerDate(dobTextView.getText().toString().trim()));
            dataMap.put("tob", tobTextView.getText().toString().trim());
            dataMap.put("pob", pobTextView.getText().toString().trim());
            dataMap.put("pol", polTextView.getText().toString().trim());
            dataMap.put("selectedService", selectedService);
            // In-case lat/lng not fetched
            if (selectedPlace != null) {
                dataMap.put("address", selectedPlace.getAddress() != null?selectedPlace.getAddress().trim():"");
                dataMap.put("geoLocation", selectedPlace.getLatLng() != null?selectedPlace.getLatLng().toString().trim():"");
            } else {
                // Load from JSON
                dataMap.put("address", addressStr);
                dataMap.put("geoLocation", geoLocationStr);
            }
            try {
                JSONObject formJson = new JSONObject(dataMap);
                String jsonStringData = formJson.toString(); // Convert to JSON String
                // Save to cache //
                formDataStore.openDatabase();
                formDataStore.saveFormCache(fType, namesTextView.getText().toString().trim(), jsonStringData);
                formDataStore.closeDatabase();
                // In edit mode the spinner is shown before editOrder and this code does not hide
                // it again; every other case goes to cancelOrder with cancelledOrderId.
                if (canEdit.equalsIgnoreCase("Y")) {
                    rootView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                    this.mListener.editOrder(fType, productId, jsonStringData, editOrderId);
                } else {
                    this.mListener.cancelOrder(fType, productId, jsonStringData, cancelledOrderId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(requireActivity(), R.string.confirm_check_msg, Toast.LENGTH_SHORT).show();
            ScrollView orderFormSV = rootView.findViewById(R.id.scrollview_detail);
            orderFormSV.fullScroll(View.FOCUS_DOWN);
        }
    }


    /**
     * Every check runs without stopping at the first failure, so all invalid fields are marked
     * together; a passing field has its error cleared.
     */
    private boolean validateForm() {
        boolean valid = true;

        String pol = polTextView.getText().toString();
        if (!InputValidator.validateRequiredView(pol, polTextView, requireActivity().getString(R.string.err_enter_pol))) {
            valid = false;
        } else {
            polTextView.setError(null);
        }

        String pob = pobTextView.getText().toString();
        if (!InputValidator.validateRequiredView(pob, pobTextView, requireActivity().getString(R.string.err_enter_pob))) {
            valid = false;
        } else {
            pobTextView.setError(null);
        }

        String tob = tobTextView.getText().toString();
        if (!InputValidator.validateRequiredView(tob, tobTextView, requireActivity().getString(R.string.err_enter_correct_tob))) {
            valid = false;
        } else {
            tobTextView.setError(null);
        }

        String dob = dobTextView.getText().toString();
        if (!InputValidator.validateRequiredView(dob, dobTextView, requireActivity().getString(R.string.err_enter_correct_dob))) {
            valid = false;
        } else {
            dobTextView.setError(null);
        }

        String email = emailTextView.getText().toString();
        if (!InputValidator.validateEmailEditText(email, emailTextView)) {
            valid = false;
        } else {
            emailTextView.setError(null);
        }

        String phoneNumber = phoneNumberTextView.getText().toString();
        if (!InputValidator.validatePhoneNumber(phoneNumber, phoneNumberTextView)) {
            valid = false;
        } else {
            phoneNumberTextView.setError(null);
        }

        String name = namesTextView.getText().toString();
        if (!InputValidator.validateAlphaAutoComplete(name, namesTextView, requireActivity().getString(R.string.err_enter_correct_name))) {
            valid = false;
        } else {
            namesTextView.setError(null);
        }

        return valid;
    }

    /**
     * Converts dd-MMM-yyyy to dd-MM-yyyy, for example "05-Mar-1990" to "05-03-1990"; null, empty
     * or unparsable input returns an empty string.
     */
    public String toServerDate(String dateStr) {
        String outDate = "";
        if (dateStr != null && !dateStr.isEmpty()) {
            try {
                Date date = new SimpleDateFormat("dd-MMM-yyyy").parse(dateStr);
                outDate = new SimpleDateFormat("dd-MM-yyyy").format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outDate;
    }

    /**
     * Reverse of toServerDate: "05-03-1990" becomes "05-Mar-1990", and null, empty or unparsable
     * input returns an empty string.
     */
    public String toDisplayDate(String dateStr) {
        String outDate = "";
        if (dateStr != null && !dateStr.isEmpty()) {
            try {
                Date date = new SimpleDateFormat("dd-MM-yyyy").parse(dateStr);
                outDate = new SimpleDateFormat("dd-MMM-yyyy").format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outDate;
    }

    /**
     * Does nothing when no view has focus; any exception, such as requireActivity failing with no
     * attached activity, is printed.
     */
    public void hideKeyboard() {
        try {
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
     * Turning focusability off clears focus from each of the three editable fields, and turning it
     * back on lets the user tap into them again.
     */
    public void resetFocus() {
        phoneNumberTextView.setFocusableInTouchMode(false);
        phoneNumberTextView.setFocusable(false);
        phoneNumberTextView.setFocusableInTouchMode(true);
        phoneNumberTextView.setFocusable(true);
        namesTextView.setFocusableInTouchMode(false);
        namesTextView.setFocusable(false);
        namesTextView.setFocusableInTouchMode(true);
        namesTextView.setFocusable(true);
        emailTextView.setFocusableInTouchMode(false);
        emailTextView.setFocusable(false);
        emailTextView.setFocusableInTouchMode(true);
        emailTextView.setFocusable(true);
    }

    /**
     * Shows the entered values for a final check; the dialog cannot be dismissed by back or an
     * outside tap, so the user must press CONFIRM or EDIT.
     */
    public void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        View dialogRoot = getLayoutInflater().inflate(R.layout.layout_dialog_omastro_cart, null);
        // Display order details in the dialog
        TextView nameTV = dialogRoot.findViewById(R.id.nameTV);
        TextView genderTV = dialogRoot.findViewById(R.id.genderTV);
        TextView langTV = dialogRoot.findViewById(R.id.langTV);
        TextView bdayTV = dialogRoot.findViewById(R.id.bdayTV);
        TextView tobTV = dialogRoot.findViewById(R.id.tobValueTV);
        TextView pobTV = dialogRoot.findViewById(R.id.pobValueTV);
        TextView polTV = dialogRoot.findViewById(R.id.polValueTV);
        LinearLayout astroFormLL = dialogRoot.findViewById(R.id.omatroFormLL);
        astroFormLL.setVisibility(View.VISIBLE);
        // The language line stays blank when no language button is checked.
        if (langRG.getCheckedRadioButtonId() == R.id.tamilRadioButton) {
            langTV.setText(getResources().getString(R.string.lang_tamil));
        } else if (langRG.getCheckedRadioButtonId() == R.id.englishRadioButton) {
            langTV.setText(getResources().getString(R.string.lang_english));
        } else if (langRG.getCheckedRadioButtonId() == R.id.bengaliRadioButton) {
            langTV.setText(getResources().getString(R.string.lang_bengali));
        }
        nameTV.setText(namesTextView.getText().toString().trim());
        genderTV.setText(getResources().getString(genderRG.getCheckedRadioButtonId() == R.id.maleRadioButton ? R.string.text_male : R.string.text_female));
        bdayTV.setText(dobTextView.getText().toString().trim());
        tobTV.setText(tobTextView.getText().toString().trim());
        pobTV.setText(pobTextView.getText().toString().trim());
        polTV.setText(polTextView.getText().toString().trim());
        builder.setView(dialogRoot);
        builder.setTitle(R.string.confirm_order_details);
        // CONFIRM calls submitForm while the box is still checked, so the payload is built and
        // handed on.
        builder.setPositiveButton("CONFIRM", (dialogInterface, i) -> {
            // hide the dialog //
            dialogInterface.dismiss();
            // submit the form //
            submitForm();
        });
        // EDIT unchecks the box, so the user must confirm again after changing fields.
        builder.setNegativeButton("EDIT", (dialogInterface, i) -> {
            // Uncheck the box //
            confirmCB.setChecked(false);
            // hide the dialog //
            dialogInterface.dismiss();
        });
        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Opens a 12-hour dialog at the current time and writes the result as h:mm AM/PM.
     */
    private void showTimePicker() {
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(requireActivity(), (poTimePicker, selectedHour, selectedMinute) -> {
            // Hour conversion: 0 becomes 12 AM, 1 to 11 stay AM, 12 stays 12 PM and 13 to 23 lose
            // 12 and become PM; for example 15:07 shows "3:07 PM".
            int displayHour = selectedHour;
            String amPMStr = "PM";
            if (displayHour > 12) {
                displayHour = displayHour - 12;
            } else if (displayHour == 0) {
                amPMStr = "AM";
                displayHour = displayHour + 12;
            } else if (displayHour == 12) {
                amPMStr = "PM";
            } else {
                amPMStr = "AM";
            }
            String minStr = String.valueOf(selectedMinute);
            // Only minutes are zero-padded, so 9:05 shows "9:05 AM" with no leading zero on the
            // hour.
            if (selectedMinute < 10) {
                minStr = '0' + minStr;
            }
            String newTime = displayHour + ":" + minStr + " " + amPMStr;
            tobTextView.setText(newTime);
        }, hour, minute, false);
        mTimePicker.show();
    }

    /**
     * Shows the spinner, which onActivityResult hides, and opens the full-screen Places
     * autocomplete limited to regions; the request code tells the result handler which field to
     * fill.
     */
    public void startPlaceSearch(int requestCode) {
        rootView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        // Set the fields to specify which types of place data to
        // return after the user has made a selection.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
        // Start the autocomplete intent.
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN, fields).setHint("eg: Chennai").setTypesFilter(ListUtils.wrapAsList("(regions)"))
                .build(requireActivity());

        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The progress view is hidden for both codes whatever the result. Only RESULT_OK updates
        // the field; selectedPlace holds the place of birth only.
        if (requestCode == REQUEST_CODE_POB) {
            rootView.findViewById(R.id.progress).setVisibility(View.GONE);
            if (resultCode == Activity.RESULT_OK) {
                // A picked pob makes selectedPlace non-null, so submitForm sends this place's
                // address and location instead of the strings loaded by populateForm.
                selectedPlace = Autocomplete.getPlaceFromIntent(data);
                pobTextView.setText(selectedPlace.getName());
                pobTextView.setNextFocusDownId(R.id.confirmCB);
                pobTextView.setError(null);
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                // The returned error status is not used; the user only sees a generic server error
                // toast.
                Autocomplete.getStatusFromIntent(data);
                Toast.makeText(requireActivity(), R.string.serverErrorString, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_CODE_POL) {
            rootView.findViewById(R.id.progress).setVisibility(View.GONE);
            if (resultCode == Activity.RESULT_OK) {
                // Only the name of the pol place is kept; its address and location are not stored.
                Place polPlace = Autocomplete.getPlaceFromIntent(data);
                polTextView.setText(polPlace.getName());
                polTextView.setNextFocusDownId(R.id.confirmCB);
                polTextView.setError(null);
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Autocomplete.getStatusFromIntent(data);
                Toast.makeText(requireActivity(), R.string.serverErrorString, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fills every field from a JSON string using optString, so a missing key becomes an empty
     * value; invalid JSON throws before any field changes and is only printed.
     */
    public void populateForm(final String formData) {
        try {
            final JSONObject jObject = new JSONObject(formData);
            // Stored dates are dd-MM-yyyy and are turned back into the dd-MMM-yyyy display form.
            dobTextView.setText(toDisplayDate(jObject.optString("dob")));
            tobTextView.setText(jObject.optString("tob"));
            emailTextView.setText(jObject.optString("email"));
            phoneNumberTextView.setText(jObject.optString("phone"));
            namesTextView.setText(jObject.optString("name"));
            pobTextView.setText(jObject.optString("pob"));
            polTextView.setText(jObject.optString("pol"));
            // Anything other than "M" selects the female button.
            genderRG.check(jObject.optString("gender").equalsIgnoreCase("M") ? R.id.maleRadioButton : R.id.femaleRadioButton);
            if (jObject.optString("lang").equalsIgnoreCase("TA")) {
                langRG.check(R.id.tamilRadioButton);
            } else if (jObject.optString("lang").equalsIgnoreCase("EN")) {
                langRG.check(R.id.englishRadioButton);
            } else if (jObject.optString("lang").equalsIgnoreCase("B")) {
                langRG.check(R.id.bengaliRadioButton);
            } else {
                langRG.check(R.id.tamilRadioButton);
            }

            // These values are kept so submitForm can send them unless a place is picked after this fill.
            geoLocationStr = jObject.optString("geoLocation");
            addressStr = jObject.optString("address");
            selectedPlace = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
