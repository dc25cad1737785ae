/*
 * Runs a rating flow as three chained dialogs: an exit prompt, a rate prompt that starts an in-app
 * review or opens the store listing, and a feedback form posted with Volley. Answering Yes on the
 * exit prompt opens the rate prompt, and No opens the feedback form. Handlers record in default
 * SharedPreferences whether the exit prompt may appear again, and shouldShowExitRate reads those
 * keys to decide. Int flags on the instance keep the cancel and dismiss listeners from overwriting
 * an answer a button already saved. Each of the three dialog builders returns early unless the
 * Context is an Activity that is not finishing.
 */
package com.dranevia.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.R;

import java.util.HashMap;
import java.util.Map;

public class RateAppDialogs {

	private Context context;
	private AnalyticsTracker analytics;
	private InAppReviewHelper inAppReviewHelper;

	public RateAppDialogs(Context context) {
		this.context = context;
		analytics = new AnalyticsTracker(context);
		inAppReviewHelper = new InAppReviewHelper(this.context);
	}

	public void showExitRateDialog(){

		try {
			if (!(context instanceof Activity)) {
				return;
			}

			Activity activity = (Activity) context;

			if (activity == null || activity.isFinishing()) {
				return;
			}

			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			// The prompt is marked shown, with a timestamp, before the dialog is built.
			// shouldShowExitRate therefore counts this attempt even if building the dialog throws
			// and is caught below.
			sharedPref.edit().putBoolean("EXIT_RATE_POPUP_IS_SHOWN", true).apply();
			sharedPref.edit().putLong("LAST_EXIT_RATE_POPUP_CHECKED_DATE", System.currentTimeMillis()).apply();

			// ENGLISH_VIEW, default false, picks the _EN string resources; each dialog here
			// repeats this choice.
			boolean isEnglishView = sharedPref.getBoolean("ENGLISH_VIEW", false);

			final Dialog rateDialog = new Dialog(context);

			int viewId = R.layout.showcase_exit_rateus;

			rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			rateDialog.setContentView(viewId);
			rateDialog.setCancelable(true);

			TextView txtRateUsTitle = rateDialog.findViewById(R.id.rate_title);
			int rateTitleLangRes = isEnglishView?R.string.EXIT_RATE_DESC_EN:R.string.EXIT_RATE_DESC;
			txtRateUsTitle.setText(context.getResources().getString(rateTitleLangRes));

			AppCompatButton txtYesBtn = rateDialog.findViewById(R.id.btn_yes);
			int yesLangRes = isEnglishView?R.string.TEXT_YES_EN:R.string.TEXT_YES;
			txtYesBtn.setText(context.getResources().getString(yesLangRes));

			AppCompatButton txtNoBtn = rateDialog.findViewById(R.id.btn_no);
			int noLangRes = isEnglishView?R.string.TEXT_NO_EN:R.string.TEXT_NO;
			txtNoBtn.setText(context.getResources().getString(noLangRes));

			// Both buttons store "N" first; Yes then leads to showRateDialog and No to
			// showFeedbackDialog.
			txtYesBtn.setOnClickListener(v -> onExitRateYes(rateDialog, v));
			txtNoBtn.setOnClickListener(v -> onExitRateNo(rateDialog, v));

			rateDialog.setCanceledOnTouchOutside(true);

			rateDialog.setOnCancelListener(dialog -> onExitRateCancel(dialog));

			rateDialog.setOnDismissListener(dialog -> onExitRateDismiss(dialog));

			showStyledDialog(rateDialog);

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Either button sets this to 1, and nothing resets it. The cancel and dismiss handlers save
	 * "Y" only while it is still 0, so closing by back press or outside touch keeps the user
	 * eligible for a later prompt.
	 */
	private int exitRateAnswered = 0;

	private void onExitRateYes(Dialog rateDialog, View v) {
		// This is set before dismiss() because the dismiss listener is delivered through a message
		// and can run after saveRatePopupAnswer("N") below. Without the flag, that listener would
		// overwrite "N" with "Y".
		exitRateAnswered = 1;

		rateDialog.dismiss();
		saveRatePopupAnswer("N");

		// The answer is already saved, so it persists even when the Activity is finishing and no
		// follow-up dialog appears.
		if (!(context instanceof Activity)) {
			return;
		}

		Activity activity = (Activity) context;

		if (activity == null || activity.isFinishing()) {
			return;
		}

		if(analytics!=null) {
			analytics.logCustomEvent("Dashboard", "action", "RATE_YES_BTN", 0);
		}

		showRateDialog();
	}

	private void onExitRateNo(Dialog rateDialog, View v) {
		exitRateAnswered = 1;

		rateDialog.dismiss();
		saveRatePopupAnswer("N");

		if (!(context instanceof Activity)) {
			return;
		}

		Activity activity = (Activity) context;

		if (activity == null || activity.isFinishing()) {
			return;
		}

		if(analytics!=null) {
			analytics.logCustomEvent("Dashboard", "action", "RATE_NO_BTN", 0);
		}
		showFeedbackDialog();
	}

	/**
	 * Dialog cancel also triggers dismiss, so an unanswered dialog writes "Y" twice, both times
	 * with the same value.
	 */
	private void onExitRateCancel(DialogInterface dialog) {
		if(exitRateAnswered == 0){
			saveRatePopupAnswer("Y");
		}
	}

	private void onExitRateDismiss(DialogInterface dialog) {
		if(exitRateAnswered == 0){
			saveRatePopupAnswer("Y");
		}
	}

	public void showRateDialog(){

		if (!(context instanceof Activity)) {
			return;
		}

		Activity activity = (Activity) context;

		if (activity == null || activity.isFinishing()) {
			return;
		}

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean isEnglishView = sharedPref.getBoolean("ENGLISH_VIEW", false);

		final Dialog rateDialog = new Dialog(context);

		int viewId = R.layout.showcase_rateus;

		rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		rateDialog.setContentView(viewId);
		rateDialog.setCancelable(true);
		
		TextView txtRateUsTitle = rateDialog.findViewById(R.id.txt_rateus);
		int rateTitleLangRes = isEnglishView?R.string.RATE_US_DESC_EN:R.string.RATE_US_DESC;
		txtRateUsTitle.setText(context.getResources().getString(rateTitleLangRes));

		AppCompatButton txtYesBtn = rateDialog.findViewById(R.id.btn_yes);
		int yesLangRes = isEnglishView?R.string.TEXT_YES_RATE_EN:R.string.TEXT_YES_RATE;
		txtYesBtn.setText(context.getResources().getString(yesLangRes));

		AppCompatButton txtNoBtn = rateDialog.findViewById(R.id.btn_later);
		int noLangRes = isEnglishView?R.string.TEXT_LATER_EN:R.string.TEXT_LATER;
		txtNoBtn.setText(context.getResources().getString(noLangRes));

		txtYesBtn.setOnClickListener(v -> onRateGoToStore(rateDialog, sharedPref, v));
		txtNoBtn.setOnClickListener(v -> onRateLater(rateDialog, v));

		rateDialog.setCanceledOnTouchOutside(true);

		rateDialog.setOnCancelListener(dialog -> onRateCancel(dialog));

		rateDialog.setOnDismissListener(dialog -> onRateDismiss(dialog));

		showStyledDialog(rateDialog);
	}

	/**
	 * Shared by the rate dialog and the feedback dialog's Later button. Once it is set to 1,
	 * onRateCancel and onRateDismiss stop saving "Y".
	 */
	private int reviewActionTaken = 0;

	private void onRateLater(Dialog rateDialog, View v) {
		reviewActionTaken = 1;
		if(analytics!=null) {
			analytics.logCustomEvent("Dashboard", "action", "RATE_LATER", 0);
		}
		// Later keeps the prompt eligible: "Y" lets shouldShowExitRate return true once the
		// waiting period has passed.
		saveRatePopupAnswer("Y");
		rateDialog.dismiss();
	}

	private void onRateGoToStore(Dialog rateDialog, SharedPreferences sharedPref, View v) {
		try {
			reviewActionTaken = 1;
			saveRatePopupAnswer("N");
			if(analytics!=null) {
				analytics.logCustomEvent("Dashboard", "action", "RATE_GO_TO_PS", 0);
			}
			rateDialog.dismiss();
			// inapp_review_shown is not written here. While it is false, the in-app review flow is
			// requested; otherwise an Intent for this package's store listing is started. The
			// catch also covers startActivity failing when no app handles that URI.
			boolean hasShownInAppReview = sharedPref.getBoolean("inapp_review_shown", false);
			if(!hasShownInAppReview){
				inAppReviewHelper.requestReview();
			} else {
				context.startActivity(new Intent(Intent.ACTION_VIEW)
						.setData(Uri.parse("market://details?id=" + context.getApplicationContext().getPackageName())));
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	private void onRateCancel(DialogInterface dialog) {
		if(reviewActionTaken == 0){
			saveRatePopupAnswer("Y");
		}
	}

	private void onRateDismiss(DialogInterface dialog) {
		if(reviewActionTaken == 0){
			saveRatePopupAnswer("Y");
		}
	}

	/**
	 * Set on the first Submit press, even if validation fails or the device is offline. After
	 * that, cancelling or dismissing the feedback dialog no longer saves "Y".
	 */
	private int feedbackAttempted = 0;

	public void showFeedbackDialog(){

		if (!(context instanceof Activity)) {
			return;
		}

		Activity activity = (Activity) context;

		if (activity == null || activity.isFinishing()) {
			return;
		}

		// The saved email comes from a separate named preferences file, not the default one used
		// for the other keys. When an email is present it is prefilled and focus moves to the
		// feedback box; an empty value leaves the email field blank.
		SharedPreferences returnPref = context.getSharedPreferences("com.dranevia.tamilcalendar.prefs",Context.MODE_PRIVATE);
		String userEmail = returnPref.getString("USER_EMAIL","");

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean isEnglishView = sharedPref.getBoolean("ENGLISH_VIEW", false);

		final Dialog rateDialog = new Dialog(context);

		int viewId = R.layout.showcase_feedback;

		rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		rateDialog.setContentView(viewId);
		rateDialog.setCancelable(true);

		final EditText userEmailInput = rateDialog.findViewById(R.id.txt_f_email);
		userEmailInput.setText(!userEmail.isEmpty()?userEmail:"");

		final EditText userFeedback = rateDialog.findViewById(R.id.txt_f_feedback);
		if(!userEmail.isEmpty()){
			userFeedback.requestFocus();
		}

		TextView txtFeedbackTitle = rateDialog.findViewById(R.id.rate_title);
		txtFeedbackTitle.setText(context.getResources().getString(isEnglishView?R.string.FEEDBACK_SUBJECT_EN:R.string.FEEDBACK_SUBJECT));

		TextView txtFeedbackEmailLabel = rateDialog.findViewById(R.id.txt_f_email_label);
		txtFeedbackEmailLabel.setText(context.getResources().getString(isEnglishView?R.string.FEEDBACK_EMAIL_LABEL_EN:R.string.FEEDBACK_EMAIL_LABEL));

		TextView txtFeedbackMsgLabel = rateDialog.findViewById(R.id.txt_f_feedback_label);
		txtFeedbackMsgLabel.setText(context.getResources().getString(isEnglishView?R.string.FEEDBACK_LABEL_EN:R.string.FEEDBACK_LABEL));

		AppCompatButton txtYesBtn = rateDialog.findViewById(R.id.btn_yes);
		txtYesBtn.setText(context.getResources().getString(isEnglishView?R.string.FEEDBACK_SUBMIT_EN:R.string.FEEDBACK_SUBMIT));

		AppCompatButton txtNoBtn = rateDialog.findViewById(R.id.btn_later);
		txtNoBtn.setText(context.getResources().getString(isEnglishView?R.string.TEXT_LATER_EN:R.string.TEXT_LATER));

		txtYesBtn.setOnClickListener(v -> onFeedbackSubmitClick(userEmailInput, isEnglishView, userFeedback, rateDialog, v));
		txtNoBtn.setOnClickListener(v -> onRateLaterClick(rateDialog, v));

		rateDialog.setCanceledOnTouchOutside(true);

		rateDialog.setOnCancelListener(dialog -> onFeedbackCancel(dialog));
		rateDialog.setOnDismissListener(dialog -> onFeedbackDismiss(dialog));

		showStyledDialog(rateDialog);

	}

	/**
	 * Used by the feedback dialog's Later button. It sets reviewActionTaken rather than
	 * feedbackAttempted, so onFeedbackDismiss still runs its save and writes the same "Y" again.
	 */
	private void onRateLaterClick(Dialog rateDialog, View v) {
		reviewActionTaken = 1;
		if(analytics!=null) {
			analytics.logCustomEvent("Dashboard", "action", "RATE_LATER", 0);
		}
		saveRatePopupAnswer("Y");
		rateDialog.dismiss();
	}

	private void onFeedbackSubmitClick(EditText userEmailInput, boolean isEnglishView, EditText userFeedback, Dialog rateDialog, View v) {
		feedbackAttempted = 1;
		// Only a status equal to "ONLINE", ignoring case, sends the feedback. Any other status
		// shows the internet warning and leaves the dialog open.
		String networkAvailable = NetworkUtils.getNetworkStatus(context);
		if(networkAvailable.equalsIgnoreCase("ONLINE")){
			if(analytics!=null) {
				analytics.logCustomEvent("Dashboard", "action", "RATE_FEEDBACK", 0);
			}
			// A failed check shows a toast and returns without dismissing, so the user can correct
			// the input and submit again.
			if(!InputValidator.isValidEmail(userEmailInput.getText().toString())){
				Toast.makeText(context,context.getResources().getString((isEnglishView?R.string.INVALID_EMAIL_MESSAGE_EN:R.string.INVALID_EMAIL_MESSAGE)),Toast.LENGTH_SHORT).show();
				return;
			}
			if(userFeedback.getText().toString().isEmpty()){
				Toast.makeText(context,context.getResources().getString((isEnglishView?R.string.INVALID_FEEDBACK_MESSAGE_EN:R.string.INVALID_FEEDBACK_MESSAGE)),Toast.LENGTH_SHORT).show();
				return;
			}

			// The dialog closes right after the request is queued. The result arrives later as a
			// toast from showSubmittedToast or showSubmittedToastFromError.
			sendFeedback(userEmailInput.getText().toString(), userFeedback.getText().toString());

			rateDialog.dismiss();

		}else{
			Toast.makeText(context,context.getResources().getString((isEnglishView?R.string.WARNING_INTERNET_EN:R.string.WARNING_INTERNET)),Toast.LENGTH_SHORT).show();
		}

	}

	private void sendFeedback(String email, String feedback) {
		VolleyManager vm = VolleyManager.getInstance(context);

		UrlProvider urlProvider = new UrlProvider(context);

		String url = urlProvider.getUrlForKey("OTC")+"/apps/api/post_feedback.php";

		StringRequest sr = new StringRequest(Request.Method.POST,url,
				response -> showSubmittedToast(response),
				error -> showSubmittedToastFromError(error)){
			@Override
			protected Map getParams() {
				Map params = new HashMap<>();
				UserInfoProvider userInfoProvider = new UserInfoProvider(context);
				params.put("appDetails", userInfoProvider.getAppInfoJson());
				params.put("userDetails", userInfoProvider.getUserInfoJson());
				params.put("f_email",email);
				params.put("feedback",feedback);
				return params;
			}
		};

		vm.addRequestWithTag(sr,"FEEDBACK_FORM");

	}

	private void showSubmittedToastFromError(VolleyError response) {
		Toast.makeText(context,"Submission failed, please try again later",Toast.LENGTH_SHORT).show();
	}

	private void showSubmittedToast(String response) {
		try {
			// Any non-null response, whatever its content, is reported as success.
			if(response != null) {
				Toast.makeText(context, "Submitted Successfully", Toast.LENGTH_SHORT).show();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private void onFeedbackCancel(DialogInterface dialog) {
		if(feedbackAttempted == 0){
			saveRatePopupAnswer("Y");
		}
	}

	private void onFeedbackDismiss(DialogInterface dialog) {
		if(feedbackAttempted == 0){
			saveRatePopupAnswer("Y");
		}
	}

	public void showStyledDialog(Dialog rateDialog) {
		// A transparent window background leaves only the layout's own drawing visible.
		rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		// copyFrom keeps the window's existing attributes, so only width and height change: full
		// width, and height fitted to content. They are applied after show().
		layoutParams.copyFrom(rateDialog.getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		rateDialog.show();
		rateDialog.getWindow().setAttributes(layoutParams);
	}

	public boolean shouldShowExitRate(){
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		// OTC_CAN_SHOW_EXIT_RATE_US, default "Y", acts as an overall switch; any other value makes
		// this return false.
		String canShowRateNow = sharedPref.getString("OTC_CAN_SHOW_EXIT_RATE_US","Y");
		if(canShowRateNow.equalsIgnoreCase("Y")) {

			int canShowLaterinDays = sharedPref.getInt("OTC_EXIT_RATE_US_DAY_COUNT", 2);
			long lastCheckedTime = sharedPref.getLong("LAST_EXIT_RATE_POPUP_CHECKED_DATE", 0);
			boolean isRateAppAnswered = sharedPref.getBoolean("EXIT_RATE_POPUP_IS_SHOWN", false);
			String rateAppCanShowLater = sharedPref.getString("EXIT_RATE_POPUP_CAN_SHOWN_LATER", "");

			// On the first exit EXIT_RATE_POPUP_IS_SHOWN is still false, so the prompt shows
			// without any time check.
			if (!isRateAppAnswered) {
				return true;
			}

			long currentTimeMillis = System.currentTimeMillis();

			// The long cast keeps the product from overflowing int: 25 days is 2,160,000,000 ms,
			// above 2,147,483,647. With the default 2 days the wait is 172,800,000 ms, and showing
			// also needs a stored "Y" answer. Math.abs treats a clock moved backwards the same as
			// elapsed time.
			if (Math.abs(currentTimeMillis - lastCheckedTime) >= ((long) canShowLaterinDays * 24 * 60 * 60 * 1000) &&
					rateAppCanShowLater.equalsIgnoreCase("Y")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Stores "Y", meaning ask again after the wait, or "N", which makes shouldShowExitRate return
	 * false once the prompt has been shown.
	 */
	public void saveRatePopupAnswer(String canShowLater) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		sharedPref.edit().putString("EXIT_RATE_POPUP_CAN_SHOWN_LATER", canShowLater).apply();
	}
}
