package com.util.crypto.stellar.derivation;

import org.stellar.sdk.StrKey;

import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * SLIP-10 ed25519 key derivation from a BIP39 seed; every step is hardened, as ed25519 requires.
 * Stellar accounts are at m/44'/148'/n' (SEP-0005).
 */
public class Ed25519Derivation {

    private final byte[] key;
    private final byte[] chainCode;

    private Ed25519Derivation(byte[] hmac) {
        this.key = Arrays.copyOfRange(hmac, 0, 32);
        this.chainCode = Arrays.copyOfRange(hmac, 32, 64);
    }

    public static Ed25519Derivation fromSecretSeed(byte[] seed) {
        return new Ed25519Derivation(hmacSha512("ed25519 seed".getBytes(), seed));
    }

    /** The child at index' (hardened). */
    public Ed25519Derivation derived(int index) {
        byte[] data = ByteBuffer.allocate(37).put((byte) 0).put(key).putInt(index | 0x80000000).array();
        return new Ed25519Derivation(hmacSha512(chainCode, data));
    }

    /** The key as a Stellar secret seed, "S…". */
    public String getPrivateKey() {
        return new String(StrKey.encodeEd25519SecretSeed(key));
    }

    private static byte[] hmacSha512(byte[] key, byte[] data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA512");
            mac.init(new SecretKeySpec(key, "HmacSHA512"));
            return mac.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
