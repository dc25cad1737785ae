/*
 * Exposes a single int constant, set once when the class is initialized.
 */
package app.res;

public abstract class ResourceIds
{
    public static final int resourceId;

    static
    {
        resourceId = 2131428038;
    }
}
