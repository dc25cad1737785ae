/*
 * Collects a phone number with a country-code picker and passes it to the host activity.
 * onCreateView wires the back icon, the picker, the submit button and the field's key listener.
 * Submit clicks and Enter presses run the same length checks against the current countryCode, then
 * either call listener.onResult or show an error snackbar. countryCode starts as the picker's
 * default and follows each country change. Snackbars are posted to the window's root view and
 * pinned to the top, offset by the combined system bar heights.
 */
package com.dranevia.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.dranevia.tamilcalendar.R;
import com.google.android.material.snackbar.Snackbar;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.rilixtech.widget.countrycodepicker.Country;

public class PhoneInputFragment extends Fragment {

    private CountryCodePicker countryCodePicker;
    private Activity activity;
    /**
     * Dialling code without "+", e.g. "91"; it is seeded in onCreateView and refreshed on each
     * country change, so it is only meaningful once the view exists.
     */
    private String countryCode;

    /**
     * Set in onAttach only when the host activity implements StatusCallback.
     */
    private StatusCallback listener;

    /**
     * Returns the status bar height plus the navigation bar height in pixels; each comes from a
     * platform dimension resource, or 0 when that resource is missing. For example, 63 and 126
     * give 189. The sum is used as the snackbar's top margin.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        int height = getNavigationBarHeight();
        return result+height;
    }
    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
        try {
            // The host must implement StatusCallback to receive results; a ClassCastException is
            // swallowed and leaves listener unset.
            listener = (StatusCallback) activity;
        } catch (ClassCastException e) {
        }
    }

    private int getNavigationBarHeight() {
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        View view = layoutInflater.inflate(R.layout.layout_phone_input, viewGroup, false);
        ImageView imageView = view.findViewById(R.id.failureBackBut);
        imageView.setOnClickListener(v -> onBackClicked(v));

        countryCodePicker = view.findViewById(R.id.countryCodePicker);
        EditText editText = view.findViewById(R.id.phoneNumberEditText);
        // Seeds countryCode so that a submit made before any picker change uses the default
        // country.
        countryCode = countryCodePicker.getDefaultCountryCode();  //to initialize the default country code in the picker.
        countryCodePicker.setOnCountryChangeListener(selectedCountry -> onCountrySelected(selectedCountry));
        Button button = view.findViewById(R.id.btnPhoneSubmit);
        button.setOnClickListener(v -> onSubmitClicked(editText, v));
        editText.setOnKeyListener((v, keyCode, event) -> onPhoneKeyPressed(editText, v, keyCode, event));
        return view;
    }

    private void onBackClicked(View v) {
        this.activity.onBackPressed();
    }

    private void onCountrySelected(Country selectedCountry) {
        // Reads the code back from the picker rather than from the passed Country, so countryCode
        // has a single source.
        countryCode = countryCodePicker.getSelectedCountryCode();
    }

    private void onSubmitClicked(EditText editText, View v) {
        // Joins the country code and the trimmed input with a leading "+"; for example, "91" and "
        // 9876543210 " give "+919876543210".
        String number = "+" + countryCode + editText.getText().toString().trim();

        if (!editText.getText().toString().trim().isEmpty()) {
            // For code 91 exactly 10 characters are accepted, and any other code takes 4 to 15.
            // For example, "91" with 9 characters falls to the error branch, while "44" with 9
            // characters passes.
            if (editText.getText().toString().trim().length() == 10 &&  countryCode.equalsIgnoreCase("91")) {
                listener.onResult(number,countryCode,editText.getText().toString().trim());
            } else if (editText.getText().toString().trim().length() >= 4 && editText.getText().toString().trim().length() <= 15 && !countryCode.equalsIgnoreCase("91")) {
                listener.onResult(number,countryCode,editText.getText().toString().trim());
            } else {
                showMessage("Please enter valid phone number",Gravity.CENTER);
            }
        } else {
            showMessage("Please enter valid phone number",Gravity.CENTER);
        }

    }

    private boolean onPhoneKeyPressed(EditText editText, View v, int keyCode, KeyEvent event) {
        // Each non-down event returns true, so key-up events are consumed here and never reach the
        // field.
        if (event.getAction() != KeyEvent.ACTION_DOWN)
            return true;

        // Enter repeats the submit validation and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // Perform edit text validations before sending it to the next step
            String number = "+" + countryCode + editText.getText().toString().trim();
            if (!editText.getText().toString().trim().isEmpty()) {
                if (editText.getText().toString().trim().length() == 10 && countryCode.equalsIgnoreCase("91")) {
                    listener.onResult(number,countryCode,editText.getText().toString().trim());
                } else if (editText.getText().toString().trim().length() >= 4 && editText.getText().toString().trim().length() <= 15 && !countryCode.equalsIgnoreCase("91")) {
                    listener.onResult(number,countryCode,editText.getText().toString().trim());
                } else {
                    showMessage("Please enter valid phone number",Gravity.CENTER);
                }
            } else {
                showMessage("Please enter valid phone number",Gravity.CENTER);
            }
            return true;
        }
        // Back triggers the activity's back handling but returns false, so the event keeps
        // propagating.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.activity.onBackPressed();
        }

        return false;
    }




    public void showMessage(String message, int gravity) {
        try {
            // The message is skipped when no activity is attached; requireActivity would throw
            // otherwise, and any exception is printed rather than propagated.
            if (this.activity != null) {

                View rootView = requireActivity().getWindow().getDecorView().getRootView();
                // Posting defers the snackbar to the UI thread's message queue, after the current
                // work and any pending layout.
                rootView.post(() -> showSnackbar(rootView, message));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void showSnackbar(View rootView, String message) {

        // The CLOSE handler does nothing itself; Snackbar dismisses itself when its action is
        // clicked.
        Snackbar snackbar = Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT)
                .setAction("CLOSE", PhoneInputFragment::onSnackbarClosed)
                .setAnimationMode(Snackbar.ANIMATION_MODE_FADE);
        snackbar.setActionTextColor(PhoneInputFragment.this.getResources().getColor(android.R.color.holo_red_light));

        // Pin the snackbar to the top, below the status bar
        View view = snackbar.getView();
        // Assumes the snackbar view sits in a parent that uses FrameLayout params; any other
        // params type makes this cast throw ClassCastException.
        FrameLayout.LayoutParams params =(FrameLayout.LayoutParams)view.getLayoutParams();
        params.gravity = Gravity.FILL_HORIZONTAL|Gravity.TOP;
        // The margin is the status bar height plus the navigation bar height, so the offset
        // exceeds the status bar alone whenever a navigation bar resource exists.
        params.topMargin = PhoneInputFragment.this.getStatusBarHeight();
        view.setLayoutParams(params);
        snackbar.show();
    }

    private static void onSnackbarClosed(View view) {
    }
}
