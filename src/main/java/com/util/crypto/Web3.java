/*
 * Reads an Ethereum account's transaction count through the shared Ethereum.web3j client for use
 * as a nonce, either as of the latest block or including pending transactions. Both methods block
 * on the network, log the count and return null on any failure.
 */
package com.util.crypto;

import android.util.Log;

import java.math.BigInteger;

import org.web3j.protocol.core.DefaultBlockParameterName;
import org.web3j.protocol.core.methods.response.EthGetTransactionCount;

public class Web3 {
    public static BigInteger nonce(String publicAddress) {
        try {
            EthGetTransactionCount ethGetTransactionCount = Ethereum.web3j.ethGetTransactionCount(
                    publicAddress, DefaultBlockParameterName.LATEST).send();
            Log.e("::_Web3", "transactionCount " + ethGetTransactionCount.getTransactionCount());
            return ethGetTransactionCount.getTransactionCount();
        } catch (Exception e) {
            Log.e("::_Web3", "nonce exception " + e.getMessage());
        }
        return null;
    }

    /**
     * PENDING also counts transactions the node holds but has not mined. After a send that is not
     * yet confirmed, this can be higher than what nonce returns.
     */
    public static BigInteger pendingNonce(String publicAddress) {
        try {
            EthGetTransactionCount ethGetTransactionCount = Ethereum.web3j.ethGetTransactionCount(
                    publicAddress, DefaultBlockParameterName.PENDING).send();
            Log.e("::_Web3", "transactionCount " + ethGetTransactionCount.getTransactionCount());
            return ethGetTransactionCount.getTransactionCount();
        } catch (Exception e) {
            Log.e("::_Web3", "nonce exception " + e.getMessage());
        }
        return null;
    }
}
