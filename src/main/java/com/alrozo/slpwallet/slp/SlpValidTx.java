package com.alrozo.slpwallet.slp;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Whether a transaction was found to be a valid SLP transaction, a row of slp_valid_tx.
 */
@Entity(tableName = "slp_valid_tx")
public class SlpValidTx {

    @PrimaryKey
    @ColumnInfo(name = "tx_id")
    @NonNull
    private final String txId;

    @ColumnInfo(name = "valid")
    private final boolean valid;

    public SlpValidTx(@NonNull String txId, boolean valid) {
        this.txId = txId;
        this.valid = valid;
    }

    @NonNull
    public String getTxId() { return txId; }

    public boolean getValid() { return valid; }
}
