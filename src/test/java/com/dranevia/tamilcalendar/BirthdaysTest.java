/*
 * Checks the birthday screen, BirthdayActivity, by building it through open() and then working its
 * add dialog, its list adapter and, in the first test, DataSyncTask and the notification manager.
 * The first test follows one entry all the way through: the dialog's save button, the list row,
 * the details dialog, the posted notification, and the main screen that the notification's content
 * intent starts. Each step reads the dialog the step before it opened, through
 * ShadowDialog.getLatestDialog. The main looper is idled after setup and after each save, so
 * posted work has run before the list is read.
 */
package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dranevia.tamilcalendar.remainder.BirthdayActivity;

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

/** Birthdays: added through the screen, listed as today's, opened for details, notified by DataSyncTask. */
@RunWith(RobolectricTestRunner.class)
public class BirthdaysTest {

    /**
     * Builds the activity through its full create, start and resume cycle.
     */
    private BirthdayActivity open() {
        BirthdayActivity a = Robolectric.buildActivity(BirthdayActivity.class).setup().get();
        // Runs whatever setup queued on the main looper, so the list and its adapter are ready
        // before a test adds to them.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void birthdayTodayIsListedAndNotified() {
        BirthdayActivity a = open();
        // Opens the add dialog, which the next line picks up as the latest dialog.
        a.addRemainder(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.first_name)).setText("Meena");
        ((EditText) dialog.findViewById(R.id.last_name)).setText("Kumar");
        ((CheckBox) dialog.findViewById(R.id.date_checkbox)).setChecked(true);
        // The time text carries the dialog's time as an hour:minute string in its tag. Only the
        // hour part is used below, to set DataSyncTask's clock.
        String time = ((TextView) dialog.findViewById(R.id.timeText)).getTag().toString();
        dialog.findViewById(R.id.save).performClick();
        // Lets the save's posted work finish, so the adapter count below includes the new entry.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = a.findViewById(R.id.listView);
        // The list holds exactly the one entry saved above.
        assertEquals(1, list.getAdapter().getCount());
        // Passing no recycled view makes the adapter build a fresh row, so the row's own layout is
        // checked.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Meena Kumar", ((TextView) row.findViewById(R.id.birthday_list_text)).getText().toString());
        // the "Today's Birthdays" heading stands above the name it heads
        assertEquals(row.findViewById(R.id.birthday_list_text_divider), ((android.view.ViewGroup) row).getChildAt(0));
        // a tap opens the details from the stored row
        list.performItemClick(row, 0, 0);
        // The tap opened a second dialog, the details one, which is now the latest.
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Meena Kumar", ((TextView) details.findViewById(R.id.details)).getText().toString());

        // A fresh task over the application, whose clock is moved to the dialog's hour at minute 0
        // before initialize() runs. For example, a tag of "09:30" sets hour 9 and minute 0.
        DataSyncTask task = new DataSyncTask(RuntimeEnvironment.getApplication());
        task.now.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.split(":")[0]));
        task.now.set(Calendar.MINUTE, 0);
        task.initialize();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification posted so far; only the birthday one is expected.
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Today's Birthday", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertTrue(posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Meena"));
        // a tap on it opens the main screen, which opens the birthdays
        TamilDailyCalendar main = Robolectric.buildActivity(TamilDailyCalendar.class, shadowOf(posted.get(0).contentIntent).getSavedIntent()).setup().get();
        // The main screen, built from the notification's saved intent, must start BirthdayActivity
        // next.
        assertEquals(BirthdayActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Noon and midnight both reopen the time picker, and its positive button accepts the value it
     * opened with.
     */
    @Test
    public void timePickerOpensAtTheStoredNoonAndMidnight() {
        BirthdayActivity a = open();
        // "12:00" and "00:00" are each round-tripped. The tag matches the stored value only if the
        // picker opened at that stored time.
        for (String stored : new String[]{"12:00", "00:00"}) {
            a.showBirthdayDialog("Meena", "", "1", "1-1-2030", stored, "M");
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.time).performClick();
            ((android.app.TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals(stored, ((TextView) dialog.findViewById(R.id.timeText)).getTag().toString());
        }
    }

    /**
     * A birthday with only a last name is refused.
     */
    @Test
    public void birthdayWithoutNameIsRefused() {
        BirthdayActivity a = open();
        a.addRemainder(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.last_name)).setText("Kumar");
        dialog.findViewById(R.id.save).performClick();
        // Saving without a first name shows this toast.
        assertEquals("Please enter name", ShadowToast.getTextOfLatestToast());
        // Nothing was stored, so the list stays empty.
        assertEquals(0, ((ListView) a.findViewById(R.id.listView)).getAdapter().getCount());
    }

    /**
     * Phone-size screen, 360 by 720 dp at xhdpi, so the layout gets real dimensions.
     */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void listShowsAtPhoneSize() {
        BirthdayActivity a = open();
        a.addRemainder(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.first_name)).setText("Meena");
        dialog.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getGlobalVisibleRect returns true only if some part of the list is actually on screen
        // after the save.
        assertTrue(a.findViewById(R.id.listView).getGlobalVisibleRect(new Rect()));
    }
}
