/*
 * Exercises NotificationDashboard against the stub server. open builds the screen, page finds a
 * tab's fragment once its view exists, and list measures and lays out that fragment's RecyclerView
 * at a fixed size so rows are bound and can be read. rows reports -1 while a fragment is not
 * ready, so Backend.await keeps polling. The tests cover paging, opening and archiving from
 * Latest, the empty Favourites message, and the error panel shown when the server path answers
 * 404. setUp turns on ENGLISH_VIEW, which the English strings these tests expect depend on.
 */
package com.dranevia.tamilcalendar.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.stubserver.StubServer;
import app.model.Article;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.articlelist.repository.NotificationRepository;
import com.dranevia.testing.Backend;
import com.dranevia.utils.AppDataStore;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older notification archive: the Latest tab pages the OTC list, a favourite shows in the Favourites tab. */
@RunWith(RobolectricTestRunner.class)
public class NotificationArchiveTest {
    /**
     * The list endpoint whose last request the paging test inspects.
     */
    private static final String PATH = "/apps/api/get_notification_list.php";
    private StubServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("ENGLISH_VIEW", true).commit();
    }

    private NotificationDashboard open() {
        return Robolectric.buildActivity(NotificationDashboard.class,
                new Intent(RuntimeEnvironment.getApplication(), NotificationDashboard.class)).setup().get();
    }

    private static <T extends Fragment> T page(NotificationDashboard activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // A fragment whose view is not yet created counts as absent, so callers can reach its
            // views as soon as it is returned.
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        return null;
    }

    private static RecyclerView list(Fragment page) {
        RecyclerView list = page.getView().findViewById(R.id.frag_scrollableview);
        // An exact measure and layout at 1080 by 600 px makes the RecyclerView place its child
        // rows, so findViewByPosition returns bound views.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        return list;
    }

    private static int rows(Fragment page) {
        // -1 never equals an expected count, so an await on this keeps polling until the fragment
        // is ready. Each call lays the list out again.
        return page == null ? -1 : list(page).getAdapter().getItemCount();
    }

    @Test
    public void latestPagesTheListAndAFavouriteShowsUnderFavourites() {
        NotificationDashboard activity = open();
        // The first page (10) leaves the list within 15 rows of its end, so the next page (from the
        // server's endIndex) is asked for at once.
        assertTrue(Backend.await(() -> rows(page(activity, NotificationFragment.class)) == 12));
        // The second request starts at index 10, where the first page of ten ended. The total of
        // 12 rows means that page added two.
        assertEquals("10", server.lastRequest(PATH).param("startIndex"));
        View first = list(page(activity, NotificationFragment.class)).getLayoutManager().findViewByPosition(0);
        assertEquals("Pradosham worship", ((TextView) first.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("2026-12-02", ((TextView) first.findViewById(R.id.notification_date)).getText().toString());
        // A tap opens the item's promo (here a web page).
        first.findViewById(R.id.notification_wrapper).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The tapped item's promo opens a web page, and its URL arrives as the started intent's
        // data.
        assertEquals("https://www.app-portal.example/a/101", opened.getDataString());
        first.findViewById(R.id.fav_toggle).performClick();
        AppDataStore db = new AppDataStore(activity, activity);
        db.openDatabase();
        // The favourite toggle stores the item under id 101 in the local archive.
        assertTrue(db.isNotificationArchived(101));
        db.closeDatabase();
        // The row is in the form the current archive (articlelist) reads too.
        NotificationRepository repository = new NotificationRepository(activity);
        repository.openSqliteDB();
        java.util.List<Article> archived = new java.util.ArrayList<>();
        // The assertions that follow rely on the callback having run before
        // getNotificationArchiveData returns and the database is closed.
        repository.getNotificationArchiveData(0, page -> archived.addAll(page.getArticleList()));
        repository.closeSqliteDB();
        assertEquals(1, archived.size());
        assertEquals("Pradosham worship", archived.get(0).getTitle());
        assertEquals("2026-12-02", archived.get(0).getDate());

        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Tab 1 is Favourites, which reads from the local archive rather than the server.
        tabs.getTabAt(1).select();
        // The favourites fragment must list exactly the one archived row.
        assertTrue(Backend.await(() -> rows(page(activity, NotificationLocalFragment.class)) == 1));
        View saved = list(page(activity, NotificationLocalFragment.class)).getLayoutManager().findViewByPosition(0);
        assertEquals("Pradosham worship", ((TextView) saved.findViewById(R.id.notification_title)).getText().toString());
    }

    @Test
    public void noFavouritesSaysSo() {
        NotificationDashboard activity = open();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // Polls until the favourites fragment exists and shows its nodata view.
        assertTrue(Backend.await(() -> {
            NotificationLocalFragment favourites = page(activity, NotificationLocalFragment.class);
            return favourites != null && favourites.getView().findViewById(R.id.nodata).getVisibility() == View.VISIBLE;
        }));
        assertEquals(activity.getString(R.string.nofavourites_en),
                ((TextView) page(activity, NotificationLocalFragment.class).getView().findViewById(R.id.nodata)).getText().toString());
    }

    @Test
    public void serverErrorShowsTheRetryPanel() {
        // The OTC server answers 404 under another prefix.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("URL_OTC", server.url() + "/down").commit();
        // URL_OTC was pointed under "/down", so list requests fail with 404 before the screen is
        // opened.
        NotificationDashboard activity = open();
        assertTrue(Backend.await(() -> page(activity, NotificationFragment.class) != null
                && activity.getString(R.string.NOINTERNET_EN).equals(((TextView) page(activity, NotificationFragment.class)
                        .getView().findViewById(R.id.set_error_msg)).getText().toString())));
        View panel = page(activity, NotificationFragment.class).getView();
        // Once the load fails, the retry panel is visible and the progress spinner is gone.
        assertEquals(View.VISIBLE, panel.findViewById(R.id.onloaderror).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.progress_async).getVisibility());
    }
}
