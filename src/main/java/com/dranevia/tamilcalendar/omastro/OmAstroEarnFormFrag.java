/*
 * Reads its order context from the fragment arguments, prefills a saved email, and offers
 * previously used names whose cached answers refill the form when picked. When a cancelled or
 * edited order id is given, it first fetches that order's details from the server and prefills the
 * fields while a progress view hides the form. Billing state comes from a spinner whose first
 * entry means none chosen, and the declaration checkbox gates submission, optionally through a
 * confirmation dialog. Submitting validates every field and caches the answers, then calls
 * editOrder when canEdit is Y and cancelOrder otherwise.
 */
package com.dranevia.tamilcalendar.omastro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The order form for name, phone, email, billing state and GST. Each submission is stored locally
 * per form type and name, then handed to the host activity through OrderFormListener.
 */
public class OmAstroEarnFormFrag extends Fragment {

    private View rootView;
    private EditText phoneEdit, emailEdit, gstEdit;
    private AutoCompleteTextView nameEdit;

    private OrderFormListener listener;
    private AppDataStore formStore;
    private ArrayList<String> suggestedNames;
    private AppCompatSpinner stateSpinner;
    private AppCompatCheckBox declareCheckBox;
    /**
     * Filled from the fragment arguments in onCreateView. billingState instead tracks the spinner
     * and stays empty while its first entry is selected.
     */
    private String productId = "", productName = "", formType = "",
            cancelledOrderId = "",
            canEdit = "",
            editOrderId = "",
            selectedService = "",
            billingState = "";

    private int defaultIndex = 1;
    /**
     * Loaded from R.array.state_names; the spinner listener treats index 0 as no state chosen.
     */
    private String[] stateNames;

    /**
     * Runs every check without stopping at the first failure, so all invalid fields show their
     * errors together. The billing check must stay first because its success branch sets the flag
     * to true outright, and placed later it would erase an earlier failure. The later checks only
     * AND into the flag.
     */
    private boolean validateForm() {
        boolean isValidateForm = true;

        // The error is set on the spinner's selected row view, which the
        // simple_spinner_dropdown_item layout makes a TextView.
        if (billingState.isEmpty()) {

            ((TextView) stateSpinner.getSelectedView()).
                    setError(requireActivity().getResources().getString(R.string.otc_validation_billing_state_tm));
            isValidateForm = false;
        } else {
            ((TextView) stateSpinner.getSelectedView()).setError(null);
            isValidateForm = true;

        }

        // Only a passing field has its error cleared here; a failing one just clears the flag.
        if (!InputValidator.validateEmailEditText(emailEdit.getText().toString().trim(), emailEdit)) {
            isValidateForm = false;
        } else {
            emailEdit.setError(null);
            isValidateForm = isValidateForm && true;
        }
        if (!InputValidator.validatePhoneNumber(phoneEdit.getText().toString().trim(), phoneEdit)) {
            isValidateForm = false;
        } else {
            phoneEdit.setError(null);
            isValidateForm = isValidateForm && true;
        }
        if (!InputValidator.validateRequiredView(nameEdit.getText().toString().trim(), nameEdit,
                requireActivity().getString(R.string.otc_validation_name_tm))) {
            isValidateForm = false;
        } else {
            nameEdit.setError(null);
            isValidateForm = isValidateForm && true;
        }
        return isValidateForm;
    }

    /**
     * Hides the form behind the progress view and posts the product and order ids to the
     * form-details endpoint. Visibility is restored after any response or network error.
     */
    private void loadFormDetails() {

        rootView.findViewById(R.id.form_container).setVisibility(View.GONE);
        rootView.findViewById(R.id.progress_async).setVisibility(View.VISIBLE);
        UrlProvider serverConfig = new UrlProvider(getActivity());


        String apiURL = serverConfig.resolveUrl("OTC") + "/apps/api/get_omastro_formdetails.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                apiURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        if (response != null) {
                            try {
                                JSONObject responseJson = new JSONObject(response);
                                // Status S fills the fields from the fDetails object. Any other
                                // status shows a toast and finishes the activity. A parse error is
                                // printed and leaves the fields as they were.
                                if (responseJson.getString("status").equalsIgnoreCase("S")) {

                                    fillForm(responseJson.getJSONObject("fDetails").toString());

                                } else {

                                    if (requireActivity() != null) {

                                        Toast.makeText(requireActivity(), R.string.exit_section, Toast.LENGTH_SHORT).show();
                                        requireActivity().finish();

                                    }
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Runs after success, a failure status and a parse error alike, so the
                        // progress view does not stay up once a response arrives.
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
            // Volley calls this when it builds the POST body, so the request carries the field
            // values current at that moment.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                UserInfoProvider deviceInfo = new UserInfoProvider(getActivity());


                params.put("appDetails", deviceInfo.getAppInfoJson());
                params.put("userDetails", deviceInfo.getUserInfoJson());
                params.put("productId", productId);
                params.put("cancelledOrderId", cancelledOrderId);
                params.put("editOrderId", editOrderId);
                params.put("canEdit", canEdit);

                return params;
            }
        };

        // The same tag is used whether the details are for a cancelled or an edited order.
        VolleyManager.getInstance(getActivity()).addRequestWithTag(stringRequest,
                "OMASTRO_CANCEL_FORM_DETAILS");
    }

    /**
     * Runs from the place-order button and from dialog confirmation. Invalid input only shows
     * field errors. An unchecked declaration shows a toast and scrolls to the bottom of the form
     * instead.
     */
    private void submitForm() {


        hideKeyboard();
        if (validateForm()) {
            if (declareCheckBox.isChecked()) {

                HashMap<String, String> params = new HashMap<>();


                params.put("name", nameEdit.getText().toString().trim());
                params.put("phone", phoneEdit.getText().toString().trim());
                params.put("email", emailEdit.getText().toString().trim());
                // question, bAddress and bPinCode are always sent empty. The other keys match what
                // fillForm reads, so a cached entry can refill the form.
                params.put("question", "");
                params.put("selectedService", selectedService);

                // billing
                params.put("bAddress", "");
                params.put("bPinCode", "");
                params.put("bState", billingState.trim());
                params.put("bGst", gstEdit.getText().toString().trim());


                try {
                    JSONObject formJson = new JSONObject(params);
                    // The cache entry, keyed by form type and trimmed name, is written before the
                    // listener call, so it is kept even if the handoff throws.
                    formStore.openDatabase();
                    formStore.saveFormCache(formType, nameEdit.getText().toString().trim(), formJson.toString());
                    formStore.closeDatabase();
                    // Y in any case routes to editOrder with editOrderId; every other value goes
                    // to cancelOrder with cancelledOrderId.
                    if (canEdit.equalsIgnoreCase("Y")) {

                        listener.editOrder(formType, productId, formJson.toString(), editOrderId);


                    } else {
                        listener.cancelOrder(formType, productId, formJson.toString(),
                                cancelledOrderId);

                    }

                } catch (Exception e) {
                    // Exceptions from the store or the listener are printed, and the form stays
                    // open.
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(requireActivity(), R.string.otc_declare_toast, Toast.LENGTH_SHORT).show();

                final ScrollView mainScrollView = ((ScrollView) rootView.findViewById(R.id.scroll_view));
                mainScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }

    }


    /**
     * Refresh Focus to All EditTexts
     */
    public void refreshFocus() {

        // Turning focusability off and back on drops focus from whichever field holds it, and
        // every field can take focus again afterwards. The same two steps are applied to each of
        // the four fields.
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

        gstEdit.setFocusableInTouchMode(false);
        gstEdit.setFocusable(false);
        gstEdit.setFocusableInTouchMode(true);
        gstEdit.setFocusable(true);
    }

    /**
     * hideKeyboard
     */
    public void hideKeyboard() {

        try {

            View view;
            // The window token comes from the activity's focused view; with nothing focused, the
            // keyboard is left alone. Exceptions, such as requireActivity failing when the
            // fragment is not attached, are printed.
            view = requireActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The dialog cannot be cancelled, so it closes only through CONFIRM or EDIT. CONFIRM submits,
     * which validates again. EDIT clears the declaration box, so the user must check it again
     * before submitting.
     */
    public void showConfirmDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);

        // Inflated without a parent because the dialog provides the container. Only name, phone
        // and email are previewed, not state or GST.
        @SuppressLint("InflateParams") final View preview_view = getLayoutInflater().inflate(R.layout.omastro_earn_form_preview, null);


        TextView name_view = preview_view.findViewById(R.id.name_preview);
        TextView phone_view = preview_view.findViewById(R.id.phone_preview);
        TextView email_view = preview_view.findViewById(R.id.email_preview);

        name_view.setText(nameEdit.getText().toString().trim());
        phone_view.setText(phoneEdit.getText().toString().trim());

        email_view.setText(emailEdit.getText().toString().trim());


        builder.setView(preview_view);

        builder.setTitle(R.string.form_name);

        builder.setPositiveButton("CONFIRM",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        submitForm();
                    }
                });
        builder.setNegativeButton("EDIT", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                declareCheckBox.setChecked(false);
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Missing keys become empty strings through optString. A malformed string is printed and
     * changes nothing. The state is applied only when it is non-empty and listed in stateNames,
     * and an unknown state leaves the spinner as it was.
     */
    public void fillForm(String formData) {

        try {
            JSONObject formJson = new JSONObject(formData);

            emailEdit.setText(formJson.optString("email"));
            phoneEdit.setText(formJson.optString("phone"));
            nameEdit.setText(formJson.optString("name"));
            gstEdit.setText(formJson.optString("bGst"));

            String _billinState = formJson.optString("bState");
            List<String> arr = Arrays.asList(stateNames);
            if (arr.contains(_billinState) && !_billinState.isEmpty()) {

                // Every index is checked, so if a name appeared twice the last match would be
                // selected. setSelection fires the spinner listener, which updates billingState.
                for (int e = 0, len = stateNames.length; e < len; e++) {

                    if (_billinState.equals(stateNames[e])) {

                        stateSpinner.setSelection(e);
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement OrderFormListener leaves the listener null.
            listener = (OrderFormListener) context;
        } catch (ClassCastException e) {
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Each argument is read without a default. canEdit, cancelledOrderId and editOrderId are
        // later called as strings, so the host must supply them.
        Bundle bundle = getArguments();

        productId = bundle.getString("productId");

        formType = bundle.getString("fType");
        cancelledOrderId = bundle.getString("cancelledOrderId");

        editOrderId = bundle.getString("editOrderId");
        canEdit = bundle.getString("canEdit");
        selectedService = bundle.getString("selectedService");

        rootView = inflater.inflate(R.layout.omastro_earn_form, container, false);

        // The menu button is hidden when the form is reopened for either a cancelled or an edited
        // order.
        if (cancelledOrderId != null && !cancelledOrderId.trim().isEmpty()) {

            rootView.findViewById(R.id.open_menu).setVisibility(View.GONE);
        }

        if (editOrderId != null && !editOrderId.trim().isEmpty()) {

            rootView.findViewById(R.id.open_menu).setVisibility(View.GONE);
        }

        ((ImageView) rootView.findViewById(R.id.close)).setImageResource(R.drawable.back);
        ((TextView) rootView.findViewById(R.id.section_title)).setText(R.string.form_name);
        TextView placeOrderButton = rootView.findViewById(R.id.place_order);
        // This button submits directly, without the confirmation dialog. Its label is Save only
        // when canEdit is Y.
        placeOrderButton.setText(canEdit.equalsIgnoreCase("Y") ? "Save" : "Continue");
        placeOrderButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                submitForm();
            }
        });
        // This named preference file supplies the saved email filled in below; the checkbox
        // listener reads the default preferences instead.
        SharedPreferences prefs = requireActivity().getSharedPreferences
                ("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        nameEdit = rootView.findViewById(R.id.name_edittext);

        phoneEdit = ((EditText) rootView.findViewById(R.id.phone_number));
        emailEdit = ((EditText) rootView.findViewById(R.id.email_edittext));

        gstEdit = ((EditText) rootView.findViewById(R.id.gst_number));

        stateSpinner = ((AppCompatSpinner) rootView.findViewById(R.id.billing_state));


        stateNames = getResources().getStringArray(R.array.state_names);

        ArrayAdapter<String> searchAdapter = new ArrayAdapter<>(
                requireActivity(), android.R.layout.simple_spinner_dropdown_item,
                stateNames);
        stateSpinner.setAdapter(searchAdapter);

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                // Position 0 is the first, no-state entry, so it clears billingState and makes
                // validateForm mark the spinner.
                if (position != 0) {

                    billingState = stateNames[position];

                } else {
                    billingState = "";

                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        declareCheckBox = ((AppCompatCheckBox) rootView.findViewById(R.id.declare_info));

        declareCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // When OMASTRO_CDIALOG is anything but Y (Y is the default), the box toggles
                // freely with no validation or dialog.
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

                if (prefs.getString("OMASTRO_CDIALOG", "Y").equalsIgnoreCase("Y")) {
                    refreshFocus();
                    // The box stays checked only on a valid form, which opens the confirmation;
                    // otherwise it is forced off. That uncheck runs this listener again with
                    // false, which only repeats the uncheck.
                    if (isChecked && validateForm()) {

                        showConfirmDialog();

                    } else {

                        declareCheckBox.setChecked(false);
                    }
                }
            }
        });

        emailEdit.setText(prefs.getString("USER_EMAIL", ""));


        // The store is opened and closed around each use: here, in the name picker and in
        // submitForm.
        formStore = new AppDataStore(requireActivity(), requireActivity());
        formStore.openDatabase();
        suggestedNames = formStore.getFormCacheNames(formType);
        formStore.closeDatabase();

        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireActivity(),
                android.R.layout.simple_dropdown_item_1line, suggestedNames);

        // This is the same view found above, now given the autocomplete adapter of cached names
        // for this form type.
        nameEdit = ((AutoCompleteTextView) rootView.findViewById(R.id.name_edittext));

        nameEdit.setAdapter(adapter);
        nameEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The picked suggestion is already in the field, so its text is the cache key, and
                // an empty cache result leaves the form untouched. The declaration box is cleared
                // so the refilled data must be confirmed again.
                String name = nameEdit.getText().toString();
                if (!name.isEmpty()) {
                    formStore.openDatabase();
                    String cached_form = formStore.getFormCache(formType, name);

                    if (!cached_form.isEmpty()) {
                        fillForm(cached_form);
                    }
                    formStore.closeDatabase();
                    hideKeyboard();
                    refreshFocus();
                    declareCheckBox.setChecked(false);
                }


            }
        });

        // The two ids are checked separately, so if both are set, the details are fetched twice.
        if (!cancelledOrderId.isEmpty()) {


            loadFormDetails();

        }

        if (!editOrderId.isEmpty()) {


            loadFormDetails();

        }

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Closes the soft keyboard as the form leaves its activity.
        hideKeyboard();
    }
}
