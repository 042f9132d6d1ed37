package com.alrozo.slpwallet.slp;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The token details the wallet knows; SlpTokenDetailsDao_Impl is the code generated from it.
 */
@Dao
public interface SlpTokenDetailsDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void save(SlpTokenDetails... details);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void save(Collection<? extends SlpTokenDetails> list);

    @Query("SELECT * FROM token_details where token_id in (:ids)")
    List<SlpTokenDetails> findByIds(Set<SlpTokenId> ids);
}
