package com.dranevia.tamilcalendar.donate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dranevia.tamilcalendar.R;
import com.dranevia.testing.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J86: the donation screen offers plans only once Play billing answers. */
@RunWith(RobolectricTestRunner.class)
public class DonateActivityTest {

    @Test
    public void withoutPlayBillingNoPlanIsOfferedAndADonationIsRefused() {
        DonateActivity screen = Robolectric.buildActivity(DonateActivity.class).setup().get();
        Backend.await(() -> false, 500);
        assertEquals(screen.getString(R.string.app_name_tamil), ((TextView) screen.findViewById(R.id.toolBar_title)).getText().toString());
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("donate"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.loadingIndicator).getVisibility());

        screen.onDonate(1);
        assertEquals(screen.getString(R.string.iap_error_message), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.back_btn).performClick();
        assertTrue(screen.isFinishing());
    }
}
