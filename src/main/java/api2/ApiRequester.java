/*
 * Sends each API call as a Volley POST with form parameters and routes the outcome to an
 * ApiCallback. Every public request method follows one path: build the URL from a base taken from
 * UrlProvider plus a fixed path, wrap it in a StringRequest whose getParams adds app and user info
 * JSON from UserInfoProvider, and hand it to the VolleyManager queue under an endpoint-specific
 * tag. Failures call ApiError without details, and most success handlers pass the raw body
 * straight to ApiSuccess. The offer-details call alone keeps state between calls: a cache tag in
 * default SharedPreferences.
 */
package api2;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.VolleyManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiRequester {

    private final Context context;
    /**
     * Default shared preferences; the remote-config request reads the stored hCode from here.
     */
    private final SharedPreferences preferences;
    /**
     * Supplies the app and user info JSON strings that every request adds to its parameters.
     */
    private UserInfoProvider detailsProvider = null;
    private UrlProvider urlProvider = null;
    /**
     * Gates all Log.e output of URLs, parameters and responses; while it is false nothing is
     * logged.
     */
    private boolean debugLogging = false;

    public ApiRequester(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        detailsProvider = new UserInfoProvider(context);
        urlProvider = new UrlProvider(context);
    }

    /**
     * Posts to the deeplink endpoint under the "OTC" base; the caller's map becomes the form body.
     */
    public void requestDeeplinkData(Map params, ApiCallback callback) {
        String url = urlProvider.getUrlForKey("OTC") + "/apps/api/get_dplink_data.php";
        if (debugLogging) Log.e("getDeeplinkUrl", url);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> handleDeeplinkResponse(callback, response),
                error -> handleDeeplinkError(callback, error)
        ) {
            // Runs when Volley builds the request body, not when the enclosing method is called,
            // so the info JSON is read at send time. The entries are put into the caller's own
            // map, which afterwards holds appDetails and userDetails and loses any earlier values
            // under those keys.
            @Override
            protected Map<String, String> getParams() {
                params.put("appDetails", detailsProvider.getAppInfoJson());
                params.put("userDetails", detailsProvider.getUserInfoJson());
                return params;
            }
        };

        // Queues the request under its own tag; the response arrives later through the listeners
        // above.
        enqueueRequest(context, request, "DEEPLINKING");
    }

    private void handleDeeplinkResponse(ApiCallback callback,String response) {
        if (debugLogging) {
            Log.e("getDeeplinkData", response);
        }
        callback.ApiSuccess(response);
    }

    /**
     * The VolleyError is dropped, so callers learn only that the call failed, not why.
     */
    private static void handleDeeplinkError(ApiCallback callback,VolleyError error) {
        callback.ApiError();
    }




    /**
     * Sends the promo request together with the cache tag saved from the previous successful
     * response.
     */
    public void requestOfferDetails(Map params,ApiCallback callback) {
        String url = urlProvider.getUrlForKey("OTC") + "/apps/api/bottomSheetPromo.php";
        if (debugLogging) Log.e("getOfferDetailsData", url);

        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> handleOfferDetailsResponse(callback, response),
                error -> handleOfferDetailsError(callback, error)
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Starts empty, so a missing stored tag or a failed preferences read still sends
                // cacheTag as an empty string. The local preferences hides the field of the same
                // name but reads the same default store.
                String cacheTag = "";
                try {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    cacheTag = preferences.getString("btmcacheTag", "");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                params.put("appDetails", detailsProvider.getAppInfoJson());
                params.put("userDetails", detailsProvider.getUserInfoJson());
                params.put("cacheTag", cacheTag);

                if (debugLogging) {
                    Log.e("getOfferDetailsData", "\u2139\ufe0f Params: " + new JSONObject(params).toString());
                }

                return params;
            }
        };

        enqueueRequest(context, request, "BTM_SHEET");
    }

    private void handleOfferDetailsResponse(ApiCallback callback,String response) {
        if (debugLogging) Log.e("getOfferDetailsData", "✅ Response: " + response);

        // A null or blank body ends here with neither callback called, so the caller gets no
        // notification for it.
        if (response == null || response.trim().isEmpty()) return;

        // Invalid JSON also ends in the catch, which reports ApiError. Exceptions thrown by
        // ApiSuccess are caught here too, and ApiError follows.
        try {
            // Parsing comes first, so a body that is not JSON never reaches ApiSuccess and leaves
            // the stored tag unchanged.
            JSONObject json = new JSONObject(response);
            // Remember the returned cache tag for the next request
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString("btmcacheTag", json.optString("cacheTag"))
                    .apply();

            // Runs after the tag is written. apply() updates the in-memory preferences at once, so
            // the next request already sees the new tag. optString stores an empty string when the
            // response has no cacheTag. For example, {"cacheTag":"a1"} saves a1 and the next
            // request sends cacheTag=a1, while a later response without the key clears it.
            callback.ApiSuccess(response);

        } catch (Exception e) {
            e.printStackTrace();
            callback.ApiError();
        }
    }

    private void handleOfferDetailsError(ApiCallback callback,VolleyError error) {
        if (debugLogging) Log.e("getOfferDetailsData", "❌ Error: " + error.toString());
        callback.ApiError();
    }

    /**
     * Plan status under the "URL_PRIME" base; parameters are handled as in the deeplink call.
     */
    public void requestPrimePlanStatus(Map params,ApiCallback callback) {
        String url = urlProvider.getUrlForKey("URL_PRIME") + "/planstatus";
        if (debugLogging) {
            Log.e("getPrimePlanStatus", url);
        }

        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> handlePrimePlanStatusResponse(callback, response),
                error -> handlePrimePlanStatusError(callback, error)
        ) {
            @Override
            protected Map<String, String> getParams() {
                params.put("appDetails", detailsProvider.getAppInfoJson());
                params.put("userDetails", detailsProvider.getUserInfoJson());
                return params;
            }
        };

        enqueueRequest(context, request, "OTC_PREMIUM_PLAN");
    }

    private void handlePrimePlanStatusResponse(ApiCallback callback,String response) {
        if (debugLogging) {
            Log.e("getPrimePlanStatus", response);
        }
        callback.ApiSuccess(response);
    }

    private static void handlePrimePlanStatusError(ApiCallback callback,VolleyError error) {
        callback.ApiError();
    }

    /**
     * The only call whose base comes from getBaseUrl, and the only one that also sends referral
     * and hCode.
     */
    public void requestRemoteConfig(Map params,ApiCallback callback) {
        String url = urlProvider.getBaseUrl() + "/apps/api/get_otc_remoteconfig.php";
        if (debugLogging) {
            Log.e("getRemoteConfigUrl", url);
        }

        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> handleRemoteConfigResponse(callback, response),
                error -> handleRemoteConfigError(callback, error)
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Builds its own parameters; the passed map is not sent
                Map<String, String> map = new HashMap<>();
                map.put("appDetails", detailsProvider.getAppInfoJson());
                map.put("userDetails", detailsProvider.getUserInfoJson());
                map.put("referral", detailsProvider.getOtcReferer());
                // Reads the field preferences; a missing value is sent as an empty string.
                map.put("hCode", preferences.getString("new_hCode", ""));
                return map;
            }
        };
        // DefaultRetryPolicy(default initial timeout, 1 retry, backoff 1.0) allows at most two
        // attempts, each with a bounded timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 1, 1.0f));
        enqueueRequest(context, request, "INSTANT_CALL");
    }

    private void handleRemoteConfigResponse(ApiCallback callback,String response) {
        if (debugLogging) {
            Log.e("✅ getRemoteConfigData", response);
        }
        callback.ApiSuccess(response);
    }

    private static void handleRemoteConfigError(ApiCallback callback,VolleyError error) {
        callback.ApiError();
    }


    /**
     * Details under the "URL_PRIME" base; as elsewhere, the caller's map gains the two info keys.
     */
    public void requestSubhadinamDetails(Map params,ApiCallback callback) {
        String url = urlProvider.getUrlForKey("URL_PRIME") + "/subhadhinadetails";
        if (debugLogging) {
            Log.e("getSubhadinamDetails", url);
        }

        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> handleSubhadinamDetailsResponse(callback, response),
                error -> handleSubhadinamDetailsError(callback, error)
        ) {
            @Override
            protected Map<String, String> getParams() {
                params.put("appDetails", detailsProvider.getAppInfoJson());
                params.put("userDetails", detailsProvider.getUserInfoJson());
                return params;
            }
        };

        enqueueRequest(context, request, "SUBHADINAM_DETAILS");
    }

    private void handleSubhadinamDetailsResponse(ApiCallback callback,String response) {
        if (debugLogging) {
            Log.e("getSubhadinamDetails", response);
        }
        callback.ApiSuccess(response);
    }

    private static void handleSubhadinamDetailsError(ApiCallback callback,VolleyError error) {
        callback.ApiError();
    }

    /**
     * List counterpart of requestSubhadinamDetails; it differs only in path, log label and tag.
     */
    public void requestSubhadinamSections(Map params,ApiCallback callback) {
        String url = urlProvider.getUrlForKey("URL_PRIME") + "/subhadhinalist";
        if (debugLogging) {
            Log.e("getSubhadinamSections", url);
        }

        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> handleSubhadinamSectionsResponse(callback, response),
                error -> handleSubhadinamSectionsError(callback, error)
        ) {
            @Override
            protected Map<String, String> getParams() {
                params.put("appDetails", detailsProvider.getAppInfoJson());
                params.put("userDetails", detailsProvider.getUserInfoJson());
                return params;
            }
        };

        enqueueRequest(context, request, "SUBHADINAM_SECTIONS");
    }

    private void handleSubhadinamSectionsResponse(ApiCallback callback,String response) {
        if (debugLogging) {
            Log.e("getSubhadinamSections", response);
        }
        callback.ApiSuccess(response);
    }

    private static void handleSubhadinamSectionsError(ApiCallback callback,VolleyError error) {
        callback.ApiError();
    }


    /**
     * Temple search under the "OTC" base, on an apps_v1 path rather than the apps path of the
     * other OTC calls.
     */
    public void requestTempleSearch(Map params,ApiCallback callback) {
        String url = urlProvider.getUrlForKey("OTC") + "/apps_v1/api/search_temple.php";
        if (debugLogging) {
            Log.e("getTempleSearchListUrl", url);
        }

        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> handleTempleSearchResponse(callback, response),
                error -> handleTempleSearchError(callback, error)
        ) {
            @Override
            protected Map<String, String> getParams() {
                params.put("appDetails", detailsProvider.getAppInfoJson());
                params.put("userDetails", detailsProvider.getUserInfoJson());
                return params;
            }
        };

        enqueueRequest(context, request, "TEMPLE_SEARCH");
    }

    private void handleTempleSearchResponse(ApiCallback callback,String response) {
        if (debugLogging) {
            Log.e("getTempleSearchList", response);
        }
        callback.ApiSuccess(response);
    }

    private static void handleTempleSearchError(ApiCallback callback,VolleyError error) {
        callback.ApiError();
    }

    /**
     * Video list under "URL_PRIME"; the response body is passed on unparsed.
     */
    public void requestVideoList(Map params, ApiCallback callback) {
        String url = urlProvider.getUrlForKey("URL_PRIME") + "/videos";
        if (debugLogging) {
            Log.e("getVideoListUrl", url);
        }
        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> handleVideoListResponse(callback, response),
                error -> handleVideoListError(callback, error)
        ) {
            @Override
            protected Map<String, String> getParams() {
                params.put("appDetails", detailsProvider.getAppInfoJson());
                params.put("userDetails", detailsProvider.getUserInfoJson());
                return params;
            }
        };
        enqueueRequest(context, request, "VIDEO_LIST");
    }

    private void handleVideoListResponse(ApiCallback callback,String response) {
        if (debugLogging) {
            Log.e("getVideoList", response);
        }
        callback.ApiSuccess(response);
    }

    private static void handleVideoListError(ApiCallback callback,VolleyError error) {
        callback.ApiError();
    }

    /**
     * Temple location post under "URL_PRIME", sent with the tag TEMPlE_LOCATION exactly as
     * written.
     */
    public void requestTempleLocation(Map params,ApiCallback callback) {
        String url = urlProvider.getUrlForKey("URL_PRIME") + "/temple";

        if (debugLogging) {
            Log.e("postTempleLocationData", url);
        }

        StringRequest request = new StringRequest(Request.Method.POST, url,
                response -> handleTempleLocationResponse(callback, response),
                error -> handleTempleLocationError(callback, error)
        ) {
            @Override
            protected Map<String, String> getParams() {
                params.put("appDetails", detailsProvider.getAppInfoJson());
                params.put("userDetails", detailsProvider.getUserInfoJson());
                return params;
            }
        };

        enqueueRequest(context, request, "TEMPlE_LOCATION");
    }

    private void handleTempleLocationResponse(ApiCallback callback,String response) {
        if (debugLogging) {
            Log.e("postTempleLocationData", response);
        }
        callback.ApiSuccess(response);
    }

    private static void handleTempleLocationError(ApiCallback callback,VolleyError error) {
        callback.ApiError();
    }
    /**
     * Single route to the queue: every request goes to the instance VolleyManager.getInstance
     * returns for this context, with its tag.
     */
    private void enqueueRequest(Context context, StringRequest request, String tag) {
        VolleyManager.getInstance(context).addRequestWithTag(request, tag);
    }

}
