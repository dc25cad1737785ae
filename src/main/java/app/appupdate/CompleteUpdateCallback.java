/*
 * Settles the waiting task when the remote service replies to a complete-update request.
 */
package app.appupdate;

import android.os.Bundle;

import app.callbacks.InstallException;
import app.updatecore.UpdateLogger;

import com.google.android.gms.tasks.TaskCompletionSource;

final class CompleteUpdateCallback extends UpdateCallback {
    CompleteUpdateCallback(UpdateService dataSource, TaskCompletionSource task) {
        super(dataSource, new UpdateLogger("OnCompleteUpdateCallback"), task);
    }

    @Override
    public final void onCompleteUpdate(Bundle bundle) {
        super.onCompleteUpdate(bundle);
        if (UpdateService.getErrorCode(bundle) != 0) {
            taskSource.trySetException(new InstallException(UpdateService.getErrorCode(bundle)));
        } else {
            taskSource.trySetResult(null);
        }
    }
}
