package com.fensavik.crypto;

/**
 * A transaction that is ready to be signed with one key.
 */
public interface Transaction {

    /** The signed transaction, serialised as the coin's network takes it. */
    byte[] sign(ECKeyPair key);
}
