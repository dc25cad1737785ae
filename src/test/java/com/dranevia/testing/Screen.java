package com.dranevia.testing;

import android.view.View;

/** Where views stand on screen, to check the order a user reads them in. */
public final class Screen {
    private Screen() {
    }

    public static int top(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return at[1];
    }
}
