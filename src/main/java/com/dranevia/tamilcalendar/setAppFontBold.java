/*
 * A TextView for XML layouts that sets fonts/Bamini.ttf from TypefaceCache with the BOLD style.
 * The two-argument setTypeface synthesizes bold when the font lacks a bold face.
 */
package com.dranevia.tamilcalendar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class setAppFontBold extends AppCompatTextView {

    public setAppFontBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBoldFont(context);
    }

    private void applyBoldFont(Context context) {
        setTypeface(TypefaceCache.getTypeface("fonts/Bamini.ttf", context), Typeface.BOLD);
    }

}
