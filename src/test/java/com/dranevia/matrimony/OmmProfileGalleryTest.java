/*
 * Starts each activity with an intent built like the app's own and checks what it shows or
 * returns. OmmProfileGallery reads the "gallery" JSON array of pImg entries and pages through it,
 * with a position label. DisplayFullPhoto, given canEdit "Y", reports RESULT_OK and closes when
 * omm_delete_btn is tapped.
 */
package com.dranevia.matrimony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dranevia.tamilcalendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A profile's photo gallery (as the viewer opens it) and the own full photo, whose edit button reports back. */
@RunWith(RobolectricTestRunner.class)
public class OmmProfileGalleryTest {

    @Test
    public void theGalleryCountsThePhotos() {
        // Two entries give two pages; the photo URLs are not fetched by these checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OmmProfileGallery.class)
                .putExtra("gallery", "[{\"pImg\":\"https://example.com/1.jpg\"},{\"pImg\":\"https://example.com/2.jpg\"}]");
        OmmProfileGallery gallery = Robolectric.buildActivity(OmmProfileGallery.class, intent).setup().get();
        androidx.viewpager.widget.ViewPager pager = gallery.findViewById(R.id.gallery_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The label reads page number over count, starting at 1 for the first page: "1/2" here.
        assertEquals("1/2", ((TextView) gallery.findViewById(R.id.pagePosition)).getText().toString());
    }

    @Test
    public void theOwnPhotosEditButtonReportsBack() {
        // canEdit must be "Y" for the photo to be treated as the own, editable one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayFullPhoto.class)
                .putExtra("imgPath", "https://example.com/me.jpg").putExtra("canEdit", "Y");
        DisplayFullPhoto photo = Robolectric.buildActivity(DisplayFullPhoto.class, intent).setup().get();
        photo.findViewById(R.id.omm_delete_btn).performClick();
        // The result is set before finishing, so the calling screen can act on it.
        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
        assertTrue(photo.isFinishing());
    }
}
