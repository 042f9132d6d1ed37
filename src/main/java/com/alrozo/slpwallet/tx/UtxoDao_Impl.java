package com.alrozo.slpwallet.tx;

import androidx.room.RoomDatabase;

/**
 * Room-style DAO for utxo. UtxoDao declares no query, so only the database is kept.
 */
@SuppressWarnings("unchecked")
public final class UtxoDao_Impl implements UtxoDao {
  private final RoomDatabase __db;

  public UtxoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }
}
