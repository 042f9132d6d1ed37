/*
 * Wraps a GoChain JSON-RPC node and its web3j client with the same gas, balance, signing and
 * broadcast helpers used for Ethereum, plus a USD price lookup. Everything used is static:
 * web3GasRefresh updates gas_low (in gwei) at most once per 15 seconds on an eight-thread pool,
 * and the conversion helpers read it or take a caller-supplied gwei value. sign builds and signs a
 * 21000-limit transfer with web3j from a hex private key, and send or API.send prepend 0x and
 * submit it. Some helpers use Ethereum's Gwei converter and gas_low.
 */
package com.util.crypto;

import android.app.Activity;
import android.util.Log;

import com.util.classes.Http;
import com.util.classes.Https;
import com.util.classes.Strings;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.spongycastle.util.encoders.Hex;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.TransactionEncoder;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.core.DefaultBlockParameterName;
import org.web3j.protocol.core.methods.response.EthGasPrice;
import org.web3j.protocol.core.methods.response.EthGetBalance;
import org.web3j.protocol.core.methods.response.EthGetTransactionCount;
import org.web3j.protocol.core.methods.response.EthSendTransaction;
import org.web3j.protocol.http.HttpService;

public class GO extends Activity {

    /**
     * Runs web3Gas and the 15-second throttle reset.
     */
    public static ExecutorService executorService = Executors.newFixedThreadPool(8);


    /**
     * gas_low is in whole gwei and starts at 4 before any refresh. nonce is read by both getNonce
     * methods and is not written anywhere in this class.
     */
    public static long nonce, gas_low = 4;
    public static boolean gasUpdated = false;

    /**
     * url is the GoChain RPC node. urlMarket asks CryptoCompare for the GO price in USD.
     */
    private static String url = "https://rpc.gochain.io";
    private static String urlMarket = "https://min-api.cryptocompare.com/data/price?fsym=GO&tsyms=USD";

    public String pricing;

    /**
     * Private to this class, but the nested Utils and API classes also use it.
     */
    private static Web3j web3j = Web3j.build(new HttpService(url));

    /**
     * Clears gasUpdated after 15000 ms, even if interrupted, which ends the throttle window.
     */
    public static Runnable runnableTime = () -> {
        try {
            Thread.sleep(5 * 3000);
            gasUpdated = false;
        } catch (Exception e) {
            gasUpdated = false;
        }
    };

    /**
     * The task's return value is discarded, so the result is visible only through gas_low.
     */
    public static void web3Gas() {

        executorService.submit(() -> {
            try {
                long price = (Long.valueOf(web3j.ethGasPrice().send().getGasPrice().toString()));
                // Truncated whole gwei plus 4. For example, 1000000000 wei gives 1 + 4 = 5.
                gas_low = price / 1000000000 + 4;
                return (int) (gas_low);
            } catch (Exception e) {
                return 8;
            }
        });

    }

    /**
     * Raw node price in wei, or 0 if the query fails.
     */
    public static BigInteger gas() {

        try {
            EthGasPrice price = web3j.ethGasPrice().send();

            return new BigInteger(price.getGasPrice().toString());

        } catch (Exception e) {
            return new BigInteger("0");
        }
    }

    /**
     * Starts a refresh only when no 15-second window is open.
     */
    public static void web3GasRefresh() {
        if (!gasUpdated) {
            gasUpdated = true;
            web3Gas();
            executorService.submit(runnableTime);
        }
    }

    public static class Utils {

        /**
         * Same rule as Ethereum.Utils.gas, but applied to this node's price.
         */
        public static long gas(boolean fast) {
            long gwei = 0;
            try {
                EthGasPrice gasPrice = web3j.ethGasPrice().send();
                BigDecimal gas_price = Ethereum.Gwei.format(gasPrice.getGasPrice().toString());
                gwei = gas_price.longValue();
            } catch (Exception e) {
                return 0;
            }
            long safelow;
            if (gwei < 2) {
                safelow = (fast) ? 2 : 4;
            } else {
                safelow = (fast) ? gwei : gwei * 2;
            }
            return safelow;
        }

        /**
         * Fee = gwei / 10^9 × 21000 or 200000, using Ethereum's Gwei converter.
         */
        public static String gasWithLimit(long gas, boolean isStandard, boolean isContract) {
            try {
                return Ethereum.Gwei.format(gas).multiply(new BigDecimal(((isContract) ? "200000" : "21000")).stripTrailingZeros()).toPlainString();
            }
            catch (Exception e) {
                return null;
            }
        }


    }

    /**
     * Transfer fee in GO from gas_low. For example, 5 gwei × 21000 / 10^9 = 0.000105.
     */
    public static String convertGasToCrypto() {

        try {
            double g = (Double.valueOf(gas_low) / 1000000000) * 21000;
            return Strings.convertScientific(g);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same formula as convertGasToCrypto, but with the caller's gwei value instead of gas_low.
     */
    public static String convertGasToCryptoOptions(long gas) {

        try {
            double g = (Double.valueOf(gas) / 1000000000) * 21000;
            return Strings.convertScientific(g);
        } catch (Exception e) {
            return null;
        }
    }

    public static String convertGasToCryptoCustom(long gas) {

        try {
            double g = (Double.valueOf(gas) / 1000000000) * 21000;
            return Strings.convertScientific(g);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * gas_low fee times the USD price. For example, 0.000105 × 2 = 0.00021. A non-numeric price
     * returns null.
     */
    public static String convertGasToUSD(String usd) {
        try {
            double g = (Double.valueOf(gas_low) / 1000000000) * 21000;
            double total = g * Double.valueOf(usd);

            return Strings.convertScientific(total);
        } catch (Exception e) {
            return null;
        }
    }

    public static String convertGasToUSDOptions(String usd, long gas) {
        try {
            double g = (Double.valueOf(gas) / 1000000000) * 21000;
            double total = g * Double.valueOf(usd);

            return Strings.convertScientific(total);
        } catch (Exception e) {
            return null;
        }
    }

    public static String web3Balance(String address) {

        try {

            EthGetBalance balance = web3j.ethGetBalance(address, DefaultBlockParameterName.LATEST).send();

            BigInteger wei = balance.getBalance();
            BigDecimal ether = new BigDecimal(wei.toString());
            ether = ether.divide(new BigDecimal("1000000000000000000"));

            return ether.toPlainString();

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The from argument does not affect the result, which is the static nonce.
     */
    public static BigInteger getNonce(String from) {

        try {
            return new BigInteger(String.valueOf(nonce));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads Ethereum.gas_low rather than this class's gas_low and converts it from gwei to wei.
     */
    public static BigInteger getGasFee() {
        long lg = Ethereum.gas_low * 1000000000;
        return new BigInteger(String.valueOf(lg));
    }

    /**
     * This class's gas_low in wei. For example, 5 becomes 5000000000.
     */
    public static BigInteger getGasGwei() {
        long lg = gas_low * 1000000000;
        return new BigInteger(String.valueOf(lg));
    }

    public static BigInteger getNonce() {
        return new BigInteger(String.valueOf(nonce));
    }

    public static BigInteger getLimit() {
        return new BigInteger("21000");
    }

    /**
     * available − amount − fee in doubles. For example, 1 − 0.5 − 0.000105 gives 0.499895. There
     * is no catch, so non-numeric input throws.
     */
    public static String amountAfter(String available, String amount, String fee) {
        return Strings.convertScientific(Double.valueOf(available) - (Double.valueOf(amount)) - Double.valueOf(fee));
    }

    /**
     * Base units to GO with 18 decimals. For example, "1500000000000000000" gives
     * 1.500000000000000000. The division is done in double precision and formatted in the default
     * locale.
     */
    public static String goToEther(String go) {
        try {
            return String.format("%.18f", Double.valueOf(go) / new BigInteger("1000000000000000000").doubleValue());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * USD amount to base units, rounded to an integer. For example, 10 at a price of 0.02 gives
     * 500 GO, which is 500000000000000000000.
     */
    public static String usdToGo(String spend, String market) {
        try {
            return String.format("%.0f", (Double.valueOf(spend) / Double.valueOf(market)) * new BigInteger("1000000000000000000").doubleValue());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Blocking HTTP GET, so it must not run on the UI thread. Returns the price string, or null on
     * any failure.
     */
    public static String marketValueAsync() {

        try {
            String response = Http.request("GET", urlMarket, 5000, 5000);
            JSONObject object = new JSONObject(response);

            // Reads the "USD" field of the CryptoCompare reply.
            double price = object.getDouble("USD");
            return Strings.convertScientific(price);

        } catch (Exception e) {
            Log.e("", "::_ GoMarketValue " + e.toString());
            return null;
        }
    }

    /**
     * privateKey must carry a two-character prefix followed by hex. The nonce comes from PENDING,
     * so an unmined earlier send is counted.
     */
    public static String sign(String privateKey, String address, String to, BigInteger gas_price, BigInteger value) {
        try {

            EthGetTransactionCount ethGetTransactionCount = web3j.ethGetTransactionCount(address, DefaultBlockParameterName.PENDING).send();

            if (ethGetTransactionCount == null) {
                return null;
            }

            BigInteger nonce = ethGetTransactionCount.getTransactionCount();

            // Skips the first two characters, normally 0x, and parses the rest as hex.
            final ECKeyPair keyPair = ECKeyPair.create(new BigInteger(privateKey.substring(2), 16));

            final Credentials credentials = Credentials.create(keyPair);

            RawTransaction rawTransaction = RawTransaction.createEtherTransaction(nonce, gas_price, new BigInteger("21000"), to, value);

            // The signature includes the given chain id, so it is valid only on that chain. The
            // hex is returned without a 0x prefix.
            final byte[] signedMessage = TransactionEncoder.signMessage(rawTransaction, (byte) 60, credentials);
            return Hex.toHexString(signedMessage);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Blocks on get() until the node replies, then returns the transaction hash. Returns null if
     * the request throws.
     */
    public static String send(String signed) {
        try {

            EthSendTransaction transaction = web3j.ethSendRawTransaction("0x"+ signed).sendAsync().get();
            return transaction.getTransactionHash();

        } catch (Exception e) {

            Log.e("", "::_ GO Send Exceptoin " + e.toString());
            return null;
        }
    }


    /**
     * Same blocking send as the outer send, plus an explorer lookup.
     */
    public static class API {

        public static String send(String signedTx) {
            try {
                EthSendTransaction transaction = web3j.ethSendRawTransaction("0x"+ signedTx).sendAsync().get();
                return transaction.getTransactionHash();

            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Fetches the first 25 transactions for the account from the GoChain explorer, and returns
         * the raw body or null.
         */
        public static String transactions(String account) {
            try {
                String url = "https://explorer.gochain.io/api/address/" + account + "/transactions?limit=25&skip=0";
                return Https.get(url);
            } catch (Exception e) {
                return null;
            }
        }
    }


}
