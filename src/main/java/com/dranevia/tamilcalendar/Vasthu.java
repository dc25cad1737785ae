/*
 * Shows a yearly list of vastu days read from the vastu.json asset, for the year chosen in a
 * spinner. onCreate reads the subscription flags to decide on banner ads and parses the Tamil or
 * English block of the JSON into one list of string maps per year. It then hands the matching list
 * to EventAdapter through updateListAdapter and scrolls to the first entry from today onward.
 * Picking another year in the spinner swaps the adapter. Leaving the screen hides the banner and
 * requests an interstitial unless the user is subscribed.
 */
package com.dranevia.tamilcalendar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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

public class Vasthu extends AppCompatActivity{
    ListView listView;
    AdsDisplay adsDisplay;
    AnalyticsTracker screenLogger;
    /**
     * Read from the ENGLISH_VIEW preference; it picks the "en" or "tm" block of the JSON and the
     * English or Tamil title string.
     */
    boolean englishView = false;
    /**
     * True when either YEARLY_SUBSCRIPTION or IS_DONATED is set; adsDisplay is created and used
     * only when this is false.
     */
    boolean isSubscribed;
    /**
     * Each entry is a map with the keys tmDay, enDay, dayName, timing and date, copied as strings
     * from the JSON.
     */
    ArrayList<HashMap<String, String>> mapWeekEventList2025;
    ArrayList<HashMap<String, String>> mapWeekEventList2026;
    /**
     * Points at whichever per-year list matches selectedYear; only the scroll search in onCreate
     * uses it.
     */
    ArrayList<HashMap<String, String>> mapWeekEventList;
    String selectedYear;
    Spinner spinnerYear;
    TextView tFontView;
    /**
     * Starts at 1, so the spinner's first callback is ignored and raises the count to 2; every
     * later callback reloads the list.
     */
    int selectSpinnerCount = 1;

    private void clickBtn(View v)
    {
        onBackPressed();
    }

    /**
     * Selects the first item equal to comp; if nothing matches, the spinner keeps its default
     * selection.
     */
    private void selectSpinnerItemByValue(List<String> objects, String comp)
    {
        int count = objects.size();
        for (int i = 0; i < count; i++)
        {
            if (comp.equals(objects.get(i)))
            {
                spinnerYear.setSelection(i);
                break;
            }
        }
    }

    /**
     * Applies the font scale helper to the current configuration and reads ENGLISH_VIEW before
     * inflating vasthu_main; onCreate calls this before any findViewById, which needs the layout
     * in place.
     */
    public void LoadPageContentView()
    {

        (new FontScaleHelper(this)).applyFontScale(getResources().getConfiguration());
        englishView = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ENGLISH_VIEW", false);
        setContentView(R.layout.vasthu_main);
    }
    /**
     * "2025" in any case selects the 2025 list, and every other value selects the 2026 list. A new
     * EventAdapter is built on each call, and listView is looked up here, so this must run before
     * listView is used for scrolling.
     */
    public void updateListAdapter()
    {
        EventAdapter eventAdapter;
        if(selectedYear.equalsIgnoreCase("2025")) {
            eventAdapter = new EventAdapter(this, mapWeekEventList2025,"VASTU");
        }else{
            eventAdapter = new EventAdapter(this, mapWeekEventList2026,"VASTU");
        }
        listView = findViewById(R.id.vasthulist);
        listView.setAdapter(eventAdapter);
    }
    @Override
    public void onBackPressed()
    {
        // Subscribers skip both ad calls. For others the banner is hidden first, and any exception
        // from the interstitial request is caught and printed so that finish still runs.
        if(!isSubscribed) {
            adsDisplay.hideBannerAd();
            try {
                new BaseActivity()
                {
                }.LoadModuleInterstitialAd();
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }
        finish();
    }
    @Override
    public void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        // Mode 0 is MODE_PRIVATE. The donation flag is read only when there is no yearly
        // subscription, so either flag marks the user as subscribed.
        SharedPreferences sh1 = getSharedPreferences("com.dranevia.tamilcalendar.prefs", 0);
        isSubscribed = sh1.getBoolean("YEARLY_SUBSCRIPTION", false);
        if(!isSubscribed)
            isSubscribed = sh1.getBoolean("IS_DONATED", false);
        LoadPageContentView();
        findViewById(R.id.backBtn).setOnClickListener(v -> clickBtn(v));
        mapWeekEventList2025 = new ArrayList();
        mapWeekEventList2026 = new ArrayList();
        tFontView = findViewById(R.id.tFontview);
        screenLogger = new AnalyticsTracker(this);
        screenLogger.logUnused("VASTHU_NAAL");
        View adContainer = findViewById(R.id.largebaneradview);
        // Subscribers get the ad container hidden and no AdsDisplay at all.
        if(!isSubscribed) {
            adsDisplay = new AdsDisplay(this);
            adsDisplay.showBannerAd(adContainer);
        }else{
            adContainer.setVisibility(View.GONE);
        }
        Intent intent = getIntent();
        // selectedYear must be non-null from here on, because updateListAdapter and the list
        // choice below call equalsIgnoreCase on it. A value other than "2025" or "2026" matches no
        // spinner item but still shows the 2026 list.
        selectedYear = intent.getStringExtra("CurrentYear");
        tFontView.setText(getResources().getString(englishView ?  R.string.vasthuEnglish : R.string.vasthuTamil));
        spinnerYear = findViewById(R.id.spinnerYear);
        ArrayList<String> yearList = new ArrayList<>();
        yearList.add("2025");
        yearList.add("2026");
        TextArrayAdapter adapterYear;
        adapterYear = new TextArrayAdapter(this, yearList);
        spinnerYear.setAdapter(adapterYear);
        selectSpinnerItemByValue(yearList, selectedYear);
        spinnerYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l)
            {
                // The first call comes from the initial selection, not from the user
                if(selectSpinnerCount>1) {
                    // Here the adapter is rebuilt without the scroll-to-today search that the
                    // first load does.
                    selectedYear = (String) spinnerYear.getSelectedItem();
                    updateListAdapter();
                }
                selectSpinnerCount++;
            }

            public void onNothingSelected(AdapterView<?> parent) {}
        });
        String strJSON = OpenAssetFile.readJsonData(this, "vastu.json");
        try {
            JSONObject jsonRootObject = new JSONObject(strJSON);
            JSONObject vastuobject = jsonRootObject.getJSONObject("vastu");
            JSONObject vastuEvents;
            // Only the block for the current language is parsed, and only in onCreate, so a
            // language change shows up only when the screen is created again.
            if(!englishView)
                vastuEvents = vastuobject.getJSONObject("tm");
            else
                vastuEvents = vastuobject.getJSONObject("en");
            JSONArray jsonArray2025 = vastuEvents.getJSONArray("2025");
            JSONArray jsonArray2026 = vastuEvents.getJSONArray("2026");
            int count2025 = jsonArray2025.length();
            int count2026 = jsonArray2026.length();
            JSONObject jsonObject;
            // getJSONObject and get throw JSONException when an item or key is missing. The catch
            // at the end then skips everything after that point, leaving the lists partly filled
            // and no adapter set.
            for (int i = 0; i < count2025; i++) {
                HashMap<String, String> eventEntry = new HashMap<>();
                jsonObject = jsonArray2025.getJSONObject(i);
                eventEntry.put("tmDay", jsonObject.get("tmDay").toString());
                eventEntry.put("enDay", jsonObject.get("enDay").toString());
                eventEntry.put("dayName", jsonObject.get("dayName").toString());
                eventEntry.put("timing", jsonObject.get("timing").toString());
                eventEntry.put("date", jsonObject.get("date").toString());
                mapWeekEventList2025.add(eventEntry);
            }
            for (int i = 0; i < count2026; i++) {
                HashMap<String, String> eventEntry = new HashMap<>();
                jsonObject = jsonArray2026.getJSONObject(i);
                eventEntry.put("tmDay", jsonObject.get("tmDay").toString());
                eventEntry.put("enDay", jsonObject.get("enDay").toString());
                eventEntry.put("dayName", jsonObject.get("dayName").toString());
                eventEntry.put("timing", jsonObject.get("timing").toString());
                eventEntry.put("date", jsonObject.get("date").toString());
                mapWeekEventList2026.add(eventEntry);
            }
            // Must run before the scroll search, because this call assigns listView.
            updateListAdapter();
            if(selectedYear.equalsIgnoreCase("2025")) {
                mapWeekEventList = mapWeekEventList2025;
            }else{
                mapWeekEventList = mapWeekEventList2026;
            }
            int aSize = mapWeekEventList.size();
            Calendar cal = Calendar.getInstance();
            int curr_Day = cal.get(Calendar.DAY_OF_YEAR);
            int curr_Year = cal.get(Calendar.YEAR);
            // A fresh instance whose date fields are overwritten for each entry; the time of day
            // is kept but does not affect DAY_OF_YEAR.
            cal = Calendar.getInstance();
            // Scroll to the first entry on or after today in the current year
            int i = 0;
            // Dates are parsed as day-month-year with "-" separators, and the month is 1-based in
            // the data, hence the minus one. For "15-03-2025" the calendar becomes 15 March 2025,
            // day of year 74; if today is day 60 of 2025, then 74 >= 60 and the list jumps to that
            // row. Entries in a different year never match, so the list for a year other than the
            // current one stays at the top.
            while (i < aSize) {
                String curr_here = mapWeekEventList.get(i).get("date");
                Objects.requireNonNull(curr_here);
                String[] dt = curr_here.split("-");
                cal.set(Calendar.DATE,Integer.parseInt(dt[0]));
                cal.set(Calendar.MONTH,Integer.parseInt(dt[1])-1);
                cal.set(Calendar.YEAR,Integer.parseInt(dt[2]));
                int daymonth = cal.get(Calendar.DAY_OF_YEAR);
                if ( (daymonth >= curr_Day && curr_Year == cal.get(Calendar.YEAR))){
                    listView.setSelection(i);
                    break;

                }
                i++;
            }
        } catch (JSONException e) {e.printStackTrace();}
    }
    public void onPause()
    {
        super.onPause();
    }
    public void onResume()
    {
        super.onResume();
    }
    /**
     * Runs once the window has focus, when the spinner and the back button have measured widths.
     * The title gets the remaining width plus a left padding equal to the width difference. For
     * example, a 1080 px display with a 300 px spinner and a 120 px back button gives a width of
     * 655 and a padding of 180. The two side views are then pinned to their measured widths.
     */
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) {
            int displayWidth = getResources().getDisplayMetrics().widthPixels;
            ImageView backbtnview = findViewById(R.id.backBtn);
            Spinner spinnerViewYear = findViewById(R.id.spinnerYear);
            TextView txtViewCurrentYear = findViewById(R.id.tFontview);
            int spinWidth = spinnerViewYear.getWidth();
            int backbtnWidth = backbtnview.getWidth();
            txtViewCurrentYear.setWidth(displayWidth-(spinWidth+backbtnWidth)-5);
            txtViewCurrentYear.setGravity(Gravity.CENTER);
            txtViewCurrentYear.setPadding(spinWidth-backbtnWidth,0,0,0);
            txtViewCurrentYear.requestLayout();
            ViewGroup.LayoutParams params = backbtnview.getLayoutParams();
            params.width = backbtnWidth;
            backbtnview.requestLayout();
            params = spinnerViewYear.getLayoutParams();
            params.width = spinWidth;
            spinnerViewYear.requestLayout();
        }
    }
}
