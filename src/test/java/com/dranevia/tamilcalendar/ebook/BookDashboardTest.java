/*
 * Robolectric tests drive BookDashboard and BookReaderView against the Backend server. setUp
 * starts the server and writes a signed-in user into the app's preferences. openThevaram waits for
 * the six-row catalogue, lays the list out by hand and taps its third row. The tests then follow
 * either the subscription dialog or, after an active subscription is added to StubData, the
 * reader: its PDF download, its share intent's content URI, and the page index that AppDataStore
 * keeps across a destroy and reopen. Two tests repeat parts of this flow at a 360x720dp phone size
 * to check where views land.
 */
package com.dranevia.tamilcalendar.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.stubserver.StubData;
import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;
import com.dranevia.utils.AppDataStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.LocalDate;
import org.robolectric.annotation.Config;

/** BookDashboard (PromoFunction EBOOK) asks the Prime /booksettings; a non-member's book offers the subscription page, a member reads the book's PDF and resumes at the last page. */
@RunWith(RobolectricTestRunner.class)
public class BookDashboardTest {

    @Before
    public void setUp() {
        // The subscription rows that the member tests add carry the same user id, 1001, that is
        // written here.
        Backend.start();
        // commit, unlike apply, writes synchronously, so the values are stored before any activity
        // is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("IS_SIGNED_IN", true).putString("USER_ID", "1001").putString("USER_EMAIL", "devi@example.com").commit();
    }

    /** Opens the dashboard, waits for the catalogue and taps Thevaram (row 2). */
    private BookDashboard openThevaram() {
        BookDashboard dashboard = Robolectric.buildActivity(BookDashboard.class).setup().visible().get();
        // assertTrue fails if Backend.await gives up before the adapter reports all six rows, the
        // section title and five books.
        assertTrue(Backend.await(() -> {
            RecyclerView list = dashboard.findViewById(R.id.list_book);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 6;
        }));
        RecyclerView list = dashboard.findViewById(R.id.list_book);
        // Measuring at exactly 1080x6000 px and laying out gives the list room to attach every row
        // as a child view. getChildAt(2) is then the third adapter row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        list.getChildAt(2).performClick();
        // Running the looper lets the work posted by the click, such as showing the book's dialog
        // or page, finish before callers inspect it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return dashboard;
    }

    @Test
    public void aNonMembersBookOffersTheSubscriptionPage() {
        BookDashboard dashboard = openThevaram();
        // getLatestDialog is the most recently shown dialog; if the tap showed none it is null and
        // the next line throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(1, ((android.view.ViewGroup) dialog.findViewById(R.id.tags_group)).getChildCount());   // the book's tag
        dialog.findViewById(R.id.read_now).performClick();
        // The expected URL is built from the server's own base URL, so the check holds wherever
        // the server listens.
        String subscribe = Backend.server().url() + "/prime/public/subscribe.html";
        // The webview exists only once the subscription page is shown, so its presence is checked
        // before the shadow's last loaded URL is read.
        assertTrue(Backend.await(() -> dashboard.findViewById(R.id.webview1) != null
                && subscribe.equals(shadowOf((WebView) dashboard.findViewById(R.id.webview1)).getLastLoadedUrl())));
    }

    @Test
    public void aMemberReadsTheBookAndResumesAtTheLastPage() throws Exception {
        // An active row for user 1001 whose expiry is one year after today keeps the membership
        // valid on any day the test runs.
        StubData.array("prime/subscriptions").put(new JSONObject().put("userId", "1001").put("email", "devi@example.com")
                .put("expiry", LocalDate.now().plusYears(1).toString()).put("status", "active"));
        BookDashboard dashboard = openThevaram();
        assertTrue(Backend.await(() -> dashboard.findViewById(R.id.ebook_cta) != null));
        dashboard.findViewById(R.id.ebook_cta).performClick();
        // The recorded intent is passed to buildActivity below, so the reader receives exactly the
        // extras the dashboard set.
        Intent open = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(BookReaderView.class.getName(), open.getComponent().getClassName());

        ActivityController<BookReaderView> first = Robolectric.buildActivity(BookReaderView.class, open).setup();
        BookReaderView reader = first.get();
        File pdf = new File(reader.getFilesDir(), "file_2.pdf");
        // Waiting on both a non-empty file and a visible PDF view covers the download and the
        // display step.
        assertTrue(Backend.await(() -> pdf.length() > 0 && reader.getPdfView().getVisibility() == View.VISIBLE));
        // bId 2 in the readbook request is the id of the tapped third row.
        assertEquals("2", Backend.server().lastRequest("/readbook").param("bId"));
        assertTrue(new String(java.nio.file.Files.readAllBytes(pdf.toPath())).contains("Thevaram page 3"));

        File shareCopy = new File(reader.getFilesDir(), "omtamilcalendar_2.pdf");
        // The share button is checked only once it is visible and its separate copy,
        // omtamilcalendar_2.pdf, has content.
        assertTrue(Backend.await(() -> reader.findViewById(R.id.shareBtn).getVisibility() == View.VISIBLE && shareCopy.length() > 0));
        reader.findViewById(R.id.shareBtn).performClick();            // the book goes out as a file
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        // The started intent is a chooser, so the wrapped send intent is taken from EXTRA_INTENT
        // before its EXTRA_STREAM URI is read; that URI points into the app's provider.
        android.net.Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.dranevia.tamilcalendar.provider/files/omtamilcalendar_2.pdf", shared.toString());

        // onPageChanged takes a zero-based page and a page count, so 2 is the third of three
        // pages. The index is read back only after the activity is destroyed.
        reader.onPageChanged(2, 3);   // as the PDF view reports a scroll to the third page
        first.pause().stop().destroy();
        AppDataStore store = new AppDataStore(reader);
        store.openDatabase();
        // AppDataStore keys the page index by the book id as a string.
        assertEquals(2, store.getEbookPageIndex("2"));
        store.closeDatabase();
        ActivityController<BookReaderView> again = Robolectric.buildActivity(BookReaderView.class, open).setup();
        // A fresh reader built from the same intent reads the stored index, 2, before its PDF has
        // loaded.
        assertEquals(2, again.get().getDbcurrentpage());
        // let the reopened reader finish loading its PDF before it is closed, so nothing of it runs on into the next test
        assertTrue(Backend.await(() -> again.get().getPdfView().getVisibility() == View.VISIBLE));
        again.pause().stop().destroy();
    }

    /** Leaving the reader before its PDF has opened keeps the page saved the last time. */
    @Test
    public void leavingBeforeThePdfOpensKeepsTheSavedPage() {
        // Page 2 is saved directly for book "2". A reader is then built and torn down without
        // waiting for its download, and the stored index must still be 2 afterwards.
        AppDataStore store = new AppDataStore(RuntimeEnvironment.getApplication());
        store.openDatabase();
        store.saveEbookPageIndex("2", 2);
        store.closeDatabase();
        // bId is put as an int, while AppDataStore is queried with the string "2".
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BookReaderView.class).putExtra("bId", 2).putExtra("bName", "Thevaram");
        Robolectric.buildActivity(BookReaderView.class, open).setup().pause().stop().destroy();
        store.openDatabase();
        assertEquals(2, store.getEbookPageIndex("2"));
        store.closeDatabase();
    }

    /** At phone size the catalogue sits inside the dashboard's frame (a plain view pushed it below). */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void theCatalogueIsOnScreenAtPhoneSize() {
        BookDashboard dashboard = Robolectric.buildActivity(BookDashboard.class).setup().visible().get();
        assertTrue(Backend.await(() -> {
            RecyclerView list = dashboard.findViewById(R.id.list_book);
            // All three conditions must hold together: the list exists, it holds six rows, and
            // part of it lies within the 360x720dp window.
            return list != null && list.getAdapter().getItemCount() == 6 && list.getGlobalVisibleRect(new android.graphics.Rect());
        }));
    }

    /** At phone size a member's book page covers the catalogue with Read at hand, and the reader shows its page under its buttons. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void atPhoneSizeTheBookPageAndTheReaderShowTheirControls() throws Exception {
        StubData.array("prime/subscriptions").put(new JSONObject().put("userId", "1001").put("email", "devi@example.com")
                .put("expiry", LocalDate.now().plusYears(1).toString()).put("status", "active"));
        BookDashboard dashboard = openThevaram();
        assertTrue(Backend.await(() -> dashboard.findViewById(R.id.ebook_cta) != null));
        // Idling completes the fragment transaction, so the details page can be found by its tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // requireView throws if the fragment has no view. A clickable page with a background takes
        // taps that would otherwise reach the catalogue behind it.
        View page = dashboard.getSupportFragmentManager().findFragmentByTag("book_details_frag").requireView();
        assertTrue(page.isClickable() && page.getBackground() != null);
        assertTrue(dashboard.findViewById(R.id.ebook_cta).getGlobalVisibleRect(new android.graphics.Rect()));
        dashboard.findViewById(R.id.ebook_cta).performClick();

        ActivityController<BookReaderView> opened = Robolectric.buildActivity(BookReaderView.class, shadowOf(dashboard).getNextStartedActivity()).setup();
        BookReaderView reader = opened.get();
        assertTrue(Backend.await(() -> reader.getPdfView().getVisibility() == View.VISIBLE));
        android.graphics.Rect bar = new android.graphics.Rect(), pdf = new android.graphics.Rect();
        assertTrue(reader.findViewById(R.id.favIcon).getGlobalVisibleRect(bar));
        assertTrue(((android.widget.ImageView) reader.findViewById(R.id.orientationChangeBtn)).getDrawable() != null);
        assertTrue(reader.getPdfView().getGlobalVisibleRect(pdf));
        // Both rects are in window coordinates, so a bar bottom at or above the PDF's top means
        // the page starts under the controls.
        assertTrue(bar.bottom <= pdf.top);
        opened.pause().stop().destroy();
    }
}
