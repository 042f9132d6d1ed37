package com.fensavik.crypto.bip32;

import org.web3j.crypto.Bip32ECKeyPair;

/**
 * A BIP32 extended private key: the master key made from a BIP39 seed.
 */
public class ExtendedKey {

    public final Bip32ECKeyPair key;

    private ExtendedKey(Bip32ECKeyPair key) {
        this.key = key;
    }

    public static ExtendedKey create(byte[] seed) {
        return new ExtendedKey(Bip32ECKeyPair.generateKeyPair(seed));
    }
}
