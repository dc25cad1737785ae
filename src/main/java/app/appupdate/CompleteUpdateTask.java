/*
 * Asks the bound remote service to complete the update, passing app parameters, completion
 * parameters and a CompleteUpdateCallback that settles the task when the reply arrives.
 */
package app.appupdate;

import android.os.RemoteException;

import app.updatecore.RemoteUpdateService;
import app.updatecore.ServiceTask;

import com.google.android.gms.tasks.TaskCompletionSource;

final class CompleteUpdateTask extends ServiceTask {
    final UpdateService updateService;
    final TaskCompletionSource taskSource;
    final String packageName;

    /**
     * Takes two completion sources. The first goes to ServiceTask; the second is the one the
     * callback and the error path settle.
     */
    CompleteUpdateTask(UpdateService dataSource, TaskCompletionSource taskSource, TaskCompletionSource task, String packageName) {
        super(taskSource);
        this.updateService = dataSource;
        this.taskSource = task;
        this.packageName = packageName;
    }

    @Override
    protected final void execute() {
        // The service returned by the connector is cast to RemoteUpdateService, so the connector
        // must hold that kind of binder.
        try {
            ((RemoteUpdateService) updateService.connector.getService()).completeUpdate(
                    UpdateService.getAppParams(updateService),
                    UpdateService.getCompleteUpdateParams(),
                    new CompleteUpdateCallback(updateService, taskSource));
        } catch (RemoteException e) {
            UpdateService.getLogger().logError(e, "completeUpdate(%s)", packageName);
            // A failed remote call is logged with the package name, and the RemoteException is
            // wrapped in a RuntimeException on the task. trySetException leaves an already settled
            // task unchanged.
            taskSource.trySetException(new RuntimeException(e));
        }
    }
}
