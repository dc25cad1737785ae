/*
 * Sends an update-info request to the bound remote service. It passes app and request parameters
 * from UpdateService and a RequestUpdateCallback that settles the task when the reply arrives.
 */
package app.appupdate;

import android.os.IInterface;
import android.os.RemoteException;

import app.updatecore.RemoteUpdateService;
import app.updatecore.ServiceTask;

import com.google.android.gms.tasks.TaskCompletionSource;

final class RequestUpdateInfoTask extends ServiceTask {
    final UpdateService updateService;
    final String packageName;
    final TaskCompletionSource taskSource;

    /**
     * The argument order differs from CompleteUpdateTask. The second argument goes to ServiceTask,
     * and the last one is settled by this task and its callback.
     */
    RequestUpdateInfoTask(UpdateService dataSource, TaskCompletionSource taskSource, String packageName, TaskCompletionSource task) {
        super(taskSource);
        this.updateService = dataSource;
        this.packageName = packageName;
        this.taskSource = task;
    }

    @Override
    protected final void execute() {
        try {
            // The connector's service is cast to RemoteUpdateService for the call.
            IInterface service = updateService.connector.getService();
            UpdateService dataSource = updateService;
            ((RemoteUpdateService) service).requestUpdateInfo(
                    UpdateService.getAppParams(dataSource),
                    UpdateService.getRequestParams(dataSource, packageName),
                    new RequestUpdateCallback(updateService, taskSource, packageName));                               // receive notification when a call back occurs.
        } catch (RemoteException e) {
            // A RemoteException is logged with the package name, and the task fails with a
            // RuntimeException that wraps it.
            UpdateService.getLogger().logError(e, "requestUpdateInfo(%s)", packageName);
            taskSource.trySetException(new RuntimeException(e));
        }
    }
}
