/*
 * Opens the seeded database through AppDataStore before each test and closes it after. The tests
 * read days, months, year lists, birthdays, dictionary words and offline lists as the calendar
 * screens do, writing rows first where a test needs its own data. Several results come back as
 * JSON whose fields are themselves JSON strings and must be parsed a second time.
 */
package com.dranevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The seeded "tamilcalendar" database read through AppDataStore, as the calendar screens do. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the database needs no app class (CalendarApp needs Hilt)
public class AppDataStoreTest {
    /**
     * A fresh store for each test, opened in open() and closed in close().
     */
    private AppDataStore store;

    @Before
    public void open() {
        Context ctx = RuntimeEnvironment.getApplication();
        store = new AppDataStore(ctx);
        store.openDatabase();
    }

    @After
    public void close() {
        store.closeDatabase();
    }

    @Test
    public void dayJsonCarriesTheSeededDayWithItsReminder() throws Exception {
        // The reminder is saved under the same date string, so the day's JSON must carry it in its
        // remainder array.
        store.saveRemainder(0, "Temple visit", "14-01-2025", "N", "Y", "09:00");
        JSONObject day = store.getCalendarDayJson("14-01-2025", "2025", "en");
        assertEquals("Tuesday", day.getString("day"));
        // The month comes back counted from zero, so 0 means January.
        assertEquals("0", day.getString("month"));
        assertEquals("Thai", day.getString("tamilMonth"));
        assertEquals("Thai Pongal", new JSONObject(day.getString("dayFestival")).getString("info"));
        assertEquals("12:00 - 01:30", new JSONObject(day.getString("inAuspiciousTime")).getString("kuligai"));
        // The rasipalan object holds 12 entries.
        assertEquals(12, new JSONObject(day.getString("rasipalan")).length());
        assertEquals("Temple visit", new org.json.JSONArray(day.getString("remainder")).getJSONObject(0).getString("text"));
    }

    @Test
    public void dayWithoutFestivalGetsThePlaceholderJsonAndUnknownDateIsEmpty() throws Exception {
        // A day with no festival still gets a festival JSON, with an empty info field.
        JSONObject day = store.getCalendarDayJson("02-01-2025", "2025", "tm");
        assertEquals("", new JSONObject(day.getString("dayFestival")).getString("info"));
        // 2027 is not seeded, so the result is an object with no date key rather than an
        // exception.
        assertFalse(store.getCalendarDayJson("02-01-2027", "2027", "tm").has("date"));
    }

    @Test
    public void yearListsReadTheirTables() throws Exception {
        ArrayList<HashMap<String, String>> muhurtham = store.getMuthrthamDays("0", "2025", "tm");
        assertTrue(muhurtham.size() > 0);
        assertEquals("Y", muhurtham.get(0).get("mugurtham"));
        // January's fasting dates map PO to 13.
        assertEquals("13", new JSONObject(store.getFastingJson("0", "2025", "en").getString("date")).getString("PO"));
        ArrayList<HashMap<String, String>> festivals = store.getFestivals(1, 2025, "en");
        assertEquals("Thai Pongal", festivals.get(0).get("festival"));
        // getFestivals takes 1 for January and returns the date without zero padding.
        assertEquals("14-1-2025", festivals.get(0).get("date"));
        // 28 rows is the length of February 2025, which matches the zero-based months of the day
        // JSON.
        assertEquals(28, store.getCalendarMonth("1", "2025", "tm").size());
    }

    @Test
    public void birthdayAfterFebruaryOfALeapYearCountsDaysInThisYear() {
        java.util.Calendar today = java.util.Calendar.getInstance();
        int year = today.get(java.util.Calendar.YEAR);
        boolean leap = new java.util.GregorianCalendar().isLeapYear(year);
        // The birth year is picked with the opposite leap status to this year (2000 is leap, 2001
        // is not). A count by day of year would then be off by one after February, and a birth
        // date of 1 March tests exactly that.
        store.saveBirthday(0, "Meena", "", "1-3-" + (leap ? 2001 : 2000), "F", "N", "Y", "09:00");
        java.time.LocalDate now = java.time.LocalDate.of(year, today.get(java.util.Calendar.MONTH) + 1, today.get(java.util.Calendar.DATE));
        java.time.LocalDate next = java.time.LocalDate.of(year, 3, 1);
        // If 1 March has already passed this year, the next birthday falls next year; on 1 March
        // itself the count is 0.
        if (next.isBefore(now)) next = next.plusYears(1);
        ArrayList<String> daysLeft = new ArrayList<>();
        for (Object o : store.getBirthdayAlerts()) {
            HashMap<?, ?> row = (HashMap<?, ?>) o;
            // Only rows for Meena with a non-empty daysleft are kept, so exactly one such row must
            // come back.
            if ("Meena".equals(row.get("fname")) && !"".equals(row.get("daysleft"))) daysLeft.add((String) row.get("daysleft"));
        }
        assertEquals(java.util.Collections.singletonList(String.valueOf(java.time.temporal.ChronoUnit.DAYS.between(now, next))), daysLeft);
    }

    @Test
    public void dictionaryKeepsAWordThatStartsALongerOne() {
        store.saveDictionaryWords("Temples");
        // Temple is saved after Temples, a word it starts, and must still be found.
        store.saveDictionaryWords("Temple");
        ArrayList<String> words = new ArrayList<>();
        for (Object o : store.searchDictionaryWords("Temple")) words.add((String) ((HashMap<?, ?>) o).get("words"));
        assertTrue(words.toString(), words.contains("Temple"));
    }

    @Test
    public void offlineListOfOneMenuLeavesAnotherMenusListAlone() {
        store.saveOfflineList("T1", "M1", "first", "en", "7");
        store.saveOfflineList("T1", "M2", "second", "en", "7");
        // A second save for T1 and M2 replaces that row's text, while M1's row for T1 must stay as
        // it was.
        store.saveOfflineList("T1", "M2", "second again", "en", "7");
        assertEquals("first", store.getOfflineListData("T1", "M1", "7", "en"));
        assertEquals("second again", store.getOfflineListData("T1", "M2", "7", "en"));
    }
}
