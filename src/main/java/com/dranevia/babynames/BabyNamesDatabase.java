/*
 * Wraps one SQLite file. On first creation, the helper's onCreate makes the babynames and
 * favourites tables and fills babynames by running each non-blank line of the asset babynames.sql.
 * open() must come before any query, since database is null until then. Queries return pages of
 * BabyName through read(), which closes each cursor. A listed name's favourite flag comes from a
 * left join on id and lang against favourites, which addFavorite and removeFavorite change.
 */
package com.dranevia.babynames;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The baby names store: the names shipped in assets/babynames.sql (lang "tm" by star and letter,
 * lang "en" by letter; gender "M"/"F") and the user's favourites per language.
 */
public class BabyNamesDatabase {

    private static final String DB_NAME = "babynames.db";
    private static final int DB_VERSION = 1;

    private final Helper helper;
    private SQLiteDatabase database;

    public BabyNamesDatabase(Context context) {
        // The helper keeps the application context, not the caller's, so it can outlast any
        // activity.
        helper = new Helper(context.getApplicationContext());
    }

    /**
     * The activity is not kept; this acts exactly like the one-argument constructor.
     */
    public BabyNamesDatabase(Context context, Activity activity) {
        this(context);
    }

    public void open() {
        // On first use this creates the file, which runs onCreate and the whole asset import on
        // the calling thread.
        database = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    /**
     * A page of names of one gender: type 1 by star and letter, type 2 by letter alone (star is
     * then not used). Each carries whether it is a favourite.
     */
    public List<BabyName> getBabyNames(int type, String lang, int limit, int offset, int star, int letter, String gender) {
        // Type 1 adds the star placeholder, so the arguments run lang, letter, gender, star,
        // limit, offset; any other type drops the star. The CASE gives 'Y' when favourites has a
        // row with the same id and lang. Example: limit 20 and offset 40 return the third page of
        // 20 names, sorted by name.
        String sql = "SELECT b.id, b.name, b.description, CASE WHEN f.id IS NULL THEN 'N' ELSE 'Y' END"
                + " FROM babynames b LEFT JOIN favourites f ON f.id = b.id AND f.lang = b.lang"
                + " WHERE b.lang = ? AND b.letter = ? AND b.gender = ?"
                + (type == 1 ? " AND b.star = ?" : "")
                + " ORDER BY b.name LIMIT ? OFFSET ?";
        List<String> args = new ArrayList<>();
        args.add(lang);
        args.add(String.valueOf(letter));
        args.add(gender);
        if (type == 1) args.add(String.valueOf(star));
        args.add(String.valueOf(limit));
        args.add(String.valueOf(offset));
        // All values are bound as strings; SQLite's integer affinity on letter and star converts
        // them when it compares.
        return read(database.rawQuery(sql, args.toArray(new String[0])));
    }

    /** A page of the favourites of a language, oldest first. */
    public List<BabyName> getNames(String lang, int limit, int offset) {
        // The flag is the constant 'Y', since every row of favourites is a favourite.
        return read(database.rawQuery("SELECT id, name, description, 'Y' FROM favourites WHERE lang = ?"
                + " ORDER BY rowid LIMIT ? OFFSET ?", new String[]{lang, String.valueOf(limit), String.valueOf(offset)}));
    }

    public void addFavorite(String lang, BabyName name) {
        ContentValues values = new ContentValues();
        values.put("id", name.getId());
        values.put("lang", lang);
        values.put("name", name.getName());
        values.put("description", name.getDescription());
        // CONFLICT_IGNORE on the (id, lang) key makes a second add of the same name a no-op rather
        // than an error.
        database.insertWithOnConflict("favourites", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void removeFavorite(String lang, int id) {
        // Removing a name that is not a favourite deletes no rows and raises nothing.
        database.delete("favourites", "id = ? AND lang = ?", new String[]{String.valueOf(id), lang});
    }

    /**
     * Columns are read by index, so each query passed here must select id, name, description and a
     * Y/N flag, in that order.
     */
    private static List<BabyName> read(Cursor cursor) {
        List<BabyName> names = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                names.add(new BabyName(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            }
        } finally {
            // The finally block closes the cursor even when reading throws.
            cursor.close();
        }
        return names;
    }

    private static final class Helper extends SQLiteOpenHelper {
        private final Context context;

        Helper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // id is the primary key, so the asset must give each name an id that is unique across
            // both languages.
            db.execSQL("CREATE TABLE babynames (id INTEGER PRIMARY KEY, lang TEXT, gender TEXT, star INTEGER,"
                    + " letter INTEGER, name TEXT, description TEXT)");
            db.execSQL("CREATE TABLE favourites (id INTEGER, lang TEXT, name TEXT, description TEXT,"
                    + " PRIMARY KEY (id, lang))");
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open("babynames.sql"), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each statement must fit on one line; blank lines are skipped.
                    if (!line.trim().isEmpty()) db.execSQL(line);
                }
            } catch (Exception e) {
                // A failed import is only logged, and the tables stay as far as they were filled.
                // onCreate runs only when the file is first created.
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
