/*
 * Shows one year's marked days as a scrolling column of twelve month panels, where each panel
 * holds a tile for every date row whose "mugurtham" value is "Y". onCreate reads the year from the
 * launching intent and only continues for 2025 or 2026; otherwise it finishes and opens
 * ForceUpdateActivity. loadMuhurthamDays reads the rows from AppDataStore and builds the tiles
 * through createDayCell, which reads the shared fields tileTag and tileType, so both must be set
 * before each call. The ENGLISH_VIEW preference picks the layouts, labels and the language passed
 * to the query. Tapping a tile hands its date to Tamilcalendar and closes this screen, running the
 * ad calls first for non-premium users.
 */
package com.dranevia.tamilcalendar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.dranevia.utils.AppDataStore;
import com.dranevia.utils.FontScaleHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class subhamuhurtham extends AppCompatActivity implements View.OnClickListener {
	
	/**
	 * Date text of the tile being built; createDayCell copies it into the view tag, which
	 * subhamuhurthamDate later reads back as the date.
	 */
	String tileTag = null;
	/**
	 * "R" gives a red-on-border tile and any other non-null value a black-on-white tile; it is set
	 * per row just before createDayCell.
	 */
	String tileType = null;
	LayoutInflater inflater;
	TextView dayCell;
	View.OnClickListener cellClickListener;
	/**
	 * Counts spinner callbacks so the first one, which fires for the initial selection, does not
	 * rebuild months that onCreate already loaded.
	 */
	int selectionCount = 0;
	int year = 0;
	Spinner yearSpinner;
	boolean isEnglish = false;
	/**
	 * Either "tm" or "en", set by LoadPageContentView; it picks the month names, month layout,
	 * weekday mapping and the database query language.
	 */
	String language = "tm";
	/**
	 * Zero-based month from Calendar, used as the child index of monthContainer when scrolling.
	 */
	int currentMonth;
	LinearLayout monthContainer;
	ScrollView scrollView;
	AdsDisplay adsDisplay;
	boolean isPremium;
	/**
	 * Pieces of the "SUM" ad entry split on "-"; it stays null for premium users or when no ad
	 * pages are returned.
	 */
	String[] adDates = null;
	TextView titleView;
	AnalyticsTracker tracker;
	/**
	 * Required by View.OnClickListener but does nothing; tile clicks go to subhamuhurthamDate
	 * instead.
	 */
	@Override
	public void onClick(View v) {
	}

    private View createDayCell(String content) {
        dayCell = new TextView(this);
        dayCell.setText(content);
        if (tileTag != null) {
            dayCell.setTag(tileTag);
        }
        // Scale sizes for different densities
        int sidePixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics());
        // Tiles are fixed at 65dp wide and 45dp high, converted to pixels for the current density.
        int heightPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
        dayCell.setHeight(heightPixels);
        dayCell.setWidth(sidePixels);
        dayCell.setGravity(Gravity.CENTER);
        dayCell.setClickable(true);

        // "32" is never a real day, so it marks the trailing filler tile, which is hidden but
        // still takes its space in the grid.
        if (content.equals("32")) {
            dayCell.setClickable(false);
            dayCell.setVisibility(View.INVISIBLE);
        }
        dayCell.setOnClickListener(cellClickListener);

        if (tileType != null) {
            if (tileType.equals("R")) {
                dayCell.setTextColor(getContextCompactColor(R.color.red));
                dayCell.setBackgroundResource(R.color.borderon);
            } else {
                dayCell.setTextColor(getContextCompactColor(R.color.black));
                dayCell.setBackgroundResource(R.drawable.white_rectangle);
            }
        }

        // This listener is set last, so tile clicks reach subhamuhurthamDate, which reads the tag
        // set above.
        dayCell.setOnClickListener(this::subhamuhurthamDate);
        if (!isEnglish) {
            dayCell.setTextAppearance(R.style.subhamuhuratham_cell_tamil);
            dayCell.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            dayCell.setTextAppearance(R.style.subhamuhuratham_cell_en);
        }
        return dayCell;
    }

    private void scrollToCurrentMonth() {
        Calendar calendar = Calendar.getInstance();
        // Calendar months start at 0 (JANUARY = 0, DECEMBER = 11)
        currentMonth = calendar.get(Calendar.MONTH);
        // Defer scroll until after layout has been measured.
        // Row heights aren't known until the layout pass completes.
        scrollView.post(this::scrollToMonthRow);
    }

    /**
     * Maps an English weekday name or one of seven fixed Unicode labels to a string resource,
     * depending on language; any label that matches nothing returns an empty string.
     */
    private String translateWeekday(String dayLabel) {
        String translatedDay = "";

        if (language.equalsIgnoreCase("en")) {
            switch (dayLabel) {
                case "Sunday": translatedDay = getResources().getString(R.string.subhamuhurtham_sunday); break;
                case "Monday": translatedDay = getResources().getString(R.string.subhamuhurtham_monday); break;
                case "Tuesday": translatedDay = getResources().getString(R.string.subhamuhurtham_tuesday); break;
                case "Wednesday": translatedDay = getResources().getString(R.string.subhamuhurtham_wednesday); break;
                case "Thursday": translatedDay = getResources().getString(R.string.subhamuhurtham_thursday); break;
                case "Friday": translatedDay = getResources().getString(R.string.subhamuhurtham_friday); break;
                case "Saturday": translatedDay = getResources().getString(R.string.subhamuhurtham_saturday); break;
            }
        } else {
            // Tamil weekday names
            switch (dayLabel) {
                case "\u0b9e\u0bbe\u0baf\u0bbf\u0bb1\u0bc1":   translatedDay = getResources().getString(R.string.subhamuhurtham_sunday_tm); break;
                case "\u0ba4\u0bbf\u0b99\u0bcd\u0b95\u0bb3\u0bcd":  translatedDay = getResources().getString(R.string.subhamuhurtham_monday_tm); break;
                case "\u0b9a\u0bc6\u0bb5\u0bcd\u0bb5\u0bbe\u0baf\u0bcd": translatedDay = getResources().getString(R.string.subhamuhurtham_tuesday_tm); break;
                case "\u0baa\u0bc1\u0ba4\u0ba9\u0bcd": translatedDay = getResources().getString(R.string.subhamuhurtham_wednesday_tm); break;
                case "\u0bb5\u0bbf\u0baf\u0bbe\u0bb4\u0ba9\u0bcd": translatedDay = getResources().getString(R.string.subhamuhurtham_thursday_tm); break;
                case "\u0bb5\u0bc6\u0bb3\u0bcd\u0bb3\u0bbf":   translatedDay = getResources().getString(R.string.subhamuhurtham_friday_tm); break;
                case "\u0b9a\u0ba9\u0bbf": translatedDay = getResources().getString(R.string.subhamuhurtham_saturday_tm); break;
            }
        }
        return translatedDay;
    }

    // Scroll to the row of the current month
	private void scrollToMonthRow() {
		// Month views are added in order with one per month, so the child index equals
		// Calendar.MONTH, e.g. March is index 2; this assumes loadMuhurthamDays has already filled
		// the container.
		View monthView = monthContainer.getChildAt(currentMonth);  
		int relative_top = monthView.getTop();    
		scrollView.scrollTo(0, relative_top);
	}

	// Select the spinner item matching the passed string
	private void selectSpinnerItem(List<String> spinnerArray, String getvalue) {

		// Linear search; if no entry equals the value, the spinner keeps its current selection.
		int size = spinnerArray.size();

		for (int i = 0; i < size; i++) {
			if (getvalue.equals(spinnerArray.get(i))) {
				yearSpinner.setSelection(i);
				break;
			}
		}
	}	

	// Finish the Activity
	public void FinishSection(View v) {
	    // Premium users skip both ad calls; others pass adDates, which may still be null as noted
	    // at its field.
	    if(!isPremium){
	        adsDisplay.loadInterstitialAltIfEnabled(adDates);
		    adsDisplay.hideBannerIfFlagged(adDates);
        }
		finish();
	}

	// Load the View and labels
	public void LoadPageContentView() {
		// Apply the font scale before 'setContentView' is set
		// to prevent viewing issues when the device has a larger font size scaling
		new FontScaleHelper(this).applyFontScale(getResources().getConfiguration());

		// Defaults to false, so the Tamil layout is used unless the preference is set.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		isEnglish = prefs.getBoolean("ENGLISH_VIEW", false);
		
		if (!isEnglish) {
			setContentView(R.layout.subhamuhurtham);
			language = "tm";
		} else {
			setContentView(R.layout.subhamuhurtham_en);
			language = "en";
		}
	}

	 public void loadMuhurthamDays(String yr) {
		 
		// The database stays open for all twelve month queries and is closed once after the loop.
		AppDataStore db1 = new AppDataStore(getBaseContext(), this);
		db1.openDatabase();
		String[] months;
		if (language.equals("tm")) {
			months = getResources().getStringArray(R.array.months_ta);
		} else {
			months = getResources().getStringArray(R.array.months_en);
		}

		List<String> listofmonths = new ArrayList<String>(
				Arrays.asList(months));
		
		monthContainer = findViewById(R.id.monthContainer);

		// Always builds exactly twelve panels, so the month name arrays must have at least twelve
		// entries.
		for (int i = 0; i < 12; i++) {
			View monthView;
			if (language.equals("tm")) {
				monthView = inflater.inflate(R.layout.muhurthamdaysview, monthContainer, false);
			} else {
				monthView = inflater.inflate(R.layout.muhurthamdaysview_es, monthContainer, false);
			}
			// Ids 0 to 11 match the month index, the same index scrollToMonthRow uses.
			monthView.setId(i);
			TextView monthDate = monthView.findViewById(R.id.MSstartday);
			ViewGroup monthGridLayout = monthView.findViewById(R.id.MScalendarGrid);
			monthDate.setText(listofmonths.get(i));

			// The month is passed as its zero-based index in string form, e.g. December as "11";
			// each row is a map read by key below.
			ArrayList<HashMap<String, String>> showArrayList = db1.getMuthrthamDays(String.valueOf(i), yr, language);
			for (int j = 0; j < showArrayList.size(); j++) {
				// requireNonNull throws if a row lacks "mugurtham"; rows with any value other than
				// "Y" add no tile.
				switch (Objects.requireNonNull(showArrayList.get(j).get("mugurtham"))) {
					case "Y" -> {
						if (Objects.requireNonNull(showArrayList.get(j).get("pirai"))
								.equals("V")) {
							// The "pirai" value "V" chooses the red style; every other value gets
							// the white style.
							tileType = "R";
						} else {
							tileType = "W";
						}
						tileTag = showArrayList.get(j).get("date");

						String tsh_dayno = showArrayList.get(j).get("day");
						// Unmatched day labels become an empty string, leaving the tile with only
						// the date line.
						tsh_dayno = translateWeekday(tsh_dayno);
						// Only the part before the first "-" is shown, e.g. a tag "05-03-2025"
						// would show "05" above the weekday.
						String[] tsh_day = tileTag.split("-");
						ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						View childView = createDayCell(tsh_day[0] + "\n" + tsh_dayno);

						monthGridLayout.addView(childView, params);
					}
				}
			}

			// Last day is a dummy to make the sets easy to access
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
					// Built after the loop, so it reuses whatever tileTag and tileType the last
					// real tile left behind.
					View childView = createDayCell("32");
			monthGridLayout.addView(childView, params);
			monthContainer.addView(monthView);
		}
		// Closed only after the month loop ends normally.
		db1.closeDatabase();
	}

	public int getContextCompactColor(int colorRes) {
		return ContextCompat.getColor(this, colorRes);
	}

	@Override
	public void onBackPressed() {
	    // Same ad handling as FinishSection, so back and the close icon behave alike.
	    if(!isPremium){
            adsDisplay.loadInterstitialAltIfEnabled(adDates);
		    adsDisplay.hideBannerIfFlagged(adDates);
        }
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tracker = new AnalyticsTracker(this);

		LoadPageContentView();
		ActivityHelper.applyWindowInsets(this);
		tracker.logUnused("SUBHAMUHURTHAM");

		titleView = findViewById(R.id.Mutyearchan);
		Intent intent = getIntent();
		String MuhurthamYear = intent.getStringExtra("CurrentYear");

		// Integer.parseInt throws NumberFormatException if the "CurrentYear" extra is missing or
		// not numeric.
		this.year = Integer.parseInt(MuhurthamYear);

		if (language.equals("tm")) {
			titleView.setText(getString(R.string.subhamuhurtham_year));
		} else
			titleView.setText(getString(R.string.subhamuhurtham_year_en));
		
		scrollView = findViewById(R.id.scrollView1);
		yearSpinner = findViewById(R.id.yearSpinner);

		ImageView closeButton = findViewById(R.id.imagevw1);
		closeButton.setOnClickListener(this::FinishSection);

		// Only these two years have data here; they must match the spinner entries added below.
		if (year != 2025 && year != 2026) {
			this.finish();
			Intent forceupdate = new Intent(this, ForceUpdateActivity.class);
			startActivityForResult(forceupdate, 1);
		} else {

		// The inflater must exist before loadMuhurthamDays runs, since every month panel is
		// inflated with it.
		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Years offered in the spinner
		ArrayList<String> arrayspinner = new ArrayList<String>();
		arrayspinner.add("2025");
		arrayspinner.add("2026");

		TextArrayAdapter adapterYear = new TextArrayAdapter(getApplicationContext(),
				arrayspinner);
		yearSpinner.setAdapter(adapterYear);

		// Select the current year
		selectSpinnerItem(arrayspinner, String.valueOf(year));

		// Get the ad preference
		SharedPreferences premiumPrefs = getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
		// Either a yearly subscription or a donation counts as premium and hides all ads.
		isPremium = premiumPrefs.getBoolean("YEARLY_SUBSCRIPTION",  false);
		if(!isPremium) {
			isPremium = premiumPrefs.getBoolean("IS_DONATED", false);
		}

		// The below code displays the banner
		ArrayList<HashMap<String, String>> adExplicitPages = CalendarApp.getExplicitFSAdsPages();
		View adContainer = findViewById(R.id.banner_container);
		adsDisplay = new AdsDisplay(this);

		if(!isPremium && adExplicitPages != null) {
			// Only the first map's "SUM" value is used; requireNonNull throws if that key is
			// missing.
			adDates = Objects.requireNonNull(adExplicitPages.get(0).get("SUM")).split("-");

			// Show banner ad
			adsDisplay.showBannerIfEnabled(adContainer, adDates);

			// Load interstitial Ad
			adsDisplay.loadInterstitialIfEnabled(adDates);
		} else {
			adContainer.setVisibility(View.GONE);
		}

		yearSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {

						// The first callback comes from the initial selection; later ones clear
						// and rebuild all twelve panels for the chosen year.
						if (selectionCount > 0) {
							LinearLayout monthContainer = findViewById(R.id.monthContainer);
							// Clearing first keeps the child indices at 0 to 11, so scrolling by
							// month index still finds the right panel.
							monthContainer.removeAllViews();
							year = Integer.parseInt((String) yearSpinner
									.getSelectedItem());
							loadMuhurthamDays(String.valueOf(year));
                            resetScroll(subhamuhurtham.this);
						}
						selectionCount++;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		// Initial build for the intent's year; the scroll is posted so it runs after layout gives
		// the panels their positions.
		loadMuhurthamDays(String.valueOf(year));
		// Scroll to the current month
        scrollToCurrentMonth();
		}
    }

	/**
	 * Static wrapper that lets the anonymous spinner listener trigger the scroll on this activity.
	 */
	static void resetScroll(subhamuhurtham subhamuhurtham) {
        subhamuhurtham.scrollToCurrentMonth();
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
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Widths are only known after layout, so sizing waits until the window gains focus.
		if (hasFocus) {
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			int screensize_x = displayMetrics.widthPixels;
			
			ImageView closeimg = findViewById(R.id.imagevw1);
			Spinner yearselect = findViewById(R.id.yearSpinner);
			TextView yeartextview = findViewById(R.id.Mutyearchan);

			// The title takes the width left after the spinner and close icon, less 5px; e.g. on a
			// 1080px screen with a 300px spinner and 100px icon, it gets 675px.
			yeartextview.setWidth((screensize_x - (yearselect.getWidth() + closeimg.getWidth())-5));
			yeartextview.setGravity(Gravity.CENTER);
			// Left padding equals the spinner width minus the icon width, 200px in the same
			// example.
			yeartextview.setPadding((yearselect.getWidth() - closeimg.getWidth()),0, 0, 0);
			yeartextview.requestLayout();  

			ViewGroup.LayoutParams params = closeimg.getLayoutParams();
			// Pins the icon and spinner to their measured widths so the title's computed width
			// stays consistent.
			params.width = closeimg.getWidth();
			closeimg.requestLayout();

			ViewGroup.LayoutParams params1 = yearselect.getLayoutParams();
			params1.width = yearselect.getWidth();
			yearselect.requestLayout();   
		}
	}
	
	/**
	 * The tag holds the tile's date string set from the database row; FinishSection runs the ad
	 * calls and finishes before Tamilcalendar is started with that date as "clickDate".
	 */
	public void subhamuhurthamDate(View v) {

		//Get Tile's Date
		String Mu_date = (String) v.getTag();
		Intent i = new Intent(this,Tamilcalendar.class);
		i.putExtra("clickDate",Mu_date);
		
		//Close this screen and open the calendar at the tile's date
		FinishSection(v);
		startActivity(i);
	}

}
