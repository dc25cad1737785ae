/*
 * Background job that uploads the locally stored nearby-temple records to the server and clears
 * them once the server reports success. enqueueWork schedules it under a fixed job ID, and
 * onHandleWork then calls sendNearbyRequest. That method reads the saved records, skips the
 * request when there are none, and sends them as one JSON array together with the caller's
 * location and radius. The callback clears the stored records only when the response status is
 * "Success", so a failed call or any other status leaves them for the next run.
 */
package com.dranevia.tamilcalendar.nearby;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.dranevia.utils.AppDataStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api2.ApiCallback;
import api2.ApiClient;

public class NearbyTempleIntentService extends JobIntentService {
	private final AppDataStore templeDb = new AppDataStore(this);
	private ApiClient api;

	/**
	 * Creates the ApiClient on first use and reuses it for later requests on this service
	 * instance.
	 */
	private ApiClient getApi() {
		if (api == null) {
			api = new ApiClient(this);
		}
		return api;
	}

	// Unique job ID for this service.
	static int jobId = 111;
	static Context appContext;

	/**
	 * Opens the store only for the read and closes it before returning, so the database is closed
	 * while the request is in flight.
	 */
	private ArrayList loadSavedTemples() {
		templeDb.openDatabase();
		ArrayList<String> savedTemples = templeDb.getNearbyTemples();
		templeDb.closeDatabase();
		return savedTemples;
	}

	/**
	 * Each stored string must itself parse as a JSON object. If one fails, the loop stops and the
	 * array built so far is returned, so that entry and every entry after it are left out of the
	 * upload.
	 */
	private String toJsonArray(ArrayList<String> list) {
		JSONArray jsonArray = new JSONArray();
		try {
			for (int i = 0; i < list.size(); i++) {
				JSONObject entry = new JSONObject(list.get(i));
				jsonArray.put(entry);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray.toString();
	}

	private void syncTemples() {
		templeDb.openDatabase();
		templeDb.clearNearbyTemples();
		templeDb.closeDatabase();
	}

	private void sendNearbyRequest(final Intent intent) {
		try {
			ArrayList<String> savedTemples = loadSavedTemples();

			// If no temples are stored, skip sending the API request.
			if (savedTemples.isEmpty()) {
				return;
			}

			Map<String, String> params = new HashMap<String, String>();
			params.put("currentLocation", intent.getStringExtra("currentlocation"));
			params.put("radius", intent.getStringExtra("radius"));
			params.put("templeDetails", toJsonArray(savedTemples));

			getApi().requestTempleLocation(params, new ApiCallback() {
				@Override
				public void ApiSuccess(String response) {
					try {
						if (response != null) {
							JSONObject jsonObject = new JSONObject(response);
							String status = jsonObject.getString("status");
							if (status.equalsIgnoreCase("Success")) {
								syncTemples();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void ApiError() {

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Convenience method for enqueuing work in to this service.
	 */
	public static void enqueueWork(Context context, Intent work) {
		try {
			appContext = context;
			enqueueWork(context, NearbyTempleIntentService.class, jobId, work);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onHandleWork(Intent intent) {
		try {
			sendNearbyRequest(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


}
