/*
 * Shows a contact form, checks its fields and sends them as one JSON payload in a Volley POST.
 * Values flow from the views through validateForm to submitContactForm, and the reply lands in
 * onSubmitResponse or onSubmitError. The submitted flag, shared by onSubmitClicked and
 * onSubmitError, keeps a second tap from sending a duplicate. The views and selectedSubject are
 * shared between these methods, so onCreateView must have run before any of them.
 */
package app.astro;

import com.dranevia.tamilcalendar.R;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.utils.InputValidator;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Contact form that posts name, phone, email, subject and message to the contactus endpoint. It
 * closes the activity once the server accepts it.
 */
public class ContactFormFragment extends Fragment{

    private String notes ="";
    /**
     * Holds the chosen spinner subject, or an empty string while the placeholder is selected;
     * validateForm rejects the empty value.
     */
    private String selectedSubject = "";
    private AutoCompleteTextView nameEditText;
    private EditText phoneEditText;
    private EditText emailEditText;
    private EditText reasonMessageEditText;
    private TextView titleTextView;

    private View rootView;
    /**
     * Loaded from a string-array resource. Index 0 is the placeholder, so spinner positions map
     * directly onto entries.
     */
    private String[] spinnerOptions;
    private int submitted = 0; // 0 until the form has been sent

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.omastro_contact_form, container,
                false);

        spinnerOptions = getResources().getStringArray(R.array.omastro_contact_subjects);

        ImageView backImageView = rootView.findViewById(R.id.omastro_contact_back);
        backImageView.setImageResource(R.drawable.back);
        titleTextView = rootView.findViewById(R.id.omastro_contact_title);
        titleTextView.setText(R.string.omastro_contact_title);

        // The same local variable is reused for the menu icon, which this screen hides.
        backImageView = rootView.findViewById(R.id.omastro_contact_menu);
        backImageView.setVisibility(View.GONE);

        nameEditText = rootView.findViewById(R.id.omastro_contact_name);
        phoneEditText = rootView.findViewById(R.id.omastro_contact_phone);
        emailEditText = rootView.findViewById(R.id.omastro_contact_email);

        reasonMessageEditText = rootView.findViewById(R.id.omastro_contact_message);

        AppCompatSpinner spinner = rootView.findViewById(R.id.omastro_contact_subject);

        ArrayAdapter customTransactionAdapter = new ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_dropdown_item,spinnerOptions);
        spinner.setAdapter(customTransactionAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
                // the first entry is the placeholder and selects no subject
                if(position != 0){
                    selectedSubject = spinnerOptions[position];
                }
                else{
                    selectedSubject = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        SharedPreferences prefs = requireActivity().getSharedPreferences("com.dranevia.tamilcalendar.prefs",
                Context.MODE_PRIVATE);


        // Prefills the email field with the stored address, or leaves it empty when the key is
        // missing.
        emailEditText.setText(prefs.getString("USER_EMAIL",""));





        TextView submitButton = rootView.findViewById(R.id.omastro_contact_submit);
        submitButton.setOnClickListener(this::onSubmitClicked);
        return rootView;
    }

    /**
     * Runs every check instead of stopping at the first failure, so all invalid fields show their
     * errors in one pass; each passing field has its old error cleared.
     */
    private boolean validateForm(){
        boolean valid = true;
        if(InputValidator.validateAlphaAutoComplete(nameEditText.getText().toString(),nameEditText,
                requireActivity().getString(R.string.omastro_contact_name_error)) == true){
            nameEditText.setError(null);
        }else{
            valid = false;
        }

        if(InputValidator.validatePhoneNumber(phoneEditText.getText().toString(),phoneEditText) == true){
            phoneEditText.setError(null);
        }else{
            valid = false;
        }

        if(InputValidator.validateEmailEditText(emailEditText.getText().toString(),emailEditText) == true){
            emailEditText.setError(null);
        }else{
            valid = false;
        }

        // The spinner has no error display, so a missing subject is reported with a toast.
        if(selectedSubject.isEmpty()){
            Toast.makeText(requireActivity(),
                    getResources().getString(R.string.omastro_contact_subject_error), Toast.LENGTH_SHORT).show();
            valid = false;
        }

        if(InputValidator.validateRequiredEditText(reasonMessageEditText.getText().toString(),
                reasonMessageEditText,
                requireActivity().getString(R.string.omastro_contact_message_error)) == true){
            reasonMessageEditText.setError(null);
        }else{
            valid = false;
        }


        return valid;
    }

    private void submitContactForm(){

        // These keys become the JSON object sent as cDetails. areaCode is always sent empty.
        HashMap<String,String> details = new HashMap<>();
        details.put("name",nameEditText.getText().toString());
        details.put("phone",phoneEditText.getText().toString());
        details.put("email",emailEditText.getText().toString());
        details.put("areaCode","");
        details.put("subject",selectedSubject);
        details.put("questions",reasonMessageEditText.getText().toString());

        String contactDetails = "";
        // If the conversion fails, the payload stays an empty string and the request is still
        // sent.
        try {
            contactDetails = new JSONObject((Map) details).toString();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        UrlProvider urlProvider = new UrlProvider(getActivity());
        String url = urlProvider.getUrlForKey("OTC")+"/apps/api/get_omastro_contactus.php";
        // Copied into a final local so the anonymous request subclass can read it inside
        // getParams.
        final String requestPayload = contactDetails;
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> onSubmitResponse(response),
                error -> onSubmitError(error)
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                UserInfoProvider userInfo = new UserInfoProvider(getActivity());
                params.put("appDetails", userInfo.getAppInfoJson());
                params.put("userDetails", userInfo.getUserInfoJson());
                params.put("cDetails", requestPayload);
                return params;
            }
        };
        VolleyManager.getInstance(getActivity()).addRequestWithTag(postRequest,
                "OMASTRO_CONTACT_FORM");
    }

    /**
     * A reply that is not JSON, or has no status field, leaves status empty, which the check below
     * treats as a failure. Matching ignores case, so both S and s succeed.
     */
    private void onSubmitResponse(String response){

        String status = "";
        try {
            status = new JSONObject(response).getString("status");
        }catch (Exception e){e.printStackTrace();}
        // Only a reply with status S counts as success; any other reply is handled as a failed send.
        if (!status.equalsIgnoreCase("S")) {
            onSubmitError(null);
            return;
        }
        // requireActivity throws if the fragment was detached before the reply arrived; the catch
        // keeps that from crashing. On success, submitted stays 1 while the activity closes.
        try {
            Toast.makeText(requireActivity(), "Submitted Successfully", Toast.LENGTH_SHORT).show();
            requireActivity().finish();
        }catch (Exception e){e.printStackTrace();}

    }
    /**
     * Receives a null error when the server refuses the form, and Volley's error when the request
     * itself fails; both cases end the same way.
     */
    private void onSubmitError(VolleyError error){
        submitted = 0;
        Toast.makeText(rootView.getContext(), "Submission failed, please try again", Toast.LENGTH_SHORT).show();
    }

    /**
     * Validation runs on every tap, even while a send is pending, so field errors still appear.
     */
    private void onSubmitClicked(View v){
        if(validateForm()){
            // Sends one request at a time. The flag is reset only when the request fails or the
            // server refuses the form, so the user can send again.
            if(submitted == 0){
                submitted = 1;
                submitContactForm();
            }
        }
    }
}
