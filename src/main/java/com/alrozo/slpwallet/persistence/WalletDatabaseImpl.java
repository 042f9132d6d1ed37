package com.alrozo.slpwallet.persistence;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.alrozo.slpwallet.slp.SlpTokenDetails;
import com.alrozo.slpwallet.slp.SlpTokenDetailsDao;
import com.alrozo.slpwallet.slp.SlpUtxo;
import com.alrozo.slpwallet.slp.SlpUtxoDao;
import com.alrozo.slpwallet.slp.SlpValidTx;
import com.alrozo.slpwallet.slp.SlpValidTxDao;
import com.alrozo.slpwallet.tx.Utxo;
import com.alrozo.slpwallet.tx.UtxoDao;

/**
 * The wallet's Room database (schema version 5); WalletDatabaseImpl_Impl is the code generated
 * from it, and Room.databaseBuilder finds it by that name.
 */
@Database(entities = {SlpTokenBalance.class, Utxo.class, SlpUtxo.class, SlpTokenDetails.class, SlpValidTx.class}, version = 5)
@androidx.room.TypeConverters(TypeConverters.class)
public abstract class WalletDatabaseImpl extends RoomDatabase {

    public abstract SlpTokenBalanceDao tokenBalanceDao();

    public abstract UtxoDao utxoDao();

    public abstract SlpUtxoDao slpUtxoDao();

    public abstract SlpTokenDetailsDao slpTokenDetailsDao();

    public abstract SlpValidTxDao slpValidTxDao();
}
