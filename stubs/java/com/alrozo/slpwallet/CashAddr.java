package com.alrozo.slpwallet;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Locale;

/**
 * Part of the SLP wallet SDK's stand-in: CashAddr, the address form of BCH ("bitcoincash:") and
 * SLP ("simpleledger:"), for pay-to-public-key-hash addresses: prefix, base32 payload (version
 * byte 0 and the 20-byte key hash) and a 40-bit BCH-code checksum over both.
 */
public final class CashAddr {

    private static final String CHARSET = "qpzry9x8gf2tvdw0s3jn54khce6mua7l";

    private CashAddr() {}

    /** The address of a public key hash under a prefix. */
    public static String encode(String prefix, byte[] hash160) {
        byte[] payload = new byte[21];
        System.arraycopy(hash160, 0, payload, 1, 20);
        byte[] data = convertBits(payload, 8, 5, true);
        long checksum = polymod(concat(prefixBits(prefix), data, new byte[8]));
        StringBuilder address = new StringBuilder(prefix).append(':');
        for (byte d : data) address.append(CHARSET.charAt(d));
        for (int i = 0; i < 8; i++) address.append(CHARSET.charAt((int) (checksum >> 5 * (7 - i)) & 31));
        return address.toString();
    }

    /** The public key hash of an address with this prefix; throws if it is not one. */
    public static byte[] decode(String prefix, String address) {
        String lower = address.toLowerCase(Locale.ROOT);
        if (!lower.startsWith(prefix + ":")) throw new IllegalArgumentException("not a " + prefix + " address: " + address);
        String body = lower.substring(prefix.length() + 1);
        byte[] data = new byte[body.length()];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) CHARSET.indexOf(body.charAt(i));
            if (data[i] < 0) throw new IllegalArgumentException("bad character in " + address);
        }
        if (data.length != 42 || polymod(concat(prefixBits(prefix), data, new byte[0])) != 0) {
            throw new IllegalArgumentException("bad checksum in " + address);
        }
        byte[] payload = convertBits(Arrays.copyOf(data, 34), 5, 8, false);
        if (payload.length != 21 || payload[0] != 0) throw new IllegalArgumentException("not a key hash address: " + address);
        return Arrays.copyOfRange(payload, 1, 21);
    }

    /** The prefix's characters, low five bits each, and the zero that separates it. */
    private static byte[] prefixBits(String prefix) {
        byte[] bits = new byte[prefix.length() + 1];
        for (int i = 0; i < prefix.length(); i++) bits[i] = (byte) (prefix.charAt(i) & 31);
        return bits;
    }

    private static long polymod(byte[] values) {
        long c = 1;
        for (byte d : values) {
            long c0 = c >>> 35;
            c = ((c & 0x07ffffffffL) << 5) ^ d;
            if ((c0 & 0x01) != 0) c ^= 0x98f2bc8e61L;
            if ((c0 & 0x02) != 0) c ^= 0x79b76d99e2L;
            if ((c0 & 0x04) != 0) c ^= 0xf33e5fb3c4L;
            if ((c0 & 0x08) != 0) c ^= 0xae2eabe2a8L;
            if ((c0 & 0x10) != 0) c ^= 0x1e4f43e470L;
        }
        return c ^ 1;
    }

    private static byte[] convertBits(byte[] in, int from, int to, boolean pad) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int acc = 0, bits = 0, max = (1 << to) - 1;
        for (byte b : in) {
            acc = (acc << from) | (b & 0xff);
            bits += from;
            while (bits >= to) {
                bits -= to;
                out.write((acc >> bits) & max);
            }
        }
        if (pad && bits > 0) out.write((acc << (to - bits)) & max);
        return out.toByteArray();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }
}
