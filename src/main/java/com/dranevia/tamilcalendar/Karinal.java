/*
 * Shows a list of dates for one year, read from the bundled vastu.json asset in Tamil or English
 * according to the ENGLISH_VIEW preference. onCreate reads the subscription flags, inflates the
 * layout, parses both years into two lists, binds the list for the year passed in the intent and
 * scrolls to the first entry on or after today. A year spinner swaps between the two preloaded
 * lists through refreshDayList without parsing again. Ads run only for users without a yearly
 * subscription or donation. onWindowFocusChanged sizes the title bar once real view widths are
 * known.
 */
package com.dranevia.tamilcalendar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.dranevia.utils.FontScaleHelper;
import com.dranevia.utils.OpenAssetFile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Karinal extends AppCompatActivity {
    TextView titleView;
    ListView dayListView;
    /**
     * Each list holds one HashMap per entry with the keys tmDay, enDay, dayName and date. Both are
     * filled once in onCreate and reused when the spinner changes year.
     */
    ArrayList items2026;
    ArrayList items2025;
    ArrayList currentItems;
    String selectedYear;
    Spinner yearSpinner;
    boolean englishView = false;
    /**
     * Created only when isSubscribed is false, so every use of it sits behind the same check.
     */
    AdsDisplay ads;

    boolean isSubscribed;
    int selectionCount = 1;

    /**
     * Must run before anything reads englishView or looks up views, because it loads that
     * preference and inflates R.layout.kari.
     */
    public void LoadPageContentView() {
        new FontScaleHelper(this).applyFontScale(getResources().getConfiguration());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        englishView = preferences.getBoolean("ENGLISH_VIEW", false);
        setContentView(R.layout.kari);

    }

    /**
     * Builds a fresh adapter for the chosen year: "2025" (case-insensitive) picks items2025, and
     * every other value falls through to items2026.
     */
    public void refreshDayList() {
        EventAdapter eventAdapter;
        if (selectedYear.equalsIgnoreCase("2025")) {
            eventAdapter = new EventAdapter(this, items2025, "KARINAL");
        } else {
            eventAdapter = new EventAdapter(this, items2026, "KARINAL");
        }
        // onCreate relies on this call to assign dayListView before it scrolls the list to today's
        // entry.
        dayListView = this.findViewById(R.id.list);
        dayListView.setAdapter(eventAdapter);
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (!isSubscribed) {
            ads.hideBannerAd();
            // A failure while showing the interstitial is printed and ignored, so the screen still
            // closes.
            try {
                BaseActivity baseActivity = new BaseActivity() {
                };
                baseActivity.LoadModuleInterstitialAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A yearly subscription or a donation in the app's private prefs file marks the user as
        // subscribed. The donation flag is read only when the subscription flag is false.
        SharedPreferences calPrefs = this.getSharedPreferences("com.dranevia.tamilcalendar.prefs", Context.MODE_PRIVATE);
        isSubscribed = calPrefs.getBoolean("YEARLY_SUBSCRIPTION", false);
        if (!isSubscribed) {
            isSubscribed = calPrefs.getBoolean("IS_DONATED", false);
        }
        LoadPageContentView();
        ImageView imageView = findViewById(R.id.back);
        imageView.setImageResource(R.drawable.back_alt);
        imageView.setOnClickListener(this::onBackClick);

        // Both lists are created before parsing, so a later spinner change still finds non-null
        // lists even if the JSON step fails.
        items2025 = new ArrayList<HashMap>();
        items2026 = new ArrayList<HashMap>();
        titleView = findViewById(R.id.panel_title);
        View adContainer = findViewById(R.id.banner_adview_container);
        if (!isSubscribed) {
            ads = new AdsDisplay(this);
            ads.showBannerAd(adContainer);
        } else {
            adContainer.setVisibility(View.GONE);
        }
        Intent intent = getIntent();
        // The caller's CurrentYear extra decides which year's list is shown first.
        selectedYear = intent.getStringExtra("CurrentYear");
        titleView.setText(getResources().getString(englishView ? R.string.karinal_title_english : R.string.karinal_title));

        yearSpinner = this.findViewById(R.id.year);
        final ArrayList<String> yearList = new ArrayList<>();
        yearList.add("2025");
        yearList.add("2026");

        TextArrayAdapter adapter = new TextArrayAdapter(this, yearList);
        yearSpinner.setAdapter(adapter);
        // setSelection runs before the listener is attached, but the spinner still reports this
        // initial position once it is laid out. selectionCount filters out that callback.
        selectYearInSpinner(yearList, selectedYear); // Select the correct year

        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (selectionCount > 1) { // Ignore the first auto-selection
                    selectedYear = yearSpinner.getSelectedItem().toString();
                    refreshDayList();
                }
                selectionCount++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The asset's kari object holds tm and en variants, each keyed by year string. A
        // JSONException at any step is printed and leaves the list unbound.
        String jsonResult = OpenAssetFile.readJsonData(Karinal.this, "vastu.json");
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            JSONObject kari = jsonObject.getJSONObject("kari");
            if (!englishView) {
                kari = kari.getJSONObject("tm");
            } else {
                kari = kari.getJSONObject("en");
            }
            JSONArray year2025Array = kari.getJSONArray("2025");
            JSONArray year2026Array = kari.getJSONArray("2026");
            int count2025 = year2025Array.length();
            int count2026 = year2026Array.length();

            // Each entry is copied field by field into a string map, so every JSON entry must
            // carry all four keys or get() throws.
            for (int i = 0; i < count2025; i++) {
                HashMap<String, String> entry = new HashMap();
                JSONObject scheduleItem = year2025Array.getJSONObject(i);
                entry.put("tmDay", scheduleItem.get("tmDay").toString());
                entry.put("enDay", scheduleItem.get("enDay").toString());
                entry.put("dayName", scheduleItem.get("dayName").toString());
                entry.put("date", scheduleItem.get("date").toString());
                items2025.add(entry);
            }
            for (int i = 0; i < count2026; i++) {
                HashMap<String, String> entry = new HashMap();
                JSONObject scheduleItem = year2026Array.getJSONObject(i);
                entry.put("tmDay", scheduleItem.get("tmDay").toString());
                entry.put("enDay", scheduleItem.get("enDay").toString());
                entry.put("dayName", scheduleItem.get("dayName").toString());
                entry.put("date", scheduleItem.get("date").toString());
                items2026.add(entry);
            }
            // currentItems is chosen by the same rule as refreshDayList, so the index found below
            // refers to the rows just bound.
            refreshDayList();
            if (selectedYear.equalsIgnoreCase("2025")) {
                currentItems = items2025;
            } else {
                currentItems = items2026;
            }
            int numberOfItems = currentItems.size();
            Calendar currentCal = Calendar.getInstance();
            int currentDayOfYear = currentCal.get(Calendar.DAY_OF_YEAR);
            int currentYearInt = currentCal.get(Calendar.YEAR);
            String itemDateString;
            String[] dateArry;
            // One Calendar is reused for every entry, and only its day, month and year fields are
            // overwritten on each pass.
            Calendar cal = Calendar.getInstance();
            for (int i = 0; i < numberOfItems; i++) {
                HashMap<String, String> item = (HashMap<String, String>) currentItems.get(i);
                itemDateString = item.get("date");
                // Dates are day-month-year separated by dashes. For "14-04-2026" the fields become
                // day 14, month index 3 (months are zero-based) and year 2026.
                dateArry = Objects.requireNonNull(itemDateString).split("-");
                cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateArry[0]));
                cal.set(Calendar.MONTH, Integer.parseInt(dateArry[1]) - 1);
                cal.set(Calendar.YEAR, Integer.parseInt(dateArry[2]));
                // The list scrolls to the first entry whose day of year is on or after today's and
                // whose year equals the current year. For a list of another year no entry matches
                // and no selection is made.
                if (cal.get(Calendar.DAY_OF_YEAR) >= currentDayOfYear) {
                    if (currentYearInt == cal.get(Calendar.YEAR)) {
                        dayListView.setSelection(i);
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search for the matching label. If none matches, the spinner keeps its default first
     * position.
     */
    private void selectYearInSpinner(List<String> list,
                                     String year) {
        int i = 0;
        int listSize = list.size();
        while (i < listSize) {
            if (year.equals(list.get(i))) {
                yearSpinner.setSelection(i);
                return;
            }
            i++;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
            View backButton = findViewById(R.id.back);
            View bgSpinner = findViewById(R.id.year);
            View panelTitle = findViewById(R.id.panel_title);
            int paddingRight = backButton.getWidth();
            // The title is narrowed to the space left by the back button and the spinner, and
            // padded on the left by their width difference. Example: screen 1080, back 120,
            // spinner 300 gives width 1080 - 420 - 5 = 655 and left padding 180.
            int paddingLeft = bgSpinner.getWidth() - backButton.getWidth();
            paddingRight = paddingRight + bgSpinner.getWidth();
            int paddingRight2 = (screenWidth - paddingRight) - 5;
            TextView paneltitle = (TextView) panelTitle;
            paneltitle.setWidth(paddingRight2);//offset ends
            paneltitle.setGravity(Gravity.CENTER);
            paneltitle.setPadding(paddingLeft, 0, 0, 0);
            panelTitle.requestLayout();
            // Freezes both side views at their current measured widths as fixed layout widths.
            backButton.getLayoutParams().width = backButton.getWidth();//offset starts
            backButton.requestLayout();
            bgSpinner.getLayoutParams().width = bgSpinner.getWidth();
            bgSpinner.requestLayout();

        }
    }
}
