package com.util.crypto.btc;

/**
 * An unspent output the wallet can spend: where it is, what it pays and the key that unlocks it.
 */
public class UnspentOutputInfo {

    public final KeyPair keyPair;
    public final byte[] txHash;
    public final Transaction.Script scriptPubKey;
    public final long value;
    public final int outputIndex;

    public UnspentOutputInfo(KeyPair keyPair, byte[] txHash, Transaction.Script scriptPubKey, long value, int outputIndex) {
        this.keyPair = keyPair;
        this.txHash = txHash;
        this.scriptPubKey = scriptPubKey;
        this.value = value;
        this.outputIndex = outputIndex;
    }
}
