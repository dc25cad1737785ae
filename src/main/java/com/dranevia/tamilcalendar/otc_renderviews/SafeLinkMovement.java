/*
 * Link movement method for TextViews that catches the ActivityNotFoundException thrown when a
 * tapped link has no app to open it. It is handed out as one lazily created shared instance.
 */
package com.dranevia.tamilcalendar.otc_renderviews;

import android.content.ActivityNotFoundException;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

class SafeLinkMovement extends LinkMovementMethod {
    private static SafeLinkMovement instance;

    public static SafeLinkMovement sharedInstance() {
        if (instance == null) {
            instance = new SafeLinkMovement();
        }

        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable text, MotionEvent event) {
        try {
            return super.onTouchEvent(widget, text, event);
        } catch (ActivityNotFoundException e) {
            // Reports the touch as handled, so the text view takes no further action.
            return true;
        }
    }
}
