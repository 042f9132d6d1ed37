/*
 * Stores SLP token balances in the SQLite table SlpTokenBalance through Room, with each balance
 * mapped to five columns and the amount kept as text through TypeConverters. Writes go through one
 * reusable insertion adapter inside a transaction. Reads run the same name-ordered query in one of
 * two ways: once, returning a list, or as a LiveData that reruns the query each time the table is
 * invalidated. Deletion builds an IN clause with one placeholder per id.
 */
package com.alrozo.slpwallet.persistence;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class SlpTokenBalanceDao_Impl implements SlpTokenBalanceDao {
  private final RoomDatabase __db;

  /**
   * One converter instance serves the insert binding and both read paths, so amounts are written
   * and parsed through the same string form.
   */
  private final TypeConverters __typeConverters = new TypeConverters();

  /**
   * Built once in the constructor and reused by every upsertBalance call.
   */
  private final EntityInsertionAdapter __insertionAdapterOfSlpTokenBalance;

  public SlpTokenBalanceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSlpTokenBalance = new EntityInsertionAdapter<SlpTokenBalance>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE removes any existing row that conflicts on a unique constraint and inserts
        // the new one, so upserting a known balance overwrites it instead of failing. The column
        // order here fixes the bind indices 1 to 5 used in bind.
        return "INSERT OR REPLACE INTO `SlpTokenBalance`(`tokenId`,`amount`,`ticker`,`name`,`decimals`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SlpTokenBalance value) {
        // Null strings are bound explicitly as NULL rather than passed to bindString.
        if (value.getTokenId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTokenId());
        }
        final String _tmp;
        // The amount is turned into text first, and a null result from the converter is stored as
        // NULL.
        _tmp = __typeConverters.stringFromBigDecimal(value.getAmount());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.getTicker() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTicker());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        // decimals is a primitive int, so it is always bound and needs no null check.
        stmt.bindLong(5, value.getDecimals());
      }
    };
  }

  @Override
  public void upsertBalance(SlpTokenBalance... balance) {
    // The transaction makes the whole varargs batch atomic. If any insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back every row of this call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSlpTokenBalance.insert(balance);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<SlpTokenBalance> getBalances() {
    final String _sql = "SELECT * FROM SlpTokenBalance ORDER BY name";
    // The query has no arguments, hence 0. The pooled statement is returned in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTokenId = _cursor.getColumnIndexOrThrow("tokenId");
      final int _cursorIndexOfAmount = _cursor.getColumnIndexOrThrow("amount");
      final int _cursorIndexOfTicker = _cursor.getColumnIndexOrThrow("ticker");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDecimals = _cursor.getColumnIndexOrThrow("decimals");
      // The list is sized from the row count, so it is filled without growing.
      final List<SlpTokenBalance> _result = new ArrayList<SlpTokenBalance>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SlpTokenBalance _item;
        final String _tmpTokenId;
        _tmpTokenId = _cursor.getString(_cursorIndexOfTokenId);
        final BigDecimal _tmpAmount;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfAmount);
        // The stored text is parsed back into a BigDecimal by the same converter that wrote it.
        _tmpAmount = __typeConverters.bigDecimalFromString(_tmp);
        final String _tmpTicker;
        _tmpTicker = _cursor.getString(_cursorIndexOfTicker);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpDecimals;
        _tmpDecimals = _cursor.getInt(_cursorIndexOfDecimals);
        _item = new SlpTokenBalance(_tmpTokenId,_tmpAmount,_tmpTicker,_tmpName,_tmpDecimals);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement goes back to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<SlpTokenBalance>> getBalancesLive() {
    final String _sql = "SELECT * FROM SlpTokenBalance ORDER BY name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // compute runs on the database query executor, not on the caller's thread.
    return new ComputableLiveData<List<SlpTokenBalance>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<SlpTokenBalance> compute() {
        // The observer is created and registered only on the first compute. Later table changes
        // call invalidate, which schedules another compute.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("SlpTokenBalance") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          // The tracker holds this observer only weakly. The _observer field keeps it alive for as
          // long as this LiveData source lives.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfTokenId = _cursor.getColumnIndexOrThrow("tokenId");
          final int _cursorIndexOfAmount = _cursor.getColumnIndexOrThrow("amount");
          final int _cursorIndexOfTicker = _cursor.getColumnIndexOrThrow("ticker");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfDecimals = _cursor.getColumnIndexOrThrow("decimals");
          final List<SlpTokenBalance> _result = new ArrayList<SlpTokenBalance>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SlpTokenBalance _item;
            final String _tmpTokenId;
            _tmpTokenId = _cursor.getString(_cursorIndexOfTokenId);
            final BigDecimal _tmpAmount;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfAmount);
            _tmpAmount = __typeConverters.bigDecimalFromString(_tmp);
            final String _tmpTicker;
            _tmpTicker = _cursor.getString(_cursorIndexOfTicker);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final int _tmpDecimals;
            _tmpDecimals = _cursor.getInt(_cursorIndexOfDecimals);
            _item = new SlpTokenBalance(_tmpTokenId,_tmpAmount,_tmpTicker,_tmpName,_tmpDecimals);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The statement is not released here, because each recompute reuses it. It is released
          // only in finalize.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public int delete(String... tokenIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("Delete FROM SlpTokenBalance WHERE tokenId IN (");
    final int _inputSize = tokenIds.length;
    // The number of placeholders equals the number of ids. For example, two ids give "IN (?,?)",
    // bound at indices 1 and 2 below.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : tokenIds) {
      // A null id is bound as NULL. Because NULL never compares equal in IN, it deletes no row.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      // Returns the number of rows actually deleted. Ids that are missing or repeated make this
      // smaller than tokenIds.length.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
}
