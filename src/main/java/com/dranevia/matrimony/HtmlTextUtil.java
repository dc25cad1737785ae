package com.dranevia.matrimony;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import com.dranevia.tamilcalendar.R;

/**
 * Form labels with a marked part: the text between &lt;SPAN&gt; and &lt;/SPAN&gt; (the mandatory
 * mark) is shown in the accent colour, the tags themselves are dropped.
 */
public final class HtmlTextUtil {

    private HtmlTextUtil() {
    }

    public static SpannableString fromHtml(String text, Context context) {
        int start = text.indexOf("<SPAN>");
        text = text.replace("<SPAN>", "");
        int end = text.indexOf("</SPAN>");
        text = text.replace("</SPAN>", "");
        SpannableString span = new SpannableString(text);
        if (start != -1 && end > start) {
            span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAccent)), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
