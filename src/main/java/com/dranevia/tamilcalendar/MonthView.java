/*
 * Shows one Gregorian month as a day grid, with fasting days, festivals, birthdays and notes
 * listed below it, all read from AppDataStore for the month held in displayCalendar. The arrow
 * buttons, the today button, horizontal swipes and the month spinner each set displayCalendar to
 * day 1 of a month and clear the four list containers. They then run loadMonthData, refreshMonth,
 * updateGridHeight and updateNavArrows in that order. loadMonthData may itself step to an adjacent
 * month when the store has no rows for the requested one. A startup task, an offer request and
 * preference flags add ads, a delayed promo sheet and one-time showcase hints.
 */
package com.dranevia.tamilcalendar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.dranevia.showcase.ShowCaseBuilder;
import com.dranevia.showcase.ShowCaseCircleView;
import com.dranevia.utils.AdTiming;
import com.dranevia.utils.AppDataStore;
import com.dranevia.utils.FontScaleHelper;
import com.dranevia.utils.NetworkUtils;
import com.dranevia.utils.PromoBottomSheet;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ads.AdmobNativeLoader;
import ads.CustomAdRenderer;
import ads.FacebookNativeBannerAd;

import api2.ApiCallback;
import api2.ApiClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MonthView extends BaseActivity {

	/**
	 * Created in onCreate over displayCalendar; refreshHeader asks it to rebuild and redraw the
	 * grid after each month change.
	 */
	public CalendarAdapter gridAdapter;
	public GridView calendarGrid;
	/**
	 * Month rows from getCalendarMonth for the displayed month; loadMonthData clears and refills
	 * this same list, and getHolidays hands it out.
	 */
	public ArrayList holidays = new ArrayList();
	/**
	 * Replaced by loadMonthData with the birthdayEntries list, whose maps hold only a trimmed
	 * "bdate" value.
	 */
	public ArrayList birthdays = new ArrayList();
	/**
	 * The showcase on screen now; the dismiss listeners rebuild it from showcaseBuilder, and
	 * onDestroy dismisses and recycles it.
	 */
	private ShowCaseCircleView showcaseSession;
	private ShowCaseBuilder showcaseBuilder;
	private SharedPreferences prefs;
	private AdView bannerAd;
	private FrameLayout adContainer;
	/**
	 * Holds the pending delayed promo-sheet post so that a newer scheduleDialog call can cancel it
	 * first.
	 */
	Handler dialogHandler;

    /**
     * The arrow and today handlers change the month first, then refreshHeader rebuilds the grid
     * and title for the new displayCalendar.
     */
    private void onPrevClicked(View view) {
		previousMonth(false);
		refreshHeader();
	}

	private void onNextClicked(View view) {
		nextMonth(false);
		refreshHeader();
	}

	private void onTodayClicked(View view) {
		reloadMonth();
		refreshHeader();
	}

	/**
	 * Installs the day-click listener on a tap: when the finger lifts less than 5 px from where it
	 * went down (e.g. down at 100, up at 103), a new DayClickListener is set on the grid. Every
	 * branch returns false, so the grid still handles the same event and its item click runs with
	 * the listener just set. The listener is not removed afterwards.
	 */
	private boolean onGridTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				gridDownX = event.getX();
				return false;
			case MotionEvent.ACTION_UP:
				gridUpX = event.getX();
				gridAbsDelta = Math.abs(gridDownX - gridUpX);
				if (gridAbsDelta < 5) {
					calendarGrid.setOnItemClickListener(new DayClickListener(this));
				}
				return false;
		}
		return false;
	}

	/**
	 * X positions and their distance, in pixels, for the tap check in onGridTouch.
	 */
	float gridDownX,gridUpX, gridAbsDelta;

	private void showSheet(PromoBottomSheet bottomSheet) {
		// Check for activity state before showing
		if (!getSupportFragmentManager().isStateSaved()) {
			bottomSheet.show(getSupportFragmentManager(), "ModalBottomSheet");
		}
	}

	/**
	 * Builds the promo sheet from the offer JSON and shows it only while the activity is alive. If
	 * the state is still saved when the posted retry runs, showSheet drops the sheet. Exceptions
	 * are printed and the sheet is skipped.
	 */
	private void showSheetFromText(String prettyJson) {
		try {
			if (!isFinishing() && !isDestroyed()) { // Check if activity is alive
				final PromoBottomSheet bottomSheet = PromoBottomSheet.Companion.newInstance(prettyJson);

				// Show directly unless the fragment state is already saved
				if (!getSupportFragmentManager().isStateSaved()) {
					bottomSheet.show(getSupportFragmentManager(), "ModalBottomSheet");
				} else {
					// If state saved, try posting to main thread queue to execute when UI is ready
					new Handler(Looper.getMainLooper()).post(() -> showSheet(bottomSheet));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parallel arrays filled by loadFestivals: one index gives a fasting day's text, its string
	 * resource and its icon.
	 */
	String[] infoValues;
	Integer[] infoLabelIds;
	Integer[] infoIconIds;
	/**
	 * displayCalendar is the month being shown and is moved by every navigation path.
	 * todayCalendar is a clone taken at start and stays fixed as the reference for the today
	 * checks.
	 */
	public GregorianCalendar todayCalendar,displayCalendar;
	/**
	 * displayYear is reset to displayCalendar's year after each navigation step; initialMonth is
	 * the month at creation.
	 */
	public int displayYear;
	public int initialMonth;
	int displayMonth;

	/**
	 * Dismiss listener for the swipe hint, targeting R.id.calendar. When the target is tapped,
	 * popupView is hidden and both the showcase and its builder are cleared, so no hint stays on
	 * screen.
	 */
	private ShowCaseCircleView.DismissListener onshowcaseSwipeClick(final View popupView){
		return new ShowCaseCircleView.DismissListener() {
			@Override
			public void onDismiss(View clickedView) {
				int id = clickedView.getId();
				if (id != R.id.calendar) {
					// Show the showcase again unless its target was clicked.
					showcaseSession = showcaseBuilder.build();
					showcaseSession.show();
				} else {
					popupView.setVisibility(View.GONE);
					if (showcaseSession != null && showcaseSession.isShowing()) {
						showcaseSession.dismiss();
					}
					if (showcaseBuilder != null) {
						showcaseBuilder.clear();
					}
				}
			}
		};
	}

	/**
	 * Reset-hint counterpart, targeting R.id.resetbutton; a tap on it tears the hint down without
	 * hiding any view.
	 */
	private ShowCaseCircleView.DismissListener onShowcaseResetClick(){
		return new ShowCaseCircleView.DismissListener() {
			@Override
			public void onDismiss(View clickedView) {
				int id = clickedView.getId();
				if (id != R.id.resetbutton) {
					// Show the showcase again unless its target was clicked.
					showcaseSession = showcaseBuilder.build();
					showcaseSession.show();
				} else {
					if (showcaseSession != null && showcaseSession.isShowing()) {
						showcaseSession.dismiss();
					}
					if (showcaseBuilder != null) {
						showcaseBuilder.clear();
					}
				}
			}
		};
	}

	/**
	 * Screen width in pixels, set in onCreate and used only to derive swipeThreshold.
	 */
	int screenWidth;
	
	ImageView prevButton;
	ImageView nextButton;
	ImageView resetButton;
	
	/**
	 * Swipe state for onTouchEvent: x at down and at up, plus their signed and absolute
	 * difference. swipeThreshold is half the screen width, and swipeEnabled blocks a second swipe
	 * until swipeResetTask runs.
	 */
	float touchDownX = 0, touchUpX = 0, swipeDeltaX, swipeAbsDelta;
	int swipeThreshold;
	boolean swipeEnabled = true;
	/**
	 * Runs the delayed swipe hint; onCreate replaces it and onDestroy clears its posts.
	 */
	private Handler swipeHandler;
	/**
	 * Posted after each swipe-driven month change so that swipes are allowed again.
	 */
	private Runnable swipeResetTask = this::enableSwipe;
	private void enableSwipe() {
		swipeEnabled = true;
	}

	/**
	 * Runs one second after onCreate: it shows the swipe hint, then drops anything else still
	 * queued on swipeHandler.
	 */
	private void restartShowcase() {
		ShowCaseView();
		swipeHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Colours today's weekday header red. DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so
	 * subtracting 1 gives 0 to 6 in Sunday-first order; on a Wednesday, 4 - 1 = 3 picks R.id.wed.
	 */
	private void highlightToday() {
		switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1) {
	    case 0: ((TextView)findViewById(R.id.sun)).setTextColor(getContextCompactColor(R.color.red));break;
	    case 1: ((TextView)findViewById(R.id.mon)).setTextColor(getContextCompactColor(R.color.red));break;
	    case 2: ((TextView)findViewById(R.id.tue)).setTextColor(getContextCompactColor(R.color.red));break;
	    case 3: ((TextView)findViewById(R.id.wed)).setTextColor(getContextCompactColor(R.color.red));break;
	    case 4: ((TextView)findViewById(R.id.thu)).setTextColor(getContextCompactColor(R.color.red));break;
	    case 5: ((TextView)findViewById(R.id.fri)).setTextColor(getContextCompactColor(R.color.red));break;
	    case 6: ((TextView)findViewById(R.id.sat)).setTextColor(getContextCompactColor(R.color.red));break;
	    }
	}
	
	/**
	 * Spinner item texts, indexed by month 0 to 11; getMonthLabel takes the part in parentheses
	 * from them.
	 */
	List monthLabels;
	Spinner monthSpinner;
	/**
	 * "tm" or "en", set by LoadPageContentView from ENGLISH_VIEW; it is passed to every
	 * AppDataStore query and picks the item layouts.
	 */
	String language = "tm";
	/**
	 * Set only when the title or month label opens the spinner. onItemSelected reloads only while
	 * it is true and then clears it, so the setSelection calls made by the other navigation paths
	 * do not reload the month a second time.
	 */
	boolean monthSpinnerPending = false;
	ScrollView scrollView;
	boolean englishView;
	
	/**
	 * Containers for the four sections below the grid. The show and load methods look them up
	 * again on each call and only append rows, so navigation clears them before reloading.
	 */
	LinearLayout festivalContainer;
	LinearLayout infoContainer;
	LinearLayout birthdayContainer;
	LinearLayout notesContainer;
	
	/**
	 * Maps from the last loadMonthData, keyed "bdate" and "rdate" with the trimmed date.
	 */
	public ArrayList birthdayEntries = new ArrayList(),noteEntries = new ArrayList();

	AnalyticsTracker analytics;
	LayoutInflater inflater;
	/**
	 * Parts of the explicit-ads "MV" value split on '-'; part 0 equal to 1 enables the banner.
	 */
	String[] adSettingsParts = null;
	/**
	 * Month names for the title, chosen by language and indexed by Calendar.MONTH.
	 */
	String[] monthNameArray;

	/**
	 * Returns the text between the first '(' and the first ')' of the spinner item, e.g. "Abc
	 * (Def)" gives "Def". An item without both marks in that order makes substring throw.
	 */
	public String getMonthLabel(int i){

		String item = (String) monthLabels.get(i);
		int iStart = item.indexOf("(");
		int iEnd = item.indexOf(")");
		String sVal = item.substring(iStart + 1, iEnd);

	    return sVal;
	}
	/**
	 * Scrolls the page to a section chosen by the clicked view's numeric tag. Tag 1 goes to the
	 * grid bottom; tags 2 to 4 add the bottom of the festival, info or birthday container. For tag
	 * 3, a grid bottom of 800 and an info bottom of 200 scroll to y 1000. Other numbers do
	 * nothing, and a non-numeric tag throws.
	 */
	public void CloseOpenToggle(View view){
	
	  int eleNum = Integer.parseInt(view.getTag().toString());
	  
	  switch(eleNum){
	   case 1:scrollView.scrollTo(0,calendarGrid.getBottom());break;
	   case 2:scrollView.scrollTo(0,calendarGrid.getBottom()+festivalContainer.getBottom());break;
	   case 3:scrollView.scrollTo(0,calendarGrid.getBottom()+infoContainer.getBottom());break;
	   case 4:scrollView.scrollTo(0,calendarGrid.getBottom()+birthdayContainer.getBottom());break;
	  }
	}

	/**
	 * Asks the adapter to rebuild and redraw the grid, then sets the title to the month name plus
	 * the four-digit year from displayCalendar. For example, month index 2 of 2025 gives
	 * monthNameArray[2] followed by " 2025".
	 */
	public void refreshHeader(){

		TextView titleLabel = findViewById(R.id.TitleLabel);
		gridAdapter.buildGrid();
		gridAdapter.notifyDataSetChanged();
		CharSequence month =  monthNameArray[displayCalendar.get(Calendar.MONTH)];
		CharSequence yearLabel = DateFormat.format("yyyy", displayCalendar );
	    titleLabel.setText(month + " " + yearLabel);
	}
	
	/**
	 * Must run before any view lookup, since it sets the content view that every findViewById in
	 * onCreate depends on. It also loads prefs, language, monthNameArray and inflater, which
	 * navigation and the list builders use later. It logs through analytics, so analytics must
	 * exist first.
	 */
	public void LoadPageContentView(){
		FontScaleHelper fontScaleHelper = new FontScaleHelper(this);
		fontScaleHelper.applyFontScale(getResources().getConfiguration());

		analytics.logUnused("MONTH_VIEW");
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		englishView = prefs.getBoolean("ENGLISH_VIEW", false);
		if(!englishView){
			setContentView(R.layout.activity_tamilmonthview);
			language = "tm";
			monthNameArray = getResources().getStringArray(R.array.monthsTamil);
		}
		else{
			setContentView(R.layout.activity_tamilmonthview_english);
			language = "en";
			monthNameArray = getResources().getStringArray(R.array.months);
		}

		scrollView = findViewById(R.id.scrollView1);
		inflater = (LayoutInflater) (LayoutInflater)getApplicationContext()
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		
		// Same weekday header colouring as highlightToday, applied as soon as the layout exists.
		switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1) {
	    case 0: ((TextView)findViewById(R.id.sun)).setTextColor(getContextCompactColor(R.color.red));break;
	    case 1: ((TextView)findViewById(R.id.mon)).setTextColor(getContextCompactColor(R.color.red));break;
	    case 2: ((TextView)findViewById(R.id.tue)).setTextColor(getContextCompactColor(R.color.red));break;
	    case 3: ((TextView)findViewById(R.id.wed)).setTextColor(getContextCompactColor(R.color.red));break;
	    case 4: ((TextView)findViewById(R.id.thu)).setTextColor(getContextCompactColor(R.color.red));break;
	    case 5: ((TextView)findViewById(R.id.fri)).setTextColor(getContextCompactColor(R.color.red));break;
	    case 6: ((TextView)findViewById(R.id.sat)).setTextColor(getContextCompactColor(R.color.red));break;
	    }
	}

	/**
	 * Jumps back to today's month. Any exception in the sequence is printed and the remaining
	 * steps are skipped.
	 */
	protected void reloadMonth() {
		try {
			resetButton.setVisibility(View.INVISIBLE);
			
			int todayMonth = todayCalendar.get(GregorianCalendar.MONTH);
			// Day 1 keeps set from rolling over; setting month 1 with day 31 would land in March.
			displayCalendar.set(todayCalendar.get(GregorianCalendar.YEAR), todayMonth, 1);
			displayYear = displayCalendar.get(GregorianCalendar.YEAR);
			
			festivalContainer.removeAllViews();
			infoContainer.removeAllViews();
			birthdayContainer.removeAllViews();
			notesContainer.removeAllViews();
			
			// loadMonthData runs first and may move displayCalendar, which is why refreshMonth
			// reads the month from displayCalendar again.
			loadMonthData(todayMonth,displayYear);
			refreshMonth(displayCalendar.get(GregorianCalendar.MONTH), displayYear, false);
			updateGridHeight();
			
			// monthSpinnerPending is false here, so this selection does not trigger a second
			// reload.
			monthSpinner.setSelection(displayCalendar.get(GregorianCalendar.MONTH));
			
			updateNavArrows();
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	
	/**
	 * Sets the grid height in dp only for 2025 and 2026; other years keep the height they already
	 * have. In 2025, months 2, 7 and 10 get 350 dp and the others 295. In 2026, months 4 and 7 get
	 * 350, month 1 gets 240 and the others 295. The dp value is scaled by density, so 295 dp at
	 * density 2.0 is 590 px.
	 */
	public void updateGridHeight() {
		displayMonth = displayCalendar.get(GregorianCalendar.MONTH);
		ViewGroup.LayoutParams params = calendarGrid.getLayoutParams();
		
		if (displayCalendar.get(GregorianCalendar.YEAR) == 2025) {
			if (displayMonth == 2 || displayMonth == 7 || displayMonth == 10) {
				params.height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					350,
					getResources().getDisplayMetrics()
				);
				calendarGrid.setLayoutParams(params);
			} else {
				params.height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					295,
					getResources().getDisplayMetrics()
				);
				calendarGrid.setLayoutParams(params);
			}
		}
		
		if (displayCalendar.get(GregorianCalendar.YEAR) == 2026) {
			if (displayMonth == 4 || displayMonth == 7) {
				params.height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					350,
					getResources().getDisplayMetrics()
				);
				calendarGrid.setLayoutParams(params);
			} else if (displayMonth == 1) {
				params.height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					240,
					getResources().getDisplayMetrics()
				);
				calendarGrid.setLayoutParams(params);
			} else {
				params.height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,
					295,
					getResources().getDisplayMetrics()
				);
				calendarGrid.setLayoutParams(params);
			}
		}
		
		
	}
	
	/**
	 * Moves to day 1 of the next month and reloads everything for it. flgAnimate is only forwarded
	 * to refreshMonth.
	 */
	protected void nextMonth(boolean flgAnimate) {
		try {
			// Shown first, then hidden again below when the new month is today's month.
			resetButton.setVisibility(View.VISIBLE);
			// At December (month 11) this wraps to January of the next year, day 1. Other months
			// move to day 1 of the next month.
			if (displayCalendar.get(GregorianCalendar.MONTH) == displayCalendar.getActualMaximum(GregorianCalendar.MONTH)) {
				displayCalendar.set((displayCalendar.get(GregorianCalendar.YEAR) + 1), displayCalendar.getActualMinimum(GregorianCalendar.MONTH), 1);
			} else {
				displayCalendar.set(displayCalendar.get(GregorianCalendar.YEAR), displayCalendar.get(GregorianCalendar.MONTH) + 1, 1);
			}

			int useNumberMonth = displayCalendar.get(GregorianCalendar.MONTH);

			prevButton = findViewById(R.id.leftArrow);
			nextButton = findViewById(R.id.rightArrow);

			// Interim arrow state; updateNavArrows at the end sets both arrows again.
			if ((useNumberMonth == 11) && displayCalendar.get(GregorianCalendar.YEAR) == 2026) {
				nextButton.setVisibility(View.INVISIBLE);
			} else {
				prevButton.setVisibility(View.VISIBLE);
			}

			if (useNumberMonth == todayCalendar.get(GregorianCalendar.MONTH)
					&& displayCalendar.get(GregorianCalendar.YEAR) == todayCalendar.get(GregorianCalendar.YEAR)) {
				resetButton.setVisibility(View.INVISIBLE);
			} else {
				// The reset hint shows only while its preference flag is true, and
				// showMonthShowcase clears that flag.
				if (prefs.getBoolean("CAN_SHOW_SHOWCASE_MONTH_VIEW_RESET", true))
					showMonthShowcase();
			}

			// Cleared before reloading, because the list builders only append rows.
			displayYear = displayCalendar.get(GregorianCalendar.YEAR);
			festivalContainer.removeAllViews();
			infoContainer.removeAllViews();
			birthdayContainer.removeAllViews();
			notesContainer.removeAllViews();

			loadMonthData(displayCalendar.get(GregorianCalendar.MONTH),displayYear);
			refreshMonth(displayCalendar.get(GregorianCalendar.MONTH), displayYear, flgAnimate);
			updateGridHeight();

			monthSpinner.setSelection(displayCalendar.get(GregorianCalendar.MONTH));
			updateNavArrows();

		}catch(Exception e){
			e.printStackTrace();
		}

	}
	
	/**
	 * Mirror of nextMonth: January wraps to December of the previous year, e.g. January 2026
	 * becomes 1 December 2025.
	 */
	protected void previousMonth(boolean flgAnimate) {
		try {
			resetButton.setVisibility(View.VISIBLE);
			if (displayCalendar.get(GregorianCalendar.MONTH) == displayCalendar.getActualMinimum(GregorianCalendar.MONTH)) {
				displayCalendar.set((displayCalendar.get(GregorianCalendar.YEAR) - 1), displayCalendar.getActualMaximum(GregorianCalendar.MONTH), 1);
			} else {
				displayCalendar.set(displayCalendar.get(GregorianCalendar.YEAR), displayCalendar.get(GregorianCalendar.MONTH) - 1, 1);
			}

			int useNumberMonth = displayCalendar.get(GregorianCalendar.MONTH);

			nextButton = findViewById(R.id.rightArrow);
			prevButton = findViewById(R.id.leftArrow);

			// Interim state for January 2025; updateNavArrows sets the final visibility.
			if (useNumberMonth == 0 && displayCalendar.get(GregorianCalendar.YEAR) == 2025) {
				prevButton.setVisibility(View.INVISIBLE);
			} else {
				nextButton.setVisibility(View.VISIBLE);
			}

			if (useNumberMonth == todayCalendar.get(GregorianCalendar.MONTH)
					&& displayCalendar.get(GregorianCalendar.YEAR) == todayCalendar.get(GregorianCalendar.YEAR)) {
				resetButton.setVisibility(View.INVISIBLE);
			} else {
				if (prefs.getBoolean("CAN_SHOW_SHOWCASE_MONTH_VIEW_RESET", true))
					showMonthShowcase();
			}

			displayYear = displayCalendar.get(GregorianCalendar.YEAR);
			festivalContainer.removeAllViews();
			infoContainer.removeAllViews();
			birthdayContainer.removeAllViews();
			notesContainer.removeAllViews();
			
			loadMonthData(displayCalendar.get(GregorianCalendar.MONTH),displayYear);
			refreshMonth(displayCalendar.get(GregorianCalendar.MONTH), displayYear, flgAnimate);
			updateGridHeight();
			
			monthSpinner.setSelection(displayCalendar.get(GregorianCalendar.MONTH));
			updateNavArrows();

		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Sets both arrows from displayCalendar alone. Next is hidden for December 2026 and for any
	 * month of 2024 or 2027; previous is hidden only for January 2025. The later checks only hide,
	 * so they override the first. For example, December 2026 ends with next hidden and previous
	 * shown.
	 */
	public void updateNavArrows() {

		nextButton = findViewById(R.id.rightArrow);
		prevButton = findViewById(R.id.leftArrow);

		if ((displayCalendar.get(GregorianCalendar.MONTH) == 11) && displayCalendar.get(GregorianCalendar.YEAR) == 2026) {
			nextButton.setVisibility(View.INVISIBLE);
		} else {
			nextButton.setVisibility(View.VISIBLE);
		}

		if (displayCalendar.get(GregorianCalendar.MONTH) == 0 && displayCalendar.get(GregorianCalendar.YEAR) == 2025) {
			prevButton.setVisibility(View.INVISIBLE);
		} else {
			prevButton.setVisibility(View.VISIBLE);
		}

		if ((displayCalendar.get(GregorianCalendar.MONTH) >= 0) && displayCalendar.get(GregorianCalendar.YEAR) == 2027) {
			nextButton.setVisibility(View.INVISIBLE);
		}
		
		if (displayCalendar.get(GregorianCalendar.YEAR) == 2024) {
			nextButton.setVisibility(View.INVISIBLE);
		}
		
		if (displayCalendar.get(GregorianCalendar.YEAR) == 2027) {
			nextButton.setVisibility(View.INVISIBLE);
		}

	}


	/**
	 * Builds and shows the swipe hint on R.id.calendar in the chosen language. The
	 * CAN_SHOW_SHOWCASE_MONTH_VIEW_SWIPE flag is cleared on success and on failure alike, so
	 * onCreate schedules the hint only while that flag is still true.
	 */
	public void ShowCaseView () {
		try {
			final View popupView = findViewById(R.id.calendar);
			String message;
			if (englishView)
				message = getString(R.string.Showcase_MonthView_Swipe_En);
			else
				message = getString(R.string.Showcase_MonthView_Swipe_Ta);

			showcaseBuilder = new ShowCaseBuilder(this)
					.setCircleReduceSize(3)
					.setContentText(message)
					.setViewAlignType("center")
					.setViewPosition("TOP")
					.setGravity(ShowCaseCircleView.Gravity.center)
					.setDismissType(ShowCaseCircleView.DismissType.anywhere)
					.setTargetView(popupView)
					.setDismissListener(onshowcaseSwipeClick(popupView));

			showcaseSession = showcaseBuilder.build ();
			showcaseSession.show ();

			//store shared preferences
			prefs.edit().putBoolean("CAN_SHOW_SHOWCASE_MONTH_VIEW_SWIPE",false).apply();

		}
		catch (Exception ex){
			prefs.edit().putBoolean("CAN_SHOW_SHOWCASE_MONTH_VIEW_SWIPE",false).apply();
			ex.printStackTrace();
		}
	}
	

	/**
	 * Passes each event through normal dispatch first, then always to onTouchEvent, so swipe
	 * detection sees moves even when the scroll view or grid consumed them. The super result is
	 * discarded; the value returned is onTouchEvent's, which is always false.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			super.dispatchTouchEvent(ev);
			return onTouchEvent(ev);
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	public void finishTamilcalendar(View view) {
		onBackPressed();
	}

	public int getContextCompactColor(int id) {
		return ContextCompat.getColor(MonthView.this, id);
	}

	/**
	 * Logs the tab tap, finishes this activity and opens the day screen without a clickDate extra.
	 */
	public void gotodayView(View view) {
		if (analytics != null) {
			analytics.logCustomEvent("MONTH_VIEW", "monthview_action", "DayView_tab", 0L);
		}
		finish();
		Intent dayView = new Intent(this, Tamilcalendar.class);
		startActivity(dayView);
	}

	/**
	 * Fills the fasting-day section for the month. The store returns JSON whose "date" field is
	 * itself a JSON string, which is parsed again. Twelve keys are read into fixed slots that
	 * match the label and icon arrays; PO goes to slot 1 beside R.string.Pradhoshamtamil, and CH
	 * goes to slot 8. A missing key throws JSONException, which is printed before any row is
	 * added. An empty result gives no rows.
	 */
	public void loadFestivals(int querymonth, int queryyear) {

		try {
			AppDataStore adapter=new AppDataStore(getBaseContext(),this);
			adapter.openDatabase();
			// The database is opened and closed around this one query; loadEvents and
			// loadMonthData follow the same pattern.
			JSONObject resultObject = adapter.getFastingJson(String.valueOf(querymonth),String.valueOf(queryyear) ,language);
			adapter.closeDatabase();
			if (resultObject.length() != 0) {
				String[] values = new String[12];

				final String dateInfo=resultObject.getString("date");
				JSONObject CatObject = new JSONObject(dateInfo);
				String pradhoshamotherinfo = CatObject.getString("PO");
				values[0]= CatObject.getString("A");
				values[1]= pradhoshamotherinfo;
				values[2]= CatObject.getString("KA");
				values[3]= CatObject.getString("SHV");
				values[4]= CatObject.getString("SHT");
				values[5]= CatObject.getString("PRV");
				values[6]= CatObject.getString("PRT");
				String chathurthiinfo = CatObject.getString("CH");
				values[7]= CatObject.getString("SCH");
				values[8]= chathurthiinfo;
				values[9]= CatObject.getString("EK");
				values[10]= CatObject.getString("SR");
				values[11]= CatObject.getString("TV");
				infoValues = values;

				//Tamil Value
				if(language.equalsIgnoreCase("tm")) {
					infoLabelIds = new Integer[] {
						R.string.Amavasai, R.string.Pradhoshamtamil, R.string.Karigainaal,
						R.string.shashtitamil, R.string.shashtientamil, R.string.pournamitamil,
						R.string.pournamientamil, R.string.sangastitamil,
						R.string.chathurthitamil, R.string.sankastichathurthitamil,
						R.string.ekadashitamil, R.string.sashptamil
					};
				} else {
					//English Value
					infoLabelIds = new Integer[] {
						R.string.Amavasai_T, R.string.Pradhoshamtamil_T, R.string.Karigainaal_T,
						R.string.shashtitamil_T, R.string.shashtientamil_T, R.string.pournamitamil_T,
						R.string.pournamientamil_T, R.string.sangastitamil_T,
						R.string.chathurthitamil_T, R.string.sankastichathurthitamil_T,
						R.string.ekadashitamil_T, R.string.sashptamil_T
					};
				}

				infoIconIds = new Integer[] {
					R.drawable.amavasai, R.drawable.pradhoshamotherinfo,
					R.drawable.karigainaal, R.drawable.shashtitamilimg,
					R.drawable.shashtitamilimg, R.drawable.poornamitamil,
					R.drawable.poornamitamil, R.drawable.sangastitamilimg,
					R.drawable.chathurthitamil, R.drawable.chathurthitamil,
					R.drawable.ekadashitamil, R.drawable.sashptamil
				};

			} else {
				infoValues = new String[0];
				infoIconIds = new Integer[0];
			}

			// Looked up again on each call; rows are appended, so callers clear it first.
			infoContainer = findViewById(R.id.information_holder);

			int n = infoValues.length;

			for (int i = 0; i < n; ++i) {
				View outerView = null;
				if(language.equals("tm")) {
					outerView = inflater.inflate(R.layout.month_festival_infoindv_item, null);
				}
				else {
					outerView = inflater.inflate(R.layout.month_festival_infoindv_item_english, null);
				}
				TextView label = outerView.findViewById(R.id.month_festival_content);
				ImageView imgLabel = outerView.findViewById(R.id.month_festival_info_img);
				TextView day = outerView.findViewById(R.id.month_festival_info_value);
				label.setText(infoValues[i]);
				day.setText(infoLabelIds[i]);
				imgLabel.setImageResource(infoIconIds[i]);
				infoContainer.addView(outerView);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Builds the festival lines for the month as "day - weekday - text" and hands them to
	 * showFestivals. festivalName holds JSON whose "info" is the text; when it does not parse, the
	 * raw value is kept. Rows with empty text are skipped.
	 */
	public void loadEvents(int month, int year){
		AppDataStore adapter=new AppDataStore(getBaseContext(),this);
		adapter.openDatabase();
		
		ArrayList<String> festivalinfo = new ArrayList<String>();

		ArrayList<HashMap<String, String>> festivalList= adapter.getDayFestivals(String.valueOf(month) , String.valueOf(year), language);

		adapter.closeDatabase();
		if(festivalList.size() != 0) {

			int n = festivalList.size();
			for (int i = 0; i < n; ++i) {
				String strFestDate = festivalList.get(i).get("festivalDate");
				String strFestInfo = festivalList.get(i).get("festivalName");
				String strFestivalDay = festivalList.get(i).get("festivalDay");
				
				try {
					JSONObject langInfo = new JSONObject(strFestInfo);
					strFestInfo = langInfo.getString("info").trim();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				//Don't show empty information in calendar page for festival list
				if (!strFestInfo.isEmpty()) {
				//Reformat Date
				java.text.DateFormat df = new SimpleDateFormat("dd");
				// The date goes through a two-digit day pattern, so a bare "5" becomes "05"; a
				// value that fails to parse drops that row.
				Date startDate1;
				try {
					startDate1 = df.parse(strFestDate);
					String newDateString1 = df.format(startDate1);
					
					festivalinfo.add(newDateString1+" - "+strFestivalDay+" - "+strFestInfo);
					
				} catch (ParseException e) {
					e.printStackTrace();
				}
				}
			}

		}else{
			festivalinfo.clear();
		}
		
		showFestivals(festivalinfo);
	}

	/**
	 * Sets the title, fasting info and festivals, then the grid touch listener. It only appends
	 * rows, so every caller clears the containers beforehand.
	 */
	public void refreshMonth(int month, int year, boolean animate) {

		updateTitle(month, animate);
		loadFestivals(month,year);
		loadEvents(month,year);
		bindGridTouch();

	}

	/**
	 * Each button changes the month and then calls refreshHeader.
	 */
	public void bindNavigationButtons() {
		ImageView left = findViewById(R.id.leftArrow);
		left.setOnClickListener(this::onPrevClicked);

		ImageView right = findViewById(R.id.rightArrow);
		right.setOnClickListener(this::onNextClicked);

		ImageView today = findViewById(R.id.resetbutton);
		today.setOnClickListener(this::onTodayClicked);
	}

	/**
	 * The month argument only picks the spinner label; the title itself follows displayCalendar.
	 * The animate flag is not read.
	 */
	public void updateTitle(int month, boolean animate) {
		//Change the month names
		String items = getMonthLabel(month);

		TextView titleLabel = findViewById(R.id.TitleLabel);
		CharSequence monthlabel = monthNameArray[displayCalendar.get(Calendar.MONTH)];
		CharSequence yearLabel = DateFormat.format("yyyy", displayCalendar );
		titleLabel.setText(monthlabel + " " + yearLabel);
		TextView monthLabel = findViewById(R.id.monthlabel);
		monthLabel.setText(items);
	}

	public void bindGridTouch() {
		calendarGrid.setOnTouchListener(this::onGridTouch);
	}


	/**
	 * Adds an AdMob banner to adContainer only when ENABLE_IN_HOUSE_ADS is "N" in any case, which
	 * is also the default. The container is shown once an ad loads and hidden on failure;
	 * exceptions are printed.
	 */
	public void loadBannerAd() {
		if (analytics != null) {
			analytics.logCustomEvent("ads", "type_mv_banner", "requested", 0L);
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		String strInHouseAds = prefs.getString("ENABLE_IN_HOUSE_ADS", "N");

		if (strInHouseAds.equalsIgnoreCase("N")) {
			try {
				bannerAd = new AdView(this);
				bannerAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
				bannerAd.setAdSize(AdSize.BANNER);
				adContainer.removeAllViews();

				adContainer.addView(bannerAd);
				AdRequest adRequest = new AdRequest.Builder().build();
				bannerAd.loadAd(adRequest);
				
				bannerAd.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						if (analytics != null) {
							analytics.logCustomEvent("ads", "type_mv_banner", "loaded", 0L);
						}
						adContainer.setVisibility(View.VISIBLE);
					}
					@Override
					public void onAdFailedToLoad(LoadAdError error) {
						adContainer.setVisibility(View.GONE);
					}
	
					@Override
					public void onAdOpened() {}
	
					@Override
					public void onAdClicked() {}
	
					@Override
					public void onAdClosed() {}
	
					@Override
					public void onAdImpression() {
						super.onAdImpression();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Makes the first-session interstitial call, then finishes; super.onBackPressed is not called.
	 */
	@Override
	public void onBackPressed(){

		FirstSessionInterstitialAd();
		finish();
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// analytics must exist before LoadPageContentView, which logs through it.
		analytics  = new AnalyticsTracker(this);
		otcApi = getOtcApiInstance();
		
		SharedPreferences settings = getSharedPreferences("com.dranevia.tamilcalendar.prefs",
				Context.MODE_PRIVATE);
		// Premium means either the yearly subscription flag or the donation flag. Premium hides
		// the ad container below and skips ads in StartupTask.
		isPremium = settings.getBoolean("YEARLY_SUBSCRIPTION", false);
		if (!isPremium)
			isPremium = settings.getBoolean("IS_DONATED", false);

		// Sets the layout; every findViewById below depends on it.
		LoadPageContentView();

		adContainer = findViewById(R.id.dfp_view_month);
		
		if (isPremium) {
			try {
				adContainer.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		resetButton = findViewById(R.id.resetbutton); //For Reset Button Showcase
		// doInBackground does nothing, so onPostExecute runs on the main thread after onCreate
		// returns. Ad setup, window insets and today's highlight are deferred that way.
		StartupTask st=new StartupTask();
		st.execute();
		
		//Month spinner
		monthSpinner = findViewById(R.id.month_spinner);
        monthLabels=new ArrayList();
		LayoutTextAdapter spinnerAdapter;

        // Spinner items and item layout follow the language chosen in LoadPageContentView.
        if(language.equals("tm")) {
         String[] items = getResources().getStringArray(R.array.months_latin);
         monthLabels = new ArrayList(Arrays.asList(items));
         spinnerAdapter = new LayoutTextAdapter(this, R.layout.monthspinner_item_tm, monthLabels);
        } else {
         String[] items = getResources().getStringArray(R.array.months_all_latin);
         monthLabels = new ArrayList(Arrays.asList(items));
         spinnerAdapter = new LayoutTextAdapter(this, R.layout.monthspinner_item, monthLabels);
        }

		// Apply the adapter to the spinner
		monthSpinner.setAdapter(spinnerAdapter);

        // Set before Calendar.getInstance so the instance comes from the US default locale and the
        // cast to GregorianCalendar holds. It also changes the default locale for the whole
        // process, including the SimpleDateFormat in loadEvents.
        Locale.setDefault(Locale.US);
		displayCalendar = (GregorianCalendar) Calendar.getInstance();
		// A clone, so moving displayCalendar never moves the today reference.
		todayCalendar = (GregorianCalendar) displayCalendar.clone();
		initialMonth = displayCalendar.get(GregorianCalendar.MONTH);
		displayYear = displayCalendar.get(GregorianCalendar.YEAR);
		// Runs before calendarGrid is set; it fills holidays, notes and birthdays and the notes
		// and birthday sections.
		loadMonthData(initialMonth, displayYear);

		// No reload happens here, because monthSpinnerPending is still false.
		monthSpinner.setSelection(initialMonth);

		gridAdapter = new CalendarAdapter(this, displayCalendar);
		calendarGrid = findViewById(R.id.gridview);

		calendarGrid.setAdapter(gridAdapter);
		updateGridHeight();
		bindNavigationButtons();
		
		refreshMonth(displayCalendar.get(GregorianCalendar.MONTH), displayYear, false);

		final MonthView activity = this;
		
		TextView title = findViewById(R.id.TitleLabel);
		// Tapping the title or the month label opens the spinner and marks the next selection as
		// one made by the user.
		title.setOnClickListener((android.view.View.OnClickListener) view -> {
			monthSpinner.performClick();
			monthSpinnerPending = true;
		});
		
		TextView monthlabel = findViewById(R.id.monthlabel);
		monthlabel.setOnClickListener((android.view.View.OnClickListener) view -> {
			monthSpinner.performClick();
			monthSpinnerPending = true;
		});

        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
         @Override
         public void onItemSelected(AdapterView<?> parent, View view,int position,
                                  long id) {
	         try {
		         // Selections made while the flag is false come from setSelection calls and are
		         // ignored.
		         if (monthSpinnerPending) {
			         // The year is kept and the day set to 1, so a pick from the spinner stays
			         // within the displayed year.
			         displayCalendar.set(displayCalendar.get(GregorianCalendar.YEAR), position, 1);

			         festivalContainer.removeAllViews();
			         infoContainer.removeAllViews();
			         birthdayContainer.removeAllViews();
			         notesContainer.removeAllViews();

			         // Same reload order as the arrow paths, with refreshHeader added because no
			         // click handler follows.
			         loadMonthData(position, displayCalendar.get(GregorianCalendar.YEAR));
			         refreshMonth(position, displayCalendar.get(GregorianCalendar.YEAR), false);
			         updateGridHeight();

					 refreshHeader();

			         if (displayCalendar.get(GregorianCalendar.MONTH) == todayCalendar.get(GregorianCalendar.MONTH)
					         && displayCalendar.get(GregorianCalendar.YEAR) == todayCalendar.get(GregorianCalendar.YEAR)) {
				         resetButton.setVisibility(View.INVISIBLE);
			         } else {

				         resetButton.setVisibility(View.VISIBLE);
				         if (prefs.getBoolean("CAN_SHOW_SHOWCASE_MONTH_VIEW_RESET", true))
					         showMonthShowcase();
			         }
				     updateNavArrows();
			         // Cleared so that later setSelection calls are ignored again.
			         monthSpinnerPending = false;
		         }
	         }catch(Exception e){
		         e.printStackTrace();
	         }
         }

		 @Override
         public void onNothingSelected(AdapterView<?> parent) {
         }

         });

		// Width in pixels; a swipe must cover more than half of it, e.g. more than 540 px on a
		// 1080 px screen.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		swipeThreshold = Math.abs(screenWidth / 2);

		// The swipe hint is scheduled one second after start while its flag is true; any earlier
		// handler is cleared first.
		if (prefs.getBoolean("CAN_SHOW_SHOWCASE_MONTH_VIEW_SWIPE", true)) {
			if (swipeHandler != null) {
				swipeHandler.removeCallbacksAndMessages(null);
				swipeHandler = null;
			}
			swipeHandler = new Handler();
			swipeHandler.postDelayed(activity::restartShowcase, 1000);
		}

		// Asks the offer service about section MV; a positive answer schedules the promo sheet.
		loadOtcConfig();
	}

	@Override
	public void onDestroy(){
		// Releases ads, pending swipe-hint posts and the showcase before super.onDestroy.
		releaseBannerAd();
		if (inlineAdLoader != null) {
			inlineAdLoader.destroy();
		}
		if (secondaryAdLoader != null) {
			secondaryAdLoader.destroy();
		}
		if (swipeHandler != null) {
			swipeHandler.removeCallbacksAndMessages(null);
			swipeHandler = null;
		}
		if (showcaseSession != null) {
			if (showcaseSession.isShowing()) {
				showcaseSession.dismiss();
			}
			showcaseSession.recycle();
			showcaseSession = null;
		}
		if (showcaseBuilder != null) {
			showcaseBuilder.clear();
			showcaseBuilder = null;
		}

		super.onDestroy();
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Detects horizontal swipes from the down and up x positions. delta = down - up, so a leftward
	 * swipe is positive and goes to the next month, and a rightward one goes to the previous
	 * month. It must exceed swipeThreshold: with a threshold of 540, down at 900 and up at 200
	 * give 700 and move forward. swipeEnabled stays cleared until swipeResetTask runs, 600 ms
	 * after a forward move or 800 ms after a backward one. Returns false in every case.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent touchevent) {
		switch (touchevent.getAction()) {
		// when user first touches the screen we get the x coordinate
		case MotionEvent.ACTION_DOWN: {
			touchDownX = touchevent.getX();
			break;
		}
		case MotionEvent.ACTION_UP: {
			touchUpX = touchevent.getX();

			swipeDeltaX = touchDownX - touchUpX;
			swipeAbsDelta = Math.abs(swipeDeltaX);

			if (swipeDeltaX > 0) {
				if (swipeAbsDelta > swipeThreshold) {
					if (swipeEnabled) {
					swipeEnabled = false;
					nextMonth(true);
					refreshHeader();
						Handler h = new Handler();
						h.removeCallbacks(swipeResetTask);
						h.postDelayed(swipeResetTask, 600);
					}
				}
			} else {
				if (swipeAbsDelta > swipeThreshold) {
					if (swipeEnabled) {
					swipeEnabled = false;
					previousMonth(true);
					refreshHeader();
						Handler h = new Handler();
						h.removeCallbacks(swipeResetTask);
						h.postDelayed(swipeResetTask, 800);
				}
				}
			}

			break;
		}
		}
		return false;
	}

	/**
	 * Builds and shows the reset-button hint in the chosen language, and clears its flag whether
	 * or not showing succeeded.
	 */
	public void showMonthShowcase() {
		try {
			String message;

			if (englishView)
				message = getString(R.string.Showcase_MonthReset_En);
			else
				message = getString(R.string.Showcase_MonthReset_Ta);

			showcaseBuilder = new ShowCaseBuilder(this)
					.setCircleReduceSize(3)
					.setContentText(message)
					.setViewAlignType("right")
					.setViewPosition("TOP")
					.setGravity(ShowCaseCircleView.Gravity.center)
					.setDismissType(ShowCaseCircleView.DismissType.anywhere)
					.setTargetView(resetButton)
					.setDismissListener(onShowcaseResetClick());
			showcaseSession = showcaseBuilder.build();
			showcaseSession.show();
			//store shared preferences
			prefs.edit().putBoolean("CAN_SHOW_SHOWCASE_MONTH_VIEW_RESET",false).apply();

		}catch (Exception ex){
			prefs.edit().putBoolean("CAN_SHOW_SHOWCASE_MONTH_VIEW_RESET",false).apply();
			ex.printStackTrace();
		}
	}

	/**
	 * Detaches the banner from its parent, destroys it and drops the reference; a second call
	 * finds null and does nothing.
	 */
	public void releaseBannerAd() {
		try {
			if(bannerAd != null) {
				ViewGroup parentViewGroup = (ViewGroup) bannerAd.getParent();
				if(parentViewGroup instanceof ViewGroup) {
					((ViewGroup) parentViewGroup).removeView(bannerAd);
				}
				bannerAd.destroy();
				bannerAd = null;
			}
		}catch(Exception e){e.printStackTrace();}
	}
	
	/**
	 * Each line is "date - name"; splitting on '-' puts the date in part 0 and the name in part 1,
	 * shown as "date -" and the name. Text after a further '-' is not shown. Rows are appended,
	 * and the section holder is hidden when the list is empty.
	 */
	public void showBirthdays(ArrayList<String> birthdaylist){
		birthdayContainer = findViewById(R.id.birthdayListContainer);

		int n = birthdaylist.size();

		for (int i = 0; i < n; ++i) {
			View outerView = inflater.inflate(R.layout.month_event_birthday_item_details, null);
			TextView label = outerView.findViewById(R.id.month_festival_content);
			TextView day = outerView.findViewById(R.id.month_festival_date);
			String eventInfo = birthdaylist.get(i);
			String[] parts = eventInfo.split("-");
			label.setText(parts[1].trim());
			
				day.setText(parts[0]+" -");
			

			birthdayContainer.addView(outerView);
		}
		
		LinearLayout layout = findViewById(R.id.month_birthday_holder);
		
		//Hide Birthday layout in case birthday list is empty
		if (birthdaylist.size() == 0) {
			layout.setVisibility(View.GONE);
		}
		else {
			layout.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Each line from loadEvents is split on '-' into day, weekday and text; the day view shows
	 * "day, weekday" and the label shows the text. Both languages produce the same text and differ
	 * only in item layout. An empty list hides the festival holder.
	 */
	public void showFestivals(ArrayList<String> festivalList){
		festivalContainer = findViewById(R.id.FestivalListContainer);

		int n = festivalList.size();

		for (int i = 0; i < n; ++i) {
			View outerView = null;
			if(language.equals("tm")) {
				outerView = inflater.inflate(R.layout.month_festival_item_details, null);
			}
			else {
				outerView = inflater.inflate(R.layout.month_festival_item_details_english, null);
			}
			TextView label = outerView.findViewById(R.id.month_festival_content);
			TextView day = outerView.findViewById(R.id.month_festival_date);
			String eventInfo = festivalList.get(i);
			String[] parts = eventInfo.split("-");
			if(language.equalsIgnoreCase("tm")) {
				day.setText(parts[0].trim() + ", " + parts[1].trim());
			}
			else {
				day.setText(parts[0].trim() + ", " + parts[1].trim());
			}
			
			label.setText(parts[2].trim());
			
			festivalContainer.addView(outerView);
		}
		
		//Hide layout in case festival list is empty
		LinearLayout layout = findViewById(R.id.month_fest_holder);
		if (festivalList.size() == 0) {
			layout.setVisibility(View.GONE);
		}
		else {
			layout.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Loads the month's grid rows, notes and birthdays in one database session, fills the notes
	 * and birthday sections, and replaces the notes and birthdays lists. Birthdays are queried by
	 * month alone. When the month has no grid rows it steps to an adjacent month: back if the year
	 * is after 2025, otherwise forward, so an empty month in 2026 calls previousMonth. That call
	 * reloads through this method again, so stepping repeats until a month with rows is found.
	 */
	public void loadMonthData(int month,int year) {
		// Cleared in place, so getHolidays keeps handing out the same list object.
		holidays.clear();

		AppDataStore adapter=new AppDataStore(getBaseContext(),this);
		adapter.openDatabase();
		final ArrayList<HashMap<String, String>> greetingsList = adapter.getCalendarMonth(String.valueOf(month) , String.valueOf(year),language);

		//Get Notes data
		ArrayList<String> notesinfo = new ArrayList<String>();
		ArrayList<HashMap<String, String>> notesList = adapter.getRemaindersByMonth(month, year);
		noteEntries = new ArrayList();
		
		if(notesList.size() != 0) {

			int n = notesList.size();
			for (int i = 0; i < n; ++i) {
				String strNoteInfo = notesList.get(i).get("notes");
				String strNoteDate = notesList.get(i).get("date");
				// Note lines read "date - text" for showNotes.
				notesinfo.add(strNoteDate.concat(" - " +strNoteInfo));
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("rdate", notesList.get(i).get("date").trim());
				noteEntries.add(map);
			}
			
			
		}else{
			notesinfo.clear();
		}
		
		//Get birthdays of the month
		ArrayList<String> eventinfo = new ArrayList<String>();
		ArrayList<HashMap<String, String>> birthdayList = adapter.getBirthdaysByMonth(month);
        birthdayEntries = new ArrayList();
		String strsfname= null;
		
		if(birthdayList.size() != 0){
			int birthdayCount = birthdayList.size();
			
			for (int i=0; i < birthdayCount; ++i){
				// The display name is the first and last name joined by a space.
				strsfname =  birthdayList.get(i).get("fname")+" "+birthdayList.get(i).get("lname");
                String birthDate = birthdayList.get(i).get("date");
                eventinfo.add(birthDate.concat(" - "+strsfname));

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("bdate", birthdayList.get(i).get("date").trim());
				birthdayEntries.add(map);

			}
		}else{
            eventinfo.clear();
		}
		
		//Show notes and birthdays
        birthdays = birthdayEntries;
		notes = noteEntries;
		showNotes(notesinfo);
		showBirthdays(eventinfo);

		  // The store is closed only after notes and birthdays are read; the grid rows were read
		  // at the start.
		  adapter.closeDatabase();
		if(greetingsList.size() != 0){

			holidays.addAll(greetingsList);

		}
		else{//No data for this month: move to an adjacent month
			if(year > 2025){
				previousMonth(false);
			}else{
				nextMonth(false);
			}
			// The caller's refreshMonth fills these two sections again.
			((LinearLayout) findViewById(R.id.FestivalListContainer)).removeAllViews();
			((LinearLayout) findViewById(R.id.information_holder)).removeAllViews();
		}




	}
	
	/**
	 * Same item layout and "date - text" split as showBirthdays, used for the notes section.
	 */
	public void showNotes(ArrayList<String> noteslist){
		notesContainer = findViewById(R.id.notesListContainer);

		int n = noteslist.size();

		for (int i = 0; i < n; ++i) {
			View outerView = inflater.inflate(R.layout.month_event_birthday_item_details, null);
			TextView label = outerView.findViewById(R.id.month_festival_content);
			TextView day = outerView.findViewById(R.id.month_festival_date);
			String eventInfo = noteslist.get(i);
			String[] parts = eventInfo.split("-");
			label.setText(parts[1].trim());

				day.setText(parts[0]+" -");
				


			notesContainer.addView(outerView);
		}
		
		LinearLayout layout = findViewById(R.id.month_notes_holder);
		
		//Hide Notes Layout in case list is blank
		if (noteslist.size() == 0) {
			layout.setVisibility(View.GONE);
		}
		else {
			layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The getters return the fields themselves. Each loadMonthData replaces birthdays and notes
	 * with new lists but refills holidays in place.
	 */
	public ArrayList getBirthdays(){
		return birthdays;
	}
	
	public ArrayList getHolidays(){
		return holidays;
	}

	public ArrayList getNotes(){
		return notes;
	}
	
	public ArrayList notes = new ArrayList();
	
	/**
	 * onPostExecute applies window insets and rechecks premium. When not premium and online, it
	 * tries the first-session interstitial and loads ad settings; otherwise it hides the ad
	 * container if a banner exists. It ends by colouring today's weekday.
	 */
	private class StartupTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);

			if (!isFinishing()) {
				ActivityHelper.applyWindowInsets(MonthView.this);
			}

			SharedPreferences settings = getSharedPreferences("com.dranevia.tamilcalendar.prefs",
					Context.MODE_PRIVATE);
			isPremium = settings.getBoolean("YEARLY_SUBSCRIPTION", false);
			if (!isPremium)
				isPremium = settings.getBoolean("IS_DONATED", false);
			if (!isPremium && NetworkUtils.getNetworkStatus(MonthView.this).equals("ONLINE")) {
				try {
					// AdTiming decides whether the first-session interstitial is due; a failure
					// there still lets the ad settings load.
					if (AdTiming.shouldShowFirstSessionAd(mContext, false)) {
						FirstSessionInterstitialAd();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				loadAdSettings();
			} else {
				if (bannerAd != null) {
					if (!isFinishing()) {
						adContainer.setVisibility(View.GONE);
					}
				}
			}
			highlightToday();
			
		}

	}

	/**
	 * Native ad loaders, kept in fields so onDestroy can destroy them.
	 */
	private AdmobNativeLoader inlineAdLoader = null;
	private FacebookNativeBannerAd secondaryAdLoader = null;
	private ApiClient otcApi = null;

	/**
	 * Loads a native ad into R.id.adViewNative, only when online, by network code. "AB" and "FB"
	 * create loaders kept in fields, and "CA" renders a custom ad for section MV. Any other code
	 * loads nothing.
	 */
	private void loadNativeAd(String adNetwork){
		String networkStatus = NetworkUtils.getNetworkStatus(this);
		if (networkStatus.equals("ONLINE")) {
			FrameLayout adContainer = findViewById(R.id.adViewNative);
 
			switch (adNetwork) {
				case "AB":
					inlineAdLoader = new AdmobNativeLoader();
					inlineAdLoader.load(adContainer, this);
					break;
				case "FB":
					secondaryAdLoader = new FacebookNativeBannerAd();
					secondaryAdLoader.loadAd(adContainer, this);
					break;
				case "CA":
					CustomAdRenderer customAdRenderer = new CustomAdRenderer();
		        	customAdRenderer.addCustomAd(adContainer, MonthView.this, "MV");
		            break;
			}
		}
	}

	/**
	 * Lazily creates one ApiClient and reuses it afterwards.
	 */
	private ApiClient getOtcApiInstance() {
		if (otcApi == null) {
			otcApi = new ApiClient(this);
		}
		return otcApi;
	}

	/**
	 * Makes two ad decisions. NATIVE_ADSETTINGS, whose default comes from resources, is JSON whose
	 * "MONTH" object enables the native ad when "value" is 1, with "nw" as the network code. Then
	 * the first explicit-ads map's "MV" value is split on '-'; a first part of 1 loads the banner
	 * for non-premium users, e.g. "1-x" gives "1". Bad JSON skips only the native part.
	 */
	private void loadAdSettings() {
		SharedPreferences preferences = getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
		String nativeSetting = preferences.getString("NATIVE_ADSETTINGS", getResources().getString(R.string.native_adsetting));
		try {
			JSONObject settingsJson = new JSONObject(nativeSetting);
			JSONObject monthControls = settingsJson.getJSONObject("MONTH");
			int nativeFlag = monthControls.getInt("value");
			if (nativeFlag == 1)
				loadNativeAd(monthControls.getString("nw"));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		ArrayList<HashMap<String, String>> explicitAdsList = CalendarApp.getExplicitFSAdsPages();
		if (explicitAdsList != null) {
			adSettingsParts = explicitAdsList.get(0).get("MV").split("-");
			try {
				if (!isPremium && Integer.parseInt(adSettingsParts[0]) == 1) {
					loadBannerAd();
				} else if (bannerAd != null) {
					if (!isFinishing()) {
						adContainer.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the promo sheet 3 s later, and a newer call cancels the pending one. Null or empty
	 * text is ignored.
	 */
	private void scheduleDialog(String strInfo) {
		try {
			if (strInfo != null && !strInfo.isEmpty()) {
				if (dialogHandler != null) {
					dialogHandler.removeCallbacksAndMessages(null);
					dialogHandler = null;
				}

				dialogHandler = new Handler();
				Runnable dialogRunnable = () -> {
					showSheetFromText(strInfo);
				};
				dialogHandler.postDelayed(dialogRunnable, 3000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Requests offer details for section MV. On success the reply must be JSON with a "canShow"
	 * field; "Y" in any case passes the whole JSON to scheduleDialog. Parse failures are printed
	 * and errors are ignored.
	 */
	private void loadOtcConfig() {
		Map<String, String> param = new HashMap<>();
		param.put("section", "MV");
		ApiClient apiCall = getOtcApiInstance();
		apiCall.requestOfferDetails(param, new ApiCallback() {
			@Override
			public void ApiSuccess(String response) {
				if (response != null) {
					try {
						JSONObject jb = new JSONObject(response);
						String canShow = jb.getString("canShow");
						if (canShow.equalsIgnoreCase("Y")) {
							try {
								scheduleDialog(jb.toString());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void ApiError() {
			}
		});
	}

}
