package com.dranevia.showcase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranevia.tamilcalendar.Tamilcalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The day view's first-use showcase overlays the window with its hint, once. */
@RunWith(RobolectricTestRunner.class)
public class DayViewShowcaseTest {

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void firstDayViewShowsTheSwipeHintOnce() {
        Tamilcalendar day = Robolectric.buildActivity(Tamilcalendar.class,
                new Intent(RuntimeEnvironment.getApplication(), Tamilcalendar.class)).setup().get();
        // Opened on today (another day shows the reset hint at once). The day view calls ShowCaseView()
        // one second after it opens.
        day.ShowCaseView();
        ViewGroup decor = (ViewGroup) day.getWindow().getDecorView();
        ShowCaseCircleView overlay = null;
        for (int i = 0; i < decor.getChildCount(); i++)
            if (decor.getChildAt(i) instanceof ShowCaseCircleView) overlay = (ShowCaseCircleView) decor.getChildAt(i);
        assertTrue(overlay != null && overlay.isShowing());
        // Its layout passes end: the message moves on the first, and the next ones request none.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 200 && !looper.isIdle(); i++) looper.runOneTask();
        assertFalse(overlay.isLayoutRequested());
        assertTrue(hasText(overlay, day.getString(com.dranevia.tamilcalendar.R.string.showcase_dv_swipe)));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(day).getBoolean("CAN_SHOW_SHOWCASE_DAY_VIEW_SWIPE", true));
    }
}
