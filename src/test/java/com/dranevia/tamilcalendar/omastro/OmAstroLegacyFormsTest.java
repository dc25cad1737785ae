/*
 * Hosts the older form fragments in the product list activity and checks how they behave there.
 * Each test opens the host with an empty product id and landing L, builds the argument bundles by
 * hand, attaches a form with commitNow, then works on that form's own view. One test asserts that
 * picking another gender clears a ticked declaration in two forms. The other checks at phone size
 * that the basic form's first field shows and that its order button is reached by scrolling.
 */
package com.dranevia.tamilcalendar.omastro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The legacy consultation and detailed-prediction forms (no in-tree entry), opened directly in the product host. */
@RunWith(RobolectricTestRunner.class)
public class OmAstroLegacyFormsTest {

    @Test
    public void changingGenderUnticksTheDeclaration() {
        Backend.start().reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OmAstroProductList.class)
                .putExtra("productId", "").putExtra("landing", "L");
        OmAstroProductList host = Robolectric.buildActivity(OmAstroProductList.class, intent).setup().get();
        // Both forms are added to the same host in turn. Each check reads only views under that
        // form's own root, so the earlier form left in the container does not interfere.
        for (Fragment form : new Fragment[] {new OmAstroCFormFrag(), new OmAstroDPFormFrag()}) {
            Bundle args = new Bundle();
            args.putString("productId", "ADP1");
            args.putString("fType", "ADP");
            args.putString("cancelledOrderId", "");
            args.putString("editOrderId", "");
            args.putString("canEdit", "Y");
            args.putString("selectedService", "[]");
            form.setArguments(args);
            // commitNow attaches the fragment synchronously, so getView is non-null on the next
            // line.
            host.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, form).commitNow();
            View root = form.getView();
            CheckBox declare = root.findViewById(R.id.declare_info);
            declare.setChecked(true);
            root.findViewById(R.id.gender_female).performClick();
            // The assertion message is the form's class name, so a failure says which of the two
            // forms kept the tick.
            assertFalse(form.getClass().getSimpleName(), declare.isChecked());
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void atPhoneSizeTheBasicFormShowsItsFieldsAndScrollsToContinue() {
        Backend.start().reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OmAstroProductList.class)
                .putExtra("productId", "").putExtra("landing", "L");
        OmAstroProductList host = Robolectric.buildActivity(OmAstroProductList.class, intent).setup().get();
        Fragment form = new OmAstroBasicFormFrag();
        Bundle args = new Bundle();
        // These three keys are set to empty strings rather than left out of the bundle.
        for (String key : new String[] {"cancelledOrderId", "editOrderId", "selectedService"}) args.putString(key, "");
        args.putString("productId", "AP1");
        args.putString("fType", "AP");
        args.putString("canEdit", "N");
        form.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, form).commitNow();
        ShadowLooper.idleMainLooper();
        View root = form.getView();
        assertTrue(root.findViewById(R.id.name_edittext).getGlobalVisibleRect(new Rect()));
        ScrollView scroll = root.findViewById(R.id.scroll_view);
        // Scrolling by the content's full height is clamped to the bottom, where the order button
        // must then be visible.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        ShadowLooper.idleMainLooper();
        assertTrue(root.findViewById(R.id.place_order).getGlobalVisibleRect(new Rect()));
    }
}
