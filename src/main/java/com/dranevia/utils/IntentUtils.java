/*
 * Each helper builds an implicit intent from a URI scheme and starts it with
 * FLAG_ACTIVITY_NEW_TASK, so a context that is not an activity can launch it.
 */
package com.dranevia.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

// Opens the dialer, a mail app or the browser for an artist's contact rows.
public class IntentUtils {

    public static void dial(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void sendEmail(Context context, String address, String subject, String body) {
        // ACTION_SENDTO with a mailto URI offers only apps that handle mail; the subject and body
        // travel as extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When no installed app handles the URI, startActivity throws ActivityNotFoundException to
        // the caller.
        context.startActivity(intent);
    }
}
