// Stands in for the Play Store's in-app billing service (package com.android.vending, bound with action
// com.android.vending.billing.InAppBillingService.BIND), which Play Billing 7.1.1 binds to; this host has no Play Store.
package com.dranevia.playbilling;

import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import com.dranevia.stubserver.StubData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The billing service's binder, speaking the IInAppBillingService protocol as the served library's proxy
 * writes it (interface token, then ints, strings and bundles; each bundle after a 1 marker). It answers:
 * billing supported (in-app and subscriptions, API versions 3 to {@link #API_VERSION}); the details of the
 * products asked for, from the stand-in's data file playbilling/products.json; no purchases owned, none in the history, none
 * to consume and no in-app message to show; and a purchase as cancelled by the user (nobody here can pay),
 * so that the app's own USER_CANCELED handling runs.
 */
public final class PlayBillingService extends Binder {
    public static final String PACKAGE = "com.android.vending";
    public static final String ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    static final String CALLBACK_DESCRIPTOR = "com.android.vending.billing.IInAppBillingServiceCallback";
    /** The highest API version answered as supported: product details and buying with them (17). */
    static final int API_VERSION = 17;

    static final int IS_BILLING_SUPPORTED = 1, GET_BUY_INTENT = 8, GET_PURCHASE_HISTORY = 9,
            GET_PURCHASES = 11, CONSUME = 12, GET_PRODUCT_DETAILS = 901, SHOW_IN_APP_MESSAGES = 1201;
    static final java.util.Set<Integer> ANSWERED = java.util.Set.of(IS_BILLING_SUPPORTED, GET_BUY_INTENT,
            GET_PURCHASE_HISTORY, GET_PURCHASES, CONSUME, GET_PRODUCT_DETAILS, SHOW_IN_APP_MESSAGES);
    /** Play Billing's public response codes. */
    static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, ITEM_NOT_OWNED = 8;

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
        if (!ANSWERED.contains(code)) return super.onTransact(code, data, reply, flags);
        data.enforceInterface(DESCRIPTOR);
        int apiVersion = data.readInt();
        data.readString(); // the calling package
        reply.writeNoException();
        if (code == IS_BILLING_SUPPORTED) {
            String type = data.readString();
            boolean known = "inapp".equals(type) || "subs".equals(type);
            reply.writeInt(known && apiVersion >= 3 && apiVersion <= API_VERSION ? OK : BILLING_UNAVAILABLE);
            return true;
        }
        if (code == SHOW_IN_APP_MESSAGES) { // params, then the callback: told there is no message to show
            readBundle(data);
            Parcel call = Parcel.obtain(), answered = Parcel.obtain();
            call.writeInterfaceToken(CALLBACK_DESCRIPTOR);
            call.writeInt(0);
            data.readStrongBinder().transact(1, call, answered, 0);
            call.recycle();
            answered.recycle();
            return true;
        }
        Bundle answer;
        if (code == GET_PRODUCT_DETAILS) { // type, {ITEM_ID_LIST}, extra params
            String type = data.readString();
            answer = productDetails(type, readBundle(data).getStringArrayList("ITEM_ID_LIST"));
        } else if (code == GET_BUY_INTENT) { // product id, type, developer payload, extra params
            String productId = data.readString();
            String type = data.readString();
            answer = product(productId, type) == null
                    ? result(ITEM_UNAVAILABLE, "Item is not available for purchase.")
                    : result(USER_CANCELED, "The user cancelled the purchase.");
        } else if (code == CONSUME) { // a purchase token: none was sold here
            answer = result(ITEM_NOT_OWNED, "No purchase has this token.");
        } else { // owned purchases or purchase history of a type: none
            answer = result(OK, "");
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>());
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>());
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>());
        }
        reply.writeInt(1);
        answer.writeToParcel(reply, 0);
        return true;
    }

    private static Bundle readBundle(Parcel data) {
        return data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : new Bundle();
    }

    private static Bundle result(int responseCode, String debugMessage) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", responseCode);
        b.putString("DEBUG_MESSAGE", debugMessage);
        return b;
    }

    /** DETAILS_LIST: the JSON of each asked product of that type that the data file holds, in the asked order. */
    private static Bundle productDetails(String type, ArrayList<String> ids) {
        ArrayList<String> details = new ArrayList<>();
        if (ids != null) {
            for (String id : ids) {
                JSONObject p = product(id, type);
                if (p != null) details.add(p.toString());
            }
        }
        Bundle b = result(OK, "");
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    private static JSONObject product(String id, String type) {
        try {
            JSONArray products = StubData.array("playbilling/products");
            for (int i = 0; i < products.length(); i++) {
                JSONObject p = products.getJSONObject(i);
                if (p.getString("productId").equals(id) && p.getString("type").equals(type)) return p;
            }
            return null;
        } catch (JSONException e) {
            throw new IllegalStateException("stand-in billing products.json", e);
        }
    }
}
