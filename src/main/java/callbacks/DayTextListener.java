package callbacks;

import android.content.res.ColorStateList;

/**
 * Host of WeekFragment: told which hour text was tapped and its colours, to show its details.
 */
public interface DayTextListener {
    void onDayTextSelected(String text, ColorStateList color);
}
