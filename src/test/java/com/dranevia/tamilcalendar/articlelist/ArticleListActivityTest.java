/*
 * Robolectric tests that start the article list screen against a stub backend and check what it
 * requests and shows: the first category's rows and chips, paging in the all-category feed, card
 * layout at phone size, the archive's title, the archive after an unsave, and a tag page. Each
 * test builds the activity through open and then polls with Backend.await until the adapter's row
 * count reaches a target. Where positions matter, the test measures and lays out the list by hand
 * so that rows are bound. The server started in setUp records requests, so tests read the
 * parameters of the last request to a path to check what the screen asked for.
 */
package com.dranevia.tamilcalendar.articlelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.stubserver.StubServer;
import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.articlelist.view.ArticleListActivity;
import com.dranevia.tamilcalendar.articlelist.view.NotificationListFrag;
import com.dranevia.testing.Backend;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The notifications & articles feed PromoFunction's NOTIFICATIONS opens (category chips, paged cards). */
@RunWith(RobolectricTestRunner.class)
public class ArticleListActivityTest {
    /**
     * Stub backend, started fresh before each test; tests ask it for the parameters of the last
     * request to a given path.
     */
    private StubServer server;

    @Before
    public void setUp() {
        // Started before each test so the activity's first fetch, issued during open, already has
        // a server to answer it.
        server = Backend.start();
    }

    private ArticleListActivity open(Intent intent) {
        // setup drives the activity through create, start and resume, so its views exist and its
        // first request has been issued by the time open returns.
        return Robolectric.buildActivity(ArticleListActivity.class, intent).setup().get();
    }

    private static RecyclerView shownList(ArticleListActivity activity) {
        // Yields null while the view is not in the activity's hierarchy, which rows counts as no
        // rows.
        return activity.findViewById(R.id.notification_recycler_view);
    }

    private static int rows(ArticleListActivity activity) {
        RecyclerView list = shownList(activity);
        // Counts zero while either the list or its adapter is still missing, so await loops can
        // poll before the first answer without throwing.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void opensOnCategoryOneWithItsArticles() {
        ArticleListActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), ArticleListActivity.class));
        // Six rows is the stub's answer for the default category.
        assertTrue(Backend.await(() -> rows(activity) == 6));
        TabLayout chips = activity.findViewById(R.id.notify_tabChips);
        assertEquals(4, chips.getTabCount());
        // With no categoryId extra, the screen asks for category "1".
        assertEquals("1", server.lastRequest("/apps/api_v1/get_notification_list.php").param("catId"));
        RecyclerView list = shownList(activity);
        // Measuring and laying out at 1080 by 5000 pixels gives the layout manager room to bind
        // the first rows, so findViewByPosition(0) returns a view rather than null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        View first = list.getLayoutManager().findViewByPosition(0);
        assertTrue(((TextView) first.findViewById(R.id.titleText)).getText().toString().contains("பிரதோஷ வழிபாடு"));
    }

    @Test
    public void allCategoryPagesTenThenTheRest() {
        // Category 0 is the feed the stub serves in pages.
        ArticleListActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), ArticleListActivity.class)
                .putExtra("categoryId", 0));
        // The first page holds ten rows.
        assertTrue(Backend.await(() -> rows(activity) == 10));
        RecyclerView list = shownList(activity);
        // Scrolling past the last row makes the list ask for its next page.
        scrollToEnd(list);
        assertTrue(Backend.await(() -> rows(activity) == 12));
        // The second page starts at index 10, just after the first page's ten rows, and brings the
        // total to 12.
        assertEquals("10", server.lastRequest("/apps/api_v1/get_notification_list.php").param("startIndex"));
    }

    /** Lays the list out at a phone's size and drags it to its last row, as a user's fling does. */
    private static void scrollToEnd(RecyclerView list) {
        int w = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        // Only 600 pixels tall, so ten rows overflow the viewport and the scroll has somewhere to
        // go.
        int h = View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY);
        list.measure(w, h);
        list.layout(0, 0, 1080, 600);
        // 100000 pixels is far beyond the content height; RecyclerView stops the scroll at its
        // end.
        list.scrollBy(0, 100_000);
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void cardsShowAtPhoneSize() {
        ArticleListActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), ArticleListActivity.class));
        assertTrue(Backend.await(() -> rows(activity) == 6));
        // Idling runs the pending layout passes so the first card is placed before its position is
        // read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        View card = shownList(activity).getLayoutManager().findViewByPosition(0);
        assertTrue(card.getGlobalVisibleRect(new Rect()));
        // The headline sits beside its own picture, inside its card, not below it under the next card.
        int[] title = new int[2], image = new int[2], top = new int[2];
        card.findViewById(R.id.titleText).getLocationInWindow(title);
        card.findViewById(R.id.imageView).getLocationInWindow(image);
        card.getLocationInWindow(top);
        // Window y coordinates: the title's top must lie above the image's bottom edge and above
        // the card's bottom edge.
        assertTrue(title[1] < image[1] + card.findViewById(R.id.imageView).getHeight());
        assertTrue(title[1] < top[1] + card.getHeight());
    }

    /** The saved-items archive is titled in the view's language (the Tamil view in Tamil). */
    @Test
    public void archiveIsTitledInTheTamilView() {
        ArticleListActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), ArticleListActivity.class));
        // Idling after the click lets the fragment transaction commit before the header text is
        // read.
        activity.findViewById(R.id.archievImg).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.notification_archive_text_tam),
                ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
    }

    /** After a saved row is unsaved, tapping the row now on top opens that row's promo, not the removed one's. */
    @Test
    public void aTapAfterAnUnsaveOpensTheTappedRow() {
        ArticleListActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), ArticleListActivity.class));
        // The archive's view model reads the database of the application its (process-wide) factory was first made with.
        android.app.Application owner = androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication())
                .create(com.dranevia.tamilcalendar.articlelist.viewmodel.NotificationViewModel.class).getApplication();
        // Opening the store with the view model's application puts the inserted rows in the same
        // database the archive will read.
        com.dranevia.utils.AppDataStore db = new com.dranevia.utils.AppDataStore(owner, activity);
        db.openDatabase();
        // Two archive rows with refIds 1 and 2; each row's promo action value differs by its id,
        // so the started intent shows which row was tapped.
        for (int id = 1; id <= 2; id++) {
            app.model.NotificationBean row = new app.model.NotificationBean();
            row.setRefId(id);
            row.setVersionCode(1);
            row.setItemDetails("{\"id\":" + id + ",\"itemType\":\"TC\",\"itemDetails\":{\"en\":{\"title\":\"Row " + id + "\"},\"tm\":{\"title\":\"Row " + id + "\"}},"
                    + "\"promoAction\":{\"actionType\":\"DW\",\"data\":{\"value\":\"https://www.app-portal.example/a/" + id + "\",\"canTrack\":\"N\",\"analyticsValue\":\"\"}}}");
            db.insertNotificationArchive(row);
        }
        // Closed before the archive opens so the fragment reads rows that are already written.
        db.closeDatabase();
        activity.findViewById(R.id.archievImg).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView archive = activity.getSupportFragmentManager().findFragmentByTag("notification_archive_frag").getView().findViewById(R.id.recyclerView);
        // Waits until both stored rows are listed.
        assertTrue(Backend.await(() -> archive.getAdapter() != null && archive.getAdapter().getItemCount() == 2));
        // This bundle is the result the archive listens for when an item is unsaved: update "Y"
        // and the contentId of the row to drop, here 2.
        android.os.Bundle unsave = new android.os.Bundle();
        unsave.putString("update", "Y");
        unsave.putInt("contentId", 2);
        // Once delivered, row 2 leaves the list and row 1 stays at position 0.
        activity.getSupportFragmentManager().setFragmentResult("archieveUnsave", unsave);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // Layout binds the view for row 0; without it, findViewByPosition returns null.
        archive.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        archive.layout(0, 0, 1080, 1000);
        assertEquals(1, archive.getAdapter().getItemCount());
        archive.getLayoutManager().findViewByPosition(0).performClick();
        // The started intent carries row 1's value, so the click handler must have read the row at
        // its current position.
        assertEquals("https://www.app-portal.example/a/1", org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * Depth-first search through each fragment manager and its children's managers, because the
     * list fragment may be nested; returns the first match, or null if none is found.
     */
    private static NotificationListFrag listFrag(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof NotificationListFrag) return (NotificationListFrag) f;
            NotificationListFrag inner = listFrag(f.getChildFragmentManager());
            if (inner != null) return inner;
        }
        return null;
    }

    /** A tag's page covers the list it opens over: its title heads it, and the list beneath takes no taps. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void tagPageCoversTheListWithItsTitleOnTop() {
        ArticleListActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), ArticleListActivity.class));
        assertTrue(Backend.await(() -> rows(activity) == 6));
        // Calls the fragment's tag handler directly with id 1 and a tag name, as a tap on a tag
        // would.
        listFrag(activity.getSupportFragmentManager()).onTagClick(1, "விரதம்");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView title = activity.findViewById(R.id.tvTaghead);
        assertEquals("விரதம்", title.getText().toString());
        // The parent of success_rel_layout_id serves as the page body whose visible rectangle is
        // compared with the header's.
        View page = (View) activity.findViewById(R.id.success_rel_layout_id).getParent();
        Rect head = new Rect(), list = new Rect();
        assertTrue(title.getGlobalVisibleRect(head));
        assertTrue(page.getGlobalVisibleRect(list));
        // The header must end at or above the body's top, and the body must be taller than 600
        // pixels.
        assertTrue(head.bottom <= list.top && list.height() > 600);
        // Three parents up from the title is the page root; a clickable root with a background
        // hides the list below and takes its taps.
        View root = (View) ((View) title.getParent()).getParent().getParent();
        assertTrue(root.isClickable() && root.getBackground() != null);
    }
}
