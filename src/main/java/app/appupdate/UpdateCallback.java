/*
 * Base for remote reply handlers: each reply method removes its task from the service connector
 * and logs the event. Subclasses call super first and then settle the task themselves. A reply
 * kind that a subclass does not override is only removed and logged, and the task stays unsettled.
 */
package app.appupdate;

import android.os.Bundle;

import app.updatecore.UpdateCallbackStub;
import app.updatecore.UpdateLogger;

import com.google.android.gms.tasks.TaskCompletionSource;

abstract class UpdateCallback extends UpdateCallbackStub {

  final UpdateService updateService;
  final UpdateLogger logger;
  final TaskCompletionSource taskSource;

  UpdateCallback(UpdateService dataSource, UpdateLogger logger, TaskCompletionSource taskCompletionSource) {
    this.updateService = dataSource;
    this.logger = logger;
    this.taskSource = taskCompletionSource;
  }

  @Override
  public void onRequestInfo(Bundle bundle) {
    this.updateService.connector.removeTask(taskSource);
    logger.log("onRequestInfo");
  }

  @Override
  public void onCompleteUpdate(Bundle bundle) {
    this.updateService.connector.removeTask(taskSource);
    logger.log("onCompleteUpdate");
  }
}
