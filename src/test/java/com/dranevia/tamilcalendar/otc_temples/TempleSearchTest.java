package com.dranevia.tamilcalendar.otc_temples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import org.robolectric.annotation.Config;

/** Temple search asks the server once the typed words reach four letters and lists what it finds. */
@RunWith(RobolectricTestRunner.class)
public class TempleSearchTest {

    private TempleSearchActivity activity;

    @Before
    public void setUp() {
        Backend.start();
        activity = Robolectric.buildActivity(TempleSearchActivity.class).setup().get();
    }

    private void type(String words) {
        ((EditText) activity.findViewById(R.id.searchEditText)).setText(words);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    @Test
    public void typedWordsListTheMatchingTemples() {
        type("Madurai");
        RecyclerView list = activity.findViewById(R.id.templerecyclerView);
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 1));
        assertEquals("Madurai", Backend.server().lastRequest("/apps_v1/api/search_temple.php").param("search"));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        TextView title = list.getChildAt(0).findViewById(R.id.ivTitle);
        assertEquals("Arulmigu Meenakshi Amman Temple", title.getText().toString());
        assertEquals(View.VISIBLE, list.getVisibility());

        // a result opens the temple pager at that temple
        list.getChildAt(0).performClick();
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TempleContentActivity.class.getName(), next.getComponent().getClassName());
        FeatureItem opened = (FeatureItem) com.dranevia.utils.PlayerState.queueB.get(next.getIntExtra("templeIndex", -1));
        assertEquals("T2", opened.getCategory());
    }

    @Test
    public void aSecondWordSearchesFromTheStart() {
        type("Madurai");
        RecyclerView list = activity.findViewById(R.id.templerecyclerView);
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 1));
        type("Thanjavur");
        assertTrue(Backend.await(() -> "Thanjavur".equals(Backend.server().lastRequest("/apps_v1/api/search_temple.php").param("search"))));
        Backend.settle(300, 5000);
        assertEquals("0", Backend.server().lastRequest("/apps_v1/api/search_temple.php").param("startIndex"));
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void threeLettersDoNotSearch() {
        type("Mad");
        Backend.settle(300, 2000);
        assertNull(Backend.server().lastRequest("/apps_v1/api/search_temple.php"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchPlaceholderIv).getVisibility());
    }

    /** At phone size the field says what it takes and a search with no match shows its image and words, not a blank page. */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void noMatchShowsTheNoResultImage() {
        assertTrue(((EditText) activity.findViewById(R.id.searchEditText)).getHint().length() > 0);
        type("Kailash");
        View none = activity.findViewById(R.id.no_result_image);
        assertTrue(Backend.await(() -> none.getVisibility() == View.VISIBLE));
        assertEquals("Kailash", Backend.server().lastRequest("/apps_v1/api/search_temple.php").param("search"));
        assertEquals(View.GONE, activity.findViewById(R.id.templerecyclerView).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(none.getGlobalVisibleRect(new android.graphics.Rect()));
        java.util.ArrayList<View> words = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(words, activity.getString(R.string.content_temple_search_none), View.FIND_VIEWS_WITH_TEXT);
        assertTrue(words.get(0).getGlobalVisibleRect(new android.graphics.Rect()));
    }

    /** At phone size the results are on screen under the search field (the info sheet's copies pushed them off). */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void resultsAreOnScreenAtPhoneSize() {
        type("Madurai");
        RecyclerView list = activity.findViewById(R.id.templerecyclerView);
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 1 && list.getGlobalVisibleRect(new android.graphics.Rect())));
    }

    /** At phone size a result's info button opens the temple's info sheet with its name on screen (the screen's copy squashed it). */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void infoSheetIsOnScreenAtPhoneSize() {
        type("Madurai");
        RecyclerView list = activity.findViewById(R.id.templerecyclerView);
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1));
        list.getChildAt(0).findViewById(R.id.ivInfoButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(sheet.findViewById(R.id.templeinfotitle).getGlobalVisibleRect(new android.graphics.Rect()));
        assertTrue(sheet.findViewById(R.id.templeinfoclose).getGlobalVisibleRect(new android.graphics.Rect()));
    }
}
