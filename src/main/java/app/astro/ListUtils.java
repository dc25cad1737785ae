/*
 * Wraps any single object, null included, in a fixed-size one-element list.
 */
package app.astro;

import java.util.List;

public abstract class ListUtils {
    public static List wrapAsList(Object item) {
        return java.util.Arrays.asList(new Object[]{item});
    }
}
