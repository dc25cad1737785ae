/*
 * Walks an order from the orders list into the edit screen and back to the server. The list's
 * third order starts the edit activity with its order id. The test then builds that activity from
 * the captured intent, waits for the server's prefilled birth details, changes one field, submits,
 * and reads the save request the stub recorded. Setup signs the user in through the app's private
 * preferences before any activity starts, since the orders screen finishes without an account.
 */
package com.dranevia.tamilcalendar.omastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranevia.stubserver.StubRequest;
import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An editable order's birth details open prefilled from the server and are saved back. */
@RunWith(RobolectricTestRunner.class)
public class OmAstroEditOrdersTest {

    @Before
    public void setUp() {
        Backend.start().reset();
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE)
                .edit().putBoolean("IS_SIGNED_IN", true).putString("USER_EMAIL", "user@example.com").commit();
    }

    @Test
    public void anOrdersDetailsAreEditedAndSaved() throws Exception {
        OmAstroOrders orders = Robolectric.buildActivity(OmAstroOrders.class).setup().get();
        RecyclerView list = orders.findViewById(R.id.orderList);
        // There are three fixture orders. The list is then laid out at a fixed 1080 by 6000 pixels
        // so every position has a bound view holder.
        assertTrue(Backend.await(() -> list.getAdapter().getItemCount() == 3));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        // Position 2 is the order with id 7003, and its premium view is the entry point to
        // editing.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.premium).performClick();
        Intent edit = shadowOf(orders).getNextStartedActivity();
        assertEquals(OmAstroEditOrders.class.getName(), edit.getComponent().getClassName());
        assertEquals("7003", edit.getStringExtra("editOrderId"));

        OmAstroEditOrders screen = Robolectric.buildActivity(OmAstroEditOrders.class, edit).setup().get();
        // The null check guards the poll while the form is still being built. Matching the stored
        // place of birth proves the prefill arrived before the field is overwritten.
        assertTrue(Backend.await(() -> screen.findViewById(R.id.oftEdPlaceOfBirth) != null
                && ((android.widget.TextView) screen.findViewById(R.id.oftEdPlaceOfBirth)).getText().toString().equals("Madurai")));
        ((android.widget.TextView) screen.findViewById(R.id.oftEdPlaceOfBirth)).setText("Chennai");
        // Choosing the English option is what makes the saved lang EN.
        screen.findViewById(R.id.optRbEnglish).performClick();
        ((CheckBox) screen.findViewById(R.id.ofcItemSelect)).setChecked(true);
        // The item checkbox is ticked first, then submit posts the save request.
        screen.findViewById(R.id.oftBtnSubmit).performClick();

        StubRequest saved = Backend.awaitRequest("/apps/api/get_omastro_save_orderdetails.php", 10000);
        assertNotNull(saved);
        assertEquals("7003", saved.param("editOrderId"));
        JSONObject details = saved.jsonParam("fDetails");
        assertEquals("Chennai", details.getString("pob"));
        // The name was never typed, so its value comes from the prefill and shows that untouched
        // fields are sent back along with the edited one.
        assertEquals("Kumar", details.getString("name"));
        assertEquals("EN", details.getString("lang"));
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp-xhdpi")
    public void atPhoneSizeTheEditFormShowsItsFieldsAndScrollsToSave() {
        // The edit screen is opened directly, with the order id the orders list would supply plus
        // the product and form type.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), OmAstroEditOrders.class)
                .putExtra("productId", "AP1").putExtra("editOrderId", "7003").putExtra("fType", "AP");
        OmAstroEditOrders screen = Robolectric.buildActivity(OmAstroEditOrders.class, edit).setup().get();
        assertTrue(Backend.await(() -> screen.findViewById(R.id.ofcFormContainer) != null
                && screen.findViewById(R.id.ofcFormContainer).getVisibility() == View.VISIBLE
                && screen.findViewById(R.id.ofcEdUserName).getGlobalVisibleRect(new Rect())
                && screen.findViewById(R.id.oftEdDateOfBirth).getGlobalVisibleRect(new Rect())));
        ScrollView scroll = screen.findViewById(R.id.ofcScrollView);
        // Scrolling by the child's full height reaches the bottom, since ScrollView clamps the
        // offset to its scroll range.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        assertTrue(Backend.await(() -> screen.findViewById(R.id.oftBtnSubmit).getGlobalVisibleRect(new Rect())));
    }
}
