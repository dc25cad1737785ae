/*
 * Tests the Carnatic songs screens in English (set in setUp) against a stub server. page() finds a
 * pager page's list by the fragment's "pos" argument, and row() lays out the whole window so a
 * list position has a view. The test walks the latest and popular tabs, a song's info dialog and
 * playback in AndroidMediaPlayer. It then follows the singers tab to a singer's songs in
 * CarnaticCategoryDashboardList.
 */
package com.dranevia.tamilcalendar.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dranevia.stubserver.StubServer;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.player.AndroidMediaPlayer;
import com.dranevia.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The legacy Carnatic songs: latest, popular and singers tabs, a song's info, a song in the older player, a singer's songs. */
@RunWith(RobolectricTestRunner.class)
public class CarnaticSongsTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        // With ENGLISH_VIEW true the songs show their English titles, which the assertions compare
        // against.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("ENGLISH_VIEW", true).commit();
    }

    /** The list of the pager's page at position, once the pager has made it. */
    private static RecyclerView page(androidx.fragment.app.FragmentActivity activity, int position) {
        // Returns null until the pager has created the page's fragment and its view, so tests can
        // wait with Backend.await.
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SongListFragment && f.getArguments().getInt("pos") == position && f.getView() != null) {
                return f.getView().findViewById(R.id.recyclerView);
            }
        }
        return null;
    }

    private static View row(Activity activity, RecyclerView list, int position) {
        View decor = activity.getWindow().getDecorView();
        // Lays out the whole window at 1080x1920 so the pager and its lists get sizes and create
        // view holders.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.story_title)).getText().toString();
    }

    @Test
    public void songTabsInfoAndASingersSongs() {
        // visible() attaches the window, so the pager's pages take part in layout.
        CarnaticDashboardList dashboard = Robolectric.buildActivity(CarnaticDashboardList.class).setup().visible().get();
        // Waits until the pager has made page 1 before reading pages 0 and 1.
        assertTrue(Backend.await(() -> page(dashboard, 1) != null));
        assertEquals("Vatapi Ganapatim", title(row(dashboard, page(dashboard, 0), 0)));
        assertEquals("Kurai Ondrum Illai", title(row(dashboard, page(dashboard, 1), 0)));

        // the song's info text, "NLN" as line breaks
        row(dashboard, page(dashboard, 0), 1).findViewById(R.id.author_info).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        // The info text has real line breaks, so the dialog shows two lines.
        assertEquals("Pancharatna kriti of Tyagaraja.\nRaga Sri, Adi tala.", ((TextView) info.findViewById(R.id.songsview)).getText().toString());
        // Dismissed so it does not stay over the list for the next taps.
        info.dismiss();

        // a tapped song plays in the older player
        row(dashboard, page(dashboard, 0), 0).performClick();
        Intent play = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(AndroidMediaPlayer.class.getName(), play.getComponent().getClassName());
        AndroidMediaPlayer player = Robolectric.buildActivity(AndroidMediaPlayer.class, play).setup().get();
        assertEquals("Vatapi Ganapatim", ((TextView) player.findViewById(R.id.songName)).getText().toString());
        // Opening the song sends a count update with its code, CS3.
        assertEquals("CS3", Backend.awaitRequest("/apps/api/audio_cntupdate.php", 10_000).param("code"));
        // The player keeps the song's URL in the static PlayerState.songUrl, built on the stub
        // server's address.
        assertEquals(server.url() + "/files/audio_c1.wav", com.dranevia.tamilcalendar.player.PlayerState.songUrl);

        // the singers tab
        ((android.view.ViewGroup) ((android.view.ViewGroup) dashboard.findViewById(R.id.navig_tab)).getChildAt(0)).getChildAt(2).performClick();
        assertTrue(Backend.await(() -> page(dashboard, 2) != null));
        assertEquals(2, ((ViewPager) dashboard.findViewById(R.id.view_pager)).getCurrentItem());
        View singer = row(dashboard, page(dashboard, 2), 0);
        assertEquals("M. S. Subbulakshmi", title(singer));
        // The count field shows the number of songs the server lists for this singer.
        assertEquals("2", ((TextView) singer.findViewById(R.id.story_count)).getText().toString());
        singer.performClick();
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(CarnaticCategoryDashboardList.class.getName(), open.getComponent().getClassName());
        CarnaticCategoryDashboardList songs = Robolectric.buildActivity(CarnaticCategoryDashboardList.class, open).setup().visible().get();
        assertTrue(Backend.await(() -> page(songs, 1) != null));
        // The singer's songs are requested with authorId SG1.
        assertEquals("SG1", server.lastRequest("/apps/api/get_carnatic_songs.php").param("authorId"));
        assertEquals("M. S. Subbulakshmi", ((TextView) songs.findViewById(R.id.carnatic_title)).getText().toString());
        // Page 0 of the singer's screen holds that singer's 2 songs.
        assertEquals(2, page(songs, 0).getAdapter().getItemCount());
        assertEquals("Kurai Ondrum Illai", title(row(songs, page(songs, 1), 0)));
    }
}
