package com.alrozo.slpwallet.tx;

import androidx.room.RoomDatabase;

/**
 * Room-style DAO for utxo. UtxoDao declares no query, so there is nothing to hold.
 */
@SuppressWarnings("unchecked")
public final class UtxoDao_Impl implements UtxoDao {
  public UtxoDao_Impl(RoomDatabase __db) {
  }
}
