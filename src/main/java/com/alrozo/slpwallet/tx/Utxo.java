package com.alrozo.slpwallet.tx;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

/**
 * An unspent output: transaction id, output index, the cash address it pays, its script and its
 * value. A row of the utxo table, and the embedded part of an slp_utxo row.
 */
@Entity(tableName = "utxo", primaryKeys = {"tx_id", "index"})
public class Utxo {

    @ColumnInfo(name = "tx_id")
    @NonNull
    private final String txId;

    @ColumnInfo(name = "index")
    private final int index;

    @ColumnInfo(name = "cash_address")
    @NonNull
    private final String cashAddress;

    @ColumnInfo(name = "script_hex")
    @NonNull
    private final String scriptHex;

    @ColumnInfo(name = "satoshi")
    private final long satoshi;

    public Utxo(@NonNull String txId, int index, @NonNull String cashAddress, @NonNull String scriptHex, long satoshi) {
        this.txId = txId;
        this.index = index;
        this.cashAddress = cashAddress;
        this.scriptHex = scriptHex;
        this.satoshi = satoshi;
    }

    @NonNull
    public String getTxId() { return txId; }

    public int getIndex() { return index; }

    @NonNull
    public String getCashAddress() { return cashAddress; }

    @NonNull
    public String getScriptHex() { return scriptHex; }

    public long getSatoshi() { return satoshi; }
}
