package app.astro;

import java.util.List;

public abstract class ListHelper {
    /**
     * Wraps item in a one-element array, null included, and passes it on.
     */
    public static List wrapAsList(Object item) {
        return androidx.core.graphics.w_2.a(new Object[]{item});
    }
}
