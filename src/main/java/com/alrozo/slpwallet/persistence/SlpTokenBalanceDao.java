package com.alrozo.slpwallet.persistence;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * The wallet's balances; SlpTokenBalanceDao_Impl is the code generated from it.
 */
@Dao
public interface SlpTokenBalanceDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void upsertBalance(SlpTokenBalance... balance);

    @Query("SELECT * FROM SlpTokenBalance ORDER BY name")
    List<SlpTokenBalance> getBalances();

    @Query("SELECT * FROM SlpTokenBalance ORDER BY name")
    LiveData<List<SlpTokenBalance>> getBalancesLive();

    @Query("Delete FROM SlpTokenBalance WHERE tokenId IN (:tokenIds)")
    int delete(String... tokenIds);
}
