package com.dranevia.omspiritualshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dranevia.omspiritualshop.fragment.FragmentCategory;
import com.dranevia.omspiritualshop.fragment.FragmentFeaturedNews;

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
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.omshop_featured, new FragmentFeaturedNews())
                    .add(R.id.omshop_categories, new FragmentCategory())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.omshop_order_history, Menu.NONE, R.string.nav_order_history);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.omshop_order_history) {
            startActivity(new Intent(this, OmShopOrderHistory.class));
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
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
