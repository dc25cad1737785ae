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
import org.robolectric.annotation.Config;

/** J63: the favourite books (FavoriteBooksFragment) come from the Prime /favlist; un-marking one posts /favlist/favupdate. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteBooksTest {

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
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 1));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        View row = list.getChildAt(0);
        assertEquals("Thevaram", ((TextView) row.findViewById(R.id.book_name)).getText().toString());

        row.findViewById(R.id.favourite_toggle).performClick();
        assertTrue(Backend.await(() -> Backend.server().lastRequest("/favlist/favupdate") != null));
        assertEquals("2", Backend.server().lastRequest("/favlist/favupdate").param("bId"));
        assertEquals("N", Backend.server().lastRequest("/favlist/favupdate").param("isFav"));
        assertTrue(Backend.await(() -> StubData.array("ebook/favourites").length() == 0));
    }

    /** At phone size the favourites page, added over the catalogue, covers it and gives its list the room under the toolbar. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void theFavouritesPageCoversTheScreenAtPhoneSize() {
        Host host = Robolectric.buildActivity(Host.class).setup().visible().get();
        FavoriteBooksFragment fragment = new FavoriteBooksFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.requireView().findViewById(R.id.recycler_view);
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 1 && list.getHeight() > 1000));
        assertTrue(fragment.requireView().isClickable());
        int[] bar = new int[2], rows = new int[2];
        fragment.requireView().findViewById(R.id.toolbar).getLocationOnScreen(bar);
        list.getLocationOnScreen(rows);
        assertTrue(bar[1] < rows[1]);
        // the heart shows beside the book, with no ON/OFF word over it
        assertEquals("", ((android.widget.ToggleButton) list.getChildAt(0).findViewById(R.id.favourite_toggle)).getText().toString());
    }
}
