/*
 * Runs a Razorpay checkout described by JSON in the launching intent and records a purchase in
 * default shared preferences. onCreate parses the "value" extra, builds options for either a
 * subscription or a one-time order, and opens the checkout. Razorpay then calls one of the three
 * listener methods. Each one hands its data to finishWithResult, which sets the purchase flag and
 * RESULT_OK only when both a payment id and a signature are present, then finishes.
 */
package com.dranevia.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.R;

import com.razorpay.Checkout;
import com.razorpay.ExternalWalletListener;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import org.json.JSONObject;

public class OtcPaymentActivity extends Activity implements PaymentResultWithDataListener,
    ExternalWalletListener {
  /**
   * Stays empty when the intent has no extras, and becomes null when the extras lack a "value"
   * string; the check in onCreate treats both cases the same way.
   */
  private String paymentJson = "";

  /**
   * Marks the user as purchased when the payment data carries a payment id and a signature,
   * then finishes the activity.
   * @param paymentId value passed on as the onPaymentSuccess extra
   * @param paymentData payment data
   */
  private void finishWithResult(String paymentId, PaymentData paymentData) {
    Intent output = new Intent();
    try {
      // The flag depends only on these two fields, not on which callback called in, so an error or
      // wallet callback whose data has both fields also marks the user as purchased.
      if (paymentData.getPaymentId() != null && paymentData.getSignature() != null) {
        final SharedPreferences sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences.edit().putString("isPurchasedUser", "Y").apply();
        Toast.makeText(OtcPaymentActivity.this, "Your payment for the Om Tamil Calendar has " +
            "been successfully processed.", Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK, output);
      }
      // These extras go on the same Intent passed to setResult; when the check above fails, no
      // result is set at all.
      output.putExtra("onPaymentSuccess", paymentId);
      output.putExtra("paymentData", String.valueOf(paymentData.getData()));
      OtcPaymentActivity.this.finish();
    } catch (Exception e) {
      e.printStackTrace();
      OtcPaymentActivity.this.finish();
    }
  }

  @Override public AssetManager getAssets() {
    return getResources().getAssets();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_payment_java);

    // orderId can be final because it is assigned only in the order branch, where it is used.
    final String orderId, name, description, image;

    Bundle bundle = getIntent().getExtras();
    // finish() does not end onCreate; with paymentJson still empty, the check below also shows the
    // error toast.
    if (bundle != null) {
      paymentJson = (bundle.getString("value"));
    } else {
      OtcPaymentActivity.this.finish();
    }
    try {
      if (paymentJson != null && !paymentJson.isEmpty()) {
        Checkout.preload(getApplicationContext());
        JSONObject jsonObject = new JSONObject(paymentJson);
        // optString returns an empty string for a missing key, so a missing subscription_id
        // selects the order branch. The getString and getJSONObject calls below throw on missing
        // keys and land in the outer catch, which only prints a stack trace and leaves the
        // activity open.
        String orderSub = jsonObject.optString("subscription_id");
        String key = jsonObject.getString("key");
        name = jsonObject.getString("name");
        description = jsonObject.getString("description");
        image = jsonObject.getString("image");
        JSONObject prefill = jsonObject.getJSONObject("prefill");
        JSONObject notes = jsonObject.getJSONObject("notes");
        final Checkout co = new Checkout();
        co.setKeyID(key);
        try {
          JSONObject options = new JSONObject();
          options.put("name", name);
          options.put("description", description);
          options.put("send_sms_hash",true);
          options.put("allow_rotation", false);
          options.put("image", image);
          options.put("prefill", prefill);
          options.put("notes", notes);
          JSONObject retryObj = new JSONObject();
          retryObj.put("enabled", true);
          retryObj.put("max_count", 4);
          options.put("retry", retryObj);
          // Without a subscription id this is a one-time order payment
          if(orderSub.isEmpty()) {
            // A missing order_id or amount throws here and is reported by the inner catch's toast.
            // The amount is forwarded as the string given, and the currency is fixed to INR.
            orderId = jsonObject.getString("order_id");
            String amount = jsonObject.getString("amount");
            options.put("order_id", orderId);
            options.put("amount",amount);
            options.put("currency","INR");
          } else {
            options.put("subscription_id", orderSub);
          }
          // Results come back through the listener methods below, which this activity implements.
          co.open(this, options);
        } catch(Exception e) {
          Toast.makeText(this, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
          e.printStackTrace();
        }
      } else {
        Toast.makeText(this,"Error in payment",Toast.LENGTH_SHORT).show();
        OtcPaymentActivity.this.finish();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Called when an external wallet is selected.
   * @param s name of external wallet
   * @param paymentData payment Data
   */
  @Override public void onExternalWalletSelected(String s, PaymentData paymentData) {
    try {
      finishWithResult(s, paymentData);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Called when the payment fails.
   * @param i error code
   * @param s Response string for the error
   * @param paymentData payment Data
   */
  @Override public void onPaymentError(int i, String s, PaymentData paymentData) {
    // The error text s is forwarded as the onPaymentSuccess extra.
    try {
      finishWithResult(s, paymentData);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Called when the payment succeeds.
   * @param paymentData payment Data
   */
  @Override public void onPaymentSuccess(String s, PaymentData paymentData) {
    // s is forwarded as the onPaymentSuccess extra.
    try {
      finishWithResult(s, paymentData);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
