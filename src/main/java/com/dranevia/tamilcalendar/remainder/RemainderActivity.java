/*
 * Lists stored reminders and lets the user add, edit and delete them through dialogs. Reminders
 * come from AppDataStore, which is opened before and closed after each group of calls, and are
 * shown in a list whose rows carry edit and delete buttons. Adding and editing both go through
 * showReminderDialog, which fills the text, a date tag in "d-M-yyyy" form, a time tag in "H:mm"
 * form and two checkboxes. The date and time fields open pickers whose listeners write back into
 * the shared dateText and timeText views. saveReminder checks these values against timestamps
 * taken when the activity was created, then stores the reminder and reloads the list.
 */
package com.dranevia.tamilcalendar.remainder;

import app.birthday.adapter.RemainderAdapter;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ParseException;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dranevia.tamilcalendar.BaseActivity;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.FontScaleHelper;
import com.dranevia.utils.AppDataStore;
import com.drarenex.library.ActionDrareNexListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class RemainderActivity extends BaseActivity {
    /**
     * Incremented on each date-field click so every picker gets a new id, though onCreateDialog
     * ignores the id it is given.
     */
    int dialogId = 1111;
    EditText reminderInput;
    AppDataStore database;
    AnalyticsTracker tracker;
    ActionDrareNexListView listView;
    /**
     * Rows as returned by getRemaindersAroundToday; updateEmptyView reads its size, so it must be
     * reassigned whenever the list is reloaded.
     */
    ArrayList reminders;
    RemainderAdapter adapter;

    Calendar now;

    SimpleDateFormat dateFormat;

    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    /**
     * Created once with the activity's creation time; saveReminder overwrites only day, month and
     * year, so the time of day stays at creation time.
     */
    Calendar selectedDate = Calendar.getInstance();
    /**
     * Fixed at activity creation, so later "today" checks compare against that moment, not the
     * current clock.
     */
    Calendar today = Calendar.getInstance();

    /**
     * Holds the open reminder dialog's date as "d-M-yyyy"; onCreateDialog cannot parse it until
     * showReminderDialog has set it.
     */
    String savedDate = "";
    TextView dateText;
    TextView timeText;
    CheckBox priorCheckBox;
    CheckBox onDateCheckBox;

    private DatePickerDialog.OnDateSetListener dateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                // The tag stores the month 1-based, e.g. day 5 and month index 2 give a tag
                // starting "5-3-", while the label shows the "MMM dd, yyyy" form. savedDate is
                // left unchanged here, so the picker reopens at the date the reminder dialog
                // started with.
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    selectedYear = year;
                    selectedMonth = monthOfYear;
                    selectedDay = dayOfMonth;
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
                    calendar.set(Calendar.MONTH, selectedMonth);
                    calendar.set(Calendar.YEAR, selectedYear);
                    dateText.setTag(selectedDay+"-"+(selectedMonth+1)+"-"+selectedYear);
                    dateText.setText(dateFormat.format(calendar.getTime()));
                }
            };


    private RoundedMinuteTimePickerDialog.OnTimeSetListener timeSetListener =
            new RoundedMinuteTimePickerDialog.OnTimeSetListener() {


                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    view.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
                    // Zero-pads both parts, e.g. hour 9 and minute 0 give the tag "09:00" and the
                    // label "9:00 AM"; saveReminder later parses the tag with "HH:mm".
                    String strHrsToShow = (String.format("%02d", hourOfDay))+":"+(String.format("%02d", minute));
                    timeText.setText(formatTime12h(strHrsToShow));
                    timeText.setTag(strHrsToShow);
                }
            };

    /**
     * Time picker that keeps the minute at zero, so only whole hours can be chosen.
     */
    public static class RoundedMinuteTimePickerDialog extends TimePickerDialog {
        private boolean adjusting = false;

        public RoundedMinuteTimePickerDialog(Context context, int theme, OnTimeSetListener callBack,int hourOfDay, int minute,boolean is24HOfDay) {
            super(context, theme, callBack, hourOfDay, minute, is24HOfDay);
        }

        /**
         * With remainder 0 the value comes back unchanged. Example from showTimePicker: minute 25
         * becomes 85, the remainder 25 is subtracted to give 60, and 60 is turned into 0.
         */
        public static int roundMinute(int minute) {
            int remainder = minute % 60;
            if(remainder != 0) {
                minute -= remainder;
                minute += remainder == 1 ? 60 : 0;
                minute = minute == 60 ? 0 : minute;
            }
            return minute;
        }

        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

            // Minute 59 rolls over into the next hour; the picker always shows whole hours.
            if (minute == 59)
                hourOfDay += 1;
            super.onTimeChanged(view, hourOfDay, minute);
            view.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
            // setCurrentMinute and setCurrentHour can call onTimeChanged again; the flag stops
            // those nested calls from snapping once more.
            if(!adjusting) {
                roundMinute(minute);
                adjusting = true;
                view.setCurrentMinute(0);
                view.setCurrentHour(hourOfDay);
                adjusting = false;
            }
        }
    }

    @Override
    public void onBackPressed(){
        // Lets the base class show its interstitial ad before the activity closes.
        LoadModuleInterstitialAd();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FontScaleHelper fontScaleHelper = new FontScaleHelper(this);
        Configuration configuration = getResources().getConfiguration();
        // Applied before setContentView so the inflated layout uses the adjusted font scale.
        fontScaleHelper.applyFontScale(configuration);
        setContentView(R.layout.activity_remainder);

        tracker = new AnalyticsTracker(this);

        // Restored with the saved state, though no date picker is rebuilt from it, as the
        // reminder dialog it fills is not.
        if (savedInstanceState != null) {
            savedDate = savedInstanceState.getString("date");
        }

        tracker.logUnused("GENERAL_REMAINDER");


        reminderInput = findViewById(R.id.reminderText);

        now = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("MMM dd, yyyy");
        selectedYear = now.get(Calendar.YEAR);
        selectedMonth = now.get(Calendar.MONTH);
        selectedDay = now.get(Calendar.DAY_OF_MONTH);

        reminders = new ArrayList();
        database = new AppDataStore(RemainderActivity.this,RemainderActivity.this);
        database.openDatabase();
        // The initial list; reloadReminders repeats this query after each save or delete.
        reminders = database.getRemaindersAroundToday();
        adapter = new RemainderAdapter(RemainderActivity.this, reminders);
        database.closeDatabase();

        listView = findViewById(R.id.listview_animated_listitem);
        listView.setAdapter(adapter);
        updateEmptyView();

        // Only clicks on the edit and delete buttons reach onListItemClicked.
        listView.setActionListener((View view, View contentView, int position) -> {
            onListItemClicked(view, contentView, position);
        },
                R.id.btn_edit, R.id.btn_delete);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll-state change hides the keyboard opened for the reminder input field.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(reminderInput.getWindowToken(), 0);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        // Expects three dash-separated numbers, day first; month is stored 1-based and converted
        // back to the picker's 0-based index.
        String [] inputDateParts = savedDate.split("-");
        selectedYear = Integer.parseInt(inputDateParts[2]);
        selectedMonth = Integer.parseInt(inputDateParts[1])-1;
        selectedDay = Integer.parseInt(inputDateParts[0]);

        DatePickerDialog dialog = new DatePickerDialog(this, dateSetListener,
                selectedYear, selectedMonth, selectedDay);

        // updateDate sets the same values again after construction.
        dialog.updateDate(selectedYear, selectedMonth, selectedDay);
        // One second before now, so today stays selectable while earlier days are disabled.
        dialog.getDatePicker().setMinDate(System.currentTimeMillis()-1000);
        return dialog;
    }
    /**
     * Blank or whitespace-only input only shows a toast. Otherwise the dialog opens with id "0"
     * and null date and time, so it defaults to today and the current hour. The input is cleared
     * in both cases.
     */
    public void addRemainder(View view){
        String reminderText = reminderInput.getText().toString().trim();
        if(reminderText.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Enter Reminder to add.", Toast.LENGTH_SHORT).show();
        }else{
            showReminderDialog(reminderText, "0",null,null);
        }

        updateEmptyView();
        reminderInput.setText("");
    }

    public void  birthdayView(View view){
        // The current activity is finished first, so leaving the birthday screen does not return
        // here.
        finish();
        Intent intent = new Intent(this,BirthdayActivity.class);
        startActivity(intent);
    }

    /**
     * Converts a 24-hour "H:mm" string to 12-hour form with "K", whose hours run 0 to 11, so
     * "13:00" becomes "1:00 PM". Only exact midnight and noon are rewritten to "12:00 am" and
     * "12:00 pm". A string that does not parse yields "".
     */
    public String formatTime12h(String timeString){
        String formattedTime = "";

        try {
            Date dateObj = new SimpleDateFormat("H:mm").parse(timeString);
            formattedTime = new SimpleDateFormat("K:mm a").format(dateObj);
            if(formattedTime.equalsIgnoreCase("0:00 AM")){
                formattedTime = "12:00 am";
            }
            if(formattedTime.equalsIgnoreCase("0:00 PM")){
                formattedTime = "12:00 pm";
            }
        }  catch (final ParseException | java.text.ParseException e) {
            e.printStackTrace();
        }

        return  formattedTime;
    }

    /**
     * The delete button's tag carries the reminder id, which deleteReminder parses as an int.
     */
    public void showDeleteDialog(Button deleteButton){
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_confirmation_box);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView dialogHeading = dialog.findViewById(R.id.dialog_heading);
        dialogHeading.setText("Are you sure to delete this reminder?");

        Button deleteBtn = dialog.findViewById(R.id.btnYes);
        deleteBtn.setOnClickListener(view -> deleteReminder(deleteButton, dialog, view));

        Button cancelBtn = dialog.findViewById(R.id.btnNo);
        cancelBtn.setOnClickListener(view -> cancelDeleteDialog(dialog, view));

        dialog.show();
    }

    private void deleteReminder(Button deleteButton, Dialog dialog, View view){
        database.openDatabase();
        // Tag is the row's reminder id as set by the adapter; a non-numeric tag throws
        // NumberFormatException.
        database.deleteRemainder(Integer.parseInt(deleteButton.getTag().toString()));
        database.closeDatabase();
        // Reloading also updates the empty view, which onListItemClicked cannot do because it runs
        // before the dialog is answered.
        reloadReminders();
        dialog.dismiss();
    }

    private static void cancelDeleteDialog( Dialog dialog, View view) {
        dialog.dismiss();
    }

    private void onListItemClicked(View view, View contentView, int position){
        if (contentView.getId() == R.id.btn_edit) {
            TextView reminderText = view.findViewById(R.id.txtview_animated);
            database.openDatabase();
            // The text view's tag is the reminder id; only the first row returned is read for the
            // stored date and time.
            ArrayList reminderArray = database.getRemainderById(Integer.parseInt(reminderText.getTag().toString()));
            database.closeDatabase();

            // Passes the date and time exactly as stored, so they must be in "d-M-yyyy" and "H:mm"
            // form for the dialog to parse them.
            showReminderDialog(reminderText.getText().toString(), reminderText.getTag().toString(), (String) ((HashMap) reminderArray.get(0)).get("remainderdate"), (String) ((HashMap) reminderArray.get(0)).get("remaindertime"));
        } else if (contentView.getId() == R.id.btn_delete) {
            Button deleteButton = contentView.findViewById(R.id.btn_delete);
            showDeleteDialog(deleteButton);
        }

        // Runs as soon as the click is handled, before any dialog is confirmed; the list itself
        // only changes later through reloadReminders.
        updateEmptyView();
    }

    private static void cancelReminderDialog( Dialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * A null reminderDate means a new reminder: date defaults to today and time to the hour held
     * in now. Otherwise the stored date and time are shown and the checkboxes are loaded from the
     * database.
     */
    public void showReminderDialog(String reminderText, String reminderId, String reminderDate, String reminderTime){

        final Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.reminder_edit_box);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final EditText updateText = dialog.findViewById(R.id.editedUpdateText);
        updateText.setText(reminderText);

        // These fields are repointed at the newest dialog's views; the pickers and saveReminder
        // read and write them through the fields.
        dateText = dialog.findViewById(R.id.date_text_label);
        timeText = dialog.findViewById(R.id.time_text_label);


        if (reminderDate==null){
            final Calendar saveDateNow = Calendar.getInstance();
            selectedYear = saveDateNow.get(Calendar.YEAR);
            selectedMonth = saveDateNow.get(Calendar.MONTH);
            selectedDay = saveDateNow.get(Calendar.DAY_OF_MONTH);

            dateText.setTag(selectedDay+"-"+(selectedMonth+1)+"-"+selectedYear);
            dateText.setText(dateFormat.format(saveDateNow.getTime()));
        }
        else{
            // Stored dates are "d-M-yyyy", so index 2 is the year and index 1 the 1-based month.
            String [] inputDateParts = reminderDate.split("-");
            final Calendar saveDateNow = Calendar.getInstance();
            selectedYear = Integer.parseInt(inputDateParts[2]);
            selectedMonth = Integer.parseInt(inputDateParts[1])-1;
            selectedDay = Integer.parseInt(inputDateParts[0]);
            saveDateNow.set(Calendar.DAY_OF_MONTH, selectedDay);
            saveDateNow.set(Calendar.MONTH, selectedMonth);
            saveDateNow.set(Calendar.YEAR, selectedYear);
            dateText.setTag(selectedDay+"-"+(selectedMonth+1)+"-"+selectedYear);
            dateText.setText(dateFormat.format(saveDateNow.getTime()));
        }
        // Keeps the dialog's date so the date picker can start from it.
        savedDate = dateText.getTag().toString();

        if (reminderTime==null){
            // now was captured in onCreate, so the default is the hour the activity opened,
            // unpadded, e.g. hour 9 gives "9:00" where the picker listener would write "09:00";
            // both parse with "H:mm".
            String hoursNow = String.valueOf(now.get(Calendar.HOUR_OF_DAY));
            String minsNow = "00";
            reminderTime = hoursNow+":"+minsNow;
            timeText.setText(formatTime12h(reminderTime));
            timeText.setTag(reminderTime);
        }else{
            timeText.setText(formatTime12h(reminderTime));
            timeText.setTag(reminderTime);
        }


        if (reminderDate!=null){
            priorCheckBox = dialog.findViewById(R.id.beforeCheckbox);
            onDateCheckBox = dialog.findViewById(R.id.onCheckbox);

            priorCheckBox.setChecked(false);
            onDateCheckBox.setChecked(false);

            database.openDatabase();
            ArrayList<HashMap> reminderTimes = new ArrayList<>();
            reminderTimes = database.getRemainderReminderTimes(Integer.parseInt(reminderId));
            String beforeRemainder = "N";
            String onRemainder = "N";
            // With no stored rows both flags stay "N" and both boxes stay unchecked.
            if(!reminderTimes.isEmpty()){
                beforeRemainder = (String) ((HashMap) reminderTimes.get(0)).get("prior");
                onRemainder = (String) ((HashMap) reminderTimes.get(0)).get("ondate");
            }

            database.closeDatabase();

            // Only "Y", in either case, checks a box; any other stored value leaves it unchecked.
            if(beforeRemainder.equalsIgnoreCase("Y")){
                priorCheckBox.setChecked(true);
            }
            if(onRemainder.equalsIgnoreCase("Y")){
                onDateCheckBox.setChecked(true);
            }
        }


        Button saveBtn = dialog.findViewById(R.id.savetextId);
        // reminderId travels with the lambda, so saving writes to the reminder the dialog was
        // opened for.
        saveBtn.setOnClickListener(view -> saveReminder(dialog,updateText,reminderId, view));

        Button cancelBtn = dialog.findViewById(R.id.btnNo);
        cancelBtn.setOnClickListener(view -> cancelReminderDialog(dialog, view));

        LinearLayout linear= dialog.findViewById(R.id.date_layout);
        linear.setOnClickListener(view -> onDateFieldClicked(view));

        LinearLayout timeLayout= dialog.findViewById(R.id.time_layout);
        timeLayout.setOnClickListener(view -> onTimeFieldClicked(view));

        // Keeps the keyboard hidden when the dialog appears, even though the text field is
        // prefilled.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        dialog.show();
    }

    /**
     * Checks run in this order: empty text, a date before today, then a timestamp test per checked
     * box. Only when all pass is the reminder stored and the dialog closed; otherwise a toast is
     * shown and the dialog stays open.
     */
    private void saveReminder(Dialog dialog, EditText reminderEditText, String reminderId, View view){

        CheckBox beforeCheckBoxCheckBox = dialog.findViewById(R.id.beforeCheckbox);
        CheckBox onCheckbox = dialog.findViewById(R.id.onCheckbox);

        if(reminderEditText.getText().toString().trim().isEmpty()){
            Toast.makeText(getApplicationContext(), "Enter Reminder to add.", Toast.LENGTH_SHORT).show();
        }else{
            String prior = "N";
            String onDate = "N";
            if(beforeCheckBoxCheckBox.isChecked())
                prior = "Y";
            if(onCheckbox.isChecked())
                onDate = "Y";
            database.openDatabase();
            String strDate = dateText.getTag().toString();
            String [] dateParts = strDate.split("-");

            selectedDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateParts[0]));
            selectedDate.set(Calendar.MONTH, Integer.parseInt(dateParts[1])-1);
            selectedDate.set(Calendar.YEAR, Integer.parseInt(dateParts[2]));

            // Both timestamps carry the activity's creation time of day, so choosing today gives
            // equal values and passes the check below.
            long currentTiemstamp = selectedDate.getTimeInMillis()/1000;
            long todayTimestamp = today.getTimeInMillis()/1000;


            if(currentTiemstamp >= todayTimestamp){

                String dateTimeString = strDate+" "+timeText.getTag().toString();

                DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm");

                Date formattedDate = null;
                try {
                    formattedDate = sdf.parse(dateTimeString);
                } catch (ParseException | java.text.ParseException e) {
                    e.printStackTrace();
                }

                // Seconds since the epoch for the chosen date at the time in the time tag.
                long enteredTimestamp = formattedDate.getTime()/1000;

                // 86400 seconds is one day. Example: opened at 10:00, today at 18:00 is 28800
                // seconds away, so it is rejected when the prior box is checked.
                if(beforeCheckBoxCheckBox.isChecked() && Math.abs(enteredTimestamp - todayTimestamp) <= 86400){
                    Toast.makeText(getApplicationContext(), "Please set reminder for upcoming date & time.", Toast.LENGTH_SHORT).show();
                }else if(onCheckbox.isChecked() && enteredTimestamp < todayTimestamp){
                    Toast.makeText(getApplicationContext(), "Please set reminder for upcoming time.", Toast.LENGTH_SHORT).show();
                }else{
                    // The date and time are taken from the view tags, not the labels, so they are
                    // stored in "d-M-yyyy" and "HH:mm" form.
                    database.saveRemainder(Integer.parseInt(reminderId), reminderEditText.getText().toString().trim(), dateText.getTag().toString(), prior, onDate, timeText.getTag().toString());
                    database.closeDatabase();
                    reloadReminders();
                    dialog.dismiss();
                }


            }
            else{
                Toast.makeText(getApplicationContext(), "Please set reminder for upcoming date", Toast.LENGTH_SHORT).show();
            }

        }
    }

    private void onDateFieldClicked(View view){
        // onCreateDialog builds the picker from the current savedDate on every click. It is shown
        // unmanaged, so a restart does not bring it back without the reminder dialog it fills.
        onCreateDialog(dialogId++).show();
    }

    private void onTimeFieldClicked(View view){
        showTimePicker();
    }


    private void showTimePicker(){
        // Reads the stored 24-hour tag back through its 12-hour label, e.g. "15:00" gives "3:00
        // PM", split into the hour "3" and the marker "PM".
        String[] timeParts = formatTime12h(timeText.getTag().toString()).split(":");
        String[] timeAM = formatTime12h(timeText.getTag().toString()).split(" ");

        int hr = Integer.parseInt(timeParts[0]);
        int hr_12 = 0;
        // "12" in 12-hour form maps to hour 0, so with AM it becomes midnight and with PM it
        // becomes noon.
        if(hr==12){
            hr_12 = 0;
        }else{
            hr_12 = hr;
        }

        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR,hr_12);
        if(timeAM[1].trim().equalsIgnoreCase("AM")){
            calendar.set(Calendar.AM_PM,Calendar.AM);
        }else{
            calendar.set(Calendar.AM_PM,Calendar.PM);
        }

        Calendar currentTime = Calendar.getInstance();
        int currentMins = currentTime.get(Calendar.MINUTE);

        // Adding 60 keeps the value above zero before rounding; for any minute from 2 to 59 the
        // result is 0.
        int roundedMin = RoundedMinuteTimePickerDialog.roundMinute(currentMins+60);

        RoundedMinuteTimePickerDialog dialog = new RoundedMinuteTimePickerDialog(this,TimePickerDialog.THEME_HOLO_LIGHT, timeSetListener, calendar.get(Calendar.HOUR), roundedMin, false);
        dialog.setTitle("Set Hours");
        // Resets the picker to the tag's hour in 24-hour form with minute 0, overriding the values
        // passed to the constructor.
        dialog.updateTime(calendar.get(Calendar.HOUR_OF_DAY), 0);
        dialog.show();
    }

    /**
     * Shares the back-button path, so it also shows the ad before closing.
     */
    public void finishRemainder(View view){
        onBackPressed();
    }

    /**
     * The empty-state view is made INVISIBLE rather than GONE when there are reminders, so it
     * keeps its layout space.
     */
    public void updateEmptyView(){
        if(reminders.isEmpty()){

            findViewById(R.id.empty_state).setVisibility(View.VISIBLE);

            listView.setVisibility(View.GONE);
        }else{

            findViewById(R.id.empty_state).setVisibility(View.INVISIBLE);

            listView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Replaces both the list contents and the adapter, so rows shown after this come from the new
     * query.
     */
    public void reloadReminders(){
        database.openDatabase();
        reminders = database.getRemaindersAroundToday();
        listView.setAdapter(new RemainderAdapter(RemainderActivity.this, reminders));
        adapter.notifyDataSetChanged();
        database.closeDatabase();
        updateEmptyView();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Persists the dialog date, though no date picker is recreated after a configuration
        // change, as the reminder dialog it fills is not.
        savedInstanceState.putString("date", savedDate);
    }
}
