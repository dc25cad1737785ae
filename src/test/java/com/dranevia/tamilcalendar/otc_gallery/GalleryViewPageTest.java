/*
 * Opens GalleryViewPage with three captioned TempleItem photos and a start position. It then
 * checks the pager's current page, its page count and the counter text, both at start and after
 * moving to another page.
 */
package com.dranevia.tamilcalendar.otc_gallery;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dranevia.tamilcalendar.R;
import com.dranevia.tamilcalendar.otc_temples.TempleItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The temple photo pager opens at the tapped photo with an "n/total" counter that follows the swipes. */
@RunWith(RobolectricTestRunner.class)
public class GalleryViewPageTest {

    @Test
    public void pagerOpensAtTheTappedPhotoAndCountsPages() {
        ArrayList<TempleItem> photos = new ArrayList<>();
        // Only the footer caption is set on each item; the three entries give the adapter count of
        // 3 checked below.
        for (String caption : new String[]{"East tower", "Golden lotus tank", "Thousand pillar hall"}) {
            TempleItem item = new TempleItem();
            item.setFooter(caption);
            photos.add(item);
        }
        // as TempleDetailFragment.openGalleryViewer sends it
        Bundle basket = new Bundle();
        basket.putSerializable("galleryArray", photos);
        // Position is zero-based while the counter is one-based, so position 1 of 3 items should
        // read 2/3.
        basket.putInt("position", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryViewPage.class).putExtras(basket);
        GalleryViewPage viewer = Robolectric.buildActivity(GalleryViewPage.class, intent).setup().get();

        ViewPager pager = viewer.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("2/3", ((TextView) viewer.findViewById(R.id.counterView)).getText().toString());
        // setCurrentItem(2) moves without a swipe. The counter changing to 3/3 shows it follows
        // page changes, not just the starting extra.
        pager.setCurrentItem(2);
        assertEquals("3/3", ((TextView) viewer.findViewById(R.id.counterView)).getText().toString());
    }
}
