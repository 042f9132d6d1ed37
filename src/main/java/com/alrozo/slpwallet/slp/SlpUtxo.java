package com.alrozo.slpwallet.slp;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Embedded;
import androidx.room.Entity;

import com.alrozo.slpwallet.tx.Utxo;

import java.math.BigDecimal;

/**
 * An unspent output that carries tokens: the token, the raw number of tokens (base units) and the
 * output itself, embedded. A row of slp_utxo.
 */
@Entity(tableName = "slp_utxo", primaryKeys = {"tx_id", "index"})
public class SlpUtxo {

    @ColumnInfo(name = "token_id")
    @NonNull
    private final SlpTokenId tokenId;

    @ColumnInfo(name = "num_tokens")
    @NonNull
    private final BigDecimal numTokensRaw;

    @Embedded
    @NonNull
    private final Utxo utxo;

    public SlpUtxo(@NonNull SlpTokenId tokenId, @NonNull BigDecimal numTokensRaw, @NonNull Utxo utxo) {
        this.tokenId = tokenId;
        this.numTokensRaw = numTokensRaw;
        this.utxo = utxo;
    }

    @NonNull
    public SlpTokenId getTokenId() { return tokenId; }

    @NonNull
    public BigDecimal getNumTokensRaw() { return numTokensRaw; }

    @NonNull
    public Utxo getUtxo() { return utxo; }
}
