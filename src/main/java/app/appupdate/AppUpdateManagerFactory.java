/*
 * Returns the manager from the process-wide component, building it on first use.
 */
package app.appupdate;

import android.content.Context;

public abstract class AppUpdateManagerFactory {
    public static AppUpdateManager create(Context context) {
        return UpdateComponentHolder.getComponent(context).getUpdateManager();
    }
}
