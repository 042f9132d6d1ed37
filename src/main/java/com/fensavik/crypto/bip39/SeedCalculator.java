package com.fensavik.crypto.bip39;

import org.web3j.crypto.MnemonicUtils;

import java.util.List;

/**
 * The 64-byte BIP39 seed of mnemonic words and a passphrase.
 */
public class SeedCalculator {

    public byte[] calculateSeed(List<String> words, String passphrase) {
        return MnemonicUtils.generateSeed(String.join(" ", words), passphrase);
    }
}
