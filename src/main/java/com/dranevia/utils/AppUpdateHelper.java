/*
 * Drives Google Play in-app updates for one Activity. startFlexibleUpdateFlow or
 * startImmediateUpdateFlow must run first, because each creates the AppUpdateManager and the
 * AppUpdateInfo task that the other methods use. checkDownloadedOnResume and
 * resumeInterruptedUpdate return silently while that task is null, and otherwise reuse the info
 * fetched when the flow started. The flexible flow also registers an install-state listener; once
 * the download finishes, it shows a Snackbar whose action calls completeUpdate.
 */
package com.dranevia.utils;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;

import android.app.Activity;
import android.content.IntentSender;
import android.view.View;

import com.dranevia.tamilcalendar.R;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.model.InstallStatus;

public class AppUpdateHelper {

    public Activity activity;
    int immediateRequestCode = 1001;
    /**
     * Null until a start flow runs; onInstallStateChanged and completeUpdate dereference it.
     */
    private AppUpdateManager appUpdateManager;
    private Task<AppUpdateInfo> appUpdateTask;
    private int flexibleRequestCode = 1002;
    InstallStateUpdatedListener installStateListener;

    public AppUpdateHelper(Activity activity) {
        this.activity = activity;
    }

    private void checkDownloaded(Task<AppUpdateInfo> task) {
        // The stored task is the one fetched at start, so this reports the status as of that
        // fetch. A listener added to an already finished task runs right away.
        if (task.isSuccessful() && task.getResult().installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateDownloadedSnackbar();
        }
    }

    private void onInstallStateChanged(InstallState state) {
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateDownloadedSnackbar();
            // The listener is removed after the first DOWNLOADED state, so the Snackbar is offered
            // once per registration.
            appUpdateManager.unregisterListener(installStateListener);
        }

    }

    /**
     * Starts the Play update flow only when the info reports an available update; any other
     * availability does nothing.
     */
    private void requestFlexibleUpdate(AppUpdateInfo appUpdateInfo) {
        // 2: update available
        if (appUpdateInfo.updateAvailability() == 2) {
            try {
                appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        0,
                        activity,
                        immediateRequestCode);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same availability test as the flexible request but passes a different update-type
     * argument. The flow's result returns to the Activity under immediateRequestCode.
     */
    private void requestImmediateUpdate(AppUpdateInfo appUpdateInfo) {
        int availability = appUpdateInfo.updateAvailability();
        if (appUpdateInfo.updateAvailability() == 2) {
            try {
                appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        1,
                        activity,
                        immediateRequestCode);

            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }

        availability = appUpdateInfo.updateAvailability();
        availability = appUpdateInfo.updateAvailability();
    }

    /**
     * A failed fetch is ignored, and only an update already in progress relaunches the flow.
     */
    private void resumeImmediateUpdate(Task<AppUpdateInfo> task) {
        if (!task.isSuccessful()) {
            return;
        }
        AppUpdateInfo appUpdateInfo = task.getResult();
        // 3: update already in progress
        if (appUpdateInfo.updateAvailability() == 3) {
            try {
                appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        1,
                        activity,
                        flexibleRequestCode);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    private void completeUpdate(View v) {
        appUpdateManager.completeUpdate();
    }


    /**
     * Needs a view with id coordinator in the Activity layout to anchor the indefinite Snackbar.
     * Any exception while building or showing it is printed and swallowed.
     */
    private void showUpdateDownloadedSnackbar() {
        try {
            Snackbar snackbar =
                    Snackbar.make(
                            activity.findViewById(R.id.coordinator),
                            "An update has just been downloaded.",
                            Snackbar.LENGTH_INDEFINITE);
            // Tapping UPDATE calls completeUpdate, which asks Play to install the downloaded
            // update.
            snackbar.setAction("UPDATE", this::completeUpdate);
            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //--Check if the update has been downloaded and display a snackbar
    public void checkDownloadedOnResume(){
        if (appUpdateTask != null) {
            appUpdateTask.addOnCompleteListener(this::checkDownloaded);
        }
    }

    //--Flexible update flow
    public void startFlexibleUpdateFlow() {
        // Each call creates a new manager and a new info task, replacing those from any earlier
        // call.
        appUpdateManager = AppUpdateManagerFactory.create(activity);
        appUpdateTask = appUpdateManager.getAppUpdateInfo();

        // The listener is registered before the info task is used, so state changes from the flow
        // it starts reach onInstallStateChanged.
        installStateListener = response -> this.onInstallStateChanged((InstallState) response);
        appUpdateManager.registerListener(installStateListener);
        if (appUpdateTask != null) {
            appUpdateTask.addOnSuccessListener(this::requestFlexibleUpdate);
        }

    }

    //--Immediate update flow
    public void startImmediateUpdateFlow() {
        appUpdateManager = AppUpdateManagerFactory.create(activity);
        appUpdateTask = appUpdateManager.getAppUpdateInfo();

        if (appUpdateTask != null) {
            // This flow registers no install-state listener, so onInstallStateChanged never runs
            // for it.
            appUpdateTask.addOnSuccessListener(this::requestImmediateUpdate);
        }
    }

    //--Resume interrupted immediate update
    public void resumeInterruptedUpdate() {
        // Relaunches the flow only when the stored info reports an update in progress.
        if (appUpdateTask != null) {
            appUpdateTask.addOnCompleteListener(this::resumeImmediateUpdate);
        }
    }
}
