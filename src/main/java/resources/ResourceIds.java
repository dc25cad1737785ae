/*
 * Holds a fixed integer resource id for a theme as a compile-time constant.
 */
package resources;

public abstract class ResourceIds {
    public static final int THEME_RESOURCE = 2131623975;
}
