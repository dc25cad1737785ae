package com.dranevia.tamilcalendar.stories;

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

/** The web story list (StoryFrag) pages the Prime /webstories and hands a tapped story's page to its host. */
@RunWith(RobolectricTestRunner.class)
public class StoryListTest {

    /** The host the fragment talks to through listeners.PageActionListener, as StoryActivity does. */
    public static class Host extends AppCompatActivity implements listeners.PageActionListener {
        final List<String> opened = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void openSubsWebView(String url) {
            opened.add(url);
        }
    }

    private Host host;
    private StoryFrag fragment;

    @Before
    public void setUp() {
        Backend.start();
        host = Robolectric.buildActivity(Host.class).setup().visible().get();
        fragment = new StoryFrag();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @Test
    public void storiesArePagedAndATapOpensTheStoryPage() {
        RecyclerView list = fragment.requireView().findViewById(R.id.rvStories);
        // 8 entries on the stand-in, 6 a page: the second page is asked for from endIndex 6
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 8));
        assertEquals("6", Backend.server().lastRequest("/webstories").param("startIndex"));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        assertEquals("Mahabharata", ((TextView) list.getChildAt(1).findViewById(R.id.story_title)).getText().toString());

        list.getChildAt(1).performClick();
        assertEquals(1, host.opened.size());
        assertEquals(Backend.server().url() + "/files/story_2.html", host.opened.get(0));
        // the promotion cell goes to PromoFunction, not to the host
        list.getChildAt(3).performClick();
        assertEquals(1, host.opened.size());
    }

    /** Each story shows its cover (blank white covers before): Ramayana's is story_1.png, #C62828. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void storiesShowTheirCovers() {
        RecyclerView list = fragment.requireView().findViewById(R.id.rvStories);
        assertTrue(Backend.await(() -> list.getChildCount() > 0
                && com.dranevia.tamilcalendar.otc_temples.TempleDetailTest.centre(list.getChildAt(0).findViewById(R.id.story_image)) == (0xC62828 & 0xF8FCF8)));
    }
}
