/*
 * Builds, signs and sometimes broadcasts ERC-20 token calls (balance, allowance, approve,
 * transfer) through one static web3j client over HTTP. Read-only queries encode a Function, run it
 * with eth_call against the latest block and decode a single uint256 into a decimal string.
 * Writing methods fetch the pending nonce with nonce(), encode the call data, sign a
 * RawTransaction with a key given as hex and either return the signed hex or send it with
 * eth_sendRawTransaction and return the hash. Every public method catches all exceptions and
 * returns null instead of throwing. send, sendTotleTx and sendApproveTransaction write the shared
 * static nonce, gasPrice and signedTx fields, so calls made at the same time on different threads
 * share those values.
 */
package com.util.crypto;

import android.app.Activity;
import android.util.Log;

import com.sf.monarch.java.x.Objects;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.FunctionReturnDecoder;
import org.web3j.abi.TypeReference;
import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.Bool;
import org.web3j.abi.datatypes.Function;
import org.web3j.abi.datatypes.Type;
import org.web3j.abi.datatypes.generated.Uint256;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.TransactionEncoder;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.core.DefaultBlockParameterName;
import org.web3j.protocol.core.methods.request.Transaction;
import org.web3j.protocol.core.methods.response.EthCall;
import org.web3j.protocol.core.methods.response.EthSendTransaction;
import org.web3j.protocol.http.HttpService;
import org.web3j.utils.Convert;
import org.web3j.utils.Numeric;

public class Erc20 {

    /**
     * Default gas price, set once at class load by converting Ethereum.gas_low from gwei to wei;
     * send and sendApproveTransaction overwrite it, and later reads see the last value written.
     */
    private static BigInteger gasPrice = Convert.toWei(BigDecimal.valueOf(Ethereum.gas_low), Convert.Unit.GWEI).toBigInteger();
    /**
     * Gas limit of 200000 shared by send and sendApproveTransaction; the other senders use their
     * own local limit or the caller's.
     */
    private static BigInteger gasLimit = BigInteger.valueOf(200000);
    /**
     * Ether sent with token calls; it stays zero, because a token transfer moves tokens through
     * call data, not ether.
     */
    private static BigInteger value    = BigInteger.ZERO;
    private static BigInteger nonce    = BigInteger.ZERO;

    private static String url     = "https://node.ethereum.wallet.example";
    /**
     * One client for all methods, built when the class loads; every request goes to the single
     * node URL above.
     */
    private static Web3j  web3j   = Web3j.build(new HttpService(url));
    private static String signedTx;

    /**
     * Also counts transactions still in the node's pool, so two transactions signed before the first
     * is mined get distinct nonces. Returns null on any RPC failure, and callers check for null before
     * signing.
     */
    public static BigInteger nonce(String from) {
        try {
            // The PENDING tag makes the count include transactions not yet mined.
            return web3j.ethGetTransactionCount(from, DefaultBlockParameterName.PENDING).send().getTransactionCount();
        } catch (Exception e) {
            Log.e("::_Erc20","nonce exception "+e.getMessage());
        }
        return null;
    }

    public static String web3BalanceSub(String holderAddress, String tokenAddress) {
        try {
            // Calls a two-argument "balances(address,address)" function, not the standard
            // balanceOf; the contract called is fixed on the next line and does not depend on
            // tokenAddress.
            Function function = new Function("balances", Arrays.asList(new Address(holderAddress), new Address(tokenAddress)), Collections.singletonList(new TypeReference<Uint256>() {
            }));
            String encodedFunction = FunctionEncoder.encode(function);
            // sendAsync().get() blocks until the node answers, so callers must run off the Android
            // main thread, where network access is rejected.
            EthCall ethCall = web3j.ethCall(Transaction.createEthCallTransaction(holderAddress, "0xe8a8e4c9bdc491b6f82dd9fe64b2b5f5aeb8c3af", encodedFunction), DefaultBlockParameterName.LATEST).sendAsync().get();
            // If the call returns no data the decoded list is empty and get(0) throws; the catch
            // turns that into null.
            List<Type> response  = FunctionReturnDecoder.decode(ethCall.getValue(), function.getOutputParameters());

            // The balance is returned as a decimal string in the token's smallest unit; decimals()
            // gives the matching divisor.
            return response.get(0).getValue().toString();
        } catch (Exception e) {
            Log.e("::_Erc20","web3BalanceSub "+e.getMessage());
        }
        return null;
    }
    
    /**
     * Reads the standard balanceOf(holder) on the token contract; any failure, including an empty
     * result, is swallowed and leaves null.
     */
    public static String web3Balance(String holderAddress, String tokenAddress) {
        String balanceValue = null;
        try {
            Function function = new Function("balanceOf", Arrays.asList(new Address(holderAddress)), Collections.singletonList(new TypeReference<Uint256>() {
            }));
            String encodedFunction = FunctionEncoder.encode(function);
            EthCall response = web3j.ethCall(Transaction.createEthCallTransaction(holderAddress, tokenAddress, encodedFunction), DefaultBlockParameterName.LATEST).sendAsync().get();
            List<Type> someTypes = FunctionReturnDecoder.decode(response.getValue(), function.getOutputParameters());
            balanceValue = someTypes.get(0).getValue().toString();
        } catch (Exception e) {
        }
        return balanceValue;
    }

    /**
     * Returns how much issuerAddress may still spend from holderAddress, as a decimal string in
     * token units, or null on failure.
     */
    public static String callAllowance(String holderAddress, String issuerAddress, String tokenAddress) {

        try {
            return confirmAllowance(holderAddress, issuerAddress, tokenAddress, BigInteger.ZERO);
        } catch (Exception e) {}
        return null;
    }

    /**
     * Same allowance query, with the spender fixed to the address on the next line.
     */
    public static String callAllowance(String holderAddress, String tokenAddress) {
        try {
            return confirmAllowance(holderAddress, "0x74758AcFcE059f503a7E6B0fC2c8737600f9F2c4", tokenAddress, BigInteger.ZERO);
        } catch (Exception e) {}
        return null;
    }

    /**
     * Encodes allowance(owner, spender) and runs it on tokenAddress; the spender address is also
     * used as the sender of the eth_call. weiValue plays no part in the result.
     */
    private static String confirmAllowance(String fromAddress, String toAddress, String tokenAddress, BigInteger weiValue) {

        try {
            Function function = new Function("allowance",
                    Arrays.asList(new Address(fromAddress), new Address(toAddress)),
                    Collections.singletonList(new TypeReference<Uint256>() {
                    }));
            // A null return here makes decode throw, so any RPC failure ends in the catch and the
            // method returns null.
            String responseValue = callSmartContractFunction(toAddress, function, tokenAddress);

            List<Type> response = FunctionReturnDecoder.decode(responseValue, function.getOutputParameters());

            return response.get(0).getValue().toString();
        } catch (Exception e) {
            Log.e("::_Erc20", "confirmAllowance exception "+e.getMessage());
        }
        return null;
    }

    /**
     * Shared eth_call helper: returns the raw hex result of running the function on
     * contractAddress, or null if encoding or the RPC fails.
     */
    private static String callSmartContractFunction(String fromAddress, Function function, String contractAddress) {

        String encodedFunction = null;
        try {
            encodedFunction = FunctionEncoder.encode(function);
            EthCall response = web3j.ethCall(Transaction.createEthCallTransaction(fromAddress, contractAddress, encodedFunction), DefaultBlockParameterName.LATEST).sendAsync().get();

            return response.getValue();
        } catch (Exception e) {
            Log.e("::_Erc20", "callSmartContractFunction exception "+e.getMessage());
        }
        return null;
    }

    /**
     * Approves amount for spenderAddress using the key that Objects.privateKeyETH returns for this
     * activity, and broadcasts the transaction.
     */
    public static String approve(Activity activity, String fromAddress, String tokenAddress, String spenderAddress, BigInteger amount, BigInteger gasPrice) {

        try {
            Function function = new Function(
                    "approve",
                    Arrays.asList(
                            new Address(spenderAddress),
                            new Uint256(amount)),
                    Collections.singletonList(new TypeReference<Bool>() {
                    }));

            String pk = Objects.privateKeyETH(activity);
            // substring(2) drops the first two characters of the key string before parsing it as
            // base 16, so the stored key must carry a two-character prefix.
            Credentials credentialsApprove = Credentials.create(ECKeyPair.create(new BigInteger(pk.substring(2), 16)));

            RawTransaction transaction = RawTransaction.createTransaction(
                    Web3.nonce(fromAddress), // nonce
                    gasPrice, // gas price
                    new BigInteger("200000"), // gas limit
                    tokenAddress,
                    FunctionEncoder.encode(function));

            // The chain id 1 is written into the signature (EIP-155), so the signed bytes are
            // valid only on a network with that id.
            byte[] signedBytes = TransactionEncoder.signMessage(transaction, (byte)1, credentialsApprove);
            String signedHex = Numeric.toHexString(signedBytes);

            EthSendTransaction response = web3j.ethSendRawTransaction(signedHex).sendAsync().get();

            // Node errors are only logged; the method still returns getTransactionHash(), which
            // takes its value from the response's result field.
            if(response.hasError()){
                Log.e("::_ERC20", "approve hasError message "+response.getError().getMessage());
                Log.e("::_ERC20", "approve hasError code "+response.getError().getCode());
                Log.e("::_ERC20", "approve hasError data "+response.getError().getData());
            }

            return response.getTransactionHash();
        } catch (Exception e) {
            Log.e("::_ERC20", "approve exception "+e.getMessage());
        }
        return null;
    }

    /**
     * Signs and broadcasts approve(spender, amount) from ownerAddress with pk, at a gas price 5
     * gwei above Ethereum.gas_low, and returns the transaction hash.
     */
    public static String sendApproveTransaction(  String pk,
                                                  String ownerAddress, // owner
                                                  String spenderAddress,
                                                  BigInteger amount,
                                                  String tokenAddress) {
        try {
            Function function = new Function(
                    "approve",
                    Arrays.asList(
                            new Address(spenderAddress),
                            new Uint256(amount)),
                    Collections.singletonList(new TypeReference<Bool>() {
                    }));

            // create credentials object using the owner's private key
            Credentials credentialsApprove = Credentials.create(ECKeyPair.create(new BigInteger(pk.substring(2), 16)));
            // create a raw transaction which is signed by the token holder
            nonce = nonce(ownerAddress);
            // For example, if gas_low were 10 this would give 15 gwei, which is 15000000000 wei.
            gasPrice = Convert.toWei(BigDecimal.valueOf(Ethereum.gas_low+5), Convert.Unit.GWEI).toBigInteger();
            String calldata = FunctionEncoder.encode(function);
            RawTransaction transaction = RawTransaction.createTransaction(
                    nonce, // nonce
                    gasPrice, // gas price
                    gasLimit, // gas limit
                    tokenAddress,
                    calldata);

            // Signed without a chain id, unlike approve(Activity, ...) and the transfer signers,
            // so the signature does not bind the transaction to one network.
            byte[] signedBytes = TransactionEncoder.signMessage(transaction, credentialsApprove);
            String signedHex = Numeric.toHexString(signedBytes);
            EthSendTransaction response = web3j.ethSendRawTransaction(signedHex).sendAsync().get();
            return response.getTransactionHash();
        } catch (Exception e) {
            Log.e("::_Erc20","");
        }
        return null;
    }

    /**
     * Only signs: it returns the signed raw transaction hex with zero ether value and does not
     * broadcast it. The caller supplies the call data, gas price in wei and gas limit.
     */
    public static String sendTotleTx(String fromPrivateKey, String fromAddress, String toAddress, String data, BigInteger gasPrice, BigInteger gasLimit) {
        try {
            nonce = nonce(fromAddress);
            if (nonce != null) {

                // The result is also kept in the static signedTx field.
                signedTx = signTransaction(nonce, gasPrice, gasLimit, toAddress, BigInteger.ZERO, data, (byte)1, fromPrivateKey);
                return signedTx;
            }
        } catch (Exception e) {
            Log.e("", "::_ a exception "+e.toString());
        }

        return null;
    }

    /**
     * Like sendTotleTx, but the caller also sets the ether value, and the result is not stored in
     * signedTx.
     */
    public static String sendTotleTxEther(String fromPrivateKey, String fromAddress, String toAddress, String data, BigInteger value, BigInteger gasPrice, BigInteger gasLimit) {
        try {
            nonce = nonce(fromAddress);
            if (nonce != null) {

                return signTransaction(nonce, gasPrice, gasLimit, toAddress, value, data, (byte)1, fromPrivateKey);
            }
        } catch (Exception e) {
            Log.e("::_ERC20", "sendTotleTxEther exception "+e.toString());
        }

        return null;
    }

    /**
     * price is the gas price in gwei.
     */
    public static String send(String fromAddress, String privateKey, String tokenAddress, String recipient, BigInteger amount, long price) {
        try {
            nonce = nonce(fromAddress);
            if (nonce != null) {
                List<Type>       params   = new ArrayList<>();
                List<TypeReference<?>> castParams = new ArrayList<>();

                Address address_t = new Address(recipient);
                Uint256 uint256   = new Uint256(amount);
                params.add(address_t);
                params.add(uint256);
                castParams.add(new TypeReference<Bool>() {});

                String data = FunctionEncoder.encode(new Function("transfer", params, castParams));
                // Converts gwei to wei: a price of 20 gives 20 × 1000000000 = 20000000000 wei,
                // stored in the static gasPrice.
                gasPrice = (new BigDecimal("1000000000")).multiply(new BigDecimal(price)).toBigIntegerExact();
                // Logs the nonce, gas values, token address and call data at error level, before
                // signing.
                Log.e("::_ERC20", "signTransaction "+nonce+" "+gasPrice+" "+gasLimit+" "+tokenAddress+" "+value+" "+data+" 1");

                signedTx = signTransaction(nonce, gasPrice, gasLimit, tokenAddress, value, data, (byte)1, privateKey);
                return signedTx;
            }
        } catch (Exception e) {
            Log.e("::_ERC20", "a exception "+e.toString());
        }

        return null;
    }

    /**
     * Same transfer signing as send, but with local gas values so the static fields stay
     * untouched; cost is in gwei.
     */
    public static String sign(String privateKeyHex, String fromAddress, String recipient, String tokenAddress, BigInteger amount, BigInteger cost) {
        try {
            BigInteger nonce_ = nonce(fromAddress);

            if (nonce_ != null) {
                Address address_t = new Address(recipient);
                Uint256 uint256   = new Uint256(amount);
                TypeReference<Bool> booleanType = new TypeReference<Bool>() {
                };
                List<Type> params  = new ArrayList<Type>();
                params.add(address_t);
                params.add(uint256);
                List<TypeReference<?>> castParams = new ArrayList<TypeReference<?>>();
                castParams.add(booleanType);
                Function function = new Function("transfer", params, castParams);
                String data = FunctionEncoder.encode(function);
                BigInteger gasLimit = new BigInteger("200000");
                // For example, cost 30 becomes 30000000000 wei.
                BigInteger gasPrice = cost.multiply(new BigInteger("1000000000"));
                BigInteger value = BigInteger.ZERO;

                Log.e("::_ERC20", "signTransaction "+nonce_.toString()+" "+gasPrice.toString()+" "+gasLimit.toString()+" "+tokenAddress+" "+value.toString()+" "+data+" 1");
                return signTransaction(nonce_, gasPrice, gasLimit, tokenAddress, value, data, (byte)1, privateKeyHex);
            }
        } catch (Exception e) {
            Log.e("::_ERC20", "sign exception "+e.toString());
        }

        return null;
    }

    /**
     * Unlike sign, cost is passed through unchanged, so here it must already be in wei.
     */
    public static String signS(String privateKeyHex, String fromAddress, String recipient, String tokenAddress, BigInteger amount, BigInteger cost) {
        try {
            BigInteger nonce_ = nonce(fromAddress);

            if (nonce_ != null) {
                Address address_t = new Address(recipient);
                Uint256 uint256   = new Uint256(amount);
                TypeReference<Bool> booleanType = new TypeReference<Bool>() {
                };
                List<Type> params  = new ArrayList<Type>();
                params.add(address_t);
                params.add(uint256);
                List<TypeReference<?>> castParams = new ArrayList<TypeReference<?>>();
                castParams.add(booleanType);
                Function function = new Function("transfer", params, castParams);
                String data = FunctionEncoder.encode(function);
                BigInteger gasLimit = new BigInteger("200000");
                BigInteger value = BigInteger.ZERO;

                Log.e("::_ERC20", "signS signTransaction "+nonce_.toString()+" "+cost.toString()+" "+gasLimit.toString()+" "+tokenAddress+" "+value.toString()+" "+data+" 1");
                return signTransaction(nonce_, cost, gasLimit, tokenAddress, value, data, (byte)1, privateKeyHex);
            }
        } catch (Exception e) {
            Log.e("::_ERC20", "signS exception "+e.toString());
        }

        return null;
    }

    /**
     * Same as the signS above, with the caller choosing the gas limit instead of the fixed 200000.
     */
    public static String signS(String privateKeyHex, String fromAddress, String recipient, String tokenAddress, BigInteger amount, BigInteger cost, BigInteger gasLimit) {
        try {
            BigInteger nonce_ = nonce(fromAddress);

            if (nonce_ != null) {
                Address address_t = new Address(recipient);
                Uint256 uint256   = new Uint256(amount);
                TypeReference<Bool> booleanType = new TypeReference<Bool>() {
                };
                List<Type> params  = new ArrayList<Type>();
                params.add(address_t);
                params.add(uint256);
                List<TypeReference<?>> castParams = new ArrayList<TypeReference<?>>();
                castParams.add(booleanType);
                Function function = new Function("transfer", params, castParams);
                String data = FunctionEncoder.encode(function);
                BigInteger value = BigInteger.ZERO;

                Log.e("::_ERC20", "signS "+nonce_+" "+cost+" "+gasLimit+" "+tokenAddress+" "+value+" "+data+" 1");
                return signTransaction(nonce_, cost, gasLimit, tokenAddress, value, data, (byte)1, privateKeyHex);
            }
        } catch (Exception e) {
            Log.e("::_ERC20", "signS exception "+e.toString());
        }

        return null;
    }

    /**
     * Common signer for every method that returns signed hex. It accepts the key with or without a
     * "0x" prefix, and any failure (bad hex, null key, null nonce) is swallowed and leaves null.
     */
    private static String signTransaction(BigInteger nonce, BigInteger gasPrice, BigInteger gasLimit, String to, BigInteger value, String data, byte chainId, String privateKeyHex) {
        String txsignhex = null;
        try {
            RawTransaction rawTransaction = RawTransaction.createTransaction(nonce, gasPrice, gasLimit, to, value, data);
            String         pk             = privateKeyHex.startsWith("0x") ? privateKeyHex.substring(2) : privateKeyHex;
            Credentials    credentials    = Credentials.create(ECKeyPair.create(new BigInteger(pk, 16)));
            // chainId is placed in the signature per EIP-155; all callers in this class pass 1.
            byte[] signedMessage = TransactionEncoder.signMessage(rawTransaction, chainId, credentials);
            txsignhex = Numeric.toHexString(signedMessage);


        } catch (Exception e) {

        }

        return txsignhex;
    }

    /**
     * Broadcasts approve(spender, 0), which sets the spender's allowance back to zero. The gas
     * price comes from Ethereum.getGas().
     */
    public static String approveZero(String privateKey, String fromAddress, String spender, String tokenAddress) {

        try {
            BigInteger nonce    = nonce(fromAddress);
            BigInteger gasPrice = Ethereum.getGas();
            BigInteger gasLimit = new BigInteger("200000");

            Uint256 amount = new Uint256(new BigInteger("0"));
            Address address  = new Address(spender);
            TypeReference<Bool> booleanType = new TypeReference<Bool>() {
            };
            Function function = new Function("approve", Arrays.asList(address, amount), Collections.singletonList(booleanType));

            Credentials credentialsApprove = Credentials.create(ECKeyPair.create(new BigInteger(privateKey.startsWith("0x") ? privateKey.substring(2) : privateKey, 16)));

            RawTransaction transaction = RawTransaction.createTransaction(nonce, // nonce
                    gasPrice, // gas price
                    gasLimit, // gas limit
                    tokenAddress,
                    FunctionEncoder.encode(function));
            // Signed without a chain id, unlike approve(String, ...) below.
            byte[] signedBytes = TransactionEncoder.signMessage(transaction, credentialsApprove);
            String signedHex = Numeric.toHexString(signedBytes);

            EthSendTransaction response = web3j.ethSendRawTransaction(signedHex).sendAsync().get();
            return response.getTransactionHash();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Broadcasts an approve for spender with the fixed, very large amount below. Under ERC-20, the
     * spender can then draw on the owner's tokens many times without a new approve.
     */
    public static String approve(String privateKey, String fromAddress, String spender, String tokenAddress) {

        try {
            BigInteger nonce    = nonce(fromAddress);
            BigInteger gasPrice = Ethereum.getGas();
            BigInteger gasLimit = new BigInteger("200000");

            Uint256 amount = new Uint256(new BigInteger("10000000000000000000000000000000000000000000000000000000000000000000000000000"));
            Address address  = new Address(spender);
            TypeReference<Bool> booleanType = new TypeReference<Bool>() {};
            Function function = new Function("approve", Arrays.asList(address, amount), Collections.singletonList(booleanType));

            Credentials credentialsApprove = Credentials.create(ECKeyPair.create(new BigInteger(privateKey.startsWith("0x") ? privateKey.substring(2) : privateKey, 16)));

            RawTransaction transaction = RawTransaction.createTransaction( nonce, gasPrice, gasLimit, tokenAddress, FunctionEncoder.encode(function));
            byte[] signedBytes = TransactionEncoder.signMessage(transaction, (byte)1, credentialsApprove);
            String signedHex = Numeric.toHexString(signedBytes);

            EthSendTransaction response = web3j.ethSendRawTransaction(signedHex).sendAsync().get();
            return response.getTransactionHash();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Sends a transaction that calls a function named function_ with no arguments and no declared
     * outputs. The selector is hashed from the name with empty parentheses, so it matches only a
     * contract function that takes no parameters.
     */
    public static String customCall(String function_, String privateKey, String fromAddress, String tokenAddress) {

        try {
            BigInteger nonce    = nonce(fromAddress);
            BigInteger gasPrice = Ethereum.getGas();
            BigInteger gasLimit = new BigInteger("200000");
            Function function = new Function(function_,
                    Arrays.asList(),
                    Collections.emptyList());

            Credentials credentialsApprove = Credentials.create(ECKeyPair.create(new BigInteger(privateKey.startsWith("0x") ? privateKey.substring(2) : privateKey, 16)));

            RawTransaction transaction = RawTransaction.createTransaction(nonce, // nonce
                    gasPrice, // gas price
                    gasLimit, // gas limit
                    tokenAddress,
                    FunctionEncoder.encode(function));

            byte[] signedBytes = TransactionEncoder.signMessage(transaction, (byte)1, credentialsApprove);
            String signedHex = Numeric.toHexString(signedBytes);

            EthSendTransaction response = web3j.ethSendRawTransaction(signedHex).sendAsync().get();
            return response.getTransactionHash();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns "1" followed by decimalCount zeros, a divisor for turning smallest-unit amounts into
     * whole tokens. For example, "3" gives "1000" and "0" gives "1".
     */
    public static String decimals(String decimalCount) {
        String decimals="1";

        // Integer.valueOf is called again on each pass. A non-numeric string throws
        // NumberFormatException, which is not caught here, and a negative count returns "1".
        for (int i=0;i<Integer.valueOf(decimalCount);i++) {
            decimals+="0";
        }
        return decimals;
    }
}
