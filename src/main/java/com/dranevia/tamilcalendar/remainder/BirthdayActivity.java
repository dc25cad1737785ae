/*
 * Lists saved birthdays from AppDataStore and lets the user add, edit or delete them through
 * popups. onCreate loads the list. Tapping a row looks the record up by the id in its TextView tag
 * and offers edit (through showBirthdayDialog) or delete (through confirmDelete).
 * showBirthdayDialog points the shared dateText and timeText fields at its own views and seeds
 * selectedDate, which the date picker reads, so the pickers write into the most recently opened
 * popup. Dates travel in view tags as "d-M-yyyy" and times as 24-hour "H:mm", while the views show
 * formatted text. Saves and deletes reopen the database, then refreshList reloads the rows.
 */
package com.dranevia.tamilcalendar.remainder;

import app.birthday.adapter.BirthdayAdapter;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dranevia.tamilcalendar.BaseActivity;
import com.dranevia.tamilcalendar.AnalyticsTracker;
import com.dranevia.tamilcalendar.R;
import com.dranevia.utils.FontScaleHelper;
import com.dranevia.utils.AppDataStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class BirthdayActivity extends BaseActivity {

	AnalyticsTracker tracker;

	/**
	 * Taken once in onCreate. showBirthdayDialog reads its hour for a new entry's default time, so
	 * that default is the hour the activity was created, not the hour the popup opens.
	 */
	Calendar c;
	SimpleDateFormat df;
	/**
	 * Month is held 0-based like Calendar, while every date tag carries it 1-based.
	 */
	private int year;
	private int month;
	private int day;
	TextView dateText;
	TextView timeText;
	int dialog_id = 0;
	/**
	 * Set to "NEW" when the popup opens without a date; save then logs an add event.
	 */
	String todo = "";
	String remainderType = "F";
	/**
	 * The popup's starting date as d-M-yyyy. It is the only input onCreateDialog reads, and
	 * onCreate restores it after a restart.
	 */
	String selectedDate = "";

	AppDataStore db;
	/**
	 * updateEmptyView tests this list, so refreshList must replace it before calling that method.
	 */
	ArrayList remainders;
	ListView listView;
	BirthdayAdapter adapter;
	CheckBox priorCB, dayCB;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new FontScaleHelper(this).applyFontScale(getResources().getConfiguration());
		setContentView(R.layout.activity_remainder_list);
		tracker = new AnalyticsTracker(this);
		if (savedInstanceState != null) {
			selectedDate = savedInstanceState.getString("date");
		}

		tracker.logUnused("BIRTHDAY_REMAINDER");

		c = Calendar.getInstance();
		df = new SimpleDateFormat("MMM dd, yyyy");
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		remainders = new ArrayList();
		db = new AppDataStore(this, BirthdayActivity.this);

		// Each database use in this class is bracketed by openDatabase and closeDatabase.
		db.openDatabase();
		remainders = db.getBirthdayAlerts();
		adapter = new BirthdayAdapter(this, remainders);
		db.closeDatabase();
		listView = findViewById(R.id.listView);
		listView.setAdapter(adapter);
		// Shows the empty text instead of the list when no birthday is stored.
		updateEmptyView();

		listView.setOnItemClickListener((parent, view, position, id) -> showBirthdayDetails(parent, view, position, id));

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// selectedDate must be "d-M-yyyy". showBirthdayDialog sets it before the date field can be
		// clicked.
		String dt[] = selectedDate.split("-");
		year = Integer.parseInt(dt[2]);
		// Tag months are 1-based and picker months are 0-based, so an M of 3 gives index 2.
		month = Integer.parseInt(dt[1]) - 1;
		day = Integer.parseInt(dt[0]);
		DatePickerDialog dp = new DatePickerDialog(this, dateSetListener, year, month, day);
		dp.updateDate(year, month, day);
		return dp;
	}

	/**
	 * Writes the picked date back into the current popup. The tag gets d-M-yyyy with the month
	 * made 1-based again (index 2 gives 3), and the text gets the "MMM dd, yyyy" form.
	 * selectedDate is not changed here, so it keeps the popup's starting date.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker picker, int selectedYear, int selectedMonth, int selectedDay) {
			year = selectedYear;
			month = selectedMonth;
			day = selectedDay;
			Calendar c = Calendar.getInstance();
			c.set(Calendar.DAY_OF_MONTH, day);
			c.set(Calendar.MONTH, month);
			c.set(Calendar.YEAR, year);
			dateText.setTag(day + "-" + (month + 1) + "-" + year);
			dateText.setText(df.format(c.getTime()));
		}
	};


	/**
	 * The tag holds 24-hour "H:mm". Converted, "14:00" gives "2:00 PM": time1[0] is "2" and
	 * time3[1] is "PM". A 12 hour is set as 0, as Calendar.HOUR counts 0 to 11.
	 */
	private void showTimePicker() {
		String time1[] = convertTo12Hour(timeText.getTag().toString()).split(":");
		String time3[] = convertTo12Hour(timeText.getTag().toString()).split(" ");

		int hour = Integer.parseInt(time1[0]);
		if (hour == 12) hour = 0;

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR, hour);//Hours
		// The comparison ignores case because convertTo12Hour returns lowercase "am" and "pm" for
		// midnight and noon.
		if (time3[1].trim().equalsIgnoreCase("AM")) {
			cal.set(Calendar.AM_PM, Calendar.AM);
		} else {
			cal.set(Calendar.AM_PM, Calendar.PM);
		}
		// This 0 to 11 value goes to the constructor, but updateTime below then sets the full
		// 24-hour hour: 2 with PM becomes 14.
		int initialHour = cal.get(Calendar.HOUR);

		Dialog tdialog;

		HourSnapTimePickerDialog.OnTimeSetListener snapListener = timeSetListener;
		int min = 60;

		// Pick out the current time
		Calendar calendar = Calendar.getInstance();
		int cur_hour = calendar.get(Calendar.MINUTE);

		// min is 60 plus the current minute, so 60 to 119. roundToHour maps that to 60 when the
		// minute is 0, to 120 when it is 1, and to 0 otherwise. updateTime below sets the minute
		// to 0 anyway.
		min += cur_hour;

		// Round to a full hour
		min = HourSnapTimePickerDialog.roundToHour(min);

		// Shown in 12-hour mode, but the listener still receives the 24-hour hour.
		tdialog = new HourSnapTimePickerDialog(this,
				TimePickerDialog.THEME_HOLO_LIGHT, snapListener, initialHour,
				min, false);
		((TimePickerDialog) tdialog).setTitle("Set Hours");
		((TimePickerDialog) tdialog).updateTime(cal.get(Calendar.HOUR_OF_DAY), 0);

		((TimePickerDialog) tdialog).show();

	}

	/**
	 * Keeps the value zero-padded and 24-hour in the tag: 9 and 0 give "09:00", which is shown as
	 * "9:00 AM". Save writes the tag, not the text.
	 */
	private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker timePicker, int selectedHour,
							  int selectedMinute) {
			timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
			String time = String.format("%02d", selectedHour) + ":" + String.format("%02d", selectedMinute);
			timeText.setText(convertTo12Hour(time));
			timeText.setTag(time);
		}
	};


	private void onDateFieldClick(View v) {
		// The picker is built afresh on every click and shown unmanaged, so a restart does not
		// bring it back without the popup whose date it fills.
		onCreateDialog(dialog_id++).show();
	}

	private void onTimeFieldClick(View view) {
		showTimePicker();
	}

	/**
	 * v is the tapped row. Its birthday_list_text TextView carries the record id in its tag, and
	 * the lookup, the edit and the delete all use that id. The first map of the result supplies
	 * the name shown.
	 */
	private void showBirthdayDetails(AdapterView<?> parent, View v, int position, long id) {

		Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.layout_remainder_details);
		Window window = dialog.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		final TextView task = v.findViewById(R.id.birthday_list_text);
		final TextView details = dialog.findViewById(R.id.details);

		db.openDatabase();
		ArrayList birthdayList = db.getBirthdayById(Integer.parseInt(task.getTag().toString()));
		db.closeDatabase();

		details.setText((String) ((HashMap) birthdayList.get(0)).get("fname") + " " + (String) ((HashMap) birthdayList.get(0)).get("lname"));

		LinearLayout edit = dialog.findViewById(R.id.edit);
		// Both listeners receive the row's TextView rather than the id, and they read its tag when
		// clicked.
		edit.setOnClickListener(new EditBirthdayClickListener(this, birthdayList, task, dialog));

		LinearLayout delete = dialog.findViewById(R.id.delete);
		delete.setOnClickListener(new DeleteBirthdayClickListener(this, task, dialog));

		dialog.show();
	}

	/**
	 * Id "0" with null date, time and type opens an empty popup. It shows today's date and the
	 * creation hour at :00, saves with type "M", and sets the checkboxes from whatever reminder
	 * times id 0 returns.
	 */
	public void addRemainder(View v) {
		showBirthdayDialog("", "", "0", null, null, null);
		updateEmptyView();
	}

	/**
	 * Time picker dialog that snaps every change back to a full hour, keeping the minute at 0.
	 */
	public static class HourSnapTimePickerDialog extends TimePickerDialog {
		private boolean ignoreEvent = false;

		public HourSnapTimePickerDialog(Context context, int theme,
										OnTimeSetListener callBack, int hourOfDay, int minute,
										boolean is24HourView) {
			super(context, theme, callBack, hourOfDay, minute, is24HourView);
		}

		@Override
		public void onTimeChanged(TimePicker view, int hour, int minute) {
			// A minute of 59, such as 10:59, is moved to the next hour, so the picker resets to
			// 11:00. Any other minute keeps its hour and snaps back to :00.
			if (minute == 59) {
				hour++;
			}
			super.onTimeChanged(view, hour, minute);
			view.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
			// ignoreEvent is raised while minute and hour are reset, so any change callbacks those
			// setters send back here skip the reset.
			if (!ignoreEvent) {
				roundToHour(minute);
				ignoreEvent = true;
				view.setCurrentMinute(0);
				view.setCurrentHour(hour);
				ignoreEvent = false;
			}
		}

		/**
		 * Rounds down to a multiple of 60, except a value exactly one past a multiple, which goes
		 * up a full hour; a result of 60 becomes 0. For example, 75 gives 60 and then 0, 61 gives
		 * 120, and 120 stays 120.
		 */
		public static int roundToHour(int minute) {
			int minuteMod = minute % 60;
			if (minuteMod != 0) {
				int minuteFloor = minute - minuteMod;
				minute = (minute == (minuteFloor + 1) ? 60 : 0) + minuteFloor;

				// Special case handling of 60
				if (minute == 60) {
					minute = 0;
				}
			}
			return minute;
		}
	}

	/**
	 * Parses 24-hour "H:mm" and formats with K, which runs 0 to 11. Midnight and noon therefore
	 * come out as 0:00 and are rewritten: "12:00" gives "0:00 PM" and then "12:00 pm", while
	 * "14:00" gives "2:00 PM". An input that cannot be parsed yields the empty string after the
	 * stack trace prints.
	 */
	public String convertTo12Hour(String s) {

		String time = "";
		SimpleDateFormat _24HourSDF = new SimpleDateFormat("H:mm");
		SimpleDateFormat _12HourSDF = new SimpleDateFormat("K:mm a");
		Date _24HourDt = null;
		try {
			_24HourDt = _24HourSDF.parse(s);
			time = _12HourSDF.format(_24HourDt);
			if (time.equalsIgnoreCase("0:00 AM")) time = "12:00 am";
			if (time.equalsIgnoreCase("0:00 PM")) time = "12:00 pm";
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		return time;

	}

	/**
	 * The record is deleted, by the id in task's tag, only when confirm is tapped; refreshList
	 * then reloads the rows and the empty view. Cancel leaves the database untouched.
	 */
	public void confirmDelete(final TextView task) {
		final Dialog delete = new Dialog(this, android.R.style.Theme_Dialog);
		delete.requestWindowFeature(Window.FEATURE_NO_TITLE);
		delete.setContentView(R.layout.layout_delete_confirmation);
		delete.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		((TextView) delete.findViewById(R.id.delete_text)).setText("Are you sure to delete this birthday?");
		delete.findViewById(R.id.confirm_delete).setOnClickListener(v -> {

			db.openDatabase();
			db.deleteBirthday(Integer.parseInt(task.getTag().toString()));
			db.closeDatabase();

			refreshList();
			delete.dismiss();
		});
		delete.findViewById(R.id.cancel).setOnClickListener(v -> delete.dismiss());

		delete.show();

	}

	public void showBirthdayDialog(String fname, String lname, final String id, final String sDate, final String sTime, final String uType) {

		Dialog alert = new Dialog(BirthdayActivity.this, android.R.style.Theme_Dialog);
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.setContentView(R.layout.layout_birthday_popup1);
		Window window = alert.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		final EditText fName = alert.findViewById(R.id.first_name);
		fName.setText(fname);
		final EditText lName = alert.findViewById(R.id.last_name);
		lName.setText(lname);

		// These activity fields now point at this popup's views, and the date and time listeners
		// write into them.
		dateText = alert.findViewById(R.id.time_str);
		timeText = alert.findViewById(R.id.timeText);
		if (sDate == null) {
			todo = "NEW";
			Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
			dateText.setTag(day + "-" + (month + 1) + "-" + year);
			dateText.setText(df.format(c.getTime()));
		} else {
			todo = "";
			String dt[] = sDate.split("-");
			Calendar c = Calendar.getInstance();
			year = Integer.parseInt(dt[2]);
			month = Integer.parseInt(dt[1]) - 1;
			day = Integer.parseInt(dt[0]);
			c.set(Calendar.DAY_OF_MONTH, day);
			c.set(Calendar.MONTH, month);
			c.set(Calendar.YEAR, year);
			dateText.setTag(day + "-" + (month + 1) + "-" + year);
			dateText.setText(df.format(c.getTime()));
		}

		// onCreateDialog reads this to start the picker at the popup's date.
		this.selectedDate = dateText.getTag().toString();
		if (sTime == null) {
			// This reads the field c, which holds the activity's creation time: created at 14:37,
			// the default is "14:00".
			String selectedTime = String.valueOf(c.get(Calendar.HOUR_OF_DAY))
					+ ":00";
			timeText.setText(convertTo12Hour(selectedTime));
			timeText.setTag(selectedTime);
		} else {
			timeText.setText(convertTo12Hour(sTime));
			timeText.setTag(sTime);
		}

		priorCB = alert.findViewById(R.id.prior_checkbox);
		dayCB = alert.findViewById(R.id.date_checkbox);
		priorCB.setChecked(false);
		dayCB.setChecked(false);

		// Both boxes stay unchecked unless the first reminder-times row has "Y"; with no rows,
		// both flags stay "N".
		db.openDatabase();
		ArrayList reminderTimes = new ArrayList();
		reminderTimes = db.getBirthdayReminderTimes(Integer.parseInt(id));
		String priorYN = "N";
		String dayYN = "N";
		if (!reminderTimes.isEmpty()) {
			priorYN = (String) ((HashMap) reminderTimes.get(0)).get("prior");
			dayYN = (String) ((HashMap) reminderTimes.get(0)).get("ondate");
		}
		db.closeDatabase();

		if (priorYN.equalsIgnoreCase("Y")) {
			priorCB.setChecked(true);
		}

		if (dayYN.equalsIgnoreCase("Y")) {
			dayCB.setChecked(true);
		}
		// Checkbox states become Y/N flags. A first name that is empty after trimming is refused
		// with a toast, and the popup stays open. The last name is saved as typed.
		alert.findViewById(R.id.save).setOnClickListener(v -> {
			CheckBox pCB = alert.findViewById(R.id.prior_checkbox);
			CheckBox dCB = alert.findViewById(R.id.date_checkbox);
			String pPrior = "N", dDay = "N";
			if (pCB.isChecked()) {
				pPrior = "Y";
			}
			if (dCB.isChecked()) {
				dDay = "Y";
			}

			String fname1 = fName.getText().toString().trim();
			if (!fname1.isEmpty()) {
				if (todo.equalsIgnoreCase("NEW")) {
					tracker.logCustomEvent("Birthday", "birthday_action",
							"BIRTHDAY_ADD_NEW", 0L);
				}
				db.openDatabase();
				// Date and time come from the tags (d-M-yyyy and H:mm), not from the displayed
				// text.
				if (uType == null)
					db.saveBirthday(Integer.parseInt(id), fname1, lName.getText().toString(), dateText.getTag().toString(), "M", pPrior, dDay, timeText.getTag().toString());
				else
					db.saveBirthday(Integer.parseInt(id), fname1, lName.getText().toString(), dateText.getTag().toString(), uType, pPrior, dDay, timeText.getTag().toString());
				db.closeDatabase();
				refreshList();
				alert.dismiss();
			} else {
				Toast.makeText(getApplicationContext(), "Please enter name", Toast.LENGTH_SHORT).show();
			}
		});
		alert.findViewById(R.id.cancel).setOnClickListener(v -> alert.dismiss());

		alert.findViewById(R.id.date).setOnClickListener(v -> onDateFieldClick(v));
		alert.findViewById(R.id.time).setOnClickListener(v -> onTimeFieldClick(v));

		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		alert.show();
	}

	/**
	 * Goes through onBackPressed so the interstitial ad call runs before the screen finishes.
	 */
	public void finishRemainder(View v) {
		onBackPressed();
	}

	/**
	 * Finishes this screen before starting RemainderActivity, so going back from there does not
	 * return here.
	 */
	public void generalView(View v) {
		finish();
		startActivity(new Intent(this, RemainderActivity.class));
	}

	/**
	 * INVISIBLE keeps the empty text's space in the layout, while GONE removes the list from the
	 * layout.
	 */
	public void updateEmptyView() {
		if (remainders.isEmpty()) {
			findViewById(R.id.emptyText).setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			findViewById(R.id.emptyText).setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reloads from the database, installs a new adapter on the new list, then updates the empty
	 * view from that list.
	 */
	public void refreshList() {
		db.openDatabase();
		remainders = db.getBirthdayAlerts();
		listView.setAdapter(new BirthdayAdapter(this, remainders));
		adapter.notifyDataSetChanged();
		db.closeDatabase();
		updateEmptyView();
	}

	@Override
	public void onBackPressed() {
		LoadModuleInterstitialAd();
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Kept across a restart, though no date picker is rebuilt then, as its popup is not.
		outState.putString("date", selectedDate);
	}
}
