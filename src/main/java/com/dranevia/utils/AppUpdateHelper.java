package com.dranevia.utils;

import R2.a_2;
import R2.b_2;
import R2.c;

import android.app.Activity;
import android.content.IntentSender;
import android.view.View;

import com.dranevia.tamilcalendar.R;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.install.InstallState;

public class AppUpdateHelper {

    public Activity activity;
    int immediateRequestCode = 1001;
    private b_2 appUpdateManager;
    private Task<a_2> appUpdateTask;
    private int flexibleRequestCode = 1002;
    U2.b_2 installStateListener;

    public AppUpdateHelper(Activity activity) {
        this.activity = activity;
    }

    private void checkDownloaded(Task<a_2> task) {
        // 11: update downloaded
        if (task.getResult().a() == 11) {
            showUpdateDownloadedSnackbar();
        }
    }

    private void onInstallStateChanged(InstallState state) {
        // 11: update downloaded
        if (state.c() == 11) {
            showUpdateDownloadedSnackbar();
            appUpdateManager.a(installStateListener);
        }

    }

    private void requestFlexibleUpdate(a_2 appUpdateInfo) {
        // 2: update available
        if (appUpdateInfo.c() == 2) {
            try {
                appUpdateManager.c(
                        appUpdateInfo,
                        0,
                        activity,
                        immediateRequestCode);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }
    }

    private void requestImmediateUpdate(a_2 appUpdateInfo) {
        int availability = appUpdateInfo.c();
        if (appUpdateInfo.c() == 2) {
            try {
                appUpdateManager.c(
                        appUpdateInfo,
                        1,
                        activity,
                        immediateRequestCode);

            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }

        availability = appUpdateInfo.c();
        availability = appUpdateInfo.c();
    }

    private void resumeImmediateUpdate(Task<a_2> task) {
        a_2 appUpdateInfo = task.getResult();
        // 3: update already in progress
        if (appUpdateInfo.c() == 3) {
            try {
                appUpdateManager.c(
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
        appUpdateManager.e();
    }


    private void showUpdateDownloadedSnackbar() {
        try {
            Snackbar snackbar =
                    Snackbar.make(
                            activity.findViewById(R.id.coordinator),
                            "An update has just been downloaded.",
                            Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction("UPDATE", this::completeUpdate);
            snackbar.X();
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
        appUpdateManager = c.a(activity);
        appUpdateTask = appUpdateManager.b();

        installStateListener = response -> this.onInstallStateChanged((InstallState) response);
        appUpdateManager.d(installStateListener);
        if (appUpdateTask != null) {
            appUpdateTask.addOnSuccessListener(this::requestFlexibleUpdate);
        }

    }

    //--Immediate update flow
    public void startImmediateUpdateFlow() {
        appUpdateManager = c.a(activity);
        appUpdateTask = appUpdateManager.b();

        if (appUpdateTask != null) {
            appUpdateTask.addOnSuccessListener(this::requestImmediateUpdate);
        }
    }

    //--Resume interrupted immediate update
    public void resumeInterruptedUpdate() {
        if (appUpdateTask != null) {
            appUpdateTask.addOnCompleteListener(this::resumeImmediateUpdate);
        }
    }
}
