package com.fensavik.crypto.bip39;

import java.security.SecureRandom;

/**
 * Fresh random entropy for a new mnemonic.
 */
public class RandomSeed {

    public static byte[] random(WordCount wordCount) {
        byte[] entropy = new byte[wordCount.bitLength / 8];
        new SecureRandom().nextBytes(entropy);
        return entropy;
    }
}
