package com.dranevia.tamilcalendar.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The eBook catalogue (BookListFragment) pages section titles and books from the Prime /booklist and hands a tapped book to its host. */
@RunWith(RobolectricTestRunner.class)
public class BookListTest {

    /** The host the fragment talks to through BookActionListener, as BookDashboard does. */
    public static class Host extends AppCompatActivity implements BookActionListener {
        final List<Book> opened = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void openBook(Book bookModel) {
            opened.add(bookModel);
        }

        @Override
        public void refresh() {
        }
    }

    private Host host;
    private BookListFragment fragment;

    @Before
    public void setUp() {
        Backend.start();
        host = Robolectric.buildActivity(Host.class).setup().visible().get();
        fragment = new BookListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    private RecyclerView laidOut() {
        RecyclerView list = fragment.requireView().findViewById(R.id.list_book);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    @Test
    public void catalogueListsSectionsAndBooksPageByPage() {
        RecyclerView list = fragment.requireView().findViewById(R.id.list_book);
        // 6 rows on the stand-in: a section title and 5 books, 4 a page
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 6));
        assertEquals("4", Backend.server().lastRequest("/booklist").param("startIndex"));
        laidOut();
        assertEquals("Devotional", ((TextView) list.getChildAt(0).findViewById(R.id.lbl_section_title)).getText().toString());
        assertEquals(0, list.getChildAt(0).findViewById(R.id.lbl_section_title).getTop());   // the header is its title alone
        assertEquals("Thirukkural", ((TextView) list.getChildAt(1).findViewById(R.id.lbl_book_title)).getText().toString());
        assertEquals("100", ((TextView) list.getChildAt(1).findViewById(R.id.lbl_book_count)).getText().toString());

        list.getChildAt(2).performClick();
        assertEquals(1, host.opened.size());
        assertEquals("Thevaram", host.opened.get(0).getBName());
        // a section title opens nothing
        list.getChildAt(0).performClick();
        assertEquals(1, host.opened.size());
    }

    /** At phone size a book shows its title, then its labelled views count (a bare number above the title read as a price). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void atPhoneSizeABooksTitleComesBeforeItsViews() {
        RecyclerView list = fragment.requireView().findViewById(R.id.list_book);
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 6 && list.getChildCount() > 1));
        android.graphics.Rect title = new android.graphics.Rect(), count = new android.graphics.Rect();
        assertTrue(list.getChildAt(1).findViewById(R.id.lbl_book_title).getGlobalVisibleRect(title));
        assertTrue(list.getChildAt(1).findViewById(R.id.lbl_book_count).getGlobalVisibleRect(count));
        assertTrue(title.bottom <= count.top);
    }
}
