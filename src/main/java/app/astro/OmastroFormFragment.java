/*
 * Drives a two-person birth-details order form: names, birth dates, times and places for a male
 * and a female, plus a contact phone, email and user name. Date, time and place fields are filled
 * through picker dialogs and the Places autocomplete screen, and the name fields suggest earlier
 * entries kept in AppDataStore under formType plus "_M" or "_F". For a cancelled or edited order,
 * the stored details are first fetched by a POST and loaded into the fields. Submission needs
 * valid input and a ticked confirm checkbox; it then saves both people as drafts and passes one
 * JSON string to the host's OrderFormListener.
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
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.UrlProvider;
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

public class OmastroFormFragment extends Fragment {

    /**
     * Set from the fragment arguments in onCreateView and sent unchanged in the details request
     * and the listener call; productId also goes to the date-of-birth check.
     */
    private String productId = "";
    private String placeholder = "";
    /**
     * Prefix of every draft key: names and details are stored under formType plus "_F" or "_M".
     */
    private String formType = "";
    /**
     * A non-empty id hides the pavaamsam section and triggers loadFormDetails; on submit it is
     * passed to cancelOrder.
     */
    private String cancelledOrderId = "";
    private String selectedService = "";
    /**
     * Compared case-insensitively with "Y": that value labels the button Save instead of Continue
     * and makes submitForm call editOrder rather than cancelOrder.
     */
    private String canEdit = "";
    private String editOrderId = "";
    /**
     * Set in onAttach only when the host context implements OrderFormListener, otherwise it stays
     * null.
     */
    OrderFormListener formCallback;

    private AutoCompleteTextView maleNameInput;
    private AutoCompleteTextView femaleNameInput;
    private TextView maleDobView;
    private TextView maleTobView;
    private TextView malePlaceView;
    private TextView femaleDobView;
    private TextView femaleTobView;
    private TextView femalePlaceView;
    private EditText phoneField;
    /**
     * The confirm checkbox. submitForm sends nothing unless it is ticked, and every picker or name
     * selection unticks it, so changed data must be confirmed again.
     */
    private AppCompatCheckBox editToggle;
    private AppCompatCheckBox whatsAppCheck;
    private AppCompatCheckBox pavaamsamCheck;
    private EditText emailField;
    private EditText userNameField;
    private View rootView;
    /**
     * Request codes that onActivityResult uses to tell which autocomplete result belongs to which
     * person.
     */
    private int malePlaceRequestCode = 1, femalePlaceRequestCode = 2;
    /**
     * Names saved earlier by saveDraft, loaded once in onCreateView to back the name dropdowns;
     * the lists are not refreshed here after a new draft is saved.
     */
    ArrayList femaleSavedNames;
    ArrayList maleSavedNames;
    private AppDataStore draftStore;

    /**
     * A place picked in this session. When non-null, its address and coordinates take priority
     * over the malePlaceGeo and malePlaceAddress strings; fillMaleDetails and fillFemaleDetails
     * reset it to null.
     */
    private Place malePlace = null;
    private Place femalePlace = null;

    /**
     * Address and coordinate text taken from a cached or fetched record, read by saveDraft and
     * submitForm when no Place has been picked.
     */
    private String malePlaceGeo = "";
    private String malePlaceAddress = "";
    private String femalePlaceGeo = "";
    private String femalePlaceAddress = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails for hosts that do not implement the listener; the exception is caught and
        // ignored, leaving formCallback null.
        try {
            formCallback = (OrderFormListener) context;
        } catch (ClassCastException e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        // The arguments bundle is read without a null check and canEdit is dereferenced below, so
        // whoever creates the fragment must supply both.
        Bundle args = getArguments();
        productId = args.getString("productId");
        formType = args.getString("fType");
        cancelledOrderId = args.getString("cancelledOrderId");
        selectedService = args.getString("selectedService");
        editOrderId = args.getString("editOrderId");
        canEdit = args.getString("canEdit");
        View rootView = layoutInflater.inflate(R.layout.activity_omastro_order_form, viewGroup, false);
        this.rootView = rootView;
        // Places is initialized only once with the key stored in default preferences; later
        // fragment instances reuse that initialization.
        if (!Places.isInitialized()) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            Places.initialize(requireActivity(), preferences.getString("otc_places_api_key", "").trim());
        }
        // Cancelled and edited orders both hide the pavaamsam section, but the checkbox still
        // exists and its state is still sent.
        if (cancelledOrderId != null && !cancelledOrderId.trim().isEmpty())
            rootView.findViewById(R.id.pavaamsamlayout).setVisibility(View.GONE);


        if (editOrderId != null && !editOrderId.trim().isEmpty())
            rootView.findViewById(R.id.pavaamsamlayout).setVisibility(View.GONE);

        ((ImageView) rootView.findViewById(R.id.header_image)).setImageResource(R.drawable.onebanner);
        ((TextView) rootView.findViewById(R.id.txtTitle)).setText(R.string.omastro_form);
        TextView button = rootView.findViewById(R.id.txtContinue);
        // canEdit "Y" gives "Save" and anything else gives "Continue"; the click always goes to
        // submitForm.
        button.setText(canEdit.equalsIgnoreCase("Y") ? "Save" : "Continue");
        button.setOnClickListener((view) -> onSubmitClicked(view));
        SharedPreferences prefs = requireActivity().getSharedPreferences("com.dranevia.tamilcalendar.prefs", 0);
        this.femalePlaceView = rootView.findViewById(R.id.femaleplace);
        this.femaleTobView = rootView.findViewById(R.id.femaletime);
        this.femaleDobView = rootView.findViewById(R.id.femaledate);
        this.malePlaceView = rootView.findViewById(R.id.maleplace);
        this.maleTobView = rootView.findViewById(R.id.maletime);
        this.maleDobView = rootView.findViewById(R.id.maledate);
        this.userNameField = rootView.findViewById(R.id.userName);
        this.phoneField = rootView.findViewById(R.id.mobileNumber);
        this.emailField = rootView.findViewById(R.id.emailAddress);
        this.editToggle = rootView.findViewById(R.id.confirmDetails);
        this.whatsAppCheck = rootView.findViewById(R.id.whatsapp);
        this.pavaamsamCheck = rootView.findViewById(R.id.pavaamsam);

        this.editToggle.setOnCheckedChangeListener((buttonView, isChecked) -> onConfirmToggled(buttonView, isChecked));
        // The stored email and the provider's user name pre-fill the contact fields; in the edit
        // or cancel flows loadFormDetails may overwrite both.
        emailField.setText(prefs.getString("USER_EMAIL", ""));
        UserInfoProvider userInfoProvider = new UserInfoProvider(getActivity());
        userNameField.setText(userInfoProvider.getUserName());
        this.femalePlaceView.setOnClickListener((view) -> onFemalePlaceClicked(view));
        this.femaleTobView.setOnClickListener((view) -> onFemaleTimeClicked(view));
        this.femaleDobView.setOnClickListener((view) -> onFemaleDateClicked(view));
        this.malePlaceView.setOnClickListener((view) -> onMalePlaceClicked(view));
        this.maleTobView.setOnClickListener((view) -> onMaleTimeClicked(view));
        this.maleDobView.setOnClickListener((view) -> onMaleDateClicked(view));

        // The store is opened only long enough to read both name lists; every later use also wraps
        // its calls in openDatabase and closeDatabase.
        draftStore = new AppDataStore(requireActivity(), requireActivity());
        draftStore.openDatabase();
        femaleSavedNames = draftStore.getFormCacheNames(formType + "_F");
        maleSavedNames = draftStore.getFormCacheNames(formType + "_M");
        draftStore.closeDatabase();
        ArrayAdapter femaleAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_dropdown_item_1line, femaleSavedNames);
        femaleNameInput = rootView.findViewById(R.id.tvFemaleName);
        femaleNameInput.setAdapter(femaleAdapter);
        // Choosing a suggested name fills the rest of that person's fields from the matching
        // draft.
        femaleNameInput.setOnItemClickListener((parent, view, position, id) -> onFemaleNameSelected(parent, view, position, id));
        ArrayAdapter maleAdapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_dropdown_item_1line, maleSavedNames);

        maleNameInput = rootView.findViewById(R.id.tvMaleName);
        maleNameInput.setAdapter(maleAdapter);
        maleNameInput.setOnItemClickListener((parent, view, position, id) -> onMaleNameSelected(parent, view, position, id));

        // Either id triggers the server fetch; if both are set, loadFormDetails runs twice.
        if (cancelledOrderId != null && !cancelledOrderId.isEmpty())
            loadFormDetails();
        if (editOrderId != null && !editOrderId.isEmpty())
            loadFormDetails();
        return rootView;
    }

    private void onSubmitClicked(View view) {
        submitForm();
    }

    /**
     * Runs on every check-state change, including the programmatic unticks done elsewhere. When
     * the OMASTRO_CDIALOG preference is "Y" (the default when absent), ticking validates the form
     * and opens the confirm dialog, and a failed validation unticks the box again. Unticking
     * re-enters here with b false, which only unticks again and fires nothing further. With any
     * other preference value the box toggles freely.
     */
    private void onConfirmToggled(CompoundButton v, boolean b) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (preferences.getString("OMASTRO_CDIALOG", "Y").equalsIgnoreCase("Y")) {
            resetFocus();
            if (b && this.validateInputs()) {
                showConfirmDialog();
            } else {
                this.editToggle.setChecked(false);
            }
        }
    }
    /**
     * Each field handler drops text-field focus and the keyboard before opening its picker, then
     * unticks the confirm box because the value may change.
     */
    private void onFemalePlaceClicked(View view) {
        this.resetFocus();
        this.hideKeyboard();
        startPlaceSearch("F");
        this.editToggle.setChecked(false);
    }

    private void onFemaleTimeClicked(View view) {
        this.resetFocus();
        this.hideKeyboard();
        openTimePicker(femaleTobView);
        this.editToggle.setChecked(false);

    }

    private void onFemaleDateClicked(View view) {
        this.resetFocus();
        this.hideKeyboard();
        openDatePicker(femaleDobView);
        this.editToggle.setChecked(false);
    }

    private void onMalePlaceClicked(View view) {
        this.resetFocus();
        this.hideKeyboard();
        startPlaceSearch("M");
        this.editToggle.setChecked(false);
    }

    private void onMaleTimeClicked(View view) {
        this.resetFocus();
        this.hideKeyboard();
        openTimePicker(maleTobView);
        this.editToggle.setChecked(false);
    }

    private void onMaleDateClicked(View view) {
        this.resetFocus();
        this.hideKeyboard();
        openDatePicker(maleDobView);
        this.editToggle.setChecked(false);
    }

    /**
     * Uses the text the dropdown has just put in the field as the draft key under formType plus
     * "_F"; an empty cached value leaves the fields unchanged. The database is open only around
     * the lookup.
     */
    private void onFemaleNameSelected(AdapterView<?> parent, View view, int position, long id) {
        String femaleName = femaleNameInput.getText().toString();
        if (!femaleName.isEmpty()) {
            draftStore.openDatabase();
            String cachedData = draftStore.getFormCache(formType + "_F", femaleName);
            if (!cachedData.isEmpty())
                fillFemaleDetails(cachedData);

            draftStore.closeDatabase();
            this.hideKeyboard();
            this.editToggle.setChecked(false);
            this.resetFocus();
        }

    }

    /**
     * Same steps as the female handler, using the "_M" key and fillMaleDetails.
     */
    private void onMaleNameSelected(AdapterView<?> parent, View view, int position, long id) {
        String maleName = maleNameInput.getText().toString();
        if (!maleName.isEmpty()) {
            draftStore.openDatabase();
            String cachedData = draftStore.getFormCache(formType + "_M", maleName);
            if (!cachedData.isEmpty())
                fillMaleDetails(cachedData);
            draftStore.closeDatabase();
            this.hideKeyboard();
            this.editToggle.setChecked(false);
            this.resetFocus();
        }
    }

    /**
     * CONFIRM leaves the checkbox ticked, which is what lets submitForm go ahead.
     */
    private void onConfirmPositive(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.submitForm();
    }

    /**
     * EDIT unticks the box, so a later Continue shows the confirm-details toast instead of
     * sending.
     */
    private void onConfirmNegative(DialogInterface dialog, int which) {
        this.editToggle.setChecked(false);
        dialog.dismiss();
    }

    /**
     * Runs every check without stopping at the first failure, so all invalid fields show their
     * errors together, and each passing check clears that view's error. The result is true only
     * when all thirteen checks pass.
     */
    private boolean validateInputs() {
        boolean isValid = true;
        if (!InputValidator.validateRequiredView(femalePlaceView.getText().toString().trim(), femalePlaceView, requireActivity().getString(R.string.error_formempty))) {
            isValid = false;
        } else {
            femalePlaceView.setError(null);
        }
        if (!InputValidator.validateRequiredView(femaleTobView.getText().toString().trim(), femaleTobView, requireActivity().getString(R.string.error_timeOfBirth))) {
            isValid = false;
        } else {
            femaleTobView.setError(null);
        }
        if (!InputValidator.validateRequiredView(femaleDobView.getText().toString().trim(), femaleDobView, requireActivity().getString(R.string.error_dateOfBirth))) {
            isValid = false;
        } else {
            femaleDobView.setError(null);
        }
        // The displayed dd-MMM-yyyy date is also checked by validateDateView, which receives
        // productId.
        if (!InputValidator.validateDateView(femaleDobView.getText().toString().trim(), femaleDobView, productId)) {
            isValid = false;
        } else {
            femaleDobView.setError(null);
        }
        if (!InputValidator.validateAlphaAutoComplete(femaleNameInput.getText().toString().trim(), femaleNameInput, requireActivity().getString(R.string.error_name))) {
            isValid = false;
        } else {
            femaleNameInput.setError(null);
        }
        if (!InputValidator.validateRequiredView(malePlaceView.getText().toString().trim(), malePlaceView, requireActivity().getString(R.string.error_formempty))) {
            isValid = false;
        } else {
            malePlaceView.setError(null);
        }
        if (!InputValidator.validateRequiredView(maleTobView.getText().toString().trim(), maleTobView, requireActivity().getString(R.string.error_timeOfBirth))) {
            isValid = false;
        } else {
            maleTobView.setError(null);
        }
        if (!InputValidator.validateRequiredView(maleDobView.getText().toString().trim(), maleDobView, requireActivity().getString(R.string.error_dateOfBirth))) {
            isValid = false;
        } else {
            maleDobView.setError(null);
        }
        if (!InputValidator.validateDateView(maleDobView.getText().toString().trim(), maleDobView, productId)) {
            isValid = false;
        } else {
            maleDobView.setError(null);
        }
        if (!InputValidator.validateAlphaAutoComplete(maleNameInput.getText().toString().trim(), maleNameInput, requireActivity().getString(R.string.error_name))) {
            isValid = false;
        } else {
            maleNameInput.setError(null);
        }
        if (!InputValidator.validateEmailEditText(emailField.getText().toString().trim(), emailField)) {
            isValid = false;
        } else {
            emailField.setError(null);
        }
        if (!InputValidator.validatePhoneNumber(phoneField.getText().toString().trim(), phoneField)) {
            isValid = false;
        } else {
            phoneField.setError(null);
        }
        if (!InputValidator.validateNameView(userNameField.getText().toString().trim(), userNameField, requireActivity().getString(R.string.error_name))) {
            isValid = false;
        } else {
            userNameField.setError(null);
        }
        return isValid;

    }

    /**
     * Starts from today or from the date already shown. The dd-MMM-yyyy text is turned into
     * dd-MM-yyyy by toApiDate and split, so "05-Mar-1990" gives day 5, month index 2 and year
     * 1990.
     */
    private void openDatePicker(TextView targetView) {

//Show Date Picker
        final Calendar c = Calendar.getInstance();
        if (!targetView.getText().toString().isEmpty()) {
            String[] parts = this.toApiDate(targetView.getText().toString()).split("-");
            c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(parts[0]));
            c.set(Calendar.MONTH, Integer.parseInt(parts[1]) - 1);
            c.set(Calendar.YEAR, Integer.parseInt(parts[2]));
        }
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(requireActivity(), (datePicker, year, month, day) -> setDateFromPicker(targetView, datePicker, year, month, day), mYear, mMonth, mDay);
        // With current year Y, the selectable range runs from 1 January of Y-60 to 1 January of
        // Y-18.
        Calendar minCal = Calendar.getInstance();
        minCal.set(Calendar.YEAR, minCal.get(Calendar.YEAR) - 60);
        minCal.set(Calendar.DAY_OF_MONTH, 1);
        minCal.set(Calendar.MONTH, 0);
        datePickerDialog.getDatePicker().setMinDate(minCal.getTimeInMillis());
        Calendar maxCal = Calendar.getInstance();
        maxCal.set(Calendar.YEAR, maxCal.get(Calendar.YEAR) - 18);
        maxCal.set(Calendar.DAY_OF_MONTH, 1);
        maxCal.set(Calendar.MONTH, 0);
        datePickerDialog.getDatePicker().setMaxDate(maxCal.getTimeInMillis());
        // Clicks the first touchable view inside the picker before showing it; if that fails, the
        // exception is printed and the dialog still opens.
        try {
            datePickerDialog.getDatePicker().getTouchables().get(0).performClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
        datePickerDialog.show();
    }

    /**
     * Sets day, zero-based month and year on a Calendar that keeps the current time of day, then
     * shows the date as dd-MMM-yyyy. For example, day 5, month 2 and year 1990 become
     * "05-Mar-1990", with the month abbreviation in the device's default locale.
     */
    private static void setDateFromPicker(TextView targetView, DatePicker datePicker, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        SimpleDateFormat simpledateformat = new SimpleDateFormat("dd-MMM-yyyy");
        targetView.setText(simpledateformat.format(calendar.getTime()));
        targetView.setError(null);

    }

    /**
     * Hides the form behind the progress view while the saved details are fetched;
     * handleFormResponse and onFormError both show the form again. The request carries a tag in
     * the shared Volley queue.
     */
    private void loadFormDetails() {
        this.rootView.findViewById(R.id.layout_form).setVisibility(View.GONE);
        this.rootView.findViewById(R.id.progresslayout).setVisibility(View.VISIBLE);
        String subUrl = new UrlProvider(getActivity()).getUrlForKey("OTC") + "/apps/api/get_omastro_formdetails.php";
        StringRequest request = new StringRequest(Request.Method.POST, subUrl, response -> {
            this.handleFormResponse(response);
        }, error -> {
            this.onFormError(error);
        }) {
            @Override
            protected Map getParams() {
                Map<String, String> params = new HashMap<>();

                UserInfoProvider userInfoProvider = new UserInfoProvider(getActivity());
                params.put("appDetails", userInfoProvider.getAppInfoJson());
                params.put("userDetails", userInfoProvider.getUserInfoJson());
                params.put("productId", productId);
                params.put("cancelledOrderId", cancelledOrderId);
                params.put("editOrderId", editOrderId);
                params.put("canEdit", canEdit);

                if (!userNameField.getText().toString().isEmpty() && userNameField.getText().toString() != null)
                    params.put("userName", userNameField.getText().toString());
                else
                    params.put("userName", "");

                return params;
            }
        };
        VolleyManager.getInstance(getActivity()).addRequestWithTag(request, "OMASTRO_CANCEL_FORM_DETAILS");
    }

    /**
     * Status "S" fills both people from fDetails.male and fDetails.female, then fills the contact
     * fields with optString, which gives "" for missing keys. Any other status shows an error
     * toast and finishes the host activity. A parse error or a missing male or female object is
     * printed and can leave the fields partly filled. In every case, including a null response,
     * the form is shown again and the progress view hidden.
     */
    private void handleFormResponse(String response) {
        if (response != null) {
            try {
                JSONObject jsonResponseObject = new JSONObject(response);

                if (jsonResponseObject.getString("status").equalsIgnoreCase("S")) {

                    JSONObject otcDetails = jsonResponseObject.getJSONObject("fDetails");
                    this.fillMaleDetails(otcDetails.getJSONObject("male").toString());

                    this.fillFemaleDetails(otcDetails.getJSONObject("female").toString());

                    this.emailField.setText(otcDetails.optString("email"));

                    this.phoneField.setText(otcDetails.optString("phone"));
                    this.userNameField.setText(otcDetails.optString("userName"));
                } else {
                    if (requireActivity() != null) {
                        Toast.makeText(requireActivity(), R.string.internal_error, Toast.LENGTH_SHORT).show();
                        requireActivity().finish();

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        this.rootView.findViewById(R.id.layout_form).setVisibility(View.VISIBLE);
        this.rootView.findViewById(R.id.progresslayout).setVisibility(View.GONE);
    }

    /**
     * A failure only restores the form; no message is shown and the fields keep their current
     * values.
     */
    private void onFormError(VolleyError error) {

        this.rootView.findViewById(R.id.layout_form).setVisibility(View.VISIBLE);
        this.rootView.findViewById(R.id.progresslayout).setVisibility(View.GONE);
    }

    /**
     * Shows the progress view until onActivityResult hides it. The requested fields are the ones
     * saveDraft and submitForm read: name, address and coordinates. "M" in any case selects the
     * male request code, and any other value selects the female one.
     */
    public void startPlaceSearch(String gender) {
        this.rootView.findViewById(R.id.progresslayout).setVisibility(View.VISIBLE);
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields).setHint("eg: Chennai").setTypesFilter(ListUtils3.asList("(regions)")).build(requireActivity());
        startActivityForResult(intent, gender.equalsIgnoreCase("M") ? malePlaceRequestCode : femalePlaceRequestCode);
    }

    /**
     * Does nothing when no view has focus; exceptions, such as requireActivity throwing while the
     * fragment is not attached, are printed rather than thrown.
     */
    public void hideKeyboard() {
        try {
            View focusedView = requireActivity().getCurrentFocus();
            if (focusedView != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Turning each text field's focusability off and back on makes a focused field give up its
     * focus while keeping it tappable afterwards. Only these five fields are handled; the date,
     * time and place views are not.
     */
    public void resetFocus() {
        this.phoneField.setFocusableInTouchMode(false);
        this.phoneField.setFocusable(false);
        this.phoneField.setFocusableInTouchMode(true);
        this.phoneField.setFocusable(true);
        this.maleNameInput.setFocusableInTouchMode(false);
        this.maleNameInput.setFocusable(false);
        this.maleNameInput.setFocusableInTouchMode(true);
        this.maleNameInput.setFocusable(true);
        this.femaleNameInput.setFocusableInTouchMode(false);
        this.femaleNameInput.setFocusable(false);
        this.femaleNameInput.setFocusableInTouchMode(true);
        this.femaleNameInput.setFocusable(true);
        this.emailField.setFocusableInTouchMode(false);
        this.emailField.setFocusable(false);
        this.emailField.setFocusableInTouchMode(true);
        this.emailField.setFocusable(true);
        this.userNameField.setFocusableInTouchMode(false);
        this.userNameField.setFocusable(false);
        this.userNameField.setFocusableInTouchMode(true);
        this.userNameField.setFocusable(true);
    }

    /**
     * Both branches hide the progress view that startPlaceSearch showed, whatever the result.
     * RESULT_OK stores the picked Place, shows its name and clears the error, while RESULT_ERROR
     * reads the status and shows a toast. A cancelled search leaves the earlier value in place.
     * Only the male branch sets the next-focus target to the confirm checkbox.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == malePlaceRequestCode) {
            rootView.findViewById(R.id.progresslayout).setVisibility(View.GONE);
            if (resultCode == Activity.RESULT_OK) {
                malePlace = Autocomplete.getPlaceFromIntent(data);
                malePlaceView.setText(malePlace.getName());
                malePlaceView.setNextFocusDownId(R.id.confirmDetails);
                malePlaceView.setError(null);
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Autocomplete.getStatusFromIntent(data);
                Toast.makeText(requireActivity(), R.string.serverErrorString, Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == femalePlaceRequestCode) {
            rootView.findViewById(R.id.progresslayout).setVisibility(View.GONE);
            if (resultCode == Activity.RESULT_OK) {
                femalePlace = Autocomplete.getPlaceFromIntent(data);
                femalePlaceView.setText(femalePlace.getName());
                femalePlaceView.setError(null);
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Autocomplete.getStatusFromIntent(data);
                Toast.makeText(requireActivity(), R.string.serverErrorString, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.hideKeyboard();
    }

    /**
     * Non-cancelable, so it closes only through CONFIRM or EDIT. It shows the trimmed names,
     * dates, times and places of both people but none of the contact fields.
     */
    public void showConfirmDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(false);
        View dialogView = getLayoutInflater().inflate(R.layout.confirm_details, null);
        TextView maleNameText = dialogView.findViewById(R.id.m_name);
        TextView maleDobText = dialogView.findViewById(R.id.m_date);
        TextView maleTobText = dialogView.findViewById(R.id.m_time);
        TextView malePobText = dialogView.findViewById(R.id.m_place);
        TextView femaleNameText = dialogView.findViewById(R.id.f_name);
        TextView femaleDobText = dialogView.findViewById(R.id.f_date);
        TextView femaleTobText = dialogView.findViewById(R.id.f_time);
        TextView femalePobText = dialogView.findViewById(R.id.f_place);
        maleNameText.setText(maleNameInput.getText().toString().trim());
        maleDobText.setText(maleDobView.getText().toString().trim());
        maleTobText.setText(maleTobView.getText().toString().trim());
        malePobText.setText(malePlaceView.getText().toString().trim());
        femaleNameText.setText(femaleNameInput.getText().toString().trim());
        femaleDobText.setText(femaleDobView.getText().toString().trim());
        femaleTobText.setText(femaleTobView.getText().toString().trim());
        femalePobText.setText(femalePlaceView.getText().toString().trim());

        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setTitle(R.string.omastro_form);
        alertDialogBuilder.setPositiveButton("CONFIRM", (dialog, which) -> {
            onConfirmPositive(dialog, which);
        });
        alertDialogBuilder.setNegativeButton("EDIT", (dialog, which) -> {
            onConfirmNegative(dialog, which);
        });
        alertDialogBuilder.create().show();
    }

    /**
     * Missing keys become "". The stored dob in dd-MM-yyyy is shown as dd-MMM-yyyy. Invalid JSON
     * is printed, and whatever was set before the failing step stays.
     */
    public void fillFemaleDetails(String femaleFormCache) {

        try {
            JSONObject femaledetails = new JSONObject(femaleFormCache);
            this.femaleDobView.setText(this.toDisplayDate(femaledetails.optString("dob")));
            this.femaleTobView.setText(femaledetails.optString("tob"));
            this.femaleNameInput.setText(femaledetails.optString("name"));
            this.femalePlaceView.setText(femaledetails.optString("pob"));
            // Kept for the case where no place is picked after this fill. saveDraft and submitForm
            // then send these instead of Place data.
            femalePlaceGeo = femaledetails.optString("geoLocation");
            femalePlaceAddress = femaledetails.optString("address");
            femalePlace = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Male counterpart of fillFemaleDetails, with the same keys and the same reset of the picked
     * Place.
     */
    public void fillMaleDetails(String maleFormCache) {
        try {
            JSONObject maledetails = new JSONObject(maleFormCache);
            this.maleDobView.setText(this.toDisplayDate(maledetails.optString("dob")));
            this.maleTobView.setText(maledetails.optString("tob"));
            this.maleNameInput.setText(maledetails.optString("name"));
            this.malePlaceView.setText(maledetails.optString("pob"));
            this.malePlaceGeo = maledetails.optString("geoLocation");
            this.malePlaceAddress = maledetails.optString("address");
            this.malePlace = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts the 24-hour picker value to 12-hour text: 0 becomes 12 AM, 12 stays 12 PM, 13
     * becomes 1 PM and 9 stays 9 AM. Minutes under ten get a leading zero but the hour does not,
     * so 13:05 shows as "1:05 PM".
     */
    private static void setTimeFromPicker(TextView targetView, TimePicker timePicker, int hourOfDay, int minutes) {
        String noon = "AM";
        if (hourOfDay > 12) {
            hourOfDay -= 12;
            noon = "PM";
        } else if (hourOfDay == 0) {
            hourOfDay += 12;
            noon = "AM";
        } else if (hourOfDay == 12) {
            noon = "PM";
        } else {
            noon = "AM";
        }

        String minuteString = minutes < 10 ? "0" + minutes : String.valueOf(minutes);


        targetView.setText(hourOfDay + ":" + minuteString + " " + noon);
        targetView.setError(null);
    }

    /**
     * Always opens at the current time in 12-hour mode, not at the time already shown.
     */
    public void openTimePicker(TextView targetView) {
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(requireActivity(), (timePicker, hourOfDay, minutes) -> setTimeFromPicker(targetView, timePicker, hourOfDay, minutes), hour, minute, false);
        timePickerDialog.show();


    }

    /**
     * Writes each person as a separate JSON draft keyed by formType plus "_F" or "_M" and the
     * trimmed name, and each draft also carries the shared contact fields, so picking that name
     * later restores the person. Dates are stored as dd-MM-yyyy. A picked Place supplies its
     * address and LatLng.toString(); otherwise the values from the last fill are saved. Errors are
     * printed and not rethrown.
     */
    public void saveDraft() {
        try {
            HashMap<String, String> femaleFormDetails = new HashMap<>();
            femaleFormDetails.put("name", femaleNameInput.getText().toString().trim());
            femaleFormDetails.put("dob", this.toApiDate(femaleDobView.getText().toString().trim()));
            femaleFormDetails.put("tob", femaleTobView.getText().toString().trim());
            femaleFormDetails.put("pob", femalePlaceView.getText().toString().trim());
            if (femalePlace != null) {
                femaleFormDetails.put("address", femalePlace.getAddress() != null ? femalePlace.getAddress().trim() : "");
                femaleFormDetails.put("geoLocation", femalePlace.getLatLng() != null ? femalePlace.getLatLng().toString().trim() : "");
            } else {
                femaleFormDetails.put("address", femalePlaceAddress);
                femaleFormDetails.put("geoLocation", femalePlaceGeo);
            }
            femaleFormDetails.put("phone", phoneField.getText().toString().trim());
            femaleFormDetails.put("isWhatsApp", whatsAppCheck.isChecked() ? "Y" : "N");
            femaleFormDetails.put("pavaamsam", pavaamsamCheck.isChecked() ? "Y" : "N");
            femaleFormDetails.put("email", emailField.getText().toString().trim());
            femaleFormDetails.put("userName", userNameField.getText().toString().trim());
            HashMap<String, String> maleFormDetails = new HashMap<>();
            maleFormDetails.put("name", maleNameInput.getText().toString().trim());
            maleFormDetails.put("dob", this.toApiDate(maleDobView.getText().toString().trim()));
            maleFormDetails.put("tob", maleTobView.getText().toString().trim());
            maleFormDetails.put("pob", malePlaceView.getText().toString().trim());
            if (malePlace != null) {
                maleFormDetails.put("address", malePlace.getAddress() != null ? malePlace.getAddress().trim() : "");
                maleFormDetails.put("geoLocation", malePlace.getLatLng() != null ? malePlace.getLatLng().toString().trim() : "");
            } else {
                maleFormDetails.put("address", malePlaceAddress);
                maleFormDetails.put("geoLocation", malePlaceGeo);
            }
            maleFormDetails.put("phone", phoneField.getText().toString().trim());
            maleFormDetails.put("isWhatsApp", whatsAppCheck.isChecked() ? "Y" : "N");
            maleFormDetails.put("pavaamsam", pavaamsamCheck.isChecked() ? "Y" : "N");
            maleFormDetails.put("email", emailField.getText().toString().trim());
            maleFormDetails.put("userName", userNameField.getText().toString().trim());
            this.draftStore.openDatabase();
            this.draftStore.saveFormCache(formType + "_F", femaleNameInput.getText().toString().trim(), new JSONObject(femaleFormDetails).toString());
            this.draftStore.saveFormCache(formType + "_M", maleNameInput.getText().toString().trim(), new JSONObject(maleFormDetails).toString());
            this.draftStore.closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the stored dd-MM-yyyy form into the displayed dd-MMM-yyyy, for example "05-03-1990" to
     * "05-Mar-1990". Null, empty or unparseable input returns "". SimpleDateFormat is lenient by
     * default, so an out-of-range month such as 13 rolls into the next year instead of failing.
     */
    public String toDisplayDate(String dob) {
        if (dob != null && !dob.isEmpty()) {
            try {
                SimpleDateFormat simpledateformat = new SimpleDateFormat("dd-MM-yyyy");
                Date date = simpledateformat.parse(dob);
                simpledateformat = new SimpleDateFormat("dd-MMM-yyyy");
                return simpledateformat.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return "";
    }

    /**
     * Inverse of toDisplayDate: "05-Mar-1990" becomes "05-03-1990". The month name is parsed in
     * the device's default locale, and empty or unparseable text gives "".
     */
    public String toApiDate(String dob) {
        if (dob != null && !dob.isEmpty()) {
            try {
                SimpleDateFormat simpledateformat = new SimpleDateFormat("dd-MMM-yyyy");
                Date date = simpledateformat.parse(dob);
                simpledateformat = new SimpleDateFormat("dd-MM-yyyy");
                return simpledateformat.format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return "";
    }
    /**
     * Sends only after validateInputs passes and the confirm box is ticked. The JSON built here
     * uses untrimmed field text, while saveDraft trims. The draft is saved before the listener is
     * called. The edit path shows the progress view and calls editOrder with editOrderId; the
     * other path calls cancelOrder with cancelledOrderId. Neither path hides the progress view
     * here.
     */
    private void submitForm() {
        this.hideKeyboard();
        if (this.validateInputs()) {
            if (this.editToggle.isChecked()) {
                HashMap<String, String> params = new HashMap<>();
                params.put("female_name", this.femaleNameInput.getText().toString());
                params.put("female_dob", this.toApiDate(this.femaleDobView.getText().toString()));
                params.put("female_tob", this.femaleTobView.getText().toString());
                params.put("female_pob", this.femalePlaceView.getText().toString());
                if (this.femalePlace != null) {
                    params.put("female_address", this.femalePlace.getAddress() != null ? this.femalePlace.getAddress() : "");
                    params.put("female_geoLocation", this.femalePlace.getLatLng() != null ? this.femalePlace.getLatLng().toString() : "");
                } else {
                    params.put("female_address", this.femalePlaceAddress);
                    params.put("female_geoLocation", this.femalePlaceGeo);
                }
                params.put("male_name", this.maleNameInput.getText().toString());
                params.put("male_dob", this.toApiDate(this.maleDobView.getText().toString()));
                params.put("male_tob", this.maleTobView.getText().toString());
                params.put("male_pob", this.malePlaceView.getText().toString());
                if (this.malePlace != null) {
                    params.put("male_address", this.malePlace.getAddress() != null ? this.malePlace.getAddress() : "");
                    params.put("male_geoLocation", this.malePlace.getLatLng() != null ? this.malePlace.getLatLng().toString() : "");
                } else {
                    params.put("male_address", this.malePlaceAddress);
                    params.put("male_geoLocation", this.malePlaceGeo);
                }

                params.put("phone", this.phoneField.getText().toString());
                params.put("isWhatsApp", this.whatsAppCheck.isChecked() ? "Y" : "N");
                params.put("pavaamsam", this.pavaamsamCheck.isChecked() ? "Y" : "N");
                params.put("email", this.emailField.getText().toString());
                params.put("userName", this.userNameField.getText().toString());
                params.put("selectedService", this.selectedService);
                try {
                    this.saveDraft();
                    JSONObject personJSON = new JSONObject(params);
                    if (this.canEdit.equalsIgnoreCase("Y")) {
                        this.rootView.findViewById(R.id.progresslayout).setVisibility(View.VISIBLE);
                        formCallback.editOrder(formType, productId, personJSON.toString(), editOrderId);
                    } else {
                        formCallback.cancelOrder(formType, productId, personJSON.toString(), cancelledOrderId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Without confirmation, the user is told to confirm and the form scrolls to its
                // bottom.
                Toast.makeText(requireActivity(), R.string.error_confirm_details, Toast.LENGTH_SHORT).show();
                ScrollView scrollview = this.rootView.findViewById(R.id.scrollFrom);
                scrollview.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }
    }
}
