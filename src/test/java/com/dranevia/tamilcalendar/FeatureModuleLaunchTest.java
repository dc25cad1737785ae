/*
 * Opens FeatureRequestActivity with a module bundle, then feeds the screen's installStateListener
 * a session state saying the module for its moduleKey is installed. The screen must then finish
 * and start that module's activity. The started activity is compared only by class name string.
 */
package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.play.core.splitinstall.SplitInstallSessionState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Once the module is installed, the module screen opens the baby names or wallpapers screen by class name. */
@RunWith(RobolectricTestRunner.class)
public class FeatureModuleLaunchTest {

    /**
     * Returns the class name of the activity the screen started for the given module.
     */
    private static String launchedFor(String module) {
        Bundle bundle = new Bundle();
        // The name and the title are both set to the module string; only the name decides which
        // screen opens.
        bundle.putString("moudule_name", module);
        bundle.putString("moudule_title", module);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeatureRequestActivity.class)
                .putExtra("moudule_bundle", bundle);
        FeatureRequestActivity screen = Robolectric.buildActivity(FeatureRequestActivity.class, intent).setup().get();
        // Play reports the session (id 0 until Play gives one) as installed (status 5).
        screen.installStateListener.onStateUpdate(SplitInstallSessionState.create(0, 5, 0, 1, 1,
                Collections.singletonList(screen.moduleKey), Collections.emptyList()));
        // The screen finishes once it has started the module's activity.
        assertTrue(screen.isFinishing());
        Intent started = shadowOf(screen).getNextStartedActivity();
        return started.getComponent().getClassName();
    }

    @Test
    public void installedModulesOpenTheirScreens() {
        // Each module name maps to its own activity class.
        assertEquals("com.dranevia.babynames.BabyNamesActivity", launchedFor("BABYNAMES"));
        assertEquals("com.dranevia.wallpaper.WallpaperActivity", launchedFor("WALLPAPER"));
    }
}
