/*
 * Builds a card in code: a white rounded background with a title line over the content line, both
 * black and centered. The title starts hidden and appears once a non-null title is set. The
 * setters pass text, spans, sizes and typefaces straight to the two TextViews. recycle empties the
 * card and nulls both fields, so no setter may be called after it.
 */
package com.dranevia.showcase;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The message box of a ShowCaseCircleView: an optional title over the hint text, on a rounded white
 * card.
 */
public class ShowCaseContentView extends LinearLayout {
    private TextView titleView;
    private TextView contentView;

    public ShowCaseContentView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Converts dp to pixels: at density 2.0 the 8dp corner becomes 16px and the 10dp padding
        // 20px.
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable card = new GradientDrawable();
        card.setColor(Color.WHITE);
        card.setCornerRadius(8 * density);
        setBackground(card);

        int pad = (int) (10 * density);
        titleView = new TextView(context);
        // The title has no bottom padding, so the content's top padding alone separates the two
        // lines.
        titleView.setPadding(pad, pad, pad, 0);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        // A GONE title takes no space, so an untitled card holds only the content line.
        titleView.setVisibility(View.GONE);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        contentView = new TextView(context);
        contentView.setPadding(pad, pad, pad, pad);
        contentView.setTextColor(Color.BLACK);
        contentView.setTextSize(14);
        contentView.setGravity(Gravity.CENTER);
        addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** A null title hides the title line. */
    public void setTitle(String title) {
        // Only null hides the line; an empty string still shows it, with its padding.
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        titleView.setText(title);
    }

    public void setContentText(String text) {
        contentView.setText(text);
    }

    /**
     * Replaces any plain text with the span, keeping its styling.
     */
    public void setContentSpan(Spannable span) {
        contentView.setText(span);
    }

    /**
     * An int size passed to TextView.setTextSize is read in sp, as with the 18 and 14 above.
     */
    public void setTitleTextSize(int size) {
        titleView.setTextSize(size);
    }

    public void setContentTextSize(int size) {
        contentView.setTextSize(size);
    }

    public void setTitleTypeFace(Typeface typeface) {
        titleView.setTypeface(typeface);
    }

    public void setContentTypeFace(Typeface typeface) {
        contentView.setTypeface(typeface);
    }

    /** Drops the texts and views once the showcase is released. */
    public void recycle() {
        removeAllViews();
        titleView = null;
        contentView = null;
    }
}
