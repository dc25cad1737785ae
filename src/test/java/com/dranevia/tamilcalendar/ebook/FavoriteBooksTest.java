/*
 * Robolectric tests host FavoriteBooksFragment in a minimal activity whose BookActionListener
 * callbacks do nothing. setUp starts the Backend server and puts book id "2" into the server's
 * ebook/favourites array. The first test waits for that single row, lays it out and reads its
 * name. It then taps the row's toggle and checks the favupdate request's parameters and that the
 * server's favourites array becomes empty. The second test checks, at 360x720dp, that the row sits
 * under the fragment's toolbar with its toggle on screen.
 */
package com.dranevia.tamilcalendar.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.stubserver.StubData;
import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The favourite books (FavoriteBooksFragment) come from the Prime /favlist; un-marking one posts /favlist/favupdate. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteBooksTest {

    /**
     * The fragment is added to this activity, which implements BookActionListener. The Material
     * Components theme is set before super.onCreate, so it is in place when views are inflated.
     */
    public static class Host extends AppCompatActivity implements BookActionListener {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void openBook(Book bookModel) {
        }

        @Override
        public void refresh() {
        }
    }

    @Before
    public void setUp() {
        Backend.start();
        // the user's favourite on the server: Thevaram
        StubData.array("ebook/favourites").put("2");
    }

    @Test
    public void favouritesAreListedAndOneCanBeUnmarked() {
        Host host = Robolectric.buildActivity(Host.class).setup().visible().get();
        FavoriteBooksFragment fragment = new FavoriteBooksFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        RecyclerView list = fragment.requireView().findViewById(R.id.recycler_view);
        // Exactly one row is expected, one for each favourite id held on the server.
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 1));
        // Explicit measure and layout at 1080x3000 px attaches the row as a child, so
        // getChildAt(0) is not null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        View row = list.getChildAt(0);
        assertEquals("Thevaram", ((TextView) row.findViewById(R.id.book_name)).getText().toString());

        row.findViewById(R.id.favourite_toggle).performClick();
        // The update request is sent off the main thread, so the test waits until the server has
        // recorded a request on that path before reading its parameters.
        assertTrue(Backend.await(() -> Backend.server().lastRequest("/favlist/favupdate") != null));
        assertEquals("2", Backend.server().lastRequest("/favlist/favupdate").param("bId"));
        // isFav "N" marks book 2 as no longer a favourite.
        assertEquals("N", Backend.server().lastRequest("/favlist/favupdate").param("isFav"));
        // The favourites array emptying shows that the server applied the update.
        assertTrue(Backend.await(() -> StubData.array("ebook/favourites").length() == 0));
    }

    /** At phone size the favourite is on screen under the toolbar, with its toggle (plain Views took the room). */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void atPhoneSizeTheFavouriteIsUnderTheToolbar() {
        Host host = Robolectric.buildActivity(Host.class).setup().visible().get();
        FavoriteBooksFragment fragment = new FavoriteBooksFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.requireView().findViewById(R.id.recycler_view);
        assertTrue(Backend.await(() -> list.getChildCount() == 1));
        android.graphics.Rect bar = new android.graphics.Rect(), name = new android.graphics.Rect();
        assertTrue(fragment.requireView().findViewById(R.id.toolbar).getGlobalVisibleRect(bar));
        assertTrue(list.getChildAt(0).findViewById(R.id.book_name).getGlobalVisibleRect(name));
        assertTrue(list.getChildAt(0).findViewById(R.id.favourite_toggle).getGlobalVisibleRect(new android.graphics.Rect()));
        // In window coordinates, the toolbar's bottom at or above the name's top means the row is
        // not covered by the bar.
        assertTrue(bar.bottom <= name.top);
    }
}
