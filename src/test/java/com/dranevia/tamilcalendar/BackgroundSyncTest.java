/*
 * Exercises the app's background work the way the system would trigger it. setUp and tearDown use
 * reflection to clear WorkManager's static instances and JobIntentService's static enqueuer map.
 * Both outlive a test and would otherwise point at an earlier test's Application or JobScheduler.
 * The boot test sends BOOT_COMPLETED, then checks the unique periodic work, the pending
 * CalendarService job and, after running that job's work by hand, the hourly alarm back to
 * MyReceiver. morningCheck seeds today's festival row and pins DataSyncTask's clock to 07:00, and
 * the last test runs the app-settings fetch against the stub backend.
 */
package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.dranevia.utils.AppDataStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/** Boot/alarm rescheduling and the daily festival notification, as the system runs them. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {
    private Application app;

    /**
     * Passing null as the target works only for static fields, which is all this is used on.
     */
    private static void forget(Class<?> owner, String field) throws Exception {
        java.lang.reflect.Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        // With both singletons cleared, WorkManager.getInstance builds a new instance bound to
        // this test's Application.
        forget(androidx.work.impl.WorkManagerImpl.class, "sDelegatedInstance");
        forget(androidx.work.impl.WorkManagerImpl.class, "sDefaultInstance");
        // JobIntentService keeps each service's job queue, with an earlier test's JobScheduler, in a static map.
        java.lang.reflect.Field queues = androidx.core.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        queues.setAccessible(true);
        ((java.util.Map<?, ?>) queues.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
    }

    /** Leaves no WorkManager bound to this test's Application for the next test. */
    @After
    public void tearDown() throws Exception {
        forget(androidx.work.impl.WorkManagerImpl.class, "sDelegatedInstance");
        forget(androidx.work.impl.WorkManagerImpl.class, "sDefaultInstance");
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void bootSchedulesTheWorkerTheDailyCheckAndTheHourlyAlarm() throws Exception {
        // Exact alarms are allowed, so the app's hourly alarm can be scheduled as exact.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        // Idling delivers the broadcast to the receiver and runs what it posts on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        List<WorkInfo> periodic = WorkManager.getInstance(app).getWorkInfosForUniqueWork("com.dranevia.tamilcalendar.otc_worker").get();
        // The work is unique by name, so one entry means boot enqueued it once.
        assertEquals(1, periodic.size());
        assertEquals(WorkInfo.State.ENQUEUED, periodic.get(0).getState());
        // CalendarService is queued as a job; the system then runs its work
        JobScheduler js = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertTrue(js.getAllPendingJobs().stream().anyMatch(j -> j.getService().getClassName().equals(CalendarService.class.getName())));

        // Robolectric does not run queued jobs itself, so the test builds the service and calls
        // onHandleWork with an ACTION_START_SERVICE intent marked From MyReceiver.
        CalendarService service = Robolectric.buildService(CalendarService.class).create().get();
        service.onHandleWork(new Intent().setAction("com.dranevia.tamilcalendar.ACTION_START_SERVICE").putExtra("From", "MyReceiver"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull(alarm);
        Intent fires = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MyReceiver.class.getName(), fires.getComponent().getClassName());
        assertEquals("com.dranevia.tamilcalendar.ACTION_ALARM", fires.getAction());
        long inOneHour = System.currentTimeMillis() + 3_600_000L;
        // The alarm must fall after now and at most one hour ahead; at 10:15 that is any time up
        // to 11:15.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() && alarm.triggerAtTime <= inOneHour);
    }

    private DataSyncTask morningCheck(String festival) {
        // The date is formatted as dd-MM-yyyy, the form the row is stored under, so the task finds
        // it as today's.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
        AppDataStore store = new AppDataStore(app);
        store.openDatabase();
        store.insertNotification(990, today, festival, "F", "tm");
        store.closeDatabase();
        DataSyncTask task = new DataSyncTask(app);
        // Only the hour and minute are pinned, so the check behaves as a 07:00 run whatever the
        // real clock says.
        task.now.set(Calendar.HOUR_OF_DAY, 7);
        task.now.set(Calendar.MINUTE, 0);
        return task;
    }

    @Test
    public void festivalOfTheDayIsNotifiedOnceOpeningTheMainScreen() {
        DataSyncTask task = morningCheck("கார்த்திகை தீபம்");
        task.initialize();
        assertEquals(1, posted().size());
        Notification n = posted().get(0);
        assertEquals("இன்று கார்த்திகை தீபம்", n.extras.getString(Notification.EXTRA_TITLE));
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(TamilDailyCalendar.class.getName(), opens.getComponent().getClassName());
        assertEquals("1", opens.getStringExtra("SCREEN"));
        // the next hourly run the same day posts nothing more
        DataSyncTask again = new DataSyncTask(app);
        // Sharing the same clock makes the second run the same day and hour, and it must see the
        // festival as already notified.
        again.now = task.now;
        again.initialize();
        assertEquals(1, posted().size());
    }

    @Test
    public void festivalNotificationsOffPostsNothing() {
        // commit writes synchronously, so the switch is off before initialize reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("NOTIFY_FESTIVAL", false).commit();
        morningCheck("கார்த்திகை தீபம்").initialize();
        assertEquals(0, posted().size());
    }

    @Test
    public void appSettingsFetchStoresTheServerSettings() {
        // Resetting the stub drops requests from earlier tests, so lastRequest below is this
        // fetch's.
        com.dranevia.testing.Backend.start(app).reset();
        // The token stored under TOKEN_NEW is the one the fetch must send as appRegId.
        app.getSharedPreferences("com.dranevia.otc.gcm", Context.MODE_PRIVATE).edit().putString("TOKEN_NEW", "fcm-token-A1").commit();
        CalendarService service = Robolectric.buildService(CalendarService.class).create().get();
        service.onHandleWork(new Intent().setAction("com.dranevia.tamilcalendar.ACTION_GET_APP_BASIC_SETTINGS"));
        android.content.SharedPreferences prefs = app.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        // The flag reads Y right after the call and only turns N once the response is handled,
        // which shows the request finishes asynchronously.
        assertEquals("Y", prefs.getString("APP_SETTINGS_REQUEST_SENT", ""));
        assertTrue(com.dranevia.testing.Backend.await(() -> "N".equals(prefs.getString("APP_SETTINGS_REQUEST_SENT", ""))));
        assertEquals("fcm-token-A1", com.dranevia.testing.Backend.server().lastRequest("/apps/api/get_app_settings.php").param("appRegId"));
        assertNotNull(prefs.getString("CAN_SHOW_POPUP", null));
        assertTrue(prefs.getString("MODULE_DISPLAY", "").startsWith("{"));
        assertTrue(prefs.getString("APPADSETTINGS", "").startsWith("{"));
    }
}
