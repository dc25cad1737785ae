/*
 * Schedules and runs a periodic WorkManager job that starts a DataSyncTask. schedule checks by
 * unique name whether the job is already running or enqueued, and enqueues it only if not. It uses
 * KEEP so that an existing job is not replaced. Each run waits ten seconds before syncing and
 * reports success whatever happens.
 */
package com.dranevia.tamilcalendar;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class OtcWorker extends Worker {

    private final Context context;

    public OtcWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    //Schedule work
    public static void schedule(Context context) {
        String tag = "com.dranevia.tamilcalendar.otc_worker";
        if(!isWorkScheduled(tag, context)) {
            WorkManager.getInstance(context)
                    .enqueueUniquePeriodicWork(tag, ExistingPeriodicWorkPolicy.KEEP, buildPeriodicRequest());
        }
    }

    private static PeriodicWorkRequest buildPeriodicRequest() {
        // A 16-minute period with a 15-minute flex lets each run fall in the last 15 minutes of
        // every period, after a first delay of 3 minutes.
        return new PeriodicWorkRequest.Builder(OtcWorker.class,
                16, TimeUnit.MINUTES,
                15, TimeUnit.MINUTES)
                .setInitialDelay(3, TimeUnit.MINUTES)
                .build();
    }

    public static boolean isWorkScheduled(String tag, Context context) {
        WorkManager workManager = WorkManager.getInstance(context);
        Future<List<WorkInfo>> statuses = workManager.getWorkInfosForUniqueWork(tag);
        boolean running = false;
        try {
            // get blocks the calling thread until WorkManager answers; a failure counts as not
            // scheduled.
            List<WorkInfo> workInfoList = statuses.get();
            for (WorkInfo workInfo : workInfoList) {
                WorkInfo.State state = workInfo.getState();
                // running is overwritten on each pass, so the answer follows the last WorkInfo
                // listed; an empty list gives false.
                running = state == WorkInfo.State.RUNNING | state == WorkInfo.State.ENQUEUED;
            }
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            return false;
        }
        return running;
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            Thread.sleep(10000);
            try {
                DataSyncTask imageLoader = new DataSyncTask(context);
                imageLoader.initialize();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // Success is returned even after an exception, so WorkManager never retries a failed run
        // and simply waits for the next period.
        return Result.success();
    }
}
