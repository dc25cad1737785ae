/*
 * Shows a screen asking the user to update the app or fix the device date, chosen by the current
 * year and the IS_UPDATE extra. Years before 2025 get the older layout, and years after 2026 or
 * any IS_UPDATE launch get the 2026 layout. Its text is set in Tamil or English from the
 * ENGLISH_VIEW preference. Button handlers open the Play Store, open date settings or close the
 * screen, and the result code tells the caller whether the user was sent to settings or backed out
 * of a date prompt.
 */
package com.dranevia.tamilcalendar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.dranevia.utils.FontScaleHelper;

import java.util.Calendar;

public class ForceUpdateActivity extends AppCompatActivity {
    /**
     * True when the caller asks for an update prompt, as GowriActivity does for years outside its
     * range; it shows the cancel button and stops a back press from returning RESULT_OK.
     */
    boolean isUpdate;

    @Override
    public void onBackPressed() {
        // When isUpdate is true no result is set, so the caller receives the platform default of
        // RESULT_CANCELED.
        if (!isUpdate)
            setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new FontScaleHelper(this).applyFontScale(getResources().getConfiguration());
        int year = Calendar.getInstance().get(Calendar.YEAR);
        boolean isEnglish = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ENGLISH_VIEW", false);
        isUpdate = getIntent().getBooleanExtra("IS_UPDATE", false);
        // Both branches can run: a year before 2025 with IS_UPDATE true sets the first layout and
        // then replaces it with the 2026 one. In 2025 or 2026 without the extra, no layout is set.
        if (year < 2025) {
            setContentView(R.layout.force_update_layout);
            TextView titleText = findViewById(R.id.updateTitle);
            TextView messageText = findViewById(R.id.updateSubText);
            TextView playStoreButton = findViewById(R.id.goToPlayStoreButton);
            if (!isEnglish) {
                titleText.setText(R.string.update_title_tamil);
                messageText.setText(R.string.update_message_tamil);
                playStoreButton.setText(getString(R.string.update_button_text_tamil));
            } else {
                titleText.setText(R.string.update_title_english);
                messageText.setText(R.string.update_message_english);
                playStoreButton.setText(R.string.update_button_text_english);
            }
        }
        if (year > 2026 || isUpdate) {
            setContentView(R.layout.force_update_2026_layout);
            TextView titleText = findViewById(R.id.updateTitleIn2026);
            TextView messageText = findViewById(R.id.updateSubTextIn2026);
            TextView playStoreButton = findViewById(R.id.updateButtonIn2026);
            TextView settingsButton = findViewById(R.id.settingsButtonIn2026);
            TextView cancelUpdate = findViewById(R.id.cancelUpdate);
            // The cancel option appears only for update prompts; date prompts offer just the store
            // and settings buttons.
            if (!isUpdate)
                cancelUpdate.setVisibility(View.GONE);
            if (!isEnglish) {
                // Only the Tamil title gets the medium text appearance.
                titleText.setTextAppearance(android.R.style.TextAppearance_Medium);
                playStoreButton.setText(R.string.play_store);
                settingsButton.setText(getString(R.string.settings_text_tamil_2026));
                if (isUpdate) {
                    cancelUpdate.setText("\u0baa\u0bbf\u0bb1\u0b95\u0bc1");
                    titleText.setText(R.string.update_title_tamil_2026);
                    messageText.setText(R.string.update_message_tamil_2026);
                } else {
                    titleText.setText(R.string.settings_update_title_tamil_2026);
                    messageText.setText(R.string.settings_update_message_tamil_2026);
                }
            } else {
                playStoreButton.setText(R.string.play_store_2026);
                settingsButton.setText(R.string.settings_text_english_2026);
                if (isUpdate) {
                    cancelUpdate.setText("Not Now");
                    titleText.setText(R.string.update_title_english_2026);
                    messageText.setText(R.string.update_message_english_2026);
                } else {
                    titleText.setText(R.string.settings_update_title_english_2026);
                    messageText.setText(R.string.settings_update_message_english_2026);
                }
            }

        }

    }

    /**
     * The market: URI opens the Play Store app. If no app can handle it, startActivity throws and
     * the https address is opened in a browser instead; that second call has no handler of its
     * own.
     */
    public void GoToPlayStore(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(
                    Uri.parse("market://details?id=com.dranevia.tamilcalendar"));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(
                    Uri.parse("https://play.google.com/store/apps/details?id=com.dranevia.tamilcalendar"));
            startActivity(intent);
        }
    }

    public void GoToSettings(View view) {
        try {
            // The result and finish run only if the settings screen starts; if startActivity
            // throws, the activity stays open with no result set.
            startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
            setResult(RESULT_OK, new Intent());
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the screen without setting a result.
     */
    public void CancelUpdate(View view) {
        finish();

    }
}
