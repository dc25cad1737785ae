/*
 * Implements the update manager by delegation. Info and completion requests go to UpdateService,
 * keyed by the app's own package name. Listener changes go to InstallSource. A launch wraps the
 * caller's activity in an ActivityIntentStarter and fires the pending intent chosen by
 * AppUpdateInfo for the requested type.
 */
package app.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.os.Handler;
import android.os.Looper;

import app.callbacks.LoadListener;
import app.intents.IntentStarter;

import com.google.android.gms.tasks.Task;

final class AppUpdateManagerImpl implements AppUpdateManager {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UpdateService updateService;
    private final InstallSource installSource;
    private final Context context;


    AppUpdateManagerImpl(UpdateService inAppUpdateService, InstallSource installSource, Context context) {
        this.updateService = inAppUpdateService;
        this.installSource = installSource;
        this.context = context;
    }

    @Override
    public final synchronized void registerListener(LoadListener installStateUpdatedListener) {
        installSource.addListener(installStateUpdatedListener);
    }

    @Override
    public final Task getAppUpdateInfo() {
        return updateService.requestUpdateInfo(context.getPackageName());
    }

    @Override
    public final boolean startUpdateFlow(AppUpdateInfo appUpdateInfo, int type, Activity activity, int requestCode) throws IntentSender.SendIntentException {
        // Options are built with asset pack deletion off, so the deadline intents in AppUpdateInfo
        // are never chosen through this path.
        UpdateOptions options = UpdateOptions.createOptions(type);
        // A null activity returns false without launching or marking the info as started.
        if (!(activity == null)) {
            return launchUpdateFlow(appUpdateInfo, new ActivityIntentStarter(this, activity), options, requestCode);
        }
        return false;
    }

    @Override
    public final synchronized void unregisterListener(LoadListener installStateUpdatedListener) {
        installSource.removeListener(installStateUpdatedListener);
    }

    @Override
    public final Task completeUpdate() {
        return updateService.requestCompleteUpdate(context.getPackageName());
    }

    /**
     * Returns false with no side effect when any argument is null, when no intent matches the
     * options, or when this info already launched a flow. Otherwise it marks the info before
     * sending, so even if the send throws, the same info cannot be used again.
     */
    public final boolean launchUpdateFlow(AppUpdateInfo appUpdateInfo, IntentStarter intentStarter, UpdateOptions options, int requestCode) throws IntentSender.SendIntentException {
        if (!(appUpdateInfo == null || intentStarter == null || options == null || !appUpdateInfo.isUpdateTypeAllowed(options) || appUpdateInfo.isIntentStarted())) {
            appUpdateInfo.markIntentStarted();
            // Sends no fill-in intent, flags or options; the activity's result callback tells this
            // flow apart by requestCode.
            intentStarter.startIntentSenderForResult(appUpdateInfo.getPendingIntent(options).getIntentSender(), requestCode, null, 0, 0, 0, null);
            return true;
        }
        return false;
    }
}
