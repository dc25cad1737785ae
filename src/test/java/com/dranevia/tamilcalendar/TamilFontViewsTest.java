/*
 * Robolectric checks of two things. setAppFont views take the Bamini typeface from TypefaceCache
 * and share one instance. FontScaleHelper resets the configuration's font scale to 1.0 after the
 * system scale has been raised.
 */
package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.res.Configuration;

import com.dranevia.utils.FontScaleHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Bamini text views and the fixed font scale the Tamil screens use. */
@RunWith(RobolectricTestRunner.class)
public class TamilFontViewsTest {

    @Test
    public void fontViewsUseTheBundledBaminiFontLoadedOnce() {
        Activity activity = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        // A null attribute set is enough, because the typeface is set in the constructor and not
        // from XML attributes.
        setAppFont text = new setAppFont(activity, null);
        assertNotNull(text.getTypeface());
        // assertSame compares identity, so the view must hold the very object the cache returns
        // for that asset path.
        assertSame(TypefaceCache.getTypeface("fonts/Bamini.ttf", activity), text.getTypeface());
        // A second view gets the same object, so the font file is not loaded again.
        assertSame(text.getTypeface(), new setAppFont(activity, null).getTypeface());
    }

    @Test
    public void systemTextSizeIsIgnored() {
        // Raises the system font scale to 1.3 before the activity is built.
        RuntimeEnvironment.setFontScale(1.3f);
        Activity activity = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        Configuration conf = activity.getResources().getConfiguration();
        new FontScaleHelper(activity).applyFontScale(conf);
        assertEquals(1.0f, activity.getResources().getConfiguration().fontScale, 0f);
        // scaledDensity is density times fontScale, so equal values mean sp sizes map like dp;
        // with density 2.0 and scale 1.3 it would be 2.6, but here both must be 2.0.
        assertEquals(activity.getResources().getDisplayMetrics().density,
                activity.getResources().getDisplayMetrics().scaledDensity, 0f);
    }
}
