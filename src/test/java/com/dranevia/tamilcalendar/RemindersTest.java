/*
 * Robolectric tests drive RemainderActivity through its add dialog, date and time pickers and save
 * button. They check the list, the toasts that refuse blank text or a past date, the round trip of
 * stored times at noon and midnight, and visibility at phone size. One test also runs DataSyncTask
 * at the saved reminder's hour on its day and follows the posted notification through the main
 * screen back to RemainderActivity. The main looper is idled after setup and after clicks, so
 * queued UI work has run before each assertion.
 */
package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranevia.tamilcalendar.remainder.RemainderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/** Personal reminders, and the reminder notification that DataSyncTask posts on the day. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * Builds and resumes the activity, then drains the main looper so that work queued during
     * creation has finished.
     */
    private RemainderActivity open() {
        RemainderActivity a = Robolectric.buildActivity(RemainderActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void addedReminderIsListedAndNotifiedOnItsDay() {
        RemainderActivity a = open();
        ((EditText) a.findViewById(R.id.reminderText)).setText("Pay the electricity bill");
        // Called directly with null for the clicked view; given non-blank text it opens the
        // reminder dialog that is fetched next.
        a.addRemainder(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // pick tomorrow in the date picker and ask for a reminder on the day
        Calendar tomorrow = Calendar.getInstance();
        // Tomorrow is an upcoming date, which the save accepts; the past-day test shows that a
        // date three days back is refused.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        dialog.findViewById(R.id.date_layout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) dialog.findViewById(R.id.onCheckbox)).setChecked(true);
        // The label's tag holds the chosen time as "HH:mm", e.g. "09:00", and its hour is used
        // below to run the daily check.
        String time = ((TextView) dialog.findViewById(R.id.time_text_label)).getTag().toString();
        dialog.findViewById(R.id.savetextId).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = a.findViewById(R.id.listview_animated_listitem);
        assertEquals(1, list.getAdapter().getCount());
        // getView builds the row straight from the adapter, with no layout pass needed.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Pay the electricity bill", ((TextView) row.findViewById(R.id.txtview_animated)).getText().toString());

        // the daily check at the reminder's hour on that day posts it, opening the main screen
        DataSyncTask task = new DataSyncTask(RuntimeEnvironment.getApplication());
        // A clone, so changing the hour leaves tomorrow as it was; now is replaced, not edited in
        // place.
        task.now = (Calendar) tomorrow.clone();
        task.now.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.split(":")[0]));
        // Only the hour comes from the tag, and the minute is zeroed.
        task.now.set(Calendar.MINUTE, 0);
        task.initialize();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Today's Reminder", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Pay the electricity bill", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(TamilDailyCalendar.class.getName(), opens.getComponent().getClassName());
        // The "GENERAL" REMAINDER_TYPE extra is what the main screen must forward to
        // RemainderActivity, as the next assertion checks.
        assertEquals("GENERAL", opens.getStringExtra("REMAINDER_TYPE"));
        TamilDailyCalendar main = Robolectric.buildActivity(TamilDailyCalendar.class, opens).setup().get();
        assertEquals(RemainderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void timePickerOpensAtTheStoredNoonAndMidnight() {
        RemainderActivity a = open();
        // Noon and midnight are where 12-hour and 24-hour readings differ; opening the picker and
        // confirming without a change must leave the tag exactly as stored.
        for (String stored : new String[]{"12:00", "00:00"}) {
            a.showReminderDialog("Pay the electricity bill", "1", "1-1-2030", stored);
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.time_layout).performClick();
            ((android.app.TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(stored, ((TextView) dialog.findViewById(R.id.time_text_label)).getTag().toString());
        }
    }

    @Test
    public void emptyReminderIsRefused() {
        RemainderActivity a = open();
        ((EditText) a.findViewById(R.id.reminderText)).setText("   ");
        a.addRemainder(null);
        assertEquals("Enter Reminder to add.", ShadowToast.getTextOfLatestToast());
        // No dialog was opened in this test, so the latest dialog is null.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void reminderOnAPastDayIsRefused() {
        RemainderActivity a = open();
        ((EditText) a.findViewById(R.id.reminderText)).setText("Old errand");
        a.addRemainder(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.date_layout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar past = Calendar.getInstance();
        // Three days back, a date the save must refuse.
        past.add(Calendar.DAY_OF_MONTH, -3);
        picker.updateDate(past.get(Calendar.YEAR), past.get(Calendar.MONTH), past.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.savetextId).performClick();
        assertEquals("Please set reminder for upcoming date", ShadowToast.getTextOfLatestToast());
        // The refused reminder must not reach the list.
        assertEquals(0, ((ListView) a.findViewById(R.id.listview_animated_listitem)).getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void listAndItsFieldShowAtPhoneSize() {
        RemainderActivity a = open();
        ((EditText) a.findViewById(R.id.reminderText)).setText("Buy milk");
        a.addRemainder(null);
        // Saves with the dialog's default date and time, without opening either picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.savetextId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.findViewById(R.id.listview_animated_listitem).getGlobalVisibleRect(new Rect()));
        assertTrue(a.findViewById(R.id.reminderText).getGlobalVisibleRect(new Rect()));
    }
}
