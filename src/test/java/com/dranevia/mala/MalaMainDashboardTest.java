/*
 * Drives the mala counter activity, its settings dialogs and drawer, the completion activity and
 * the chant player under Robolectric, with a Backend started before every test. Each test starts
 * from the preferences setUp writes: a round of 11 beads with music off. Results are read back
 * from views, toasts, started intents and the default SharedPreferences. fling makes a vertical
 * touch gesture on the bead area: downward gestures raise the count, upward ones leave it, and
 * reaching the round's size starts MalaCompleteActivity within a short wait. The promo tests tie
 * the remote-config request to the stored MALA_IN_HOUSE_ADS_DATA that the completion screen reads.
 */
package com.dranevia.mala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.testing.Backend;

import audio.AudioPlayerControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

/** Beads are counted by swipes down on the mala; the round's last bead opens the completion screen with the remote-config promos. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MalaMainDashboardTest {

    @Before
    public void setUp() {
        // apply() writes to disk later, but the values are visible to reads at once, so every
        // screen built in a test sees 11 and no music.
        Backend.start();
        // A round of 11 beads, as the count dialog stores it; no music.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("MALA_COUNT", 11).putBoolean("CHANT_MUSIC_ON", false).apply();
    }

    /** A finger fling over the bead area: down, then 300 px in 50 ms (down when dy > 0). */
    private static void fling(View area, float dy) {
        // All three events share the down time t and the x of 200, so only y changes and the
        // gesture is purely vertical.
        long t = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 400, 0));
        // The move at half distance after 25 ms gives an intermediate point. With dy 300 the
        // finger ends at y 700 after 50 ms, which is 6 px per ms.
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 25, MotionEvent.ACTION_MOVE, 200, 400 + dy / 2, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 400 + dy, 0));
    }

    /** The chant stopped and then resumed plays again. */
    @Test
    public void stoppedChantPlaysAgainOnResume() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The raw resource's URI is given a 60 000 ms duration and a preparation delay of 0, so
        // the shadow player can prepare it at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.mala_chant),
                new ShadowMediaPlayer.MediaInfo(60_000, 0));
        AudioPlayerControl chant = new AudioPlayerControl(app);
        chant.play(R.raw.mala_chant);
        // The MediaPlayer is held in the private field "player"; reflection reads it so its state
        // can be checked directly.
        java.lang.reflect.Field field = AudioPlayerControl.class.getDeclaredField("player");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(chant);
        // As on a device, a call the player's state does not allow is an error.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        chant.stop();
        // resume() after stop() must bring the same player back to playing.
        chant.resume();
        assertTrue(player.isPlaying());
    }

    @Test
    public void swipesDownCountBeadsAndTheLastOneOpensTheCompletionScreen() {
        MalaMainDashboard screen = Robolectric.buildActivity(MalaMainDashboard.class).setup().get();
        View area = screen.findViewById(R.id.lay);
        TextView count = screen.findViewById(R.id.txt_count);

        fling(area, 300);
        fling(area, 300);
        // Two downward flings count 2, and the upward fling after them leaves the count at 2.
        assertEquals("2", count.getText().toString());
        fling(area, -300);
        assertEquals("2", count.getText().toString());

        // Nine more downward flings take the count from 2 to 11, the round set in setUp.
        for (int i = 0; i < 9; i++) fling(area, 300);
        assertEquals("11", count.getText().toString());
        // Running the main looper 800 ms ahead lets the delayed start of the completion screen
        // happen.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MalaCompleteActivity.class.getName(), next.getComponent().getClassName());
    }

    /** At phone size the bead area and the count are on screen (a full-height View pushed them off). */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void beadAreaAndCountShowAtPhoneSize() {
        MalaMainDashboard screen = Robolectric.buildActivity(MalaMainDashboard.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.findViewById(R.id.lay).getGlobalVisibleRect(new Rect()));
        assertTrue(screen.findViewById(R.id.txt_count).getGlobalVisibleRect(new Rect()));
    }

    /** Each settings dialog opens (their stray DrawerLayouts threw when measured); a round below 11 is refused with its message. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void settingsDialogsOpenAndARoundBelowTheMinimumIsRefused() {
        MalaMainDashboard screen = Robolectric.buildActivity(MalaMainDashboard.class).setup().get();
        // Each of the four settings rows must open a dialog; idling after each click lets it show
        // before the check.
        for (int id : new int[] {R.id.layout_bead_theme, R.id.layout_bg_theme, R.id.layout_thread_theme, R.id.layout_mala_count}) {
            screen.findViewById(id).performClick();
            ShadowLooper.idleMainLooper();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        // The latest dialog is the count dialog, because its row is clicked last in the loop.
        android.app.Dialog count = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) count.findViewById(R.id.edt_mala_count)).setText("5");
        count.findViewById(R.id.bt_ok).performClick();
        assertEquals(screen.getString(R.string.mala_min_validation_tm), ShadowToast.getTextOfLatestToast());
        assertTrue(count.isShowing());
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void completionScreenShowsTheRemoteConfigPromos() {
        // Setting up the dashboard makes the remote-config request that awaitRequest matches by
        // its path.
        Robolectric.buildActivity(MalaMainDashboard.class).setup();
        assertNotNull(Backend.awaitRequest("/sampleportal/apps/api/get_mm_remoteconfig.php", 10000));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // This result is not asserted; the title check below fails if the promo data is never
        // stored.
        Backend.await(() -> prefs.getString("MALA_IN_HOUSE_ADS_DATA", null) != null);

        // Built after the data is stored, the completion screen fills its title and its two promos
        // from it.
        MalaCompleteActivity done = Robolectric.buildActivity(MalaCompleteActivity.class).setup().get();
        assertEquals("Rudraksha for japa", ((TextView) done.findViewById(R.id.mala_inhouse_ads_title)).getText().toString());
        RecyclerView promos = done.findViewById(R.id.mala_end_recycler_view);
        assertEquals(2, promos.getAdapter().getItemCount());
        // Idling lays out the promo list, so getChildAt(0) is a placed row.
        ShadowLooper.idleMainLooper();
        assertTrue(promos.getGlobalVisibleRect(new Rect()));
        // the promo's tap target holds its picture and title (it was an empty 0-px layout)
        Rect open = new Rect(), title = new Rect();
        assertTrue(promos.getChildAt(0).findViewById(R.id.layout_open).getGlobalVisibleRect(open));
        assertTrue(promos.getChildAt(0).findViewById(R.id.tvItem).getGlobalVisibleRect(title));
        // The tap target must enclose the title, so the title's area opens the promo.
        assertTrue(open.contains(title));
    }

    /** Stored promo data that is not JSON leaves both screens open, the completion screen with an empty promo. */
    @Test
    public void storedPromoDataThatIsNotJsonCrashesNeitherScreen() {
        // "Y" turns the promos on, while the stored data cannot be parsed as JSON.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("MALA_ENABLE_IN_HOUSE_ADS", "Y").putString("MALA_IN_HOUSE_ADS_DATA", "not json").apply();
        MalaCompleteActivity done = Robolectric.buildActivity(MalaCompleteActivity.class).setup().get();
        // The bad data leaves the promo title empty instead of stopping the screen.
        assertEquals("", ((TextView) done.findViewById(R.id.mala_inhouse_ads_title)).getText().toString());
        // The dashboard reads the same preferences and must still build.
        assertNotNull(Robolectric.buildActivity(MalaMainDashboard.class).setup().get());
    }

    @Test
    public void countBelowTheRoundOpensNothing() {
        MalaMainDashboard screen = Robolectric.buildActivity(MalaMainDashboard.class).setup().get();
        // One fling counts 1 of 11, so the same 800 ms wait used for a full round must start
        // nothing.
        fling(screen.findViewById(R.id.lay), 300);
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** The drawer button opens the settings drawer (a drawer outside its DrawerLayout threw here). */
    @Test
    public void drawerButtonOpensTheDrawer() {
        MalaMainDashboard screen = Robolectric.buildActivity(MalaMainDashboard.class).setup().get();
        screen.findViewById(R.id.drawer_button).performClick();
        ShadowLooper.idleMainLooper();
        // After the click, the content area's parent must be drawer_layout.
        assertEquals(screen.findViewById(R.id.drawer_layout), screen.findViewById(R.id.carea).getParent());
    }

    /** The language spinner switches the screen's labels to English and keeps "en" as MALA_LANG. */
    @Test
    public void languageSpinnerSwitchesToEnglish() {
        MalaMainDashboard screen = Robolectric.buildActivity(MalaMainDashboard.class).setup().get();
        android.widget.Spinner language = screen.findViewById(R.id.spinner_language);
        // Idling first lets the spinner's initial selection settle, so setSelection(1) is the
        // change the screen handles.
        ShadowLooper.idleMainLooper();
        // Position 1 is English; the idle afterwards delivers the selection callback, which the
        // spinner posts.
        language.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("MALA_LANG", null));
        // The label now holds the string resource as resolved by the activity after the switch.
        assertEquals(screen.getString(R.string.mala_common_zero), ((TextView) screen.findViewById(R.id.txt_aum)).getText().toString());
    }

    /** The count dialog's quick pick of 108 becomes the round's target. */
    @Test
    public void countDialogQuickPickSetsTheRound() {
        MalaMainDashboard screen = Robolectric.buildActivity(MalaMainDashboard.class).setup().get();
        screen.findViewById(R.id.layout_mala_count).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // count_3 is the quick pick of 108; OK then stores it as MALA_COUNT and shows it on the
        // screen.
        dialog.findViewById(R.id.count_3).performClick();
        dialog.findViewById(R.id.bt_ok).performClick();
        // Reading with a default of 0 makes a missing key fail the check.
        assertEquals(108, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("MALA_COUNT", 0));
        assertEquals("108", ((TextView) screen.findViewById(R.id.txt_mala_count)).getText().toString());
    }

    /** The bead theme dialog lists the seven beads; the chosen Jade bead is saved. */
    @Test
    public void beadThemeDialogSavesTheChosenBead() {
        MalaMainDashboard screen = Robolectric.buildActivity(MalaMainDashboard.class).setup().get();
        screen.findViewById(R.id.layout_bead_theme).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        RecyclerView beads = dialog.findViewById(R.id.rv_bg_list);
        RecyclerView.Adapter adapter = beads.getAdapter();
        assertEquals(7, adapter.getItemCount());
        // Creating and binding a holder directly reads position 4 without needing the dialog's
        // list to be laid out.
        RecyclerView.ViewHolder row = adapter.createViewHolder(beads, adapter.getItemViewType(4));
        adapter.bindViewHolder(row, 4);
        View jade = row.itemView;
        assertEquals("Jade", ((TextView) jade.findViewById(R.id.theme_label)).getText().toString());
        // Tapping its image selects Jade, and OK then saves "mala_jade" under THEME_IMAGE.
        jade.findViewById(R.id.theme_image).performClick();
        dialog.findViewById(R.id.bt_ok).performClick();
        assertEquals("mala_jade", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("THEME_IMAGE", null));
    }
}
