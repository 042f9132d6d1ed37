/*
 * Supplies the wallet's Room database: it builds the SQLite open helper that creates, drops and
 * checks five tables (token balances, plain UTXOs, SLP UTXOs, token details and SLP validity
 * flags), registers those same tables for change tracking, and hands out one lazily built DAO per
 * table group. Room calls createOpenHelper and createInvalidationTracker while setting the
 * database up. The open-helper delegate then runs createAllTables on a new file or
 * validateMigration after a migration, and onOpen stores the live connection and starts tracking.
 * Each DAO receives this instance, so all of them share its connection and transaction state.
 */
package com.alrozo.slpwallet.persistence;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.alrozo.slpwallet.slp.SlpTokenDetailsDao;
import com.alrozo.slpwallet.slp.SlpTokenDetailsDao_Impl;
import com.alrozo.slpwallet.slp.SlpUtxoDao;
import com.alrozo.slpwallet.slp.SlpUtxoDao_Impl;
import com.alrozo.slpwallet.slp.SlpValidTxDao;
import com.alrozo.slpwallet.slp.SlpValidTxDao_Impl;
import com.alrozo.slpwallet.tx.UtxoDao;
import com.alrozo.slpwallet.tx.UtxoDao_Impl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Table names appear in three places that must agree: the CREATE/DROP statements, the expectations
 * in validateMigration and the invalidation tracker list. Changing one without the others makes
 * the open-time check throw or puts change tracking out of step.
 */
public final class WalletDatabaseImpl_Impl extends WalletDatabaseImpl {
  /**
   * Each DAO field starts null and is set at most once by its getter; volatile lets a getter's
   * unlocked first read see an instance that another thread published.
   */
  private volatile SlpTokenBalanceDao _slpTokenBalanceDao;

  private volatile UtxoDao _utxoDao;

  private volatile SlpUtxoDao _slpUtxoDao;

  private volatile SlpTokenDetailsDao _slpTokenDetailsDao;

  private volatile SlpValidTxDao _slpValidTxDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 5 given to the delegate is the schema version. The two hash strings after the delegate
    // go to RoomOpenHelper, which compares the stored schema identity with this code before
    // opening.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // amount and num_tokens are TEXT rather than INTEGER, so SQL compares and sorts them as
        // strings. ticker and name may be null here but are NOT NULL in token_details.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SlpTokenBalance` (`tokenId` TEXT NOT NULL, `amount` TEXT NOT NULL, `ticker` TEXT, `name` TEXT, `decimals` INTEGER NOT NULL, PRIMARY KEY(`tokenId`))");
        // utxo and slp_utxo both use the pair (tx_id, index) as primary key, so inserting the same
        // output twice collides unless the DAO sets a conflict strategy.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `utxo` (`tx_id` TEXT NOT NULL, `index` INTEGER NOT NULL, `cash_address` TEXT NOT NULL, `script_hex` TEXT NOT NULL, `satoshi` INTEGER NOT NULL, PRIMARY KEY(`tx_id`, `index`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `slp_utxo` (`token_id` TEXT NOT NULL, `num_tokens` TEXT NOT NULL, `tx_id` TEXT NOT NULL, `index` INTEGER NOT NULL, `cash_address` TEXT NOT NULL, `script_hex` TEXT NOT NULL, `satoshi` INTEGER NOT NULL, PRIMARY KEY(`tx_id`, `index`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `token_details` (`token_id` TEXT NOT NULL, `ticker` TEXT NOT NULL, `name` TEXT NOT NULL, `decimals` INTEGER NOT NULL, PRIMARY KEY(`token_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `slp_valid_tx` (`tx_id` TEXT NOT NULL, `valid` INTEGER NOT NULL, PRIMARY KEY(`tx_id`))");
        // room_master_table holds one row, id 42, carrying the schema identity hash; INSERT OR
        // REPLACE overwrites that row instead of failing when it already exists.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"362fc7e67cf6ad1d420e4c97322ce2ca\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the five entity tables are dropped; room_master_table stays, and createAllTables
        // rewrites its row.
        _db.execSQL("DROP TABLE IF EXISTS `SlpTokenBalance`");
        _db.execSQL("DROP TABLE IF EXISTS `utxo`");
        _db.execSQL("DROP TABLE IF EXISTS `slp_utxo`");
        _db.execSQL("DROP TABLE IF EXISTS `token_details`");
        _db.execSQL("DROP TABLE IF EXISTS `slp_valid_tx`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks may be null when no callbacks were registered, so it is checked before the
        // loop; callbacks run in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker is initialised, and user onOpen callbacks run only
        // after that, so both see an open, tracked connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each block rebuilds one table's expected schema and compares it with what TableInfo.read
        // finds. The first mismatch throws, so later tables go unchecked. The last Column argument
        // is the column's position in the primary key, 0 meaning not part of it: for utxo, tx_id
        // is 1 and index is 2, matching PRIMARY KEY(tx_id, index).
        final HashMap<String, TableInfo.Column> _columnsSlpTokenBalance = new HashMap<String, TableInfo.Column>(5);
        _columnsSlpTokenBalance.put("tokenId", new TableInfo.Column("tokenId", "TEXT", true, 1));
        _columnsSlpTokenBalance.put("amount", new TableInfo.Column("amount", "TEXT", true, 0));
        _columnsSlpTokenBalance.put("ticker", new TableInfo.Column("ticker", "TEXT", false, 0));
        _columnsSlpTokenBalance.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsSlpTokenBalance.put("decimals", new TableInfo.Column("decimals", "INTEGER", true, 0));
        // No table declares foreign keys or indices, so both sets are empty. An index added to the
        // schema must also be listed here, or the comparison fails.
        final HashSet<TableInfo.ForeignKey> _foreignKeysSlpTokenBalance = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSlpTokenBalance = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSlpTokenBalance = new TableInfo("SlpTokenBalance", _columnsSlpTokenBalance, _foreignKeysSlpTokenBalance, _indicesSlpTokenBalance);
        final TableInfo _existingSlpTokenBalance = TableInfo.read(_db, "SlpTokenBalance");
        // TableInfo equality covers name, columns, foreign keys and indices. The message prints
        // both descriptions so the differing column can be found.
        if (! _infoSlpTokenBalance.equals(_existingSlpTokenBalance)) {
          throw new IllegalStateException("Migration didn't properly handle SlpTokenBalance(com.alrozo.slpwallet.persistence.SlpTokenBalance).\n"
                  + " Expected:\n" + _infoSlpTokenBalance + "\n"
                  + " Found:\n" + _existingSlpTokenBalance);
        }
        final HashMap<String, TableInfo.Column> _columnsUtxo = new HashMap<String, TableInfo.Column>(5);
        _columnsUtxo.put("tx_id", new TableInfo.Column("tx_id", "TEXT", true, 1));
        _columnsUtxo.put("index", new TableInfo.Column("index", "INTEGER", true, 2));
        _columnsUtxo.put("cash_address", new TableInfo.Column("cash_address", "TEXT", true, 0));
        _columnsUtxo.put("script_hex", new TableInfo.Column("script_hex", "TEXT", true, 0));
        _columnsUtxo.put("satoshi", new TableInfo.Column("satoshi", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUtxo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUtxo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUtxo = new TableInfo("utxo", _columnsUtxo, _foreignKeysUtxo, _indicesUtxo);
        final TableInfo _existingUtxo = TableInfo.read(_db, "utxo");
        if (! _infoUtxo.equals(_existingUtxo)) {
          throw new IllegalStateException("Migration didn't properly handle utxo(com.alrozo.slpwallet.tx.Utxo).\n"
                  + " Expected:\n" + _infoUtxo + "\n"
                  + " Found:\n" + _existingUtxo);
        }
        final HashMap<String, TableInfo.Column> _columnsSlpUtxo = new HashMap<String, TableInfo.Column>(7);
        // token_id is a plain non-key column here (position 0), so SLP UTXOs are keyed only by
        // (tx_id, index), not by token.
        _columnsSlpUtxo.put("token_id", new TableInfo.Column("token_id", "TEXT", true, 0));
        _columnsSlpUtxo.put("num_tokens", new TableInfo.Column("num_tokens", "TEXT", true, 0));
        _columnsSlpUtxo.put("tx_id", new TableInfo.Column("tx_id", "TEXT", true, 1));
        _columnsSlpUtxo.put("index", new TableInfo.Column("index", "INTEGER", true, 2));
        _columnsSlpUtxo.put("cash_address", new TableInfo.Column("cash_address", "TEXT", true, 0));
        _columnsSlpUtxo.put("script_hex", new TableInfo.Column("script_hex", "TEXT", true, 0));
        _columnsSlpUtxo.put("satoshi", new TableInfo.Column("satoshi", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSlpUtxo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSlpUtxo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSlpUtxo = new TableInfo("slp_utxo", _columnsSlpUtxo, _foreignKeysSlpUtxo, _indicesSlpUtxo);
        final TableInfo _existingSlpUtxo = TableInfo.read(_db, "slp_utxo");
        if (! _infoSlpUtxo.equals(_existingSlpUtxo)) {
          throw new IllegalStateException("Migration didn't properly handle slp_utxo(com.alrozo.slpwallet.slp.SlpUtxo).\n"
                  + " Expected:\n" + _infoSlpUtxo + "\n"
                  + " Found:\n" + _existingSlpUtxo);
        }
        final HashMap<String, TableInfo.Column> _columnsTokenDetails = new HashMap<String, TableInfo.Column>(4);
        _columnsTokenDetails.put("token_id", new TableInfo.Column("token_id", "TEXT", true, 1));
        // Here ticker and name are required, while SlpTokenBalance lets them be null. Nullability
        // is part of each column check, so the two tables must keep their own declarations.
        _columnsTokenDetails.put("ticker", new TableInfo.Column("ticker", "TEXT", true, 0));
        _columnsTokenDetails.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsTokenDetails.put("decimals", new TableInfo.Column("decimals", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTokenDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTokenDetails = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTokenDetails = new TableInfo("token_details", _columnsTokenDetails, _foreignKeysTokenDetails, _indicesTokenDetails);
        final TableInfo _existingTokenDetails = TableInfo.read(_db, "token_details");
        if (! _infoTokenDetails.equals(_existingTokenDetails)) {
          throw new IllegalStateException("Migration didn't properly handle token_details(com.alrozo.slpwallet.slp.SlpTokenDetails).\n"
                  + " Expected:\n" + _infoTokenDetails + "\n"
                  + " Found:\n" + _existingTokenDetails);
        }
        final HashMap<String, TableInfo.Column> _columnsSlpValidTx = new HashMap<String, TableInfo.Column>(2);
        _columnsSlpValidTx.put("tx_id", new TableInfo.Column("tx_id", "TEXT", true, 1));
        _columnsSlpValidTx.put("valid", new TableInfo.Column("valid", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSlpValidTx = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSlpValidTx = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSlpValidTx = new TableInfo("slp_valid_tx", _columnsSlpValidTx, _foreignKeysSlpValidTx, _indicesSlpValidTx);
        final TableInfo _existingSlpValidTx = TableInfo.read(_db, "slp_valid_tx");
        if (! _infoSlpValidTx.equals(_existingSlpValidTx)) {
          throw new IllegalStateException("Migration didn't properly handle slp_valid_tx(com.alrozo.slpwallet.slp.SlpValidTx).\n"
                  + " Expected:\n" + _infoSlpValidTx + "\n"
                  + " Found:\n" + _existingSlpValidTx);
        }
      }
    }, "362fc7e67cf6ad1d420e4c97322ce2ca", "7a165d8ca1f8aca5f7c6abf29f9962b7");
    // The helper comes from the factory in the configuration, so the SQLite implementation is
    // whatever the builder supplied. The file name is configuration.name, and in Room a null name
    // means an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The tracker watches exactly the five tables created above, so observers learn when a write
    // touches any of them.
    return new InvalidationTracker(this, "SlpTokenBalance","utxo","slp_utxo","token_details","slp_valid_tx");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes, checkpoint and VACUUM below can
    // block for a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The five deletes share one transaction, so either every table is emptied or, if one fails,
      // none is. Rows are removed but tables are kept, so the schema and room_master_table
      // survive.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `SlpTokenBalance`");
      _db.execSQL("DELETE FROM `utxo`");
      _db.execSQL("DELETE FROM `slp_utxo`");
      _db.execSQL("DELETE FROM `token_details`");
      _db.execSQL("DELETE FROM `slp_valid_tx`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The finally block runs even if a delete throws. A full WAL checkpoint then writes the
      // changes into the main file, and its cursor is closed at once. VACUUM cannot run inside a
      // transaction, so it is skipped while an outer transaction is still open, for example when
      // clearAllTables is called from within one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SlpTokenBalanceDao tokenBalanceDao() {
    // Double-checked locking: an existing DAO returns without locking. Otherwise the null test is
    // repeated under this instance's monitor, so two racing threads build only one
    // SlpTokenBalanceDao_Impl. Every getter below repeats this pattern and shares the same lock.
    if (_slpTokenBalanceDao != null) {
      return _slpTokenBalanceDao;
    } else {
      synchronized(this) {
        if(_slpTokenBalanceDao == null) {
          _slpTokenBalanceDao = new SlpTokenBalanceDao_Impl(this);
        }
        return _slpTokenBalanceDao;
      }
    }
  }

  @Override
  public UtxoDao utxoDao() {
    if (_utxoDao != null) {
      return _utxoDao;
    } else {
      synchronized(this) {
        if(_utxoDao == null) {
          // UtxoDao_Impl is handed this database, so its queries run through the open helper and
          // transactions held here.
          _utxoDao = new UtxoDao_Impl(this);
        }
        return _utxoDao;
      }
    }
  }

  @Override
  public SlpUtxoDao slpUtxoDao() {
    if (_slpUtxoDao != null) {
      return _slpUtxoDao;
    } else {
      synchronized(this) {
        if(_slpUtxoDao == null) {
          _slpUtxoDao = new SlpUtxoDao_Impl(this);
        }
        return _slpUtxoDao;
      }
    }
  }

  @Override
  public SlpTokenDetailsDao slpTokenDetailsDao() {
    if (_slpTokenDetailsDao != null) {
      return _slpTokenDetailsDao;
    } else {
      synchronized(this) {
        if(_slpTokenDetailsDao == null) {
          _slpTokenDetailsDao = new SlpTokenDetailsDao_Impl(this);
        }
        return _slpTokenDetailsDao;
      }
    }
  }

  @Override
  public SlpValidTxDao slpValidTxDao() {
    if (_slpValidTxDao != null) {
      return _slpValidTxDao;
    } else {
      synchronized(this) {
        if(_slpValidTxDao == null) {
          // The getter never returns null: the field was either already set or is set inside the
          // lock before it is returned.
          _slpValidTxDao = new SlpValidTxDao_Impl(this);
        }
        return _slpValidTxDao;
      }
    }
  }
}
