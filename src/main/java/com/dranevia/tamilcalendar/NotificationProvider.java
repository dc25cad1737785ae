/*
 * Exposes four tables of the calendar database for reading through a content provider. A static
 * UriMatcher maps the paths notification, remainder, birthday and chandrasamam under one authority
 * to the codes 1 to 4. query turns the matched code into a table name for an SQLiteQueryBuilder.
 * onCreate opens one writable database through CalendarDatabaseHelper, and every query uses it.
 * Delete and update report zero rows and insert returns null, so no data changes through this
 * provider.
 */
package com.dranevia.tamilcalendar;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.dranevia.utils.CalendarDatabaseHelper;

public class NotificationProvider extends ContentProvider {

    SQLiteDatabase database;
    CalendarDatabaseHelper dbHelper;

    /**
     * Any URI outside the four paths matches NO_MATCH and falls to the default case of query.
     */
    static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI("com.dranevia.tamilcalendar.tamilcalendar", "notification", 1);
        uriMatcher.addURI("com.dranevia.tamilcalendar.tamilcalendar", "remainder", 2);
        uriMatcher.addURI("com.dranevia.tamilcalendar.tamilcalendar", "birthday", 3);
        uriMatcher.addURI("com.dranevia.tamilcalendar.tamilcalendar", "chandrasamam", 4);
    }

    @Override
    public boolean onCreate() {
        try{
            dbHelper = new CalendarDatabaseHelper(getContext());
            database = dbHelper.getWritableDatabase();
        }
        catch (Exception e){
            e.printStackTrace();
            database = null;
        }
        // Returning false when the helper cannot open the database tells the system the provider
        // did not start.
        return database!=null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri,String[] projection ,String selection,String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        Cursor c = null;
        // The caller's projection, selection, arguments and sort order pass straight to the
        // builder, with no grouping or having clause.
        switch (uriMatcher.match(uri)){
            case 1:
                qb.setTables("notification");
                c = qb.query(database, projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            case 2:
                qb.setTables("remainder");
                c = qb.query(database, projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            case 3:
                qb.setTables("birthday");
                c = qb.query(database, projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            case 4:
                qb.setTables("chandrasamam");
                c = qb.query(database, projection, selection, selectionArgs,
                        null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values,String selection,String[] selectionArgs) {
        return 0;
    }
}
