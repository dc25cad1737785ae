package com.dranevia.matrimony;

import android.app.Activity;

/**
 * Window set-up of the matrimony screens: the content is kept clear of the system bars, as the
 * calendar screens do.
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    public static void init(Activity activity) {
        com.dranevia.tamilcalendar.ActivityHelper.applyWindowInsets(activity);
    }

    public static void setup(Activity activity) {
        com.dranevia.tamilcalendar.ActivityHelper.applyWindowInsets(activity);
    }

    public static void applyTheme(Activity activity) {
        com.dranevia.tamilcalendar.ActivityHelper.applyWindowInsets(activity);
    }
}
