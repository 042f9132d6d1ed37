package com.fensavik.crypto;

/**
 * The coins the wallet derives keys for: the SLIP-44 coin type of each, with the version bytes of
 * its base58 address and of its WIF private key (-1 where the coin has none).
 */
public enum CoinTypes {

    Bitcoin(0, 0x00, 0x80),
    Litecoin(2, 0x30, 0xb0),
    Dogecoin(3, 0x1e, 0x9e),
    Dash(5, 0x4c, 0xcc),
    Digibyte(20, 0x1e, 0x80),
    Ethereum(60, -1, -1),
    ZCash(133, 0x1cb8, 0x80),
    Komodo(141, 0x3c, 0xbc),
    XRP(144, 0x00, -1),
    BCH(145, 0x00, 0x80),
    Ravencoin(175, 0x3c, 0x80);

    public final int coinType;

    /** Version prefix of a base58 address: one byte, or two for ZCash's t1 addresses. */
    final byte[] addressPrefix;

    final int privateKeyPrefix;

    CoinTypes(int coinType, int addressPrefix, int privateKeyPrefix) {
        this.coinType = coinType;
        this.addressPrefix = addressPrefix > 0xff
                ? new byte[]{(byte) (addressPrefix >> 8), (byte) addressPrefix}
                : new byte[]{(byte) addressPrefix};
        this.privateKeyPrefix = privateKeyPrefix;
    }
}
