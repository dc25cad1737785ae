/*
 * Shows an introduction until the register button swaps it for a form, then checks that name, date
 * of birth and gender are given and posts them as JSON through the host activity's OmmNavigator.
 * The host reaches the two states through hasPendingStep and goToPreviousStep, so a back press
 * while the form is showing returns to the introduction.
 */
package com.dranevia.matrimony;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dranevia.tamilcalendar.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First page for a user with no matrimony profile: an introduction with a register button, then
 * the first registration details (name, gender, date of birth) posted through the host.
 */
public class LandingRegistrationFrag extends Fragment {

    private OmmNavigator navigator;
    private View introLayout, formLayout;
    private EditText nameInput, dobInput;
    private RadioGroup genderGroup;

    /**
     * The host activity is cast to OmmNavigator here, and submit sends the registration through
     * it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            navigator = (OmmNavigator) activity;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.omm_landing_registration, container, false);
        introLayout = rootView.findViewById(R.id.omm_landing_intro);
        formLayout = rootView.findViewById(R.id.omm_landing_form);
        nameInput = rootView.findViewById(R.id.omm_reg_name);
        dobInput = rootView.findViewById(R.id.omm_reg_dob);
        genderGroup = rootView.findViewById(R.id.omm_reg_gender);
        rootView.findViewById(R.id.omm_landing_register_btn).setOnClickListener(v -> {
            introLayout.setVisibility(View.GONE);
            formLayout.setVisibility(View.VISIBLE);
        });
        rootView.findViewById(R.id.omm_reg_submit_btn).setOnClickListener(v -> submit());
        return rootView;
    }

    /** The form step is open: back returns to the introduction instead of closing. */
    public boolean hasPendingStep() {
        // Gives false before onCreateView has run, because formLayout is still null then.
        return formLayout != null && formLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Needs the view built; the host is meant to call this only after hasPendingStep returned
     * true.
     */
    public void goToPreviousStep() {
        formLayout.setVisibility(View.GONE);
        introLayout.setVisibility(View.VISIBLE);
    }

    private void submit() {
        // Name and date are trimmed, so input made only of spaces counts as empty.
        String name = nameInput.getText().toString().trim();
        String dob = dobInput.getText().toString().trim();
        int checked = genderGroup.getCheckedRadioButtonId();
        // RadioGroup gives -1 when no button is checked.
        if (name.isEmpty() || dob.isEmpty() || checked == -1) {
            Toast.makeText(getActivity(), "Fill in all the details", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONObject regData = new JSONObject();
            regData.put("name", name);
            // Any checked button other than the male one is sent as "F".
            regData.put("gender", checked == R.id.omm_reg_male ? "M" : "F");
            regData.put("dob", dob);
            // The host receives a string holding the keys name, gender and dob; the date goes as
            // typed, unparsed.
            navigator.submitRegistration(regData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
