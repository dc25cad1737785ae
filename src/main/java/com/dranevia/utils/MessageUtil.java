package com.dranevia.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short notice to the user.
 */
public final class MessageUtil {

    private MessageUtil() {
    }

    public static void show(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
