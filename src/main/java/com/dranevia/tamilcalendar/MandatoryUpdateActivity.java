/*
 * Shows a pop-up that asks the user to update the app, with Tamil or English text chosen by the
 * ENGLISH_VIEW preference. In Tamil mode the heading, text and buttons are restyled with the
 * cached Bamini typeface and larger sizes before the strings are set. GoToPlayStore opens the
 * app's store listing. CancelUpdate just closes the screen, and Back closes it after reporting
 * RESULT_OK to the caller.
 */
package com.dranevia.tamilcalendar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.dranevia.utils.FontScaleHelper;
import com.dranevia.utils.TextConverter;

public class MandatoryUpdateActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontScaleHelper fontScaleHelper = new FontScaleHelper(this);
        fontScaleHelper.applyFontScale(getResources().getConfiguration());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean englishView = preferences.getBoolean("ENGLISH_VIEW", false);
        setContentView(R.layout.pop_up_message);
        TextView notificationHead = findViewById(R.id.statusHead);
        TextView notificationText = findViewById(R.id.statusText);
        TextView okButton = findViewById(R.id.ok_btn);
        TextView cancelButton = findViewById(R.id.cancel_btn);
        // The shared pop-up layout has an extra text line that this screen does not use.
        findViewById(R.id.popUpExtraText).setVisibility(View.GONE);
        Typeface bamini = null;
        if (!englishView) {
            bamini = TypefaceCache.getTypeface("fonts/Bamini.ttf", this);
            notificationHead.setTextAppearance(android.R.style.TextAppearance_Medium);
            notificationHead.setTypeface(bamini);
            notificationText.setTypeface(bamini);
            okButton.setTypeface(bamini, Typeface.BOLD);
            cancelButton.setTypeface(bamini, Typeface.BOLD);
            okButton.setText(R.string.gotoPlayStore_btn);
            // The cancel label goes through TextConverter before display, unlike the other Tamil
            // strings here, which are set by resource id.
            cancelButton.setText(TextConverter.convert(getString(R.string.canceUpate_btn)));//Font Converstion
            notificationHead.setTextSize(22f);
            notificationText.setTextSize(18f);
            okButton.setTextSize(22f);
        }
        if (!englishView) {
            notificationHead.setText(R.string.mandatoryUpdate_head);
            notificationText.setText(R.string.mandatoryUpatenotificationText);
        } else {
            okButton.setText(R.string.gotoPlayStore_btn_eng);
            cancelButton.setText(R.string.canceUpate_btn_eng);
            notificationHead.setText(R.string.mandatoryUpdate_head_eng);
            notificationText.setText(R.string.mandatoryUpatenotificationText_eng);
        }
    }

    public void GoToPlayStore(View view) {
        // The market: scheme hands the request to an installed store app, for this package id.
        startActivity(new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse("market://details?id=com.dranevia.tamilcalendar")));
    }

    public void CancelUpdate(View view) {

        // Finishes without setResult, so the caller receives the default RESULT_CANCELED, unlike
        // the Back key, which reports RESULT_OK.
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        setResult(RESULT_OK, result);
        finish();
    }
}
