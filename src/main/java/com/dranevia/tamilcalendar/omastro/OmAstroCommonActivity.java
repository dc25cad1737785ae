/*
 * Hosts one fragment chosen by viewType: a ContactFormFragment for "CONTACT", ignoring case, or
 * otherwise a WebPageFragment that receives url and title as arguments. Values come from the saved
 * state and are then overridden by intent extras when the intent has any. The fragment is added
 * only if neither tag is already attached, so a recreated activity keeps its restored fragment
 * instead of stacking a second one.
 */
package com.dranevia.tamilcalendar.omastro;

import app.astro.ContactFormFragment;
import app.astro.WebPageFragment;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.FontScaleHelper;

public class OmAstroCommonActivity extends AppCompatActivity {
    private String url = "";
    private String viewType = "";
    private String title = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new FontScaleHelper(this).applyFontScale(getResources().getConfiguration());
        setContentView(R.layout.astro_common_activity);
        // Saved values are read first, so intent extras, when present, take precedence over them.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url");
            viewType = savedInstanceState.getString("viewType");
            title = savedInstanceState.getString("title");
        }
        if (getIntent().getExtras() != null) {
            url = getIntent().getStringExtra("url");
            viewType = getIntent().getStringExtra("viewType");
            title = getIntent().getStringExtra("title");
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager restores the earlier fragment under its tag, so
        // adding it again would duplicate it.
        if (fragmentManager.findFragmentByTag("contact_frag") == null
                && fragmentManager.findFragmentByTag("webview_frag") == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (viewType.equalsIgnoreCase("CONTACT")) {
                fragmentTransaction.add(R.id.astroCommonFragFL, new ContactFormFragment(), "contact_frag");
                // The fragment goes on the back stack, so onBackPressed counts exactly one entry
                // for it.
                fragmentTransaction.addToBackStack("contact_frag");
            } else {
                WebPageFragment fragment = new WebPageFragment();
                Bundle b = new Bundle();
                b.putString("url", url);
                b.putString("title", title);
                fragment.setArguments(b);
                fragmentTransaction.add(R.id.astroCommonFragFL, fragment, "webview_frag");
                fragmentTransaction.addToBackStack("webview_frag");
            }
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("url", url);
        savedInstanceState.putString("viewType", viewType);
        savedInstanceState.putString("title", title);
    }

    @Override
    public void onBackPressed() {
        // With one entry left, popping it would leave an empty container, so the activity finishes
        // instead.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    public void finishSection(View view) {
        onBackPressed();
    }

    @Override
    public AssetManager getAssets() {
        // Assets are served through the current Resources object.
        return getResources().getAssets();
    }
}
