package com.alrozo.slpwallet.slp;

import androidx.room.RoomDatabase;

/**
 * Room-style DAO for slp_valid_tx. SlpValidTxDao declares no query, so only the database is kept.
 */
@SuppressWarnings("unchecked")
public final class SlpValidTxDao_Impl implements SlpValidTxDao {
  private final RoomDatabase __db;

  public SlpValidTxDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }
}
