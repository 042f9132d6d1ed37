package com.fensavik.crypto.bitcoin;

import com.fensavik.crypto.ECKeyPair;
import com.util.crypto.btc.Transaction;

/**
 * A legacy Bitcoin transaction whose inputs all spend outputs paying one key, signed with that key.
 * The parts (Input, Output, OutPoint, Script) are those of com.util.crypto.btc.Transaction.
 */
public class BTCTransaction extends Transaction {

    public BTCTransaction(Input[] inputs, Output[] outputs, int lockTime) {
        super(inputs, outputs, lockTime);
    }

    /** Signs every input and returns the serialised transaction. */
    public byte[] sign(ECKeyPair key) {
        for (int i = 0; i < inputs.length; i++) {
            sign(i, key.keyPair.getPrivateKey(), key.getRawPublicKey());
        }
        return getBytes();
    }
}
