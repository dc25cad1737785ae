package com.dranevia.omspiritualshop.shoputils;

import android.content.Context;

/** Sizes of the shop's pictures on this screen. */
public final class ImageLoader {

    private ImageLoader() {
    }

    /** The featured slider is half as high as the screen is wide. */
    public static int getSliderHeight(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels / 2;
    }
}
