/*
 * Holds one integer resource identifier for a theme style as a constant.
 */
package R;

public abstract class ResourceIds {

    public static final int THEME_STYLE = 2131951645;
}
