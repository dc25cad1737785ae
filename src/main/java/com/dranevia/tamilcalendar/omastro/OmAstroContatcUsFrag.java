/*
 * Runs a contact form screen with fields for name, phone, email, service and question, and sends
 * it to the server. onCreateView builds the views, fills the service spinner from a string array,
 * and prefills the email from the app's shared preferences. A tap on the submit view runs
 * validateForm and, when that passes and no request is pending, calls submitForm. submitForm posts
 * the form as JSON together with app and user info through Volley. The submitting flag links the
 * tap handler to the response callbacks: it is set before the request goes out and cleared only on
 * failure. A reply with status S shows a toast and closes the host activity.
 */
package com.dranevia.tamilcalendar.omastro;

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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.InputValidator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OmAstroContatcUsFrag extends Fragment {

    private View rootView;

    private TextView sectionTitle;
    private AutoCompleteTextView nameEditText;
    private EditText phoneEditText, emailEditText, questionEditText;

    private String[] services;
    private String defaultText = "";

    /**
     * An empty string means no service is chosen, and validateForm rejects that.
     */
    private String selectedService = "";
    /**
     * 0 means idle and 1 means a request has been sent. Only a failed or refused request sets it
     * back to 0, so the user can send again.
     */
    private int submitting = 0;

    public OmAstroContatcUsFrag() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.omastro_contact_us_form, container, false);

        // The array is also used by index in the spinner listener, so spinner positions line up
        // with array positions and entry 0 is the prompt.
        services = getResources().getStringArray(R.array.omastro_services);

        // The layout's close view is reused here and given a back icon.
        ImageView homeIcon = rootView.findViewById(R.id.close);
        homeIcon.setImageResource(R.drawable.back);
        sectionTitle = rootView.findViewById(R.id.section_title);
        sectionTitle.setText(R.string.contactus);
        ((ImageView) rootView.findViewById(R.id.open_menu)).setVisibility(View.GONE);

        nameEditText = rootView.findViewById(R.id.name_edittext);
        phoneEditText = rootView.findViewById(R.id.phone_number);
        emailEditText = rootView.findViewById(R.id.email_edittext);
        questionEditText = rootView.findViewById(R.id.question_edittext);

        final AppCompatSpinner spinner = rootView.findViewById(R.id.spinner1);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(requireActivity(),
                android.R.layout.simple_spinner_dropdown_item, services);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first entry is a prompt, not a service
                if (position != 0) {
                    selectedService = services[position];
                } else {
                    selectedService = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        // If no email was saved under USER_EMAIL, the field starts empty.
        SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        emailEditText.setText(sharedPreferences.getString("USER_EMAIL", ""));
        TextView placeOrder = rootView.findViewById(R.id.place_order);
        placeOrder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // validateForm runs before submitting is checked, so field errors and the service
                // toast appear on every tap, even while a request is still pending.
                if (validateForm() && submitting == 0) {
                    // The flag is set before the request is sent, so a second tap before any reply
                    // cannot send the form again.
                    submitting = 1;
                    submitForm();
                }
            }
        });

        return rootView;

    }

    /**
     * Each check runs even after an earlier one fails, so every field error shows at once; a field
     * that passes has its old error cleared.
     */
    private boolean validateForm() {
        boolean valid = true;

        if (!InputValidator.validateNameView(nameEditText.getText().toString(), nameEditText, requireActivity().getString(R.string.otc_validation_name_tm))) {
            valid = false;
        } else {
            nameEditText.setError(null);
        }

        if (!InputValidator.validatePhoneNumber(phoneEditText.getText().toString(), phoneEditText)) {
            valid = false;
        } else {
            phoneEditText.setError(null);
        }

        if (!InputValidator.validateEmailEditText(emailEditText.getText().toString(), emailEditText)) {
            valid = false;
        } else {
            emailEditText.setError(null);
        }

        if (selectedService.isEmpty()) {
            Toast.makeText(requireActivity(), getResources().getString(R.string.select_service), Toast.LENGTH_SHORT).show();
            valid = false;
        }

        if (!InputValidator.validateRequiredView(questionEditText.getText().toString(), questionEditText, requireActivity().getString(R.string.otc_validation_question_tm))) {
            valid = false;
        } else {
            questionEditText.setError(null);
        }

        return valid;
    }

    private void submitForm() {

        // These keys form the JSON object sent as cDetails; areaCode is always sent as an empty
        // string.
        HashMap<String, Object> contactDetails = new HashMap<>();
        contactDetails.put("name", nameEditText.getText().toString());
        contactDetails.put("phone", phoneEditText.getText().toString());
        contactDetails.put("email", emailEditText.getText().toString());
        contactDetails.put("areaCode", "");
        contactDetails.put("service", selectedService);
        contactDetails.put("questions", questionEditText.getText().toString());

        // If building the JSON fails, contactObject stays an empty string and is still sent as
        // cDetails.
        String contactObject = "";
        try {
            contactObject = new JSONObject(contactDetails).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        UrlProvider serverConfig = new UrlProvider(getActivity());
        // The host is looked up from UrlProvider under the key "OTC", and the PHP path is appended
        // to it.
        final String otcpath = serverConfig.resolveUrl("OTC");
        String orderUrl = otcpath + "/apps/api/get_omastro_contactus.php";

        // The anonymous request subclass can only capture a final local, so the JSON string is
        // copied into one.
        final String contactDetailsFinal = contactObject;

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                orderUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Only a reply with status S ends in a toast and closing the host activity; any
                // other reply keeps the form open to send again.
                String status = "";
                // A body that is not JSON or has no status field leaves status empty, which leads
                // to the failure branch and lets the user try again.
                try {
                    status = new JSONObject(response).getString("status");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (status.equalsIgnoreCase("S")) {
                    // requireActivity throws IllegalStateException if the fragment has been
                    // detached by the time the reply arrives, so that case is caught and printed
                    // here. submitting stays 1 on this path.
                    try {
                        Toast.makeText(requireActivity(), "Submitted Successfully", Toast.LENGTH_SHORT).show();
                        requireActivity().finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    submitting = 0;
                    Toast.makeText(rootView.getContext(), "Submission failed, please try again", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error clears the flag so the same form can be sent again.
                submitting = 0;
                Toast.makeText(rootView.getContext(), "Submission failed, please try again", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the POST body and sends these three fields
                // form-encoded, so the app and user info are read at send time, not when the
                // request is made.
                Map<String, String> params = new HashMap<String, String>();

                UserInfoProvider deviceInfo = new UserInfoProvider(OmAstroContatcUsFrag.this.getActivity());

                String appDetails = deviceInfo.getAppInfoJson();
                String userDetails = deviceInfo.getUserInfoJson();
                params.put("appDetails", appDetails);
                params.put("userDetails", userDetails);
                params.put("cDetails", contactDetailsFinal);

                return params;
            }

        };
        // Adding request to request queue
        VolleyManager.getInstance(getActivity()).addRequestWithTag(jsonObjReq, "OMASTRO_CONTACT_FORM");
    }

}
