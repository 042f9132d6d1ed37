/*
 * Persists token-carrying unspent outputs in the slp_utxo table and reads them back through Room.
 * Each SlpUtxo is flattened into one row: the token id and raw token amount become strings through
 * typeConverters, and the nested Utxo's five fields fill their own columns. The save overloads
 * insert inside a transaction, delete removes the row matching a transaction id and output index
 * with a reusable statement, findAll rebuilds the full objects, and findAllTxIds returns only the
 * transaction ids.
 */
package com.alrozo.slpwallet.slp;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alrozo.slpwallet.persistence.TypeConverters;
import com.alrozo.slpwallet.tx.Utxo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@SuppressWarnings("unchecked")
public final class SlpUtxoDao_Impl implements SlpUtxoDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter __insertionAdapterOfSlpUtxo;

  /**
   * Pre-compiled DELETE shared across calls; each delete acquires it, binds both arguments and
   * releases it afterwards.
   */
  private final SharedSQLiteStatement deleteStatement;

  private final TypeConverters typeConverters = new TypeConverters();

  public SlpUtxoDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfSlpUtxo = new EntityInsertionAdapter<SlpUtxo>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE overwrites a row that conflicts on a key constraint, so saving the
        // same output again replaces it instead of failing.
        return "INSERT OR REPLACE INTO `slp_utxo`(`token_id`,`num_tokens`,`tx_id`,`index`,`cash_address`,`script_hex`,`satoshi`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SlpUtxo value) {
        final String _tmp = typeConverters.tokenIdReadConverter(value.getTokenId());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        // The BigDecimal amount goes through stringFromBigDecimal and is bound as text; findAll
        // reverses it with bigDecimalFromString.
        final String _tmp_1 = typeConverters.stringFromBigDecimal(value.getNumTokensRaw());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_1);
        }
        // A null Utxo binds NULL to all five of its columns, and findAll treats a row with all
        // five NULL as a null Utxo, so the round trip restores it.
        final Utxo _utxo = value.getUtxo();
        if (_utxo != null) {
          if (_utxo.getTxId() == null) {
            stmt.bindNull(3);
          } else {
            stmt.bindString(3, _utxo.getTxId());
          }
          // Index and satoshi are primitives, so whenever the Utxo exists they are bound as
          // numbers and never NULL.
          stmt.bindLong(4, _utxo.getIndex());
          if (_utxo.getCashAddress() == null) {
            stmt.bindNull(5);
          } else {
            stmt.bindString(5, _utxo.getCashAddress());
          }
          if (_utxo.getScriptHex() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _utxo.getScriptHex());
          }
          stmt.bindLong(7, _utxo.getSatoshi());
        } else {
          stmt.bindNull(3);
          stmt.bindNull(4);
          stmt.bindNull(5);
          stmt.bindNull(6);
          stmt.bindNull(7);
        }
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches one output by transaction id and output index together; a pair with no row
        // deletes nothing and raises no error.
        return "DELETE FROM slp_utxo WHERE tx_id = ? AND `index` = ?";
      }
    };
  }

  @Override
  public void save(SlpUtxo... utxos) {
    db.beginTransaction();
    try {
      // An exception skips setTransactionSuccessful, so endTransaction rolls back and no part of
      // the batch is kept.
      __insertionAdapterOfSlpUtxo.insert(utxos);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void save(Collection<? extends SlpUtxo> list) {
    db.beginTransaction();
    try {
      __insertionAdapterOfSlpUtxo.insert(list);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void delete(String txId, int index) {
    final SupportSQLiteStatement _stmt = deleteStatement.acquire();
    // The statement is acquired before the transaction and released only after endTransaction in
    // the finally block, so it returns for reuse even when execution fails.
    db.beginTransaction();
    try {
      int _argIndex = 1;
      if (txId == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, txId);
      }
      _argIndex = 2;
      _stmt.bindLong(_argIndex, index);
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      deleteStatement.release(_stmt);
    }
  }

  @Override
  public List<SlpUtxo> findAll() {
    final String _sql = "SELECT * FROM slp_utxo";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfTokenId = _cursor.getColumnIndexOrThrow("token_id");
      final int _cursorIndexOfNumTokens = _cursor.getColumnIndexOrThrow("num_tokens");
      final int _cursorIndexOfTxId = _cursor.getColumnIndexOrThrow("tx_id");
      final int _cursorIndexOfIndex = _cursor.getColumnIndexOrThrow("index");
      final int _cursorIndexOfCashAddress = _cursor.getColumnIndexOrThrow("cash_address");
      final int _cursorIndexOfScriptHex = _cursor.getColumnIndexOrThrow("script_hex");
      final int _cursorIndexOfSatoshi = _cursor.getColumnIndexOrThrow("satoshi");
      // Presized to the row count; an empty table yields an empty list, not null.
      final List<SlpUtxo> _result = new ArrayList<SlpUtxo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SlpUtxo _item;
        final com.alrozo.slpwallet.slp.SlpTokenId _tmpTokenId;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfTokenId);
        _tmpTokenId = typeConverters.tokenIdWriteConverter(_tmp);
        final BigDecimal _tmpNumTokens;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfNumTokens);
        _tmpNumTokens = typeConverters.bigDecimalFromString(_tmp_1);
        final Utxo _tmpUtxo;
        // The Utxo is null only when all five of its columns are NULL; if any one holds a value, a
        // Utxo is built from whatever the columns contain.
        if (_cursor.isNull(_cursorIndexOfTxId) && _cursor.isNull(_cursorIndexOfIndex) && _cursor.isNull(_cursorIndexOfCashAddress) && _cursor.isNull(_cursorIndexOfScriptHex) && _cursor.isNull(_cursorIndexOfSatoshi)) {
          _tmpUtxo = null;
        } else {
          final String _tmpTxId;
          _tmpTxId = _cursor.getString(_cursorIndexOfTxId);
          final int _tmpIndex;
          _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
          final String _tmpCashAddress;
          _tmpCashAddress = _cursor.getString(_cursorIndexOfCashAddress);
          final String _tmpScriptHex;
          _tmpScriptHex = _cursor.getString(_cursorIndexOfScriptHex);
          final long _tmpSatoshi;
          _tmpSatoshi = _cursor.getLong(_cursorIndexOfSatoshi);
          _tmpUtxo = new Utxo(_tmpTxId,_tmpIndex,_tmpCashAddress,_tmpScriptHex,_tmpSatoshi);
        }
        _item = new SlpUtxo(_tmpTokenId,_tmpNumTokens,_tmpUtxo);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor and returns the pooled query even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> findAllTxIds() {
    // No DISTINCT, so a transaction id appears once per stored output and repeats when several
    // outputs share it.
    final String _sql = "SELECT tx_id FROM slp_utxo";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Column 0 is tx_id, the only selected column.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
