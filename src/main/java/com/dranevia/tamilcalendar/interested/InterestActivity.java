/*
 * Shows the topics screen: reads the ENGLISH_VIEW preference to pick the header text, hides the
 * language button, and places a TopicsFragment under the tag "dash_interest" in the fragment
 * container. The fragment is added only when the fragment manager holds none with that tag, so a
 * restored instance is reused rather than stacked on top. Back and the section's close button both
 * finish the activity outright.
 */
package com.dranevia.tamilcalendar.interested;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import app.topics.TopicsFragment;

import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.FontScaleHelper;

public class InterestActivity extends AppCompatActivity {

    /**
     * Read once in onCreate with a default of false, and updateLanguageLabel must only run after
     * it is set.
     */
    private boolean englishView;

    private void updateLanguageLabel() {
        TextView btnLanguage = findViewById(R.id.header_title);
        if (englishView) {
            btnLanguage.setText(getResources().getString(R.string.description_english));
        } else {
            btnLanguage.setText(getResources().getString(R.string.description_tamil));
        }
    }

    /**
     * Takes a View so a layout click handler can call it, and routes through onBackPressed so both
     * exits behave alike.
     */
    public void finishSection(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of popping the back-stack entry added in onCreate, so one back
        // press closes the whole screen.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new FontScaleHelper(this).applyFontScale(getResources().getConfiguration());

        setContentView(R.layout.activity_interest);

        SharedPreferences defaultPreference =
                PreferenceManager
                        .getDefaultSharedPreferences(InterestActivity.this);
        englishView = defaultPreference
                .getBoolean("ENGLISH_VIEW", false);

        ImageView btnLanguage = findViewById(R.id.btn_language);
        btnLanguage.setVisibility(View.GONE);
        updateLanguageLabel();

        // Fragment holder
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment mFragment = fragmentManager.findFragmentByTag("dash_interest");

        if (mFragment == null) {
            Bundle bundle = new Bundle();

            FragmentTransaction transaction = fragmentManager
                    .beginTransaction();
            mFragment = new TopicsFragment();

            mFragment.setArguments(bundle);
            transaction.add(R.id.ll_fragment_container, mFragment,
                    "dash_interest");
            transaction.addToBackStack("dash_interest");
            transaction.commit();
        }

    }
}
