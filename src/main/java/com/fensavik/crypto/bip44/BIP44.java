package com.fensavik.crypto.bip44;

import com.fensavik.crypto.CoinTypes;

/**
 * Builds a BIP44-style path m/purpose'/coin'/account'/change/index, read as
 * BIP44.m().purpose44().coinType(..).account(..).external().address(..).
 */
public class BIP44 {

    private static final int HARDENED = 0x80000000;

    private int purpose;
    private CoinTypes coinType;
    private int account;
    private int change;

    public static BIP44 m() {
        return new BIP44();
    }

    public BIP44 purpose44() {
        purpose = 44;
        return this;
    }

    public BIP44 purpose49() {
        purpose = 49;
        return this;
    }

    public BIP44 purpose84() {
        purpose = 84;
        return this;
    }

    public BIP44 coinType(CoinTypes coinType) {
        this.coinType = coinType;
        return this;
    }

    public BIP44 account(int account) {
        this.account = account;
        return this;
    }

    public BIP44 external() {
        change = 0;
        return this;
    }

    /** The address at a normal (not hardened) index, as the standard path has it. */
    public AddressIndex address(int index) {
        return address(index, false);
    }

    public AddressIndex address(int index, boolean hardened) {
        return new AddressIndex(coinType, new int[]{
                purpose | HARDENED, coinType.coinType | HARDENED, account | HARDENED, change, hardened ? index | HARDENED : index});
    }
}
