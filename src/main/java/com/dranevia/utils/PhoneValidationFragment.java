/*
 * Shows a phone number passed in the fragment arguments inside a PhoneLoginActivity host. The user
 * can confirm it, go back to phone entry, or resend a code. onCreateView reads "phone", "msg" and
 * "isValid", then shows either the confirm buttons or only the resend button. Confirming stores
 * the number and a verified flag in default SharedPreferences and finishes the host with
 * RESULT_OK; the other buttons delegate to the host.
 */
package com.dranevia.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.R;

public class PhoneValidationFragment extends Fragment {
    ProgressDialog progressDialog;
    /**
     * These defaults apply only when there are no arguments. A missing argument key replaces them
     * with null, hence the null checks in onCreateView.
     */
    private String phone = "", message = "", isValid = "";

    /**
     * Verified Click
     */
    private void onVerifiedClicked(View v) {
        // Two separate edit().apply() calls each queue an asynchronous write, and the activity
        // finishes right after without waiting for them.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        prefs.edit().putString("user_phone", phone).apply();
        prefs.edit().putBoolean("is_otc_phone_no_verified", true).apply();

        requireActivity().setResult(Activity.RESULT_OK);
        requireActivity().finish();
    }


    /**
     * Resend Click
     */
    private void onResendClicked(View v) {
        ((PhoneLoginActivity) requireActivity()).resendOtp();
    }


    private void onBackClicked(View v) {
        requireActivity().onBackPressed();
    }


    /**
     * The resend and continue handlers cast the host to PhoneLoginActivity, so with any other host
     * a click throws ClassCastException.
     */
    private void onContinueClicked(View v) {
        ((PhoneLoginActivity) requireActivity()).showPhoneFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_phone_validation_layout, container, false);

        TextView textValidationMsg = rootView.findViewById(R.id.phone_validation_msg);

        progressDialog = new ProgressDialog(requireActivity());
        Bundle args = getArguments();
        if (args != null) {
            phone = args.getString("phone");
            message = args.getString("msg");
            isValid = args.getString("isValid");
        }


        rootView.findViewById(R.id.back_img1).setOnClickListener(this::onBackClicked);

        Button btn_continue = rootView.findViewById(R.id.btn_continue);
        btn_continue.setOnClickListener(this::onContinueClicked);

        Button verify_button = rootView.findViewById(R.id.verify_button);
        verify_button.setOnClickListener(this::onVerifiedClicked);

        Button btn_resend = rootView.findViewById(R.id.btn_resend);
        btn_resend.setOnClickListener(this::onResendClicked);

        // A blank or missing number sends the host back at once, while the inflated view is still
        // returned.
        if (phone != null && !phone.trim().isEmpty()) {
            // Only "N" (any case) marks the number invalid. Any other value, such as "Y", or a
            // missing one shows the continue and verify buttons.
            if (isValid != null && !isValid.trim().isEmpty() && isValid.equalsIgnoreCase("N")) {
                btn_continue.setVisibility(View.GONE);
                verify_button.setVisibility(View.GONE);
                textValidationMsg.setText("Invalid Contact Number");
                btn_resend.setVisibility(View.VISIBLE);
            } else {
                btn_continue.setVisibility(View.VISIBLE);
                verify_button.setVisibility(View.VISIBLE);
                textValidationMsg.setText("Validate Contact Number");
                btn_resend.setVisibility(View.GONE);
            }

            TextView textProvider = rootView.findViewById(R.id.otpProviderName);
            TextView textNumber = rootView.findViewById(R.id.mobileNumber);
            ImageView imageProvider = rootView.findViewById(R.id.otpProvider);

            // The provider label and icon are fixed resources, not taken from the arguments.
            textProvider.setText(requireActivity().getString(R.string.provider));
            textNumber.setText(phone);

            imageProvider.setImageDrawable(getResources().getDrawable(R.drawable.orange));

        } else {
            requireActivity().onBackPressed();
        }
        return rootView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
