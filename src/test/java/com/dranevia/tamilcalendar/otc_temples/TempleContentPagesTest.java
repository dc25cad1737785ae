/*
 * Checks two temple screens under Robolectric: TempleContentPariharamActivity, built from a "desc"
 * JSON string of typed blocks and a title, and TempleTagPopup, built from a title and a
 * description. The text test collects the text of every TextView under the content view in tree
 * order and looks for the expected strings in sequence. The phone-size test instead compares
 * on-screen rectangles to confirm vertical order.
 */
package com.dranevia.tamilcalendar.otc_temples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranevia.tamilcalendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A temple's prayer page rendered from its typed "desc" blocks, and the tag pop-up. */
@RunWith(RobolectricTestRunner.class)
public class TempleContentPagesTest {

    /**
     * Walks the tree depth-first and pre-order, appending each TextView's text to out, so
     * positions in out follow the order of the views in the layout.
     */
    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    @Test
    public void prayerPageRendersItsBlocksInOrder() {
        // The [SQ] and [NL] markers must come out as an apostrophe and a newline, as the
        // assertions below expect.
        String desc = "{\"data\":{\"list\":["
                + "{\"type\":\"subHead\",\"align\":\"left\",\"title\":\"Prayer[SQ]s time\"},"
                + "{\"type\":\"para\",\"desc\":\"Light a lamp.[NL]Offer flowers.\",\"cType\":\"text\",\"align\":\"left\",\"style\":\"normal\",\"isFooter\":\"N\",\"footer\":\"\"}]}}";
        // as TempleDetailFragment.openPariharamPage sends it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TempleContentPariharamActivity.class)
                .putExtra("desc", desc).putExtra("title", "Prathanai");
        TempleContentPariharamActivity page = Robolectric.buildActivity(TempleContentPariharamActivity.class, intent).setup().get();

        assertEquals("Prathanai", page.getSupportActionBar().getTitle().toString());
        // loadingView is gone once setup returns, so the blocks are rendered without waiting.
        assertEquals(View.GONE, page.findViewById(R.id.loadingView).getVisibility());
        List<String> shown = new ArrayList<>();
        texts(page.findViewById(R.id.contentView), shown);
        // The heading must appear with the marker already replaced; the list itself is the failure
        // message, so a miss shows everything that was rendered.
        int head = shown.indexOf("Prayer's time");
        assertTrue(shown.toString(), head >= 0);
        // The paragraph is searched for only from the heading's index onward, so it must come
        // after the heading in tree order.
        assertTrue(shown.toString(), shown.subList(head, shown.size()).stream().anyMatch(t -> t.contains("Light a lamp.\nOffer flowers.")));
    }

    @Test
    public void tagPopupShowsTheTagAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TempleTagPopup.class)
                .putExtra("title", "Thevaram").putExtra("desc", "Sung by the Nayanmars.");
        TempleTagPopup popup = Robolectric.buildActivity(TempleTagPopup.class, intent).setup().get();
        assertEquals("Thevaram", ((TextView) popup.findViewById(R.id.popupTitle)).getText().toString());
        assertEquals("Sung by the Nayanmars.", ((TextView) popup.findViewById(R.id.popupDescription)).getText().toString());
        popup.findViewById(R.id.closeButton).performClick();
        // isFinishing becomes true only once the close button's click has called finish on the
        // popup.
        assertTrue(popup.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void atPhoneSizeToolbarThenEveryBlockAndPopupTitleAboveText() {
        String desc = "{\"data\":{\"list\":[{\"type\":\"subHead\",\"align\":\"left\",\"title\":\"Time\"},"
                + "{\"type\":\"para\",\"desc\":\"Light a lamp.\",\"cType\":\"text\",\"align\":\"left\",\"style\":\"normal\",\"isFooter\":\"N\",\"footer\":\"\"}]}}";
        // visible() attaches the window, so getGlobalVisibleRect reports real positions on the 720
        // by 1440 px screen.
        TempleContentPariharamActivity page = Robolectric.buildActivity(TempleContentPariharamActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TempleContentPariharamActivity.class)
                        .putExtra("desc", desc).putExtra("title", "Prathanai")).setup().visible().get();
        ViewGroup content = page.findViewById(R.id.contentView);
        Rect bar = new Rect(), last = new Rect();
        assertTrue(page.findViewById(R.id.sub_topic_toolbar).getGlobalVisibleRect(bar));
        assertTrue(content.getChildCount() >= 2);
        assertTrue(content.getChildAt(content.getChildCount() - 1).getGlobalVisibleRect(last));
        // The toolbar's bottom edge must be at or above the last block's top edge, so the last
        // block sits fully below the toolbar.
        assertTrue(bar.bottom <= last.top);

        TempleTagPopup popup = Robolectric.buildActivity(TempleTagPopup.class,
                new Intent(RuntimeEnvironment.getApplication(), TempleTagPopup.class)
                        .putExtra("title", "Thevaram").putExtra("desc", "Sung.")).setup().visible().get();
        Rect title = new Rect(), text = new Rect();
        assertTrue(popup.findViewById(R.id.popupTitle).getGlobalVisibleRect(title));
        assertTrue(popup.findViewById(R.id.popupDescription).getGlobalVisibleRect(text));
        // The popup's title must end at or above the top of its description.
        assertTrue(title.bottom <= text.top);
    }
}
