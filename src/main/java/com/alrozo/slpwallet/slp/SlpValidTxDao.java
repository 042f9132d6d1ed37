package com.alrozo.slpwallet.slp;

import androidx.room.Dao;

/**
 * Access to the slp_valid_tx table. No query of it is called: WalletDatabaseImpl only hands it
 * out.
 */
@Dao
public interface SlpValidTxDao {
}
