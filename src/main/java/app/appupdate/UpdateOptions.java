/*
 * Describes an update request by its type and whether asset pack deletion is allowed, and offers
 * factories for building it.
 */
package app.appupdate;

public abstract class UpdateOptions {

  public abstract boolean isAllowAssetPackDeletion();

  public abstract int getAppUpdateType();

  /**
   * Returns options for the given type with deletion off; for example, createOptions(1) equals any
   * options of type 1 with false.
   */
  public static UpdateOptions createOptions(int inAppUpdateType)
  {
    return builder(inAppUpdateType).build();
  }

  /**
   * Both required properties are already set, so build never throws for a missing property.
   * Callers may still change the deletion flag before building.
   */
  public static Builder builder(int inAppUpdateType) {
    AppUpdateOptionsBuilder appUpdateOptionsBuilder = new AppUpdateOptionsBuilder();
    appUpdateOptionsBuilder.setAppUpdateType(inAppUpdateType);
    appUpdateOptionsBuilder.setAllowAssetPackDeletion(false);
    return appUpdateOptionsBuilder;
  }


  public abstract static class Builder {
    public abstract UpdateOptions build();

    public abstract Builder setAllowAssetPackDeletion(boolean allowAssetPackDeletion);
  }
}
