package com.fensavik.crypto.bip44;

import com.fensavik.crypto.CoinTypes;

/**
 * A full derivation path to one address, with the coin whose forms its keys take.
 */
public class AddressIndex {

    final CoinTypes coinType;
    final int[] path;

    AddressIndex(CoinTypes coinType, int[] path) {
        this.coinType = coinType;
        this.path = path;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("m");
        for (int index : path) {
            text.append('/').append(index & 0x7fffffff).append(index < 0 ? "'" : "");
        }
        return text.toString();
    }
}
