/*
 * Robolectric tests for the samayal recipe screens: the author dashboard, one author's list of
 * latest recipes, and the ReadSamayal reader. open() builds the list screen with the same extras
 * the author adapter puts on its intent, and rows() polls its adapter while the list is still
 * being inflated. The stub server answers the list endpoint per author and pages it through
 * startIndex; tests read the last request to see the parameters that were sent. Several tests lay
 * lists out by hand, or use a phone-size qualifier, and then check that views are on screen.
 */
package com.dranevia.tamilcalendar.samayal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.graphics.Rect;

/** An author's samayal recipes (latest tab) as SamayalAuthorAdapter opens them, paged, and the reader. */
@RunWith(RobolectricTestRunner.class)
public class SamayalListDashBoardTest {
    /**
     * The list endpoint's path, used to find the last list request on the stub server.
     */
    private static final String LIST = "/apps/api/get_healthyfoods_list.php";
    private StubServer server;

    @Before
    public void setUp() {
        // A new stub server for each test, so lastRequest reflects only that test's calls.
        server = Backend.start();
    }

    /** The extras SamayalAuthorAdapter puts on the intent for a tapped author. */
    private SamayalListDashBoard open(String authorId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SamayalListDashBoard.class)
                .putExtra("authorId", authorId).putExtra("catCode", "0");
        return Robolectric.buildActivity(SamayalListDashBoard.class, intent).setup().get();
    }

    private static RecyclerView latest(SamayalListDashBoard activity) {
        // The latest tab's list; the author dashboard uses the same view id.
        return activity.findViewById(R.id.frag_scrollableview);
    }

    private static int rows(SamayalListDashBoard activity) {
        RecyclerView list = latest(activity);
        // Returns 0 while the list or its adapter is still missing, so Backend.await can poll from
        // the start without a null pointer exception.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void authorsLatestRecipesOpenInTheReader() {
        SamayalListDashBoard activity = open("A1");
        // The stub server answers author A1 with six recipes.
        assertTrue(Backend.await(() -> rows(activity) == 6));
        assertEquals("A1", server.lastRequest(LIST).param("authorId"));

        RecyclerView list = latest(activity);
        // 4000 pixels of height gives all six rows room, so each of them gets a holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(0);
        h.itemView.performClick();
        Intent read = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadSamayal.class.getName(), read.getComponent().getClassName());
        // The reader's URL is built from the server base with the recipe's code, S011 for row 0.
        assertEquals(server.url() + "/apps/pages/samayal_read.php?code=S011", read.getStringExtra("url"));

        ReadSamayal reader = Robolectric.buildActivity(ReadSamayal.class, read).setup().get();
        android.webkit.WebView web = reader.findViewById(R.id.webViewID);
        // startsWith allows the reader to add to the URL it was given.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.url() + "/apps/pages/samayal_read.php?code=S011"));
        // the page names its neighbours; the previous-page button loads the one before
        Object nav = shadowOf(web).getJavascriptInterface("samayal");
        try {
            // The first argument is the page before S011; the second is left empty.
            nav.getClass().getMethod("setPageUrl", String.class, String.class).invoke(nav, server.url() + "/apps/pages/samayal_read.php?code=S010", "");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Runs work the call posted, so the previous button knows its target before it is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        reader.findViewById(R.id.previous).performClick();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(server.url() + "/apps/pages/samayal_read.php?code=S010"));
    }

    /** In the Tamil view a reader opened without a title shows the Tamil section title (it showed the English one). */
    @Test
    public void readerWithoutATitleShowsTheTamilSectionTitle() {
        Intent read = new Intent(RuntimeEnvironment.getApplication(), ReadSamayal.class).putExtra("url", server.url() + "/apps/pages/samayal_read.php?code=S011");
        ReadSamayal reader = Robolectric.buildActivity(ReadSamayal.class, read).setup().get();
        // No title extra and no ENGLISH_VIEW set, so the title bar must show the string resource's
        // text from the Tamil view.
        assertEquals(reader.getString(R.string.samayal_title), ((android.widget.TextView) reader.findViewById(R.id.section_title)).getText().toString());
    }

    /** The authors dashboard lists the server's authors; a tapped author opens that author's recipes. */
    @Test
    public void authorsDashboardOpensAnAuthorsRecipes() {
        SamayalAuthorDashboard authors = Robolectric.buildActivity(SamayalAuthorDashboard.class).setup().get();
        // The authors come from the server, so this waits until at least one row is bound.
        assertTrue(Backend.await(() -> {
            RecyclerView l = authors.findViewById(R.id.frag_scrollableview);
            return l != null && l.getAdapter() != null && l.getAdapter().getItemCount() > 0;
        }));
        RecyclerView list = authors.findViewById(R.id.frag_scrollableview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(authors).getNextStartedActivity();
        assertEquals(SamayalListDashBoard.class.getName(), next.getComponent().getClassName());
        // The authors endpoint must have been called at least once, so the list is the server's
        // and not a built-in one.
        assertTrue(server.lastRequest("/apps/api/get_healthyfoods_authors.php") != null);
        // The tapped author's id goes on as a non-empty extra, which the list screen sends as
        // authorId.
        assertTrue(!next.getStringExtra("authorId").isEmpty());
    }

    @Test
    public void allAuthorsPageTenThenTheRest() {
        // Author id "0" asks for every author's recipes, the case with more than one page.
        SamayalListDashBoard activity = open("0");
        assertTrue(Backend.await(() -> rows(activity) >= 10));
        RecyclerView list = latest(activity);
        // Bringing the last row on screen is what asks for the next page.
        scrollToEnd(list);
        // Twelve rows after a request whose startIndex is not "0": a first page of 10 and a second
        // page of 2.
        assertTrue(Backend.await(() -> rows(activity) == 12 && !"0".equals(server.lastRequest(LIST).param("startIndex"))));
        // Position 11, the last of the twelve, must not have view type 1 once the second page is
        // in.
        assertTrue(((SamayalListAdapter) list.getAdapter()).getItemViewType(11) != 1);
        // The second page starts where the first ended: 10 rows at startIndex 0, so the next
        // request asks for startIndex 10.
        assertEquals("10", server.lastRequest(LIST).param("startIndex"));
    }

    @Test
    public void serverErrorShowsTheRetryView() {
        // Points the base URL at the stub server's /down path, so the list request reaches that
        // path and the screen must show its error view.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("URL_OTC", server.url() + "/down").commit();
        SamayalListDashBoard activity = open("A1");
        assertTrue(Backend.await(() -> activity.findViewById(R.id.onloaderror).getVisibility() == View.VISIBLE));
        // No rows are added when the request fails.
        assertEquals(0, rows(activity));
    }

    /** Lays the list out at a phone's size and shows its last row, as a user's fling does. */
    private static void scrollToEnd(RecyclerView list) {
        int w = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        // 600 pixels tall holds only a few rows, so the last row starts off screen.
        int h = View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY);
        list.measure(w, h);
        list.layout(0, 0, 1080, 600);
        // scrollToPosition only takes effect on the next layout, hence the second measure and
        // layout below.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.measure(w, h);
        list.layout(0, 0, 1080, 600);
    }

    /** At phone size the latest recipes take the room under the tabs (the error holder did). */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void latestRecipesAreOnScreenAtPhoneSize() {
        SamayalListDashBoard activity = open("A1");
        // Waits for the six rows and for the list to have some part inside the phone-sized window.
        assertTrue(Backend.await(() -> rows(activity) == 6 && latest(activity).getGlobalVisibleRect(new Rect())));
    }

    /** At phone size an author's row shows its picture and title, and its info icon opens the author dialog on screen (flat stacks before). */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void authorRowAndItsDialogAreOnScreenAtPhoneSize() {
        // visible() attaches the window, which the child views and visible rectangles below need.
        SamayalAuthorDashboard authors = Robolectric.buildActivity(SamayalAuthorDashboard.class).setup().visible().get();
        assertTrue(Backend.await(() -> {
            RecyclerView l = authors.findViewById(R.id.frag_scrollableview);
            // Polls until the first row is bound and its title is inside the window.
            return l != null && l.getChildCount() > 0 && l.getChildAt(0).findViewById(R.id.title).getGlobalVisibleRect(new Rect());
        }));
        View row = ((RecyclerView) authors.findViewById(R.id.frag_scrollableview)).getChildAt(0);
        assertTrue(row.findViewById(R.id.author_image).getGlobalVisibleRect(new Rect()));
        // The info icon opens the author dialog; the looper is idled so the dialog is shown before
        // it is fetched.
        row.findViewById(R.id.author_info).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Both the dialog's title and the author's phone field must be inside the window.
        assertTrue(dialog.findViewById(R.id.alertTitle).getGlobalVisibleRect(new Rect()));
        assertTrue(dialog.findViewById(R.id.author_phone).getGlobalVisibleRect(new Rect()));
    }

    /** The row's title is on screen above its read button (it came last, under the next row's picture). */
    private static void titleFirst(View row, int titleId) {
        android.graphics.Rect title = new android.graphics.Rect(), read = new android.graphics.Rect();
        assertTrue(row.findViewById(titleId).getGlobalVisibleRect(title));
        assertTrue(row.findViewById(R.id.read_btn).getGlobalVisibleRect(read));
        // Screen coordinates grow downward, so a title bottom no lower than the button's top puts
        // the title above it.
        assertTrue(title.bottom <= read.top);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void atPhoneSizeARecipeRowReadsTitleFirstAndItsReaderShowsThePage() {
        SamayalListDashBoard activity = open("A1");
        assertTrue(Backend.await(() -> rows(activity) == 6 && latest(activity).getChildCount() > 0));
        // Recipe rows keep their title under the storytitle id.
        titleFirst(latest(activity).getChildAt(0), R.id.storytitle);
        // the reader it opens shows its page under the title bar (the banner holder took the room)
        latest(activity).getChildAt(0).performClick();
        // The row's click starts the reader, and the test builds it from that same intent.
        ReadSamayal reader = Robolectric.buildActivity(ReadSamayal.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        android.graphics.Rect bar = new android.graphics.Rect(), page = new android.graphics.Rect();
        assertTrue(reader.findViewById(R.id.section_title).getGlobalVisibleRect(bar));
        // the page's frame (the test host's WebView measures nothing itself)
        assertTrue(((View) reader.findViewById(R.id.webViewID).getParent()).getGlobalVisibleRect(page));
        // The page must start under the title bar and be more than 300 pixels tall, so it takes
        // real room and is not a thin strip.
        assertTrue(bar.bottom <= page.top && page.height() > 300);
    }
}
