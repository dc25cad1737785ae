/*
 * Robolectric tests of IntroPopupManager and IntroPopupActivity. The manager picks the next intro
 * screen from counters and saved answers in the default shared preferences. The activity shows one
 * question chosen by its Type extra, saves the answer and opens the next question. Manager tests
 * run the manager from a plain activity and check which intent it started. Popup tests build the
 * activity from an intent, idle the main looper and then click Next, Later or an option.
 */
package app.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.RadioGroup;

import androidx.preference.PreferenceManager;

import com.dranevia.tamilcalendar.NotificationPermissionScreen;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.details.IntroPopupActivity;
import com.dranevia.tamilcalendar.interested.InterestActivity;
import com.dranevia.testing.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The intro questionnaire pop-ups and the manager that picks the next one. */
@RunWith(RobolectricTestRunner.class)
public class IntroPopupTest {
    private Application app;
    private SharedPreferences prefs;
    /** The manager is run from an activity (the dashboard that shows it). */
    private Activity host;

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, so preference values written in one
        // test do not carry into the next.
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Returns and consumes the next intent the host started, or null if it started none.
     */
    private Intent nextStarted() {
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void managerOpensRasiPopupOnceTheCountIsReached() {
        prefs.edit().putInt("INTRO_POPUP_COUNT", 1).commit();
        new IntroPopupManager(host).showNextPopup();
        // With the count at 1 nothing opens yet; at 2 the Rasi popup does.
        assertNull(nextStarted());

        prefs.edit().putInt("INTRO_POPUP_COUNT", 2).commit();
        new IntroPopupManager(host).showNextPopup();
        Intent popup = nextStarted();
        assertEquals(IntroPopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("Rasi", popup.getStringExtra("Type"));
    }

    @Test
    public void allAnsweredOpensInterestsAndMovesTheCountOn() {
        // Every question already has an answer, so no question is left and the manager goes on to
        // the interests screen.
        prefs.edit().putInt("INTRO_POPUP_COUNT", 2).putInt("RASI_VALUE", 3).putInt("STAR_VALUE", 4)
                .putBoolean("NOTIFY_RASIPALAN", true).putBoolean("NOTIFY_SOUND", true)
                .putInt("GENDER_VALUE", 1).putInt("AGE_VALUE", 2).putInt("PROFESSION_VALUE", 1).commit();
        new IntroPopupManager(host).showNextPopup();
        assertEquals(InterestActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The show-count key ends at 4, while the launch count set above is 2.
        assertEquals(4, prefs.getInt("INTRO_POPUP_SHOW_COUNT", 0));
    }

    @Test
    public void notificationsOffOpensThePermissionScreen() {
        // The shadow reports notifications as off, and at the same count that opens the permission
        // screen in place of the Rasi popup.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        prefs.edit().putInt("INTRO_POPUP_COUNT", 2).commit();
        new IntroPopupManager(host).showNextPopup();
        assertEquals(NotificationPermissionScreen.class.getName(), nextStarted().getComponent().getClassName());
        // Showing the permission screen records its time as a positive value.
        assertTrue(prefs.getLong("LAST_NOTIFY_SCREEN_SHOWN", 0) > 0);
    }

    private IntroPopupActivity open(String type) {
        Intent intent = new Intent(app, IntroPopupActivity.class).putExtra("Type", type);
        IntroPopupActivity activity = Robolectric.buildActivity(IntroPopupActivity.class, intent).setup().get();
        // Idling runs work the activity posts during setup, so the options are in place before the
        // test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void ageAnswerIsSavedAndProfessionComesNext() {
        IntroPopupActivity activity = open("Age");
        RadioGroup group = activity.findViewById(R.id.optionGroup);
        // There is one radio option for each entry in the options array.
        assertEquals(app.getResources().getStringArray(R.array.options).length, group.getChildCount());

        // Next with nothing checked shows the required-field toast and saves nothing.
        activity.findViewById(R.id.nextTxt).performClick();
        assertEquals(app.getString(R.string.field_is_req_tamil), ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs.getInt("AGE_VALUE", 0));

        // RadioGroup.check takes a view id. The option with id 2 is saved as AGE_VALUE 2, so here
        // the button ids double as answer values.
        group.check(2);
        activity.findViewById(R.id.nextTxt).performClick();
        assertEquals(2, prefs.getInt("AGE_VALUE", 0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntroPopupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Profession", next.getStringExtra("Type"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rasiPickLeadsToThatRasisStars() {
        IntroPopupActivity rasiPopup = open("Rasi");
        RadioGroup rasis = rasiPopup.findViewById(R.id.dialog_radio_group);
        // The Rasi popup lists all twelve rasis.
        assertEquals(12, rasis.getChildCount());
        rasis.check(2);
        rasiPopup.findViewById(R.id.widget_next_button).performClick();
        assertEquals(2, prefs.getInt("RASI_VALUE", 0));
        assertEquals("Star", shadowOf(rasiPopup).getNextStartedActivity().getStringExtra("Type"));

        IntroPopupActivity activity = open("Star");
        RadioGroup group = activity.findViewById(R.id.dialog_radio_group);
        // Rasi 2 narrows the Star popup to three stars, the second of which is ரோகிணி.
        assertEquals(3, group.getChildCount());
        assertEquals("ரோகிணி", ((android.widget.RadioButton) group.getChildAt(1)).getText().toString());
        group.check(2);
        activity.findViewById(R.id.widget_next_button).performClick();
        // Checking the button with id 2 here saves 5, so the Star popup maps its short list onto a
        // wider star numbering and does not store the id.
        assertEquals(5, prefs.getInt("STAR_VALUE", 0));
    }

    @Test
    public void laterPutsTheNextPopupFiveLaunchesAway() {
        IntroPopupActivity activity = open("Age");
        activity.findViewById(R.id.laterBtn).performClick();
        // Later stores a show count of 7 and closes the popup.
        assertEquals(7, prefs.getInt("INTRO_POPUP_SHOW_COUNT", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingTypeClosesThePopup() {
        // With no Type extra, the activity finishes during setup.
        assertTrue(Robolectric.buildActivity(IntroPopupActivity.class).setup().get().isFinishing());
    }

    /** The question first, then the options, then Skip and Next; Next and Close show their art. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void rasiQuestionLeadsAndNextAndCloseShowTheirArt() {
        IntroPopupActivity activity = open("Rasi");
        android.widget.ImageView next = activity.findViewById(R.id.widget_next_button);
        android.widget.ImageView close = activity.findViewById(R.id.btnClose);
        RadioGroup group = activity.findViewById(R.id.dialog_radio_group);
        // Screen.top gives vertical positions: the question must sit above the options, and the
        // options above Next and Skip.
        assertTrue(Screen.top(activity.findViewById(R.id.message)) < Screen.top(group));
        assertTrue(Screen.top(group) < Screen.top(next));
        assertTrue(Screen.top(group) < Screen.top(activity.findViewById(R.id.intro_not_now_button)));
        assertTrue(next.getDrawable() != null && close.getDrawable() != null);
        assertTrue(next.getGlobalVisibleRect(new android.graphics.Rect()) && close.getGlobalVisibleRect(new android.graphics.Rect()));
    }
}
