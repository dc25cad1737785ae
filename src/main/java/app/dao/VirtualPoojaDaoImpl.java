/*
 * Maps the app's DAO interface onto SQL over three tables: transaction_history rows are inserted,
 * read back and deleted, while godList and godDetails are only read. Every method hands a lambda
 * to DBUtil, which gets a connection from the shared RoomDatabase; the suspending methods resume
 * the given Continuation with the lambda's result. Read lambdas prepare a statement, resolve
 * column positions, step through the rows building entities, and close the statement in a finally
 * block. Write lambdas run inside a transaction. The single insert adapter is built once in the
 * constructor and holds both the INSERT text and how a TransactionHistory is bound to it.
 */
package app.dao;

import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.dranevia.virtualpooja.data.local.dao.VirtualPoojaDao;
import com.dranevia.virtualpooja.data.local.entity.GodDetails;
import com.dranevia.virtualpooja.data.local.entity.GodList;
import com.dranevia.virtualpooja.data.local.entity.TransactionHistory;
import com.dranevia.virtualpooja.data.model.GodBenefit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class VirtualPoojaDaoImpl implements VirtualPoojaDao {
  // Source of connections for every query; each call borrows one through DBUtil only for the
  // length of its lambda.
  private final RoomDatabase __db;

  private final EntityInsertAdapter<TransactionHistory> __insertAdapterOfTransactionHistory;

  public VirtualPoojaDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfTransactionHistory = new EntityInsertAdapter<TransactionHistory>() {
      @Override
      protected void bind(final SQLiteStatement statement,
          final TransactionHistory entity) {
        // sno goes to the first placeholder, which the query wraps in nullif. A zero sno is
        // therefore stored as NULL, and if sno is an integer primary key, SQLite assigns the next
        // rowid instead.
        statement.bindLong(1, entity.getSno());
        // tHistory may be null, so it is bound as SQL NULL rather than as text.
        if (entity.getTHistory() == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.getTHistory());
        }
      }

      @Override
      protected String createQuery() {
        // OR ABORT makes any constraint clash abort this statement and throw, rather than
        // replacing or skipping the row.
        return "INSERT OR ABORT INTO `transaction_history` (`sno`,`tHistory`) VALUES (nullif(?, 0),?)";
      }
    };
  }

  @Override
  public Object storeTransaction(final TransactionHistory transactionHistory,
      final Continuation<? super Unit> $completion) {
    // The arguments false, true mark a writing call run inside a transaction; the lambda returns
    // Unit because the suspend function has no result.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      __insertAdapterOfTransactionHistory.insert(_connection, transactionHistory);
      return Unit.INSTANCE;
    }, $completion);
  }

  @Override
  public Object getDeityInfo(final Continuation<? super List<GodList>> $completion) {
    // Read-only call with no transaction. The whole godList table is returned with no ORDER BY, so
    // row order is whatever SQLite yields, and an empty table gives an empty list rather than
    // null.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final String _sql = "SELECT * FROM godList";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Column positions are looked up by name once, before the loop, and a missing column
        // throws instead of reading the wrong slot.
        final int _columnIndexOfSno = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sno");
        final int _columnIndexOfAvatarList = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "avatarList");
        final List<GodList> _result = new ArrayList<GodList>();
        while (_stmt.step()) {
          final GodList _item;
          final int _tmpSno;
          // sno is read as a long and narrowed to int, so a value outside int range wraps.
          _tmpSno = (int) (_stmt.getLong(_columnIndexOfSno));
          final String _tmpAvatarList;
          if (_stmt.isNull(_columnIndexOfAvatarList)) {
            _tmpAvatarList = null;
          } else {
            _tmpAvatarList = _stmt.getText(_columnIndexOfAvatarList);
          }
          _item = new GodList(_tmpSno,_tmpAvatarList);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public List<GodDetails> getGodDetails(final int id) {
    // Unlike the other queries, this one uses performBlocking, so it runs synchronously and
    // returns the list directly to a caller that waits for the query to finish.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT * FROM godDetails WHERE aId = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // id fills the single aId placeholder, so every row with that aId is returned across all
        // cId values; getGodBenefit, by contrast, keeps only cId 1.
        _stmt.bindLong(_argIndex, id);
        final int _columnIndexOfSno = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sno");
        final int _columnIndexOfAid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "aId");
        final int _columnIndexOfCid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "cId");
        final int _columnIndexOfBenefitList = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "benefitList");
        final List<GodDetails> _result = new ArrayList<GodDetails>();
        while (_stmt.step()) {
          final GodDetails _item;
          final int _tmpSno;
          _tmpSno = (int) (_stmt.getLong(_columnIndexOfSno));
          final int _tmpAid;
          _tmpAid = (int) (_stmt.getLong(_columnIndexOfAid));
          final int _tmpCid;
          _tmpCid = (int) (_stmt.getLong(_columnIndexOfCid));
          final String _tmpBenefitList;
          if (_stmt.isNull(_columnIndexOfBenefitList)) {
            _tmpBenefitList = null;
          } else {
            _tmpBenefitList = _stmt.getText(_columnIndexOfBenefitList);
          }
          _item = new GodDetails(_tmpSno,_tmpAid,_tmpCid,_tmpBenefitList);
          _result.add(_item);
        }
        return _result;
      } finally {
        // Closing in finally frees the prepared statement even when a column lookup or getter
        // throws.
        _stmt.close();
      }
    });
  }

  @Override
  public Object getAllTransactionHistory(
      final Continuation<? super List<TransactionHistory>> $completion) {
    // Read-only and untransacted like getDeityInfo; each row is rebuilt as sno then tHistory, the
    // same two columns the insert adapter binds.
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      final String _sql = "SELECT * FROM transaction_history";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfSno = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sno");
        final int _columnIndexOfTHistory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tHistory");
        final List<TransactionHistory> _result = new ArrayList<TransactionHistory>();
        while (_stmt.step()) {
          final TransactionHistory _item;
          final int _tmpSno;
          _tmpSno = (int) (_stmt.getLong(_columnIndexOfSno));
          final String _tmpTHistory;
          if (_stmt.isNull(_columnIndexOfTHistory)) {
            _tmpTHistory = null;
          } else {
            _tmpTHistory = _stmt.getText(_columnIndexOfTHistory);
          }
          _item = new TransactionHistory(_tmpSno,_tmpTHistory);
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object clearAllTransactionHistory(final Continuation<? super Unit> $completion) {
    // Runs in a write transaction; with no WHERE clause, one step removes every history row, and
    // an empty table is left unchanged with no error.
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      final String _sql = "DELETE FROM transaction_history";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // A DELETE yields no rows, so a single step runs it to completion, and its return value is
        // ignored.
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object clearTransactionHistoryUpTo(final int lastSno,
      final Continuation<? super Unit> $completion) {
    return DBUtil.performSuspending(__db, false, true, (_connection) -> {
      // The bound is inclusive: lastSno 5 removes the rows with sno 1 through 5 and keeps 6
      // onward.
      final String _sql = "DELETE FROM transaction_history WHERE sno <= ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, lastSno);
        _stmt.step();
        return Unit.INSTANCE;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  @Override
  public Object getGodBenefit(final int id, final Continuation<? super GodBenefit> $completion) {
    return DBUtil.performSuspending(__db, true, false, (_connection) -> {
      // The aliases rename the columns to aID and benefit. Because the SELECT lists exactly these
      // two columns in this order, their positions are fixed at 0 and 1, so no name lookup is
      // needed.
      final String _sql = "SELECT aId AS aID, benefitList AS benefit FROM godDetails WHERE aId = ? AND cId = 1";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        final int _columnIndexOfAID = 0;
        final int _columnIndexOfBenefit = 1;
        final GodBenefit _result;
        // Only the first matching row is read and any further rows are ignored; when no row
        // matches, the result is null.
        if (_stmt.step()) {
          final int _tmpAID;
          _tmpAID = (int) (_stmt.getLong(_columnIndexOfAID));
          final String _tmpBenefit;
          if (_stmt.isNull(_columnIndexOfBenefit)) {
            _tmpBenefit = null;
          } else {
            _tmpBenefit = _stmt.getText(_columnIndexOfBenefit);
          }
          _result = new GodBenefit(_tmpAID,_tmpBenefit);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    }, $completion);
  }

  // Empty because every column maps to an int or a String, so no type converter class is needed.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
