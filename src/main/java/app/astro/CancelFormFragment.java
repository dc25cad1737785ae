/*
 * Shows a birth-details form for cancelling an order, fills it from a local cache or from a server
 * request, and passes the collected data to the host activity as JSON. onCreateView reads
 * productId, fType, cancelledOrderId and selectedService from the arguments and wires every field.
 * When cancelledOrderId is non-empty, it fetches saved details over Volley and passes them to
 * populateForm. Date, time and place are set through pickers or by populateForm, and each picker,
 * gender change or name suggestion unticks the confirmation checkbox, so the user must confirm
 * again after any edit. When the OMASTRO_CDIALOG preference is "Y" (the default), ticking the box
 * validates and shows a summary dialog whose CONFIRM runs submitForm. submitForm caches the JSON
 * under the form type and name before calling OrderFormListener.cancelOrder.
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
import com.dranevia.utils.InputValidator;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.AppDataStore;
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

public class CancelFormFragment extends Fragment {

    /**
     * Host activity set in onAttach; submitForm hands the finished JSON to it through cancelOrder.
     */
    private OrderFormListener callback;
    private TextView dobField, tobField, pobField;
    private EditText emailField, phoneField, skypeField, questionField;
    private AutoCompleteTextView nameField;
    private RadioGroup genderGroup;
    /**
     * Read from the fragment arguments in onCreateView; cancelledOrderId decides whether saved
     * details are fetched, and productId and cancelledOrderId go out in both the fetch and the
     * cancel call.
     */
    private String productId = "", formType = "", cancelledOrderId = "";

    /**
     * Request code matched in onActivityResult to pick out the place picker's result.
     */
    private int placeRequestCode = 1;
    /**
     * Place from the last successful picker result; populateForm resets it to null so the restored
     * address and geoLocation are sent instead.
     */
    private Place selectedPlace = null;

    private AppCompatCheckBox cbTermsCond;
    private View rootView;
    /**
     * Address and coordinates restored by populateForm, sent by submitForm when no place was
     * picked afterwards; both stay empty until a fill.
     */
    private String geoLocation = "", address = "";
    private String selectedService = "";
    /**
     * Opened and closed around each cache read or write rather than held open for the fragment's
     * life.
     */
    private AppDataStore db;
    /**
     * Cached names for formType, feeding the name field's suggestion list.
     */
    private ArrayList nameIds;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // The cast requires the host to implement OrderFormListener; a ClassCastException is
            // caught and ignored.
            callback = (OrderFormListener) activity;

        } catch (ClassCastException e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {



        Bundle bundle = this.getArguments();
        // Each key is read from the arguments Bundle, and a key that is not present yields null.
        productId = bundle.getString("productId");
        formType = bundle.getString("fType");
        cancelledOrderId = bundle.getString("cancelledOrderId");
        selectedService = bundle.getString("selectedService");
        rootView = inflater.inflate(R.layout.cancel_form_layout, container, false);
        // Places must be initialized before launchPlaceAutocomplete builds its intent; the key
        // comes from the default preferences, trimmed, and the call is skipped when already
        // initialized.
        if (!Places.isInitialized()) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String KEY = pref.getString("otc_places_api_key", "").trim();
            Places.initialize(requireActivity(), KEY);
        }
        // When an existing cancelled order is being edited the info block is hidden; because of
        // trim, an id of only spaces counts as empty here.
        if (cancelledOrderId != null && !cancelledOrderId.trim().isEmpty()) {
            rootView.findViewById(R.id.lInfoView).setVisibility(View.GONE);
        }
        ImageView imageView = rootView.findViewById(R.id.iv_ft);
        imageView.setImageResource(R.drawable.ic_cancel);
        ((TextView) rootView.findViewById(R.id.tvTCurrency)).setText(R.string.cfm_title);
        // The button goes straight to submitForm, which still requires the confirmation box to be
        // ticked.
        rootView.findViewById(R.id.btnPlaceOrder).setOnClickListener(this::onSubmitClick);

        SharedPreferences prefs = requireActivity().getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        pobField = rootView.findViewById(R.id.et_pob);
        pobField.setOnClickListener(this::onPlaceClick);

        tobField = rootView.findViewById(R.id.et_tob);
        tobField.setOnClickListener(this::onTimeClick);

        dobField = rootView.findViewById(R.id.et_dob);
        dobField.setOnClickListener(this::onDobClick);

        phoneField = rootView.findViewById(R.id.et_phone);
        emailField = rootView.findViewById(R.id.et_email);
        genderGroup = rootView.findViewById(R.id.genderGroup);
        skypeField = rootView.findViewById(R.id.et_skype);
        questionField = rootView.findViewById(R.id.et_ques);
        cbTermsCond = rootView.findViewById(R.id.tcCheck);
        // Ticking this box gates both paths into submitForm; see onConfirmToggled.
        cbTermsCond.setOnCheckedChangeListener(this::onConfirmToggled);
        String email = prefs.getString("USER_EMAIL", "");
        emailField.setText(email);

        // Load the cached names for the name suggestions
        db = new AppDataStore(requireActivity(), requireActivity());
        db.openDatabase();
        nameIds = db.getFormCacheNames(formType);
        db.closeDatabase();
        ArrayAdapter adapter = new ArrayAdapter(requireActivity(), android.R.layout.simple_dropdown_item_1line, nameIds);
        nameField = rootView.findViewById(R.id.name);
        nameField.setAdapter(adapter);
        // Choosing a suggestion fills the rest of the form from the cache entry saved under that
        // name.
        nameField.setOnItemClickListener(this::onSuggestionSelected);
        genderGroup.setOnCheckedChangeListener(this::onGenderChanged);
        // Saved details are fetched only after all views are bound, since onFormResponse writes
        // into them.
        if (cancelledOrderId != null && !cancelledOrderId.isEmpty()) {
            loadFormDetails();
        }
        return rootView;
    }

    private void onGenderChanged(RadioGroup radioGroup, int i) {
        // Any gender change unticks confirmation so the dialog is shown again with the new value.
        cbTermsCond.setChecked(false);
    }

    private void onSuggestionSelected(AdapterView<?> parent, View view, int position, long id) {
        // The field already holds the chosen suggestion text, which is the same key submitForm
        // used when caching for this formType.
        String inputName = nameField.getText().toString();
        if (!inputName.isEmpty()) {
            db.openDatabase();
            String cachedData = db.getFormCache(formType, inputName);
            // Only a non-empty cached string is parsed into the form; otherwise the fields are
            // left as they are.
            if (!cachedData.isEmpty()) {
                populateForm(cachedData);
            }
            db.closeDatabase();
            hideKeyboard();
            cbTermsCond.setChecked(false);
        }
    }

    private void onDobClick(View view) {
        // Focus is taken off the typed fields and the keyboard hidden before the picker opens;
        // confirmation is unticked because the date may change.
        resetFocus();
        hideKeyboard();
        showDatePicker();
        cbTermsCond.setChecked(false);

    }

    private void onTimeClick(View view) {
        resetFocus();
        hideKeyboard();
        showTimePicker();
        cbTermsCond.setChecked(false);
    }

    private void onPlaceClick(View view) {
        resetFocus();
        hideKeyboard();
        launchPlaceAutocomplete();
        cbTermsCond.setChecked(false);
    }

    private void onConfirmToggled(CompoundButton button, boolean checked) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A missing preference counts as "Y"; any other value turns the checkbox into a plain
        // toggle that is checked only at submit time.
        if (pref.getString("OMASTRO_CDIALOG", "Y").equalsIgnoreCase("Y")) {
            resetFocus();
            if (checked) {
                // A failed validation unticks the box again; that re-entry with false only sets
                // false, and setChecked on an unchanged state fires no further callback, so this
                // does not loop.
                if (validateForm())
                    showConfirmDialog();
                else
                    cbTermsCond.setChecked(false);
            } else {
                cbTermsCond.setChecked(false);
            }
        }
    }

    /**
     * Converts the stored dd-MM-yyyy form to the displayed dd-MMM-yyyy, e.g. "05-03-1990" becomes
     * "05-Mar-1990" in an English locale; null, empty or unparsable input gives "" and the parse
     * error is only logged.
     */
    public String convertDobToDisplay(String dateToParse) {
        String parsedDate = "";
        if (dateToParse != null && !dateToParse.isEmpty()) {
            try {

                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                Date date = sdf.parse(dateToParse);
                sdf = new SimpleDateFormat("dd-MMM-yyyy");
                parsedDate = sdf.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return parsedDate;
    }

    private void onSubmitClick(View view) {
        submitForm();
    }

    /**
     * Submits only when validation passes and the confirmation box is ticked; a valid form with
     * the box unticked shows a toast and scrolls the form to the bottom.
     */
    private void submitForm() {
        hideKeyboard();
        if (validateForm()) {
            if (cbTermsCond.isChecked()) {
                Map<String, String> params = new HashMap<>();
                params.put("name", nameField.getText().toString().trim());
                params.put("phone", phoneField.getText().toString().trim());
                params.put("email", emailField.getText().toString().trim());
                // Any checked id other than radioMale, including none, is sent as "F".
                params.put("gender", genderGroup.getCheckedRadioButtonId() == R.id.radioMale ? "M" : "F");
                // The displayed date is sent as dd-MM-yyyy, e.g. "05-Mar-1990" becomes
                // "05-03-1990".
                params.put("dob", convertDobToApi(dobField.getText().toString().trim()));
                params.put("tob", tobField.getText().toString().trim());
                params.put("pob", pobField.getText().toString().trim());
                params.put("skypeId", skypeField.getText().toString().trim());
                params.put("question", questionField.getText().toString().trim());
                params.put("selectedService", selectedService);
                // A place picked after the last fill wins. Otherwise the address and geoLocation
                // restored by populateForm are sent, or "" when none were restored.
                if (selectedPlace != null) {
                    params.put("address", selectedPlace.getAddress() != null ? selectedPlace.getAddress().trim() : "");
                    params.put("geoLocation", selectedPlace.getLatLng() != null ? selectedPlace.getLatLng().toString().trim() : "");
                } else {
                    params.put("address", address);
                    params.put("geoLocation", geoLocation);
                }
                try {
                    // The JSON is first cached under formType and the trimmed name, then passed to
                    // cancelOrder; an exception in either step is logged and stops the remaining
                    // steps.
                    JSONObject json = new JSONObject(params);
                    db.openDatabase();
                    db.saveFormCache(formType, nameField.getText().toString().trim(), json.toString());
                    db.closeDatabase();
                    callback.cancelOrder(formType, productId, json.toString(), cancelledOrderId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(requireActivity(), R.string.tCateria_msg, Toast.LENGTH_SHORT).show();
                ((ScrollView) rootView.findViewById(R.id.formScrollView)).fullScroll(View.FOCUS_DOWN);
            }

        }
    }

    /**
     * Runs every check instead of stopping at the first failure, so each field is checked in one
     * pass; a passing check clears that field's error, and the skype and question fields are not
     * checked.
     */
    private boolean validateForm() {

        boolean valid = true;
        if (InputValidator.validateRequiredView(pobField.getText().toString(), pobField, requireActivity().getString(R.string.request_pob))) {
            pobField.setError(null);
        } else {
            valid = false;
        }

        if (InputValidator.validateRequiredView(tobField.getText().toString(), tobField, requireActivity().getString(R.string.request_tob))) {
            tobField.setError(null);
        } else {
            valid = false;
        }

        if (InputValidator.validateRequiredView(dobField.getText().toString(), dobField, requireActivity().getString(R.string.request_dob))) {
            dobField.setError(null);
        } else {
            valid = false;
        }

        if (InputValidator.validateEmailEditText(emailField.getText().toString(), emailField)) {
            emailField.setError(null);
        } else {
            valid = false;
        }

        if (InputValidator.validatePhoneNumber(phoneField.getText().toString(), phoneField)) {
            phoneField.setError(null);
        } else {
            valid = false;
        }

        if (InputValidator.validateAlphaAutoComplete(nameField.getText().toString(), nameField, requireActivity().getString(R.string.request_name))) {
            nameField.setError(null);
        } else {
            valid = false;
        }
        return valid;
    }

    private void showDatePicker() {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        // A filled field seeds the picker: "05-Mar-1990" becomes "05-03-1990", splits into 5, 3
        // and 1990, and the month is stored as 2 because Calendar months start at 0.
        if (!dobField.getText().toString().isEmpty()) {

            String date[] = convertDobToApi(dobField.getText().toString()).split("-");
            c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(date[0]));
            c.set(Calendar.MONTH, Integer.parseInt(date[1]) - 1);
            c.set(Calendar.YEAR, Integer.parseInt(date[2]));


        }


        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog
        DatePickerDialog dpd = new DatePickerDialog(requireActivity(), this::onDateSet, year, month, day);
        // Clicks the first touchable view inside the picker before it is shown; any failure here
        // is logged and the dialog still opens.
        try {
            DatePicker dp = dpd.getDatePicker();
            ArrayList<View> touchables = dp.getTouchables();
            View firstPicker = touchables.get(0);
            firstPicker.performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dpd.show();
    }

    /**
     * The picker's month is already zero-based, so it goes into Calendar unchanged; the text is
     * written as dd-MMM-yyyy, the form convertDobToApi parses back.
     */
    private void onDateSet(DatePicker datePicker, int year, int month, int day) {
        final Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.YEAR, year);

        String dateText = new SimpleDateFormat("dd-MMM-yyyy").format(c.getTime());

        dobField.setText(dateText);

    }

    /**
     * Inverse of convertDobToDisplay: "05-Mar-1990" becomes "05-03-1990"; null, empty or
     * unparsable input gives "" with the error logged, and showDatePicker splits this output on
     * "-".
     */
    public String convertDobToApi(String dateToParse) {
        String parsedDate = "";
        if (dateToParse != null && !dateToParse.isEmpty()) {
            try {

                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                Date date = sdf.parse(dateToParse);
                sdf = new SimpleDateFormat("dd-MM-yyyy");
                parsedDate = sdf.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return parsedDate;
    }

    private void showTimePicker() {
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        // The picker opens at the current time, not at the value already in the field, and runs in
        // 12-hour mode.
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and show it
        TimePickerDialog tpd = new TimePickerDialog(requireActivity(), this::onTimeSet, hour, minute, false);
        tpd.show();
    }

    private void onTimeSet(TimePicker timePicker, int hour, int minute) {
        // Turns the 24-hour result into 12-hour text: 13:05 gives "1:05 PM", 0:30 gives "12:30
        // AM", 12:00 gives "12:00 PM" and 9:07 gives "9:07 AM"; minutes below 10 get a leading
        // zero, hours never do.
        String am_pm = "PM";
        if (hour > 12) {
            hour -= 12;

        } else if (hour == 0) {
            hour += 12;
            am_pm = "AM";
        } else if (hour == 12) {

        } else {
            am_pm = "AM";
        }

        String minuteStr = (minute < 10) ? "0" + minute : String.valueOf(minute);
        tobField.setText(hour + ":" + minuteStr + " " + am_pm);
    }

    /**
     * Shows a summary of name, gender, birth date, time and place that cannot be dismissed by
     * tapping outside; the question row is hidden, CONFIRM submits and EDIT unticks the box.
     */
    public void showConfirmDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setCancelable(false);
        View formView = getLayoutInflater().inflate(R.layout.cfm_merit_layout, null);
        TextView tvName = formView.findViewById(R.id.tvName);

        TextView tvGender = formView.findViewById(R.id.tvGender);
        TextView tvDob = formView.findViewById(R.id.tvDob);
        TextView tvTob = formView.findViewById(R.id.tvTob);
        TextView tvPob = formView.findViewById(R.id.tvPob);
        LinearLayout lQtn = formView.findViewById(R.id.lQtn);
        lQtn.setVisibility(View.GONE);

        tvName.setText(nameField.getText().toString().trim());
        int selectedId = genderGroup.getCheckedRadioButtonId();
        tvGender.setText(getResources().getString(selectedId == R.id.radioMale ? R.string.male : R.string.female));
        tvDob.setText(dobField.getText().toString().trim());
        tvTob.setText(tobField.getText().toString().trim());
        tvPob.setText(pobField.getText().toString().trim());

        dialog.setView(formView);
        dialog.setTitle(R.string.cfm_title);
        dialog.setPositiveButton("CONFIRM", this::onConfirmSubmit);
        dialog.setNegativeButton("EDIT", this::onEditCancel);


        AlertDialog alertDialog = dialog.create();

        alertDialog.show();
    }

    /**
     * The checkbox is still ticked at this point, so submitForm passes its confirmation check and
     * runs validation once more.
     */
    private void onConfirmSubmit(DialogInterface dialog, int which) {
        dialog.dismiss();
        submitForm();
    }

    private void onEditCancel(DialogInterface dialog, int which) {
        cbTermsCond.setChecked(false);
        dialog.dismiss();
    }

    public void launchPlaceAutocomplete() {
        // The loader shown here is hidden again in onActivityResult for every result code of this
        // request.
        rootView.findViewById(R.id.lMapLoader).setVisibility(View.VISIBLE);
        // ADDRESS and LAT_LNG are requested because submitForm sends them; NAME fills the place
        // field.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN, fields).setHint("eg: Chennai")
                .setTypesFilter(ListUtils2.toList("(regions)")).build(requireActivity());
        startActivityForResult(intent, placeRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for placeRequestCode are handled; a cancelled picker just hides the loader
        // and keeps any earlier place.
        if (requestCode == placeRequestCode) {
            rootView.findViewById(R.id.lMapLoader).setVisibility(View.GONE);
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                selectedPlace = place;
                pobField.setText(place.getName());
                // Focus moves on to the confirmation checkbox after a place is chosen.
                pobField.setNextFocusDownId(R.id.tcCheck);
                pobField.setError(null);

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                // A picker error ends with a generic server-error toast.
                Autocomplete.getStatusFromIntent(data);
                Toast.makeText(requireActivity(), R.string.serverErrorString, Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Hides the form and shows the loader while the saved details are requested; onFormResponse or
     * onFetchError shows the form again.
     */
    private void loadFormDetails() {
        rootView.findViewById(R.id.nsform).setVisibility(View.GONE);
        rootView.findViewById(R.id.lMapLoader).setVisibility(View.VISIBLE);
        String spName = "OTC";
        // The base URL comes from UrlProvider under the key "OTC", with the PHP path appended.
        String url = new UrlProvider(getActivity()).getUrlForKey(spName) + "/apps/api/get_omastro_formdetails.php";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, this::onFormResponse, this::onFetchError) {
            /**
             * Passing the request parameters
             */
            @Override
            protected Map getParams() {
                // Volley calls getParams when it builds the request body, so productId and
                // cancelledOrderId are read then, not when the request object is created.
                Map params = new HashMap();
                UserInfoProvider uInfo = new UserInfoProvider(getActivity());
                params.put("appDetails", uInfo.getAppInfoJson());
                params.put("userDetails", uInfo.getUserInfoJson());
                params.put("productId", productId);
                params.put("cancelledOrderId", cancelledOrderId);
                return params;
            }
        };
        VolleyManager.getInstance(getActivity()).addRequestWithTag(strReq, "OMASTRO_CANCEL_FORM_DETAILS");
    }

    /**
     * A network failure just shows the unfilled form again, with no message.
     */
    private void onFetchError(VolleyError error) {
        rootView.findViewById(R.id.nsform).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.lMapLoader).setVisibility(View.GONE);
    }

    private void onFormResponse(String response) {
        if (response != null) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                // Status "S" in any case fills the form from fDetails; any other status shows a
                // toast and finishes the host activity, and a missing key or bad JSON is only
                // logged.
                String status = jsonObj.getString("status");
                if (status.equalsIgnoreCase("S")) {
                    JSONObject fDetails = jsonObj.getJSONObject("fDetails");
                    populateForm(fDetails.toString());
                } else {
                    //Show error msg
                    if (requireActivity() != null) {
                        Toast.makeText(requireActivity(), R.string.form_f_err_msg, Toast.LENGTH_SHORT).show();
                        requireActivity().finish();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs for every response, null included, restoring the form and hiding the loader.
        rootView.findViewById(R.id.nsform).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.lMapLoader).setVisibility(View.GONE);
    }

    /**
     * Fills the form from JSON in the shape submitForm builds; optString turns missing keys into
     * "", the date is converted from dd-MM-yyyy, any gender other than "M" selects female, and the
     * question field is left unchanged.
     */
    public void populateForm(String data) {
        try {

            JSONObject jsonObj = new JSONObject(data);
            dobField.setText(convertDobToDisplay(jsonObj.optString("dob")));
            tobField.setText(jsonObj.optString("tob"));
            emailField.setText(jsonObj.optString("email"));
            phoneField.setText(jsonObj.optString("phone"));
            nameField.setText(jsonObj.optString("name"));
            pobField.setText(jsonObj.optString("pob"));
            genderGroup.check(jsonObj.optString("gender").equalsIgnoreCase("M") ? R.id.radioMale : R.id.radioFemale);
            skypeField.setText(jsonObj.optString("skypeId"));
            // Kept so submit can resend them unless a place is picked after this fill.
            geoLocation = jsonObj.optString("geoLocation");
            address = jsonObj.optString("address");
            selectedPlace = null;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Turning focusability off and back on removes focus from each of the four typed fields while
     * leaving them focusable afterwards; the other fields are picker-driven.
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


        emailField.setFocusableInTouchMode(false);
        emailField.setFocusable(false);
        emailField.setFocusableInTouchMode(true);
        emailField.setFocusable(true);

        skypeField.setFocusableInTouchMode(false);
        skypeField.setFocusable(false);
        skypeField.setFocusableInTouchMode(true);
        skypeField.setFocusable(true);


    }

    @Override
    public void onDetach() {
        super.onDetach();
        // hideKeyboard catches and logs any exception, so the call here does not interrupt
        // detaching.
        hideKeyboard();
    }

    public void hideKeyboard() {
        try {
            View view = requireActivity().getCurrentFocus();
            // Only hide the keyboard when a view currently has focus
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
