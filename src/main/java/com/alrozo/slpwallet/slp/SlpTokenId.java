package com.alrozo.slpwallet.slp;

import androidx.annotation.NonNull;

/**
 * An SLP token's id: the hex id of the transaction that created the token. Stored as text through
 * TypeConverters; two ids are equal when their hex is, whatever its case.
 */
public class SlpTokenId {

    @NonNull
    private final String hex;

    public SlpTokenId(@NonNull String hex) {
        this.hex = hex.toLowerCase();
    }

    @NonNull
    public String getHex() { return hex; }

    @Override
    public boolean equals(Object other) {
        return other instanceof SlpTokenId && hex.equals(((SlpTokenId) other).hex);
    }

    @Override
    public int hashCode() { return hex.hashCode(); }

    @NonNull
    @Override
    public String toString() { return hex; }
}
