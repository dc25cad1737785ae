/*
 * Runs as a queued background job that makes sure the device's OneSignal push token is stored and
 * posted to the registration endpoint. onHandleWork reads TOKEN_NEW and sentTokenToServer from the
 * "com.dranevia.otc.gcm" prefs. With no stored token, it asks OneSignal for one, then saves and
 * posts it at once or registers a subscription observer that does so later, and it also fetches
 * the advertising id. With a stored token not yet acknowledged, it resends that token.
 * postTokenIdToServer fills the fields gcmPrefs, legacyGcmPrefs, token_old and pInfo before
 * queuing a POST, and getParams and the response callback read them later; a status of "S" records
 * the token as TOKEN_OLD, marks it sent and stores the returned install id.
 */
package com.dranevia.tamilcalendar.fcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dranevia.utils.UserInfoProvider;
import com.dranevia.utils.UrlProvider;
import com.dranevia.utils.VolleyManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.onesignal.OneSignal;
import com.onesignal.user.subscriptions.IPushSubscriptionObserver;
import com.onesignal.user.subscriptions.PushSubscriptionChangedState;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Background job that gets the OneSignal push token, stores it in the "com.dranevia.otc.gcm" prefs
 * and posts it to the registration endpoint. It also stores the advertising id as "uaid".
 */
public class RegistrationIntentService extends JobIntentService {



    private static final String TAG = "RegistrationIntentService";
    /**
     * Job id passed to enqueueWork; JobIntentService expects the same id for every enqueue of this
     * service class.
     */
    static final int ID = 2000;
    static Context context;
    String token_old = null;
    SharedPreferences sharedPreferences;
    SharedPreferences legacyGcmPrefs = null;
    PackageInfo pInfo = null;
    SharedPreferences gcmPrefs = null;

    private String lastProcessedToken = "";
    private long lastTokenProcessTime = 0;
    /**
     * A subscription change arriving within 50 ms of the last processed one is ignored by the
     * observer.
     */
    private static final long DEBOUNCE_DELAY = 50; // ms
    private boolean isObserverAdded = false;
    /**
     * Static so a later instance can remove the observer an earlier instance registered before
     * adding its own, leaving one observer added by this code at a time.
     */
    private static IPushSubscriptionObserver pushObserver;


    /**
     * Entry point: stores the context and queues the intent, so onHandleWork runs on the job's
     * worker thread; enqueue failures are printed and swallowed.
     */
    public static void GetRegistrationService(
            Context newcontext, Intent intent)
    {
        context = newcontext;
        try {
            enqueueWork(newcontext, RegistrationIntentService.class, ID,
                    intent);

        } catch (Exception e)
        {
            e.printStackTrace();

        }

    }

    /**
     * getAdvertisingIdInfo blocks, so it runs on its own single thread; a null info stores "" as
     * uaid, and any exception leaves the previous uaid in place.
     */
    private void getUIDs() {
        java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                String aid;
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                aid = info!=null?info.getId():"";
                SharedPreferences defaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                defaultSharedPrefs.edit().putString("uaid", aid).apply();
            }
            catch(Exception e){
                e.printStackTrace();
            }
        });
        // shutdown does not cancel the queued task; it lets it finish and then ends the thread.
        executor.shutdown();
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        try {

            sharedPreferences = getSharedPreferences("com.dranevia.otc.gcm", Context.MODE_PRIVATE);

            // An empty TOKEN_NEW means no token is stored yet, or the last fetch failed and the
            // catch below cleared it.
            String token = sharedPreferences.getString("TOKEN_NEW", "");
            boolean sentToken = sharedPreferences
                    .getBoolean("sentTokenToServer", false);

            if (token.isEmpty()) {
                try {

                    // versionCode is saved with the token as appVersion and later sent by
                    // getParams.
                    pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

                    //OneSignal
                    synchronized (this) {
                        String tokenNew = OneSignal.getUser().getPushSubscription().getToken();

                        // Only save if we have a token
                        if (tokenNew.isEmpty()) {
                            // Register observer to listen for token when it's ready
                            if (!isObserverAdded) {
                                // isObserverAdded stops this instance from adding a second
                                // observer, and the static pushObserver lets it drop one left by
                                // an earlier instance.
                                if (pushObserver != null) {
                                    OneSignal.getUser().getPushSubscription().removeObserver(pushObserver);
                                }
                                pushObserver = new IPushSubscriptionObserver() {
                                  @Override
                                  public void onPushSubscriptionChange(@NonNull PushSubscriptionChangedState state) {
                                    String newToken = state.getCurrent().getToken();
                                    // Debounce duplicate calls within DEBOUNCE_DELAY
                                    long now = System.currentTimeMillis();
                                    // lastTokenProcessTime updates only when a change passes, so
                                    // changes at 1000, 1030 and 1060 ms give 1000 passing, 1030
                                    // dropped (30 is not over 50), and 1060 passing (60 > 50); an
                                    // empty token still starts a new window.
                                    if (now - lastTokenProcessTime > DEBOUNCE_DELAY) {
                                        lastTokenProcessTime = now;
                                        // Empty tokens and the token this instance already handled
                                        // are skipped, so each new token is saved and posted once.
                                        if (!newToken.isEmpty() && !newToken.equals(lastProcessedToken)) {
                                            lastProcessedToken = newToken;
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            editor.putString("TOKEN_NEW", newToken);
                                            // sentTokenToServer stays false until the server
                                            // answers "S", so a failed post is retried by the else
                                            // branch on a later run.
                                            editor.putBoolean("sentTokenToServer", false);
                                            editor.putInt("appVersion", pInfo.versionCode);
                                            editor.apply();
                                            postTokenIdToServer(newToken);
                                        }
                                    }
                                  }
                                };
                                OneSignal.getUser().getPushSubscription().addObserver(pushObserver);
                                isObserverAdded = true;  // Mark that observer is added
                            }
                        } else {
                            // Same save-then-post steps as the observer, used when OneSignal
                            // already has a token.
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("TOKEN_NEW", tokenNew);
                            editor.putBoolean("sentTokenToServer", false);
                            editor.putInt("appVersion", pInfo.versionCode);
                            editor.apply();
                            postTokenIdToServer(tokenNew);
                        }
                    }
                    //onesignal code ends

                    // store the advertising id as uaid
                    getUIDs();


                } catch (Exception e) {
                    // Clearing TOKEN_NEW keeps the next run on the fetch path.
                    sharedPreferences.edit().putString("TOKEN_NEW", "").apply();
                    e.printStackTrace();

                }
            } else {
                // A stored token is posted again only while the server has not acknowledged it;
                // once it has, the job does nothing.
                if (!sentToken) {
                    try {
                        postTokenIdToServer(token);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void postTokenIdToServer(final String token) {

        try {

            // These fields are read later by getParams and onResponse; if getPackageInfo throws,
            // pInfo keeps its previous value.
            gcmPrefs = getSharedPreferences("com.dranevia.otc.gcm", Context.MODE_PRIVATE);
            token_old = gcmPrefs.getString("TOKEN_OLD", "");
            legacyGcmPrefs = getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Appended to the base URL that UrlProvider returns for the key "REG".
        String endPoint = "/apps/api/send_registerToken.php";

        String mFullUrl = new UrlProvider(this)
                .getUrlForKey("REG")
                + endPoint;

        StringRequest strReq = new StringRequest(Request.Method.POST,
                mFullUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The body must be JSON with a "status" field; only "S", in any case, counts as
                // success.
                if (response != null) {
                    try {
                        JSONObject responseObject = new JSONObject(
                                response);
                        String responseStatus = responseObject
                                .getString("status");
                        if (responseStatus
                                .equalsIgnoreCase("S")) {

                            // Clearing the legacy regId makes later posts send an empty depregId.
                            legacyGcmPrefs.edit().putString("regId", "")
                                    .apply();

                            // The accepted token becomes TOKEN_OLD and is sent as oldregId at the
                            // next registration.
                            gcmPrefs.edit()
                                    .putString("TOKEN_OLD", token)
                                    .apply();

                            gcmPrefs.edit()
                                    .putBoolean("sentTokenToServer",
                                            true).apply();

                            // getString throws if appInstallId is missing; the catch swallows it,
                            // but the three writes above have already been applied.
                            gcmPrefs.edit()
                                    .putString(
                                            "app_InstallId",
                                            responseObject
                                                    .getString("appInstallId"))
                                    .apply();

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body, after postTokenIdToServer has
                // returned, so it reads the fields set at its start.
                SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(RegistrationIntentService.this);
                Map<String, String> params = new HashMap<>();
                UserInfoProvider userInfo = new UserInfoProvider(RegistrationIntentService.this);
                String deviceId = userInfo.getDeviceId();
                params.put("dId", deviceId != null ? deviceId
                        : "");
                params.put("ospId", defaultPrefs.getString("PLAYER_ID", ""));
                params.put("regId", token);
                // token_old is "" on a first registration.
                params.put("oldregId", token_old);
                params.put("depregId", legacyGcmPrefs.getString("regId", ""));
                params.put("appVersion",
                        String.valueOf(pInfo.versionCode));
                // "0" is sent until a successful response has stored an install id.
                params.put(
                        "appInstallId",
                        String.valueOf(gcmPrefs
                                .getString("app_InstallId", "0")));
                params.put("appDetails", userInfo.getAppInfoJson());
                params.put("userDetails",
                        userInfo.getUserInfoJson());
                params.put("uaid", defaultPrefs.getString("uaid", ""));
                return params;
            }

        };

        // Queued only; onResponse runs later, once the server replies.
        VolleyManager.getInstance(this).addRequest(strReq);
    }

}
