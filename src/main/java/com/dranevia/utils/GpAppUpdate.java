/*
 * Checks Google Play for a newer build and starts the Play Core update flow: an immediate update
 * from checkForAppUpdate, or a flexible one from startFlexibleUpdate. checkForAppUpdate creates
 * the manager and caches the info task that the other public methods attach to, so it must run
 * first, and startFlexibleUpdate needs that task to exist. A flexible download is watched by a
 * self-removing install-state listener. When the download finishes, that listener shows an
 * indefinite snackbar whose action calls completeUpdate. resumeInProgressUpdate and
 * showSnackbarIfDownloaded reread the cached task.
 */
package com.dranevia.utils;

import android.app.Activity;
import android.content.IntentSender;
import android.util.Log;
import android.view.View;

import com.dranevia.tamilcalendar.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class GpAppUpdate {
    private AppUpdateManager appUpdateManager;

    /**
     * Set only by checkForAppUpdate; listeners added after it finishes still run, with the result
     * from that check.
     */
    private Task<AppUpdateInfo> appUpdateInfoTask;

    /**
     * Request code for flows started by checkForAppUpdate and startFlexibleUpdate; it comes back
     * to the activity's onActivityResult.
     */
    int https = 1001;
    /**
     * Request code used only by resumeInProgressUpdate, so the result handler can tell a resumed
     * flow from a 1001 one.
     */
    private int nVversionCode = 1002;

    /**
     * Kept with listenerManager so the next startFlexibleUpdate can unregister it from the manager
     * it was registered on.
     */
    InstallStateUpdatedListener installStateUpdatedListener;

    private AppUpdateManager listenerManager;

    public Activity activity;
    public GpAppUpdate(Activity activity){
        this.activity=activity;
    }

    /**
     * Snackbar.make throws when the anchor view is missing, and the catch prints that instead of
     * crashing; the bar stays until the user taps it or it is dismissed.
     */
    private void showUpdateDownloadedSnackbar() {
        try {
            Snackbar.make(
                            activity.findViewById(R.id.activity_chooser_view_content),
                            "An update has just been downloaded.",
                            Snackbar.LENGTH_INDEFINITE)
                    .setAction("UPDATE", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            appUpdateManager.completeUpdate();
                        }
                    })
                    .show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Does nothing before checkForAppUpdate; the status checked is the one from that call, not a
     * fresh query.
     */
    public void showSnackbarIfDownloaded(){
        if (appUpdateInfoTask!=null){
            appUpdateInfoTask.addOnCompleteListener(new OnCompleteListener<AppUpdateInfo>() {
                @Override
                public void onComplete(Task<AppUpdateInfo> task) {
                    if (task.isSuccessful() && task.getResult().installStatus() == InstallStatus.DOWNLOADED) {
                        showUpdateDownloadedSnackbar();
                    }
                }
            });
        }
    }
    public void startFlexibleUpdate(){
        // Removing the previous listener first keeps repeated calls from leaving several listeners
        // that would each show a snackbar.
        if (listenerManager!=null && installStateUpdatedListener!=null){
            listenerManager.unregisterListener(installStateUpdatedListener);
        }
        appUpdateManager= AppUpdateManagerFactory.create(activity);
        listenerManager=appUpdateManager;
        // Captured so the listener unregisters from its own manager even if appUpdateManager is
        // replaced before the download ends.
        final AppUpdateManager registeredManager=appUpdateManager;
        installStateUpdatedListener=new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState state) {

              if (state.installStatus()== InstallStatus.DOWNLOADED){
                  showUpdateDownloadedSnackbar();
                  // The listener unregisters itself after the first DOWNLOADED state, so each registration
                  // shows the bar only once.
                  registeredManager.unregisterListener(this);
              } else if (state.installStatus()== InstallStatus.FAILED
                      || state.installStatus()== InstallStatus.CANCELED){
                  registeredManager.unregisterListener(this);
              }
            }
        };
        appUpdateManager.registerListener(installStateUpdatedListener);
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                // 2 means an update is available, as checkForAppUpdate logs; in any other state no
                // flow starts and the listener stays registered.
                if (appUpdateInfo.updateAvailability()==2){
                    Log.d("UPDATE","UPDATE_AVAILABLE");
                        try {
                            // update type 0: flexible
                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo,0,activity,https);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }

                }
            }
        });

    }
    /**
     * Each call replaces the manager and the cached task; if the request fails, no listener runs
     * and nothing is logged.
     */
    public void checkForAppUpdate() {
        appUpdateManager = AppUpdateManagerFactory.create(activity);
        appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                if (appUpdateInfo.updateAvailability()==0){
                    Log.d("UPDATE","UNKNOWN");
                }
                // Only availability 2 starts a flow; the other states are just logged, and an
                // update in progress is left to resumeInProgressUpdate.
                if (appUpdateInfo.updateAvailability()==2){
                    Log.d("UPDATE","UPDATE_AVAILABLE");
                        try {
                            // update type 1: immediate
                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, 1,activity,https);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }

                }
                if (appUpdateInfo.updateAvailability()==1){
                    Log.d("UPDATE","UPDATE_NOT_AVAILABLE");
                }
                if (appUpdateInfo.updateAvailability()==3){
                    Log.d("UPDATE","DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS");
                }
            }
        });
    }
    public void resumeInProgressUpdate(){
        if (appUpdateInfoTask!=null){
            appUpdateInfoTask.addOnCompleteListener(new OnCompleteListener<AppUpdateInfo>() {
                @Override
                public void onComplete(Task<AppUpdateInfo> task) {
                    if (!task.isSuccessful()){
                        return;
                    }
                    AppUpdateInfo appUpdate=task.getResult();
                    // 3: developer-triggered update in progress
                    if (appUpdate.updateAvailability()==3){
                        try {
                            appUpdateManager.startUpdateFlowForResult(appUpdate,1,activity,nVversionCode);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

}
