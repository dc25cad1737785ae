/*
 * Shows a screen for entering a verification code, with a three-minute countdown and a resend link
 * that appears when the countdown ends. The phone number comes from the "pnumber" argument. The
 * host activity is expected to implement StatusCallback. Submitting a code passes the code and
 * phone number to listener.onError, and resending calls listener.onComplete. Messages appear as a
 * snackbar pinned below the top of the window.
 */
package com.dranevia.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dranevia.tamilcalendar.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class OtpFragment extends Fragment {

    View rootView;
    private StatusCallback listener;
    private String phoneNumber = "";
    private CountDownTimer countDownTimer;
    private TextView timerView;

    /**
     * Stored in onAttach and used for back navigation and the isFinishing checks.
     */
    private Activity activity;

    public OtpFragment() {}

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
        // If the host does not implement StatusCallback, listener stays null. resendCode and
        // onCodeKeyPressed then skip the callback.
        try {
            listener = (StatusCallback) activity;
        } catch (ClassCastException e) {
            // The host activity does not implement StatusCallback
        }
    }

    @SuppressLint({"ClickableViewAccessibility"})
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.flutterverify_layout, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The value is null if the bundle has no "pnumber" key, which replaces the "" default.
            phoneNumber = bundle.getString("pnumber");
        }
        // The number is captured once here and passed to both submit paths.
        final String phone = phoneNumber;
        ImageView imageBack = rootView.findViewById(R.id.back);
        imageBack.setImageResource(R.drawable.ic_font);
        imageBack.setOnClickListener(this::goBack);
        timerView = rootView.findViewById(R.id.text_time_remaining);
        final EditText editText = rootView.findViewById(R.id.edittext);
        rootView.findViewById(R.id.button)
                .setOnClickListener(
                        view -> submitCode(editText, phone, view)
                );
        rootView.findViewById(R.id.resendCode)
                .setOnClickListener(
                        this::resendCode
                );
        startCountdown();
        editText.setOnKeyListener(
                (view, keyCode, event) -> onCodeKeyPressed(editText, phone, view, keyCode, event)
        );
        return rootView;
    }

    private void startCountdown() {
        // Counts down 180,000 ms (three minutes) in 1,000 ms ticks.
        countDownTimer =
                new CountDownTimer(180000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Formats the time as mm:ss. For example, 125,000 ms gives 2 minutes and
                        // 125 % 60 = 5 seconds, which shows as "02:05".
                        String sUptime =
                                String.format(
                                        Locale.getDefault(),
                                        "%02d:%02d",
                                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % 60,
                                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % 60);

                        timerView.setText(sUptime);
                    }

                    @Override
                    public void onFinish() {
                        timerView.setText(
                                "00:00");
                        // The resend link becomes visible only after the full countdown has run
                        // out.
                        rootView.findViewById(R.id.resendCode).setVisibility(View.VISIBLE);
                    }
                };
        countDownTimer.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops ticks that would otherwise update timerView after the view has been torn down.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void showSnackbar(View parentLayout, String message) {
        // Create the snackbar
        Snackbar snackbar =
                Snackbar.make(
                        parentLayout,  // The parent view
                        message,
                        Snackbar.LENGTH_SHORT
                );

        snackbar.setAction("CLOSE", OtpFragment::onSnackbarClosed)
                .setAnimationMode(Snackbar.ANIMATION_MODE_FADE);

        // Set background color
        snackbar.setActionTextColor(getResources().getColor(android.R.color.holo_red_light));

        // Get the snackbar view and its layout parameters
        View snackbarView = snackbar.getView();

        // Cast to FrameLayout.LayoutParams as Snackbar is typically in a FrameLayout
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();

        // Pins the snackbar to the top and stretches it across the full width.
        layoutParams.gravity = Gravity.TOP | Gravity.FILL_HORIZONTAL;

        // Set the top margin
        layoutParams.topMargin = getStatusBarHeight();
        // The cast above assumes the snackbar's parent lays it out with FrameLayout.LayoutParams.
        snackbarView.setLayoutParams(layoutParams);

        snackbar.show();

    }

    private static void onSnackbarClosed(View v) {

    }

    private void resendCode(View button) {
        if (countDownTimer != null) {
            // Cancel followed by start restarts the full three-minute countdown from the
            // beginning.
            countDownTimer.cancel();
            countDownTimer.start();
        }
        if (listener != null) {
            listener.onComplete();
        }
    }

    private boolean onCodeKeyPressed(
            EditText editText,
            String phone,
            View view,
            int keyCode,
            KeyEvent keyEvent) {

        // Every non-down event, such as a key release, is consumed here and not handled further.
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            String otp = editText.getText().toString();
            if (otp == null || otp.isEmpty()) {
                showMessage("Please enter verification code", Gravity.CENTER);
                return true;
            }
            if (listener != null) {
                listener.onError(otp, phone);
            }
            return true;
        }

        // Back triggers navigation, but the method returns false, so the event still propagates.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.onBackPressed();
        }

        return false;
    }

    private void submitCode(
            EditText editText,
            String phone,
            View view) {

        try {
            String otp = editText.getText().toString();
            if (otp == null || otp.isEmpty()) {
                showMessage("Please enter verification code", Gravity.CENTER);
                return;
            }
            // The code goes to listener.onError, the same callback the Enter key path uses. Any
            // exception is only printed.
            listener.onError(otp, phone);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void hideActions() {
        // Check for null
        if (rootView != null) {
            // Setting the views INVISIBLE rather than GONE keeps their layout space, so the screen
            // does not shift.
            if (!activity.isFinishing()) {
                rootView.findViewById(R.id.button).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.resendCode).setVisibility(View.INVISIBLE);
            }
        }
    }

    public void showMessage(String message, int gravity) {
        try {
            // The gravity argument is not used. The snackbar is always placed by showSnackbar.
            if(activity != null) {
                // Get the root view of the window
                final View view =
                        requireActivity().getWindow().getDecorView().getRootView();
                // Run the snackbar on the UI thread
                view.post(() -> showSnackbar(view, message));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        int resourceId =
                getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        // Returns the status bar height plus the navigation bar height. For example, 63 px and 126
        // px give a top margin of 189 px.
        return result + getNavigationBarHeight();
    }

    private int getNavigationBarHeight() {
        int result = 0;
        Resources resources = getResources();

        int resourceId =
                resources.getIdentifier("navigation_bar_height", "dimen", "android");

        // A missing dimension resource gives an identifier of 0, and the height is then taken as
        // 0.
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void goBack(View view) {
        activity.onBackPressed();
    }


}
