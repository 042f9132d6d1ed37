package com.fensavik.crypto.utils;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * Base58Check: the bytes (version byte included) with the first 4 bytes of their double SHA-256
 * appended, in base 58. The alphabet is Bitcoin's unless one is given (XRP has its own).
 */
public class Base58Check {

    private static final String ALPHABET = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";
    private static final BigInteger BASE = BigInteger.valueOf(58);

    public static String bytesToBase58(byte[] data) {
        return bytesToBase58(data, ALPHABET);
    }

    public static String bytesToBase58(byte[] data, String alphabet) {
        byte[] bytes = Arrays.copyOf(data, data.length + 4);
        System.arraycopy(checksum(data), 0, bytes, data.length, 4);
        StringBuilder text = new StringBuilder();
        for (BigInteger n = new BigInteger(1, bytes); n.signum() > 0; n = n.divide(BASE)) {
            text.append(alphabet.charAt(n.mod(BASE).intValue()));
        }
        // each leading zero byte is one leading first letter
        for (int i = 0; i < bytes.length && bytes[i] == 0; i++) {
            text.append(alphabet.charAt(0));
        }
        return text.reverse().toString();
    }

    /** The bytes without the checksum; throws IllegalArgumentException when it does not match. */
    public static byte[] base58ToBytes(String base58) {
        BigInteger n = BigInteger.ZERO;
        int zeros = 0;
        for (int i = 0; i < base58.length(); i++) {
            int digit = ALPHABET.indexOf(base58.charAt(i));
            if (digit < 0) throw new IllegalArgumentException("Not base58: " + base58);
            if (n.signum() == 0 && digit == 0) zeros++;
            n = n.multiply(BASE).add(BigInteger.valueOf(digit));
        }
        byte[] number = n.signum() == 0 ? new byte[0] : n.toByteArray();
        int start = number.length > 0 && number[0] == 0 ? 1 : 0;
        byte[] bytes = new byte[zeros + number.length - start];
        System.arraycopy(number, start, bytes, zeros, number.length - start);
        if (bytes.length < 4) throw new IllegalArgumentException("Too short: " + base58);
        byte[] data = Arrays.copyOf(bytes, bytes.length - 4);
        if (!Arrays.equals(Arrays.copyOf(checksum(data), 4), Arrays.copyOfRange(bytes, data.length, bytes.length))) {
            throw new IllegalArgumentException("Bad checksum: " + base58);
        }
        return data;
    }

    private static byte[] checksum(byte[] data) {
        return SHA256.sha256(SHA256.sha256(data));
    }
}
