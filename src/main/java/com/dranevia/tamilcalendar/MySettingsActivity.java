/*
 * Hosts one of two settings screens, chosen by the SETTINGS_TYPE extra. "LS" selects settings_page
 * with SettingsFragment and the settings title, and any other value selects settings_page_2 with
 * SettingsFragment2 and the message-settings title. The type is saved in onSaveInstanceState and
 * restored on recreation, so the same screen comes back.
 */
package com.dranevia.tamilcalendar;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dranevia.utils.FontScaleHelper;

import java.util.Objects;

public class MySettingsActivity extends AppCompatActivity {

    Toolbar toolbar;
    String settingsType = "";

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FontScaleHelper fontScaleHelper = new FontScaleHelper(this);
        fontScaleHelper.applyFontScale(getResources().getConfiguration());

        // Applied before setContentView so the inflated views use AppTheme.
        setTheme(R.style.AppTheme);

        getWindow().setBackgroundDrawableResource(R.color.detail_content_bg_color);

        if (savedInstanceState != null) {
            settingsType = savedInstanceState.getString("settingsType");
        } else {
            settingsType = getIntent().getStringExtra("SETTINGS_TYPE");
        }

        if (settingsType.equalsIgnoreCase("LS")) {
            setContentView(R.layout.settings_page);
        } else {
            setContentView(R.layout.settings_page_2);
        }

        toolbar = findViewById(R.id.app_bar);
        // Only a layout with an app_bar toolbar gets the up arrow and a title. The empty
        // action-bar title leaves the panel_title view as the visible heading.
        if (toolbar != null) {
            TextView title = toolbar.findViewById(R.id.panel_title);

            setSupportActionBar(toolbar);
            ActionBar supportActionBar = getSupportActionBar();
            Objects.requireNonNull(supportActionBar);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("");

            if (settingsType.equalsIgnoreCase("LS")) {
                title.setText(R.string.settings);
            } else {
                title.setText(R.string.msg_settings);
            }

        }

        if (settingsType.equalsIgnoreCase("LS")) {
            // replace() swaps out whatever fragment already sits in settings_frame.
            getFragmentManager().beginTransaction()
                    .replace(R.id.settings_frame, new SettingsFragment())
                    .commit();
        } else {
            getFragmentManager().beginTransaction()
                    .replace(R.id.settings_frame, new SettingsFragment2())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the screen. The item is still passed to the superclass, and its
        // result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("settingsType", settingsType);
    }
}
