/*
 * Stores token details (token id, ticker, name, decimals) in the token_details table and reads
 * them back by id through Room. Both save overloads push entities through one insertion adapter
 * inside a transaction, and findByIds builds an IN query sized to the id set, then maps each row
 * back into an SlpTokenDetails. The token id crosses the database as a string: typeConverters
 * turns it into text when binding and back into an SlpTokenId when reading, so both directions
 * must stay in step.
 */
package com.alrozo.slpwallet.slp;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.alrozo.slpwallet.persistence.TypeConverters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class SlpTokenDetailsDao_Impl implements SlpTokenDetailsDao {
  private final RoomDatabase db;

  /**
   * Built once in the constructor and reused by both save overloads; it holds the insert SQL and
   * how each entity's fields map to the four placeholders.
   */
  private final EntityInsertionAdapter __insertionAdapterOfSlpTokenDetails;

  private final TypeConverters typeConverters = new TypeConverters();

  public SlpTokenDetailsDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfSlpTokenDetails = new EntityInsertionAdapter<SlpTokenDetails>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE overwrites a row that conflicts on a key constraint instead of
        // failing, so saving an existing token acts as an update.
        return "INSERT OR REPLACE INTO `token_details`(`token_id`,`ticker`,`name`,`decimals`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SlpTokenDetails value) {
        // Placeholders are 1-based; a null converter result is bound as SQL NULL rather than
        // passed to bindString.
        final String _tmp = typeConverters.tokenIdReadConverter(value.getTokenId());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        if (value.getTicker() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTicker());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        // Decimals is a primitive int, so this column is always bound and never NULL.
        stmt.bindLong(4, value.getDecimals());
      }
    };
  }

  @Override
  public void save(SlpTokenDetails... details) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls back, so a
    // batch is stored whole or not at all.
    db.beginTransaction();
    try {
      __insertionAdapterOfSlpTokenDetails.insert(details);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void save(Collection<? extends SlpTokenDetails> list) {
    db.beginTransaction();
    try {
      __insertionAdapterOfSlpTokenDetails.insert(list);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public List<SlpTokenDetails> findByIds(Set<SlpTokenId> ids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM token_details where token_id in (");
    final int _inputSize = ids.size();
    // One placeholder per id: for three ids the SQL ends with in (?,?,?) and the loop below binds
    // indices 1 to 3; an empty set appends none and binds nothing.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (SlpTokenId _item : ids) {
      final String _tmp = typeConverters.tokenIdReadConverter(_item);
      if (_tmp == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _tmp);
      }
      _argIndex += 1;
    }
    final Cursor _cursor = db.query(_statement);
    try {
      // Columns are found by name, so the order of SELECT * does not matter; a missing column
      // throws.
      final int _cursorIndexOfTokenId = _cursor.getColumnIndexOrThrow("token_id");
      final int _cursorIndexOfTicker = _cursor.getColumnIndexOrThrow("ticker");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfDecimals = _cursor.getColumnIndexOrThrow("decimals");
      final List<SlpTokenDetails> _result = new ArrayList<SlpTokenDetails>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SlpTokenDetails _item_1;
        final com.alrozo.slpwallet.slp.SlpTokenId _tmpTokenId;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfTokenId);
        _tmpTokenId = typeConverters.tokenIdWriteConverter(_tmp_1);
        final String _tmpTicker;
        _tmpTicker = _cursor.getString(_cursorIndexOfTicker);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final int _tmpDecimals;
        _tmpDecimals = _cursor.getInt(_cursorIndexOfDecimals);
        _item_1 = new SlpTokenDetails(_tmpTokenId,_tmpTicker,_tmpName,_tmpDecimals);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // Runs even when mapping throws, closing the cursor and returning the pooled query object.
      _cursor.close();
      _statement.release();
    }
  }
}
