package com.alrozo.slpwallet.slp;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * What a token is: its ticker, name and number of decimals, a row of token_details.
 */
@Entity(tableName = "token_details")
public class SlpTokenDetails {

    @PrimaryKey
    @ColumnInfo(name = "token_id")
    @NonNull
    private final SlpTokenId tokenId;

    @ColumnInfo(name = "ticker")
    @NonNull
    private final String ticker;

    @ColumnInfo(name = "name")
    @NonNull
    private final String name;

    @ColumnInfo(name = "decimals")
    private final int decimals;

    public SlpTokenDetails(@NonNull SlpTokenId tokenId, @NonNull String ticker, @NonNull String name, int decimals) {
        this.tokenId = tokenId;
        this.ticker = ticker;
        this.name = name;
        this.decimals = decimals;
    }

    @NonNull
    public SlpTokenId getTokenId() { return tokenId; }

    @NonNull
    public String getTicker() { return ticker; }

    @NonNull
    public String getName() { return name; }

    public int getDecimals() { return decimals; }
}
