package com.fensavik.crypto.ethereum;

import com.fensavik.crypto.ECKeyPair;
import com.fensavik.crypto.Transaction;

import org.web3j.crypto.Credentials;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.TransactionEncoder;

import java.math.BigInteger;

/**
 * A legacy Ethereum transfer, signed with EIP-155 replay protection for its chain id.
 */
public class EthTransaction implements Transaction {

    private final RawTransaction rawTransaction;
    private final long chainId;

    private EthTransaction(RawTransaction rawTransaction, long chainId) {
        this.rawTransaction = rawTransaction;
        this.chainId = chainId;
    }

    /** The recipient may be given with or without "0x". */
    public static EthTransaction create(String to, BigInteger value, BigInteger nonce, BigInteger gasPrice, BigInteger gasLimit, int chainId) {
        return new EthTransaction(RawTransaction.createEtherTransaction(nonce, gasPrice, gasLimit, to, value), chainId);
    }

    /** The signed transaction as RLP bytes, ready for eth_sendRawTransaction. */
    @Override
    public byte[] sign(ECKeyPair key) {
        return TransactionEncoder.signMessage(rawTransaction, chainId, Credentials.create(key.keyPair));
    }
}
