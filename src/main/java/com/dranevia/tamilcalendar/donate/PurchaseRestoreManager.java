/*
 * Asks a server to restore purchase state. It POSTs the app, user and locally stored purchase
 * details, then records the server's answer as preference flags. setCallback stores the callback
 * and sends the request immediately. requestRestore can also be called directly, and then no
 * callback may be set. Results reach RestoreCallback as success, failure or error, and a
 * successful reply ends with PremiumPref.savePremiumPref.
 */
package com.dranevia.tamilcalendar.donate;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.utils.InputValidator;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PurchaseRestoreManager {

  private Context context;
  private RestoreCallback callback = null;
  SharedPreferences prefs;

  public PurchaseRestoreManager(Context context) {
    this.context = context;
    prefs = context.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
  }

  private void handleRestoreResponse(String response) {
    if (response != null) {
      try {
        JSONObject responseJSON = new JSONObject(response);
        // onSuccess runs before PATTERN and DPATTERN are read. A JSONException from missing fields
        // is caught after that, so no flags change. If vStatus itself is missing, no callback runs
        // at all.
        if (responseJSON.getString("vStatus")
            .equalsIgnoreCase("S")) {
          if (callback != null)
            callback.onSuccess();

          JSONObject sPattern = responseJSON.getJSONObject("PATTERN");
          JSONObject dPattern = responseJSON.getJSONObject("DPATTERN");

          // A flag is true when its "value" string contains a digit. For example, "ab1" gives true
          // and "abc" gives false.
          boolean sKeyFound = InputValidator.containsDigit(sPattern.getString("value"));
          boolean dKeyFound = InputValidator.containsDigit(dPattern.getString("value"));

          prefs.edit()
              .putBoolean("SERVER_DONATION",
                  dKeyFound).apply();
          prefs.edit()
              .putBoolean("SERVER_SUBSCRIPTION",
                  sKeyFound).apply();

          PremiumPref.Companion.savePremiumPref(context);
        } else {
          if (callback != null)
            callback.onFailure();
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    } else {
      if (callback != null)
        callback.onError();
    }
  }

  /**
   * Network and HTTP failures from Volley are reported as onError, the same as a null body.
   */
  private void handleRestoreError(VolleyError error) {
    if (callback != null)
      callback.onError();
  }

  /**
   * Setting the callback also starts the request, so each call sends a new POST.
   */
  public void setCallback(RestoreCallback callback) {
    this.callback = callback;
    requestRestore();
  }

  public void requestRestore() {
    UrlProvider urlProvider = new UrlProvider(context);
    // The endpoint is the base URL resolved for "OTC" with the restore path appended.
    StringRequest request = new StringRequest(Request.Method.POST,
        urlProvider.resolveUrl("OTC") + "/apps/api/get_purchase_restore.php",
        this::handleRestoreResponse,
        this::handleRestoreError) {
      @Override
      protected Map getParams() {
        // The values are read from UserInfoProvider when Volley builds the request body, not when
        // the request is created.
        Map params = new HashMap();
        UserInfoProvider userInfoProvider = new UserInfoProvider(context);

        params.put("appDetails", userInfoProvider.getAppInfoJson());
        params.put("userDetails", userInfoProvider.getUserInfoJson());
        params.put("sProductDetails", userInfoProvider.getProductDetails());
        params.put("sPurchaseDetails",
            userInfoProvider.getPurchasedJson());
        params.put("dPurchaseDetails",
            userInfoProvider.getDonationPurchasedJson());
        params.put("dProductDetails",
            userInfoProvider.getDonationProductId());
        return params;
      }
    };
    VolleyManager.getInstance(context).addRequest(request);
  }
}
