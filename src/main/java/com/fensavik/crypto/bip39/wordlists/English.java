package com.fensavik.crypto.bip39.wordlists;

import org.web3j.crypto.MnemonicUtils;

import java.util.List;

/**
 * The BIP39 English word list (web3j's copy), in its order.
 */
public class English {

    public static final English INSTANCE = new English();

    public static final List<String> words = MnemonicUtils.getWords();

    private English() {
    }
}
