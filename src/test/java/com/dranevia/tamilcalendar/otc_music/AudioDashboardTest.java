/*
 * Drives AudioDashboard against the test backend with the devotional section selected in
 * preferences. The first test waits for two tabs and selects the Artists tab. It finds that tab's
 * AudioCategoryFragment list and checks the request and the first artist row. It then follows the
 * started intent into AudioCategoryDashboard and waits for its songs. The two phone-size tests use
 * getGlobalVisibleRect to confirm that the latest songs list and the artist info dialog's views
 * lie on screen.
 */
package com.dranevia.tamilcalendar.otc_music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** AudioDashboard (no in-tree entry, opened directly) builds its tabs from the section settings; an artist on the Artists tab opens that artist's page of songs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioDashboardTest {

    /**
     * Measures and lays the list out at a fixed 1080 by 1920 so rows are bound to view holders.
     * Without a layout pass, findViewHolderForAdapterPosition returns null.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The Artists tab's list (the pager's AudioCategoryFragment). */
    private static RecyclerView artistsList(AudioDashboard dashboard) {
        for (androidx.fragment.app.Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
            // Returns the first AudioCategoryFragment that already has a view. Before the tab's
            // view exists the method returns null, which the polled conditions guard against.
            if (f instanceof AudioCategoryFragment && f.getView() != null) return f.getView().findViewById(R.id.list_otc_main);
        }
        return null;
    }

    @Test
    public void artistsTabOpensTheArtistsSongs() {
        Application app = RuntimeEnvironment.getApplication();
        // ENGLISH_VIEW gives English row text such as 4 songs. CAN_SHOW_SHOWCASE_PLAYER false
        // keeps the showcase tour off the screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("AUDIO_TYPE", "devotional")
                .putBoolean("ENGLISH_VIEW", true).putBoolean("CAN_SHOW_SHOWCASE_PLAYER", false).commit();
        Backend.start();
        AudioDashboard dashboard = Robolectric.buildActivity(AudioDashboard.class).setup().visible().get();
        TabLayout tabs = dashboard.findViewById(R.id.tabs);
        // Tabs are built from the section settings the backend returns, so the count is polled
        // rather than read at once.
        assertTrue(Backend.await(() -> tabs.getTabCount() == 2));

        tabs.getTabAt(1).select();                       // the Artists tab
        View root = dashboard.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // A layout pass on the whole window lets the pager create the selected tab's fragment
        // view, which artistsList needs.
        root.layout(0, 0, 1080, 1920);
        assertTrue(Backend.await(() -> artistsList(dashboard) != null && artistsList(dashboard).getAdapter().getItemCount() == 3));
        // Selecting the Artists tab must send tabCode devotional_artists to the category endpoint.
        assertEquals("devotional_artists", Backend.server().lastRequest("/apps_v1/api/get_devotional_category.php").param("tabCode"));
        RecyclerView artists = laidOut(artistsList(dashboard));
        RecyclerView.ViewHolder first = artists.findViewHolderForAdapterPosition(0);
        assertEquals("Sudha Raghunathan", ((TextView) first.itemView.findViewById(R.id.title)).getText().toString());
        assertEquals("4 songs", ((TextView) first.itemView.findViewById(R.id.duration)).getText().toString());
        first.itemView.performClick();

        // Robolectric only records started activities, so the artist page is built by hand from
        // the captured intent.
        Intent artistPage = shadowOf(app).getNextStartedActivity();
        assertEquals(AudioCategoryDashboard.class.getName(), artistPage.getComponent().getClassName());
        AudioCategoryDashboard page = Robolectric.buildActivity(AudioCategoryDashboard.class, artistPage).setup().visible().get();
        assertEquals("Sudha Raghunathan", ((TextView) page.findViewById(R.id.pageTitle)).getText().toString());
        assertTrue(Backend.await(() -> {
            RecyclerView songs = page.findViewById(R.id.audio_recycler_view);
            return songs != null && songs.getAdapter() != null && songs.getAdapter().getItemCount() > 0;
        }));
        // the dashboard behind may ask for its own tab's songs again meanwhile
        assertTrue(Backend.server().requests().stream().anyMatch(r -> r.path.equals("/apps_v1/api/get_devotional_list.php") && "a1".equals(r.param("tabCode"))));
    }

    /** At phone size the latest songs take the room under the tabs (the no-data holder and the tab copies did). */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void latestSongsAreOnScreenAtPhoneSize() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("AUDIO_TYPE", "devotional").commit();
        Backend.start();
        AudioDashboard dashboard = Robolectric.buildActivity(AudioDashboard.class).setup().visible().get();
        assertTrue(Backend.await(() -> {
            RecyclerView songs = dashboard.findViewById(R.id.audio_recycler_view);
            // getGlobalVisibleRect returns true only when some part of the list lies within the
            // visible window at the 360 by 720 dp size.
            return songs != null && songs.getAdapter() != null && songs.getAdapter().getItemCount() > 0
                    && songs.getGlobalVisibleRect(new android.graphics.Rect());
        }));
    }

    /** At phone size an artist's info dialog shows the name and the contact row (the screen's copy squashed them). */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void artistInfoDialogIsOnScreenAtPhoneSize() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("AUDIO_TYPE", "devotional").commit();
        Backend.start();
        AudioDashboard dashboard = Robolectric.buildActivity(AudioDashboard.class).setup().visible().get();
        TabLayout tabs = dashboard.findViewById(R.id.tabs);
        assertTrue(Backend.await(() -> tabs.getTabCount() == 2));
        tabs.getTabAt(1).select();
        assertTrue(Backend.await(() -> artistsList(dashboard) != null));
        AudioCategoryFragment artists = null;
        for (androidx.fragment.app.Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
            if (f instanceof AudioCategoryFragment) artists = (AudioCategoryFragment) f;
        }
        // One JSON object with show set to Y is passed for each of the three object arguments.
        org.json.JSONObject show = new org.json.JSONObject("{\"show\":\"Y\"}");
        artists.showArtistInfoDialog(dashboard, "Sudha Raghunathan", "Carnatic vocalist", "Sings.", "", show, show, "Y", show, "N");
        // Idling the main looper lets the dialog finish showing before ShadowDialog reports it as
        // the latest.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.id_dialog_artist_name).getGlobalVisibleRect(new android.graphics.Rect()));
        assertTrue(dialog.findViewById(R.id.id_contact_website).getGlobalVisibleRect(new android.graphics.Rect()));
    }
}
