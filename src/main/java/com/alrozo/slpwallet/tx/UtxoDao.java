package com.alrozo.slpwallet.tx;

import androidx.room.Dao;

/**
 * Access to the utxo table. No query of it is called: WalletDatabaseImpl only hands it out.
 */
@Dao
public interface UtxoDao {
}
