package com.alrozo.slpwallet.persistence;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.math.BigDecimal;

/**
 * One balance the wallet holds: a token (or BCH, whose token id is empty) with its amount in whole
 * units, as SlpTokenBalanceDao_Impl stores it in the SlpTokenBalance table.
 */
@Entity
public class SlpTokenBalance {

    @PrimaryKey
    @NonNull
    private final String tokenId;

    @NonNull
    private final BigDecimal amount;

    private final String ticker;

    private final String name;

    private final int decimals;

    public SlpTokenBalance(@NonNull String tokenId, @NonNull BigDecimal amount, String ticker, String name, int decimals) {
        this.tokenId = tokenId;
        this.amount = amount;
        this.ticker = ticker;
        this.name = name;
        this.decimals = decimals;
    }

    @NonNull
    public String getTokenId() { return tokenId; }

    @NonNull
    public BigDecimal getAmount() { return amount; }

    public String getTicker() { return ticker; }

    public String getName() { return name; }

    public int getDecimals() { return decimals; }
}
