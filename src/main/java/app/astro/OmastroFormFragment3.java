/*
 * Collects a person's birth details and contact data for an order, then passes the result to the
 * host activity as a JSON string through OrderFormListener. onCreateView reads the fragment
 * arguments, wires the views and loads cached entry names from AppDataStore. When a cancelled or
 * edited order id is given, it posts to the server and fills the form from the reply. Date, time
 * and place are set through pickers, and changing them unchecks the confirmation checkbox;
 * checking that box validates the form and opens a confirm dialog. submitForm builds the JSON,
 * caches it under fType and the entered name, and calls editOrder when canEdit is "Y", cancelOrder
 * otherwise.
 */
package app.astro;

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

public class OmastroFormFragment3 extends Fragment {

    /**
     * Filled from the fragment arguments in onCreateView. canEdit equal to "Y" (any case) switches
     * to edit mode: the edit block is hidden, the action reads Save, and submitForm calls
     * editOrder instead of cancelOrder.
     */
    private String productId = "", placeholderText = "", fType = "", cancelledOrderId = "", canEdit = "",
            editOrderId = "", selectedService = "";

    private View rootView;

    private EditText firstNameInput, middleNameInput, phoneInput, emailInput;

    private RadioGroup genderRadioGroup, languageRadioGroup;

    private AppCompatCheckBox editDetailsCheckbox, isWhatsAppCheckbox;

    private TextView dobInput, tobInput, pobInput;

    /**
     * Set in onAttach from the host context. submitForm calls it, so the host activity must
     * implement OrderFormListener.
     */
    private OrderFormListener mListener;
    private AutoCompleteTextView nameInput;
    /**
     * Used by the name autocomplete and by submitForm. Each use opens the database and closes it
     * right after.
     */
    private AppDataStore dataStore = null;
    /**
     * Names saved in the form cache for fType, offered as autocomplete suggestions in nameInput.
     */
    private ArrayList nameList;

    // Google places
    private Place place = null;
    /**
     * Matched in onActivityResult to tell the place picker's result apart from other results.
     */
    private int AUTOCOMPLETE_REQUEST_CODE = 1;
    /**
     * Fallback location restored by fillFormFromJson. submitForm sends these values only while
     * place is null.
     */
    private String latLong = "", address = "";



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host is not an OrderFormListener, the cast fails, the exception is ignored
            // and mListener keeps its old value.
            mListener = (OrderFormListener) context;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hideKeyboard();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The arguments bundle is required. The ids read below are null-checked before use, but
        // canEdit is compared directly, so it must be present.
        Bundle bundle = getArguments();

        productId = bundle.getString("productId");
        fType = bundle.getString("fType");
        cancelledOrderId = bundle.getString("cancelledOrderId");
        editOrderId = bundle.getString("editOrderId");
        canEdit = bundle.getString("canEdit");
        selectedService = bundle.getString("selectedService");

        rootView = inflater.inflate(R.layout.fragment_omastro_input3, container, false);

        //Initialize Places API for Autocomplete
        if (!Places.isInitialized()) {
            SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String str_apiKey = appPrefs.getString("otc_places_api_key", "").trim();

            // Runs at most once per process, because later instances see Places as already
            // initialized. If no key is stored, an empty string is passed.
            Places.initialize(requireActivity(), str_apiKey);
        }

        // Loading an existing order, whether cancelled or being edited, hides the form title.
        if (cancelledOrderId != null && !cancelledOrderId.trim().isEmpty()) {
            rootView.findViewById(R.id.consultationFormTitle).setVisibility(View.GONE);

        }

        if (editOrderId != null && !editOrderId.trim().isEmpty()) {
            rootView.findViewById(R.id.consultationFormTitle).setVisibility(View.GONE);

        }

        ((ImageView)rootView.findViewById(R.id.imgv_back)).setImageResource(R.drawable.whatsapp_bot_whiteicon);

        LinearLayout editBlock = rootView.findViewById(R.id.consultationEditInputBlock);
        editBlock.setVisibility(canEdit.equalsIgnoreCase("Y") ? View.GONE : View.VISIBLE);

        TextView pageTitleText = rootView.findViewById(R.id.textPageTitle);
        pageTitleText.setText(R.string.consultationConfirmString);

        TextView productTitle = rootView.findViewById(R.id.textProductTitle);

        if (productId != null && !productId.isEmpty()) {
            // BCHILD gets the life-plan title; any other non-empty product id gets the
            // consultation title.
            int productTitleId = productId.equalsIgnoreCase("BCHILD") ? R.string.bookLifePlanString : R.string.consultationTitle;
            productTitle.setText(getResources().getString(productTitleId));
        }

        TextView saveText = rootView.findViewById(R.id.menu_save);

        saveText.setText(canEdit.equalsIgnoreCase("Y") ? "Save" : "Continue");

        saveText.setOnClickListener(v -> submitForm());

        // Used only to prefill the email field from USER_EMAIL.
        SharedPreferences settings = requireActivity().getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);

        firstNameInput = rootView.findViewById(R.id.editFirstName);
        middleNameInput = rootView.findViewById(R.id.editMiddleName);
        pobInput = rootView.findViewById(R.id.editPlaceOfBirth);
        tobInput = rootView.findViewById(R.id.editTimeOfBirth);
        dobInput = rootView.findViewById(R.id.editDateOfBirth);
        phoneInput = rootView.findViewById(R.id.editMobileNumber);
        emailInput = rootView.findViewById(R.id.editEmail);

        genderRadioGroup = rootView.findViewById(R.id.radioGroupGender);
        languageRadioGroup = rootView.findViewById(R.id.radioGroupLanguage);

        editDetailsCheckbox = rootView.findViewById(R.id.inputCheckBox);
        isWhatsAppCheckbox = rootView.findViewById(R.id.checkBoxIsWhatApp);

        // Checking the box is the user's confirmation. When OMASTRO_CDIALOG is "Y", which is the
        // default, a check runs validateForm and shows the dialog only if the form is valid;
        // otherwise the box is forced back off. An uncheck also falls into the else branch, where
        // setting false again causes no further change. With any other preference value the box
        // toggles freely.
        editDetailsCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            try {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                String showDialog = prefs.getString("OMASTRO_CDIALOG", "Y");
                if (showDialog.equalsIgnoreCase("Y")) {
                    resetFocus();

                    if(isChecked && validateForm()){
                        showConfirmDialog();
                    }else{
                        editDetailsCheckbox.setChecked(false);
                    }
                }

            } catch (Exception e) {
                // Any error leaves the box unchecked, so submitForm will not proceed.
                editDetailsCheckbox.setChecked(false);
                e.printStackTrace();
            }
        });

        emailInput.setText(settings.getString("USER_EMAIL", ""));

        // Each picker click also unchecks the confirmation, so a changed value has to be confirmed
        // again.
        pobInput.setOnClickListener(v -> {
            resetFocus();
            hideKeyboard();
            launchPlacePicker();
            editDetailsCheckbox.setChecked(false);
        });

        tobInput.setOnClickListener(v -> {
            resetFocus();
            hideKeyboard();
            showTimePicker();
            editDetailsCheckbox.setChecked(false);
        });

        dobInput.setOnClickListener(v -> {
            resetFocus();
            hideKeyboard();
            showDatePicker();
            editDetailsCheckbox.setChecked(false);
        });

        dataStore = new AppDataStore(requireActivity(), requireActivity());
        dataStore.openDatabase();

        // Suggestions are read once, when the view is created, so names saved later only appear on
        // a new instance.
        nameList = dataStore.getFormCacheNames(fType);
        dataStore.closeDatabase();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(requireActivity(), android.R.layout.simple_dropdown_item_1line, nameList);

        nameInput = rootView.findViewById(R.id.autoCompNameText);
        nameInput.setAdapter(adapter);
        // Picking a suggested name loads the JSON that submitForm saved for that name under fType
        // and refills the form from it. An empty cache entry leaves the form unchanged.
        nameInput.setOnItemClickListener((parent, view, pos, id) -> {
            String selectedFormName = nameInput.getText().toString();
            if (!selectedFormName.isEmpty()) {
                dataStore.openDatabase();
                String cachedForm = dataStore.getFormCache(fType, selectedFormName);
                if (!cachedForm.isEmpty()) {
                    fillFormFromJson(cachedForm);
                }
                dataStore.closeDatabase();
                hideKeyboard();
                editDetailsCheckbox.setChecked(false);

            }
        });

        //Changing the gender unchecks the confirmation checkbox
        genderRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            editDetailsCheckbox.setChecked(false);
        });

        //Load form details
        if (cancelledOrderId != null && !cancelledOrderId.isEmpty()) {
            fetchFormDetails();
        }

        if (editOrderId != null && !editOrderId.isEmpty()) {
            fetchFormDetails();
        }

        return rootView;
    }


    /**
     * Validates first, then, only while the confirmation checkbox is checked, builds the form
     * JSON, caches it locally and passes it to the host. Reached from the Save/Continue text and
     * from the dialog's CONFIRM button.
     */
    private void submitForm() {
        //Hide keyboard
        hideKeyboard();

        if (!validateForm()) {
            return;
        }

        if (editDetailsCheckbox.isChecked()) {
            //Create json
            Map<String, String> formComponentsMap = new HashMap<String, String>();

            formComponentsMap.put("fName", firstNameInput.getText().toString().trim());
            formComponentsMap.put("mName", middleNameInput.getText().toString().trim());
            formComponentsMap.put("name", nameInput.getText().toString().trim());
            formComponentsMap.put("phone", phoneInput.getText().toString().trim());
            formComponentsMap.put("isWhatsApp", isWhatsAppCheckbox.isChecked() ? "Y" : "N");
            formComponentsMap.put("email", emailInput.getText().toString().trim());

            //gender
            String gender = ((genderRadioGroup.getCheckedRadioButtonId() == R.id.male) ? "M" : "F");
            // "M" only when the male button is checked; female or no selection both give "F".
            formComponentsMap.put("gender", gender);

            //language
            if (languageRadioGroup.getCheckedRadioButtonId() == R.id.tamil) {
                // If no language button is checked, no lang key is written.
                formComponentsMap.put("lang", "TA");
            } else if (languageRadioGroup.getCheckedRadioButtonId() == R.id.english) {
                formComponentsMap.put("lang", "EN");
            } else if (languageRadioGroup.getCheckedRadioButtonId() == R.id.bilingual) {
                formComponentsMap.put("lang", "B");
            }

            // The displayed dd-MMM-yyyy date is sent as dd-MM-yyyy. Text that fails to parse
            // becomes an empty string.
            formComponentsMap.put("dob", formatDateForApi(dobInput.getText().toString().trim()));
            formComponentsMap.put("tob", tobInput.getText().toString().trim());

            formComponentsMap.put("pob", pobInput.getText().toString().trim());

            String question = "";
            formComponentsMap.put("question", question);

            //Selected service

            formComponentsMap.put("selectedService", selectedService);

            //Get google places coordinates and address
            if (place != null) {
                // A place picked in this session takes priority: its address and the LatLng's
                // toString form are sent, with empty strings where the place lacks them.
                formComponentsMap.put("address", place.getAddress() != null ? place.getAddress().trim() : "");
                formComponentsMap.put("geoLocation", place.getLatLng() != null ? place.getLatLng().toString().trim() : "");
            } else {
                // Without a picked place, the values restored by fillFormFromJson are sent; for a
                // fresh form these are empty strings.
                formComponentsMap.put("address", address);
                formComponentsMap.put("geoLocation", latLong);
            }

            try {
                //Get json object and save in database
                JSONObject fDetailsJson = new JSONObject(formComponentsMap);
                // The JSON is cached under fType and the entered name before the host is called,
                // so that name is available to the autocomplete on a later visit.
                dataStore.openDatabase();
                dataStore.saveFormCache(fType, nameInput.getText().toString().trim(), fDetailsJson.toString());
                dataStore.closeDatabase();

                if (canEdit.equalsIgnoreCase("Y")) {
                    //Start to load next form page
                    rootView.findViewById(R.id.processingBlock).setVisibility(View.VISIBLE);

                    // The processing block stays visible while the host handles editOrder.
                    mListener.editOrder(fType, productId, fDetailsJson.toString(), editOrderId);
                } else {
                    // Otherwise the same JSON goes to cancelOrder together with the cancelled
                    // order id.
                    mListener.cancelOrder(fType, productId, fDetailsJson.toString(), cancelledOrderId);
                }
            } catch (Exception e) {
                // A JSON or database failure is only logged, and in that case the host is not
                // called.
                e.printStackTrace();
            }

        } else {
            // When the form is not confirmed, a toast explains why and the scroll view jumps to
            // the end of the form.
            Toast.makeText(requireActivity(), R.string.consultationNotChecked, Toast.LENGTH_SHORT).show();

            ScrollView sv = rootView.findViewById(R.id.sv_consultationInputSection);
            sv.fullScroll(View.FOCUS_DOWN);
        }
    }


    /**
     * Runs every check without stopping at the first failure, so each invalid field gets its own
     * error. Returns true only if all checks pass. Each InputValidator call receives the view, and
     * on success the field's error is cleared here.
     */
    private boolean validateForm() {
        //Form field validts

        boolean valid = true;

        //POB
        String placeOfBirth = pobInput.getText().toString().trim();
        if (!InputValidator.validateRequiredView(placeOfBirth, pobInput,
                requireActivity().getString(R.string.appError40))) {
            valid = false;
        } else {
            pobInput.setError(null);
        }

        //TOB
        String timeOfBirth = tobInput.getText().toString().trim();
        if (!InputValidator.validateRequiredView(timeOfBirth, tobInput,
                requireActivity().getString(R.string.appError45))) {
            valid = false;
        } else {
            tobInput.setError(null);
        }

        //DOB
        String dob = dobInput.getText().toString().trim();
        if (!InputValidator.validateRequiredView(dob, dobInput,
                requireActivity().getString(R.string.appError27))) {
            valid = false;
        } else {
            dobInput.setError(null);
        }

        // The date of birth faces a second rule: a child date check for BCHILD, the general date
        // check otherwise. Both calls receive productId.
        if (productId.equalsIgnoreCase("BCHILD")) {
            if (!InputValidator.validateChildDateView(dobInput.getText().toString().trim(), dobInput, productId)) {
                valid = false;
            } else {
                dobInput.setError(null);
            }
        } else {
            if (!InputValidator.validateDateView(dobInput.getText().toString().trim(), dobInput, productId)) {
                valid = false;
            } else {
                dobInput.setError(null);
            }
        }

        // Email
        if (!InputValidator.validateEmailEditText(emailInput.getText().toString().trim(), emailInput)) {
            valid = false;
        } else {
            emailInput.setError(null);
        }

        // Mobile number
        if (!InputValidator.validatePhoneNumber(phoneInput.getText().toString().trim(),
                phoneInput)) {
            valid = false;
        } else {
            phoneInput.setError(null);
        }

        // For BCHILD the name is checked as optional letters; for every other product it is
        // required.
        if (productId.equalsIgnoreCase("BCHILD")) {
            if (!InputValidator.validateOptionalAlphaAutoComplete(nameInput.getText().toString().trim(), nameInput,
                    requireActivity().getString(R.string.appError34))) {
                valid = false;
            } else {
                nameInput.setError(null);
            }
        }

        //VALIDATE NAME
        if (!productId.equalsIgnoreCase("BCHILD")) {
            if (!InputValidator.validateAlphaAutoComplete(nameInput.getText().toString().trim(), nameInput,
                    requireActivity().getString(R.string.appError34))) {
                valid = false;
            } else {
                nameInput.setError(null);
            }
        }

        return valid;
    }



    /**
     * Opens a date picker starting at the entered date of birth, or at today when the field is
     * empty.
     */
    private void showDatePicker() {

        final Calendar c = Calendar.getInstance();

        if (!dobInput.getText().toString().isEmpty()) {
            //Get DOB from field
            String dob = formatDateForApi(dobInput.getText().toString());
            String[] dobArr = dob.split("-");
            c.set(Calendar.DATE, Integer.parseInt(dobArr[0]));
            c.set(Calendar.MONTH, Integer.parseInt(dobArr[1]) - 1);
            c.set(Calendar.YEAR, Integer.parseInt(dobArr[2]));
        }

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create the DatePickerDialog instance
        DatePickerDialog datePicker = new DatePickerDialog(requireActivity(),
                (view, year1, month1, dayOfMonth) -> onDateSet(view, year1, month1, dayOfMonth), year, month, day);

        //Set minimun date

        Calendar minDate = Calendar.getInstance();
        // The earliest selectable date is 1 January of the year sixty years before the current
        // one; the time of day comes from now.
        minDate.set(Calendar.YEAR, minDate.get(Calendar.YEAR) - 60);
        minDate.set(Calendar.DAY_OF_MONTH, 1);
        minDate.set(Calendar.MONTH, 0);
        datePicker.getDatePicker().setMinDate(minDate.getTimeInMillis());

        // Show the picker
        try {
            // A failure clicking the picker's first touchable child is only logged, so the dialog
            // still shows.
            datePicker.getDatePicker().getTouchables().get(0).performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
        datePicker.show();
    }

    /**
     * Hides the form behind the processing block and posts the order ids to the server.
     * onFormResponse or onFetchError shows the form again.
     */
    private void fetchFormDetails() {
        //Start to load form
        rootView.findViewById(R.id.consultationDataBlock).setVisibility(View.GONE);
        rootView.findViewById(R.id.processingBlock).setVisibility(View.VISIBLE);

        String baseUrl = new UrlProvider(this.getActivity()).getUrlForKey("OTC");

        String url = baseUrl + "/apps/api/get_omastro_formdetails.php";

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> onFormResponse(response), error -> onFetchError(error)) {
            // Volley calls this when the request is sent, so the user and app info JSON are built
            // at that moment.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                UserInfoProvider userInfoProvider = new UserInfoProvider(getActivity());
                params.put("appDetails", userInfoProvider.getAppInfoJson());
                params.put("userDetails", userInfoProvider.getUserInfoJson());
                params.put("productId", productId);
                params.put("cancelledOrderId", cancelledOrderId);
                params.put("editOrderId", editOrderId);
                params.put("canEdit", canEdit);

                return params;
            }
        };

        VolleyManager volleyManager = VolleyManager.getInstance(getActivity());
        volleyManager.addRequestWithTag(postRequest, "OMASTRO_CANCEL_FORM_DETAILS");
    }

    /**
     * Writes the picked date as dd-MMM-yyyy using the default locale's month names.
     * formatDateForApi parses with the same pattern and locale, so the field converts back
     * correctly.
     */
    private void onDateSet(DatePicker view, int year, int month, int day) {
        //Construct date from inputs
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.YEAR, year);

        //Format Date to dd-MMM-yyyy
        String dateFormat = "dd-MMM-yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

        String selectedDate = sdf.format(c.getTime());

        dobInput.setText(selectedDate);
        dobInput.setError(null);
    }

    /**
     * On any network error the form is shown again with whatever it already held.
     */
    private void onFetchError(VolleyError error) {
        //Reload form
        rootView.findViewById(R.id.consultationDataBlock).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.processingBlock).setVisibility(View.GONE);
    }

    private void onFormResponse(String response) {
        try {
            if (response != null) {
                JSONObject responseJson = new JSONObject(response);

                // Status "S" fills the form from the fDetails object. Any other status shows a
                // server error and closes the host activity.
                if (responseJson.getString("status").equalsIgnoreCase("S")) {
                    fillFormFromJson(responseJson.getJSONObject("fDetails").toString());
                } else {
                    if (requireActivity() != null) {
                        Toast.makeText(requireActivity(), R.string.serverErrorString, Toast.LENGTH_SHORT).show();
                        requireActivity().finish();
                    }
                }
            }
        } catch (Exception e) {
            // Malformed JSON or missing keys are only logged.
            e.printStackTrace();
        }

        // Runs after success, after a failure status and after an exception, so the processing
        // block is hidden once any reply arrives.
        rootView.findViewById(R.id.consultationDataBlock).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.processingBlock).setVisibility(View.GONE);

    }

    // method to hide keyboard
    public void hideKeyboard() {
        try {
            // Uses the focused view's window token; with no focused view nothing happens. Any
            // failure, such as a missing activity, is only logged.
            View focusedView = requireActivity().getCurrentFocus();
            if (focusedView != null) {
                InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the entered name, gender, language and birth details for review. CONFIRM calls
     * submitForm while the checkbox is still checked; EDIT unchecks it.
     */
    public void showConfirmDialog() {
        //Show confirm dialog
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        // Not cancelable, so the user must choose CONFIRM or EDIT, and the checkbox ends up
        // matching that choice.
        alertDialog.setCancelable(false);

        LayoutInflater layoutInflater = getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View dialogView = layoutInflater.inflate(R.layout.omastro_edit_confirm_dialog, null);

        TextView dialogName = dialogView.findViewById(R.id.consultationEditDialogName);
        TextView dialogGender = dialogView.findViewById(R.id.consultationEditDialogGender);
        TextView dialogLang = dialogView.findViewById(R.id.consultationEditDialogLang);
        TextView dialogDob = dialogView.findViewById(R.id.consultationEditDialogDob);
        TextView dialogTob = dialogView.findViewById(R.id.consultationEditDialogTob);
        TextView dialogPob = dialogView.findViewById(R.id.consultationEditDialogPob);

        dialogName.setText(nameInput.getText().toString().trim());
        // An unchecked gender group displays as female, matching the "F" that submitForm sends.
        dialogGender.setText((genderRadioGroup.getCheckedRadioButtonId() == R.id.male) ?
                getResources().getString(R.string.consultationGenderMale) : getResources().getString(R.string.consultationGenderFemale));


        // If no language is checked, the language line is left as inflated.
        if (languageRadioGroup.getCheckedRadioButtonId() == R.id.tamil) {
            dialogLang.setText(getResources().getString(R.string.consultationLanguageTamil));
        }else if (languageRadioGroup.getCheckedRadioButtonId() == R.id.english) {
            dialogLang.setText(getResources().getString(R.string.consultationLanguageEnglish));
        }else if (languageRadioGroup.getCheckedRadioButtonId() == R.id.bilingual) {
            dialogLang.setText(getResources().getString(R.string.consultationLanguageBilingual));
        }

        dialogDob.setText(dobInput.getText().toString().trim());
        dialogTob.setText(tobInput.getText().toString().trim());
        dialogPob.setText(pobInput.getText().toString().trim());

        alertDialog.setView(dialogView);
        alertDialog.setTitle(R.string.consultationConfirmString);

        alertDialog.setPositiveButton("CONFIRM",
                (dialog, which) -> {
                    dialog.dismiss();
                    submitForm();
                });

        alertDialog.setNegativeButton("EDIT",
                (dialog, which) -> {
                    editDetailsCheckbox.setChecked(false);
                    dialog.dismiss();
                });

        AlertDialog _alertDialog = alertDialog.create();

        _alertDialog.show();
    }

    /**
     * Accepts the JSON written by submitForm or the fDetails object sent by the server. optString
     * returns an empty string for absent keys, so a missing value clears its field. A parse error
     * is logged and leaves any fields already set.
     */
    public void fillFormFromJson(String formValues) {

        try {
            JSONObject formData = new JSONObject(formValues);

            firstNameInput.setText(formData.optString("fName"));
            middleNameInput.setText(formData.optString("mName"));
            // Converted back from dd-MM-yyyy to the display format; an unparsable value shows as
            // empty.
            dobInput.setText(formatDateForDisplay(formData.optString("dob")));
            tobInput.setText(formData.optString("tob"));
            emailInput.setText(formData.optString("email"));
            phoneInput.setText(formData.optString("phone"));
            isWhatsAppCheckbox.setChecked(formData.optString("isWhatsApp").equalsIgnoreCase("Y"));
            nameInput.setText(formData.optString("name"));
            pobInput.setText(formData.optString("pob"));

            // Anything other than "M" selects female. Changing the selection fires the gender
            // listener, which unchecks the confirmation checkbox.
            genderRadioGroup.check(formData.optString("gender").equalsIgnoreCase("M") ? R.id.male : R.id.female);
            //Language
            if (formData.optString("lang").equalsIgnoreCase("TA")) {
                languageRadioGroup.check(R.id.tamil);
            }else if (formData.optString("lang").equalsIgnoreCase("EN")) {
                languageRadioGroup.check(R.id.english);
            }else if (formData.optString("lang").equalsIgnoreCase("B")) {
                languageRadioGroup.check(R.id.bilingual);
            }else{
                // An absent or unknown lang value falls back to Tamil.
                languageRadioGroup.check(R.id.tamil);
            }

            // Kept for submitForm, which sends them unless a place is picked after this fill.
            latLong = formData.optString("geoLocation");
            address = formData.optString("address");
            place = null;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Turns dd-MM-yyyy text from the server or cache into dd-MMM-yyyy. Null, empty or unparsable
     * input returns an empty string.
     */
    public String formatDateForDisplay(String apiDateString){
        String displayDate = "";
        if (apiDateString != null && !apiDateString.isEmpty()) {
            try {
                //apiDateString format: 03-01-2001
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                Date date = sdf.parse(apiDateString);
                sdf.applyPattern("dd-MMM-yyyy");
                displayDate = sdf.format(date);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return displayDate;
    }

    /**
     * The reverse of formatDateForDisplay: dd-MMM-yyyy becomes dd-MM-yyyy. Null, empty or
     * unparsable input likewise returns an empty string.
     */
    public String formatDateForApi(String dobString){

        String apiDateString = "";

        if (dobString != null && !dobString.isEmpty()) {
            try {
                //dobString format: 03-Jan-2001

                SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                Date date = sdf.parse(dobString);
                sdf.applyPattern("dd-MM-yyyy");
                apiDateString = sdf.format(date);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return apiDateString;
    }

    /**
     * Always starts at the current time rather than the entered one, and uses the 12-hour mode.
     */
    private void showTimePicker() {

        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create the TimePicker dialog
        TimePickerDialog timePicker = new TimePickerDialog(requireActivity(), (view, hourOfDay, minute1) -> onTimeSet(view, hourOfDay, minute1),
                hour, minute, false);

        // Show the picker
        timePicker.show();
    }

    /**
     * Builds a 12-hour string with an unpadded hour and a two-digit minute. For example, 0:05
     * gives 12:05 AM, 12:30 gives 12:30 PM, 13:07 gives 1:07 PM and 9:45 stays 9:45 AM.
     */
    private void onTimeSet(TimePicker view, int hour, int minute) {
        int _hour;
        String _minute, meridian;

        if (hour > 12) {
            _hour = hour - 12;
            meridian = "PM";
        } else if (hour == 0) {
            _hour = hour + 12;
            meridian = "AM";
        } else if (hour == 12) {
            _hour = hour;
            meridian = "PM";
        } else {
            _hour = hour;
            meridian = "AM";
        }

        if (minute < 10) {
            _minute = "0" + minute;
        } else {
            _minute = String.valueOf(minute);
        }

        String timeOfBirth = _hour + ":" + _minute + " " + meridian;

        tobInput.setText(timeOfBirth);
        tobInput.setError(null);
    }


    /**
     * Opens the full-screen place search limited to regions. The processing block shown here is
     * hidden in onActivityResult, and the ADDRESS and LAT_LNG fields requested are the ones
     * submitForm sends.
     */
    public void launchPlacePicker() {
        rootView.findViewById(R.id.processingBlock).setVisibility(View.VISIBLE);

        // Set the fields to specify which types of place data to return.
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);

        Intent autoCompleteIntent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN, fields)
                .setHint("eg: Chennai")
                .setTypesFilter(ListUtils.wrapAsList("(regions)"))
                .build(requireActivity());

        // Started from the fragment, so the result comes back to this fragment's onActivityResult.
        startActivityForResult(autoCompleteIntent, AUTOCOMPLETE_REQUEST_CODE);
    }


    /**
     * Turning focusability off and on again drops focus from each of these five text fields before
     * a picker or validation runs.
     */
    public void resetFocus(){
        phoneInput.setFocusableInTouchMode(false);
        phoneInput.setFocusable(false);
        phoneInput.setFocusableInTouchMode(true);
        phoneInput.setFocusable(true);

        nameInput.setFocusableInTouchMode(false);
        nameInput.setFocusable(false);
        nameInput.setFocusableInTouchMode(true);
        nameInput.setFocusable(true);

        firstNameInput.setFocusableInTouchMode(false);
        firstNameInput.setFocusable(false);
        firstNameInput.setFocusableInTouchMode(true);
        firstNameInput.setFocusable(true);

        middleNameInput.setFocusableInTouchMode(false);
        middleNameInput.setFocusable(false);
        middleNameInput.setFocusableInTouchMode(true);
        middleNameInput.setFocusable(true);

        emailInput.setFocusableInTouchMode(false);
        emailInput.setFocusable(false);
        emailInput.setFocusableInTouchMode(true);
        emailInput.setFocusable(true);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {

            // Hidden for every result of this request, including a cancelled search.
            rootView.findViewById(R.id.processingBlock).setVisibility(View.GONE);

            if (resultCode == AutocompleteActivity.RESULT_OK) {
                // Stored for submitForm, where it replaces the fallback address and location.
                place = Autocomplete.getPlaceFromIntent(data);
                pobInput.setText(place.getName());
                pobInput.setNextFocusDownId(R.id.inputCheckBox);
                pobInput.setError(null);
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Autocomplete.getStatusFromIntent(data);
                // An error result only shows a server error toast; place and the field keep their
                // values.
                Toast.makeText(requireActivity(), R.string.serverErrorString, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
