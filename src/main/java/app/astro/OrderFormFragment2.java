/*
 * Shows an order details form with name, phone, email and a free-text question, and passes the
 * entered data as JSON to the hosting activity's OrderFormListener through editOrder or
 * cancelOrder. When an edit or cancelled order id arrives in the arguments, loadFormDetails
 * fetches that order's details by POST, and handleFormResponse writes them into the fields through
 * fillFields. Ticking the confirm box validates the fields and opens a confirmation dialog whose
 * CONFIRM button runs submitForm. submitForm also stores the data in AppDataStore, so a name
 * picked later from the autocomplete list refills the form.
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderFormFragment2 extends Fragment {

    /**
     * Set in onAttach from the hosting activity; submitForm gives it the finished JSON together
     * with the product and order ids.
     */
    private OrderFormListener submitter;
    private AutoCompleteTextView nameInput;
    private EditText phoneInput, emailInput, questionInput;
    /**
     * Cached names for this fType, read once when the view is built and used as the name
     * dropdown's items.
     */
    private ArrayList suggestions;
    private View rootView;
    private AppCompatCheckBox confirmCheckBox;
    private int unusedCount = 1;
    private String productId = "";
    private String productTitle = "";
    private String fType = "";
    /**
     * Taken from the arguments: a non-empty order id triggers the server load, and canEdit "Y"
     * chooses Save and editOrder over Continue and cancelOrder.
     */
    private String cancelledOrderId = "";
    private String canEdit = "";
    private String editOrderId = "";
    /**
     * Copied unchanged into the submitted JSON under the selectedService key.
     */
    private String selectedService = "";
    private AppDataStore dbHelper;

    public OrderFormFragment2() {

    }

    /**
     * A host that is not an OrderFormListener is tolerated here, because the cast failure is
     * ignored.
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

        // Expects a non-null arguments Bundle, since every value below, including the button text
        // and whether details load, comes from it.
        Bundle args = getArguments();
        /** Get the arguments for the data to be loaded **/
        productId = args.getString("productId");
        fType = args.getString("fType");
        cancelledOrderId = args.getString("cancelledOrderId");
        editOrderId = args.getString("editOrderId");
        canEdit = args.getString("canEdit");
        selectedService = args.getString("selectedService");
        rootView = layoutInflater.inflate(R.layout.order_form_layout2, viewGroup, false);


        // Either non-blank id hides the same rZoomOnEdit view.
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

        SharedPreferences prefs = requireActivity().getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        nameInput = rootView.findViewById(R.id.eForm_Username);
        phoneInput = rootView.findViewById(R.id.eForm_UserPhone);
        emailInput = rootView.findViewById(R.id.eForm_UserEmail);
        questionInput = rootView.findViewById(R.id.eForm_UserQuestion);
        confirmCheckBox = rootView.findViewById(R.id.cDetails_Confirm);
        confirmCheckBox.setOnCheckedChangeListener(this::onConfirmToggled);
        // Prefilled from the stored USER_EMAIL before any server load, which may replace it.
        emailInput.setText(prefs.getString("USER_EMAIL", ""));


        // Called after the fields are bound, since it sets the adapter and click handler on the
        // name field.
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
     * Shows the progress holder in place of the form while the POST runs; the request is queued
     * under the OMASTRO_CANCEL_FORM_DETAILS tag.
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
                // The same parameters are sent whichever id is set, so the server receives both
                // order ids and canEdit every time.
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
     * Status "S" fills the fields from fDetails; any other status shows a toast and finishes the
     * host activity. Whatever the outcome, including null or unparseable text, the form is made
     * visible again afterwards.
     */
    private void handleFormResponse(String response) {

        if(response!=null) {

            try {
                JSONObject json = new JSONObject(response);

                String status = json.getString("status");

                if (status.equalsIgnoreCase("S")) {

                    JSONObject fDetails = json.getJSONObject("fDetails");
                    String formData = fDetails.toString();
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
     * Only ends the loading state; the form keeps whatever it already held.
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

        // With OMASTRO_CDIALOG set to anything but "Y", the tick is left alone and no dialog
        // appears, so the Continue button alone submits. Otherwise a tick on valid fields opens
        // the dialog, and every other change leaves the box unchecked.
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
        // The autocomplete has already put the picked suggestion into the field, so its text is
        // the cache key matching what submitForm saved.
        String selectedItem = nameInput.getText().toString();

        if (!selectedItem.isEmpty()) {

            dbHelper.openDatabase();
            String cache = dbHelper.getFormCache(fType, selectedItem);
            if (!cache.isEmpty()) {
                fillFields(cache);
            }
            dbHelper.closeDatabase();

            hideKeyboard();
            resetFocus();
            // Unticks so that the refilled details must be confirmed again.
            confirmCheckBox.setChecked(false);
        }
    }

    /** Dialog on Confirm Action **/
    private void onConfirmPositive(DialogInterface dialog, int which) {
        // The box is still ticked, so submitForm goes straight on to caching and handing off the
        // data.
        dialog.dismiss();
        submitForm();
    }

    /** Dialog on Edit Action **/
    private void onConfirmNegative(DialogInterface dialog, int which) {
        // Unticking returns to editing; the listener then sees isChecked false and opens no
        // dialog.
        confirmCheckBox.setChecked(false);
        dialog.dismiss();
    }

    /**
     * Validation runs first, so its errors show even when the box is unticked; an unticked box
     * then produces a toast and a scroll to the form's end. On success the JSON is cached under
     * fType and the trimmed name before the listener is called, so the cache is written even if
     * the host call throws. Exceptions are only logged.
     */
    private void submitForm() {

        hideKeyboard();
        if (validateInputs()) {
            if(confirmCheckBox.isChecked()) {
                Map<String,String> formData = new HashMap<>();
                formData.put("name", nameInput.getText().toString().trim());
                formData.put("phone", phoneInput.getText().toString().trim());
                formData.put("email", emailInput.getText().toString().trim());
                // The question is sent untrimmed, unlike the other fields, and fillFields does not
                // restore it from the cache.
                formData.put("question", questionInput.getText().toString());
                formData.put("selectedService",selectedService);
                try {
                    JSONObject tFormData = new JSONObject(formData);
                    dbHelper.openDatabase();
                    dbHelper.saveFormCache(fType, nameInput.getText().toString().trim(), tFormData.toString());
                    dbHelper.closeDatabase();
                    // canEdit "Y" sends editOrderId to editOrder; any other value sends
                    // cancelledOrderId to cancelOrder.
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
     * All three checks run regardless of earlier failures, so each invalid field shows its error
     * together, and fields that pass have their error cleared. Example: a valid name and email
     * with a bad phone return false, with the name and email errors cleared.
     */
    private boolean validateInputs() {
        boolean result = true;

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
     * Switching each field's focusability off and then on clears any focus it holds while leaving
     * it tappable; this covers phone, name and email.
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
    }

    /**
     * Needs a focused view for the window token; without one the keyboard is left alone, and
     * errors such as a detached fragment are only logged.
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
     * The dialog cannot be cancelled, so only CONFIRM or EDIT closes it; it echoes the trimmed
     * name, phone and email but leaves out the question.
     */
    public void showConfirmDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.order_confirm_dialog, null);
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
     * database only for the single read.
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
        // Closes the soft keyboard as the fragment detaches.
        hideKeyboard();
    }

    /**
     * Restores only email, phone and name; keys missing from the JSON give empty text through
     * optString, and JSON that fails to parse leaves all fields untouched.
     */
    public void fillFields(String formJson) {

        try {

            JSONObject cDetails = new JSONObject(formJson);
            emailInput.setText(cDetails.optString("email"));
            phoneInput.setText(cDetails.optString("phone"));
            nameInput.setText(cDetails.optString("name"));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}
