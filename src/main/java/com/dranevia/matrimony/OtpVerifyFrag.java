/*
 * Shows the number passed in the "pnumber" argument, sends the typed code together with that
 * number to the host OmmNavigator for checking, and lets the user ask the host to resend the code.
 */
package com.dranevia.matrimony;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dranevia.tamilcalendar.R;

/**
 * Code entry of the matrimony phone verification for the number in the "pnumber" argument;
 * verify or ask for the code again.
 */
public class OtpVerifyFrag extends Fragment {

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
        View rootView = inflater.inflate(R.layout.omm_otp_verify, container, false);
        // Without arguments the number is empty, and verifyOtp is still called with that empty
        // phone.
        final String phone = getArguments() != null ? getArguments().getString("pnumber", "") : "";
        ((TextView) rootView.findViewById(R.id.omm_otp_phone_text)).setText(phone);
        EditText codeInput = rootView.findViewById(R.id.omm_otp_code);
        rootView.findViewById(R.id.omm_verify_otp_btn).setOnClickListener(v -> {
            String code = codeInput.getText().toString().trim();
            // Only emptiness is checked; length and digits are left to the host.
            if (code.isEmpty()) {
                codeInput.setError("Enter the code");
                return;
            }
            navigator.verifyOtp(code, phone);
        });
        // Resend passes no number, so the host decides which phone gets the new code.
        rootView.findViewById(R.id.omm_resend_otp).setOnClickListener(v -> navigator.resendVerificationCode());
        return rootView;
    }
}
