/*
 * Keeps a fixed two-way table between three Priority constants and the ints 0, 1 and 2, built once
 * in a static block. toValue reads the HashMap, and fromValue reads the SparseArray filled from
 * it.
 */
package app.priority;

import com.google.android.datatransport.Priority;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Set;

// Maps each Priority to an integer value and back.
@SuppressWarnings("unchecked")
public abstract class PriorityMapping {

    private static SparseArray valueToPriority;
    private static HashMap priorityToValue;

    static {
        valueToPriority = new SparseArray();
        priorityToValue = new HashMap();

        priorityToValue.put(Priority.DEFAULT, Integer.valueOf(0));
        priorityToValue.put(Priority.VERY_LOW, Integer.valueOf(1));
        priorityToValue.put(Priority.HIGHEST, Integer.valueOf(2));

        Set priorityValues = priorityToValue.keySet();

        // The SparseArray is filled from the HashMap's own entries, so the two directions agree;
        // for example, HIGHEST gives 2 and 2 gives HIGHEST.
        for (Object priority : priorityValues) {
            valueToPriority.append(((Integer) priorityToValue.get(priority)).intValue(),
                    priority);
        }
    }

    public static int toValue(Priority priority) {
        Integer value = (Integer) priorityToValue.get(priority);

        // Any Priority other than the three put above, or null, ends here.
        if (value == null) {
            throw new IllegalStateException("PriorityMapping is missing known Priority value "
                    + priority);
        }

        return value.intValue();
    }

    public static Priority fromValue(int value) {
        Priority priority = (Priority) valueToPriority.get(value);

        // Any int other than 0, 1 or 2 ends here.
        if (priority == null) {
            throw new IllegalArgumentException("Unknown Priority for value " + value);
        }

        return priority;
    }
}
