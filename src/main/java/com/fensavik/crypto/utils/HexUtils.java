package com.fensavik.crypto.utils;

import org.web3j.utils.Numeric;

/**
 * Bytes to lower-case hex and back.
 */
public class HexUtils {

    public static String toHex(byte[] bytes) {
        return Numeric.toHexStringNoPrefix(bytes);
    }

    /** Takes hex with or without "0x". */
    public static byte[] fromHex(String hex) {
        return Numeric.hexStringToByteArray(hex);
    }
}
