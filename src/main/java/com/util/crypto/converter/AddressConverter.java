package com.util.crypto.converter;

import com.fensavik.crypto.utils.Base58Check;

import org.bouncycastle.util.Arrays;

import java.io.ByteArrayOutputStream;

/**
 * Bitcoin Cash addresses between legacy base58 and CashAddr ("bitcoincash:q…"). SLP addresses
 * ("simpleledger:q…") are CashAddr under another prefix and convert to legacy the same way.
 */
public class AddressConverter {

    private static final String CHARSET = "qpzry9x8gf2tvdw0s3jn54khce6mua7l";
    private static final String PREFIX = "bitcoincash";

    public static String toCashAddress(String legacyAddress) {
        byte[] bytes = Base58Check.base58ToBytes(legacyAddress);
        if (bytes.length != 21 || (bytes[0] != 0x00 && bytes[0] != 0x05)) throw new IllegalArgumentException("Not a legacy address: " + legacyAddress);
        // version byte: type (0 key hash, 1 script hash) << 3, size code 0 for a 160-bit hash
        byte[] data = convertBits(Arrays.prepend(Arrays.copyOfRange(bytes, 1, 21), (byte) (bytes[0] == 0x05 ? 1 << 3 : 0)), 8, 5, true);
        long checksum = polymod(Arrays.concatenate(prefix(PREFIX), data, new byte[8]));
        StringBuilder text = new StringBuilder(PREFIX).append(':');
        for (byte value : data) text.append(CHARSET.charAt(value));
        for (int i = 0; i < 8; i++) text.append(CHARSET.charAt((int) (checksum >>> 5 * (7 - i)) & 31));
        return text.toString();
    }

    /** Takes the address with or without its prefix (then "bitcoincash"), in either case. */
    public static String toLegacyAddress(String cashAddress) {
        String text = cashAddress.toLowerCase();
        int colon = text.indexOf(':');
        String prefix = colon < 0 ? PREFIX : text.substring(0, colon);
        byte[] data = new byte[text.length() - colon - 1];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) CHARSET.indexOf(text.charAt(colon + 1 + i));
            if (data[i] < 0) throw new IllegalArgumentException("Not a CashAddr: " + cashAddress);
        }
        if (data.length < 8 || polymod(Arrays.concatenate(prefix(prefix), data)) != 0) throw new IllegalArgumentException("Bad CashAddr checksum: " + cashAddress);
        byte[] payload = convertBits(Arrays.copyOf(data, data.length - 8), 5, 8, false);
        if (payload.length != 21 || (payload[0] & 0xf7) != 0) throw new IllegalArgumentException("Not a 160-bit CashAddr: " + cashAddress);
        payload[0] = (byte) ((payload[0] & 0x08) != 0 ? 0x05 : 0x00);
        return Base58Check.bytesToBase58(payload);
    }

    /** The low 5 bits of each prefix character, then a 0 for the separator. */
    private static byte[] prefix(String prefix) {
        byte[] bytes = new byte[prefix.length() + 1];
        for (int i = 0; i < prefix.length(); i++) bytes[i] = (byte) (prefix.charAt(i) & 31);
        return bytes;
    }

    private static long polymod(byte[] values) {
        long[] generator = {0x98f2bc8e61L, 0x79b76d99e2L, 0xf33e5fb3c4L, 0xae2eabe2a8L, 0x1e4f43e470L};
        long checksum = 1;
        for (byte value : values) {
            long top = checksum >>> 35;
            checksum = ((checksum & 0x07ffffffffL) << 5) ^ value;
            for (int i = 0; i < 5; i++) {
                if (((top >>> i) & 1) != 0) checksum ^= generator[i];
            }
        }
        return checksum ^ 1;
    }

    private static byte[] convertBits(byte[] data, int from, int to, boolean pad) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int accumulator = 0, bits = 0, mask = (1 << to) - 1;
        for (byte value : data) {
            accumulator = (accumulator << from) | (value & 0xff);
            for (bits += from; bits >= to; bits -= to) out.write((accumulator >>> (bits - to)) & mask);
        }
        if (pad && bits > 0) out.write((accumulator << (to - bits)) & mask);
        else if (!pad && (bits >= from || ((accumulator << (to - bits)) & mask) != 0)) throw new IllegalArgumentException("Bad padding");
        return out.toByteArray();
    }
}
