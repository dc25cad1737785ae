/*
 * Settles the waiting task when the remote service replies to an update-info request. The result
 * is either an InstallException or an AppUpdateInfo built from the reply bundle.
 */
package app.appupdate;

import android.os.Bundle;

import app.callbacks.InstallException;
import app.updatecore.UpdateLogger;

import com.google.android.gms.tasks.TaskCompletionSource;

final class RequestUpdateCallback extends UpdateCallback {
    private final String packageName;

    RequestUpdateCallback(UpdateService updateService, TaskCompletionSource taskSource, String packageName) {
        super(updateService, new UpdateLogger("OnRequestInstallCallback"), taskSource);
        this.updateService2 = updateService;
        this.packageName = packageName;
    }

    /**
     * Holds the same service as the base field and is passed to createAppUpdateInfo.
     */
    final UpdateService updateService2;

    @Override
    public final void onRequestInfo(Bundle bundle) {
        // The super call runs first, so the task leaves the connector's list before it is settled.
        super.onRequestInfo(bundle);
        // A nonzero error code fails the task; zero completes it with info parsed for this
        // package.
        if (UpdateService.getErrorCode(bundle) != 0) {
            taskSource.trySetException(new InstallException(UpdateService.getErrorCode(bundle)));
        } else {
            taskSource.trySetResult(UpdateService.createAppUpdateInfo(updateService2, bundle, packageName));
        }
    }
}
