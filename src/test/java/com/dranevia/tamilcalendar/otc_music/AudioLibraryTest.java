/*
 * Exercises AudioListFragment, the song list tab, hosted alone in a bare FragmentActivity rather
 * than through the dashboard. Each test resets preferences and the static PlayerState playlist,
 * builds the tab with openListTab and waits on the backend. A tapped row must start
 * MediaPlayerActivity, which then starts PlayerService. Scrolling must page through startIndex
 * values. A broken base URL must show the try-again view, and still show it after the tab's view
 * is rebuilt. The description dialog must fit at phone size.
 */
package com.dranevia.tamilcalendar.otc_music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.stubserver.StubServer;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.otc_player.MediaPlayerActivity;
import com.dranevia.tamilcalendar.otc_player.PlayerService;
import com.dranevia.testing.Backend;
import com.dranevia.utils.PlayerState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The audio library (devotional section): its song tab lists the stand-in's songs, pages on, and a tap opens the player. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioLibraryTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("AUDIO_TYPE", "devotional").putBoolean("ENGLISH_VIEW", true)
                .putBoolean("CAN_SHOW_SHOWCASE_PLAYER", false).commit(); // the tour was seen before
        // PlayerState.playlist is static and outlives each test, so it is emptied here. Otherwise
        // the size of 5 checked after a tap would include earlier songs.
        PlayerState.playlist.clear();
    }

    /** The dashboard's "LIST" tab, built as AudioDashboard's pager builds it (the dashboard itself needs TabLayout). */
    private RecyclerView openListTab(String tabCode) {
        Bundle bundle = new Bundle();
        bundle.putString("tabType", "LIST");
        bundle.putString("tabCode", tabCode);
        bundle.putString("sectionType", "L");
        Fragment tab = AudioListFragment.newInstance(bundle);
        // Marks the tab visible, as a ViewPager does for its current page, since this tab is
        // hosted without a pager.
        tab.setUserVisibleHint(true);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow() attaches the fragment synchronously, so its RecyclerView can be looked up on
        // the very next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        RecyclerView list = host.findViewById(R.id.audio_recycler_view);
        // An explicit 1080 by 1920 measure and layout gives the list a size, so rows get bound
        // once items arrive.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Layout must be repeated after items arrive or after a scroll, because view holders for new
     * positions exist only after a layout pass.
     */
    private static void relayout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    @Test
    public void devotionalSongsLoadAndATapOpensThePlayerOnThatSong() {
        StubServer server = Backend.start();
        RecyclerView list = openListTab("devotional_latest");
        // The first page holds five songs, as the playlist size of 5 after the tap confirms, and
        // it is requested from startIndex 0.
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() >= 5));
        assertEquals("0", server.lastRequest("/apps_v1/api/get_devotional_list.php").param("startIndex"));
        relayout(list);
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        assertEquals("Alaipayuthey", ((TextView) second.itemView.findViewById(R.id.id_title)).getText().toString());
        second.itemView.performClick();

        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), player.getComponent().getClassName());
        // audioIndex is the tapped adapter position, 1, and the whole loaded page of five becomes
        // the player's playlist.
        assertEquals(1, player.getIntExtra("audioIndex", -1));
        assertTrue(player.getBooleanExtra("is_click", false));
        assertEquals(5, PlayerState.playlist.size());

        // The player starts the tapped song through PlayerService after its one-second start delay.
        MediaPlayerActivity screen = Robolectric.buildActivity(MediaPlayerActivity.class, player).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("Alaipayuthey", ((TextView) screen.findViewById(R.id.song_name)).getText().toString());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PlayerService.class.getName(), start.getComponent().getClassName());
        // The service is asked for ACTION_FIRST, and the shared index points at the tapped
        // position 1.
        assertEquals(PlayerService.ACTION_FIRST, start.getAction());
        assertEquals(1, PlayerState.currentIndex);
    }

    @Test
    public void scrollingToTheEndAsksForTheNextPageUntilTheServerSaysNoMore() {
        StubServer server = Backend.start();
        RecyclerView list = openListTab("devotional_latest");
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() >= 5));
        // With pages of five, the first pass asks from startIndex 5 and reaches 10 items. The
        // second asks from 10, gets the last two and reaches 12 items. The third finds no more and
        // sends nothing, which leaves 10 as the last startIndex.
        for (int page = 1; page <= 3; page++) {
            relayout(list);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            relayout(list);
            // scrollToPosition only jumps. The 50 px scrollBy gives a downward scroll delta for
            // the list's scroll handling to react to.
            list.scrollBy(0, 50);
            relayout(list);
            // Backend.settle waits out the page load before the next pass scrolls again.
            Backend.settle(200, 5000);
        }
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals("10", server.lastRequest("/apps_v1/api/get_devotional_list.php").param("startIndex"));
    }

    @Test
    public void serverErrorShowsTheTryAgainView() {
        StubServer server = Backend.start();
        // Pointing URL_OTC at /down makes the list request fail. The tab must then hide its
        // progress view, show the error text and keep the adapter empty.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("URL_OTC", server.url() + "/down").commit();
        RecyclerView list = openListTab("devotional_latest");
        assertTrue(Backend.await(() -> list.getRootView().findViewById(R.id.audioTryAgainLayout).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, list.getRootView().findViewById(R.id.audioProgressLayout).getVisibility());
        assertEquals("Unable to load. Check your connection and try again.",
                ((TextView) list.getRootView().findViewById(R.id.audioErrorText)).getText().toString());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aFailedFirstLoadStillOffersTryAgainWhenTheTabsViewIsRebuilt() {
        StubServer server = Backend.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("URL_OTC", server.url() + "/down").commit();
        RecyclerView list = openListTab("devotional_latest");
        assertTrue(Backend.await(() -> list.getRootView().findViewById(R.id.audioTryAgainLayout).getVisibility() == View.VISIBLE));
        FragmentActivity host = (FragmentActivity) list.getContext();
        Fragment tab = host.getSupportFragmentManager().getFragments().get(0);
        // Detaching and reattaching destroys and recreates the fragment's view while the fragment
        // itself survives. The try-again state therefore has to come from fragment state, not from
        // the old views.
        host.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.audioTryAgainLayout).getVisibility());
        assertEquals(View.GONE, tab.getView().findViewById(R.id.audioProgressLayout).getVisibility());
    }

    /** At phone size the artist's description fills its dialog above OK (the list page's plain views took its height). */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void theArtistDescriptionShowsInItsDialogAtPhoneSize() {
        Backend.start();
        RecyclerView list = openListTab("devotional_latest");
        AudioListFragment tab = (AudioListFragment) ((FragmentActivity) list.getContext()).getSupportFragmentManager().getFragments().get(0);
        // In the desc value, NLN turns into a line break, as the expected Carnatic singer and
        // Chennai lines show.
        tab.showDescriptionDialog("{\"subTitle\":\"Sudha\",\"desc\":\"Carnatic singerNLNChennai\"}");
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.description);
        assertEquals("Carnatic singer\nChennai", text.getText().toString());
        assertTrue(text.getGlobalVisibleRect(new android.graphics.Rect()));
        // Both the description and the textView12 view must have a visible part on screen at 360
        // by 720 dp.
        assertTrue(dialog.findViewById(R.id.textView12).getGlobalVisibleRect(new android.graphics.Rect()));
    }
}
