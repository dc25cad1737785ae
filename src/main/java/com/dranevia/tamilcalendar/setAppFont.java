/*
 * A TextView for XML layouts that sets its typeface to fonts/Bamini.ttf from TypefaceCache when it
 * is constructed.
 */
package com.dranevia.tamilcalendar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class setAppFont extends AppCompatTextView {

    public setAppFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    private void applyFont(Context context) {
        setTypeface(TypefaceCache.getTypeface("fonts/Bamini.ttf", context));
    }
}
