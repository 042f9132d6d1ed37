package com.fensavik.crypto.bip39;

import com.fensavik.crypto.bip39.wordlists.English;

import org.web3j.crypto.MnemonicUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Turns entropy into BIP39 mnemonic words. web3j's MnemonicUtils does the work on the English list.
 */
public class MnemonicGenerator {

    public MnemonicGenerator(English wordList) {
    }

    public List<String> createMnemonic(byte[] entropy) {
        return Arrays.asList(MnemonicUtils.generateMnemonic(entropy).split(" "));
    }
}
