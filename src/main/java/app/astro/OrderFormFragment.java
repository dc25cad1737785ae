/*
 * Shows an order form for a product. The form can be prefilled from the server when arguments
 * carry a cancelled or edited order id, or from a local cache when a suggested name is picked.
 * Submitting needs valid fields and a ticked checkbox, and ticking it can first open a confirm
 * dialog whose CONFIRM button calls submitForm. submitForm caches the form as JSON in AppDataStore
 * under the form type and name, then passes the JSON to the host's OrderFormListener as an edit or
 * a cancel.
 */
package app.astro;

import com.dranevia.tamilcalendar.R;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.dranevia.utils.AppDataStore;
import com.dranevia.utils.InputValidator;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OrderFormFragment extends Fragment{

    /**
     * Passed to the listener, the details request and the date check in showDatePicker.
     */
    private String productId ="";
    private String bkingNote ="";
    private String cancelledOrderId = "";
    /**
     * Compared with Y in submitForm: Y routes the order to editOrder, anything else to
     * cancelOrder.
     */
    private String canEdit="";
    private String editOrderId = "";
    /**
     * Names cached for this form type, used as the name field's suggestions.
     */
    private ArrayList listResult;
    private AutoCompleteTextView nameEditText;
    private EditText phoneEditText;
    private EditText emailEditText;
    private EditText addressEditText;
    private EditText reasonMessageEditText;
    private TextView submitButton;
    private TextView poojaDateTextView;
    /**
     * Key under which form caches are stored and read, and the first argument of every listener
     * call.
     */
    private String formType = "";
    /**
     * Set in onAttach when the host implements OrderFormListener; otherwise it stays null.
     */
    private OrderFormListener mListener;
    private int count=1;
    private AppCompatCheckBox saveCheckBox;
    private View rootView;
    /**
     * Opened and closed around each use rather than held open.
     */
    private AppDataStore db;
    private boolean cancelEnabled = true;
    /**
     * Taken from the arguments into the submitted JSON; it is not shown on the form.
     */
    private String selectedService = "";
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OrderFormListener) context;
        } catch (ClassCastException e) {
            // a host without the listener leaves mListener unset
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // getArguments must be non-null. A missing key yields null, which the id checks below
        // allow for.
        productId = getArguments().getString("productId");
        formType = getArguments().getString("fType");
        cancelledOrderId = getArguments().getString("cancelledOrderId");
        editOrderId = getArguments().getString("editOrderId");
        canEdit = getArguments().getString("canEdit");
        selectedService = getArguments().getString("selectedService");
        rootView = inflater.inflate(R.layout.omastro_aph_order_form, container,
                false);

        // When the form edits or replaces an existing order, the menu icon is hidden; an id of
        // only spaces counts as absent here.
        if(cancelledOrderId != null && !cancelledOrderId.trim().isEmpty()){
            rootView.findViewById(R.id.omastro_contact_menu).setVisibility(View.GONE);
        }
        if(editOrderId != null && !editOrderId.trim().isEmpty()){
            rootView.findViewById(R.id.omastro_contact_menu).setVisibility(View.GONE);
        }
        ImageView backImageView = rootView.findViewById(R.id.omastro_contact_back);
        backImageView.setImageResource(R.drawable.back);
        TextView titleTextView = rootView.findViewById(R.id.omastro_contact_title);
        titleTextView.setText(R.string.astro_aph_title);
        submitButton = rootView.findViewById(R.id.omastro_contact_submit);
        submitButton.setOnClickListener(this::onSubmitClicked);
        SharedPreferences prefs = requireActivity().getSharedPreferences("com.dranevia.tamilcalendar.prefs",
                Context.MODE_PRIVATE);

        nameEditText = rootView.findViewById(R.id.omastro_contact_name);
        phoneEditText = rootView.findViewById(R.id.omastro_contact_phone);
        emailEditText = rootView.findViewById(R.id.omastro_contact_email);
        addressEditText = rootView.findViewById(R.id.astro_aph_address);
        poojaDateTextView = rootView.findViewById(R.id.astro_aph_pooja_date);
        reasonMessageEditText = rootView.findViewById(R.id.omastro_contact_message);

        saveCheckBox = rootView.findViewById(R.id.astro_aph_save);
        saveCheckBox.setOnCheckedChangeListener((buttonView, isChecked) ->
                onSaveToggled(buttonView, isChecked));

        emailEditText.setText(prefs.getString("USER_EMAIL",""));

        poojaDateTextView.setOnClickListener(this::onDateFieldClicked);

        db = new AppDataStore(requireActivity()  , requireActivity());

        // Suggestions come from names cached by earlier submits of the same form type.
        db.openDatabase();
        listResult = db.getFormCacheNames(formType);

        db.closeDatabase();

        ArrayAdapter adapter = new ArrayAdapter(requireActivity(),
                android.R.layout.simple_dropdown_item_1line, listResult);
        nameEditText = rootView.findViewById(R.id.omastro_contact_name);
        nameEditText.setAdapter(adapter);
        nameEditText.setOnItemClickListener((parent, view, pos, id2) ->
                onSuggestionSelected(parent, view, pos, id2));
        // Server details, when they arrive, overwrite whatever the fields hold at that moment.
        if(cancelledOrderId != null && !cancelledOrderId.isEmpty()){
            fetchFormDetails();
        }

        if(editOrderId != null && !editOrderId.isEmpty()){
            fetchFormDetails();
        }
        return rootView;
    }

    /**
     * Shared by the submit button and the dialog's CONFIRM button. Without the ticked checkbox,
     * nothing is saved or sent: the user is told to tick it, and the form scrolls to its bottom.
     */
    private void submitForm(){
        hideKeyboard();
        if(validateFields() == true){
            if(saveCheckBox.isChecked()){
                HashMap<String,String> details = new HashMap<>();
                details.put("name",nameEditText.getText().toString().trim());
                details.put("phone",phoneEditText.getText().toString().trim());
                details.put("email",emailEditText.getText().toString().trim());
                // The displayed dd-MMM-yyyy date is stored and sent as dd-MM-yyyy; text that
                // cannot be parsed becomes an empty string.
                details.put("poojaDate",convertDateToServer(poojaDateTextView.getText().toString().trim()));
                details.put("address",addressEditText.getText().toString().trim());
                details.put("question",reasonMessageEditText.getText().toString().trim());
                details.put("selectedService", selectedService);
                try{
                    JSONObject jsonObject = new JSONObject((Map)details);

                    db.openDatabase();
                    // The cache is written before the listener is called, so the name is offered
                    // as a suggestion the next time the form opens, even if the listener call
                    // throws.
                    db.saveFormCache(formType,nameEditText.getText().toString().trim(),jsonObject.toString());
                    db.closeDatabase();

                    // Y sends an edit of editOrderId; otherwise, while cancelEnabled is true, a
                    // cancel of cancelledOrderId.
                    if(canEdit.equalsIgnoreCase("Y")){
                        mListener.editOrder(formType,productId,jsonObject.toString(),
                                editOrderId);
                    }
                    else if (cancelEnabled){
                        mListener.cancelOrder(formType,productId,jsonObject.toString(),
                                cancelledOrderId);
                    }

                }catch (Exception e){e.printStackTrace();}
            }
            else{
                Toast.makeText(requireActivity(),
                        R.string.astro_aph_tick_confirm, Toast.LENGTH_SHORT).show();
                ScrollView scrollView = rootView.findViewById(R.id.astro_aph_scroll);
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        }
    }

    /**
     * Every check runs, so all failing fields show errors together. Values are trimmed before they
     * are checked.
     */
    private boolean validateFields(){

        boolean isValid = true;
        if(InputValidator.validateRequiredEditText(addressEditText.getText().toString().trim(),addressEditText,
                requireActivity().getString(R.string.astro_aph_address_error)) == true){
            addressEditText.setError(null);
        }else{
            isValid = false;
        }

        if(InputValidator.validateRequiredView(poojaDateTextView.getText().toString().trim(),poojaDateTextView,
                requireActivity().getString(R.string.astro_aph_date_error)) == true){
            poojaDateTextView.setError(null);
        }else{
            isValid = false;
        }

        if(InputValidator.validateEmailField(emailEditText.getText().toString().trim(),emailEditText,"") == true){
            emailEditText.setError(null);
        }else{
            isValid = false;
        }

        if(InputValidator.validatePhoneField(phoneEditText.getText().toString().trim(),phoneEditText,"") == true){
            phoneEditText.setError(null);
        }else{
            isValid = false;
        }



        if(InputValidator.validateAlphaAutoComplete(nameEditText.getText().toString().trim(),nameEditText,
                requireActivity().getString(R.string.astro_aph_name_error)) == true){
            nameEditText.setError(null);
        }else{
            isValid = false;
        }

        return isValid;

    }

    /**
     * Opens the picker on the field's current date when it passes InputValidator.isValidBirthDate,
     * and on today otherwise. Past days cannot be picked.
     */
    private void showDatePicker(TextView dateText){
        final Calendar c = Calendar.getInstance();
        if(!dateText.getText().toString().isEmpty() && InputValidator.isValidBirthDate(dateText.getText().toString(),productId)) {
            String separator = "-";
            // The text is turned into dd-MM-yyyy and split on dashes into day, month and year. A
            // month part of 03 becomes Calendar.MONTH 2, because Calendar months count from 0.
            String date = convertDateToServer(dateText.getText().toString());
            String[] dateParts = date.split(separator);
            c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateParts[0]));
            c.set(Calendar.MONTH, Integer.parseInt(dateParts[1]) - 1);
            c.set(Calendar.YEAR, Integer.parseInt(dateParts[2]));
        }

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePicker =
                new DatePickerDialog(requireActivity(), (datePicker1, selectedyear, selectedmonth, selectedday) -> {
                    updateDateView(dateText, datePicker1, selectedyear, selectedmonth, selectedday);
                 },year,month, day);

        Calendar calendar = Calendar.getInstance();
        //Set the minimum date selectable in date picker as today's date
        datePicker.getDatePicker().setMinDate(calendar.getTimeInMillis());
        datePicker.setTitle("");
        datePicker.show();

    }

    /**
     * Hides the form behind a progress view until the reply or error handler shows it again, so
     * the user cannot edit while details load.
     */
    private void fetchFormDetails() {

        rootView.findViewById(R.id.astro_aph_form).setVisibility(View.GONE);
        rootView.findViewById(R.id.astro_aph_progress).setVisibility(View.VISIBLE);
        UrlProvider urlProvider = new UrlProvider(getActivity());
        String url = urlProvider.getUrlForKey("OTC")+"/apps/api/get_omastro_formdetails.php";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> handleFormResponse(response),
                error -> onFormError(error)
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                UserInfoProvider userInfo = new UserInfoProvider(getActivity());
                params.put("appDetails", userInfo.getAppInfoJson());
                params.put("userDetails", userInfo.getUserInfoJson());
                params.put("productId", productId);
                params.put("cancelledOrderId", cancelledOrderId);
                params.put("editOrderId", editOrderId);
                params.put("canEdit", canEdit);
                return params;
            }
        };
        VolleyManager.getInstance(getActivity()).addRequestWithTag(postRequest,
                "OMASTRO_CANCEL_FORM_DETAILS");
    }

    /**
     * SimpleDateFormat without a locale uses the device's default locale, so the month
     * abbreviation follows it. convertDateToServer parses with the same default, so the two agree
     * on one device.
     */
    private static void updateDateView(TextView dateText, DatePicker datePicker, int selectedYear, int selectedMonth,
                                       int selectedDay) {

        Calendar c = Calendar.getInstance();
        // set day of month , month and year value in the edit text
        c.set(Calendar.DAY_OF_MONTH, selectedDay);
        c.set(Calendar.MONTH, selectedMonth);
        c.set(Calendar.YEAR, selectedYear);

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");


        String fName = sdf.format(c.getTime());

        dateText.setText(fName);
        // Clears any error that validateFields set on this view.
        dateText.setError(null);
    }

    /**
     * Only status S fills the form from fDetails; any other status shows a toast and closes the
     * activity. Parse failures are caught, and the form is shown again in every case.
     */
    private void handleFormResponse(String response){

        try {
            if (response != null) {
                JSONObject jsonResponse = new JSONObject(response);
                if (jsonResponse.getString("status").equalsIgnoreCase("S")) {
                    fillForm(jsonResponse.getJSONObject("fDetails").toString());
                } else{
                    if(requireActivity() !=null) {
                        Toast.makeText(requireActivity(),
                                R.string.astro_aph_error, Toast.LENGTH_SHORT).show();
                        requireActivity().finish();
                    }
                }
            }
        }catch (Exception e){e.printStackTrace();}

        rootView.findViewById(R.id.astro_aph_form).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.astro_aph_progress).setVisibility(View.GONE);

    }
    /**
     * A failed request just reveals the form without server data, so the user can fill it by hand.
     */
    private void onFormError(VolleyError error){
        rootView.findViewById(R.id.astro_aph_form).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.astro_aph_progress).setVisibility(View.GONE);
    }

    private void onSubmitClicked(View v){
        resetFocus();
        submitForm();
    }

    /**
     * Acts only when the OMASTRO_CDIALOG preference is Y, its default. Ticking checks the fields
     * and opens the confirm dialog. A failed check unchecks the box, which re-enters this listener
     * with false and stops there, because unchecking an unchecked box fires nothing.
     */
    private void onSaveToggled(CompoundButton buttonView,
                               boolean isChecked){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String enabledCfm = prefs.getString("OMASTRO_CDIALOG", "Y");
        if(enabledCfm.equalsIgnoreCase("Y")){
            resetFocus();
            if(isChecked && validateFields()){
                showConfirmDialog();
            }else{
                saveCheckBox.setChecked(false);
            }
        }
    }

    /**
     * Unticks the checkbox so a changed date must be confirmed again before submitting.
     */
    private void onDateFieldClicked(View v){
        saveCheckBox.setChecked(false);
        resetFocus();
        hideKeyboard();
        showDatePicker(poojaDateTextView);
    }

    /**
     * Loads the cached JSON for the typed name and form type and fills the form. The checkbox is
     * unticked so the loaded values must be confirmed anew.
     */
    private void onSuggestionSelected(AdapterView parent, View view, int pos,
                                      long id){
        String name = nameEditText.getText().toString();
        if(!name.isEmpty()){
            db.openDatabase();
            String details = db.getFormCache(formType,name);

            if(!details.isEmpty()){
                fillForm(details);
            }
            db.closeDatabase();
            hideKeyboard();
            resetFocus();
            saveCheckBox.setChecked(false);
        }
    }

    /**
     * The checkbox is still ticked here, so submitForm goes on to save and send.
     */
    private void onConfirmPositive(DialogInterface dialog, int which){
        dialog.dismiss();
        submitForm();
    }

    /**
     * Unticking leaves the form open for editing.
     */
    private void onConfirmNegative(DialogInterface dialog, int which){
        saveCheckBox.setChecked(false);
        dialog.dismiss();

    }
    /**
     * Inverse of convertDateToServer: turns dd-MM-yyyy into dd-MMM-yyyy. Null, empty or
     * unparseable input gives an empty string. Parsing is lenient by default, so an out-of-range
     * day rolls into the next month instead of failing.
     */
    public String convertDateToDisplay(String givenDateString) {
        try {
            if(givenDateString == null || givenDateString.isEmpty()){
                return "";
            }
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            Date calc = sdf.parse(givenDateString);
            sdf = new SimpleDateFormat("dd-MMM-yyyy");
            return sdf.format(calc);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Turning focusability off clears focus from a field that holds it, and turning it back on
     * lets the user tap the field again. Only phone, name and email are reset.
     */
    public void resetFocus(){
        phoneEditText.setFocusableInTouchMode(false);
        phoneEditText.setFocusable(false);
        phoneEditText.setFocusableInTouchMode(true);
        phoneEditText.setFocusable(true);

        nameEditText.setFocusableInTouchMode(false);
        nameEditText.setFocusable(false);
        nameEditText.setFocusableInTouchMode(true);
        nameEditText.setFocusable(true);

        emailEditText.setFocusableInTouchMode(false);
        emailEditText.setFocusable(false);
        emailEditText.setFocusableInTouchMode(true);
        emailEditText.setFocusable(true);
    }
    /**
     * Parses the displayed dd-MMM-yyyy text and writes it as dd-MM-yyyy; null, empty or
     * unparseable text returns an empty string.
     */
    public String convertDateToServer(String givenDateString){
        try {
            if(givenDateString == null || givenDateString.isEmpty()){
                return "";
            }
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
            Date calc = sdf.parse(givenDateString);
            sdf = new SimpleDateFormat("dd-MM-yyyy");
            return sdf.format(calc);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Hides the soft keyboard using the focused view's window. With no focused view it does
     * nothing, and an exception from a detached fragment is caught.
     */
    public void hideKeyboard(){
        try{
            View view = requireActivity().getCurrentFocus();
            if (view != null)
            {
                InputMethodManager manager = (InputMethodManager) requireActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must choose CONFIRM or EDIT. The view held in
     * gothraText shows the email, the one in emailText shows the date, and the message is not
     * shown.
     */
    public void showConfirmDialog(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setCancelable(false);
        View promptView = getLayoutInflater().inflate(R.layout.omastro_aph_confirm_dialog, null);
        TextView nameText = promptView.findViewById(R.id.astro_aph_confirm_name);
        TextView gothraText = promptView.findViewById(R.id.astro_aph_confirm_email);
        TextView phoneText = promptView.findViewById(R.id.astro_aph_confirm_phone);
        TextView emailText = promptView.findViewById(R.id.astro_aph_confirm_date);
        TextView addressText = promptView.findViewById(R.id.astro_aph_confirm_address);

        addressText.setText(addressEditText.getText().toString().trim());
        nameText.setText(nameEditText.getText().toString().trim());
        gothraText.setText(emailEditText.getText().toString().trim());
        phoneText.setText(phoneEditText.getText().toString().trim());
        emailText.setText(poojaDateTextView.getText().toString().trim());
        alertDialog.setView(promptView);
        alertDialog.setTitle(R.string.astro_aph_title);
        alertDialog.setPositiveButton("CONFIRM", this::onConfirmPositive);
        alertDialog.setNegativeButton("EDIT", this::onConfirmNegative);
        alertDialog.create().show();

    }

    /**
     * optString returns an empty string for a missing key, so absent values clear their field. The
     * date is converted to display form, and question and service are not restored. Malformed JSON
     * leaves every field untouched.
     */
    public void fillForm(String requestInfo){


        try {

            JSONObject details = new JSONObject(requestInfo);


            poojaDateTextView.setText(convertDateToDisplay(details.optString("poojaDate")));
            emailEditText.setText(details.optString("email"));
            phoneEditText.setText(details.optString("phone"));
            nameEditText.setText(details.optString("name"));
            addressEditText.setText(details.optString("address"));

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Any failure during this call is caught inside hideKeyboard.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        hideKeyboard();
    }
}
