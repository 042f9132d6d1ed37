package com.alrozo.slpwallet.slp;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.Collection;
import java.util.List;

/**
 * The token-carrying outputs the wallet knows; SlpUtxoDao_Impl is the code generated from it.
 */
@Dao
public interface SlpUtxoDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void save(SlpUtxo... utxos);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void save(Collection<? extends SlpUtxo> list);

    @Query("DELETE FROM slp_utxo WHERE tx_id = :txId AND `index` = :index")
    void delete(String txId, int index);

    @Query("SELECT * FROM slp_utxo")
    List<SlpUtxo> findAll();

    @Query("SELECT tx_id FROM slp_utxo")
    List<String> findAllTxIds();
}
