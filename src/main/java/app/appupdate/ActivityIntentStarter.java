/*
 * Adapts an Activity to IntentStarter so the update manager can launch a pending intent's sender
 * from that activity and have the result delivered there under the request code.
 */
package app.appupdate;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import app.intents.IntentStarter;

final class ActivityIntentStarter implements IntentStarter {

    final Activity activity;

    ActivityIntentStarter(AppUpdateManagerImpl appUpdateManager, Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void startIntentSenderForResult(IntentSender intentSender, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
        // Forwards every argument unchanged; a SendIntentException propagates to the caller.
        this.activity.startIntentSenderForResult(intentSender, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
    }
}
