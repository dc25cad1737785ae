/*
 * Turns two Calendar values into a Period and a day total, putting the earlier date first so every
 * field is zero or positive. Only the calendar date is used, so the time of day on either Calendar
 * plays no part.
 */
package app.dallalio;

import java.time.LocalDate;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;

/**
 * The span between two dates, whichever comes first: whole years, months and days, and the
 * total number of days.
 */
public class EventSelectionListener {
    private final int years, months, days;
    private final long totalDays;

    private EventSelectionListener(LocalDate from, LocalDate to) {
        Period period = Period.between(from, to);
        years = period.getYears();
        months = period.getMonths();
        days = period.getDays();
        totalDays = ChronoUnit.DAYS.between(from, to);
    }

    private static LocalDate toDate(Calendar c) {
        // Calendar months run 0–11 and LocalDate months run 1–12, hence the +1: a Calendar in
        // January has MONTH 0 and becomes month 1.
        return LocalDate.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    public static EventSelectionListener between(Calendar first, Calendar second) {
        LocalDate a = toDate(first), b = toDate(second);
        // The order the caller passes the dates in does not change the result. Example: 1 March
        // and 31 January of a non-leap year give 0 years, 1 month, 1 day and 29 total days.
        return a.isAfter(b) ? new EventSelectionListener(b, a) : new EventSelectionListener(a, b);
    }

    public int getYears() { return years; }
    public int getMonths() { return months; }
    public int getDays() { return days; }
    public long getTotalDays() { return totalDays; }
}
