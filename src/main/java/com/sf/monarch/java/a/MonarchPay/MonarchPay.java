/*
 * Client for a subscription payment service that reaches it two ways: HTTP calls to a REST API and
 * calls to an Ethereum smart contract through web3j. The REST methods send JSON or a session
 * string and return the raw response body. The contract methods either read state with eth_call
 * (allowance, tokenToFiat) or build, sign and broadcast a raw transaction and return its hash. The
 * only shared state is the public contract-address field, which the read calls and approve use.
 * Every method catches all exceptions and returns null, so null is the single failure signal
 * callers get.
 */
package com.sf.monarch.java.a.MonarchPay;

import android.app.Activity;
import android.util.Log;

import com.sf.monarch.java.x.Objects;
import com.util.classes.Http;
import com.util.crypto.Ethereum;
import com.util.crypto.Web3;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.FunctionReturnDecoder;
import org.web3j.abi.TypeReference;
import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.Bool;
import org.web3j.abi.datatypes.Function;
import org.web3j.abi.datatypes.Type;
import org.web3j.abi.datatypes.generated.Uint256;
import org.web3j.abi.datatypes.generated.Uint48;
import org.web3j.abi.datatypes.generated.Uint8;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.TransactionEncoder;
import org.web3j.protocol.core.DefaultBlockParameterName;
import org.web3j.protocol.core.methods.request.Transaction;
import org.web3j.protocol.core.methods.response.EthCall;
import org.web3j.protocol.core.methods.response.EthSendTransaction;
import org.web3j.utils.Numeric;

/**
 * Holds only static methods, and each call stands alone apart from the nonce lookups. The on-chain
 * methods wait on sendAsync().get(), so they block the calling thread until the node answers and
 * should not run on the Android UI thread.
 */
public class MonarchPay {

    /**
     * Spender passed to the token in allowance and approve, and call target for tokenToFiat. The
     * transaction-sending methods below hard-code the same literal instead of reading this field,
     * so reassigning it changes only those three methods.
     */
    public static String subscrptionAddress = "0xe8a8e4c9bdc491b6f82dd9fe64b2b5f5aeb8c3af";

    /**
     * Posts {"address": address} without a session; the response body is returned as is, and any
     * network or JSON exception becomes null.
     */
    public static String check(String address) {
        try {
            JSONObject postData = new JSONObject();
            postData.put("address", address);
            return Http.postJSON("https://api.payments-host.example/check", postData.toString());
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Builds {"address", "signature": {message, r, s, v}, "key"} and posts it to the same check
     * endpoint as check.
     */
    public static String checkWithMessage(String address, JSONObject signature, String key) {
        try {

            // Copies only these four fields out of the caller's signature object; other fields are
            // dropped, and a missing one makes getString throw, so the method returns null.
            JSONObject signatureJSON = new JSONObject();
            signatureJSON.put("message", signature.getString("message"));
            signatureJSON.put("r", signature.getString("r"));
            signatureJSON.put("s", signature.getString("s"));
            signatureJSON.put("v", signature.getString("v"));

            JSONObject postData = new JSONObject();
            postData.put("address", address);
            postData.put("signature", signatureJSON);
            postData.put("key", key);
            return Http.postJSON("https://api.payments-host.example/check", postData.toString());
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Same request body as check, but sent through postJsonS with the session string instead of a
     * signature.
     */
    public static String checkWithSession(String address, String session) {
        try {
            JSONObject postData = new JSONObject();
            postData.put("address", address);
            return Http.postJsonS("https://api.payments-host.example/check", postData.toString(), session);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Plain GET carrying the session; the body is returned unparsed for the caller to read.
     */
    public static String balance(String session) {
        try {
            return Http.getSSL("https://api.payments-host.example/balance", session);
        } catch (Exception ex) {
            return null;
        }
    }

    public static String plans(String session) {
        try {
            return Http.getSSL("https://api.payments-host.example/plans", session);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * postData must already be a serialized JSON string built by the caller; it is forwarded
     * unchanged.
     */
    public static String plansPost(String postData, String session){
        try {
            return Http.postJsonS("https://api.payments-host.example/plan", postData, session);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Issues a GET on plan/{id}. subscribeToPlan POSTs to the same path with a JSON body.
     */
    public static String subscribePlan(String planTId, String session) {
        try {
            return Http.getSSL("https://api.payments-host.example/plan/" + planTId, session);
        } catch (Exception ex) {
            return null;
        }
    }

    public static String subscriptions(String session) {
        try {
            return Http.getSSL("https://api.payments-host.example/subscriptions", session);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * The id is placed between the subscription/ and /payments path segments exactly as given,
     * with no encoding.
     */
    public static String subscriptionPayments(String subscriptionTId, String session) {
        try {
            return Http.getSSL("https://api.payments-host.example/subscription/" + subscriptionTId + "/payments", session);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Issues a GET on plan/{id}/users, with the id appended as a path segment as given.
     */
    public static String users(String planTId, String session) {
        try {
            return Http.getSSL("https://api.payments-host.example/plan/" + planTId + "/users", session);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Reads the ERC-20 allowance(owner, spender) on the token contract, where spender is the field
     * value. approve is what raises this value.
     */
    public static String allowance(String owner, String token) {
        try {
            String spender = subscrptionAddress;
            Function function = new Function(
                    "allowance",
                    Arrays.asList(new Address(owner),new Address(spender)),
                    Collections.<TypeReference<?>>singletonList(new TypeReference<Uint256>() {}));

            // The eth_call uses the spender as its from address and the token as its target, and
            // it runs against the latest block, so pending approvals are not yet counted.
            EthCall response = Ethereum.web3j.ethCall(
                    Transaction.createEthCallTransaction(spender, token, FunctionEncoder.encode(function)),
                    DefaultBlockParameterName.LATEST).sendAsync().get();

            List<Type> res = FunctionReturnDecoder.decode(
                    response.getValue(), function.getOutputParameters());
            // Returns the uint256 as a decimal string, for example "1000000". If decoding yields
            // no values, get(0) throws and the method returns null.
            return res.get(0).getValue().toString();
        } catch (Exception ex) {
            Log.e("::_MonarchPay","allowance exception " + ex.toString());
            return null;
        }
    }

    /**
     * Asks the subscription contract to convert amount of the given token with tokenToFiat and
     * returns the uint256 result as a decimal string. subscriber is sent only as the call's from
     * address.
     */
    public static String tokenToFiat(String subscriber, String token, BigInteger amount) {
        try {
            Function function = new Function(
                    "tokenToFiat",
                    Arrays.asList(new Address(token), new Uint256(amount)),
                    Collections.<TypeReference<?>>singletonList(new TypeReference<Uint256>() {}));

            EthCall response = Ethereum.web3j.ethCall(
                    Transaction.createEthCallTransaction(subscriber, subscrptionAddress, FunctionEncoder.encode(function)),
                    DefaultBlockParameterName.LATEST).sendAsync().get();

            List<Type> res = FunctionReturnDecoder.decode(
                    response.getValue(), function.getOutputParameters());
            return res.get(0).getValue().toString();
        } catch (Exception ex) {
            Log.e("::_MonarchPay","allowance exception " + ex.toString());
            return null;
        }
    }

    /**
     * Sends an ERC-20 approve(spender, amount) transaction to the token contract, signed with the
     * key stored for this activity. The return value is the transaction hash, not the bool the
     * function declares, because a sent transaction does not return output.
     */
    public static String approve(Activity activity, String token, BigInteger amount, BigInteger price) {
        try {
            String spender = subscrptionAddress;

            Function function = new Function(
                    "approve",
                    Arrays.asList(new Address(spender), new Uint256(amount)),
                    Collections.<TypeReference<?>>singletonList(new TypeReference<Bool>() {}));

            // Drops the first two characters without checking them, so the stored key must carry a
            // two-character prefix such as 0x before the hex digits.
            String privateKey = com.sf.monarch.java.x.Objects.privateKeyETH(activity).substring(2);
            ECKeyPair keypair = ECKeyPair.create(new BigInteger(privateKey, 16));
            Credentials credentials = Credentials.create(keypair);

            // The nonce comes from the stored account address, which has to be the address of the
            // same key or the node will not accept the nonce for this signer.
            BigInteger nonce = Web3.nonce(com.sf.monarch.java.x.Objects.addressETH(activity));
            // Caps gas at 200000. With a price of 20 gwei the most the sender can pay is 200000 ×
            // 20 gwei = 0.004 ether.
            BigInteger limit = new BigInteger("200000");
            RawTransaction rawTransaction = RawTransaction.createTransaction(
                    nonce,
                    price,
                    limit,
                    token,
                    FunctionEncoder.encode(function));

            // Signing happens locally and only the signed hex is sent to the node; the private key
            // never goes into the request.
            byte[] signed = TransactionEncoder.signMessage(rawTransaction, credentials);
            String hex = Numeric.toHexString(signed);

            EthSendTransaction response = Ethereum.web3j.ethSendRawTransaction(hex).sendAsync().get();

            return response.getTransactionHash();
        } catch (Exception ex) {
            Log.e("::_MonarchPay","approve exception " + ex.toString());
            return null;
        }
    }

    /**
     * Calls deposit(token, amount) on the contract from the account of privatekey. address is used
     * only to look up the nonce, so it must be the account derived from that key.
     */
    public static String deposit(String privatekey, String address, String token, BigInteger amount, BigInteger price) {
        try {
            // The 0x prefix is optional here. depositAndSubscribe and unsubscribe instead drop two
            // characters unconditionally.
            if(privatekey.startsWith("0x")) {
                privatekey = privatekey.substring(2);
            }
            ECKeyPair keypair = ECKeyPair.create(new BigInteger(privatekey, 16));
            Credentials credentials = Credentials.create(keypair);

            Function function = new Function(
                    "deposit",
                    Arrays.asList(new Address(token), new Uint256(amount)),
                    Collections.<TypeReference<?>>singletonList(new TypeReference<Bool>() {}));

            BigInteger nonce = Web3.nonce(address);
            BigInteger limit = new BigInteger("200000");
            // Only native-currency deposits (zero token address) carry a value
            BigInteger _amount = amount;
            // Case-insensitive compare against the zero address. With that token and an amount of
            // 1000, the transaction carries 1000 wei as value. With any other token the value is 0
            // and the amount travels only inside the encoded call.
            if(!token.equalsIgnoreCase("0x0000000000000000000000000000000000000000")){
                _amount = BigInteger.ZERO;
            }

            RawTransaction rawTransaction = RawTransaction.createTransaction(
                    nonce,
                    price,
                    limit,
                    "0xe8a8e4c9bdc491b6f82dd9fe64b2b5f5aeb8c3af",
                    _amount,
                    FunctionEncoder.encode(function));

            byte[] signed = TransactionEncoder.signMessage(rawTransaction, credentials);
            String hex = Numeric.toHexString(signed);
            EthSendTransaction response = Ethereum.web3j.ethSendRawTransaction(hex).sendAsync().get();
            // A node error is only logged. The method still returns whatever getTransactionHash
            // yields, so callers must treat a null return as failure.
            if(response.hasError()){
                Log.e("::_MonarchPay","hasError getMessage " + response.getError().getMessage());
                Log.e("::_MonarchPay","hasError getCode " + response.getError().getCode());
                Log.e("::_MonarchPay","hasError getData " + response.getError().getData());
            }
            return response.getTransactionHash();
        } catch (Exception ex) {
            Log.e("::_MonarchPay","deposit exception " + ex.toString());
            return null;
        }
    }

    /**
     * Calls withdraw(token, amount) on the contract. Unlike deposit, the transaction value is
     * always zero whatever the token.
     */
    public static String withdraw(String privatekey, String address, String token, BigInteger amount, BigInteger price) {
        try {
            if(privatekey.startsWith("0x")) {
                privatekey = privatekey.substring(2);
            }
            ECKeyPair keypair = ECKeyPair.create(new BigInteger(privatekey, 16));
            Credentials credentials = Credentials.create(keypair);

            Function function = new Function(
                    "withdraw",
                    Arrays.asList(new Address(token), new Uint256(amount)),
                    Collections.<TypeReference<?>>singletonList(new TypeReference<Bool>() {}));

            BigInteger nonce = Web3.nonce(address);
            BigInteger limit = new BigInteger("200000");

            RawTransaction rawTransaction = RawTransaction.createTransaction(
                    nonce,
                    price,
                    limit,
                    "0xe8a8e4c9bdc491b6f82dd9fe64b2b5f5aeb8c3af",
                    BigInteger.ZERO,
                    FunctionEncoder.encode(function));

            byte[] signed = TransactionEncoder.signMessage(rawTransaction, credentials);
            String hex = Numeric.toHexString(signed);

            EthSendTransaction response = Ethereum.web3j.ethSendRawTransaction(hex).sendAsync().get();
            if(response.hasError()){
                Log.e("::_MonarchPay","hasError getMessage " + response.getError().getMessage());
                Log.e("::_MonarchPay","hasError getCode " + response.getError().getCode());
                Log.e("::_MonarchPay","hasError getData " + response.getError().getData());
            }
            return response.getTransactionHash();
        } catch (Exception ex) {
            Log.e("::_MonarchPay","withdraw exception " + ex.toString());
            return null;
        }
    }

    /**
     * Sends createTemplate to the contract. The caller supplies both gas price and nonce here, so
     * it must pass the account's next unused nonce; a nonce that is already used gets rejected by
     * the node.
     */
    public static String createTemplate(String privatekey, String address, String fiat, BigInteger cost, BigInteger schedule, BigInteger period_anchor, boolean period_anchor_cfg, BigInteger period_end, boolean period_end_cfg, BigInteger price, BigInteger nonce) {
        try {
            // The web3j fixed-width types check their range on construction. schedule and
            // period_end must fit in 48 bits (at most 281474976710655) and period_anchor in 8 bits
            // (at most 255). A value like 256 throws, and the method returns null before anything
            // is sent. The last argument is always true.
            Function function = new Function(
                    "createTemplate",
                    Arrays.asList(new Address(address),
                            new Address(fiat),
                            new Uint256(cost),
                            new Uint48(schedule),
                            new Uint8(period_anchor),
                            new Bool(period_anchor_cfg),
                            new Uint48(period_end),
                            new Bool(period_end_cfg),
                            new Bool(true)),
                    Collections.<TypeReference<?>>singletonList(new TypeReference<Bool>() {}));

            // Gas limit is higher than the other calls: 500000 × 20 gwei allows up to 0.01 ether
            // in fees.
            BigInteger limit = new BigInteger("500000");

            RawTransaction rawTransaction = RawTransaction.createTransaction(
                    nonce,
                    price,
                    limit,
                    "0xe8a8e4c9bdc491b6f82dd9fe64b2b5f5aeb8c3af",
                    BigInteger.ZERO,
                    FunctionEncoder.encode(function));

            // The key is parsed only after the transaction is built. A malformed hex key still
            // throws before anything is broadcast.
            if(privatekey.startsWith("0x")) {
                privatekey = privatekey.substring(2);
            }

            ECKeyPair keypair = ECKeyPair.create(new BigInteger(privatekey, 16));
            Credentials credentials = Credentials.create(keypair);

            byte[] signed = TransactionEncoder.signMessage(rawTransaction, credentials);
            String hex = Numeric.toHexString(signed);

            EthSendTransaction response = Ethereum.web3j.ethSendRawTransaction(hex).sendAsync().get();
            if(response.hasError()){
                Log.e("::_MonarchPay","hasError getMessage " + response.getError().getMessage());
                Log.e("::_MonarchPay","hasError getCode " + response.getError().getCode());
                Log.e("::_MonarchPay","hasError getData " + response.getError().getData());
            }
            return response.getTransactionHash();
        } catch (Exception ex) {
            Log.e("::_MonarchPay","createTemplate exception " + ex.toString());
            return null;
        }
    }

    /**
     * Subscribes the key's account to templateId through subscribe(uint256). The declared uint256
     * output cannot be read from a sent transaction; only the hash comes back.
     */
    public static String subscribe(String privatekey, String address, BigInteger templateId, BigInteger price) {
        try {
            if(privatekey.startsWith("0x")) {
                privatekey = privatekey.substring(2);
            }
            ECKeyPair keypair = ECKeyPair.create(new BigInteger(privatekey, 16));
            Credentials credentials = Credentials.create(keypair);

            BigInteger nonce = Web3.nonce(address);

            Function function = new Function(
                    "subscribe",
                    Arrays.asList(new Uint256(templateId)),
                    Collections.<TypeReference<?>>singletonList(new TypeReference<Uint256>() {}));
            BigInteger limit = new BigInteger("200000");

            RawTransaction rawTransaction = RawTransaction.createTransaction(
                    nonce,
                    price,
                    limit,
                    "0xe8a8e4c9bdc491b6f82dd9fe64b2b5f5aeb8c3af",
                    BigInteger.ZERO,
                    FunctionEncoder.encode(function));
            byte[] signed = TransactionEncoder.signMessage(rawTransaction, credentials);
            String hex = Numeric.toHexString(signed);

            EthSendTransaction response = Ethereum.web3j.ethSendRawTransaction(hex).sendAsync().get();
            if(response.hasError()){
                Log.e("::_MonarchPay","hasError getMessage " + response.getError().getMessage());
                Log.e("::_MonarchPay","hasError getCode " + response.getError().getCode());
                Log.e("::_MonarchPay","hasError getData " + response.getError().getData());
            }
            return response.getTransactionHash();
        } catch (Exception ex) {
            Log.e("::_MonarchPay","deposit exception " + ex.toString());
            return null;
        }
    }

    /**
     * Deposits and subscribes in one contract call, under a 300000 gas limit. As in deposit, only
     * the zero-address token attaches amount as value.
     */
    public static String depositAndSubscribe(String privatekey, String address, String token, BigInteger amount, BigInteger templateId, BigInteger price) {
        try {
            Function function = new Function(
                    "depositAndSubscribe",
                    Arrays.asList(new Address(token), new Uint256(amount), new Uint256(templateId)),
                    Collections.<TypeReference<?>>singletonList(new TypeReference<Uint256>() {}));

            BigInteger limit = new BigInteger("300000");
            // Only native-currency deposits (zero token address) carry a value
            BigInteger _amount = amount;
            if(!token.equalsIgnoreCase("0x0000000000000000000000000000000000000000")){
                _amount = BigInteger.ZERO;
            }

            // The nonce is fetched while the transaction is built. A failed lookup throws here and
            // the method returns null.
            RawTransaction rawTransaction = RawTransaction.createTransaction(
                    Web3.nonce(address),
                    price,
                    limit,
                    "0xe8a8e4c9bdc491b6f82dd9fe64b2b5f5aeb8c3af",
                    _amount,
                    FunctionEncoder.encode(function));

            // Always strips two leading characters, so privatekey must start with a prefix such as
            // 0x.
            ECKeyPair keypair = ECKeyPair.create(new BigInteger(privatekey.substring(2), 16));
            Credentials credentials = Credentials.create(keypair);

            byte[] signed = TransactionEncoder.signMessage(rawTransaction, credentials);
            String hex = Numeric.toHexString(signed);

            EthSendTransaction response = Ethereum.web3j.ethSendRawTransaction(hex).sendAsync().get();
            if(response.hasError()){
                Log.e("::_MonarchPay","hasError getMessage " + response.getError().getMessage());
                Log.e("::_MonarchPay","hasError getCode " + response.getError().getCode());
                Log.e("::_MonarchPay","hasError getData " + response.getError().getData());
            }
            return response.getTransactionHash();
        } catch (Exception ex) {
            Log.e("::_MonarchPay","depsitAndSubscribe exception " + ex.toString());
            return null;
        }
    }

    /**
     * Sends unsubscribe(subscriptionId) to the contract. The key must carry a two-character
     * prefix, since it is cut off unconditionally.
     */
    public static String unsubscribe(String privatekey, String address, BigInteger subscriptionId, BigInteger price) {
        try {
            ECKeyPair keypair = ECKeyPair.create(new BigInteger(privatekey.substring(2), 16));
            Credentials credentials = Credentials.create(keypair);

            // Uses the pending nonce, so this call can follow transactions that are still unmined.
            // A null result is turned into an exception so the method returns null without
            // signing.
            BigInteger nonce = Web3.pendingNonce(address);
            if(nonce == null) {
                throw new Exception();
            }

            Function function = new Function(
                    "unsubscribe",
                    Arrays.asList(new Uint256(subscriptionId)),
                    Collections.<TypeReference<?>>singletonList(new TypeReference<Uint256>() {}));

            BigInteger limit = new BigInteger("200000");

            RawTransaction rawTransaction = RawTransaction.createTransaction(
                    nonce,
                    price,
                    limit,
                    "0xe8a8e4c9bdc491b6f82dd9fe64b2b5f5aeb8c3af",
                    BigInteger.ZERO,
                    FunctionEncoder.encode(function));

            byte[] signed = TransactionEncoder.signMessage(rawTransaction, credentials);
            String hex = Numeric.toHexString(signed);
            EthSendTransaction response = Ethereum.web3j.ethSendRawTransaction(hex).sendAsync().get();
            if(response.hasError()){
                Log.e("::_MonarchPay","hasError getMessage " + response.getError().getMessage());
                Log.e("::_MonarchPay","hasError getCode " + response.getError().getCode());
                Log.e("::_MonarchPay","hasError getData " + response.getError().getData());
            }
            return response.getTransactionHash();
        } catch (Exception ex) {
            Log.e("::_MonarchPay","deposit exception " + ex.toString());
            return null;
        }
    }

    /**
     * Posts the subscriber's details to plan/{tid}. Note the key mapping: email is sent as
     * "address", the address argument as "extra", and name as "username".
     */
    public static String subscribeToPlan(String tid, String name, String phone, String email, String address, String country, String session) {
        try {
            JSONObject postData = new JSONObject();
            postData.put("username", name);
            postData.put("phone", phone);
            postData.put("address", email);
            postData.put("extra", address);
            postData.put("country", country);
            return Http.postJsonS("https://api.payments-host.example/plan/" + tid, postData.toString(), session);
        } catch (Exception ex) {
            // Logs only the exception message, which can be null for some exception types.
            Log.e("::_MonarchPay","subscribeToPlan exception " + ex.getMessage());
            return null;
        }
    }
}
