package com.fensavik.crypto.bip44;

import com.fensavik.crypto.ECKeyPair;
import com.fensavik.crypto.bip32.ExtendedKey;

import org.web3j.crypto.Bip32ECKeyPair;

/**
 * Derives the key at an address path from a master key.
 */
public class CoinPairDerive {

    private final ExtendedKey master;

    public CoinPairDerive(ExtendedKey master) {
        this.master = master;
    }

    public ECKeyPair derive(AddressIndex addressIndex) {
        return new ECKeyPair(Bip32ECKeyPair.deriveKeyPair(master.key, addressIndex.path), addressIndex.coinType);
    }
}
