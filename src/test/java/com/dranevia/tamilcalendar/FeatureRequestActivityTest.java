/*
 * Builds the module screen at phone size for the BABYNAMES module and checks the title, the
 * derived moduleKey, and the vertical order of the icon, the title and the install button. It then
 * presses install and checks that the button hides and a progress view appears in its place.
 */
package com.dranevia.tamilcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The on-demand module screen, opened with the "moudule_bundle" extras, starts the module download. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h720dp-xhdpi")
public class FeatureRequestActivityTest {

    @Test
    public void babyNamesModuleShowsItsTitleAndStartsInstalling() {
        Bundle module = new Bundle();
        module.putString("moudule_name", "BABYNAMES");
        module.putString("moudule_title", "குழந்தை பெயர்கள்");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeatureRequestActivity.class)
                .putExtra("moudule_bundle", module);
        // The qualifiers on the class give the layout real dimensions, so getTop and getBottom are
        // meaningful.
        FeatureRequestActivity activity = Robolectric.buildActivity(FeatureRequestActivity.class, intent).setup().get();

        // The title comes straight from the bundle's title string.
        assertEquals("குழந்தை பெயர்கள்", ((TextView) activity.findViewById(R.id.module_title)).getText().toString());
        // The key is the module name in lowercase: "BABYNAMES" becomes "babynames".
        assertEquals("babynames", activity.moduleKey);
        View title = activity.findViewById(R.id.module_title);
        // The icon sits above the title, and the title sits above the install button, with no
        // overlap.
        assertTrue(activity.findViewById(R.id.moduleIcon).getBottom() <= title.getTop());
        assertTrue(title.getBottom() <= activity.findViewById(R.id.install_module).getTop());

        View install = activity.findViewById(R.id.install_module);
        install.performClick();
        // The button becomes INVISIBLE, so it still keeps its space in the layout.
        assertEquals(View.INVISIBLE, install.getVisibility());
        // The button also stops taking clicks.
        assertFalse(install.isClickable());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.module_install_progress).getVisibility());
    }
}
