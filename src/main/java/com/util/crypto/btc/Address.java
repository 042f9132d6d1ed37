package com.util.crypto.btc;

import com.fensavik.crypto.utils.Base58Check;

import org.bouncycastle.util.Arrays;
import org.web3j.crypto.Hash;

import java.io.ByteArrayOutputStream;

/**
 * A Bitcoin address, and the address forms of a public key: legacy base58, P2SH-wrapped segwit and
 * bech32 segwit (also under another coin's prefix, e.g. DigiByte's "dgb").
 */
public class Address {

    private static final String CHARSET = "qpzry9x8gf2tvdw0s3jn54khce6mua7l";
    private static final int BECH32M = 0x2bc830a3;

    public final String addressString;

    Address(String addressString) {
        this.addressString = addressString;
    }

    /** Whether the text is a main-net address; bech32 ones count only when segwit is true. */
    public static boolean verify(String address, boolean segwit) {
        try {
            if (segwitScript(address) != null) return segwit && address.toLowerCase().startsWith("bc1");
            byte[] bytes = Base58Check.base58ToBytes(address);
            return bytes.length == 21 && (bytes[0] == 0x00 || bytes[0] == 0x05);
        } catch (Exception e) {
            return false;
        }
    }

    public static String publicKeyToP2wkhAddress(boolean testNet, byte[] publicKey) {
        return publicKeyToP2wkhAddress(testNet ? "tb" : "bc", publicKey);
    }

    public static String publicKeyToP2wkhAddress(String hrp, byte[] publicKey) {
        byte[] data = Arrays.prepend(convertBits(Hash.sha256hash160(publicKey), 8, 5, true), (byte) 0);
        int checksum = polymod(Arrays.concatenate(expand(hrp), data, new byte[6])) ^ 1;
        StringBuilder text = new StringBuilder(hrp).append('1');
        for (byte value : data) text.append(CHARSET.charAt(value));
        for (int i = 0; i < 6; i++) text.append(CHARSET.charAt((checksum >>> 5 * (5 - i)) & 31));
        return text.toString();
    }

    public static String publicKeyToP2shP2wkhAddress(boolean testNet, byte[] publicKey) {
        byte[] redeemScript = Arrays.prepend(Arrays.prepend(Hash.sha256hash160(publicKey), (byte) 20), (byte) 0);
        return Base58Check.bytesToBase58(Arrays.prepend(Hash.sha256hash160(redeemScript), (byte) (testNet ? 0xc4 : 0x05)));
    }

    /**
     * The output script of a bech32 or bech32m address (bc1…/tb1…), or null when the text is not
     * one; throws IllegalArgumentException when it is one but does not check out.
     */
    static byte[] segwitScript(String address) {
        String text = address.toLowerCase();
        if (!text.startsWith("bc1") && !text.startsWith("tb1")) return null;
        byte[] data = new byte[text.length() - 3];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) CHARSET.indexOf(text.charAt(i + 3));
            if (data[i] < 0) throw new IllegalArgumentException("Not bech32: " + address);
        }
        int version = data.length > 6 ? data[0] : -1;
        int checksum = polymod(Arrays.concatenate(expand(text.substring(0, 2)), data));
        if (version < 0 || version > 16 || checksum != (version == 0 ? 1 : BECH32M)) {
            throw new IllegalArgumentException("Bad bech32 address: " + address);
        }
        byte[] program = convertBits(Arrays.copyOfRange(data, 1, data.length - 6), 5, 8, false);
        if (program.length < 2 || program.length > 40) throw new IllegalArgumentException("Bad bech32 address: " + address);
        return Arrays.prepend(Arrays.prepend(program, (byte) program.length), (byte) (version == 0 ? 0 : 0x50 + version));
    }

    private static byte[] expand(String hrp) {
        byte[] bytes = new byte[hrp.length() * 2 + 1];
        for (int i = 0; i < hrp.length(); i++) {
            bytes[i] = (byte) (hrp.charAt(i) >> 5);
            bytes[i + hrp.length() + 1] = (byte) (hrp.charAt(i) & 31);
        }
        return bytes;
    }

    private static int polymod(byte[] values) {
        int[] generator = {0x3b6a57b2, 0x26508e6d, 0x1ea119fa, 0x3d4233dd, 0x2a1462b3};
        int checksum = 1;
        for (byte value : values) {
            int top = checksum >>> 25;
            checksum = ((checksum & 0x1ffffff) << 5) ^ value;
            for (int i = 0; i < 5; i++) {
                if (((top >>> i) & 1) != 0) checksum ^= generator[i];
            }
        }
        return checksum;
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
