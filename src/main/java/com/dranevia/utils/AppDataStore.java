/*
 * Wraps one SQLite database, opened through CalendarDatabaseHelper, behind read and write methods
 * for calendar days, fasting dates, messages, reminders, birthdays, to-dos, offline menu and list
 * caches, news, cities and locations, notification archives, a word dictionary, star matching,
 * form caches, nearby temples, e-book positions and offers. openDatabase must run before any other
 * method, because every query goes through the shared database field, which stays null until then;
 * closeDatabase closes that same handle. Many save methods are upserts: a SELECT counts the
 * matching rows, and that count chooses between an insert and an update. Reads walk a Cursor, copy
 * columns into HashMaps, JSONObjects or model beans, then close the cursor before returning.
 */
package com.dranevia.utils;

import com.dranevia.tamilcalendar.R;
import offers.OfferItem;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranevia.tamilcalendar.otc_temples.FeatureItem;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.NotificationBean;

public class AppDataStore {
    /**
     * Used by the calendar readers to load the localized placeholder text shown for days with no
     * festival.
     */
    Context context;
    Activity activity;
    /**
     * Null until openDatabase runs. Every query, insert, update and delete in this class goes
     * through this one handle, and closeDatabase closes it without clearing the field, so a later
     * call needs openDatabase again first.
     */
    public SQLiteDatabase database;
    /**
     * Created in both constructors; only openDatabase asks it for a database.
     */
    private CalendarDatabaseHelper dbHelper;

    /**
     * Only builds the helper; nothing is opened here, so the caller must still call openDatabase
     * before using any data method.
     */
    public AppDataStore(Context context) {
        this.context = context;
        dbHelper = new CalendarDatabaseHelper(context);
    }

    /**
     * Same as the single-argument constructor, also keeping the activity reference in its field.
     */
    public AppDataStore(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        dbHelper = new CalendarDatabaseHelper(context);
    }
    /**
     * Fills the shared database field. Every other method uses this handle, including the inserts,
     * updates and deletes.
     */
    public void openDatabase() {
        database = dbHelper.getReadableDatabase();
    }

    public void updateCalendarDay(String date, String activeDate, int month, String day, int year, String tmonth, String tyear,
                                  String tday, int tdate, String engmonthtamil, String dayfeatival, String dayauspicious, String inauspicioustime,
                                  String tithiimages, String nneram, String gneram, String rasipalan, String muthrtam, String pirai,
                                  String panchagam, String panchagamkatamkey, String lang) {
        // Existence check keyed on the exact cdate text and the language. When no row matches,
        // nothing is written at all, so this method only refreshes days already present in the
        // calendar table and never adds a new day.
        String sqlQuery = "SELECT * FROM calendar" +
                " WHERE cdate = ?" +
                " AND lang = ?";

        Cursor cursor = database.rawQuery(sqlQuery, new String[] { date, lang });

        if ( cursor.getCount() > 0  ) {
            ContentValues contentValues = new ContentValues();
            // cdate is written back with the same value it was matched on. lang is not among the
            // values, so each updated row keeps its language.
            contentValues.put("cdate" , date);
            contentValues.put("activedate" , activeDate);
            contentValues.put("month" , month);
            contentValues.put("day" , day);
            contentValues.put("year" , year);
            contentValues.put("tmonth" , tmonth);
            contentValues.put("tyear" , tyear);
            contentValues.put("tday" , tday);
            contentValues.put("tdate" , tdate);
            contentValues.put("engmonthtamil" , engmonthtamil);
            contentValues.put("dayfeatival" , dayfeatival);
            contentValues.put("dayauspicious" , dayauspicious);
            contentValues.put("inauspicioustime" , inauspicioustime);
            contentValues.put("tithiimages" , tithiimages);
            contentValues.put("nneram" , nneram);
            contentValues.put("gneram" , gneram);
            contentValues.put("rasipalan", rasipalan);
            contentValues.put("muthrtham" , muthrtam);
            contentValues.put("pirai" , pirai);
            contentValues.put("panchagam" , panchagam);
            contentValues.put("panchagamkatamkey", panchagamkatamkey);
            // The update uses the same cdate and lang pair as the check, so if several rows share
            // that pair, all of them receive the same values.
            database.update("calendar",contentValues,"cdate = ? AND lang = ?", new String[] { date, lang });
        }

        cursor.close();

    }

    public JSONObject getCalendarDayJson(String date,String year, String lang) {

        // date and lang are bound as arguments while the year is parsed to int and concatenated; a
        // non-numeric year throws NumberFormatException before any query runs.
        Cursor cursor = database.query("calendar", new String[] { "cdate" ,
                "activedate",
                "month",
                "day",
                "year",
                "tmonth",
                "tyear",
                "tday",
                "tdate",
                "engmonthtamil",
                "dayfeatival",
                "dayauspicious",
                "inauspicioustime",
                "tithiimages",
                "nneram",
                "gneram",
                "rasipalan",
                "muthrtham",
                "pirai",
                "panchagam",
                "panchagamkatamkey"
        }, "cdate = ?"
                + " AND year =" + Integer.parseInt(year)
                + " AND lang = ?", new String[] { date, lang }, null, null, null);

        int cursorCount = cursor.getCount();
        // A single JSON object collects the fields. If several rows match, each pass of the loop
        // overwrites the same keys and the last row read supplies the final values; with no match
        // the object gets only the remainder and birthday keys added below.
        JSONObject jsonObject = new JSONObject();

        if (cursor.moveToFirst()) {
            do
            {
                // Columns are read by position, so the order of the projection above must stay in
                // step with these indexes 0 to 20; inserting a column there shifts every later
                // read.
                String dateStr = cursor.getString(0);
                String activeDate = cursor.getString(1);
                String monthStr = cursor.getString(2);
                String dayStr = cursor.getString(3);
                String yearStr = cursor.getString(4);
                String tamilMonth = cursor.getString(5);
                String tamilYearStr = cursor.getString(6);
                String tamilDayStr = cursor.getString(7);
                String tamilDateStr = cursor.getString(8);
                String engMonthStr = cursor.getString(9);
                String dayFestival = cursor.getString(10);
                String dayAuspicious = cursor.getString(11);
                String inAuspicious = cursor.getString(12);
                String tithiImages = cursor.getString(13);
                String NNeram = cursor.getString(14);
                String GNNeram = cursor.getString(15);
                String rasipalan = cursor.getString(16);
                String mugurtham = cursor.getString(17);
                String pirai = cursor.getString(18);
                String panchagam = cursor.getString(19);
                String panchagamKatamKey = cursor.getString(20);
                // Only an empty string is replaced; the placeholder comes from the string
                // resources through the stored context.
                if(dayFestival.isEmpty()){
                    // placeholder text for days without a festival
                    dayFestival = context.getResources().getString(R.string.no_festival_placeholder);
                }
                try {
                    jsonObject.put("date", dateStr);
                    jsonObject.put("activeDate", activeDate);
                    jsonObject.put("month", monthStr);
                    jsonObject.put("day", dayStr);
                    jsonObject.put("year",yearStr);
                    jsonObject.put("tamilMonth",tamilMonth);
                    jsonObject.put("tamilYear",tamilYearStr);
                    jsonObject.put("tamilDay", tamilDayStr);
                    jsonObject.put("tamilDate",tamilDateStr);
                    jsonObject.put("engMonthTamil",engMonthStr);
                    jsonObject.put("dayFestival",dayFestival);
                    jsonObject.put("dayAuspicious", dayAuspicious);
                    jsonObject.put("inAuspiciousTime", inAuspicious);
                    jsonObject.put("tithiImages", tithiImages);
                    jsonObject.put("NNeram", NNeram);
                    jsonObject.put("GNNeram", GNNeram);
                    jsonObject.put("rasipalan", rasipalan);
                    jsonObject.put("mugurtham", mugurtham);
                    jsonObject.put("pirai", pirai);
                    jsonObject.put("panchagam", panchagam);
                    jsonObject.put("panchagamKatamKey", panchagamKatamKey);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } while (cursor.moveToNext());
        }
        cursor.close();

        //Remainder
        String[] splitCdate = date.split("-");
        String sqlQuery = "SELECT * FROM remainder WHERE " +
                "rdate = " + Integer.parseInt(splitCdate[0]) + " AND " +
                "rmonth = " + Integer.parseInt(splitCdate[1]) + " AND " +
                "ryear = " + Integer.parseInt(splitCdate[2]) + " ORDER BY ryear , cdoy ASC";

        Cursor cursor1 = database.rawQuery(sqlQuery, null);
        int cursorCount1 = cursor1.getCount();

        // Each matching reminder becomes one object holding its text under "text"; with no match
        // the array stays empty.
        JSONArray listArray = new JSONArray();

        if (cursorCount1 != 0) {

            if (cursor1.moveToFirst()) {
                do {

                    JSONObject listItem = new JSONObject();
                    String remainder = cursor1.getString(cursor1.getColumnIndexOrThrow("rtext"));

                    try {
                        listItem.put("text", remainder);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    listArray.put(listItem);

                } while (cursor1.moveToNext());
            }

        }

        try {
            // The array is stored as its JSON string rather than as a nested array, so readers of
            // "remainder" must parse the value again; an empty list is stored as "[]".
            jsonObject.put("remainder", listArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cursor1.close();

        //Birthday
        sqlQuery = "SELECT * FROM birthday WHERE " +
                "bdate = " + Integer.parseInt(splitCdate[0]) + " AND " +
                "bmonth = " + Integer.parseInt(splitCdate[1]) +  " ORDER BY bdate";

        // Birthdays match on day and month only, with no year condition, so a person appears on
        // that date in every year.
        Cursor cursor2 = database.rawQuery(sqlQuery, null);
        cursorCount1 = cursor2.getCount();

        listArray = new JSONArray();

        if (cursorCount1 != 0) {

            if (cursor2.moveToFirst()) {
                do {

                    JSONObject listItem = new JSONObject();
                    String fname = cursor2.getString(cursor2.getColumnIndexOrThrow("fname"));
                    String lname = cursor2.getString(cursor2.getColumnIndexOrThrow("lname"));

                    try {
                        // First and last name joined by one space; Java string concatenation turns
                        // a null part into the text null.
                        listItem.put("text", fname + " " + lname);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    listArray.put(listItem);

                } while (cursor2.moveToNext());
            }

        }

        try {
            // Same string form as the reminder list, stored under "birthday", and "[]" when there
            // are none.
            jsonObject.put("birthday", listArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cursor2.close();

        return jsonObject;

    }

    /**
     * One map per calendar row for the given month, year and language. The projection is a shorter
     * list than the single-day query, without the time, rasipalan and panchagam columns, so the
     * indexes below run from 0 to 14. month and lang are bound; the year is parsed and inlined.
     */
    public ArrayList getCalendarMonth(String month, String year, String lang) {

        Cursor cursor = database.query("calendar", new String[] { "cdate" ,
                "activedate",
                "month",
                "day",
                "year",
                "tmonth",
                "tyear",
                "tday",
                "tdate",
                "engmonthtamil",
                "dayfeatival",
                "dayauspicious",
                "tithiimages",
                "muthrtham",
                "pirai",
        }, "month = ?" + " AND year = " + Integer.parseInt(year) + " AND lang = ?", new String[] { month, lang }, null, null, null);

        int cursorCount = cursor.getCount();
        // The list holds plain HashMaps with String keys and values; the keys differ from the
        // column names, for example tdate is returned as tamilDate.
        ArrayList listArray = new ArrayList();

        if (cursor.moveToFirst()) {
            do
            {
                HashMap hashMap = new HashMap();
                String dateStr = cursor.getString(0);
                String activeDate = cursor.getString(1);
                String monthStr = cursor.getString(2);
                String dayStr = cursor.getString(3);
                String yearStr = cursor.getString(4);
                String tamilMonth = cursor.getString(5);
                String tamilYearStr = cursor.getString(6);
                String tamilDayStr = cursor.getString(7);
                String tamilDateStr = cursor.getString(8);
                String engMonthStr = cursor.getString(9);
                // Index 10 is dayfeatival in this shorter projection; the empty check below swaps
                // in the same placeholder as the single-day reader.
                String dayFestival = cursor.getString(10);
                String dayAuspicious = cursor.getString(11);
                String tithiImages = cursor.getString(12);
                String mugurtham = cursor.getString(13);
                String pirai = cursor.getString(14);
                if(dayFestival.isEmpty()){
                    // placeholder text for days without a festival
                    dayFestival = context.getResources().getString(R.string.no_festival_placeholder);
                }

                hashMap.put("date", dateStr);
                hashMap.put("activeDate", activeDate);
                hashMap.put("month", monthStr);
                hashMap.put("day", dayStr);
                hashMap.put("year",yearStr);
                hashMap.put("tamilMonth",tamilMonth);
                hashMap.put("tamilYear",tamilYearStr);
                hashMap.put("tamilDay", tamilDayStr);
                hashMap.put("tamilDate",tamilDateStr);
                hashMap.put("engMonthTamil",engMonthStr);
                hashMap.put("dayFestival",dayFestival);
                hashMap.put("dayAuspicious", dayAuspicious);
                hashMap.put("tithiImages", tithiImages);
                hashMap.put("mugurtham", mugurtham);
                hashMap.put("pirai", pirai);

                listArray.add(hashMap);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return listArray;

    }

    /**
     * Returns each day of the month with its festival text, using the same placeholder for empty
     * festivals. One map is produced per calendar row, so days without a festival are included
     * too.
     */
    public ArrayList getDayFestivals(String month, String year, String lang) {

        Cursor cursor = database.query("calendar", new String[] { "cdate" ,
                "dayfeatival",
                "day",
                "tday",
        }, "month = ?" + " AND year = " + Integer.parseInt(year) + " AND lang = ?", new String[] { month, lang }, null, null, null);

        int cursorCount = cursor.getCount();
        ArrayList listArray = new ArrayList();
        new SimpleDateFormat("dd");

        if (cursor.moveToFirst()) {
            do
            {
                HashMap hashMap = new HashMap();
                String festivalDate = cursor.getString(0);
                String festivalName = cursor.getString(1);
                if(festivalName.isEmpty()){
                    // placeholder text for days without a festival
                    festivalName = context.getResources().getString(R.string.no_festival_placeholder);
                }
                String day = cursor.getString(2);
                String tday = cursor.getString(3);

                hashMap.put("festivalDate", festivalDate);
                hashMap.put("festivalName", festivalName);
                // For Tamil, matched as "tm" in any letter case, the Tamil weekday from tday is
                // shown; every other language uses the day column.
                if(lang.equalsIgnoreCase("tm")) {
                    hashMap.put("festivalDay", tday);
                }else{
                    hashMap.put("festivalDay", day);
                }

                listArray.add(hashMap);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return listArray;

    }

    /**
     * ORDER BY and LIMIT are appended inside the selection text, which query() places right after
     * WHERE. SQLite reads LIMIT a,b as skip a rows then return b, so offset 20 and limit 10 give
     * the 21st to 30th message of the category in msgid order.
     */
    public ArrayList getMessages(int catId, String lang, int limit, int offset) {

        Cursor cursor = database.query("message", new String[] { "catid" ,
                "msgid",
                "mtext",
        }, "catid = " + catId + " AND lang = ? ORDER BY msgid LIMIT " + offset + "," + limit, new String[] { lang }, null, null, null);

        ArrayList listArray = new ArrayList();

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                do
                {
                    HashMap hashMap = new HashMap();
                    String categoryId = cursor.getString(0);
                    String msgId = cursor.getString(1);
                    String msgText = cursor.getString(2);

                    hashMap.put("categoryId", categoryId);
                    hashMap.put("msgId", msgId);
                    // Only Tamil rows get an extra shareText key holding the same text as msgText;
                    // for other languages the key is absent, so callers must not assume it.
                    if(lang.equalsIgnoreCase("tm")) {
                        hashMap.put("msgText", msgText);
                        hashMap.put("shareText", msgText);
                    }else{
                        hashMap.put("msgText", msgText);
                    }

                    listArray.add(hashMap);

                } while (cursor.moveToNext());
            }
        }
        cursor.close();

        return listArray;

    }


    /**
     * Like updateCalendarDay, this only overwrites the fastingdates text of an existing month,
     * year and language row; when none matches, no row is created. month and year are inlined as
     * integers, lang is bound.
     */
    public void updateFastingDates(int month, int year, String fastingDates, String lang) {
        String sqlQuery = "SELECT * FROM fasting" +
                " WHERE month = " + month +
                " AND year = " + year +
                        " AND lang = ?";

        Cursor cursor = database.rawQuery(sqlQuery, new String[] { lang });

        if ( cursor.getCount() > 0  ) {
            ContentValues contentValues = new ContentValues();
            contentValues.put( "fastingdates", fastingDates);
            database.update("fasting", contentValues, "month = " + month + " AND year = " + year + " AND lang = ?", new String[] { lang });
        }

        cursor.close();

    }

    /**
     * The stored fastingdates text is returned under the key "date", together with month and year.
     * With no match the object is empty; with several rows, the last one read wins.
     */
    public JSONObject getFastingJson(String month, String year, String lang) {

        Cursor cursor = database.query("fasting", new String[] { "fastingdates" ,
                "month",
                "year",

        }, "month = ?" + " AND year = " + Integer.parseInt(year) + " AND lang = ?", new String[] { month, lang }, null, null, null);

        JSONObject jsonObject = new JSONObject();

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                do
                {
                    String dateStr = cursor.getString(0);
                    String monthStr = cursor.getString(1);
                    String yearStr = cursor.getString(2);

                    try {
                        jsonObject.put("date", dateStr);
                        jsonObject.put("month", monthStr);
                        jsonObject.put("year", yearStr);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } while (cursor.moveToNext());
            }
        }
        cursor.close();


        return jsonObject;

    }

    /**
     * Upsert keyed on scode and language. The values always include scode and lang, so an update
     * rewrites them with the same text and only menudata actually changes.
     */
    public void saveOfflineMenu(String sCode, String menuData, String lang) {
        String sqlQuery = "SELECT * FROM offlinemenu" +
                " WHERE scode = ?" +
                " AND lang = ?";


        Cursor cursor = database.rawQuery(sqlQuery, new String[] { sCode, lang });
        ContentValues contentValues = new ContentValues();
        contentValues.put( "menudata", menuData);
        contentValues.put( "scode", sCode);
        contentValues.put( "lang", lang);

        // Both ifs test the same count, so exactly one of them runs: 0 inserts, anything above 0
        // updates every matching row.
        if ( cursor.getCount() == 0 ) {
            database.insert("offlinemenu",null,contentValues);
        }

        if ( cursor.getCount() > 0 ) {
            database.update("offlinemenu",contentValues, "scode = ?" + " AND lang = ?", new String[] { sCode, lang });
        }

        cursor.close();

    }

    /**
     * Returns "" when nothing matches; if more than one row matched, the loop keeps the last one
     * read.
     */
    public String getOfflineMenu( String sCode, String lang ) {

        String menuData = "";
        String sqlQuery = "SELECT * FROM offlinemenu" +
                " WHERE scode = ?" +
                " AND lang = ?";

        Cursor cursor = database.rawQuery(sqlQuery, new String[] { sCode, lang });

        if ( cursor.getCount() > 0  ) {

            if (cursor.moveToFirst()) {

                do {
                    menuData = cursor.getString(cursor.getColumnIndexOrThrow("menudata"));

                } while (cursor.moveToNext());

            }

        }

        cursor.close();

        return menuData;

    }

    /**
     * The cache key has four parts: scode, mcode, itemid and lang. listId is bound third in the
     * select but fourth in the update, because each array follows the order of the placeholders in
     * its own clause.
     */
    public void saveOfflineList(String sCode, String mCode, String listData, String lang, String listId) {
        String sqlQuery = "SELECT * FROM offlinelist" +
                " WHERE scode = ?" +
                " AND mcode = ?" +
                        " AND itemid = ?" +
                " AND lang = ?";

        Cursor cursor = database.rawQuery(sqlQuery, new String[] { sCode, mCode, listId, lang });
        ContentValues contentValues = new ContentValues();
        contentValues.put( "itemid", listId);
        contentValues.put( "listdata", listData);
        contentValues.put( "scode", sCode);
        contentValues.put( "mcode", mCode);
        contentValues.put( "lang", lang);

        if ( cursor.getCount() == 0 ) {
            database.insert("offlinelist",null,contentValues);
        }

        if ( cursor.getCount() > 0 ) {
            database.update("offlinelist",contentValues, "scode = ?" + " AND mcode = ?" + " AND lang = ?" + " AND itemid = ?", new String[] { sCode, mCode, lang, listId });
        }

        cursor.close();

    }

    /**
     * Same four-part key as saveOfflineList; returns "" when no row matches and the last row's
     * listdata when several do.
     */
    public String getOfflineListData( String sCode, String mCode, String listId, String lang ) {

        String listData = "";
        String sqlQuery = "SELECT * FROM offlinelist" +
                " WHERE scode = ?" +
                " AND mcode = ?" +
                        " AND itemid = ?" +
                " AND lang = ?";

        Cursor cursor = database.rawQuery(sqlQuery, new String[] { sCode, mCode, listId, lang });

        if ( cursor.getCount() > 0  ) {

            if (cursor.moveToFirst()) {

                do {
                    listData = cursor.getString(cursor.getColumnIndexOrThrow("listdata"));

                } while (cursor.moveToNext());

            }

        }

        cursor.close();

        return listData;

    }

    /**
     * Clears every cached item for that scode and mcode pair, in all languages and for every
     * itemid.
     */
    public void deleteOfflineListByCode(String scode, String mcode) {

        database.delete( "offlinelist", "scode = ?"  +
                " AND mcode = ?" , new String[] { scode, mcode } );

    }

    /**
     * Removes both the menu cache and the list cache for scode across all languages; mcode plays
     * no part, so every list under that scode goes.
     */
    public void deleteOfflineData( String scode) {

        database.delete( "offlinemenu", "scode = ?" , new String[] { scode } );
        database.delete( "offlinelist", "scode = ?" , new String[] { scode } );

    }

    public void saveRemainder(int id,String remainderText, String remainderDate, String preNotitication, String onNotification, String remainderTime) {
        // Looks up by id only to decide between insert and update; the insert values carry no id
        // column.
        String sqlQuery = "SELECT * FROM remainder" +
                " WHERE id  = " + id;

        Cursor cursor = database.rawQuery(sqlQuery,null);

        int rows = cursor.getCount();

        // remainderDate is split as day-month-year; each part must be numeric or parseInt throws
        // before anything is written.
        String[] splitCdate = remainderDate.split("-");

        Calendar calendar = Calendar.getInstance();

        int curDate = Integer.parseInt(splitCdate[0]);
        int curMonth = Integer.parseInt(splitCdate[1]);
        int curYear = Integer.parseInt(splitCdate[2]);

        calendar.set(Calendar.DATE,curDate);
        // Calendar months are 0-based, hence curMonth - 1. With the day and year set, cdoy below
        // is that date's day of year: 05-03-2024 gives 31 + 29 + 5 = 65 in the leap year 2024. The
        // hour and minute of the Calendar stay at the current time, which day of year ignores.
        calendar.set(Calendar.MONTH, curMonth -1);
        calendar.set(Calendar.YEAR, curYear);

        String remainderDateTime = remainderDate + " " + remainderTime;

        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm");
        Date date = null;
        try {
            // Date and time are parsed together in the device's default time zone; text that does
            // not match the pattern leaves date null, and the timestamp line then throws a
            // NullPointerException.
            date = dateFormat.parse(remainderDateTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Milliseconds divided by 1000, so rtimestamp holds whole seconds since the epoch;
        // getRemaindersAroundToday compares it with a value built the same way.
        long timestamp = date.getTime()/1000;

        ContentValues contentValues = new ContentValues();
        contentValues.put( "rtext", remainderText);
        // rdate, rmonth and ryear are stored as integers with the 1-based month, which is the form
        // getCalendarDayJson and getRemaindersByMonth query on.
        contentValues.put( "rdate", curDate);
        contentValues.put( "rmonth", curMonth);
        contentValues.put( "ryear", curYear);
        contentValues.put( "cdoy", calendar.get(Calendar.DAY_OF_YEAR));
        contentValues.put( "pnotify", preNotitication);
        contentValues.put( "cnotify", onNotification);
        contentValues.put( "rtime", remainderTime);
        contentValues.put( "rtimestamp", timestamp);

        if ( rows == 0 ) {
            database.insert("remainder",null,contentValues);
        }

        // A count of exactly 1 updates the row with that id; a count above 1 writes nothing.
        if ( rows == 1 ) {
            database.update("remainder",contentValues, "id = " + id,null);
        }

        cursor.close();

    }

    /**
     * Deletes the reminder with that id; an id that does not exist deletes nothing.
     */
    public void deleteRemainder(int id) {

        database.delete( "remainder", "id = " + id , null );

    }

    public ArrayList getRemainderById(int id) {

        String sqlQuery = "SELECT * FROM remainder" +
                " WHERE id = " + id;

        Cursor cursor = database.rawQuery(sqlQuery,null);

        int rows = cursor.getCount();

        ArrayList listArray = new ArrayList();

        if (rows != 0) {
            if (cursor.moveToFirst()) {
                do {
                    HashMap hashMap = new HashMap();

                    String date = cursor.getString(cursor.getColumnIndexOrThrow("rdate"));
                    String month = cursor.getString(cursor.getColumnIndexOrThrow("rmonth"));
                    String year = cursor.getString(cursor.getColumnIndexOrThrow("ryear"));
                    String time = cursor.getString(cursor.getColumnIndexOrThrow("rtime"));

                    // Rebuilt from the integer columns without zero padding, so a reminder on 5
                    // March 2024 reads 5-3-2024; an unknown id gives an empty list.
                    hashMap.put("remainderdate", date + "-" + month + "-" + year);
                    hashMap.put("remaindertime", time);

                    listArray.add(hashMap);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();

        return listArray;

    }

    /**
     * Returns the stored pnotify and cnotify values under "prior" and "ondate"; the list is empty
     * for an unknown id.
     */
    public ArrayList getRemainderReminderTimes(int id) {

        String sqlQuery = "SELECT * FROM remainder" +
                " WHERE id = " + id;

        Cursor cursor = database.rawQuery(sqlQuery,null);

        int rows = cursor.getCount();

        ArrayList listArray = new ArrayList();

        if (rows != 0) {
            if (cursor.moveToFirst()) {
                do {
                    HashMap hashMap = new HashMap();

                    String prior = cursor.getString(cursor.getColumnIndexOrThrow("pnotify"));
                    String ondate = cursor.getString(cursor.getColumnIndexOrThrow("cnotify"));

                    hashMap.put("prior",prior);
                    hashMap.put("ondate",ondate);

                    listArray.add(hashMap);

                } while (cursor.moveToNext());
            }
        }
        cursor.close();

        return listArray;

    }

    /**
     * Upserts on id like saveRemainder. bdate, bmonth and byear are stored as given, with the
     * month 1-based. cdoy is the day of year of the date within its own byear.
     */
    public void saveBirthday(int id,String firstName, String lastName, String birthdayDate, String userType, String preNotitication, String onNotification, String remainderTime) {
        String sqlQuery = "SELECT * FROM birthday" +
                " WHERE id  = " + id;

        Cursor cursor = database.rawQuery(sqlQuery,null);

        int rows = cursor.getCount();

        // birthdayDate is split as day-month-year, and each part must be numeric or parseInt
        // throws before anything is written.
        String[] splitCdate = birthdayDate.split("-");

        Calendar calendar = Calendar.getInstance();

        int curDate = Integer.parseInt(splitCdate[0]);
        int curMonth = Integer.parseInt(splitCdate[1]);
        int curYear = Integer.parseInt(splitCdate[2]);

        calendar.set(Calendar.DATE,curDate);
        calendar.set(Calendar.MONTH, curMonth);
        calendar.set(Calendar.YEAR, curYear);

        Calendar cdoy = Calendar.getInstance();

        int cdoyDate = Integer.parseInt(splitCdate[0]);
        int cdoyMonth = Integer.parseInt(splitCdate[1]);
        int cdoyYear = Integer.parseInt(splitCdate[2]);

        cdoy.set(Calendar.DATE,cdoyDate);
        // Only this second Calendar feeds cdoy; with the month made 0-based, 07-01-1990 gives day
        // of year 7 and 01-03-1990 gives 31 + 28 + 1 = 60.
        cdoy.set(Calendar.MONTH, cdoyMonth -1);
        cdoy.set(Calendar.YEAR, cdoyYear);

        ContentValues contentValues = new ContentValues();
        contentValues.put( "fname", firstName);
        contentValues.put( "lname", lastName);
        contentValues.put( "bdate", curDate);
        contentValues.put( "bmonth", curMonth);
        contentValues.put( "byear", curYear);
        contentValues.put( "usertype", userType);
        contentValues.put( "pnotify", preNotitication);
        contentValues.put( "cnotify", onNotification);
        contentValues.put( "btime", remainderTime);
        contentValues.put( "cdoy", cdoy.get(Calendar.DAY_OF_YEAR));

        if ( rows == 0 ) {
            database.insert("birthday",null,contentValues);
        }

        // As with reminders, a count of 1 updates by id and a count above 1 writes nothing.
        if ( rows == 1 ) {
            database.update("birthday",contentValues, "id = " +id,null);
        }

        cursor.close();

    }

    /**
     * Deletes by id; an unknown id deletes nothing.
     */
    public void deleteBirthday(int id) {

        database.delete( "birthday", "id = " + id , null );

    }

    public ArrayList getBirthdayById(int id) {

        String sqlQuery = "SELECT * FROM birthday" +
                " WHERE id = " + id;

        Cursor cursor = database.rawQuery(sqlQuery,null);

        int rows = cursor.getCount();

        ArrayList listArray = new ArrayList();

        if (rows != 0) {
            if (cursor.moveToFirst()) {
                do {
                    HashMap hashMap = new HashMap();

                    String date = cursor.getString(cursor.getColumnIndexOrThrow("bdate"));
                    String month = cursor.getString(cursor.getColumnIndexOrThrow("bmonth"));
                    String year = cursor.getString(cursor.getColumnIndexOrThrow("byear"));
                    String fname = cursor.getString(cursor.getColumnIndexOrThrow("fname"));
                    String lname = cursor.getString(cursor.getColumnIndexOrThrow("lname"));
                    String time = cursor.getString(cursor.getColumnIndexOrThrow("btime"));
                    String usertype = cursor.getString(cursor.getColumnIndexOrThrow("usertype"));


                    hashMap.put("fname", fname);
                    hashMap.put("lname", lname);
                    // Built as day-month-year without padding, the same form as getRemainderById,
                    // so 7 January 1990 reads 7-1-1990.
                    hashMap.put("date", date + "-" + month + "-" + year);
                    hashMap.put("remaindertime", time);
                    hashMap.put("usertype", usertype);

                    listArray.add(hashMap);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();

        return listArray;

    }

    /**
     * Same shape as getRemainderReminderTimes, read from the birthday table.
     */
    public ArrayList getBirthdayReminderTimes(int id) {

        String sqlQuery = "SELECT * FROM birthday" +
                " WHERE id = " + id;

        Cursor cursor = database.rawQuery(sqlQuery,null);

        int rows = cursor.getCount();

        ArrayList listArray = new ArrayList();

        if (rows != 0) {
            if (cursor.moveToFirst()) {
                do {
                    HashMap hashMap = new HashMap();

                    String prior = cursor.getString(cursor.getColumnIndexOrThrow("pnotify"));
                    String ondate = cursor.getString(cursor.getColumnIndexOrThrow("cnotify"));

                    hashMap.put("prior",prior);
                    hashMap.put("ondate",ondate);

                    listArray.add(hashMap);

                } while (cursor.moveToNext());
            }
        }
        cursor.close();

        return listArray;

    }

    public void saveTodo(int id,String listNotes, String listStatus, String listDate) {
        String sqlQuery = "SELECT * FROM todolist" +
                " WHERE id  = " + id;

        Cursor cursor = database.rawQuery(sqlQuery,null);

        int rows = cursor.getCount();

        ContentValues contentValues = new ContentValues();
        contentValues.put( "listnotes", listNotes);
        contentValues.put( "liststatus", listStatus);
        contentValues.put( "listdate", listDate);

        // Only a new entry, passed with id 0, gets a creation time in milliseconds. An update
        // leaves listtime as it was, so an edited entry keeps its place in the newest-first order
        // of getTodoList.
        if ( id == 0 ) {
            contentValues.put( "listtime", System.currentTimeMillis());
        }

        // A new entry depends on no row having id 0, so the count is 0 and the insert runs; the
        // insert values carry no id column.
        if ( rows == 0 ) {
            database.insert("todolist",null,contentValues);
        }

        if ( rows == 1 ) {
            database.update("todolist",contentValues, "id = " + id,null);
        }

        cursor.close();

    }

    public void deleteTodo(int id) {

        database.delete( "todolist", "id = " + id , null );

    }

    /**
     * Deletes every entry whose status is exactly 'C', the value treated here as completed; any
     * other status is kept.
     */
    public void clearCompletedTodos( ) {

        database.delete( "todolist", "liststatus = 'C'"  ,  null );

    }

    /**
     * Empties the whole to-do table.
     */
    public void clearTodoList( ) {

        database.delete( "todolist", null,  null );

    }

    public ArrayList getTodoList() {

        // Newest first by listtime; entries without a listtime sort by SQLite's null ordering,
        // which puts them last in descending order.
        String sqlQuery = "SELECT * FROM todolist ORDER BY listtime DESC";

        Cursor cursor = database.rawQuery(sqlQuery,null);

        int rows = cursor.getCount();

        ArrayList listArray = new ArrayList();

        if (rows != 0) {
            if (cursor.moveToFirst()) {
                do {
                    HashMap hashMap = new HashMap();

                    String notes = cursor.getString(cursor.getColumnIndexOrThrow("listnotes"));
                    String status = cursor.getString(cursor.getColumnIndexOrThrow("liststatus"));
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));

                    hashMap.put("notes",notes);
                    hashMap.put("status",status);
                    // The id goes out as a string under notesid, ready to be parsed back for
                    // getTodoStatus, updateTodoStatus or deleteTodo.
                    hashMap.put("notesid", String.valueOf(id));

                    listArray.add(hashMap);

                } while (cursor.moveToNext());
            }
        }

        cursor.close();

        return listArray;

    }

    public String getTodoStatus( int id ) {

        // Stays null when no row has this id, so callers must handle null rather than an empty
        // string.
        String status = null;
        String sqlQuery = "SELECT * FROM todolist" +
                " WHERE id = " + id;

        Cursor cursor = database.rawQuery(sqlQuery,null);

        int rows = cursor.getCount();

        if ( rows != 0 ) {

            if (cursor.moveToFirst()) {

                do {

                    status = cursor.getString(cursor.getColumnIndexOrThrow("liststatus"));

                } while (cursor.moveToNext());
            }
        }

        cursor.close();

        return status;

    }

    /**
     * Changes only liststatus; an unknown id updates nothing and raises no error.
     */
    public void updateTodoStatus(int id, String status) {
        ContentValues contentValues = new ContentValues();
        contentValues.put( "liststatus", status);

        database.update("todolist",contentValues, "id = " + id,null);

    }

    public void saveCity(int cityId,String cityName, int weight) {
        // Looks up by the numeric refid inlined into the SQL. On insert refid is stored as the
        // decimal string of cityId; an existing row only has name and weight changed.
        Cursor cursor = database.query("city", new String[] { "refid"
        }, "refid = " + cityId, null, null, null, null);


        int cursorCount = cursor.getCount();
        ContentValues contentValues = new ContentValues();
        contentValues.put( "name", cityName);
        contentValues.put( "weight", weight);

        if ( cursorCount == 0 ) {
            contentValues.put( "refid", String.valueOf(cityId));
            database.insert("city",null,contentValues);
        }

        // A count of exactly 1 updates; a count above 1 writes nothing.
        if ( cursorCount == 1 ) {
            database.update("city",contentValues, "refid = " + cityId,null);
        }

        cursor.close();

    }

    public void saveLocation(int locationId,String locationName, int weight) {
        // Same upsert as saveCity on the location table. A weight of 999 is the value
        // getDefaultLocationName searches for.
        Cursor cursor = database.query("location", new String[] { "refid"
        }, "refid = " + locationId, null, null, null, null);

        int cursorCount = cursor.getCount();

        ContentValues contentValues = new ContentValues();
        contentValues.put( "name", locationName);
        contentValues.put( "weight", weight);

        if ( cursorCount == 0 ) {
            contentValues.put( "refid", String.valueOf(locationId));
            database.insert("location",null,contentValues);
        }

        if ( cursorCount == 1 ) {
            database.update("location",contentValues, "refid = " + locationId,null);
        }
        cursor.close();

    }

    public void insertFestival(int catId,int refId,String festivalDate, String month, String day,int year, String festival, int fdate, String lang){

        // Plain insert with no duplicate check, so calling it twice for the same festival stores
        // two rows. getFestivals parses the festival text as a JSON object with name and img keys.
        ContentValues contentValues = new ContentValues();
        contentValues.put( "catid", catId);
        contentValues.put( "refid", refId);
        contentValues.put( "festivaldate", festivalDate);
        contentValues.put( "month", month);
        contentValues.put( "day", day);
        contentValues.put( "year", year);
        contentValues.put( "festival", festival);
        contentValues.put( "fdate", fdate);
        contentValues.put( "lang", lang);
        database.insert("festival",null,contentValues);

    }

    public void deleteFestival(int catId,String festivaldate,String lang){
        // Counts matching rows first and deletes only when some exist; catId is inlined while the
        // date and lang are bound.
        String sqlQuery = "SELECT * FROM festival" +
                " WHERE festivaldate = ?" +
                " AND catid = " + catId + "" +
                " AND lang = ?";

        Cursor cursor = database.rawQuery(sqlQuery, new String[] { festivaldate, lang });

        if ( cursor.getCount() > 0  ) {
        database.delete( "festival", "festivaldate = ? AND " +
                "catid = " + catId+
                " AND lang = ?", new String[] { festivaldate, lang } );
        }
        cursor.close();

    }

    public void deleteNotification(String notificationDate,String type,String lang){
        // Removes every notification stored for that date, type and language, after checking that
        // at least one exists.
        String sqlQuery = "SELECT * FROM notification" +
                " WHERE ndate = ?" +
                " AND type = ?" +
                " AND lang = ?";

        Cursor cursor = database.rawQuery(sqlQuery, new String[] { notificationDate, type, lang });

        if ( cursor.getCount() > 0  ) {
            database.delete( "notification", "ndate = ? AND " +
                    "type = ?" +
                    " AND lang = ?", new String[] { notificationDate, type, lang } );
        }
        cursor.close();

    }

    public ArrayList getFestivals(int catIndex,int year, String lang) {

        // Festivals of one category, year and language; catIndex and year are inlined, lang is
        // bound. Rows come back in the table's natural order, since no ORDER BY is given.
        Cursor cursor = database.query("festival", new String[] { "catid" ,
                "refid",
                "fdate",
                "month",
                "day",
                "year",
                "festival",
                "festivaldate",
        }, "catid = " + catIndex + " AND year =" + year + " AND lang = ?", new String[] { lang }, null, null, null);

        ArrayList listArray = new ArrayList();

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                do
                {
                    HashMap hashMap = new HashMap();
                    String catId = cursor.getString(0);
                    String refNum = cursor.getString(1);
                    String fdate = cursor.getString(2);
                    String monthStr = cursor.getString(3);
                    String dayStr = cursor.getString(4);
                    String yearStr = cursor.getString(5);
                    String festivaldata = cursor.getString(6);
                    String festivalDate = cursor.getString(7);

                    try {
                        // The festival column holds a JSON object. A row whose text does not parse
                        // is still added, only without festival and img; if name is present but
                        // img is missing, the map keeps festival and lacks img.
                        JSONObject dataJson = new JSONObject(festivaldata);

                        hashMap.put("festival", dataJson.getString("name"));
                        hashMap.put("img", dataJson.getString("img"));
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                    hashMap.put("categoryId", catId);
                    hashMap.put("fesId", refNum);
                    // Note the key mapping: column fdate goes out under festivaldate, and column
                    // festivaldate goes out under date.
                    hashMap.put("festivaldate", fdate);
                    hashMap.put("month", monthStr);
                    hashMap.put("day", dayStr);
                    hashMap.put("year", yearStr);
                    hashMap.put("date", festivalDate);

                    listArray.add(hashMap);

                } while (cursor.moveToNext());
            }
        }
        cursor.close();


        return listArray;

    }

    public ArrayList getRemaindersByMonth(int month,int year) {

        // month is 0-based, as from Calendar.MONTH, and becomes the stored 1-based value, so 0
        // selects January rows; results come back in day order.
        String sqlQuery = "SELECT * FROM remainder" +
                " WHERE rmonth = " + (month + 1) +
                " AND ryear = " + year + " ORDER BY rdate ASC";

        Cursor cursor = database.rawQuery(sqlQuery,null);

        int rows = cursor.getCount();

        ArrayList listArray = new ArrayList();

        if (rows != 0) {
            if (cursor.moveToFirst()) {
                do {
                    HashMap hashMap = new HashMap();

                    String notes = cursor.getString(cursor.getColumnIndexOrThrow("rtext"));
                    String date = cursor.getString(cursor.getColumnIndexOrThrow("rdate"));

                    hashMap.put("notes",notes);
                    hashMap.put("date",date);

                    listArray.add(hashMap);

                } while (cursor.moveToNext());
            }
        }

        cursor.close();

        return listArray;

    }

	public ArrayList getBirthdaysByMonth(int month) {

        // Same 0-based to 1-based conversion as getRemaindersByMonth, with no year condition, so
        // every birth year is included, ordered by day of month.
        String sqlQuery = "SELECT * FROM birthday" +
                " WHERE bmonth = " + (month + 1) +
                 " ORDER BY bdate ASC";

        Cursor cursor = database.rawQuery(sqlQuery,null);

        int rows = cursor.getCount();

        ArrayList listArray = new ArrayList();

        if (rows != 0) {
            if (cursor.moveToFirst()) {
                do {
                    HashMap hashMap = new HashMap();

                    String fname = cursor.getString(cursor.getColumnIndexOrThrow("fname"));
                    String lname = cursor.getString(cursor.getColumnIndexOrThrow("lname"));
                    String date = cursor.getString(cursor.getColumnIndexOrThrow("bdate"));

                    hashMap.put("fname",fname);
                    hashMap.put("lname",lname);
                    hashMap.put("date",date);

                    listArray.add(hashMap);

                } while (cursor.moveToNext());
            }
        }

        cursor.close();

        return listArray;

    }

    public ArrayList getRemaindersAroundToday(){

        Calendar calendar = Calendar.getInstance();

        // Today's date is built without padding, for example 5-3-2024; SimpleDateFormat's default
        // lenient parse accepts single digits for dd and MM, giving midnight today in local time.
        String todayDate = String.valueOf(calendar.get(Calendar.DATE)) + "-" + String.valueOf(calendar.get(Calendar.MONTH) + 1) + "-" + String.valueOf(calendar.get(Calendar.YEAR));

        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Date date = null;
        try {
            date = dateFormat.parse(todayDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Seconds, the same unit saveRemainder stores in rtimestamp.
        long timestamp= date.getTime()/1000;

        // First pass: reminders from today's midnight onward, earliest first, so reminders earlier
        // today still land in this group.
        String sqlQuery = "SELECT * FROM remainder" +
                " WHERE rtimestamp >= " + timestamp + " ORDER BY rtimestamp";

        Cursor cursor = database.rawQuery(sqlQuery,null);

        int rows = cursor.getCount();

        ArrayList listArray = new ArrayList();

        if (rows != 0) {
            if (cursor.moveToFirst()) {

                do {
                    HashMap hashMap = new HashMap();

                    String text = cursor.getString(cursor.getColumnIndexOrThrow("rtext"));
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                    int cDate = cursor.getInt(cursor.getColumnIndexOrThrow("rdate"));
                    int cMonth = cursor.getInt(cursor.getColumnIndexOrThrow("rmonth"));
                    int cYear = cursor.getInt(cursor.getColumnIndexOrThrow("ryear"));

                    hashMap.put("rtext", text);
                    hashMap.put("remainderid", String.valueOf(id));
                    hashMap.put("date", String.valueOf(cDate));
                    hashMap.put("month", String.valueOf(cMonth));
                    hashMap.put("year", String.valueOf(cYear));

                    listArray.add(hashMap);

                } while (cursor.moveToNext());
            }
        }

        cursor.close();

        // Second pass appends the past reminders, oldest first, after all current ones. With today
        // 10 March, reminders on 10, 12 and 20 March come first, then 1 February and 5 March.
        sqlQuery = "SELECT * FROM remainder" +
                " WHERE rtimestamp < " + timestamp + " ORDER BY rtimestamp";

        Cursor cursor1 = database.rawQuery(sqlQuery,null);
        rows = cursor1.getCount();

        if (rows != 0) {
            if (cursor1.moveToFirst()) {

                do {
                    HashMap hashMap = new HashMap();

                    String text = cursor1.getString(cursor1.getColumnIndexOrThrow("rtext"));
                    int id = cursor1.getInt(cursor1.getColumnIndexOrThrow("id"));
                    int cDate = cursor1.getInt(cursor1.getColumnIndexOrThrow("rdate"));
                    int cMonth = cursor1.getInt(cursor1.getColumnIndexOrThrow("rmonth"));
                    int cYear = cursor1.getInt(cursor1.getColumnIndexOrThrow("ryear"));

                    hashMap.put("rtext", text);
                    hashMap.put("remainderid", String.valueOf(id));
                    hashMap.put("date", String.valueOf(cDate));
                    hashMap.put("month", String.valueOf(cMonth));
                    hashMap.put("year", String.valueOf(cYear));

                    listArray.add(hashMap);

                } while (cursor1.moveToNext());
            }
        }
        cursor1.close();

        return listArray;

    }

    /**
     * Builds one list in sections, in this order: birthdays in the six days before today, today's
     * birthdays, birthdays still ahead this year by date, then birthdays earlier in the year that
     * come round again next year. The first entry of a section carries its label in "divider" and
     * every later entry carries "N", so a list view can draw one header per section.
     */
    public ArrayList getBirthdayAlerts() {

        // Its date is moved back by the loop below; a separate Calendar is taken later for today's
        // values.
        Calendar calendar = Calendar.getInstance();

        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Date currentDate = null;
        int today = calendar.get(Calendar.DATE);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentYear = calendar.get(Calendar.YEAR);

        ArrayList listArray = new ArrayList();
        Cursor cursor = null;
        int index = 0;
        String date[] = null;
        // Walks the day numbers from six days before today up to yesterday. Calendar is lenient,
        // so numbers at or below zero roll into the previous month: on 3 March, i = 0 is 28
        // February and i = -3 is 25 February in a non-leap year.
        for ( int i = today - 6; i < today; i++ ) {

            calendar.set(currentYear,currentMonth,i);
            currentDate = calendar.getTime();
            // Formatting and splitting gives zero-padded day and month text; parseInt below turns
            // "05" into 5 for the integer columns.
            date = dateFormat.format(currentDate).split("-");

            String sqlQuery = "SELECT * FROM birthday" +
                    " WHERE bdate = " + Integer.parseInt(date[0]) + " AND " +
                    "bmonth = " + Integer.parseInt(date[1]);

            cursor = database.rawQuery(sqlQuery,null);

            int rows = cursor.getCount();

            if (rows != 0) {
                if (cursor.moveToFirst()) {
                    do {
                        HashMap hashMap = new HashMap();

                        String fname = cursor.getString(cursor.getColumnIndexOrThrow("fname"));
                        String lname = cursor.getString(cursor.getColumnIndexOrThrow("lname"));
                        int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                        int cDate = cursor.getInt(cursor.getColumnIndexOrThrow("bdate"));
                        int cMonth = cursor.getInt(cursor.getColumnIndexOrThrow("bmonth"));
                        int cYear = cursor.getInt(cursor.getColumnIndexOrThrow("byear"));

                        // index is not reset between days, so only the very first birthday of the
                        // whole six-day range carries the Recent label and the rest carry N.
                        if ( index == 0 ) {
                            hashMap.put("divider", "Recent");
                        }else {
                            hashMap.put("divider", "N");
                        }

                        index ++;

                        hashMap.put("fname", fname);
                        hashMap.put("lname", lname);
                        hashMap.put("remainderid", String.valueOf(id));
                        hashMap.put("date", String.valueOf(cDate));
                        hashMap.put("month", String.valueOf(cMonth));
                        hashMap.put("year", String.valueOf(cYear));
                        // Past birthdays carry an empty daysleft, unlike the other sections.
                        hashMap.put("daysleft", "");

                        listArray.add(hashMap);

                    } while (cursor.moveToNext());
                }
            }

            cursor.close();
        }

        // A fresh Calendar for the current moment, since calendar was moved by the loop; date is
        // then reused to hold today's zero-padded day and month parts.
        Calendar calendar1 =  Calendar.getInstance();

        Date todayDate = calendar1.getTime();

        date = null;

        date = dateFormat.format(todayDate).split("-");

        String sqlQuery = "SELECT * FROM birthday" +
                " WHERE bdate = " + Integer.parseInt(date[0]) + " AND " +
                "bmonth = " + Integer.parseInt(date[1]) + " ORDER BY bdate";

        Cursor cursor1 = database.rawQuery(sqlQuery,null);

        int rows = cursor1.getCount();

        // Reset so the first birthday of today gets the Today's label.
        index = 0;

        if (rows != 0) {
            if (cursor1.moveToFirst()) {
                do {
                    HashMap hashMap = new HashMap();

                    String fname = cursor1.getString(cursor1.getColumnIndexOrThrow("fname"));
                    String lname = cursor1.getString(cursor1.getColumnIndexOrThrow("lname"));
                    int id = cursor1.getInt(cursor1.getColumnIndexOrThrow("id"));
                    int cDate = cursor1.getInt(cursor1.getColumnIndexOrThrow("bdate"));
                    int cMonth = cursor1.getInt(cursor1.getColumnIndexOrThrow("bmonth"));
                    int cYear = cursor1.getInt(cursor1.getColumnIndexOrThrow("byear"));

                    if ( index == 0 ) {
                        hashMap.put("divider", "Today's");
                    }else {
                        hashMap.put("divider", "N");
                    }
                    hashMap.put("fname", fname);
                    hashMap.put("lname", lname);
                    hashMap.put("remainderid", String.valueOf(id));
                    hashMap.put("date", String.valueOf(cDate));
                    hashMap.put("month", String.valueOf(cMonth));
                    hashMap.put("year", String.valueOf(cYear));
                    // Today's birthdays always have 0 days left.
                    hashMap.put("daysleft", "0");

                    listArray.add(hashMap);
                    index++;

                } while (cursor1.moveToNext());
            }
        }

        cursor1.close();

        // A month and day later than today's means the birthday is still ahead this year. Rows
        // dated today fall in neither this query nor the next one.
        sqlQuery = "SELECT * FROM birthday" +
                " WHERE bmonth > ? OR (bmonth = ? AND bdate > ?) ORDER BY bmonth, bdate";

        // date[1] fills both month placeholders and date[0] the day placeholder, in the order they
        // appear in the query.
        cursor1 = database.rawQuery(sqlQuery, new String[] { date[1], date[1], date[0] });

        rows = cursor1.getCount();

        // Reset so the first upcoming birthday starts the Upcoming section.
        index = 0;

        if (rows != 0) {
            if (cursor1.moveToFirst()) {
                do {
                    HashMap hashMap = new HashMap();

                    String fname = cursor1.getString(cursor1.getColumnIndexOrThrow("fname"));
                    String lname = cursor1.getString(cursor1.getColumnIndexOrThrow("lname"));
                    int id = cursor1.getInt(cursor1.getColumnIndexOrThrow("id"));
                    int cDate = cursor1.getInt(cursor1.getColumnIndexOrThrow("bdate"));
                    int cMonth = cursor1.getInt(cursor1.getColumnIndexOrThrow("bmonth"));
                    int cYear = cursor1.getInt(cursor1.getColumnIndexOrThrow("byear"));
                    Calendar birthday = Calendar.getInstance();
                    // cdoy is the birthday's day of year in the current year, so the days left are
                    // a plain difference.
                    birthday.set(calendar1.get(Calendar.YEAR), cMonth - 1, cDate);
                    int cdoy = birthday.get(Calendar.DAY_OF_YEAR);

                    if ( index == 0 ) {
                        hashMap.put("divider", "Upcoming");
                    }else {
                        hashMap.put("divider", "N");
                    }

                    index ++;

                    // With today at day of year 60 and a birthday on day 69, daysleft is 9; both
                    // values come from the current year, so a leap day between them is already
                    // counted.
                    int size = Math.abs(calendar1.get(Calendar.DAY_OF_YEAR)-cdoy);

                    hashMap.put("fname", fname);
                    hashMap.put("lname", lname);
                    hashMap.put("remainderid", String.valueOf(id));
                    hashMap.put("date", String.valueOf(cDate));
                    hashMap.put("month", String.valueOf(cMonth));
                    hashMap.put("year", String.valueOf(cYear));
                    hashMap.put("daysleft", String.valueOf(size));

                    listArray.add(hashMap);

                } while (cursor1.moveToNext());
            }
        }

        cursor1.close();

        sqlQuery = "SELECT * FROM birthday" +
                " WHERE bmonth < ? OR (bmonth = ? AND bdate < ?) ORDER BY bmonth, bdate";

        // Birthdays before today's date have passed this year and are counted towards next year.
        // index is not reset here, so these rows continue the Upcoming section and get the
        // Upcoming label only when the previous query returned nothing.
        cursor1 = database.rawQuery(sqlQuery, new String[] { date[1], date[1], date[0] });

        rows = cursor1.getCount();

        if (rows != 0) {
            if (cursor1.moveToFirst()) {
                do {
                    HashMap hashMap = new HashMap();

                    String fname = cursor1.getString(cursor1.getColumnIndexOrThrow("fname"));
                    String lname = cursor1.getString(cursor1.getColumnIndexOrThrow("lname"));
                    int id = cursor1.getInt(cursor1.getColumnIndexOrThrow("id"));
                    int cDate = cursor1.getInt(cursor1.getColumnIndexOrThrow("bdate"));
                    int cMonth = cursor1.getInt(cursor1.getColumnIndexOrThrow("bmonth"));
                    int cYear = cursor1.getInt(cursor1.getColumnIndexOrThrow("byear"));
                    Calendar birthday = Calendar.getInstance();
                    // Day of year is taken in next year's calendar, so when next year is a leap
                    // year, dates after February count one day more.
                    birthday.set(calendar1.get(Calendar.YEAR) + 1, cMonth - 1, cDate);
                    int cdoy = birthday.get(Calendar.DAY_OF_YEAR);

                    if ( index == 0 ) {
                        hashMap.put("divider", "Upcoming");
                    }else {
                        hashMap.put("divider", "N");
                    }

                    index ++;
                    int size = 0;
                    int thisYear = calendar1.get(Calendar.YEAR);

                    // days until the birthday comes round again next year
                    if (thisYear%400 == 0){
                        // Days left this year plus the birthday's day of year next time: in a
                        // 365-day year with today at day 300 and a birthday at day 20, 365 - 300 +
                        // 20 = 85. The branches use 366 for a leap current year under the 400, 100
                        // and 4 rule.
                        size = Math.abs((366 - calendar1.get(Calendar.DAY_OF_YEAR))+cdoy);
                    }
                    else if (thisYear%100 == 0){
                        size = Math.abs((365 - calendar1.get(Calendar.DAY_OF_YEAR))+cdoy);
                    }
                    else if (thisYear%4 == 0){
                        size = Math.abs ((366 - calendar1.get(Calendar.DAY_OF_YEAR))+cdoy);
                    }
                    else {
                        size = Math.abs ((365 - calendar1.get(Calendar.DAY_OF_YEAR))+cdoy);
                    }

                    hashMap.put("fname", fname);
                    hashMap.put("lname", lname);
                    hashMap.put("remainderid", String.valueOf(id));
                    hashMap.put("date", String.valueOf(cDate));
                    hashMap.put("month", String.valueOf(cMonth));
                    hashMap.put("year", String.valueOf(cYear));
                    hashMap.put("daysleft", String.valueOf(size));
                    listArray.add(hashMap);

                } while (cursor1.moveToNext());
            }
        }

        cursor1.close();

        return listArray;

    }

    public void saveViewedItem(String catName,String iCard) {

        // Keyed on cname alone. refcode and vtime are replaced whole on each call, so earlier
        // refcodes for that category are not kept by this method.
        String sqlQuery = "SELECT * FROM cl_viewed WHERE cname  = ?";

        Cursor cursor = database.rawQuery(sqlQuery, new String[] { catName });

        int rows = cursor.getCount();

        ContentValues contentValues = new ContentValues();
        contentValues.put( "cname", catName);
        contentValues.put( "refcode", iCard);
        contentValues.put( "vtime", System.currentTimeMillis());

        if ( rows == 0 ) {
            database.insert("cl_viewed",null,contentValues);
        }

        // A count of exactly 1 updates; a count above 1 writes nothing.
        if ( rows == 1 ) {
            database.update("cl_viewed",contentValues, "cname = ?", new String[] { catName });
        }

        cursor.close();

    }

    public JSONObject getViewedCategories(){
        // Stays null when the table is empty, so callers receive null rather than an empty object.
        JSONObject jsonObject = null;

        String sqlQuery = "SELECT * FROM cl_viewed";

        Cursor cursor = database.rawQuery(sqlQuery,null);

        int rows = cursor.getCount();

        String refCode = null;
        String catName = null;
        long rTime = 0;

        if (rows != 0) {
            jsonObject = new JSONObject();

            if (cursor.moveToFirst()) {
                do {

                    // Only the last row read survives the loop; when several categories are
                    // stored, only one of them is returned.
                    refCode = cursor.getString(cursor.getColumnIndexOrThrow("refcode"));
                    catName = cursor.getString(cursor.getColumnIndexOrThrow("cname"));
                    rTime = cursor.getLong(cursor.getColumnIndexOrThrow("vtime"));


                } while (cursor.moveToNext());
            }

            // The comma-separated refcode is reduced to its distinct parts, keeping first
            // occurrences in their order: "a,b,a,c" gives "a,b,c".
            List<String> refCodeArray = Arrays.asList(refCode.split(","));
            List<String> uniqueList =  new ArrayList<String>();
            String refCodeStr = "";

            for ( int i = 0; i < refCodeArray.size(); i++ ){

                if ( uniqueList.size() > 0 ) {
                    boolean available = false;

                    for ( int j = 0; j < uniqueList.size(); j++ ) {

                        if ( uniqueList.get(j).equals(refCodeArray.get(i)) ) {
                            available = true;
                            break;
                        }

                    }

                    if (!available){
                        uniqueList.add(refCodeArray.get(i));
                        refCodeStr += refCodeArray.get(i) + ",";
                    }

                }
                else {
                    // The first part starts the result string; every later new part is appended
                    // with a trailing comma.
                    uniqueList.add(refCodeArray.get(i));
                    refCodeStr = refCodeArray.get(i) + ",";
                }

            }

            // Drops the single trailing comma left by the loop.
            if (refCodeStr.length() > 0) {
                if(refCodeStr.charAt(refCodeStr.length()-1) == ',' ) {
                    refCodeStr = refCodeStr.substring(0, refCodeStr.length() - 1);
                }
            }

            try {
                jsonObject.put("data",refCodeStr);
                jsonObject.put("catCode",catName);
                // vtime in milliseconds is returned as text under rtime.
                jsonObject.put("rtime",String.valueOf(rTime));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        cursor.close();

        return jsonObject;

    }

    public void clearViewedClicks( ) {

        // Empties the viewed-items table.
        database.delete( "cl_viewed", null, null );

    }

    public void insertNews(String ncode,String ncategory,String nsubcategory,String lang){

        // Plain insert with no duplicate check. The readers parse ncategory as a JSON object and
        // nsubcategory as a JSON array of objects.
        ContentValues contentValues = new ContentValues();
        contentValues.put( "ncode", ncode);
        contentValues.put( "ncategory", ncategory);
        contentValues.put( "nsubcategory", nsubcategory);
        contentValues.put( "lang", lang);

        database.insert("news",null,contentValues);

    }

    public void clearNews( ) {

        // Empties the news table for every language.
        database.delete( "news", null, null );

    }

    public ArrayList getNewsCategories(String ncode, boolean isEnglish) {
        // Language code comes from the flag, "en" for English and "tm" otherwise.
        String lang = "tm";
        if (isEnglish)
            lang = "en";

        ArrayList arrayList = new ArrayList();

        String sqlQuery = "SELECT * FROM news WHERE ncode = ?" +
                          " AND lang = ?";

        Cursor cursor = database.rawQuery(sqlQuery, new String[] { ncode, lang });

        int rows = cursor.getCount();

        if (rows != 0) {

            if (cursor.moveToFirst()) {
                do {

                    String ncategory = cursor.getString(cursor.getColumnIndexOrThrow("ncategory"));

                    // Rows whose ncategory does not parse, or lacks any of rssUrl, isAds or
                    // targetType, are skipped without an entry.
                    try {
                        HashMap hashMap = new HashMap();
                        JSONObject jsonObject = new JSONObject(ncategory);

                        String rssUrl = jsonObject.getString("rssUrl");
                        String isAds = jsonObject.getString("isAds");
                        String targetType = jsonObject.getString("targetType");

                        hashMap.put("rssurl", rssUrl);
                        hashMap.put("isads", isAds);
                        hashMap.put("targettype", targetType);

                        arrayList.add(hashMap);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } while (cursor.moveToNext());
            }
        }
        cursor.close();

        return arrayList;

    }

    public ArrayList getNewsSubcategories(String ncode, boolean isEnglish) {
        String lang = "tm";
        if (isEnglish)
            lang = "en";

        ArrayList arrayList = new ArrayList();

        String sqlQuery = "SELECT * FROM news WHERE ncode = ?" +
                " AND lang = ?";

        Cursor cursor = database.rawQuery(sqlQuery, new String[] { ncode, lang });

        int rows = cursor.getCount();

        if (rows != 0) {

            if (cursor.moveToFirst()) {
                do {

                    String nsubcategory = cursor.getString(cursor.getColumnIndexOrThrow("nsubcategory"));

                    try {
                        // The subcategory arrays of all matching rows are flattened into one list
                        // in row order; an element missing refCode, anCode or name ends that row's
                        // remaining elements but keeps the ones already added.
                        JSONArray jsonArray = new JSONArray(nsubcategory);

                        for ( int i = 0; i < jsonArray.length(); i++ ) {

                            HashMap hashMap = new HashMap();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String refcode = jsonObject.getString("refCode");
                            String anCode = jsonObject.getString("anCode");
                            String name = jsonObject.getString("name");

                            hashMap.put("refcode", refcode);
                            hashMap.put("name", name);
                            hashMap.put("anCode", anCode);

                            arrayList.add(hashMap);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } while (cursor.moveToNext());
            }
        }
        cursor.close();

        return arrayList;

    }

    public String getNewsRssUrl(String ncode, String index, boolean isEnglish) {
        String lang = "tm";
        if (isEnglish)
            lang = "en";

        String rssUrl = "";

        String sqlQuery = "SELECT * FROM news WHERE ncode = ?" +
                " AND lang = ?";

        Cursor cursor = database.rawQuery(sqlQuery, new String[] { ncode, lang });

        int rows = cursor.getCount();

        if (rows != 0) {

            if (cursor.moveToFirst()) {
                do {

                    String nsubcategory = cursor.getString(cursor.getColumnIndexOrThrow("nsubcategory"));

                    try {
                        JSONArray jsonArray = new JSONArray(nsubcategory);
                        // index is a position in the nsubcategory array, so "0" selects the first
                        // entry. A position out of range throws JSONException, which is caught and
                        // leaves rssUrl unchanged; text that is not a number throws
                        // NumberFormatException, which is not caught. With several rows, the last
                        // row's value wins.
                        JSONObject jsonObject = jsonArray.getJSONObject(Integer.parseInt(index));

                        rssUrl = jsonObject.getString("rssUrl");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } while (cursor.moveToNext());
            }
        }
        cursor.close();

        return rssUrl;

    }

    public JSONArray getNewsJsonArray(boolean isEnglish) {
        String lang = "tm";
        if (isEnglish)
            lang = "en";

        JSONArray listArray = new JSONArray();

        // The language is inlined, but it can only be one of the two fixed codes set above.
        String sqlQuery = "SELECT * FROM news WHERE lang = '" + lang + "'";

        Cursor cursor = database.rawQuery(sqlQuery, null);

        int rows = cursor.getCount();

        if (rows != 0) {

            if (cursor.moveToFirst()) {
                do {

                    String ncategory = cursor.getString(cursor.getColumnIndexOrThrow("ncategory"));

                    try {
                        JSONObject jsonObject = new JSONObject(ncategory);

                        // Each element is the object's JSON text rather than a nested object, so
                        // readers must parse every element again.
                        listArray.put(jsonObject.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } while (cursor.moveToNext());
            }
        }
        cursor.close();

        return listArray;

    }

    public ArrayList searchCities(String query) {
        String sqlQuery;
        // Single quotes are doubled so the text can sit inside the quoted LIKE pattern. An empty
        // query lists every city by weight, heaviest first; otherwise any name containing the text
        // matches, with no ORDER BY.
        query = query.replaceAll("'","''");
        if(query.equals(""))
            sqlQuery = "SELECT * FROM city ORDER BY weight DESC";
        else
            sqlQuery = "SELECT * FROM city WHERE name  LIKE '%" + query + "%'";

        Cursor cursor = database.rawQuery(sqlQuery, null);

        int rows = cursor.getCount();

        ArrayList listArray = new ArrayList();

        if (rows != 0) {

            if (cursor.moveToFirst()) {
                do {
                    HashMap hashMap = new HashMap();

                    String refId = cursor.getString(cursor.getColumnIndexOrThrow("refid"));
                    String cityName = cursor.getString(cursor.getColumnIndexOrThrow("name"));

                    hashMap.put("refId",refId);
                    hashMap.put("cityName",cityName);

                    listArray.add(hashMap);

                } while (cursor.moveToNext());
            }
        }

        cursor.close();

        return listArray;

    }

    public ArrayList searchLocations(String query) {
        String sqlQuery;
        // Same search as searchCities on the location table, returning names under locationName.
        query = query.replaceAll("'","''");
        if(query.equals(""))
            sqlQuery = "SELECT * FROM location ORDER BY weight DESC";
        else
            sqlQuery = "SELECT * FROM location WHERE name  LIKE '%" + query + "%'";

        Cursor cursor = database.rawQuery(sqlQuery, null);

        int rows = cursor.getCount();

        ArrayList listArray = new ArrayList();

        if (rows != 0) {

            if (cursor.moveToFirst()) {
                do {
                    HashMap hashMap = new HashMap();

                    String refId = cursor.getString(cursor.getColumnIndexOrThrow("refid"));
                    String locationName = cursor.getString(cursor.getColumnIndexOrThrow("name"));

                    hashMap.put("refId",refId);
                    hashMap.put("locationName",locationName);

                    listArray.add(hashMap);

                } while (cursor.moveToNext());
            }
        }

        cursor.close();

        return listArray;

    }

    public String getDefaultLocationName() {
        // Weight 999 marks the default location; returns "" when none exists and the last one read
        // when several do.
        String sqlQuery = "SELECT * FROM location WHERE weight= 999";

        String locationName = "";

        Cursor cursor = database.rawQuery(sqlQuery, null);

        int rows = cursor.getCount();

        if (rows != 0) {

            if (cursor.moveToFirst()) {
                do {
                    locationName = cursor.getString(cursor.getColumnIndexOrThrow("name"));

                } while (cursor.moveToNext());
            }
        }

        cursor.close();

        return locationName;

    }

    public void clearCities( ) {

        // Empties the city table.
        database.delete( "city", null, null );

    }
    public void clearLocations( ) {

        // Empties the location table.
        database.delete( "location", null, null );

    }

    public void closeDatabase() {
        // Closes the shared handle; the field keeps pointing at the closed database until
        // openDatabase runs again.
        database.close();
    }

    public void insertNotification(int refId,String ndate, String text, String type, String lang){

        // Plain insert with no duplicate check; deleteNotification removes rows by date, type and
        // language.
        ContentValues contentValues = new ContentValues();
        contentValues.put( "refid", refId);
        contentValues.put( "ndate", ndate);
        contentValues.put( "text", text);
        contentValues.put( "type", type);
        contentValues.put( "lang", lang);
        database.insert("notification",null,contentValues);

    }

    public void clearRasipalan( ) {

        // Empties the rasipalan table.
        database.delete( "rasipalan", null, null );

    }

    public void clearNearbyTemples( ) {

        // Empties the nearby-temple table.
        database.delete( "nearbytemple", null, null );

    }

    public HashMap getRasipalan(int rindex,String type){
        HashMap hashMap = new HashMap();
        // Keyed on the inlined rindex and the bound type. The map stays empty when nothing
        // matches; with several matches, the last row read wins.
        String sqlQuery = "SELECT * FROM rasipalan WHERE rindex = " + rindex + " AND rtype = ?";

        Cursor cursor = database.rawQuery(sqlQuery, new String[] { type });

        int rows = cursor.getCount();

        if (rows > 0) {

            if (cursor.moveToFirst()) {
                do {

                    String rdata = cursor.getString(cursor.getColumnIndexOrThrow("rdata"));
                    String rshare = cursor.getString(cursor.getColumnIndexOrThrow("rshare"));
                    String rversion = cursor.getString(cursor.getColumnIndexOrThrow("rversion"));
                    
                    hashMap.put("rasiContent", rdata);
                    hashMap.put("shareText", rshare);
                    hashMap.put("version",rversion);

                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return hashMap;
    }

    public boolean syncNotificationArchive(NotificationBean notificationBean) {

        // Returns true only when exactly one archived row has this refid, and then rewrites it
        // with the bean's details when its version code differs; with no row or with several,
        // nothing is written and false is returned.
        String sqlQuery = "SELECT * FROM notificationarchive WHERE refid = " + notificationBean.getRefId();
        Cursor cursor = database.rawQuery(sqlQuery, null);

        int rows = cursor.getCount();
        if (rows == 1) {

            if (cursor.moveToFirst()) {
                do {
                    // An equal version code means the stored copy is current, so no update is
                    // issued.
                    if (notificationBean.getVersionCode() != cursor.getInt(cursor.getColumnIndexOrThrow("vcode"))) {

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("refid", notificationBean.getRefId());
                        contentValues.put("itemdetails", notificationBean.getItemDetails());
                        contentValues.put("vcode", notificationBean.getVersionCode());

                        database.update("notificationarchive", contentValues, "refid = " + notificationBean.getRefId(), null);

                    }

                } while (cursor.moveToNext());
            }

            cursor.close();

            return true;
        }
        cursor.close();
        return false;

    }

    public boolean isNotificationArchived(int refId) {
        // True only for exactly one row; zero rows or duplicates give false.
        String sqlQuery = "SELECT * FROM notificationarchive WHERE refid = " + refId;
        Cursor cursor = database.rawQuery(sqlQuery, null);

        int rows = cursor.getCount();
        if (rows == 1) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;

    }

    public void insertNotificationArchive(NotificationBean notificationBean) {

        // Stores the bean's item details as given, unlike insertFavourite, which wraps them in an
        // item object first.
        ContentValues contentValues = new ContentValues();
        contentValues.put("refid", notificationBean.getRefId());
        contentValues.put("itemdetails", notificationBean.getItemDetails());
        contentValues.put("vcode", notificationBean.getVersionCode());

        database.insert("notificationarchive", null, contentValues);

    }

    public void deleteNotificationArchive(int refId) {
        // Removes every archived row with this refid.
        database.delete( "notificationarchive", "refid = " + refId, null );
    }

    /**
     * Archives an item of the older notification list (archive/NotificationFragment) as the row the
     * version 38 upgrade makes of such items: the item JSON with its details under itemDetails.
     */
    public void insertFavourite(NotificationBean notificationBean) {
        // Wraps the bean in an item object with fixed flags: itemType MA, isBookmarked Y, and no
        // share, button, ad or animation; the unused fields are filled with empty strings.
        try {
            JSONObject json = new JSONObject();
            json.put("id", notificationBean.getRefId());
            json.put("itemType", "MA");
            json.put("img", notificationBean.getImageUrl());
            json.put("isAnimate", "N");
            json.put("pDate", notificationBean.getDate());
            json.put("isBookmarked", "Y");
            json.put("canShowShare", "N");
            json.put("shareText", "");
            json.put("isAd", "N");
            json.put("canShowBtn", "N");
            json.put("btnText", "");
            json.put("cvList", "");
            json.put("promoAction", notificationBean.getPromoData());
            json.put("tags", "");
            json.put("cNavType", "");
            json.put("isPremiumCon", "");
            // The item details must be JSON object text; if they do not parse, the JSONException
            // skips the insert entirely and nothing is stored.
            json.put("itemDetails", new JSONObject(notificationBean.getItemDetails()));
            ContentValues contentValues = new ContentValues();
            contentValues.put("refid", notificationBean.getRefId());
            contentValues.put("itemdetails", json.toString());
            contentValues.put("vcode", notificationBean.getVersionCode());
            // The stored itemdetails is the whole wrapper, which loadItems unwraps through its
            // itemDetails key.
            database.insert("notificationarchive", null, contentValues);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One page (limit rows from offset, newest first) of the archived items for the older
     * favourites list, in the language asked for; title and text fall back to nTitle/nDesc.
     */
    public ArrayList<NotificationBean> loadItems(int limit, int offset, boolean isEnglish) {
        ArrayList<NotificationBean> items = new ArrayList<>();
        // limit and offset are bound as text; ORDER BY id DESC gives newest first, so limit 20
        // with offset 40 returns the third page of 20.
        Cursor cursor = database.rawQuery("SELECT * FROM notificationarchive ORDER BY id DESC LIMIT ? OFFSET ?",
                new String[]{String.valueOf(limit), String.valueOf(offset)});
        while (cursor.moveToNext()) {
            try {
                JSONObject item = new JSONObject(cursor.getString(cursor.getColumnIndexOrThrow("itemdetails")));
                JSONObject itemDetails = item.getJSONObject("itemDetails");
                // A row lacking itemDetails or the chosen language object throws JSONException and
                // is skipped, so a page can hold fewer than limit items.
                JSONObject details = itemDetails.getJSONObject(isEnglish ? "en" : "tm");
                NotificationBean bean = new NotificationBean();
                bean.setRefId(cursor.getInt(cursor.getColumnIndexOrThrow("refid")));
                bean.setVCode(cursor.getInt(cursor.getColumnIndexOrThrow("vcode")));
                bean.setItemDetails(itemDetails.toString());
                // optString falls back only when the key is missing or null: a title present as ""
                // stays "", and with neither title nor nTitle the result is "".
                bean.setTitle(details.optString("title", details.optString("nTitle")));
                bean.setDescription(details.optString("desc", details.optString("nDesc")));
                bean.setThumbImage(item.optString("img"));
                bean.setPublishDate(item.optString("pDate"));
                bean.setPromoData(item.optString("promoAction"));
                // Every loaded item is marked as a shown favourite.
                bean.setCanShowFav("Y");
                bean.setFavourite("Y");
                items.add(bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return items;
    }

    public void clearDictionary() {

        // Empties the whole dictionary.
        database.delete( "dictionary", null, null );

    }

    public void saveDictionaryWords(String text) {

        // Single quotes are doubled before splitting so each word can be inlined in SQL. Splitting
        // on single spaces leaves empty tokens where spaces repeat; the length check below skips
        // them, along with any token of two characters or fewer counted after the doubling.
        String words[] = text.replaceAll("'","''").split(" ");

        for ( String word : words ) {

            if ( word.length() > 2 ) {
                // Only an existing entry equal to the word counts as a hit.
                String sqlQuery = "SELECT * FROM dictionary WHERE words = '" + word + "'";
                Cursor cursor = database.rawQuery(sqlQuery, null);

                int rows = cursor.getCount();

                ContentValues contentValues = new ContentValues();

                // A new word starts at weight 1 and a known word has its weight raised by one, so
                // frequent words come first in searchDictionaryWords.
                if (rows == 0) {
                    contentValues.put("words", word);
                    contentValues.put("dweight", "1");
                    database.insert("dictionary", null, contentValues);
                } else {

                    if (cursor.moveToFirst()) {
                        do {
                            int wordWeight = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("dweight"))) + 1;
                            contentValues.put("dweight", wordWeight);
                            database.update("dictionary", contentValues, "words = '" + word + "'", null);
                        } while (cursor.moveToNext());
                    }
                }

                cursor.close();
            }

        }

    }

    public ArrayList searchDictionaryWords(String text) {

        // Prefix match, heaviest words first: "ab" matches "abc" and "about" but not "cab".
        String sqlQuery = "SELECT * FROM dictionary WHERE words LIKE '" + text.replaceAll("'","''") + "%'  ORDER BY dweight DESC" ;

        Cursor cursor = database.rawQuery(sqlQuery, null);

        int rows = cursor.getCount();

        ArrayList listArray = new ArrayList();

        if (rows != 0) {

            if (cursor.moveToFirst()) {
                do {
                    HashMap hashMap = new HashMap();

                    String word = cursor.getString(cursor.getColumnIndexOrThrow("words"));

                    hashMap.put("words", word);
                    listArray.add(hashMap);

                } while (cursor.moveToNext());
            }
        }

        cursor.close();

        return listArray;

    }

    public ArrayList getMarriageMatch(int femaleStar, int maleStar) {

        // Both star numbers are inlined to pick the row; columns m_1 to m_10 come back under the
        // keys one to ten.
        String sqlQuery = "SELECT * FROM marriagematch WHERE f_star = " + femaleStar + " AND m_star = " + maleStar;

        Cursor cursor = database.rawQuery(sqlQuery, null);

        int rows = cursor.getCount();

        ArrayList listArray = new ArrayList();

        if (rows != 0) {

            if (cursor.moveToFirst()) {
                do {
                    HashMap hashMap = new HashMap();

                    String one = cursor.getString(cursor.getColumnIndexOrThrow("m_1"));
                    String two = cursor.getString(cursor.getColumnIndexOrThrow("m_2"));
                    String three = cursor.getString(cursor.getColumnIndexOrThrow("m_3"));
                    String four = cursor.getString(cursor.getColumnIndexOrThrow("m_4"));
                    String five = cursor.getString(cursor.getColumnIndexOrThrow("m_5"));
                    String six = cursor.getString(cursor.getColumnIndexOrThrow("m_6"));
                    String seven = cursor.getString(cursor.getColumnIndexOrThrow("m_7"));
                    String eight = cursor.getString(cursor.getColumnIndexOrThrow("m_8"));
                    String nine = cursor.getString(cursor.getColumnIndexOrThrow("m_9"));
                    String ten = cursor.getString(cursor.getColumnIndexOrThrow("m_10"));

                    hashMap.put("one", one);
                    hashMap.put("two", two);
                    hashMap.put("three", three);
                    hashMap.put("four", four);
                    hashMap.put("five", five);
                    hashMap.put("six", six);
                    hashMap.put("seven", seven);
                    hashMap.put("eight", eight);
                    hashMap.put("nine", nine);
                    hashMap.put("ten", ten);

                    listArray.add(hashMap);

                } while (cursor.moveToNext());
            }
        }

        cursor.close();

        return listArray;

    }

    public String getMatchScore(int femaleStar, int maleStar) {

        String sqlQuery = "SELECT * FROM marriagematch WHERE f_star = " + femaleStar + " AND m_star = " + maleStar;

        // Returned as "1" when no row exists for the pair; otherwise m_9 of the last matching row.
        String score = "1";

        Cursor cursor = database.rawQuery(sqlQuery, null);

        int rows = cursor.getCount();

        if (rows != 0) {

            if (cursor.moveToFirst()) {
                do {
                    score = cursor.getString(cursor.getColumnIndexOrThrow("m_9"));

                } while (cursor.moveToNext());
            }
        }

        cursor.close();

        return score;

    }

    public ArrayList getMatchingStars(String starId, String gender) {

        ArrayList listArray = new ArrayList();

        String sqlQuery;
        // "F" in any case looks up by fStarId and reports the partner's mStarId; any other gender
        // does the reverse. Rows come back by mCount, highest first.
        if (gender.equalsIgnoreCase("F"))
            sqlQuery = "SELECT * FROM matchlist WHERE fStarId = ? ORDER BY mCount DESC";
        else
            sqlQuery = "SELECT * FROM matchlist WHERE mStarId = ? ORDER BY mCount DESC";

        Cursor cursor = database.rawQuery(sqlQuery, new String[] { starId });

        int rows = cursor.getCount();

        if (rows != 0) {

            if (cursor.moveToFirst()) {
                do {
                    HashMap hashMap = new HashMap();

                    String rasiPosition;
                    if (gender.equalsIgnoreCase("F"))
                        rasiPosition = cursor.getString(cursor.getColumnIndexOrThrow("mStarId"));
                    else
                        rasiPosition = cursor.getString(cursor.getColumnIndexOrThrow("fStarId"));

                    String rank = cursor.getString(cursor.getColumnIndexOrThrow("mCount"));

                    // Pairs with an mCount of 0 are left out of the list; a non-numeric mCount
                    // throws NumberFormatException.
                    if (Integer.parseInt(rank) != 0) {
                        hashMap.put("rasiPosition", rasiPosition);
                        hashMap.put("rank", rank);
                        listArray.add(hashMap);
                    }

                } while (cursor.moveToNext());
            }
        }

        cursor.close();

        return listArray;

    }

    public ArrayList getOfflineTempleSummaries(String sCode, String mCode, String lang) {

        ArrayList listArray = new ArrayList();
        JSONObject listObject;
        String sqlQuery = "SELECT * FROM offlinelist WHERE scode = ? AND " +
                "mcode = ? AND " +
                "lang = ?";

        Cursor cursor = database.rawQuery(sqlQuery, new String[] { sCode, mCode, lang });

        // Every cached item for the scode, mcode and language pair is read, with no paging.
        if (cursor.getCount() > 0) {

            if (cursor.moveToFirst()) {
                do {

                    String listData = cursor.getString(cursor.getColumnIndexOrThrow("listdata"));

                    try {
                        listObject = new JSONObject(listData);
                        FeatureItem featureItem = new FeatureItem();

                        // Each JSON key goes into the FeatureItem setter named beside it, so the
                        // readers of these items must use the same pairing. A missing key throws
                        // JSONException and skips the whole row.
                        featureItem.setNote(listObject.getString("title"));
                        featureItem.setAuthor(listObject.getString("totalCntText"));
                        featureItem.setCaption(listObject.getString("catCode"));
                        featureItem.setIconUrl(listObject.getString("imgUrl"));
                        featureItem.setRating(listObject.getString("pageSetting"));

                        listArray.add(featureItem);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } while (cursor.moveToNext());
            }

        }
        cursor.close();

        return listArray;

    }

    public ArrayList getOfflineTempleDetails(String sCode, String mCode, String lang,int offset,int limit) {

        ArrayList listArray = new ArrayList();
        JSONObject listObject;
        // Parameters come in offset, limit order here, unlike getMessages; LIMIT 0,10 returns the
        // first ten items, and rows come back in the table's natural order since there is no ORDER
        // BY.
        String sqlQuery = "SELECT * FROM offlinelist WHERE scode = ? AND " +
                "mcode = ? AND " +
                "lang = ? LIMIT " + offset + "," + limit;


        Cursor cursor = database.rawQuery(sqlQuery, new String[] { sCode, mCode, lang });

        if (cursor.getCount() > 0) {

            if (cursor.moveToFirst()) {
                do {

                    String listData = cursor.getString(cursor.getColumnIndexOrThrow("listdata"));

                    try {
                        FeatureItem featureItem = new FeatureItem();
                        listObject = new JSONObject(listData);

                        // As in the summaries, each JSON key maps to the setter beside it, and one
                        // missing key drops the whole row from the page.
                        featureItem.setCategory(listObject.getString("code"));
                        featureItem.setTitle(listObject.getString("templeName"));
                        featureItem.setSubtitle(listObject.getString("location"));
                        featureItem.setWebUrl(listObject.getString("webUrl"));
                        featureItem.setDate(listObject.getString("info"));
                        featureItem.setLocation(listObject.getString("t_img"));
                        featureItem.setLink(listObject.getString("viewsCount"));
                        featureItem.setAddress(listObject.getString("viewType"));
                        featureItem.setPhone(listObject.getString("temple_tracking_url"));
                        featureItem.setWebsite(listObject.getString("temple_api_cantrack"));
                        featureItem.setTiming(listObject.getString("temple_a_cantrack"));
                        featureItem.setImageUrl(listObject.getString("temple_a_data"));

                        listArray.add(featureItem);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } while (cursor.moveToNext());
            }

        }
        cursor.close();

        return listArray;

    }

    public void saveFormCache( String formType, String fname, String cacheData ) {

        // Keyed on fname alone: saving the same fname under another formType overwrites the entry
        // and changes its ftype.
        String sqlQuery = "SELECT * FROM form_cache WHERE fname = ?";
        Cursor cursor = database.rawQuery(sqlQuery, new String[] { fname });
        int rows = cursor.getCount();

        ContentValues contentValues = new ContentValues();
        contentValues.put( "ftype", formType);
        contentValues.put( "cdata", cacheData);
        contentValues.put( "fname", fname);

        if ( rows == 0 ) {
            database.insert("form_cache",null,contentValues);
        }

        if ( rows == 1 ) {
            database.update("form_cache",contentValues, "fname = ?", new String[] { fname });
        }

        cursor.close();

    }

    public String getFormCache( String formType, String fname ) {

        // Returns "" when no entry exists. formType is not part of the lookup, so only fname
        // selects the entry.
        String cacheData = "";

        String sqlQuery = "SELECT * FROM form_cache WHERE fname = ?";

        Cursor cursor = database.rawQuery(sqlQuery, new String[] { fname });

        if ( cursor != null ) {

            if (cursor.moveToFirst()) {
                do {

                    cacheData = cursor.getString(cursor.getColumnIndexOrThrow("cdata"));

                } while (cursor.moveToNext());
            }

        }

        if ( cursor != null ) {
            cursor.close();
        }

        return cacheData;
    }

    public ArrayList getFormCacheNames( String formType ) {

        ArrayList names = new ArrayList();

        // Lists the names of every cached form in the table; formType does not filter them.
        String sqlQuery = "SELECT * FROM form_cache";

        Cursor cursor = database.rawQuery(sqlQuery,null);

        if ( cursor != null ) {

            if (cursor.moveToFirst()) {
                do {

                    names.add(cursor.getString(cursor.getColumnIndexOrThrow("fname")));

                } while (cursor.moveToNext());
            }

        }

        if ( cursor != null ) {
            cursor.close();
        }

        return names;
    }

    public void saveNearbyTemple(String pId,String tData) {
        // Inserts only when the pId is new; an existing pId keeps its old tData, and no update is
        // issued.
        String sqlQuery = "SELECT * FROM nearbytemple WHERE pId = ?";

        Cursor cursor = database.rawQuery(sqlQuery, new String[] { pId });

        int rows = cursor.getCount();

        if ( rows == 0) {

            ContentValues contentValues = new ContentValues();
            contentValues.put("pId", pId);
            contentValues.put("tData", tData);
            database.insert("nearbytemple", null, contentValues);
        }
        cursor.close();
    }

    public ArrayList getNearbyTemples() {

        // Returns the raw tData strings of all stored temples, in the table's natural order.
        ArrayList listArray = new ArrayList();

        String sqlQuery = "SELECT * FROM nearbytemple";

        Cursor cursor = database.rawQuery(sqlQuery,null);

        if ( cursor != null ) {

            if (cursor.moveToFirst()) {
                do {

                    String tData = cursor.getString(cursor.getColumnIndexOrThrow("tData"));
                    listArray.add(tData);

                } while (cursor.moveToNext());
            }

        }

        if ( cursor != null ) {
            cursor.close();
        }

        return listArray;

    }

    public void saveRasipalan(int rindex,String type,int version, String rdata,String shareText){
        // Upsert on rindex and rtype; when rows exist, every matching row is overwritten with the
        // new version and content.
        String sqlQuery = "SELECT * FROM rasipalan WHERE rindex = " + rindex + " AND rtype = ?";

        Cursor cursor = database.rawQuery(sqlQuery, new String[] { type });

        ContentValues contentValues = new ContentValues();

        contentValues.put("rindex", rindex);
        contentValues.put("rtype", type);
        contentValues.put("rversion", version);
        contentValues.put("rdata", rdata);
        contentValues.put("rshare", shareText);

        if (cursor.getCount() == 0) {
            database.insert("rasipalan", null, contentValues);
        } else {
            database.update("rasipalan", contentValues, "rindex = " + rindex + " AND rtype = ?", new String[] { type });
        }

        cursor.close();

    }

    public void saveEbookPageIndex( String bId, int pIndex ) {

        // Upsert on bId storing the last page index of that book.
        String sqlQuery = "SELECT * FROM ebook WHERE bId = ?";
        Cursor cursor = database.rawQuery(sqlQuery, new String[] { bId });

        ContentValues contentValues = new ContentValues();
        contentValues.put( "bId", bId);
        contentValues.put( "pIndex", pIndex);

        if ( cursor.getCount() > 0 ) {
            database.update("ebook",contentValues, "bId = ?" , new String[] { bId });
        }
        else {
            database.insert("ebook",null,contentValues);
        }

        cursor.close();


    }

    public int getEbookPageIndex( String bId ) {

        // Returns 0 when the book has no saved page; with several rows, the last one read wins.
        int pIndex = 0;

        String sqlQuery = "SELECT * FROM ebook WHERE bId = ?";

        Cursor cursor = database.rawQuery(sqlQuery, new String[] { bId });

        if ( cursor != null && ( cursor.getCount() > 0 ) ) {

            if (cursor.moveToFirst()) {
                do {

                    pIndex = cursor.getInt(cursor.getColumnIndexOrThrow("pIndex"));

                } while (cursor.moveToNext());
            }

        }

        cursor.close();
        return pIndex;
    }

    public ArrayList getMuthrthamDays(String month, String year, String lang) {
        // Only days of the month whose muthrtham column is exactly 'Y'; the filter value is
        // inlined while month and lang are bound.
        Cursor cursor = database.query("calendar", new String[] { "cdate" ,
                "muthrtham",
                "pirai",
                "tday",
                "day",
        }, "month = ?" + " AND year = " + Integer.parseInt(year) +  " AND muthrtham = 'Y' " + " AND lang = ?", new String[] { month, lang }, null, null, null);

        int cursorCount = cursor.getCount();
        ArrayList listArray = new ArrayList();

        if (cursor.moveToFirst()) {
            do
            {
                HashMap hashMap = new HashMap();
                String date = cursor.getString(0);
                String muthrtham = cursor.getString(1);
                String pirai = cursor.getString(2);
                String tday = cursor.getString(3);
                String day = cursor.getString(4);

                hashMap.put("date", date);
                hashMap.put("mugurtham", muthrtham);
                hashMap.put("pirai", pirai);
                // As in getDayFestivals, "tm" in any case picks the Tamil weekday from tday; other
                // languages use day.
                if(lang.equalsIgnoreCase("tm")) {
                    hashMap.put("day", tday);
                }else{
                    hashMap.put("day", day);
                }

                listArray.add(hashMap);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return listArray;

    }

    public void insertOffer(OfferItem offerItem) {

        // Plain insert with no duplicate check, so the same offer inserted twice is listed twice.
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_ad", offerItem.getIsAd());
        contentValues.put("img_url", offerItem.getImageUrl());
        contentValues.put("item_action", offerItem.getItemAction());
        contentValues.put("lang", offerItem.getLang());
        contentValues.put("item_type", offerItem.getItemType());
        contentValues.put("item_order", offerItem.getItemOrder());

        database.insert("offer", null, contentValues);

    }

    public List getOffers(String lang, int limit, int offset, boolean flag) {

        // Only rows with is_ad 'N' in the asked language, ordered by item_order and then id; LIMIT
        // offset,limit skips offset rows and returns at most limit.
        String sqlQuery = "SELECT * FROM offer WHERE is_ad = 'N' AND lang = ? ORDER BY item_order ASC, id LIMIT " + offset + "," + limit;

        Cursor cursor = database.rawQuery(sqlQuery, new String[] { lang });

        List listArray = new ArrayList();

        if ( cursor != null ) {

            if (cursor.moveToFirst()) {
                do {

                    OfferItem offerItem = new OfferItem();
                    // lang and item_order are used for filtering and ordering but are not copied
                    // into the returned items.
                    offerItem.setIsAd(cursor.getString(cursor.getColumnIndexOrThrow("is_ad")));
                    offerItem.setImageUrl(cursor.getString(cursor.getColumnIndexOrThrow("img_url")));
                    offerItem.setItemAction(cursor.getString(cursor.getColumnIndexOrThrow("item_action")));
                    offerItem.setItemType(cursor.getString(cursor.getColumnIndexOrThrow("item_type")));
                    listArray.add(offerItem);

                } while (cursor.moveToNext());
            }

        }

        if ( cursor != null ) {
            cursor.close();
        }

        return listArray;

    }

    public void clearOffers() {

        // Empties the offer table for every language.
        database.delete( "offer", null, null );

    }

}
