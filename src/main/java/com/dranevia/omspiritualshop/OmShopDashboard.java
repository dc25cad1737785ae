package com.dranevia.omspiritualshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dranevia.tamilcalendar.R;
import com.google.android.material.snackbar.Snackbar;

/**
 * Om Spiritual Shop home. Its sections (categories, featured items) report to the running
 * dashboard through getInstance(): the progress bar goes when a section has loaded, and a
 * section's failure is shown as a message.
 */
public class OmShopDashboard extends AppCompatActivity {

    private static OmShopDashboard instance;

    public boolean categoriesLoaded = false;
    private String promoData = "";

    /** Opens the shop from a promo; the promo's value travels as "promoData" in "omshop_bundle". */
    public static void launchFromPromo(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, OmShopDashboard.class);
        intent.putExtra("omshop_bundle", bundle);
        activity.startActivity(intent);
    }

    public static OmShopDashboard getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_omshop_dashboard);
        Bundle bundle = getIntent().getBundleExtra("omshop_bundle");
        if (bundle != null) {
            promoData = bundle.getString("promoData", "");
        }
    }

    public void onSectionLoaded() {
        findViewById(R.id.omshop_progress).setVisibility(View.GONE);
    }

    public void showMessage(int messageId) {
        findViewById(R.id.omshop_progress).setVisibility(View.GONE);
        Snackbar.make(findViewById(R.id.omshop_root), getString(messageId), Snackbar.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
