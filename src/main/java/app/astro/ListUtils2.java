package app.astro;

import java.util.List;

/**
 * The {@code ListUtils2} class consists exclusively of static methods that return
 * Lists.
 */

public abstract class ListUtils2 {

    /**
     * Wraps a single object in a list.
     *
     * @param obj the element to put in the list.
     * @return a list holding only {@code obj}.
     */

    public static List toList(Object obj) {
        // obj goes in as the single element of a new array, even when it is null.
        return java.util.Arrays.asList(new Object[]{obj});
    }
}
