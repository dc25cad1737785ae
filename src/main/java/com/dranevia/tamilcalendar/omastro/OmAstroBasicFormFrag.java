/*
 * Collects a name, phone, email and free-text question for an order, saves the entry to a local
 * form cache, and passes it to the host activity through OrderFormListener as either an edit or a
 * cancel-order submission. onCreateView reads the arguments, wires the views and fills the name
 * autocomplete from the cache for the current form type. When a cancelled-order or edit-order id
 * is given, it also fetches stored details from the server with Volley and fills the fields.
 * Ticking the declaration checkbox can validate the fields and open a preview dialog whose CONFIRM
 * button runs submitForm; the place-order button calls submitForm directly. formCallback is
 * assigned only in onAttach, so submission depends on the host implementing OrderFormListener.
 */
package com.dranevia.tamilcalendar.omastro;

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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OmAstroBasicFormFrag extends Fragment {
    private View rootView;
    private AppDataStore dbHelper;

    private AutoCompleteTextView nameEdit;

    private EditText emailEdit;
    private EditText phoneEdit;
    private EditText questionEdit;

    private ArrayList<String> nameSuggestions;
    private AppCompatCheckBox declareCheckBox;
    private OrderFormListener formCallback;

    /**
     * These defaults are replaced in onCreateView by the values passed in the arguments bundle, so
     * after creation they hold whatever the host supplied for each key.
     */
    private String productId = "";
    private String placeholderText = "";
    private String formType = "";
    private String cancelledOrderId = "";
    private String canEdit = "";
    private String editOrderId = ""; // Order ID for editing
    private String selectedService = "";

    private int counter = 1;

    /**
     * Each check runs even after an earlier one fails, so one call evaluates email, phone and name
     * together. A field that passes has its error cleared, which removes a stale message left by
     * an earlier failed attempt.
     */
    private boolean validateInput() {
        boolean isValid = true;

        String emailText = emailEdit.getText().toString().trim();
        if (!InputValidator.validateEmailEditText(emailText, emailEdit)) {
            isValid = false;
        } else {
            emailEdit.setError(null);
        }

        String phoneText = phoneEdit.getText().toString().trim();
        if (!InputValidator.validatePhoneNumber(phoneText, phoneEdit)) {
            isValid = false;
        } else {
            phoneEdit.setError(null);
        }

        String nameText = nameEdit.getText().toString().trim();
        // The name validator takes its message from a string resource, while the email and phone
        // validators are given no message here.
        String nameErrorMessage = requireActivity().getString(R.string.otc_validation_name_tm);

        if (!InputValidator.validateNameView(nameText, nameEdit, nameErrorMessage)) {
            isValid = false;
        } else {
            nameEdit.setError(null);
        }

        return isValid;
    }

    /**
     * Hides the form behind a progress view, then POSTs to the OTC base URL. Both the success and
     * the error listener restore the form, so the spinner does not stay up after a network
     * failure.
     */
    private void loadFormDetails() {
        rootView.findViewById(R.id.form_container).setVisibility(View.GONE);
        rootView.findViewById(R.id.progress_async).setVisibility(View.VISIBLE);

        UrlProvider serverConfig = new UrlProvider(getActivity());
        String baseUrl = serverConfig.resolveUrl("OTC");

        String URL = baseUrl + "/apps/api/get_omastro_formdetails.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null response skips parsing but still falls through to the visibility restore
                // below.
                if (response != null) {
                    try {
                        JSONObject fields = new JSONObject(response);
                        // A status of "S" in any letter case fills the form from the nested
                        // fDetails object. Any other status shows a toast and finishes the hosting
                        // activity. A missing key or malformed JSON throws, and the catch below
                        // swallows it.
                        if(fields.getString("status").equalsIgnoreCase("S")) {
                            JSONObject fDetails = fields.getJSONObject("fDetails");
                            populateForm(fDetails.toString());
                        } else {
                            if(requireActivity() != null) {
                                Toast.makeText(requireActivity(), R.string.exit_section, Toast.LENGTH_SHORT).show();
                                requireActivity().finish();
                            }
                        }
                    } catch (Exception e) {e.printStackTrace();}
                }
                // Runs after every parse outcome, including the branch that has just called
                // finish.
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
            // Volley calls this while building the POST body and sends the map as form parameters.
            // It runs when the request is processed, not when it is created, so it reads the field
            // values current at that time.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                UserInfoProvider deviceInfo = new UserInfoProvider(getActivity());

                // App details
                params.put("appDetails", deviceInfo.getAppInfoJson());

                // User details
                params.put("userDetails", deviceInfo.getUserInfoJson());

                // Additional fields
                params.put("productId", productId);
                params.put("cancelledOrderId", cancelledOrderId);
                params.put("editOrderId", editOrderId);
                params.put("canEdit", canEdit);

                return params;
            }
        };

        // The request is queued through the shared VolleyManager under this tag.
        VolleyManager.getInstance(getActivity()).addRequestWithTag(stringRequest, "OMASTRO_CANCEL_FORM_DETAILS");
    }


    /**
     * Hides the keyboard, revalidates, and then requires the declaration box to be checked. The
     * question is stored untrimmed, unlike the other text fields. The entry is cached before the
     * host callback runs, so the cache is updated even if the callback throws.
     */
    private void submitForm() {
        hideKeyboard();
        if (validateInput()) {
            boolean isChecked = declareCheckBox.isChecked();
            if (isChecked) {
                HashMap<String, String> formData = new HashMap<>();
                formData.put("name", nameEdit.getText().toString().trim());
                formData.put("phone", phoneEdit.getText().toString().trim());
                formData.put("email", emailEdit.getText().toString().trim());
                formData.put("question", questionEdit.getText().toString());
                formData.put("selectedService", selectedService);

                try {
                    // JSONObject(Map) turns the five entries into one object, for example
                    // {"name":"A","phone":"9","email":"e","question":"q","selectedService":"s"}.
                    // The same string is both cached and passed to the host.
                    JSONObject fieldsJson = new JSONObject(formData);

                    // Open database connection
                    dbHelper.openDatabase();

                    // Save form data to the database
                    dbHelper.saveFormCache(formType, nameEdit.getText().toString().trim(), fieldsJson.toString());
                    // The cache is keyed by form type and trimmed name, which is the key the
                    // autocomplete lookup in onCreateView later uses to restore the entry.
                    dbHelper.closeDatabase();

                    // Handle form submission based on whether it's a cancelled or edited order
                    if (canEdit.equalsIgnoreCase("Y")) {
                        // formCallback stays null when the host does not implement OrderFormListener,
                        // so the host must implement it.
                        formCallback.editOrder(formType, productId, fieldsJson.toString(), editOrderId);
                    } else {
                        // Any canEdit value other than "Y" takes this branch, including when
                        // cancelledOrderId is empty; in that case the host receives an empty id.
                        formCallback.cancelOrder(formType, productId, fieldsJson.toString(), cancelledOrderId);
                    }
                } catch (Exception e) { e.printStackTrace(); }
            } else {
                // Without the declaration checked, nothing is saved or sent. The toast is shown
                // and the form scrolls to its bottom.
                Toast.makeText(requireActivity(), R.string.otc_declare_toast, Toast.LENGTH_SHORT).show();
            ScrollView scrollView = rootView.findViewById(R.id.scroll_view);
            scrollView.fullScroll(View.FOCUS_DOWN);
            }
        }
    }

    /**
     * Turning focusability off makes a focused view give up its focus; turning it back on lets the
     * user tap into it again. The net effect is that none of the three fields keeps focus, and all
     * stay editable.
     */
    public void refocusFields() {
        // Temporarily make the fields not focusable
        phoneEdit.setFocusableInTouchMode(false);
        phoneEdit.setFocusable(false);

        // Make the fields focusable again
        phoneEdit.setFocusableInTouchMode(true);
        phoneEdit.setFocusable(true);

        // Temporarily make the fields not focusable
        nameEdit.setFocusableInTouchMode(false);
        nameEdit.setFocusable(false);

        // Make the fields focusable again
        nameEdit.setFocusableInTouchMode(true);
        nameEdit.setFocusable(true);

        // Temporarily make the fields not focusable
        emailEdit.setFocusableInTouchMode(false);
        emailEdit.setFocusable(false);

        // Make the fields focusable again
        emailEdit.setFocusableInTouchMode(true);
        emailEdit.setFocusable(true);

    }

    /**
     * Uses the window token of the currently focused view. If nothing has focus, the keyboard is
     * left alone. Any exception, such as requireActivity failing when no activity is attached, is
     * printed and ignored.
     */
    public void hideKeyboard() {
        try {
            View view = requireActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {e.printStackTrace();}
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. It shows the trimmed name, phone and
     * email exactly as submitForm will send them.
     */
    public void showPreviewDialog() {
        AlertDialog.Builder  builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
            View view = getLayoutInflater().inflate(R.layout.omastro_basic_form_preview, null);
            TextView namePreview = view.findViewById(R.id.name_preview);
            TextView phonePreview = view.findViewById(R.id.phone_preview);
            TextView emailPreview = view.findViewById(R.id.email_preview);

            namePreview.setText(nameEdit.getText().toString().trim());
            phonePreview.setText(phoneEdit.getText().toString().trim());
            emailPreview.setText(emailEdit.getText().toString().trim());

            builder.setView(view);
            builder.setTitle(R.string.form_name);

        builder.setPositiveButton("CONFIRM", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // submitForm checks the box again; it was checked when this dialog opened, so
                    // unless it changed meanwhile, the entry goes straight to saving.
                    submitForm();
                }
            });
            builder.setNegativeButton("EDIT", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Unchecking fires the checkbox listener again. With the dialog preference set
                    // to "Y", that listener refocuses the fields and calls setChecked(false) on an
                    // already unchecked box, which does not fire again, so there is no loop.
                    declareCheckBox.setChecked(false);
                    dialog.dismiss();
                }
            });
        builder.create().show();
    }

    /**
     * optString returns "" for a missing key, so a JSON object without, say, "email" clears the
     * email field rather than keeping the prefilled value. The question and the selected service
     * are not restored.
     */
    public void populateForm(String formDetailsJson) {
        try {
            JSONObject formDetails = new JSONObject(formDetailsJson);
            emailEdit.setText(formDetails.optString("email"));
            phoneEdit.setText(formDetails.optString("phone"));
            nameEdit.setText(formDetails.optString("name"));
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the host does not implement the interface, the cast exception is swallowed and
            // formCallback stays null.
            formCallback = ((OrderFormListener) context);
        } catch (ClassCastException e) {}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires an arguments bundle; every key read below is then used as given, and keys the
        // host did not set come back null.
        Bundle passedArguments = getArguments();
        productId = passedArguments.getString("productId");
        formType = passedArguments.getString("fType");
        cancelledOrderId = passedArguments.getString("cancelledOrderId");
        editOrderId = passedArguments.getString("editOrderId"); // Get editOrderId from arguments
        canEdit = passedArguments.getString("canEdit");
        selectedService = passedArguments.getString("selectedService");

        rootView = inflater.inflate(R.layout.omastro_basic_form, container, false);

        // The menu button is hidden when either a cancelled-order id or an edit-order id is
        // non-blank.
        if(cancelledOrderId != null && !cancelledOrderId.trim().isEmpty()){
            rootView.findViewById(R.id.open_menu).setVisibility(View.GONE);
        }
        if(editOrderId != null && !editOrderId.trim().isEmpty()){
            rootView.findViewById(R.id.open_menu).setVisibility(View.GONE);
        }

        ImageView closeImage = rootView.findViewById(R.id.close);
        closeImage.setImageResource(R.drawable.back);

        TextView sectionTitle = rootView.findViewById(R.id.section_title);
        sectionTitle.setText(R.string.form_name);

        TextView placeOrder = rootView.findViewById(R.id.place_order);
        // "Y" in any letter case labels the button "Save", matching the editOrder branch in
        // submitForm; any other value shows "Continue".
        placeOrder.setText(canEdit.equalsIgnoreCase("Y") ? "Save" : "Continue");

        placeOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

        // This named preferences file supplies the saved user email. The checkbox listener below
        // reads the default shared preferences instead, which is a separate store.
        SharedPreferences preferences = requireActivity().getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);

        nameEdit = rootView.findViewById(R.id.name_edittext);
        phoneEdit = rootView.findViewById(R.id.phone_number);
        emailEdit = rootView.findViewById(R.id.email_edittext);
        questionEdit = rootView.findViewById(R.id.question_edittext);
        declareCheckBox = rootView.findViewById(R.id.declare_info);
        declareCheckBox.setOnCheckedChangeListener(new AppCompatCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // When OMASTRO_CDIALOG is absent it defaults to "Y", so the preview flow is on
                // unless something stores another value. With any other value, checking the box
                // only records the declaration for submitForm.
                String cDialog = preferences.getString("OMASTRO_CDIALOG", "Y");
                if(cDialog.equalsIgnoreCase("Y")) {
                    refocusFields();
                    // Checking the box with invalid input, or unchecking it, leaves the box
                    // unchecked. The validation errors stay visible on the fields.
                    if(isChecked && validateInput()) {
                        showPreviewDialog();
                    } else {
                        declareCheckBox.setChecked(false);
                    }
                }
            }
        });

        // This prefilled email can later be overwritten by populateForm, either from the server
        // fetch or from a cached entry.
        emailEdit.setText(preferences.getString("USER_EMAIL",""));
        dbHelper = new AppDataStore(requireActivity(), requireActivity());
        dbHelper.openDatabase();
        // Names saved earlier by submitForm for this form type feed the autocomplete dropdown.
        nameSuggestions = dbHelper.getFormCacheNames(formType);
        dbHelper.closeDatabase();
        ArrayAdapter<String> nameArrayAdapter = new ArrayAdapter<String>(requireActivity(), android.R.layout.simple_dropdown_item_1line, nameSuggestions);
        nameEdit = rootView.findViewById(R.id.name_edittext);
        nameEdit.setAdapter(nameArrayAdapter);
        nameEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // After a suggestion is picked, the field already holds the chosen name, which
                // serves as the cache key together with formType.
                String name = nameEdit.getText().toString();
                if(!name.isEmpty()) {
                    dbHelper.openDatabase();
                    String details = dbHelper.getFormCache(formType, name);
                    if(!details.isEmpty()) {
                        populateForm(details);
                    }
                    dbHelper.closeDatabase();
                    hideKeyboard();
                    refocusFields();
                    // A newly filled form must be declared again, so the preview and validation
                    // run on the restored values.
                    declareCheckBox.setChecked(false);
                }
            }
        });

        // Each non-empty order id starts a server fetch that fills the name, phone and email from
        // the stored order.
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
        // Dismisses any open keyboard when the fragment leaves its activity, so it does not stay
        // on screen afterwards.
        hideKeyboard();
    }
}
