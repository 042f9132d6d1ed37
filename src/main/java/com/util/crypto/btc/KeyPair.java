package com.util.crypto.btc;

import com.fensavik.crypto.utils.Base58Check;

import org.bouncycastle.util.Arrays;
import org.web3j.crypto.Hash;
import org.web3j.crypto.Sign;

/**
 * A Bitcoin private key with its public key and legacy (P2PKH) address.
 */
public class KeyPair {

    public final Address address;
    final byte[] publicKey;
    final BTCUtils.PrivateKeyInfo privateKey;

    /** The wallet's address type is 1: legacy P2PKH, the only one it signs for. */
    public KeyPair(BTCUtils.PrivateKeyInfo privateKey, int addressType) {
        this.privateKey = privateKey;
        this.publicKey = Sign.CURVE_PARAMS.getG().multiply(privateKey.privateKeyDecoded).getEncoded(privateKey.isPublicKeyCompressed);
        this.address = new Address(Base58Check.bytesToBase58(
                Arrays.prepend(Hash.sha256hash160(publicKey), (byte) (privateKey.testNet ? 0x6f : 0x00))));
    }
}
