package com.fensavik.crypto.bip39;

/**
 * The length of a mnemonic, with the bits of entropy it carries.
 */
public enum WordCount {

    TWELVE(128);

    final int bitLength;

    WordCount(int bitLength) {
        this.bitLength = bitLength;
    }
}
