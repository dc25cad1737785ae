/*
 * Drives a rating prompt as a chain of dialogs whose state lives in the default SharedPreferences.
 * shouldShowExitRate decides whether to prompt, and showExitRatePopup records that it was shown
 * and when. Its positive button opens showConfirmPopup, which leads to the store page or an in-app
 * review. Its negative button opens showFeedbackDialog, which validates an email and message and
 * posts them through submitFeedback. Answers are stored through saveLaterChoice: "N" once the
 * first dialog is answered or rating is chosen, and "Y" for later or for a dialog closed without
 * choosing; shouldShowExitRate reads that value back. Most button presses are logged through
 * AnalyticsTracker.
 */
package com.dranevia.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.R;

import java.util.HashMap;
import java.util.Map;

public class ExitRatePopUp {
    private Context context;
    /**
     * These flags go from 0 to 1 on a button press and this class never resets them, so they last
     * for the object's lifetime and decide whether the close listeners write "Y".
     */
    private int yesClicked = 0;
    private int laterClicked = 0;
    private int feedbackClicked = 0;
    private AnalyticsTracker analytics;
    /**
     * Used only by the confirm dialog's positive button, when the inapp_review_shown preference is
     * false.
     */
    private InAppReviewHelper reviewHelper;
    public ExitRatePopUp(Context context) {
        this.context = context;
        analytics = new AnalyticsTracker(context);
        reviewHelper = new InAppReviewHelper(context);
    }

    private void submitFeedback(final String email, final String question){

        UrlProvider serverConfig = new UrlProvider(context);
        // The endpoint is the base URL resolved for the key "OTC" with a fixed feedback path
        // appended.
        String url = serverConfig.resolveUrl("OTC") + "/apps/api/post_feedback.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Any non-null body counts as success; the response content is not inspected.
                    if (response != null) {
                        Toast.makeText(context, "Submitted Successfully", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "Submission failed. Please try again.", Toast.LENGTH_SHORT).show();
            }
        }) {
            // Volley calls getParams when it encodes the POST body, so app and user details are
            // gathered at send time. They are sent as form fields beside the email and feedback
            // text.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                UserInfoProvider deviceDetails = new UserInfoProvider(context);
                String appDetails = deviceDetails.getAppInfoJson();
                String userDetails = deviceDetails.getUserInfoJson();

                String f_email = email;
                String feedback = question;

                params.put("appDetails", appDetails);
                params.put("userDetails", userDetails);
                params.put("f_email", f_email);
                params.put("feedback", feedback);



                return params;
            }

        };

        // The request is queued under the "FEEDBACK_FORM" tag through the shared VolleyManager,
        // and its outcome reaches only the two listeners above.
        VolleyManager.getInstance(context).addRequestWithTag(stringRequest, "FEEDBACK_FORM");

    }

    public void showFeedbackDialog() {

        // A Dialog needs a live Activity window, so the method returns without showing anything
        // for a non-Activity context or a finishing Activity.
        Activity origin = null;
        if (context instanceof Activity) {
            origin = (Activity) context;
            if(origin == null || origin.isFinishing()){
                return;
            }
        } else{
            return;
        }



        // The saved email lives in a named preferences file, separate from the default preferences
        // this class uses for prompt state.
        SharedPreferences sharedpreferences = context.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        String savedEmail = sharedpreferences.getString("USER_EMAIL","");
        final Dialog dialog;


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean englishView = prefs.getBoolean("ENGLISH_VIEW",false);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_rate_feedback_popup);
        dialog.setCancelable(true);

        final EditText emailEdit = dialog.findViewById(R.id.email_edittext);

        // With a saved email, the field is prefilled and focus moves to the feedback box;
        // otherwise the email field starts empty.
        if(!savedEmail.isEmpty()) {
            emailEdit.setText(savedEmail);

        } else {
            emailEdit.setText("");
        }
        final EditText questionEdit = dialog.findViewById(R.id.question_edittext);
        if(!savedEmail.isEmpty()) {
            questionEdit.requestFocus();
        }

        TextView otcDialogTitle = dialog.findViewById(R.id.dialog_title);
        // ENGLISH_VIEW selects the _en resource for each label; when it is false or unset, the
        // other resource set is used.
        String title = englishView ? context.getResources().getString(R.string.otc_dialog_title_feedback_en)
                : context.getResources().getString(R.string.otc_dialog_title_feedback_tm);
        otcDialogTitle.setText(title);

        TextView emailhint = dialog.findViewById(R.id.email);
        String emailHintText = englishView ? context.getResources().getString(R.string.omastro_email_en)
                : context.getResources().getString(R.string.otc_email_tm);
        emailhint.setText(emailHintText);

        TextView otcFeedback = dialog.findViewById(R.id.feedback);
        String txtOtcFeedback = englishView ? context.getResources().getString(R.string.otc_feedback) : context.getResources().getString(R.string.otc_feedback_tm);
        otcFeedback.setText(txtOtcFeedback);

        Button positiveButton = (AppCompatButton) dialog.findViewById(R.id.dialog_positive);
        String txtPositive = englishView ? context.getResources().getString(R.string.otc_rate_submit) : context.getResources().getString(R.string.otc_rate_submit_tm);
        positiveButton.setText(txtPositive);

        Button neutralButton = (AppCompatButton) dialog.findViewById(R.id.dialog_neutral);
        String txtNeutral = englishView ? context.getResources().getString(R.string.rate_neutral_en) : context.getResources().getString(R.string.rate_neutral);
        neutralButton.setText(txtNeutral);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before any check, so after one submit attempt, even a failed
                // one, closing the dialog no longer writes "Y".
                feedbackClicked = 1;
                String networkStatus = NetworkUtils2.isOnline(context);
                // Only a case-insensitive "ONLINE" status lets submission proceed; otherwise a
                // network toast shows and the dialog stays open.
                if (networkStatus.equalsIgnoreCase("ONLINE")) {
                    if (analytics != null) {
                        analytics.logCustomEvent("Dashboard", "action", "RATE_FEEDBACK", 0);
                    }

                    // The email is checked first, then the feedback text for emptiness. The dialog
                    // closes only when both pass and the request has been queued.
                    boolean isEmailValid = InputValidator.isValidEmail(emailEdit.getText().toString());
                    if (!isEmailValid) {
                        Toast.makeText(context,
                                context.getResources().getString(englishView ? R.string.otc_validation_email_en :
                                        R.string.otc_validation_email_tm),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if (questionEdit.getText().toString().isEmpty()) {
                            Toast.makeText(context, context.getResources().getString(englishView ? R.string.otc_validation_feedback_en :
                                            R.string.otc_validation_feedback_tm),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            submitFeedback(emailEdit.getText().toString(), questionEdit.getText().toString());
                            dialog.dismiss();
                        }
                    }

                } else {
                    Toast.makeText(context, context.getResources().getString(englishView ? R.string.network_problem_en :
                                    R.string.network_problem_tm_toast),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button sets laterClicked, not feedbackClicked, so the dismiss listener
                // below writes "Y" again after this explicit write.
                laterClicked = 1;
                if (analytics != null) {
                    analytics.logCustomEvent("Dashboard", "action", "RATE_LATER", 0);

                }
                saveLaterChoice("Y");
                dialog.dismiss();
            }
        });


        dialog.setCanceledOnTouchOutside(true);
        // Cancelling a Dialog also dismisses it, so a back press or outside tap runs both
        // listeners, each writing the same "Y".
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (feedbackClicked == 0) {
                    saveLaterChoice("Y");
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (feedbackClicked == 0) {
                    saveLaterChoice("Y");
                }
            }
        });

        showPopupDialog(dialog);

    }
    public void showPopupDialog(Dialog dialog) {
        // The transparent window background lets the layout draw its own shape. lp starts as a
        // copy of the window's attributes, so only width and height change when it is applied
        // after show().
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    public void showExitRatePopup() {

        // Any exception while building or showing the dialog is printed and swallowed, so the
        // caller simply sees no popup.
        try {
            Activity origin = null;
            if (context instanceof Activity) {
                origin = (Activity) context;
                if(origin == null || origin.isFinishing()){
                    return;
                }
            } else{
                return;
            }


            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The shown flag and timestamp are stored before the user responds, so
            // shouldShowExitRate counts its days from the moment of display.
            prefs.edit().putBoolean("EXIT_RATE_POPUP_IS_SHOWN",true).apply();
            prefs.edit().putLong("LAST_EXIT_RATE_POPUP_CHECKED_DATE",System.currentTimeMillis()).apply();
            boolean englishView = prefs.getBoolean("ENGLISH_VIEW",false);

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.exit_rate_popup);
            dialog.setCancelable(true);

            TextView otcDialogTitle = dialog.findViewById(R.id.dialog_title);
            String title = context.getResources().getString(englishView ? R.string.exit_rate_title_en : R.string.exit_rate_title);
            otcDialogTitle.setText(title);

            Button positiveButton = (AppCompatButton) dialog.findViewById(R.id.dialog_positive);
            String txtPositive = context.getResources().getString(englishView ? R.string.exit_positive_en : R.string.exit_positive);
            positiveButton.setText(txtPositive);

            Button negativeButton = (AppCompatButton) dialog.findViewById(R.id.dialog_negative);
            String txtNegative = context.getResources().getString(englishView ? R.string.exit_negative_en : R.string.exit_negative);
            negativeButton.setText(txtNegative);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // yesClicked is set before dismiss() so the dismiss listener, whenever it
                    // runs, skips its "Y" and the "N" written here stands.
                    yesClicked = 1;
                    dialog.dismiss();
                    saveLaterChoice("N");
                    Activity origin = null;
                    // The Activity is checked again because it may have begun finishing while the
                    // first dialog was open.
                    if (context instanceof Activity) {
                        origin = (Activity) context;
                        if(origin == null || origin.isFinishing()){
                            return;
                        }
                    } else{
                        return;
                    }
                    if (analytics != null) {
                        analytics.logCustomEvent("Dashboard", "action", "RATE_YES_BTN", 0);
                    }
                    showConfirmPopup();
                }
            });

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    yesClicked = 1;
                    dialog.dismiss();
                    saveLaterChoice("N");
                    Activity origin = null;
                    if (context instanceof Activity) {
                        origin = (Activity) context;
                        if(origin == null || origin.isFinishing()){
                            return;
                        }
                    } else{
                        return;
                    }
                    if (analytics != null) {
                        analytics.logCustomEvent("Dashboard", "action", "RATE_NO_BTN", 0);
                    }
                    showFeedbackDialog();
                }
            });
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Closing without either button means ask later.
                    if (yesClicked == 0) {
                        saveLaterChoice("Y");
                    }
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (yesClicked == 0) {
                        saveLaterChoice("Y");
                    }
                }
            });
            showPopupDialog(dialog);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showConfirmPopup() {
        Activity origin = null;
        if (context instanceof Activity) {
            origin = (Activity) context;
            if(origin == null || origin.isFinishing()){
                return;
            }
        } else{
            return;
        }


        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean englishView = prefs.getBoolean("ENGLISH_VIEW",false);

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.exit_rate_confirm_popup);
        dialog.setCancelable(true);

        TextView otcDialogHeaderSubText = dialog.findViewById(R.id.dialog_header_description);
        String dialogHeaderSubText = context.getResources().getString(englishView ? R.string.otc_rate_exit_desc_en : R.string.otc_rate_exit_desc);
        otcDialogHeaderSubText.setText(dialogHeaderSubText);

        Button positiveButton = (AppCompatButton) dialog.findViewById(R.id.dialog_positive);
        String txtPositive = context.getResources().getString(englishView ? R.string.otc_exit_rate_positive_en : R.string.otc_exit_rate_positive);
        positiveButton.setText(txtPositive);

        Button neutralButton = (AppCompatButton) dialog.findViewById(R.id.dialog_neutral);
        String txtNeutral = englishView ? context.getResources().getString(R.string.rate_neutral_en) : context.getResources().getString(R.string.rate_neutral);
        neutralButton.setText(txtNeutral);

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    laterClicked = 1;
                    // Choosing to rate writes "N", so shouldShowExitRate will not offer the prompt
                    // again however many days pass.
                    saveLaterChoice("N");
                    if (analytics != null) {
                        analytics.logCustomEvent("Dashboard", "action", "RATE_GO_TO_PS", 0);
                    }
                    dialog.dismiss();
                    // From Lollipop up, the in-app review flow is tried first, and the store page
                    // opens only once inapp_review_shown is true; this class reads that flag but
                    // never sets it. Older versions always open the store page.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        if(prefs.getBoolean("inapp_review_shown",false)){
                            // If no app can handle the market: URI, startActivity throws and the
                            // catch below only prints it.
                            context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + context.getApplicationContext().getPackageName())));
                        } else{
                            reviewHelper.requestReview();
                        }
                    } else{
                        context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + context.getApplicationContext().getPackageName())));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                laterClicked = 1;
                if (analytics != null) {
                    analytics.logCustomEvent("Dashboard", "action", "RATE_LATER", 0);
                }
                saveLaterChoice("Y");
                dialog.dismiss();
            }
        });


        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // laterClicked is shared with the feedback dialog's neutral button, so an earlier
                // press there on the same object also suppresses this "Y".
                if (laterClicked == 0) {
                    saveLaterChoice("Y");
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (laterClicked == 0) {
                    saveLaterChoice("Y");
                }
            }
        });

        showPopupDialog(dialog);


    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * read right after sees the new value.
     */
    public void saveLaterChoice(String choice) {
        SharedPreferences exitPopupPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        exitPopupPrefs.edit().putString("EXIT_RATE_POPUP_CAN_SHOWN_LATER", choice).apply();

    }

    public boolean shouldShowExitRate() {
        SharedPreferences exitPopupPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Any value other than "Y" (the default) turns the prompt off entirely, before any other
        // check.
        String canShowExitRate = exitPopupPrefs.getString("OTC_CAN_SHOW_EXIT_RATE_US","Y");

        if (!canShowExitRate.equalsIgnoreCase("Y")){
            return false;
        }

        // Defaults are two days between prompts, a last-shown time of 0, not yet shown, and no
        // later choice.
        int daysCount = exitPopupPrefs.getInt("OTC_EXIT_RATE_US_DAY_COUNT",2);
        long lastExitRateCheckedTime = exitPopupPrefs.getLong("LAST_EXIT_RATE_POPUP_CHECKED_DATE",0);
        boolean isShown = exitPopupPrefs.getBoolean("EXIT_RATE_POPUP_IS_SHOWN",false);
        String canShowExitRateLater =  exitPopupPrefs.getString("EXIT_RATE_POPUP_CAN_SHOWN_LATER","");

        // A user who has never seen the prompt gets it straight away, whatever the interval.
        if (!isShown) {
            return true;
        } else {
            // Show again only after the configured number of days and if the user chose "later"
            long todayTimeInMs = System.currentTimeMillis();
            long timeDiffInDays = (todayTimeInMs - lastExitRateCheckedTime);
            // The 24L makes the product a long, so large day counts do not overflow an int; with
            // the default of 2 it is 172,800,000 ms. Math.abs lets a clock set back by at least
            // the interval pass too.
            if (Math.abs(timeDiffInDays) >= (daysCount * 24L * 60 * 60 * 1000)) {
                // After "N", or with no choice stored at all, the prompt stays off however much
                // time passes.
                if (canShowExitRateLater.equalsIgnoreCase("Y")) {
                    return true;
                }
            }

        }
        return false;
    }



}
