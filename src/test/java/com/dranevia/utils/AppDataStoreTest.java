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

/** J44: the seeded "tamilcalendar" database read through AppDataStore, as the calendar screens do. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the database needs no app class (CalendarApp needs Hilt)
public class AppDataStoreTest {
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
        store.saveRemainder(0, "Temple visit", "14-01-2025", "N", "Y", "09:00");
        JSONObject day = store.getCalendarDayJson("14-01-2025", "2025", "en");
        assertEquals("Tuesday", day.getString("day"));
        assertEquals("0", day.getString("month"));
        assertEquals("Thai", day.getString("tamilMonth"));
        assertEquals("Thai Pongal", new JSONObject(day.getString("dayFestival")).getString("info"));
        assertEquals("12:00 - 01:30", new JSONObject(day.getString("inAuspiciousTime")).getString("kuligai"));
        assertEquals(12, new JSONObject(day.getString("rasipalan")).length());
        assertEquals("Temple visit", new org.json.JSONArray(day.getString("remainder")).getJSONObject(0).getString("text"));
    }

    @Test
    public void dayWithoutFestivalGetsThePlaceholderJsonAndUnknownDateIsEmpty() throws Exception {
        JSONObject day = store.getCalendarDayJson("02-01-2025", "2025", "tm");
        assertEquals("", new JSONObject(day.getString("dayFestival")).getString("info"));
        assertFalse(store.getCalendarDayJson("02-01-2027", "2027", "tm").has("date"));
    }

    @Test
    public void yearListsReadTheirTables() throws Exception {
        ArrayList<HashMap<String, String>> muhurtham = store.getMuthrthamDays("0", "2025", "tm");
        assertTrue(muhurtham.size() > 0);
        assertEquals("Y", muhurtham.get(0).get("mugurtham"));
        assertEquals("13", new JSONObject(store.getFastingJson("0", "2025", "en").getString("date")).getString("PO"));
        ArrayList<HashMap<String, String>> festivals = store.getFestivals(1, 2025, "en");
        assertEquals("Thai Pongal", festivals.get(0).get("festival"));
        assertEquals("14-1-2025", festivals.get(0).get("date"));
        assertEquals(28, store.getCalendarMonth("1", "2025", "tm").size());
    }
}
