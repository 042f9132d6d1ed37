package com.fensavik.crypto.utils;

import org.web3j.crypto.Hash;

/**
 * Keccak-256 of bytes, as Ethereum hashes transactions and addresses.
 */
public class KECCAK256 {

    public static byte[] keccak256(byte[] input) {
        return Hash.sha3(input);
    }
}
