/*
 * Owns the app's local SQLite database: it defines the tables, fills content from SQL files
 * bundled in the assets, and migrates older databases when the version number rises.
 * SQLiteOpenHelper calls onCreate for a fresh install and onUpgrade when the stored version is
 * below DATABASE_VERSION. onUpgrade clears or drops tables by old-version band and rebuilds the
 * notification archive for older databases. It then calls onCreate itself, so table creation and
 * seeding run again on every upgrade. The context given to the constructor is used only by
 * onCreate, to open the asset files.
 */
package com.dranevia.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarDatabaseHelper extends SQLiteOpenHelper {

    /**
     * The helper opens the database by this file name, so changing it would open a separate, empty
     * database instead of upgrading the existing one.
     */
    private static final String DATABASE_NAME = "tamilcalendar";
    /**
     * Needed by onCreate to reach the asset manager. The constructor sets it before any database
     * is opened.
     */
    Context context;
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade with the stored and new versions.
     * The bands in onUpgrade are written against 43: an upgrade from 43 to a later number matches
     * none of the clearing blocks and only reruns onCreate.
     */
    private static final int DATABASE_VERSION = 43;

    public CalendarDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Every CREATE uses IF NOT EXISTS because onUpgrade calls this method on a database that
     * already holds most of these tables. Without it, an upgrade would fail on the first table
     * that already exists.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS offer (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "is_ad TEXT," +
                "img_url TEXT," +
                "item_action TEXT ," +
                "lang TEXT ," +
                "item_type TEXT ," +
                "item_order INTEGER )"
        );
        db.execSQL("CREATE TABLE IF NOT EXISTS message(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "catid INTEGER," +
                "msgid INTEGER," +
                "mtext TEXT ," +
                "lang TEXT )");
        // Tables declared with a plain INTEGER PRIMARY KEY, unlike the AUTOINCREMENT ones, may
        // hand a deleted row's id to a later insert that omits the id.
        db.execSQL("CREATE TABLE IF NOT EXISTS festival(" +
                "id INTEGER PRIMARY KEY," +
                "catid INTEGER," +
                "refid INTEGER," +
                "festivaldate TEXT," +
                "month TEXT," +
                "day TEXT," +
                "year INTEGER," +
                "festival TEXT, " +
                "fdate INTEGER," +
                "lang TEXT )");

        db.execSQL("CREATE TABLE IF NOT EXISTS notification(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "refid INTEGER ," +
                "ndate TEXT ," +
                "text TEXT ," +
                "type TEXT ," +
                "lang TEXT )");

        db.execSQL("CREATE TABLE IF NOT EXISTS chandrasamam(" +
                "id INTEGER PRIMARY KEY," +
                "refid INTEGER ," +
                "ndate TEXT ," +
                "starid INTEGER ," +
                "ntext TEXT ," +
                "lang TEXT )");
        db.execSQL("CREATE TABLE IF NOT EXISTS fasting(" +
                "id INTEGER PRIMARY KEY," +
                "fastingdates TEXT," +
                "month INTEGER, " +
                "year INTEGER ," +
                "lang TEXT )");
        db.execSQL("CREATE TABLE IF NOT EXISTS calendar(" +
                "id INTEGER PRIMARY KEY," +
                "cdate TEXT," +
                "activedate TEXT," +
                "month INTEGER," +
                "day TEXT," +
                "year INTEGER," +
                "tmonth TEXT, " +
                "tyear TEXT, " +
                "tday TEXT ," +
                "tdate INTEGER ," +
                "engmonthtamil TEXT ," +
                "dayfeatival TEXT" + " ," +
                "dayauspicious TEXT" + " ," +
                "inauspicioustime TEXT" + " ," +
                "tithiimages TEXT" + " ," +
                "nneram TEXT" + " ," +
                "gneram TEXT" + " ," +
                "rasipalan TEXT" + " ," +
                "muthrtham TEXT" + " ," +
                "pirai TEXT" + " ," +
                "panchagam TEXT" + " ," +
                "panchagamkatamkey TEXT" + " ," +
                "lang TEXT )");

        db.execSQL("CREATE TABLE IF NOT EXISTS panchangam(" +
                "id INTEGER PRIMARY KEY," +
                "panchangamkatam TEXT," +
                "katamkey TEXT ," +
                "lang TEXT )");

        db.execSQL("CREATE TABLE IF NOT EXISTS city(" +
                "id INTEGER PRIMARY KEY," +
                "refid INTEGER, " +
                "weight INTEGER, " +
                "name TEXT )");

        db.execSQL("CREATE TABLE IF NOT EXISTS location(" +
                "id INTEGER PRIMARY KEY," +
                "refid INTEGER ," +
                "weight INTEGER ," +
                "name TEXT )");

        db.execSQL("CREATE TABLE IF NOT EXISTS cl_viewed(" +
                "id INTEGER PRIMARY KEY," +
                "refcode TEXT ," +
                "cname TEXT ," +
                "vtime INTEGER )");

        db.execSQL("CREATE TABLE IF NOT EXISTS todolist(" +
                "id INTEGER PRIMARY KEY," +
                "listnotes TEXT," +
                "liststatus TEXT," +
                "listdate TEXT ," +
                "listtime INTEGER )");

        db.execSQL("CREATE TABLE IF NOT EXISTS remainder(" +
                "id INTEGER PRIMARY KEY," +
                "rtext TEXT," +
                "rdate INTEGER," +
                "rmonth INTEGER ," +
                "ryear INTEGER ," +
                "pnotify TEXT ," +
                "cnotify TEXT ," +
                "cdoy INTEGER ," +
                "rtimestamp INTEGER ," +
                "rtime TEXT )");

        db.execSQL("CREATE TABLE IF NOT EXISTS birthday(" +
                "id INTEGER PRIMARY KEY," +
                "fname TEXT," +
                "lname TEXT," +
                "bdate INTEGER ," +
                "bmonth INTEGER ," +
                "byear INTEGER ," +
                "usertype TEXT ," +
                "pnotify TEXT ," +
                "cnotify TEXT ," +
                "btime TEXT ," +
                "cdoy INTEGER )");

        db.execSQL("CREATE TABLE IF NOT EXISTS dictionary(" +
                "id INTEGER PRIMARY KEY," +
                "words TEXT ," +
                "dweight INTEGER )");

        db.execSQL("CREATE TABLE IF NOT EXISTS marriagematch(" +
                "id INTEGER PRIMARY KEY," +
                "f_star INTEGER ," +
                "m_star INTEGER ," +
                "m_1 INTEGER ," +
                "m_2 INTEGER ," +
                "m_3 INTEGER ," +
                "m_4 INTEGER ," +
                "m_5 INTEGER ," +
                "m_6 INTEGER ," +
                "m_7 INTEGER ," +
                "m_8 INTEGER ," +
                "m_9 INTEGER ," +
                "m_10 INTEGER )");

        db.execSQL("CREATE TABLE IF NOT EXISTS matchlist(" +
                "id INTEGER PRIMARY KEY," +
                "fStarId INTEGER ," +
                "mStarId INTEGER ," +
                "mCount INTEGER )");

        db.execSQL("CREATE TABLE IF NOT EXISTS news(" +
                "id INTEGER PRIMARY KEY," +
                "ncode TEXT ," +
                "ncategory TEXT ," +
                "nsubcategory TEXT ," +
                "lang TEXT )");

        db.execSQL(" CREATE TABLE IF NOT EXISTS notificationarchive ( " +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "refid INTEGER, " +
                "itemdetails TEXT ," +
                "vcode INTEGER ) ; ");

        db.execSQL("CREATE TABLE IF NOT EXISTS rasipalan(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "rtype TEXT," +
                "rindex INTEGER," +
                "rdata TEXT ," +
                "rshare TEXT ," +
                "rversion INTEGER )");

        db.execSQL("CREATE TABLE IF NOT EXISTS offlinemenu(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "scode TEXT," +
                "menudata TEXT," +
                "lang TEXT )");

        db.execSQL("CREATE TABLE IF NOT EXISTS offlinelist(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "itemid TEXT," +
                "scode TEXT," +
                "mcode TEXT," +
                "listdata TEXT," +
                "lang TEXT )");

        db.execSQL("CREATE TABLE IF NOT EXISTS form_cache(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "ftype TEXT," +
                "fname TEXT," +
                "cdata TEXT )");

        db.execSQL("CREATE TABLE IF NOT EXISTS ebook(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "bId TEXT," +
                "pIndex INTEGER )");

        db.execSQL("CREATE TABLE IF NOT EXISTS nearbytemple(" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "pId TEXT," +
                "tData TEXT )");

        // Base names of the seed files, each opened as name plus ".sql" and run in this order. The
        // trailing comma adds no element.
        String[] item = {"omcalendar_tn", "omcalendar_en", "fasting", "festivals",
                "messages", "notification", "marriagematching", "matchinglist", "chandra",};

        // Each file gets its own transaction, so its rows are committed together, and a problem in
        // one file does not undo the files already loaded.
        for (String filename : item) {
            db.beginTransaction();
            try {
                try {
                    // A missing asset throws IOException, which the outer catch swallows. That
                    // file is skipped and an empty transaction is still committed.
                    InputStream insertsStream = context.getAssets().open(filename + ".sql");
                    BufferedReader insertReader = new BufferedReader(new InputStreamReader(insertsStream));
                    try {
                        // Every line must be one complete SQL statement, because execSQL runs one
                        // statement per call. The loop stops once ready() reports no more input.
                        while (insertReader.ready()) {
                            db.execSQL(insertReader.readLine());
                        }
                        insertReader.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    insertsStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                db.setTransactionSuccessful();
            } finally {
                // Commits only when setTransactionSuccessful was reached, and rolls back if any
                // exception other than the two caught ones escapes.
                db.endTransaction();
            }

        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // city is recreated by onCreate; astrologer is not.
        if (oldVersion == 1) {
            db.execSQL("DROP TABLE IF EXISTS astrologer");
            db.execSQL("DROP TABLE IF EXISTS city");
        }
        // delete with a null where clause removes every row but keeps the schema. notification and
        // message are dropped instead, so onCreate rebuilds them with the current columns.
        if (oldVersion >= 1 && oldVersion <= 7) {
            db.delete("calendar", null, null);
            db.delete("fasting", null, null);
            db.delete("festival", null, null);
            db.execSQL("DROP TABLE IF EXISTS notification");
            db.execSQL("DROP TABLE IF EXISTS message");

            // Within this band only old versions 6 and 7 also empty the match tables; old version
            // 4, for example, skips them.
            if (oldVersion >= 6) {
                db.delete("marriagematch", null, null);
                db.delete("matchlist", null, null);
            }
        }

        // Versions 8 to 42 keep every schema and only empty these tables before onCreate reruns
        // the seed files.
        if (oldVersion >= 8 && oldVersion <= 42) {
            db.delete("calendar", null, null);
            db.delete("fasting", null, null);
            db.delete("festival", null, null);
            db.delete("notification", null, null);
            db.delete("message", null, null);
            db.delete("marriagematch", null, null);
            db.delete("matchlist", null, null);
            db.delete("chandrasamam", null, null);
            db.delete("news", null, null);
        }


        // Any database at version 38 or below has its archive rebuilt: each row is copied into a
        // new tnotify table with itemdetails wrapped in a larger JSON object, then the old table
        // is dropped and tnotify takes its name. Old versions 1 to 7 pass through this block as
        // well as the first band.
        if (newVersion > 38 && oldVersion <= 38) {
            db.execSQL(" CREATE TABLE IF NOT EXISTS tnotify ( " +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "refid INTEGER, " +
                    "itemdetails TEXT ," +
                    "vcode INTEGER ) ; ");

            // The cursor is read fully and closed before the drop below, so no open query is still
            // reading the table being removed.
            Cursor cursor = db.rawQuery(" SELECT * FROM notificationarchive", null);
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    int refId = cursor.getInt(cursor.getColumnIndexOrThrow("refid"));
                    String promo_data = cursor.getString(cursor.getColumnIndexOrThrow("promo_data"));
                    String t_img = cursor.getString(cursor.getColumnIndexOrThrow("timg"));
                    String t_ndate = cursor.getString(cursor.getColumnIndexOrThrow("ndate"));
                    String detailData = cursor.getString(cursor.getColumnIndexOrThrow("itemdetails"));
                    int viewed = cursor.getInt(cursor.getColumnIndexOrThrow("vcode"));

                    // For a row with refid 12, vcode 1 and itemdetails {"a":1}, tnotify gets refid
                    // 12, vcode 1, and an itemdetails string whose id is 12, itemType is "MA" and
                    // itemDetails holds {"a":1}. The remaining flags get fixed defaults.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("id", refId);
                        json.put("itemType", "MA");
                        json.put("img", t_img);
                        json.put("isAnimate", "N");
                        json.put("pDate", t_ndate);
                        json.put("isBookmarked", "Y");
                        json.put("canShowShare", "N");
                        json.put("shareText", "");
                        json.put("isAd", "N");
                        json.put("canShowBtn", "N");
                        json.put("btnText", "");
                        json.put("cvList", "");
                        json.put("promoAction", promo_data);
                        json.put("tags", "");
                        json.put("cNavType", "");
                        json.put("isPremiumCon", "");
                        // If the stored text is not a JSON object, this throws JSONException and
                        // the catch skips the insert, so that row is not carried into the renamed
                        // table.
                        json.put("itemDetails", new JSONObject(detailData));
                        ContentValues cv = new ContentValues();
                        cv.put("refid", refId);
                        cv.put("itemdetails", json.toString());
                        cv.put("vcode", viewed);
                        db.insert("tnotify", null, cv);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            cursor.close();
            // Dropping first frees the name for the rename. onCreate's IF NOT EXISTS then leaves
            // the renamed table as it is.
            db.execSQL(" DROP TABLE IF EXISTS notificationarchive");
            db.execSQL(" ALTER TABLE tnotify RENAME " + " TO notificationarchive");
        }
        // Recreates every table dropped above and reruns all the asset seed files.
        onCreate(db);
    }


}
