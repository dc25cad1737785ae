/*
 * Builds AppUpdateOptions while tracking which properties were set in a bit mask, and refuses to
 * build until both are set.
 */
package app.appupdate;

final class AppUpdateOptionsBuilder extends UpdateOptions.Builder {
    /**
     * Bit 1 records appUpdateType and bit 2 records allowAssetPackDeletion; the value 3 means both
     * are set.
     */
    private byte setPropertyFlags;

    private int appUpdateType;
    private boolean allowAssetPackDeletion;

    @Override
    public final UpdateOptions build() {
        // Names every missing property; for example, flags of 1 throw "Missing required
        // properties: allowAssetPackDeletion".
        if (setPropertyFlags != 3) {
            StringBuilder builder = new StringBuilder();
            if ((setPropertyFlags & 1) == 0) {
                builder.append(" appUpdateType");
            }
            if ((setPropertyFlags & 2) == 0) {
                builder.append(" allowAssetPackDeletion");
            }
            throw new IllegalStateException("Missing required properties:".concat(builder.toString()));
        }
        return new AppUpdateOptions(appUpdateType, allowAssetPackDeletion, null);
    }

    @Override
    public final UpdateOptions.Builder setAllowAssetPackDeletion(boolean allowAssetPackDeletion) {
        this.allowAssetPackDeletion = allowAssetPackDeletion;
        setPropertyFlags = (byte) (setPropertyFlags | 2);
        return this;
    }

    /**
     * Not declared on UpdateOptions.Builder, so only code holding this concrete type, such as
     * UpdateOptions.builder, can set the type.
     */
    public final UpdateOptions.Builder setAppUpdateType(int appUpdateType) {
        this.appUpdateType = appUpdateType;
        setPropertyFlags = (byte) (setPropertyFlags | 1);
        return this;
    }
}
