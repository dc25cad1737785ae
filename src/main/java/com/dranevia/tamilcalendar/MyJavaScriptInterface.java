/*
 * Exposes methods to WebView JavaScript through @JavascriptInterface. Those calls arrive off the
 * main thread, so OpenPromoAct and shareText post their work to a main-looper Handler.
 * OpenPromoAct turns a promo JSON payload into a PromoFunction call, and ShareAnalytics logs a
 * share event. shareText copies text to the clipboard and opens the system share chooser.
 */
package com.dranevia.tamilcalendar;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.dranevia.utils.JsonDataMerger;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJavaScriptInterface {
    private final Context context;
    private final AnalyticsTracker eventLogger;

    public MyJavaScriptInterface(Context context) {
        this.context = context;
        eventLogger = new AnalyticsTracker(context);
    }

    @JavascriptInterface
    public void OpenPromoAct(String promoData) {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(() -> {
            // "N0" marks that no action should run. It remains when parsing fails before
            // actionType is read.
            String actionType = "N0", data = null;
            try {
                JSONObject mainObject = new JSONObject(promoData);
                JSONObject uniObject = mainObject.getJSONObject("header");
                JSONObject jsonData = uniObject.getJSONObject("action");
                if (jsonData.has("appendData")) {
                    // appendData holds JSON as a string. The tm or en object inside it is merged
                    // into the action object, and the merged result is parsed again before
                    // actionType and data are read.
                    JSONObject appData = new JSONObject(jsonData.getString("appendData"));

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    boolean englishView = preferences.getBoolean("ENGLISH_VIEW", false);

                    String updatedJSON = JsonDataMerger.mergeIntoData(jsonData.toString(), appData.getJSONObject(englishView ? "en" : "tm"));
                    jsonData = new JSONObject(updatedJSON);
                }
                actionType = jsonData.getString("actionType");
                // If data is missing, actionType is already set and the promotion still runs with
                // null data.
                data = jsonData.getString("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (!actionType.equalsIgnoreCase("N0")) {
                    PromoFunction promo = new PromoFunction();
                    promo.setPromotion(actionType, data, context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each call owns its Handler, so this clears only that Handler's pending work.
            h.removeCallbacksAndMessages(null);
        });
    }

    @JavascriptInterface
    public void ShareAnalytics(String id, String type) {
        // Both values must be non-null, otherwise nothing is logged.
        if (id != null && type != null) {
            try {
                Bundle params = new Bundle();
                params.putString("content_type", type);
                params.putString("item_id", id);
                eventLogger.logShare(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void shareText(String text) {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(() -> {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", text);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show();
            // The shared text gets an app string appended after a space and a blank line. The
            // clipboard copy keeps the text unchanged.
            String additional_msg = "\n\n" + context.getString(R.string.additional_msg);
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_TEXT, text + " " + additional_msg);
            Intent shareIntent = Intent.createChooser(i, context.getResources().getString(R.string.share_via));
            context.startActivity(shareIntent);
            h.removeCallbacksAndMessages(null);
        });
    }
}
