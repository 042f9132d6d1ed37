/*
 * Static helpers for BNB Smart Chain over JSON-RPC through web3j: native and BEP20 balances, gas
 * price, signing of native and token transfers, and broadcasting. Every call uses the shared
 * binanceWeb3 client, so startWeb3 must run first. Before that, the calls hit a null client inside
 * their try blocks and return null, or 1 from gas. A send follows gas, then sign or signBEP20,
 * which read the nonce from the pending block, then send with the signed hex.
 */
package com.util.crypto;

import android.app.Activity;

import com.util.classes.Https;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.spongycastle.util.encoders.Hex;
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
import org.web3j.protocol.core.methods.response.EthGasPrice;
import org.web3j.protocol.core.methods.response.EthGetBalance;
import org.web3j.protocol.core.methods.response.EthGetTransactionCount;
import org.web3j.protocol.core.methods.response.EthSendTransaction;
import org.web3j.protocol.http.HttpService;
import org.web3j.utils.Numeric;

public class BSC extends Activity {

    public static ExecutorService executorService = Executors.newFixedThreadPool(8);

    /**
     * JSON-RPC endpoint used to build the shared client.
     */
    public static String bscMainNet = "https://bsc-dataseed.binance.org/";

    public static Web3j binanceWeb3 = null;

    /**
     * Builds the client only on the first call; later calls reuse it.
     */
    public static void startWeb3() {
        if (binanceWeb3 == null) binanceWeb3 = Web3j.build(new HttpService(bscMainNet));
    }

    /**
     * Converts wei to BNB by exact division by 10^18: 1500000000000000000 wei gives "1.5". Any
     * failure gives null.
     */
    public static String balance(String publicAddress) {
        try {
            EthGetBalance ethGetBalance = binanceWeb3
                    .ethGetBalance(publicAddress, DefaultBlockParameterName.LATEST)
                    .send();
            BigInteger wei = ethGetBalance.getBalance();

            BigDecimal weiBig = new BigDecimal(wei.toString());
            BigDecimal divide = new BigDecimal("1000000000000000000");
            return weiBig.divide(divide).toPlainString();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Calls balanceOf(owner) on the token contract as a read-only call from the owner. It returns
     * the raw uint256 in the token's base units with no decimal scaling; decimals builds the
     * divisor. Any failure gives null.
     */
    public static String balanceBEP20(String publicAddress, String token) {
        try {
            Function function = new Function("balanceOf",
                    Arrays.asList(new Address(publicAddress)),
                    Collections.singletonList(new TypeReference<Uint256>(){}));

            // function data
            String encodedFunction = FunctionEncoder.encode(function);

            EthCall response = binanceWeb3
                    .ethCall(Transaction.createEthCallTransaction(publicAddress, token, encodedFunction), DefaultBlockParameterName.LATEST)
                    .sendAsync()
                    .get();

            List<Type> someTypes = FunctionReturnDecoder.decode(response.getValue(), function.getOutputParameters());
            return someTypes.get(0).getValue().toString();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Gas price from the node, passed through Ethereum.Gwei.format and truncated to a long; any
     * failure gives 1.
     */
    public static long gas() {
        try {
            EthGasPrice ethGasPrice = binanceWeb3.ethGasPrice().send();
            return Ethereum.Gwei.format(ethGasPrice.getGasPrice().toString()).longValue();
        } catch (Exception e) {
        }
        return 1L;
    }

    /**
     * Multiplies the gas price, after Ethereum.Gwei.format, by the limit: 21000 for a plain
     * transfer unless a custom limit is used. A non-numeric customGasLimit gives null.
     */
    public static String gasWithCustomLimit(long gas, boolean useCustomGasLimit, String customGasLimit) {
        try {
            BigDecimal gwei = Ethereum.Gwei.format(gas);

            BigDecimal multiply = gwei.multiply(new BigDecimal((!useCustomGasLimit ? "21000" : customGasLimit)));

            return multiply.toPlainString();
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Signs a plain BNB transfer with gas limit 21000. The nonce counts pending transactions, so
     * several sends in a row get increasing nonces. Chain id 56 is signed in for replay
     * protection. privateKey always has its first two characters dropped, so it must carry a
     * two-character prefix. The result is hex without a prefix, which send adds.
     */
    public static String sign(String privateKey, String publicAddress, String receiver, BigInteger amount, BigInteger gasPrice) {
        try {
            // nonce of the sending address
            EthGetTransactionCount ethGetTransactionCount = binanceWeb3
                    .ethGetTransactionCount(publicAddress, DefaultBlockParameterName.PENDING)
                    .send();

            if (ethGetTransactionCount == null) return null;

            BigInteger transactionCount = ethGetTransactionCount.getTransactionCount();

            RawTransaction rawTransaction =
                    RawTransaction.createEtherTransaction(transactionCount, gasPrice, new BigInteger("21000"), receiver, amount);

            ECKeyPair ecKeyPair = ECKeyPair.create(new BigInteger(privateKey.substring(2), 16));

            Credentials credential = Credentials.create(ecKeyPair);

            byte[] signedMessage = TransactionEncoder.signMessage(rawTransaction, (byte)56, credential);

            return Hex.toHexString(signedMessage);
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Signs a call to the token's transfer(receiver, amount), sent to the token contract with zero
     * value. amount is in token base units, and the caller sets gasLimit. The result comes from
     * Numeric.toHexString and carries a "0x" prefix.
     */
    public static String signBEP20(String privateKey, String publicAddress, String receiver, String token, BigInteger amount, BigInteger gasPrice, BigInteger gasLimit) {
        try {
            // nonce of the sending address
            final EthGetTransactionCount ethGetTransactionCount = binanceWeb3.ethGetTransactionCount(
                    publicAddress, DefaultBlockParameterName.PENDING).send();

            if (ethGetTransactionCount == null) return null;

            BigInteger nonce = ethGetTransactionCount.getTransactionCount();

            final Function function = new Function(
                    "transfer", // function we're calling
                    Arrays.asList(new Address(receiver), new Uint256(amount)),
                    Collections.singletonList(new TypeReference<Bool>() {}));

            // data
            String txData = FunctionEncoder.encode(function);

            RawTransaction rawTransaction = RawTransaction.createTransaction(
                    nonce, gasPrice, gasLimit, token, BigInteger.ZERO, txData);

            // Accepts the key with or without a "0x" prefix.
            String tempKey = privateKey.startsWith("0x") ? privateKey.substring(2) : privateKey;
            ECKeyPair ecKeyPair = ECKeyPair.create(new BigInteger(tempKey, 16));

            Credentials credentials = Credentials.create(ecKeyPair);

            byte[] signedMessage = TransactionEncoder.signMessage(rawTransaction, (byte) 56, credentials);

            return Numeric.toHexString(signedMessage);

        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Broadcasts the signed hex with "0x" prepended. It returns the transaction hash, or the
     * node's error message in its place when there is no hash, and reports that value to the error
     * endpoint. A failed request reports the exception and returns null.
     */
    public static String send(String hex) {
        try {

            hex = "0x" + hex;

            EthSendTransaction transaction = binanceWeb3
                    .ethSendRawTransaction(hex).sendAsync().get();

            String tx = transaction.getTransactionHash();

            if (tx == null) {
                tx = transaction.getError().getMessage();
            }

            Https.get("https://mobile.example/v1/error" +
                    "?os=android" +
                    "&activity=" + "BSC" +
                    "&error=hash equals "  + tx);

            return tx;
        } catch (Exception e) {
            Https.get("https://mobile.example/v1/error" +
                    "?os=android" +
                    "&activity=" + "BSC" +
                    "&error=" + "exception: " + e.getMessage());
        }

        return null;
    }

    /**
     * Returns "1" followed by the given number of zeros, the divisor for token base units: "18"
     * gives 10^18 as a string. A non-numeric argument throws NumberFormatException to the caller.
     */
    public static String decimals(String decimals) {
        String decimal = "1";
        for (int i = 0; i < Integer.valueOf(decimals); i++) {
            decimal = decimal + "0";
        }
        return decimal;
    }
}
