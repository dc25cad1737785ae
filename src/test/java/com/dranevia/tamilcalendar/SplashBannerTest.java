/*
 * Robolectric checks of SplashBanner. Two tests first write a 40 by 60 pixel PNG as
 * splashbanner.png in the app's files directory and then build the activity. It must show the
 * image, ignore back, and finish after three seconds or when the close button is clicked. The
 * third test writes no file and expects the activity to be finishing right after setup.
 */
package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The downloaded server banner (files/splashbanner.png) is shown full screen for three seconds. */
@RunWith(RobolectricTestRunner.class)
public class SplashBannerTest {

    @Test
    public void downloadedBannerShowsForThreeSeconds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // try-with-resources closes the stream, so the PNG is fully written before the activity
        // reads it.
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "splashbanner.png"))) {
            // PNG is lossless and ignores the quality value; only a decodable file matters, not
            // what the bitmap shows.
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SplashBanner banner = Robolectric.buildActivity(SplashBanner.class).setup().get();
        ImageView image = banner.findViewById(R.id.imageView1);
        assertNotNull(image.getDrawable());
        assertTrue(image.getScaleType() == ImageView.ScaleType.FIT_XY);
        // Back is ignored while the banner shows, so the activity must not start finishing.
        banner.onBackPressed();
        assertFalse(banner.isFinishing());

        // Advancing the paused main looper's clock by three seconds runs the delayed close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(banner.isFinishing());
    }

    @Test
    public void closeButtonEndsTheBannerEarly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "splashbanner.png"))) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        SplashBanner banner = Robolectric.buildActivity(SplashBanner.class).setup().get();
        banner.findViewById(R.id.closeSplashButton).performClick();
        assertTrue(banner.isFinishing());
    }

    @Test
    public void noBannerFileClosesAtOnce() {
        // No file is written here, so there is no banner to show and the activity finishes during
        // setup.
        SplashBanner banner = Robolectric.buildActivity(SplashBanner.class).setup().get();
        assertTrue(banner.isFinishing());
    }
}
