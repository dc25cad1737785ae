/*
 * Defines the Room database for three tables: godList, godDetails and transaction_history.
 * createOpenDelegate returns the schema callbacks Room runs when it opens the database.
 * createAllTables builds the tables and records the identity hash in room_master_table,
 * onValidateSchema compares each live table with its expected columns, and onOpen starts the
 * invalidation tracker. The tracker, clearAllTables, dropAllTables and validation all list the
 * same tables, so a new table must be added in each place. The DAO is created lazily, once per
 * database instance, and reused.
 */
package com.dranevia.virtualpooja.data.local.database;

import app.dao.VirtualPoojaDaoImpl;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import com.dranevia.virtualpooja.data.local.dao.VirtualPoojaDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class VirtualPoojaDb_Impl extends VirtualPoojaDb {
  /**
   * volatile so that the unlocked read in virtualPoojaDao sees a fully built DAO published by
   * another thread.
   */
  private volatile VirtualPoojaDao _virtualPoojaDaoImpl;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no shadow tables and no views; only the three
    // listed tables are watched for changes.
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "godList","godDetails",
        "transaction_history");
  }

  @Override
  public void clearAllTables() {
    // Passes false because no table declares foreign keys, as the empty foreign-key sets in
    // validation show.
    super.performClear(false, "godList","godDetails","transaction_history");
  }

  @Override
  protected RoomOpenDelegate createOpenDelegate() {
    // The first argument is schema version 2; the first hash string must match the one inserted
    // into room_master_table below.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(2, "dd8da6122909cdd62a089043cec9c9cf", "f3d8d2d5f3321632aad327e95aeeda5f") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `godList` (`sno` INTEGER NOT NULL, `avatarList` TEXT NOT NULL, PRIMARY KEY(`sno`))");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `godDetails` (`sno` INTEGER NOT NULL, `aId` INTEGER NOT NULL, `cId` INTEGER NOT NULL, `benefitList` TEXT NOT NULL, PRIMARY KEY(`sno`))");
        // Only this table's sno is AUTOINCREMENT, and only its tHistory may be null; for godList
        // and godDetails, callers must supply sno.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `transaction_history` (`sno` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tHistory` TEXT)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This row stores the identity hash that Room compares on later opens to detect a schema
        // that no longer matches.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dd8da6122909cdd62a089043cec9c9cf')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Drops only the entity tables; room_master_table is kept.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `godList`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `godDetails`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `transaction_history`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // Must run on every open so that change notifications start for this connection.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        // Removes any full-text-search sync triggers before migration steps run.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        // The TableInfo.Column arguments are name, type, not-null flag, primary-key position (1
        // for sno, 0 otherwise), default value and origin. They mirror the CREATE statements
        // above, so both must change together.
        final Map<String, TableInfo.Column> _columnsGodList = new HashMap<String, TableInfo.Column>(2);
        _columnsGodList.put("sno", new TableInfo.Column("sno", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGodList.put("avatarList", new TableInfo.Column("avatarList", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysGodList = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesGodList = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGodList = new TableInfo("godList", _columnsGodList, _foreignKeysGodList, _indicesGodList);
        // Reads the live table definition; equals compares columns, foreign keys and indices.
        final TableInfo _existingGodList = TableInfo.read(connection, "godList");
        // Validation returns at the first mismatching table, so later tables go unchecked; the
        // message prints both the expected and the found definitions.
        if (!_infoGodList.equals(_existingGodList)) {
          return new RoomOpenDelegate.ValidationResult(false, "godList(com.dranevia.virtualpooja.data.local.entity.GodList).\n"
                  + " Expected:\n" + _infoGodList + "\n"
                  + " Found:\n" + _existingGodList);
        }
        final Map<String, TableInfo.Column> _columnsGodDetails = new HashMap<String, TableInfo.Column>(4);
        _columnsGodDetails.put("sno", new TableInfo.Column("sno", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGodDetails.put("aId", new TableInfo.Column("aId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGodDetails.put("cId", new TableInfo.Column("cId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGodDetails.put("benefitList", new TableInfo.Column("benefitList", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysGodDetails = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesGodDetails = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGodDetails = new TableInfo("godDetails", _columnsGodDetails, _foreignKeysGodDetails, _indicesGodDetails);
        final TableInfo _existingGodDetails = TableInfo.read(connection, "godDetails");
        if (!_infoGodDetails.equals(_existingGodDetails)) {
          return new RoomOpenDelegate.ValidationResult(false, "godDetails(com.dranevia.virtualpooja.data.local.entity.GodDetails).\n"
                  + " Expected:\n" + _infoGodDetails + "\n"
                  + " Found:\n" + _existingGodDetails);
        }
        final Map<String, TableInfo.Column> _columnsTransactionHistory = new HashMap<String, TableInfo.Column>(2);
        _columnsTransactionHistory.put("sno", new TableInfo.Column("sno", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // The not-null flag is false here, matching tHistory declared without NOT NULL.
        _columnsTransactionHistory.put("tHistory", new TableInfo.Column("tHistory", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysTransactionHistory = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesTransactionHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTransactionHistory = new TableInfo("transaction_history", _columnsTransactionHistory, _foreignKeysTransactionHistory, _indicesTransactionHistory);
        final TableInfo _existingTransactionHistory = TableInfo.read(connection, "transaction_history");
        if (!_infoTransactionHistory.equals(_existingTransactionHistory)) {
          return new RoomOpenDelegate.ValidationResult(false, "transaction_history(com.dranevia.virtualpooja.data.local.entity.TransactionHistory).\n"
                  + " Expected:\n" + _infoTransactionHistory + "\n"
                  + " Found:\n" + _existingTransactionHistory);
        }
        // Reached only when all three tables match.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  protected Map getRequiredTypeConverters() {
    final Map _typeConvertersMap = new HashMap<>();
    // Keyed by the DAO interface so that Room can supply the converter classes that the DAO
    // implementation reports.
    _typeConvertersMap.put(VirtualPoojaDao.class, VirtualPoojaDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    // Empty because the schema declares no automatic migration specs; getAutoMigrations likewise
    // returns none.
    final Set _autoMigrationSpecsSet = new HashSet<>();
    return _autoMigrationSpecsSet;
  }

  @NonNull
  @Override
  public List getAutoMigrations(
      @NonNull final Map autoMigrationSpecs) {
    final List _autoMigrations = new ArrayList<>();
    return _autoMigrations;
  }

  @Override
  public VirtualPoojaDao virtualPoojaDao() {
    // Double-checked locking: once the DAO is built, the fast path skips the lock, and the second
    // null check inside the lock stops two threads from creating separate DAOs.
    if (_virtualPoojaDaoImpl != null) {
      return _virtualPoojaDaoImpl;
    } else {
      synchronized(this) {
        if(_virtualPoojaDaoImpl == null) {
          _virtualPoojaDaoImpl = new VirtualPoojaDaoImpl(this);
        }
        return _virtualPoojaDaoImpl;
      }
    }
  }
}
