/*
 * Turns a date of birth, typed as dd-MM-yyyy or chosen in a date picker, into an age breakdown and
 * a countdown to the next birthday on one screen. onCreateView binds the views and wires the date
 * field, whose text watcher inserts and strips dashes while the user types, plus the calculate,
 * clear and picker controls. onCalculateClick parses and checks the text into birthCalendar, then
 * showAgeBreakdown fills the total counts and calls computeMonthDayDiff. That method stores the
 * months and days to the next birthday in the extra fields and hands both instants to
 * updateSummary, which calls updateProgress. Each count is drawn by an apply…Span helper that
 * bolds and enlarges the number between its marker tags.
 */
package app.dallalio;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.filippudak.ProgressPieView.ProgressPieView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import com.dranevia.tamilcalendar.R;

/**
 * The view fields are filled in onCreateView, so every handler below assumes that method has
 * already run.
 */
public class AgeCalculatorFragment extends Fragment {
    /**
     * Read from the ENGLISH_VIEW preference in onCreateView and used only to choose the title
     * string.
     */
    private boolean englishView;
    View rootView;
    private TextView totalDaysText;
    private TextView summaryText;
    private AppCompatEditText dateEditText;
    private TextView yearsText;
    private TextView hoursText;
    private TextView minutesText;
    private TextView secondsText;
    private TextView remainingDaysText;
    private RelativeLayout resultLayout;
    private RelativeLayout dateLayout;
    private View resultView;
    private TextView yearsSmallText;
    /**
     * Reset to the current instant on each calculate click; showAgeBreakdown, onCalculateClick and
     * updateSummary compare its date fields with birthCalendar.
     */
    private Calendar todayCalendar;
    private ImageView pickerIcon;
    /**
     * Holds the chosen birth date, written by onDatePicked and onCalculateClick. Only year, month
     * and day are set there, so its time of day stays the one it had when onCreateView created it.
     */
    private Calendar birthCalendar;
    /**
     * Last text of the date field, refreshed both by the text watcher and by onCalculateClick.
     */
    private String dateInput;
    private TextView titleText;
    private TextView daysText;
    private Button clearButton;
    private Button calculateButton;
    private TextView totalMonthsText;
    private TextView weeksText;
    private ProgressPieView progressPie;
    private ImageView headerImage;
    private TextView monthLabelText;
    private TextView monthsText;
    /**
     * Months and days from today to the next birthday, written by computeMonthDayDiff and read by
     * updateSummary to choose the summary wording; extraYears is only ever set to zero.
     */
    int extraDays = 0, extraMonths = 0, extraYears = 0;
    /**
     * Set in updateSummary: tMills is the millisecond gap from now to the next birthday, days is
     * that gap in fractional days, and percent is that gap as a share of 365 days. days must be
     * set before updateProgress reads it.
     */
    private long tMills;
    private float days;
    private float percent;
    /**
     * Whole days left: days rounded, then reduced by one, so 73.0 days gives 72.
     */
    private int daysLeft;

    /**
     * Builds date-only copies of today and the birth date, gets their difference from
     * EventSelectionListener.between and derives the total counts from it. computeMonthDayDiff
     * runs before the spans are written, so the countdown summary is ready when the panels appear.
     * For 10000 total days the totals are 1428 weeks, 240000 hours, 14400000 minutes and 864000000
     * seconds.
     */
    private void showAgeBreakdown() {
        // set(year, month, day) leaves the hour, minute and second from getInstance, so both
        // copies share the current time of day and differ only by date.
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.set(todayCalendar.get(Calendar.YEAR), todayCalendar.get(Calendar.MONTH), todayCalendar.get(Calendar.DAY_OF_MONTH));
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.set(birthCalendar.get(Calendar.YEAR), birthCalendar.get(Calendar.MONTH), birthCalendar.get(Calendar.DAY_OF_MONTH));
        // startCalendar is today and endCalendar the birth date; the years, months, days and total
        // days read below all come from this result.
        EventSelectionListener dateDiff = EventSelectionListener.between(startCalendar, endCalendar);
        computeMonthDayDiff(birthCalendar.get(Calendar.MONTH), birthCalendar.get(Calendar.YEAR), birthCalendar.get(Calendar.DATE));
        // The cast applies to getTotalDays() before the division, so this is integer division
        // rounding down: 10000 days gives 1428 weeks.
        long totalWeeks = (int) dateDiff.getTotalDays() / 7;
        // For example, 25 years and 4 months gives 25 * 12 + 4 = 304 months.
        long totalMonths = dateDiff.getYears() * 12L + dateDiff.getMonths();
        // The long literals keep these products in long arithmetic; seconds for 30000 days are
        // 2592000000, which is beyond the int range.
        long totalHours = dateDiff.getTotalDays() * 24L;
        long totalMinutes = dateDiff.getTotalDays() * 24L * 60L;
        long totalSeconds = dateDiff.getTotalDays() * 24L * 60L * 60L;
            // Counts of 0 and 1 both take the singular word, so a birth date of today shows "0
            // Year". The markers wrap the number so the helper knows which part to bold.
            if (dateDiff.getYears() <= 1) {
                applyYearsSpan("<SPAN>" + dateDiff.getYears() + "</SPAN> Year");
            } else {
                applyYearsSpan("<SPAN>" + dateDiff.getYears() + "</SPAN> Years ");
            }

            if (dateDiff.getMonths() <= 1) {
                applyMonthsSpan("<SPAN1>" + dateDiff.getMonths() + "</SPAN1> Month ");
            } else {
                applyMonthsSpan("<SPAN1>" + dateDiff.getMonths() + "</SPAN1> Months ");
            }

            if (dateDiff.getDays() <= 1) {
                applyDaysSpan("<SPAN2>" + dateDiff.getDays() + "</SPAN2> Day ");
            } else {
                applyDaysSpan("<SPAN2>" + dateDiff.getDays() + "</SPAN2> Days ");
            }


        // Here show month
        if (totalMonths <= 1) {
            applyTotalMonthsSpan("<SPAN3>" + totalMonths + "</SPAN3> Month ");
        } else {
            applyTotalMonthsSpan("<SPAN3>" + totalMonths + "</SPAN3> Months ");
        }

        if (totalWeeks <= 1) {
            applyWeeksSpan("<SPAN4>" + totalWeeks + "</SPAN4> Week ");
        } else {
            applyWeeksSpan("<SPAN4>" + totalWeeks + "</SPAN4> Weeks ");
        }

        // Days
        if (dateDiff.getTotalDays() <= 1) {
            applyTotalDaysSpan("<SPAN5>" + dateDiff.getTotalDays() + "</SPAN5> Day ");
        } else {
            applyTotalDaysSpan("<SPAN5>" + dateDiff.getTotalDays() + "</SPAN5> Days ");
        }

        // Hours
        if (totalHours <= 1) {
            applyHoursSpan("<SPAN6>" + totalHours + "</SPAN6> Hr ");
        } else {
            applyHoursSpan("<SPAN6>" + totalHours + "</SPAN6> Hrs ");
        }

        // Minutes
        if (totalMinutes <= 1) {
            applyMinutesSpan("<SPAN7>" + totalMinutes + "</SPAN7> Minute");
        } else {
            applyMinutesSpan("<SPAN7>" + totalMinutes + "</SPAN7> Mins");
        }

        // Seconds
        if (totalSeconds <= 1) {
            applySecondsSpan("<SPAN8>" + totalSeconds + "</SPAN8> Second ");
        } else {
            applySecondsSpan("<SPAN8>" + totalSeconds + "</SPAN8> Secs");
        }


        // The panels are revealed only after every text has been set, and the soft keyboard left
        // open from typing the date is closed.
        resultLayout.setVisibility(View.VISIBLE);
        resultView.setVisibility(View.VISIBLE);
        hideKeyboard();


    }

    /**
     * Counts months and days from today to the next birthday into the extra fields, then passes
     * both instants to updateSummary. birthdayCal starts as the current instant with the birth day
     * and month moved into this year, so both calendars share the time of day up to the moment
     * between the two getInstance calls. If the two instants are exactly equal, neither branch
     * runs and the extra fields keep their earlier values.
     */
    private void computeMonthDayDiff(int month, int year, int day_of_month) {
        Calendar todayCalMain = Calendar.getInstance();
        Calendar birthdayCal = Calendar.getInstance();
        birthdayCal.set(Calendar.DAY_OF_MONTH, day_of_month);
        birthdayCal.set(Calendar.MONTH, month);
        birthdayCal.set(Calendar.YEAR, (todayCalMain.get(Calendar.YEAR)));

        // here checking the today date with the birthday
        if (todayCalMain.before(birthdayCal)) {
            int todayDay = todayCalMain.get(Calendar.DATE);
            int daysToMonthEnd = todayCalMain.getActualMaximum(Calendar.DATE);
            int todayMonth = todayCalMain.get(Calendar.MONTH);
            daysToMonthEnd = daysToMonthEnd - todayDay;
            int birthdayMonth = birthdayCal.get(Calendar.MONTH);
            int birthdayDay = birthdayCal.get(Calendar.DAY_OF_MONTH);
            // The same day and month can reach this branch only when birthdayCal's instant is a
            // few milliseconds after todayCalMain.
            if (todayDay == (birthdayDay) && todayMonth == birthdayMonth) {
                extraDays = 0;
                extraMonths = 0;
                extraYears = 0;
            } else {
                if (todayMonth == birthdayMonth) {
                    // Today the 10th and the birthday the 25th of the same month give 25 - 1 - 10
                    // = 14 days and no months.
                    extraDays = birthdayDay - 1 - todayDay;
                    extraYears = 0;
                    extraMonths = 0;
                } else {
                    // Days left in this month plus the days before the birthday in its own month,
                    // with only the months strictly between counted. Today March 10 (31 days) and
                    // a June 5 birthday give 21 + 4 = 25 days and 5 - 1 - 2 = 2 months.
                    extraDays = daysToMonthEnd + (birthdayDay - 1);
                    extraMonths = birthdayMonth - 1 - todayMonth;
                    extraYears = 0;
                    // A day count of 30 or more carries one month, so 33 becomes 1 month and 3
                    // days.
                    if (extraDays >= 30) {
                        extraDays = extraDays - 30;
                        extraMonths = extraMonths + 1;
                    }
                }
            }
        } else if (todayCalMain.after(birthdayCal)) {
            int todayDay = todayCalMain.get(Calendar.DATE);
            int daysInMonth = todayCalMain.getActualMaximum(Calendar.DATE);
            int todayMonth = todayCalMain.get(Calendar.MONTH);
            // The birth day and month are set again after adding the year, so the target uses them
            // as given even where add adjusted the day, as can happen for 29 February.
            birthdayCal.add(Calendar.YEAR, 1);
            birthdayCal.set(Calendar.DAY_OF_MONTH, day_of_month);
            birthdayCal.set(Calendar.MONTH, month);

            int birthdayDay = birthdayCal.get(Calendar.DAY_OF_MONTH);
            int birthdayMonth = birthdayCal.get(Calendar.MONTH);
            // Months left in this year after the current one, plus the months before the birth
            // month next year. Today October 20 (month 9) and a March 5 birthday (month 2) give 3
            // + 1 = 4.
            extraMonths = (12 - todayMonth) + (birthdayMonth - 1);

            // The same example with a 31-day October gives 31 - 20 + 4 = 15 days, so the result is
            // 4 months and 15 days.
            extraDays = daysInMonth - todayDay + (birthdayDay - 1);
            if (extraDays >= 30) {
                extraDays = extraDays - 30;
                extraMonths = extraMonths + 1;
            }
        }

        // Only the two instants are passed; updateSummary reads the month and day counts from the
        // fields set above.
        updateSummary(todayCalMain.getTimeInMillis(), birthdayCal.getTimeInMillis());
    }

    /**
     * Opens the system date picker at the date in the field when it parses, and at today
     * otherwise. reformatDate parses leniently, so 31-02-2000 opens at 02-03-2000. An unparsable
     * entry yields an empty string whose split has one part, which leaves today.
     */
    private void showDatePicker() {
        final Calendar c = Calendar.getInstance();
        if (!dateEditText.getText().toString().isEmpty()) {
            String startDate = reformatDate(dateEditText.getText().toString());
            String[] dateParts = startDate.split("-");
            if (dateParts.length == 3) {
                c.set(Calendar.DATE, Integer.parseInt(dateParts[0]));
                // The field holds a 1-based month, while Calendar months start at 0.
                c.set(Calendar.MONTH, Integer.parseInt(dateParts[1]) - 1);
                c.set(Calendar.YEAR, Integer.parseInt(dateParts[2]));
            }
        }

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // The callback only forwards to onDatePicked, which writes the chosen date back into the
        // field.
        DatePickerDialog datePicker = new DatePickerDialog(requireActivity(), (view, years, monthOfYear, dayOfMonth) -> AgeCalculatorFragment.this.onDatePicked(view, years, monthOfYear, dayOfMonth), year, month, day);
        // click the first touchable view of the picker
        try {
            // Any failure here, such as an empty touchable list, is only logged so that the dialog
            // still opens.
            View mainView = datePicker.getDatePicker().getTouchables().get(0);
            mainView.performClick();
        }catch (Exception e){
            e.printStackTrace();
        }


        datePicker.show();
    }

    /**
     * percent assumes a 365-day year, so 73 days to go gives 20 on the pie. The pie and the
     * remaining-days text are set first, and the birthday branch then overwrites both.
     */
    private void updateSummary(long todayCalMain, long mainCal) {
         tMills = TimeUnit.MILLISECONDS.toMillis(mainCal - todayCalMain);
         days = tMills / 86400000.0f;
         percent = (days * 100.0f) / 365.0f;

        updateProgress((int) percent);

        // The birth date is compared with todayCalendar as refreshed by onCalculateClick; this
        // check takes precedence over the extra fields.
        if (todayCalendar.get(Calendar.DATE) == birthCalendar.get(Calendar.DATE) && todayCalendar.get(Calendar.MONTH) == birthCalendar.get(Calendar.MONTH)) {
            summaryText.setText(" Today is Your BirthDay ");
            progressPie.setProgress(0);
            remainingDaysText.setText("");
            dateLayout.setVisibility(View.GONE);
            monthLabelText.setVisibility(View.INVISIBLE);

        } else if (extraDays == 0 && extraMonths == 0) {
            // Zero months and zero days means the birthday is the day after today, because both
            // end days are excluded. Today March 31 and an April 1 birthday give 0 + 0 days and 3
            // - 1 - 2 = 0 months.
            summaryText.setText(" Tomorrow is your BirthDay ");
            dateLayout.setVisibility(View.GONE);
            monthLabelText.setVisibility(View.INVISIBLE);

        } else {
            // The remaining branches only choose singular or plural words and show the date
            // panels; the final else takes every other combination, such as 2 months 25 days.
            if (extraMonths == 1 && extraDays == 1) {
                summaryText.setText(extraMonths + " Month " + extraDays + " Day ");
                dateLayout.setVisibility(View.VISIBLE);
                monthLabelText.setVisibility(View.VISIBLE);
            } else if (extraMonths == 1 && extraDays > 1) {
                summaryText.setText(extraMonths + " Month " + extraDays + " Days ");
                dateLayout.setVisibility(View.VISIBLE);
                monthLabelText.setVisibility(View.VISIBLE);
            } else if (extraDays == 1 && extraMonths > 1) {
                summaryText.setText(extraMonths + " Months " + extraDays + " Day ");
                dateLayout.setVisibility(View.VISIBLE);
                monthLabelText.setVisibility(View.VISIBLE);
            } else if (extraDays == 0 && extraMonths > 1) {
                summaryText.setText(extraMonths + " Months ");
                dateLayout.setVisibility(View.VISIBLE);
                monthLabelText.setVisibility(View.VISIBLE);
            } else if (extraDays == 0 && extraMonths == 1) {
                summaryText.setText(extraMonths + " Month ");
                dateLayout.setVisibility(View.VISIBLE);
                monthLabelText.setVisibility(View.VISIBLE);
            } else if (extraMonths == 0 && extraDays > 1) {
                summaryText.setText(extraDays + " Days ");
                dateLayout.setVisibility(View.VISIBLE);
                monthLabelText.setVisibility(View.VISIBLE);
            } else if (extraMonths == 0 && extraDays == 1) {
                summaryText.setText(extraDays + " Day ");
                dateLayout.setVisibility(View.VISIBLE);
                monthLabelText.setVisibility(View.VISIBLE);
            } else {
                summaryText.setText(extraMonths + " Months " + extraDays + " Days ");
                dateLayout.setVisibility(View.VISIBLE);
                monthLabelText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * All marker helpers work the same way. The opening tag's index becomes the start; after that
     * tag is removed, the closing tag's index becomes the end, so both indexes refer to the final
     * string. "<SPAN2>14</SPAN2> Days " gives start 0 and end 2 on "14 Days ". The number is
     * bolded and drawn 1.5 times larger. The view is updated only when both tags are found, and
     * callers ignore the returned string.
     */
    private SpannableString applyDaysSpan(String timeText) {
        int startPos = timeText.indexOf("<SPAN2>");
        timeText = timeText.replace("<SPAN2>", "");
        int endPos = timeText.indexOf("</SPAN2>");
        timeText = timeText.replace("</SPAN2>", "");
        SpannableString smallSpan = new SpannableString(timeText);
        StyleSpan smallSpanStyle = new StyleSpan(Typeface.BOLD);
        if (startPos != -1 && endPos != -1) {
            smallSpan.setSpan(smallSpanStyle, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            smallSpan.setSpan(new RelativeSizeSpan(1.5f), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            daysText.setText(smallSpan);
        }
        return smallSpan;
    }



    /**
     * Same marker scheme with SPAN6 tags and a 1.25 scale, written to hoursText.
     */
    private SpannableString applyHoursSpan(String timeText) {
        int startPos = timeText.indexOf("<SPAN6>");
        timeText = timeText.replace("<SPAN6>", "");
        int endPos = timeText.indexOf("</SPAN6>");
        timeText = timeText.replace("</SPAN6>", "");
        SpannableString smallSpan = new SpannableString(timeText);
        StyleSpan smallSpanStyle = new StyleSpan(Typeface.BOLD);

        if (startPos != -1 && endPos != -1) {
            smallSpan.setSpan(smallSpanStyle, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            smallSpan.setSpan(new RelativeSizeSpan(1.25f), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            hoursText.setText(smallSpan);
        }

        return smallSpan;
    }


    /**
     * Same marker scheme with SPAN7 tags and a 1.25 scale, written to minutesText.
     */
    private SpannableString applyMinutesSpan(String timeText) {
        int startPos = timeText.indexOf("<SPAN7>");
        timeText = timeText.replace("<SPAN7>", "");
        int endPos = timeText.indexOf("</SPAN7>");
        timeText = timeText.replace("</SPAN7>", "");
        SpannableString smallSpan = new SpannableString(timeText);

        StyleSpan smallSpanStyle = new StyleSpan(Typeface.BOLD);
        if (startPos != -1 && endPos != -1) {
            smallSpan.setSpan(smallSpanStyle, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            smallSpan.setSpan(new RelativeSizeSpan(1.25f), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            minutesText.setText(smallSpan);

        }

        return smallSpan;
    }


    /**
     * Same marker scheme with SPAN1 tags and a 1.5 scale, written to monthsText.
     */
    private SpannableString applyMonthsSpan(String monthText) {
        int startPos = monthText.indexOf("<SPAN1>");
        monthText = monthText.replace("<SPAN1>", "");
        int endPos = monthText.indexOf("</SPAN1>");
        monthText = monthText.replace("</SPAN1>", "");
        SpannableString smallSpan = new SpannableString(monthText);
        StyleSpan smallSpanStyle = new StyleSpan(Typeface.BOLD);
        if (startPos != -1 && endPos != -1) {
            smallSpan.setSpan(smallSpanStyle, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            smallSpan.setSpan(new RelativeSizeSpan(1.5f), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            monthsText.setText(smallSpan);
        }
        return smallSpan;
    }


    /**
     * Same marker scheme with SPAN9 tags and a 2.5 scale; the parameter shadows the field of the
     * same name, so the view is reached through this.
     */
    private SpannableString applyRemainingDaysSpan(String remainingDaysText) {
        int startPos = remainingDaysText.indexOf("<SPAN9>");
        remainingDaysText = remainingDaysText.replace("<SPAN9>", "");
        int endPos = remainingDaysText.indexOf("</SPAN9>");
        remainingDaysText = remainingDaysText.replace("</SPAN9>", "");
        SpannableString smallSpan = new SpannableString(remainingDaysText);
        StyleSpan smallSpanStyle = new StyleSpan(Typeface.BOLD);

        if (startPos != -1 && endPos != -1) {
            smallSpan.setSpan(smallSpanStyle, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            smallSpan.setSpan(new RelativeSizeSpan(2.5f), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.remainingDaysText.setText(smallSpan);

        }
        return smallSpan;
    }


    /**
     * SPAN8 tags and a 1.25 scale; the parameter shadows the view field, which is reached through
     * this.
     */
    private SpannableString applySecondsSpan(String secondsText) {
        int startPos = secondsText.indexOf("<SPAN8>");
        secondsText = secondsText.replace("<SPAN8>", "");
        int endPos = secondsText.indexOf("</SPAN8>");
        secondsText = secondsText.replace("</SPAN8>", "");
        SpannableString smallSpan = new SpannableString(secondsText);
        StyleSpan smallSpanStyle = new StyleSpan(Typeface.BOLD);

        if (startPos != -1 && endPos != -1) {
            smallSpan.setSpan(smallSpanStyle, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            smallSpan.setSpan(new RelativeSizeSpan(1.25f), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.secondsText.setText(smallSpan);
        }
        return smallSpan;
    }

    /**
     * SPAN5 tags and a 1.25 scale, written to totalDaysText.
     */
    private SpannableString applyTotalDaysSpan(String daysText) {
        int startPos = daysText.indexOf("<SPAN5>");
        daysText = daysText.replace("<SPAN5>", "");
        int endPos = daysText.indexOf("</SPAN5>");
        daysText = daysText.replace("</SPAN5>", "");
        SpannableString smallSpan = new SpannableString(daysText);

        StyleSpan smallSpanStyle = new StyleSpan(Typeface.BOLD);
        if (startPos != -1 && endPos != -1) {
            smallSpan.setSpan(smallSpanStyle, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            smallSpan.setSpan(new RelativeSizeSpan(1.25f), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            totalDaysText.setText(smallSpan);


        }

        return smallSpan;
    }


    /**
     * SPAN3 tags and a 1.25 scale, written to totalMonthsText.
     */
    private SpannableString applyTotalMonthsSpan(String monthText) {
        int startPos = monthText.indexOf("<SPAN3>");
        monthText = monthText.replace("<SPAN3>", "");
        int endPos = monthText.indexOf("</SPAN3>");
        monthText = monthText.replace("</SPAN3>", "");
        SpannableString smallSpan = new SpannableString(monthText);

        StyleSpan smallSpanStyle = new StyleSpan(Typeface.BOLD);
        if (startPos != -1 && endPos != -1) {
            smallSpan.setSpan(smallSpanStyle, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            smallSpan.setSpan(new RelativeSizeSpan(1.25f), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            totalMonthsText.setText(smallSpan);

        }

        return smallSpan;
    }


    /**
     * SPAN4 tags and a 1.25 scale; the parameter shadows the weeksText field.
     */
    private SpannableString applyWeeksSpan(String weeksText) {
        int startPos = weeksText.indexOf("<SPAN4>");
        weeksText = weeksText.replace("<SPAN4>", "");
        int endPos = weeksText.indexOf("</SPAN4>");
        weeksText = weeksText.replace("</SPAN4>", "");
        SpannableString smallSpan = new SpannableString(weeksText);

        StyleSpan smallSpanStyle = new StyleSpan(Typeface.BOLD);
        if (startPos != -1 && endPos != -1) {
            smallSpan.setSpan(smallSpanStyle, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            smallSpan.setSpan(new RelativeSizeSpan(1.25f), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.weeksText.setText(smallSpan);

        }
        return smallSpan;
    }


    /**
     * Builds two copies of the same text: one at 1.5 scale for yearsText and one at 1.25 for
     * yearsSmallText. The single bold StyleSpan object is attached to both copies.
     */
    private SpannableString applyYearsSpan(String yearsText) {
        int startPos = yearsText.indexOf("<SPAN>");
        yearsText = yearsText.replace("<SPAN>", "");
        int endPos = yearsText.indexOf("</SPAN>");
        yearsText = yearsText.replace("</SPAN>", "");
        SpannableString smallSpan = new SpannableString(yearsText);
        SpannableString mediumSpan = new SpannableString(yearsText);

        StyleSpan smallSpanStyle = new StyleSpan(Typeface.BOLD);

        if (startPos != -1 && endPos != -1) {
            smallSpan.setSpan(smallSpanStyle, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            smallSpan.setSpan(new RelativeSizeSpan(1.5f), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mediumSpan.setSpan(smallSpanStyle, startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mediumSpan.setSpan(new RelativeSizeSpan(1.25f), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            this.yearsText.setText(smallSpan);

            this.yearsSmallText.setText(mediumSpan);



        }
        return smallSpan;
    }

    /**
     * Takes the window token from getView(), so it needs the fragment's view to exist.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Only birthCalendar and the field text change here; the calculation waits for the calculate
     * button. Setting the text runs the field's watcher, which leaves a full dd-MM-yyyy string
     * with dashes at index 2 and 5 unchanged, and any error on the field is cleared.
     */
    private void onDatePicked(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
        birthCalendar.set(Calendar.DATE, dayOfMonth);
        birthCalendar.set(Calendar.MONTH, monthOfYear);
        birthCalendar.set(Calendar.YEAR, year);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String date = sdf.format(birthCalendar.getTime());
        dateEditText.setText(date);
        dateEditText.setError(null);
    }


    /**
     * A tap on the field toggles its focus so that select-all-on-focus applies again.
     */
    private void onDateFieldClick(View v) {
        refocusDateField();
    }

    /**
     * Backspace with nine characters in the field also triggers the refocus. Returning false lets
     * the key's normal deletion go ahead.
     */
    private boolean onDateFieldKey(View v, int keyCode, KeyEvent k) {
        if (keyCode == KeyEvent.KEYCODE_DEL && dateEditText.length() == 9) {
            refocusDateField();

        }
        return false;
    }

    private void onClearClick(View v) {
        resetFields();
    }

    /**
     * Reads the field as day-month-year, so "05-03-1990" becomes day 5, Calendar month 2 and year
     * 1990. The date must pass the strict format check and be no later than today. Any parse
     * exception, such as letters in one part, ends in the same "Enter Correct Date" toast.
     */
    private void onCalculateClick(View v) {
        try {
            todayCalendar = Calendar.getInstance();// gets a calendar using the default time zone and locale.
            int day = todayCalendar.get(Calendar.DATE);
            int month = todayCalendar.get(Calendar.MONTH);
            int year = todayCalendar.get(Calendar.YEAR);

            dateInput = dateEditText.getText().toString();
            String[] dateParts = dateInput.split("-");
            if (dateParts.length == 3) {
                day = Integer.parseInt(dateParts[0]);
                month = Integer.parseInt(dateParts[1]) - 1;
                year = Integer.parseInt(dateParts[2]);
                // The lenient Calendar accepts overflowing parts such as 31-02-2000, and the
                // strict isValidDate check below rejects them.
                birthCalendar.set(year, month, day);

                isValidDate(dateInput);
                if (isValidDate(dateInput)) {
                    // birthCalendar keeps the time of day from its creation, so a birth date equal
                    // to today's date might not compare as before now; the explicit year, month
                    // and day match accepts it anyway.
                    if (birthCalendar.before(todayCalendar) || ((year == todayCalendar.get(Calendar.YEAR)) && (month == todayCalendar.get(Calendar.MONTH)) && (day == todayCalendar.get(Calendar.DATE)))) {
                        showAgeBreakdown();
                    } else {
                            Toast.makeText(requireActivity(), "Date of birth needs to be earlier than the age at date", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(requireActivity(), "Enter Correct Date", Toast.LENGTH_SHORT).show();

                }
            } else {
                Toast.makeText(requireActivity(), "Enter Correct Date", Toast.LENGTH_SHORT).show();

            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(requireActivity(), "Enter Correct Date", Toast.LENGTH_SHORT).show();
        }
    }

    private void onPickerClick(View v) {
        showDatePicker();
    }

    /**
     * Because select-all-on-focus is set in onCreateView, regaining focus selects the whole text.
     * A focused field ends focused again, and an unfocused one ends unfocused.
     */
    private void refocusDateField() {
        if (dateEditText.isFocused()) {
            dateEditText.clearFocus();
            dateEditText.requestFocus();
        } else {
            dateEditText.requestFocus();
            dateEditText.clearFocus();
        }
    }

    /**
     * Resets the input and result texts to empty or zero and hides the result panels;
     * birthCalendar and the extra fields are left as they are.
     */
    private void resetFields() {
        dateEditText.setText("");
        yearsText.setText("0");
        monthsText.setText("0");
        daysText.setText("0");
        summaryText.setText("");
        yearsSmallText.setText("0");
        totalMonthsText.setText("0");
        weeksText.setText("0");
        totalDaysText.setText("0");
        hoursText.setText("0");
        minutesText.setText("0");
        secondsText.setText("0");
        remainingDaysText.setText("");
        progressPie.setProgress(0);
        resultLayout.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);
    }

    /**
     * Draws the pie from the percentage and the days-left count from the days field, which
     * updateSummary must set first; zero and one take the singular word.
     */
    private void updateProgress(int percent) {
        progressPie.setProgress(percent);
        daysLeft = Math.round(days) - 1;
        if (daysLeft <= 1) {
            applyRemainingDaysSpan("<SPAN9>" + daysLeft + "</SPAN9>\n" + " Day ");
        } else {
            applyRemainingDaysSpan("<SPAN9>" + daysLeft + "</SPAN9>\n" + " Days ");
        }
    }

    /**
     * Blank input counts as valid here, but onCalculateClick calls this only after the text has
     * split into three parts, so blank text never reaches it from there. With lenient parsing off,
     * overflow such as 31-02-2000, or 13 as a month, fails.
     */
    private boolean isValidDate(String inDate) {
        if (inDate.trim().equals("")) {
            return true;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        dateFormat.setLenient(false);
        try {
            dateFormat.parse(inDate);
        } catch (ParseException pe) {
            return false;
        }
        return true;
    }


    /**
     * Round-trips the text through the same pattern with default lenient parsing, so overflowing
     * parts are normalised. On failure it logs the error and returns an empty string.
     */
    public String reformatDate(String start_date) {
        Date date = null;
        String formatted = "";
        try {
            SimpleDateFormat parser = new SimpleDateFormat("dd-MM-yyyy");
            date = parser.parse(start_date);
            formatted = new SimpleDateFormat("dd-MM-yyyy").format(date);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return formatted;
    }

    /**
     * Inflates the layout, binds the views, sets the title language from preferences and installs
     * the field listeners. Both calendars are created here, before any handler can read them.
     */
    @Override
    @NonNull
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
      rootView = inflater.inflate(R.layout.fragment_dallalio, container, false);
      headerImage = rootView.findViewById(R.id.header_image);
      headerImage.setImageResource(R.drawable.header_day);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        englishView = prefs.getBoolean("ENGLISH_VIEW", false);


        titleText = rootView.findViewById(R.id.txt_title);
        // A false preference picks the string_english_ben title, and true picks string_english.
        titleText.setText(getResources().getString(englishView == false ? R.string.string_english_ben : R.string.string_english));
        todayCalendar = Calendar.getInstance();
        birthCalendar = Calendar.getInstance();

        dateEditText = rootView.findViewById(R.id.tv_date);
        calculateButton = rootView.findViewById(R.id.btn_calculate);
        clearButton = rootView.findViewById(R.id.btn_clear);


        yearsText = rootView.findViewById(R.id.tv_years);
        monthsText = rootView.findViewById(R.id.tv_months);
        daysText = rootView.findViewById(R.id.tv_days);
        progressPie = rootView.findViewById(R.id.pp);
        summaryText = rootView.findViewById(R.id.tv);
        dateLayout = rootView.findViewById(R.id.RL_date);
        resultLayout = rootView.findViewById(R.id.RL_show);
        resultView = rootView.findViewById(R.id.RL_date_picker);
        // The results stay hidden until a calculation succeeds.
        resultLayout.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);

        yearsSmallText = rootView.findViewById(R.id.tv_years_small);
        totalMonthsText = rootView.findViewById(R.id.tv_months_total);
        weeksText = rootView.findViewById(R.id.tv_weeks);
        totalDaysText = rootView.findViewById(R.id.tv_days_total);
        hoursText = rootView.findViewById(R.id.tv_hours);
        minutesText = rootView.findViewById(R.id.tv_minutes);
        secondsText = rootView.findViewById(R.id.tv_seconds);
        remainingDaysText = rootView.findViewById(R.id.tv_remaining_days);
        monthLabelText = rootView.findViewById(R.id.tv_month_label);



        // Returning false from onCreateActionMode stops the text-selection action mode from
        // starting, so no copy or paste bar appears on the date field. A MultiChoiceModeListener
        // is accepted here because it extends ActionMode.Callback.
        dateEditText.setCustomSelectionActionModeCallback(new AbsListView.MultiChoiceModeListener() {

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });


        // Together with refocusDateField, this makes a tap select the whole date, so typing
        // replaces it.
        dateEditText.setSelectAllOnFocus(true);
        dateEditText.setOnClickListener(v -> onDateFieldClick(v));

        dateEditText.setOnKeyListener((v, keyCode, event) -> onDateFieldKey(v, keyCode, event));

        // Formats the text as it is typed: stray dashes are removed, a dash is appended after the
        // day and the month, and a leading zero is added before a digit that cannot start a
        // two-digit day or month.
        dateEditText.addTextChangedListener(new TextWatcher() {
            // Set by beforeTextChanged when an edit removes characters, so backspacing over a dash
            // does not add it back.
            private boolean deleting;

            public void afterTextChanged(Editable s) {
                try {
                    String typed = String.valueOf(s);
                    if (!typed.isEmpty()) {
                        StringBuilder edited = new StringBuilder(String.valueOf(typed));
                        // Because && binds tighter than ||, each condition means a dash at the
                        // given index, or a dot or slash at index 0. The chain removes only the
                        // first match: a leading dash, dot or slash, or a dash at index 1, 3, 4,
                        // 6, 7, 8 or 9, which keeps the dashes at 2 and 5. Each setText runs this
                        // watcher again, so further matches are removed in later passes.
                        if (edited.length() > 0 && String.valueOf(edited.charAt(0)).equalsIgnoreCase("-") || String.valueOf(edited.charAt(0)).equalsIgnoreCase(".") || String.valueOf(edited.charAt(0)).equalsIgnoreCase("/")) {
                            edited.deleteCharAt(0);
                            dateEditText.setText(String.valueOf(edited));
                        } else if (edited.length() > 1 && String.valueOf(edited.charAt(1)).equalsIgnoreCase("-") || String.valueOf(edited.charAt(0)).equalsIgnoreCase(".") || String.valueOf(edited.charAt(0)).equalsIgnoreCase("/")) {
                            edited.deleteCharAt(1);
                            dateEditText.setText(String.valueOf(edited));
                        } else if (edited.length() > 3 && String.valueOf(edited.charAt(3)).equalsIgnoreCase("-") || String.valueOf(edited.charAt(0)).equalsIgnoreCase(".") || String.valueOf(edited.charAt(0)).equalsIgnoreCase("/")) {
                            edited.deleteCharAt(3);
                            dateEditText.setText(String.valueOf(edited));
                        } else if (edited.length() > 4 && String.valueOf(edited.charAt(4)).equalsIgnoreCase("-") || String.valueOf(edited.charAt(0)).equalsIgnoreCase(".") || String.valueOf(edited.charAt(0)).equalsIgnoreCase("/")) {
                            edited.deleteCharAt(4);
                            dateEditText.setText(String.valueOf(edited));
                        } else if (edited.length() > 6 && String.valueOf(edited.charAt(6)).equalsIgnoreCase("-") || String.valueOf(edited.charAt(0)).equalsIgnoreCase(".") || String.valueOf(edited.charAt(0)).equalsIgnoreCase("/")) {
                            edited.deleteCharAt(6);
                            dateEditText.setText(String.valueOf(edited));
                        } else if (edited.length() > 7 && String.valueOf(edited.charAt(7)).equalsIgnoreCase("-") || String.valueOf(edited.charAt(0)).equalsIgnoreCase(".") || String.valueOf(edited.charAt(0)).equalsIgnoreCase("/")) {
                            edited.deleteCharAt(7);
                            dateEditText.setText(String.valueOf(edited));
                        } else if (edited.length() > 8 && String.valueOf(edited.charAt(8)).equalsIgnoreCase("-") || String.valueOf(edited.charAt(0)).equalsIgnoreCase(".") || String.valueOf(edited.charAt(0)).equalsIgnoreCase("/")) {
                            edited.deleteCharAt(8);
                            dateEditText.setText(String.valueOf(edited));
                        } else if (edited.length() > 9 && String.valueOf(edited.charAt(9)).equalsIgnoreCase("-") || String.valueOf(edited.charAt(0)).equalsIgnoreCase(".") || String.valueOf(edited.charAt(0)).equalsIgnoreCase("/")) {
                            edited.deleteCharAt(9);
                            dateEditText.setText(String.valueOf(edited));
                        }

                        // Keeps the cursor at the end of the text after any rewrite above.
                        dateEditText.setSelection(dateEditText.getText().length());
                    }
                    dateInput = dateEditText.getText().toString();
                    // Typing "12" appends a dash to give "12-", and "12-03" becomes "12-03-". The
                    // appended dash runs the watcher again at length 3 or 6, where no other step
                    // fires.
                    if (!deleting && (dateInput.length() == 2 || dateInput.length() == 5)) {
                        dateEditText.append("-");
                    } else if (dateInput.length() == 1) {
                        if (Integer.parseInt(String.valueOf(dateInput.charAt(0))) >= 4) {
                            s.replace(0, 0, "0");
                        }
                    } else if (dateInput.length() == 4) {
                        if (Integer.parseInt(String.valueOf(dateInput.charAt(3))) >= 2) {
                            s.replace(3, 3, "0");
                        }
                    }
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            }

            // after < count means the edit replaces more characters than it inserts, which is the
            // case for a deletion.
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                deleting = after < count;
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        clearButton.setOnClickListener( v -> onClearClick(v));

        calculateButton.setOnClickListener(v -> onCalculateClick(v));

        pickerIcon = rootView.findViewById(R.id.iv_drop);
        pickerIcon.setOnClickListener(v-> onPickerClick(v));
        return rootView;
    }
}
