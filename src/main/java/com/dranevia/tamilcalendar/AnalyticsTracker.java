/*
 * Sends app events to Firebase Analytics through the single FirebaseAnalytics instance fetched in
 * the constructor. Product-flow methods parse a JSON string and copy fixed keys into a Bundle
 * under Firebase's standard ecommerce parameter names, then log it under a fixed event name. The
 * Vp, Oss and Prime families build the same payload for each stage (checkout, product viewed,
 * purchase failed, purchase success). Pass-through methods log a caller-built Bundle unchanged
 * under their own event name. logCustomEvent and logEventIfOnline first require NetworkUtils to
 * report ONLINE, and errors raised inside each try block are printed rather than rethrown.
 */
package com.dranevia.tamilcalendar;

import android.content.Context;
import android.os.Bundle;

import com.dranevia.utils.NetworkUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AnalyticsTracker {
    Context context;
    FirebaseAnalytics mFirebaseAnalytics;
    NetworkUtils networkUtils;

    public AnalyticsTracker(Context context) {
        this.context = context;
        // FirebaseAnalytics.getInstance returns a process-wide shared instance, so several
        // trackers built from different Contexts all log to the same sink.
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        this.networkUtils = new NetworkUtils();
    }

    private void addEventParam(String eventId, String paramKey, String paramValue) {
        Map<String, String> map = new HashMap<>();
        map.put(paramKey, paramValue);
    }

    /**
     * Expects productInfo to be a JSON object string with pId, pName, category, price, qty and
     * currency. A missing or unconvertible key makes JSONObject throw JSONException, which the
     * catch absorbs, so nothing is logged. A blank or whitespace-only string is skipped before
     * parsing, while a null string throws NullPointerException from trim() outside the try.
     */
    public void logVpCheckout(String productInfo) {
        if (!productInfo.trim().isEmpty()) {
            Bundle bundle;
            try {
                JSONObject json = new JSONObject(productInfo);
                bundle = new Bundle();
                // item_id, item_name, item_category, price, quantity, currency and value are
                // Firebase's predefined ecommerce parameter names, so every product event here
                // shares one schema.
                bundle.putString("item_id", json.getString("pId"));
                bundle.putString("item_name", json.getString("pName"));
                bundle.putString("item_category", json.getString("category"));
                // getInt truncates toward zero, so a price of 99.75 is sent as 99.0. A quoted
                // number such as "120" is also accepted, because JSONObject coerces numeric
                // strings.
                bundle.putDouble("price", json.getInt("price"));
                // qty is read as an int and widened to long, so a qty of 2.9 is sent as 2.
                bundle.putLong("quantity", json.getInt("qty"));
                bundle.putString("currency", json.getString("currency"));
                // Checkout sends a fixed value of 0.0 instead of price times quantity.
                bundle.putDouble("value", 0.0d);
                mFirebaseAnalytics.logEvent("vp_checkout", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same parsing as logVpCheckout, but qty is neither read nor required, so product JSON without
     * qty still logs.
     */
    public void logVpProductViewed(String productInfo) {
        if (!productInfo.trim().isEmpty()) {
            Bundle bundle;
            try {
                JSONObject json = new JSONObject(productInfo);
                bundle = new Bundle();
                bundle.putString("item_id", json.getString("pId"));
                bundle.putString("item_name", json.getString("pName"));
                bundle.putString("item_category", json.getString("category"));
                bundle.putDouble("price", json.getInt("price"));
                bundle.putString("currency", json.getString("currency"));
                bundle.putDouble("value", 0.0d);
                mFirebaseAnalytics.logEvent("vp_product_viewed", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds orderId as transaction_id on top of the checkout keys, so a payload lacking orderId is
     * dropped entirely by the catch; value stays 0.0.
     */
    public void logVpPurchaseFailed(String productInfo) {
        if (!productInfo.trim().isEmpty()) {
            Bundle bundle;
            try {
                JSONObject json = new JSONObject(productInfo);
                bundle = new Bundle();
                bundle.putString("item_id", json.getString("pId"));
                bundle.putString("item_name", json.getString("pName"));
                bundle.putString("item_category", json.getString("category"));
                bundle.putDouble("price", json.getInt("price"));
                bundle.putLong("quantity", json.getInt("qty"));
                bundle.putString("transaction_id", json.getString("orderId"));
                bundle.putString("currency", json.getString("currency"));
                bundle.putDouble("value", 0.0d);
                // affiliation reuses the category string, so it always equals item_category.
                bundle.putString("affiliation", json.getString("category"));
                mFirebaseAnalytics.logEvent("vp_purchase_failed", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same keys as logVpPurchaseFailed, plus a real order total taken from totalVal.
     */
    public void logVpPurchaseSuccess(String productInfo) {
        if (!productInfo.trim().isEmpty()) {
            Bundle bundle;
            try {
                JSONObject json = new JSONObject(productInfo);
                bundle = new Bundle();
                bundle.putString("item_id", json.getString("pId"));
                bundle.putString("item_name", json.getString("pName"));
                bundle.putString("item_category", json.getString("category"));
                bundle.putDouble("price", json.getInt("price"));
                bundle.putLong("quantity", json.getInt("qty"));
                bundle.putString("transaction_id", json.getString("orderId"));
                bundle.putString("currency", json.getString("currency"));
                // Only the three purchase-success methods send a nonzero-capable value, read from
                // totalVal through getInt, so 499.5 becomes 499.0. All other product events send
                // 0.0.
                bundle.putDouble("value", json.getInt("totalVal"));
                bundle.putString("affiliation", json.getString("category"));
                mFirebaseAnalytics.logEvent("vp_purchase_success", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs the caller's Bundle as-is. The null check and the catch keep a logging failure from
     * reaching the caller. The other Bundle-taking methods below follow this same shape, and only
     * the event name changes.
     */
    public void logAstroReportCheckout(Bundle bundle) {
        try {
            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.logEvent("astro_report_checkout", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logAstroPurchaseFailed(Bundle bundle) {
        try {
            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.logEvent("astro_purchase_failed", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logAstroPurchaseSuccess(Bundle bundle) {
        try {
            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.logEvent("astro_purchase_success", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logAstroLogin(Bundle bundle) {
        try {
            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.logEvent("astro_login", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logOssLogin(Bundle bundle) {
        try {
            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.logEvent("oss_login", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * generate_lead, view_item_list, view_promotion, login, share and screen_view match Firebase's
     * predefined event names. The astro, oss, vp and prime events are custom names.
     */
    public void logGenerateLead(Bundle bundle) {
        try {
            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.logEvent("generate_lead", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logViewItemList(Bundle bundle) {
        try {
            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.logEvent("view_item_list", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void logViewPromotion(Bundle bundle) {
        try {
            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.logEvent("view_promotion", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same key set and parsing rules as logVpCheckout, logged as oss_checkout.
     */
    public void logOssCheckout(String productInfo) {
        if (!productInfo.trim().isEmpty()) {
            Bundle bundle;
            try {
                JSONObject json = new JSONObject(productInfo);
                bundle = new Bundle();
                bundle.putString("item_id", json.getString("pId"));
                bundle.putString("item_name", json.getString("pName"));
                bundle.putString("item_category", json.getString("category"));
                bundle.putDouble("price", json.getInt("price"));
                bundle.putLong("quantity", json.getInt("qty"));
                bundle.putString("currency", json.getString("currency"));
                bundle.putDouble("value", 0.0d);
                mFirebaseAnalytics.logEvent("oss_checkout", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds exactly the checkout payload, including qty, and logs it as oss_form_landed.
     */
    public void logOssFormLanded(String productInfo) {
        if (!productInfo.trim().isEmpty()) {
            Bundle bundle;
            try {
                JSONObject json = new JSONObject(productInfo);
                bundle = new Bundle();
                bundle.putString("item_id", json.getString("pId"));
                bundle.putString("item_name", json.getString("pName"));
                bundle.putString("item_category", json.getString("category"));
                bundle.putDouble("price", json.getInt("price"));
                bundle.putLong("quantity", json.getInt("qty"));
                bundle.putString("currency", json.getString("currency"));
                bundle.putDouble("value", 0.0d);
                mFirebaseAnalytics.logEvent("oss_form_landed", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void logUnused(String eventId) {
    }

    /**
     * Sends an event carrying a single string parameter, but only when getNetworkStatus returns
     * exactly ONLINE. Any other status drops the event with no queueing or retry.
     */
    public void logCustomEvent(String eventId, String paramKey, String paramValue, long amount) {
        // equals makes the check case-sensitive, so a status of "online" also skips the event.
        if (NetworkUtils.getNetworkStatus(context).equals("ONLINE")) {
            try {
                // An empty eventId, paramKey or paramValue skips the event, so ("quiz", "level",
                // "3") sends quiz with level=3. A null argument throws NullPointerException, which
                // is caught below.
                if (this.mFirebaseAnalytics != null && !eventId.isEmpty() && !paramKey.isEmpty() && !paramValue.isEmpty()) {
                    Bundle bundle = new Bundle();
                    bundle.putString(paramKey, paramValue);
                    this.mFirebaseAnalytics.logEvent(eventId, bundle);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            addEventParam(eventId, paramKey, paramValue);
        }
    }

    /**
     * Unlike the fixed-name pass-through methods, the event name comes from the caller. The Bundle
     * is logged only while the status is ONLINE.
     */
    public void logEventIfOnline(String eventId, Bundle bundle) {
        if (NetworkUtils.getNetworkStatus(context).equals("ONLINE")) {
            try {
                if (mFirebaseAnalytics != null) {
                    mFirebaseAnalytics.logEvent(eventId, bundle);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs under Firebase's predefined login event, separate from astro_login and oss_login.
     */
    public void logLogin(Bundle bundle) {
        try {
            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.logEvent("login", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pass-through counterpart of the JSON-based product-viewed methods; the caller supplies the
     * parameters.
     */
    public void logAstroProductViewed(Bundle bundle) {
        try {
            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.logEvent("astro_product_viewed", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload as logVpCheckout and logOssCheckout, logged as prime_checkout.
     */
    public void logPrimeCheckout(String productInfo) {
        if (!productInfo.trim().isEmpty()) {
            Bundle bundle;
            try {
                JSONObject json = new JSONObject(productInfo);
                bundle = new Bundle();
                bundle.putString("item_id", json.getString("pId"));
                bundle.putString("item_name", json.getString("pName"));
                bundle.putString("item_category", json.getString("category"));
                bundle.putDouble("price", json.getInt("price"));
                bundle.putLong("quantity", json.getInt("qty"));
                bundle.putString("currency", json.getString("currency"));
                bundle.putDouble("value", 0.0d);
                mFirebaseAnalytics.logEvent("prime_checkout", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts price before item_category, but Bundle keys are unordered, so the payload matches the
     * other product-viewed events.
     */
    public void logPrimeProductViewed(String productInfo) {
        if (!productInfo.trim().isEmpty()) {
            Bundle bundle;
            try {
                JSONObject json = new JSONObject(productInfo);
                bundle = new Bundle();
                bundle.putString("item_id", json.getString("pId"));
                bundle.putString("item_name", json.getString("pName"));
                bundle.putDouble("price", json.getInt("price"));
                bundle.putString("item_category", json.getString("category"));
                bundle.putString("currency", json.getString("currency"));
                bundle.putDouble("value", 0.0d);
                mFirebaseAnalytics.logEvent("prime_product_viewed", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same keys as logVpPurchaseFailed, including transaction_id from orderId, logged as
     * prime_purchase_failed.
     */
    public void logPrimePurchaseFailed(String productInfo) {
        if (!productInfo.trim().isEmpty()) {
            Bundle bundle;
            try {
                JSONObject json = new JSONObject(productInfo);
                bundle = new Bundle();
                bundle.putString("item_id", json.getString("pId"));
                bundle.putString("item_name", json.getString("pName"));
                bundle.putString("item_category", json.getString("category"));
                bundle.putDouble("price", json.getInt("price"));
                bundle.putLong("quantity", json.getInt("qty"));
                bundle.putString("transaction_id", json.getString("orderId"));
                bundle.putString("currency", json.getString("currency"));
                bundle.putDouble("value", 0.0d);
                bundle.putString("affiliation", json.getString("category"));
                mFirebaseAnalytics.logEvent("prime_purchase_failed", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same keys as logVpPurchaseSuccess, with value from totalVal.
     */
    public void logPrimePurchaseSuccess(String productInfo) {
        if (!productInfo.trim().isEmpty()) {
            Bundle bundle;
            try {
                JSONObject json = new JSONObject(productInfo);
                bundle = new Bundle();
                bundle.putString("item_id", json.getString("pId"));
                bundle.putString("item_name", json.getString("pName"));
                bundle.putString("item_category", json.getString("category"));
                bundle.putDouble("price", json.getInt("price"));
                bundle.putLong("quantity", json.getInt("qty"));
                bundle.putString("transaction_id", json.getString("orderId"));
                bundle.putString("currency", json.getString("currency"));
                bundle.putDouble("value", json.getInt("totalVal"));
                bundle.putString("affiliation", json.getString("category"));
                mFirebaseAnalytics.logEvent("prime_purchase_success", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same payload as logVpProductViewed, with no qty, logged as oss_product_viewed.
     */
    public void logOssProductViewed(String productInfo) {
        if (!productInfo.trim().isEmpty()) {
            Bundle bundle;
            try {
                JSONObject json = new JSONObject(productInfo);
                bundle = new Bundle();
                bundle.putString("item_id", json.getString("pId"));
                bundle.putString("item_name", json.getString("pName"));
                bundle.putDouble("price", json.getInt("price"));
                bundle.putString("item_category", json.getString("category"));
                bundle.putString("currency", json.getString("currency"));
                bundle.putDouble("value", 0.0d);
                mFirebaseAnalytics.logEvent("oss_product_viewed", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same payload as logVpPurchaseFailed, with value 0.0.
     */
    public void logOssPurchaseFailed(String productInfo) {
        if (!productInfo.trim().isEmpty()) {
            Bundle bundle;
            try {
                JSONObject json = new JSONObject(productInfo);
                bundle = new Bundle();
                bundle.putString("item_id", json.getString("pId"));
                bundle.putString("item_name", json.getString("pName"));
                bundle.putString("item_category", json.getString("category"));
                bundle.putDouble("price", json.getInt("price"));
                bundle.putLong("quantity", json.getInt("qty"));
                bundle.putString("transaction_id", json.getString("orderId"));
                bundle.putString("currency", json.getString("currency"));
                bundle.putDouble("value", 0.0d);
                bundle.putString("affiliation", json.getString("category"));
                mFirebaseAnalytics.logEvent("oss_purchase_failed", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same payload as logVpPurchaseSuccess, with value from totalVal.
     */
    public void logOssPurchaseSuccess(String productInfo) {
        if (!productInfo.trim().isEmpty()) {
            Bundle bundle;
            try {
                JSONObject json = new JSONObject(productInfo);
                bundle = new Bundle();
                bundle.putString("item_id", json.getString("pId"));
                bundle.putString("item_name", json.getString("pName"));
                bundle.putString("item_category", json.getString("category"));
                bundle.putDouble("price", json.getInt("price"));
                bundle.putLong("quantity", json.getInt("qty"));
                bundle.putString("transaction_id", json.getString("orderId"));
                bundle.putString("currency", json.getString("currency"));
                bundle.putDouble("value", json.getInt("totalVal"));
                bundle.putString("affiliation", json.getString("category"));
                mFirebaseAnalytics.logEvent("oss_purchase_success", bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the screen_view Bundle here rather than taking one from the caller. screen_name and
     * screen_class are Firebase's screen-tracking parameters, and section_name is an extra custom
     * key. A null module, screen or subModule is stored as a null value, with no throw.
     */
    public void logScreenView(String module, String screen, String subModule) {
        try {
            if (this.mFirebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("section_name", module);
                bundle.putString("screen_name", screen);
                bundle.putString("screen_class", subModule);
                this.mFirebaseAnalytics.logEvent("screen_view", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs under Firebase's predefined share event with the caller's parameters.
     */
    public void logShare(Bundle bundle) {
        try {
            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.logEvent("share", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
