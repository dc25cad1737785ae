/*
 * Holds a snapshot of one update-availability reply: version, status, download progress, timing
 * and four pending intents, created through the static create factory. getPendingIntent picks the
 * intent that matches an UpdateOptions' update type, and isUpdateTypeAllowed reports whether one
 * exists. The manager uses markIntentStarted and isIntentStarted so that one snapshot launches at
 * most one flow. The started flag is the only field that changes after construction.
 */
package app.appupdate;

import android.app.PendingIntent;

import java.util.Map;

public class AppUpdateInfo {
    private boolean intentStarted = false;   // to insure we never start more than one intent

    private final int updatePriority;
    private final int installStatus;
    /**
     * Boxed, so it can hold null as well as a day count.
     */
    private final Integer clientVersionStalenessDays;
    private final int updateAvailability;
    private final long totalBytesToDownload;
    private final long bytesDownloaded;
    private final long elapsedMillis;
    private final long deadlineMillis;
    private final int availableVersionCode;
    private final String packageName;
    private final PendingIntent flexibleIntent;
    private final PendingIntent immediateIntent;
    private final PendingIntent flexibleDeadlineIntent;
    private final PendingIntent immediateDeadlineIntent;

    private final Map assetPackStates;

    /**
     * Private, so instances come only from create.
     */
    private AppUpdateInfo(
            String packageName,
            int availableVersionCode,
            int installStatus,
            int updateAvailability,
            Integer clientVersionStalenessDays,
            int updatePriority,
            long bytesDownloaded,
            long totalBytesToDownload,
            long deadlineMillis,
            long elapsedMillis,
            PendingIntent immediateIntent,
            PendingIntent flexibleIntent,
            PendingIntent immediateDeadlineIntent,
            PendingIntent flexibleDeadlineIntent,
            Map assetPackStates
    )
    {
        this.packageName = packageName;
        this.availableVersionCode = availableVersionCode;
        this.installStatus = installStatus;
        this.updateAvailability = updateAvailability;
        this.clientVersionStalenessDays = clientVersionStalenessDays;
        this.updatePriority = updatePriority;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
        this.deadlineMillis = deadlineMillis;
        this.elapsedMillis = elapsedMillis;
        this.immediateIntent = immediateIntent;
        this.flexibleIntent = flexibleIntent;
        this.immediateDeadlineIntent = immediateDeadlineIntent;
        this.flexibleDeadlineIntent = flexibleDeadlineIntent;

        this.assetPackStates = assetPackStates;
    }

    /**
     * Same parameter order as the constructor. The four intents are taken as immediate, flexible,
     * immediate-deadline, flexible-deadline, which differs from the field declaration order, so
     * callers must follow this order.
     */
    public static AppUpdateInfo create(
            String packageName,
            int availableVersionCode,
            int installStatus,
            int updateAvailability,
            Integer clientVersionStalenessDays,
            int updatePriority,
            long bytesDownloaded,
            long totalBytesToDownload,
            long deadlineMillis,
            long elapsedMillis,
            PendingIntent immediateIntent,
            PendingIntent flexibleIntent,
            PendingIntent immediateDeadlineIntent,
            PendingIntent flexibleDeadlineIntent,
            Map assetPackStates
    ){
        return new AppUpdateInfo(packageName,
                availableVersionCode,
                installStatus,
                updateAvailability,
                clientVersionStalenessDays,
                updatePriority,
                bytesDownloaded,
                totalBytesToDownload,
                deadlineMillis,
                elapsedMillis,
                immediateIntent,
                flexibleIntent,
                immediateDeadlineIntent,
                flexibleDeadlineIntent,
                assetPackStates);
    }


    /**
     * True only when the options allow asset pack deletion and the elapsed time has reached the
     * deadline. For example, deadline 5000 with elapsed 5000 gives true, and elapsed 4999 gives
     * false.
     */
    private final boolean isDeadlineReached(UpdateOptions inAppUpdateOptions) {
        return inAppUpdateOptions.isAllowAssetPackDeletion() && (deadlineMillis <= elapsedMillis);
    }

    public int getUpdateAvailability() {
        return updateAvailability;
    }

    /**
     * False when no intent can be produced for the options' type, including any type other than 0
     * or 1.
     */
    public boolean isUpdateTypeAllowed(UpdateOptions inAppUpdateOptions) {
        return getPendingIntent(inAppUpdateOptions) != null;
    }

    public int getInstallStatus() {
        return installStatus;
    }

    /**
     * Type 0 selects the flexible pair and type 1 the immediate pair. The plain intent wins when
     * it is non-null. The deadline variant is returned only when the plain one is null and
     * isDeadlineReached holds. For example, type 1 with immediateIntent null, deletion allowed,
     * deadline 100 and elapsed 200 returns immediateDeadlineIntent. Every other case ends in null.
     */
    final PendingIntent getPendingIntent(UpdateOptions inAppUpdateOptions) {
        int appUpdateType = inAppUpdateOptions.getAppUpdateType();

        if (appUpdateType == 0){
            if (flexibleIntent != null) return flexibleIntent;
            if (isDeadlineReached(inAppUpdateOptions)) return flexibleDeadlineIntent;
        }
        if (appUpdateType == 1){
            if (immediateIntent != null) return immediateIntent;
            if (isDeadlineReached(inAppUpdateOptions)) return immediateDeadlineIntent;
        }
        return null;
    }

    /**
     * Never cleared, so once the manager has launched from this snapshot, later launch attempts
     * with it return false and fresh info must be requested.
     */
    final void markIntentStarted() { intentStarted = true; }

    final boolean isIntentStarted() { return intentStarted; }

}
