/*
 * Root of the dependency graph; it hands out the shared AppUpdateManager.
 */
package app.appupdate;

public interface UpdateComponent {

    AppUpdateManager getUpdateManager();
}
