/*
 * Exercises the vasthu and numerology author, article and reader screens with Robolectric against
 * the StubServer. Before each activity is built, section() writes URL_TYPE, which decides which
 * author list is fetched. rows() returns 0 until the list and its adapter exist, so Backend.await
 * can poll it. list() lays the list out so its rows can be clicked. Tests pass each captured
 * intent to the next buildActivity, and they check the parameters the server recorded. Two tests
 * use phone-size qualifiers to check on-screen visibility and the vertical order of a row's views.
 */
package com.dranevia.tamilcalendar.vasthu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.stubserver.StubServer;
import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Vasthu authors → an author's latest articles → the reader; a category's articles; numerology by URL_TYPE; server error. */
@RunWith(RobolectricTestRunner.class)
public class VasthuAuthorDashBoardTest {
    /**
     * Assigned anew in each setUp; its request log answers which endpoint and parameters each
     * screen used.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = Backend.start();
    }

    /**
     * Must run before buildActivity, since the screen reads URL_TYPE as it starts; commit makes
     * the write synchronous.
     */
    private static void section(String type) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("URL_TYPE", type).commit();
    }

    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.frag_scrollableview);
        // A 4000-pixel height binds more rows than a phone-sized window would; without this layout
        // no view holder exists to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static int rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.frag_scrollableview);
        // Null-safe: before the layout or adapter exists it returns 0, so the await loop keeps
        // polling instead of throwing.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void authorsArticlesOpenInTheReader() {
        section("vasthu");
        VasthuAuthorDashBoard authors = Robolectric.buildActivity(VasthuAuthorDashBoard.class).setup().get();
        // The stub answers two authors; the first row's click must carry authorId "V1".
        assertTrue(Backend.await(() -> rows(authors) == 2));
        list(authors).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(authors).getNextStartedActivity();
        assertEquals(VasthuListingDashBoard.class.getName(), open.getComponent().getClassName());
        assertEquals("V1", open.getStringExtra("authorId"));

        VasthuListingDashBoard listing = Robolectric.buildActivity(VasthuListingDashBoard.class, open).setup().get();
        // The author's listing shows ten articles; the request must have sent the author id passed
        // as an extra.
        assertTrue(Backend.await(() -> rows(listing) == 10));
        assertEquals("V1", server.lastRequest("/apps/api/get_vasthu_list.php").param("authorId"));
        RecyclerView latest = list(listing);
        latest.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent read = shadowOf(listing).getNextStartedActivity();
        assertEquals(ReadVasthu.class.getName(), read.getComponent().getClassName());
        assertEquals(server.url() + "/apps/pages/remedy_read.php?code=V012", read.getStringExtra("url"));

        ReadVasthu reader = Robolectric.buildActivity(ReadVasthu.class, read).setup().get();
        android.webkit.WebView web = reader.findViewById(R.id.webViewID);
        // A prefix match accepts anything the reader appends after the url extra before loading
        // it.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.url() + "/apps/pages/remedy_read.php?code=V012"));
    }

    @Test
    public void aCategoryListsTheAuthorsArticlesOfIt() {
        section("vasthu");
        // Built by hand, so the category screen opens without the authors screen; both extras go
        // straight to it.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), VasthuCategoryDashBoard.class)
                .putExtra("catCode", "VD").putExtra("authorId", "V1");
        VasthuCategoryDashBoard category = Robolectric.buildActivity(VasthuCategoryDashBoard.class, open).setup().get();
        assertTrue(Backend.await(() -> rows(category) == 8));
        assertEquals("VD", server.lastRequest("/apps/api/get_vasthu_list.php").param("catCode"));
    }

    @Test
    public void numerologyAuthorsComeFromTheirOwnList() {
        section("numerology");
        VasthuAuthorDashBoard authors = Robolectric.buildActivity(VasthuAuthorDashBoard.class).setup().get();
        assertTrue(Backend.await(() -> rows(authors) == 1));
        // A non-null last request shows the numerology section asked its own authors endpoint.
        assertTrue(server.lastRequest("/apps/api/get_numerology_authors.php") != null);
    }

    @Test
    public void serverErrorShowsTheRetryView() {
        section("vasthu");
        // Written after setUp's Backend.start, so it overrides URL_OTC for this test only; the
        // screen must then show the error view and no rows.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("URL_OTC", server.url() + "/down").commit();
        VasthuAuthorDashBoard authors = Robolectric.buildActivity(VasthuAuthorDashBoard.class).setup().get();
        assertTrue(Backend.await(() -> authors.findViewById(R.id.onloaderror).getVisibility() == View.VISIBLE));
        assertEquals(0, rows(authors));
    }

    /** At phone size the authors take the room under the tabs (the error holder did). */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void authorsAreOnScreenAtPhoneSize() {
        section("vasthu");
        VasthuAuthorDashBoard authors = Robolectric.buildActivity(VasthuAuthorDashBoard.class).setup().get();
        // getGlobalVisibleRect returns true only when some part of the list is on screen, so both
        // the data and the layout are awaited.
        assertTrue(Backend.await(() -> rows(authors) == 2
                && authors.findViewById(R.id.frag_scrollableview).getGlobalVisibleRect(new android.graphics.Rect())));
        // a row shows its author's title beside the picture, and its contact icons have their art
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.View row = ((androidx.recyclerview.widget.RecyclerView) authors.findViewById(R.id.frag_scrollableview)).getChildAt(0);
        assertTrue(row.findViewById(R.id.title).getGlobalVisibleRect(new android.graphics.Rect()));
        assertTrue(((android.widget.ImageView) row.findViewById(R.id.author_info)).getDrawable() != null);
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void atPhoneSizeAnArticleRowReadsTitleFirst() {
        section("vasthu");
        VasthuListingDashBoard listing = Robolectric.buildActivity(VasthuListingDashBoard.class,
                new Intent(RuntimeEnvironment.getApplication(), VasthuListingDashBoard.class).putExtra("authorId", "V1")).setup().get();
        RecyclerView list = listing.findViewById(R.id.frag_scrollableview);
        // No list() call here, so the wait also needs laid-out children; the qualifiers give the
        // window its phone size.
        assertTrue(Backend.await(() -> rows(listing) == 10 && list.getChildCount() > 0));
        android.graphics.Rect title = new android.graphics.Rect(), read = new android.graphics.Rect();
        assertTrue(list.getChildAt(0).findViewById(R.id.pariharam_title).getGlobalVisibleRect(title));
        assertTrue(list.getChildAt(0).findViewById(R.id.read_btn).getGlobalVisibleRect(read));
        // The title's bottom at or above the button's top means the title sits above the read
        // button.
        assertTrue(title.bottom <= read.top);
    }
}
