/*
 * Contract for the in-app update flow: asynchronous Tasks for querying update info and completing
 * an update, launching the update screen from an activity, and install-state listener
 * registration.
 */
package app.appupdate;

import android.app.Activity;
import android.content.IntentSender;

import app.callbacks.LoadListener;

import com.google.android.gms.tasks.Task;

public interface AppUpdateManager {

    void registerListener(LoadListener installStateUpdatedListener);

    Task getAppUpdateInfo();

    boolean startUpdateFlow(AppUpdateInfo appUpdateInfo, int type, Activity activity, int requestCode) throws IntentSender.SendIntentException;

    void unregisterListener(LoadListener installStateUpdatedListener);

    Task completeUpdate();
}
