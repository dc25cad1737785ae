/*
 * Robolectric tests feed hand-built FCM messages and OneSignal events to the app's push handlers,
 * then check the results in the shadow NotificationManager, the notification content provider and
 * WorkManager's unique work. setUp and tearDown clear WorkManager's static singleton so that each
 * test's WorkManager.getInstance(app) starts fresh against that test's Application. FCM messages
 * are flat string bundles, while OneSignal events are dynamic proxies that answer only the getters
 * the extension needs. Silent pushes do their work in a named unique work, so those tests wait for
 * it to finish before reading rows back through the provider.
 */
package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.PreferenceManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.dranevia.tamilcalendar.fcm.MyFirebaseMessagingService;
import com.dranevia.tamilcalendar.fcm.NotificationServiceExtension;
import com.dranevia.testing.Backend;
import com.google.firebase.messaging.RemoteMessage;
import com.onesignal.notifications.IDisplayableMutableNotification;
import com.onesignal.notifications.INotificationReceivedEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** FCM pushes and OneSignal pushes: notifications that open the main screen, deferred promos, calendar-data patches. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;

    /**
     * Nulls a static field by reflection; a renamed or missing field throws NoSuchFieldException,
     * which fails setUp instead of silently leaving the old singleton in place.
     */
    private static void forget(Class<?> owner, String field) throws Exception {
        java.lang.reflect.Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        // WorkManagerImpl keeps its instance in static fields that outlive a single test in the
        // same JVM, so both are cleared before the Application is fetched.
        forget(androidx.work.impl.WorkManagerImpl.class, "sDelegatedInstance");
        forget(androidx.work.impl.WorkManagerImpl.class, "sDefaultInstance");
        app = RuntimeEnvironment.getApplication();
    }

    /** Leaves no WorkManager bound to this test's Application for the next test. */
    @After
    public void tearDown() throws Exception {
        forget(androidx.work.impl.WorkManagerImpl.class, "sDelegatedInstance");
        forget(androidx.work.impl.WorkManagerImpl.class, "sDefaultInstance");
    }

    /**
     * Reads the notifications held by the shadow NotificationManager, which is how the tests
     * observe what was posted.
     */
    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Turns alternating key, value arguments into the message's data bundle, e.g. fcm("type",
     * "PROMO") gives {type=PROMO}; an odd count throws on the last key.
     */
    private static RemoteMessage fcm(String... kv) {
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) b.putString(kv[i], kv[i + 1]);
        return new RemoteMessage(b);
    }

    private static RemoteMessage promoPush() {
        return promoPush("{\"actionType\":\"TEMPLE\",\"data\":{}}");
    }

    /**
     * Title and body are JSON objects with Tamil under "tm" and English under "en"; the URL keys
     * are present but empty, and this set of keys is the complete message the drop test compares
     * against.
     */
    private static RemoteMessage promoPush(String action) {
        return fcm("promoUrl", "", "imageUrl", "", "iconUrl", "", "isAppServer", "Y",
                "action", action, "type", "PROMO",
                "title", "{\"tm\":\"புதிய கோவில்கள்\",\"en\":\"New temples\"}",
                "body", "{\"tm\":\"இன்று சேர்க்கப்பட்டவை\",\"en\":\"Added today\"}");
    }

    @Test
    public void fcmPushPostsANotificationOpeningTheMainScreen() {
        // setupService creates the service and runs onCreate, so onMessageReceived has a Context
        // to post with.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(promoPush());
        assertEquals(1, posted().size());
        Notification n = posted().get(0);
        assertEquals("புதிய கோவில்கள்", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("இன்று சேர்க்கப்பட்டவை", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent unwraps the PendingIntent, exposing where a tap goes plus its extras: the
        // type under "PROMO" and the raw action JSON under "PROMO_DATA".
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(TamilDailyCalendar.class.getName(), opens.getComponent().getClassName());
        assertEquals("PROMO", opens.getStringExtra("PROMO"));
        assertEquals("{\"actionType\":\"TEMPLE\",\"data\":{}}", opens.getStringExtra("PROMO_DATA"));
    }

    @Test
    public void eachFcmNotificationOpensItsOwnPromo() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(promoPush());
        // Moving the Robolectric clock and sleeping a few real milliseconds gives the two pushes
        // different clock readings, so they get different ids.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Thread.sleep(5); // the notification's id is taken from the wall clock's milliseconds
        service.onMessageReceived(promoPush("{\"actionType\":\"SHORTS\",\"data\":{}}"));
        Set<String> opens = new HashSet<>();
        // A set of both PROMO_DATA values shows that two notifications survived; a shared id would
        // let the second replace the first and leave a one-element set.
        for (Notification n : posted()) opens.add(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("PROMO_DATA"));
        assertEquals(new HashSet<>(Arrays.asList("{\"actionType\":\"TEMPLE\",\"data\":{}}", "{\"actionType\":\"SHORTS\",\"data\":{}}")), opens);
    }

    @Test
    public void fcmPushIsDroppedWhenLiveUpdatesAreOffOrAKeyIsMissing() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // This message has no "promoUrl" key but is otherwise the same as promoPush, and it must
        // post nothing.
        service.onMessageReceived(fcm("imageUrl", "", "iconUrl", "", "isAppServer", "Y", "action", "", "type", "PROMO",
                "title", "{\"tm\":\"x\",\"en\":\"x\"}", "body", "{\"tm\":\"y\",\"en\":\"y\"}"));
        assertEquals(0, posted().size());
        // commit writes synchronously, so the preference is in place before the next push is
        // handled.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("NOTIFY_LIVE_UPDATES", false).commit();
        service.onMessageReceived(promoPush());
        assertEquals(0, posted().size());
    }

    /** A OneSignal push as the SDK hands it to the app's NotificationServiceExtension. */
    private static INotificationReceivedEvent oneSignalEvent(Context context, JSONObject additionalData, boolean[] prevented) {
        // Any method not listed returns null, so a call to an unlisted method with a primitive
        // return type would throw NullPointerException on unboxing.
        IDisplayableMutableNotification notification = (IDisplayableMutableNotification) Proxy.newProxyInstance(
                PushTest.class.getClassLoader(), new Class<?>[]{IDisplayableMutableNotification.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "getAdditionalData": return additionalData;
                        case "getRawPayload": return "{}";
                        case "getAndroidNotificationId": return 7;
                        default: return null;
                    }
                });
        // The prevented array records whether the extension called preventDefault, which
        // suppresses OneSignal's own display of the push.
        return (INotificationReceivedEvent) Proxy.newProxyInstance(PushTest.class.getClassLoader(),
                new Class<?>[]{INotificationReceivedEvent.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "getContext": return context;
                        case "getNotification": return notification;
                        case "preventDefault": prevented[0] = true; return null;
                        default: return null;
                    }
                });
    }

    /**
     * Polls until the newest WorkInfo of the named unique work is finished, asserting that this
     * happens within the 15_000 limit, and then returns its state; an exception from the future
     * counts as not finished yet.
     */
    private WorkInfo.State awaitUnique(String name) throws Exception {
        WorkManager wm = WorkManager.getInstance(app);
        assertTrue(Backend.await(() -> {
            try {
                List<WorkInfo> infos = wm.getWorkInfosForUniqueWork(name).get();
                // isFinished is true for SUCCEEDED, FAILED and CANCELLED, so a failing worker also
                // ends the wait and its state reaches the caller.
                return !infos.isEmpty() && infos.get(infos.size() - 1).getState().isFinished();
            } catch (Exception e) {
                return false;
            }
        }, 15_000));
        List<WorkInfo> infos = wm.getWorkInfosForUniqueWork(name).get();
        return infos.get(infos.size() - 1).getState();
    }

    /**
     * Selects the provider row with the given ndate and lang, e.g. "14-01-2025" and "en", and
     * returns its text column, or null when no row matches; try-with-resources closes the cursor.
     */
    private String notificationText(String date, String lang) {
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://com.dranevia.tamilcalendar.tamilcalendar/notification"),
                null, "ndate= '" + date + "' AND lang = '" + lang + "'", null, null)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow("text")) : null;
        }
    }

    @Test
    public void silentCalendarDataPushPatchesTheLocalNotificationRows() throws Exception {
        // The bundled data already holds "Thai Pongal" for this date in English, so the later
        // change can only come from the push.
        assertEquals("Thai Pongal", notificationText("14-01-2025", "en"));
        // calendarData is a JSON string, not a nested object, holding a "notification" array; the
        // entry's "cnd" names the type, date and lang of the row read back, and "data" holds the
        // new column values.
        JSONObject data = new JSONObject().put("calendarData", new JSONObject().put("notification", new org.json.JSONArray()
                .put(new JSONObject()
                        .put("cnd", new JSONObject().put("type", "F").put("date", "14-01-2025").put("lang", "en"))
                        .put("data", new JSONObject().put("refid", "901").put("ndate", "14-01-2025")
                                .put("text", "Thai Pongal (Makara Sankranti)").put("type", "F").put("lang", "en")))).toString());
        boolean[] prevented = {false};
        new NotificationServiceExtension().onNotificationReceived(oneSignalEvent(app, data, prevented));
        // The push is silent: the default display is prevented, the patch runs in the unique work
        // awaited next, and nothing may be posted.
        assertTrue(prevented[0]);
        assertEquals(WorkInfo.State.SUCCEEDED, awaitUnique("com.dranevia.tamilcalendar.calendar_data_update"));
        assertEquals("Thai Pongal (Makara Sankranti)", notificationText("14-01-2025", "en"));
        assertEquals(0, posted().size());
    }

    @Test
    public void malformedCalendarDataLeavesTheRowsAsTheyWere() throws Exception {
        // calendarData that fails to parse must end the update work as FAILED with the row text
        // unchanged.
        JSONObject data = new JSONObject().put("calendarData", "{not json");
        new NotificationServiceExtension().onNotificationReceived(oneSignalEvent(app, data, new boolean[1]));
        assertEquals(WorkInfo.State.FAILED, awaitUnique("com.dranevia.tamilcalendar.calendar_data_update"));
        assertEquals("Thai Pongal", notificationText("14-01-2025", "en"));
    }

    @Test
    public void timedPromoIsHeldBackAndPostedByTimerWorker() throws Exception {
        // notifyType "TIMER" marks the promo to be held back and posted by the timer worker, not
        // shown straight away.
        String promo = new JSONObject().put("notifyType", "TIMER").put("actionType", "TEMPLE")
                .put("tm", new JSONObject().put("nTitle", "இன்றைய சலுகை").put("nDesc", "கோவில் பூஜை முன்பதிவு"))
                .put("en", new JSONObject().put("nTitle", "Today's offer").put("nDesc", "Book a temple pooja")).toString();
        JSONObject data = new JSONObject().put("promoData", promo);
        // the worker waits for a connected (validated) network
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Marking the active network as internet-capable and validated satisfies the worker's
        // network constraint; otherwise the work would stay enqueued until awaitUnique's limit.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        boolean[] prevented = {false};
        new NotificationServiceExtension().onNotificationReceived(oneSignalEvent(app, data, prevented));
        assertTrue(prevented[0]);
        assertEquals(WorkInfo.State.SUCCEEDED, awaitUnique("com.dranevia.tamilcalendar.notify_timer_service_worker"));
        assertEquals(1, posted().size());
        Notification n = posted().get(0);
        // The id is read through getActiveNotifications because a Notification object does not
        // carry the id it was posted under.
        assertEquals(501, ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()[0].getId());
        assertEquals("இன்றைய சலுகை", n.extras.getString(Notification.EXTRA_TITLE));
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(TamilDailyCalendar.class.getName(), opens.getComponent().getClassName());
        // The whole promoData string travels unchanged in the tap intent's PROMO_DATA extra.
        assertEquals(promo, opens.getStringExtra("PROMO_DATA"));
    }

    @Test
    public void promoPushIsShownWithTheTitleAndTextOfItsLanguage() throws Exception {
        // With no notifyType, the promo is displayed at once, and its per-language title and text
        // come from the separate itemDetails JSON string.
        JSONObject data = new JSONObject().put("promoData", new JSONObject().put("actionType", "TEMPLE").toString())
                .put("itemDetails", new JSONObject()
                        .put("tm", new JSONObject().put("nTitle", "இன்றைய சலுகை").put("nDesc", "கோவில் பூஜை முன்பதிவு"))
                        .put("en", new JSONObject().put("nTitle", "Today's offer").put("nDesc", "Book a temple pooja")).toString());
        // Here the extension does not suppress the push; it sets an extender and calls display, so
        // the test captures both to inspect the result.
        Object[] extender = new Object[1];
        boolean[] shown = {false};
        IDisplayableMutableNotification notification = (IDisplayableMutableNotification) Proxy.newProxyInstance(
                PushTest.class.getClassLoader(), new Class<?>[]{IDisplayableMutableNotification.class}, (p, m, a) -> {
                    switch (m.getName()) {
                        case "getAdditionalData": return data;
                        case "getRawPayload": return "{}";
                        case "setExtender": extender[0] = a[0]; return null;
                        case "display": shown[0] = true; return null;
                        default: return null;
                    }
                });
        // This event answers only getContext and getNotification; preventDefault returns null and
        // is not recorded.
        INotificationReceivedEvent event = (INotificationReceivedEvent) Proxy.newProxyInstance(PushTest.class.getClassLoader(),
                new Class<?>[]{INotificationReceivedEvent.class}, (p, m, a) ->
                        "getContext".equals(m.getName()) ? app : "getNotification".equals(m.getName()) ? notification : null);

        new NotificationServiceExtension().onNotificationReceived(event);

        assertTrue(shown[0]);
        // Applying the captured extender to a fresh builder shows what it writes; with no language
        // preference set, the Tamil entries are expected, as in the FCM case.
        Notification n = ((androidx.core.app.NotificationCompat.Extender) extender[0])
                .extend(new androidx.core.app.NotificationCompat.Builder(app, "com.dranevia.tamilcalendar.two")).build();
        assertEquals("இன்றைய சலுகை", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("கோவில் பூஜை முன்பதிவு", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
