package com.alrozo.slpwallet.slp;

import androidx.room.RoomDatabase;

/**
 * Room-style DAO for slp_valid_tx. SlpValidTxDao declares no query, so there is nothing to hold.
 */
@SuppressWarnings("unchecked")
public final class SlpValidTxDao_Impl implements SlpValidTxDao {
  public SlpValidTxDao_Impl(RoomDatabase __db) {
  }
}
