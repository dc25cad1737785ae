/*
 * Sets up the OneSignal SDK and keeps the device's push identifiers in shared preferences.
 * initOtcOneSignalOps runs initOneSignal, which configures logging, consent and location sharing,
 * initialises the SDK once, requests notification permission (whose callback starts a subscription
 * sync), then calls passOneSignalValues and registers CustomNotificationLifecycleListener.
 * passOneSignalValues fills blank IDs from the SDK, stores them and starts a tagging task. Both
 * background tasks run on a private single-thread daemon executor watched by a second thread that
 * cancels the task after OPERATION_TIMEOUT_SECONDS and then shuts the executor down. Most failures
 * are caught and discarded without logging.
 */
package com.dranevia.tamilcalendar.fcm;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.CalendarApp;
import com.dranevia.utils.UserInfoProvider;
import com.onesignal.Continue;
import com.onesignal.OneSignal;
import com.onesignal.debug.LogLevel;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class OtcOneSignalOps {
    private static final String TAG = "OtcOneSignalOps";
    /**
     * How long the watcher thread waits for a background task before cancelling it.
     */
    private static final long OPERATION_TIMEOUT_SECONDS = 10;
    /**
     * Grace period for an orderly executor shutdown before it is forced.
     */
    private static final long SHUTDOWN_TIMEOUT_SECONDS = 5;

    /**
     * Runs UserInfoProvider.syncPushSubscription off the calling thread with a time limit; returns
     * at once, and failures inside the task are swallowed.
     */
    private void executeAppDetailsOperation(Context context) {
        ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "AppDetails-Worker");
            // Daemon, so a hung task cannot keep the JVM from exiting.
            t.setDaemon(true);
            return t;
        });
        Future<?> future = executor.submit(() -> {
            try {
                UserInfoProvider userInfoProvider = new UserInfoProvider(context);
                userInfoProvider.syncPushSubscription();
            } catch (Exception e) {
            }
        });
        // Watcher: waits up to OPERATION_TIMEOUT_SECONDS, requests interruption through
        // cancel(true) on timeout, and shuts the executor down in finally so its thread can end.
        new Thread(() -> {
            try {
                future.get(OPERATION_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            } catch (TimeoutException e) {
                future.cancel(true);
            } catch (Exception e) {
            } finally {
                shutdownExecutor(executor);
            }
        }, "AppDetails-Timeout-Handler").start();
    }

    /**
     * Tags the OneSignal user with group parameters built from one character of the registration
     * ID, using the same timed executor pattern as the app-details task.
     */
    private void executeOneSignalTagsOperation(Context context, String oneSignalRegId) {
        ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "OneSignal-Tags-Worker");
            t.setDaemon(true);
            return t;
        });
        Future<?> future = executor.submit(() -> {
            try {
                UserInfoProvider userInfoProvider = new UserInfoProvider(context);
                // Takes only the character at index 7. Example: an ID "abcdefghij" gives "h"; an
                // ID shorter than 8 characters throws, and no tags are sent.
                String providedRegId = String.valueOf(oneSignalRegId.charAt(7));
                Map<String, String> groupParams =
                        userInfoProvider.buildGroupParams(providedRegId);
                OneSignal.getUser().addTags(groupParams);
            } catch (Exception e) {
            }
        });
        new Thread(() -> {
            try {
                future.get(OPERATION_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            } catch (TimeoutException e) {
                future.cancel(true);
            } catch (Exception e) {
            } finally {
                shutdownExecutor(executor);
            }
        }, "OneSignal-Tags-Timeout-Handler").start();
    }

    private void initOneSignal(Context context) {
        try {
            OneSignal.getDebug().setLogLevel(LogLevel.NONE);
            // Consent must be required before initWithContext, or the SDK starts without it.
            OneSignal.setConsentRequired(true);
            // Consent is required before this point; initWithContext runs only when neither the
            // SDK nor CalendarApp reports it as initialised, and the app flag is set right after
            // so later calls skip it.
            if (!OneSignal.isInitialized() && !CalendarApp.getOnesignalInitStatus()) {
                OneSignal.initWithContext(context, "YOUR_ONESIGNAL_APP_ID");
                CalendarApp.setOneSignalInitStatus(true);
            }
            // requestPermission will show the native Android notification permission prompt.
            OneSignal.getNotifications().requestPermission(false, Continue.with(r -> {
                try {
                    SharedPreferences prefsPlayerID = PreferenceManager.getDefaultSharedPreferences(context);
                    // A failed permission request turns NOTIFY_LIVE_UPDATES off; a successful one
                    // leaves it unchanged whatever the user chose.
                    if (r.isSuccess()) {
                        boolean accepted = r.getData();
                    } else {
                        prefsPlayerID.edit().putBoolean("NOTIFY_LIVE_UPDATES", false).apply();
                    }

                    // The subscription sync starts once the permission request completes, whether
                    // or not it succeeded.
                    OtcOneSignalOps.this.executeAppDetailsOperation(context);
                } catch (Exception e) {
                }
            }));
            // Location data is not shared with OneSignal.
            OneSignal.getLocation().setShared(false);
            SharedPreferences prefsPlayerID =
                    PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences preferences =
                    context.getSharedPreferences("com.dranevia.otc.gcm",
                            Context.MODE_PRIVATE);
            // Stored IDs are passed in; an empty stored value makes passOneSignalValues ask the
            // SDK instead.
            passOneSignalValues(
                    prefsPlayerID.getString("PLAYER_ID", ""),
                    preferences.getString("ONESIGNAL_REGID", ""), context);
            OneSignal.getNotifications().addForegroundLifecycleListener(new CustomNotificationLifecycleListener());
        } catch (Exception e) {
        }
    }

    /**
     * Orderly shutdown first; if the task has not finished within SHUTDOWN_TIMEOUT_SECONDS,
     * interrupts it and waits up to 2 s more. An interrupt during the wait forces shutdown and
     * restores the thread's interrupt flag for the caller.
     */
    private void shutdownExecutor(ExecutorService executor) {
        try {
            executor.shutdown();
            if (!executor.awaitTermination(SHUTDOWN_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                executor.shutdownNow();
                executor.awaitTermination(2, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            executor.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    public void initOtcOneSignalOps(Context context) {
        initOneSignal(context);
    }

    /**
     * Fills blank arguments from the SDK's push subscription ID and token, then stores non-empty
     * values: player ID and OneSignal ID in default preferences, the registration value in the
     * "com.dranevia.otc.gcm" file, where storing it also triggers tagging.
     */
    public void passOneSignalValues(String ONESIGNAL_PLAYER_ID,
                                    String ONESIGNAL_REGID_KEY, Context context) {
        String OS_ID = "";
        try {
            // If an SDK lookup throws, the remaining lookups are skipped and the values obtained
            // so far are kept.
            OS_ID = OneSignal.getUser().getOnesignalId();
            if (ONESIGNAL_PLAYER_ID.isEmpty())
                ONESIGNAL_PLAYER_ID =
                        OneSignal.getUser().getPushSubscription().getId();
            if (ONESIGNAL_REGID_KEY.isEmpty())
                ONESIGNAL_REGID_KEY =
                        OneSignal.getUser().getPushSubscription().getToken();
        } catch (Exception ignored) {
        }
        try {
            if (ONESIGNAL_PLAYER_ID != null && !ONESIGNAL_PLAYER_ID.isEmpty()) {
                SharedPreferences prefsPlayerID =
                        PreferenceManager.getDefaultSharedPreferences(context);
                prefsPlayerID.edit().putString("PLAYER_ID",
                        ONESIGNAL_PLAYER_ID).apply();
                // OS_ID is saved only together with a player ID, and is "" if its lookup failed.
                prefsPlayerID.edit().putString("OS_ID", OS_ID).apply();
            }

            if (ONESIGNAL_REGID_KEY != null && !ONESIGNAL_REGID_KEY.isEmpty()) {
                SharedPreferences preferences =
                        context.getSharedPreferences("com.dranevia.otc.gcm",
                                Context.MODE_PRIVATE);
                preferences.edit().putString("ONESIGNAL_REGID",
                        ONESIGNAL_REGID_KEY).apply();
                // apply() updates the in-memory preferences at once, so this read sees the value
                // just written.
                String oneSignalRegId =
                        preferences.getString("ONESIGNAL_REGID",
                                "");
                if (oneSignalRegId != null && !oneSignalRegId.isEmpty()) {
                    // The argument, not the re-read value, is passed; both hold the same string
                    // here.
                    executeOneSignalTagsOperation(context, ONESIGNAL_REGID_KEY);

                }

            }
        } catch (Exception ignored) {
        }

    }
}
