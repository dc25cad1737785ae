package com.dranevia.testing;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.dranevia.playbilling.PlayBillingService;
import com.dranevia.stubserver.StubRequest;
import com.dranevia.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * The backend stand-in for tests: {@link #start()} runs stubs/server's StubServer on 127.0.0.1 (once)
 * and points every server key that com.dranevia.utils.UrlProvider reads at it; {@link #await} lets
 * Volley's network threads and the paused main looper run until a condition holds; the host's normal
 * permissions are granted, as at install; the Play Store's billing service is PlayBillingService.
 * <pre>
 * &#64;Before public void setUp() { Backend.start(); }
 * ...  // open the screen the way the app does
 * assertTrue(Backend.await(() -&gt; list.getAdapter().getItemCount() &gt; 0));
 * assertEquals("2", Backend.server().lastRequest("/apps/api_v1/get_notification_list.php").param("catId"));
 * </pre>
 */
public final class Backend {
    /** The default-preferences keys UrlProvider resolves (OTC, IOT, RASI, REG, OMM, URL_SHOP, ...). */
    public static final String[] URL_KEYS = {"URL_OTC", "URL_IOT", "URL_RASI", "URL_REG", "URL_OMM",
            "URL_SHOP", "URL_PRIME", "NOTIFICATION_LIST", "URL_VIRTUAL_POOJA"};

    /** The manifest's normal permissions (with ACCESS_NETWORK_STATE, which its libraries' manifests add). */
    public static final String[] NORMAL_PERMISSIONS = {Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.SET_WALLPAPER};

    private Backend() {
    }

    /**
     * Grants {@link #NORMAL_PERMISSIONS} as an install does; also before the application exists
     * (a test class with {@code @LazyApplication(LazyLoad.ON)}), so that CalendarApp.onCreate has them.
     */
    public static void grantPermissions() {
        shadowOf(new ContextWrapper(null) {
            @Override
            public int getDeviceId() {
                return Context.DEVICE_ID_DEFAULT;
            }
        }).grantPermissions(NORMAL_PERMISSIONS);
    }

    /**
     * Starts the stand-in (once per class loader) for the test application, points the URL keys at
     * it, and gives it fresh data: what an earlier test posted and the request log are forgotten.
     */
    public static StubServer start() {
        return start(RuntimeEnvironment.getApplication());
    }

    public static StubServer start(Context context) {
        grantPermissions();
        // This host has no Google Play services: binding their advertising-id service fails at once,
        // as on a device without them (else a lookup, e.g. Razorpay's, waits for ever on AsyncTask's queue).
        shadowOf((android.app.Application) context.getApplicationContext())
                .declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        bindPlayBilling((android.app.Application) context.getApplicationContext());
        StubServer server = StubServer.start();
        server.reset();
        android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (String key : URL_KEYS) e.putString(key, server.url());
        e.commit();
        forgetFileProviderRoots();
        return server;
    }

    /**
     * The Play Store's billing service is stubs/server's PlayBillingService: it resolves and binds as the
     * Play Store's does, so that Play Billing connects (products answered, purchases end cancelled).
     */
    private static void bindPlayBilling(android.app.Application app) {
        android.content.ComponentName service = new android.content.ComponentName(PlayBillingService.PACKAGE, PlayBillingService.class.getName());
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new android.content.IntentFilter(PlayBillingService.ACTION));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new android.content.Intent(PlayBillingService.ACTION)
                .setPackage(PlayBillingService.PACKAGE).setComponent(service), service, new PlayBillingService());
    }

    /** FileProvider keeps each authority's roots from the first test's files dir; each test has its own. */
    private static void forgetFileProviderRoots() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** The running stand-in (started if needed, without touching preferences). */
    public static StubServer server() {
        return StubServer.start();
    }

    /**
     * Runs the main looper and waits (up to timeoutMs) until condition holds; returns whether it did.
     * Volley sends on its own threads and posts the answer to the main looper, which Robolectric
     * (PAUSED mode) runs only when idled.
     */
    public static boolean await(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    public static boolean await(BooleanSupplier condition) {
        return await(condition, 10_000);
    }

    /** Waits until the stand-in has received a request on path; returns it (or null on time-out). */
    public static StubRequest awaitRequest(String path, long timeoutMs) {
        StubServer server = server();
        await(() -> server.lastRequest(path) != null, timeoutMs);
        return server.lastRequest(path);
    }

    /**
     * Waits until the stand-in has answered the requests sent so far and the main looper has run the
     * callbacks (quiet for quietMs), up to timeoutMs.
     */
    public static void settle(long quietMs, long timeoutMs) {
        StubServer server = server();
        long end = System.currentTimeMillis() + timeoutMs;
        int seen = -1;
        long stableSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            int n = server.requests().size();
            if (n != seen) {
                seen = n;
                stableSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stableSince >= quietMs) {
                break;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
