/*
 * Shows an order details form with name, phone, email, GST number and state, and hands the entered
 * data as JSON to the hosting activity's OrderFormListener through editOrder or cancelOrder.
 * onCreateView reads the arguments and wires the views. When an order id is given, it calls
 * loadFormDetails, whose POST response handleFormResponse parses and fillFields writes into the
 * fields. Ticking the confirm box validates the fields and opens a dialog whose CONFIRM button
 * runs submitForm, which also caches the data in AppDataStore under fType and the name. Picking a
 * cached name from the autocomplete list refills the form from that cache.
 */
package app.astro;

import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GstOrderFormFragment extends Fragment {

    /**
     * Cast from the hosting activity in onAttach and stays null when the activity does not
     * implement OrderFormListener; submitForm hands the finished JSON to it.
     */
    private OrderFormListener submitter;
    private AutoCompleteTextView nameInput;
    private EditText phoneInput, emailInput, gstInput;
    /**
     * Names saved in the form cache for this fType, loaded once in loadLocalList as the name
     * field's dropdown items.
     */
    private ArrayList suggestions;
    private View rootView;
    private AppCompatCheckBox confirmCheckBox;
    private int unusedCount = 1;
    private String productId = "";
    private String productTitle = "";
    private String fType = "";
    /**
     * A non-empty cancelledOrderId or editOrderId hides rZoomOnEdit and triggers loadFormDetails;
     * canEdit equal to "Y" in any case makes the button read Save and routes submitForm to
     * editOrder.
     */
    private String cancelledOrderId = "";
    private String canEdit = "";
    private String editOrderId = "";
    /**
     * State labels from the order_form_gst_state array; the spinner listener treats index 0 as no
     * choice, which validateInputs then rejects.
     */
    private String[] stateNames;
    private AppCompatSpinner stateSpinner;
    private String selectedService = "";
    private AppDataStore dbHelper;
    /**
     * Empty until the spinner moves off position 0; submitForm sends it trimmed as bState.
     */
    private String selectedState = "";

    public GstOrderFormFragment() {

    }

    /**
     * A failed cast is swallowed, so the fragment still attaches without a listener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            submitter = (OrderFormListener) context;
        } catch (ClassCastException castException) {
            /** The hosting activity does not implement the listener **/
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        // The arguments must be read before the views are wired, because canEdit sets the button
        // text and the order ids decide whether loadFormDetails runs.
        Bundle args = getArguments();
        /** Get the arguments for the data to be loaded **/
        productId = args.getString("productId");
        fType = args.getString("fType");
        cancelledOrderId = args.getString("cancelledOrderId");
        editOrderId = args.getString("editOrderId");
        canEdit = args.getString("canEdit");
        selectedService = args.getString("selectedService");
        rootView = layoutInflater.inflate(R.layout.order_gst_form_layout2, viewGroup, false);

        // Either id being non-blank hides the same rZoomOnEdit view, so edits and cancellations
        // look alike here.
        if (cancelledOrderId!=null && !cancelledOrderId.trim().isEmpty()) {
            rootView.findViewById(R.id.rZoomOnEdit).setVisibility(View.GONE);
        }
        if (editOrderId!=null && !editOrderId.trim().isEmpty()) {
            rootView.findViewById(R.id.rZoomOnEdit).setVisibility(View.GONE);
        }

        /** Set Details for Order Form **/
        ImageView imageView = rootView.findViewById(R.id.imgProductImage);
        imageView.setImageResource(R.drawable.order_new);
        TextView tTitle = rootView.findViewById(R.id.tTitle);
        tTitle.setText(R.string.omastro_order_confirm);

        TextView tProceed = rootView.findViewById(R.id.tProceed);
        tProceed.setText((canEdit.equalsIgnoreCase("Y") ? "Save" : "Continue"));
        tProceed.setOnClickListener(this::onSubmitClicked);

        // Used only to prefill the email from USER_EMAIL; with no stored value the field starts
        // empty, and a later server load may overwrite it.
        SharedPreferences prefs = requireActivity().getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        nameInput = rootView.findViewById(R.id.eForm_Username);
        phoneInput = rootView.findViewById(R.id.eForm_UserPhone);
        emailInput = rootView.findViewById(R.id.eForm_UserEmail);
        gstInput = rootView.findViewById(R.id.eGST_Number);
        stateSpinner = rootView.findViewById(R.id.G_AOForm_UserState);
        stateNames = getResources().getStringArray(R.array.order_form_gst_state);

        // simple_spinner_dropdown_item inflates a TextView subclass, which is why validateInputs
        // can cast getSelectedView() to TextView.
        ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(requireActivity(),
                android.R.layout.simple_spinner_dropdown_item, stateNames);
        stateSpinner.setAdapter(stateAdapter);
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Example: choosing position 4 stores stateNames[4], while going back to position
                // 0 clears the choice so validation fails again.
                if(position!=0){
                    selectedState = stateNames[position];
                } else {
                    selectedState = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        confirmCheckBox = rootView.findViewById(R.id.cDetails_Confirm);
        confirmCheckBox.setOnCheckedChangeListener(this::onConfirmToggled);
        emailInput.setText(prefs.getString("USER_EMAIL", ""));

        // Runs after nameInput is bound, since it attaches the suggestion adapter and item-click
        // handler to that same field.
        loadLocalList();

        if (cancelledOrderId!=null && !cancelledOrderId.isEmpty()) {
            loadFormDetails();
        }
        if (editOrderId!=null && !editOrderId.isEmpty()) {
            loadFormDetails();
        }

        return rootView;
    }

    /**
     * Hides the form behind the progress holder and POSTs to get_omastro_formdetails.php on the
     * OTC base URL; handleFormResponse or onFormError later shows the form again.
     */
    private void loadFormDetails(){

        rootView.findViewById(R.id.lFormHolder).setVisibility(View.GONE);
        rootView.findViewById(R.id.lProgressHolder).setVisibility(View.VISIBLE);

        UrlProvider urlProvider = new UrlProvider(getActivity());
        String baseURL = urlProvider.getUrlForKey("OTC");
        String url = baseURL + "/apps/api/get_omastro_formdetails.php";

        /** Set values for web request listening **/
        StringRequest webStringRequest = new StringRequest(Request.Method.POST, url,
                this::handleFormResponse,
                this::onFormError) {

            /** Pass the parameters for web request **/
            @Override
            protected Map<String, String> getParams() {
                // Built when Volley creates the request body, carrying app and user JSON with the
                // product id, both order ids and canEdit.
                Map<String, String> parameters = new HashMap<>();

                UserInfoProvider userInfo = new UserInfoProvider(getActivity());
                parameters.put("appDetails", userInfo.getAppInfoJson());
                parameters.put("userDetails", userInfo.getUserInfoJson());
                parameters.put("productId", productId);
                parameters.put("cancelledOrderId", cancelledOrderId);
                parameters.put("editOrderId", editOrderId);
                parameters.put("canEdit", canEdit);

                return parameters;
            }
        };

        //Add to volley
        VolleyManager.getInstance(getActivity()).addRequestWithTag(webStringRequest, "OMASTRO_CANCEL_FORM_DETAILS");

    }

    /**
     * Volley delivers this on the main thread, so the views can be changed here. A status of "S"
     * in any case fills the form from fDetails; any other status shows an error toast and finishes
     * the activity. Parse errors are only logged, and the form is shown and the progress hidden in
     * every case, including a null response.
     */
    private void handleFormResponse(String response) {

        if(response!=null) {

            try {
                JSONObject json = new JSONObject(response);

                String status = json.getString("status");

                if (status.equalsIgnoreCase("S")) {

                    JSONObject fDetails = json.getJSONObject("fDetails");
                    String formData = fDetails.toString();
                    // fDetails goes back to text because fillFields takes the same JSON string
                    // format the local cache stores.
                    fillFields(formData);
                } else {
                    if(requireActivity()!=null) {
                        Toast.makeText(requireActivity(), R.string.omastro_order_form_error, Toast.LENGTH_SHORT).show();
                        requireActivity().finish();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        rootView.findViewById(R.id.lFormHolder).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.lProgressHolder).setVisibility(View.GONE);

    }


    /**
     * On a network failure the form is shown again without server data, so the user can fill it in
     * by hand.
     */
    private void onFormError(VolleyError error) {
        rootView.findViewById(R.id.lFormHolder).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.lProgressHolder).setVisibility(View.GONE);
    }

    /** Method for submission action **/
    private void onSubmitClicked(View view) {
        submitForm();
    }

    /** Method for Confirm Check Box **/
    private void onConfirmToggled(CompoundButton buttonView, boolean isChecked) {
        // Only acts when OMASTRO_CDIALOG is "Y", the default; otherwise the tick stays as the user
        // set it. A tick on valid fields opens the dialog, and any other change forces the box
        // off. The repeated setChecked(false) fires no new change because the state is already
        // off, so the listener does not loop.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String isCDialog = prefs.getString("OMASTRO_CDIALOG", "Y");
        if(isCDialog.equalsIgnoreCase("Y")) {
            resetFocus();
            if (isChecked && validateInputs()) {
                showConfirmDialog();
            } else {
                confirmCheckBox.setChecked(false);
            }
        }
    }

    /** Listener for Auto Complete Action **/
    private void onNameSuggestionSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reads the field rather than the parent's item, because the autocomplete has already
        // replaced the text with the chosen suggestion; this text is the cache key that submitForm
        // saved.
        String selectedItem = nameInput.getText().toString();

        if (!selectedItem.isEmpty()) {

            dbHelper.openDatabase();
            String cache = dbHelper.getFormCache(fType, selectedItem);
            // An empty result means nothing is cached for that name under this fType, and the
            // fields are left as they are.
            if (!cache.isEmpty()) {
                fillFields(cache);
            }
            dbHelper.closeDatabase();

            hideKeyboard();
            resetFocus();
            // The fields may have just changed, so any earlier confirmation is withdrawn and must
            // be given again.
            confirmCheckBox.setChecked(false);
        }
    }

    /** Dialog on Confirm Action **/
    private void onConfirmPositive(DialogInterface dialog, int which) {
        // The box is still checked here, so submitForm passes its checkbox test and sends the
        // data.
        dialog.dismiss();
        submitForm();
    }

    /** Dialog on Edit Action **/
    private void onConfirmNegative(DialogInterface dialog, int which) {
        // Unchecking returns the user to editing; onConfirmToggled then sees isChecked false and
        // does not reopen the dialog.
        confirmCheckBox.setChecked(false);
        dialog.dismiss();
    }



    /**
     * Needs valid fields and a ticked box; without the tick it shows a toast and scrolls the form
     * to its bottom. The JSON uses the keys fillFields reads (name, phone, email, bGst, bState),
     * so a cached entry restores the form, while question, bAddress and bPinCode are sent empty.
     * The data is cached first, then sent to editOrder with editOrderId when canEdit is "Y", or
     * otherwise to cancelOrder with cancelledOrderId. Exceptions are only logged.
     */
    private void submitForm() {

        hideKeyboard();
        if (validateInputs()) {
            if(confirmCheckBox.isChecked()) {
                Map<String,String> formData = new HashMap<>();
                formData.put("name",nameInput.getText().toString().trim());
                formData.put("phone",phoneInput.getText().toString().trim());
                formData.put("email",emailInput.getText().toString().trim());
                formData.put("question", "");
                formData.put("selectedService", selectedService);
                formData.put("bAddress", "");
                formData.put("bPinCode", "");
                formData.put("bState", selectedState.trim());
                formData.put("bGst", gstInput.getText().toString().trim());
                try {
                    JSONObject tFormData = new JSONObject(formData);
                    dbHelper.openDatabase();
                    // A name saved here joins the suggestions only when the view is next created,
                    // since loadLocalList runs only from onCreateView.
                    dbHelper.saveFormCache(fType, nameInput.getText().toString().trim(), tFormData.toString());
                    dbHelper.closeDatabase();
                    if(canEdit.equalsIgnoreCase("Y")){
                        submitter.editOrder(fType, productId, tFormData.toString(), editOrderId);
                    } else {
                        submitter.cancelOrder(fType, productId, tFormData.toString(), cancelledOrderId);
                    }
                } catch(Exception ex){
                    ex.printStackTrace();
                }
            } else {
                Toast.makeText(requireActivity(),R.string.err_consecutive_no_tag,Toast.LENGTH_SHORT).show();
                ScrollView scrollView = rootView.findViewById(R.id.rltOForm);
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }
    }


    /**
     * Every check runs even after a failure, so all bad fields show their errors at once, and a
     * field that passes has its error cleared. Example: a blank state with a valid email returns
     * false, with the spinner marked and the email error cleared.
     */
    private boolean validateInputs() {
        boolean result = true;

        // The error goes on the spinner's shown TextView because a spinner has no setError of its
        // own.
        if (selectedState.isEmpty()) {
            ((TextView) stateSpinner.getSelectedView()).setError(requireActivity().getResources().getString(
                    R.string.err_state));
            result = false;
        } else {
            ((TextView) stateSpinner.getSelectedView()).setError(null);
        }
        /** Validate from InputValidator Class **/
        if (!InputValidator.validateEmailEditText(emailInput.getText().toString().trim(), emailInput)) {
            result = false;
        } else {
            emailInput.setError(null);
        }
        if (!InputValidator.validatePhoneNumber(phoneInput.getText().toString().trim(), phoneInput)) {
            result = false;
        } else {
            phoneInput.setError(null);
        }

        if (!InputValidator.validateAlphaAutoComplete(nameInput.getText().toString().trim(),nameInput,requireActivity().getString(R.string.err_alpha_name))) {
            result = false;
        } else {
            nameInput.setError(null);
        }

        return result;
    }

    /**
     * Setting focusable to false drops focus from a field that holds it, and setting it back to
     * true keeps the field tappable, so each group of four calls clears focus without disabling
     * the input.
     */
    public void resetFocus() {

        phoneInput.setFocusableInTouchMode(false);
        phoneInput.setFocusable(false);
        phoneInput.setFocusableInTouchMode(true);
        phoneInput.setFocusable(true);
        nameInput.setFocusableInTouchMode(false);
        nameInput.setFocusable(false);
        nameInput.setFocusableInTouchMode(true);
        nameInput.setFocusable(true);
        emailInput.setFocusableInTouchMode(false);
        emailInput.setFocusable(false);
        emailInput.setFocusableInTouchMode(true);
        emailInput.setFocusable(true);
        gstInput.setFocusableInTouchMode(false);
        gstInput.setFocusable(false);
        gstInput.setFocusableInTouchMode(true);
        gstInput.setFocusable(true);
    }

    /**
     * Takes the window token from the activity's focused view; with no focused view nothing
     * happens, and failures, such as no attached activity, are only logged.
     */
    public void hideKeyboard() {

        try {
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            View view = requireActivity().getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The dialog cannot be cancelled, so only CONFIRM (submit) or EDIT (untick) closes it; it
     * echoes the trimmed name, phone and email but not the GST number or state.
     */
    public void showConfirmDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.order_gst_confirm_dialog, null);
        TextView uName = dialogView.findViewById(R.id.tCD_Name);
        TextView uPhone = dialogView.findViewById(R.id.tCD_Phone);
        TextView uEmail = dialogView.findViewById(R.id.tCD_Email);

        uName.setText(nameInput.getText().toString().trim());
        uPhone.setText(phoneInput.getText().toString().trim());
        uEmail.setText(emailInput.getText().toString().trim());

        builder.setView(dialogView);

        builder.setTitle(R.string.omastro_order_confirm);
        builder.setPositiveButton("CONFIRM", this::onConfirmPositive);
        builder.setNegativeButton("EDIT", this::onConfirmNegative);

        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Creates the dbHelper that the suggestion handler and submitForm reuse later, and opens the
     * database only around the single read of names for fType.
     */
    private void loadLocalList() {

        dbHelper = new AppDataStore(requireActivity(), requireActivity());
        dbHelper.openDatabase();
        suggestions = dbHelper.getFormCacheNames(fType);
        dbHelper.closeDatabase();

        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_dropdown_item_1line, suggestions);
        AutoCompleteTextView autoCompleteTextView = rootView.findViewById(R.id.eForm_Username);
        autoCompleteTextView.setAdapter(adapter);
        autoCompleteTextView.setOnItemClickListener(this::onNameSuggestionSelected);
    }


    @Override
    public void onDetach(){
        super.onDetach();
        // Closes the soft keyboard as the fragment leaves; hideKeyboard logs the failure if the
        // activity can no longer be reached.
        hideKeyboard();
    }

    /**
     * Takes JSON from the server or the cache, and keys missing from it become empty text through
     * optString. The state is selected only when it is non-empty and found in stateNames, and
     * setSelection then fires the spinner listener that updates selectedState. Example: a bState
     * equal to stateNames[3] selects position 3 and sets selectedState to that name. Malformed
     * JSON is logged and leaves every field untouched.
     */
    public void fillFields(String formJson) {

        try {

            JSONObject cDetails = new JSONObject(formJson);
            emailInput.setText(cDetails.optString("email"));
            phoneInput.setText(cDetails.optString("phone"));
            nameInput.setText(cDetails.optString("name"));
            gstInput.setText(cDetails.optString("bGst"));

            String state = cDetails.optString("bState");

            if(Arrays.asList(stateNames).contains(state) && !state.isEmpty()){
                for(int pos=0; pos<stateNames.length; pos++){
                    if(state.equals(stateNames[pos])){
                        stateSpinner.setSelection(pos);
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}
