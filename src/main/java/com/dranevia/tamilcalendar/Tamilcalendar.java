/*
 * Shows one calendar day at a time from a local data store and fills the screen with its Tamil
 * date, festival text, panchangam values, inauspicious periods, good times, reminders, birthdays,
 * tithi icons and a twelve-row rasi grid. The shown day is held in currentDate. The arrows,
 * horizontal swipes, the date picker, a notification date extra and the today button all move it,
 * and each path then calls loadDayData, which always ends by calling populateRasiGrid. After that
 * the caller resyncs year/month/dayOfMonth, the arrow gates and the today button. onCreate must
 * inflate the layout through LoadPageContentView and look up the three row containers before the
 * first loadDayData. Ads, a promo bottom sheet requested from a remote config, and first-use
 * showcase overlays are added once startup finishes.
 */
package com.dranevia.tamilcalendar;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.dranevia.utils.VolleyManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.snackbar.Snackbar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ads.AdmobNativeLoader;
import ads.CustomAdRenderer;
import ads.FacebookNativeBannerAd;

import api2.ApiClient;
import api2.ApiCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Day-view activity. isPremium and FirstSessionInterstitialAd come from BaseActivity, and this
 * class reads and assigns that flag from two preference keys.
 */
public class Tamilcalendar extends BaseActivity {
    /**
     * Created lazily by getOtcApiInstance, so onCreate and fetchDayViewConfig share one client.
     */
    private ApiClient otcApi = null;
    /**
     * Twelve rasipalan labels rebuilt by populateRasiGrid on each load, position for position with
     * rasiNames and rasiIcons.
     */
    public String[] rasiValues = new String[12];

    /**
     * Cleared when a swipe is accepted and set back by swipeResetTask 500 ms later, so a second
     * swipe inside that window does not move the day again.
     */
    boolean swipeEnabled = true;
    /**
     * Half the screen width in pixels, set in onCreate; it stays 0 until then, and any horizontal
     * movement would then count as a swipe.
     */
    int swipeThreshold;

    /**
     * X positions of the last ACTION_DOWN and ACTION_UP, compared in onTouchEvent to pick the
     * swipe direction.
     */
    float touchDownX = 0,touchUpX = 0;
    float absDeltaX;
    float deltaX;
    int screenWidth;

    ImageView fastingButton,resetButton;

    Intent fastingIntent;
    /**
     * The five fixed tithi icon slots; loadDayData re-binds their listeners and visibility on
     * every load.
     */
    ImageView tithiIcon1,tithiIcon2,tithiIcon3,tithiIcon4,tithiIcon5;

    /**
     * The tithiImage fields hold drawable resource names for the current day's five slots, and an
     * empty string hides its slot. fastingData holds the store's "month" value, which the fasting
     * dialog receives.
     */
    String tithiImage1,tithiImage2,tithiImage3,tithiImage4,tithiImage5,fastingData;

    /**
     * Rasi section of the last successfully parsed day, read by populateRasiGrid; it is null until
     * the first load reaches it.
     */
    JSONObject rasipalanJson;

    LayoutInflater inflater;
    /**
     * Rows are inflated into these containers, and each load clears them first so rows from the
     * previous day do not pile up.
     */
    LinearLayout remainderContainer,birthdayContainer,rasiContainer;

    TextView auspiciousText,festivalText,gregorianDateText,weekdayText;
    LinearLayout bottomContainer,dateLayout;

    // Preferences and layout objects
    SharedPreferences prefs;

    /**
     * Mirror of currentDate, kept in step by syncDateFields and used to seed the date picker.
     * loadDayData overwrites month with the store's month value, and every caller runs
     * syncDateFields afterwards to restore it from currentDate.
     */
    public int year,month,dayOfMonth;

    // Date passed in by a notification click
    public String clickDate;

    /**
     * Captured when the activity is constructed. currentDate is a clone, so moving the shown day
     * never changes today, and the reset button compares the two.
     */
    Calendar today = Calendar.getInstance();
    Calendar currentDate = (Calendar) today.clone();

    AnalyticsTracker analyticsTracker;
    /**
     * Set from the "panchagamKatamKey" field of each loaded day.
     */
    String panchagamKatamKey = null;

    /**
     * "Y"/"N" gates for moving forward and back. retreatDay and advanceDay change them step by
     * step, and updateNavigationArrows recomputes both after a jump.
     */
    String canGoNext = "Y",canGoBack = "Y";

    // Language and configuration
    boolean isEnglish = false;

    /**
     * Parts of the "DV" entry of the explicit ads config after splitting on "-"; a first part of 1
     * enables the banner for users who are not premium.
     */
    String[] dvAdConfig = null;

    // Ads
    private AdView bannerAdView;
    private FrameLayout adContainer;

    /**
     * Delays the first-use swipe showcase by one second after onCreate; onDestroy clears it so the
     * delayed call cannot run after the activity is gone.
     */
    private Handler swipeHandler;

    private ShowCaseCircleView showcaseView;
    private ShowCaseBuilder showcaseBuilder;

    /**
     * One reusable runnable, built in the constructor, that re-enables swipes.
     */
    private final Runnable swipeResetTask;

    /**
     * Runs the first-session interstitial hook before finishing, so every back press and
     * finishTamilcalendar go through it.
     */
    @Override
    public void onBackPressed() {
        FirstSessionInterstitialAd();
        finish();
    }

    /**
     * Captures the outer instance in a local and builds swipeResetTask once, so the same Runnable
     * object is posted each time.
     */
    public Tamilcalendar() {
        Tamilcalendar tamilcalendar = Tamilcalendar.this;
        swipeResetTask = () -> tamilcalendar.resetSwipeLock();
    }
    /**
     * Id 999 is the date picker opened by tapping dateLayout, seeded from year/month/dayOfMonth;
     * any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int pId) {

        switch (pId) {
            case 999:
                return new DatePickerDialog(this, dateSetListener, year, month, dayOfMonth);
        }
        return null;
    }

    /**
     * Brings a reused dialog up to date with the current fields, because the activity may hand
     * back a cached dialog instead of calling onCreateDialog again.
     */
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {

        switch (id) {
            case 999:
                ((DatePickerDialog) dialog).updateDate(year, month, dayOfMonth);
                break;
        }


    }




    /**
     * Filled by LoadPageContentView in the chosen language. rasipalanLabels is indexed by the
     * numeric codes in the rasi data, and index 0 is an empty label.
     */
    Integer[] rasiIcons = null;
    String[] rasiNames = null;
    String []rasipalanLabels = null;
    String []weekdayNames;


    /**
     * Resolves a color resource through ContextCompat, which works across API levels.
     */
    public int getContextCompactColor(int id){
      return ContextCompat.getColor(this, id);
    }


    /**
     * Layout click handler. The view's tag must parse as an integer, or parseInt throws
     * NumberFormatException. Tag 1 scrolls to just below the date navigation bar. Tag 2 scrolls to
     * the bottom of the birthday section, or to the navigation bar when that section is GONE
     * because the day has no birthdays. Any other number does nothing.
     */
    public void CloseOpenToggle(View v){
        ScrollView scrollView =  findViewById(R.id.base_container);
        LinearLayout navBar = findViewById(R.id.date_navigation);
        LinearLayout bottompart =  findViewById(R.id.bf);

        int viewToogleButtonType = Integer.parseInt(v.getTag().toString());
        switch (viewToogleButtonType) {

            case 1:
                scrollView.scrollTo(0, navBar.getBottom());
                break;
            case 2:
                if(bottompart.getVisibility()==View.GONE){
                    scrollView.scrollTo(0, navBar.getBottom());
                }
                else{
                    scrollView.scrollTo(0, bottompart.getBottom());
                }
                break;
        }


    }


    /**
     * Must run before any findViewById, since it calls setContentView, and before anything that
     * reads prefs, since prefs is first assigned here. Font scaling is applied to the
     * configuration before the layout is inflated. ENGLISH_VIEW then picks the layout, the weekday
     * names and, below, the rasi names and labels.
     */
    public void LoadPageContentView(){
        FontScaleHelper fontScaleHelper = new FontScaleHelper(this);
        fontScaleHelper.applyFontScale(getResources().getConfiguration());
        analyticsTracker.logUnused("DAY_VIEW");
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        /* Tamil or English content view */
        isEnglish = prefs.getBoolean("ENGLISH_VIEW", false);
        if(!isEnglish){
            setContentView(R.layout.activity_tamilcalendar);
            weekdayNames = getResources().getStringArray(R.array.dayarray);}
        else{
            setContentView(R.layout.activity_tamilcalendar_en);
            weekdayNames = getResources().getStringArray(R.array.dayarray_en);
        }

// Inflater


        inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

//              ROW VALUES
        rasiIcons = new Integer[]{
                R.drawable.ic_a1,
                R.drawable.ic_a3,
                R.drawable.ic_a2,
                R.drawable.ic_a4,
                R.drawable.ic_a5,
                R.drawable.ic_a6,
                R.drawable.ic_a7,
                R.drawable.ic_a8,
                R.drawable.ic_a9,
                R.drawable.ic_a12,
                R.drawable.ic_a10,
                R.drawable.ic_a11

        };


        // The icon array above, the names here and the MES…MEE key order in populateRasiGrid are
        // matched by position, so reordering one of them without the others puts the wrong icon or
        // label on a row.
        if(!isEnglish){
            // Twelve Tamil rasi names in the same order as the English list below.
            rasiNames = new String[]{"\u0bae\u0bc7\u0bb7\u0bae\u0bcd", "\u0bb0\u0bbf\u0bb7\u0baa\u0bae\u0bcd",
                    "\u0bae\u0bbf\u0ba4\u0bc1\u0ba9\u0bae\u0bcd", "\u0b95\u0b9f\u0b95\u0bae\u0bcd",
                    "\u0b9a\u0bbf\u0bae\u0bcd\u0bae\u0bae\u0bcd", "\u0b95\u0ba9\u0bcd\u0ba9\u0bbf",
                    "\u0ba4\u0bc1\u0bb2\u0bbe\u0bae\u0bcd",
                    "\u0bb5\u0bbf\u0bb0\u0bc1\u0b9a\u0bcd\u0b9a\u0bbf\u0b95\u0bae\u0bcd",
                    "\u0ba4\u0ba9\u0bc1\u0b9a\u0bc1", "\u0bae\u0b95\u0bb0\u0bae\u0bcd",
                    "\u0b95\u0bc1\u0bae\u0bcd\u0baa\u0bae\u0bcd", "\u0bae\u0bc0\u0ba9\u0bae\u0bcd"};
            // Index 0 is empty, so a code of 0 shows a blank value. The same numeric codes from
            // the store index whichever list is active, so the Tamil and English label lists are
            // kept position for position.
            rasipalanLabels = new String[]{"", "\u0b85\u0ba9\u0bcd\u0baa\u0bc1", "\u0b86\u0b95\u0bcd\u0b95\u0bae\u0bcd",
                    "\u0baa\u0bca\u0bb1\u0bc1\u0bae\u0bc8", "\u0b9a\u0bc1\u0b95\u0bae\u0bcd",
                    "\u0bb5\u0bb0\u0bb5\u0bc1", "\u0ba8\u0bb1\u0bcd\u0b9a\u0bca\u0bb2\u0bcd",
                    "\u0bae\u0bc1\u0baf\u0bb1\u0bcd\u0b9a\u0bbf", "\u0ba8\u0bb2\u0bae\u0bcd",
                    "\u0baa\u0b95\u0bcd\u0ba4\u0bbf", "\u0bae\u0b95\u0bbf\u0bb4\u0bcd\u0b9a\u0bcd\u0b9a\u0bbf",
                    "\u0b9c\u0bc6\u0baf\u0bae\u0bcd", "\u0baf\u0bcb\u0b95\u0bae\u0bcd",
                    "\u0b86\u0ba4\u0bb0\u0bb5\u0bc1", "\u0b87\u0ba9\u0bcd\u0baa\u0bae\u0bcd",
                    "\u0baa\u0bbe\u0b9a\u0bae\u0bcd", "\u0ba4\u0bca\u0bb2\u0bcd\u0bb2\u0bc8",
                    "\u0baa\u0bcb\u0b9f\u0bcd\u0b9f\u0bbf", "\u0bb5\u0bc6\u0bb1\u0bcd\u0bb1\u0bbf",
                    "\u0b87\u0bb2\u0bbe\u0baa\u0bae\u0bcd", "\u0ba4\u0bbf\u0bb1\u0bae\u0bc8",
                    "\u0b9a\u0bcb\u0ba4\u0ba9\u0bc8", "\u0baa\u0bca\u0bb1\u0bc1\u0bae\u0bc8",
                    "\u0b89\u0bb4\u0bc8\u0baa\u0bcd\u0baa\u0bc1", "\u0baa\u0bc1\u0b95\u0bb4\u0bcd",
                    "\u0b87\u0bb0\u0b95\u0bcd\u0b95\u0bae\u0bcd", "\u0b95\u0bb5\u0ba9\u0bae\u0bcd",
                    "\u0b8a\u0b95\u0bcd\u0b95\u0bae\u0bcd", "\u0bae\u0bb1\u0ba4\u0bbf",
                    "\u0ba4\u0bc7\u0bb0\u0bcd\u0b9a\u0bcd\u0b9a\u0bbf", "\u0baa\u0ba3\u0bbf\u0bb5\u0bc1",
                    "\u0baa\u0bbe\u0bb0\u0bbe\u0b9f\u0bcd\u0b9f\u0bc1", "\u0b9a\u0bcb\u0bb0\u0bcd\u0bb5\u0bc1",
                    "\u0b9a\u0bbf\u0ba9\u0bae\u0bcd", "\u0b93\u0baf\u0bcd\u0bb5\u0bc1",
                    "\u0b85\u0bb2\u0bc8\u0b9a\u0bcd\u0b9a\u0bb2\u0bcd", "\u0bae\u0bc7\u0ba9\u0bcd\u0bae\u0bc8",
                    "\u0b95\u0bb5\u0bb2\u0bc8", "\u0b9a\u0bbf\u0bb0\u0ba4\u0bcd\u0ba4\u0bc8",
                    "\u0bb5\u0bbf\u0bb5\u0bc7\u0b95\u0bae\u0bcd", "\u0b89\u0bb1\u0bcd\u0b9a\u0bbe\u0b95\u0bae\u0bcd",
                    "\u0b85\u0bae\u0bc8\u0ba4\u0bbf", "\u0ba4\u0bcb\u0bb2\u0bcd\u0bb5\u0bbf",
                    "\u0ba8\u0b9f\u0bcd\u0baa\u0bc1", "\u0b86\u0bb0\u0bcd\u0bb5\u0bae\u0bcd",
                    "\u0b9a\u0bc6\u0bb2\u0bb5\u0bc1", "\u0ba8\u0bb1\u0bcd\u0b9a\u0bc6\u0baf\u0bb2\u0bcd",
                    "\u0ba4\u0bc6\u0bb3\u0bbf\u0bb5\u0bc1", "\u0ba4\u0bbe\u0bae\u0ba4\u0bae\u0bcd",
                    "\u0b85\u0b9a\u0bcd\u0b9a\u0bae\u0bcd", "\u0baa\u0b95\u0bc8",
                    "\u0b8e\u0ba4\u0bbf\u0bb0\u0bcd\u0baa\u0bcd\u0baa\u0bc1",
                    "\u0b9a\u0ba8\u0bcd\u0ba4\u0bcb\u0bb7\u0bae\u0bcd", "\u0ba4\u0bc1\u0ba9\u0bcd\u0baa\u0bae\u0bcd",
                    "\u0b95\u0bb3\u0bbf\u0baa\u0bcd\u0baa\u0bc1", "\u0b86\u0ba4\u0bbe\u0baf\u0bae\u0bcd",
                    "\u0b9a\u0bbf\u0b95\u0bcd\u0b95\u0bb2\u0bcd", "\u0ba4\u0bc1\u0ba3\u0bbf\u0bb5\u0bc1",
                    "\u0ba8\u0bbf\u0bb1\u0bc8\u0bb5\u0bc1", "\u0baa\u0bc6\u0bb0\u0bc1\u0bae\u0bc8",
                    "\u0ba4\u0b9f\u0b99\u0bcd\u0b95\u0bb2\u0bcd", "\u0b9a\u0bbf\u0bb0\u0bae\u0bae\u0bcd",
                    "\u0ba8\u0bb7\u0bcd\u0b9f\u0bae\u0bcd", "\u0ba8\u0ba9\u0bcd\u0bae\u0bc8",
                    "\u0bb5\u0bbf\u0bb0\u0bc1\u0ba4\u0bcd\u0ba4\u0bbf", "\u0b95\u0bcb\u0baa\u0bae\u0bcd",
                    "\u0baa\u0bc7\u0bb0\u0bbe\u0b9a\u0bc8", "\u0b95\u0bc1\u0bb4\u0baa\u0bcd\u0baa\u0bae\u0bcd",
                    "\u0baa\u0bb0\u0bbf\u0bb5\u0bc1", "\u0b9a\u0bbe\u0ba8\u0bcd\u0ba4\u0bae\u0bcd",
                    "\u0bb5\u0bc7\u0ba4\u0ba9\u0bc8", "\u0baa\u0bbf\u0bb0\u0b9a\u0bcd\u0b9a\u0ba9\u0bc8",
                    "\u0b89\u0baf\u0bb0\u0bcd\u0bb5\u0bc1", "\u0b9a\u0bbf\u0ba8\u0bcd\u0ba4\u0ba9\u0bc8",
                    "\u0b85\u0b9a\u0ba4\u0bbf", "\u0baa\u0baf\u0bae\u0bcd", "\u0ba4\u0bbf\u0b9f\u0bae\u0bcd",
                    "\u0b88\u0b95\u0bc8", "\u0ba8\u0bcb\u0baf\u0bcd", "\u0baa\u0bb0\u0bbf\u0b9a\u0bc1",
                    "\u0b9a\u0bc1\u0baa\u0bae\u0bcd", "\u0b86\u0b9a\u0bc8",
                    "\u0ba8\u0bb1\u0bcd\u0b9a\u0bc6\u0baf\u0bcd\u0ba4\u0bbf",
                    "\u0b95\u0bc0\u0bb0\u0bcd\u0ba4\u0bcd\u0ba4\u0bbf",
                    "\u0ba8\u0bae\u0bcd\u0baa\u0bbf\u0b95\u0bcd\u0b95\u0bc8", "\u0b85\u0b9a\u0bcd\u0b9a\u0bae\u0bcd",
                    "\u0b8f\u0bae\u0bbe\u0bb1\u0bcd\u0bb1\u0bae\u0bcd", "\u0b9a\u0bbe\u0ba4\u0ba9\u0bc8",
                    "\u0bb5\u0bbe\u0bb4\u0bcd\u0bb5\u0bc1", "\u0ba4\u0ba9\u0bae\u0bcd",
                    "\u0b89\u0bb1\u0bc1\u0ba4\u0bbf", "\u0b89\u0ba4\u0bb5\u0bbf",
                    "\u0ba8\u0bbf\u0bae\u0bcd\u0bae\u0ba4\u0bbf", "\u0ba8\u0bc7\u0bb0\u0bcd\u0bae\u0bc8",
                    "\u0ba8\u0bc7\u0b9a\u0bae\u0bcd", "\u0b85\u0ba9\u0bc1\u0b95\u0bc2\u0bb2\u0bae\u0bcd",
                    "\u0ba4\u0b9f\u0bc8", "\u0b8f\u0bae\u0bbe\u0bb1\u0bcd\u0bb1\u0bae\u0bcd",
                    "\u0bb5\u0bbf\u0bb0\u0bc1\u0baa\u0bcd\u0baa\u0bae\u0bcd",
                    "\u0b86\u0bb0\u0bcb\u0b95\u0bcd\u0b95\u0bbf\u0baf\u0bae\u0bcd",
                    "\u0baa\u0bbf\u0bb0\u0bc0\u0ba4\u0bbf", "\u0b95\u0bb7\u0bcd\u0b9f\u0bae\u0bcd",
                    "\u0b87\u0ba9\u0bcd\u0b9a\u0bca\u0bb2\u0bcd", "\u0baa\u0bbf\u0bb0\u0baf\u0bbe\u0ba3\u0bae\u0bcd",
                    "\u0b95\u0bbe\u0bb0\u0bbf\u0baf\u0b9a\u0bbf\u0ba4\u0bcd\u0ba4\u0bbf",
                    "\u0b9a\u0bc1\u0baa\u0b9a\u0bc6\u0bb2\u0bb5\u0bc1",
                    "\u0bb5\u0bb0\u0bc1\u0ba4\u0bcd\u0ba4\u0bae\u0bcd", "\u0baa\u0bca\u0bb1\u0bbe\u0bae\u0bc8",
                    "\u0b87\u0ba9\u0bbf\u0bae\u0bc8", "\u0b95\u0b9f\u0bae\u0bc8", "\u0b95\u0bc1\u0ba3\u0bae\u0bcd",
                    "\u0baa\u0bb2\u0ba9\u0bcd", "\u0baa\u0baf\u0ba3\u0bae\u0bcd", "\u0baa\u0bbf\u0bb0\u0bae\u0bc8",
                    "\u0baa\u0bbf\u0bb0\u0baf\u0bbe\u0b9a\u0bc8", "\u0baa\u0bbf\u0bb0\u0bbf\u0bb5\u0bc1",
                    "\u0b9a\u0bb2\u0ba9\u0bae\u0bcd", "\u0b9a\u0bbe\u0ba8\u0bcd\u0ba4\u0bbf",
                    "\u0b9a\u0bc1\u0b95\u0bb5\u0bc0\u0ba9\u0bae\u0bcd", "\u0ba4\u0bc0\u0bb0\u0bae\u0bcd",
                    "\u0ba4\u0bc1\u0baf\u0bb0\u0bae\u0bcd", "\u0bb5\u0b9a\u0ba4\u0bbf",
                    "\u0bb5\u0bbf\u0bb0\u0bc8\u0bb5\u0bc1", "\u0baa\u0ba3\u0bb5\u0b9a\u0ba4\u0bbf",
                    "\u0baa\u0bc0\u0b9f\u0bc8", "\u0baa\u0ba3\u0bb5\u0bb0\u0bb5\u0bc1",
                    "\u0baa\u0ba3\u0baf\u0bae\u0bcd", "\u0bb5\u0bc0\u0bb0\u0bae\u0bcd",
                    "\u0bb5\u0bc0\u0bae\u0bcd\u0baa\u0bc1", "\u0b95\u0b9f\u0ba9\u0bcd\u0ba4\u0bc0\u0bb0\u0bb2\u0bcd",
                    "\u0b95\u0bc1\u0bb0\u0bcb\u0ba4\u0bae\u0bcd",
                    "\u0ba4\u0bc1\u0ba3\u0bbf\u0b9a\u0bcd\u0b9a\u0bb2\u0bcd",
                    "\u0ba4\u0ba9\u0bb5\u0bbf\u0bb0\u0bc1\u0ba4\u0bcd\u0ba4\u0bbf", "\u0b9a\u0bc6\u0baf\u0bb2\u0bcd",
                    "\u0b9a\u0bc1\u0bae\u0bc8", "\u0bb5\u0b9f\u0bcd\u0b9f\u0bbf",
                    "\u0bae\u0bc1\u0ba9\u0bcd\u0ba9\u0bc7\u0bb1\u0bcd\u0bb1\u0bae\u0bcd",
                    "\u0bb5\u0bc0\u0ba3\u0bcd\u0b9a\u0bc6\u0bb2\u0bb5\u0bc1",
                    "\u0baa\u0bcb\u0bb0\u0bbe\u0b9f\u0bcd\u0b9f\u0bae\u0bcd",
                    "\u0b86\u0bb0\u0bbe\u0baf\u0bcd\u0b9a\u0bcd\u0b9a\u0bbf", "\u0ba4\u0bca\u0baf\u0bcd\u0bb5\u0bc1",
                    "\u0b9a\u0ba8\u0bcd\u0ba4\u0bc7\u0b95\u0bae\u0bcd",
                    "\u0bb5\u0bc8\u0bb0\u0bbe\u0b95\u0bcd\u0b95\u0bbf\u0baf\u0bae\u0bcd",
                    "\u0b9a\u0b9e\u0bcd\u0b9a\u0bb2\u0bae\u0bcd",
                    "\u0b85\u0ba4\u0bbf\u0bb0\u0bc1\u0baa\u0bcd\u0ba4\u0bbf",
                    "\u0b95\u0b9f\u0ba9\u0bcd\u0ba4\u0bc0\u0bb0\u0bb2\u0bcd",
                    "\u0bb5\u0bb3\u0bb0\u0bcd\u0b9a\u0bcd\u0b9a\u0bbf", "\u0baa\u0bbf\u0bb0\u0baf\u0bbe\u0b9a\u0bc8",
                    "\u0baa\u0bbf\u0bb0\u0bae\u0bc8", "\u0b9a\u0bcb\u0bb0\u0bae\u0bcd", "\u0b85\u0bb5\u0ba4\u0bbf",
                    "\u0b89\u0bb1\u0bcd\u0b9a\u0bb5\u0bae\u0bcd", "\u0b87\u0bb4\u0baa\u0bcd\u0baa\u0bc1",
                    "\u0b85\u0bb1\u0bbf\u0bb5\u0bc1", "\u0b9a\u0bc7\u0bb0\u0bcd\u0b95\u0bcd\u0b95\u0bc8",
                    "\u0b86\u0baf\u0bcd\u0bb5\u0bc1", "\u0ba4\u0bbf\u0bb0\u0bc1\u0baa\u0bcd\u0ba4\u0bbf",
                    "\u0b9a\u0bbe\u0ba4\u0b95\u0bae\u0bcd", "\u0b95\u0b9f\u0bbf\u0ba9\u0bae\u0bcd",
                    "\u0baa\u0bbf\u0bb0\u0bae\u0bc8", "\u0bb5\u0bb2\u0bbf\u0bae\u0bc8", "\u0bb5\u0bc7\u0bb2\u0bc8",
                    "\u0ba4\u0bc7\u0bb0\u0bcd\u0bb5\u0bc1", "\u0bb5\u0bc7\u0b95\u0bae\u0bcd",
                    "\u0bae\u0ba9\u0b95\u0bcd\u0b95\u0bb5\u0bb2\u0bc8", "\u0b9a\u0bc6\u0baf\u0bcd\u0ba4\u0bbf",
                    "\u0b95\u0ba9\u0bbf\u0bb5\u0bc1", "\u0bae\u0bc1\u0b9f\u0bbf\u0bb5\u0bc1",
                    "\u0b9a\u0bbf\u0b95\u0bcd\u0b95\u0ba9\u0bae\u0bcd", "\u0ba8\u0bc7\u0b9a\u0bae\u0bcd",
                    "\u0b85\u0bb5\u0ba4\u0bbf", "\u0b89\u0ba4\u0bb5\u0bc1",
                    "\u0b95\u0bbe\u0bb0\u0bbf\u0baf\u0ba9\u0bc1\u0b95\u0bc2\u0bb2\u0bae\u0bcd",
                    "\u0b9a\u0bc6\u0bb2\u0bcd\u0bb5\u0bae\u0bcd"};
        }
        else{
            // English rasi names, in the same row order as the Tamil list.
            rasiNames = new String[]{
                    "Mesham",
                    "Rishabam",
                    "Midhunam",
                    "Kadagam",
                    "Simmam",
                    "Kanni",
                    "Thulaam",
                    "Viruchigam",
                    "Dhanusu",
                    "Magaram",
                    "Kumbam",
                    "Meenam"

            };
            // English labels, indexed by the same codes as the Tamil list; the leading empty
            // string keeps code 0 blank.
            rasipalanLabels = new String[]{
                    "",
                    "Anbu",
                    "Aakkam",
                    "Porumai",
                    "Sugam",
                    "Varavu",
                    "Narsol",
                    "Muyarchi",
                    "Nalam",
                    "Bakthi",
                    "Magizhchi",
                    "Jayam",
                    "Yogam",
                    "Aatharavu",
                    "Inbam",
                    "Paasam",
                    "Thollai",
                    "Potti",
                    "Vetri",
                    "Laabam",
                    "Thiramai",
                    "Sothanai",
                    "Porumai",
                    "Uzhaippu",
                    "Pugazh",
                    "Irakkam",
                    "Gavanam",
                    "Ookkam",
                    "Marathi",
                    "Therchi",
                    "Panivu",
                    "Paarattu",
                    "Sorvu",
                    "Sinam",
                    "Oivu",
                    "Alaichchal",
                    "Meanmai",
                    "Kavalai",
                    "Sirathai",
                    "Vivegam",
                    "Urchagam",
                    "Amaithi",
                    "Tholvi",
                    "Natpu",
                    "Aarvam",
                    "Selavu",
                    "Narcheyal",
                    "Thelivu",
                    "Thamatham",
                    "Achcham",
                    "Pagai",
                    "Ethirppu",
                    "Santhosham",
                    "Thunbam",
                    "Kalippu",
                    "Aathayam",
                    "Chikkal",
                    "Thunivu",
                    "Niraivu",
                    "Perumai",
                    "Thadangal",
                    "Siramam",
                    "Nashtam",
                    "Nanmai",
                    "Viruththi",
                    "Kobam",
                    "Peraasai",
                    "Kuzhappam",
                    "Parivu",
                    "Saantham",
                    "Vethanai",
                    "Prachchanai",
                    "Uyarvu",
                    "Sinthanai",
                    "Asathi",
                    "Bayam",
                    "Thidam",
                    "Eegai",
                    "Noi",
                    "Parisu",
                    "Subam",
                    "Aasai",
                    "Narseythi",
                    "Keerthi",
                    "Nambikkai",
                    "Achcham",
                    "Yeamaatram",
                    "Saathanai",
                    "Vazhvu",
                    "Dhanam",
                    "Uruthi",
                    "Uthavi",
                    "Nimmathi",
                    "Nermai",
                    "Neasam",
                    "Anukoolam",
                    "Thadai",
                    "Yeamaatram",
                    "Viruppam",
                    "Arokyam",
                    "Preethi",
                    "Kashtam",
                    "Insol",
                    "Prayanam",
                    "Kaariyasidhi",
                    "Subaselavu",
                    "Varuththam",
                    "Poraamai",
                    "Inimai",
                    "Kadamai",
                    "Kunam",
                    "Palan",
                    "Payanam",
                    "Piramai",
                    "Pirayaasai",
                    "Pirivu",
                    "Salanam",
                    "Saanthi",
                    "Sugaveenam",
                    "Theeram",
                    "Thuyaram",
                    "Vasathi",
                    "Viraivu",
                    "Panavasathi",
                    "Peedai",
                    "Panavaravu",
                    "Panayam",
                    "Veeram",
                    "Veembu",
                    "Kadantheeral",
                    "Krotham",
                    "Thunichchal",
                    "Dhanaviruththi",
                    "Seyal",
                    "Sumai",
                    "Vatti",
                    "Munnettram",
                    "Veenselavu",
                    "Porattam",
                    "Aaraichi",
                    "Thoivu",
                    "Santhegam",
                    "Vairakkiyam",
                    "Sanjalam",
                    "Adhirupthi",
                    "Kadantheeral",
                    "valarchi",
                    "prayasai",
                    "perai",
                    "soram",
                    "avadhi",
                    "ursavam",
                    "ilappu",
                    "arivu",
                    "serkkai",
                    "aaivu",
                    "thirupthi",
                    "Sathakam",
                    "Kadinam",
                    "Piramai",
                    "Valimai",
                    "Velai",
                    "Thervu",
                    "Vegam",
                    "Manakkavalai",
                    "Seithi",
                    "Kanivu",
                    "Mudivu",
                    "Sikkanam",
                    "Neasam",
                    "Avathi",
                    "Uthavu",
                    "Kaariyanukoolam",
                    "Selvam"
            };
        }

    }



    /**
     * Copies currentDate into the three int fields. Callers run it after loadDayData, which
     * replaces month with the store's value.
     */
    public void syncDateFields() {
        year = currentDate.get(Calendar.YEAR);
        month = currentDate.get(Calendar.MONTH);
        dayOfMonth = currentDate.get(Calendar.DAY_OF_MONTH);
    }
    // Retreat day
    public void retreatDay(boolean viaSwipe){
        // Moves one day back only while canGoBack is "Y". Stepping back always reopens forward
        // movement. urlYear is taken after the subtraction, so stepping back from the first day of
        // a year queries the previous year's data. Reaching the fixed lower-bound date hides the
        // back arrow and closes the gate. The two string compares work because both sides use the
        // same dd-MM-yyyy pattern.
        if(canGoBack.equals("Y")){
            canGoNext = "Y";
            currentDate.add(Calendar.DATE,-1);
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            String urlYear = String.valueOf(currentDate.get(Calendar.YEAR));
            if(!sdf.format(currentDate.getTime()).equals("31-12-2026")){
                ImageView next = findViewById(R.id.next);
                next.setVisibility(View.VISIBLE);
            }
            if(sdf.format(currentDate.getTime()).equals("01-01-2025")){
                ImageView back = findViewById(R.id.back);
                back.setVisibility(View.INVISIBLE);
                canGoBack = "N";
            }

            // Load previous day data
            loadDayData(sdf.format(currentDate.getTime()),urlYear,viaSwipe);
            // Runs after loadDayData so the reset button reflects the new currentDate;
            // syncDateFields then restores month, which loadDayData replaced.
            updateTodayButton();
            syncDateFields();
        }

    }

    // Advance day
    public void advanceDay(boolean viaSwipe){
        // Mirror of retreatDay: moving forward reopens backward movement, and reaching the fixed
        // upper-bound date hides the next arrow and sets canGoNext to "N".
        if(canGoNext.equals("Y")) {
            canGoBack = "Y";
            currentDate.add(Calendar.DATE, 1);
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            String urlYear = String.valueOf(currentDate.get(Calendar.YEAR));
            if(sdf.format(currentDate.getTime()).equals("31-12-2026")){
                ImageView next = findViewById(R.id.next);
                next.setVisibility(View.INVISIBLE);
                canGoNext = "N";
            }
            if(!sdf.format(currentDate.getTime()).equals("01-01-2025")){
                ImageView back = findViewById(R.id.back);
                back.setVisibility(View.VISIBLE);
            }
            loadDayData(sdf.format(currentDate.getTime()),urlYear,viaSwipe);
            // update the state
            updateTodayButton();
            syncDateFields();
        }
    }



    /**
     * Binds the arrow images; the arrows pass viaSwipe=false, while swipes pass true.
     */
    public void setupNavigationClicks(){

        // Setup back and forward clicks
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(Tamilcalendar.this::onPreviousButtonClick);

        ImageView forward = findViewById(R.id.next);
        forward.setOnClickListener(Tamilcalendar.this::onNextButtonClick);

    }

    private void onPreviousButtonClick(View v){
        retreatDay(false);
    }
    private void onNextButtonClick(View v){
        advanceDay(false);
    }

    /**
     * Jumps back to today. Calendar defers recomputing fields until the next get, so setting year,
     * month and day one after another does not roll over through an invalid intermediate date such
     * as day 31 in a shorter month. updateNavigationArrows runs last, because a jump can skip over
     * the bounds that retreatDay and advanceDay track step by step.
     */
    private void onDayViewReset(View v) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String urlDate = sdf.format(today.getTime());
        String urlYear = String.valueOf(today.get(Calendar.YEAR));
        year = today.get(Calendar.YEAR);
        month = today.get(Calendar.MONTH);
        dayOfMonth = today.get(Calendar.DAY_OF_MONTH);
        currentDate.set(Calendar.YEAR, year);
        currentDate.set(Calendar.MONTH, month);
        currentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        loadDayData(urlDate, urlYear, false);
        resetButton.setVisibility(View.INVISIBLE);
        syncDateFields();
        updateNavigationArrows();
    }
    /**
     * Compares the two days as dd-MM-yyyy strings, so the time of day inside the Calendars does
     * not matter. It also assigns the resetButton field, which onDayViewReset and
     * showResetShowcase use. While the RESET showcase flag is still true, the first time the
     * button appears also shows the reset showcase.
     */
    public void updateTodayButton() {
        resetButton = findViewById(R.id.main_reset);
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        if(!sdf.format(today.getTime()).equals(sdf.format(currentDate.getTime()))){
            resetButton.setVisibility(View.VISIBLE);
            if(prefs.getBoolean("CAN_SHOW_SHOWCASE_DAY_VIEW_RESET",true)){showResetShowcase();}
            resetButton.setOnClickListener(Tamilcalendar.this::onDayViewReset);
        }
        else{
            resetButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Used for the retry posted from showModalBottomSheet. If the fragment state is still saved
     * when the retry runs, the sheet is dropped, because a fragment transaction after
     * onSaveInstanceState throws IllegalStateException.
     */
    private void showBottomSheet(PromoBottomSheet sheet) {
        if (!getSupportFragmentManager().isStateSaved()) {
            sheet.show(getSupportFragmentManager(), "ModalBottomSheet");
        }
    }

    /**
     * Called from the delayed runnable. It returns early once the activity is finishing or
     * destroyed, and posts one retry to the main looper when the state is already saved.
     */
    private void showModalBottomSheet(String data) {
        try {
            if (isFinishing() || isDestroyed()) return;

            final PromoBottomSheet sheet =
                    PromoBottomSheet.Companion.newInstance(data);

            // Show now if the state allows it, otherwise retry on the UI thread
            if (!getSupportFragmentManager().isStateSaved()) {
                sheet.show(getSupportFragmentManager(), "ModalBottomSheet");
            } else {
                new Handler(Looper.getMainLooper()).post(() -> showBottomSheet(sheet));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds at most one pending promo sheet; scheduleBottomSheet cancels the earlier one before
     * posting, and onDestroy clears it.
     */
    Handler bottomSheetHandler;

    /**
     * Null or empty data shows nothing. Otherwise any earlier pending sheet is cancelled, and the
     * sheet is shown 3000 ms later. The no-argument Handler binds to the Looper of the thread that
     * calls this method.
     */
    private void scheduleBottomSheet(String data) {
        try {
            if (data == null || data.isEmpty()) return;
            if (bottomSheetHandler != null) {
                bottomSheetHandler.removeCallbacksAndMessages(null);
                bottomSheetHandler = null;
            }
            bottomSheetHandler = new Handler();
            bottomSheetHandler.postDelayed(
                    () -> showModalBottomSheet(data),
                    3000
            );

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Short snackbar on the window's root view with a CLOSE action; the action handler is empty.
     */
    public void showSnackbar(String message){
        try {
            Snackbar snackbar  = Snackbar.make(getWindow().getDecorView().getRootView(),
                    message, Snackbar.LENGTH_SHORT)
                    .setAction("CLOSE", Tamilcalendar::dismissSnackbar)
                    .setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
            snackbar.show();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Points the first-use swipe hint at today_text_view in the active language. The SWIPE flag is
     * cleared on both the success and the exception path, so a failure is not retried on later
     * opens.
     */
    public void ShowCaseView() {
        try {
            View targetView = findViewById(R.id.today_text_view);
            final String [] message = new String[1];
            if (isEnglish) {
                message[0] = getString(R.string.showcase_dv_swipe_en);
            }
            else {
                message[0] = getString(R.string.showcase_dv_swipe);
            }
            showcaseBuilder = new ShowCaseBuilder(this)
                    .setCircleReduceSize(3)
                    .setContentText(message[0])
                    .setViewAlignType("center")
                    .setViewPosition("TOP")
                    .setGravity(ShowCaseCircleView.Gravity.center)
                    .setDismissType(ShowCaseCircleView.DismissType.anywhere)
                    .setTargetView(targetView)
                    .setDismissListener(touchedView -> onShowcaseTarget(targetView, touchedView));

            showcaseView = showcaseBuilder.build();

            showcaseView.show();
            prefs.edit().putBoolean("CAN_SHOW_SHOWCASE_DAY_VIEW_SWIPE",false).apply();

        } catch (Exception e) {
            prefs.edit().putBoolean("CAN_SHOW_SHOWCASE_DAY_VIEW_SWIPE",false).apply();
            e.printStackTrace();
        }
    }

    /* Click Listeners */
    // Generic Clicks
    private void onShowcaseTarget(View targetView, View touchedView) {
        if (touchedView.getId() == R.id.today_text_view) {
            targetView.setVisibility(View.GONE);
            if (showcaseView != null) {
                if (showcaseView.isShowing()) showcaseView.dismiss();
            }
            if (showcaseBuilder != null) {
                showcaseBuilder.clear();
            }
        } else {
            showcaseView = showcaseBuilder.build();
            showcaseView.show();
        }
    }

    /**
     * Same pattern for the reset showcase: only a tap on main_reset ends it, and other touches
     * rebuild it from showcaseBuilder.
     */
    private void onShowcaseResetTarget(View touchedView) {
        if (touchedView.getId() == R.id.main_reset) {
            if (showcaseView != null) {
                if (showcaseView.isShowing()) showcaseView.dismiss();
            }
            if (showcaseBuilder != null) {
                showcaseBuilder.clear();
            }
        } else {
            showcaseView = showcaseBuilder.build();
            showcaseView.show();
        }
    }
    /* Swipes */

    private void resetSwipeLock() {
        swipeEnabled = true;
    }

    /**
     * Shows the swipe showcase, then clears any other callbacks still queued on swipeHandler.
     */
    private void startShowcase() {
        ShowCaseView();
        swipeHandler.removeCallbacksAndMessages(null);
    }
    /**
     * Lets the view hierarchy handle the event first, then also feeds it to onTouchEvent, so
     * swipes are seen even when a child such as the ScrollView consumes the touch. The result of
     * super is discarded: the method returns onTouchEvent's result, which is false on every path,
     * or false after an exception.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            super.dispatchTouchEvent(ev);
            return onTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Only ACTION_DOWN and ACTION_UP are handled, and the gesture is judged once at release.
     * Example on a 1080-px screen: the threshold is 540. Down at 900 and up at 300 gives deltaX
     * 600, which is positive and above 540, so the next day loads. Up at 400 gives 500, so nothing
     * happens. Up at 1000 gives -100, which goes to the previous-day branch but fails the
     * threshold. deltaX 0 also lands in that branch and fails because 0 is not above the
     * threshold.
     */
    @Override
    public boolean onTouchEvent(MotionEvent touchevent) {
            switch (touchevent.getAction()) {
                // Capture touch coordinates when touched
                case MotionEvent.ACTION_DOWN: {
                    touchDownX = touchevent.getX();
                    return false;
                }

                // Compare with the down position and change the day
                case MotionEvent.ACTION_UP: {
                    touchUpX = touchevent.getX();
                    deltaX = touchDownX - touchUpX;
                    absDeltaX = Math.abs(deltaX);
                    if (deltaX > 0) {
                        // Swipe right to left - go next
                        if (absDeltaX > swipeThreshold && swipeEnabled) {
                            swipeEnabled = false;
                            advanceDay(true);
                            // After an accepted swipe, swipeResetTask re-enables swiping 500 ms
                            // later.
                            Handler handler = new Handler();
                            handler.removeCallbacks(swipeResetTask);
                            handler.postDelayed(swipeResetTask, 500);
                        }

                    }
                    else {
                        // Swipe Left to right- go previous
                        if (absDeltaX > swipeThreshold && swipeEnabled) {
                            swipeEnabled = false;
                            retreatDay(true);
                            Handler handler = new Handler();
                            handler.removeCallbacks(swipeResetTask);
                            handler.postDelayed(swipeResetTask, 500);
                        }
                    }
                }
            }
        return false;
    }

    // Finish
    public void finishTamilcalendar(View v){
        onBackPressed();
    }
    /* Goto Layout */
    public void gotomonthView(View v){
        // Analytics
        if(analyticsTracker != null) {analyticsTracker.logCustomEvent("DAY_VIEW","dayview_action","MonthView",0);}
        // finish() only marks the activity to close; the code below still runs and starts the
        // month view.
        finish();
        // New month view functionality
        Intent intent = new Intent(this, MonthView.class);
        startActivity(intent);
    }
    /**
     * Opens the subhamuhurtham screen, passing currentDate's year as a String extra named
     * "CurrentYear".
     */
    public void gotoSubhamuhurtham(View v){
        // Analytics
        analyticsTracker.logCustomEvent("DAY_VIEW","dayview_action","SubhaMuhurtham",0);

        Intent intent = new Intent(this, subhamuhurtham.class);
        intent.putExtra("CurrentYear",String.valueOf(currentDate.get(Calendar.YEAR)));
        finish();
        startActivity(intent);

    }
    /* Fasting Dialog */
    private void openFastingDialog(View v){
        // Passes the day's month value from the store and currentDate's year as Strings.
        analyticsTracker.logCustomEvent("DAY_VIEW","dayview_action","Fasting",0);
        fastingIntent = new Intent(this, fastingDialog.class);
        fastingIntent.putExtra("fastingData",fastingData);
        fastingIntent.putExtra("fastingYear",String.valueOf(currentDate.get(Calendar.YEAR)));
        startActivity(fastingIntent);
    }

    /* Tithi info show section */
    private  void showTithiInfoE(Map<String,String> tithiKeys,View v){
        // The five showTithiInfo handlers read the tithiImage field when the icon is tapped, not
        // when the listener is set, so after a day change each slot names that day's icon. A key
        // missing from the map gives null from Map.get.
        showSnackbar(tithiKeys.get(tithiImage1));
    }
    private  void showTithiInfoF(Map<String,String> tithiKeys,View v){
        showSnackbar(tithiKeys.get(tithiImage2));
    }
    private  void showTithiInfoG(Map<String,String> tithiKeys,View v){
        showSnackbar(tithiKeys.get(tithiImage3));
    }
    private  void showTithiInfoH(Map<String,String> tithiKeys,View v){
        showSnackbar(tithiKeys.get(tithiImage4));
    }
    private  void showTithiInfoI(Map<String,String> tithiKeys,View v){
        showSnackbar(tithiKeys.get(tithiImage5));
    }

    /* Snackbar actions: the snackbar closes by itself */
    private static void dismissSnackbar(View v) {
    }
    /**
     * Empty CLOSE action for the error snackbar.
     */
    private static void dismissErrorSnackbar(View v) {

    }


    /* Load the day data */
    public void loadDayData(String urlDate,String urlYear,boolean viaSwipe){
        // Variables for response data
        String activeDate,day,tamilDate,tamilDay,tamilMonth,tamilYear,engMonthTamil,dayFestival,mugurtham,panchagam;
        // Fetches the row for urlDate (dd-MM-yyyy) and urlYear in "tm" or "en" from AppDataStore
        // and writes every section of the screen from it. Many fields are JSON objects stored as
        // strings and are parsed a second time. An empty result shows the error snackbar and
        // leaves the previous day's texts on screen even though currentDate has already moved.
        // Only JSONException is caught. viaSwipe is not read in this method.
        String dayAuspicious,inAuspiciousTime,rahu,yama,kuligai,NNeram,GNNeramWeb,tithiImages,rasipalan;


        JSONArray BF,BFE;
        JSONObject PNC,NNR,GNNR,INSET,RPD;
        try
        {
            // Day data from the local store
            AppDataStore assetDataStore =    new AppDataStore(getBaseContext(), Tamilcalendar.this);
            assetDataStore.openDatabase();
            JSONObject calendarDayJson = assetDataStore.getCalendarDayJson(urlDate, urlYear, (isEnglish == false) ? "tm" : "en");
            assetDataStore.closeDatabase();
            // An empty object means no data for that date.
            if(calendarDayJson.length()!=0) {
                panchagamKatamKey = calendarDayJson.getString("panchagamKatamKey");
                //MONTH
                fastingData = calendarDayJson.getString("month");
                // Replaces the picker's 0-based month field with the store's value; callers
                // restore it with syncDateFields.
                month = Integer.parseInt(fastingData);
                // Set Date & Day
                activeDate = calendarDayJson.getString("activeDate");
                day = calendarDayJson.getString("day");
                //BHAGHAM
                tamilYear = calendarDayJson.getString("tamilYear");
                tamilMonth = calendarDayJson.getString("tamilMonth");
                tamilDate = calendarDayJson.getString("tamilDate");
                tamilDay = calendarDayJson.getString("tamilDay");
                engMonthTamil = calendarDayJson.getString("engMonthTamil");
                //TAMIL FESTIVAL
                dayFestival= calendarDayJson.getString("dayFestival");
                // An empty festival field falls back to the dayFestivalData resource, which must
                // itself parse to JSON with "info" and "addOn" keys.
                if(dayFestival.isEmpty()){
                    dayFestival = getResources().getString(R.string.dayFestivalData);
                }
                JSONObject festivals= new JSONObject(dayFestival);
                String info = festivals.getString("info");
                String addOn = festivals.getString("addOn");
                // Joins the festival info and its add-on. Example: info "A" and addOn "B" give "A,
                // B"; empty info gives "B"; an empty addOn leaves info unchanged.
                if (!addOn.isEmpty()) {
                    if (info.isEmpty()) {
                        info = addOn;
                    } else {
                        info += ", " + addOn;
                    }
                }
                dayAuspicious = calendarDayJson.getString("dayAuspicious");
                mugurtham = calendarDayJson.getString("mugurtham");
                // Reminders and birthdays are JSON arrays stored as strings; every element needs a
                // "text" key or getString throws.
                BF = new JSONArray(calendarDayJson.getString("remainder"));
                BFE = new JSONArray(calendarDayJson.getString("birthday"));
                // Remainder and Brthday
                ArrayList<HashMap<String, String>> displaymEA = new ArrayList<HashMap<String, String>>();
                ArrayList<HashMap<String, String>> displayBE = new ArrayList<HashMap<String, String>>();
                ImageView imageViewRem;
                LinearLayout linearLayoutRem;

                int lengthM = 0;
                displaymEA.clear();
                displayBE.clear();
                // Clear the containers before inflating the rows again
                remainderContainer.removeAllViews();
                birthdayContainer.removeAllViews();
                rasiContainer.removeAllViews();
                linearLayoutRem = findViewById(R.id.reminder_complaint);
                imageViewRem = findViewById(R.id.reminder_icon);
                lengthM = BF.length();
                int lengthBE = BFE.length();
                // No reminders hides both the section and its icon.
                if (lengthM == 0) {
                    linearLayoutRem.setVisibility(View.GONE);
                    imageViewRem.setVisibility(View.GONE);
                } else {
                    // Display
                    linearLayoutRem.setVisibility(View.VISIBLE);
                    imageViewRem.setVisibility(View.VISIBLE);
                    for (int i = 0; i < lengthM; i++) {
                        HashMap<String, String> acrm = new HashMap<String, String>();
                        RPD = new JSONObject(BF.get(i).toString());
                        acrm.put("text", RPD.getString("text"));
                        displaymEA.add(acrm);
                    }
                    // Inflate one row per item
                    if (!displaymEA.isEmpty()) {
                        for (int j = 0; j < lengthM; j++) {
                            // Inflates against the container with attachToRoot false, so the row
                            // gets the container's layout params; addView below then attaches it.
                            View linearLayoutm = inflater.inflate(R.layout.active_day_show_row, remainderContainer, false);
                            TextView textViewm = linearLayoutm.findViewById(R.id.mAction);
                            textViewm.setText(displaymEA.get(j).get("text"));
                            // Hides the separator on the last row only. With three rows, rows 1
                            // and 2 keep their divider and row 3 hides it.
                            if ((j + 1) == lengthM) {
                                View divider = linearLayoutm.findViewById(R.id.separatorView);
                                divider.setVisibility(View.GONE);
                            } else {
                                View divider = linearLayoutm.findViewById(R.id.separatorView);
                                divider.setVisibility(View.VISIBLE);
                            }
                            remainderContainer.addView(linearLayoutm);
                        }
                    } else {
                        linearLayoutRem.setVisibility(View.GONE);
                        imageViewRem.setVisibility(View.GONE);
                    }
                }

                // Birthday display
                LinearLayout linearLayoutBDM;
                ImageView imageViewBDM;
                linearLayoutBDM = findViewById(R.id.bf);
                imageViewBDM = findViewById(R.id.bf_icon);
                // The same build for birthdays. The bf section hidden here also changes where
                // CloseOpenToggle tag 2 scrolls.
                if (lengthBE == 0) {
                    linearLayoutBDM.setVisibility(View.GONE);
                    imageViewBDM.setVisibility(View.GONE);
                } else {
                    // Display
                    linearLayoutBDM.setVisibility(View.VISIBLE);
                    imageViewBDM.setVisibility(View.VISIBLE);
                    for (int i = 0; i < lengthBE; i++) {
                        HashMap<String, String> acb = new HashMap<String, String>();
                        RPD = new JSONObject(BFE.get(i).toString());
                        acb.put("text", RPD.getString("text"));
                        displayBE.add(acb);
                    }
                    // Inflate one row per item
                    if (!displayBE.isEmpty()) {
                        for (int j = 0; j < lengthBE; j++) {
                            View linearLayoutb = inflater.inflate(R.layout.active_day_show_row, birthdayContainer, false);
                            TextView textViewb = linearLayoutb.findViewById(R.id.mAction);
                            textViewb.setText(displayBE.get(j).get("text"));
                            if ((j + 1) == lengthBE) {
                                View divider = linearLayoutb.findViewById(R.id.separatorView);
                                divider.setVisibility(View.GONE);
                            } else {
                                View divider = linearLayoutb.findViewById(R.id.separatorView);
                                divider.setVisibility(View.VISIBLE);
                            }
                            birthdayContainer.addView(linearLayoutb);
                        }
                    } else {
                        linearLayoutBDM.setVisibility(View.GONE);
                        imageViewBDM.setVisibility(View.GONE);
                    }
                }

                // Mugurtham
                ImageView imageViewmug = findViewById(R.id.mug_indicator);
                // "N" hides the mugurtham indicator; any other value shows it with the ic_mug_r
                // background.
                if (mugurtham.equals("N")) {
                    imageViewmug.setVisibility(View.GONE);
                } else {
                    imageViewmug.setVisibility(View.VISIBLE);
                    imageViewmug.setBackgroundResource(R.drawable.ic_mug_r);
                }
                panchagam = calendarDayJson.getString("panchagam");
                PNC = new JSONObject(panchagam);
                // Rahu kalam, yama and kuligai
                inAuspiciousTime = calendarDayJson.getString("inAuspiciousTime");
                INSET = new JSONObject(inAuspiciousTime);
                NNeram = calendarDayJson.getString("NNeram");
                NNR = new JSONObject(NNeram);
                GNNeramWeb = calendarDayJson.getString("GNNeram");
                GNNR = new JSONObject(GNNeramWeb);
                // Rasi palan
                rasipalan = calendarDayJson.getString("rasipalan");
                rasipalanJson = new JSONObject(rasipalan);
                // Keys "1" to "5" map to the five icon slots; each value is a drawable name or
                // empty.
                tithiImages = calendarDayJson.getString("tithiImages");
                JSONObject thtm = new JSONObject(tithiImages);
                tithiImage1 = thtm.getString("1");
                tithiImage2 = thtm.getString("2");
                tithiImage3 = thtm.getString("3");
                tithiImage4 = thtm.getString("4");
                tithiImage5 = thtm.getString("5");
                // Tithi image key to display name

                Map<String, String> tithiNames = new HashMap<String, String>();
                // Display names keyed by the drawable names that can appear in tithiImages, built
                // in the active language. The new map is captured by the listeners set below on
                // each load.
                if (!isEnglish) {
                    tithiNames.put("downarrow",
                            "\u0b95\u0bc0\u0bb4\u0bcd\u0ba8\u0bcb\u0b95\u0bcd\u0b95\u0bc1 \u0ba8\u0bbe\u0bb3\u0bcd");
                    tithiNames.put("uparrow",
                            "\u0bae\u0bc7\u0bb2\u0bcd\u0ba8\u0bcb\u0b95\u0bcd\u0b95\u0bc1 \u0ba8\u0bbe\u0bb3\u0bcd");
                    tithiNames.put("bothside_arrow",
                            "\u0b9a\u0bae\u0ba8\u0bcb\u0b95\u0bcd\u0b95\u0bc1 \u0ba8\u0bbe\u0bb3\u0bcd");
                    tithiNames.put("blackmoon", "\u0b85\u0bae\u0bbe\u0bb5\u0bbe\u0b9a\u0bc8");
                    tithiNames.put("valarpirai", "\u0bb5\u0bb3\u0bb0\u0bcd\u0baa\u0bbf\u0bb1\u0bc8");
                    tithiNames.put("karthigai", "\u0b95\u0bbf\u0bb0\u0bc1\u0ba4\u0bcd\u0ba4\u0bbf\u0b95\u0bc8");
                    tithiNames.put("ekadasi", "\u0b8f\u0b95\u0bbe\u0ba4\u0b9a\u0bbf");
                    tithiNames.put("pradosam",
                            "\u0bb5\u0bb3\u0bb0\u0bcd\u0baa\u0bbf\u0bb1\u0bc8 \u0baa\u0bbf\u0bb0\u0ba4\u0bcb\u0bb7\u0bae\u0bcd");
                    tithiNames.put("pradosam_holo",
                            "\u0ba4\u0bc7\u0baf\u0bcd\u0baa\u0bbf\u0bb1\u0bc8 \u0baa\u0bbf\u0bb0\u0ba4\u0bcb\u0bb7\u0bae\u0bcd");
                    tithiNames.put("shivaratri", "\u0b9a\u0bbf\u0bb5\u0bb0\u0bbe\u0ba4\u0bcd\u0ba4\u0bbf\u0bb0\u0bbf");
                    tithiNames.put("chaturthi", "\u0b9a\u0ba4\u0bc1\u0bb0\u0bcd\u0ba4\u0bcd\u0ba4\u0bbf");
                    tithiNames.put("fullmoon", "\u0baa\u0bcc\u0bb0\u0bcd\u0ba3\u0bae\u0bbf");
                    tithiNames.put("sankataharachaturti",
                            "\u0b9a\u0b99\u0bcd\u0b95\u0b9f\u0bb9\u0bb0 \u0b9a\u0ba4\u0bc1\u0bb0\u0bcd\u0ba4\u0bcd\u0ba4\u0bbf");
                    tithiNames.put("shasti", "\u0b9a\u0bb7\u0bcd\u0b9f\u0bbf \u0bb5\u0bbf\u0bb0\u0ba4\u0bae\u0bcd");
                    tithiNames.put("shasti_holo", "\u0b9a\u0bb7\u0bcd\u0b9f\u0bbf");
                    tithiNames.put("theipirai", "\u0ba4\u0bc7\u0baf\u0bcd\u0baa\u0bbf\u0bb1\u0bc8");
                    tithiNames.put("thiruvonam",
                            "\u0ba4\u0bbf\u0bb0\u0bc1\u0bb5\u0bcb\u0ba3\u0bae\u0bcd \u0bb5\u0bbf\u0bb0\u0ba4\u0bae\u0bcd");
                } else {
                    tithiNames.put("downarrow", "Kil Nokku Naal");
                    tithiNames.put("uparrow", "Mel Nokku Naal");
                    tithiNames.put("bothside_arrow", "Sama Nooku Naal");
                    tithiNames.put("blackmoon", "Amavasai");
                    tithiNames.put("valarpirai", "Valarpirai");
                    tithiNames.put("karthigai", "Krithigai");
                    tithiNames.put("ekadasi", "Ekadasi");
                    tithiNames.put("pradosam", "Valarpirai Pradosham");
                    tithiNames.put("pradosam_holo", "Theipirai Pradosham");
                    tithiNames.put("shivaratri", "Sivarathri");
                    tithiNames.put("chaturthi", "Chathurthi");
                    tithiNames.put("fullmoon", "Pournami");
                    tithiNames.put("sankataharachaturti", "Sankatahara Chathurthi");
                    tithiNames.put("shasti", "Sashti Viratham");
                    tithiNames.put("shasti_holo", "Sashti");
                    tithiNames.put("theipirai", "Theipirai");
                    tithiNames.put("thiruvonam", "Thiruvonam Viratham");
                }

                // Every slot starts INVISIBLE on each load, so it keeps its space in the row, and
                // only slots with a non-empty name are shown below.
                tithiIcon1 = findViewById(R.id.airing_complaint);
                tithiIcon1.setOnClickListener(v -> showTithiInfoE(tithiNames, v));
                tithiIcon1.setVisibility(View.INVISIBLE);

                tithiIcon2 = findViewById(R.id.issue_complaint);
                tithiIcon2.setOnClickListener(v -> showTithiInfoF(tithiNames, v));
                tithiIcon2.setVisibility(View.INVISIBLE);

                tithiIcon3 = findViewById(R.id.calAction_complaint);
                tithiIcon3.setOnClickListener(v -> showTithiInfoG(tithiNames, v));
                tithiIcon3.setVisibility(View.INVISIBLE);

                tithiIcon4 = findViewById(R.id.prescription_complaint);
                tithiIcon4.setOnClickListener(v -> showTithiInfoH(tithiNames, v));
                tithiIcon4.setVisibility(View.INVISIBLE);

                tithiIcon5 = findViewById(R.id.notes_complaint);
                tithiIcon5.setOnClickListener(v -> showTithiInfoI(tithiNames, v));
                tithiIcon5.setVisibility(View.INVISIBLE);

                // Show only the icons present for the day
                if (!tithiImage1.isEmpty()) {
                    // Each non-empty name must match a drawable resource: getIdentifier returns 0
                    // for an unknown name, and getDrawable(0) throws Resources.NotFoundException,
                    // which is not a JSONException.
                    Drawable image = getResources().getDrawable(getResources().getIdentifier(tithiImage1,
                            "drawable", getPackageName()));
                    tithiIcon1.setVisibility(View.VISIBLE);
                    tithiIcon1.setImageDrawable(image);
                }
                if (!tithiImage2.isEmpty()) {
                    Drawable image = getResources().getDrawable(getResources().getIdentifier(tithiImage2,
                            "drawable", getPackageName()));
                    tithiIcon2.setVisibility(View.VISIBLE);
                    tithiIcon2.setImageDrawable(image);
                }
                if (!tithiImage3.isEmpty()) {
                    Drawable image = getResources().getDrawable(getResources().getIdentifier(tithiImage3,
                            "drawable", getPackageName()));
                    tithiIcon3.setVisibility(View.VISIBLE);
                    tithiIcon3.setImageDrawable(image);
                }
                if (!tithiImage4.isEmpty()) {
                    Drawable image = getResources().getDrawable(getResources().getIdentifier(tithiImage4,
                            "drawable", getPackageName()));
                    tithiIcon4.setVisibility(View.VISIBLE);
                    tithiIcon4.setImageDrawable(image);
                }
                if (!tithiImage5.isEmpty()) {
                    Drawable image = getResources().getDrawable(getResources().getIdentifier(tithiImage5,
                            "drawable", getPackageName()));
                    tithiIcon5.setVisibility(View.VISIBLE);
                    tithiIcon5.setImageDrawable(image);
                }

                // String values to a variable
                String nakshatra = PNC.getString("nakshatra");
                String tithi = PNC.getString("tithi");
                String yogam = PNC.getString("yogam");
                String chandrastram = PNC.getString("chandrastram");
                // The inauspicious-time object needs the "rahu", "yama" and "kuligai" keys, and
                // the two good-time objects each need "m" and "e". The weekday row below uses
                // weekdayNames[DAY_OF_WEEK - 1]: Sunday (1) reads index 0, so the array must hold
                // seven names starting on Sunday.
                rahu = INSET.getString("rahu");
                yama = INSET.getString("yama");
                kuligai = INSET.getString("kuligai");
                String mnn = NNR.getString("m");
                String env = NNR.getString("e");
                String GmnnR = GNNR.getString("m");
                String GenvR = GNNR.getString("e");
                // TextView displaying data with the values extracted from JSON
                ((TextView) findViewById(R.id.GROGORIAN_DATE)).setText(activeDate);
                ((TextView) findViewById(R.id.GROGORIAN_DAY)).setText(day);
                ((TextView) findViewById(R.id.BHAGHAM)).setText(tamilYear);
                ((TextView) findViewById(R.id.TAMIL_MONTH)).setText(tamilMonth);
                ((TextView) findViewById(R.id.TAMIL_DATE)).setText(tamilDate);
                ((TextView) findViewById(R.id.TAMIL_DAY)).setText(tamilDay);
                ((TextView) findViewById(R.id.ENG_MONTH)).setText(engMonthTamil);
                // festivalText and auspiciousText are fields because their visibility changes on
                // each load.
                festivalText = findViewById(R.id.TAMIL_FESTIVAL);
                auspiciousText = findViewById(R.id.DAY_AUS);
                auspiciousText = findViewById(R.id.DAY_AUS);
                // An empty auspicious text hides the view together with the separator above the
                // Tamil date.
                if (dayAuspicious.isEmpty()) {
                    auspiciousText.setVisibility(View.GONE);
                    findViewById(R.id.separatorTamilDateTop).setVisibility(View.GONE);
                } else {
                    auspiciousText.setText(dayAuspicious);
                    auspiciousText.setVisibility(View.VISIBLE);
                    findViewById(R.id.separatorTamilDateTop).setVisibility(View.VISIBLE);
                }
                // Uses the merged info from above, so a day that has only an add-on still shows
                // the festival line.
                if (info.isEmpty()) {
                    festivalText.setVisibility(View.GONE);
                    findViewById(R.id.separatorTamilDate).setVisibility(View.GONE);

                } else {
                    festivalText.setText(info);
                    festivalText.setVisibility(View.VISIBLE);
                    findViewById(R.id.separatorTamilDate).setVisibility(View.VISIBLE);
                }
                ((TextView) findViewById(R.id.NATCHATHIRAM)).setText(nakshatra);
                ((TextView) findViewById(R.id.THITHI)).setText(tithi);
                ((TextView) findViewById(R.id.YOGAM)).setText(yogam);
                ((TextView) findViewById(R.id.KARANAM)).setText(chandrastram);
                // Explicity set all the fields
                ((TextView) findViewById(R.id.rahukalam_value)).setText(rahu);
                ((TextView) findViewById(R.id.yama_value)).setText(yama);
                ((TextView) findViewById(R.id.kuligai_value)).setText(kuligai);
                ((TextView) findViewById(R.id.week_day_value)).setText(weekdayNames[currentDate.get(Calendar.DAY_OF_WEEK) - 1]);
                // Set ui elem
                ((TextView) findViewById(R.id.nn_main)).setText(mnn);
                ((TextView) findViewById(R.id.nneram)).setText(env);
                // set Ui
                ((TextView) findViewById(R.id.gnn_main)).setText(GmnnR);
                ((TextView) findViewById(R.id.gnneram)).setText(GenvR);
            }
            else {
                // Also runs updateTodayButton, so the reset button reflects the moved currentDate
                // even though no data loaded.
                showErrorMessage();
            }
        }
        catch (JSONException e) {
            // A parse failure partway through leaves the sections that were already written
            // updated and the rest from the previous day.
            e.printStackTrace();
        }
        // we try to sync rasi and populate
        populateRasiGrid();

    }

    /**
     * Builds the twelve rasi rows. Each key from MES to MEE holds a numeric string that indexes
     * rasipalanLabels; for example "MES":"3" puts rasipalanLabels[3] on the first row. A null
     * rasipalanJson or a missing key is caught. A non-numeric code throws NumberFormatException,
     * and a code past the end of the labels throws ArrayIndexOutOfBoundsException; neither is in
     * the catch list. The fasting button is bound after the try block, so it is set even when the
     * grid fails.
     */
    public void populateRasiGrid(){
        View linearRow;
        JSONObject rasiKeysData = null;
        int rasiLength=0;
        try {
            // Create a new JSONObject from the copied object
            rasiKeysData = new JSONObject(rasipalanJson.toString());
            // Extract each Rasi value using the provided keys
            String mesham = rasiKeysData.getString("MES");
            String rishabam = rasiKeysData.getString("RIS");
            String midhunam = rasiKeysData.getString("MIT");
            String kadagam = rasiKeysData.getString("KAT");
            String simmam = rasiKeysData.getString("SIM");
            String kanni = rasiKeysData.getString("KAN");
            String thulaam = rasiKeysData.getString("THU");
            String viruchigam = rasiKeysData.getString("VRI");
            String dhanusu = rasiKeysData.getString("DHA");
            String magaram = rasiKeysData.getString("MAK");
            String kumbam = rasiKeysData.getString("KUM");
            String meenam = rasiKeysData.getString("MEE");

            rasiValues[0] = rasipalanLabels[Integer.parseInt(mesham)];
            rasiValues[1] = rasipalanLabels[Integer.parseInt(rishabam)];
            rasiValues[2] = rasipalanLabels[Integer.parseInt(midhunam)];
            rasiValues[3] = rasipalanLabels[Integer.parseInt(kadagam)];
            rasiValues[4] = rasipalanLabels[Integer.parseInt(simmam)];
            rasiValues[5] = rasipalanLabels[Integer.parseInt(kanni)];
            rasiValues[6] = rasipalanLabels[Integer.parseInt(thulaam)];
            rasiValues[7] = rasipalanLabels[Integer.parseInt(viruchigam)];
            rasiValues[8] = rasipalanLabels[Integer.parseInt(dhanusu)];
            rasiValues[9] = rasipalanLabels[Integer.parseInt(magaram)];
            rasiValues[10] = rasipalanLabels[Integer.parseInt(kumbam)];
            rasiValues[11] = rasipalanLabels[Integer.parseInt(meenam)];
            rasiLength = rasiValues.length;
            // RASI_VALUE is 1-based and defaults to 0, which matches no row. For example, 5
            // highlights row index 4, the fifth sign.
            int rasiPosition = prefs.getInt("RASI_VALUE",0);

            rasiContainer.removeAllViews();
            for(int i = 0;i<rasiValues.length;i++){
                // Inflating with a null parent means the row root's layout_ attributes are
                // ignored, and the container applies its default params when addView runs.
                if(!isEnglish){linearRow = inflater.inflate(R.layout.rasi_grid_row, null);}else{linearRow = inflater.inflate(R.layout.rasi_grid_row_en, null);}

                ImageView icon = linearRow.findViewById(R.id.icon);
                TextView rasiNameView = linearRow.findViewById(R.id.rasiName);
                TextView rasiValueView = linearRow.findViewById(R.id.rasiValue);

                icon.setImageResource(rasiIcons[i]);
                rasiNameView.setText(rasiNames[i]);
                rasiValueView.setText(rasiValues[i]);
                if(rasiPosition == (i+1)){
                    linearRow.setBackgroundColor(getContextCompactColor(R.color.md_theme_primaryFixed));}
                else{
                    linearRow.setBackgroundColor(getContextCompactColor(R.color.md_theme_primaryContainer));}
                // Hides only the last row's separator; rasiLength is always 12 here.
                if((i+1) == rasiLength){
                    View divider = linearRow.findViewById(R.id.separatorRow);
                    divider.setVisibility(View.GONE);}
                else{
                    View divider = linearRow.findViewById(R.id.separatorRow);
                    divider.setVisibility(View.VISIBLE);}
                rasiContainer.addView(linearRow);
            }

        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        // Open fasting dialog
        fastingButton = findViewById(R.id.fasting_main_icon);
        fastingButton.setOnClickListener(Tamilcalendar.this::openFastingDialog);
    }
    /**
     * Shows the date error in the active language, then refreshes the reset button so the user can
     * jump back to today.
     */
    public void showErrorMessage() {

        try {
            String errormsg;
            if(isEnglish == false){
                errormsg = getString(R.string.dateerrormsg);}
            else{
                errormsg = getString(R.string.dateerrormsg_en);}
            Snackbar snackbar  = Snackbar.make(getWindow().getDecorView().getRootView(),
                    errormsg, Snackbar.LENGTH_SHORT)
                    .setAction("CLOSE", Tamilcalendar::dismissErrorSnackbar)
                    .setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
            snackbar.show();

        }catch (Exception e){
            e.printStackTrace();
        }
        // Update today button
        updateTodayButton();
    }

    /* Date Picker */
    // Handling of the date picker
    private final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        // year, month and dayOfMonth take the picked values before the year check. When the year
        // is rejected they keep those values while currentDate stays unchanged, and the next
        // picker opens on the rejected date.
        public void onDateSet(DatePicker view, int pyear, int monthOfYear,
                              int dayOfMonth) {
            year = pyear;
            month = monthOfYear;
            Tamilcalendar.this.dayOfMonth = dayOfMonth;
            // Limit the usage
            if(pyear == 2025 || pyear == 2026){
                currentDate.set(Calendar.YEAR, pyear);
                currentDate.set(Calendar.MONTH, month);
                currentDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String dateSYN="";
                // Maps Calendar.DAY_OF_WEEK (1 is Sunday, 7 is Saturday) to an English day name,
                // whatever the language setting.
                int dayint = currentDate.get(Calendar.DAY_OF_WEEK);
                if(dayint == 1){
                    dateSYN = "Sunday";
                }
                else if(dayint == 2){
                    dateSYN = "Monday";
                }
                else if(dayint == 3){
                    dateSYN = "Tuesday";
                }
                else if(dayint == 4){
                    dateSYN = "Wednesday";
                }
                else if(dayint == 5){
                    dateSYN = "Thursday";
                }
                else if(dayint == 6){
                    dateSYN = "Friday";
                }
                else if(dayint == 7){
                    dateSYN = "Saturday";
                }
                SimpleDateFormat format1 = new SimpleDateFormat("yy/MMMM/dd", Locale.ENGLISH);
                Date dt = null;
                String input = "";
                String MN = "";
                if(month == 0){
                    MN = "January";
                }
                else if(month == 1){
                    MN = "February";
                }
                if(month == 2){
                    MN = "March";
                }
                else if(month == 3){
                    MN = "April";
                }
                else if(month == 4){
                    MN = "May";
                }
                else if(month == 5){
                    MN = "June";
                }
                else if(month == 6){
                    MN = "July";
                }
                else if(month == 7){
                    MN = "August";
                }
                else if(month == 8){
                    MN = "September";
                }
                else if(month == 9){
                    MN = "October";
                }
                else if(month == 10){
                    MN = "November";
                }
                else if(month == 11){
                    MN = "December";
                }
                // Example: year 2025, month index 2 and day 5 give "2025/March/5". When parsing,
                // yy keeps a four-digit year as written, and format2 then gives "March 05, 2025".
                // MMMM is parsed against English month names. If parsing throws, the
                // catch skips loadDayData and the header texts.
                input = year+"/"+MN+"/"+dayOfMonth;
                try {
                    dt = format1.parse(input);
                    // format2 has no explicit Locale, so the month name in dateTime follows the
                    // device default locale.
                    DateFormat format2 = new SimpleDateFormat("MMMM dd, yyyy");
                    String dateTime = format2.format(dt);
                    String urlDate = new SimpleDateFormat("dd-MM-yyyy").format(currentDate.getTime());
                    String urlYear = String.valueOf(currentDate.get(Calendar.YEAR));
                    loadDayData(urlDate,urlYear,false);
                    // loadDayData has already written the store's texts into these same date and
                    // day views, and these two calls replace them with the picker-formatted date
                    // and the English day name.
                    gregorianDateText.setText(dateTime);
                    weekdayText.setText(dateSYN);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Restores month after loadDayData replaced it, then refreshes the reset button
                // and both arrow gates, because a picked date can land anywhere in range.
                syncDateFields();
                updateTodayButton();
                updateNavigationArrows();

            }
            else{
                showErrorMessage();
            }
            // Discards the cached dialog, so the next showDialog(999) runs onCreateDialog again
            // with the current fields.
            removeDialog(999);
        }


    };
    // Native and banner ad configuration for the day view
    public void checkAdConfig() {
        // Reads NATIVE_ADSETTINGS from the app's named preference file, defaulting to the
        // jsonadsconfig resource. When its "DAY" object has value 1, the "nw" string picks the
        // native ad network. A parse error only skips the native ad, and the banner check below
        // still runs.
        SharedPreferences sharedPreferences = getSharedPreferences("com.dranevia.tamilcalendar.prefs", MODE_PRIVATE);
        String NATIVE_ADSETTINGS = sharedPreferences.getString("NATIVE_ADSETTINGS", getResources().getString(R.string.jsonadsconfig));
        try {
            JSONObject nadCnf = new JSONObject(NATIVE_ADSETTINGS);
            JSONObject nativeAdsDV = nadCnf.getJSONObject("DAY");
            int nativeAdsDvStatus = nativeAdsDV.getInt("value");
            if(nativeAdsDvStatus == 1){
                loadAdByType(nativeAdsDV.getString("nw"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ArrayList<HashMap<String, String>> explicitAdConf = CalendarApp.getExplicitFSAdsPages();
        if (explicitAdConf != null) {
            // Splits the first entry's "DV" value on "-". For example, "1-3" gives {"1", "3"}, and
            // the leading 1 requests the banner for users who are not premium.
            dvAdConfig = explicitAdConf.get(0).get("DV").split("-");
            try {
                if (!isPremium && Integer.parseInt(dvAdConfig[0]) == 1) {
                    loadBannerAd();
                } else {
                    // Outside the banner case the container is hidden only when a banner view
                    // already exists; otherwise its visibility is left as the layout set it.
                    if (bannerAdView != null) {
                        if (!isFinishing()) {
                            adContainer.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the client on first use and returns the same instance afterwards.
     */
    private ApiClient getOtcApiInstance() {
        if (otcApi == null) {
            otcApi = new ApiClient(this);
        }
        return otcApi;
    }

    /* ADS Specific code */
    private AdmobNativeLoader abAdLoader = null;
    /**
     * Kept as fields so onDestroy can destroy whichever native loader was created.
     */
    private FacebookNativeBannerAd fbAdLoader = null;
    /**
     * Does nothing unless the network status string is exactly "ONLINE". The holder is made
     * visible before any load result is known. "FB" and "AB" use the two native loaders, and "CA"
     * renders the in-app custom ad for section "DV". Any other value leaves the holder visible and
     * empty.
     */
    private void loadAdByType(String adType) {
        try {
            String network_Status = NetworkUtils.getNetworkStatus(this);
            if (!network_Status.equals("ONLINE")) return;

            FrameLayout holder = findViewById(R.id.dvad_container);
            holder.setVisibility(View.VISIBLE);

            /* =========================
               NETWORK-BASED ADS
               ========================= */

            switch (adType) {

                case "FB":
                    fbAdLoader = new FacebookNativeBannerAd();
                    fbAdLoader.loadAd(holder, this);
                    break;

                case "AB":
                    abAdLoader = new AdmobNativeLoader();
                    abAdLoader.load(holder, this);
                    break;

                case "CA":
                    CustomAdRenderer customRenderer = new CustomAdRenderer();
                    customRenderer.addCustomAd(holder, this, "DV");
                    break;

                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes both arrows and both gates from currentDate alone, unlike retreatDay and
     * advanceDay, which only adjust them step by step; jumps by reset, picker or notification use
     * this.
     */
    private void updateNavigationArrows() {

        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String currentUrlDate = sdf.format(currentDate.getTime());

        ImageView next = findViewById(R.id.next);
        ImageView back = findViewById(R.id.back);

        // Forward navigation
        if (currentUrlDate.equals("31-12-2026")) {
            next.setVisibility(View.INVISIBLE);
            canGoNext = "N";
        } else {
            next.setVisibility(View.VISIBLE);
            canGoNext = "Y";
        }

        // Backward navigation
        if (currentUrlDate.equals("01-01-2025")) {
            back.setVisibility(View.INVISIBLE);
            canGoBack = "N";
        } else {
            back.setVisibility(View.VISIBLE);
            canGoBack = "Y";
        }
    }

    /**
     * Premium is true when either the YEARLY_SUBSCRIPTION or the IS_DONATED preference is set.
     * LoadPageContentView must come before every findViewById below.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analyticsTracker = new AnalyticsTracker(this);
        otcApi = getOtcApiInstance();
        SharedPreferences sharedPref = getSharedPreferences("com.dranevia.tamilcalendar.prefs", 0);
        isPremium = sharedPref.getBoolean("YEARLY_SUBSCRIPTION", false);
        if (!isPremium) {
            isPremium = sharedPref.getBoolean("IS_DONATED", false);
        }
        LoadPageContentView();
        // Fetch the adsview from the UI
         adContainer = findViewById(R.id.ad_view_container);
        if (isPremium) {
            try {
                adContainer.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        bottomContainer = findViewById(R.id.bottomContainer);
        // doInBackground is empty, so this only posts onPostExecute to the main thread. It cannot
        // run until onCreate has returned, which means ads and window insets are handled after the
        // first day has loaded.
        StartupTask startupTask = new StartupTask();
        startupTask.execute();
        // Set today
        syncDateFields();
        // Format and parse
        String urlDate = new SimpleDateFormat("dd-MM-yyyy").format(today.getTime());
        String urlYear = String.valueOf(today.get(Calendar.YEAR));
        // Clicked from notification page to set those values
        Bundle extrasIntent = getIntent().getExtras();
        // Any extras bundle enters this block. clickDate is split on "-" into day, 1-based month
        // and year; for example a month part of "04" becomes Calendar month 3, and the year part
        // is used directly as urlYear. A bundle without clickDate makes split throw, and the catch
        // leaves today's date in place.
        if(!(extrasIntent == null)){
            try {
                clickDate = extrasIntent.getString("clickDate");
                String[] clickDateInfo = clickDate.split("-");
                urlYear = clickDateInfo[2];
                String clickDateMonth = clickDateInfo[1];
                String clickDateDay = clickDateInfo[0];
                currentDate.set(Calendar.DATE, Integer.parseInt(clickDateDay));
                currentDate.set(Calendar.MONTH, Integer.parseInt(clickDateMonth)-1);
                currentDate.set(Calendar.YEAR, Integer.parseInt(urlYear));
                urlDate = new SimpleDateFormat("dd-MM-yyyy").format(currentDate.getTime());
                syncDateFields();
                if(analyticsTracker != null) {analyticsTracker.logCustomEvent("DAY_VIEW","dayview_action","Local_Notification",0);}
                updateNavigationArrows();
            }
            catch (Exception err){
                err.printStackTrace();
            }
        }
        // Initialize Activity Components

        remainderContainer = findViewById(R.id.remainder_container);
        birthdayContainer = findViewById(R.id.birthday_container);
        rasiContainer = findViewById(R.id.rasi_container);
        // First load; the date either defaults to today or comes from the notification extra.
        loadDayData(urlDate, urlYear, false);
        syncDateFields();
        updateTodayButton();
        // Arrow listeners are bound after the first load.
        setupNavigationClicks();
        // Handle date picker
        dateLayout = findViewById(R.id.date_picker_layout);
        gregorianDateText = findViewById(R.id.GROGORIAN_DATE);
        weekdayText = findViewById(R.id.GROGORIAN_DAY);
        // Opens the picker with id 999, handled by onCreateDialog and onPrepareDialog.
        dateLayout.setOnClickListener(v -> showDialog(999));
        // Swipe threshold is half the screen width in pixels
        final DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.screenWidth = dm.widthPixels;
        // Integer half of the width in pixels; for example, a 1080-px screen gives 540. Math.abs
        // has no effect on a positive width.
        swipeThreshold = Math.abs(screenWidth / 2);
        // Execute showcase manually on the first use of day view
        if(prefs.getBoolean("CAN_SHOW_SHOWCASE_DAY_VIEW_SWIPE",true)){
            if (swipeHandler != null) {
                swipeHandler.removeCallbacksAndMessages(null);
                swipeHandler = null;
            }
            swipeHandler = new Handler();
            swipeHandler.postDelayed(() -> Tamilcalendar.this.startShowcase(),1000);
        }
        fetchDayViewConfig();
    }

    /**
     * Requests the promo config for section "DV". When "canShow" equals "Y" in any letter case,
     * the whole config string is scheduled for the bottom sheet. A missing key or invalid JSON is
     * caught, and ApiError is ignored.
     */
    private void fetchDayViewConfig() {
        Map<String,String> conf = new HashMap<>();
        conf.put("section","DV");
        getOtcApiInstance().requestOfferDetails(conf, new ApiCallback() {
            @Override
            public void ApiSuccess(String res) {
                try {
                    if(res!=null){
                        JSONObject config = new JSONObject(res);
                        if(config.getString("canShow").equalsIgnoreCase("Y")){
                            try{
                                scheduleBottomSheet(config.toString());
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void ApiError() {
            }
        });
    }

    /**
     * Points the reset hint at resetButton, which updateTodayButton assigns before calling this.
     * The RESET flag is cleared on both the success and the exception path.
     */
    public void showResetShowcase() {
        try {
            final String [] message = new String[1];
            if (isEnglish) {
                message[0] = getString(R.string.showcase_dv_reset_en);
            }
            else {
                message[0] = getString(R.string.showcase_dv_reset);
            }
            showcaseBuilder = new ShowCaseBuilder(this)
                    .setCircleReduceSize(3)
                    .setContentText(message[0])
                    .setViewAlignType("right")
                    .setViewPosition("TOP")
                    .setGravity(ShowCaseCircleView.Gravity.center)
                    .setDismissType(ShowCaseCircleView.DismissType.anywhere)
                    .setTargetView(resetButton)
                    .setDismissListener(this::onShowcaseResetTarget);
            showcaseView = showcaseBuilder.build();

            showcaseView.show();

             prefs.edit().putBoolean("CAN_SHOW_SHOWCASE_DAY_VIEW_RESET",false).apply();
        } catch (Exception e) {
             prefs.edit().putBoolean("CAN_SHOW_SHOWCASE_DAY_VIEW_RESET",false).apply();
            e.printStackTrace();
        }
    }

    /**
     * Detaches the banner from its parent before destroying it, then nulls the field so later
     * banner checks treat it as absent; the instanceof test also skips a null parent.
     */
    public void destroyAdView() {
        try {
            if (bannerAdView != null) {
                ViewGroup parentViewGroup = (ViewGroup) bannerAdView.getParent();
                if (parentViewGroup instanceof ViewGroup) {
                    parentViewGroup.removeView(bannerAdView);
                }
                bannerAdView.destroy();
                bannerAdView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }}
    public void loadBannerAd() {

        // ENABLE_IN_HOUSE_ADS is read from the default preferences of BaseActivity.mContext, and
        // any value other than "N" (ignoring case) skips the banner.
        String offlineAds = PreferenceManager.getDefaultSharedPreferences(BaseActivity.mContext).getString("ENABLE_IN_HOUSE_ADS", "N");

        //  Only load AdMob if internal ads are not enabled
        if (!offlineAds.equalsIgnoreCase("N")) return;

        if (analyticsTracker != null) {
            analyticsTracker.logCustomEvent("ads", "type_dv_banner", "requested", 0);
        }

        try {
            bannerAdView = new AdView(this);
            bannerAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            bannerAdView.setAdSize(AdSize.BANNER);

            // The container's earlier children are removed first, so it holds only this banner.
            adContainer.removeAllViews();
            adContainer.addView(bannerAdView);

            AdRequest adRequest = new AdRequest.Builder().build();
            bannerAdView.loadAd(adRequest);

            bannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    if (analyticsTracker != null) {
                        analyticsTracker.logCustomEvent("ads", "type_dv_banner", "clicked", 0);
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // A failed load hides the container; onAdLoaded shows it again once an ad
                    // arrives.
                    adContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }

                @Override
                public void onAdLoaded() {
                    if (analyticsTracker != null) {
                        analyticsTracker.logCustomEvent("ads", "type_dv_banner", "loaded", 0);
                    }
                    adContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdOpened() {}
                @Override
                public void onAdClosed() {}
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

     /**
      * Runs its work in onPostExecute on the main thread. It re-reads the premium preferences, and
      * for online users who are not premium it may show the first-session interstitial when
      * AdTiming allows, then applies the ad config. Otherwise it hides the banner container when a
      * banner already exists.
      */
     private class StartupTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Update UI Component
            if(!isFinishing()) {
                ActivityHelper.applyWindowInsets(Tamilcalendar.this);
            }
            // Check Premium status
            SharedPreferences sharedPref = getSharedPreferences("com.dranevia.tamilcalendar.prefs", 0);
            isPremium = sharedPref.getBoolean("YEARLY_SUBSCRIPTION",false);
            if(!isPremium){isPremium = sharedPref.getBoolean("IS_DONATED", false);}
            if(!isPremium && NetworkUtils.getNetworkStatus(Tamilcalendar.this).equals("ONLINE")){
                try {
                    if (AdTiming.shouldShowFirstSessionAd(BaseActivity.mContext,false)) {
                        FirstSessionInterstitialAd();
                    }
                }catch (Exception err){err.printStackTrace();}
                checkAdConfig();
            }
            else {
                if (bannerAdView != null) {
                    if(!isFinishing()) {
                        adContainer.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Cancels everything that could touch the activity after it is gone: both native loaders, the
     * delayed swipe showcase, a showing overlay, the banner and a pending promo sheet. After
     * super, it cancels Volley requests tagged "BTM_SHEET".
     */
    @Override
    public void onDestroy() {
        if (abAdLoader != null) abAdLoader.destroy();
        if (fbAdLoader != null) fbAdLoader.destroy();
        if (swipeHandler != null) {
            swipeHandler.removeCallbacksAndMessages(null);
            swipeHandler = null;
        }
        if (showcaseView != null) {
            if(showcaseView.isShowing()) showcaseView.dismiss();
            showcaseView.recycle();
            showcaseView = null;
        }
        destroyAdView();
        if (bottomSheetHandler != null) {
            bottomSheetHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
        VolleyManager.getInstance(this)
                .getRequestQueue()
                .cancelAll("BTM_SHEET");

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
