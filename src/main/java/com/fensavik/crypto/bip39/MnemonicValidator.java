package com.fensavik.crypto.bip39;

import com.fensavik.crypto.bip39.wordlists.English;

import org.web3j.crypto.MnemonicUtils;

import java.util.List;

/**
 * Checks BIP39 mnemonic words: each on the English list and the checksum right.
 */
public class MnemonicValidator {

    public static MnemonicValidator ofWordList(English wordList) {
        return new MnemonicValidator();
    }

    /** Throws IllegalArgumentException when the words are not a valid mnemonic. */
    public void validate(List<String> words) {
        if (!MnemonicUtils.validateMnemonic(String.join(" ", words))) {
            throw new IllegalArgumentException("Invalid mnemonic");
        }
    }
}
