/*
 * Checks Google Play purchase history for one-time and subscription products and copies the result
 * into the app's private SharedPreferences. checkPurchases decides whether a check is due, then
 * builds a BillingClient and connects it with the shared state listener. When setup succeeds,
 * queryPurchaseHistory starts both history queries and releases the client. Each result is handled
 * separately: handleInAppHistory writes the donation keys and handleSubsHistory writes the
 * subscription keys. Both handlers finish by calling PremiumPref.savePremiumPref.
 */
package com.dranevia.tamilcalendar.donate;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.dranevia.utils.UserInfoProvider;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingHelper {

  private Context context;
  private SharedPreferences prefs;
  private BillingClient billingClient;
  private String pendingProductId = "";

  /**
   * Only a successful setup triggers the history queries. A disconnect is ignored, and nothing
   * reconnects.
   */
  private BillingClientStateListener billingStateListener = new BillingClientStateListener() {
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
      if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
        // billingClient is set to null after one query run, so this check avoids querying through
        // a released client.
        if (billingClient != null) {
          queryPurchaseHistory();
        }
      }
    }

    @Override
    public void onBillingServiceDisconnected() {
      // service disconnected
    }
  };

  public BillingHelper(Context context) {
    this.context = context;
    prefs = context.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
  }


  /**
   * Both queries are asynchronous, and their results arrive later through the lambdas. The
   * connection is ended right after they are issued, and the client and listener are dropped, so
   * every due check builds a fresh client.
   */
  private void queryPurchaseHistory() {
    if (billingClient != null) {
      QueryPurchaseHistoryParams inAppParams = QueryPurchaseHistoryParams.newBuilder()
          .setProductType(BillingClient.ProductType.INAPP)
          .build();
      billingClient.queryPurchaseHistoryAsync(inAppParams,
          (billingResult, list) -> handleInAppHistory(billingResult, list));

      QueryPurchaseHistoryParams subsParams = QueryPurchaseHistoryParams.newBuilder()
          .setProductType(BillingClient.ProductType.SUBS)
          .build();
      billingClient.queryPurchaseHistoryAsync(subsParams,
          (billingResult, list) -> handleSubsHistory(billingResult, list));

      if (billingClient != null) {
        billingClient.endConnection();
        billingClient = null;
        billingStateListener = null;
      }
    }
  }

  private void handleInAppHistory(BillingResult billingResult,
      List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
    // For a non-empty list, two arrays are built: the original JSON of each record, and one flat
    // list of SKUs across all records. For example, records with SKUs [a] and [b, c] give
    // ["a","b","c"]. idx1 still advances when parsing fails, so that slot is left null-padded by
    // JSONArray.put.
    if (purchaseHistoryRecordList != null && purchaseHistoryRecordList.size() > 0) {
      JSONArray purchasedItemsJsonArray = new JSONArray();
      JSONArray productIdsJsonArray = new JSONArray();

      int idx1 = 0;
      int idx2 = 0;
      for (PurchaseHistoryRecord purchase : purchaseHistoryRecordList) {
        try {
          JSONObject purchasedItem = new JSONObject(purchase.getOriginalJson());
          purchasedItemsJsonArray.put(idx1, purchasedItem);
        } catch (Exception ex) {
          ex.printStackTrace();
        }

        List<String> skuList = purchase.getSkus();
        for (String sku : skuList) {
          try {
            productIdsJsonArray.put(idx2, sku);
          } catch (JSONException e) {
            e.printStackTrace();
          }
          idx2++;
        }
        idx1++;
      }

      // billingResult is not inspected, so a null list is handled the same as an empty one:
      // GOOGLE_DONATION becomes false.
      prefs.edit()
          .putBoolean("GOOGLE_DONATION", true).apply();

      prefs.edit()
          .putString("DONATION_PURCHASED_JSON",
              purchasedItemsJsonArray.toString()).apply();
      prefs.edit()
          .putString("DONATION_PRODUCT_ID",
              productIdsJsonArray.toString()).apply();
    } else {
      prefs.edit()
          .putBoolean("GOOGLE_DONATION", false).apply();
    }
    // The timestamp is written in both branches, which restarts the wait in checkPurchases.
    prefs.edit()
        .putLong("LAST_PURCHASE_CHECKED_DATE",
            System.currentTimeMillis()).apply();

    PremiumPref.Companion.savePremiumPref(context);
  }

  private void handleSubsHistory(BillingResult billingResult,
      List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
    if (purchaseHistoryRecordList != null && purchaseHistoryRecordList.size() > 0) {
      if (purchaseHistoryRecordList.get(0) != null) {
        int j = 0;
        for (PurchaseHistoryRecord purchase : purchaseHistoryRecordList) {
          List<String> skuList = purchase.getSkus();
          // j is used both as the record position and as the index into that record's SKU list. A
          // matching record is saved as paid. A non-empty list with no match leaves
          // GOOGLE_SUBSCRIPTION unchanged.
          if (skuList.get(j).equalsIgnoreCase("yearly_subscription")) {
            saveSubscription(purchaseHistoryRecordList.get(j), true,
                purchaseHistoryRecordList.get(j).getOriginalJson());
            j++;
          } else {
            j++;
          }
        }
      }
    } else {
      prefs.edit()
          .putBoolean("GOOGLE_SUBSCRIPTION", false).apply();
    }

    PremiumPref.Companion.savePremiumPref(context);

  }

  public void checkPurchases() {
    UserInfoProvider userInfo = new UserInfoProvider(context);
    long lastCheckedDate = prefs
        .getLong("LAST_PURCHASE_CHECKED_DATE", 0);

    // On the first run, now is stored, but diff below still uses the old 0. The difference is
    // therefore huge and a check runs at once.
    if (lastCheckedDate == 0) {
      prefs.edit()
          .putLong("LAST_PURCHASE_CHECKED_DATE",
              System.currentTimeMillis()).apply();
    }

    // re-check at most every three days unless no install id is set
    long diff = System.currentTimeMillis() - lastCheckedDate;
    // Math.abs makes a clock that moved backwards by 72 hours or more count as due as well.
    if (Math.abs(diff) >= 259200000L || userInfo.getAppInstallId()
        .equalsIgnoreCase("0")) {
      // The purchase-update listener is empty; this client is only used to read history.
      billingClient = BillingClient.newBuilder(context)
          .setListener((billingResult, list) -> {

          }).enablePendingPurchases()
          .build();
      billingClient.startConnection(billingStateListener);
    }
  }

  /**
   * Copies one history record into the PURCHASED_* keys and sets GOOGLE_SUBSCRIPTION. A null
   * purchase writes nothing.
   */
  public void saveSubscription(PurchaseHistoryRecord purchase, boolean paid,
      String purchaseJsonString) {

    SharedPreferences prefs = context.getSharedPreferences("com.dranevia.tamilcalendar.prefs",
        Context.MODE_PRIVATE);

    if (purchase != null) {
      int purchaseState = 0;
      // With USER_ID "42" the payload is "subs:42yearly_subscription". A missing USER_ID gives
      // "subs:yearly_subscription".
      String payload = "subs" + ":" + prefs
          .getString("USER_ID", "")
          + "yearly_subscription";

      if (purchaseJsonString != null && !purchaseJsonString.isEmpty()) {
        try {
          JSONObject obj = new JSONObject(purchaseJsonString);
          // optInt returns 0 when the field is absent. A parse failure also leaves the state at 0.
          purchaseState = obj.optInt("purchaseState");
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
      SharedPreferences.Editor edit = prefs.edit();
      // The order id is blanked and auto-renewing is fixed to false. Only the first SKU of the
      // record is stored.
      edit.putString("PURCHASED_ORDERID", "");
      edit.putString("PURCHASED_SKU", purchase.getSkus().get(0));
      edit.putString("PURCHASED_TIME",
          String.valueOf(purchase.getPurchaseTime()));
      edit.putString("PURCHASED_STATE",
          String.valueOf(purchaseState));
      edit.putString("PURCHASED_PAYLOAD", payload);
      edit.putString("PURCHASED_TOKEN",
          purchase.getPurchaseToken());
      edit.putString("PURCHASED_JSON", purchase.getOriginalJson());
      edit.putString("PURCHASED_SIGNATURE",
          purchase.getSignature());
      edit.putBoolean("PURCHASED_ISAUTORENEWING", false);
      edit.putString("PRODUCT_DETAILS",
          purchase.getSkus().get(0));
      edit.apply();

      prefs.edit()
          .putBoolean("GOOGLE_SUBSCRIPTION", true).apply();
    }
  }

}
