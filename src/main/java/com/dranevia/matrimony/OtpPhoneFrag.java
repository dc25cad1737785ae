/*
 * Reads a country code and a phone number, refuses an empty code or a number shorter than six
 * characters, and asks the host OmmNavigator to send the one-time code.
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

/**
 * Phone entry of the matrimony phone verification: country code and number; the host sends the
 * one-time code.
 */
public class OtpPhoneFrag extends Fragment {

    private OmmNavigator navigator;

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
        View rootView = inflater.inflate(R.layout.omm_otp_phone, container, false);
        EditText codeInput = rootView.findViewById(R.id.omm_country_code);
        EditText phoneInput = rootView.findViewById(R.id.omm_phone_number);
        rootView.findViewById(R.id.omm_send_otp_btn).setOnClickListener(v -> {
            String cCode = codeInput.getText().toString().trim();
            String phone = phoneInput.getText().toString().trim();
            // Both failures mark the number field. For example "12345" (five characters) is
            // refused, while "123456" passes.
            if (cCode.isEmpty() || phone.length() < 6) {
                phoneInput.setError("Enter a valid phone number");
                return;
            }
            // Code and number are joined with no separator: "44" and "123456" give "44123456" as
            // currentPhone, and the two parts also go on unchanged.
            navigator.sendOtp(cCode + phone, cCode, phone);
        });
        return rootView;
    }
}
