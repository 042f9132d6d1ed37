/*
 * Signs and sends one Ethereum transaction for the exchange screens and returns its hash, or null.
 * It builds an unsigned transaction and signs it with a key from Objects.privateKeyETH. It then
 * hex-encodes the signed bytes and submits them through the shared Ethereum.web3j client, waiting
 * for the node's reply. Any exception, including a failed send, becomes a null return.
 */
package com.sf.monarch.java.a.Exchange;

import android.app.Activity;
import android.util.Log;

import com.sf.monarch.java.x.Objects;
import com.util.crypto.Ethereum;

import java.math.BigInteger;

import org.web3j.crypto.Credentials;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.TransactionEncoder;
import org.web3j.protocol.core.methods.response.EthSendTransaction;
import org.web3j.utils.Numeric;

public class Totle {

    public static String broadcast(Activity activity, BigInteger nonce, BigInteger gas, BigInteger gasLimit, String to, BigInteger value, String data) {
        try {
            // web3j's createTransaction takes nonce, gasPrice, gasLimit, to, value and data, so
            // the parameter named gas is used as the price and gasLimit as the limit.
            RawTransaction rawTransaction = RawTransaction.createTransaction(nonce, gas, gasLimit, to, value, data);

            // The first two characters are dropped and the rest is parsed as a base-16 number.
            String privateKeyString = Objects.privateKeyETH(activity).substring(2);
            Credentials cred = Credentials.create(ECKeyPair.create(new BigInteger(privateKeyString, 16)));

            byte[] signedMessage = TransactionEncoder.signMessage(rawTransaction, cred);
            String tx = Numeric.toHexString(signedMessage);

            // get() blocks the calling thread until the node replies, and ExchangeConfirmActivity
            // calls this method from a pool thread.
            EthSendTransaction ethSendTransaction = Ethereum.web3j.ethSendRawTransaction(tx).sendAsync().get();

            // An error reply is only logged. The method still returns whatever hash the response
            // holds.
            if (ethSendTransaction.hasError()) {
                Log.e("::_Totle", "broadcast hasError message " + ethSendTransaction.getError().getMessage());
                Log.e("::_Totle", "broadcast hasError code " + ethSendTransaction.getError().getCode());
                Log.e("::_Totle", "broadcast hasError data " + ethSendTransaction.getError().getData());
            }

            return ethSendTransaction.getTransactionHash();
        } catch (Exception e){
            return null;
        }
    }
}
