/*
 * Value implementation of UpdateOptions holding an update type and an asset-pack-deletion flag,
 * with equality, hashing and text built from both fields.
 */
package app.appupdate;

import kotlin.jvm.internal.DefaultConstructorMarker;

final class AppUpdateOptions extends UpdateOptions {
    private final int appUpdateType;
    private final boolean allowAssetPackDeletion;

    @Override
    public final boolean isAllowAssetPackDeletion() {
        return allowAssetPackDeletion;
    }

    @Override
    public final int getAppUpdateType() {
        return appUpdateType;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any UpdateOptions, not only this class, and compares both fields through their
        // getters.
        if (o instanceof UpdateOptions) {
            UpdateOptions options = (UpdateOptions) o;
            if (appUpdateType == options.getAppUpdateType() && allowAssetPackDeletion == options.isAllowAssetPackDeletion()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Mixes the type with the 1000003 multiplier and XORs in 1231 for true or 1237 for false,
        // the constants Boolean.hashCode uses, so equal field pairs hash alike.
        return ((appUpdateType ^ 1000003) * 1000003) ^ (true != allowAssetPackDeletion ? 1237 : 1231);
    }

    @Override
    public final String toString() {
        return "AppUpdateOptions{appUpdateType=" + appUpdateType + ", allowAssetPackDeletion=" + allowAssetPackDeletion + "}";
    }

    /**
     * The marker argument is ignored; the builder passes null.
     */
    AppUpdateOptions(int appUpdateType, boolean allowAssetPackDeletion, DefaultConstructorMarker constructorMarker) {
        this.appUpdateType = appUpdateType;
        this.allowAssetPackDeletion = allowAssetPackDeletion;
    }
}
