/*
 * Adapts an Android SQLiteOpenHelper to ExoPlayer's DatabaseProvider by forwarding both accessors,
 * so the helper opens the database, creating or upgrading it when needed.
 */
package app.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.exoplayer2.database.DatabaseProvider;

public final class SQLiteHelperWrapper implements DatabaseProvider {
    private final SQLiteOpenHelper helper;

    public SQLiteHelperWrapper(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return helper.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return helper.getWritableDatabase();
    }
}
