package com.dranevia.tamilcalendar.otc_renderviews;

import android.os.Bundle;

import com.dranevia.tamilcalendar.otc_temples.TempleContentPariharamActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native content page opened by a promo (route NWA1). The page JSON arrives as "pDetails" in the
 * "nwa_bundle" bundle and is drawn block by block, the same way as the temple content pages.
 */
public class NativeContentActivity extends TempleContentPariharamActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle nwaBundle = getIntent().getBundleExtra("nwa_bundle");
        if (savedInstanceState == null && nwaBundle != null) {
            String pDetails = nwaBundle.getString("pDetails", "");
            getIntent().putExtra("desc", pDetails);
            try {
                getIntent().putExtra("title", new JSONObject(pDetails).optString("title"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        super.onCreate(savedInstanceState);
    }
}
