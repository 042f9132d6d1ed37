package com.fensavik.crypto.utils;

import org.web3j.crypto.Hash;

/**
 * SHA-256 of bytes.
 */
public class SHA256 {

    public static byte[] sha256(byte[] input) {
        return Hash.sha256(input);
    }
}
