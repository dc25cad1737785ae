/*
 * Robolectric tests for the twelve-tile rasi grid (MonthlyRasiPalan) and the one-rasi palan screen
 * (RasiActivity). tapTile builds the grid in the daily section, lays out the tiles, taps one and
 * returns the intent it started; several tests build RasiActivity straight from that intent, so a
 * tap and its detail screen are tested as one route. Tests that need palan text start the stub
 * backend before the detail screen is built, and they wait for the WebView to receive data. The
 * main looper is idled by hand so work posted during setup runs before the asserts.
 */
package com.dranevia.tamilcalendar.rasipalan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rasi grid and one rasi's palan from the RASI server, by period tab. */
@RunWith(RobolectricTestRunner.class)
public class RasipalanTest {

    /** Opens the grid as the dashboard does (daily section) and taps the tile at position. */
    private static Intent tapTile(int position) {
        // "D" is the daily section, the value the dashboard passes; it is expected back on the
        // started intent.
        MonthlyRasiPalan grid = Robolectric.buildActivity(MonthlyRasiPalan.class,
                new Intent(RuntimeEnvironment.getApplication(), MonthlyRasiPalan.class).putExtra("RASI_SECTION_TYPE", "D")).setup().get();
        // Runs work the grid posted during setup, so the adapter is filled before its count is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tiles = grid.findViewById(R.id.rasi_bhavan_table_rv);
        assertEquals(12, tiles.getAdapter().getItemCount());
        // A 0 spec is UNSPECIFIED, so the list measures freely; the layout that follows at 1080 by
        // 2000 makes it bind holders for the tiles.
        tiles.measure(0, 0);
        tiles.layout(0, 0, 1080, 2000);
        // The click goes to the tile's image, which is the view the tap is handled on, not the
        // whole item.
        tiles.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rasi_image_iv).performClick();
        // Reads the grid's own started-activity queue, so a start from another context would not
        // be seen.
        return shadowOf(grid).getNextStartedActivity();
    }

    @Test
    public void gridTileOpensThatRasisPalan() {
        Intent next = tapTile(2);
        assertEquals(RasiActivity.class.getName(), next.getComponent().getClassName());
        // RASI_INDEX is the tile position plus one: position 2 gives 3. The default 0 keeps a
        // missing extra from passing.
        assertEquals(3, next.getIntExtra("RASI_INDEX", 0));
        assertEquals("D", next.getStringExtra("RASI_SECTION_TYPE"));
    }

    @Test
    public void offlineTapKeepsTheGridOpen() {
        MonthlyRasiPalan grid = Robolectric.buildActivity(MonthlyRasiPalan.class,
                new Intent(RuntimeEnvironment.getApplication(), MonthlyRasiPalan.class).putExtra("RASI_SECTION_TYPE", "D")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The network is removed only after setup, so the grid has loaded and only the tap sees it
        // as offline.
        shadowOf((android.net.ConnectivityManager) grid.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        RecyclerView tiles = grid.findViewById(R.id.rasi_bhavan_table_rv);
        tiles.measure(0, 0);
        tiles.layout(0, 0, 1080, 2000);
        tiles.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rasi_image_iv).performClick();
        // With no network the tap starts nothing, and the grid is not closed.
        assertEquals(null, shadowOf(grid).getNextStartedActivity());
        assertTrue(!grid.isFinishing());
    }

    @Test
    public void rasiScreenShowsTheServersDailyPalan() {
        // The stub backend must run before RasiActivity is built, because its fetch starts during
        // setup.
        Backend.start();
        RasiActivity rasi = Robolectric.buildActivity(RasiActivity.class, tapTile(0)).setup().get();
        // The WebView may not exist until the palan's fragment is inflated, so this polls for it
        // and for HTML given through loadDataWithBaseURL.
        assertTrue(Backend.await(() -> {
            WebView page = rasi.findViewById(R.id.rasi_detail_webview);
            return page != null && shadowOf(page).getLastLoadDataWithBaseURL() != null;
        }));
        WebView page = rasi.findViewById(R.id.rasi_detail_webview);
        // Tile 0 is the first rasi, and its Tamil name must be in the HTML the screen loaded.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("மேஷம்"));
        // selectedRasi carries the 1-based index, "1" for tile 0.
        assertEquals("1", Backend.server().lastRequest("/apps/api/get_rasidetails.php").param("selectedRasi"));
    }

    /** The edit button's list stores the tapped rasi as the user's own and turns its notification on. */
    @Test
    public void editButtonStoresTheUsersRasi() {
        // Built without extras, because only the edit dialog is used here.
        MonthlyRasiPalan grid = Robolectric.buildActivity(MonthlyRasiPalan.class).setup().get();
        grid.findViewById(R.id.floatRasiEdit).performClick();
        android.widget.ListView rows = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.listRasi);
        // The row is built straight from the adapter, with no layout; row 3 shows the same name as
        // grid tile 2.
        android.view.View row = rows.getAdapter().getView(3, null, rows);
        assertEquals("மிதுனம்", ((android.widget.TextView) row.findViewById(R.id.menu_item_title)).getText().toString());
        // Position and id are both 3; the stored RASI_VALUE below equals that position.
        rows.performItemClick(row, 3, 3);
        android.content.SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(grid);
        assertEquals(3, prefs.getInt("RASI_VALUE", 0));
        // The default false makes the check prove that the tap turned the notification on.
        assertTrue(prefs.getBoolean("NOTIFY_RASIPALAN", false));
    }

    /** The share button sends the loaded palan's share text. */
    @Test
    public void shareButtonSendsThePalan() {
        Backend.start();
        RasiActivity rasi = Robolectric.buildActivity(RasiActivity.class, tapTile(0)).setup().get();
        assertTrue(Backend.await(() -> rasi.findViewById(R.id.rasi_detail_webview) != null
                && shadowOf((WebView) rasi.findViewById(R.id.rasi_detail_webview)).getLastLoadDataWithBaseURL() != null));
        // Sharing needs the palan to be loaded, hence the wait above.
        rasi.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(rasi).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text opens with the rasi's Tamil name and ": ", here for the first rasi.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("மேஷம்: "));
    }

    /** An image or script the palan fetches after its page finished leaves the palan shown (the spinner hid it for good before). */
    @Test
    public void aResourceAfterThePageFinishedKeepsThePalanShown() {
        Backend.start();
        RasiActivity rasi = Robolectric.buildActivity(RasiActivity.class, tapTile(0)).setup().get();
        assertTrue(Backend.await(() -> rasi.findViewById(R.id.rasi_detail_webview) != null
                && shadowOf((WebView) rasi.findViewById(R.id.rasi_detail_webview)).getLastLoadDataWithBaseURL() != null));
        android.os.Bundle args = new android.os.Bundle();
        args.putString("code", "D");
        // A second palan page in the daily section, added without a container and committed at
        // once so its view exists on the next line.
        RasiFragment page = (RasiFragment) RasiFragment.newInstance(args);
        rasi.getSupportFragmentManager().beginTransaction().add(page, null).commitNow();
        // loadWebContent is given the fragment's own view so its WebView gets its client before
        // the callbacks below are fired.
        page.loadWebContent(page.getView());
        for (WebView web : new WebView[] {rasi.findViewById(R.id.rasi_detail_webview), page.getView().findViewById(R.id.webViewID)}) {
            // The page is finished before a resource loads, the order in which a late image or
            // script arrives; both the activity's WebView and the fragment's get the same two
            // calls.
            shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/");
            shadowOf(web).getWebViewClient().onLoadResource(web, "file:///android_asset/rasi_icons/mesha.png");
            // The palan must still be visible after a resource that loads once the page has
            // finished.
            assertEquals(android.view.View.VISIBLE, web.getVisibility());
        }
    }

    @Test
    public void serverErrorShowsTheRetryPanel() {
        Backend.start();
        // Port 1 on the loopback address has no listener, so the palan request fails; the address
        // is stored before the detail screen reads it.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("URL_RASI", "http://127.0.0.1:1").commit();
        // Tile 4 here; any tile goes through the same failing server.
        RasiActivity rasi = Robolectric.buildActivity(RasiActivity.class, tapTile(4)).setup().get();
        assertTrue(Backend.await(() -> {
            android.view.View error = rasi.findViewById(R.id.rasi_detail_error_container);
            return error != null && error.getVisibility() == android.view.View.VISIBLE;
        }));
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void phoneSizeShowsTheTilesAndTheEditList() {
        MonthlyRasiPalan grid = Robolectric.buildActivity(MonthlyRasiPalan.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // At the phone-size qualifier the tile list must have some part inside the window.
        assertTrue(grid.findViewById(R.id.rasi_bhavan_table_rv).getGlobalVisibleRect(new android.graphics.Rect()));
        grid.findViewById(R.id.floatRasiEdit).performClick();
        android.app.Dialog edit = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The dialog's layout is posted, so the looper is idled before its list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(edit.findViewById(R.id.listRasi).getGlobalVisibleRect(new android.graphics.Rect()));
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void phoneSizeGivesThePalanPagesTheRoom() {
        RasiActivity rasi = Robolectric.buildActivity(RasiActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RasiActivity.class).putExtra("RASI_INDEX", 1).putExtra("RASI_SECTION_TYPE", "D")).setup().get();
        com.google.android.material.tabs.TabLayout tabs = rasi.findViewById(R.id.rasiTabs);
        // The tabs are added with their custom views later, so this waits for a second tab with
        // one.
        assertTrue(Backend.await(() -> tabs.getTabCount() > 1 && tabs.getTabAt(1).getCustomView() != null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rasi.findViewById(R.id.pagerViewId).getGlobalVisibleRect(new android.graphics.Rect()));
        // The code's white label of an unselected tab sits on the strip's dark fill
        android.widget.TextView other = tabs.getTabAt(1).getCustomView().findViewById(R.id.tabText);
        // Tab 1 is the unselected one here, and its label must be white.
        assertEquals(android.graphics.Color.WHITE, other.getCurrentTextColor());
        // The strip's fill comes from its MaterialShapeDrawable background; luminance runs from 0
        // to 1, and below 0.2 is dark enough for the white label.
        int strip = ((com.google.android.material.shape.MaterialShapeDrawable) tabs.getBackground()).getFillColor().getDefaultColor();
        assertTrue(androidx.core.graphics.ColorUtils.calculateLuminance(strip) < 0.2);
    }

    /** Each tile carries its rasi's name inside it, and the user's own rasi has art of its own. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void tilesAreNamedAndTheUsersRasiStandsOut() throws Exception {
        // The user's rasi is stored as 3 before the grid is built, so the grid draws that tile
        // with its own art.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("RASI_VALUE", 3).commit();
        MonthlyRasiPalan grid = Robolectric.buildActivity(MonthlyRasiPalan.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View tile = ((RecyclerView) grid.findViewById(R.id.rasi_bhavan_table_rv)).findViewHolderForAdapterPosition(2).itemView;
        android.widget.TextView name = tile.findViewById(R.id.rasi_name_tv);
        // Tile 2 is the rasi stored as value 3, the same rasi that edit row 3 shows.
        assertEquals("மிதுனம்", name.getText().toString());
        android.graphics.Rect label = new android.graphics.Rect(), image = new android.graphics.Rect();
        assertTrue(name.getGlobalVisibleRect(label));
        tile.findViewById(R.id.rasi_image_iv).getGlobalVisibleRect(image);
        // The name's visible rectangle must lie inside the image's, so the label is drawn over the
        // tile's art.
        assertTrue(image.contains(label));
        // The user's tile art must differ byte for byte from the other two asset files.
        assertTrue(!java.util.Arrays.equals(asset(grid, "mithuna.png"), asset(grid, "rasi_three.png")));
        assertTrue(!java.util.Arrays.equals(asset(grid, "mithuna.png"), asset(grid, "karka.png")));
    }

    /**
     * Reads a whole file from the rasi_icons assets; try-with-resources closes the stream even
     * when the read throws.
     */
    private static byte[] asset(android.content.Context c, String name) throws Exception {
        try (java.io.InputStream in = c.getAssets().open("rasi_icons/" + name)) {
            return in.readAllBytes();
        }
    }
}
