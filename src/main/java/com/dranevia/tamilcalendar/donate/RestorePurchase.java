/*
 * Asks the server to restore earlier purchases. On a success status it stores whether a
 * subscription and whether a donation were found, as two booleans in the app's private
 * preferences, and then calls PremiumPref to save. Setting a callback starts the request, so the
 * callback is already in place when a response arrives. Per request the callback hears at most one
 * of success, failure or error, and hears nothing when the body cannot be parsed before the status
 * check.
 */
package com.dranevia.tamilcalendar.donate;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;
import com.dranevia.utils.UrlProvider;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RestorePurchase {
	private Context context;
	private RestoreCallback callback = null;
	SharedPreferences prefs;

	public RestorePurchase(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
	}

	/**
	 * Each call sends a new request, so calling setCallback twice sends two restore requests.
	 */
	public void setCallback(RestoreCallback callback) {
		this.callback = callback;
		requestRestore();
	}

	/**
	 * Returns true as soon as one character is a digit. The assignment in the condition leaves
	 * false when the loop ends without finding one. For "ab3c" it stops at '3' and returns true,
	 * while null, "" and "abc" give false.
	 */
	public final boolean containsDigit(String s) {
		boolean containsDigit = false;

		if (s != null && !s.isEmpty()) {
			for (char c : s.toCharArray()) {
				if (containsDigit = Character.isDigit(c)) {
					break;
				}
			}
		}

		return containsDigit;
	}

	/**
	 * Volley calls getParams when it builds the POST body, so the app, user and purchase details
	 * are read at send time rather than here.
	 */
	public void requestRestore() {
		UrlProvider sc = new UrlProvider(context);
		StringRequest stringRequest = new StringRequest(Request.Method.POST,
				sc.resolveUrl("OTC")
						+ "/apps/api/get_purchase_restore.php",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (response != null) {
							try {
								JSONObject jResponse = new JSONObject(
										response);
								if (jResponse.getString("vStatus")
										.equalsIgnoreCase("S")) {
									// Success is reported before the patterns are parsed. A
									// missing PATTERN or DPATTERN key therefore only prints a
									// stack trace and leaves both stored flags unchanged.
									if (null != callback) {
										callback.onSuccess();
									}

									JSONObject subscription = jResponse
											.getJSONObject("PATTERN");
									JSONObject donation = jResponse
											.getJSONObject("DPATTERN");

									// A pattern value that holds any digit counts as owned, so "0"
									// and "x1" both give true.
									boolean isSubscribed = containsDigit(subscription
											.getString("value"));
									boolean isDonated = containsDigit(donation
											.getString("value"));
									prefs.edit()
									.putBoolean("SERVER_DONATION",
											isDonated).apply();
									prefs.edit().putBoolean("SERVER_SUBSCRIPTION", isSubscribed).apply();
									// Runs only after both server flags have been written.
									PremiumPref.Companion.savePremiumPref(context);
								} else {
									if (null != callback) {
										callback.onFailure();
									}
								}
							} catch (Exception e) {

								e.printStackTrace();
							}
						}else{
							if (null != callback) {
								callback.onError();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						if (null != callback) {
							callback.onError();
						}	
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				UserInfoProvider d = new UserInfoProvider(context);
				params.put("appDetails", d.getAppInfoJson());
				params.put("userDetails", d.getUserInfoJson());
				params.put("sProductDetails", d.getProductDetails());
				params.put("sPurchaseDetails", d.getPurchasedJson());
				params.put("dPurchaseDetails", d.getDonationPurchasedJson());
				params.put("dProductDetails", d.getDonationProductId());

				return params;
			}
		};
		VolleyManager.getInstance(context).addRequest(
				stringRequest);
	}
}
