/*
 * Prefills three EditTexts from the JSON string in profile_cache_data. On save, it checks the
 * mobile number and the email with InputValidator, and only if both pass does it wrap all three
 * trimmed values and send them to the EditFamilyHost activity. The two checks are combined without
 * short-circuiting, so one click runs both.
 */
package com.dranevia.matrimony;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.InputValidator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Editor of the own profile's contacts: prefilled from the section ({"mobileNo", "email",
 * "alternatemobileNo"}) and submitted to the host as {"contactDetails":{...}}. The mobile number
 * and the email are required; the alternate number may stay empty.
 */
public class EditContactFrag extends Fragment {

    private EditFamilyHost host;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The activity must implement EditFamilyHost; otherwise host stays null.
            host = (EditFamilyHost) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.omm_edit_contact_frag, container, false);
        EditText mobileInput = rootView.findViewById(R.id.omm_mobile_edittext);
        EditText alternateInput = rootView.findViewById(R.id.omm_alt_mobile_edittext);
        EditText emailInput = rootView.findViewById(R.id.omm_email_edittext);
        try {
            // getString throws at the first missing key and the rest are skipped: without "email",
            // the mobile field is set but the alternate field stays empty.
            JSONObject contact = new JSONObject(getArguments().getString("profile_cache_data", ""));
            mobileInput.setText(contact.getString("mobileNo"));
            emailInput.setText(contact.getString("email"));
            alternateInput.setText(contact.getString("alternatemobileNo"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        rootView.findViewById(R.id.edit_save_btn).setOnClickListener(v -> {
            boolean valid = InputValidator.validatePhoneNumber(mobileInput.getText().toString().trim(), mobileInput);
            // &= rather than && still runs the email check when the phone check fails, so each
            // validator sees its field on every click.
            valid &= InputValidator.validateEmailEditText(emailInput.getText().toString().trim(), emailInput);
            if (!valid) return;
            try {
                JSONObject details = new JSONObject();
                details.put("mobileNo", mobileInput.getText().toString().trim());
                // The alternate number is stored as typed, possibly empty, with no check.
                details.put("alternatemobileNo", alternateInput.getText().toString().trim());
                details.put("email", emailInput.getText().toString().trim());
                // The result has the shape
                // {"contactDetails":{"mobileNo":…,"alternatemobileNo":…,"email":…}}, where an
                // empty alternate number is sent as "".
                host.submitEdit(new JSONObject().put("contactDetails", details).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        return rootView;
    }
}
