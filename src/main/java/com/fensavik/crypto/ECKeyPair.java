package com.fensavik.crypto;

import com.fensavik.crypto.utils.Base58Check;
import com.fensavik.crypto.utils.HexUtils;

import org.bouncycastle.util.Arrays;
import org.web3j.crypto.Hash;
import org.web3j.crypto.Keys;
import org.web3j.crypto.Sign;
import org.web3j.utils.Numeric;

/**
 * A derived secp256k1 key of one coin, with its keys and address in that coin's forms: BTC-family
 * keys as compressed WIF and base58 addresses, XRP keys as upper-case hex and r… addresses,
 * Ethereum keys as hex and a checksummed address, all without "0x".
 */
public class ECKeyPair {

    private static final String XRP_ALPHABET = "rpshnaf39wBUDNEGHJKLM4PQRST7VWXYZ2bcdeCg65jkm8oFqi1tuvAxyz";

    /** The web3j key, for signing. */
    public final org.web3j.crypto.ECKeyPair keyPair;

    private final CoinTypes coin;

    public ECKeyPair(org.web3j.crypto.ECKeyPair keyPair, CoinTypes coin) {
        this.keyPair = keyPair;
        this.coin = coin;
    }

    public String getPrivateKey() {
        String hex = Numeric.toHexStringNoPrefixZeroPadded(keyPair.getPrivateKey(), 64);
        if (coin == CoinTypes.Ethereum) return hex;
        if (coin == CoinTypes.XRP) return ("00" + hex).toUpperCase();
        // WIF: version byte, the 32 key bytes and 0x01 for a compressed public key
        return Base58Check.bytesToBase58(HexUtils.fromHex(String.format("%02x", coin.privateKeyPrefix) + hex + "01"));
    }

    public String getPublicKey() {
        if (coin == CoinTypes.Ethereum) return Numeric.toHexStringNoPrefixZeroPadded(keyPair.getPublicKey(), 128);
        String hex = HexUtils.toHex(getRawPublicKey());
        return coin == CoinTypes.XRP ? hex.toUpperCase() : hex;
    }

    public String getAddress() {
        if (coin == CoinTypes.Ethereum) return Keys.toChecksumAddress(Keys.getAddress(keyPair)).substring(2);
        byte[] payload = Arrays.concatenate(coin.addressPrefix, Hash.sha256hash160(getRawPublicKey()));
        return coin == CoinTypes.XRP ? Base58Check.bytesToBase58(payload, XRP_ALPHABET) : Base58Check.bytesToBase58(payload);
    }

    /** The compressed public key, 33 bytes. */
    public byte[] getRawPublicKey() {
        return Sign.CURVE_PARAMS.getG().multiply(keyPair.getPrivateKey()).getEncoded(true);
    }
}
